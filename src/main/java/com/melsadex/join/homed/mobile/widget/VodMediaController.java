/*
 * Overlays a video-on-demand player with touch and button controls. It has top, center and bottom
 * bars whose layout switches between PORTRAIT and LANDSCAPE, a seek bar scaled to 0..PROGRESS_MAX,
 * and swipe gestures for seeking, brightness and volume. It drives the MediaPlayerControl given to
 * setMediaPlayer and reports user actions through MediaControllerEventListener and
 * ISeekControlListener. One Handler runs three self-rescheduling message chains: FADE_OUT hides
 * the bars, SHOW_PROGRESS refreshes the seek bar once a second, and PRESENT_TIME checks once a
 * second for end-credit skipping, the trial-watch limit and mid-roll ad insertion points. show()
 * restarts these chains, while seek-bar dragging suspends them and clamps the target so a pending
 * ad or the trial limit cannot be jumped over.
 */
package com.melsadex.join.homed.mobile.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.MarkInfo;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.utils.LogUtils;
import com.melsadex.join.mediaplayer.MediaControllerCallback;
import com.melsadex.join.mediaplayer.MediaPlayerControl;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class VodMediaController extends FrameLayout implements MediaControllerCallback {
	private static final String TAG = "VodMediaController";
	/**
	 * Milliseconds the bars stay up after show() before a queued FADE_OUT hides them.
	 */
	private static final int sDefaultTimeout = 3000;  

	private static final int FADE_OUT = 1;

	private static final int SHOW_PROGRESS = 2;

	/**
	 * Seek-bar scale: progress 0..10000 maps linearly onto 0..duration, so 2500 on a 40 000 ms
	 * video means 10 000 ms.
	 */
	private static final int PROGRESS_MAX = 10000;
	/**
	 * Values stored in orientation; show() compares against the literal 2, which equals PORTRAIT.
	 */
	public static final int LANDSCAPE = 1;
	public static final int PORTRAIT = 2;

	MediaPlayerControl mPlayer;
	View mTopView;
	ImageView mBackIcon;
	TextView mVideoName;
	View mFullScreenToolBarLayout;
	ImageView mShareIcon;
	ImageView mFavoriteIcon;
	TextView mShowEpisodeButton;
	ImageView mDownloadIcon;
	TextView mSwitchRateButton;
	ImageView mExitFullScreenIcon;
	ImageView mSetIcon;

	View mCenterView;
	ImageView mLockButton;
	ImageView mShotScreenButton;
	View mMessageView;
	ImageView mMessageIcon;
	TextView mMessageText;
	ImageView mToFullScreenIcon;

	View mBottomView;
	ImageView mPauseIcon;
	ImageView mNextIcon;
	TextView mStartTime;
	TextView mEndTime;
	TextView mVideoTime;
	HProgressBar mProgressBar;
	ImageView mPushIcon;
	View mLoadingView;
	TextView mLoadingText;

	/**
	 * Shared buffer reused by every formatTime call, which clears it first; the returned String is
	 * a separate copy.
	 */
	StringBuilder mFormatBuilder;
	Formatter mFormatter;

	private int orientation = PORTRAIT;

	/**
	 * True only while the bars are fully shown; hide() clears it and stops the SHOW_PROGRESS
	 * chain.
	 */
	private boolean mShowing = false;
	/**
	 * While locked, gestures and showMessage do nothing and show() only re-arms the fade timer.
	 */
	private boolean mLocking = false;
	/**
	 * True during a seek-bar drag; it keeps setProgress from overwriting the thumb and stops
	 * SHOW_PROGRESS and PRESENT_TIME from rescheduling.
	 */
	private boolean mDragging = false;
	private AudioManager mAudioManager = null;
	/**
	 * Touch slop in pixels a finger must move before ACTION_MOVE is treated as a gesture.
	 */
	private int mSlop;
	private float mDownX;
	private float mDownY;
	private int mMaxVolume;
	/**
	 * Baseline for volume swipes, refreshed when each volume gesture ends and by setSilentMode so
	 * resetVolume can restore it.
	 */
	private int originalVolume = -1;
	/**
	 * Window brightness at the start of a brightness swipe; a negative value means no override is
	 * set, and onBrightnessSlide lifts it to 0.01.
	 */
	private float originalBrightness = -1;

	public boolean isTryWatch = false;
	/**
	 * Trial limit in seconds; PRESENT_TIME compares it with the position in milliseconds.
	 */
	private int tryWatchTime = 60;//试看时间
	private long tryWatchStartTime = 0;
	/**
	 * Mid-roll ads whose insert_time is a number of seconds as a string; the head item is the next
	 * ad, and it is removed once played or passed.
	 */
	public List<AdListResp.AdItem> mAdList = null;//片中广告列表

	/**
	 * Only the first mark item's end time is checked for end-credit skipping.
	 */
	private MarkInfo markInfo = null;
	/**
	 * Seconds added to position/1000 before comparing with mark end times.
	 */
	private long startTime = 0;

	/**
	 * Loaded from the "jumpstart" preference in initView; it must be true for end-credit skipping
	 * to happen.
	 */
	private boolean passStart = false;

	/**
	 * Set when a seek is clamped before an ad or the trial limit; while true, PRESENT_TIME stops
	 * dropping ads it has passed.
	 */
	boolean hasPass = false;
	
	/**
	 * When true, the next doPauseResume restarts playback from position 0.
	 */
	public boolean hasEnd = false;

	/**
	 * Callbacks through which the controller hands user and playback events to the hosting screen.
	 */
	public interface MediaControllerEventListener {
		void onPause(boolean clickFromUser); // 暂停播放

		void onStart(); // 继续播放

		/**
		 * byCurrentPlayEnd is true for the automatic end-credit skip and false for the next
		 * button.
		 */
		void onNext(boolean byCurrentPlayEnd);

		void onShowEpisode();

		void onDownload();

		void onFavorite();

		void onShare();

		void onShowPauseAd(boolean visible);

		/**
		 * isForward compares the seek target with the position read just after the seek call.
		 */
		void onSeek(boolean isForward);

		/**
		 * Receives a change in volume steps computed from the vertical swipe when the finger
		 * lifts.
		 */
		void onVolumeChange(int newVolume);

		void onChangeOrientation(boolean toFullScreen);

		void onTryWatchEnd();

		void onShowSetView();

		void onPushScreen();

		void onSwitchRate();

		/**
		 * Called after the controller has paused the player without a pause ad; adId is the ad
		 * item's adid.
		 */
		void onPlayAd(String adId);
	}

	private MediaControllerEventListener moreListener;

	/**
	 * The back, next and end-credit paths call this listener without a null check, so it must be
	 * set before those events occur.
	 */
	public void setMediaControllerEventListener(MediaControllerEventListener l) {
		moreListener = l;
	}

	private ISeekControlListener mSeekControlListener;
	public void setSeekControlListener(ISeekControlListener l) {
		mSeekControlListener = l;
	}

	/**
	 * time is in seconds.
	 */
	public void setTryWatch(boolean try_watch, int time) {
		isTryWatch = try_watch;
		tryWatchTime = time;
	}

	public void setTryWatchStartTime(long tryWatchStartTime) {
		this.tryWatchStartTime = tryWatchStartTime;
	}

	public void setStartTime(long time) {
		startTime = time;
	}

	public VodMediaController(@NonNull Context context) {
		super(context);
		initView();
	}

	public VodMediaController(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public VodMediaController(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	/**
	 * Inflation must come before findView, and findView before initEvent and any view access. The
	 * context must be an Activity because of the window cast. With no player set yet, the resume
	 * icon is shown, and it ends in the hidden portrait state.
	 */
	private void initView() {
		inflate(getContext(), R.layout.vod_layout_vod_media_controller, this);
		findView();
		initEvent();

		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
		mSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		originalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		originalBrightness = ((Activity) getContext()).getWindow().getAttributes().screenBrightness;
		// Mode 0 opens the preferences file in private mode.
		passStart = getContext().getSharedPreferences(Config.SP_KEY_SET, 0).getBoolean("jumpstart", false);
		LogUtils.d(TAG, "passStart:" + passStart);
		updatePausePlay();
		setOrientation(PORTRAIT);
		mMessageView.setVisibility(View.GONE);
		hide();
	}

	private void findView() {
		mTopView = findViewById(R.id.media_controller_top);
		mBackIcon = findViewById(R.id.media_controller_icon_back);
		mVideoName = findViewById(R.id.media_controller_tv_video_name);
		mFullScreenToolBarLayout = findViewById(R.id.media_controller_top_fullscreen_tools);
		mShareIcon = findViewById(R.id.media_controller_icon_share);
		mFavoriteIcon = findViewById(R.id.media_controller_icon_favorite);
		mShowEpisodeButton = findViewById(R.id.media_controller_tv_episode);
		mDownloadIcon = findViewById(R.id.media_controller_icon_download);
		if (MobileApplication.isZhaoTongVersion()) {
			mDownloadIcon.setVisibility(GONE);
		}
		mSetIcon = findViewById(R.id.media_controller_tv_set);

		mCenterView = findViewById(R.id.media_controller_center);
		mLockButton = findViewById(R.id.media_controller_icon_screen_lock);
		mShotScreenButton = findViewById(R.id.media_controller_icon_screen_shot);
		mMessageView = findViewById(R.id.media_controller_message_view);
		mMessageIcon = findViewById(R.id.media_controller_icon_message);
		mMessageText = findViewById(R.id.media_controller_tv_message);

		mBottomView = findViewById(R.id.media_controller_bottom);
		mPauseIcon = findViewById(R.id.media_controller_icon_pause_portal_screen);
		mNextIcon = findViewById(R.id.media_controller_icon_next);
		// setOrientation shows the next button in landscape only when this tag is "1"; the episode
		// button's tag is read the same way.
		mNextIcon.setTag("0"); // 0代表没有下一集
		mStartTime = findViewById(R.id.media_controller_tv_start_time);
		mEndTime = findViewById(R.id.media_controller_tv_end_time);
		mVideoTime = findViewById(R.id.media_controller_tv_video_time);
		mProgressBar = findViewById(R.id.media_controller_seek_bar);
		mPushIcon = findViewById(R.id.media_controller_icon_push);
		mSwitchRateButton = findViewById(R.id.media_controller_tv_rate);
		mExitFullScreenIcon = findViewById(R.id.media_controller_icon_exit_fullscreen);
		mToFullScreenIcon = findViewById(R.id.media_controller_icon_to_fullscreen);
	}

	/**
	 * The listener fields used here are instance initializers, so they already hold their values
	 * when the constructor body reaches initView.
	 */
	private void initEvent() {
		mProgressBar.setOnSeekBarChangeListener(mSeekListener);
		mBackIcon.setOnClickListener(mBackListener);
		mNextIcon.setOnClickListener(mNextListener);
		mLockButton.setOnClickListener(mLockListener);
		mPauseIcon.setOnClickListener(mPauseListener);
		mExitFullScreenIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				exitFullScreen();
			}
		});

		mToFullScreenIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toFullScreen();
			}
		});

		mShowEpisodeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (moreListener != null) {
					moreListener.onShowEpisode();
				}
			}
		});

		mFavoriteIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (moreListener != null) {
					moreListener.onFavorite();
				}
			}
		});

		mPushIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (moreListener != null) {
					moreListener.onPushScreen();
				}
			}
		});

		mSwitchRateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (moreListener != null) {
					moreListener.onSwitchRate();
				}
			}
		});

		mSetIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (moreListener != null) {
					moreListener.onShowSetView();
				}
			}
		});

		mShareIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (moreListener != null) {
					moreListener.onShare();
				}
			}
		});
		
		mDownloadIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreListener != null) {
                    moreListener.onDownload();
                }
            }
        });
	}

	public void setVideoName(String videoName) {
		if (mVideoName != null) {
			mVideoName.setText(videoName);
		}
	}

	/**
	 * 刷新收藏图标
	 * @param isFavorite boolean
	 */
	public void refreshFavoriteIcon(boolean isFavorite) {
		// A favorite uses the current theme color, and a non-favorite uses a white outline icon.
		if (isFavorite) {
			mFavoriteIcon.setImageResource(R.drawable.ic_home_favorite);
			mFavoriteIcon.setColorFilter(getResources().getColor(Config.currentThemeColorId));
		} else {
			mFavoriteIcon.setImageResource(R.drawable.ic_common_collect_normal);
			mFavoriteIcon.setColorFilter(getResources().getColor(R.color.white));
		}
	}

	/**
	 * 更新推屏图标
	 * @param isClickable 副屏是否可用
	 * @param isPushScreenState 本身是否处于推屏状态
	 */
	public void updatePushIcon(boolean isClickable, boolean isPushScreenState) {
		// Grey marks the button as unavailable whatever the push state; a pushing state that is
		// available uses the theme color.
		mPushIcon.setClickable(isClickable);
		if (isPushScreenState) { // 本身处于推屏状态，显示系统颜色
			mPushIcon.setColorFilter(isClickable ? getResources().getColor(Config.currentThemeColorId) : Color.parseColor("#666666"));
		} else {
			mPushIcon.setColorFilter(Color.parseColor(isClickable ? "#FFFFFF" : "#666666"));
		}
	}

	public TextView getSwitchRateButton() {
		return mSwitchRateButton;
	}

	/**
	 * Only sets the flag; unlike the lock button, it does not change the lock icon or the bar
	 * visibility.
	 */
	public void setLock(boolean lock) {
		mLocking = lock;
	}

	public ImageView getNextIcon() {
		return mNextIcon;
	}

	public TextView getEpisodeButton() {
		return mShowEpisodeButton;
	}

	public ImageView getShareIcon() {
		return mShareIcon;
	}

	public ImageView getFavoriteIcon() {
		return mFavoriteIcon;
	}

	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * builds the view.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			long currentTime;
			switch (msg.what) {
			case FADE_OUT:
				LogUtils.d(TAG, "mHandler FADE_OUT");
				hide();
				break;
			case SHOW_PROGRESS:
				setProgress();
				LogUtils.d(TAG, "mHandler SHOW_PROGRESS");
				// The chain continues once a second only while not dragging, playing, and either
				// showing or in portrait; show() starts it again.
				if (!mDragging && (mShowing || orientation == PORTRAIT)
						&& mPlayer != null && mPlayer.isPlaying()) {
					msg = obtainMessage(SHOW_PROGRESS);
					sendMessageDelayed(msg, 1000);
				}
				break;
			// Ad, trial and credit checks run once a second from here.
			case PRESENT_TIME:
				if (mPlayer == null) {
					return;
				}
				if (mAdList != null && mAdList.size() >= 0) {
					// 广告跳过: ads more than 2 s behind the position are dropped, so the once-a-second
					// tick still plays an ad it reaches slightly late.
					for (int i=0; i<mAdList.size(); i++) {
						// Example: an ad at insert_time "30" is dropped once the position passes
						// 32 000 ms, but at 31 500 ms it stays and is played below.
						if ((Integer.parseInt(mAdList.get(i).insert_time) + 2) * 1000 < getCurrentPosition() && !hasPass) {
							// Stepping i back after removing keeps the element that shifts into
							// slot i from being skipped.
							mAdList.remove(i);
							i--;
						}
					}
				}
				// Keeps ticking only while at least one of credit skipping, trial watch or pending
				// ads applies.
				if ((passStart && markInfo != null && markInfo.getMark_list().size() > 0)
						|| isTryWatch || (mAdList != null && mAdList.size() > 0)) {
					// It reschedules before the checks so the credit skip below can cancel the
					// next tick with removeMessages.
					if (!mDragging && mPlayer.isPlaying()) {
						msg = obtainMessage(PRESENT_TIME);
						sendMessageDelayed(msg, 1000);
					}

					if (passStart && markInfo != null && markInfo.getMark_list().size() > 0) {
						// Example: a position of 95 000 ms with startTime 5 gives 100, which meets
						// an end_time of "100"; an end_time of "-1" disables the skip.
						currentTime = getCurrentPosition() / 1000 + startTime;
						if (passStart && !markInfo.getMark_list().get(0).getEnd_time().equals("-1") && (currentTime >= Long.parseLong(markInfo.getMark_list().get(0).getEnd_time()))) {
							Toast.makeText(getContext(), "正在为您跳过片尾...", Toast.LENGTH_SHORT).show();
							mHandler.removeMessages(PRESENT_TIME);
							moreListener.onNext(true);
						}
					}
					// This fires on every tick in which playback is at or beyond the limit, not
					// just once.
					if (isTryWatch && getCurrentPosition() >= tryWatchTime * 1000) {
						moreListener.onTryWatchEnd();
					}
					// The head ad plays once its insert time is reached; pause(false) avoids the
					// pause ad, and removing the head means each ad plays once.
					if (mAdList != null && (mAdList.size() > 0 && Integer.parseInt(mAdList.get(0).insert_time) * 1000 <= getCurrentPosition())) {
						LogUtils.i(TAG, "currentTime:" + getCurrentPosition() +
								"   mVideoAdList.insertTime:" + mAdList.get(0).insert_time);
						pause(false);
						moreListener.onPlayAd(mAdList.get(0).adid);//显示广告
						mAdList.remove(0);
					}
				}
				break;
			}
		}
	};

	/**
	 * In landscape, back returns to portrait instead of leaving the activity.
	 */
	private OnClickListener mBackListener = new OnClickListener() {
		public void onClick(View v) {
			if (orientation == LANDSCAPE) {
				setOrientation(PORTRAIT);
				moreListener.onChangeOrientation(false);
			} else {
				((Activity) getContext()).onBackPressed();
			}
		}
	};

	private OnClickListener mNextListener = new OnClickListener() {
		public void onClick(View v) {
			moreListener.onNext(false); // 点击下一集
		}
	};

	/**
	 * It toggles playback, then restarts the fade timer so the bars stay up for another default
	 * timeout.
	 */
	private OnClickListener mPauseListener = new OnClickListener() {
		public void onClick(View v) {
			doPauseResume(true);
			show(sDefaultTimeout);
		}
	};

	private OnClickListener mLockListener = new OnClickListener() {
		public void onClick(View v) {
			// Unlocking shows the bars again; locking hides them straight away.
			if (mLocking) {
				LogUtils.d("mLockListener,locking==true");
				mLocking = false;
				mLockButton.setImageResource(R.drawable.ic_player_unlock);
				show();
			} else {
				LogUtils.d("mLockListener,locking==false");
				mLocking = true;
				mLockButton.setImageResource(R.drawable.ic_player_lock);
				hide();
			}
		}
	};

	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStartTrackingTouch(SeekBar bar) {
			// One hour keeps the bars from fading while the thumb is held.
			show(3600000);

			mDragging = true;

			// By removing these pending progress messages we make sure
			// that a) we won't update the progress while the user adjusts
			// the seekbar and b) once the user is done dragging the thumb
			// we will post one of these messages to the queue again and
			// this ensures that there will be exactly one message queued up.
			if (orientation == LANDSCAPE) {
				mHandler.removeMessages(SHOW_PROGRESS);
			}
			// Pausing ad and trial checks avoids triggering them mid-drag; show() in
			// onStopTrackingTouch restarts the chain.
			mHandler.removeMessages(PRESENT_TIME);

			if (mSeekControlListener != null && orientation == LANDSCAPE) {
				mSeekControlListener.onSeekBegin();
			}
		}

		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			if (!fromuser) {
				// We're not interested in programmatically generated changes to
				// the progress bar's position.
				return;
			}

			long duration = getDuration();
			// Example: a duration of 600 000 ms at progress 2500 gives 150 000 ms, which is shown
			// without seeking yet.
			long newposition = (duration * progress) / 10000L;
			updateCurrentTime(newposition);

			if (orientation == PORTRAIT) {
				return;
			}

			int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
			// Pixel x of the thumb inside the bar; for a width of 1000, left padding 20, progress
			// 5000 and max 10000, x is 520, and adding the bar's window x places the preview.
			int x = (int)(bar.getPaddingLeft() + (((bar.getProgress() * width) / bar.getMax())));
			int[] position = new int[2];
			bar.getLocationInWindow(position);
			if (mSeekControlListener != null) {
				mSeekControlListener.onProgressUpdate(position[0] + x, newposition);
			}
		}

		// Commits the drag; dismissMessage also calls it to finish a horizontal swipe using the
		// progress that showProgress set.
		public void onStopTrackingTouch(SeekBar bar) {
			mDragging = false;
			if (mPlayer == null) {
				return;
			}
			long duration = mPlayer.getDuration();
			long newposition = (duration * bar.getProgress()) / 10000L;
			if (mAdList != null && mAdList.size() > 0 && newposition >= Long.parseLong(mAdList.get(0).insert_time) * 1000) {
				// Example: an ad at "120" and a drop at 150 000 ms gives 119 000 ms, so the ad
				// plays on the next tick instead of being skipped.
				newposition = (Long.parseLong(mAdList.get(0).insert_time) - 1) * 1000;
				hasPass = true;
			}
			if (isTryWatch && newposition >= tryWatchTime * 1000) {
				// The target is capped at the trial limit, e.g. 60 s becomes 60 000 ms.
				newposition = tryWatchTime * 1000;
				hasPass = true;
			}

			// show() runs before the seek and immediately posts PRESENT_TIME and SHOW_PROGRESS
			// again.
			show(sDefaultTimeout);
			seekTo(newposition);
			setProgress();
			if (mSeekControlListener != null && orientation == LANDSCAPE) {
				mSeekControlListener.onSeekEnd();
			}
		}
	};

	/**
	 * Updates only the time labels during a drag, without touching the player; values are cast to
	 * int milliseconds.
	 */
	protected void updateCurrentTime(long currenttime) {
		if (mPlayer == null) {
			return;
		}
		String current = formatTime((int) currenttime);
		String duration = formatTime((int) getDuration());
		String textStr1 = "<font color='#FFFFFF'>" + current + "/</font>";
		String textStr2 = "<font  color='#929292'>" + duration + "</font>";
		mVideoTime.setText(Html.fromHtml(textStr1 + textStr2));
		mVideoTime.setGravity(Gravity.CENTER);
		mStartTime.setText(current);
		mEndTime.setText(duration);
	}

	public long getCurrentPosition() {
		if (mPlayer == null) {
			return 0L;
		}
		return mPlayer.getCurrentPosition();
	}

	/**
	 * Returns the position in ms, or 0 when there is no player or a drag is running. Example: 30
	 * 000 of 120 000 ms gives 2500, and a buffer of 40% sets the secondary progress to 4000.
	 */
	protected int setProgress() {
		if (mPlayer == null || mDragging) {
			return 0;
		}
		long postion = getCurrentPosition();
		long duration = getDuration();
		// With a zero duration the thumb is left where it is, which avoids dividing by zero.
		if (duration > 0) {
			long pos = PROGRESS_MAX * postion / duration;
			mProgressBar.setProgress((int) pos);
		}
		int percent = mPlayer.getBufferPercentage();
		mProgressBar.setSecondaryProgress(percent * PROGRESS_MAX / 100);

		String currentString = formatTime(postion);
		String durationString = formatTime(duration);
		String textStr1 = "<font color='#FFFFFF'>" + currentString + "/</font>";
		String textStr2 = "<font  color='#929292'>" + durationString + "</font>";
		mVideoTime.setText(Html.fromHtml(textStr1 + textStr2));
		mVideoTime.setGravity(Gravity.CENTER);
		mStartTime.setText(currentString);
		mEndTime.setText(durationString);
		return (int) postion;
	}

	private void updatePausePlay() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPauseIcon.setImageResource(R.drawable.btn_player_pause);
		} else {
			mPauseIcon.setImageResource(R.drawable.btn_player_resume);
		}
	}

	public boolean isLocking() {
		return mLocking;
	}

	@Override
	public void hide() {
		LogUtils.d(TAG, "hide()");
		mLockButton.setVisibility(View.GONE);
		mVideoName.setVisibility(View.GONE);

		if (orientation == PORTRAIT) {
			this.setVisibility(View.VISIBLE);
			mTopView.setVisibility(View.VISIBLE);
			mTopView.setBackgroundColor(Color.TRANSPARENT);//无色透明
			mCenterView.setVisibility(View.INVISIBLE);
			mBottomView.setVisibility(View.INVISIBLE);
		} else {
			mTopView.setVisibility(View.GONE);
			mCenterView.setVisibility(View.GONE);
			mBottomView.setVisibility(View.GONE);
		}

		if (mShowing) {
			try {
				mHandler.removeMessages(SHOW_PROGRESS);
			} catch (IllegalArgumentException ex) {
				LogUtils.w(TAG, "already removed");
			}
			mShowing = false;
		}
	}

	@Override
	public void setMediaPlayer(MediaPlayerControl player) {
		mPlayer = player;
		updatePausePlay();
	}

	@Override
	public void show() {
		show(sDefaultTimeout);
	}

	@Override
	public void show(int timeout) {
		LogUtils.d(TAG, "show() mShowing:" + mShowing);
		LogUtils.d(TAG, "show(),mLocking:" + mLocking);
		if (orientation == LANDSCAPE) {
			setVisibility(View.VISIBLE);

			mCenterView.setVisibility(View.VISIBLE);
			mLockButton.setVisibility(View.VISIBLE);
		}

		if (mLocking) {
			Message msg = mHandler.obtainMessage(FADE_OUT);
			mHandler.removeMessages(FADE_OUT);
			mHandler.sendMessageDelayed(msg, timeout);
			return;
		}

		if (!mShowing) {
			LogUtils.d(TAG, "show(),mLocking==false");
			setVisibility(View.VISIBLE);
			if (orientation == 2) {
				mTopView.setBackgroundResource(R.drawable.portalplayer_backgroundtop);
				mBottomView.setBackgroundResource(R.drawable.portalplayer_backgroundbottom);
			} else {
				mTopView.setBackgroundColor(Color.parseColor("#80000000"));//设置为半透明的颜色
				mBottomView.setBackgroundColor(Color.parseColor("#80000000"));
			}
			mVideoName.setVisibility(View.VISIBLE);
			mTopView.setVisibility(View.VISIBLE);
			mCenterView.setVisibility(View.VISIBLE);
			mBottomView.setVisibility(View.VISIBLE);
			mVideoName.setVisibility(VISIBLE);
			mShowing = true;
			setProgress();
		}
		updatePausePlay();

		mHandler.removeMessages(SHOW_PROGRESS);
		mHandler.sendEmptyMessage(SHOW_PROGRESS);
		// cause the progress bar to be updated even if mShowing
		// was already true.  This happens, for example, if we're
		// paused with the progress bar showing the user hits play.
		mHandler.removeMessages(PRESENT_TIME);
		// Posting at once re-runs the ad, trial and credit checks right after the bars appear.
		mHandler.sendEmptyMessage(PRESENT_TIME);
		Message msg = mHandler.obtainMessage(FADE_OUT);
		if (timeout != 0) {
			mHandler.removeMessages(FADE_OUT);
			mHandler.sendMessageDelayed(msg, timeout);
		}
	}

	@Override
	public boolean isShowing() {
		return mShowing;
	}

	@Override
	public void onInfo(int what, int extra) {
		LogUtils.d(TAG, "onInfo what=" + what + ", extra=" + extra);
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			if (mLoadingView != null) {
				if (mLoadingView.getVisibility() != View.VISIBLE) {
					// 这里设置很有必要    否则onBuffering成全局变量，
					// 先出现加载条  然后突然出现暂停图标  突然消失
					mLoadingView.setVisibility(View.VISIBLE);
				}
				if (mLoadingText != null) {
					mLoadingText.setText("已加载" + extra + "%");
				}
			}
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			if (mLoadingView != null) {
				mLoadingView.setVisibility(View.GONE);
			}
			break;
		}
	}

	@Override
	public void onBuffering(int percent) {
	}

	@Override
	public void setLoadingView(View loadingView) {
		mLoadingView = loadingView;
		mLoadingText = mLoadingView.findViewById(R.id.player_progress_text);
	}

	/**
	 * Operation codes come from onTouchEvent: 1 is a horizontal seek, 2 is brightness and 3 is
	 * volume; for 1 or 4, paused playback is resumed.
	 */
	public void showMessage(int operation) {
		if (mLocking || mPlayer == null) {
			return;
		}
		mMessageView.setVisibility(View.VISIBLE);
		if (operation == 1 || operation == 4) {
			if (!mPlayer.isPlaying()) {
				mPlayer.start();
			}
			mMessageIcon.setImageResource(R.drawable.btn_player_fast_forward);
			mMessageText.setText("0%");
		}
		if (operation == 2) {
			mMessageIcon.setImageResource(R.drawable.ic_player_brightness);
			mMessageText.setText("");
		}
		if (operation == 3) {
			mMessageIcon.setImageResource(R.drawable.ic_player_volume);
			mMessageText.setText("");
		}
	}

	/**
	 * For a seek, this commits the swipe through onStopTrackingTouch; for brightness or volume, it
	 * stores the new level as the next gesture's baseline.
	 */
	public void dismissMessage(int operation) {
		if (mLocking) {
			return;
		}
		mMessageView.setVisibility(View.GONE);
		if (operation == 1 || operation == 4) {
			mSeekListener.onStopTrackingTouch(mProgressBar);
		}
		if (operation == 2) {
			originalBrightness = ((Activity) getContext()).getWindow().getAttributes().screenBrightness;
		}
		if (operation == 3) {
			originalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		}
	}

	/**
	 * delta is in seconds; onTouchEvent passes deltaX/10, so a 100 px swipe means 10 s. Example:
	 * 60 000 ms plus delta 10 on a 600 000 ms video gives 70 000 ms and progress 1166.
	 */
	public void showProgress(float delta) {
		LogUtils.d(TAG, "percent:" + delta);
		if (mLocking || getDuration() == 0) {
			return;
		}
		if (orientation == LANDSCAPE) {
			mHandler.removeMessages(SHOW_PROGRESS);
		}
		long currentPosition = getCurrentPosition() + (long) ((delta) * 1000);
		LogUtils.d(TAG, "currentPosition:" + currentPosition);
		if (currentPosition > getDuration()) {
			// A target past the end is pulled back to one second before it.
			currentPosition = getDuration() - 1000;
		}
		if (currentPosition < 0) {
			currentPosition = 0;
		}
		int currentPercent = (int) (currentPosition * PROGRESS_MAX / getDuration());
		mProgressBar.setProgress(currentPercent);
		// Calling the listener directly with fromuser true updates the time labels and the
		// landscape preview as a finger drag would.
		mSeekListener.onProgressChanged(mProgressBar, currentPercent, true);
		LogUtils.d(TAG, "currentPercent:" + currentPercent);
		if (delta >= 0) {
			mMessageIcon.setImageResource(R.drawable.btn_player_fast_forward);
		} else {
			mMessageIcon.setImageResource(R.drawable.btn_player_fast_backward);
		}

		// The label shows the position after rounding to a progress step, which matches what a
		// seek commit would use.
		mMessageText.setText(formatTime(currentPercent * getDuration() / PROGRESS_MAX) + "/" + formatTime(getDuration()));
	}

	/**
	 * Stores the current level first so resetVolume can restore it.
	 */
	public void setSilentMode() {
		originalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
	}

	public void resetVolume() {
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
	}

	public long getDuration() {
		if (mPlayer == null) {
			return 0;
		}
		return mPlayer.getDuration();
	}

	/**
	 * percent is the upward swipe as a fraction of the view height. Example: a baseline of 0.5 and
	 * a swipe up a quarter of the height gives 0.75, shown as "75"; results are kept within
	 * 0.01..1.
	 */
	public void onBrightnessSlide(float percent) {
		LogUtils.d(TAG, "onBrightnessSlide,percent=" + percent);
		if (mLocking) {
			return;
		}

		float mBrightness = originalBrightness;
		if (mBrightness < 0.01f) {
			mBrightness = 0.01f;
		}
		WindowManager.LayoutParams lpa = ((Activity) getContext()).getWindow()
				.getAttributes();
		lpa.screenBrightness = mBrightness + percent;
		if (lpa.screenBrightness > 1.0f) {
			lpa.screenBrightness = 1.0f;
		} else if (lpa.screenBrightness < 0.01f) {
			lpa.screenBrightness = 0.01f;
		}
		((Activity) getContext()).getWindow().setAttributes(lpa);
		mMessageText.setText("" + (int) (lpa.screenBrightness * 100));
	}

	/**
	 * Example: max 15, baseline 5 and percent 0.3 add 4 steps to give 9; the 1.5 factor in
	 * onTouchEvent means a swipe of two-thirds of the height covers the full range.
	 */
	public void onVolumeSlide(float percent) {
		LogUtils.d(TAG, "onVolumeSlide,percent=" + percent);
		if (mLocking) {
			return;
		}
		int mVolume = originalVolume;
		if (mVolume < 0) {
			mVolume = 0;
		}
		if (mVolume > mMaxVolume) {
			mVolume = mMaxVolume;
		}
		int index = (int) (mMaxVolume * percent);
		mVolume += index;

		if (mVolume > mMaxVolume) {
			mVolume = mMaxVolume;
		} else if (mVolume < 0) {
			mVolume = 0;
		}
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, 0);
		mMessageText.setText("" + mVolume);
	}

	/**
	 * Returns true when it consumed back by leaving landscape, and false to let the default
	 * handling run.
	 */
	public boolean handlerBackPressed() {
		if (orientation == LANDSCAPE) {
			setOrientation(PORTRAIT);
			moreListener.onChangeOrientation(false);
			return true;
		}
		return false; // return false --> default handler
	}

	/**
	 * Without a listener nothing changes, not even the orientation.
	 */
	public void exitFullScreen() {
		if (moreListener != null) {
			moreListener.onChangeOrientation(false);// to portrait
			setOrientation(VodMediaController.PORTRAIT);
			show();
		}
	}

	public void toFullScreen() {
		if (moreListener != null) {
			moreListener.onChangeOrientation(true);
			setOrientation(VodMediaController.LANDSCAPE);
			show();
		}
	}

	/**
	 * Only switches which widgets are visible; it does not show or hide the bars or restart any
	 * handler chain.
	 */
	public void setOrientation(int orientation) {
		this.orientation = orientation;
		if (orientation == PORTRAIT) {
			mStartTime.setVisibility(View.GONE);
			mEndTime.setVisibility(View.GONE);
			mVideoTime.setVisibility(View.VISIBLE);
			mLockButton.setVisibility(View.GONE);
			mNextIcon.setVisibility(View.GONE);
			mTopView.setBackgroundResource(R.drawable.portalplayer_backgroundtop);
			mBottomView.setBackgroundResource(R.drawable.portalplayer_backgroundbottom);
			mToFullScreenIcon.setVisibility(VISIBLE);
			mExitFullScreenIcon.setVisibility(View.GONE);
			mFullScreenToolBarLayout.setVisibility(View.GONE);
			mSwitchRateButton.setVisibility(View.GONE);
			mPushIcon.setVisibility(GONE);
		} else {
			mStartTime.setVisibility(View.VISIBLE);
			mEndTime.setVisibility(View.VISIBLE);
			mVideoTime.setVisibility(View.GONE);
			if ("1".equals(mNextIcon.getTag())) {
				mNextIcon.setVisibility(View.VISIBLE);
			} else {
				mNextIcon.setVisibility(View.GONE);
			}
			if ("1".equals(mShowEpisodeButton.getTag())) {
				mShowEpisodeButton.setVisibility(View.VISIBLE);
			} else {
				mShowEpisodeButton.setVisibility(View.GONE);
			}
			mLockButton.setVisibility(View.VISIBLE);
			mTopView.setBackgroundColor(Color.parseColor("#80000000"));//设置为半透明的颜色
			mBottomView.setBackgroundColor(Color.parseColor("#80000000"));
			mVideoName.setVisibility(View.VISIBLE);
			mFullScreenToolBarLayout.setVisibility(View.VISIBLE);
			mToFullScreenIcon.setVisibility(GONE);
			mExitFullScreenIcon.setVisibility(View.VISIBLE);
			mSwitchRateButton.setVisibility(View.VISIBLE);
			mPushIcon.setVisibility(GONE);
		}
	}

	/**
	 * The pause ad is shown only in landscape. The hasEnd check runs after the toggle, so a
	 * finished video restarts from 0 whichever branch ran.
	 */
	public void doPauseResume(boolean fromUser) {
		if (mPlayer == null) {
			return;
		}
		if (mPlayer.isPlaying()) {
			mPlayer.pause();
			if (moreListener != null) {
				moreListener.onPause(fromUser);// pause media
				if (orientation == LANDSCAPE) {
					moreListener.onShowPauseAd(true);
				}
			}
		} else {
			mPlayer.start();
			if (moreListener != null) {
				moreListener.onStart();
				if (orientation == LANDSCAPE) {
					moreListener.onShowPauseAd(false);
				}
			}
		}
		if (hasEnd) { // 重新播放
			mPlayer.seekTo(0);
			mPlayer.start();
			hasEnd = false; // 重置
		}
		updatePausePlay();
	}

	public void pause() {
		pause(true);
	}

	/**
	 * Acts only while playing and reports onPause(false); isShowAd false skips the landscape pause
	 * ad.
	 */
	public void pause(boolean isShowAd) {
		if (mPlayer == null) {
			return;
		}
		if (mPlayer.isPlaying()) {
			mPlayer.pause();
			if (moreListener != null) {
				moreListener.onPause(false);
				if (isShowAd && orientation == LANDSCAPE) {
					moreListener.onShowPauseAd(true);
				}
			}
		}
		updatePausePlay();
	}

	/**
	 * The position is truncated to int milliseconds, and any pause ad is hidden after the seek.
	 */
	protected void seekTo(long pos) {
		if (mPlayer == null) {
			return;
		}
		LogUtils.d(TAG, "seekTo:" + pos);
		mPlayer.seekTo((int) pos);
		if (moreListener != null) {
			moreListener.onSeek(pos > mPlayer.getCurrentPosition());
			moreListener.onShowPauseAd(false);
		}
	}

	private static final int PRESENT_TIME = 3;
	/**
	 * Current gesture: 0 none, 1 horizontal seek, 2 vertical on the left half (brightness), 3
	 * vertical on the right half (volume).
	 */
	private int operation = 0;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mPlayer == null) {
			LogUtils.w("onTouchEvent mPlayer is null");
			return false;
		}
		int screenWidth = getMeasuredWidth();
		int screenHeight = getMeasuredHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			operation = 0;
			mDownX = event.getX();
			mDownY = event.getY();

			if (isShowing()) {
				hide();
			} else {
				show();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (operation != 0) {
				int lastOperation = operation;
				int finishedOperation = operation;
				if (operation == 3) {
					float deltaY = event.getY() - mDownY;

					// Example: max 15 and a 200 px upward swipe over a 1000 px height give percent
					// 0.3, so the listener receives 4.
					float percent = (float) (-1.5 * deltaY / screenHeight);
					int maxVolume = mAudioManager .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					if (moreListener != null) {
						moreListener.onVolumeChange((int) (maxVolume * percent));
					}
				}
				dismissMessage(operation);
			}
			operation = 0;
			return false;
		case MotionEvent.ACTION_MOVE:
			float deltaX = event.getX() - mDownX;
			float deltaY = event.getY() - mDownY;
			if (Math.abs(deltaX) > mSlop || Math.abs(deltaY) > mSlop) {
				if (!isShowing()) {
					LogUtils.i("onTouchEvent ACTION_MOVE show");
					show();
				}
				if (operation == 0) {
					// Ties go to horizontal seeking.
					if (Math.abs(deltaX) >= Math.abs(deltaY)) {
						operation = 1;
					} else {
						if (mDownX < screenWidth / 2) {
							operation = 2;
						} else {
							operation = 3;
						}
					}
					showMessage(operation);
				} else {
					if (operation == 1) {
						showProgress(deltaX / 10f);
					} else if (operation == 2) {
						float percent = -deltaY / screenHeight;
						onBrightnessSlide(percent);
					} else {
						float percent = (float) (-1.5 * deltaY / screenHeight);
						onVolumeSlide(percent);
					}
				}
				return true;
			}
			return false;
		default:
			break;
		}
		return true;
	}

	/**
	 * A new list is built only when the current one is null or empty, so clearAdList must run
	 * before replacing pending ads. Empty, "0" and "-1" times are skipped, as is a time equal to
	 * the previous kept one, so "30","30","60" keeps two ads.
	 */
	public void setAdList (List<AdListResp.AdItem> adList) {
		if(mAdList == null || mAdList.size() == 0) {
			mAdList = new ArrayList<>();

			if(adList != null && adList.size() > 0) {
				String preInsertTime = "-1";
				for(AdListResp.AdItem item : adList) {
					if (!TextUtils.isEmpty(item.insert_time) && !item.insert_time.equals("0") && !item.insert_time.equals("-1") && !item.insert_time.equals(preInsertTime)) {
						LogUtils.d(TAG, "有片中广告");
						preInsertTime = item.insert_time;
						mAdList.add(item);
					}
				}
			}
		}
		LogUtils.i(TAG, "mVideoAdList.size:" + mAdList.size());
	}

	public void clearAdList() {
		if (mAdList != null) {
			mAdList.clear();
		}
	}

	/**
	 * Dots are fractions of the bar: (start_time - startTime)/duration, so 300 with 0 over 1200
	 * gives 0.25. The startTime parameter does not change the field, and a zero duration leaves
	 * every dot at 0.
	 */
	public void setMarkInfo(MarkInfo info, long duration, long startTime) {
		markInfo = info;
		List<MarkInfo.MarkItem> items = info.getMark_list();
		float[] dots = new float[items.size()];
		if (duration != 0) {
			for (int i = 0; i < items.size(); i ++) {
				dots[i] = (float) (1.0 * (Long.parseLong(items.get(i).getStart_time()) - startTime) / duration);
			}
		}
		if (mProgressBar != null) {
			mProgressBar.setDots(dots);
			mProgressBar.invalidate();
		}
	}

	/**
	 * Example: 3 725 000 ms gives "01:02:05"; hours are not wrapped, so a 100-hour value shows as
	 * 100.
	 */
	private String formatTime(long timeMs) {
		long totalSeconds = timeMs / 1000;

		long seconds = totalSeconds % 60;
		long minutes = (totalSeconds / 60) % 60;
		long hours = totalSeconds / 3600;

		mFormatBuilder.setLength(0);
		return mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
	}
}
