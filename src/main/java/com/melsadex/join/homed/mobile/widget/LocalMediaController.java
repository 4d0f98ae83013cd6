/*
 * Drives a video control overlay for a MediaPlayerControl: play/pause and back buttons, a seek bar
 * with elapsed and total time, a lock button, and a message icon and text for gesture feedback.
 * show() makes the overlay visible and schedules a fade-out on mHandler. The same handler re-posts
 * a once-per-second progress refresh while the overlay is up and no drag is running. A gesture
 * runs as ShowMessage, then repeated showProgress, onVolumeSlide or onBrightnessSlide calls, then
 * DismissMessage with the same code, which commits a seek or stores the new baseline. Locking
 * makes all gesture methods return early.
 */
package com.melsadex.join.homed.mobile.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.mediaplayer.MediaControllerCallback;
import com.melsadex.join.mediaplayer.MediaPlayerControl;

public class LocalMediaController implements MediaControllerCallback {
	private HProgressBar mProgress;
	private MediaPlayerControl mPlayer;
	private static final int sDefaultTimeout = 3000;
	/**
	 * Seek bar scale: positions map proportionally onto 0..10000, so 30 s of a 120 s video is
	 * 2500.
	 */
	private static final int PROGRESS_MAX = 10000;
	private static final int MESSAGE_FADE_OUT = 1;// 隐藏操作界面
	private static final int MESSAGE_SHOW_PROGRESS = 2;// 开始播放进度条
	private ImageView mPauseButton, backButton;
	private ImageView mLockButton;

	private boolean mLocking = false;
	private boolean mDragging = false;
	/**
	 * Lets show() start the progress loop only on the hidden-to-visible transition; the loop stops
	 * re-posting once this turns false.
	 */
	private boolean mShowing = false;
	private View mControlView;
	private TextView mTimeTextView;
	TextView start_time, end_time;
	private Context mContext;
	private ImageView messageImg;
	private TextView messageText;

	// 音量控制对象
	private AudioManager mAudioManager = null;
	// 记录最大音量
	private int mMaxVolume;
	// 记录原始音量
	private int originalVolume = -1;
	/**
	 * Brightness baseline for onBrightnessSlide, read from the window at init and refreshed by
	 * DismissMessage(2); a negative value such as -1 is lifted to 0.01 before use.
	 */
	private float originaBrightness = -1;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_FADE_OUT:
				hide();
				removeMessages(1);
				break;
			// Refreshes the bar and times, then re-posts itself one second later; the chain ends
			// when a drag starts, the overlay hides or no player is set, and show() or
			// onStopTrackingTouch restart it.
			case MESSAGE_SHOW_PROGRESS:
				showCurrentTime();
				if (!mDragging && mShowing && mPlayer != null) {
					Message m = obtainMessage(MESSAGE_SHOW_PROGRESS);
					sendMessageDelayed(m, 1000);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The view's context must be an Activity, because init casts it to read window brightness and
	 * the back button calls onBackPressed on it; the overlay starts hidden.
	 */
	public LocalMediaController(View controlView) {
		mControlView = controlView;
		mLocking = false;
		mContext = controlView.getContext();
		initControllerView(controlView);
		mControlView.setVisibility(View.GONE);
	}

	private void initControllerView(View v) {
		mAudioManager = (AudioManager) v.getContext().getSystemService(
				Context.AUDIO_SERVICE);
		mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Volume baseline, refreshed only by DismissMessage(3), so each slide is measured from the
		// level left by the last finished volume gesture.
		originalVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		originaBrightness = ((Activity) mControlView.getContext()).getWindow()
				.getAttributes().screenBrightness;

		mPauseButton = (ImageView) v.findViewById(R.id.video_pause);
		if (mPauseButton != null) {
			mPauseButton.setOnClickListener(mPauseListener);
		}
		backButton = (ImageView) v.findViewById(R.id.video_back);
		if (backButton != null) {
			backButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((Activity) mControlView.getContext()).onBackPressed();
				}
			});
		}

		mProgress = (HProgressBar) v.findViewById(R.id.video_seek);
		if (mProgress instanceof SeekBar) {
			mProgress.setEnabled(true);
			SeekBar seeker = (SeekBar) mProgress;
			seeker.setOnSeekBarChangeListener(mSeekListener);
		}

		mTimeTextView = (TextView) v.findViewById(R.id.video_time);
		start_time = (TextView) v.findViewById(R.id.start_time);
		end_time = (TextView) v.findViewById(R.id.end_time);
		start_time.setVisibility(View.VISIBLE);
		end_time.setVisibility(View.VISIBLE);

	}

	/**
	 * Call before any gesture method, since those write to these views without null checks.
	 */
	public void setMessageView(ImageView messageImg, TextView messageText) {
		this.messageImg = messageImg;
		this.messageText = messageText;
		this.messageImg.setVisibility(View.GONE);
		this.messageText.setVisibility(View.GONE);
	}

	/**
	 * Call before show() or hide(), which set this button's visibility without a null check.
	 */
	public void setLockButton(ImageView lockButton) {
		this.mLockButton = lockButton;
		mLockButton.setOnClickListener(mLockListener);
	}

	public long getDuration() {
		return mPlayer.getDuration();
	}

	protected void seekTo(long newposition) {
		mPlayer.seekTo((int) newposition);
	}

	public long getCurrentPosition() {
		return mPlayer.getCurrentPosition();
	}

	protected void updateTime(long position) {
		String current = TimeHelper.getHourFromSecond(position / 1000);
		String duration = TimeHelper.getHourFromSecond(getDuration() / 1000);
		String s = "<font color='#FFFFFF'>" + current + "/</font>";
		String s1 = "<font  color='#929292'>" + duration + "</font>";

		start_time.setText(current);
		end_time.setText(duration);
	}

	protected void showCurrentTime() {
		if (mPlayer == null || getDuration() == 0)
			return;
		// The product is computed as a long, so it does not overflow int; 30000 of 120000 ms gives
		// 10000*30000/120000 = 2500.
		long pos = PROGRESS_MAX * getCurrentPosition() / getDuration();
		mProgress.setProgress((int) pos);
		updateTime(getCurrentPosition());
	}

	/**
	 * Codes 1 and 4 show the fast-forward icon and resume paused playback, 2 shows the brightness
	 * icon and 3 the volume icon; the later slide calls fill in the text.
	 */
	public void ShowMessage(int operation) {
		if (mLocking)
			return;
		messageImg.setVisibility(View.VISIBLE);
		messageText.setVisibility(View.VISIBLE);
		if ((operation == 1) || (operation == 4)) {
			if (!mPlayer.isPlaying())
				mPlayer.start();
			messageImg.setImageResource(R.drawable.btn_player_fast_forward);
			messageText.setText("0%");
		}
		if (operation == 2) {
			messageImg.setImageResource(R.drawable.ic_player_brightness);
			messageText.setText("");
		}
		if (operation == 3) {
			messageImg.setImageResource(R.drawable.ic_player_volume);
			messageText.setText("");
		}
	}

	public void DismissMessage(int operation) {
		if (mLocking)
			return;
		messageImg.setVisibility(View.GONE);
		messageText.setVisibility(View.GONE);
		// Ending a seek gesture commits the bar position through the same path as releasing the
		// bar, which also restarts the fade-out and the refresh loop.
		if (operation == 1) {
			mSeekListener.onStopTrackingTouch(mProgress);
		}
		// Brightness and volume keep the current level as the next baseline, so the next slide
		// continues from it.
		if (operation == 2) {
			originaBrightness = ((Activity) mControlView.getContext()).getWindow().getAttributes().screenBrightness;
		}
		if (operation == 3)
			originalVolume = mAudioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Previews a seek: percent is an offset in seconds, multiplied by 1000 and added to the live
	 * position on each call. The refresh loop is stopped so it cannot overwrite the preview, and
	 * only DismissMessage(1) actually seeks.
	 */
	public void showProgress(float percent) {
		System.out.println("showProgress,percent=" + percent);
		if (mLocking)
			return;
		mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
		if (getDuration() == 0)
			return;
		long currentPosition = (long) (1000 * percent) + getCurrentPosition();
		// Clamped to 0..duration-1: at 10000 of 60000 ms, percent 5 gives 15000 and bar 2500,
		// while percent 60 gives 59999.
		if (currentPosition >= getDuration())
			currentPosition = getDuration() - 1;
		if (currentPosition < 0)
			currentPosition = 0;

		int currentPercent = (int) (PROGRESS_MAX * currentPosition / getDuration());
		mProgress.setProgress(currentPercent);
		// Called directly with fromuser true because the listener ignores programmatic changes,
		// and the time labels must follow the preview.
		mSeekListener.onProgressChanged(mProgress, currentPercent, true);

		if (percent >= 0) {
			messageImg.setImageResource(R.drawable.btn_player_fast_forward);
		} else
			messageImg.setImageResource(R.drawable.btn_player_fast_backward);
		// 显示快进快退信息
		messageText.setText(TimeHelper.getHourFromSecond(currentPosition / 1000)
				+ "/" + TimeHelper.getHourFromSecond(getDuration() / 1000));
	}

	/**
	 * 手势音量调节
	 * 
	 * @param percent
	 */
	public void onVolumeSlide(float percent) {
		System.out.println("11111,onVolumeSlide,percent=" + percent);
		if (mLocking)
			return;
		// Starts from the baseline, not the live volume, so percent is the total share of max
		// volume since the gesture began; max 15, baseline 5 and percent 0.4 give delta 6 and
		// volume 11.
		int mVolume = originalVolume < 0 ? 0 : originalVolume;
		if (mVolume > mMaxVolume)
			mVolume = mMaxVolume;
		// The cast truncates toward zero: with max 15, percent -0.5 gives -7, and 5 - 7 is clamped
		// to 0.
		int delta = (int) (mMaxVolume * percent);
		mVolume += delta;
		if (mVolume > mMaxVolume)
			mVolume = mMaxVolume;
		else if (mVolume < 0)
			mVolume = 0;
		// 设置媒体音量
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, 0);
		messageText.setText(mVolume + "");
	}

	/**
	 * 手势屏幕亮度调节
	 * 
	 * @param percent
	 */
	public void onBrightnessSlide(float percent) {
		System.out.println("11111,onBrightnessSlide,percent=" + percent);
		 if(mLocking) return;	
		// The result is kept within 0.01..1.0; a baseline of -1 starts at 0.01, and baseline 0.5
		// with percent 0.7 clamps to 1.0 and shows 100.
		float mBrightness = originaBrightness < 0.01f ? 0.01f : originaBrightness;
		WindowManager.LayoutParams lpa = ((Activity) mControlView
				.getContext()).getWindow().getAttributes();
		lpa.screenBrightness = mBrightness + percent;
		if (lpa.screenBrightness > 1.0f)
			lpa.screenBrightness = 1.0f;
		else if (lpa.screenBrightness < 0.01f)
			lpa.screenBrightness = 0.01f;
		((Activity) mControlView.getContext()).getWindow().setAttributes(lpa);
		messageText.setText((int) (lpa.screenBrightness * 100) + "");
	}

	/**
	 * 滑动改变进度
	 */
	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStartTrackingTouch(SeekBar bar) {
			// An hour-long timeout keeps the overlay up during the drag, and stopping the refresh
			// loop keeps it from moving the bar meanwhile.
			show(3600000);

			mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
			mDragging = true;
		}

		public void onProgressChanged(SeekBar bar, int progress,
				boolean fromuser) {
			System.out.println("lalalalallalalal:   " + progress);
			if (!fromuser) {
				// We're not interested in programmatically generated changes to
				// the progress bar's position.
				return;
			}

			// While dragging only the labels change; progress 2500 of a 60000 ms video shows 15000
			// ms. The seek waits for onStopTrackingTouch.
			long newposition = (getDuration() * progress) / PROGRESS_MAX;
			updateTime(newposition);
		}

		public void onStopTrackingTouch(SeekBar bar) {
			mDragging = false;
			long newposition = (getDuration() * bar.getProgress())
					/ PROGRESS_MAX;
			seekTo(newposition);
			updatePausePlay();
			show(sDefaultTimeout);
			// Ensure that progress is properly updated in the future,
			// the call to show() does not guarantee this because it is a
			// no-op if we are already showing.
			mHandler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
		}
	};

	private void updatePausePlay() {
		if (mControlView == null || mPauseButton == null)
			return;
		if (mPlayer != null && mPlayer.isPlaying())
			mPauseButton.setImageResource(R.drawable.btn_player_pause);
		else
			mPauseButton.setImageResource(R.drawable.btn_player_resume);
	}

	private void doPauseResume() {
		if (mPlayer == null) {
			return;
		}
		if (mPlayer.isPlaying()) {
			mPlayer.pause();
		} else {
			mPlayer.start();
		}
		updatePausePlay();
	}

	private View.OnClickListener mPauseListener = new View.OnClickListener() {
		public void onClick(View v) {
			doPauseResume();
		}
	};

	private View.OnClickListener mLockListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Unlocking shows the overlay; locking hides it along with the lock button, which the
			// next show() brings back on its own.
			if (mLocking) {
				System.out.println("mLockListener,locking==true");
				mLocking = false;
				mLockButton.setImageResource(R.drawable.ic_player_unlock);
				show();
			} else {
				System.out.println("mLockListener,locking==false");
				mLocking = true;
				mLockButton.setImageResource(R.drawable.ic_player_lock);
				hide();
			}
		}
	};

	@Override
	public void hide() {
		// Runs even when the overlay is already hidden, so a fade-out while locked still hides the
		// lock button.
		mLockButton.setVisibility(View.GONE);
		if (mShowing) {
			mControlView.setVisibility(View.GONE);
			mShowing = false;
		}
	}

	@Override
	public void setMediaPlayer(MediaPlayerControl player) {
		System.out.println("MediaControllerCallback,setMediaPlayer");
		mPlayer = player;
		updatePausePlay();
	}

	@Override
	public void setEnabled(boolean inPlaybackState) {
		System.out.println("MediaControllerCallback,setEnabled");

	}

	@Override
	public void show() {
		show(sDefaultTimeout);
	}

	@Override
	public void show(int delay) {
		// These steps run before the lock check, so while locked a tap only shows the lock button
		// for delay ms, and each call restarts that timer.
		mLockButton.setVisibility(View.VISIBLE);
		Message msg = mHandler.obtainMessage(MESSAGE_FADE_OUT);
		mHandler.removeMessages(MESSAGE_FADE_OUT);
		mHandler.sendMessageDelayed(msg, delay);
		if (mLocking)
			return;
		if (!mShowing) {
			mControlView.setVisibility(View.VISIBLE);
			mShowing = true;
			Message msg1 = mHandler.obtainMessage(MESSAGE_SHOW_PROGRESS);
			mHandler.removeMessages(MESSAGE_SHOW_PROGRESS);
			mHandler.sendMessage(msg1);
		}
		updatePausePlay();
	}

	@Override
	public boolean isShowing() {
		return mShowing;
	}

	@Override
	public void onInfo(int what, int extra) {
		System.out.println("MediaControllerCallback,onInfo");
	}

	@Override
	public void onBuffering(int percent) {
		System.out.println("MediaControllerCallback,onBuffering");
	}

	@Override
	public void setLoadingView(View loading) {
		System.out.println("MediaControllerCallback,setLoadingView");
	}

}
