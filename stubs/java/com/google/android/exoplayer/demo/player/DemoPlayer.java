// Stands in for the ExoPlayer 1.x demo's DemoPlayer, which no public registry serves. Plain
// stand-in: hands playback on to android.media.MediaPlayer and reports its prepare / buffering /
// end / error events as the ExoPlayer states the app's ExoPlayerWrap listens for.
package com.google.android.exoplayer.demo.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.extractor.HomedHeaders;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

public class DemoPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnVideoSizeChangedListener {

    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;

    /** Gives the media source to the player. */
    public interface RendererBuilder {
        void buildRenderers(MediaPlayer player) throws IOException;
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    /** MediaPlayer info codes (what, extra). */
    public interface InfoListener {
        void onInfo(int what, int extra);
    }

    /** MediaPlayer error codes (what, extra). */
    public interface InternalErrorListener {
        void onPlayerError(int what, int extra);
    }

    /** Kept for the app; MediaPlayer has no audio-track events to report to it. */
    public MediaCodecAudioTrackRenderer.AudioTrackListener audioTrackListener;

    private final RendererBuilder rendererBuilder;
    private final MediaPlayer player = new MediaPlayer();
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private final PlayerControl playerControl = new PlayerControl();
    private InfoListener infoListener;
    private InternalErrorListener internalErrorListener;
    private boolean prepared;
    private boolean released;
    private boolean playWhenReady;

    /** MediaPlayer keeps its own buffer sizes, so the two buffer lengths have nothing to set. */
    public DemoPlayer(RendererBuilder rendererBuilder, int minBufferMs, int minRebufferMs) {
        this.rendererBuilder = rendererBuilder;
        player.setOnPreparedListener(this);
        player.setOnInfoListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnVideoSizeChangedListener(this);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setInfoListener(InfoListener listener) {
        infoListener = listener;
    }

    public void setInternalErrorListener(InternalErrorListener listener) {
        internalErrorListener = listener;
    }

    public void prepare() {
        try {
            rendererBuilder.buildRenderers(player);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // As ExoPlayer does, the error reaches the listeners later, on the main looper, not
            // inside prepare(), and not once the player is released.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!released) {
                    for (Listener l : listeners) {
                        l.onError(e);
                    }
                }
            });
            return;
        }
        reportState(STATE_BUFFERING);
    }

    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (prepared) {
            if (playWhenReady) {
                player.start();
            } else {
                player.pause();
            }
        }
    }

    public void seekTo(long positionMs) {
        if (prepared) {
            player.seekTo((int) positionMs);
        }
    }

    public void release() {
        prepared = false;
        released = true;
        player.release();
    }

    /** MediaPlayer does not show the stream's headers, so there are none to give. */
    public HomedHeaders getHomedHeaders() {
        return null;
    }

    public PlayerControl getPlayerControl() {
        return playerControl;
    }

    /** The play / pause / position controls the app drives. */
    public class PlayerControl {
        public void start() {
            setPlayWhenReady(true);
        }

        public void pause() {
            setPlayWhenReady(false);
        }

        public boolean isPlaying() {
            return prepared && player.isPlaying();
        }

        public int getCurrentPosition() {
            return prepared ? player.getCurrentPosition() : 0;
        }

        public int getDuration() {
            return prepared ? player.getDuration() : 0;
        }
    }

    private void reportState(int state) {
        for (Listener l : listeners) {
            l.onStateChanged(playWhenReady, state);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (playWhenReady) {
            mp.start();
        }
        reportState(STATE_READY);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (infoListener != null) {
            infoListener.onInfo(what, extra);
        }
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            reportState(STATE_BUFFERING);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            reportState(STATE_READY);
        }
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        reportState(STATE_ENDED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (internalErrorListener != null) {
            internalErrorListener.onPlayerError(what, extra);
        }
        IOException e = new IOException("MediaPlayer error what=" + what + ", extra=" + extra);
        for (Listener l : listeners) {
            l.onError(e);
        }
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        for (Listener l : listeners) {
            l.onVideoSizeChanged(width, height, 0, 1f);
        }
    }
}
