package com.melsadex.join.mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Video view over a player from MediaPlayerFactory, in the manner of android.widget.VideoView:
 * set a source, wait for the prepared listener, then start. It is also the MediaPlayerControl
 * that its controller drives, and gives the live/time-shift times (start, present, end) of the
 * player. Touches are left to the views and activity behind it.
 */
public class VideoSurface extends SurfaceView implements MediaPlayerControl {
	private static final String TAG = VideoSurface.class.getSimpleName();

	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;

	private Uri mUri;
	/** -1 leaves the player's own play type. */
	private int mPlayType = -1;
	private int mCurrentState = STATE_IDLE;
	private int mTargetState = STATE_IDLE;
	private SurfaceHolder mSurfaceHolder;
	private IMediaPlayer mMediaPlayer;
	private MediaControllerCallback mMediaController;
	private IMediaPlayer.OnPreparedListener mOnPreparedListener;
	private IMediaPlayer.OnCompletionListener mOnCompletionListener;
	private IMediaPlayer.OnErrorListener mOnErrorListener;
	private int mCurrentBufferPercentage;
	/** A seek asked for before the player was prepared, done once it is. */
	private long mSeekWhenPrepared;

	public VideoSurface(Context context) {
		super(context);
		init();
	}

	public VideoSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VideoSurface(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		getHolder().addCallback(mSHCallback);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public void setVideoPath(String path) {
		setVideoURI(Uri.parse(path));
	}

	public void setVideoURI(Uri uri) {
		setVideoURI(uri, -1);
	}

	/**
	 * playType goes to IMediaPlayer.setPlayType before the source is opened.
	 */
	public void setVideoURI(Uri uri, int playType) {
		mUri = uri;
		mPlayType = playType;
		mSeekWhenPrepared = 0;
		openVideo();
		requestLayout();
		invalidate();
	}

	/**
	 * Stops and releases the player; a new source must be set to play again.
	 */
	public void stopPlayback() {
		if (mMediaPlayer != null) {
			if (isInPlaybackState()) {
				mMediaPlayer.stop();
			}
			releasePlayer();
		}
	}

	/**
	 * As stopPlayback, passing stopPlayer to IMediaPlayer.stop(int).
	 */
	public void stopPlayback(int stopPlayer) {
		if (mMediaPlayer != null) {
			if (isInPlaybackState()) {
				mMediaPlayer.stop(stopPlayer);
			}
			releasePlayer();
		}
	}

	private void releasePlayer() {
		mMediaPlayer.release();
		mMediaPlayer = null;
		mCurrentState = STATE_IDLE;
		mTargetState = STATE_IDLE;
	}

	/**
	 * The player is opened at once; the display is given to it now if the surface exists, or
	 * when the surface is created.
	 */
	private void openVideo() {
		if (mUri == null) {
			return;
		}
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		try {
			mMediaPlayer = MediaPlayerFactory.createPlayer();
			mMediaPlayer.setOnPreparedListener(mPreparedListener);
			mMediaPlayer.setOnCompletionListener(mCompletionListener);
			mMediaPlayer.setOnErrorListener(mErrorListener);
			mMediaPlayer.setOnInfoListener(mInfoListener);
			mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
			mCurrentBufferPercentage = 0;
			if (mPlayType != -1) {
				mMediaPlayer.setPlayType(mPlayType);
			}
			if (mSurfaceHolder != null) {
				mMediaPlayer.setDisplay(mSurfaceHolder);
			}
			mMediaPlayer.setDataSource(getContext(), mUri);
			mMediaPlayer.setScreenOnWhilePlaying(true);
			mMediaPlayer.prepareAsync();
			mCurrentState = STATE_PREPARING;
			attachMediaController();
		} catch (IOException ex) {
			Log.w(TAG, "Unable to open content: " + mUri, ex);
			mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (IllegalArgumentException ex) {
			Log.w(TAG, "Unable to open content: " + mUri, ex);
			mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	public void setMediaController(MediaControllerCallback controller) {
		if (mMediaController != null) {
			mMediaController.hide();
		}
		mMediaController = controller;
		attachMediaController();
	}

	private void attachMediaController() {
		if (mMediaPlayer != null && mMediaController != null) {
			mMediaController.setMediaPlayer(this);
			mMediaController.setEnabled(isInPlaybackState());
		}
	}

	public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	private final IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(IMediaPlayer mp) {
			mCurrentState = STATE_PREPARED;
			if (mMediaController != null) {
				mMediaController.setEnabled(true);
			}
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(mp);
			}
			long seekToPosition = mSeekWhenPrepared;
			if (seekToPosition != 0) {
				seekTo(seekToPosition);
			}
			if (mTargetState == STATE_PLAYING) {
				start();
			}
		}
	};

	private final IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(IMediaPlayer mp) {
			mCurrentState = STATE_PLAYBACK_COMPLETED;
			mTargetState = STATE_PLAYBACK_COMPLETED;
			if (mMediaController != null) {
				mMediaController.hide();
			}
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(mp);
			}
		}
	};

	private final IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(IMediaPlayer mp, int what, int extra) {
			Log.d(TAG, "Error: " + what + "," + extra);
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			if (mMediaController != null) {
				mMediaController.hide();
			}
			if (mOnErrorListener != null) {
				return mOnErrorListener.onError(mp, what, extra);
			}
			return true;
		}
	};

	private final IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(IMediaPlayer mp, int what, int extra) {
			if (mMediaController != null) {
				mMediaController.onInfo(what, extra);
			}
			return true;
		}
	};

	private final IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(IMediaPlayer mp, int percent) {
			mCurrentBufferPercentage = percent;
			if (mMediaController != null) {
				mMediaController.onBuffering(percent);
			}
		}
	};

	private final SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			mSurfaceHolder = holder;
			if (mMediaPlayer != null) {
				mMediaPlayer.setDisplay(holder);
			} else if (mTargetState == STATE_PLAYING) {
				// The player was released with the old surface while it was meant to play.
				openVideo();
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		}

		/**
		 * The player cannot draw without the surface, so it is released, as VideoView does; the
		 * screens stop and restart playback around their own pause and resume.
		 */
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			mSurfaceHolder = null;
			if (mMediaController != null) {
				mMediaController.hide();
			}
			if (mMediaPlayer != null) {
				int target = mTargetState;
				releasePlayer();
				mTargetState = target;
			}
		}
	};

	private boolean isInPlaybackState() {
		return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
				&& mCurrentState != STATE_PREPARING;
	}

	@Override
	public void start() {
		if (isInPlaybackState()) {
			mMediaPlayer.start();
			mCurrentState = STATE_PLAYING;
		}
		mTargetState = STATE_PLAYING;
	}

	@Override
	public void pause() {
		if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			mCurrentState = STATE_PAUSED;
		}
		mTargetState = STATE_PAUSED;
	}

	/**
	 * 0 until the player is prepared.
	 */
	@Override
	public long getDuration() {
		return isInPlaybackState() ? mMediaPlayer.getDuration() : 0;
	}

	@Override
	public long getCurrentPosition() {
		return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
	}

	/**
	 * Goes to IMediaPlayer.seekTo(long): a position in the media, or for time-shift the EPOCH
	 * time in ms between getStartTime and getEndTime.
	 */
	@Override
	public void seekTo(long pos) {
		if (isInPlaybackState()) {
			mMediaPlayer.seekTo(pos);
			mSeekWhenPrepared = 0;
		} else {
			mSeekWhenPrepared = pos;
		}
	}

	@Override
	public boolean isPlaying() {
		return isInPlaybackState() && mMediaPlayer.isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		return mMediaPlayer != null ? mCurrentBufferPercentage : 0;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	/**
	 * IMediaPlayer gives no audio session, so this is the "no session" 0.
	 */
	@Override
	public int getAudioSessionId() {
		return 0;
	}

	@Override
	public void setHLSAutoAdjustBitrate(boolean auto) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setHLSAutoAdjustBitrate(auto);
		}
	}

	@Override
	public void setHLSBitrate(int nBitrate) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setHLSBitrate(nBitrate);
		}
	}

	@Override
	public String getHLSBitrateList() {
		return mMediaPlayer != null ? mMediaPlayer.getHLSBitrateList() : null;
	}

	@Override
	public long getHLSBitrate() {
		return mMediaPlayer != null ? mMediaPlayer.getHLSBitrate() : 0;
	}

	/**
	 * Live and time-shift times of the player, in ms since the EPOCH; 0 without a player.
	 */
	public long getStartTime() {
		return mMediaPlayer != null ? mMediaPlayer.getStartTime() : 0;
	}

	public long getPresentTime() {
		return mMediaPlayer != null ? mMediaPlayer.getPresentTime() : 0;
	}

	public long getEndTime() {
		return mMediaPlayer != null ? mMediaPlayer.getEndTime() : 0;
	}
}
