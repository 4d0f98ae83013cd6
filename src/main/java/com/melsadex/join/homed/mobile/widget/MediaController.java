/*
 * Drives a video player's on-screen control overlay. It finds the control views inside a supplied
 * layout, mirrors the playback position into a seek bar of 10000 steps and into time labels, and
 * turns taps, drags and gesture slides into pause, seek, volume and brightness changes. Position
 * and duration are worked out per video type: from the player for VOD and lookback, from the
 * VideoSurface start and end for time-shift, and from the wall clock against the event item's
 * seconds for live TV. One Handler runs three messages: SHOW_PROGRESS refreshes the bar each
 * second, PRESENT_TIME checks each second for ad points, trial end, end marks and programme end,
 * and FADE_OUT hides the overlay. The message views, lock button and player must be set before
 * gestures, show or setOrientation run, because those use them without null checks.
 */
package com.melsadex.join.homed.mobile.widget;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.EventListObject;
import com.melsadex.join.homed.entity.MarkInfo;
import com.melsadex.join.homed.font.Icon;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.videoviewfragment.MoreListener;
import com.melsadex.join.mediaplayer.MediaControllerCallback;
import com.melsadex.join.mediaplayer.MediaPlayerControl;
import com.melsadex.join.mediaplayer.VideoSurface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Implements the player's controller callback, so the player reports buffering through onInfo and
 * asks for show and hide; everything else is driven by calls from the hosting screen.
 */
public class MediaController implements MediaControllerCallback {
	public static final String TAG = MediaController.class.getSimpleName();
	/**
	 * Milliseconds the overlay stays up after show() before FADE_OUT hides it.
	 */
	private static final int sDefaultTimeout = 3000;
	/**
	 * Message codes for mHandler; show() posts all three and handleMessage dispatches on them.
	 */
	private static final int FADE_OUT = 1;
	private static final int SHOW_PROGRESS = 2;
	private static final int PRESENT_TIME = 3;
	/**
	 * Seek bar range. A position maps to PROGRESS_MAX * position / duration, so 30 s of a 120 s
	 * video gives 2500.
	 */
	private static int PROGRESS_MAX = 10000;
	/**
	 * Video type codes compared with mVideoType; they choose how position, duration, labels and
	 * seeking are computed.
	 */
	public static int VideoType_VOD = 2;
	public static int VideoType_LOOKBACK = 3;
	public static int VideoType_TV = 1;
	public static int VideoType_TSTV = 4;
	public static int VideoType_TVBACK = 5;
	public static int LANDSCAPE = 1;			//是否为全屏状态；1：全屏    2：小屏
	public static int PORTRAIT = 2;
	/**
	 * Seconds subtracted from the UTC clock for live and time-shift calculations, so the live edge
	 * sits this far behind real time.
	 */
	private long TIME_DELAY = 0;
	/**
	 * Wall-clock seconds, less TIME_DELAY, at which live TV was paused; 0 means no pause is
	 * pending.
	 */
	private long pausetime = 0;
	/**
	 * True while the full overlay is up; hide() clears it and show() sets it, and the
	 * SHOW_PROGRESS loop checks it in landscape.
	 */
	private boolean mShowing=false;
	/**
	 * Set while the seek bar is being dragged; setProgress then returns early and neither loop
	 * reschedules itself.
	 */
	private boolean mDragging=false;
	/**
	 * While true, gestures and messages are ignored and show() only restarts the fade-out timer.
	 */
	public boolean mLocking=false;
	public boolean is_try_watch =false;
	/**
	 * Trial length in seconds; it is compared with millisecond positions as try_watch_time * 1000.
	 */
	private int try_watch_time = 60;
	private Context mContext;
	private MediaPlayerControl mPlayer;
	private View mControlView;
	private View mLoadingView;
	private MoreListener moreListener;
	private ISeekControlListener mSeekControlListener;
	private StateListener mMediaControllerListener;
	private Button mLockButton;
	private TextView mPauseButton;
	private TextView mPauseButtonOfPortalscreen;
	private TextView mNextButton;
	private TextView backButton;
	private HProgressBar mProgress;
	private TextView mTimeTextView;
	private TextView progressText;
	private TextView messageImg;
	private TextView messageText;

	private TextView markinfoView;

	private ImageView ad_pause;
	private AdImageSwitcher ad_pause_switcher;
	private ImageView ad_close,ad_angle;

	private int mVideoType = VideoType_VOD;

	private int Orientation = PORTRAIT;

	/**
	 * Formats absolute times for TV, TVBACK and time-shift labels; setTimeFormatter can replace
	 * it.
	 */
	private SimpleDateFormat mTimeFormatter = new SimpleDateFormat("HH:mm:ss");

	private AudioManager mAudioManager=null; 
	/**
	 * Maximum STREAM_MUSIC volume, used to scale and clamp volume slides.
	 */
	private int mMaxVolume; 
	/**
	 * Volume at the start of the current slide. onVolumeSlide adds to it, and DismissMessage(3)
	 * refreshes it, so each slide is relative to where the last one ended.
	 */
	private int originalVolume = -1;

	/**
	 * Window brightness baseline for brightness slides; a value below 0.01, such as the window
	 * default of -1, makes onBrightnessSlide read the system setting instead.
	 */
	private float originaBrightness = -1;

	private EventListObject.EventListItem eventItem = null;
	private MarkInfo markInfo=null;
	/**
	 * Read from the "jumpstart" preference; when true, PRESENT_TIME skips ahead once the first
	 * mark's end time is reached.
	 */
	private boolean passStart = false;
	/**
	 * Offset in seconds added to the position in seconds before it is compared with mark end
	 * times, and used as the trial start for live TV.
	 */
	private long startTime = 0;
	private long endTime = 900000000L;
	/**
	 * Set when a drag is clamped before an ad or the trial end; while it is true, PRESENT_TIME
	 * stops dropping ads that are already behind the position.
	 */
	boolean hasPass = false;
	/**
	 * When true, the next doPauseResume restarts playback from position 0 and clears it.
	 */
	public  boolean hasEnd = false;
	/**
	 * Pending mid-roll ads in playback order; only index 0 is checked against the position.
	 */
	public List <AdListResp.AdItem> mAdList = null;
	private TextView start_time,end_time;
	public boolean stopPlayViedo = false;
	/**
	 * When true, volume slides only update the displayed number and leave the system stream volume
	 * untouched.
	 */
	public boolean isPushScreenState = false;

	/**
	 * Builds the controller and leaves the overlay hidden until show() is called.
	 */
	public MediaController(Context context, View controlView, int type) {
		mContext = context;
		mControlView = controlView;
		mVideoType = type;
		mLocking = false;
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences settings_set = controlView.getContext().getSharedPreferences(Config.SP_KEY_SET, 0);
		passStart = settings_set.getBoolean("jumpstart", false);
		// mControlView must already be assigned here, because initControllerView reads the
		// brightness through its context, cast to an Activity.
		initControllerView(controlView);
		mControlView.setVisibility(View.GONE);
	}

	public void setEventItem(EventListObject.EventListItem item){
		eventItem = item;
	}
	public void setEndTime(long time){
		this.endTime = time;
	}
	public void setStartTime(long time){
		this.startTime = time;
	}
	public void setTryWatch(boolean _t_flag,int _try_time){
		this.is_try_watch = _t_flag;
		this.try_watch_time = _try_time;

	}

	/**
	 * Fills mAdList only when it is empty, so later calls do nothing. Items with an empty, "0" or
	 * "-1" insert time are skipped, as is any item whose time equals the last accepted one; for
	 * example "30","30","60","30" keeps 30, 60, 30.
	 */
	public void setAdList(List <AdListResp.AdItem> adLists) {
		if (mAdList == null || mAdList.size() == 0) {
			mAdList = new ArrayList<AdListResp.AdItem>();
			if (adLists != null && adLists.size() > 0) {
				// Starts at "-1", which is already rejected, so the first item with a usable time
				// is always accepted.
				String oldestime = "-1";
				Iterator<AdListResp.AdItem> iterator = adLists.iterator();
				while (iterator.hasNext()) {
					AdListResp.AdItem item = iterator.next();
					if(!TextUtils.isEmpty(item.insert_time) && !item.insert_time.equals("0") && !item.insert_time.equals("-1") && !item.insert_time.equals(oldestime)) {
						oldestime = item.insert_time;
						mAdList.add(item);
					}
				}
			}
		}
		System.out.println("mVideoAdList.size:"+mAdList.size());
	}
	/**
	 * Places mark dots on the bar as the fraction (mark start - starttime) / lenth, so start 1000,
	 * starttime 400 and lenth 1200 give 0.5. All three values must use the same unit. With lenth 0
	 * every dot stays at 0, and a non-numeric start time throws NumberFormatException.
	 */
	public void setMarkInfo(MarkInfo markinfo, long lenth,long starttime){
		this.markInfo = markinfo;
		List <MarkInfo.MarkItem> m_list = markinfo.getMark_list();
		float[] dots = new float[m_list.size()];
		if(lenth != 0L) {
			for(int i=0;i<m_list.size();i++){
				dots[i] = (float)((1.0*(Long.parseLong(m_list.get(i).getStart_time())-starttime))/lenth);
			}
		}
		if (null != mProgress) {
			mProgress.setDots(dots);
			mProgress.invalidate();
		}

	}
	/**
	 * Re-runs initControllerView, which finds the views again, re-registers their listeners and
	 * re-reads the volume and brightness baselines.
	 */
	public void setVideoType(int type){
		mVideoType = type;
		initControllerView(mControlView);
	}

	public void setTimeFormatter(SimpleDateFormat sdf) {
		mTimeFormatter = sdf;
	}

	@Override
	public void setLoadingView(View loading){
		// The loading view starts hidden; onInfo shows it on buffering start and writes the
		// buffered percentage into progressText.
		mLoadingView = loading;
		progressText = (TextView)loading.findViewById(R.id.progress_text);
		loading.setVisibility(View.GONE);
	}

	public void setTimeDelay(long time){
		// Logs the previous delay, before the new one is assigned.
		Log.i(TAG, "TIME_DELAY: "+TIME_DELAY);
		this.TIME_DELAY = time;
	}

	public void setPauseAd(ImageView view){
		this.ad_pause = view;
	}

	/**
	 * Hides the pause ad together with its close and corner icons and resets its image; click,
	 * hide and resume use the same sequence.
	 */
	public void closePauseAd(){
		if(ad_pause_switcher != null && ad_pause_switcher.getVisibility() == View.VISIBLE) {
			ad_pause_switcher.setVisibility(View.GONE);
			ad_close.setVisibility(View.GONE);
			ad_angle.setVisibility(View.GONE);
			ad_pause_switcher.resetImage();
		}
	}

	/**
	 * The close icon's listener hides the pause ad the same way closePauseAd does.
	 */
	public void setPauseAdSwitcher(AdImageSwitcher view, ImageView close, ImageView angel){
		this.ad_pause_switcher = view;
		this.ad_close = close;
		this.ad_angle = angel;
		this.ad_close .setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ad_pause_switcher != null && ad_pause_switcher.getVisibility() == View.VISIBLE) {
					ad_pause_switcher.setVisibility(View.GONE);
					ad_close.setVisibility(View.GONE);
					ad_angle.setVisibility(View.GONE);
					ad_pause_switcher.resetImage();
				}
			}
		});
	}

	/**
	 * Switches the overlay between the small-screen and full-screen layouts. Small screen shows
	 * the combined time label and the portrait pause button, and hides lock, separate start and
	 * end labels, and, for VOD or lookback, the main pause and next buttons. Full screen shows the
	 * opposite set with translucent bar backgrounds.
	 */
	public void setOrientation(int flag){
		Orientation=flag;
		if(Orientation == PORTRAIT) {
			if(mVideoType == VideoType_LOOKBACK || mVideoType == VideoType_VOD) {
				mPauseButton.setVisibility(View.GONE);
				mNextButton.setVisibility(View.GONE);
			}
			mLockButton.setVisibility(View.GONE);
			mTimeTextView.setVisibility(View.VISIBLE);
			start_time.setVisibility(View.GONE);
			end_time.setVisibility(View.GONE);
			if(mPauseButtonOfPortalscreen != null) {
				mPauseButtonOfPortalscreen.setVisibility(View.VISIBLE);
			}
			// messageImg's parent must be a LinearLayout with margin params; its top margin is 50
			// dp in small screen and 90 dp in full screen.
			LinearLayout layout1 = (LinearLayout)messageImg.getParent();
			ViewGroup.MarginLayoutParams linearParams =(ViewGroup.MarginLayoutParams)layout1.getLayoutParams();
		    linearParams.topMargin = (int)Config.dp2px(50);
		    layout1.setLayoutParams(linearParams);	
			mControlView.findViewById(R.id.control_top).setBackground(mContext.getResources().getDrawable(R.drawable.portalplayer_backgroundtop));
			mControlView.findViewById(R.id.control_bottom).setBackground(mContext.getResources().getDrawable(R.drawable.portalplayer_backgroundbottom));						
		}else {
			mPauseButton.setVisibility(View.VISIBLE);
			mTimeTextView.setVisibility(View.GONE);
			start_time.setVisibility(View.VISIBLE);
			end_time.setVisibility(View.VISIBLE);
			if(mVideoType == VideoType_LOOKBACK || mVideoType == VideoType_VOD){
				// The next button's tag "1" marks that a next item exists; the tag must be
				// non-null for VOD and lookback or this throws.
				if(mNextButton.getTag().toString().equals("1"))
					mNextButton.setVisibility(View.VISIBLE);
				else
					mNextButton.setVisibility(View.GONE);
			}
			mLockButton.setVisibility(View.VISIBLE);
			if(mPauseButtonOfPortalscreen != null) {
				mPauseButtonOfPortalscreen.setVisibility(View.GONE);
			}
			LinearLayout layout1 = (LinearLayout)messageImg.getParent();
			ViewGroup.MarginLayoutParams linearParams =(ViewGroup.MarginLayoutParams)layout1.getLayoutParams();
		    linearParams.topMargin = (int)Config.dp2px(90);
		    layout1.setLayoutParams(linearParams);		    
		    
			mControlView.findViewById(R.id.control_top).setBackgroundColor(Color.parseColor("#80000000"));
			mControlView.findViewById(R.id.control_bottom).setBackgroundColor(Color.parseColor("#80000000"));
		}
	}
	public void setMessageView(TextView img,TextView text){
		// The icon typeface is applied because messageImg shows glyphs taken from string
		// resources.
		Icon.applyTypeface(img);
		messageImg = img;
		messageText = text;
		messageImg.setVisibility(View.GONE);
		messageText.setVisibility(View.GONE);
	}
	public void setLockButton(final Button BtnLock)
	{
		Icon.applyTypeface(BtnLock.getContext() , BtnLock.getPaint());
		mLockButton=BtnLock;
		mLockButton.setOnClickListener(mLockListener);
	}
	public void setMoreListenner(MoreListener l){
		moreListener = l;
	}
	public void setSeekControlListener(ISeekControlListener l) {
		mSeekControlListener = l;
	}
	public void setMediaControllerListener(StateListener l) {
		mMediaControllerListener = l;
	}

	/**
	 * Returns the duration in milliseconds. VOD and lookback ask the player, time-shift uses
	 * VideoSurface end minus start, and TV or TVBACK use the event's second times times 1000, so a
	 * 3600 s programme gives 3600000. A missing player, a missing event or a non-positive span
	 * gives 0.
	 */
	public long getDuration() {
		if (mPlayer == null) {
			return 0L;
		}
		if(mVideoType == VideoType_VOD ||mVideoType == VideoType_LOOKBACK){
			return mPlayer.getDuration();
		}else if (mPlayer instanceof VideoSurface && mVideoType == VideoType_TSTV) {
			VideoSurface mp = (VideoSurface) mPlayer;
			System.out.println("getDuration, mp.getEndTime(): " + mp.getEndTime() + "...   mp.getStartTime():  "  + mp.getStartTime());
			return mp.getEndTime() - mp.getStartTime();
		}else if ((mVideoType == VideoType_TV||mVideoType == VideoType_TVBACK) && eventItem != null) {
			long time = eventItem.getEnd_time()*1000L - eventItem.getStart_time()*1000L;
			if(time > 0)
				return time;
		}
		return 0L;
	}
	
	/**
	 * newposition is in milliseconds from the start. VOD, lookback and TVBACK seek to it directly,
	 * time-shift adds the VideoSurface start to get an absolute time, and live TV is not seeked
	 * here. onSeek gets true when the target is ahead of the position the player reports right
	 * after the seek call.
	 */
	protected void seekTo(long newposition) {
		if(mPlayer == null) {
			return;
		}
		if(mVideoType == VideoType_VOD || mVideoType == VideoType_LOOKBACK || mVideoType == VideoType_TVBACK){
			mPlayer.seekTo((int)newposition);
			if(moreListener != null){
				moreListener.onSeek(newposition > mPlayer.getCurrentPosition());
			}
		}
		if (mPlayer instanceof VideoSurface && mVideoType == VideoType_TSTV) {
			VideoSurface mp = (VideoSurface) mPlayer;
			mp.seekTo(mp.getStartTime() + newposition);
			if(moreListener != null){
				moreListener.onSeek(mp.getStartTime() + newposition > mPlayer.getCurrentPosition());
			}
		}
	}
	/**
	 * Rewrites the time labels for a position in milliseconds while dragging, using the same
	 * per-type formats as setProgress without moving the player.
	 */
	protected void updateCurrentTime(long newposition) {
		if(mPlayer == null) {
			return;
		}
		if (mTimeTextView != null) {
			System.err.println("--------------zz: updateCurrentTime mVideoType:" + mVideoType);
			if(mVideoType == VideoType_VOD ||mVideoType == VideoType_LOOKBACK){
				String current = stringForTime((int)newposition);
				String duration = stringForTime((int)getDuration());
				String textStr1 = "<font color='#FFFFFF'>"+current+"/</font>";
				String textStr2 = "<font  color='#929292'>"+duration+"</font>";			
				mTimeTextView.setText(Html.fromHtml(textStr1+textStr2));
				start_time.setText(current);
				end_time.setText(duration);
				System.out.println("--------------------zz: drag");
			}
			if (mVideoType == VideoType_TVBACK&& eventItem!=null) {
				// TVBACK positions are offsets from the event start, so the label shows event
				// start plus the offset as a clock time.
				String current = mTimeFormatter.format(new Date(eventItem.getStart_time()*1000L + newposition));
				String endString = mTimeFormatter.format(new Date(eventItem.getEnd_time()*1000L));
				mTimeTextView.setText(current+"/"+endString);
			}
			if (mPlayer instanceof VideoSurface && mVideoType == VideoType_TSTV && eventItem!=null) {
				VideoSurface mp = (VideoSurface)mPlayer;
				String currentString = mTimeFormatter.format(new Date(mp.getStartTime() + newposition));
				String durationString = mTimeFormatter.format(new Date(mp.getEndTime()));
				String textStr2 = "<font  color='#CCCCCC'>"+currentString+"/"+durationString+"</font>";
				mTimeTextView.setText(Html.fromHtml(textStr2));
				mTimeTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			}
			// For live TV, the label shows the programme's start and end times rather than the
			// dragged position.
			if (mPlayer instanceof VideoSurface && mVideoType == VideoType_TV && eventItem!=null) {
				String currentString = TimeHelper.getTimeString_b(eventItem.getStart_time());
				String durationString = TimeHelper.getTimeString_b(eventItem.getEnd_time());
				String textStr2 = "<font  color='#CCCCCC'>"+currentString+"/"+durationString+"</font>";
				mTimeTextView.setText(Html.fromHtml(textStr2));
				mTimeTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				start_time.setText(currentString);
				end_time.setText(durationString);
			}
		}
	}

	/**
	 * Returns milliseconds from the start of the content. Live TV derives it from the clock: UTC
	 * 10000 s, delay 30 s and event start 9000 s give 970000.
	 */
	public long getCurrentPosition() {
		if (mPlayer == null) {
			return 0L;
		}
		if(mVideoType == VideoType_VOD ||mVideoType == VideoType_LOOKBACK){
			return mPlayer.getCurrentPosition();
		}else if (mPlayer instanceof VideoSurface && mVideoType == VideoType_TSTV) {
			VideoSurface mp = (VideoSurface) mPlayer;
			return mp.getPresentTime()-mp.getStartTime();
		}else if (mVideoType == VideoType_TVBACK && eventItem!=null) {
			return mPlayer.getCurrentPosition();
		}else if (mVideoType == VideoType_TV && eventItem!=null){
			return (TimeHelper.getUTCtime()-TIME_DELAY-eventItem.getStart_time())*1000L;
		}
		return 0L;
	}

	public boolean isLocking()
	{
		return mLocking;
	}

	public boolean isDraging()
	{
		return mDragging;
	}

	/**
	 * percent is a fraction of the maximum volume added to the slide's baseline. With max 15 and
	 * baseline 7, 0.4 adds 6 to give 13, and -0.6 gives -9, which clamps to 0. The cast truncates
	 * toward zero.
	 */
	public void onVolumeSlide(float percent)
	{
		System.out.println("11111,onVolumeSlide,percent="+percent);
		if(mLocking)
			return;
		int mVolume=originalVolume;
		
	    // Clamps the baseline first, because it is -1 if never read and may exceed a changed
	    // maximum.
	    if(mVolume<0)   
	    	mVolume=0;
	    if(mVolume>mMaxVolume)
	    	mVolume=mMaxVolume;
	    
	    //volume控制音量  
        int volume = (int)(percent * mMaxVolume);
        
        mVolume+=volume;
	    if ( mVolume > mMaxVolume ) {
	    	mVolume = mMaxVolume;
	    } else if(mVolume<0) {
	    	mVolume = 0;
	    }

		if(!isPushScreenState)
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, 0);

		messageText.setText(""+mVolume);
		messageText.setVisibility(View.VISIBLE);
		messageImg.setText(mContext.getResources().getString(R.string.icon_videoview_voice));
		messageImg.setVisibility(View.VISIBLE);		
	}

	/**
	 * percent is added to the brightness baseline on the window's 0 to 1 scale and clamped to 0.01
	 * to 1, so 0.5 plus 0.3 shows 80. A baseline below 0.01 is read from the system setting (0 to
	 * 255) and becomes 0 if that setting is missing.
	 */
	public void onBrightnessSlide(float percent)
	{
		System.out.println("11111,onBrightnessSlide,percent="+percent);
		if(mLocking)
			return;
		float mBrightness = originaBrightness;
		if(mBrightness<0.01f)
		{
			int value=0;
			ContentResolver contentResolver = mControlView.getContext().getContentResolver();	
			try {
			    value = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
			} catch (Settings.SettingNotFoundException e) {
			}
			mBrightness = (float)value / 255;  //亮度范围0-255  
		}
		
		// Brightness is applied to the hosting Activity's window only, so it does not change the
		// system setting.
		WindowManager.LayoutParams lpa = ((Activity) mControlView.getContext()).getWindow().getAttributes();		

		lpa.screenBrightness = (float) percent+mBrightness;
		if (lpa.screenBrightness > 1.0f)  
			lpa.screenBrightness = 1.0f;	
		else if (lpa.screenBrightness < 0.01f)  
			lpa.screenBrightness = 0.01f;
		
		((Activity) mControlView.getContext()).getWindow().setAttributes(lpa);

		messageImg.setText(mContext.getResources().getString( R.string.icon_videoview_light));
		messageImg.setVisibility(View.VISIBLE);
		messageText.setVisibility(View.VISIBLE);

		messageText.setText(""+(int)(100*lpa.screenBrightness));
	}
	/**
	 * Toggles play and pause. Pausing live TV records pausetime; resuming more than 120 s later
	 * hands off to time-shift at offset pausetime minus event start in seconds instead of
	 * restarting live. The pause ad appears only in full screen. Afterwards hasEnd forces a
	 * restart from 0 whichever branch ran.
	 */
	public void doPauseResume() {
		if(mPlayer == null) {
			return;
		}
		if (mPlayer.isPlaying()){
			mPlayer.pause();
			if(moreListener != null){
				moreListener.onPause();
			}
			if (mVideoType == VideoType_TV) {
				pausetime = System.currentTimeMillis()/1000 - TIME_DELAY;
			}
			System.out.println("------pausetime:　"+TimeHelper.getDateTimeString_c(pausetime));
			if(ad_pause_switcher != null && ad_pause_switcher.getVisibility() == View.GONE && Orientation == LANDSCAPE) {
				ad_pause_switcher.setVisibility(View.VISIBLE);
				ad_close.setVisibility(View.VISIBLE);
				ad_angle.setVisibility(View.VISIBLE);
			}
		} else {
			if(ad_pause_switcher != null && ad_pause_switcher.getVisibility() == View.VISIBLE) {
				ad_pause_switcher.setVisibility(View.GONE);
				ad_close.setVisibility(View.GONE);
				ad_angle.setVisibility(View.GONE);
				ad_pause_switcher.resetImage();
			}
			if (mVideoType == VideoType_TV) {
				// after a long pause the live channel continues as time-shift from the pause point
				if(moreListener != null && eventItem!=null && pausetime != 0L && System.currentTimeMillis()/1000 - TIME_DELAY - pausetime > 120){
					moreListener.goTSPlay(pausetime - eventItem.getStart_time());
				} else {
					mPlayer.start();
					if(moreListener != null){
						moreListener.onStart();
					}

				}
				// Cleared so that a later resume is not measured against an old pause.
				pausetime = 0;
			} else {
				mPlayer.start();
				if (moreListener != null) {
					moreListener.onStart();
				}
			}
		}
		if(hasEnd) {
			mPlayer.seekTo(0);
			mPlayer.start();
			hasEnd = false;
		}
		updatePausePlay();
	}
	public void pause() {
		pause(true);
	}
	/**
	 * Pauses only if playing. When hideAdPause is true, the pause ad is shown in full screen;
	 * PRESENT_TIME passes false when pausing for a mid-roll so the pause ad does not appear under
	 * it.
	 */
	public void pause(boolean hideAdPause) {
		if(mPlayer == null) {
			return;
		}
		if (mPlayer.isPlaying()) {
			mPlayer.pause();
			if (moreListener != null) {
				moreListener.onPause();
			}
			if (hideAdPause && ad_pause_switcher != null && ad_pause_switcher.getVisibility() == View.GONE && Orientation == LANDSCAPE) {
				ad_pause_switcher.setVisibility(View.VISIBLE);
				ad_close.setVisibility(View.VISIBLE);
				ad_angle.setVisibility(View.VISIBLE);
			}
		}
		updatePausePlay();
	}
	/**
	 * Captures the volume and brightness baselines, then finds and wires the buttons, progress bar
	 * and labels in v. Drag handling is attached only when the progress bar is a SeekBar, and its
	 * max is always set to PROGRESS_MAX.
	 */
	private void initControllerView(View v) {
		mAudioManager=(AudioManager)v.getContext().getSystemService(Context.AUDIO_SERVICE);
		mMaxVolume=mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);		
		originalVolume=mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Requires the control view's context to be an Activity; otherwise the cast throws.
		originaBrightness =((Activity) mControlView.getContext()).getWindow().getAttributes().screenBrightness; 
		mPauseButton = (TextView )v.findViewById(R.id.video_pause);
		Icon.applyTypeface(mPauseButton);
		mPauseButton.setOnClickListener(mPauseListener);

		if (mVideoType == VideoType_LOOKBACK || mVideoType == VideoType_VOD) {
			// The portrait pause button is looked up only for VOD and lookback, and every later
			// use checks it for null.
			mPauseButtonOfPortalscreen = (TextView)v.findViewById(R.id.video_pause_portalscreen);
			Icon.applyTypeface(mPauseButtonOfPortalscreen);
			mPauseButtonOfPortalscreen.setOnClickListener(mPauseListener);
		}

		mNextButton = (TextView )v.findViewById(R.id.video_next);
		Icon.applyTypeface(mNextButton);
		mNextButton.setOnClickListener(mNextListener);
		
		
		backButton = (TextView)v.findViewById(R.id.video_back);
		if (backButton != null) {
			Icon.applyTypeface(backButton);
			backButton.setOnClickListener(backListener);
		}
		markinfoView=(TextView)v.findViewById(R.id.videoview_movie_markinfo);
		mProgress = (HProgressBar) v.findViewById(R.id.video_seek);
		if (mProgress != null) {
			if (mProgress instanceof SeekBar) {
				mProgress.setEnabled(false);
				SeekBar seeker = (SeekBar) mProgress;
				seeker.setEnabled(true);
				seeker.setOnSeekBarChangeListener(mSeekListener);
			}
			mProgress.setMax(PROGRESS_MAX);
		}

		mTimeTextView = (TextView)v.findViewById(R.id.video_time);
		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
		start_time=(TextView)v.findViewById(R.id.start_time);
		end_time=(TextView)v.findViewById(R.id.end_time);
	}
	/**
	 * Shared buffer for stringForTime; its length is reset on each call, so each result is copied
	 * out as a new String.
	 */
	StringBuilder mFormatBuilder;
	Formatter mFormatter;
	/**
	 * Toggles the lock. Unlocking restores the overlay, and locking hides it; while locked, show()
	 * only re-arms the fade-out.
	 */
	private View.OnClickListener mLockListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(mLocking)
			{
				System.out.println("mLockListener,locking==true");
				mLocking=false;
				mLockButton.setText(mContext.getResources().getString(R.string.icon_videoview_unlock));
				show();
			}
			else
			{
				System.out.println("mLockListener,locking==false");
				mLocking=true;
				mLockButton.setText(mContext.getResources().getString(R.string.icon_videoview_lock));
				hide();			
			}		
		}
	};
	/**
	 * In full screen the back button asks the listener to change the screen mode; in small screen
	 * it goes back in the Activity.
	 */
	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			System.out.println("Ori: "+Orientation);
			if (Orientation == LANDSCAPE)
				moreListener.onScreenChanged();
			else 
				((Activity)mControlView.getContext()).onBackPressed();
		}
	};
	private View.OnClickListener mNextListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// false marks a user tap; the end-mark skip in PRESENT_TIME passes true.
			moreListener.onNextClick(false);
		}
	};
	/**
	 * Toggles play or pause, then show restarts the 3 s fade-out so the overlay stays up after the
	 * tap.
	 */
	private View.OnClickListener mPauseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			stopPlayViedo = !stopPlayViedo;

			doPauseResume();
			show(sDefaultTimeout);
		}
	};
	/**
	 * In small screen the root stays visible with only the top bar and back button, on a
	 * transparent background; center, bottom and title become INVISIBLE so the layout keeps its
	 * space. Full screen hides the root entirely. The listener is told only if the overlay was
	 * showing, and the pause ad is hidden only when its switcher's flag is set.
	 */
	@Override
	public void hide() {
		mLockButton.setVisibility(View.GONE);
		if(Orientation==PORTRAIT)
		{
			mControlView.setVisibility(View.VISIBLE);
			mControlView.findViewById(R.id.control_top).setVisibility(View.VISIBLE);
			mControlView.findViewById(R.id.control_top).setBackgroundColor(Color.TRANSPARENT);
			mControlView.findViewById(R.id.control_center).setVisibility(View.INVISIBLE);
			mControlView.findViewById(R.id.control_bottom).setVisibility(View.INVISIBLE);
			mControlView.findViewById(R.id.video_back).setVisibility(View.VISIBLE);
			mControlView.findViewById(R.id.video_name).setVisibility(View.INVISIBLE);
		}
		else
			mControlView.setVisibility(View.GONE);
		if (mShowing) {
			try {
				mHandler.removeMessages(SHOW_PROGRESS);
			} catch (IllegalArgumentException ex) {
				Log.w("MediaController", "already removed");
			}
			mShowing = false;
			if (mMediaControllerListener != null) {
				mMediaControllerListener.onVisibilityChange(mShowing);
			}
		}
		if(ad_pause_switcher != null && ad_pause_switcher.flag && ad_pause_switcher != null && ad_pause_switcher.getVisibility() == View.VISIBLE) {
			ad_pause_switcher.setVisibility(View.GONE);
			ad_close.setVisibility(View.GONE);
			ad_angle.setVisibility(View.GONE);
			ad_pause_switcher.resetImage();
		}
	}

	@Override
	public void show() {
		show(sDefaultTimeout);
	}

	/**
	 * When locked, only the lock button (full screen) and the fade-out timer are handled.
	 * Otherwise the hidden parts are restored, with the background chosen by orientation. Pending
	 * SHOW_PROGRESS and PRESENT_TIME messages are removed and resent at once, so each show
	 * restarts both loops without duplicating them. A timeout of 0 leaves the overlay up with no
	 * fade-out.
	 */
	@Override
	public void show(int timeout) {
		System.out.println("show()");
		if(Orientation==LANDSCAPE)
			mLockButton.setVisibility(View.VISIBLE);
		if(mLocking)
		{
			System.out.println("show(),mLocking==true");
			Message msg = mHandler.obtainMessage(FADE_OUT);		
			mHandler.removeMessages(FADE_OUT);
			mHandler.sendMessageDelayed(msg, timeout);
			return;
		}
		if (!mShowing) {
			System.out.println("show(),mLocking==false");
			mControlView.setVisibility(View.VISIBLE);
			if (Orientation == PORTRAIT) {
				mControlView.findViewById(R.id.control_top).setBackground(mContext.getResources().getDrawable(R.drawable.portalplayer_backgroundtop));
				mControlView.findViewById(R.id.control_bottom).setBackground(mContext.getResources().getDrawable(R.drawable.portalplayer_backgroundbottom));
			} else {
				mControlView.findViewById(R.id.control_top).setBackgroundColor(Color.parseColor("#80000000"));
				mControlView.findViewById(R.id.control_bottom).setBackgroundColor(Color.parseColor("#80000000"));
			}
			mControlView.findViewById(R.id.control_center).setVisibility(View.VISIBLE);
			mControlView.findViewById(R.id.control_bottom).setVisibility(View.VISIBLE);
			mControlView.findViewById(R.id.video_name).setVisibility(View.VISIBLE);

			mShowing = true;
			setProgress();
			if (mMediaControllerListener != null) {
				mMediaControllerListener.onVisibilityChange(mShowing);
			}
		}

		updatePausePlay();
		mHandler.removeMessages(SHOW_PROGRESS);
		mHandler.sendEmptyMessage(SHOW_PROGRESS);
		mHandler.removeMessages(PRESENT_TIME);
		mHandler.sendEmptyMessage(PRESENT_TIME);
		Message msg = mHandler.obtainMessage(FADE_OUT);
		if (timeout != 0) {
			mHandler.removeMessages(FADE_OUT);
			mHandler.sendMessageDelayed(msg, timeout);
		}
		
	}
	@Override
	public void setMediaPlayer(MediaPlayerControl player) {
		// Refreshes the pause icon at once so it matches the new player's state.
		mPlayer = player;
		updatePausePlay();		
	}
	/**
	 * Shows the pause glyph while the player is playing and the play glyph otherwise; the portrait
	 * button uses a literal glyph for the playing state.
	 */
	private void updatePausePlay() {
		if (mControlView == null || mPauseButton == null) {
			return;
		}
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPauseButton.setText(mContext.getResources().getString(R.string.icon_videoview_pause));
			if (mPauseButtonOfPortalscreen != null) {
				mPauseButtonOfPortalscreen.setText("\u4eaa");
			}
		} else {
			mPauseButton.setText(mContext.getResources().getString( R.string.icon_videoview_play));
			if (mPauseButtonOfPortalscreen != null) {
				mPauseButtonOfPortalscreen.setText(mContext.getResources().getString( R.string.icon_video_paly_start));
			}
		}
	}

	@Override
	public void setEnabled(boolean inPlaybackState) {
		
	}
	public void GoTSplay()
	{
		if(mLocking)
			return;
	}
	@Override
	public boolean isShowing() {
		return mShowing;
	}

	/**
	 * Starts a gesture message. Operations 1 and 4 are seeks and start drag tracking, so position
	 * updates pause until DismissMessage; 2 is brightness and 3 is volume. Any other value only
	 * shows the views with their current text.
	 */
	public void ShowMessage(int operation)
	{
		if(mLocking || mPlayer == null)
			return;
		switch (operation) {
		case 1:	
		case 4:
			messageImg.setText(mContext.getResources().getString(R.string.icon_rcontrol_back));
			messageText.setText("0%");
			mSeekListener.onStartTrackingTouch(mProgress);
			break;
		case 2:
			messageImg.setText(mContext.getResources().getString( R.string.icon_videoview_light));
			messageText.setText("");
			break;
		case 3:
			messageImg.setText(mContext.getResources().getString(R.string.icon_videoview_voice));
			messageText.setText("");
			break;
		}
		messageImg.setVisibility(View.VISIBLE);
		messageText.setVisibility(View.VISIBLE);
	}
	/**
	 * Ends a gesture. Seeks (1 and 4) commit through onStopTrackingTouch, while brightness (2) and
	 * volume (3) refresh their baselines so the next slide starts from the current level.
	 */
	public void DismissMessage(int operation)
	{
		if(mLocking)
			return;
		messageImg.setVisibility(View.GONE);
		messageText.setVisibility(View.GONE);
		if(operation==1 || operation==4)
		{
			mSeekListener.onStopTrackingTouch(mProgress);
		}
		else
		if(operation==2)
		{
			originaBrightness =((Activity) mControlView.getContext()).getWindow().getAttributes().screenBrightness; 
		}
		else
		if(operation==3)
		{
			if (!isPushScreenState)
				originalVolume=mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		}
	}
	/**
	 * Moves the previewed position by percent seconds: 60000 ms plus a slide of 30 gives 90000,
	 * which is 7500 on a 120000 ms video. A target past the end becomes duration minus 1000, then
	 * anything negative becomes 0. The value goes to the seek listener as a user change, so only
	 * the labels move; the player seeks when DismissMessage ends the drag.
	 */
	public void showProgress(float percent)
	{
		Log.i(TAG, "percent:"+percent);
		if(mLocking)
			return;
		// A zero duration would divide by zero below, so there is nothing to preview.
		if (getDuration() == 0) {
			return;
		}
		if (Orientation == LANDSCAPE) {
			mHandler.removeMessages(SHOW_PROGRESS);
		}
		long currentPosition = getCurrentPosition();
		long duration = getDuration();
		// each unit of the slide moves the position by one second
		currentPosition += (long)(1000*percent);
		Log.i(TAG, "currentPosition:"+currentPosition);
		if(currentPosition > duration) {
			currentPosition = duration - 1000;
		}
		if(currentPosition < 0)
			currentPosition = 0;
		int currentPercent = (int)(PROGRESS_MAX * currentPosition / duration);
		mProgress.setProgress(currentPercent);
		mSeekListener.onProgressChanged(mProgress, currentPercent, true);
		
		Log.i(TAG, "currentPercent:"+currentPercent);
		if (percent >= 0)
			messageImg.setText(mContext.getResources().getString(R.string.icon_rcontrol_seek));
		else
			messageImg.setText(mContext.getResources().getString(R.string.icon_rcontrol_back));
		if(mVideoType == VideoType_TSTV){
			// Casts without a type check, so a time-shift controller must be given a VideoSurface
			// player.
			VideoSurface mp = (VideoSurface)mPlayer;
			String current = mTimeFormatter.format(new Date(mp.getStartTime() + getDuration() * currentPercent / PROGRESS_MAX));
			String duration1 = mTimeFormatter.format(new Date(mp.getStartTime() + getDuration()));
			messageText.setText(current+"/"+duration1);
		} else if ((mVideoType == VideoType_TV||mVideoType == VideoType_TVBACK) && eventItem!=null) {
			String current = mTimeFormatter.format(new Date(eventItem.getStart_time()*1000L + getDuration() * currentPercent / PROGRESS_MAX));
			String duration1 = mTimeFormatter.format(new Date(eventItem.getStart_time()*1000L + getDuration()));
			messageText.setText(current+"/"+duration1);
		} else {
			messageText.setText(stringForTime(getDuration() * currentPercent / PROGRESS_MAX) + "/" 
					+ stringForTime(getDuration()));
		}

	}
	/**
	 * Updates the bar and labels from the player and returns the position in milliseconds, or 0
	 * without a player or while dragging. Live TV fills the bar from the clock: event 9000 to
	 * 12600 s with clock minus delay at 10800 gives 5000. VOD and lookback map the buffer
	 * percentage to the secondary bar, so 45 becomes 4500.
	 */
	protected int setProgress() {
		if (mPlayer == null || mDragging) {
			return 0;
		}
		long position = getCurrentPosition();
		long duration = getDuration();
		Log.d(TAG, "---------------zz  setProgress mVideoType:"+mVideoType);
		if (mProgress != null) {
			if (duration > 0 && mVideoType != VideoType_TV) {
				long pos = PROGRESS_MAX * position / duration;
				mProgress.setProgress((int) pos);
			} else if (mVideoType == VideoType_TV && eventItem!=null) {
				long starttime=eventItem.getStart_time();
				long total = eventItem.getEnd_time()-starttime;
				long now = TimeHelper.getUTCtime()-TIME_DELAY - starttime;
				mProgress.setProgress((int) (PROGRESS_MAX * now / total));
			}
			if (mVideoType == VideoType_VOD || mVideoType == VideoType_LOOKBACK) {
				int percent = mPlayer.getBufferPercentage();
				System.out.println("mProgress-" + percent);	
				mProgress.setSecondaryProgress(PROGRESS_MAX * percent / 100);
			} else if (mPlayer instanceof VideoSurface && mVideoType == VideoType_TSTV && duration > 0) {
		    	VideoSurface mp = (VideoSurface)mPlayer;
		    	long starttime = mp.getStartTime()/1000;
		    	long total = getDuration()/1000;
		    	long now = TimeHelper.getUTCtime()-TIME_DELAY - starttime;
			    	// When playback is ahead of the live point, this returns the live offset in
			    	// seconds and skips the secondary bar and the label updates.
			    	if (position/1000 > now)
			    		return (int)now;
		    	mProgress.setSecondaryProgress((int) (PROGRESS_MAX * now / total));
		    }
		}

		if((mVideoType == VideoType_VOD ||mVideoType == VideoType_LOOKBACK) && mTimeTextView!=null){
			String currentString = stringForTime(position);
			String durationString = stringForTime(duration);
			String textStr1 = "<font color='#FFFFFF'>"+currentString+"/</font>";
			String textStr2 = "<font  color='#929292'>"+durationString+"</font>";
			mTimeTextView.setText(Html.fromHtml(textStr1+textStr2));
			start_time.setText(currentString);
			end_time.setText(durationString);
			mTimeTextView.setGravity(Gravity.TOP | Gravity.LEFT);
		}

		if (mVideoType == VideoType_TVBACK && mTimeTextView!=null && eventItem!=null) {
			String current = mTimeFormatter.format(new Date(eventItem.getStart_time()*1000L + position));
			String endString = mTimeFormatter.format(new Date(eventItem.getEnd_time()*1000L));
			mTimeTextView.setText(current+"/"+endString);
			start_time.setText(current);
			end_time.setText(endString);
		}
		if (mPlayer instanceof VideoSurface && mVideoType == VideoType_TSTV) {
			VideoSurface mp = (VideoSurface)mPlayer;
			if (mTimeTextView!=null && eventItem!=null) {
				String currentString = mTimeFormatter.format(new Date(mp.getPresentTime()));
				String durationString = mTimeFormatter.format(new Date(mp.getEndTime()));
				String textStr2 = "<font  color='#CCCCCC'>"+currentString+"/"+durationString+"</font>";
				mTimeTextView.setText(Html.fromHtml(textStr2));
				mTimeTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				start_time.setText(currentString);
				end_time.setText(durationString);
			}
		}
		if (mPlayer instanceof VideoSurface && mVideoType == VideoType_TV && eventItem!=null) {
			String currentString = TimeHelper.getTimeString_b(eventItem.getStart_time());
			String durationString = TimeHelper.getTimeString_b(eventItem.getEnd_time());
			String textStr2 = "<font  color='#CCCCCC'>"+currentString+"/"+durationString+"</font>";
			mTimeTextView.setText(Html.fromHtml(textStr2));
			mTimeTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			start_time.setText(currentString);
			end_time.setText(durationString);
		}
		return (int) position;

	}
	/**
	 * Formats milliseconds as HH:MM:SS without wrapping hours, so 3725000 becomes 01:02:05;
	 * negative input gives negative fields.
	 */
	private String stringForTime(long timeMs) {
		long totalSeconds = timeMs / 1000;

		long seconds = totalSeconds % 60;
		long minutes = (totalSeconds / 60) % 60;
		long hours = totalSeconds / 3600;

		mFormatBuilder.setLength(0);
		return mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
	}
	
	/**
	 * Shows the loading view with the buffered percentage when buffering starts and hides it when
	 * buffering ends, telling the listener in both cases; other codes are only logged.
	 */
	@Override
	public void onInfo(int what, int extra) {
		Log.d(TAG, "onInfo what="+what+", extra="+extra);
		switch (what) {
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				// buffering started
				if (mLoadingView != null) {
					if (mLoadingView.getVisibility() != View.VISIBLE) {
						mLoadingView.setVisibility(View.VISIBLE);
					}
					if (progressText != null) {
						progressText.setText("已加载"+extra+"%");
					}
				}
				if (moreListener!= null) {
					moreListener.onStartLoading();
				}
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				// buffering finished
				if (mLoadingView != null) {
					mLoadingView.setVisibility(View.GONE);
				}
				if (moreListener!= null) {
					moreListener.onStopLoading();
				}
				break;
		}
	}
	
	@Override
	public void onBuffering(int percent) {
	}
	
	/**
	 * Receives the overlay's visibility each time show or hide actually changes it.
	 */
	public interface StateListener {
		void onVisibilityChange(boolean visible);
	}
	
	/**
	 * Turns bar drags, and seek gestures routed through ShowMessage and DismissMessage, into
	 * previews while moving and one seek at release.
	 */
	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			// A one-hour timeout keeps the overlay up for the whole drag.
			show(3600000);
			mDragging = true;
			// Remove these messages to avoid interference from finger
			// movements.
			if (Orientation == LANDSCAPE) {
				mHandler.removeMessages(SHOW_PROGRESS);
			}
			mHandler.removeMessages(PRESENT_TIME);

			if (mSeekControlListener != null && Orientation == LANDSCAPE) {
				mSeekControlListener.onSeekBegin();
			}
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			if (!fromuser) {
				return;
			}
			long duration = getDuration();
			long newposition = (duration * progress) / PROGRESS_MAX;
			//update start text
			updateCurrentTime(newposition);
			if (Orientation == PORTRAIT) {
				return;
			}
			int width = bar.getWidth() - bar.getPaddingLeft()- bar.getPaddingRight();
			int pos = bar.getPaddingLeft() + (bar.getProgress()*width/bar.getMax());
			int[] xy= new int[2];
			bar.getLocationInWindow(xy);
			if (mSeekControlListener != null) {
				mSeekControlListener.onProgressUpdate(xy[0]+pos,newposition);
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			mDragging = false;
			if(mPlayer == null) {
				return;
			}

			long duration = mPlayer.getDuration();
			long newposition = (duration * bar.getProgress()) / PROGRESS_MAX;
			// seeking may not skip past the next ad or the end of the trial
			if(null != mAdList && mAdList.size() > 0) {
				if (newposition >= Long.parseLong(mAdList.get(0).insert_time) * 1000) {
					newposition = (Long.parseLong(mAdList.get(0).insert_time)-1) * 1000;
					hasPass = true;
				}
			}
			if(is_try_watch && newposition >= try_watch_time*1000) {
				newposition = try_watch_time*1000;
				hasPass = true;
			}
			if(mVideoType == VideoType_TV && eventItem!=null) {
				long starttime = eventItem.getStart_time();
				long total = eventItem.getEnd_time() - starttime;
				long now = TimeHelper.getUTCtime()-TIME_DELAY - starttime;
				System.out.println("currenttime:  "+now);
				System.out.println("TIME_DELAY: "+TIME_DELAY);
				System.out.println("seektime:  "+bar.getProgress() * total / PROGRESS_MAX);
				System.out.println("total: "+total);
				// With a 3600 s programme and live at 1800 s, the threshold is 10000 * 1680 / 3600
				// = 4666; releasing at 3000 starts time-shift 1080 s into the event.
				if (bar.getProgress() < PROGRESS_MAX * (now-120) / total) {
					long seektime = bar.getProgress() * total / PROGRESS_MAX;
					moreListener.goTSPlay(seektime);
				} else if(bar.getProgress() > PROGRESS_MAX * now / total) {
					Toast.makeText(mContext, "直播频道不能快进",Toast.LENGTH_SHORT).show();
				}
				mProgress.setProgress((int)(PROGRESS_MAX * now / total));
			}				
			show(3000);
			// Comes after show and the live TV branch; for live TV seekTo does nothing, because
			// playback is already redirected or kept at live.
			seekTo(newposition);
			setProgress();
			if(mSeekControlListener != null && Orientation == LANDSCAPE) {
				mSeekControlListener.onSeekEnd();
			}
		}
	};

	
	/**
	 * Runs all timed work on the thread that created the controller; each loop reposts itself one
	 * second later only while not dragging and while playing.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS:
				setProgress();
				// In small screen the bar keeps updating even when the overlay is hidden, because
				// the bottom area stays in the layout.
				if (!mDragging && (mShowing || Orientation==PORTRAIT) && mPlayer!=null && mPlayer.isPlaying()) {
					msg = obtainMessage(SHOW_PROGRESS);
					sendMessageDelayed(msg, 1000);
				}
				break;
			case PRESENT_TIME:
				if (mPlayer == null) {
					return;
				}
				// drop ads whose insert time has already been passed
				if(mAdList != null && mAdList.size() >= 0) {
					// Drops ads whose insert time is already behind the position, unless a clamped
					// drag set hasPass; i-- after each removal keeps the next item from being
					// skipped.
					for(int i=0;i<mAdList.size();i++) {
						if(Integer.parseInt(mAdList.get(i).insert_time)*1000 < getCurrentPosition() && !hasPass)
							mAdList.remove(i--);
					}
				}
				if (mVideoType == VideoType_VOD
						|| mVideoType == VideoType_LOOKBACK
						|| mVideoType == VideoType_TVBACK) {
					// The loop reposts only while there is work: end-mark skipping, a trial, or
					// pending ads.
					if((passStart && markInfo != null && markInfo.getMark_list().size() > 0)
						|| is_try_watch||(mAdList != null && mAdList.size() > 0)) {
						if (!mDragging && mPlayer.isPlaying()) {
							msg = obtainMessage(PRESENT_TIME);
							sendMessageDelayed(msg, 1000);
						}
						if (passStart && markInfo != null && markInfo.getMark_list().size() > 0) {
							// Position in seconds plus startTime is compared with the first mark's
							// end time; "-1" means the mark has no end.
							long time = getCurrentPosition()/1000 + startTime;
							if (passStart &&
									!markInfo.getMark_list().get(0).getEnd_time().equals("-1") &&
									time >= Long.parseLong(markInfo.getMark_list().get(0).getEnd_time())) {
								Toast.makeText(mProgress.getContext(), "正在为您跳过片尾...", 400).show();
								mHandler.removeMessages(PRESENT_TIME);
								moreListener.onNextClick(true);
							}
						}
						if(is_try_watch && getCurrentPosition() >= try_watch_time*1000){
							moreListener.onTryWatchEnd();
						}
						// When the first ad's time is reached, playback pauses without the pause
						// ad and the listener is asked to play it. TVBACK removes that ad at once;
						// VOD and lookback keep it in the list.
						if(mVideoType == VideoType_TVBACK) {
							if(mAdList != null && mAdList.size() >0 && Integer.parseInt(mAdList.get(0).insert_time)*1000 <= getCurrentPosition()){
								Log.i(TAG, "currentTime:"+getCurrentPosition()+"   mVideoAdList.inserttime:"+mAdList.get(0).insert_time);
								pause(false);
								moreListener.onPlayAd(mAdList.get(0).adid);
								mAdList.remove(0);
							}
						} else if(mAdList != null && mAdList.size() >0 && Integer.parseInt(mAdList.get(0).insert_time)*1000 <= getCurrentPosition()){
							Log.i(TAG, "currentTime:"+getCurrentPosition()+"   mVideoAdList.inserttime:"+mAdList.get(0).insert_time);
							pause(false);
							moreListener.onPlayAd(mAdList.get(0).adid);
						}
					}
				}else if (mVideoType == VideoType_TSTV && mPlayer!=null) {
					if (!mDragging && mPlayer!=null && mPlayer.isPlaying()) {
						msg = obtainMessage(PRESENT_TIME);
						sendMessageDelayed(msg, 1000);
					}
					VideoSurface mp = (VideoSurface)mPlayer;
					long presenttime = mp.getPresentTime();
					// Time-shift continues while the present time lies in [start, end) or either
					// value is still 0. Otherwise the loop stops, and if the end was reached the
					// next item is requested.
					if(presenttime < mp.getEndTime() && presenttime >= mp.getStartTime() || mp.getEndTime() == 0 || presenttime == 0) {

					} else {
						if(presenttime >= mp.getEndTime()) {
							moreListener.onNextClick(false);
						}
						mHandler.removeMessages(PRESENT_TIME);
					}

				} else if (mVideoType == VideoType_TV) {
					// With an event, the trial ends once the position reaches (startTime +
					// try_watch_time - TIME_DELAY - event start) seconds; without one, once UTC
					// minus startTime reaches the trial length. All pending messages, including
					// fade-out, are then removed.
					if (is_try_watch && (eventItem!=null &&(getCurrentPosition() >= (startTime + try_watch_time -TIME_DELAY -eventItem.getStart_time()) *1000L) || (eventItem==null && (TimeHelper.getUTCtime()-startTime) >= try_watch_time))) {
						moreListener.onTryWatchEnd();
						if (mHandler!=null) {
							mHandler.removeCallbacksAndMessages(null);
						}
					}
					if (!mDragging && mPlayer!=null && mPlayer.isPlaying()) {
						msg = obtainMessage(PRESENT_TIME);
						sendMessageDelayed(msg, 1000);
					}
					// When the clock minus the delay reaches the event's end, the next programme
					// is requested and the loop stops.
					if (eventItem!=null && TimeHelper.getUTCtime()-TIME_DELAY >= eventItem.getEnd_time()) {
						if (moreListener!=null) {
							moreListener.onNextClick(false);
						}
						mHandler.removeMessages(PRESENT_TIME);
					}
				}
				break;
			case FADE_OUT:
				// Sent by show() after its timeout; hide() keeps the top bar in small screen.
				hide();
				break;
			}
		}
	};
}
