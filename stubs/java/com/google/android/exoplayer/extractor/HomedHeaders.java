// Stands in for the stream-header info that the app's ExoPlayer 1.x build read from a served
// stream (time-shift window, start PTS). Plain stand-in: the type only; the stand-in player
// (demo.player.DemoPlayer) cannot see stream headers, so it never hands one out.
package com.google.android.exoplayer.extractor;

public class HomedHeaders {
    public String transferType;
    public long tsStartS;
    public long tsEndS;
    public boolean isNormalTs;
    private long startPtsUs;
    private long initialPositionUs;

    public long getStartPtsUs() {
        return startPtsUs;
    }

    public long getInitialPositionUs() {
        return initialPositionUs;
    }
}
