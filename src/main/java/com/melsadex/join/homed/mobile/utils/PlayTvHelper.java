/*
 * Thin wrappers that start LivePlayerActivity, or build its Intent, in one of three modes: live,
 * look-back of a past event, or time-shift. The start methods pass their arguments straight
 * through to the matching static starter. The two Intent builders call
 * LivePlayerActivity.newIntent, which lets a caller such as NotificationUtils wrap the Intent in a
 * PendingIntent instead of starting it at once.
 */
package com.melsadex.join.homed.mobile.utils;

import android.content.Context;
import android.content.Intent;

import com.melsadex.join.homed.mobile.liveplayer.LivePlayerActivity;

public final class PlayTvHelper {
    private final static boolean newVersion = true;

    private PlayTvHelper() {
    }

    public static void playLiveTV(Context ctx, String chnlId, String labelParam, long actionParam) {
        LivePlayerActivity.startActivityForLive(ctx, chnlId, labelParam, actionParam);
    }
    public static void playLiveTV(Context ctx, String chnlId, String labelParam, long actionParam,boolean fromHome) {
        LivePlayerActivity.startActivityForLive(ctx, chnlId, labelParam, actionParam);
    }

    /**
     * Look-back needs the event id and its start time in addition to the channel.
     */
    public static void playLookBackTV(Context ctx, String chnlId, String eventId, String startTime, String labelParam, long actionParam) {
        LivePlayerActivity.startActivityForLookBack(ctx, chnlId, eventId, startTime, labelParam, actionParam);
    }

    /**
     * Time-shift adds the end time, a position and a seek time, all passed through unchanged to
     * the player.
     */
    public static void playTSTV(Context ctx, String chnlId, String eventId, String startTime, String endTime, int position, long seekTime, String labelParam, long actionParam) {
        LivePlayerActivity.startActivityForTVTS(ctx, chnlId, eventId, startTime, endTime, position, seekTime, labelParam, actionParam);
    }

    public static Intent newLiveIntent(Context ctx, String chnlId, String labelParam, long actionParam) {
        // Live mode (1), so no event id or times, position 0 and seek time 0; newTSIntent is the time-shift one.
        return LivePlayerActivity.newIntent(ctx, 1, chnlId, "", "", "", 0, 0L, labelParam, actionParam);
    }

    public static Intent newTSIntent(Context ctx, String chnlId, String eventId, String startTime, String endTime, int position, long seekTime, String labelParam, long actionParam) {
        return LivePlayerActivity.newIntent(ctx, LivePlayerActivity.PLAY_MODE_TV_TS, chnlId, eventId, startTime, endTime, position, seekTime, labelParam, actionParam);
    }
}
