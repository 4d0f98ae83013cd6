// Stands in for the ExoPlayer 1.x demo's HlsRendererBuilder (HLS streams). Plain stand-in:
// hands the playlist address and user agent to android.media.MediaPlayer, which plays HLS.
package com.google.android.exoplayer.demo.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.Collections;

public class HlsRendererBuilder implements DemoPlayer.RendererBuilder {
    private final Context context;
    private final String userAgent;
    private final String url;

    public HlsRendererBuilder(Context context, String userAgent, String url) {
        this.context = context;
        this.userAgent = userAgent;
        this.url = url;
    }

    @Override
    public void buildRenderers(MediaPlayer player) throws IOException {
        player.setDataSource(context, Uri.parse(url), Collections.singletonMap("User-Agent", userAgent));
    }
}
