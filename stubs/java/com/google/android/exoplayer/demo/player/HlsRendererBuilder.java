// Stands in for the ExoPlayer 1.x demo's HlsRendererBuilder (HLS streams). Plain stand-in:
// android.media.MediaPlayer plays HLS itself, so the playlist address is handed to it as
// ExtractorRendererBuilder hands over any other stream.
package com.google.android.exoplayer.demo.player;

import android.content.Context;
import android.net.Uri;

public class HlsRendererBuilder extends ExtractorRendererBuilder {

    public HlsRendererBuilder(Context context, String userAgent, String url) {
        super(context, userAgent, Uri.parse(url));
    }
}
