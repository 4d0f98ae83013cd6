/*
 * Handles a JSON video-detail reply by parsing it into VideoDetail. It starts VideoView_Movie with
 * type 98, the reply's series id, and the offset and label taken from the given
 * ProgramTypeDispatch.
 */
package com.melsadex.join.homed.mobile.utils;

import android.content.Intent;
import android.util.Log;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.mobile.VideoView_Movie;

class VideoInfoListener implements JSONApiHelper.StringResponseListener {
    final ProgramTypeDispatch dispatch;

    VideoInfoListener(ProgramTypeDispatch dispatch) {
        super();
        this.dispatch = dispatch;
    }

    @Override
    public void onResponse(String s) {
        // Null replies are ignored.
        if (s != null) {
            Log.d(ProgramTypeDispatch.TAG, "getVideoInfo:" + s);
            Gson g = new Gson();
            VideoDetail video = g.fromJson(s, VideoDetail.class);

            Intent intent = new Intent(ProgramTypeDispatch.mContext, VideoView_Movie.class);
            intent.putExtra("series_id", video.getSeries_id());
            intent.putExtra("type", 98);
            // The program id is passed as vodid only when it differs from the series id; e.g.
            // series "A1" with program "A1" sends no vodid.
            if (!video.getSeries_id().equals(dispatch.mProgramId)) {
                intent.putExtra("vodid", dispatch.mProgramId);
            }
            intent.putExtra("offtime", dispatch.mOffTime);
            intent.putExtra("action_param", dispatch.mLabelParam);
            ProgramTypeDispatch.mContext.startActivity(intent);
        }
    }
}
