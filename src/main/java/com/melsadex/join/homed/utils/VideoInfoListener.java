/*
 * Handles a video-detail JSON response by parsing it with Gson and opening the version-1 VOD
 * player as type 98. The new postcard is written onto the shared ProgramTypeBaseDispatch before
 * navigating. The series id comes from the detail, and the off time, label and action parameter
 * come from the dispatch. A null response, a parse error or a null detail stops without
 * navigating.
 */
package com.melsadex.join.homed.utils;

import android.util.Log;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.melsadex.join.homed.entity.VideoDetail;

class VideoInfoListener implements JSONApiHelper.StringResponseListener {

    private final ProgramTypeBaseDispatch dispatch;

    VideoInfoListener(ProgramTypeBaseDispatch dispatch) {
        this.dispatch = dispatch;
    }

    @Override
    public void onResponse(String response) {
        if (response == null) {
            return;
        }
        Log.d(ProgramTypeBaseDispatch.TAG, "getVideoInfo:" + response);
        Gson gson = new Gson();
        VideoDetail detail;
        try {
            detail = gson.fromJson(response, VideoDetail.class);
        } catch (JsonParseException e) {
            return;
        }
        if (detail == null) {
            return;
        }
        dispatch.postcard = ARouter.getInstance().build("/activity/vod/v1/player").withInt(
                "type", 98).withString(
                "series_id", detail.getSeries_id()).withLong(
                "offtime", dispatch.mOffTime)
                .withString("label", dispatch.mLabelParam).withLong(
                        "action_param", dispatch.mActionParam);
        // Adds vodid only when the program id differs from the series id. For example, series "s1"
        // with program "s1" opens the series with no vodid, while program "e3" also passes vodid
        // "e3".
        if (!detail.getSeries_id().equals(dispatch.mProgramId)) {
            dispatch.postcard.withString("vodid", dispatch.mProgramId);
        }
        dispatch.postcard.navigation();
    }
}
