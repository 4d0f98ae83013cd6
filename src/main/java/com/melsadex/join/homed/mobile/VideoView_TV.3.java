package com.melsadex.join.homed.mobile;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.ipanel.android.widget.MergeAdapter;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.action.UserActionParam;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.ChannelDetail;
import com.melsadex.join.homed.entity.EventListObject;
import com.melsadex.join.homed.font.Icon;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.message.SendMessage;
import com.melsadex.join.homed.mobile.pay.OrderVipActivity;
import com.melsadex.join.homed.mobile.shareapi.QQShareUiListener;
import com.melsadex.join.homed.mobile.videoviewfragment.MoreListener;
import com.melsadex.join.homed.mobile.widget.AdImageSwitcher;
import com.melsadex.join.homed.mobile.widget.MediaController;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.mobile.widget.SeekPreviewHandler;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.widget.HFreeListView;
import com.melsadex.join.homed.widget.Sensor.ChangeOrintationLisenner;
import com.melsadex.join.homed.widget.Sensor.OrientationSensorListener;
import com.melsadex.join.homed.widget.ToastShow;
import com.melsadex.join.mediaplayer.IMediaPlayer;
import com.melsadex.join.mediaplayer.VideoSurface;
import com.melsadex.join.protocol.a7.ServiceHelper;
import com.tencent.tauth.Tencent;
import java.util.ArrayList;

@SuppressLint("NewApi")
@Route(path = "/activity/channel/v1/player")
public class VideoView_TV extends BaseActivity {
	public static String TAG = VideoView_TV.class.getSimpleName();
	private enum STATE {
		movie,
		ad_before,
		ad_middle,
		ad_after
	}
	private int mSlop;
	TextView mName;
	private View remindView;
	ToastShow mToastShow;
	private View channelInfo;

	TextView fullScrrenButtonOfPortalScreen;
	ImageView channel_poster;
	View controllerTopView;

	VideoSurface mVideoSurface;
	VideoSurface mAdVideoSurface;
	MediaController mMediaController;
	SeekPreviewHandler mSeekPreviewHandler;
	AudioManager mAudioManager;
	AdImageSwitcher ad_pause_switcher;

	int type = 1;
	int playmode = 0;
	private long offtime = 0;
	private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	private Boolean toLive = true;
	private EventListObject.EventListItem eventItem = null;
	private ChannelDetail mChannelDetail = null;

	private PageStateLayout page_state;
	RelativeLayout error_layout;
	String channel_id;
	String eventid;
	String tsstarttime;
	String tsendtime;
	String label;
	String seektime = "0";

	int shifttype = 1;
	SharedPreferences preferences;
	private long TimeDelay = 0;
	int windowWidth = -1;
	int windowHeight = -1;

	private ProgramAdapter programAdapter;
	private PopularAdapter popularAdapter;
	boolean networkAvailable = true;
	STATE playState = STATE.movie;
	int currentAdIndex = 0;

	HFreeListView mListView;
	TextView pushScreenButton, shareButton, channelName;
	TextView favoriteButton, favoritetext;
	private TextView screenShotButton;
	TextView fullScrrenButton;
	TextView channelButton;
	TextView rateButton;
	TextView adFullScreen;
	TextView adSecond;
	TextView adVoice;
	TextView adBack;
	TextView addetail;
	ImageView favorite;
	ImageView vip_image;
	ImageView ad_close;
	ImageView ad_angle;
	long adOfftime = 0;
	int originalVolume = -1;

	AdListResp mVideoAdList;
	View adView;
	boolean is_vip = false;
	long action_param = -1;
	View favoriteView;

	boolean isLoading = true;

	private ImageView playback_corner;

	BroadcastReceiver networkReceiver;
	private OrientationSensorListener OSlistener;
	private SensorManager sm;
	private Sensor sensor;
	ChangeOrintationLisenner COlistenner;

	boolean jumpAdBefore;
	String currenAId;
	private BroadcastReceiver mPushScreenSuccessReceiver;
	boolean actioncollect;

	View.OnClickListener pushListener;
	View.OnClickListener shareListener;
	View.OnClickListener rateListener;
	View.OnClickListener channelListener;
	View.OnClickListener screenShotListener;
	View.OnClickListener fullListener;
	View.OnClickListener adDetailListenner;
	View.OnClickListener adVoiceListenner;
	View.OnClickListener favoriteListener;
	MoreListener moreItemListener;
	IMediaPlayer.OnPreparedListener prepareListener;
	IMediaPlayer.OnErrorListener errorListener;
	IMediaPlayer.OnCompletionListener completeListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "finish" extra defaults to true, which closes the other player activities and
		// registers this one. When it is false this activity is not added, yet onDestroy still
		// removes it.
		boolean finish = getIntent().getBooleanExtra("finish", true);
		if (finish) {
			PlayActivityControl.finishAll();
			PlayActivityControl.addActivity(this);
		}
		PlayActivityControl.stopMusic();
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// This is the restore value for exitPushScreenState() if push-screen starts before
		// enterPushScreenState() records a newer one.
		originalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		PlayActivityControl.stopMusic();
		type = getIntent().getIntExtra("type", 1);
		channel_id = getIntent().getStringExtra("channelid");
		eventid = getIntent().getStringExtra("eventid");
		tsstarttime = getIntent().getStringExtra("starttime");
		tsendtime = getIntent().getStringExtra("endtime");
		// A missing extra leaves seektime null rather than the "0" set on the field.
		seektime = getIntent().getStringExtra("seektime");
		// A missing extra gives 0 here, not the 1 set on the field.
		shifttype = getIntent().getIntExtra("shifttype", 0);
		action_param = getIntent().getLongExtra("action_param", -1);
		label = getIntent().getStringExtra("label");
		setContentView(R.layout.activity_video_view_tv);
		sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		OSlistener = new OrientationSensorListener(COlistenner);

		preferences = getSharedPreferences(Config.SP_KEY_SET, 0);
		initUI();
	}

	private void initUI() {
		System.out.println("VideoView_TV,initUI");
		Display disp = getWindowManager().getDefaultDisplay();
		windowWidth = disp.getWidth();
		windowHeight = disp.getHeight();

		ViewConfiguration vc = ViewConfiguration.get(this);
		mSlop = vc.getScaledTouchSlop();
		mName = (TextView) findViewById(R.id.video_name);
		remindView = findViewById(R.id.remind_fragmentholder);
		remindView.setVisibility(View.INVISIBLE);
		channelInfo = findViewById(R.id.channel_info);

		mToastShow = new ToastShow(this);
		pushScreenButton = (TextView) findViewById(R.id.video_push);
		Icon.applyTypeface(pushScreenButton);
		pushScreenButton.setOnClickListener(pushListener);

		shareButton = (TextView) findViewById(R.id.video_share);
		Icon.applyTypeface(shareButton);
		shareButton.setOnClickListener(shareListener);
		shareButton.setVisibility(View.VISIBLE);

		favoriteButton = (TextView) findViewById(R.id.video_favorite);
		Icon.applyTypeface(favoriteButton);
		favoriteButton.setOnClickListener(favoriteListener);

		rateButton = (TextView) findViewById(R.id.video_rate);
		rateButton.setText("原画");
		rateButton.setOnClickListener(rateListener);

		channelButton = (TextView) findViewById(R.id.video_channel_list);
		channelButton.setOnClickListener(channelListener);

		screenShotButton = (TextView) findViewById(R.id.video_screen_shot);
		Icon.applyTypeface(screenShotButton);
		screenShotButton.setOnClickListener(screenShotListener);

		fullScrrenButton = (TextView) findViewById(R.id.video_full);
		Icon.applyTypeface(fullScrrenButton);
		fullScrrenButton.setOnClickListener(fullListener);

		channelName = (TextView) findViewById(R.id.channel_name);
		favorite = (ImageView) findViewById(R.id.channel_favoriteicon);
		favoritetext = (TextView) findViewById(R.id.channel_favoritetext);
		favoriteView = (View) findViewById(R.id.channel_favorite);
		favoriteView.setOnClickListener(favoriteListener);

		mListView = (HFreeListView) findViewById(R.id.channel_desc);

		controllerTopView = findViewById(R.id.controller_top_fullscreen);
		fullScrrenButtonOfPortalScreen = (TextView) findViewById(R.id.video_full_portalscreen);
		Icon.applyTypeface(fullScrrenButtonOfPortalScreen);
		fullScrrenButtonOfPortalScreen.setOnClickListener(fullListener);
		channel_poster = (ImageView) findViewById(R.id.channel_poster);
		mVideoSurface = (VideoSurface) findViewById(R.id.videoview_video);
		mAdVideoSurface = (VideoSurface) findViewById(R.id.ad_videoview_video);
		mAdVideoSurface.setDrawingCacheEnabled(false);
		ad_pause_switcher = (AdImageSwitcher) findViewById(R.id.ad_pause_switcher);
		vip_image = (ImageView) findViewById(R.id.vip_image);
		ad_close = (ImageView) findViewById(R.id.ad_close);
		ad_angle = (ImageView) findViewById(R.id.angle);
		if (type == 5) {
			getPauseAdByAdslotid();
		}
		adView = findViewById(R.id.ad_view);
		adSecond = (TextView) findViewById(R.id.ad_time);
		adFullScreen = (TextView) findViewById(R.id.ad_full_screen);
		Icon.applyTypeface(adFullScreen);
		addetail = (TextView) findViewById(R.id.ad_detail);
		addetail.setOnClickListener(adDetailListenner);
		adVoice = (TextView) findViewById(R.id.ad_voice);
		Icon.applyTypeface(adVoice);
		adVoice.setOnClickListener(adVoiceListenner);
		adVoice.setTag("0");
		adBack = (TextView) findViewById(R.id.ad_back);
		Icon.applyTypeface(adBack);
		adBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		adFullScreen.setOnClickListener(fullListener);
		adSecond.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// There is no ad to skip when the list is missing or empty.
				if(mVideoAdList==null||mVideoAdList.list.size()==0){
					return ;
				}
				// Skipping an ad needs a login, requested with code 1. Logged-in non-VIP users are
				// sent to the subscription page, and VIP users skip straight to the end of the ad.
				if (Config.islogin <= 0) {
					Intent intent = new Intent(VideoView_TV.this, LoginActivity.class);
					startActivityForResult(intent, 1);
				} else {
					// The position is read in seconds before the ad surface is stopped.
					adOfftime = mAdVideoSurface.getCurrentPosition() / 1000;//保存前一广告的播放时间
					Log.i(TAG, "adOfftime:  " + adOfftime);
					System.out.println("adSecond ,adOfftime:" + adOfftime);
					mAdVideoSurface.stopPlayback(0);
					if (!is_vip) {//非会员跳转到包月页面
						Intent payIntent = new Intent(VideoView_TV.this, OrderVipActivity.class);
						payIntent.putExtra("vodid", channel_id);
						payIntent.putExtra("name", "");
						startActivity(payIntent);
					} else {
						onAdComplete();//直接跳过广告
					}
				}
			}
		});

		mVideoSurface.setMediaController(mMediaController = new MediaController(VideoView_TV.this,
				findViewById(R.id.video_controller), type) {
			@Override
			protected int setProgress() {
				// 时移播放追上直播进度（误差两分钟内）时切回直播
				if (VideoView_TV.this.type == 4 && VideoView_TV.this.mVideoSurface.getEndTime() != 0) {
					long presenttime = VideoView_TV.this.mVideoSurface.getPresentTime();
					if (presenttime >= (System.currentTimeMillis() - TimeDelay * 1000 - 2 * 60 * 1000)) {
						toLive = false;
						VideoView_TV.this.type = 1;
						showAutoTip("追上直播");
						Log.i(TAG, "追上直播");
						playTV();
						return 0;
					}
				}
				return super.setProgress();
			}
		});
		mMediaController.setLockButton((Button) findViewById(R.id.videoview_movie_lock));

		mMediaController.setLoadingView(findViewById(R.id.videoview_movie_buffering));
		mMediaController.setMessageView((TextView) findViewById(R.id.videoview_movie_message_img),
				(TextView) findViewById(R.id.videoview_movie_message_text));
		mMediaController.setMoreListenner(moreItemListener);

		mMediaController.setOrientation(MediaController.LANDSCAPE);

		mMediaController.setSeekControlListener(mSeekPreviewHandler = new SeekPreviewHandler(
				(ImageView) findViewById(R.id.videoview_movie_iframe),
				(TextView) findViewById(R.id.videoview_movie_markinfo), null, type == 5 ? "1" : "2"));

		// 设置推荐，包括节目单
		mListView.setVisibility(View.VISIBLE);
		MergeAdapter mergeAdapter = new MergeAdapter();
		// Header index 0 belongs to the programme list and 1 to the channel switch list. Each
		// header is added before its adapter so it shows above it.
		addHeader("节目单", "更多 >", mergeAdapter, 0);//0,1对应于ProgramAdapter和PopularAdapter
		mergeAdapter.addAdapter(programAdapter = new ProgramAdapter(new ArrayList<>()));
		popularAdapter = new PopularAdapter(new ArrayList<>());
		addHeader("换台", "换一批  >", mergeAdapter, 1);
		mergeAdapter.addAdapter(popularAdapter);
		mListView.setAdapter(mergeAdapter);
		getRecommend(channel_id);
		getTimeDelay();

		error_layout = (RelativeLayout) findViewById(R.id.error_layout);
		// Retry runs the whole view setup again, then calls onResume() directly to restart
		// loading.
		findViewById(R.id.error_refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideErrorLayout();
				initUI();
				onResume();
			}
		});

		page_state = (PageStateLayout) findViewById(R.id.page_state);
		page_state.showLoadingView();
		page_state.setRefreshListener(new PageStateLayout.RefreshListener() {

			@Override
			public void onRefresh() {
				// 重新加载
				hideErrorLayout();
				initUI();
				onResume();
			}
		});
		// 返回
		View backIcon = findViewById(R.id.back);
		backIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		playback_corner = (ImageView) findViewById(R.id.playback_corner);
	}

	private void getPauseAdByAdslotid() {
		APIManager.getInstance().getAdListByAdslotid("3022", label,AdListResp.class, new ServiceHelper.ResponseHandlerT<AdListResp>() {
			@Override
			public void onResponse(boolean success, AdListResp result) {
				// Pause ads are set up only when the first item has a non-empty ad_url.
				if (result != null && result.list != null && result.list.size() > 0 && !TextUtils.isEmpty(result.list.get(0).ad_url)) {
					ad_pause_switcher.setImageUrls(result.list, 2);
					mMediaController.setPauseAdSwitcher(ad_pause_switcher, ad_close,ad_angle);
				}
			}
		});
	}

	@Override
	protected void onPause() {
		Log.i(TAG, "onPause");
		// This is paired with the registration in onResume(), so each pause undoes one resume.
		unregisterReceiver(networkReceiver);
		// During an ad, the ad position in seconds is kept only if none was recorded yet. The skip
		// button may already have saved it before stopping the ad surface.
		if (playState != STATE.movie && mVideoAdList != null && mVideoAdList.list != null
				&& mVideoAdList.list.size() > currentAdIndex) {
			long l = (Integer.parseInt(mVideoAdList.list.get(currentAdIndex).insert_time));
			if (mAdVideoSurface != null&&adOfftime==0) {
				adOfftime = mAdVideoSurface.getCurrentPosition() / 1000;
			}
		} else {
			long l = mVideoSurface.getCurrentPosition() / 1000;
		}
		// Time-shift resumes from its offset into the programme, in seconds. For example, a
		// present time 300 000 ms after the start time gives "300".
		if (type == 4) {
			seektime = (mVideoSurface.getPresentTime() - mVideoSurface.getStartTime()) / 1000 + "";
		}
		// For type 5 the first recorded breakpoint wins. An offtime of 0 means none has been
		// stored yet.
		if (type == 5) {
			long breakPoint = mVideoSurface.getCurrentPosition() / 1000;
			if (offtime == 0) {
				offtime = breakPoint;
			}
		}

		// Playback is stopped only after every position above has been read from the surfaces.
		mVideoSurface.stopPlayback(0);
		UserActionParam.resetPlayData();

		super.onPause();
		postUserAction(19, null, 7);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mPushScreenSuccessReceiver);
		// The control message is sent while still in push-screen state. exitPushScreenState() then
		// clears the flag and restores the volume.
		if (mMediaController.isPushScreenState) {
			SendMessage.getInstance(this).sendControlMessage(
					10110L, -1, 0);
		}
		exitPushScreenState();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 10103 and 10104 carry a QQ share result and are handed to the Tencent SDK.
		if (requestCode == 10103 || requestCode == 10104) { //如果是QQ分享的回调，call 固定方法
			Tencent.onActivityResultData(requestCode, resultCode, data, new QQShareUiListener());
		}

		// A result code of 1 comes back from the login opened by the skip button. If logged in,
		// the ad list is fetched again. Otherwise a pending mid-roll ad resumes, and the method
		// returns before reaching super.
		if (resultCode == 1) {
			if (Config.islogin > 0) {
				getAdListByProgramId(true);
			} else {
				if (jumpAdBefore) {
					getAdDetail(STATE.ad_middle, currenAId);
					return;
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResumeFragments() {
		Log.i(TAG, "onResumeFragments");
		super.onResumeFragments();
		if (playback_corner != null) {
			playback_corner.setVisibility(View.GONE);
		}
		if (mVideoAdList != null && mVideoAdList.list.size() > 0) {
			AdListResp.AdItem adItem = mVideoAdList.list.get(currentAdIndex);
			// insert_time "0" marks a pre-roll ad and "-1" a post-roll ad. Any other value is a
			// mid-roll ad, resumed only when an ad id was kept. Channel info is requested on both
			// paths.
			if (adItem.insert_time.equals("0")) {
				String firstAdId = mVideoAdList.list.get(currentAdIndex).adid;
				jumpAdBefore = false;
				getAdDetail(STATE.ad_before, firstAdId);
			} else if (adItem.insert_time.equals("-1")) {
				String endId = mVideoAdList.list.get(currentAdIndex).adid;
				getAdDetail(STATE.ad_after, endId);
			} else {
				adSecond.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(currenAId))
					getAdDetail(STATE.ad_middle, currenAId);
			}
			getChannelInfo(channel_id);
		} else {
			getChannelInfo(channel_id);
		}
	}

	@Override
	protected void onResume() {
		GetNetype(VideoView_TV.this);
		isLoading = true;
		Log.i(TAG, "onResume ,, action_param: "+action_param);

		// Player listeners are attached again on every resume, before loading starts.
		mVideoSurface.setOnPreparedListener(prepareListener);
		mVideoSurface.setOnErrorListener(errorListener);
		mVideoSurface.setOnCompletionListener(completeListener);

		playmode = preferences.getInt("playstyles", 0);

		sm.registerListener(OSlistener, sensor, SensorManager.SENSOR_DELAY_UI);
		registerReceiver(networkReceiver,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		// The layout follows the last known orientation, so a pause and resume in fullscreen stays
		// fullscreen.
		if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			showPortraitPlayer();
		} else {
			showFullscreenPlayer(0);
		}

		startLoading();
		networkAvailable = true;
		UserActionParam.isplay = true;

		// A value of -1 means no action_param extra was given, so no action is posted.
		if (action_param != -1) {
			postUserAction(1, action_param + "", 0);
		}
		// The collect flag is cleared when there is no channel detail yet, or when a non-live type
		// has no event item.
		if (mChannelDetail == null) {
			actioncollect = false;
		}
		if (type != 1 && eventItem == null) {
			actioncollect = false;
		}
		super.onResume();
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mPushScreenSuccessReceiver,
				new IntentFilter("com.melsadex.mobile.action.pushscreen"));
	}

	private void enterPushScreenState() {
		// The volume is saved and muted only on the move into push-screen state. A repeated call
		// must not overwrite the saved volume with 0.
		if (!mMediaController.isPushScreenState) {
			originalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		}
		mMediaController.isPushScreenState = true;
		updatePushBtn(true);
	}

	private void exitPushScreenState() {
		// Exits only from push-screen state, so the saved volume is restored once and a second
		// call does nothing.
		if (!mMediaController.isPushScreenState) {
			return;
		}
		mMediaController.isPushScreenState = false;
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume,
				0);
		updatePushBtn(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PlayActivityControl.removeActivity(this);
	}

}
