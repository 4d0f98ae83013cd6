// Stands in for the ExoPlayer 1.x demo's EventLogger. Plain stand-in: logs the stand-in
// DemoPlayer's states, info and errors with the time since startSession.
package com.google.android.exoplayer.demo.player;

import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer.util.VerboseLogUtil;

public class EventLogger implements DemoPlayer.Listener, DemoPlayer.InfoListener,
        DemoPlayer.InternalErrorListener {
    private static final String TAG = "EventLogger";
    private long sessionStartTimeMs;

    public void startSession() {
        sessionStartTimeMs = SystemClock.elapsedRealtime();
        Log.d(TAG, "start [0]");
    }

    public void endSession() {
        Log.d(TAG, "end [" + getSessionTimeString() + "]");
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int state) {
        // The state is logged as its number, where the ExoPlayer demo's logger writes a short
        // state name.
        Log.d(TAG, "state [" + getSessionTimeString() + ", " + playWhenReady + ", " + state + "]");
    }

    @Override
    public void onError(Exception e) {
        Log.e(TAG, "playerFailed [" + getSessionTimeString() + "]", e);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                   float pixelWidthHeightRatio) {
        Log.d(TAG, "videoSizeChanged [" + width + ", " + height + "]");
    }

    @Override
    public void onInfo(int what, int extra) {
        if (VerboseLogUtil.areAllTagsEnabled()) {
            Log.v(TAG, "info [" + getSessionTimeString() + ", " + what + ", " + extra + "]");
        }
    }

    @Override
    public void onPlayerError(int what, int extra) {
        Log.e(TAG, "internalError [" + getSessionTimeString() + ", " + what + ", " + extra + "]");
    }

    private String getSessionTimeString() {
        return String.format("%.2f", (SystemClock.elapsedRealtime() - sessionStartTimeMs) / 1000f);
    }
}
