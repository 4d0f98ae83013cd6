/*
 * Adapts the package's MediaPlayer to the AbstractMediaPlayer contract. The constructor registers
 * a single message listener that translates numeric player messages into the inherited error,
 * prepared, completion, info, play-card and bitrate-switch callbacks. Playback requires
 * setDataSource and either setSurface or setDisplay before prepareAsync, which is where the stream
 * is actually opened. start, pause, seek, stop, release and reset maintain a local isPlaying flag
 * and toggle keep-screen-on through the holder. Looping, volume, audio and subtitle tracks, and
 * video size are no-ops or return fixed values.
 */
package com.melsadex.join.homed.media;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.melsadex.join.mediaplayer.AbstractMediaPlayer;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class HomedPlayerWrap extends AbstractMediaPlayer {
    static final String TAG = HomedPlayerWrap.class.getSimpleName();
    /**
     * Created once in the constructor; every playback call delegates to it.
     */
    MediaPlayer mMediaPlayer;
    String url;
    Surface surface;
    SurfaceHolder surfaceHolder;
    /**
     * Tracked locally rather than queried from the player, so it reflects only the last call made
     * through this wrapper.
     */
    boolean isPlaying = false;
    /**
     * Passed to open(), so setPlayType only takes effect if it is called before prepareAsync.
     */
    private int playType = 3;

    public HomedPlayerWrap() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPlayerMessageListener(new MediaPlayer.OnPlayerMessageListener() {
            @Override
            public void onMessage(int what, int opt, String s) {
                Log.d(TAG, "onMessage what = " + what + ", otp=" + opt + ",s=" + s);
                // Message codes without a case here are only logged.
                switch (what) {
                    case 5203:
                    case 5225://播放出错
                        if (mOnErrorListener != null) {
                            // what and opt are forwarded as the error's what and extra values.
                            mOnErrorListener.onError(HomedPlayerWrap.this, what, opt);
                        }
                        break;
                    case 5202://视频打开播放
                        if (mOnPreparedListener != null) {
                            mOnPreparedListener.onPrepared(HomedPlayerWrap.this);
                        }
                        break;
                    case 5210://播放结束
                        if (mOnCompletionListener != null) {
                            mOnCompletionListener.onCompletion(HomedPlayerWrap.this);
                        }
                        break;
                    case 5222://缓冲开始/结束
                        if (mOnInfoListener != null) {
                            // 701: buffering start, 702: buffering end
                            int w = 701;
                            // Only opt 100 maps to buffering end; any other value, for example 40,
                            // is reported as 701 with that value as extra.
                            if (opt == 100) //buffer end
                            {
                                w = 702;
                            }
                            mOnInfoListener.onInfo(HomedPlayerWrap.this, w, opt);
                        }
                        break;
                    case 5255://直播时抓单帧
                        // The same message means different things: opt 0 triggers the play-card
                        // callback, and any nonzero opt triggers the bitrate-switch callback with
                        // the raw what and opt.
                        if (opt == 0) {
                            if (mOnPlayCardListener != null) {
                                mOnPlayCardListener.onPlayCard(HomedPlayerWrap.this);
                            }
                        }
                        else
                        {
                            if(mOnSwitchBitrateCompleteListener != null)
                            {
                                mOnSwitchBitrateCompleteListener.onSwitchBitrateComplete(HomedPlayerWrap.this, what, opt);
                            }
                        }
                        break;
                }
            }
        });
    }

    @Override
    public long getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    @Override
    public boolean isPlaying() {
        return isPlaying;
    }

    @Override
    public long getPresentTime() {
        return mMediaPlayer.getPresentTime();
    }

    @Override
    public long getBufferTime() {
        return mMediaPlayer.getBufferTime();
    }

    @Override
    public long getStartTime() {
        return mMediaPlayer.getStartTime();
    }

    @Override
    public long getEndTime() {
        return mMediaPlayer.getEndTime();
    }

    @Override
    public long getDuration() {
        return mMediaPlayer.getDuration();
    }

    @Override
    public void seekTo(long position) {
        mMediaPlayer.seek(position);
        // Marks the player as playing even after a pause, so isPlaying returns true after pause
        // followed by seek.
        isPlaying = true;
    }

    @Override
    public void seekTo(int position) {
        mMediaPlayer.seek(position);
        isPlaying = true;
    }

    @Override
    public void prepareAsync() throws IllegalStateException, IOException {
        // Silently does nothing if the URL or both display targets are missing; readiness is
        // signalled later by message 5202, not by this method.
        if (url != null && (surface != null || surfaceHolder != null)) {
            // A surface from setSurface takes precedence over the holder's surface.
            if (surface == null) {
                mMediaPlayer.open(url, surfaceHolder.getSurface(), playType);
            } else {
                mMediaPlayer.open(url, surface, playType);
            }
            // Keep-screen-on is set whenever a holder exists, even if the explicit surface was
            // used for output.
            if (surfaceHolder != null) {
                surfaceHolder.setKeepScreenOn(true);
            }
        }
    }

    @Override
    public void setDataSource(String path) throws IOException {
        // Only stores the path; a new source needs another prepareAsync to be opened.
        this.url = path;
    }

    @Override
    public void setDataSource(Context c, Uri u) throws IOException {
        // The context and URI-to-string are the only inputs used; request headers in the overload
        // below are ignored.
        url = u.toString();
    }

    @Override
    public void setDataSource(Context c, Uri u, Map<String, String> m)
        throws IOException {
        url = u.toString();
    }

    @Override
    public void setAudioStreamType(int type) {
        // not impl

    }

    @Override
    public void setAudioTrack(int trackIndex) {
        // not impl

    }

    @Override
    public void selectSubtitleTrack(int trackIndex) {
        // not impl

    }

    @Override
    public void deselectSubtitleTrack(int trackIndex) {
        // not impl

    }

    @Override
    public void setLooping(boolean looping) {

    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {

    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        // Used both as a fallback output surface in prepareAsync and for keep-screen-on toggling.
        surfaceHolder = holder;

    }

    @Override
    public void setSurface(Surface s) {
        surface = s;
    }

    @Override
    public void setVolume(float left, float right) {

    }

    @Override
    public void pause() {
        mMediaPlayer.pause();
        isPlaying = false;
    }

    @Override
    public void start() {
        mMediaPlayer.play();
        isPlaying = true;
        if (surfaceHolder != null) {
            surfaceHolder.setKeepScreenOn(true);
        }

    }

    @Override
    public void stop(int timeout) {
        // The timeout is passed through to the player; the flag and screen handling match stop().
        mMediaPlayer.stop(timeout);
        isPlaying = false;
        if (surfaceHolder != null) {
            surfaceHolder.setKeepScreenOn(false);
        }
    }

    @Override
    public void stop() {
        mMediaPlayer.stop();
        isPlaying = false;
        if (surfaceHolder != null) {
            surfaceHolder.setKeepScreenOn(false);
        }
    }

    @Override
    public void release() {
        // Clears keep-screen-on like stop, but the player instance is kept in the field.
        mMediaPlayer.release();
        isPlaying = false;
        if (surfaceHolder != null) {
            surfaceHolder.setKeepScreenOn(false);
        }
    }

    @Override
    public void reset() {
        // Closes playback but keeps url, surface and holder, so a later prepareAsync reopens the
        // same source; keep-screen-on is left unchanged here.
        mMediaPlayer.close();
        isPlaying = false;

    }

    @Override
    public boolean isLooping() {
        return false;
    }

    @Override
    public int getPlayMode() {
        // Play mode is mapped directly onto the player's speed value.
        return mMediaPlayer.getSpeed();
    }

    @Override
    public boolean setPlayMode(int mode) {
        mMediaPlayer.setSpeed(mode);
        // Always reports success, whatever the player did with the mode.
        return true;

    }

    @Override
    public int getVideoHeight() {
        // Width and height are fixed at 0, so callers cannot size views from them.
        return 0;
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public List<Integer> getSubtitleTracks() {
        // Returns null rather than an empty list, so callers must null-check.
        return null;
    }

    @Override
    public List<Integer> getAudioTracks() {
        return null;
    }

    @Override
    public void setPlayType(int playType) {
        this.playType = playType;
    }

    @Override
    public String getHLSBitrateList() {
        return mMediaPlayer.getHLSBitrateList();
    }

    @Override
    public void setHLSBitrate(int bitrate) {
        mMediaPlayer.setHLSBitrate(bitrate);
    }

    @Override
    public long getHLSBitrate() {
        return mMediaPlayer.getHLSBitrate();
    }

    @Override
    public void setHLSAutoAdjustBitrate(boolean enable) {
        mMediaPlayer.setHLSAutoAdjustBitrate(enable);
    }

    @Override
    public boolean openPVR(String url) {
        // PVR open and close are passed straight through to the player's openpvr and closepvr.
        return mMediaPlayer.openpvr(url);
    }

    @Override
    public void closePVR() {
        mMediaPlayer.closepvr();
    }
}
