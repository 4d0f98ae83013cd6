/*
 * Adapts a DemoPlayer to the AbstractMediaPlayer contract. setDataSource builds a new player for
 * each URI, picking an HLS renderer builder for .m3u8 paths or protocol=hls and an extractor
 * builder otherwise. It routes the player's state changes to the inherited prepared, info,
 * completion and error listeners. Calls from other threads are re-posted to the main looper and
 * tagged with a generation number that stop() bumps, so only the newest request opens. Position
 * and seek values are shifted using the HomedHeaders read on first readiness, mapping player time
 * to stream time for transport streams and timeshift.
 */
package com.google.android.exoplayer.demo.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.extractor.HomedHeaders;
import com.google.android.exoplayer.util.VerboseLogUtil;
import com.melsadex.join.mediaplayer.AbstractMediaPlayer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class ExoPlayerWrap extends AbstractMediaPlayer {
    final static String TAG = ExoPlayerWrap.class.getSimpleName();
    /**
     * Current player; null before the first setDataSource and after stop(), and the controls that
     * use it check for null first.
     */
    DemoPlayer player;
    /**
     * Last surface handed in; kept so a player built later by setDataSource gets it too and starts
     * playing.
     */
    Surface surface;
    EventLogger eventLogger;
    /**
     * True once onPrepared has been delivered for the current player; reset for each new player so
     * the prepared callback fires once per data source.
     */
    boolean preapred = false;

    @Override
    public void setPlayType(int type) {
    }

    @Override
    public void setDataSource(String url) throws IOException {

        setDataSource(ReflectUtils.currentApplication(), Uri.parse(url), null);
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        setDataSource(context, uri, null);
    }

    /**
     * Kept so players created after this call also receive it as their audio track listener when
     * it has that type.
     */
    protected Object generalListener;

    Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Generation counter: each off-thread setDataSource takes the next value and each stop() bumps
     * it, so a queued request runs only if nothing newer arrived and no stop happened since.
     */
    AtomicLong version = new AtomicLong();

    @Override
    public void setDataSource(final Context context, final Uri uri, final Map<String, String> headers) throws IOException {
        Log.d(TAG, "open url=" + uri);
        // Off the main thread the request is deferred. Example: calls A then B from a worker get
        // generations 1 and 2; when A's runnable runs the counter is already 2, so A is dropped
        // and only B opens. An IOException from the deferred call is only printed.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            final long ver = version.addAndGet(1);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (version.get() != ver) {
                        return;
                    }
                    try {
                        setDataSource(context, uri, headers);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            return;
        }
        // Releases any previous player and bumps the version so queued older requests are dropped.
        stop();

        VerboseLogUtil.setEnableAllTags(true);

        DemoPlayer.RendererBuilder builder = null;
        boolean isHls = false;
        if (uri != null) {
            // HLS is chosen either by a protocol=hls query parameter, compared case-insensitively,
            // or by a last path segment ending in .m3u8; a null URI goes to the extractor builder.
            isHls = "hls".equalsIgnoreCase(uri.getQueryParameter("protocol")) || (uri.getLastPathSegment() != null && uri.getLastPathSegment().endsWith(".m3u8"));
        }
        if (isHls) {
            builder = new HlsRendererBuilder(context, "IPANEL AVPLAYER", uri.toString());
        } else {
            builder = new ExtractorRendererBuilder(context, "IPANEL AVPLAYER", uri);
        }

        preapred = false;
        // Buffer sizes are read from the static fields at construction, so changing them affects
        // only players created afterwards.
        player = new DemoPlayer(builder, sMinBufferMs, sMinRebufferMs);

        if (uri != null) {
            String timeshiftStartTime = uri.getQueryParameter("starttime");
            if (timeshiftStartTime != null) {
                try {
                    FMT_PLAY_TIME.parse(timeshiftStartTime).getTime();
                } catch (Exception e) {
                }
            }
        }
        player.addListener(new DemoPlayer.Listener() {
            @Override
            public void onVideoSizeChanged(int width, int height,
                                           int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                Log.d(TAG, "onVideoSizeChanged w=" + width + ", h=" + height + ", rotation=" + unappliedRotationDegrees + ", ratio=" + pixelWidthHeightRatio);
            }

            @Override
            public void onStateChanged(boolean playWhenReady, int playbackState) {
                Log.d(TAG, "onStateChanged playWhenReady=" + playWhenReady + ", playbackState=" + playbackState);
                // Buffering and ready are reported through the info listener as 701 and 702, the
                // values android.media.MediaPlayer defines for buffering start and end.
                switch (playbackState) {
                    case DemoPlayer.STATE_BUFFERING:
                        if (mOnInfoListener != null) {
                            mOnInfoListener.onInfo(ExoPlayerWrap.this, 701, 0);
                        }
                        break;
                    case DemoPlayer.STATE_READY:
                        if (mOnInfoListener != null) {
                            mOnInfoListener.onInfo(ExoPlayerWrap.this, 702, 100);
                        }
                    default:
                        break;
                }

                // The prepared callback fires only on the first ready state of this player while a
                // prepared listener is set; the headers are read at that point and drive the
                // position and seek offsets below. Without a prepared listener the flag stays
                // false and the headers are not read.
                if (playbackState == DemoPlayer.STATE_READY) {
                    if (mOnPreparedListener != null) {
                        if (!preapred && player != null) {
                            mOnPreparedListener.onPrepared(ExoPlayerWrap.this);
                            homedHeaders = player.getHomedHeaders();
                            Log.d(TAG, "onPrepared, homedHeaders=" + homedHeaders);
                            if (homedHeaders != null && "timeshift".equals(homedHeaders.transferType)) {
                                Log.d(TAG, "timeshift info: startS = " + homedHeaders.tsStartS + ", endS=" + homedHeaders.tsEndS);
                            }
                        }
                        preapred = true;
                    }
                }
                if (playbackState == DemoPlayer.STATE_ENDED) {
                    if (mOnCompletionListener != null) {
                        mOnCompletionListener.onCompletion(ExoPlayerWrap.this);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                Log.e(TAG, "onError " + e, e);
                // Any player error reaches the error listener with -1 for both what and extra; the
                // exception itself is only logged.
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(ExoPlayerWrap.this, -1, -1);
                }
            }
        });
        // A fresh logger session per player; stop() ends it.
        eventLogger = new EventLogger();
        eventLogger.startSession();
        if (generalListener instanceof MediaCodecAudioTrackRenderer.AudioTrackListener) {
            player.audioTrackListener = (MediaCodecAudioTrackRenderer.AudioTrackListener) generalListener;
        }
        player.addListener(eventLogger);
        player.setInfoListener(eventLogger);
        player.setInternalErrorListener(eventLogger);
        // Prepare runs even without a surface; when one was set earlier it is attached now and
        // playback is requested to start when ready.
        player.prepare();
        if (surface != null) {
            player.setSurface(surface);
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void setGeneralListener(Object obj) {
        generalListener = obj;
        // Also applied to the live player when one exists, in addition to being stored for later
        // players.
        if (player != null && obj instanceof MediaCodecAudioTrackRenderer.AudioTrackListener) {
            player.audioTrackListener = (MediaCodecAudioTrackRenderer.AudioTrackListener) obj;
        }
    }

    @Override
    public void pause() {
        if (player != null) {
            player.getPlayerControl().pause();
        }
    }

    @Override
    public void start() {
        if (player != null) {
            player.getPlayerControl().start();
        }
    }

    @Override
    public void stop(int peer) {
        stop();
    }

    @Override
    public void stop() {
        // Bumped even when no player exists, so any stop, release or new open cancels queued
        // off-thread setDataSource requests.
        version.incrementAndGet();
        if (player != null) {
            player.release();
            player = null;
            if (eventLogger != null) {
                eventLogger.endSession();
                eventLogger = null;
            }
        }
    }

    @Override
    public void release() {
        stop();
    }

    @Override
    public void reset() {

    }

    @Override
    public boolean isLooping() {
        return false;
    }

    @Override
    public int getPlayMode() {
        return 0;
    }

    @Override
    public boolean setPlayMode(int mode) {
        return false;
    }

    @Override
    public void setLooping(boolean looping) {

    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        setSurface(holder.getSurface());
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
        // Attaching a surface also requests playback when ready, so setting a surface starts
        // playback without a separate start().
        if (player != null) {
            player.setSurface(surface);
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void setAudioStreamType(int streamtype) {

    }

    @Override
    public void setAudioTrack(int type) {

    }

    @Override
    public List<Integer> getAudioTracks() {
        return null;
    }

    @Override
    public List<Integer> getSubtitleTracks() {
        return null;
    }

    @Override
    public void selectSubtitleTrack(int index) {

    }

    @Override
    public void deselectSubtitleTrack(int index) {

    }

    @Override
    public void setScreenOnWhilePlaying(boolean isModel) {

    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public long getCurrentPosition() {
        long postion = 0;
        if (player != null) {
            postion = player.getPlayerControl().getCurrentPosition();
        } else {
            return 0;
        }
        // For normal transport streams the start PTS is removed and the initial position added,
        // both converted from microseconds to milliseconds. Example: player at 10,000 ms, start
        // PTS 5,000,000 us and initial position 2,000,000 us give 10,000 - 5,000 + 2,000 = 7,000
        // ms.
        if (homedHeaders != null && homedHeaders.isNormalTs) {
            postion -= homedHeaders.getStartPtsUs() / 1000;
            postion += homedHeaders.getInitialPositionUs() / 1000;
        }
        return postion;
    }

    @Override
    public long getDuration() {
        if (player != null) {
            // Duration is returned as the player reports it, without the header offsets applied to
            // the current position.
            return player.getPlayerControl().getDuration();
        } else {
            return 0;
        }
    }

    @Override
    public void seekTo(int postion) {
        seekTo((long) postion);
    }

    @Override
    public void seekTo(long position) {
        Log.d(TAG, "seekTo postionMs=" + position);
        if (player != null) {
            if (homedHeaders != null && "timeshift".equals(homedHeaders.transferType)) {
                // In timeshift, a position beyond the window start in milliseconds is taken as
                // absolute and made relative to that start. Example: tsStartS 1,000 and position
                // 1,030,000 ms give 30,000 ms.
                if (homedHeaders.tsStartS > 0 && position > homedHeaders.tsStartS * 1000) {
                    position = position - homedHeaders.tsStartS * 1000;
                }
            }
            // Reverse of the mapping in getCurrentPosition: 7,000 ms with the same headers becomes
            // 7,000 + 5,000 - 2,000 = 10,000 ms on the player clock.
            if (homedHeaders != null && homedHeaders.isNormalTs) {
                position += homedHeaders.getStartPtsUs() / 1000;
                position -= homedHeaders.getInitialPositionUs() / 1000;
            }
            player.seekTo(position);
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {

    }

    @Override
    public boolean isPlaying() {
        if (player != null) {
            return player.getPlayerControl().isPlaying();
        }
        return false;
    }

    @Override
    public void prepareAsync() throws IllegalStateException, IOException {
        // Preparation already happens in setDataSource; this only starts playback on an existing
        // player and does nothing otherwise.
        if (player != null) {
            player.getPlayerControl().start();
        }
    }

    private static SimpleDateFormat FMT_PLAY_TIME = new SimpleDateFormat("yyyyMMddHHmmss");

    @Override
    public long getStartTime() {
        if (homedHeaders != null) {
            // Header times are in seconds and are multiplied to milliseconds.
            return homedHeaders.tsStartS * 1000;
        }
        return super.getStartTime();
    }

    @Override
    public long getPresentTime() {
        // Present time is the start time plus the mapped current position, both in milliseconds.
        return getStartTime() + getCurrentPosition();
    }

    @Override
    public long getEndTime() {
        if (homedHeaders != null) {
            return homedHeaders.tsEndS * 1000L;
        }
        return super.getEndTime();
    }

    HomedHeaders homedHeaders;

    @Override
    public String getHLSBitrateList() {
        return null;
    }

    @Override
    public void setHLSBitrate(int index) {
    }

    @Override
    public boolean openPVR(String url) {
        return false;
    }

    @Override
    public void closePVR() {
    }

    @Override
    public long getHLSBitrate() {
        return 0;
    }

    @Override
    public void setHLSAutoAdjustBitrate(boolean autoAdjust) {
    }

    // 缓冲区大小
    public static int sMinBufferMs = 1500;
    /**
     * Minimum rebuffer size in milliseconds, passed with sMinBufferMs to each new DemoPlayer.
     */
    public static int sMinRebufferMs = 1500;
    // Homed时移回看时实时流与当前时间的间隙
    public static long sHomedTsToLiveGapS = 120;
}
