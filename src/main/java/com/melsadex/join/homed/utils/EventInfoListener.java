/*
 * Handles an event-detail JSON response by parsing it with Gson and opening the version-1 VOD
 * player as type 3 for the detail's series. The off time, label, action parameter and program id
 * come from the shared ProgramTypeBaseDispatch. A null response, a JSON parse error or a null
 * parsed result returns without navigating.
 */
package com.melsadex.join.homed.utils;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.melsadex.join.homed.entity.EventDetail;

class EventInfoListener implements JSONApiHelper.StringResponseListener {
    private final ProgramTypeBaseDispatch dispatch;

    EventInfoListener(ProgramTypeBaseDispatch dispatch) {
        this.dispatch = dispatch;
    }

    @Override
    public void onResponse(String response) {
        if (response == null) {
            return;
        }
        Gson gson = new Gson();
        EventDetail detail;
        try {
            detail = gson.fromJson(response, EventDetail.class);
        } catch (JsonParseException e) {
            return;
        }
        if (detail == null) {
            return;
        }
        // Overwrites the dispatch's postcard, so a later start() on that dispatch opens this
        // player again.
        dispatch.postcard = ARouter.getInstance().build("/activity/vod/v1/player").withInt(
                "type", 3).withString(
                "series_id", detail.getSeries_id()).withLong(
                "offtime", dispatch.mOffTime)
                .withString("label", dispatch.mLabelParam).withLong(
                        "action_param", dispatch.mActionParam).withString("vodid",
                dispatch.mProgramId);
        dispatch.postcard.navigation();
    }
}
