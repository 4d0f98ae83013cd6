/*
 * Owns one platform MediaPlayer, created with the wrapper, and passes each call straight to it, so
 * the platform's order of calls holds: set a source, prepareAsync, start once prepared, and
 * nothing after release. Platform callbacks are relayed to the listener fields of the base class,
 * which are read when each event fires, so listeners may be set after construction. The calls the
 * platform player cannot serve return fixed answers: play mode 0, setPlayMode false, null track
 * and bitrate lists, openPVR false and an HLS bitrate of 0.
 */
package com.melsadex.join.mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Adapts android.media.MediaPlayer to AbstractMediaPlayer: its events are passed on to the
 * listeners set here, with this wrapper as the player. It plays one stream at a time, so the PVR,
 * HLS bitrate and track calls have nothing to act on.
 */
public class MediaPlayerWrap extends AbstractMediaPlayer {

	/**
	 * Never replaced; after release, every further call on this wrapper goes to a released player.
	 */
	private final MediaPlayer mMediaPlayer;

	public MediaPlayerWrap() {
		mMediaPlayer = new MediaPlayer();
		// With no listener set, the event is dropped.
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(MediaPlayerWrap.this);
				}
			}
		});
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion(MediaPlayerWrap.this);
				}
			}
		});
		mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				if (mOnBufferingUpdateListener != null) {
					mOnBufferingUpdateListener.onBufferingUpdate(MediaPlayerWrap.this, percent);
				}
			}
		});
		mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				if (mOnVideoSizeChangedListener != null) {
					mOnVideoSizeChangedListener.onVideoSizeChanged(MediaPlayerWrap.this, width, height);
				}
			}
		});
		mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				if (mOnSeekCompleteListener != null) {
					mOnSeekCompleteListener.onSeekComplete(MediaPlayerWrap.this);
				}
			}
		});
		// Without an error listener the platform would also report completion; false does the same.
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				return mOnErrorListener != null && mOnErrorListener.onError(MediaPlayerWrap.this, what, extra);
			}
		});
		mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				// With no info listener, false marks the event as not handled.
				return mOnInfoListener != null && mOnInfoListener.onInfo(MediaPlayerWrap.this, what, extra);
			}
		});
	}

	@Override
	public void reset() {
		mMediaPlayer.reset();
	}

	@Override
	public void setDataSource(String path) throws IOException {
		mMediaPlayer.setDataSource(path);
	}

	@Override
	public void setDataSource(Context context, Uri uri) throws IOException {
		mMediaPlayer.setDataSource(context, uri);
	}

	@Override
	public void setDataSource(Context context, Uri uri, Map<String, String> header) throws IOException {
		mMediaPlayer.setDataSource(context, uri, header);
	}

	@Override
	public void prepareAsync() throws IllegalStateException, IOException {
		mMediaPlayer.prepareAsync();
	}

	@Override
	public void stop() {
		mMediaPlayer.stop();
	}

	/**
	 * The platform player has one way to stop, whatever stopPlayer asks.
	 */
	@Override
	public void stop(int stopPlayer) {
		mMediaPlayer.stop();
	}

	/**
	 * The platform player does not tell live, PVR and VOD apart.
	 */
	@Override
	public void setPlayType(int type) {
	}

	@Override
	public void release() {
		mMediaPlayer.release();
	}

	@Override
	public void pause() {
		mMediaPlayer.pause();
	}

	@Override
	public void start() {
		mMediaPlayer.start();
	}

	@Override
	public boolean isPlaying() {
		return mMediaPlayer.isPlaying();
	}

	@Override
	public void setScreenOnWhilePlaying(boolean screenOn) {
		mMediaPlayer.setScreenOnWhilePlaying(screenOn);
	}

	@Override
	public void setDisplay(SurfaceHolder sh) {
		mMediaPlayer.setDisplay(sh);
	}

	@Override
	public void setSurface(Surface surface) {
		mMediaPlayer.setSurface(surface);
	}

	@Override
	public long getCurrentPosition() {
		// The platform gives an int of milliseconds, widened here to long.
		return mMediaPlayer.getCurrentPosition();
	}

	@Override
	public long getDuration() {
		return mMediaPlayer.getDuration();
	}

	@Override
	public void seekTo(int msec) {
		// Takes whole milliseconds as an int.
		mMediaPlayer.seekTo(msec);
	}

	@Override
	public int getPlayMode() {
		// 0 whatever setPlayMode was asked.
		return 0;
	}

	@Override
	public boolean setPlayMode(int mode) {
		// false: the mode is never changed.
		return false;
	}

	@Override
	public int getVideoHeight() {
		return mMediaPlayer.getVideoHeight();
	}

	@Override
	public int getVideoWidth() {
		return mMediaPlayer.getVideoWidth();
	}

	@Override
	public void deselectSubtitleTrack(int id) {
	}

	@Override
	public void selectSubtitleTrack(int id) {
	}

	@Override
	public void setAudioStreamType(int audioManager) {
		// The value is an AudioManager stream type, whatever the parameter name says.
		mMediaPlayer.setAudioStreamType(audioManager);
	}

	@Override
	public void setVolume(float leftVolume, float rightVolume) {
		mMediaPlayer.setVolume(leftVolume, rightVolume);
	}

	@Override
	public List<Integer> getAudioTracks() {
		// null rather than an empty list, so callers must check for null before reading tracks.
		return null;
	}

	@Override
	public void setAudioTrack(int track) {
	}

	@Override
	public List<Integer> getSubtitleTracks() {
		return null;
	}

	@Override
	public boolean openPVR(String path) {
		// false: no PVR file is opened, and closePVR has nothing to close.
		return false;
	}

	@Override
	public void closePVR() {
	}

	@Override
	public String getHLSBitrateList() {
		// null and 0 below: there is no bitrate list or current bitrate, and the setters that
		// follow change nothing.
		return null;
	}

	@Override
	public long getHLSBitrate() {
		return 0;
	}

	@Override
	public void setHLSBitrate(int bitrate) {
	}

	@Override
	public void setHLSAutoAdjustBitrate(boolean check) {
	}

	@Override
	public boolean isLooping() {
		return mMediaPlayer.isLooping();
	}

	@Override
	public void setLooping(boolean isLooping) {
		// Looping is the only playback option besides volume and stream type that reaches the
		// platform player.
		mMediaPlayer.setLooping(isLooping);
	}
}
