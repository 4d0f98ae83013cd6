/*
 * Draws and drives the on-screen controls of a video player for three TV modes: live, look-back
 * (catch-up) and time-shift. Its seek bar runs from 0 to 10000, and each mode turns player or
 * wall-clock time into that range and into HH:mm:ss labels. One Handler runs three messages.
 * FADE_OUT hides the bars after a timeout. SHOW_PROGRESS redraws the bar once a second.
 * PRESENT_TIME polls once a second to fire mid-roll ads, skip end credits, end try-watch and move
 * on at programme end, reporting to a MediaControllerEventListener. Touch gestures map to seek,
 * brightness and volume. The host should call setMediaPlayer, setMediaControllerEventListener,
 * setPlayMode and setCurrentEventInfo before playback, because several paths call the listener
 * without a null check.
 */
package com.melsadex.join.homed.mobile.widget;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.utils.LogUtils;
import com.melsadex.join.mediaplayer.MediaControllerCallback;
import com.melsadex.join.mediaplayer.MediaPlayerControl;
import com.melsadex.join.mediaplayer.VideoSurface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * Implements MediaControllerCallback so the player can show, hide and report buffering, and can
 * hand over itself through setMediaPlayer.
 */
public class LiveMediaController extends FrameLayout implements MediaControllerCallback {
    private static final String TAG = "LiveMediaController";

    public static final int LANDSCAPE = 1;
    public static final int PORTRAIT = 2;
    /**
     * Range of the seek bar: a position maps to PROGRESS_MAX * position / duration, so 450,000 ms
     * of a 1,800,000 ms programme gives 2500.
     */
    private static final int PROGRESS_MAX = 10000;

    /**
     * The play mode picks how getDuration, getCurrentPosition, setProgress and the PRESENT_TIME
     * poll work out their values.
     */
    public static final int PLAY_MODE_TV_LIVE = 1;
    public static final int PLAY_MODE_TV_LOOK_BACK = 2;
    public static final int PLAY_MODE_TV_TS = 3;

    /**
     * What codes for mHandler: hide, redraw the bar each second, and the once-a-second playback
     * poll.
     */
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    private static final int PRESENT_TIME = 3;
    /**
     * Default auto-hide delay in milliseconds, used by show().
     */
    private static final int sDefaultTimeout = 3000;

    /**
     * Formats absolute times in the default time zone for the start, end and current-time labels.
     */
    private SimpleDateFormat mTimeFormatter = new SimpleDateFormat("HH:mm:ss");

    /**
     * Portrait keeps a transparent top bar on screen after hide(); landscape hides every bar.
     */
    private int orientation = PORTRAIT;

    /**
     * True between a full show() and the next hide(); SHOW_PROGRESS keeps rescheduling in
     * landscape only while this is set.
     */
    private boolean   mShowing = false;
    /**
     * While locked, gestures are ignored and show() only re-arms the fade timer.
     */
    private boolean   mLocking = false;
    /**
     * Set while the thumb is held, so setProgress and both polls stop and do not move the thumb
     * under the finger.
     */
    private boolean   mDragging = false;

    ImageView  mBackIcon;
    TextView mVideoName;
    ImageView  mFavoriteIcon;

    TextView  mShowChannelListButton;
    TextView  mSwitchRateButton;

    View     mTopView;
    View     mCenterView;
    ImageView  mLockButton;

    View  mFullScreenToolBarLayout;
    ImageView  mShareIcon;
    ImageView  mShotScreenButton;
    ImageView  mPushIcon;
    ImageView mToFullScreenIcon;

    View      mMessageView;
    ImageView mMessageIcon;
    TextView  mMessageText;

    View      mBottomView;
    ImageView mPauseIcon;
    ImageView mNextIcon;
    TextView  mStartTime;
    HProgressBar mProgressBar;
    TextView  mEndTime;
    TextView  mVideoTime;
    ImageView mExitFullScreenIcon;

    View mLoadingView;
    TextView mLoadingText;
    StringBuilder mFormatBuilder;
    Formatter mFormatter;

    MediaPlayerControl mPlayer;

    private AudioManager mAudioManager = null;
    private int      mMaxVolume;
    /**
     * Volume at the start of a volume gesture; -1 until initView reads it. dismissMessage
     * refreshes it so the next gesture carries on from the new level.
     */
    private int      originalVolume = -1;
    /**
     * Window brightness at the start of a brightness gesture, in 0..1, or a negative value when
     * the window follows the system setting.
     */
    private float      originalBrightness = -1;

    /**
     * Distance in pixels a finger must move before onTouchEvent treats it as a drag and not a tap.
     */
    private int      mSlop;
    private float      mDownX;
    private float      mDownY;

    private MediaControllerEventListener moreListener;
    private ISeekControlListener mSeekControlListener;

    private int mPlayMode = PLAY_MODE_TV_LIVE;
    /**
     * Programme bounds in seconds; the code multiplies them by 1000 wherever it builds a Date.
     */
    private long eventStartTime = 0;
    private long eventEndTime = 0;
    /**
     * Seconds subtracted from the current time to get the moment actually being played in live
     * mode.
     */
    private long TIME_DELAY = 0;
    /**
     * Picks between the two time-shift branches, 3 and 4, in every mode-dependent method.
     */
    private int playType = 3;
    public boolean isTryWatch = false;
    /**
     * Try-watch length in seconds; look-back compares it with the position after multiplying by
     * 1000.
     */
    private int tryWatchTime = 60;
    /**
     * Moment try-watch began, in the same seconds as the current-time reading used by the live
     * poll.
     */
    private long tryWatchStartTime = 0;
    public List<AdListResp.AdItem> mAdList = null;
    /**
     * Chapter marks for look-back; the first mark's end time triggers the end-credit skip.
     */
    private MarkInfo markInfo = null;
    /**
     * Seconds added to the look-back position to turn it into the absolute time used by the marks.
     */
    private long startTime = 0;
    /**
     * Read once from shared preferences in initView; enables the end-credit skip.
     */
    private boolean passStart = false;
    /**
     * When set, ads whose insert time is already behind the position are kept instead of dropped.
     */
    boolean hasPass = false;
    public boolean hasEnd = false;


    /**
     * Created on the thread that builds the view, so all three messages run on that thread's
     * looper, alongside the listener callbacks they make.
     */
    private Handler     mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
                case FADE_OUT:
                    hide();
                    break;
                case SHOW_PROGRESS:
                    setProgress();
                    // The loop only continues while not dragging, visible or in portrait, and
                    // playing; once any test fails it stops until show() posts SHOW_PROGRESS
                    // again.
                    if (!mDragging && (mShowing || orientation == PORTRAIT) && mPlayer != null && mPlayer.isPlaying()) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        sendMessageDelayed(msg, 1000);
                    }
                    break;
                case PRESENT_TIME: {
                    if (mPlayer == null) {
                        return;
                    }
                    // First prunes ads the position has already passed, so only upcoming ones
                    // remain for the head-of-list check below.
                    if(mAdList != null && mAdList.size() >= 0) {
						for (int i = 0; i < mAdList.size(); i++) {
							// insert_time is in seconds and the position is in milliseconds. Ads
							// more than 2 s behind the current position are dropped unless
							// hasPass is set, so a seek past an ad does not fire it later. A
							// non-numeric insert_time throws NumberFormatException here.
							if(((Integer.parseInt(mAdList.get(i).insert_time) + 2) * 1000 < getCurrentPosition()) && !hasPass) {
								// Stepping i back after the removal keeps the item that moved into
								// slot i from being skipped.
								mAdList.remove(i);
								i--;
							}
						}
					}
                    // Look-back only keeps polling while there is something to watch for: an end
                    // mark to skip, a try-watch limit or pending ads.
                    if (mPlayMode == PLAY_MODE_TV_LOOK_BACK){
						if ((passStart && markInfo != null && markInfo.getMark_list().size() > 0) || isTryWatch || (mAdList != null && mAdList.size() > 0)) {
							if (!mDragging && mPlayer.isPlaying()) {
								msg = obtainMessage(PRESENT_TIME);
								sendMessageDelayed(msg, 1000);
							}
							if (passStart && markInfo != null && markInfo.getMark_list().size() > 0) {
								// Converts the position to the absolute seconds used by the marks.
								// Example: startTime 1000 and position 90,000 ms give 1090; an end
								// time of "1085" then triggers the skip, while "-1" means there is
								// no end mark.
								long time = getCurrentPosition() / (long) 1000 + startTime;
								if (passStart && !"-1".equals(markInfo.getMark_list().get(0).getEnd_time()) && (time >= Long.parseLong(markInfo.getMark_list().get(0).getEnd_time()))) {
									Toast.makeText(mProgressBar.getContext(), "正在为您跳过片尾...", Toast.LENGTH_SHORT).show();
									// Cancels the tick already queued above, so the toast and the
									// next-programme call happen once.
									mHandler.removeMessages(PRESENT_TIME);
									moreListener.onNextPlayEpg(true);
								}
							}
							if (isTryWatch && getCurrentPosition() >= tryWatchTime * 1000) {
								moreListener.onTryWatchEnd();
							}
							// Only the head of the list is checked, so ads fire in list order.
							// pause(false) stops playback, so on the next tick isPlaying() is
							// false and the poll stops until show() restarts it; removing the head
							// keeps each ad from firing twice.
							if (mAdList != null && mAdList.size() > 0 && (Integer.parseInt(mAdList.get(0).insert_time) * 1000 <= getCurrentPosition())) {
								pause(false);
								moreListener.onPlayAd(mAdList.get(0).adid);
								mAdList.remove(0);
							}
						}
					} else if (mPlayMode == PLAY_MODE_TV_TS) {
                        // Time-shift mode needs mPlayer to be a VideoSurface, because of the cast
                        // below.
                        if (mPlayer != null) {
                            if (!mDragging && mPlayer != null && mPlayer.isPlaying()) {
                                msg = obtainMessage(PRESENT_TIME);
                                sendMessageDelayed(msg, 1000);
                            }
                            VideoSurface mp = (VideoSurface) mPlayer;
                            long presentTime = mp.getPresentTime();
                            // A present time inside [start, end) keeps polling; a zero end or
                            // present time is treated as not ready yet and also keeps polling.
                            if (presentTime < mp.getEndTime() && presentTime >= mp.getStartTime() || mp.getEndTime() == 0 || presentTime == 0) {
                            } else {
                                // Past the end, the listener is told to move on; a present time
                                // before the start just stops the poll without a callback.
                                if (presentTime >= mp.getEndTime()) {
                                    moreListener.onNextPlayEpg(false);
                                }
                                mHandler.removeMessages(PRESENT_TIME);
                            }
                        }
                    } else if (mPlayMode == PLAY_MODE_TV_LIVE){
                        if (!mDragging && mPlayer != null && mPlayer.isPlaying()){
                            msg = obtainMessage(PRESENT_TIME);
                            sendMessageDelayed(msg, 1000);
                        }
                        if (isTryWatch){
                            // With eventStartTime set, the limit is a position: eventStartTime
                            // 1000, tryWatchStartTime 1100, tryWatchTime 60 and TIME_DELAY 10 give
                            // (1100+60-10-1000)*1000 = 150,000 ms. Because the live position is
                            // (now - TIME_DELAY - eventStartTime)*1000, this is the same as now >=
                            // tryWatchStartTime + tryWatchTime. Without eventStartTime the
                            // wall-clock difference is used directly.
                            if ((eventStartTime > 0 && getCurrentPosition() >= (tryWatchStartTime + tryWatchTime - TIME_DELAY - eventStartTime) * 1000) || (eventStartTime == 0 && TimeHelper.getUTCtime() - tryWatchStartTime >= tryWatchTime)){
                                moreListener.onTryWatchEnd();
                                // Clearing every message also cancels FADE_OUT and SHOW_PROGRESS,
                                // not just this poll.
                                if (mHandler!=null) {
                                    mHandler.removeCallbacksAndMessages(null);
                                }
                            }
                        }
                        // Hands over to the next programme once the delayed current time reaches
                        // the programme end. setCurrentEventInfo must come first, since with
                        // eventEndTime still 0 this test holds on the first tick.
                        if (TimeHelper.getUTCtime() - TIME_DELAY >= eventEndTime) {
                            if (moreListener != null) {
                                moreListener.onNextPlayEpg(true);
                            }
                            mHandler.removeMessages(PRESENT_TIME);
                        }
                    }

                    break;
                }
            }
        }
    };

    /**
     * In landscape, back returns to portrait; in portrait it is passed on to the host, which must
     * be an Activity for the cast to work.
     */
    private OnClickListener mBackListener      = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (orientation == LANDSCAPE) {
                //切回竖屏模式
                setOrientation(PORTRAIT);
                moreListener.onChangeOrientation(false);
            } else {
                Activity activity = (Activity) getContext();
                activity.onBackPressed();
            }
        }
    };

    /**
     * Asks the host for the next programme; needs the listener to be set.
     */
    private OnClickListener mNextListener      = new OnClickListener() {
        @Override
        public void onClick(View v) {
            moreListener.onNextPlayEpg(false);
        }
    };

    /**
     * Toggles playback and restarts the 3-second auto-hide, so tapping does not make the bars
     * vanish mid-interaction.
     */
    private OnClickListener mPauseListener     = new OnClickListener() {
        @Override
        public void onClick(View v) {
            doPauseResume();
            show(sDefaultTimeout);
        }
    };

    /**
     * Unlocking shows the bars again; locking hides them. While locked, gestures and show() do
     * nothing beyond re-arming the fade.
     */
    private OnClickListener mLockListener =     new OnClickListener() {
        @Override
        public void onClick(View v) {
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


    /**
     * Starting a drag shows the bars with a one-hour timeout, so they stay up for the whole drag.
     * It then stops both polls so they neither move the thumb nor fire ads or skips mid-drag.
     */
    private SeekBar.OnSeekBarChangeListener mSeekListener       = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
            show(3600000);
            mDragging = true;
            if (orientation == LANDSCAPE) {
                mHandler.removeMessages(SHOW_PROGRESS);
            }
            mHandler.removeMessages(PRESENT_TIME);
            if (mSeekControlListener != null && orientation == LANDSCAPE){
                mSeekControlListener.onSeekBegin();
            }
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if(!fromuser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }

            long duration = getDuration();
            // Maps the bar to a position: a duration of 3,600,000 ms at progress 2500 gives
            // 900,000 ms. The labels update live, but the seek itself waits for
            // onStopTrackingTouch.
            long newposition = (duration * progress) / PROGRESS_MAX;
            updateCurrentTime(newposition);
            if(orientation == PORTRAIT) {
                return;
            }
            // Thumb x in pixels is the left padding plus its share of the track. With padding 20
            // on each side of a 1000-pixel bar, the track is 960, so half of max puts the thumb at
            // 500. Adding the bar's window x gives a screen position for the preview callback.
            int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
            int thumpos = bar.getPaddingLeft() + bar.getProgress()*width/bar.getMax();
            int xy[] = new int[2];
            bar.getLocationInWindow(xy);

            if (mSeekControlListener != null) {
                mSeekControlListener.onProgressUpdate(xy[0] + thumpos, newposition);
            }

        }

        public void onStopTrackingTouch(SeekBar bar) {
            mDragging = false;
            if (mPlayer==null) {
                return;
            }
            // Uses the player's own duration here, while onProgressChanged uses getDuration(); the
            // two can differ in live and look-back modes.
            long duration = mPlayer.getDuration();
            long newposition = (duration * bar.getProgress()) / PROGRESS_MAX;

            // Live mode cannot seek within the live stream; dragging back far enough instead asks
            // the host to start time-shift playback.
            if (mPlayMode == PLAY_MODE_TV_LIVE) {
                firstSeekProgress = bar.getProgress();
                long total = eventEndTime - eventStartTime;
                long currentTime = TimeHelper.getUTCtime() - TIME_DELAY - eventStartTime;
                LogUtils.d(TAG, "currentTime:  " + currentTime);
                LogUtils.d(TAG, "TIME_DELAY: " + TIME_DELAY);
                long seekTime = (bar.getProgress() * total) / PROGRESS_MAX;
                LogUtils.d(TAG, "seekTime:  " + seekTime);
                LogUtils.d(TAG, "total: " + total);
                if(total > 0) {
                    // Example: total 3600 s and currentTime 1800 put the live edge at progress
                    // 5000 and the threshold at (1800-120)*10000/3600 = 4666. Progress 4000 calls
                    // goTSPlay(4000*3600/10000 = 1440). Progress 6000 shows the no-fast-forward
                    // toast, and 4800 does nothing.
                    if (bar.getProgress() < ((currentTime - 120) * PROGRESS_MAX / total)) {
                        seekTime = (bar.getProgress() * total) / PROGRESS_MAX;
                        moreListener.goTSPlay(seekTime);
                    } else if (bar.getProgress() > (PROGRESS_MAX * currentTime/total)) {
                        Toast.makeText(getContext(), "直播频道不能快进", Toast.LENGTH_SHORT).show();
                    }
                    // Whatever was chosen, the thumb snaps back to the live edge, since live
                    // playback itself never moved.
                    mProgressBar.setProgress((int)(PROGRESS_MAX * currentTime / total));
                }
            }
            // Re-arms the fade and restarts both polls stopped in onStartTrackingTouch. seekTo
            // then acts only in look-back and time-shift modes.
            show(3000);
            seekTo(newposition); //跳转

            setProgress();
            if (mSeekControlListener != null && orientation == LANDSCAPE){
                mSeekControlListener.onSeekEnd();
            }
        }
    };
    int firstSeekProgress;
    /**
     * Base progress for time-shift playType 4: setProgress adds to it and seekTo converts it to a
     * time-shift offset.
     */
    int stopSeekProgress;

    /**
     * Every constructor funnels into initView, so XML and code construction end in the same state.
     */
    public LiveMediaController(@NonNull Context context)
    {
        super(context);
        initView();
    }

    public LiveMediaController(@NonNull Context context,
                               @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveMediaController(@NonNull Context context,
                               @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflates the layout, binds views and listeners, and captures the starting volume and
     * brightness. The context must be an Activity, because of the window cast. Ends hidden, in
     * portrait, with the message overlay gone.
     */
    private void initView() {
        inflate(getContext(), R.layout.channel_layout_live_media_controller, this);
        findView();
        initEvent();
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        mSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mAudioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        originalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // A negative value here means the window follows the system brightness; onBrightnessSlide
        // then starts from 0.01.
        originalBrightness = ((Activity)getContext()).getWindow().getAttributes().screenBrightness;

        // The end-credit skip setting is read only here, so a later change to it takes effect on
        // the next controller instance.
        SharedPreferences spf = getContext().getSharedPreferences(Config.SP_KEY_SET, Context.MODE_PRIVATE);
        passStart = spf.getBoolean("jumpstart", false);
        LogUtils.d(TAG, "passStart:" + passStart);

        updatePausePlay();
        setOrientation(PORTRAIT);

        mMessageView.setVisibility(GONE);
        hide();
    }

    private void findView() {
        mTopView = findViewById(R.id.media_controller_top);

        mBackIcon = (ImageView) findViewById(R.id.media_controller_icon_back);
        mVideoName = (TextView) findViewById(R.id.media_controller_tv_video_name);
        mFullScreenToolBarLayout = findViewById(R.id.media_controller_top_fullscreen_tools);
        mShareIcon = (ImageView) findViewById(R.id.media_controller_icon_share);
        mShareIcon.setVisibility(GONE);
        mFavoriteIcon = (ImageView) findViewById(R.id.media_controller_icon_favorite);
        mShowChannelListButton = (TextView) findViewById(R.id.media_controller_tv_channel_list);

        mCenterView = findViewById(R.id.media_controller_center);
        mLockButton = (ImageView) findViewById(R.id.media_controller_icon_screen_lock);
        mShotScreenButton = (ImageView) findViewById(R.id.media_controller_icon_screen_shot);

        mMessageView = findViewById(R.id.media_controller_message_view);
        mMessageIcon = (ImageView) findViewById(R.id.media_controller_icon_message);
        mMessageText = (TextView) findViewById(R.id.media_controller_tv_message);

        mBottomView = findViewById(R.id.media_controller_bottom);
        mPauseIcon = (ImageView) findViewById(R.id.media_controller_icon_pause);
        mNextIcon = (ImageView) findViewById(R.id.media_controller_icon_next);
        // In landscape, setOrientation shows the next button only when this tag is "1", so it
        // stays hidden unless other code sets the tag.
        mNextIcon.setTag("0");
        mStartTime = (TextView) findViewById(R.id.media_controller_tv_start_time);
        mEndTime = (TextView) findViewById(R.id.media_controller_tv_end_time);
        mVideoTime = (TextView) findViewById(R.id.media_controller_tv_video_time);
        mProgressBar = (HProgressBar) findViewById(R.id.media_controller_seek_bar);
        mPushIcon = (ImageView) findViewById(R.id.media_controller_icon_push);
        mSwitchRateButton = (TextView) findViewById(R.id.media_controller_tv_rate);
        mExitFullScreenIcon = (ImageView) findViewById(R.id.media_controller_icon_exit_fullscreen);
        mToFullScreenIcon = (ImageView) findViewById(R.id.media_controller_icon_to_fullscreen);

    }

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

        mShowChannelListButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreListener != null) {
                    moreListener.onShowChannelList();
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

        mShareIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreListener != null) {
                    moreListener.onShare();
                }
            }
        });
    }

    /**
     * Clearing both progress values keeps the previous mode's bar from showing until the next
     * setProgress.
     */
    public void setPlayMode(int mode) {
        mPlayMode = mode;
        if (mProgressBar != null) {
            mProgressBar.setSecondaryProgress(0);
            mProgressBar.setProgress(0);
        }
    }

    public void setMediaControllerEventListener(MediaControllerEventListener listener) {
        moreListener = listener;
    }

    public void setSeekControlListener(ISeekControlListener l){
        mSeekControlListener = l;
    }

    /**
     * The time is in seconds and is read by the PRESENT_TIME poll in look-back and live modes.
     */
    public void setTryWatch(boolean try_watch, int time) {
        isTryWatch = try_watch;
        tryWatchTime = time;
    }

    public void setTryWatchStartTime(long tryWatchStartTime) {
        this.tryWatchStartTime = tryWatchStartTime;
    }

    public void setVideoName(String videoName) {
        if (mVideoName != null) {
            mVideoName.setText(videoName);
        }
    }

    public void refreshFavoriteIcon(boolean isFavorite) {
        if (isFavorite) {
            mFavoriteIcon.setImageResource(R.drawable.ic_channel_like_selected);
            mFavoriteIcon.setColorFilter(getResources().getColor(Config.currentThemeColorId));
        } else {
            mFavoriteIcon.setImageResource(R.drawable.ic_channel_like_normal);
            mFavoriteIcon.setColorFilter(getResources().getColor(R.color.white));
        }
    }

    public void updatePushIcon(boolean isClickable, boolean isPushScreenState) {
        mPushIcon.setClickable(isClickable);
        if (isPushScreenState) {
            mPushIcon.setColorFilter(isClickable?getResources().getColor(Config.currentThemeColorId):Color.parseColor("#666666"));
        } else {
            mPushIcon.setColorFilter(Color.parseColor(isClickable?"#FFFFFF":"#666666"));
        }
    }

    public TextView getSwitchRateButton() {
        return mSwitchRateButton;
    }

    public ImageView getFavoriteIcon() {
        return mFavoriteIcon;
    }

    public void setLock(boolean lock) {
        mLocking = lock;
    }

    /**
     * Times are in seconds. show() starts the polls, so the live end test works from valid bounds
     * from the first tick.
     */
    public void setCurrentEventInfo(long startTime, long endTime) {
        eventStartTime = startTime;
        eventEndTime = endTime;

        show();
    }

    /**
     * In seconds; subtracted from the current time in live and time-shift position and progress
     * math.
     */
    public void setTimeDelay(long timeDelay) {
        TIME_DELAY = timeDelay;
    }

    /**
     * Saves the current level first so resetVolume can restore it; flag 0 changes the volume
     * without a system volume panel.
     */
    public void setSilentMode() {
        originalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
    }

    public void resetVolume() {
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
    }

    /**
     * A new list is taken only when none is pending; while ads remain, a second call keeps the old
     * list and only logs its size.
     */
    public void setAdList(List<AdListResp.AdItem> adList) {
        if(mAdList == null || mAdList.size() == 0) {
            mAdList = new ArrayList<>();
            if (adList != null && adList.size() > 0) {
                String preInsertTime = "-1";
                for (AdListResp.AdItem adItem : adList) {
                    // Drops empty, "0" and "-1" insert times and repeats of the previously kept
                    // time. Example: "0","30","30","60","30" keeps 30, 60, 30, since only the last
                    // kept time is compared.
                    if (!TextUtils.isEmpty(adItem.insert_time) && !adItem.insert_time.equals("0") && !adItem.insert_time.equals("-1") && !adItem.insert_time.equals(preInsertTime)) {
                        LogUtils.d(TAG, "有片中广告");
                        preInsertTime = adItem.insert_time;
                        mAdList.add(adItem);
                    }
                }
            }
        }
        LogUtils.i(TAG, "mVideoAdList.size:" + mAdList.size());
    }


    public void clearAdList(){
        if(mAdList != null) {
            mAdList.clear();
        }
    }

    /**
     * markInfo must not be null. Each mark becomes a dot at (start_time - startTime) / duration,
     * so duration must be in the same unit as the mark times. Example: startTime 1000, mark 1450
     * and duration 1800 give 0.25. A duration of 0 leaves every dot at 0.
     */
    public void setMarkInfo(MarkInfo markInfo, long duration, long startTime) {
        this.markInfo = markInfo;
        this.startTime = startTime;
        List<MarkInfo.MarkItem> mark_list = markInfo.getMark_list();
        float[] dots = new float[mark_list.size()];
        if (duration != 0) {
            for (int i = 0; i < mark_list.size(); i++) {
                dots[i] = (float) (1.0 * (Long.parseLong(mark_list.get(i).getStart_time()) - startTime) / duration);
            }
        }
        if (mProgressBar != null) {
            mProgressBar.setDots(dots);
            mProgressBar.invalidate();
        }
    }

    /**
     * Only swaps view visibility and backgrounds; it neither shows nor hides the controller.
     * Portrait uses one combined time label, while landscape splits start and end and adds lock,
     * rate and full-screen tools.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        if (orientation == PORTRAIT) {
            mStartTime.setVisibility(GONE);
            mEndTime.setVisibility(GONE);
            mVideoTime.setVisibility(VISIBLE);
            mLockButton.setVisibility(GONE);
            mNextIcon.setVisibility(GONE);
            mTopView.setBackgroundResource(R.drawable.portalplayer_backgroundtop);
            mBottomView.setBackgroundResource(R.drawable.portalplayer_backgroundbottom);
            mToFullScreenIcon.setVisibility(VISIBLE);
            mExitFullScreenIcon.setVisibility(GONE);
            mFullScreenToolBarLayout.setVisibility(GONE);
            mSwitchRateButton.setVisibility(GONE);
            mPushIcon.setVisibility(GONE);
        } else {
            //横屏
            mStartTime.setVisibility(VISIBLE);
            mEndTime.setVisibility(VISIBLE);
            mVideoTime.setVisibility(GONE);
            if("1".equals(mNextIcon.getTag())){
                mNextIcon.setVisibility(VISIBLE);
            }else {
                mNextIcon.setVisibility(GONE);
            }
            mLockButton.setVisibility(VISIBLE);
            mTopView.setBackgroundColor(Color.parseColor("#80000000"));
            mBottomView.setBackgroundColor(Color.parseColor("#80000000"));
            mVideoName.setVisibility(VISIBLE);
            mFullScreenToolBarLayout.setVisibility(VISIBLE);
            mToFullScreenIcon.setVisibility(GONE);
            mExitFullScreenIcon.setVisibility(VISIBLE);
            mSwitchRateButton.setVisibility(VISIBLE);
            mPushIcon.setVisibility(GONE);
        }
    }

    /**
     * Returns true when the press was used to leave landscape, so the caller should not also
     * finish the screen.
     */
    public boolean handlerBackPressed() {
        if (orientation == LANDSCAPE) { //横屏模式切换为竖屏
            setOrientation(PORTRAIT);
            moreListener.onChangeOrientation(false);
            return true;
        }
        return false;
    }

    /**
     * Does nothing without a listener. The host is told before the layout changes and the bars are
     * shown with the default timeout.
     */
    public void exitFullScreen() {
        if (moreListener != null) {
            moreListener.onChangeOrientation(false);
            setOrientation(PORTRAIT);
            show();
        }
    }

    public void toFullScreen(){
        if (moreListener != null) {
            moreListener.onChangeOrientation(true);
            setOrientation(LANDSCAPE);
            show();
        }
    }

    /**
     * Flips between play and pause, tells the listener which one happened, and then syncs the
     * button icon.
     */
    public void doPauseResume() {
        if (mPlayer == null) {
            return;
        }

        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            if (moreListener != null){
                moreListener.onPause();
            }
        } else {
            mPlayer.start();
            if (moreListener != null){
                moreListener.onStart();
            }
        }

        updatePausePlay();
    }

    public void pause() {
        pause(true);
    }

    /**
     * Only pauses when playing, but always refreshes the icon; the ad poll calls it with false
     * before handing over to the ad.
     */
    public void pause(boolean hideAdPause) {
        if (mPlayer == null) {
            return;
        }

        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            if (moreListener != null){
                moreListener.onPause();
            }
        }


        updatePausePlay();
    }

    //设置音量
    public void onVolumeSlide(float delta) {
        LogUtils.d(TAG, "onVolumeSlide,percent=" + delta);
        if (mLocking) {
            return;
        }
        // Volume moves relative to the level at gesture start, as a share of the maximum. Example:
        // max 15, start 6 and delta 0.3 give (int)4.5 + 6 = 10; delta -0.6 gives -9 + 6 = -3,
        // clamped to 0.
        int currentVolume = originalVolume < 0 ? 0 : originalVolume;
        if (currentVolume > mMaxVolume) {
            currentVolume = mMaxVolume;
        }
        int index = (int) (mMaxVolume * delta) + currentVolume;
        if (index > mMaxVolume) {
            index = mMaxVolume;
        } else if (index < 0) {
            index = 0;
        }

        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);

        mMessageText.setText(index+"");
    }

    //设置亮度
    public void onBrightnessSlide(float delta) {
        LogUtils.d(TAG, "onBrightnessSlide,percent=" + delta);
        if (mLocking) {
            return;
        }
        // Same scheme for brightness: start (at least 0.01) plus delta, clamped to 0.01..1.
        // Example: start 0.5 and delta 0.7 give 1.0, shown as 100.
        float currentBrightness = originalBrightness < 0.01f ? 0.01f : originalBrightness;
        WindowManager.LayoutParams lpa = ((Activity)getContext()).getWindow().getAttributes();
        lpa.screenBrightness = currentBrightness + delta;

        if (lpa.screenBrightness > 1f) {
            lpa.screenBrightness = 1f;
        } else if (lpa.screenBrightness < 0.01f) {
            lpa.screenBrightness = 0.01f;
        }

        ((Activity)getContext()).getWindow().setAttributes(lpa);

        mMessageText.setText((int)(100*lpa.screenBrightness)+"");
    }

    /**
     * Operation codes: 1 and 4 seek and resume playback if paused, 2 is brightness, 3 is volume.
     * It only sets the overlay icon and text; the slide methods fill in values.
     */
    public void showMessage(int operation) {
        if (mLocking || mPlayer == null) {
            return;
        }

        mMessageView.setVisibility(VISIBLE);

        if (operation == 1 || operation == 4) {
            if (!mPlayer.isPlaying()) {
                mPlayer.start();
            }
            mMessageIcon.setImageResource(R.drawable.btn_player_fast_forward);
            mMessageText.setText( "0%");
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
     * Seeking commits through onStopTrackingTouch, so a swipe seek behaves like releasing the
     * thumb. Brightness and volume store the new level as the next gesture's start.
     */
    public void dismissMessage(int operation) {
        if (mLocking) {
            return;
        }
        mMessageView.setVisibility(GONE);
        if (operation == 1 || operation == 4) {
            mSeekListener.onStopTrackingTouch(mProgressBar);
        }

        if (operation == 2){
            originalBrightness = ((Activity)getContext()).getWindow().getAttributes().screenBrightness;
        }
        if (operation == 3) {
            originalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * percent is deltaX/10 from onTouchEvent, read as seconds from the current position. A
     * 300-pixel swipe adds 30,000 ms.
     */
    public void showProgress(float percent) {
        LogUtils.d(TAG, "percent:" + percent);
        if (mLocking) {
            return;
        }
        if (getDuration() == 0) {
            return;
        }

        if (orientation == LANDSCAPE) {
            mHandler.removeMessages(SHOW_PROGRESS);
        }
        // deltaX is measured from the touch-down point, so each move sets the offset afresh
        // instead of adding to the last one.
        long position = (long) (percent*1000) + getCurrentPosition();

        LogUtils.d(TAG, "currentPosition:" + position);
        // Clamped to one second before the end and to zero. Example: a duration of 3,600,000 and a
        // position of 930,000 give progress 2583, which onProgressChanged then turns into labels
        // and the preview callback.
        if (position > getDuration()) {
            position = getDuration() - 1000;
        }
        if (position < 0) {
            position = 0;
        }
        int currentPercent = (int) (PROGRESS_MAX * position / getDuration());
        mProgressBar.setProgress(currentPercent);
        mSeekListener.onProgressChanged(mProgressBar, currentPercent, true);
        LogUtils.d(TAG, "currentPercent:" + currentPercent);
        if (percent >= 0){
            mMessageIcon.setImageResource(R.drawable.btn_player_fast_forward);
        } else {
            mMessageIcon.setImageResource(R.drawable.btn_player_fast_backward);
        }
        //show date
        if (mPlayMode == PLAY_MODE_TV_TS) {
            // Time-shift labels use the VideoSurface start time, already in milliseconds.
            VideoSurface mp = (VideoSurface) mPlayer;
            mMessageText.setText(mTimeFormatter.format(new Date(mp.getStartTime() + (getDuration() * currentPercent / PROGRESS_MAX)))
                    + "/" + mTimeFormatter.format(new Date(mp.getStartTime() + getDuration())));
        } else if (mPlayMode == PLAY_MODE_TV_LIVE || mPlayMode == PLAY_MODE_TV_LOOK_BACK) {
            // Live and look-back labels start from eventStartTime, converted from seconds.
            mMessageText.setText(mTimeFormatter.format(new Date(eventStartTime * 1000 + (getDuration() * currentPercent / PROGRESS_MAX)))
                    + "/" + mTimeFormatter.format(new Date(eventStartTime * 1000 + getDuration())));
        } else {
            mMessageText.setText(formatTime(getDuration() * currentPercent / PROGRESS_MAX)
                    + "/" + formatTime(getDuration()));
        }

    }

    /**
     * Returns milliseconds, or 0 when there is no player or the length is unknown. Example: a live
     * programme from 1000 s to 4600 s gives 3,600,000.
     */
    public long getDuration() {
        if (mPlayer == null) {
            return 0;
        }
        // Time-shift playType 3 measures the span from the VideoSurface's own start and end times;
        // the playType 4 branch falls back to the programme bounds.
        if (mPlayer instanceof VideoSurface && mPlayMode == PLAY_MODE_TV_TS) {
            if (playType == 3) {
                VideoSurface mp = (VideoSurface) mPlayer;
                LogUtils.d(TAG, "getDuration, mp.getEndTime(): " + mp.getEndTime() + "..." + "   mp.getStartTime():  " + mp.getStartTime());
                return mp.getEndTime() - mp.getStartTime();
            } else {
                long duration = eventEndTime * 1000 - eventStartTime * 1000;
                LogUtils.d(TAG, "VideoType_TSTV Duration:" + duration);
                if (duration >0){
                    return duration;
                }
            }
        }

        if (mPlayMode == PLAY_MODE_TV_LIVE || mPlayMode == PLAY_MODE_TV_LOOK_BACK) {
            long duration = eventEndTime * 1000 - eventStartTime * 1000;
            if (duration > 0) {
                return duration;
            }
        }
        return 0;
    }

    /**
     * Live mode is never sought here; its seeks go through goTSPlay in onStopTrackingTouch.
     */
    protected void seekTo(long newposition)
    {
        if (mPlayer==null) {
            return;
        }

        // The direction sent to onSeek compares the target with the position read right after
        // seekTo is called.
        if (mPlayMode == PLAY_MODE_TV_LOOK_BACK) {
            mPlayer.seekTo((int) newposition);
            if (moreListener != null){
                moreListener.onSeek(newposition > mPlayer.getCurrentPosition());
            }
        }

        // playType 3 seeks to an absolute time, the stream start plus the offset, while playType 4
        // restarts time-shift at the offset given by stopSeekProgress.
        if (mPlayer instanceof VideoSurface && mPlayMode == PLAY_MODE_TV_TS) {
            VideoSurface mp = (VideoSurface) mPlayer;
            if (playType == 3) {
                mp.seekTo(mp.getStartTime() + newposition);
            } else if (playType == 4) {
                long total = eventEndTime - eventStartTime;
                long seekTime = (stopSeekProgress * total) / PROGRESS_MAX;
                LogUtils.d(TAG, "seekTo->seekTime:" + seekTime);
                moreListener.goTSPlay(seekTime);
            }
        }
    }

    /**
     * Updates only the time labels from a drag position; seeking is left to seekTo.
     */
    protected void updateCurrentTime(long newposition)
    {
        if (mPlayer==null) {
            return;
        }

        if (mPlayMode == PLAY_MODE_TV_LOOK_BACK) {
            String startTime = mTimeFormatter.format(new Date(eventStartTime * 1000 + newposition));
            String endTime = mTimeFormatter.format(new Date(eventEndTime * 1000));
            mVideoTime.setText(startTime + "/" + endTime);
            mStartTime.setText(startTime);
            mEndTime.setText(endTime);
        }

        if (mPlayer instanceof VideoSurface && mPlayMode == PLAY_MODE_TV_TS) {
            if (playType == 3) {
                VideoSurface mp = (VideoSurface) mPlayer;
                String startString =  mTimeFormatter.format(new Date(mp.getStartTime() + newposition));
                String endString =  mTimeFormatter.format(new Date(mp.getEndTime()));
                String textStr2 = "<font  color='#CCCCCC'>"+startString+"/"+endString+"</font>";
                mVideoTime.setText(Html.fromHtml(textStr2));
                mVideoTime.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);

                mStartTime.setText(startString);
                mEndTime.setText(endString);
            } else if (playType == 4) {
                LogUtils.d(TAG, "currentTime/endTime:" + "==========");
                String startTime = mTimeFormatter.format(new Date(eventStartTime * 1000 + newposition));
                String endTime = mTimeFormatter.format(new Date(eventEndTime * 1000));
                String textStr2 = "<font  color='#CCCCCC'>"+startTime+"/"+endTime+"</font>";
                LogUtils.d(TAG, "currentTime/endTime:" + Html.fromHtml(textStr2));
                mVideoTime.setText(Html.fromHtml(textStr2));
                mVideoTime.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
                mStartTime.setText(startTime);
                mEndTime.setText(endTime);
            }
        }

        if (mPlayer instanceof VideoSurface && mPlayMode == PLAY_MODE_TV_LIVE) {
            String startString =  TimeHelper.millis2String(eventStartTime * 1000, mTimeFormatter);
            String endString =  TimeHelper.millis2String(eventEndTime * 1000, mTimeFormatter);
            String textStr2 = "<font  color='#CCCCCC'>"+startString+"/"+endString+"</font>";
            mVideoTime.setText(Html.fromHtml(textStr2));
            mVideoTime.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);

            mStartTime.setText(startString);
            mEndTime.setText(endString);
        }
    }

    /**
     * Returns milliseconds in each mode: the time-shift offset from the stream start, the player
     * position in look-back, and in live the wall clock minus delay minus programme start.
     * Example: now 2800, delay 10 and start 1000 give 1,790,000.
     */
    public long getCurrentPosition() {
        if (mPlayer==null) {
            return  0;
        }
        if (mPlayer instanceof VideoSurface && mPlayMode == PLAY_MODE_TV_TS) {
            VideoSurface mp = (VideoSurface) mPlayer;
            LogUtils.d(TAG, "getCurrentPosition mp.getPresentTime()" + mp.getPresentTime() + " mp.getDuration()" + mp.getDuration()
            + " mp.getCurrentPosition()" + mp.getCurrentPosition());
            if (playType == 3) {
                return mp.getPresentTime() - mp.getStartTime();
            } else if (playType == 4) {
                LogUtils.d(TAG, "getCurrentPosition " + mp.getPresentTime());
                return mp.getPresentTime();
            }
        }
        if (mPlayMode == PLAY_MODE_TV_LOOK_BACK) {
            return mPlayer.getCurrentPosition();
        }
        if (mPlayMode == PLAY_MODE_TV_LIVE) {
            return  (TimeHelper.getUTCtime() - TIME_DELAY - eventStartTime) * 1000;
        }
        return  0;
    }

    /**
     * Skipped while dragging so the thumb is not pulled from under the finger. It returns the
     * position in milliseconds, but the time-shift branches below can return early with a seconds
     * value.
     */
    protected int setProgress() {
        if (mPlayer==null || mDragging) {
            return 0;
        }
        long position = getCurrentPosition();
        long duration = getDuration();
        if (mProgressBar != null) {
            if (duration > 0 && mPlayMode != PLAY_MODE_TV_LIVE) {
                // use long to avoid overflow
                if (mPlayMode != PLAY_MODE_TV_TS) {
                    long pos= PROGRESS_MAX * position / duration;
                    mProgressBar.setProgress((int) pos);
                } else {
                    if (playType == 3) {
                        long pos = PROGRESS_MAX * position / duration;
                        mProgressBar.setProgress((int) pos);
                    } else if (playType == 4) {
                        long pos = stopSeekProgress + (PROGRESS_MAX * position / duration);
                        mProgressBar.setProgress((int) pos);
                    }
                }
            } else if (mPlayMode == PLAY_MODE_TV_LIVE) {
                // Live progress uses System.currentTimeMillis() in seconds here, while
                // getCurrentPosition uses TimeHelper.getUTCtime().
                long total = eventEndTime - eventStartTime;
                long currentTime = System.currentTimeMillis() / 1000 - TIME_DELAY - eventStartTime;
                if (total > 0){
                    mProgressBar.setProgress((int) (PROGRESS_MAX * currentTime / total));
                }
            }
            if (mPlayer instanceof VideoSurface && mPlayMode == PLAY_MODE_TV_TS) {
                if (duration > 0) {
                    if (playType == 3) {
                        VideoSurface mp = (VideoSurface) mPlayer;
                        long startTime = mp.getStartTime() / 1000;
                        long total = getDuration() / 1000;
                        long currentTime = System.currentTimeMillis() / 1000 - TIME_DELAY - startTime;
                        // The secondary bar marks how far the live edge has reached. Example:
                        // start 1000 s, total 3600 s and now minus delay 2800 give 1800 s, so
                        // 5000. A position ahead of that edge returns before the labels are
                        // refreshed.
                        if(position / 1000 > currentTime) {
                            return (int) currentTime;
                        }if (total > 0){
                            mProgressBar.setSecondaryProgress((int) (PROGRESS_MAX * currentTime / total));
                        }
                    } else if (playType == 4) {
                        long total = getDuration() / 1000;
                        long currentTime = System.currentTimeMillis() / 1000 - TIME_DELAY - eventStartTime;
                        if(position / 1000 > currentTime) {
                            return (int) currentTime;
                        }if (total > 0){
                            mProgressBar.setSecondaryProgress((int) (PROGRESS_MAX * currentTime / total));
                        }


                    }
                }
            }
        }

        // Look-back labels add the player position to the programme start; the end label is the
        // programme end.
        if (mPlayMode == PLAY_MODE_TV_LOOK_BACK) {
            String currentTime = mTimeFormatter.format(new Date(eventStartTime * 1000 + position));
            String endTime = mTimeFormatter.format(new Date(eventEndTime * 1000));
            mVideoTime.setText(currentTime + "/" + endTime);
            mStartTime.setText(currentTime);
            mEndTime.setText(endTime);
        }

        if (mPlayer instanceof VideoSurface && mPlayMode == PLAY_MODE_TV_TS) {
            VideoSurface mp = (VideoSurface) mPlayer;
            if (playType == 3) {
                String startTime = mTimeFormatter.format(new Date(mp.getPresentTime()));
                String endTime = mTimeFormatter.format(new Date(mp.getEndTime()));
                String textStr2 = "<font  color='#CCCCCC'>"+startTime+"/"+endTime+"</font>";
                mVideoTime.setText(Html.fromHtml(textStr2));
                mVideoTime.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
                mStartTime.setText(startTime);
                mEndTime.setText(endTime);
            } else if (playType == 4) {
                long endTime = getDuration();
                long seekTime = (mProgressBar.getProgress() * endTime) / PROGRESS_MAX;
                long currentTime = eventStartTime * 1000 + seekTime;
                LogUtils.d(TAG, "currentTime:" + currentTime);
                String startTime = mTimeFormatter.format(new Date(currentTime));
                String endTime2 = TimeHelper.millis2String(eventEndTime , mTimeFormatter);
                String textStr2 = "<font  color='#CCCCCC'>" + startTime + "/" + endTime2 + "</font>";
                mVideoTime.setText(Html.fromHtml(textStr2));
                mVideoTime.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                mStartTime.setText(startTime);
                mEndTime.setText(endTime2);
                LogUtils.d(TAG, "textStr2:" + Html.fromHtml(textStr2)+" start_time:"+startTime+" durationString:"+endTime2);
            }
        }

        if (mPlayer instanceof VideoSurface && mPlayMode == PLAY_MODE_TV_LIVE) {
            String startString =  TimeHelper.millis2String(eventStartTime * 1000, mTimeFormatter);
            String endString =  TimeHelper.millis2String(eventEndTime * 1000, mTimeFormatter);
            String textStr2 = "<font  color='#CCCCCC'>"+startString+"/"+endString+"</font>";
            mVideoTime.setText(Html.fromHtml(textStr2));
            mVideoTime.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
            mStartTime.setText(startString);
            mEndTime.setText(endString);
        }

        return (int) position;
    }

    /**
     * Shows the pause image while playing and the resume image otherwise, including when no player
     * is set.
     */
    private void updatePausePlay() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPauseIcon.setImageResource(R.drawable.btn_player_pause);
        } else {
            mPauseIcon.setImageResource(R.drawable.btn_player_resume);
        }
    }

    public boolean isLocking() {
        return  mLocking;
    }


    /**
     * Portrait keeps the controller and a transparent top bar visible, hiding the middle and
     * bottom bars; landscape drops all three. The controller view itself stays visible, so touches
     * still arrive. Only SHOW_PROGRESS is stopped; PRESENT_TIME keeps running.
     */
    @Override
    public void hide() {
        LogUtils.d(TAG, "hide()");
        mLockButton.setVisibility(View.GONE);
        mVideoName.setVisibility(View.GONE);
        if (orientation == PORTRAIT) {
            setVisibility(View.VISIBLE);
            mTopView.setVisibility(View.VISIBLE);
            mTopView.setBackgroundColor(Color.TRANSPARENT);
            mCenterView.setVisibility(View.INVISIBLE);
            mBottomView.setVisibility(View.INVISIBLE);
        } else {
            mTopView.setVisibility(View.GONE);
            mCenterView.setVisibility(View.GONE);
            mBottomView.setVisibility(View.GONE);
        }
        // The guard removes SHOW_PROGRESS once per visible period; removeMessages does not throw
        // for an absent message, so the catch is never reached for that reason.
        if (mShowing) {
            try {
                mHandler.removeMessages(SHOW_PROGRESS);
            } catch (IllegalArgumentException ex) {
                LogUtils.w(TAG, "already removed");
            }
            mShowing = false;
        }
    }

    /**
     * The player must be set before show, the polls or any gesture do anything, since each of them
     * checks it for null.
     */
    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
        updatePausePlay();
    }

    /**
     * Show the controller on screen. It will go away
     * automatically after 3 seconds of inactivity.
     */
    @Override
    public void show() {
        show(sDefaultTimeout);
    }
    /**
     * Show the controller on screen. It will go away
     * automatically after 'timeout' milliseconds of inactivity.
     * @param timeout The timeout in milliseconds. Use 0 to show
     * the controller until hide() is called.
     */
    @Override
    public void show(int timeout) {
        LogUtils.d(TAG, "show() mShowing:" + mShowing);
        LogUtils.d(TAG, "show(),mLocking:" + mLocking);

        // In landscape the middle bar and lock button appear even when locked, so the user can
        // reach unlock.
        if (orientation == LANDSCAPE) {
            setVisibility(VISIBLE);

            mCenterView.setVisibility(VISIBLE);
            mLockButton.setVisibility(VISIBLE);
        }

        // While locked, only the auto-hide timer is refreshed.
        if (mLocking) {
            // reset the timeout
            Message msg = mHandler.obtainMessage(FADE_OUT);
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(msg, timeout);
            return;
        }

        // The full layout and one immediate progress redraw happen only on the hidden-to-shown
        // change; repeated calls skip this block.
        if (!mShowing) {

            LogUtils.d(TAG, "show(),mLocking==false");
            setVisibility(VISIBLE);
            if (orientation == PORTRAIT) {
                mTopView.setBackgroundResource(R.drawable.portalplayer_backgroundtop);
                mBottomView.setBackgroundResource(R.drawable.portalplayer_backgroundbottom);
            } else {
                mTopView.setBackgroundColor(Color.parseColor("#80000000"));
                mBottomView.setBackgroundColor(Color.parseColor("#80000000"));
            }
            mVideoName.setVisibility(VISIBLE);
            mTopView.setVisibility(View.VISIBLE);
            mCenterView.setVisibility(View.VISIBLE);
            mBottomView.setVisibility(View.VISIBLE);
            mVideoName.setVisibility(View.VISIBLE);
            mShowing = true;
            setProgress();
        }

        updatePausePlay();

        // send the sequence progress update event
        mHandler.removeMessages(SHOW_PROGRESS);
        mHandler.sendEmptyMessage(SHOW_PROGRESS);

        // Every show() restarts the playback poll, which is how ad, skip and try-watch checks
        // resume after they stopped on a pause.
        mHandler.removeMessages(PRESENT_TIME);
        mHandler.sendEmptyMessage(PRESENT_TIME);

        // fade out
        Message msg = mHandler.obtainMessage(FADE_OUT);
        // With a timeout of 0, no new fade is queued, so the bars stay until hide() or a queued
        // fade.
        if (timeout != 0) {
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(msg, timeout);
        }
    }

    @Override
    public boolean isShowing() {
        return mShowing;
    }

    /**
     * Callbacks to the host. goTSPlay takes seconds from the programme start, and onNextPlayEpg's
     * flag tells an automatic advance from a user request.
     */
    public interface MediaControllerEventListener {
        void goTSPlay(long seekTime);
        void onChangeOrientation(boolean isFull);

        void onNextPlayEpg(boolean isPlayNext);

        void onTryWatchEnd();

        void onFavorite();

        void onPause();

        void onStart();

        void onSeek(boolean isFastForward);

        void onSwitchRate();

        void onShare();

        void onVolumeChange(int percent);

        void onShowChannelList();

        void onPushScreen();

        void onPlayAd(String adID);
    }

    /**
     * Shows the loading view with the percent passed as extra when buffering starts, and hides it
     * when buffering ends. Without setLoadingView both cases do nothing.
     */
    @Override
    public void onInfo(int what, int extra)
    {
        LogUtils.d(TAG,"onInfo what="+what+", extra="+extra);
        switch(what){
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                if(mLoadingView!=null){
                    if(mLoadingView.getVisibility()!=View.VISIBLE){
                        mLoadingView.setVisibility(View.VISIBLE);
                    }
                    if(mLoadingText!=null){
                        mLoadingText.setText("已加载"+extra+"%");
                    }
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                if(mLoadingView!=null){
                    mLoadingView.setVisibility(View.GONE);
                }
                break;
        }
    }
    @Override
    public void onBuffering(int percent)
    {

    }

    /**
     * The view passed in must contain the player_progress_text view, which shows the buffering
     * percent.
     */
    @Override
    public void setLoadingView(View v)
    {
        mLoadingView = v;
        mLoadingText = (TextView)mLoadingView.findViewById(R.id.player_progress_text);
    }

    // 0: none, 1: seek, 2: brightness, 3: volume
    private int operation = 0;
    /**
     * Gesture handling: down toggles the bars and records the start point, a move past the slop
     * picks one operation for the whole gesture, and up commits it. Returning true for down keeps
     * the move events coming.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(mPlayer == null) {
            LogUtils.w("onTouchEvent mPlayer is null");
            return false;
        }

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Resets the operation so each gesture picks its own axis.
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
                if(operation != 0) {
                    if(operation == 3) {
                        float delta = event.getY() - mDownY;
                        // Upward swipes are positive: an upward swipe of two thirds of the height
                        // is the whole volume range. With height 1200, 400 pixels up gives 0.5.
                        float percentVolume = (float)( -1.5 * delta/height);
                        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        if (moreListener != null) {
                            moreListener.onVolumeChange((int)(percentVolume*maxVolume));
                        }
                    }
                    dismissMessage(operation);
                }
                operation = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                float deltaX = event.getX() - mDownX;
                float deltaY = event.getY() - mDownY;
                float absDeltaX = Math.abs(deltaX);
                float absDeltaY = Math.abs(deltaY);
                if(absDeltaX > mSlop || absDeltaY > mSlop) {
                    if(!isShowing()) {
                        LogUtils.i("onTouchEvent ACTION_MOVE show");
                        show();
                    }
                    if(operation == 0) {
                        // decide scroll direction
                        if(absDeltaX >= absDeltaY) {
                            operation = 1;
                        } else {
                            // The left half of the view controls brightness and the right half
                            // controls volume.
                            if(mDownX < width / 2) {
                                operation = 2;
                            } else {
                                operation = 3;
                            }
                        }
                        showMessage(operation);
                    } else if(operation == 1) {
                        // Ten pixels of horizontal travel equal one second of seek.
                        showProgress(deltaX/10);
                    } else if(operation == 2) {
                        float percent = -deltaY / height;
                        onBrightnessSlide(percent);
                    } else {
                        float percent = (float)( -1.5 * deltaY/height);
                        onVolumeSlide(percent);
                    }
                    // Consumes the move once it passes the slop; smaller moves return false.
                    return true;
                }
                return false;
            default:
                break;
        }
        return true;
    }

    /**
     * Formats milliseconds as hh:mm:ss, with hours allowed past 24. Example: 3,725,000 ms is 3725
     * s, giving 01:02:05. The shared builder is cleared first so earlier results do not pile up.
     */
    private String formatTime(long timeMs) {
        long totalSeconds = timeMs / 1000;

        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours   = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
        return mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
    }
}
