// Stands in for ExoPlayer 1.x's VerboseLogUtil. Plain stand-in: a switch for the verbose lines
// that the stand-in demo.player.EventLogger writes.
package com.google.android.exoplayer.util;

public class VerboseLogUtil {
    private static volatile boolean enableAllTags;

    public static void setEnableAllTags(boolean enable) {
        enableAllTags = enable;
    }

    public static boolean areAllTagsEnabled() {
        return enableAllTags;
    }
}
