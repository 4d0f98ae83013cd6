/*
 * Plays one channel inside a single activity as live TV (type 1), timeshift (type 4) or lookback
 * of a past event (type 5), and switches among these modes in place. onResumeFragments starts the
 * chain getChannelInfo, checkLimitAndPlay, setPlay, then playTV, playTSTV or getEventInfo; each
 * builds a tokenized stream URL and passes it to checkNetWork, which starts the player. Event ads
 * run on a second surface, tracked by playState, currentAdIndex and adHandler until onAdComplete
 * returns to the main video. Push-screen mode mirrors playback to another device through
 * SendMessage. Network callbacks share the mutable fields, so type, channel_id, eventid and
 * eventItem must be set before a play method reads them.
 */
package com.melsadex.join.homed.mobile;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.ChannelDetail;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.EventListObject;
import com.melsadex.join.homed.entity.LimitInfo;
import com.melsadex.join.homed.entity.MarkInfo;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.mobile.videoviewfragment.MoreListener;
import com.melsadex.join.homed.mobile.widget.AdImageSwitcher;
import com.melsadex.join.homed.mobile.widget.MediaController;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.mobile.widget.SeekPreviewHandler;
import com.melsadex.join.homed.widget.HFreeListView;
import com.melsadex.join.homed.widget.Sensor.ChangeOrintationLisenner;
import com.melsadex.join.homed.widget.Sensor.OrientationSensorListener;
import com.melsadex.join.homed.widget.ToastShow;
import com.melsadex.join.mediaplayer.IMediaPlayer;
import com.melsadex.join.mediaplayer.VideoSurface;
import java.util.ArrayList;
import java.util.List;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;
import cn.ipanel.android.net.cache.JSONApiHelper;
import com.google.gson.Gson;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.OnLineDeviceHelper;
import com.melsadex.join.homed.entity.PriceInfoObject;
import com.melsadex.join.homed.entity.RespDevList;
import com.melsadex.join.homed.helper.NetWorkUtils;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.message.SendMessage;
import com.melsadex.join.homed.mobile.pay.FeeListActivity;
import com.melsadex.join.homed.mobile.utils.LinkTypeUtils;
import com.melsadex.join.homed.mobile.videoviewfragment.ChannelSwitchFragment;
import com.melsadex.join.homed.mobile.videoviewfragment.PortalShareFullScreenDialog;
import com.melsadex.join.homed.mobile.videoviewfragment.PushHelpFragment;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.widget.DialogClickListener;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.ViewConfiguration;
import android.widget.Button;
import cn.ipanel.android.widget.MergeAdapter;
import com.melsadex.join.homed.action.UserActionParam;
import com.melsadex.join.homed.font.Icon;
import com.melsadex.join.homed.mobile.pay.OrderVipActivity;
import com.melsadex.join.homed.mobile.shareapi.QQShareUiListener;
import com.melsadex.join.protocol.a7.ServiceHelper;
import com.tencent.tauth.Tencent;
import android.app.Dialog;
import android.view.LayoutInflater;
import cn.ipanel.android.net.imgcache.SharedImageFetcher;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.action.UserActionPoster;
import com.melsadex.join.homed.mobile.media.EpgActivity;
import com.melsadex.join.mobile.application.MobileApplication;
import com.google.gson.JsonSyntaxException;
import com.melsadex.join.homed.entity.VideoDetail;
import android.support.v4.app.Fragment;
import android.view.WindowManager;
import cn.ipanel.android.net.http.AsyncHttpClient;
import cn.ipanel.android.net.http.AsyncHttpResponseHandler;
import com.melsadex.join.homed.entity.AuthorityInfo;
import com.melsadex.join.homed.helper.OperationUtils;
import java.io.UnsupportedEncodingException;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import com.melsadex.join.homed.entity.OrderListObject;
import com.melsadex.join.homed.mobile.media.PlayLoadingFragment;
import org.json.JSONArray;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import com.melsadex.join.homed.utils.ToastUtils;

/**
 * NewApi lint is suppressed for the whole activity, and the Route path lets the router library
 * open this player by path as well as by class.
 */
@SuppressLint("NewApi")
@Route(path = "/activity/channel/v1/player")
public class VideoView_TV extends BaseActivity {
    /**
     * Intent extra keys for callers. onCreate reads the same literal strings rather than these
     * constants, so a renamed key must also change there.
     */
    public static final String ACTION_PARAM = "action_param";
    public static final String PARAM_TYPE = "type";
    public static final String PARAM_ID = "channelid";
    public static final String PARAM_EVENTID = "eventid";
    public static final String PARAM_STARTTIME = "starttime";
    public static final String PARAM_ENDTIME = "endtime";
    public static final String PARAM_SEEKTIME = "seektime";
    public static final String PARAM_SHIFTTYPE = "shifttype";
    public static final String PARAM_LABEL = "label";

    public static final long DAY_SECONDS = 24 * 60 * 60;

    public static String TAG = VideoView_TV.class.getSimpleName();
    /**
     * Values of the type field. Most of the mode checks below compare type with the literals 1, 4
     * and 5 rather than with these constants.
     */
    public static final int TYPE_TV = 1;
    public static final int TYPE_TV_BACK = 5;
    public static final int TYPE_TSTV = 4;
    public static boolean vip_buy_success = false;

    /**
     * Twenty color strings. PopularAdapter only uses the array's length, to wrap its counter m
     * back to 0.
     */
    public static String[] COLORS = {"#e886fa", "#dd67bf", "#b69ce7", "#bf8cf5", "#82bbfe",
            "#609de8", "#43bac8", "#2ab0c9", "#9492ff", "#7673fd",
            "#9bd05a", "#74b51d", "#d7c842", "#c3b005", "#f1a357",
            "#d67e28", "#fd8254", "#e65e2c", "#e78383", "#ca5858"};

    /**
     * Codes that match the branches of showErrorLayout: 1 selects the data-error page, -1 the
     * no-network page, and any other value the server-error page.
     */
    private static final int TYPE_SERVER_RETURN_FALSE = 0;// 服务器返回错误
    private static final int TYPE_NO_DATA = 1;// 服务器返回无数据
    private static final int TYPE_NOT_NET = -1;// 无网络

    private static final String M = "YOUR_SECRET_KEY";
    /**播放类型 1:直播,3:点播,4:时移,5:回看*/
    int type = TYPE_TV;
	/**
	 * Re-read from the playstyles preference on every onResume. 0 puts protocol=http in each
	 * stream URL and passes 3 to setVideoURI; any other value puts protocol=hls and passes 4.
	 */
	int playmode = 0; //0:http 1:hls
    /**
     * Rotating cursor into recommendInfos used by getRecommengData; getRecommend resets it to 0
     * whenever a new recommendation list arrives.
     */
    int count = 0;
    /**
     * Lookback resume point in seconds. It is saved on pause, on a rate switch or before a
     * mid-roll ad, and prepareListener seeks to it and then sets it back to 0.
     */
    private long offtime = 0;
    /**
     * Mirrors the server's is_favorite flag. It flips only after the favorite API answers success,
     * and refreshFavorite repaints both favorite widgets from it.
     */
    private Boolean isFavorite = false;

    //私有判断是否变换频道
    private Boolean isChangeChannel = false;
    /**
     * Starts at 1, which equals SCREEN_ORIENTATION_PORTRAIT, so the first onResume lays out the
     * portrait player. The show methods keep it equal to the orientation last requested.
     */
    private int orientation = 1;

    /**
     * True once goTSPlay has switched from the live event to timeshift. playTSTV then takes its
     * window from eventItem instead of tsstarttime and tsendtime, and processPushScreen sends real
     * start and end times.
     */
    private Boolean akeyshift = false; //回看、直播频道一键切换
    /**
     * Guard used by errorListener. While true, a 404 during timeshift falls back to live; catching
     * up to live sets it false, and the next 404 only sets it true again.
     */
    private Boolean toLive = true;
    List<EventListObject.EventListItem> mEventList = new ArrayList<>();
    /**
     * The event now playing or selected: the status "0" program in live or timeshift, or the event
     * matching eventid in lookback. Timeshift URLs, action posts and push messages read it.
     */
    private EventListObject.EventListItem eventItem = null;
    /**
     * Last parsed channel response, replaced on every getChannelInfo. The play methods call it
     * without null checks, so they must run only after getChannelInfo has stored a response.
     */
    private ChannelDetail mChannelDetail = null;
    /**
     * Lookback event details from getEventInfo; playBackTV, initAdPlayer, onAdComplete and
     * onPlayEnd read its times, URLs and name.
     */
    private EventDetail mEventDetail = null;
    List<RecommendData.RecommendInfo> recommendInfos = new ArrayList<>();
    String channel_id;
    /**
     * First timeshift URL of the channel, or null when the channel's is_tstv is not 1; playTSTV
     * builds on it and shows a tip when it is empty.
     */
    String tstv_url;
    String live_url;
    /**
     * Last stream URL built with all query parameters. remindListener's case 2 replays it after
     * the user accepts playback on a mobile network.
     */
    String playUrl;
    /**
     * Play token from the channel detail, appended to live and timeshift URLs; lookback uses the
     * event's own token instead.
     */
    String playtoken;
    String eventid;
    /**
     * Label passed to ad and user-action requests. postUserAction replaces an empty or "0" label
     * with the id of MobileApplication's root when that root exists.
     */
    String label;
    Long starttime;
    Long endtime;
    /**
     * Start of the timeshift window as a string, from the starttime extra. checkLimitAndPlay and
     * getPFData also use it as the reference time when it holds only digits, and onPlayEnd sets it
     * to the ended event's end time.
     */
    String tsstarttime;
    String tsendtime;
	/**
	 * Timeshift offset in seconds from the window start, kept as a string. prepareListener seeks
	 * to window start plus seektime times 1000, and onPause, doPause and the rate switch refresh
	 * it.
	 */
	String seektime = "0";// 播放时移的时间点
    /**
     * Overwritten in onCreate from the shifttype extra with default 0. When it is 1, or akeyshift
     * is set, processPushScreen sends the actual window bounds instead of zeros.
     */
    int shifttype = 1;
    /**
     * Device clock minus server UTC, in seconds, set by getTimeDelay. It lets the timeshift
     * catch-up check and remindListener's case 2 compare against the server's current time.
     */
    private long TimeDelay = 0;
    /**
     * Current rate key: one of normal, shd, hd, sd or ld from the server's rate list. The play
     * methods append it as the rate parameter unless it is normal.
     */
    String playRate = "normal";
	/**
	 * Rates the current channel or event offers. The rate button is clickable only when it holds
	 * two or more entries, and the popup shows only the rates found here.
	 */
	List<String> rateList = null; //可切换清晰度的类型列表
    int windowWidth = -1;
    int windowHeight = -1;
    Boolean isSlide = false;
    boolean networkAvailable = true;
    /**
     * Counts onStopLoading callbacks; every second call schedules stopLoading one second later and
     * resets the count to 0.
     */
    public int count_loading = 0;
    int programIndex = 0;
    /**
     * Which video owns the screen: the movie, or an ad slot before, in the middle of, or after it.
     * hasNextAd groups ads by slot and adDurationList is indexed by slot.
     */
    private enum STATE {
        movie, ad_before, ad_middle, ad_after
    }

    STATE playState = VideoView_TV.STATE.movie;

    /**
     * Index into mVideoAdList.list of the ad now playing or next to play. hasNextAd looks one
     * entry ahead, and getAdDetail sums slot durations from the entry after it.
     */
    int currentAdIndex = 0;
    /**
     * Seconds already played of the current ad, saved when the user leaves it (pay page, detail,
     * pause). The ad player's prepare callback seeks back to it and then clears it.
     */
    long adOfftime = 0;
    /**
     * Music-stream volume saved so that muting, for push-screen or by the ad sound button, can be
     * undone.
     */
    int originalVolume = -1;
    /**
     * Id of the mid-roll ad last started; onResumeFragments and onActivityResult use it to start
     * that ad again.
     */
    String currenAId = "";
    /**
     * Timeshift limit entry for this device type, stored by checkLimitAndPlay from the service "1"
     * entries; goTSPlay and playTSTV check it before choosing a window.
     */
    LimitInfo.Limit_list ts_limit_list;
    /**
     * Taken from the ad list's is_vip field; decides whether tapping the skip label skips ads or
     * opens the VIP order page, and whether the VIP badge shows.
     */
    boolean is_vip = false;

    /**
     * Total seconds left in each ad slot: index 0 pre-roll, 1 mid-roll, 2 post-roll. getAdDetail
     * fills an entry, and the countdown subtracts the current ad's position from it.
     */
    int[] adDurationList = new int[]{0, 0, 0};//广告时间限制
    ArrayList<String> dateString = new ArrayList<>();
    int[] dates = new int[]{2, 1, 0, -1, -2, -3, -4, -5, -6, -7};
    /**
     * Source code posted with the start action; -1 means none and suppresses the start posts.
     * Channel changes set it to 5 from the picker and 9 from the recommendations.
     */
    long action_param = -1L;

    String currentChannelName = "";
    int index = 2;
    boolean isLoading = true;

    private View channelInfo;
    private ListView right_listview;
    private ProgramAdapter programAdapter;
    private PopularAdapter popularAdapter;

    private final int SHARE_BUTTON_VISIBILITY = View.VISIBLE;

    /**
     * jumpAdBefore turns true once the pre-roll slot has ended. onActivityResult uses it, on
     * result code 1 while still logged out, to start the saved mid-roll ad again.
     */
    boolean playAding, jumpAdBefore;
    SharedPreferences preferences;
    /**
     * Local broadcast receiver for push-screen events; onResume registers it and onPause removes
     * it.
     */
    private BroadcastReceiver mPushScreenSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent data) {
            if ("com.melsadex.mobile.action.pushscreen".equals(data.getAction())) {
                // A sync flag of true means the other device took over the stream, so local audio
                // is muted; false means the other device quit, so the volume is restored.
                if (data.hasExtra("multi_screen_sync")) {
                    if (data.getBooleanExtra("multi_screen_sync", false)) {
                        Toast.makeText(getApplicationContext(), "投屏成功", Toast.LENGTH_LONG).show();
                        enterPushScreenState();
                    } else {
                        Toast.makeText(getApplicationContext(), "TV端已退出，本次多屏同步中断", Toast.LENGTH_LONG).show();
                        exitPushScreenState();
                    }
                }

                // A seek sent from the other device, in seconds, applied only while push-screen is
                // active. Timeshift positions are absolute times, so the window start is added:
                // offset 30 with start 1000000 seeks to 1030000.
                if (data.hasExtra("multi_screen_seek")) {
                    if (mMediaController.isPushScreenState) {
                        long offtime = data.getLongExtra("multi_screen_seek", -1);
                        if (offtime != -1 && null != mVideoSurface) {
                            if (type == 4) {
                                mVideoSurface.seekTo(mVideoSurface.getStartTime() + 1000 * offtime);
                            } else {
                                mVideoSurface.seekTo(1000 * offtime);
                            }
                        }
                    }
                }
                // The push button is re-enabled after every push broadcast, whichever extras it
                // carried.
                updatePushBtn(true);
            }
        }
    };

    /**
     * Tags of the channel-switch and push-help dialogs; the lookups below use the literal strings
     * "2" and "3" with the same values.
     */
    private static final int Fragment_channel = 2;
    private static final int Fragment_pushhelp = 3;   //投屏帮助
    private Sensor sensor;
    private SensorManager sm;
    private OrientationSensorListener OSlistener;
  	/**
  	 * Orientation callbacks from the accelerometer listener. Each switches layout only when the
  	 * requested orientation differs from the current one, and reverse portrait is ignored.
  	 */
  	ChangeOrintationLisenner COlistenner = new ChangeOrintationLisenner() {
		
		@Override
		public void on_REVERSE_PORTRAITE() {
			
		}
		
		@Override
		public void on_REVERSE_LANDSCAPE() {
			if (orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
				showFullscreenPlayer(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			}
		}
		
		@Override
		public void on_PORTRAIT() {
			if (orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				showPortraitPlayer();
			}
		}
		
		@Override
		public void on_LANDSCAPE() {
			if (orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				showFullscreenPlayer(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	};

    // 触摸手势
    private float mDownX;
    /**
     * Touch-down point and the system touch slop; onTouchEvent starts a gesture only after the
     * finger moves farther than mSlop along either axis.
     */
    private float mDownY;
    private int mSlop;

    // 广告界面
    View adView;
    TextView adBack;
    TextView adFullScreen;
    TextView adSecond;
    TextView adVoice;
    TextView addetail;
    ImageView ad_angle;
    ImageView ad_close;
    AdImageSwitcher ad_pause_switcher;
    VideoSurface mAdVideoSurface;
    /**
     * Ads for the current event, sorted by insert_time. "0" marks a pre-roll, "-1" a post-roll,
     * and ads sharing any other value form one mid-roll group.
     */
    AdListResp mVideoAdList;
	/**
	 * Drives the ad countdown on the main thread, plus rotation of ad detail URLs. Message 0 ticks
	 * once a second; messages 4 and 3 show the final "1" and "0" labels; message 1 ends the ad;
	 * message 2 advances the detail URL.
	 */
	private Handler adHandler = new Handler() {
		@Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        switch(msg.what){
	        case 0://广告倒计时
	        case 1:
	        case 3:
	        case 4:
	        	// Returning here drops the message chain, whether the ad surface is missing or a
	        	// reminder covers the player; the next ad prepare in initAdPlayer starts a new
	        	// chain with message 0.
	        	if (mAdVideoSurface == null) {
					return;
				}
	        	if (remindView.getVisibility() == View.VISIBLE) {
					return;
				}
	        	// The slot total is chosen by playState, so the label counts down the whole slot
	        	// rather than the current ad alone.
	        	int totalSecond = 0;
	        	if (playState == STATE.ad_before) {
	        		totalSecond = adDurationList[0];
				}else if (playState == STATE.ad_middle) {
					totalSecond = adDurationList[1];
				}else if (playState == STATE.ad_after) {
					totalSecond = adDurationList[2];
				}
	        	// Seconds left in the slot: a slot total of 30 with 12 seconds of this ad played
	        	// gives 18.
	        	long lastSecond = totalSecond - mAdVideoSurface.getCurrentPosition()/1000;
	        	
	        	// Seconds left in this ad file, never below 0; it decides when to hand over to the
	        	// closing messages.
	        	long delta = Math.max(0, mAdVideoSurface.getDuration()/1000 - mAdVideoSurface.getCurrentPosition()/1000);
	        	// Message 1 closes the ad through onAdComplete, which either starts the next ad in
	        	// the slot or returns to the movie.
	        	if(msg.what == 1){
	        		adSecond.setText((lastSecond-1)+" 跳过广告>>");
	        		onAdComplete();
				}else if (msg.what == 3) {
					System.out.println("lastSecond: "+lastSecond);
					adSecond.setText("0 跳过广告>>");
					adHandler.sendEmptyMessageDelayed(1, 1000);
				}else if (msg.what == 4) {
					adSecond.setText("1 跳过广告>>");
					adHandler.sendEmptyMessageDelayed(3, 1000);
				}else if (msg.what == 0) {
					// With two or more seconds of the file left, the label updates and the next
					// tick is posted a second later.
					if (delta >= 2) {
						adSecond.setText(lastSecond+" 跳过广告>>");
						adHandler.sendEmptyMessageDelayed(0, 1000);
					}else if (delta == 1) {
						adSecond.setText(lastSecond+" 跳过广告>>");
						System.out.println("0lastSecond: "+lastSecond);
						if (lastSecond == 1) {
							adHandler.sendEmptyMessageDelayed(3, 1000);
						}else if (lastSecond == 2) {
							adHandler.sendEmptyMessageDelayed(4, 1000);
						}else {
							adHandler.sendEmptyMessageDelayed(1, 1000);
						}
					}
				}
				break;
				// Moves to the next detail URL after the current one's time from url_times, and
				// stops scheduling once the last URL is reached.
				case 2:
				currentUrlsIndex++;
				if (currentUrlsIndex < mVideoAdList.list.get(currentAdIndex).urls.length) {
					adHandler.sendEmptyMessageDelayed(2, mVideoAdList.list.get(currentAdIndex).url_times[currentUrlsIndex]);
				}
				break;
	        }
		}
	};

    // 播放器及控制栏
    VideoSurface mVideoSurface;
    MediaController mMediaController;
    SeekPreviewHandler mSeekPreviewHandler;
    AudioManager mAudioManager;
    View controllerTopView;
    TextView channelButton;
    TextView channelName;
	TextView mName;  // 频道名称 or 事件名称
    ImageView channel_poster;
    TextView favoriteButton;
    View favoriteView;
    ImageView favorite;
    TextView favoritetext;
    TextView fullScrrenButton;
    TextView fullScrrenButtonOfPortalScreen;
    TextView pushScreenButton;
    TextView rateButton;
    TextView shareButton;
    private TextView screenShotButton;
    ImageView vip_image;
    private ImageView playback_corner;
    private View remindView;
    RelativeLayout error_layout;
    private PageStateLayout page_state;
    HFreeListView mListView;
    ListView day_listview;
    PopupWindow popupWindow;
    ToastShow mToastShow;
    private MarkInfo markInfo;

    /**
     * True once the start action for the current load has been posted, so getChannelInfo and
     * getPFData post it only once; onResume and channel switches reset it.
     */
    boolean actioncollect;
    /**
     * Set when checkLimitAndPlay finds a blocking lookback window; errorListener then suppresses
     * the "resource deleted" toast on a 404.
     */
    boolean backLimit;
    /**
     * Gesture picked on the first move past the slop: 0 none, 1 seek in timeshift or lookback, 2
     * brightness on the left half, 3 volume on the right half, 4 a live drag.
     */
    private int operation;
    /**
     * Index into the current ad's urls; updateAdInfo resets it per ad and adHandler message 2
     * advances it.
     */
    int currentUrlsIndex;

    // 监听器
    RemindFragment.RemindClickListener remindListener = new RemindFragment.RemindClickListener() {
		
		// Handles the reminder overlay. note_type is the code given to showRemindFragment: 1
		// login, 2 mobile-network warning, 3 purchase, 4 reload, 6 skip ad.
		@Override
		public void onSureButtonClick(int note_type) {
			remindView.setVisibility(View.INVISIBLE);
			mMediaController.hide();
			switch (note_type) {
			// Reload: getChannelInfo runs the whole load-check-play chain again.
			case 4://重新请求数据，并播放
				getChannelInfo(channel_id);
				break;
			// The user accepted mobile-network playback: the URL already in playUrl restarts with
			// the same protocol choice as checkNetWork, and the controller start time is set to
			// server-adjusted now.
			case 2://流量提醒，继续播放
				if (mVideoSurface!=null) {
					mVideoSurface.stopPlayback();
				}
				if (playmode==0) {
					mVideoSurface.setVideoURI(Uri.parse(playUrl), 3);
				}else {
					mVideoSurface.setVideoURI(Uri.parse(playUrl), 4);
				}
				updateUserActionParams();
				mMediaController.setStartTime(TimeHelper.getUTCtime()-TimeDelay);
				break;
			// Login opens in a new task and does not return a result here.
			case 1:
				Intent it = new Intent(VideoView_TV.this, LoginActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(it);
				break;
			// Price lookup: programid is the channel in live mode and the event otherwise, with
			// programtype 1 or 3 to match.
			case 3:
				String url = Config.SERVER_SLAVE + "feemanager/ordermanager/get_price_info?accesstoken="+Config.access_token+"&programid="+(type == 1?channel_id:eventid)+"&programtype="+(type == 1?"1":"3");

				JSONApiHelper.callJSONAPI(VideoView_TV.this,JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener()
				{
					@Override
					public void onResponse(String content)
                    {
                        // A null body is how the JSON helper reports a failed request; any parsed
                        // body opens the fee list with the channel name.
                        if (content != null)
                        {
							System.out.println("get_price_info:" + content);
							Gson gson = new Gson();
							PriceInfoObject responseObject = gson.fromJson(content, PriceInfoObject.class);
							if (responseObject == null) {
								Toast.makeText(VideoView_TV.this, "未获取到套餐信息", Toast.LENGTH_SHORT).show();
							} else {
								Intent i = new Intent(VideoView_TV.this, FeeListActivity.class);
								i.putExtra("pay_response", responseObject);
								i.putExtra("vodid", eventid);
								i.putExtra("type", 0);
								i.putExtra("name",mChannelDetail.getChnl_name());
								startActivity(i);
							}
                        } else {
							Toast.makeText(VideoView_TV.this, "获取套餐信息失败", Toast.LENGTH_SHORT).show();
						}
                    }
				});
			
				break;
			case 6://跳过广告
				// Skips the rest of the slot: currentAdIndex moves to the slot's last ad, so
				// onAdComplete finds no next ad and returns to the movie.
				while (hasNextAd(playState)) {
					currentAdIndex++;
				}
				onAdComplete();
				break;
			default:
				break;
			}
		}
		
		@Override
		public void onCancelButtonClick(int type) {
			remindView.setVisibility(View.INVISIBLE);
			// Details tapped: the label is frozen at the slot total minus seconds already played
			// (adOfftime), then the ad detail is fetched again, which restarts that ad.
			if(type == 6) {//点击了详情
				if(adOfftime != 0){
					int totalSecond = 0;
		        	if (playState == STATE.ad_before) {
		        		totalSecond = adDurationList[0];
					}else if (playState == STATE.ad_middle) {
						totalSecond = adDurationList[1];
					}else if (playState == STATE.ad_after) {
						totalSecond = adDurationList[2];
					}
		        	long lastSecond = totalSecond - adOfftime;//广告播放过的时间就不再计时了
		        	adSecond.setText(lastSecond+" 跳过广告>>");
				}
				String adId = mVideoAdList.list.get(currentAdIndex).adid;
				getAdDetail(playState, adId);
			}
		}
	};
	/**
	 * Push requires login and at least two online devices, one of device_type "1" or "2";
	 * otherwise the push-help dialog opens. With a target, the button is disabled for three
	 * seconds and then either asks to end an active push or starts one.
	 */
	View.OnClickListener pushListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (Config.islogin > 0) {
				OnLineDeviceHelper.CheckDeviceOnline(new OnLineDeviceHelper.OnLineDeviceListenner() {
					@Override
					public void onResult(List<RespDevList.Device> devices) {
						if (devices != null && devices.size() >= 2) {
							List<RespDevList.Device> onlineStbDevices = new ArrayList<>();
							for (RespDevList.Device dev : devices) {
								if (dev.device_type.equals("1") || dev.device_type.equals("2")) {
									onlineStbDevices.add(dev);
								}
							}
							if (onlineStbDevices.size() == 0) {
								mMediaController.hide();
								// The back stack is cleared first; a new help dialog is shown only
								// when no dialog tagged "3" is already present.
								DialogFragment f = (DialogFragment) getSupportFragmentManager().findFragmentByTag("3");
								getSupportFragmentManager().popBackStack(null,
										FragmentManager.POP_BACK_STACK_INCLUSIVE);
								FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
								if (!(f instanceof PushHelpFragment) || f == null) {
									DialogFragment fragment = new PushHelpFragment();
									fragment.show(ft, "3");
								}
								return;
							}
							
							// The controller stays visible for three seconds while the push starts
							// or the exit prompt appears.
							mMediaController.show(3000);
							 //禁止 短时间内点击多次投屏按钮
							updatePushBtn(false);
							pushScreenButton.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									 updatePushBtn(true);
								}
							}, 3000);
							 // executePendingTransactions makes the dialog's view exist before
							 // setText and setVisible are called on it.
							 if (mMediaController.isPushScreenState) {
								final MessageDialog dialog = MessageDialog.getInstance(MessageDialog.TYPE_DEFAULT);
								dialog.show(getSupportFragmentManager(), "exitPushScreen");
								getSupportFragmentManager().executePendingTransactions();
								dialog.setText("是否结束投屏？", "否", "", "是");
								dialog.setVisible(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
								dialog.setDialogClickListener(new DialogClickListener() {

									@Override
									public void onMessageDialogClick(int id) {
										// Only BUTTON_RIGHT ends push screen. Any other id leaves
										// mirroring running.
										if (id==MessageDialog.BUTTON_RIGHT) {
											Toast.makeText(getApplicationContext(), "结束投屏", Toast.LENGTH_LONG).show();
											exitPushScreenState();
											// Control code 10110 is the same message onPause sends
											// when it ends an active push.
											SendMessage.getInstance(VideoView_TV.this).sendControlMessage(10110L, -1, 0);
										}
									}
								});
							 } else {
								 // Starting a push sends the current mode's payload and posts user
								 // action 11.
								 processPushScreen();
								 postUserAction(11,null,0);
							 }
						} else {
							mMediaController.hide();
							DialogFragment f = (DialogFragment) getSupportFragmentManager().findFragmentByTag("3");
							getSupportFragmentManager().popBackStack(null,
									FragmentManager.POP_BACK_STACK_INCLUSIVE);
							FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
							if (!(f instanceof PushHelpFragment) || f == null) {
								DialogFragment fragment = new PushHelpFragment();
								fragment.show(ft, "3");
							}
						}
					}
				});
			} else {
				mToastShow.toastShow("登录才能使用此功能，请先登录！");
			}
		}
	};
	/**
	 * Sharing needs the channel detail; it passes the description, full and sized poster URLs,
	 * channel id and name to the share dialog.
	 */
	View.OnClickListener shareListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mChannelDetail != null) {
				PortalShareFullScreenDialog fragment = PortalShareFullScreenDialog.createDialog(mChannelDetail.getDesc(),mChannelDetail.getPoster_list().getPostUrl(),channel_id,mChannelDetail.getChnl_name(),mChannelDetail.getPoster_list().getPostUrlBySize(Config.CHANNEL_POSTER_SIZE),1);
				fragment.show(getSupportFragmentManager(), "PortalShareFragment");
			}
		}
	};
	/** 清晰度选择 */
	View.OnClickListener selectRateListenner = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {	
			// Before a rate switch the position is saved: timeshift keeps seektime as seconds from
			// the window start, lookback keeps offtime; then that mode's play path rebuilds the
			// URL with the new rate.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			// Each rate view carries its rate key as its tag; choosing the current rate only
			// closes the popup.
			if(playRate.equals(v.getTag().toString())){
				return;
			}
//			记录播放时间
			if (type == 4) {
				seektime = (mVideoSurface.getPresentTime() - mVideoSurface.getStartTime())/1000+"";
			}
			if (type == 5) {
				long breakPoint = mVideoSurface.getCurrentPosition()/1000;
				offtime = breakPoint;
			}
			
			playRate = v.getTag().toString();
			setRateButtonText();
			
			// Lookback goes through getEventInfo(false, true), which keeps the chosen rate and
			// plays without fetching ads.
			if (type == 1) {
				playTV();
			}
			else if(type == 4)
				playTSTV();
			else if(type == 5)
				getEventInfo(false,true);
		}
	};
	/** 清晰度显示弹窗 */
	View.OnClickListener rateListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			showPopUp(v);
		}
	};
	/** 频道切换弹窗 */
	View.OnClickListener channelListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Opens the channel picker unless one tagged "2" is showing. A pick forces live mode,
			// stops the stream, resets action tracking with source 5 and reloads through
			// getChannelInfo; an active push is sent again for the new channel.
			mMediaController.hide();
			DialogFragment f = (DialogFragment) getSupportFragmentManager().findFragmentByTag("2");
			if (!(f instanceof ChannelSwitchFragment) || f == null) {
				ChannelSwitchFragment fragment = ChannelSwitchFragment.createFragment(channel_id);
				fragment.setOnItemClickListener(new ChannelSwitchFragment.OnItemClickListener() {
					
					@Override
					public void onItemClick(String channelId,String channelName) {
						postUserAction(19,null,7);
						isChangeChannel = true;
						if (type == 1||type==4||type==5) {
							type = 1;
							channel_id = channelId;
							if (mVideoSurface!=null) {
								mVideoSurface.stopPlayback(0);
							}
							actioncollect = false;
							action_param = 5;
							getChannelInfo(channel_id);
							currentChannelName = channelName;
							if (mMediaController.isPushScreenState) {
								processPushScreen();
							}
						} 
					}
				});
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				fragment.show(ft, "2");
			}
		}
	};
	View.OnClickListener screenShotListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		}
	};
	View.OnClickListener fullListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Toggles layout: any non-portrait goes to portrait, and portrait goes to orientation
			// 0, which is SCREEN_ORIENTATION_LANDSCAPE.
			if (orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				showPortraitPlayer();
			}else {
				showFullscreenPlayer(0);
			}
		}
	};
	View.OnClickListener adDetailListenner = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {			
			// The detail link opens only when the current URL index points at a non-empty entry of
			// the current ad; LinkTypeUtils receives all of that ad's link types and URLs.
			if (mVideoAdList == null || mVideoAdList.list == null
					|| currentAdIndex >= mVideoAdList.list.size()
					|| mVideoAdList.list.get(currentAdIndex).urls == null
					|| currentUrlsIndex >=  mVideoAdList.list.get(currentAdIndex).urls.length
					|| TextUtils.isEmpty(mVideoAdList.list.get(currentAdIndex).urls[currentUrlsIndex])) {
				Toast.makeText(VideoView_TV.this, "暂无广告详情", Toast.LENGTH_LONG).show();
			} else {
				int[] link_type = mVideoAdList.list.get(currentAdIndex).link_types;
				String[] url = mVideoAdList.list.get(currentAdIndex).urls;
				LinkTypeUtils.AdIntent(VideoView_TV.this, link_type, url);
			}
		}
	};
    View.OnClickListener adVoiceListenner = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Tag "0" means sound is on, so tapping mutes the music stream; tag "1" restores
			// originalVolume.
			if (adVoice.getTag().toString().equals("0")) {
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
				adVoice.setText(getResources().getString(R.string.icon_videoview_novoice));
				adVoice.setTag("1");
			}else {
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
				adVoice.setText(getResources().getString(R.string.icon_videoview_voice));
				adVoice.setTag("0");
			}
		}
	};
    /**
     * 收藏回调
     */
    View.OnClickListener favoriteListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Needs login and a network. setFavorite receives the current state; on success the
            // flag flips, action 2 (now favorite) or 3 (removed) is posted and both widgets are
            // repainted.
            if (Config.islogin <= 0) { // 未登录
				showLoginDialog();
            } else {
                if (!NetWorkUtils.isNetworkAvailable(VideoView_TV.this)) {
                    showToast("网络不可用，操作失败");
                    return;
                }
                APIManager.getInstance().setFavorite(isFavorite, channel_id, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String content) {
                        try {
                            JSONObject object = new JSONObject(content);
                            // A body without ret throws JSONException and reaches the data-error
                            // toast instead of being treated as a result.
                            object.getInt("ret");
                            if(object.getString("ret_msg").equals("success")){
                                isFavorite = isFavorite?false:true;
                                postUserAction(isFavorite?2:3,null,0);
                                refreshFavorite();
                                return;
                            } else {
                                showToast("网络未连接，操作失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast("数据异常，操作失败");
                        }
                    }
                });
            }
        }
    };
    /**
     * Callbacks from MediaController: catch-up to live, timeshift jumps, loading, trial end,
     * mid-roll ads, and seek, pause and start sync for push-screen.
     */
    MoreListener moreItemListener = new MoreListener() {

        @Override
        public void onShareClick() {

        }

        @Override
        public void onRecomendClick() {

        }

        @Override
        public void onOfflineClick() {

        }

        // Flips isFavorite when the server answers success; any other answer or a parse error
        // shows a failure toast.
        @Override
        public void onFavoriteClick() {
            APIManager.getInstance().setFavorite(isFavorite, channel_id, new JSONApiHelper.StringResponseListener() {
                @Override
                public void onResponse(String content) {
                    try {
                        JSONObject object = new JSONObject(content);
                        if (object.getString("ret_msg").equals("success")) {
                            isFavorite = isFavorite ? false : true;
                        } else {
                            Toast.makeText(VideoView_TV.this, "操作失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(VideoView_TV.this, "操作失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        public void onDetailClick() {

        }

        @Override
        public void onChannelSwitch(boolean isNext) {
        }

        @Override
        public void onNextClick(boolean isJumpEnd) {
			
			// From timeshift, returns to live with toLive false so a later 404 does not bounce
			// back; on live, refreshes the program info and restarts the stream.
			if(type==4){
				toLive = false;
				type = 1;
				showAutoTip("追上直播");
				playTV();
			}else if (type == 1) {
				getPFData();
				playTV();
			}
		}

        @Override
        public void onScreenChanged() {
            showPortraitPlayer();
        }

        @Override
        public void onSeriesItemClick(String channelname ,String _eventid, String seriesid) {
            postUserAction(19,null,7);
            isChangeChannel = true;
            if (type == 1||type==4||type==5) {
                type = 1;
                channel_id = _eventid;
                if (mVideoSurface!=null) {
                    mVideoSurface.stopPlayback(0);
                }
                actioncollect = false;
                action_param = 5;
                getChannelInfo(channel_id);
                currentChannelName = channelname;
                if (mMediaController.isPushScreenState) {
                    processPushScreen();
                }
            }
        }

        @Override
        public void goTSPlay(long time) {
            // Timeshift needs is_tstv 1 and a known live event. The target time is the event start
            // plus the offset chosen on the controller.
            if (mChannelDetail.getIs_tstv() == 1 && eventItem != null) {
                postUserAction(19,null,7);
                type = 4;
                playtoken = mChannelDetail.getPlay_token();
                akeyshift = true;
                playUrl = tstv_url;
                seektime = time+"";
                System.out.println("timetiem00000tiem     "+time);
                showAutoTip("正在切换到时移，请稍后...");
                // Absolute target time: an event starting at 1000 with offset 300 gives 1300.
                long currenttime = eventItem.getStart_time()+time;

                if(ts_limit_list == null){
                    if (mMediaController.isPushScreenState) {
                        processPushScreen();
                    }
                    playTSTV();
                    postUserAction(1,"",0);
                    return;
                }else{
                    String start_time = ts_limit_list.getStart_time();
                    String end_time = ts_limit_list.getEnd_time();
                    // Limit expiry: the window end plus the playback delay of the entry's first
                    // forbit_info.
                    long finish_time = Long.valueOf(end_time)+Long.valueOf(ts_limit_list.getForbit_info().get(0).getPlayback_delay());

                    // Inside the window the jump is refused with a dialog: window end 1500 and
                    // delay 600 refuse target 1300, while target 1600 plays.
                    if(currenttime<finish_time&&currenttime<Long.valueOf(end_time)){
                        String start = TimeHelper.getDateTimeString_l(Long.parseLong(start_time));
                        String end = TimeHelper.getDateTimeString_l(Long.parseLong(end_time));
                        String con = "限播时间："+start+"-"+end;
                        showLimitDialog("此节目时移暂时限播", con);
                    }else{
                        if (mMediaController.isPushScreenState) {
                            processPushScreen();
                        }
                        playTSTV();
                        postUserAction(1,"",0);
                    }
                }
            } else {
                showTip("本频道不支持时移播放！");
            }
        }

        @Override
        public void onStopLoading() {
            // Loading hides on every second stop callback, one second later, so short buffering
            // pauses do not flicker the overlay.
            count_loading++;
            if(count_loading == 2){
                remindView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        stopLoading();
                    }
                }, 1000);
                count_loading = 0;
            }
        }

        @Override
        public void onStartLoading() {
            // Network type 0 while in timeshift shows the reload reminder, whose sure button runs
            // getChannelInfo again.
            int mtype = NetWorkUtils.getNetWorkType(VideoView_TV.this);
            if (mtype == 0 && type == 4 ) {
                // 如果是时移状态，断网时要弹框
                showRemindFragment(4);
            }
        }

        @Override
        public void onTryWatchEnd() {
            // 试看结束，弹框提示
            Log.i(TAG,"onTryWatchEnd");
            // The trial ended: playback pauses and the purchase reminder appears, which
            // showRemindFragment turns into the login reminder when logged out.
            if (mVideoSurface != null) {
                mVideoSurface.pause();
            }
            showRemindFragment(3);
            mMediaController.hide();
        }

        @Override
        public void onCloseSeekHelpFragment() {
        }

        @Override
        public void onPlayAd(String adId) {
            // The movie position is saved in seconds before pausing, so the getEventInfo call
            // after the mid-roll can resume there through prepareListener.
            offtime = mVideoSurface.getCurrentPosition()/1000;
            System.out.println("00000000000000000onPlayAd,offtime:  "+offtime);
            mMediaController.doPauseResume();
            initAdPlayer();
            // Finds the ad by id; when no id matches, currentAdIndex keeps its previous value.
            for (int i = 0; i < mVideoAdList.list.size(); i++) {
                if (mVideoAdList.list.get(i).adid.equals(adId)) {
                    currentAdIndex = i;
                    break;
                }
            }
            currenAId = adId;
            getAdDetail(STATE.ad_middle, adId);
        }

        @Override
        public void onSeek(boolean isAdd) {
            // Posts action 15 for a forward seek or 16 for a backward one, each with its own
            // duration value.
            Log.d(TAG, "type = " + type + ",onSeek = " + isAdd);
            postUserAction(isAdd?15:16,null,isAdd?3:4);
            // During push, timeshift sends the offset from the window start in seconds (0 before
            // any present time), other modes the player position in seconds.
            if (mMediaController.isPushScreenState) {
                if (type == 4) {
                    Log.d(TAG, "push screen = " + mVideoSurface.getPresentTime() + "," + mVideoSurface.getStartTime());
                    long offtime = mVideoSurface.getPresentTime() != 0 ? mVideoSurface.getPresentTime() - mVideoSurface.getStartTime() : 0;
                    SendMessage.getInstance(VideoView_TV.this).sendControlMessage(10106L, offtime / 1000, 0);
                } else {
                    SendMessage.getInstance(VideoView_TV.this).sendControlMessage(10106L, mVideoSurface.getCurrentPosition() / 1000, 0);
                }
            }
        }

        @Override
        public void onPause() {
            // Pause and start post actions 18 and 28, and during push send control codes 10107 and
            // 10108.
            postUserAction(18,null,6);
            if (mMediaController.isPushScreenState) {
                SendMessage.getInstance(VideoView_TV.this).sendControlMessage(10107L, -1, -1);
            }
        }

        @Override
        public void onStart() {
            postUserAction(28,null,0);
            if (mMediaController.isPushScreenState) {
                SendMessage.getInstance(VideoView_TV.this).sendControlMessage(10108L, -1, -1);
            }
        }
    };
	/**
	 * Starts playback, then restores saved positions. Timeshift seeks to window start plus
	 * seektime when that lies before the window end: seektime "90" with start 1000000 seeks to
	 * 1090000.
	 */
	IMediaPlayer.OnPreparedListener prepareListener = new IMediaPlayer.OnPreparedListener() {
		
		@Override
		public void onPrepared(IMediaPlayer player) {
			mVideoSurface.start();
			if (type == 4 && !TextUtils.isEmpty(seektime)) {
				long time = Long.parseLong(seektime)*1000+mVideoSurface.getStartTime();
				System.out.println("seekto---"+TimeHelper.getDateTimeString_c(time/1000));
				if (time<mVideoSurface.getEndTime()) {
					mVideoSurface.seekTo((Long.parseLong(seektime)*1000)+mVideoSurface.getStartTime());
				}
			}
			// Lookback resumes at offtime seconds and clears it, so the next prepare of a new
			// event starts from 0.
			if(type == 5){
				if(offtime > 0)
					mVideoSurface.seekTo(offtime*1000);
				offtime = 0;
			}
			mMediaController.show();				
			postPlayState(0);
		}
	};
	IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
		
		@Override
		public boolean onError(IMediaPlayer player, int what, int extra) {
			Log.i(TAG,"OnErrorListener,out:  "+String.valueOf(toLive));

			// State 9 is posted for every error; a successful prepare posts 0.
			postPlayState(9);

			// The pair the log message calls a decoder crash: in live mode the player is stopped,
			// its listeners rebound and the channel reloaded.
			if (what == 5225 && extra == 2222 && type == 1) {
				System.out.println("解码器已崩溃,播放器将重新打开，请稍后。。。");
				mVideoSurface.stopPlayback();
				mVideoSurface.setOnPreparedListener(prepareListener);
				mVideoSurface.setOnErrorListener(errorListener);
				getChannelInfo(channel_id);
			} else if (what == 5225 && extra == 404) {
				if (toLive) {
					if (type == 4) {
						toLive = false;
						type = 1;
						Log.i(TAG,"追上直播");
						playTV();
					}else if (!backLimit) {
						Toast.makeText(VideoView_TV.this, "资源已被删除", Toast.LENGTH_SHORT).show();
					}
				}else {
					toLive = true;
				}
			}else {
				Toast.makeText(VideoView_TV.this, "播放异常【"+what+":"+extra+"】", Toast.LENGTH_SHORT).show();
			}
			return true;
		}
	};
	/**
	 * 播放完成监听
	 */
	IMediaPlayer.OnCompletionListener completeListener = new IMediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(IMediaPlayer player) {
			Log.i(TAG,"onCompletion");
			// Stops the movie before deciding, so a post-roll starts on a stopped main surface.
			mVideoSurface.stopPlayback(0);
			String endAdId = "";
			{
				// The first ad with insert_time "-1" becomes current and plays as post-roll;
				// without one, onPlayEnd moves timeshift to live or lookback to the next program.
				if(mVideoAdList != null && mVideoAdList.list != null && mVideoAdList.list.size()>0){
					for(int i = 0;i < mVideoAdList.list.size();i++){
						if(mVideoAdList.list.get(i).insert_time.equals("-1")){
							endAdId = mVideoAdList.list.get(i).adid;//insert_time == -1表示播完之后的广告。
							currentAdIndex = i;
							break;
						}
					}
				}
			}
			if(TextUtils.isEmpty(endAdId))
				onPlayEnd();
			else{
				initAdPlayer();
				getAdDetail(STATE.ad_after, endAdId);
			}
		}
	};
	/**
	 * Connectivity receiver registered in onResume and removed in onPause.
	 */
	BroadcastReceiver networkReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			ConnectivityManager m = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo WifiNetInfo = m.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			// doPause runs whenever Wi-Fi is not connected after a connectivity change, including
			// when a mobile network is up.
			if (!WifiNetInfo.isConnected()) {
				doPause();

			} else if (WifiNetInfo.isConnected()){
				boolean available = networkAvailable;
			}
		}
	};

    // 错误提示状态
    private boolean dataError;
    /**
     * Each of these makes its error toast appear once; getChannelInfo clears them after a
     * successful response.
     */
    boolean dataToast;
    boolean netToast;
    boolean serverToast;

	/**
	 * Reads mode, ids and times from the intent, sets up the orientation sensor and builds the UI;
	 * playback itself starts from onResumeFragments.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unless the finish extra is false, other player activities are closed first and this one
		// is registered, so only one player remains.
		boolean finish = getIntent().getBooleanExtra("finish", true);
		if (finish) {
			PlayActivityControl.finishAll();
			PlayActivityControl.addActivity(this);
		}
		PlayActivityControl.stopMusic();
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Saved before any muting so later restores return to the volume the user had on entry.
		originalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		PlayActivityControl.stopMusic();
		type = getIntent().getIntExtra("type", 1);
		channel_id = getIntent().getStringExtra("channelid");
		eventid = getIntent().getStringExtra("eventid");
		tsstarttime = getIntent().getStringExtra("starttime");
		tsendtime = getIntent().getStringExtra("endtime");
		seektime = getIntent().getStringExtra("seektime");
		shifttype = getIntent().getIntExtra("shifttype", 0);
		action_param = getIntent().getLongExtra("action_param", -1);
		label = getIntent().getStringExtra("label");
		setContentView(R.layout.activity_video_view_tv);
		// The accelerometer listener is registered in onResume and unregistered in onPause.
		sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		OSlistener = new OrientationSensorListener(COlistenner);

		preferences = getSharedPreferences(Config.SP_KEY_SET, 0);
		initUI();
	}

	/**
	 * Finds and wires every view. The error-refresh buttons run it again, so it replaces listeners
	 * and the list adapter rather than adding to them, and requests recommendations and the server
	 * time each time.
	 */
	private void initUI() {
		System.out.println("VideoView_TV,initUI");
		Display disp = getWindowManager().getDefaultDisplay();
		windowWidth = disp.getWidth();
		windowHeight = disp.getHeight();

		ViewConfiguration vc = ViewConfiguration.get(this);
		// Scaled slop from the system, so the gesture threshold follows screen density.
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
		// Pause-screen image ads are requested only in lookback mode.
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
		// Tag "0" marks the ad sound as on; adVoiceListenner toggles between "0" and "1".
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
		// updateAdInfo replaces this handler for each ad. Until then, a logged-out tap opens login
		// with request code 1, a non-VIP opens the VIP order page, and a VIP skips.
		adSecond.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mVideoAdList==null||mVideoAdList.list.size()==0){
					return ;
				}
				if (Config.islogin <= 0) {
					Intent intent = new Intent(VideoView_TV.this, LoginActivity.class);
					startActivityForResult(intent, 1);
				} else {
					// The played seconds are kept so the ad resumes at the same point after the
					// user returns.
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

		// The controller is subclassed so each progress update can switch timeshift back to live
		// once playback is within two minutes of the server's now.
		mVideoSurface.setMediaController(mMediaController = new MediaController(VideoView_TV.this,
				findViewById(R.id.video_controller), type) {
			@Override
			protected int setProgress() {
				// 时移播放追上直播进度（误差两分钟内）时切回直播
				if (VideoView_TV.this.type == 4 && VideoView_TV.this.mVideoSurface.getEndTime() != 0) {
					long presenttime = VideoView_TV.this.mVideoSurface.getPresentTime();
					// Server now is device time minus TimeDelay seconds. With TimeDelay 5, any
					// present time later than now minus 5 s minus 120 s triggers playTV, and
					// setProgress returns 0.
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

		// The seek-preview handler gets "1" in lookback and "2" in the other modes.
		mMediaController.setSeekControlListener(mSeekPreviewHandler = new SeekPreviewHandler(
				(ImageView) findViewById(R.id.videoview_movie_iframe),
				(TextView) findViewById(R.id.videoview_movie_markinfo), null, type == 5 ? "1" : "2"));

		// 设置推荐，包括节目单
		mListView.setVisibility(View.VISIBLE);
		// List order: program header, program rows, switch-channel header, recommended rows;
		// addHeader's label 0 or 1 picks what each header does on click.
		MergeAdapter mergeAdapter = new MergeAdapter();
		addHeader("节目单", "更多 >", mergeAdapter, 0);//0,1对应于ProgramAdapter和PopularAdapter
		mergeAdapter.addAdapter(programAdapter = new ProgramAdapter(new ArrayList<>()));
		popularAdapter = new PopularAdapter(new ArrayList<>());
		addHeader("换台", "换一批  >", mergeAdapter, 1);
		mergeAdapter.addAdapter(popularAdapter);
		mListView.setAdapter(mergeAdapter);
		getRecommend(channel_id);
		// The server time offset is fetched at start so the timeshift catch-up check and trial
		// start use server time.
		getTimeDelay();

		error_layout = (RelativeLayout) findViewById(R.id.error_layout);
		// Refresh hides the error page, rebuilds the UI and calls onResume directly to rebind
		// listeners and show the loading screen.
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
				// The switcher gets the whole list, but only when the first entry has an ad_url.
				if (result != null && result.list != null && result.list.size() > 0 && !TextUtils.isEmpty(result.list.get(0).ad_url)) {
					ad_pause_switcher.setImageUrls(result.list, 2);
					mMediaController.setPauseAdSwitcher(ad_pause_switcher, ad_close,ad_angle);
				}
			}
		});
	}

	/**
	 * Saves resume points, stops the stream, posts action 19, removes the receivers and ends any
	 * push session, telling the other device with code 10110.
	 */
	@Override
	protected void onPause() {
		Log.i(TAG, "onPause");
		unregisterReceiver(networkReceiver);
		sm.unregisterListener(OSlistener);
		// While an ad slot is active, the ad offset is saved only if nothing was saved yet, so a
		// position kept on leaving the ad is not overwritten.
		if (playState != STATE.movie && mVideoAdList != null && mVideoAdList.list != null
				&& mVideoAdList.list.size() > currentAdIndex) {
			long l = (Integer.parseInt(mVideoAdList.list.get(currentAdIndex).insert_time));
			if (mAdVideoSurface != null&&adOfftime==0) {
				adOfftime = mAdVideoSurface.getCurrentPosition() / 1000;
			}
		} else {
			long l = mVideoSurface.getCurrentPosition() / 1000;
		}
		// Timeshift keeps seektime as seconds from the window start, used by prepareListener after
		// resume.
		if (type == 4) {
			seektime = (mVideoSurface.getPresentTime() - mVideoSurface.getStartTime()) / 1000 + "";
		}
		if (type == 5) {
			long breakPoint = mVideoSurface.getCurrentPosition() / 1000;
			// An offtime saved earlier, by a rate switch or a mid-roll, takes precedence over the
			// position at pause.
			if (offtime == 0) {
				offtime = breakPoint;
			}
		}

		// The stream stops on every pause; onResumeFragments reloads the channel and starts it
		// again.
		mVideoSurface.stopPlayback(0);
		UserActionParam.resetPlayData();

		super.onPause();
		postUserAction(19, null, 7);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mPushScreenSuccessReceiver);
		if (mMediaController.isPushScreenState) {
			SendMessage.getInstance(this).sendControlMessage(
					10110L, -1, 0);
		}
		// Restores the volume muted for push; it does nothing when push was not active.
		exitPushScreenState();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 10103 and 10104 are routed to the Tencent SDK's share callback.
		if (requestCode == 10103 || requestCode == 10104) { //如果是QQ分享的回调，call 固定方法
			Tencent.onActivityResultData(requestCode, resultCode, data, new QQShareUiListener());
		}

		// On result code 1, a logged-in user gets the ad list reloaded with isLogin true; a user
		// still logged out restarts the saved mid-roll if the pre-roll already ended.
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

	/**
	 * Runs after each resume and restarts playback. With an ad list, the ad at currentAdIndex is
	 * started again by its slot before the channel reloads; without one, only the channel reloads.
	 */
	@Override
	protected void onResumeFragments() {
		Log.i(TAG, "onResumeFragments");
		super.onResumeFragments();
		if (playback_corner != null) {
			playback_corner.setVisibility(View.GONE);
		}
		if (mVideoAdList != null && mVideoAdList.list.size() > 0) {
			AdListResp.AdItem adItem = mVideoAdList.list.get(currentAdIndex);
			// Pre-roll starts afresh with jumpAdBefore false; a mid-roll restarts only when
			// currenAId was recorded.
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
		// Called for its side effect: with no active network it shows the no-network error page;
		// the returned type is not used here.
		GetNetype(VideoView_TV.this);
		isLoading = true;
		Log.i(TAG, "onResume ,, action_param: "+action_param);

		mVideoSurface.setOnPreparedListener(prepareListener);
		mVideoSurface.setOnErrorListener(errorListener);
		mVideoSurface.setOnCompletionListener(completeListener);

		// The protocol preference is re-read each time, so a setting changed elsewhere applies to
		// the next stream built.
		playmode = preferences.getInt("playstyles", 0);

		sm.registerListener(OSlistener, sensor, SensorManager.SENSOR_DELAY_UI);
		registerReceiver(networkReceiver,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		// Re-applies the orientation held in the field, since the window flags and layout heights
		// are set by the show methods.
		if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			showPortraitPlayer();
		} else {
			showFullscreenPlayer(0);
		}

		startLoading();
		networkAvailable = true;
		UserActionParam.isplay = true;

		// The start action is posted on every resume that has a source code.
		if (action_param != -1) {
			postUserAction(1, action_param + "", 0);
		}
		// Without channel detail or, outside live, without an event, the start action is re-armed
		// so the next response posts it.
		if (mChannelDetail == null) {
			actioncollect = false;
		}
		if (type != 1 && eventItem == null) {
			actioncollect = false;
		}
		super.onResume();
		// The push receiver is registered after super.onResume and removed in onPause.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mPushScreenSuccessReceiver,
				new IntentFilter("com.melsadex.mobile.action.pushscreen"));
	}

	/**
	 * Saves the volume and mutes only on the first entry, so repeated success broadcasts do not
	 * overwrite the saved level with 0.
	 */
	private void enterPushScreenState() {
		if (!mMediaController.isPushScreenState) {
			originalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		}
		mMediaController.isPushScreenState = true;
		updatePushBtn(true);
	}

	/**
	 * Restores the saved volume only when push was active.
	 */
	private void exitPushScreenState() {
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

    /**
     * Adds a clickable section header to the merged list: label 0 opens the program guide for this
     * channel, label 1 shows the next three recommended channels.
     */
    private View addHeader(String name, String more, MergeAdapter adapter, final int label) {
        View hView = LayoutInflater.from(this).inflate(R.layout.home_header, mListView, false);
        ((TextView) hView.findViewById(R.id.name)).setText(name);
        ((TextView) hView.findViewById(R.id.more)).setText(more);
        hView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guide needs the channel name, so it waits for channel detail.
                if (label == 0) {
                    if (mChannelDetail == null) {
                        return;
                    }
                    Intent intent = new Intent(VideoView_TV.this, EpgActivity.class);
                    intent.putExtra("channel_id", channel_id);
                    intent.putExtra("channel_name", mChannelDetail.getChnl_name());
                    startActivity(intent);
                } else {
                    // Paging needs more than five recommendations; with five or fewer the header
                    // does nothing.
                    if (recommendInfos == null || recommendInfos.size() <= 5) {
                        return;
                    }
                    popularAdapter.setData(getRecommengData());
                }
            }
        });
        adapter.addView(hView);
        return hView;
    }


    /**
     * Loads channel detail. On ret 0 it picks the default rate, captures live and timeshift URLs,
     * refreshes favorite state, then runs checkLimitAndPlay and getPFData. A non-zero ret shows
     * the server-error page, and a failed request shows the reload reminder.
     */
    private void getChannelInfo(String channelid_tmp) {
        isLoading = true;
        final String channelid = channelid_tmp;
        isLoading = false;
        APIManager.getInstance().getChannelInfo(channelid_tmp, new JSONApiHelper.StringResponseListener() {

            @Override
            public void onResponse(String content) {
                Log.d(TAG, "getChannelInfo = " + content);
                if (content != null) {
                    Gson gson = new Gson();
                    mChannelDetail = gson.fromJson(content, ChannelDetail.class);
                    if (mChannelDetail.getRet() == 0) {
                        Log.i(TAG, "bb actioncollect: " + actioncollect + "  action_param: " + action_param);
                        // The start action is posted at most once per load; it counts as posted
                        // only in live mode or once an event is known.
                        if (!actioncollect && action_param != -1) {
                            postUserAction(1, action_param + "", 0);
                            if (type == 1 || eventItem != null) {
                                actioncollect = true;
                            } else {
                                actioncollect = false;
                            }
                        }
                        //重置网络和后台播放异常的提示条件
                        dataToast = false;
                        // A successful response re-arms the one-time error toasts.
                        netToast = false;
                        serverToast = false;

                        currentChannelName = mChannelDetail.getChnl_name();
                        playtoken = mChannelDetail.getPlay_token();
                        // A hidden channel shows a tip and never reaches the play path.
                        if (mChannelDetail.getIs_hide() != 0) {
                            showTip("频道已被隐藏，暂时无法播放！");
                        } else {
                            // The rate falls back to normal unless the channel lists rates, in
                            // which case the first listed rate is used.
                            playRate = "normal";
                            rateList = mChannelDetail.getRate_list();
                            if (null != rateList && rateList.size() > 0) {
                                playRate = rateList.get(0);
                            }
                            setRateButtonText();
                            // URLs are captured only when a play token exists; playTV later reads
                            // the http URL from the detail itself.
                            if (!TextUtils.isEmpty(playtoken)) {
                                if (mChannelDetail.getLivetv_url() == null || mChannelDetail.getLivetv_url().size() == 0 || TextUtils.isEmpty(mChannelDetail.getUrlByScheme("http"))) {
                                    Toast.makeText(VideoView_TV.this, "播放地址有误", Toast.LENGTH_SHORT).show();
                                } else if (mChannelDetail.getLivetv_url().size() > 1) {
                                    // live_url takes the second live URL when there are at least
                                    // two.
                                    live_url = mChannelDetail.getLivetv_url().get(1);
                                }
                                // Timeshift support is decided here: tstv_url is the first
                                // timeshift URL or null.
                                if (mChannelDetail.getIs_tstv() == 1) {
                                    tstv_url = mChannelDetail.getTstv_url().get(0);
                                } else {
                                    tstv_url = null;
                                }
                            }

                            // A non-zero is_favorite from the server counts as favorited.
                            isFavorite = mChannelDetail.getIs_favorite() == 0 ? false : true;
                            refreshFavorite();
                            checkLimitAndPlay(channelid);
                            getPFData();
                            channelName.setText(mChannelDetail.getChnl_name());

                            if (mChannelDetail.getPoster_list().getPostUrl() != null) {
                                SharedImageFetcher.getSharedFetcher(channel_poster.getContext())
                                        .loadImage(mChannelDetail.getPoster_list()
                                                .getPostUrl(), channel_poster);
                            }
                        }
                    } else {


                        // Failure paths post the start action directly with fixed values, since
                        // postUserAction would need a channel detail.
                        if (!actioncollect && action_param != -1) {
                            UserActionPoster.getInstance(VideoView_TV.this).postLiveAction("http", channel_id + "",
                                    label, "", "", "1", action_param + "", "0");
                            if (type == 1 || eventItem != null) {
                                actioncollect = true;
                            } else {
                                actioncollect = false;
                            }
                        }
                        showErrorLayout(0);


                        Log.i(TAG, content);
                    }
                } else {
                    if (!actioncollect && action_param != -1) {
                        UserActionPoster.getInstance(VideoView_TV.this).postLiveAction("http", channel_id + "",
                                label, "", "", "1", action_param + "", "0");
                        if (type == 1 || eventItem != null) {
                            actioncollect = true;
                        } else {
                            actioncollect = false;
                        }
                    }
                    showRemindFragment(4);
                }
            }

        });
    }

    /**
     * Picks the play path by mode. Timeshift needs is_purchased 2, otherwise a purchase prompt
     * appears; lookback fetches the event with the default rate and ads allowed.
     */
    private void setPlay() {
        if (type == 1) {
            playTV();
        } else if (type == 4) {
            if (mChannelDetail.getIs_purchased() == 2) {
                playTSTV();
            } else {
                buyTSChannel();
            }
        } else if (type == 5) {
            getEventInfo(true, false);
        }
    }

    private void checkLimitAndPlay(String chnlid) {
        // Any non-zero purchase state turns off trial mode before the limit check.
        if (mChannelDetail.getIs_purchased() != 0) {
            System.out.println("已购买此频道，" + mChannelDetail.getIs_purchased());
            mMediaController.setTryWatch(false, 60);
        } else {
            System.out.println("未购买此频道， " + mChannelDetail.getIs_purchased());
        }
        // Limit check for device types "3" and "0": live (service "0") and lookback (service "2")
        // windows can block playback; timeshift (service "1") entries are only stored. A non-zero
        // ret skips the checks and plays.
        APIManager.getInstance().getChannelLimitInfo(chnlid, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                if (content != null) {
                    Gson gson = new Gson();
                    LimitInfo info = gson.fromJson(content,
                            LimitInfo.class);
                    if (info.getRet() == 0) {
                        long starttime = System.currentTimeMillis() / 1000;
                        long currenttime = TimeHelper.getUTCtime();
                        // The reference time is now, or tsstarttime when it is all digits.
                        if (!TextUtils.isEmpty(tsstarttime) && TextUtils.isDigitsOnly(tsstarttime)) {
                            starttime = Long.parseLong(tsstarttime);
                        }
                        // The reference is moved two minutes later: a start of 1000 is tested as
                        // 1120.
                        starttime = starttime + 120;
                        for (int i = 0; i < info.getLimit_list().size(); i++) {
                            List<LimitInfo.Forbit_info> forbit_info = info.getLimit_list().get(i).getForbit_info();
                            // Only the first forbit_info entry of each limit is consulted.
                            String service = forbit_info.get(0).getService();
                            if (service.equals("0")) {
                                String device_type = forbit_info.get(0).getDevice_type();
                                if (device_type.equals("3") || device_type.equals("0")) {
                                    String start_time = info.getLimit_list().get(i).getStart_time();
                                    String end_time = info.getLimit_list().get(i).getEnd_time();
                                    if (!TextUtils.isEmpty(start_time)) {
                                        // Live is blocked while the reference time lies strictly
                                        // inside the window.
                                        if (starttime > Long.valueOf(start_time) && starttime < Long.valueOf(end_time)) {
                                            String start = TimeHelper.getDateTimeString_l(Long.parseLong(start_time));
                                            String end = TimeHelper
                                                    .getDateTimeString_l(Long.parseLong(end_time));
                                            String con = "限播时间：" + start + "-" + end;
                                            showLimitDialog("此直播节目暂时限播", con);
                                            return;
                                        }
                                    }
                                }
                            } else if (service.equals("2")) {
                                String device_type = forbit_info.get(0).getDevice_type();
                                if (device_type.equals("3") || device_type.equals("0")) {
                                    String start_time = info.getLimit_list().get(i).getStart_time();
                                    String end_time = info.getLimit_list().get(i).getEnd_time();

                                    // Lookback is blocked until the window end plus the playback
                                    // delay: window 1000 to 2000 with delay 600 blocks a reference
                                    // of 1500 while server now is below 2600.
                                    long finish_time = Long.valueOf(end_time) + Long.valueOf(forbit_info.get(0).getPlayback_delay());
                                    if (currenttime < finish_time && starttime >= Long.valueOf(start_time) && starttime < Long.valueOf(end_time)) {
                                        String start = TimeHelper.getDateTimeString_l(Long.parseLong(start_time));
                                        String end = TimeHelper
                                                .getDateTimeString_l(Long.parseLong(end_time));
                                        String delay = TimeHelper.getDateTimeString_l(finish_time);
                                        String con = "限播时间：" + start + "-" + end + ",限制失效时间:" + delay;
                                        showLimitDialog("此回看节目暂时限播", con);
                                        // Marks the limit so a later 404 does not show the
                                        // deletion toast.
                                        backLimit = true;
                                        return;
                                    }
                                }
                            } else if (service.equals("1")) {
                                String device_type = forbit_info.get(0).getDevice_type();
                                if (device_type.equals("3") || device_type.equals("0")) {
                                    // When several timeshift entries match, the last one wins.
                                    ts_limit_list = info.getLimit_list().get(i);
                                }
                            }
                        }
                    }
                    page_state.loadingComplete();
                    findViewById(R.id.error_layout_buttom).setVisibility(View.GONE);
                    // Unpurchased channels with trial_short play as a trial starting at server
                    // now; without a trial they show the purchase reminder and stop.
                    if (mChannelDetail.getIs_purchased() == 0 && mChannelDetail.trial_short != 0) {
                        mMediaController.mLocking = false;
                        mMediaController.setTryWatch(true, mChannelDetail.trial_short);
                        mMediaController.setStartTime(TimeHelper.getUTCtime());
                        Toast.makeText(VideoView_TV.this, String.format(getResources().getString(R.string.trywatch_time), mChannelDetail.trial_short), Toast.LENGTH_LONG).show();
                    } else if (mChannelDetail.getIs_purchased() == 0) {
                        showRemindFragment(3);
                        if (mVideoSurface != null)
                            mVideoSurface.stopPlayback();
                        mMediaController.hide();
                        return;
                    }
                    setPlay();

                }
            }
        });
    }

    /**
     * A plain dialog with a title, the limit text and one dismiss button, on a transparent window
     * background.
     */
    private void showLimitDialog(String title, String content) {
        final Dialog dialog = new Dialog(this);
        View view = LayoutInflater.from(MobileApplication.sApp).inflate(R.layout.dialog_limit_time, null);
        TextView tv_content = (TextView) view.findViewById(R.id.dialog_content);
        tv_content.setText(content);
        TextView tv_title = (TextView) view.findViewById(R.id.dialog_title);
        tv_title.setText(title);
        view.findViewById(R.id.dialog_center).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    /**
     * 获取PF信息并更新节目列表
     */

    private void getPFData() {
        // Fetches up to 100 events from the start reference to the end bound, fills the program
        // list, and picks eventItem: the status "0" event in live or timeshift, or the event
        // matching eventid in lookback.
        if (channel_id == null) {
            return;
        }
        // The start bound is TimeHelper.getUTCMillisecond(0), or tsstarttime when it is all
        // digits; the end bound is getUTCMillisecond(1).
        long starttime = TimeHelper.getUTCMillisecond(0);
        if (!TextUtils.isEmpty(tsstarttime) && TextUtils.isDigitsOnly(tsstarttime)) {
            starttime = Long.parseLong(tsstarttime);
        }
        final long endtime = TimeHelper.getUTCMillisecond(1);
        APIManager.getInstance().getEventList(channel_id, 1, 100, starttime + "", endtime + "", "", null, 1,
                new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String content) {
                        if (content != null) {
                            Gson gson = new GsonBuilder().create();
                            EventListObject response = gson.fromJson(content, EventListObject.class);
                            List<EventListObject.EventListItem> items = response.getEvent_list();
                            List<EventListObject.EventListItem> DeleteList = new ArrayList<>();
                            //暂无节目
                            if (items == null) {
                                Log.d(TAG, "getPFData is null ");
                            } else if (type == 1 || type == 4) {
                                // Live and timeshift drop events with status "-1" and events
                                // starting after the end bound before display.
                                for (EventListObject.EventListItem item : items) {
                                    if (item.getStatus().equals("-1") || item.getStart_time() > endtime)
                                        DeleteList.add(item);
                                }
                                items.removeAll(DeleteList);
                            }

                            // An empty result leaves the previous list and eventItem in place;
                            // only lookback shows a toast.
                            if (items == null || items.size() == 0) {
                                if (type == 5) {
                                    Toast.makeText(VideoView_TV.this, "获取频道节目信息失败", Toast.LENGTH_SHORT).show();
                                }
                                //时移
                                if (type == 4) {
                                    Log.d(TAG, "get pf info failed");
                                }
                            } else {
                                //填充节目列表
                                programAdapter.setData(items);
                                //未指定节目时取第一个节目并播放
                                Boolean isplay = false;
                                // Lookback without an event id takes the first item, switching to
                                // live when that item is status "0", and restarts playback through
                                // checkLimitAndPlay.
                                if (TextUtils.isEmpty(eventid) && type == 5) {
                                    eventid = items.get(0).getEvent_id();
                                    if (items.get(0).getStatus().equals("0")) {
                                        type = 1;
                                    }
                                    isplay = true;
                                }

                                //接下来处理事件信息
                                for (EventListObject.EventListItem item : response.getEvent_list()) {
                                    // The first status "0" event becomes the live event and is
                                    // also published to UserActionParam.
                                    if (type == 1 || type == 4) {
                                        //获取p信息，节目正在直播中
                                        if (item.getStatus().equals("0")) {
                                            eventItem = item;
                                            eventid = eventItem.getEvent_id();
                                            mMediaController.setEventItem(eventItem);
                                            UserActionParam.event_id = eventid;
                                            break;
                                        }
                                    } else if (type == 5) {
                                        // Lookback keeps the matching event for marks, timeshift
                                        // URLs and action posts.
                                        if (item.getEvent_id().equals(eventid)) {
                                            eventItem = item;
                                            mMediaController.setEventItem(eventItem);
                                            break;
                                        }
                                    }
                                }
                                if (isplay) {
                                    checkLimitAndPlay(channel_id);
                                }

                            }

                        }
                        // The start action is posted here when the channel response could not post
                        // it because no event was known yet.
                        if (!actioncollect && eventItem != null && action_param != -1) {
                            postUserAction(1, action_param + "", 0);
                            actioncollect = true;
                        }
                        updateUserActionParams();
                    }
                });

    }

	/**
	 * Loads the lookback event. usedefalutRate resets the rate from the event's list, and jumpAd
	 * plays without fetching ads. An empty eventid shows the server-error page.
	 */
	private void getEventInfo(Boolean usedefalutRate, boolean jumpAd) {
		if (TextUtils.isEmpty(eventid)) {
			Toast.makeText(this, "eventid为空，请检查网络", Toast.LENGTH_SHORT).show();
			showErrorLayout(0);
			return;
		}

		APIManager.getInstance().getEventInfo(eventid,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (content != null) {
							Gson gson = new Gson();
							mEventDetail = gson.fromJson(content,
									EventDetail.class);
							if (mEventDetail != null
									&& mEventDetail.getRet() == 0) {
								if (usedefalutRate) {
									rateList = mEventDetail.getRate_list();
									playRate = "normal";
									if (rateList != null && rateList.size() > 0) {
										playRate = rateList.get(0);
									}
									setRateButtonText();

								}

								markInfo = null;
								// mark_info is turned into JSON by dropping its first nine
								// characters and wrapping the rest as an object with a mark_list
								// key; a parse failure leaves markInfo null.
								if (mEventDetail.getMark_info() != null) {
									String str = mEventDetail.getMark_info();
									String jsontext = str.substring(9);
									jsontext = "\"mark_list\"" + jsontext;
									jsontext = "{" + jsontext + "}";
									System.out.println("jsontext:" + jsontext);
									Gson gson2 = new Gson();
									try {
										markInfo = gson2.fromJson(jsontext,
												MarkInfo.class);
									} catch (JsonSyntaxException e) {
										markInfo = null;
										Log.d(TAG, e.toString());
									}
								}

								// An empty play token means no right to watch: a negative login
								// state gets the login reminder, any other gets the purchase
								// reminder.
								if (TextUtils.isEmpty(mEventDetail.getPlay_token())) {// 无权限观看

									if (Config.islogin < 0) {
										showRemindFragment(1);
									} else {
										showRemindFragment(3);
									}

								} else {
									// Ads are fetched only when the video_ad preference (default
									// 1) is 1 and the event asks for ads; otherwise the first
									// demand URL plays directly.
									if (!jumpAd && preferences.getInt("video_ad", 1) == 1 && mEventDetail.getAd_needed() == 1) {
										getAdListByProgramId(false);
									}else {
										playBackTV((String) mEventDetail.getDemand_url().get(0),mEventDetail.getPlay_token());
						        	
									}
								}

							} else {

								// A missing or failed event leaves the screen through
								// onBackPressed; a failed request instead shows the data-error
								// page.
								Toast.makeText(VideoView_TV.this, "没有发现该回看节目",
										Toast.LENGTH_SHORT).show();
								onBackPressed();
							}
						} else {

							Toast.makeText(VideoView_TV.this, "没有发现该回看节目",
									Toast.LENGTH_SHORT).show();
							showErrorLayout(1);

						}
					}

				});
	}

	/**
	 * Stores the sorted ad list and VIP flag. A pre-roll at currentAdIndex plays first; otherwise
	 * lookback starts the movie. With isLogin, non-VIPs then go to the VIP order page and VIPs
	 * skip through onAdComplete.
	 */
	private void getAdListByProgramId(final boolean isLogin) {
		APIManager.getInstance().getAdListByProgramid(eventid, label,
				AdListResp.class,
				new ServiceHelper.ResponseHandlerT<AdListResp>() {

					@Override
					public void onResponse(boolean isSuccess, AdListResp result) {
						if (isSuccess) {
							if (result != null && result.list != null
									&& result.list.size() > 0) {
								// is_vip comes from the ad response, so it is refreshed on each
								// ad-list load.
								if (result.is_vip == 1) {
									is_vip = true;
								} else {
									is_vip = false;
								}
								mVideoAdList = result;
								mVideoAdList.sortAdByInsertTime();
								mMediaController.setAdList(mVideoAdList.list);

								System.out.println("mVideoAdList.list.size:  "
										+ mVideoAdList.list.size());
								System.out.println("currentAdIndex: "
										+ currentAdIndex);
								System.out.println("adofftime: " + adOfftime);
								// Only the ad at currentAdIndex is checked, so pre-rolls start
								// only when that index points at one.
								if (mVideoAdList.list.get(currentAdIndex).insert_time
										.equals("0")) {
									String adId = mVideoAdList.list
											.get(currentAdIndex).adid;
									initAdPlayer();
									getAdDetail(STATE.ad_before, adId);
								} else {
									if (type == 5) {
										playBackTV((String) mEventDetail.getDemand_url().get(0),mEventDetail.getPlay_token());
						        	
									}
								}
								if (isLogin) {
									if (!is_vip) {
										Intent intent = new Intent(
												VideoView_TV.this,
												OrderVipActivity.class);
										intent.putExtra("vodid", channel_id);
										intent.putExtra("series_id", eventid);
										intent.putExtra("type", type);// 点播类型
										intent.putExtra("name", "");
										startActivity(intent);
									} else {
										onAdComplete();
									}
								}
							} else {
								// An empty list after login does nothing; otherwise lookback plays
								// the movie without ads.
								if (isLogin) {
								} else {
									if (type == 5) {
										playBackTV((String) mEventDetail.getDemand_url().get(0),mEventDetail.getPlay_token());
						        	
									}
								}
							}

						} else {
							// A failed ad request shows the reload reminder.
							showRemindFragment(4);
						}
					}
				});
	}

	/**
	 * Prepares the ad surface: fresh listeners, the movie surface hidden and the ad view shown. On
	 * prepare it seeks back to adOfftime when set, clears it and starts the countdown; ad errors
	 * only toast.
	 */
	private void initAdPlayer() {
		if (mAdVideoSurface != null) {
			mAdVideoSurface.stopPlayback(0);

		}

		mAdVideoSurface.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mp) {
				if (adOfftime != 0) {
					mAdVideoSurface.seekTo(adOfftime * 1000);
				}
				adOfftime = 0;
				adHandler.sendEmptyMessageDelayed(0, 1000);

			}
		});
		mAdVideoSurface.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra) {// 播放错误，只提示
				Toast.makeText(VideoView_TV.this, "广告播放出错", Toast.LENGTH_LONG).show();
				return true;
			}
		});

		if (type == 5) {
			// Event indexes of eight or more characters add their display form after the name.
			if (mEventDetail.getEvent_idx().length() >= 8) {
				((TextView) findViewById(R.id.ad_name)).setText(mEventDetail
						.getEvent_name() + "  " + mEventDetail.getPlayShowEvent_idx());
			} else {
				((TextView) findViewById(R.id.ad_name)).setText(mEventDetail
						.getEvent_name());
			}
		}
		if (mVideoSurface.getVisibility() == View.VISIBLE) {
			mVideoSurface.setVisibility(View.INVISIBLE);
		}
		if (adView.getVisibility() != View.VISIBLE) {
			adView.setVisibility(View.VISIBLE);
		}
		// 如果不是已登录的VIP用户，则不显示VIP标志
		if (is_vip && Config.islogin > 0) {
			vip_image.setVisibility(View.VISIBLE);
		} else {
			vip_image.setVisibility(View.GONE);
		}

		if (mAdVideoSurface.getVisibility() != View.VISIBLE) {
			mAdVideoSurface.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Fetches the ad's video info and sets the slot total to this ad's duration plus the listed
	 * durations of later ads in the same slot: 15 plus a following pre-roll of 10 gives 25. A
	 * failed lookup moves on through onAdComplete.
	 */
	private void getAdDetail(final STATE adType, final String adId) {

		APIManager.getInstance().getVideoInfo(adId,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (content != null) {
							Gson gson = new Gson();
							VideoDetail response = gson.fromJson(content,
									VideoDetail.class);
							if (response != null && response.getRet() == 0) {

								if (adType == STATE.ad_before) {
									// 根据广告详情，获取广告时长
									adDurationList[0] = response.getDuration();

									for (int i = currentAdIndex + 1; i < mVideoAdList.list
											.size(); i++) {
										AdListResp.AdItem item = mVideoAdList.list.get(i);
										if (item.insert_time.equals("0")) {
											adDurationList[0] += Long
													.parseLong(item.duration);
										}
									}
								} else if (adType == STATE.ad_middle) {
									// 根据广告详情，获取广告时长
									adDurationList[1] = response.getDuration();
									for (int i = currentAdIndex + 1; i < mVideoAdList.list
											.size(); i++) {
										AdListResp.AdItem item = mVideoAdList.list.get(i);
										// Mid-roll sums the later ads sharing the current ad's
										// insert_time.
										if (item.insert_time.equals(""
												+ mVideoAdList.list
														.get(currentAdIndex).insert_time)) {
											adDurationList[1] += Long
													.parseLong(item.duration);
										}
									}
								} else if (adType == STATE.ad_after) {
									// 根据广告详情，获取广告时长
									adDurationList[2] = response.getDuration();
									for (int i = currentAdIndex + 1; i < mVideoAdList.list
											.size(); i++) {
										AdListResp.AdItem item = mVideoAdList.list.get(i);
										if (item.insert_time.equals("-1")) {
											adDurationList[2] += Long
													.parseLong(item.duration);
										}
									}
								}

								// The detail button shows under the same conditions
								// adDetailListenner checks before opening a link.
								if (mVideoAdList != null
										&& mVideoAdList.list != null
										&& currentAdIndex < mVideoAdList.list
												.size()
										&& mVideoAdList.list
												.get(currentAdIndex).urls != null
										&& currentUrlsIndex < mVideoAdList.list
												.get(currentAdIndex).urls.length
										&& !TextUtils.isEmpty(mVideoAdList.list
												.get(currentAdIndex).urls[currentUrlsIndex])) {
									addetail.setVisibility(View.VISIBLE);
								} else {
									addetail.setVisibility(View.GONE);
								}
								playAd(response, adId, adType);
							} else {
								Toast.makeText(VideoView_TV.this, "获取广告详情失败",
										Toast.LENGTH_LONG).show();
								onAdComplete();
							}
						} else {
							// A failed request shows the reload reminder and leaves the ad state
							// as it was.
							showRemindFragment(4);
						}

					}

				});
	}

	/**
	 * Plays an ad on the ad surface. A missing first demand URL skips it through onAdComplete;
	 * otherwise a demand URL with tokens, device id and any non-normal rate is built.
	 */
	private void playAd(VideoDetail response, String adId, STATE adType) {
		if (response.getDemand_url() == null
				|| TextUtils.isEmpty((CharSequence) response.getDemand_url().get(0))) {
			Toast.makeText(this, "广告播放地址不存在", Toast.LENGTH_LONG).show();

			onAdComplete();
			return;
		}

		String adPlayRate = "normal";
		if (response.getRate_list() != null && response.getRate_list().size() > 0) {
			adPlayRate = (String) response.getRate_list().get(0);
		}

		Uri.Builder builder = Uri.parse((String) response.getDemand_url().get(0))
				.buildUpon();
		builder.appendQueryParameter("playtype", "demand");
		builder.appendQueryParameter("protocol", "http");
		builder.appendQueryParameter("accesstoken", Config.access_token);
		builder.appendQueryParameter("programid", adId);
		builder.appendQueryParameter("playtoken", response.getPlay_token());
		builder.appendQueryParameter("verifycode", "" + Config.deviceid);
		if (!adPlayRate.equals("normal")) {
			builder.appendQueryParameter("rate", adPlayRate);
		}
		String adPlayUrl = builder.build().toString();

		System.out.println("adPlayUrl:  " + adPlayUrl);
		// The loading overlay would cover the ad, so it is removed first.
		stopLoading();

		updateAdInfo();
		if (mAdVideoSurface.getVisibility() != View.VISIBLE) {
			mAdVideoSurface.setVisibility(View.VISIBLE);
		}
		mAdVideoSurface.setVideoURI(Uri.parse(adPlayUrl), 3);

		// playState switches to the ad's slot only here, once the ad URL is set.
		if (playState != adType) {
			playState = adType;
		}
		updateUserActionParams();
	}

	/**
	 * 显示广告信息
	 */
	private void updateAdInfo() {
		// Runs for each ad: resets the detail URL index, replaces the skip label's handler, and
		// starts URL rotation when the ad has more than one detail URL.
		currentUrlsIndex = 0;

		adSecond.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// An ad marked is_vip lets any user skip all remaining ads: jumping to the last
				// index leaves hasNextAd false in every slot.
				if (mVideoAdList.list.get(currentAdIndex).is_vip == 1) {
					destoryAdPlayer();
					adOfftime = 0;
					currentAdIndex = mVideoAdList.list.size() - 1;
					onAdComplete();
				} else {
					// Logged-in non-VIPs go to the VIP order page with the ad position saved; VIPs
					// skip the rest of the current slot.
					if (Config.islogin > 0) {
						adOfftime = (long) (mAdVideoSurface.getCurrentPosition() / 1000L);// 记录广告已经播放的时长
						mAdVideoSurface.stopPlayback(0);

						Log.i(TAG, "adOfftime:  " + adOfftime);
						if (!is_vip) {
							// 非会员用户跳到订购页面购买
							
							Intent intent = new Intent(VideoView_TV.this,
									OrderVipActivity.class);
							intent.putExtra("vodid", channel_id);
							startActivity(intent);
							
						} else {

							// 会员用户，跳过当前时段剩余的广告
							while (hasNextAd(playState)) {
								currentAdIndex++;
							}
							onAdComplete();
						}
					} else {
						// Login uses request code 1 so onActivityResult can reload ads.
						Intent intent = new Intent(VideoView_TV.this,
								LoginActivity.class);
						startActivityForResult(intent, 1);
					}
				}
			}
		});

		// Rotation starts after the first URL's time from url_times.
		if (mVideoAdList.list.get(currentAdIndex).urls != null
				&& mVideoAdList.list.get(currentAdIndex).urls.length > 1) {
			adHandler.sendEmptyMessageDelayed(2,
					mVideoAdList.list.get(currentAdIndex).url_times[0]);
		}
	}

	/**
	 * 广告播放完毕，继续播放主片，或者继续播放下一条广告
	 */
	private void onAdComplete() {
		// Advances within the slot or leaves it. A pre-roll end starts lookback; a post-roll end
		// runs onPlayEnd and rewinds the index; a mid-roll end resumes the controller and fetches
		// the lookback URL again without ads.
		System.out.println("adplayer,onCompletion:" + playState);

		if (hasNextAd(playState)) {
			String adId = mVideoAdList.list.get(currentAdIndex + 1).adid;
			currentAdIndex++;
			getAdDetail(playState, adId);
		} else {
			// The ad view is torn down before the movie restarts, so the surfaces never show
			// together.
			destoryAdPlayer();
			if (playState == STATE.ad_before) {// 前贴播放结束
				jumpAdBefore = true;
				if (type == 5) {
					playBackTV((String) mEventDetail.getDemand_url().get(0),mEventDetail.getPlay_token());
				}
			}
			if (playState == STATE.ad_after) {// 后贴播放结束
				onPlayEnd();
				currentAdIndex = 0;
			}
			if (playState == STATE.ad_middle) {// 中插播放结束

				// offtime saved in onPlayAd restores the movie position once the lookback URL
				// prepares.
				mMediaController.doPauseResume();
				if (type == 5) {
					getEventInfo(false, true);// 获取点播地址，并播放点播
				}

			}
		}
	}

	/**
	 * True when the next list entry belongs to the same slot: "0" for pre-roll, "-1" for
	 * post-roll, the current value for mid-roll. With insert_times [0, 0, 300, -1], index 0 has a
	 * next pre-roll and index 1 does not.
	 */
	private boolean hasNextAd(STATE playState) {
		if (playState == STATE.ad_before) {
			return currentAdIndex < mVideoAdList.list.size() - 1
					&& mVideoAdList.list.get(currentAdIndex + 1).insert_time
							.equals("0");
		}

		if (playState == STATE.ad_after) {
			return currentAdIndex < mVideoAdList.list.size() - 1
					&& mVideoAdList.list.get(currentAdIndex + 1).insert_time
							.equals("-1");
		}

		if (playState == STATE.ad_middle) {
			String insertTime = mVideoAdList.list.get(currentAdIndex).insert_time;
			return currentAdIndex < mVideoAdList.list.size() - 1
					&& mVideoAdList.list.get(currentAdIndex + 1).insert_time
							.equals(insertTime);
		}

		return false;
	}

	/**
	 * 销毁播放器并隐藏View
	 */
	private void destoryAdPlayer() {
		// Clears the countdown, hides the ad views, shows the movie surface again and cancels tick
		// (0) and rotation (2) messages.
		adSecond.setText("");
		if (adView.getVisibility() == View.VISIBLE) {
			adView.setVisibility(View.GONE);
		}
		if (mVideoSurface.getVisibility() != View.VISIBLE) {
			mVideoSurface.setVisibility(View.VISIBLE);
		}
		mAdVideoSurface.stopPlayback(0);
		if (mAdVideoSurface.getVisibility() != View.GONE) {
			mAdVideoSurface.setVisibility(View.GONE);
		}
		adHandler.removeMessages(0);
		adHandler.removeMessages(2);
	}

	/**
	 * Fetches up to 20 recommendations for the channel, keeps the first list and shows three rows,
	 * posting action 29 with content "20".
	 */
	private void getRecommend(String id) {

		APIManager.getInstance().getRecommendById(id, 20, "1",
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (content != null) {
							GsonBuilder gsonBuilder2 = new GsonBuilder();
							Gson gson2 = gsonBuilder2.create();
							RecommendData response2 = gson2.fromJson(content,
									RecommendData.class);
							if (response2.getRecommendList() == null) {
								return;
							}

							// Only the first recommendation list is kept; the popular rows restart
							// from its beginning.
							recommendInfos = response2.getListByIndex(0);

							if (popularAdapter != null) {

								count = 0;
								popularAdapter.setData(getRecommengData());
								postUserAction(
										29,
										"20", 0);

							}
						}
					}
				});

	}

	/**
	 * Sets TimeDelay to device seconds minus server utc and passes it to the controller: device
	 * 1000100 against server 1000000 gives 100.
	 */
	private void getTimeDelay() {
		APIManager.getInstance().getCurrentUtc(new JSONApiHelper.StringResponseListener() {

			@Override
			public void onResponse(String content) {
				if (!TextUtils.isEmpty(content)) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						int ret = jsonObject.getInt("ret");
						if (0 == ret) {
							long server_time = jsonObject.getInt("utc");
							TimeDelay = (System.currentTimeMillis() / 1000 - server_time);
							System.out.println("enw timeDelay: " + TimeDelay);
							mMediaController.setTimeDelay(TimeDelay);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Returns the next three recommendations from count, wrapping to the start. With 5 items and
	 * count 3 it returns items 3, 4 and 0 and leaves count at 1; with three or fewer it returns an
	 * empty list.
	 */
	List<RecommendData.RecommendInfo> getRecommengData() {
		List<RecommendData.RecommendInfo> datas = new ArrayList<RecommendData.RecommendInfo>();
		if (recommendInfos != null && recommendInfos.size() > 3) {
			for (;;) {
				if (count >= recommendInfos.size() && recommendInfos.size() > 3) {
					count = 0;
				}

				if (datas.size() == 3 || datas.size() == recommendInfos.size()) {
					break;
				}
				datas.add(recommendInfos.get(count++));

			}

		}
		return datas;
	}
    
	/**
	 * Favorited uses the theme color and filled heart; otherwise gray tones and the outline heart.
	 */
	void refreshFavorite(){
		if(isFavorite){
			favorite.setImageResource(R.drawable.ic_channel_like_selected);
			favorite.setColorFilter(getResources().getColor(Config.currentThemeColorId));
			favoritetext.setTextColor(getResources().getColor(Config.currentThemeColorId));
			
			favoriteButton.setText(R.string.icon_love);
			favoriteButton.setTextColor(getResources().getColor(Config.currentThemeColorId));
		}else{
			favorite.setImageResource(R.drawable.ic_channel_like_normal);
			favorite.setColorFilter(getResources().getColor(R.color.color_6));
			favoritetext.setTextColor(getResources().getColor(R.color.gray_textcolor));
			
			favoriteButton.setText(R.string.icon_love2);
			favoriteButton.setTextColor(getResources().getColor(R.color.white));
		}
	}

	/**
	 * Asks whether to buy the timeshift package; executePendingTransactions lets the dialog build
	 * its view before text is set.
	 */
	private void buyTSChannel(){
		MessageDialog dialog = MessageDialog.getInstance(MessageDialog.TYPE_DEFAULT);
		dialog.show(getSupportFragmentManager(), "buy ts");
		getSupportFragmentManager().executePendingTransactions();
		dialog.setText("本频道暂未购买时移套餐，是否立即购买？", "暂不处理", "", "立即购买");
		dialog.setVisible(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
	}

	/**
	 * Ignored while dragging or locked. Leaves full screen, sets the video area to its portrait
	 * height, dismisses visible dialog fragments, hides landscape-only buttons and the pause ad,
	 * and reloads the program list once after a channel change.
	 */
	void showPortraitPlayer(){
		
    	if(mMediaController.isDraging()){
    		return;
    	} 
    	if(mMediaController.isLocking()){
    		return;
    	}
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	orientation= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    	mMediaController.setOrientation(MediaController.PORTRAIT);
    	
    	
    	channelInfo.setVisibility(View.VISIBLE);
    	View videoWrap = findViewById(R.id.video_wrap);
    	android.view.ViewGroup.LayoutParams lp = videoWrap.getLayoutParams();
    	lp.height = getResources().getDimensionPixelSize(R.dimen.frag_sub_program_list_video_height);
    	videoWrap.setLayoutParams(lp);
    	
    	adFullScreen.setText(getResources().getString(R.string.icon_videoview_to_fullscreen));
    	
    	// In movie state, hiding then showing restarts the controller's visible period in the new
    	// layout; during ads the controller stays hidden and the ad back button is hidden.
    	if(playState== STATE.movie){
    		mMediaController.hide();
    		mMediaController.show();
    	}else{
    		mMediaController.hide();
    		adBack.setVisibility(View.GONE);
    	}
    	
    	// Visible dialog fragments are dismissed because they were laid out for landscape.
    	if( getSupportFragmentManager().getFragments()  != null){
    		int size = getSupportFragmentManager().getFragments().size();
    		System.out.println("DialogFragmentsize:"+size);
    		for(int i = 0; i < size; i++){
            	Fragment fragment = (Fragment)getSupportFragmentManager().getFragments().get(i);
            	if (fragment != null && fragment instanceof DialogFragment) {
            		DialogFragment f = (DialogFragment) fragment;
            		if(f != null){
            			if(f.isVisible()){
            				f.dismiss();
            				System.out.println("count:"+i+ "   tag:"+f.getTag());
            			}	
            		}
            	}
            }
    	}
    	
    	fullScrrenButtonOfPortalScreen.setVisibility(View.VISIBLE);
    	fullScrrenButton.setVisibility(View.GONE);
    	controllerTopView.setVisibility(View.GONE);
    	rateButton.setVisibility(View.GONE);
    	pushScreenButton.setVisibility(View.GONE);
    	
    	if(programAdapter != null&& isChangeChannel){
    		getPFData();
    	}
    	isChangeChannel= false;
    	
    	if(ad_pause_switcher.getVisibility() == View.VISIBLE){
    		ad_pause_switcher.setVisibility(View.GONE);
    		ad_close.setVisibility(View.GONE);
    		ad_angle.setVisibility(View.GONE);
    	}
	}
	
	/**
	 * Skipped while the error page is up. orientationType is LANDSCAPE (0) from the buttons or
	 * REVERSE_LANDSCAPE from the sensor.
	 */
	void showFullscreenPlayer(int orientationType){
		if(dataError){
			return;
		}
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	setRequestedOrientation(orientationType);
    	orientation= orientationType;
    	mMediaController.setOrientation(MediaController.LANDSCAPE);
    	
    	channelInfo.setVisibility(View.GONE);
    	View videoWrap = findViewById(R.id.video_wrap);
    	android.view.ViewGroup.LayoutParams lp = videoWrap.getLayoutParams();
    	lp.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
    	videoWrap.setLayoutParams(lp);
    	
    	
    	android.view.ViewGroup.LayoutParams params = mVideoSurface.getLayoutParams();
    	params.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
    	mVideoSurface.setLayoutParams(params);
    	
    	adFullScreen.setText(getResources().getString(R.string.icon_videoview_to_portalscreen));
    	
    	if(playState== STATE.movie){
    		mMediaController.hide();
    		mMediaController.show();
    		// With a reminder visible the controller stays shown for 36 seconds so its buttons
    		// stay reachable.
    		if(remindView.getVisibility() == View.VISIBLE){
    			mMediaController.show(36000);
    		}
    		
    	}else{
    		mMediaController.hide();
    		adBack.setVisibility(View.VISIBLE);
    	}
    	fullScrrenButtonOfPortalScreen.setVisibility(View.GONE);
    	fullScrrenButton.setVisibility(View.VISIBLE);
    	controllerTopView.setVisibility(View.VISIBLE);
    	rateButton.setVisibility(View.VISIBLE);
    	pushScreenButton.setVisibility(View.VISIBLE);
    	
	}
	
   /**
    * Posts a buy order as JSON with access token, target, program, target type and device id. ret
    * 0 ends trial mode and, in lookback, plays the first returned URL with the new play token; ret
    * 9021 or 9022 returns quietly.
    */
   public void post(String vodid,String targetid, int _type){
	   
	   System.out.println("in post-----------");
       String posturl = Config.SERVER_SLAVE+"feemanager/ordermanager/buy";
       JSONObject para = new JSONObject();
       AsyncHttpClient mClient = new AsyncHttpClient();
       HttpEntity entity = null;
       try {
           para.put("accesstoken", Config.access_token);
           para.put("targetid", targetid);
           para.put("programid", vodid);
           para.put("targettype", _type);
           para.put("deviceid", Config.deviceid);
           entity = new StringEntity(para.toString(), "UTF-8");
           System.out.println("para: targetid="+targetid+" programid="+vodid+" targettype="+_type);
       } catch (JSONException e1) {
           e1.printStackTrace();
       } catch (UnsupportedEncodingException e) {
           e.printStackTrace();
       }
       mClient.post(VideoView_TV.this, posturl,entity, "text/html",new AsyncHttpResponseHandler()  {
           @Override
           public void onSuccess(String content) {
           	try {
           		Log.d(TAG, content);
					JSONObject buyinfo = new JSONObject(content);
					
					int ret = buyinfo.getInt("ret");
					if(ret == 9021 || ret == 9022){//退出登录
						System.out.println("退出登录：  "+TAG +"   post");
						return;
					}
					if(ret == 0){
						String playtoken = buyinfo.getString("play_token");
						mMediaController.setTryWatch(false, 0);
						if(type == 5){
							playBackTV((String)buyinfo.getJSONArray("url").get(0), playtoken);
						}
					}else{
						Toast.makeText(VideoView_TV.this, "购买失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
               super.onSuccess(content);
           }
       });
   }
	
    /**
     * Builds the live URL from the channel's http URL with live type, protocol, tokens, device id
     * and rate (left out for normal and org), stops the current stream and plays through
     * checkNetWork.
     */
    void playTV(){
    	playUrl = mChannelDetail.getUrlByScheme("http");
		// Without an http URL nothing happens and the current stream keeps playing.
		if(TextUtils.isEmpty(playUrl)) {
			return;
		}
		
    	Uri.Builder builder = Uri.parse(playUrl).buildUpon();
    	builder.appendQueryParameter("playtype", "live");
    	if(playmode== 0){
    		builder.appendQueryParameter("protocol","http");
    	}else{
    		builder.appendQueryParameter("protocol","hls");
    	}
    	builder.appendQueryParameter("accesstoken", Config.access_token);
    	builder.appendQueryParameter("programid", channel_id);
    	builder.appendQueryParameter("playtoken", playtoken);
    	if(!playRate.equals("normal")&&!playRate.equals("org")){
    	builder.appendQueryParameter("rate", playRate);
    	}
		builder.appendQueryParameter("verifycode", Config.deviceid+"");
    	playUrl= builder.build().toString();
    	
    	mMediaController.setVideoType(1);
    	mSeekPreviewHandler.setChannelDetail(mChannelDetail);
    	
    	
    	// the query holds the access and play tokens, so it is left out of the log
    	Log.i(TAG, "playUrl:"+Uri.parse(playUrl).buildUpon().clearQuery().build());
    	if (mVideoSurface != null) {
			mVideoSurface.stopPlayback();
		}
    	mName.setText(mChannelDetail.getChnl_name());
    	//播放前判断是否登录
    	if(Config.islogin< 0){
    		// A negative login state shows the login reminder instead of playing.
    		showRemindFragment(1);
    	}else{
    		checkNetWork(playUrl,playmode);
        	}
    }
    
    /**
     * Builds the timeshift URL on tstv_url. The window comes from tsstarttime and tsendtime, or,
     * after a jump from live, from eventItem; rate is left out only for normal.
     */
    void playTSTV(){
    	playUrl = tstv_url;
    	if(TextUtils.isEmpty(playUrl)){
    		showTip("频道暂不支持时移播放！");
    		return;
    	}
    	Uri.Builder builder = Uri.parse(playUrl).buildUpon();
    	if(!akeyshift){
    		// A start of "0" is sent as raw strings; any other value is parsed and formatted by
    		// TimeHelper.
    		if(tsstarttime.equals("0")){
    			builder.appendQueryParameter("starttime", tsstarttime );
        	builder.appendQueryParameter("endtime", tsendtime );
    		}else{
    			builder.appendQueryParameter("starttime", TimeHelper.getDateTime_d(Long.parseLong(tsstarttime)));
    	    	builder.appendQueryParameter("endtime", TimeHelper.getDateTime_d(Long.parseLong(tsendtime)));
    		}
	    	
    	}else{
    		if(ts_limit_list==null){
	    		builder.appendQueryParameter("starttime", TimeHelper.getDateTime_d(eventItem.getStart_time()));
	        	builder.appendQueryParameter("endtime", TimeHelper.getDateTime_d(eventItem.getEnd_time()));	
    		}else{
    			long end_time = Long.valueOf(ts_limit_list.getEnd_time());
    			// When the limit window ends after the event start, the window begins at event
    			// start plus seektime: start 1000 with seektime "300" begins at 1300.
    			if(eventItem.getStart_time()>=end_time){
    				builder.appendQueryParameter("starttime", TimeHelper.getDateTime_d(eventItem.getStart_time()));
    	        	builder.appendQueryParameter("endtime", TimeHelper.getDateTime_d(eventItem.getEnd_time()));
    			}else{
    				//时移
    				long l = Long.valueOf(ts_limit_list.getEnd_time())+60*60;
    				
    				builder.appendQueryParameter("starttime", TimeHelper.getDateTime_d(
    						eventItem.getStart_time() + Long.valueOf(seektime)));
    	        	builder.appendQueryParameter("endtime", TimeHelper.getDateTime_d(eventItem.getEnd_time()));
    			}
    		}
    	}
    	
    	builder.appendQueryParameter("playtype", "timeshift");
    	builder.appendQueryParameter("accesstoken", Config.access_token);
    	builder.appendQueryParameter("playtoken", playtoken);
    	if(playmode== 0){
    		builder.appendQueryParameter("protocol","http");
    	}else{
    		builder.appendQueryParameter("protocol","hls");
    	}
    	builder.appendQueryParameter("programid", channel_id);
    	if(!playRate.equals("normal")){
        	builder.appendQueryParameter("rate", playRate);
        }
		builder.appendQueryParameter("verifycode", Config.deviceid+"");
    	playUrl= builder.build().toString();
    	// the query holds the access and play tokens, so it is left out of the log
    	Log.i(TAG, "TSTV,playurl: "+Uri.parse(playUrl).buildUpon().clearQuery().build());
    	
    	mMediaController.setVideoType(4);
    	mSeekPreviewHandler.setChannelDetail(mChannelDetail);
    	
    	
    	if (mVideoSurface != null) {
			mVideoSurface.stopPlayback();
		}
    	mName.setText(mChannelDetail.getChnl_name());
    	//播放前判断是否登录
    	if(Config.islogin< 0){
    		showRemindFragment(1);
    	}else{
    		checkNetWork(playUrl,playmode);
        	}
    }
    
    /**
     * Builds the lookback URL from the event's start and end and the event id, starts playback,
     * then installs seek marks when the event has any.
     */
    void playBackTV(String url, String playtoken){
    	playUrl = url;
    	long startTime = mEventDetail.getStart_time();
    	long endTime = mEventDetail.getEnd_time();
    	// An earlier event's marks are cleared first.
    	mMediaController.setMarkInfo(MarkInfo.none(), 0L, 0L);
    	// Marks of the previous event are cleared first, so an event without marks shows none.
    	mSeekPreviewHandler.setMarkInfo(null);

    	Uri.Builder builder = Uri.parse(playUrl).buildUpon();
    	builder.appendQueryParameter("playtype", "lookback");
    	if(playmode== 0){
    		builder.appendQueryParameter("protocol","http");
    	}else{
    		builder.appendQueryParameter("protocol","hls");
    	}
    	builder.appendQueryParameter("starttime", TimeHelper.getDateTime_d(startTime));
    	builder.appendQueryParameter("endtime", TimeHelper.getDateTime_d(endTime));
    	builder.appendQueryParameter("accesstoken", Config.access_token);
    	builder.appendQueryParameter("programid", eventid);
    	builder.appendQueryParameter("playtoken", playtoken);
    	if(!playRate.equals("normal")&&!playRate.equals("org")){
    	builder.appendQueryParameter("rate", playRate);
    	}
		builder.appendQueryParameter("verifycode", Config.deviceid+"");
    	playUrl= builder.build().toString();
    	
    	// the query holds the access and play tokens, so it is left out of the log
    	System.out.println("BACKTV,playurl: "+Uri.parse(playUrl).buildUpon().clearQuery().build());
    	//播放前判断是否登录
    	if(Config.islogin< 0){
    		showRemindFragment(1);
    	}else{
    		checkNetWork(playUrl,playmode);
        	}
    	
    	// Marks are set only when markInfo exists and its list has entries, with the
    	// event length as duration, e.g. start 1000 and end 4600 give 3600.
    	if(markInfo != null && markInfo.getMark_list() != null && markInfo.getMark_list().size()>0){
    		// Marks are set only when markInfo exists and its list has entries, with the event
    		// length as duration: start 1000 and end 4600 give 3600.
    		mMediaController.setMarkInfo(markInfo, mEventDetail.getEnd_time()-mEventDetail.getStart_time(), mEventDetail.getStart_time());
    		mMediaController.setStartTime(mEventDetail.getStart_time());
    		mSeekPreviewHandler.setMarkInfo(markInfo);
    	}
    	
    	mSeekPreviewHandler.setEventDetail(mEventDetail);
    	
    	mName.setText(mEventDetail.getEvent_name());
    	
    }
    
    /**
     * Last gate before setVideoURI. Network type 0 only toasts; types 1 to 3 may show the
     * mobile-network warning; type 4 plays at once. setVideoURI gets 3 for http and 4 for hls.
     */
    private void checkNetWork(String playurl,int playmode){
    	// The lookback corner badge shows in type 5 and hides in the other modes.
    	if(type==5){
    	playback_corner.setVisibility(View.VISIBLE);
    	}else{
    	playback_corner.setVisibility(View.GONE);
    	}
    	int mtype = NetWorkUtils.getNetWorkType(this);
    	Log.i(TAG, "getNetWorkType:  "+mtype);
			switch(mtype){
			case 0:
				Toast.makeText(this,"当前网络不可用！",Toast.LENGTH_SHORT).show();
				break;
			case 1:
			case 2:
			case 3:
				SharedPreferences preferences = getSharedPreferences(Config.SP_KEY_SET, MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				// nonwifiremind 1 (the default) warns on every play; 0 warns only once, recorded
				// by isRemind; any other value plays without warning.
				int remindtimes = preferences.getInt("nonwifiremind", 1);
				Boolean isRemind = preferences.getBoolean("isRemind", false);
				//先判断是否是第一次运行，然后判断是否打开了非wifi网络播放提示
				if(remindtimes == 1|| (remindtimes==0 && !isRemind)){
					if(remindtimes==0){
						editor.putBoolean("isRemind", true).commit();
					}
					// After the warning, playback starts only from remindListener's case 2.
					showRemindFragment(2);
				}else{
					if(playmode== 0){
                		mVideoSurface.setVideoURI(Uri.parse(playurl), 3);
                	}else{
                		mVideoSurface.setVideoURI(Uri.parse(playurl), 4);
                	}
					updateUserActionParams();
				}
				break;
			case 4:
				if(playmode== 0){
            		mVideoSurface.setVideoURI(Uri.parse(playurl), 3);
            	}else{
            		mVideoSurface.setVideoURI(Uri.parse(playurl), 4);
            	}
            	updateUserActionParams();
				break;
			default:
				break;
			}
    }
    
	private void updateUserActionParams(){
		// Publishes the play state for user-action reporting: 1 live, 2 timeshift, 3 lookback, as
		// the field comment lists.
		if(type==1){
			// playstate: No_play = 0 , play = 1 , shift = 2 , backplay = 3
    		UserActionParam.playstate = 1;
    		UserActionParam.id = channel_id;
    		UserActionParam.event_id = eventid;
    	}else if(type==4){
    		UserActionParam.playstate = 2;
    		UserActionParam.id = channel_id;
    		UserActionParam.event_id = eventid;
    	}else{
    		UserActionParam.playstate = 3;
    		UserActionParam.id = channel_id;
    		// Lookback also reports the event start, and only once an event is known.
    		if(eventItem!= null){
    			UserActionParam.event_id = eventid;
    			UserActionParam.start_time = eventItem.getStart_time()+"";
    		}
    	}
	}
	
    /**
     * Requests a random serial for the channel and hands it to Authority_verify.
     */
    private void play_authority(final String type){
    	APIManager.getInstance().getMediaAuthInfo(channel_id, type, (playmode==0)?"http":"hls",
    			new JSONApiHelper.StringResponseListener() {
    		
    		@Override
    		public void onResponse(String content) {
    			if(content != null){
    				Log.i(TAG, "get_authority_info: "+content);
    				Gson gson = new Gson();
    				AuthorityInfo info = gson.fromJson(content, AuthorityInfo.class);
    				if(info.getRet() == 0){
    					//开始验证获取的sn
    					Authority_verify(type, info);
    				}else{
    					Toast.makeText(VideoView_TV.this, "获取随机编码失败", Toast.LENGTH_SHORT).show();
    				}
    			}else{
    				Toast.makeText(VideoView_TV.this, "获取随机编码失败", Toast.LENGTH_SHORT).show();
    			}
    		}
		});
    }
    
    private void Authority_verify(String type, AuthorityInfo info){
    	// Sends an MD5 digest built from the serial; the result only produces a log line or a
    	// toast.
    	APIManager.getInstance().getMediaAuthVerify(channel_id, type, (playmode==0)?"http":"hls", 
    			OperationUtils.getMD5("AUTH_SALT_PLACEHOLDER"+info.getAuth_random_sn()), 
    			new JSONApiHelper.StringResponseListener() {
    				
		@Override
		public void onResponse(String content) {
			if(content != null){
				Log.i(TAG, "authority_verify: "+content);
				try {
					JSONObject info = new JSONObject(content);
					int ret = info.getInt("ret");
					if(ret==0){
						System.out.println("鉴权验证成功！");
					}else{
						Toast.makeText(VideoView_TV.this, "鉴权验证失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}else{
				Toast.makeText(VideoView_TV.this, "鉴权验证失败", Toast.LENGTH_SHORT).show();
			}
		}
	});
    }

    @Override
    public void onBackPressed() {
			// Only SCREEN_ORIENTATION_LANDSCAPE returns to portrait; reverse landscape and
			// portrait go back normally.
			if(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
				if(!mMediaController.mLocking){
					showPortraitPlayer();
				}
			}else{
				// With the home extra false, the main activity restarts as a new task before this
				// one finishes.
				if(!getIntent().getBooleanExtra("home", true)){
					Intent intent = new Intent(this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
				super.onBackPressed();
			}
    }

	/**
	 * Turns swipes on the activity into seek, brightness and volume changes. The first move past
	 * the slop picks the gesture; later moves adjust it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int cur_width = Config.screenWidth;
		int cur_height = Config.screenHeight;

		// Outside portrait the screen dimensions are swapped.
		if (orientation != Configuration.ORIENTATION_PORTRAIT) {
			cur_width = Config.screenHeight;
			cur_height = Config.screenWidth;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = event.getX();
				mDownY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				// During push, a volume swipe sends its change scaled by the maximum volume: max
				// 15 with a 200 px upward swipe on 1000 px height gives 1.5*200/1000 = 0.3, so 4
				// steps.
				if (operation != 0) {
					if (mMediaController.isPushScreenState) {
						if (operation == 3) {
							// 推屏状态下把音量调节同步给电视
							float diffDistance = event.getY() - mDownY;
							float diffPercentage = (float) (-1.5
									* diffDistance / cur_height);
							int diffDelta = (int) (mAudioManager
									.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * diffPercentage);
							SendMessage.getInstance(this).sendControlMessage(
									10109L, -1L, diffDelta);
						}
					}

					mMediaController.DismissMessage(operation);
				}

				// The gesture ends on finger up, so the next touch picks a new one.
				operation = 0;
				break;
			case MotionEvent.ACTION_MOVE:

				float diffX = event.getX() - mDownX;
				float diffY = event.getY() - mDownY;
				if (Math.abs(diffX) > mSlop || Math.abs(diffY) > mSlop) {
					if (operation == 0) {
						// Horizontal drags seek; live gets its own code so only leftward drags
						// move progress.
						if (Math.abs(diffX) >= Math.abs(diffY)) {
							if (type == 1) {
								operation = 4;
							}

							if (type == 4 || type == 5) {
								operation = 1;
							}

						} else {
							// Vertical drags on the left half change brightness and on the right
							// half change volume.
							if (mDownX < cur_width / 2) {
								operation = 2;
							} else {
								operation = 3;
							}
						}

						// Parsed as (live and leftward) or timeshift or lookback: live shows the
						// seek hint only for leftward drags.
						if (type == 1 && diffX < 0 || type == 4 || type == 5) {
							mMediaController.ShowMessage(operation);

						}
						return true;
					}

					if (operation == 1) {
						float delta = diffX / Config.screenHeight / 2;
						// Progress moves one unit for every five pixels dragged.
						mMediaController.showProgress(diffX / 5);
					} else if (operation == 2) {
						float delta = -diffY / Config.screenWidth;
						mMediaController.onBrightnessSlide(delta);
					} else if (operation == 3) {
						// Volume moves 1.5 times the drag as a share of screen width, upward
						// positive.
						float delta = (float) (-1.5 * diffY / Config.screenWidth);
						mMediaController.onVolumeSlide(delta);
					} else if (operation == 4 && diffX < 0) {
						mMediaController.showProgress(diffX / 5);
					}

					return true;
				}
				break;
		}
		return true;
	}

	/**
	 * Enabled and pushing uses the theme color, enabled and not pushing white, disabled gray.
	 */
	private void updatePushBtn(boolean enabled) {
		pushScreenButton.setClickable(enabled);
		if(mMediaController.isPushScreenState){
			pushScreenButton.setTextColor(enabled?getResources().getColor(Config.currentThemeColorId):Color.parseColor("#666666"));;
		}else{
			pushScreenButton.setTextColor(Color.parseColor(enabled?"#FFFFFF":"#666666"));;
		}
	}

	/**
	 * Sends the push payload for the current mode with code 10102 and mode 1, 3 or 4. Live sends
	 * the channel id; timeshift adds the event, offset, window and up to three URLs; lookback
	 * sends the event and offset. Any exception skips the push.
	 */
	private void processPushScreen() {
		try {
			if (type == 1) {
				JSONObject para = new JSONObject();
				para.put("channelid", Long.parseLong(channel_id));
				JSONArray array = new JSONArray();
				array.put(para);
				SendMessage.getInstance(this).sendPushMessage(10102L, 1, array);
			} else if (type == 4) {
				JSONObject para = new JSONObject();
				para.put("channelid", Long.parseLong(channel_id));

				System.out.println("pushListener,eventid=" + eventItem.getEvent_id());
				// A non-numeric event id ends the timeshift push before anything is sent.
				if (TextUtils.isEmpty(eventItem.getEvent_id()) || !TextUtils.isDigitsOnly(eventItem.getEvent_id())) {
					return;
				}
				para.put("eventid", Long.parseLong(eventItem.getEvent_id()));
				// Without a real window the other device gets only the offset and zeros for the
				// bounds.
				if (shifttype == 1 || akeyshift) {
					para.put("offtime", (mVideoSurface.getPresentTime() - mVideoSurface.getStartTime()) / 1000L);
					para.put("starttime", mVideoSurface.getStartTime() / 1000L);
					para.put("endtime", mVideoSurface.getEndTime() / 1000L);
				} else {
					Log.i(TAG, "getPresentTime :" + mVideoSurface.getPresentTime() + "  getStartTime" + mVideoSurface.getStartTime());
					para.put("offtime", (mVideoSurface.getPresentTime() - mVideoSurface.getStartTime()) / 1000L);
					para.put("starttime", 0);
					para.put("endtime", 0);
				}
				JSONArray url = new JSONArray();
				// At most three timeshift URLs go into the payload, in the channel's order.
				if (mChannelDetail.getTstv_url() != null && mChannelDetail.getTstv_url().size() > 0) {
					url.put(mChannelDetail.getTstv_url().get(0));
					if (mChannelDetail.getTstv_url().size() > 1) {
						url.put(mChannelDetail.getTstv_url().get(1));
					}
					if (mChannelDetail.getTstv_url().size() > 2) {
						url.put(mChannelDetail.getTstv_url().get(2));
					}
				}
				para.put("url", url);
				JSONArray array = new JSONArray();
				array.put(para);
				SendMessage.getInstance(this).sendPushMessage(10102L, 3, array);
			} else if (type == 5) {
				if (eventItem == null) {

					Toast.makeText(VideoView_TV.this, "获取播放节目失败", Toast.LENGTH_SHORT).show();
				}
				JSONObject para = new JSONObject();
				para.put("eventid", Long.parseLong(eventItem.getEvent_id()));
				if (TextUtils.isEmpty(seektime)) {
					seektime = "0";
				}

				// Before playback has a position, lookback sends the saved seektime.
				if (mVideoSurface.getCurrentPosition() / 1000L == 0L) {
					para.put("offtime", Long.parseLong(seektime));
				} else {
					para.put("offtime", mVideoSurface.getCurrentPosition() / 1000L);
				}
				JSONArray array = new JSONArray();
				array.put(para);
				SendMessage.getInstance(this).sendPushMessage(10102L, 4, array);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showTip(String tip) {
		MessageDialog dialog = MessageDialog.getInstance(MessageDialog.TYPE_TIP, tip);
		dialog.show(getSupportFragmentManager(), "tipDialog");
	}

	public void showAutoTip(String tip) {
		MessageDialog dialog = MessageDialog.getInstance(MessageDialog.TYPE_AUTOTIP, tip);
		dialog.show(getSupportFragmentManager(), "autotipDialog");
	}

	/**
	 * Shows the Chinese label for the rate key; the button is clickable only with two or more
	 * rates.
	 */
	private void setRateButtonText() {
		if (playRate.equals("shd")) {
			rateButton.setText("超清");
		}
		if (playRate.equals("hd")) {
			rateButton.setText("高清");
		}
		if (playRate.equals("sd")) {
			rateButton.setText("标清");
		}
		if (playRate.equals("ld")) {
			rateButton.setText("流畅");
		}

		if (playRate.equals("normal")) {
			rateButton.setText("原画");
		}
		
		if(rateList==null || rateList.size()==0 || rateList.size()==1) {
			rateButton.setClickable(false);
			rateButton.setTextColor(getResources().getColor(R.color.gray_textcolor));
		} else {
			rateButton.setClickable(true);
			rateButton.setTextColor(getResources().getColor(R.color.white));
		}
		
	}

	/**
	 * Opens a 450 px rate popup on the right edge showing only the rates in rateList, with the
	 * current rate selected; nothing opens when rateList is empty.
	 */
	private void showPopUp(View v) {
		mMediaController.hide();
		View popView = LayoutInflater.from(this).inflate(R.layout.pop_window, null, false);
		popupWindow = new PopupWindow(popView, 450, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		TextView shd = (TextView) popView.findViewById(R.id.shd);
		shd.setSelected(false);
		shd.setOnClickListener(selectRateListenner);
		TextView hd = (TextView) popView.findViewById(R.id.hd);
		hd.setSelected(false);
		hd.setOnClickListener(selectRateListenner);
		TextView sd = (TextView) popView.findViewById(R.id.sd);
		sd.setSelected(false);
		sd.setOnClickListener(selectRateListenner);
		TextView ld = (TextView) popView.findViewById(R.id.ld);
		ld.setSelected(false);
		ld.setOnClickListener(selectRateListenner);

		// 只显示可切换的清晰度
		if (rateList != null) {
			if (rateList.contains("shd")) {
				shd.setVisibility(View.VISIBLE);
			}
			if (rateList.contains("hd")) {
				hd.setVisibility(View.VISIBLE);
			}
			if (rateList.contains("sd")) {
				sd.setVisibility(View.VISIBLE);
			}
			if (rateList.contains("ld")) {
				ld.setVisibility(View.VISIBLE);
			}
		}

		if (playRate.equals("shd")) {
			shd.setSelected(true);
		} else if (playRate.equals("hd")) {
			hd.setSelected(true);
		} else if (playRate.equals("sd")) {
			sd.setSelected(true);
		} else if (playRate.equals("ld")) {
			ld.setSelected(true);
		} else {
			playRate.equals("org");
		}

		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// The popup opens only when rateList has entries.
		if (rateList != null && rateList.size() > 0) {
			popupWindow.showAtLocation(v, Gravity.RIGHT, 0, 0);
		}
	}

	/**
	 * Posts a user action for the current mode; it does nothing until channel detail exists, and
	 * timeshift and lookback also need eventItem.
	 */
	private void postUserAction(int instruction, String content, int duration) {

		Log.i(TAG, "postUserAction : " + instruction);
		if (mChannelDetail == null)
			return;

		if (TextUtils.isEmpty(label) || label.equals("0")) {

			if (MobileApplication.sApp.root != null) {
				label = "" + MobileApplication.sApp.root.getId();
			}
		}

		if (type == 1) {
			UserActionPoster.getInstance(this).postLiveAction(playmode == 0 ? "http" : "hls", channel_id, label, mChannelDetail.getChnl_name(), "" + mChannelDetail.getChnl_num(),
					"" + instruction, content, "" + duration);

		} else if (type == 4) {
			if(eventItem == null){
				return;
			}
			UserActionPoster.getInstance(this).postTimeshiftAction(playmode == 0 ? "http" : "hls", channel_id, "" + eventItem.getStart_time(), "" + eventItem.getEnd_time(), label,
					(mChannelDetail.getChnl_name() == null ? "" : mChannelDetail.getChnl_name()), "" + mChannelDetail.getChnl_num(), "" + instruction, content, "" + duration);

		} else {
			// 回看
			if(eventItem == null){
				return;
			}
			UserActionPoster.getInstance(this).postLookbackAction(eventItem.getEvent_id(), playRate, label, "" + instruction, "" + eventItem.getStart_time(), "" + eventItem.getEnd_time(),
					content, "" + duration, channel_id);

		}

	}

	/**
	 * Posts a playback state (0 on prepare, 9 on error here) with a mode code chosen by type;
	 * lookback reports by event id.
	 */
	private void postPlayState(int state) {

		if (type == 1) {
			UserActionPoster.getInstance(this).postPlaystateAction("0101", channel_id, "" + state, playmode == 0 ? "http" : "hls");
		} else if (type == 4) {
			UserActionPoster.getInstance(this).postPlaystateAction("0102", channel_id, "" + state, playmode == 0 ? "http" : "hls");
		} else {
			UserActionPoster.getInstance(this).postPlaystateAction("0103", eventItem.getEvent_id(), "" + state, "http");
		}

	}

	/**
	 * 播放完成操作
	 */
	private void onPlayEnd(){
		// Timeshift end returns to live. Lookback end moves tsstarttime to the event's end and
		// clears eventid, so getPFData picks the next program and starts it.
		if (type != 1) {
			if (type == 4) {
				// 时移结束，播放直播
				type = 1;
				getChannelInfo(channel_id);
			} else if (type == 5) {

				tsstarttime = "" + mEventDetail.getEnd_time();
				eventid = "";
				getPFData();
			}
		}
	}

	/**
	 * A purchase reminder turns into the login reminder when logged out. A RemindFragment already
	 * in the holder is reused, the controller stays up for an hour, and the commit allows state
	 * loss.
	 */
	private void showRemindFragment(int remind) {
		if (remind == 3 && Config.islogin <=0) {
			showRemindFragment(1);
			return;
		}

		try {

			// Nothing is shown once the activity is finishing.
			if (!isFinishing()) {
				Fragment frag = getSupportFragmentManager().findFragmentById(R.id.remind_fragmentholder);
				RemindFragment fragment;
				remindView.setVisibility(View.VISIBLE);
				mMediaController.show(3600 * 1000);
				// Anything else in the holder, such as the loading screen, is replaced by a new
				// RemindFragment.
				if (!(frag instanceof RemindFragment)) {
					fragment = RemindFragment.createFragment(remind);
				} else {
					fragment = (RemindFragment) frag;
					fragment.setType(remind);
				}
				fragment.setRemindClickListener(remindListener);
				getSupportFragmentManager().beginTransaction().replace(R.id.remind_fragmentholder, fragment).commitAllowingStateLoss();

			} else {
				Log.i(TAG, "VideoView_TV is finishing");
			}
		} catch (Exception e) {
			Log.i(TAG, "error massage:" + e.getMessage());
		}

	}

	@Override
	public void showLoginDialog() {
		MessageDialog dialog = MessageDialog.getInstance(MessageDialog.TYPE_LOGIN);
		dialog.show(getSupportFragmentManager(), "videoview");

	}

	/**
	 * Puts a new loading fragment in the reminder holder and hides the controller; stopLoading
	 * removes it.
	 */
	private void startLoading() {
		Fragment frag = getSupportFragmentManager().findFragmentById(R.id.remind_fragmentholder);
		PlayLoadingFragment fragment = null;
		remindView.setVisibility(View.VISIBLE);
		mMediaController.hide();
		if (!(frag instanceof PlayLoadingFragment) || fragment == null) {
			fragment = new PlayLoadingFragment();
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.remind_fragmentholder, fragment).commitAllowingStateLoss();

	}

	private void stopLoading() {
		Fragment frag = getSupportFragmentManager().findFragmentById(R.id.remind_fragmentholder);
		// Removes the loading screen only when it is the fragment showing, so a reminder stays up.
		if (frag instanceof PlayLoadingFragment && remindView.getVisibility() == View.VISIBLE) {
			getSupportFragmentManager().beginTransaction().remove(frag).commitAllowingStateLoss();
			remindView.setVisibility(View.INVISIBLE);
			mMediaController.hide();
		}
	}


	/**
	 * Wi-Fi lost: timeshift keeps its position and drops the completion listener; the other modes
	 * stop, and live shows the reload reminder.
	 */
	private void doPause() {
		networkAvailable = false;
		if (type == 4) {
			seektime = "" + (mVideoSurface.getPresentTime() - mVideoSurface.getStartTime()) / 1000;
			mVideoSurface.setOnCompletionListener(null);
		}else{
			mVideoSurface.stopPlayback();
			if(type == 1) {
					showRemindFragment(4);
			}
		}
	}

	/**
	 * Offers to continue after reconnection: rebinding listeners and reloading the channel, or
	 * leaving the screen.
	 */
	private void doResume() {
		new AlertDialog.Builder(this).setTitle("网络提示").setMessage("网络已连接，是否继续播放？")
				.setPositiveButton("继续播放", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						mVideoSurface.setOnPreparedListener(prepareListener);
						mVideoSurface.setOnErrorListener(errorListener);
						mVideoSurface.setOnCompletionListener(completeListener);
						getChannelInfo(channel_id);

					}
				}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				onBackPressed();
			}
		}).show();
	}

	/**
	 * 订阅节目提前提醒
	 */
	private void getOrderList() {
		// Requests the first reservation and sets an alarm for the first one starting more than
		// preOrderTime from now.
		APIManager.getInstance().getEventOrderList(1, 1, null, new JSONApiHelper.StringResponseListener() {

			@Override
			public void onResponse(String content) {
				if (content != null) {
					Gson gson = new GsonBuilder().create();
					OrderListObject responseObj = gson.fromJson(content, OrderListObject.class);

					if (responseObj.getOrderInfoList() != null) {
						for (OrderListObject.OrderInfo item : responseObj.getOrderInfoList()) {
							long cha = item.getStart_time() - TimeHelper.getUTCtime();
							if (cha > Config.preOrderTime) {
								// 可以提醒
								MobileApplication.sApp.setAlarm(item);
								break;
							}
						}

					}

				}
			}
		});
	}

	private void hideErrorLayout() {
		dataError = false;
		findViewById(R.id.video_wrap).setVisibility(View.VISIBLE);
		mListView.setVisibility(View.VISIBLE);
		error_layout.setVisibility(View.GONE);
		findViewById(R.id.error_layout_buttom).setVisibility(View.GONE);
	}

	/**
	 * Replaces the player and list with the error page for the given code, and shows the matching
	 * toast at most once.
	 */
	private void showErrorLayout(int type) {
		dataError = true;
		error_layout.setVisibility(View.VISIBLE);
		findViewById(R.id.error_layout_buttom).setVisibility(View.VISIBLE);
		findViewById(R.id.video_wrap).setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
		TextView error_msg = (TextView) findViewById(R.id.error_msg);
		if (type == 1) {
			// 数据异常
			String msg = "数据异常，请稍后重试";
			error_msg.setText(msg);
			page_state.setResources(R.drawable.image_service_exception, "数据异常", true).show();

			if (!dataToast) {
				dataToast = true;
				showToast("数据访问异常");
			}

		} else if (type == -1) {
			// 网络未连接
			String msg = "网络未连接，请稍后重试";
			error_msg.setText(msg);
			page_state.setResources(R.drawable.image_network_not_connection, "网络未连接", true).show();

			if (!netToast) {
				netToast = true;
				showToast("网络未连接，检查网络设置");
			}

		} else {
			// 服务器异常
			String msg = "后台返回错误，请稍后重试";
			error_msg.setText(msg);
			page_state.setResources(R.drawable.image_server_return_false, "后台返回错误", true).show();
			
			if (!serverToast) {
				serverToast = true;
				showToast("页面后台返回错误");
			}

		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressLint("NewApi")
	public int GetNetype(Context context) {
		int netType = -1;
		ConnectivityManager mgrConn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = mgrConn.getActiveNetworkInfo();
		if (networkInfo == null) {
			showErrorLayout(-1);
			return netType;
		}
		int nType = networkInfo.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			String extraInfo = networkInfo.getExtraInfo();
			if (extraInfo != null && extraInfo.toLowerCase().equals("cmnet")) {
				netType = 3;
			} else {
				netType = 2;
			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = 1;
		}

		return netType;
	}

	/**
	 * Centered toast; showToast passes 2000 as the duration argument.
	 */
	@SuppressLint("NewApi")
	private void showToast(String tips) {

		final Toast toast = Toast.makeText(this, tips, 2000);

		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();

	}
	
	/**
	 * Recommended-channel rows; each row is inflated fresh. Tapping one switches to live on that
	 * channel with action source 9 and reloads its recommendations.
	 */
	private class PopularAdapter extends BaseAdapter {

		private List<RecommendData.RecommendInfo> programs;
		private int m=0;
		/**
		 * Percent of the current program elapsed: start 1000, end 4600 and now 2800 give 50; a
		 * zero length or missing program gives 0.
		 */
		private int getProgress(RecommendData.RecommendInfo item){
			if(item.getPfInfoList() == null || item.getPfInfoList().size() == 0)
				return 0;
			long total = Long.parseLong(item.getPfInfoList().get(0).getEnd_time()) -
					Long.parseLong(item.getPfInfoList().get(0).getStart_time());
			long cur = TimeHelper.getUTCtime() -
					Long.parseLong(item.getPfInfoList().get(0).getStart_time());
			return total == 0 ? 0 : (int) (cur*100/total);
		}

		public PopularAdapter(List<RecommendData.RecommendInfo> items) {
			m=0;
			this.programs = items;
		}

		public void setData(List<RecommendData.RecommendInfo> items) {
			this.programs = items;
			// m steps by three per page and returns to 0 once it passes the color count.
			m=m+3;
			if(m>COLORS.length){
				m=0;
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			if (programs == null || programs.size() <= 0)
				return 0;
			return programs.size();
		}

		@Override
		public Object getItem(int position) {
			if (programs == null || programs.size() <= 0)
				return null;
			return programs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (programs == null || programs.size() <= 0)
				return null;

			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.popular_item, parent, false);
			ImageView poster = (ImageView) view.findViewById(R.id.img);
			TextView name = (TextView) view.findViewById(R.id.program_name);
			TextView channelname = (TextView) view.findViewById(R.id.channel_name);
			TextView more = (TextView) view.findViewById(R.id.channel_more);
			View vip_text = view.findViewById(R.id.vip_text);
			ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.progress);
			final RecommendData.RecommendInfo data = programs.get(position);
			SharedImageFetcher.getSharedFetcher(poster.getContext()).loadImage(data.getPoster_list().getRealtimePostUrl(), poster);
			name.setText(data.getName());
			// The progress bar shows the current program's elapsed percent.
			progressBar.setProgress(getProgress(data));

			if(data.getPfInfoList() != null && data.getPfInfoList().size() > 0){
				channelname.setText(data.getPfInfoList().get(0).getName());
			}else{
				channelname.setText("无节目信息");
			}

			// The next program's start time and name, or a placeholder when only one program is
			// listed.
			if(data.getPfInfoList() != null && data.getPfInfoList().size() > 1){
				RecommendData.PfInfo pFinfo = data.getPfInfoList().get(1);
				more.setText(TimeHelper.getTimeString_e(Long.parseLong(pFinfo.getStart_time())) + "   " + pFinfo.getName());
			}else{
				more.setText("00:00" + "   " + "无节目信息");
			}

			// Unpurchased channels show the VIP badge.
			if(data.getIs_purchased() == 0){
				vip_text.setVisibility(View.VISIBLE);
			}else{
				vip_text.setVisibility(View.GONE);
			}


			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!NetWorkUtils.isNetworkAvailable(VideoView_TV.this)){
						ToastUtils.toastShow(Gravity.CENTER, VideoView_TV.this, "当前网络不可用");
						return;
					}
					// Any reminder covering the player is hidden before the switch.
					if(remindView.getVisibility()==View.VISIBLE){
						remindView.setVisibility(View.GONE);
					}
					postUserAction(19, null, 7);
					type = 1;
					channel_id = data.getId();
					actioncollect = false;
					action_param = 9L;
					getChannelInfo(channel_id);
					getRecommend(channel_id);
					mListView.setSelection(0);
					currentChannelName = data.getName();
					if (mMediaController.isPushScreenState == true) {
						processPushScreen();
					}
				}
			});
			return view;
		}

	}

	/**
	 * Today's program rows, at most five. Tapping reserves or cancels an upcoming program,
	 * switches to live on the current one, or plays a past one as lookback.
	 */
	private class ProgramAdapter extends BaseAdapter {

		private List<EventListObject.EventListItem> programs;

		public ProgramAdapter(List<EventListObject.EventListItem> items) {
			this.programs = items;
		}

		public void setData(List<EventListObject.EventListItem> items) {
			this.programs = items;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			if (programs == null || programs.size() <= 0)
				return 0;
			if(programs.size() > 5)
				return 5;
			else
				return programs.size();
		}

		@Override
		public Object getItem(int position) {
			if (programs == null || programs.size() <= 0)
				return null;
			return programs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (programs == null || programs.size() <= 0)
				return null;

			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.event_item2, parent, false);
			TextView time = (TextView) view.findViewById(R.id.event_time);
			TextView name = (TextView) view.findViewById(R.id.event_name);
			ImageView label = (ImageView) view.findViewById(R.id.event_label);
			final EventListObject.EventListItem data = programs.get(position);
			time.setText(TimeHelper.getTimeString_e(data.getStart_time()));
			name.setText(data.getEvent_name());

			// The live program uses the theme color only while watching live or timeshift.
			if (data.getStatus().equals("0")) {
				label.setVisibility(View.VISIBLE);
				label.setImageResource(R.drawable.ic_epg_playing);
				if(type == 1 || type == 4) {
					label.setColorFilter(getResources().getColor(Config.currentThemeColorId));
					time.setTextColor(getResources().getColor(Config.currentThemeColorId));
					name.setTextColor(getResources().getColor(Config.currentThemeColorId));
				}else{
					label.setColorFilter(getResources().getColor(R.color.color_9));
					time.setTextColor(getResources().getColor(R.color.black));
					name.setTextColor(getResources().getColor(R.color.black));
				} ;
			} else if (data.getStatus().equals("1")) {
				label.setVisibility(View.VISIBLE);
				label.setImageResource(R.drawable.ic_epg_order);
				// A negative is_order means not reserved, drawn gray.
				if(data.getIs_order() < 0){
					label.setColorFilter(getResources().getColor(R.color.color_9));
				}else{
					label.setColorFilter(getResources().getColor(Config.currentThemeColorId));
				}
				time.setTextColor(getResources().getColor(R.color.black));
				name.setTextColor(getResources().getColor(R.color.black));
			} else if (data.getStatus().equals("-1")) {
				label.setVisibility(View.VISIBLE);
				label.setImageResource(R.drawable.ic_epg_lookback);
				// The past program now being watched in lookback is highlighted.
				if (!TextUtils.isEmpty(eventid) && eventid.equals(data.getEvent_id())) {
					time.setTextColor(getResources().getColor(Config.currentThemeColorId));
					name.setTextColor(getResources().getColor(Config.currentThemeColorId));
					label.setColorFilter(getResources().getColor(Config.currentThemeColorId));
				}else{
					time.setTextColor(getResources().getColor(R.color.black));
					name.setTextColor(getResources().getColor(R.color.black));
					label.setColorFilter(getResources().getColor(R.color.color_9));
				}
			}

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reservations need login and a network.
					if (data.getStatus().equals("1")) {
						if(Config.islogin <= 0){
							showLoginDialog();
							return;
						}
						if(!NetWorkUtils.isNetworkAvailable(VideoView_TV.this)){
							ToastUtils.toastShow(Gravity.CENTER, VideoView_TV.this, "当前网络不可用");
							return;
						}
						// 取消预约
						if(data.getIs_order() >= 0){
							// Cancels the reservation, then removes the "channel event start"
							// entry from the saved order list and recounts it.
							APIManager.getInstance().setEventOrder(true, channel_id, data.getEvent_id(), "" + data.getStart_time(), new JSONApiHelper.StringResponseListener() {
								@Override
								public void onResponse(String content) {
									if(content != null){
										try {
											JSONObject jobj = new JSONObject(content);
											int ret = jobj.getInt("ret");
											if(ret==0){
												data.setIs_order(-1);
												notifyDataSetChanged();
												getOrderList();
												SharedPreferences mPerferences = getSharedPreferences("order_info", MODE_PRIVATE);
												SharedPreferences.Editor editor = mPerferences.edit();
												String uorders = mPerferences.getString("orders", "");
												String orders[] = uorders.split(";");
												if(!TextUtils.isEmpty(uorders) && orders.length != 0){
													String uorder = channel_id + " " + data.getEvent_id() + " " + data.getStart_time();
													String u = "";
													for(int i = 0; i < orders.length; i++){
														if(orders[i].equals(uorder)){
														}else{
															u += orders[i];
															if(i != orders.length-1){
																u += ";";
															}
														}
													}
													// A trailing separator left by the removal is
													// trimmed before saving.
													if(!u.isEmpty() && (u.charAt(u.length() - 1) + "").equals(";"))
														u = u.substring(0, u.length() -1);
													editor.putString("orders", u);
													int uorder_num = !u.isEmpty() ? u.split(";").length : 0;
													editor.putInt("order_num", uorder_num);
													editor.commit();
												}
											}else{
												showTip("操作失败");
											}
										} catch (JSONException e) {
											showTip("操作失败");
										}
									}else{
										showTip(getResources().getString(R.string.error_no_internet));
									}
								}
							});

						}else{
							// 先判断是否为即将播出，否则根据预约时间查询同时段是否存在预约节目
							if(data.getStart_time() - TimeHelper.getUTCtime() <= Config.preOrderTime){
								// Programs starting within preOrderTime cannot be reserved.
								showTip("节目即将播放，不能预定");
								return;
							}

							// 检查网络
							if(!NetWorkUtils.isNetworkAvailable(VideoView_TV.this)){
								showToast("网络未连接，预约失败");
								return;
							}

							// Integer division rounds the start down to its minute: 3725 becomes
							// 3720.
							final long starttime = data.getStart_time()/60*60;  // 取预约节目所在分钟内的时间

							APIManager.getInstance().getEventOrderList(1, 10, "" + starttime, new JSONApiHelper.StringResponseListener() {
								@Override
								public void onResponse(String content) {
									if(content == null){
										showToast("网络不可用，预约失败");
										return;
									}
									Gson gson = new GsonBuilder().create();
									final OrderListObject response = gson.fromJson(content, OrderListObject.class);

									// 某一分钟段内，不能预约多于一个节目，如果预约了节目，则弹出替换提示
									if(response.getOrderInfoList() != null && response.getOrderInfoList().size() > 0 && (response.getOrderInfoList().get(0).getStart_time()/60*60) == starttime){
										// Only one reservation is allowed per minute; reserving
										// the same event again does nothing, and another event
										// offers a replacement.
										final OrderListObject.OrderInfo tempItem = response.getOrderInfoList().get(0);
										if(tempItem.getEvent_id().equals(data.getEvent_id()))
										{
											System.out.println("mm");
											return;
										}
										MessageDialog replaceDialog = MessageDialog.getInstance(MessageDialog.TYPE_DEFAULT);
										replaceDialog.show(getSupportFragmentManager(), "replace");
										getSupportFragmentManager().executePendingTransactions();
										String content1 = "是否用 " + data.getEvent_name() + "(" + mChannelDetail.getChnl_name() + ") 替换掉   " + tempItem.getEvent_name() + "(" + tempItem.getChnl_name() + ") ?";
										replaceDialog.setText(content1, "替换", "", "取消");
										// Buttons are shown with 0, which equals View.VISIBLE, and
										// the middle one is hidden.
										replaceDialog.setVisible(0, 0, View.GONE, 0);
										replaceDialog.setDialogClickListener(new DialogClickListener() {
											@Override
											public void onMessageDialogClick(int id) {
												if(id == MessageDialog.BUTTON_LEFT){   // 替换
													// Replacing cancels the old reservation first and
													// adds the new one only after that succeeds.
													APIManager.getInstance().setEventOrder(true, tempItem.getChnl_id(), tempItem.getEvent_id(), "" + tempItem.getStart_time(), new JSONApiHelper.StringResponseListener() {
														@Override
														public void onResponse(String content) {
															if(content == null){
																showTip(getResources().getString(R.string.error_no_internet));
																return;
															}
															try {
																JSONObject jobj = new JSONObject(content);
																int ret = jobj.getInt("ret");
																if(ret==0){   // 取消成功后，添加新的预约
																	APIManager.getInstance().setEventOrder(false, channel_id, data.getEvent_id(), "" + data.getStart_time(), new JSONApiHelper.StringResponseListener() {
																		@Override
																		public void onResponse(String content) {
																			if(content == null){
																				showTip(getResources().getString(R.string.error_no_internet));
																				return;
																			}
																			try {
																				JSONObject jobj = new JSONObject(content);
																				int ret = jobj.getInt("ret");
																				if(ret==0){
																					showTip("替换成功！");
																					data.setIs_order(1);
																					notifyDataSetChanged();
																					getOrderList();
																					SharedPreferences mPerferences = getSharedPreferences("order_info", MODE_PRIVATE);
																					String old = tempItem.getChnl_id() + " " + tempItem.getEvent_id() + " " + tempItem.getStart_time();
																					String u = "";
																					// Rebuilds the saved list without the old entry,
																					// then appends the new one.
																					for(String o : mPerferences.getString("orders", "").split(";")){
																						if(!o.isEmpty() && !o.equals(old)) u += o + ";";
																					}
																					u += channel_id + " " + data.getEvent_id() + " " + data.getStart_time();
																					mPerferences.edit().putString("orders", u).putInt("order_num", u.split(";").length).commit();
																				}else{
																					showToast("后台返回出错，替换失败");
																				}
																			} catch (JSONException e) {
																				showToast("后台返回出错，替换失败");
																			}
																		}
																	});
																}else{
																	showToast("后台返回出错，替换失败");
																}
															} catch (JSONException e) {
																showToast("后台返回出错，替换失败");
															}
														}
													});
												}
											} });

										return;
									}

									// No conflict: reserve directly and append the entry to the
									// saved list.
									APIManager.getInstance().setEventOrder(false, channel_id, data.getEvent_id(), "" + data.getStart_time(), new JSONApiHelper.StringResponseListener() {
										@Override
										public void onResponse(String content) {
											if(content == null){
												showToast("后台返回出错，预约失败");
												return;
											}
											try {
												JSONObject jobj = new JSONObject(content);
												int ret = jobj.getInt("ret");
												if(ret==0){
													data.setIs_order(1);
													notifyDataSetChanged();
													getOrderList();
													SharedPreferences mPerferences = getSharedPreferences("order_info", MODE_PRIVATE);
													SharedPreferences.Editor editor = mPerferences.edit();
													String uorders = mPerferences.getString("orders", "");
													int uorder_num = mPerferences.getInt("order_num", 0);
													if(!TextUtils.isEmpty(uorders)){
														uorders += ";";
													}
													uorders += channel_id + " " + data.getEvent_id() + " " + data.getStart_time();
													// The count is rebuilt from the stored string so it
													// matches the entries.
													uorder_num = !uorders.isEmpty() ? uorders.split(";").length : 0;
													editor.putString("orders", uorders);
													editor.putInt("order_num", uorder_num);
													editor.commit();
												}else{
													showToast("后台返回出错，预约失败");
												}
											} catch (JSONException e) {
												showToast("后台返回出错，预约失败");
											}
										}
									});
								}
							});
						}
					} else if (data.getStatus().equals("0")) {
						// Tapping the live program while already in live or timeshift does
						// nothing; from lookback it switches to live.
						if(type == 1 || type == 4)
							return;
						postUserAction(19, null, 7);
						type = 1;
						playTV();
						postUserAction(1, "4", 0);
						if (mMediaController.isPushScreenState == true) {
							processPushScreen();
						}
					} else if (data.getStatus().equals("-1")) {
						//回看
						postUserAction(19, null, 7);
						// A past program switches to lookback: the event is adopted, its details
						// loaded with the default rate, the program list refreshed, and an active
						// push sent again.
						type = 5;
						eventid = data.getEvent_id();
						eventItem = data;
						mMediaController.setEventItem(eventItem);
						tsstarttime = "" + data.getStart_time();
						getEventInfo(true,false);
						getPFData();

						postUserAction(1, "4", 0);
						notifyDataSetChanged();
						if (mMediaController.isPushScreenState == true) {
							processPushScreen();
						}
					}
				}
			});
			return view;
		}
	}
}
