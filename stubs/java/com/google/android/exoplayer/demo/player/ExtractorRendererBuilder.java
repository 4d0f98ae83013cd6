// Stands in for the ExoPlayer 1.x demo's ExtractorRendererBuilder (plain files and progressive
// streams). Plain stand-in: hands the address and user agent to android.media.MediaPlayer.
package com.google.android.exoplayer.demo.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.Collections;

public class ExtractorRendererBuilder implements DemoPlayer.RendererBuilder {
    private final Context context;
    private final String userAgent;
    private final Uri uri;

    public ExtractorRendererBuilder(Context context, String userAgent, Uri uri) {
        this.context = context;
        this.userAgent = userAgent;
        this.uri = uri;
    }

    @Override
    public void buildRenderers(MediaPlayer player) throws IOException {
        player.setDataSource(context, uri, Collections.singletonMap("User-Agent", userAgent));
    }
}
