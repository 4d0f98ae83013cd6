// Stands in for ExoPlayer 1.x's MediaCodecAudioTrackRenderer, which no public registry serves
// at the 1.x versions. Plain stand-in: only the listener type the app passes to the player; the
// stand-in player (demo.player.DemoPlayer) plays through android.media.MediaPlayer, which has no
// audio-track events to report.
package com.google.android.exoplayer;

public class MediaCodecAudioTrackRenderer {

    public interface AudioTrackListener {
    }
}
