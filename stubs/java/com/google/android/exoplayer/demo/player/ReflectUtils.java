// Stands in for the ExoPlayer demo helper that ExoPlayerWrap calls for the running Application.
// Plain stand-in: asks android.app.ActivityThread, by reflection, for the current Application.
package com.google.android.exoplayer.demo.player;

import android.app.Application;

public class ReflectUtils {

    public static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
