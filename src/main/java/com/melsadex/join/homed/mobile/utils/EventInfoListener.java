/*
 * Handles a JSON event-detail reply. It parses the reply with Gson into EventDetail and opens
 * VideoView_Movie. The series id comes from the reply; the program id, offset, action and label
 * come from the ProgramTypeDispatch passed in.
 */
package com.melsadex.join.homed.mobile.utils;

import android.content.Intent;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.mobile.VideoView_Movie;

class EventInfoListener implements JSONApiHelper.StringResponseListener {
    final ProgramTypeDispatch dispatch;

    EventInfoListener(ProgramTypeDispatch dispatch) {
        super();
        this.dispatch = dispatch;
    }

    @Override
    public void onResponse(String s) {
        // A null reply is dropped silently, so no screen opens.
        if (s != null) {
            Gson g = new Gson();
            EventDetail event = g.fromJson(s, EventDetail.class);

            // Uses the static context last stored by a ProgramTypeDispatch.Builder.
            Intent intent = new Intent(ProgramTypeDispatch.mContext, VideoView_Movie.class);

            intent.putExtra("vodid", dispatch.mProgramId);
            intent.putExtra("series_id", event.getSeries_id());
            intent.putExtra("type", 3);
            intent.putExtra("offtime", dispatch.mOffTime);
            intent.putExtra("action_param", dispatch.mActionParam);
            intent.putExtra("label", dispatch.mLabelParam);

            ProgramTypeDispatch.mContext.startActivity(intent);
        }
    }
}
