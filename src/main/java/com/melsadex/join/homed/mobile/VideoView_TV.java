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

@SuppressLint("NewApi")
@Route(path = "/activity/channel/v1/player")
public class VideoView_TV extends BaseActivity {
    /**
     * Parameter key names; whoever passes these values and this activity must use the same
     * strings.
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

    /**
     * Seconds in one day: 24 * 60 * 60 = 86400, kept as long so arithmetic with long times does
     * not overflow int.
     */
    public static final long DAY_SECONDS = 24 * 60 * 60;

    public static String TAG = VideoView_TV.class.getSimpleName();
    /**
     * Play type codes are not contiguous (1, 5, 4), so compare against the named constants, never
     * a range.
     */
    public static final int TYPE_TV = 1;
    public static final int TYPE_TV_BACK = 5;
    public static final int TYPE_TSTV = 4;
    /**
     * Static, so the value is shared by every instance and outlives a single activity within the
     * process.
     */
    public static boolean vip_buy_success = false;

    public static String[] COLORS = {"#e886fa", "#dd67bf", "#b69ce7", "#bf8cf5", "#82bbfe",
            "#609de8", "#43bac8", "#2ab0c9", "#9492ff", "#7673fd",
            "#9bd05a", "#74b51d", "#d7c842", "#c3b005", "#f1a357",
            "#d67e28", "#fd8254", "#e65e2c", "#e78383", "#ca5858"};

    /**
     * Error kinds reuse small integers that overlap the play type codes, so the two sets must not
     * be mixed.
     */
    private static final int TYPE_SERVER_RETURN_FALSE = 0;// 服务器返回错误
    private static final int TYPE_NO_DATA = 1;// 服务器返回无数据
    private static final int TYPE_NOT_NET = -1;// 无网络

    private static final String M = "YOUR_SECRET_KEY";
    /**
     * Defaults to the live type until changed.
     */
    int type = TYPE_TV;
    int playmode = 0;
    int count = 0;
    private long offtime = 0;
    /**
     * Boxed Boolean flags start at false; setting one to null makes any later unboxing throw
     * NullPointerException.
     */
    private Boolean isFavorite = false;

    //私有判断是否变换频道
    private Boolean isChangeChannel = false;
    private int orientation = 1;

    private Boolean akeyshift = false; //回看、直播频道一键切换
    private Boolean toLive = true;
    List<EventListObject.EventListItem> mEventList = new ArrayList<>();
    private EventListObject.EventListItem eventItem = null;
    private ChannelDetail mChannelDetail = null;
    private EventDetail mEventDetail = null;
    List<RecommendData.RecommendInfo> recommendInfos = new ArrayList<>();
    String channel_id;
    String tstv_url;
    String live_url;
    String playUrl;
    String playtoken;
    String eventid;
    String label;
    /**
     * Boxed and left null until assigned, so unboxing either time before it is set throws
     * NullPointerException.
     */
    Long starttime;
    Long endtime;
    String tsstarttime;
    String tsendtime;
    /**
     * The seek time is held as a string, starting at "0".
     */
    String seektime = "0";
    int shifttype = 1;
    private long TimeDelay = 0;
    String playRate = "normal";
    List<String> rateList = null;
    /**
     * -1 is the value before any window size has been stored.
     */
    int windowWidth = -1;
    int windowHeight = -1;
    Boolean isSlide = false;
    boolean networkAvailable = true;
    public int count_loading = 0;
    int programIndex = 0;
    /**
     * Playback phase; the three ad values split ad playback into before, middle and after the main
     * content.
     */
    private enum STATE {
        movie, ad_before, ad_middle, ad_after
    }

    /**
     * Starts in the main-content phase.
     */
    STATE playState = VideoView_TV.STATE.movie;

    int currentAdIndex = 0;
    long adOfftime = 0;
    /**
     * -1 means no volume has been saved yet.
     */
    int originalVolume = -1;
    String currenAId;
    LimitInfo.Limit_list ts_limit_list;
    boolean is_vip = false;

    /**
     * Three duration entries, all starting at 0.
     */
    int[] adDurationList = new int[]{0, 0, 0};//广告时间限制
    ArrayList<String> dateString = new ArrayList<>();
    /**
     * Ten day offsets running from 2 down to -7; the entry at position 2 is 0.
     */
    int[] dates = new int[]{2, 1, 0, -1, -2, -3, -4, -5, -6, -7};
    /**
     * -1 is the value before any parameter is stored.
     */
    long action_param = -1L;

    String currentChannelName = "";
    /**
     * Starts at 2, the position of the 0 offset in dates.
     */
    int index = 2;
    boolean isLoading = true;

    private View channelInfo;
    private ListView right_listview;
    private ProgramAdapter programAdapter;
    private PopularAdapter popularAdapter;

    /**
     * Final and non-static with no initializer, so every constructor must assign it exactly once
     * or the class does not compile.
     */
    private final int SHARE_BUTTON_VISIBILITY;

    boolean playAding, jumpAdBefore;
    SharedPreferences preferences;
    private BroadcastReceiver mPushScreenSuccessReceiver;

    private static final int Fragment_channel = 2;
    private static final int Fragment_pushhelp = 3;   //投屏帮助
    private Sensor sensor;
    private SensorManager sm;
    private OrientationSensorListener OSlistener;
    ChangeOrintationLisenner COlistenner;

    // 触摸手势
    private float mDownX;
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
    AdListResp mVideoAdList;
    private Handler adHandler;

    // 播放器及控制栏
    VideoSurface mVideoSurface;
    MediaController mMediaController;
    SeekPreviewHandler mSeekPreviewHandler;
    AudioManager mAudioManager;
    View controllerTopView;
    TextView channelButton;
    TextView channelName;
    TextView mName;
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

    boolean actioncollect;
    boolean backLimit;
    private int operation;
    int currentUrlsIndex;

    // 监听器
    RemindFragment.RemindClickListener remindListener;
    View.OnClickListener pushListener;
    View.OnClickListener shareListener;
    View.OnClickListener selectRateListenner;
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
    BroadcastReceiver networkReceiver;

    // 错误提示状态
    private boolean dataError;
    boolean dataToast;
    boolean netToast;
    boolean serverToast;
}
