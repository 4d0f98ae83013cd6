/*
 * Plays one on-demand video or lookback event, wraps it in pre-roll, mid-roll and post-roll ads,
 * and builds a merged list of details, episodes, stars, recommendations and comments under the
 * player. Loading starts in startLoadData and goes through the series, video or event detail
 * request. Login, purchase and ad checks follow, and loading ends in playVideoProgram or
 * playLookBackProgram, then checkNetWork and play. Ads run as a chain of getAdDetail, playAd and
 * onAdComplete, steered by the shared fields playState, currentAdIndex and mVideoAdList, while
 * adHandler drives the skip countdown. onPause saves offTime or adOffTime and stops both players;
 * onResume calls resumePlay, which replays the interrupted ad or refetches a play token and seeks
 * back. Push-to-TV state, favourites, praise and user-action reports all key on the same program
 * id and detail objects.
 */
package com.melsadex.join.homed.mobile.vodplayer;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.widget.MergeAdapter;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.CommentListObject;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.MarkInfo;
import com.melsadex.join.homed.entity.PraiseOperationResponse;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.DownloadTask;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.media.DownloadPopWindow;
import com.melsadex.join.homed.mobile.news.CommentPopupWindow;
import com.melsadex.join.homed.mobile.utils.LogUtils;
import com.melsadex.join.homed.mobile.vodplayer.adapter.CommentAdapter;
import com.melsadex.join.homed.mobile.vodplayer.adapter.EpisodePagerAdapter;
import com.melsadex.join.homed.mobile.vodplayer.adapter.MusicRecommendAdapter;
import com.melsadex.join.homed.mobile.vodplayer.adapter.RecommendProgramAdapter;
import com.melsadex.join.homed.mobile.vodplayer.adapter.TVShowAdapter;
import com.melsadex.join.homed.mobile.widget.AdImageSwitcher;
import com.melsadex.join.homed.mobile.widget.AdMediaController;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.mobile.widget.SeekPreviewHandler;
import com.melsadex.join.homed.mobile.widget.VodMediaController;
import com.melsadex.join.homed.offline.DownloadTaskManager;
import com.melsadex.join.homed.offline.LocalDownloadManager;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.utils.SharedPreferencesManager;
import com.melsadex.join.homed.utils.Utils;
import com.melsadex.join.homed.widget.Sensor.OrientationSensorListener;
import com.melsadex.join.homed.widget.UnderLinePageIndicator;
import com.melsadex.join.mediaplayer.VideoSurface;
import java.util.ArrayList;
import java.util.List;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManager;
import com.melsadex.join.homed.action.UserActionParam;
import com.melsadex.join.homed.entity.PriceInfoObject;
import com.melsadex.join.homed.mobile.MainActivity;
import com.melsadex.join.homed.mobile.PlayActivityControl;
import com.melsadex.join.homed.mobile.RemindFragment;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.message.SendMessage;
import com.melsadex.join.homed.mobile.pay.FeeListActivity;
import com.melsadex.join.homed.mobile.pay.OrderVipActivity;
import com.melsadex.join.homed.mobile.shareapi.QQShareUiListener;
import com.melsadex.join.homed.widget.Sensor.ChangeOrintationLisenner;
import com.tencent.tauth.Tencent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.AbsListView;
import cn.ipanel.android.util.ScreenSizeUtils;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.homed.helper.NetWorkUtils;
import com.melsadex.join.mediaplayer.IMediaPlayer;
import android.widget.FrameLayout;
import com.melsadex.join.protocol.a7.ServiceHelper;
import java.util.Collections;
import android.net.Uri;
import com.melsadex.join.homed.mobile.utils.LinkTypeUtils;
import com.melsadex.join.mobile.application.MobileApplication;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import com.melsadex.join.homed.entity.BaiKeStarListResponse;
import com.melsadex.join.homed.mobile.videoviewfragment.PortalShareDialog;
import com.melsadex.join.homed.mobile.videoviewfragment.VideoListPopupWindow;
import com.melsadex.join.homed.mobile.vodplayer.adapter.MusicTVAdapter;
import com.melsadex.join.homed.mobile.vodplayer.adapter.StarAdapter;
import com.melsadex.join.homed.mobile.vodplayer.adapter.VarietyAdapter;
import com.melsadex.join.homed.mobile.widget.OnItemClickListener;
import com.melsadex.join.homed.mobile.widget.OnRecyclerViewItemClickListener;
import java.lang.reflect.Method;
import android.graphics.drawable.ColorDrawable;
import cn.ipanel.android.widget.ArrayAdapter;
import com.melsadex.join.homed.entity.CommentChild;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.mobile.MyHomeActivity;
import com.melsadex.join.homed.mobile.media.ProgramActivity;
import com.melsadex.join.homed.mobile.media.SubjectInfoActivity;
import com.melsadex.join.homed.mobile.vodplayer.adapter.PosterAdapter;
import com.melsadex.join.homed.mobile.widget.ExpandGridView;
import android.app.Dialog;
import com.melsadex.join.homed.helper.TimeHelper;
import java.util.Date;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import com.melsadex.join.homed.OnLineDeviceHelper;
import com.melsadex.join.homed.action.UserActionPoster;
import com.melsadex.join.homed.entity.RespDevList;
import com.melsadex.join.homed.mobile.media.PlayLoadingFragment;
import com.melsadex.join.homed.mobile.videoviewfragment.DownloadFragment;
import com.melsadex.join.homed.mobile.videoviewfragment.PortalShareFullScreenDialog;
import com.melsadex.join.homed.mobile.videoviewfragment.PushHelpFragment;
import com.melsadex.join.homed.mobile.videoviewfragment.RecomendFragment;
import com.melsadex.join.homed.mobile.videoviewfragment.SeekHelpFragment;
import com.melsadex.join.homed.mobile.videoviewfragment.SwitchRateFragment;
import com.melsadex.join.homed.mobile.videoviewfragment.TVShowFragment;
import com.melsadex.join.homed.mobile.videoviewfragment.VideoSetFragment;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.homed.widget.DialogClickListener;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The route path lets ARouter open this activity by path; the extras it reads are the ones
 * newIntent writes.
 */
@Route(path = "/activity/vod/v2/player")
public class VodPlayerActivity extends BaseActivity {
    /**
     * Stays free until movie or ad playback sets a state; the ad countdown reads it to choose a
     * slot length.
     */
    //播放状态，含广告状态
    private STATE playState = STATE.free;//正在播放电影的种类
    /**
     * ad_before, ad_middle and ad_after pick slots 0, 1 and 2 of adDurationList and the matching
     * insert_time group in hasNextAd. free is set by resetProgramData and playNewEventItem, so
     * resumePlay starts nothing until new data has loaded.
     */
    private enum STATE {
        movie,//正片
        ad_before,//前贴
        ad_middle,//中插
        ad_after,//后贴
        free,
    }

    /**
     * newIntent and initIntentData write and read these same key strings as literals, so a change
     * to a key must be made in both places.
     */
    public static final String EXTRA_ACTION_PARAM = "EXTRA_ACTION_PARAM";
    public static final String EXTRA_PROGRAM_ID = "EXTRA_PROGRAM_ID";
    public static final String EXTRA_SERIES_ID = "EXTRA_SERIES_ID";
    public static final String EXTRA_PROGRAM_TYPE = "EXTRA_PROGRAM_TYPE";
    public static final String EXTRA_LABEL_PARAM = "EXTRA_LABEL_PARAM";
    public static final String EXTRA_OFF_TIME = "EXTRA_OFF_TIME";

    /**
     * isLookBack tests program types 4 and 99, not these constants. TYPE_BACKTV and
     * TYPE_MOIVE_SERRIES are passed to DownloadPopWindow, and the same values 3 and 98 appear as
     * literals for DownloadFragment and the purchase pages.
     */
    public static final int TYPE_UNVALIE = -1;  // 不正确的类型
    public static final int TYPE_MOIVE = 2;   // 电影
    public static final int TYPE_MOIVE_SERRIES = 98;   // 剧集
    public static final int TYPE_BACKTV = 3;   // 直播回看

    /**
     * These match the arguments showErrorLayout gets as literals: 0 for a server error, 1 for
     * empty data and -1 for no network.
     */
    private static final int TYPE_SERVER_RETURN_FALSE = 0;
    private static final int TYPE_NO_DATA = 1;
    private static final int TYPE_NOT_NET = -1;
    private static final String TAG = "VodPlayerActivity";
    /**
     * The default is 2 here and in initIntentData; resetProgramData replaces it with the type of a
     * chosen recommendation.
     */
    private int mProgramType = TYPE_MOIVE; // default movie type;
    // 用户行为事件
    private long action_param = -1;//来源
	// 视频播放码率
    private String playRate = "normal";
    /**
     * Bitrates offered for the current program, set in setRateButtonText; the switch-rate button
     * is greyed out and unclickable when this holds fewer than two entries.
     */
    private List<String> rateList = null;
    /**
     * Full stream URL with token and query parameters, built by playVideoProgram or
     * playLookBackProgram and read by play(); playNewEventItem clears it.
     */
    private String mPlayUrl;
    // 播放方式
    private int mPlayType = 0; // 标志当前播放的内容类型
    // 视频id
    private String mProgramId;//正在播放的节目id（普通节目）
    // 剧集id
    private String mSeriesId;//一个系列的id
    /**
     * Label id sent with ad-list requests and user actions. postUserAction replaces an empty or
     * "0" value with the root label id, and recommendItemClick overwrites it from the chosen item.
     */
    private String label;
    private Boolean isFavorite = false;//是否收藏
    /**
     * Start position in seconds for the next prepared stream. onPrepared seeks to it and then
     * resets it to 0. It is set from the server offset in getVideoInfo, and also by onPause,
     * onPlayAd, a rate switch and the end of a trial. Example: 95 seeks to 95000 ms.
     */
    private long offTime;


    // 一个剧集包含的所有节目详情
    SeriesInfoListObject mSeriesInfoListObject;

    PageStateLayout mStateView;
    View mTopErrorView;
    View mLoadingView;
    View videoWrap;

    View mPlaybackCorner;
    VodMediaController mMediaController;
    MergeAdapter mergeAdapter;
    ListView mListView;

    ImageView mShareIcon;

    ImageView praiseIcon;
    ImageView commentIcon;
    // 顶部工具条图标
    ImageView mFavoriteIcon;
    ImageView mDownloadIcon;

    TVShowAdapter tvShowAdapter;
    MusicRecommendAdapter musicRecommendAdapter;
    RecommendProgramAdapter recommendAdapter;
    CommentAdapter commentAdapter;
    EpisodePagerAdapter episodePagerAdapter;

    /**
     * Surface for the program itself; ads play on mAdMediaController's own player, and this view
     * is hidden while an ad plays and shown again by play().
     */
    VideoSurface mVideoView;

    /**
     * These values double as fragment tags ("" + type) in switchFragment. Callers pass the
     * literals: 2 episodes, 4 share, 6 download, 7 settings, 8 push help and 9 seek help.
     */
    private final static int Fragment_more = 1;
    private final static int Fragment_idx = 2;
    private final static int Fragment_recomend = 3;
    private final static int Fragment_share = 4;
    private final static int Fragment_detail = 5;
    private final static int Fragment_download = 6;
    private final static int Fragment_set = 7;
    private final static int Fragment_push_help = 8;
    private final static int Fragment_seek_help = 9;
    /**
     * True from a successful push broadcast until exitPushScreenState. While it is set, seeks,
     * pauses, starts, volume changes and volume keys are also sent as control messages through
     * SendMessage.
     */
    private boolean isPushScreenState = false;
    /**
     * Set by a user pause and cleared by start or next; onPrepared reads it to pause again after a
     * stream is reloaded, so a resume or rate switch keeps the user's pause.
     */
    private boolean isUserPause = false;  //是否是用户暂停

    //底部简介
    TextView viewCountText;  //播放量
    TextView descText;      //简介
    TextView commentCountText;   //反馈评论数
    TextView praiseCountText;    //点赞数
    TextView videoNameText;      //视频名
    View commentPopView;
    View remindView;    // 电影试看购买提示view
    TextView noticeTryWatchView;
    /**
     * Floating button that appears once the list is scrolled past its fourth row; tapping it
     * smooth-scrolls the list back to the top.
     */
    View mBackToTop;
    View mAdPausePictureView;

    UnderLinePageIndicator episodeIndicator;
    ViewPager episodeViewPager;

    //广告节目id
    private String mAdProgramId = null;
    //视频广告相关
    AdListResp mVideoAdList;


    /**
     * Drives the separate ad player, its countdown button, detail button and VIP badge; its event
     * callbacks are wired in initEvent.
     */
    AdMediaController mAdMediaController;
    AdImageSwitcher mAdImageSwitcher;
    ImageView mAdAngleIcon;
    ImageView mAdCloseIcon;

    /**
     * Set after a purchase or package page is started; the next onResume then reloads all data
     * instead of resuming, and clears the flag.
     */
    private boolean jumpToBuyPage = false;
    /**
     * True when the saved "serverVersion" is 35, which is also the default. In that case
     * resumePlayVideo fetches a fresh detail and token before replaying; otherwise it reuses the
     * stored detail.
     */
    private boolean updatePlayToken = true;//是否刷新播放token

    /**
     * Which of the two is filled depends on isLookBack: mEventDetail for program types 4 and 99,
     * mVideoDetail otherwise. resetProgramData nulls both before loading a new program.
     */
    EventDetail mEventDetail;
    VideoDetail mVideoDetail;

    //打点信息
    private MarkInfo markInfo;

    /**
     * Created in initEvent and set as the controller's seek listener; play() gives it the current
     * mark info and detail.
     */
    SeekPreviewHandler mSeekPreviewHandler;
    /**
     * onChangeOrientation posts what 2 after 1500 ms as literals, which are the same values as
     * these two constants.
     */
    private static final int SEEK_HELP_SHOW = 2;
    private static final int SEEK_HELP_DELAY = 1500;
    /**
     * Created on the main thread; what 1 refreshes the comment rows and the merged list, and what
     * SEEK_HELP_SHOW shows the seek help in landscape.
     */
    Handler handler = new Handler() {
        @Override
        //Handler 接收到消息后调用方法
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                commentAdapter.notifyDataSetChanged();
                mergeAdapter.notifyDataSetChanged();
            }
            else if (msg.what == SEEK_HELP_SHOW) {
                // Shown only while orientation is 0, the value onChangeOrientation stores on
                // entering full screen; if the screen has left landscape by the time the message
                // arrives, it does nothing.
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    mMediaController.hide();
                    // Showing the help and then saving "show_full_screen" as false makes it appear
                    // only on the first entry into full screen.
                    switchFragment(Fragment_seek_help);
                    (SharedPreferencesManager
                            .getInstance(VodPlayerActivity.this, Config.SP_KEY_SET))
                            .putValueBoolean("show_full_screen", false)
                            .saveData();
                    // Drops any duplicate delayed message queued by repeated rotations.
                    removeMessages(SEEK_HELP_SHOW);
                }
            }
        }
    };

    public static final int SHARE_BUTTON_VISIBILITY = View.GONE;
    DownloadPopWindow downloadPopWindow;
    /**
     * Position in the series list of the last-watched episode, found by matching series idx in
     * handleSeriesInfoResult; it is used only when no program id was given.
     */
    int last_viewed_idx = 0;
    DownloadTaskManager DTManager;
    /**
     * Holds ActivityInfo values: 0 landscape and 1 portrait from onChangeOrientation, 8 reverse
     * landscape from the sensor. Configuration.ORIENTATION_PORTRAIT, assigned in onCreate, has the
     * same value 1 as portrait.
     */
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    /**
     * Copied from the ad list's is_vip. With it, the skip button jumps past the rest of the ad
     * break; without it, the user is sent to the package order page.
     */
    private boolean is_vip = false;
    // 广告参数
    /**
     * Index into mVideoAdList.list of the ad being played; it is left unchanged when no match is
     * found.
     */
    //当前广告播放到第几部
    private int currentAdIndex = 0;// 当前播放的广告序号
    /**
     * Total seconds of the ad break being played, stored by getAdDetail and read by the countdown.
     * Example: pre-rolls of 15 s and 30 s give 45 while the first plays and 30 while the second
     * plays.
     */
    private int[] adDurationList = {0, 0, 0};// adDurationList[i] = playState - 1 中的广告时长
    /**
     * Second inside the current ad at which it stopped. onPause and the skip button set it; the ad
     * player's onPrepared seeks to it and then resets it to 0.
     */
    private long adOffTime = 0; //暂停广告位置

    /**
     * Which of the current ad's detail URLs is active; message 2 of adHandler steps it forward
     * after each url_times delay, and getAdDetail and updateAdInfo reset it to 0.
     */
    private int currentUrlsIndex = 0;

    /**
     * Message codes: 0 is the per-second countdown tick, 4 and 3 show the last two seconds as "1"
     * and "0", 1 finishes the current ad through onAdComplete, and 2 advances the detail URL
     * index. Codes 0, 1, 3 and 4 share the remaining-time calculation below.
     */
    private Handler adHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                case 1:
                case 3:
                case 4:
                    // While a remind view is up the countdown stops without rescheduling; the
                    // skip-cancel path in remindListener restarts the ad through getAdDetail,
                    // whose onPrepared starts a new tick.
                    if (remindView.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    // Seconds of the whole break rather than just this ad, so the label counts
                    // down across consecutive ads of one break.
                    int currentAdDuration = 0;
                    if (playState == STATE.ad_before) {
                        currentAdDuration = adDurationList[0];
                    } else if (playState == STATE.ad_middle) {
                        currentAdDuration = adDurationList[1];
                    } else if (playState == STATE.ad_after) {
                        currentAdDuration = adDurationList[2];
                    }
                    // Remaining seconds of the break. Example: a 45 s break at 12.4 s into its
                    // first ad gives 45 - 12 = 33.
                    long ad_last = currentAdDuration - mAdMediaController.getPlayer().getCurrentPosition() / 1000;

                    long curDuration = mAdMediaController.getPlayer().getDuration();
                    if (curDuration == -1) {
                        curDuration = 0;
                    }
                    // Remaining whole seconds of this ad file alone; a duration of -1 counts as 0,
                    // and the result never goes below 0.
                    long lastTime = Math.max(0, curDuration / 1000L - mAdMediaController.getPlayer().getCurrentPosition() / 1000);

                    // Shows ad_last - 1 and finishes this ad; onAdComplete then loads the next ad
                    // of the same break or returns to the program.
                    if (msg.what == 1) {
                        mAdMediaController.getTimeButton().setText(getResources().getString(R.string.pass_ad, "" + (ad_last - 1)));
                        onAdComplete();
                    } else if (msg.what == 3) {
                        LogUtils.d("VodPlayerActivity", "lastSecond: " + ad_last);
                        mAdMediaController.getTimeButton().setText(getResources().getString(R.string.pass_ad, "0"));
                        adHandler.sendEmptyMessageDelayed(1, 1000);
                    } else if (msg.what == 4) {
                        mAdMediaController.getTimeButton().setText(getResources().getString(R.string.pass_ad, "1"));
                        adHandler.sendEmptyMessageDelayed(3, 1000);
                    } else if (msg.what == 0) {
                        // With two or more seconds left in this file, the label shows the break
                        // total and ticks again after a second; at exactly one second the next
                        // step depends on the break total.
                        if (lastTime >= 2) {
                            mAdMediaController.getTimeButton().setText(getResources().getString(R.string.pass_ad, "" + ad_last));
                            adHandler.sendEmptyMessageDelayed(0, 1000);
                        } else if (lastTime == 1) {
                            mAdMediaController.getTimeButton().setText(getResources().getString(R.string.pass_ad, "" + ad_last));
                            LogUtils.d("VodPlayerActivity", "lastSecond: " + ad_last);
                            // Example: a break total of 1 goes "1", "0", done; a total of 2 goes
                            // through the "1" and "0" messages; any other total completes this
                            // file after one second and the next ad carries on the count.
                            if (ad_last == 1) {
                                adHandler.sendEmptyMessageDelayed(3, 1000);
                            } else if (ad_last == 2) {
                                adHandler.sendEmptyMessageDelayed(4, 1000);
                            } else {
                                adHandler.sendEmptyMessageDelayed(1, 1000);
                            }
                        }
                    }
                    break;
                case 2:
                    // Moves to the next detail URL and schedules the step after it using the delay
                    // stored for the new index; nothing more is scheduled once the index passes
                    // the last URL.
                    currentUrlsIndex++;
                    if (mVideoAdList.list.get(currentAdIndex).urls != null && currentUrlsIndex < mVideoAdList.list.get(currentAdIndex).urls.length) {
                        adHandler.sendEmptyMessageDelayed(2, mVideoAdList.list.get(currentAdIndex).url_times[currentUrlsIndex]);
                    }
                    break;
            }
        }
    };

    /**
     * Praise toggle for the program itself. It needs a login, disables both praise views until a
     * reply arrives, sends a praise when the stored record is not 1 and a cancel otherwise, and
     * updates count, colour and record only when ret is 0.
     */
    View.OnClickListener mPraiseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isLogin()) {
                showLoginDialog();
                return;
            }
            // Both views stay non-clickable until one of the response handlers below turns them
            // back on.
            praiseCountText.setClickable(false);
            praiseIcon.setClickable(false);
            // Either detail object may be the current one; a record of 1 means already praised, so
            // this branch praises and the else branch cancels.
            if ((mVideoDetail != null && mVideoDetail.getMy_praise_record() != 1)
                    || (mEventDetail != null && mEventDetail.getMy_praise_record() != 1)) {
                //未点赞
                APIManager.getInstance().scorePraise(mProgramId, 1, 0, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String content) {
                        if (praiseIcon != null) {
                            praiseCountText.setClickable(true);
                            praiseIcon.setClickable(true);
                        }
                        if (TextUtils.isEmpty(content)) {
                            showToast("点赞失败");
                            return;
                        }
                        Gson gson = new GsonBuilder().create();
                        PraiseOperationResponse resp = gson.fromJson(content, PraiseOperationResponse.class);
                        if (resp != null && resp.getRet() == 0) {
                            long count = resp.getPraiseNum();
                            praiseCountText.setText((Utils.getDigitalDesc(count)) + "赞");
                            praiseCountText.setTextColor(getResources().getColor(Config.currentThemeColorId));
                            praiseIcon.setColorFilter(getResources().getColor(Config.currentThemeColorId));
                            if (mVideoDetail != null) {
                                mVideoDetail.setMy_praise_record(1);
                            }
                            if (mEventDetail != null) {
                                mEventDetail.setMy_praise_record(1);
                            }
                        } else {
                            showToast("点赞失败");
                        }


                    }
                });

            } else {
                //已点赞，取消点赞
                APIManager.getInstance().scoreCancelPraise(mProgramId, null, 0, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String content) {
                        if (praiseIcon != null) {
                            praiseCountText.setClickable(true);
                            praiseIcon.setClickable(true);
                        }
                        if (TextUtils.isEmpty(content)) {
                            showToast("取消点赞失败");
                            return;
                        }
                        Gson gson = new GsonBuilder().create();
                        PraiseOperationResponse resp = gson.fromJson(content, PraiseOperationResponse.class);
                        if (resp != null && resp.getRet() == 0) {
                            long count = resp.getPraiseNum();
                            praiseCountText.setText((Utils.getDigitalDesc(count)) + "赞");
                            // A cancel resets the colour to the fixed grey used for unpraised
                            // items and stores -1, the not-praised record value.
                            praiseCountText.setTextColor(Color.parseColor("#323232"));
                            praiseIcon.setColorFilter(Color.parseColor("#323232"));
                            if (mVideoDetail != null) {
                                mVideoDetail.setMy_praise_record(-1);
                            }
                            if (mEventDetail != null) {
                                mEventDetail.setMy_praise_record(-1);
                            }
                        } else {
                            showToast("取消点赞失败");
                        }
                    }
                });

            }

        }
    };
    /**
     * Download tasks paused by pauseDownLoad while this player is in front, kept in two lists by
     * their earlier status so startDownLoad can resume both.
     */
    List<DownloadTask> taskList;
    List<DownloadTask> pauseTasks;
    /**
     * Chooses among three download paths: an episode picker for a series of more than one episode,
     * a rate picker for a single program with several rates, or a direct download at the current
     * rate.
     */
    View.OnClickListener mDownloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int ret = 0;
            int netType = getNetWorkType(VodPlayerActivity.this);
            if (null != mSeriesInfoListObject && null != mSeriesInfoListObject.getVideo_list() && mSeriesInfoListObject.getSeries_num() > 1) {
                int downloadType = 2;
                // Series idx values shorter than 8 characters select picker type 3; longer values
                // keep type 2.
                if (mSeriesInfoListObject.getVideo_list().get(0).getSeries_idx().length() < 8) {
                    downloadType = 3;
                }
                // The pop window is added to popupWindowList so entering full screen can dismiss
                // it; its dismiss listener removes it again.
                downloadPopWindow = new DownloadPopWindow(VodPlayerActivity.this, rateList, playRate, downloadType, isLookBack() ? TYPE_BACKTV : TYPE_MOIVE_SERRIES, mSeriesInfoListObject, mProgramId);
                downloadPopWindow.showAsDropDown(mVideoView);
                downloadPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        popupWindowList.remove(downloadPopWindow);
                    }
                });
                popupWindowList.add(downloadPopWindow);
            } else if (rateList != null && rateList.size() > 1) {
                // Maps each server rate name to its display name through the matching position in
                // RATE_STRING and RATE_STRING_SHOW.
                List<String> tempRateList = new ArrayList<>();
                for (String temp : rateList) {
                    int index = DownloadPopWindow.RATE_STRING.indexOf(temp);
                    tempRateList.add(DownloadPopWindow.RATE_STRING_SHOW.get(index));
                }
                downloadPopWindow = new DownloadPopWindow(VodPlayerActivity.this, tempRateList, playRate, 1, isLookBack() ? TYPE_BACKTV : TYPE_MOIVE_SERRIES, mSeriesInfoListObject, mProgramId);

                downloadPopWindow.showAsDropDown(videoWrap);
                downloadPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        popupWindowList.remove(downloadPopWindow);
                    }
                });
                popupWindowList.add(downloadPopWindow);
            } else {
                // Result 1 shows a centred toast only when getNetWorkType reports -1 (no active
                // network) or 2 or 3 (mobile); 2 reports a duplicate download and 100 an added
                // task.
                ret = LocalDownloadManager.getInstance().downloadMovie(mProgramId, playRate);
                switch (ret) {
                    case 1:
                        if (netType == -1) {
                            Toast toast = Toast.makeText(VodPlayerActivity.this, Html.fromHtml("当前网络未连接,<Br>等待连接WiFi网络再下载"), Toast.LENGTH_SHORT);

                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else if (netType == 2 || netType == 3) {
                            Toast toast = Toast.makeText(VodPlayerActivity.this, Html.fromHtml("当前正使用数据流量,<Br>请连接WiFi网络再下载"), Toast.LENGTH_SHORT);

                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                        break;
                    case 2:
                        Toast.makeText(VodPlayerActivity.this, "请不要重复下载", Toast.LENGTH_SHORT).show();
                        break;
                    case 100:
                        Toast.makeText(VodPlayerActivity.this, "成功添加至下载列表", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }

    };

    /**
     * Accelerometer and its manager; the listener is registered in onResume and removed in
     * onPause, so rotation is only followed while the screen is visible.
     */
    private Sensor sensor;
    private SensorManager sm;

    private OrientationSensorListener orientationSensorListener;
    private boolean isFirstTimeShowFullscreen;
    /**
     * Program id stored when setEnter's reply arrives and cleared when setExit's reply arrives;
     * setExit sends nothing while it is empty, so an exit report only follows an answered enter
     * report.
     */
    private String addselfId = "";

    /**
     * Pop windows opened from the list; entering full screen dismisses each entry, and each one
     * removes itself from this list on dismiss.
     */
    private List<PopupWindow> popupWindowList = new ArrayList<>();


    private CommentListObject commentResponse = null;

    /**
     * After a comment is posted from any comment pop window, the whole comment list is fetched
     * again.
     */
    CommentPopupWindow.CommentListener commentListener = new CommentPopupWindow.CommentListener() {
        @Override
        public void onSuccess() {
            //网络请求,重新获取评论列表
            getCommentList(mProgramId);
        }
    };


    /**
     * Builds the same intent as newIntent and starts it from the given context.
     */
    public static void startActivity(Context context, int programType, String programId, String seriesId,
                                     long offTime, String labelParam, long actionParam) {
        Intent intent = newIntent(context, programType, programId, seriesId, offTime, labelParam, actionParam);
        context.startActivity(intent);


    }

    /**
     * offTime is in seconds and actionParam -1 means no entry action is posted in onResume;
     * programId, seriesId and labelParam may be null.
     */
    public static Intent newIntent(Context context, int programType, String programId, String seriesId,
                                   long offTime, String labelParam, long actionParam) {
        Intent intent = new Intent(context, VodPlayerActivity.class);
        intent.putExtra("EXTRA_PROGRAM_TYPE", programType);
        intent.putExtra("EXTRA_PROGRAM_ID", programId);
        intent.putExtra("EXTRA_SERIES_ID", seriesId);
        intent.putExtra("EXTRA_LABEL_PARAM", labelParam);
        intent.putExtra("EXTRA_OFF_TIME", offTime);
        intent.putExtra("EXTRA_ACTION_PARAM", actionParam);

        return intent;
    }

    /**
     * Intent data is read before the views are set up because initEvent picks the seek preview
     * mode from isLookBack; the loading UI is shown before any data is requested.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This activity is added only after finishAll runs, so that call cannot reach it.
        PlayActivityControl.finishAll();
        PlayActivityControl.addActivity(this);


        PlayActivityControl.stopMusic();
        // Keeps the screen on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.vod_activity_vod_player);


        initIntentData();

        orientation = Configuration.ORIENTATION_PORTRAIT;

        sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);//加速度传感器
        orientationSensorListener = new OrientationSensorListener(changeOrientationListener);


        // A "playstyles" value of 1 selects HLS in the built URLs and player type 4 in play(); any
        // other value uses http and type 3.
        mPlayType = SharedPreferencesManager.getInstance(this, Config.SP_KEY_SET).getValueInt("playstyles", 0);
        updatePlayToken = SharedPreferencesManager.getInstance(this, Config.SP_KEY_SET)
                .getValueInt("serverVersion", 35) == 35;

        // initView must run first, since initVideoView and initEvent attach listeners to the views
        // it finds.
        initView();
        initVideoView();
        initEvent();

        // startLoading puts the loading fragment in the remind holder; onPrepared and playAd
        // remove it through stopLoading.
        startLoading();
        startLoadData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with the unregister in onPause.
        sm.registerListener(orientationSensorListener, sensor, SensorManager.SENSOR_DELAY_UI);

        LogUtils.i("VodPlayerActivity", "onResume");

        // Refreshes an open download pop window after returning from another screen.
        if (downloadPopWindow != null) {
            downloadPopWindow.initUI();
        }

        UserActionParam.isplay = true;

        // Pauses downloads while playing; onPause resumes them through startDownLoad.
        pauseDownLoad();

        // Entry is reported on each resume, with the source from the intent or 9 after a
        // recommendation was chosen.
        if (action_param != -1 && !TextUtils.isEmpty(mProgramId)) {
            postUserAction(1, action_param + "", 0);
        }

        // Paired with the unregister in onPause, so push results are only handled while this
        // screen is in front.
        LocalBroadcastManager.getInstance(VodPlayerActivity.this).registerReceiver(mPushScreenSuccessReceiver,
                new IntentFilter("com.melsadex.mobile.action.pushscreen"));

        // Coming back from a purchase page reloads detail, token and ads instead of resuming the
        // old stream, so the new purchase state is used.
        if (jumpToBuyPage) {
            LogUtils.d("VodPlayerActivity", "从订购页面回来");
            startLoadData();
            jumpToBuyPage = false;
            return;
        }
        // Restarts whatever onPause stopped: the interrupted ad, or the program at the saved
        // offset.
        resumePlay();
    }

    @Override
    protected void onPause() {
        sm.unregisterListener(orientationSensorListener);

        LogUtils.i("VodPlayerActivity", "onPause");

        //播放时间断点
        long breakPoint;

        // Any ad state (neither movie nor free), with a valid ad index, saves the ad's insert point as the
        // breakpoint; insert_time must be a numeric string or parseInt throws.
        if (playState != STATE.movie && playState != STATE.free && mVideoAdList != null && mVideoAdList.list != null && mVideoAdList.list.size() > currentAdIndex) {
            // 退出的时间是在广告里的，退出时保存插播时间
            breakPoint = Integer.parseInt(mVideoAdList.list.get(currentAdIndex).insert_time);
            // 退出的时间是广告的播放的时间，退出时保存
            if (mAdMediaController.getPlayer() != null && adOffTime == 0) {
                // An adOffTime already set, for example by the skip button, is kept rather than
                // replaced with the current position.
                adOffTime = mAdMediaController.getPlayer().getCurrentPosition() / 1000;
            }
        } else {
            // For the program the breakpoint is the current position in seconds; offTime takes it
            // only when no offset is pending, so a value set by onPlayAd or a rate switch is kept.
            breakPoint = mVideoView.getCurrentPosition() / 1000;
            LogUtils.d("VodPlayerActivity", "onPause offTime:" + offTime + " breakPoint:" + breakPoint);
            if (offTime == 0) offTime = breakPoint;
        }

        // Reports 1 when the stop point is at least 90% of the duration and 0 otherwise. Example:
        // with 6000 s, a stop at 5400 s reports 1 and at 5399 s reports 0.
        if (breakPoint >= (mVideoView.getDuration() / 1000) * 0.9) {
            postUserAction(19, 1 + "", 7);
        } else {
            postUserAction(19, 0 + "", 7);
        }

        // Logged-in users get the position saved on the server, and setRecord then sends the exit
        // report; logged-out users only send the exit report.
        if (isLogin()) {
            setRecord(breakPoint);
        } else {
            setExit();
        }

        // 停止广告播放
        if (mAdMediaController.getPlayer() != null) {
            mAdMediaController.getPlayer().stopPlayback();
        }
        // Removes pending countdown and URL-rotation messages so none fire against a stopped ad
        // player.
        adHandler.removeCallbacksAndMessages(null);

        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }

        // Resumes the downloads paused in onResume.
        startDownLoad();
        UserActionParam.resetPlayData();
        LocalBroadcastManager.getInstance(VodPlayerActivity.this).unregisterReceiver(mPushScreenSuccessReceiver);

        // The end-push control message is sent only while pushing; exitPushScreenState then clears
        // push state and restores volume.
        if (isPushScreenState) {
            // 发送结束投屏指令
            SendMessage.getInstance(this).sendControlMessage(10110, -1, 0);
        }
        exitPushScreenState();

        super.onPause();
    }

    /**
     * Request codes 10103 and 10104 are handed to the Tencent SDK. Any result code 1 refreshes
     * playback: when logged in, the detail is fetched again so purchase and ad flags are current;
     * when not, the old state resumes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d("VodPlayerActivity", "onActivityResult");
        // QQ / QQ空间分享的请求码
        if (requestCode == 10103 || requestCode == 10104) {
            Tencent.onActivityResultData(requestCode, resultCode, data, new QQShareUiListener());
        }

        if (resultCode == 1) {
            if (isLogin()) {
                if (isLookBack()) {
                    APIManager.getInstance().getEventInfo(mProgramId, new JSONApiHelper.StringResponseListener() {

                        @Override
                        public void onResponse(String content) {
                            if (content == null) return;

                            Gson gson = new Gson();
                            mEventDetail = gson.fromJson(content, EventDetail.class);

                            // When ads are still wanted, an unfinished break is replayed, or the
                            // program restarts if it was playing; in the free state nothing
                            // starts. When ads are not wanted, ad markers are cleared and the
                            // program plays at once.
                            boolean videoAd = SharedPreferencesManager.getInstance(VodPlayerActivity.this, Config.SP_KEY_SET).getValueInt("video_ad", 1) == 1;
                            if (videoAd && mEventDetail.getAd_needed() == 1) {
                                if (playState == STATE.ad_after || playState == STATE.ad_middle || playState == STATE.ad_before) {
                                    // 如果以前需要播放广告
                                    getAdDetail(playState, mAdProgramId);
                                } else if (playState == STATE.movie) {
                                    playLookBackProgram(mEventDetail.getDemandUrlByPosition(0),
                                            mEventDetail.getPlay_token());
                                }
                            } else {
                                mMediaController.clearAdList();
                                playLookBackProgram(mEventDetail.getDemandUrlByPosition(0),
                                        mEventDetail.getPlay_token());
                            }
                        }
                    });
                } else {
                    APIManager.getInstance().getVideoInfo(mProgramId, new JSONApiHelper.StringResponseListener() {
                        @Override
                        public void onResponse(String content) {
                            if (content == null) return;
                            Gson gson = new Gson();
                            mVideoDetail = gson.fromJson(content, VideoDetail.class);
                            boolean videoAd = SharedPreferencesManager.getInstance(VodPlayerActivity.this, Config.SP_KEY_SET).getValueInt("video_ad", 1) == 1;
                            if (videoAd && mVideoDetail.getAd_needed() == 1) {
                                if (playState == STATE.ad_after || playState == STATE.ad_middle || playState == STATE.ad_before) {
                                    // 如果以前需要播放广告
                                    getAdDetail(playState, mAdProgramId);
                                } else if (playState == STATE.movie) {
                                    playVideoProgram(mVideoDetail.getDemandUrlByPosition(0),
                                            mVideoDetail.getPlay_token());
                                }
                            } else {
                                mMediaController.clearAdList();
                                playVideoProgram(mVideoDetail.getDemandUrlByPosition(0),
                                        mVideoDetail.getPlay_token());
                            }
                        }
                    });
                }
            } else {
                resumePlay();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the controller is locked, and the controller gets the first chance
        // to consume it through handlerBackPressed.
        if (!mMediaController.isLocking()) {
            if (mMediaController.handlerBackPressed()) {
                return;
            }

            // When the intent carries "home" as false, MainActivity is started in a new, cleared
            // task with a fade before this activity finishes; without the extra the default is
            // true and nothing extra starts.
            if (!getIntent().getBooleanExtra("home", true)) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
            super.onBackPressed();
        }
    }


    /**
     * Stops playback once more and unregisters from PlayActivityControl.
     */
    @Override
    protected void onDestroy() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
        PlayActivityControl.removeActivity(this);
        super.onDestroy();
    }

    /**
     * Picks up the state onPause left: an ad state replays the current ad through mAdProgramId,
     * movie resumes the program, and free does nothing because loading is still under way.
     */
    private void resumePlay() {
        if (playState == STATE.ad_after || playState == STATE.ad_middle || playState == STATE.ad_before) {
            // 如果以前需要播放广告
            getAdDetail(playState, mAdProgramId);
        } else if (playState == STATE.movie) {
            // 播放影片
            resumePlayVideo();
        }
    }

    /**
     * With updatePlayToken set, the detail is fetched again for a fresh play token; otherwise the
     * stored detail's first URL and token are reused. Either way offTime sets the start point in
     * onPrepared.
     */
    private void resumePlayVideo() {
        if (updatePlayToken) {
            LogUtils.d("VodPlayerActivity", "刷新playToken再播放");
            if (isLookBack())
                updateEventPlayToken();
            else
                updateVideoPlayToken();
        } else {
            LogUtils.d("VodPlayerActivity", "不刷新playToken直接播放");
            if (isLookBack()) {
                playLookBackProgram(mEventDetail.getDemandUrlByPosition(0), mEventDetail.getPlay_token());
            } else {
                playVideoProgram(mVideoDetail.getDemandUrlByPosition(0), mVideoDetail.getPlay_token());
            }
        }
    }

    /**
     * Local broadcast from the push path. "multi_screen_sync" true enters push state and false
     * leaves it; "multi_screen_seek" carries a position in seconds that is applied only while
     * pushing. The push icon is refreshed after every matching broadcast.
     */
    private BroadcastReceiver mPushScreenSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.melsadex.mobile.action.pushscreen".equals(action)) {
                if (intent.hasExtra("multi_screen_sync")) {
                    if (intent.getBooleanExtra("multi_screen_sync", false)) {
                        Toast.makeText(getApplicationContext(), "投屏成功", Toast.LENGTH_LONG).show();
                        enterPushScreenState();
                    } else {
                        Toast.makeText(getApplicationContext(), "TV端已退出，本次多屏同步中断", Toast.LENGTH_LONG).show();
                        exitPushScreenState();
                    }
                }
                if (intent.hasExtra("multi_screen_seek")) {
                    if (isPushScreenState) {
                        long offtime = intent.getLongExtra("multi_screen_seek", -1);
                        if (offtime != -1 && mVideoView != null) {
                            // Seconds from the broadcast become milliseconds; a missing value
                            // arrives as -1 and is ignored.
                            mVideoView.seekTo(offtime * 1000);
                        }
                    }
                }
                mMediaController.updatePushIcon(true, isPushScreenState);
            }
        }
    };


    RemindFragment.RemindClickListener remindListener = new RemindFragment.RemindClickListener() {
        @Override
        public void onSureButtonClick(int _type) {
            mMediaController.hide();
            // Types match those passed to showRemindFragment: 1 login, 2 trial, 3 package list, 4
            // retry and 6 direct order; the controller is hidden first in each case.
            switch (_type) {
                case 1: // 登录
                    Intent intent = new Intent(VodPlayerActivity.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
                case 2: // 试看
                    remindView.setVisibility(View.INVISIBLE);
                    play();
                    break;
                case 3: // 开通套餐
                    // Fetches price info for the program kind, "3" for lookback and "2" otherwise,
                    // and opens the fee list only when ret is 0.
                    APIManager.getInstance().getPriceInfo(mProgramId, (isLookBack() ? "3" : "2"), new JSONApiHelper.StringResponseListener() {

                        @Override
                        public void onResponse(String content) {
                            if (TextUtils.isEmpty(content)) {
                                Toast.makeText(VodPlayerActivity.this, "获取套餐信息失败", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            Gson gson = new GsonBuilder().create();

                            PriceInfoObject resp = gson.fromJson(content, PriceInfoObject.class);
                            if (resp != null && resp.ret == 0) {
                                Intent intent = new Intent(VodPlayerActivity.this, FeeListActivity.class);
                                intent.putExtra("pay_response", resp);
                                intent.putExtra("vodid", mProgramId);
                                intent.putExtra("series_id", mSeriesId);
                                intent.putExtra("type", isLookBack() ? 3 : 98);
                                if (isLookBack())
                                    intent.putExtra("name", mEventDetail.getEvent_name());
                                else
                                    intent.putExtra("name", mVideoDetail.getVideo_name());
                                startActivity(intent);

                                // Set only after the page has started, so the next onResume
                                // reloads everything.
                                jumpToBuyPage = true;
                            } else {
                                Toast.makeText(VodPlayerActivity.this, "未获取到套餐信息", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    break;
                case 4: // 继续播放
                    // Reloads everything, the same as a retry after an error.
                    startLoadData();
                    break;
                case 6: // 订购套餐
                    Intent orderIntent = new Intent(VodPlayerActivity.this, OrderVipActivity.class);
                    orderIntent.putExtra("vodid", mProgramId);
                    orderIntent.putExtra("series_id", mSeriesId);
                    orderIntent.putExtra("type", isLookBack() ? 3 : 98);
                    if (isLookBack())
                        orderIntent.putExtra("name", mEventDetail.getEvent_name());
                    else
                        orderIntent.putExtra("name", mVideoDetail.getVideo_name());
                    startActivity(orderIntent);

                    jumpToBuyPage = true;


                    break;
            }
        }

        // Only type 6 acts on cancel: it restores the countdown label and replays the current ad,
        // whose onPrepared seeks to adOffTime. Example: a 45 s break stopped at 10 s shows 35.
        @Override
        public void onCancelButtonClick(int _type) {
            remindView.setVisibility(View.INVISIBLE);

            switch (_type) {
                case 6: // 跳过广告
                    //防止剩余时间读秒
                    if (adOffTime != 0) {
                        int adDuration = 0;
                        if (playState == STATE.ad_before) {
                            adDuration = adDurationList[0];
                        } else if (playState == STATE.ad_middle) {
                            adDuration = adDurationList[1];
                        } else if (playState == STATE.ad_after) {
                            adDuration = adDurationList[2];
                        }
                        long lastSecond = adDuration - adOffTime;
                        mAdMediaController.getTimeButton().setText(getResources().getString(R.string.pass_ad, "" + lastSecond));
                    }

                    // The current ad is restarted by id; getAdDetail recomputes the break total
                    // before playing.
                    String adProgramId = mVideoAdList.list.get(currentAdIndex).adid;
                    getAdDetail(playState, adProgramId);
                    break;
            }

        }
    };

    public boolean isShow = false;
    /**
     * True while the error layout is shown; it blocks sensor rotation into full screen, and
     * hideErrorLayout clears it.
     */
    private boolean dataError = false;
    /**
     * Each of the three error toasts is shown at most once for the life of this activity.
     */
    boolean dataToast = false;
    boolean netToast = false;
    boolean serverToast = false;

    /**
     * Requires a login. The comment icon and count scroll the list to the comment section, while
     * the bottom comment bar opens a CommentPopupWindow.
     */
    View.OnClickListener commentPopListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Config.islogin <= 0) {
                showLoginDialog();
                return;
            }
            if (v.getId() == R.id.icon_message || v.getId() == R.id.count_msg) {
                // The comment adapter is the last section, so total rows minus comment rows minus
                // 1 is the comment header. Example: 25 rows and 8 comments select row 16.
                if (mListView.getCount() > commentAdapter.getCount()) {
                    mListView.setSelection(mListView.getCount() - commentAdapter.getCount() - 1);
                }
            }

            if (v.getId() == R.id.icon_message || v.getId() == R.id.count_msg) return;

            CommentPopupWindow window = new CommentPopupWindow(VodPlayerActivity.this, mProgramId, null, null, commentListener);
            window.showAtLocation(mListView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        }
    };

    /**
     * Sensor-driven rotation: landscape and reverse landscape enter full screen unless already
     * there or the error layout is up; portrait leaves it unless the controller is locked; reverse
     * portrait does nothing. The field is updated before the controller call so repeated sensor
     * events are dropped.
     */
    ChangeOrintationLisenner changeOrientationListener = new ChangeOrintationLisenner() {

        @Override
        public void on_REVERSE_PORTRAITE() {


        }

        @Override
        public void on_REVERSE_LANDSCAPE() {

            if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                return;
            }

            if (dataError) {
                return;
            }
            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            mMediaController.toFullScreen();

        }

        @Override
        public void on_PORTRAIT() {
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                return;
            }

            if (mMediaController.isLocking()) {
                // 直接退出函数，不做横竖屏切换之类的工作
                return;
            }

            // Set before exitFullScreen so the sensor does not trigger the exit twice.
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

            mMediaController.exitFullScreen();


        }

        @Override
        public void on_LANDSCAPE() {
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                return;
            }

            if (dataError) {
                return;
            }
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

            mMediaController.toFullScreen();
        }
    };

    /**
     * Sends the break point in seconds as a string; whatever the reply, setExit follows it.
     */
    private void setRecord(long mOff) {
        if (!isLogin()) {
            return;
        }
        String offTime = String.valueOf(mOff);
        APIManager.getInstance().setProgramOffTime(isLookBack(), mProgramId, offTime, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String json) {
                if (json != null) {
                    Gson gson = new GsonBuilder().create();
                    BaseResponse resp = gson.fromJson(json, BaseResponse.class);
                    if (resp.ret == 0) {
                        LogUtils.i("VodPlayerActivity", "播放记录同步成功");
                    } else {
                        LogUtils.w("VodPlayerActivity", "播放记录同步失败");
                    }
                } else {
                    LogUtils.w("VodPlayerActivity", "播放记录同步失败");
                }
                // Runs after every reply, including failures, so the exit report is not lost.
                setExit();
            }
        });
    }

    /**
     * Reports entry for the current program; the reply stores the id in addselfId, which later
     * lets setExit run.
     */
    private void setEnter() {
        LogUtils.d("VodPlayerActivity", "~~~~~setEnter~~~~~");
        APIManager.getInstance().setProgramEnter(mProgramId, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String json) {
                Log.i("VodPlayerActivity", "setEnter:" + json);
                addselfId = mProgramId;
            }
        });
    }

    private void setExit() {
        LogUtils.d("VodPlayerActivity", "~~~~~setExit~~~~~");
        // No exit is sent unless an enter reply has arrived since the last exit.
        if (TextUtils.isEmpty(addselfId)) {
            return;
        }
        APIManager.getInstance().setProgramExit(mProgramId, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String json) {
                LogUtils.i("VodPlayerActivity", "setExit:" + json);
                addselfId = "";
            }
        });
    }


    /**
     * Defaults are type 2, offset 0 and source -1; the ids and label may be null.
     */
    private void initIntentData() {
        mProgramId = getIntent().getStringExtra("EXTRA_PROGRAM_ID");
        mSeriesId = getIntent().getStringExtra("EXTRA_SERIES_ID");
        mProgramType = getIntent().getIntExtra("EXTRA_PROGRAM_TYPE", 2);
        offTime = getIntent().getLongExtra("EXTRA_OFF_TIME", 0);
        label = getIntent().getStringExtra("EXTRA_LABEL_PARAM");
        action_param = getIntent().getLongExtra("EXTRA_ACTION_PARAM", -1);
    }

    private void initView() {
        videoWrap = findViewById(R.id.player_wrap);
        mVideoView = (VideoSurface) findViewById(R.id.vod_player_videoSurface);
        mLoadingView = findViewById(R.id.player_loading_view);

        mMediaController = (VodMediaController) findViewById(R.id.vod_player_media_controller);
        mVideoView.setMediaController(mMediaController);
        mMediaController.setLoadingView(mLoadingView);

        mListView = (ListView) findViewById(R.id.vod_liveView);

        mStateView = (PageStateLayout) findViewById(R.id.page_state);
        remindView = findViewById(R.id.remind_fragment_holder);

        mPlaybackCorner = findViewById(R.id.img_playback_corner);
        commentPopView = findViewById(R.id.pop_view_comment);
        commentPopView.setOnClickListener(commentPopListener);
        mBackToTop = findViewById(R.id.float_to_top);
        mBackToTop.setVisibility(View.INVISIBLE);

        noticeTryWatchView = (TextView) findViewById(R.id.notice_try_watch_view);

        mAdMediaController = (AdMediaController) findViewById(R.id.ad_media_controller);
        mAdMediaController.setVisibility(View.GONE);

        mTopErrorView = findViewById(R.id.error_layout);

        mAdPausePictureView = findViewById(R.id.ad_pause_picture_view);
        mAdImageSwitcher = (AdImageSwitcher) findViewById(R.id.ad_pause_switcher);
        mAdAngleIcon = (ImageView) findViewById(R.id.ad_angle);
        mAdCloseIcon = (ImageView) findViewById(R.id.ad_close);
        // The wrapper height is 0.5625 of the shorter screen side, a 16:9 box. Example: a 1080 px
        // side gives 607 px; adjustVideoView then sizes both surfaces.
        ViewGroup.LayoutParams lp = videoWrap.getLayoutParams();

        final int referenceSize = Math.min(ScreenSizeUtils.reBuildInstance(this).getScreenHeight(), ScreenSizeUtils.reBuildInstance(this).getScreenWidth());
        lp.height = (int) (referenceSize * 0.5625);
        videoWrap.setLayoutParams(lp);
        adjustVideoView();
    }

    private void initVideoView() {
        mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                LogUtils.i("VodPlayerActivity", "onPrepared");

                // Preparing marks the program as playing, which resumePlay and onPause rely on.
                playState = STATE.movie;

                mVideoView.start();

                // Entry is reported for every prepared stream; setExit pairs with it on
                // completion, error, pause or switch.
                setEnter();

                // player started, stop loading
                stopLoading();

                LogUtils.d("VodPlayerActivity", "offTime:" + offTime);
                // offTime is in seconds; it is cleared after one use, so a later reload starts
                // from 0 unless something sets it again.
                if (offTime > 0) {
                    mVideoView.seekTo(offTime * 1000);
                }
                offTime = 0;
                // Reapplies a user pause after a reload, then clears the flag.
                if (isUserPause) {
                    mMediaController.pause(false);
                    isUserPause = false;
                }

            }
        });

        mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                LogUtils.i("VodPlayerActivity", "onCompletion");
                setExit();
                String end_ad_id = "";
                // The first item whose insert_time is "-1" is the post-roll; without one,
                // completion goes straight to onVideoPlayCompletion.
                if (mVideoAdList != null && mVideoAdList.list != null && mVideoAdList.list.size() > 0) {
                    for (int index = 0; index < mVideoAdList.list.size(); index++) {
                        if (mVideoAdList.list.get(index).insert_time.equals("-1")) {
                            end_ad_id = mVideoAdList.list.get(index).adid;
                            currentAdIndex = index;
                            break;
                        }
                    }
                }

                if (TextUtils.isEmpty(end_ad_id)) {
                    onVideoPlayCompletion();
                } else {
                    // initAdPlayer sets the ad title and VIP badge before the post-roll starts.
                    initAdPlayer();
                    getAdDetail(STATE.ad_after, end_ad_id);
                }

            }
        });

        // Every branch returns true, marking the error handled. 404 only shows a toast; 401 stops
        // playback and shows the purchase remind; extra 0 with no network shows the retry remind.
        mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                LogUtils.e("VodPlayerActivity", "onError" + " what:" + what + " extra:" + extra);
                setExit();
                // Play state 9 is reported for every error before the cases are told apart.
                postPlayState(9);

                if (extra == 404) {
                    LogUtils.e("VodPlayerActivity", "error:404--" + "资源已被删除");
                    Toast.makeText(VodPlayerActivity.this, "资源已被删除", Toast.LENGTH_SHORT).show();
                    return true;
                } else if (extra == 401) {
                    LogUtils.e("VodPlayerActivity", "error:401--" + "鉴权失败");
                    // 试看影片
                    if (!isLookBack() && mVideoDetail.getIs_purchased() == 0) {
                        if (mVideoView != null) {
                            mVideoView.stopPlayback(0);
                        }
                        showRemindFragment(3);
                        // For an unpurchased video, playback after a purchase starts where the
                        // free trial ended, since offTime is set to the trial length.
                        offTime = mVideoDetail.getFree_trial_time();
                    } else {
                        if (mVideoView != null) {
                            mVideoView.stopPlayback(0);
                        }
                        showRemindFragment(3);
                    }
                    return true;
                } else {
                    // 播放器其他问题 判断网络情况 若无网络  提示“无网络连接”
                    if (extra == 0) {
                        // NetWorkUtils type 0 is the same no-network case checkNetWork uses.
                        int type = NetWorkUtils.getNetWorkType(VodPlayerActivity.this);
                        if (type == 0) {
                            showRemindFragment(4);
                        }
                    }
                }
                return true;
            }
        });

    }

    private void initEvent() {
        mTopErrorView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mBackToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListView.smoothScrollToPosition(0);
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The back-to-top button appears once the first visible row index is above 3.
                if (firstVisibleItem > 3) {
                    mBackToTop.setVisibility(View.VISIBLE);
                } else {
                    mBackToTop.setVisibility(View.INVISIBLE);
                }
            }
        });

        mMediaController.setMediaControllerEventListener(new VodMediaController.MediaControllerEventListener() {
            @Override
            public void onSeek(boolean forward) {
                // Forward seeks post action 15 with value 3, backward seeks 16 with 4; while
                // pushing, the new position in seconds is also sent.
                postUserAction(forward ? 15 : 16, null, forward ? 3 : 4);
                if (isPushScreenState) {
                    SendMessage.getInstance(VodPlayerActivity.this).sendControlMessage(10106L,
                            mVideoView.getCurrentPosition() / 1000, 0);
                }
            }

            @Override
            public void onPause(boolean user) {
                // Only pauses the user asked for are reported and mirrored to the TV; isUserPause
                // makes the next prepare pause again.
                if (!user) {
                    return;
                }
                isUserPause = true;
                postUserAction(18, null, 6);
                if (isPushScreenState) {
                    SendMessage.getInstance(VodPlayerActivity.this).sendControlMessage(10107L, -1L, -1);
                }
            }

            @Override
            public void onStart() {
                isUserPause = false;
                postUserAction(28, null, 0);
                if (isPushScreenState) {
                    SendMessage.getInstance(VodPlayerActivity.this).sendControlMessage(10108L, -1L, -1);
                }
            }

            // Next behaves like reaching the end of the program, so series order and the end
            // dialog apply.
            @Override
            public void onNext(boolean next) {
                isUserPause = false;
                onVideoPlayCompletion();
            }

            @Override
            public void onChangeOrientation(boolean isFull) {
                // Entering full screen sets landscape, a full-height wrapper and orientation 0,
                // resizes both surfaces, queues the first-time seek help and dismisses open pop
                // windows.
                if (isFull) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    ViewGroup.LayoutParams lp = videoWrap.getLayoutParams();
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    videoWrap.setLayoutParams(lp);
                    // 0 is ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, the value adjustVideoView
                    // and the seek-help message check for.
                    orientation = 0;

                    VodPlayerActivity.this.adjustVideoView();
                    mAdMediaController.setFullScreen();

                    // 首次全屏时延迟发送提示消息
                    boolean isFirstTimeShowFullscreen = SharedPreferencesManager.getInstance(VodPlayerActivity.this, Config.SP_KEY_SET).getValueBoolean("show_full_screen", true);
                    // The seek help is queued only while "show_full_screen" is still true, its
                    // default; the delay matches SEEK_HELP_DELAY.
                    if (isFirstTimeShowFullscreen) {
                        handler.sendEmptyMessageDelayed(2, 1500);
                    }
                    if (null != popupWindowList && popupWindowList.size() > 0) {
                        for (PopupWindow p : popupWindowList) {
                            if (p != null) {
                                p.dismiss();
                            }
                        }
                    }
                } else {
                    if (isFirstTimeShowFullscreen) {
                        handler.removeMessages(2);
                    }
                    // Closes the seek help if it is showing, found by its tag 9.
                    DialogFragment dialogFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("" + 9);
                    if (dialogFragment != null) {
                        dialogFragment.dismiss();
                        isFirstTimeShowFullscreen = false;
                    }

                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    ViewGroup.LayoutParams lp = videoWrap.getLayoutParams();
                    final int referenceSize = Math.min(ScreenSizeUtils.reBuildInstance(VodPlayerActivity.this).getScreenHeight(), ScreenSizeUtils.reBuildInstance(VodPlayerActivity.this).getScreenWidth());
                    lp.height = getResources().getDimensionPixelSize(R.dimen.frag_sub_program_list_video_height);
                    lp.height = (int) (referenceSize * 0.5625);
                    videoWrap.setLayoutParams(lp);
                    // 1 is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, so adjustVideoView takes the
                    // portrait sizes.
                    orientation = 1;
                    VodPlayerActivity.this.adjustVideoView();
                    mAdMediaController.exitFullScreen();
                    // The pause ad is shown only in full screen and is hidden on the way out.
                    if (mAdPausePictureView.getVisibility() == View.VISIBLE) {
                        mAdPausePictureView.setVisibility(View.GONE);
                    }
                    // Closes every visible dialog fragment, such as the episode, share or settings
                    // panels opened in full screen.
                    if (null != getSupportFragmentManager().getFragments()) {
                        int size = getSupportFragmentManager().getFragments().size();
                        for (int count = 0; count < size; count++) {
                            Fragment fragment = getSupportFragmentManager().getFragments().get(count);
                            if (null != fragment && (fragment instanceof DialogFragment)) {
                                DialogFragment f = (DialogFragment) fragment;
                                if (f.isVisible()) {
                                    f.dismiss();
                                    LogUtils.d("VodPlayerActivity", "count:" + count + "   tag:" + f.getTag());
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onShowEpisode() {
                mMediaController.hide();
                // 2 is the episode panel tag in switchFragment.
                switchFragment(2);
            }

            @Override
            public void onFavorite() {
                favoriteOperation();
            }

            @Override
            public void onPushScreen() {
                pushScreenOperation();
            }

            @Override
            public void onSwitchRate() {
                showRatePopUpWindow(mMediaController.getSwitchRateButton());
            }

            @Override
            public void onShowSetView() {
                mMediaController.hide();
                switchFragment(7);
            }

            @Override
            public void onShare() {
                mMediaController.hide();
                switchFragment(4);
            }

            @Override
            public void onDownload() {
                mMediaController.hide();
                switchFragment(6);
            }

            // At trial end the notice is hidden, playback stops and the purchase remind appears;
            // offTime is set to the trial length so a purchase continues from there.
            @Override
            public void onTryWatchEnd() {
                LogUtils.d("VodPlayerActivity", "onTryWatchEnd");
                noticeTryWatchView.setVisibility(View.GONE);
                if (mVideoView != null) {
                    mVideoView.stopPlayback();
                }
                showRemindFragment(3);
                if (mVideoDetail != null) {
                    offTime = mVideoDetail.getFree_trial_time();
                }

            }

            @Override
            public void onVolumeChange(int value) {
                LogUtils.d("VodPlayerActivity", "onVolumeChange:" + value);
                if (isPushScreenState) {
                    SendMessage.getInstance(VodPlayerActivity.this).sendControlMessage(10109L, -1L, value);
                }
            }

            // Saves the program position in seconds and stops it, points currentAdIndex at the
            // matching ad and starts the mid-roll; afterwards onAdComplete calls resumePlayVideo,
            // which seeks back to offTime.
            @Override
            public void onPlayAd(String adId) {
                offTime = mVideoView.getCurrentPosition() / 1000;
                LogUtils.d("VodPlayerActivity", "onPlayAd offTime:" + offTime);
                mVideoView.stopPlayback();
                // If no item matches, currentAdIndex keeps its old value.
                for (int index = 0; index < mVideoAdList.list.size(); index++) {
                    if (mVideoAdList.list.get(index).adid.equals(adId)) {
                        currentAdIndex = index;
                        break;
                    }
                }
                getAdDetail(STATE.ad_middle, adId);
            }

            @Override
            public void onShowPauseAd(boolean cmd) {
                LogUtils.d("VodPlayerActivity", "显示暂停广告:" + cmd);
                if (cmd) {
                    mAdPausePictureView.setVisibility(View.VISIBLE);
                } else {
                    mAdPausePictureView.setVisibility(View.GONE);
                }
            }

        });
        // The last argument is "1" for lookback events and "0" otherwise.
        mMediaController.setSeekControlListener(mSeekPreviewHandler = new SeekPreviewHandler((ImageView) findViewById(R.id.vod_player_img_frame), (TextView) findViewById(R.id.vod_player_tv_mark_info), null, isLookBack() ? "1" : "0"));

        mAdMediaController.setOnAdEventCallback(new AdMediaController.OnAdEventCallback() {
            @Override
            public void onCompletion() {
                onAdComplete();
            }

            @Override
            public void onPrepared() {
                // Seeks to the saved ad position, clears it, and starts the countdown one second
                // later.
                if (adOffTime != 0) {
                    mAdMediaController.getPlayer().seekTo(adOffTime * 1000);
                }
                adOffTime = 0;
                adHandler.sendEmptyMessageDelayed(0, 1000);
            }

            @Override
            public void onFullScreen() {
                // Orientation 1 is portrait, so this button toggles full screen either way.
                if (orientation == 1) {
                    mMediaController.toFullScreen();
                } else {
                    mMediaController.exitFullScreen();
                }
            }

            @Override
            public void onVoice(boolean mute) {
                if (mute) {
                    mMediaController.setSilentMode();
                } else {
                    mMediaController.resetVolume();
                }
            }

            @Override
            public void onError() {
            }

            @Override
            public void onPass() {
            }

            // Closing the ad view stops the countdown and URL rotation messages.
            @Override
            public void onClose() {
                adHandler.removeMessages(0);
                adHandler.removeMessages(2);
            }

            @Override
            public void onBackPressed() {
                VodPlayerActivity.this.onBackPressed();
            }

            @Override
            public void onDetail() {
            }

        });
    }

    /**
     * Both the program surface and the ad player get the same 16:9 box based on the shorter screen
     * side. Example: with 1080 px, landscape gives 1920 x 1080 and other orientations 1080 x 607.
     */
    private void adjustVideoView() {
        int width_height = Math.min(ScreenSizeUtils.reBuildInstance(this).getScreenHeight(), ScreenSizeUtils.reBuildInstance(this).getScreenWidth());
        FrameLayout.LayoutParams vieoviewLayoutParams = (FrameLayout.LayoutParams) mVideoView.getLayoutParams();
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            vieoviewLayoutParams.width = (int) (width_height / 0.5625);
            vieoviewLayoutParams.height = width_height;
        } else {
            vieoviewLayoutParams.width = width_height;
            vieoviewLayoutParams.height = (int) (width_height * 0.5625);
        }
        mVideoView.setLayoutParams(vieoviewLayoutParams);

        FrameLayout.LayoutParams adviewLayoutParams = (FrameLayout.LayoutParams) mAdMediaController.getPlayer().getLayoutParams();
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            adviewLayoutParams.width = (int) (width_height / 0.5625);
            adviewLayoutParams.height = width_height;
        } else {
            adviewLayoutParams.width = width_height;
            adviewLayoutParams.height = (int) (width_height * 0.5625);
        }
        mAdMediaController.getPlayer().setLayoutParams(adviewLayoutParams);
    }

    /**
     * Program types 4 and 99 use the event detail and lookback URLs; every other type uses the
     * video detail path.
     */
    private boolean isLookBack() {
        return mProgramType == 4 || mProgramType == 99;
    }

    /**
     * Resets the ad view and all ad messages, then picks one loader: series when a series id is
     * present, event for lookback, video otherwise. Pause-ad images are requested on every load.
     */
    private void startLoadData() {
        mStateView.showLoadingView();
        mAdMediaController.hideAdView();
        if (adHandler != null) {
            adHandler.removeCallbacksAndMessages(null);
        }
        if (!TextUtils.isEmpty(mSeriesId)) {
            if (mSeriesId.equals(mProgramId)) {//影片id和分片id相等时，影片信息和分集信息接口返回信息相同，节目id设为空
                mProgramId = null;
            }
            getSeriesInfo();
        } else if (isLookBack()) {
            getEventInfo();
        } else {
            getVideoInfo();
        }

        // Runs in parallel with the detail request; its reply only fills the pause-ad switcher.
        getPauseAdByAdslotid();
    }

    /**
     * Clears everything tied to the old program, including details, series, offsets, ad list and
     * markers, and sets playState to free before loading, so resumePlay cannot replay an old ad.
     */
    private void resetProgramData(String mProgramId, String mSeriesId, int playType) {
        this.mProgramId = mProgramId;
        this.mSeriesId = mSeriesId;
        this.mProgramType = playType;
        mSeriesInfoListObject = null;
        mVideoDetail = null;
        mEventDetail = null;
        offTime = 0;
        adOffTime = 0;
        mAdProgramId = null;
        currentAdIndex = 0;
        mVideoAdList = null;
        mMediaController.clearAdList();
        playState = STATE.free;
        startLoadData();
    }

    //获取连续剧节目信息
    private void getSeriesInfo() {
        // Shows the network error layout at once when offline; otherwise requests page 1 with up
        // to 1000 items. An empty reply gives the data error and a non-zero ret the server error.
        if (!NetWorkUtils.isNetworkAvailable(this)) {
            showErrorLayout(-1);
            return;
        }
        hideErrorLayout();
        APIManager.getInstance().getSeriesInfo(mSeriesId, 1, 1000, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    LogUtils.e("VodPlayerActivity", "getSeriesInfo response is empty");
                    showErrorLayout(1);
                    return;
                }

                Gson gson = new GsonBuilder().serializeNulls().create();
                mSeriesInfoListObject = gson.fromJson(response, SeriesInfoListObject.class);

                if (mSeriesInfoListObject != null && mSeriesInfoListObject.ret == 0) {
                    LogUtils.d("VodPlayerActivity", "getSeriesInfo success");
                    handleSeriesInfoResult();
                } else {
                    LogUtils.e("VodPlayerActivity", "getSeriesInfo happen exception");
                    showErrorLayout(0);
                }
            }
        });
    }

    private void handleSeriesInfoResult() {
        mStateView.loadingComplete();
        // Normalises the list order and duplicates, finds the last-watched episode, tags the next
        // and episode buttons, then loads detail for the given program or the last-watched one.
        last_viewed_idx = 0;
        if (mSeriesInfoListObject == null) {
            return;
        }

        isFavorite = mSeriesInfoListObject.getIs_favourite() == 1;
        LogUtils.d("VodPlayerActivity", "handleSeriesInfoResult current favorite:" + isFavorite);
        List<SeriesInfoListObject.SeriesInfoListItem> mSeriesList = mSeriesInfoListObject.getVideo_list();
        // For series idx of 8 or more characters, a list whose first value is smaller than its
        // second is reversed so larger values come first. Example: 10000001 before 10000002
        // triggers the reverse.
        if (mSeriesList != null && mSeriesList.size() > 0 && mSeriesList.get(0).getSeries_idx().length() >= 8) {
            if (mSeriesList.size() > 1 && Long.parseLong(mSeriesList.get(0).getSeries_idx()) < Long.parseLong(mSeriesList.get(1).getSeries_idx())) {
                Collections.reverse(mSeriesList);//list列表倒序转换
            }
        }

        // Adjacent items with the same display idx are dropped, and the position steps back so the
        // new neighbour is checked. Example: A, A, B becomes A, B.
        if (mSeriesList != null && mSeriesList.size() >= 2) {
            for (int position = 1; position < mSeriesList.size(); position++) {
                if (mSeriesList.get(position).getPlayShowEvent_idx().equals(mSeriesList.get(position - 1).getPlayShowEvent_idx())) {//list中有一个idx和上一个重复
                    mSeriesList.remove(position);//删去一个重复数据
                    position--;//刷新一次重复判断条件
                }
            }

            // If several items share the viewed idx, the last match wins.
            for (SeriesInfoListObject.SeriesInfoListItem item : mSeriesList) {
                if (item.getSeries_idx().equals(mSeriesInfoListObject.getLast_viewed_idx())) {
                    last_viewed_idx = mSeriesList.indexOf(item);//获得集数
                }
            }
        }

        // The tags are "1" for a series of more than one episode and "0" otherwise.
        if (mSeriesInfoListObject != null && mSeriesInfoListObject.getSeries_num() > 1) {
            mMediaController.getNextIcon().setTag("1");
            mMediaController.getEpisodeButton().setTag("1");
        } else {
            mMediaController.getNextIcon().setTag("0");
            mMediaController.getEpisodeButton().setTag("0");
        }

        // A program id from the intent takes priority over the last-watched episode; types 4 and
        // 99 load the event detail.
        if (!TextUtils.isEmpty(mProgramId)) {
            if (mProgramType != 4 && mProgramType != 99) {
                getVideoInfo();
                return;
            }
            getEventInfo();
            return;
        }

        //为空表示上次观看过的节目
        if (mSeriesList != null && mSeriesList.size() > 0 && last_viewed_idx <= mSeriesList.size() - 1) {
            // An empty program id means the last-watched episode is played; if that index is
            // outside the list, a toast shows and loading stops.
            mProgramId = mSeriesList.get(last_viewed_idx).getVideo_id();
        } else {
            Toast.makeText(this, "电影剧集未发现该电影", Toast.LENGTH_SHORT).show();
            return;
        }

        // The entry action is posted here because the program id has only just become known.
        if (action_param != -1) {
            postUserAction(1, "" + action_param, 0);
        }

        if (mProgramType == 4 || mProgramType == 99) {
            getEventInfo();
        } else {
            getVideoInfo();
        }
    }

    //获取普通节目信息
    private void getVideoInfo() {
        // Parses the video detail, records favourite state, resume offset, rates and mark info,
        // builds the list, then gates playback by login, purchase and the ad setting.
        APIManager.getInstance().getVideoInfo(mProgramId, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    showErrorLayout(1);
                    return;
                }
                mStateView.loadingComplete();
                Gson gson = new GsonBuilder().create();
                mVideoDetail = gson.fromJson(response, VideoDetail.class);

                if (mVideoDetail != null && mVideoDetail.ret == 0) {
                    LogUtils.d("VodPlayerActivity", "getVideoInfo success");
                    isFavorite = mVideoDetail.getIs_favourite() == 1;
                    LogUtils.d("VodPlayerActivity", "getVideoInfo current favorite:" + String.valueOf(isFavorite));
                    // The server's saved offset becomes the start point, unless the trial path
                    // below resets it to 0.
                    offTime = mVideoDetail.getOff_time();
                    setRateButtonText(mVideoDetail.getRate_list(), null);
                    markInfo = null;
                    // The first 9 characters of the mark text are dropped and the rest is wrapped
                    // as the value of a "mark_list" key in braces. Example: a remainder of :[...]
                    // becomes {"mark_list":[...]}.
                    if (mVideoDetail.getMark_info() != null) {
                        String json = mVideoDetail.getMark_info().substring(9);
                        json = "\"mark_list\"" + json;
                        json = "{" + json + "}";
                        Gson gson2 = new Gson();
                        markInfo = gson2.fromJson(json, MarkInfo.class);
                    }

                    initListView();
                    // Logged-out users get the login remind, but only after the list has been
                    // built.
                    if (Config.islogin < 1) {// 未登录
                        showRemindFragment(1);
                        return;
                    } else {
                        remindView.setVisibility(View.GONE);
                    }
                    // A missing play token or is_purchased of 0 both count as not purchased.
                    if (TextUtils.isEmpty(mVideoDetail.getPlay_token()) || mVideoDetail.getIs_purchased() == 0) {//未购买
                        LogUtils.d("VodPlayerActivity", "未购买");
                        SharedPreferencesManager manager = SharedPreferencesManager.getInstance(VodPlayerActivity.this, Config.SP_KEY_SET);
                        // "try_watch" of 1, the default, plays a trial from the start with a
                        // notice; any other value shows the purchase remind.
                        int trywatch = manager.getValueInt("try_watch", 1);
                        if(trywatch == 1) {
                            offTime = 0;
                            noticeTryWatchView.setVisibility(View.VISIBLE);
                            // Trial seconds become whole minutes for the notice. Example: 360
                            // gives 6 and 90 gives 1.
                            int tryMin = mVideoDetail.getFree_trial_time()/60;
                            noticeTryWatchView.setText(String.format(getResources().getString(R.string.trywatch_time_notice), tryMin));
                            mMediaController.setTryWatch(true, mVideoDetail.getFree_trial_time());
                            playVideoProgram(mVideoDetail.getDemandUrlByPosition(0), mVideoDetail.getPlay_token());
                        }else{
                            showRemindFragment(3);
                        }
                    } else {//已购买
                        SharedPreferencesManager manager = SharedPreferencesManager.getInstance(VodPlayerActivity.this, Config.SP_KEY_SET);
                        int val = manager.getValueInt("video_ad", 1);
                        // Ads are requested only when "video_ad" is 1, its default, and the detail
                        // asks for ads; otherwise the program plays at once.
                        if (val == 1 && mVideoDetail.getAd_needed() == 1) {
                            LogUtils.i("VodPlayerActivity", "getVideoInfo start to getAdList");
                            handleGetAdList(false);
                        } else {
                            playVideoProgram(mVideoDetail.getDemandUrlByPosition(0), mVideoDetail.getPlay_token());
                        }
                    }
                } else if (mVideoDetail != null && (mVideoDetail.ret == 7102 || mVideoDetail.ret == 7022)) {
                    LogUtils.w("VodPlayerActivity", "getVideoInfo error");
                    showErrorLayout(0);
                } else {
                    LogUtils.e("VodPlayerActivity", "getVideoInfo failed ");
                    showErrorLayout(0);
                }
            }
        });
    }

    /**
     * Refetches the detail only for a new play token: no list rebuild, no offset and no ad
     * request, so the offTime set before stays in force. Purchased programs play; others follow
     * the trial rules.
     */
    private void updateVideoPlayToken() {
        APIManager.getInstance().getVideoInfo(mProgramId, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    showErrorLayout(1);
                    return;
                }
                Gson gson = new GsonBuilder().create();
                mVideoDetail = gson.fromJson(response, VideoDetail.class);

                if (mVideoDetail != null && mVideoDetail.ret == 0) {
                    LogUtils.d("VodPlayerActivity", "getVideoInfo success");
                    if (Config.islogin < 1) {// 未登录
                        showRemindFragment(1);
                        return;
                    } else {
                        remindView.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(mVideoDetail.getPlay_token()) && mVideoDetail.getIs_purchased() != 0) {//已购买
                        playVideoProgram(mVideoDetail.getDemandUrlByPosition(0), mVideoDetail.getPlay_token());
                    } else {//未购买
                        LogUtils.d("VodPlayerActivity", "未购买");
                        SharedPreferencesManager manager = SharedPreferencesManager.getInstance(VodPlayerActivity.this, Config.SP_KEY_SET);
                        int trywatch = manager.getValueInt("try_watch", 1);
                        if(trywatch == 1) {
                            offTime = 0;
                            noticeTryWatchView.setVisibility(View.VISIBLE);
                            int tryMin = mVideoDetail.getFree_trial_time()/60;
                            noticeTryWatchView.setText(String.format(getResources().getString(R.string.trywatch_time_notice), tryMin));
                            mMediaController.setTryWatch(true, mVideoDetail.getFree_trial_time());
                            playVideoProgram(mVideoDetail.getDemandUrlByPosition(0), mVideoDetail.getPlay_token());
                        }else{
                            showRemindFragment(3);
                        }
                    }
                } else if (mVideoDetail != null && (mVideoDetail.ret == 7102 || mVideoDetail.ret == 7022)) {
                    LogUtils.w("VodPlayerActivity", "getVideoInfo error");
                    showErrorLayout(0);
                } else {
                    LogUtils.e("VodPlayerActivity", "getVideoInfo failed ");
                    showErrorLayout(0);
                }
            }
        });
    }

    //获取活动节目信息
    private void getEventInfo() {
        // Like getVideoInfo for lookback events, but without a trial: an unpurchased event gets
        // the login remind when logged out and the purchase remind otherwise. For purchased events
        // the login check happens in playLookBackProgram.
        APIManager.getInstance().getEventInfo(mProgramId, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    showErrorLayout(1);
                    return;
                }
                mStateView.loadingComplete();
                Gson gson = new GsonBuilder().create();
                mEventDetail = gson.fromJson(response, EventDetail.class);

                if (mEventDetail != null && mEventDetail.ret == 0) {
                    LogUtils.d("VodPlayerActivity", "getEventInfo success");
                    setRateButtonText(mEventDetail.getRate_list(),null);
                    markInfo = null;
                    if (mEventDetail.getMark_info() != null) {
                        String json = mEventDetail.getMark_info().substring(9);
                        json = "\"mark_list\"" + json;
                        json = "{" + json + "}";
                        Gson gson2 = new Gson();
                        markInfo = gson2.fromJson(json, MarkInfo.class);
                    }
                    isFavorite = mEventDetail.getIs_favourite() == 1;
                    LogUtils.d("VodPlayerActivity", "getEventInfo current favorite:" + String.valueOf(isFavorite));
                    initListView();
                    remindView.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(mEventDetail.getPlay_token()) || mEventDetail.getIs_purchased() == 0) {//未购买
                        if (Config.islogin < 1) {// 未登录
                            showRemindFragment(1);
                        } else {
                            showRemindFragment(3);
                        }
                    } else {//已购买
                        SharedPreferencesManager manager = SharedPreferencesManager.getInstance(VodPlayerActivity.this, Config.SP_KEY_SET);
                        int val = manager.getValueInt("video_ad", 1);
                        if (val == 1 && mEventDetail.getAd_needed() == 1) {
                            LogUtils.i("VodPlayerActivity", "getEventInfo start to getAdList");
                            handleGetAdList(false);
                        } else {
                            playLookBackProgram(mEventDetail.getDemandUrlByPosition(0), mEventDetail.getPlay_token());
                        }
                    }
                } else if (mEventDetail != null && (mEventDetail.ret == 7102 || mEventDetail.ret == 7022)) {
                    LogUtils.w("VodPlayerActivity", "getEventInfo error");
                    showErrorLayout(0);
                } else {
                    LogUtils.e("VodPlayerActivity", "getEventInfo failed");
                    showErrorLayout(0);
                }
            }
        });
    }

    /**
     * Refresh-only counterpart for events, used by resumePlayVideo: it replays with the new token
     * or shows a remind.
     */
    private void updateEventPlayToken() {
        APIManager.getInstance().getEventInfo(mProgramId, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    showErrorLayout(1);
                    return;
                }
                mStateView.loadingComplete();
                Gson gson = new GsonBuilder().create();
                mEventDetail = gson.fromJson(response, EventDetail.class);

                if (mEventDetail != null && mEventDetail.ret == 0) {
                    LogUtils.d("VodPlayerActivity", "getEventInfo success");
                    if (!TextUtils.isEmpty(mEventDetail.getPlay_token()) && mEventDetail.getIs_purchased() != 0) {//已购买
                        playLookBackProgram(mEventDetail.getDemandUrlByPosition(0), mEventDetail.getPlay_token());
                    } else {//未购买
                        if (Config.islogin < 1) {// 未登录
                            showRemindFragment(1);
                        } else {
                            showRemindFragment(3);
                        }
                    }
                } else if (mEventDetail != null && (mEventDetail.ret == 7102 || mEventDetail.ret == 7022)) {
                    LogUtils.w("VodPlayerActivity", "getEventInfo error");
                    showErrorLayout(0);
                } else {
                    LogUtils.e("VodPlayerActivity", "getEventInfo failed");
                    showErrorLayout(0);
                }
            }
        });
    }

    /**
     * Fills the pause-ad switcher from ad slot "3022" when the first item has an image URL; a
     * failed or empty reply leaves it unchanged.
     */
    private void getPauseAdByAdslotid(){
        APIManager.getInstance().<AdListResp>getAdListByAdslotid("3022", label, AdListResp.class, new ServiceHelper.ResponseHandlerT<AdListResp>() {
            @Override
            public void onResponse(boolean success, AdListResp adListResp) {
                if (adListResp != null && adListResp.list != null && adListResp.list.size() > 0 && !TextUtils.isEmpty(adListResp.list.get(0).ad_url)) {
                    mAdImageSwitcher.setImageUrls(adListResp.list, 2);
                }
            }
        });
    }

    /**
     * An ad state left over from before replays that break; otherwise the ad list is fetched.
     */
    private void handleGetAdList(boolean isLogin) {
        if (playState == STATE.ad_after || playState == STATE.ad_middle || playState == STATE.ad_before) {
            getAdDetail(playState, mAdProgramId);
        } else {
            getAdListByProgramId(isLogin);
        }
    }

    /**
     * With isLogin false, the pre-roll starts if the current item's insert_time is "0" and the
     * program plays directly otherwise. With isLogin true, VIP users finish the break through
     * onAdComplete and others are sent to the order page.
     */
    private void getAdListByProgramId(final boolean isLogin) {
        APIManager.getInstance().getAdListByProgramid(mProgramId, label, AdListResp.class,
                new ServiceHelper.ResponseHandlerT<AdListResp>() {
                    @Override
                    public void onResponse(boolean success, AdListResp object) {
                        // A failed request shows the retry remind, type 4.
                        if (!success) {
                            LogUtils.w("VodPlayerActivity", "获取广告失败");
                            showRemindFragment(4);
                            return;
                        }

                        if ((object != null) && (object.list != null) && (object.list.size() > 0)) {
                            LogUtils.i("VodPlayerActivity", "有广告");

                            is_vip = object.is_vip == 1;
                            mVideoAdList = object;
                            // hasNextAd and getAdDetail treat items of one break as adjacent, and
                            // the sort runs before any index is read.
                            mVideoAdList.sortAdByInsertTime();
                            // The controller receives the sorted list; its onPlayAd callback later
                            // names a mid-roll from it.
                            mMediaController.setAdList(mVideoAdList.list);
                            LogUtils.d("VodPlayerActivity", "mVideoAdList.list.size:  " + mVideoAdList.list.size());

                            if (!TextUtils.isEmpty(mVideoAdList.list.get(currentAdIndex).insert_time)
                                    && mVideoAdList.list.get(currentAdIndex).insert_time.equals("0")) {

                                String th_adId = mVideoAdList.list.get(currentAdIndex).adid;
                                if (!isLogin) {
                                    initAdPlayer();
                                    getAdDetail(STATE.ad_before, th_adId);
                                }

                            } else {
                                if (!isLogin) {
                                    if (isLookBack()) {
                                        playLookBackProgram(mEventDetail.getDemandUrlByPosition(0), mEventDetail.getPlay_token());
                                    } else {
                                        playVideoProgram(mVideoDetail.getDemandUrlByPosition(0), mVideoDetail.getPlay_token());
                                    }

                                }
                            }

                            if (isLogin) {
                                if (!is_vip) {
                                    Intent intent = new Intent(VodPlayerActivity.this, OrderVipActivity.class);
                                    intent.putExtra("vodid", mProgramId);
                                    startActivity(intent);
                                } else {
                                    onAdComplete();
                                }
                            }
                        } else {
                            // With no ads the program plays directly.
                            if (isLogin) {
                                onAdComplete();
                            }

                            if (isLookBack()) {
                                playLookBackProgram(mEventDetail.getDemandUrlByPosition(0), mEventDetail.getPlay_token());
                            } else {
                                playVideoProgram(mVideoDetail.getDemandUrlByPosition(0), mVideoDetail.getPlay_token());
                            }
                        }
                    }
                });
    }

    /**
     * The VIP badge shows only for a logged-in VIP; the title follows the same name and idx rule
     * as addToolsBar.
     */
    private void initAdPlayer() {
        if (is_vip && Config.islogin > 0) {
            mAdMediaController.setVipImageVisibility(View.VISIBLE);
        } else {
            mAdMediaController.setVipImageVisibility(View.GONE);
        }

        if (isLookBack()) {
            if (mEventDetail.getEvent_idx().length() >= 8) {
                mAdMediaController.setTitleText(mEventDetail.getEvent_name() + "  " + mEventDetail.getPlayShowEvent_idx());
            } else {
                mAdMediaController.setTitleText(mEventDetail.getEvent_name());
            }
        } else {
            mAdMediaController.setTitleText(mVideoDetail.getVideo_name());
        }
    }

    /**
     * Sets the ad state, ad id and URL index before requesting, and fetches the ad's detail with
     * the same call as programs. On success the break total is stored, the detail button toggled
     * and the ad played; an empty or failed reply counts as a finished ad.
     */
    private void getAdDetail(final STATE adType, final String adId) {
        playState = adType;
        mAdProgramId = adId;
        currentUrlsIndex = 0;
        APIManager.getInstance().getVideoInfo(adId, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {

                if (TextUtils.isEmpty(response)) {
                    LogUtils.w("VodPlayerActivity", "获取广告失败");
                    Toast.makeText(VodPlayerActivity.this, "获取广告详情失败", Toast.LENGTH_LONG).show();
                    onAdComplete();
                    return;
                }
                Gson gson = new GsonBuilder().create();
                VideoDetail adDetail = gson.fromJson(response, VideoDetail.class);
                if ((null != adDetail) && (adDetail.getRet() == 0)) {
                    // Adds the durations of every later item of the same group; each duration
                    // string must parse as a long.
                    if (adType == STATE.ad_before) {
                        adDurationList[0] = adDetail.getDuration();
                        for (int i = currentAdIndex + 1; i < mVideoAdList.list.size(); i++) {
                            AdListResp.AdItem temp = mVideoAdList.list.get(i);
                            if (temp.insert_time.equals("0")) {
                                adDurationList[0] += Long.parseLong(temp.duration);
                            }
                        }
                    } else if (adType == STATE.ad_middle) {
                        adDurationList[1] = adDetail.getDuration();
                        for (int i = currentAdIndex + 1; i < mVideoAdList.list.size(); i++) {
                            AdListResp.AdItem temp = mVideoAdList.list.get(i);
                            if (temp.insert_time.equals("" + mVideoAdList.list.get(currentAdIndex).insert_time)) {

                                adDurationList[1] += Long.parseLong(temp.duration);
                            }
                        }
                    } else if (adType == STATE.ad_after) {
                        adDurationList[2] = adDetail.getDuration();
                        for (int i = currentAdIndex + 1; i < mVideoAdList.list.size(); i++) {
                            AdListResp.AdItem temp = mVideoAdList.list.get(i);
                            if (temp.insert_time.equals("-1")) {
                                adDurationList[2] += Long.parseLong(temp.duration);
                            }
                        }
                    }

                    // The detail button shows only when the current ad has a non-empty first URL.
                    if (mVideoAdList != null && mVideoAdList.list != null && currentAdIndex < mVideoAdList.list.size()
                            && mVideoAdList.list.get(currentAdIndex).urls != null
                            && currentUrlsIndex < mVideoAdList.list.get(currentAdIndex).urls.length
                            && !TextUtils.isEmpty(mVideoAdList.list.get(currentAdIndex).urls[currentUrlsIndex])) {
                        mAdMediaController.getDetailButton().setVisibility(View.VISIBLE);
                    } else {
                        mAdMediaController.getDetailButton().setVisibility(View.GONE);
                    }

                    playAd(adDetail, adId);

                } else {
                    LogUtils.w("VodPlayerActivity", "获取广告失败");
                    Toast.makeText(VodPlayerActivity.this, "获取广告详情失败", Toast.LENGTH_LONG).show();
                    // A failed ad counts as finished, so the next one or the program follows.
                    onAdComplete();
                    return;
                }
            }
        });
    }

    private void updateAdInfo() {
        currentUrlsIndex = 0;
        // The detail button opens the current ad's link types and URLs through LinkTypeUtils, or
        // shows a toast when none are set.
        mAdMediaController.getDetailButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoAdList != null && mVideoAdList.list != null && currentAdIndex < mVideoAdList.list.size()
                        && mVideoAdList.list.get(currentAdIndex).urls != null
                        && currentUrlsIndex < mVideoAdList.list.get(currentAdIndex).urls.length
                        && !TextUtils.isEmpty(mVideoAdList.list.get(currentAdIndex).urls[currentUrlsIndex])
                ) {
                    int[] link_types = mVideoAdList.list.get(currentAdIndex).link_types;
                    String[] urls = mVideoAdList.list.get(currentAdIndex).urls;
                    LinkTypeUtils.AdIntent(VodPlayerActivity.this, link_types, urls);
                } else {
                    Toast.makeText(VodPlayerActivity.this, "暂无广告详情", Toast.LENGTH_LONG).show();
                }
            }
        });

        // The skip button has three outcomes: an ad flagged is_vip 1 ends the whole list, a
        // logged-out user goes to login for result 1, and a logged-in user stops the ad, keeps its
        // position and then skips (VIP) or goes to the order page.
        mAdMediaController.getTimeButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mVideoAdList.list.get(currentAdIndex).is_vip == 1) {
                    adOffTime = 0;
                    // The last index makes hasNextAd false, so onAdComplete ends the break.
                    currentAdIndex = mVideoAdList.list.size() - 1;

                    onAdComplete();
                } else {
                    if (!isLogin()) {
                        Intent intent = new Intent(VodPlayerActivity.this, LoginActivity.class);
                        startActivityForResult(intent, 1);
                    } else {
                        adOffTime = mAdMediaController.getPlayer().getCurrentPosition() / 1000;
                        mAdMediaController.getPlayer().stopPlayback(0);
                        Log.i("VodPlayerActivity", "adOffTime:  " + adOffTime);
                        LogUtils.d("adSecond ,adOffTime:" + adOffTime);
                        // Advances to the last ad of the current group so onAdComplete leaves the
                        // break. Example: three pre-rolls at index 0 end at index 2.
                        if (is_vip) {
                            // skip the remaining ads of the current break
                            while (true) {
                                if (hasNextAd(playState)) {
                                    currentAdIndex++;
                                } else {
                                    break;
                                }
                            }
                            // Skipping a mid-roll also clears the controller's ad list.
                            if(playState == STATE.ad_middle){
                                mMediaController.clearAdList();
                            }
                            onAdComplete();
                        } else {
                            Intent intent = new Intent(VodPlayerActivity.this, OrderVipActivity.class);
                            intent.putExtra("vodid", mProgramId);
                            intent.putExtra("series_id", mSeriesId);
                            intent.putExtra("type", isLookBack() ? 3 : 98);
                            if (isLookBack()) {
                                intent.putExtra("name", mEventDetail.getEvent_name());
                            } else {
                                intent.putExtra("name", mVideoDetail.getVideo_name());
                            }
                            startActivity(intent);
                            jumpToBuyPage = true;
                        }
                    }
                }
            }

        });

        // URL rotation starts only when the ad has more than one URL, first waiting url_times[0].
        if (mVideoAdList.list.get(currentAdIndex).urls != null && mVideoAdList.list.get(currentAdIndex).urls.length > 1) {
            adHandler.sendEmptyMessageDelayed(2, mVideoAdList.list.get(currentAdIndex).url_times[0]);
        }
    }

    /**
     * True when a next item exists and belongs to the same group: "0" for pre-rolls, "-1" for
     * post-rolls, an equal insert_time for mid-rolls. Example: insert_times 0, 0, 600, 600, -1 in
     * ad_middle give true at index 2 and false at 3.
     */
    private boolean hasNextAd(STATE playState){
        if(playState == STATE.ad_before){
            return (currentAdIndex < mVideoAdList.list.size() - 1
                    && mVideoAdList.list.get(currentAdIndex + 1).insert_time.equals("0"));
        }
        else if(playState == STATE.ad_after){
            return (currentAdIndex < mVideoAdList.list.size() - 1
                    && mVideoAdList.list.get(currentAdIndex + 1).insert_time.equals("-1"));
        }
        else if(playState == STATE.ad_middle){
            String insert_time = mVideoAdList.list.get(currentAdIndex).insert_time;
            return (currentAdIndex < mVideoAdList.list.size() - 1
                    && mVideoAdList.list.get(currentAdIndex + 1).insert_time.equals(insert_time));
        }
        return false;
    }

    /**
     * A missing first demand URL counts as a finished ad; the ad's first listed rate is used,
     * "normal" otherwise.
     */
    private void playAd(VideoDetail adDetail, String adId) {

        if (adDetail.getDemand_url() == null || TextUtils.isEmpty(adDetail.getDemand_url().get(0))) {
            Toast.makeText(VodPlayerActivity.this, "广告播放地址不存在", Toast.LENGTH_LONG).show();
            onAdComplete();
            return;
        }

        String adPlayRate = "normal";
        if (adDetail.getRate_list() != null && adDetail.getRate_list().size() > 0) {
            adPlayRate = adDetail.getRate_list().get(0);
        }

        // Same query parameters as the program URL, except programid is the ad id and protocol is
        // always http.
        Uri.Builder builder = Uri.parse(adDetail.getDemand_url().get(0))
                .buildUpon();

        builder.appendQueryParameter("playtype", "demand");
        builder.appendQueryParameter("protocol", "http");
        builder.appendQueryParameter("accesstoken", Config.access_token);
        builder.appendQueryParameter("programid", adId);
        builder.appendQueryParameter("playtoken", adDetail.getPlay_token());
        builder.appendQueryParameter("verifycode", "" + Config.deviceid);
        if (!adPlayRate.equals("normal")) {
            builder.appendQueryParameter("rate", adPlayRate);
        }

        String adPlayUrl = builder.build().toString();

        LogUtils.d("VodPlayerActivity", "adPlayUrl:  " + adPlayUrl);
        stopLoading();
        // The program surface is hidden while the ad plays; play() shows it again.
        if (mVideoView.getVisibility() == View.VISIBLE) {
            mVideoView.setVisibility(View.INVISIBLE);
        }

        mAdMediaController.setUpAdVideo(adPlayUrl);
        updateAdInfo();

        // User-action parameters describe the program around the ad, not the ad itself.
        if (isLookBack()) {
            UserActionParam.playstate = 3;
            UserActionParam.event_id = mProgramId;
            if (mEventDetail != null) {
                UserActionParam.id = mEventDetail.chnl_id;
                UserActionParam.start_time = "" + mEventDetail.getStart_time();
            }
        } else {
            UserActionParam.playstate = 4;
            UserActionParam.id = mProgramId;
        }
    }

    /**
     * Plays the next ad of the group if there is one. Otherwise it hides the ad view; a pre-roll
     * or mid-roll returns to the program at offTime, and a post-roll sets movie state and runs the
     * completion handling.
     */
    private void onAdComplete() {

        if (hasNextAd(playState)) {
            String th_adId = mVideoAdList.list.get(currentAdIndex + 1).adid;
            currentAdIndex++;
            getAdDetail(playState, th_adId);
        } else {
            mAdMediaController.hideAdView();
            if (playState != STATE.ad_after) {
                resumePlayVideo();
            } else {
                playState = STATE.movie;
                onVideoPlayCompletion();
            }
        }
    }

    /**
     * A new MergeAdapter is built on every detail load, in this order: toolbar, episode-style
     * section, stars, details, recommendations, comments.
     */
    private void initListView() {
        mergeAdapter = new MergeAdapter();

        addToolsBar();

        if (mSeriesInfoListObject != null && mSeriesInfoListObject.getVideo_list() != null && mSeriesInfoListObject.getVideo_list().size() > 1) {
            // Content type 1103, the one that also gets music recommendations, shows a track list.
            if (mSeriesInfoListObject.content_type == 1103) {
                if (mSeriesInfoListObject.getVideo_list().size() > 1) {
                    addMvRepertoireView();
                }
            } else if (mSeriesInfoListObject.getVideo_list().get(0).getSeries_idx().length() < 8
                    && mSeriesInfoListObject.getVideo_list().get(mSeriesInfoListObject.getVideo_list().size() - 1).getSeries_idx().length() < 8) {
                // Short series idx values at both ends give the numbered episode view; any other
                // list gets the variety view.
                addEpisodeView();
            } else {
                addVarietyView();
            }
        } else {
            LogUtils.d("VodPlayerActivity", "not need add episode view");
        }

        // The star section needs content type 1100 to 1103 and non-empty star ids.
        if (mSeriesInfoListObject != null
                && mSeriesInfoListObject.content_type >= 1100 && mSeriesInfoListObject.content_type <= 1103
                && !TextUtils.isEmpty(mSeriesInfoListObject.starId)) {
            addRelationStarView(mSeriesInfoListObject.starId);
        }

        // Builds for which isZhaoTongVersion is true skip the detail section; VOD content of type
        // 1103 skips it too.
        if (!MobileApplication.isZhaoTongVersion()) {
            if (isLookBack()) {
                addDetailView();
            } else {
                if(mSeriesInfoListObject != null && mSeriesInfoListObject.content_type == 1103) {

                } else {
                    addDetailView();
                }
            }
        }
        addRecommendProgramView();
        addCommentView();

        mListView.setAdapter(mergeAdapter);
    }

    /**
     * 加入详情工具条
     */
    private void addToolsBar() {
        // 该工具条已经在xml布局文件中写好了，这里只需要inflate到界面上即可
        View hView = LayoutInflater.from(this).inflate(R.layout.block_details_buttons, mListView, false);

        // Views found here are kept in fields, so later favourite, praise and comment updates go
        // to this header.
        mFavoriteIcon = (ImageView) hView.findViewById(R.id.add_favorite);
        mShareIcon = (ImageView) hView.findViewById(R.id.add_share);
        mDownloadIcon = (ImageView) hView.findViewById(R.id.add_download);
        if (MobileApplication.isZhaoTongVersion()) {
            mDownloadIcon.setVisibility(View.GONE);
        }

        mFavoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favoriteOperation();
            }
        });

        mShareIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openShare(); // 分享
            }
        });

        mDownloadIcon.setOnClickListener(mDownloadClickListener);

        // Share is hidden both in the list and in the controller.
        mShareIcon.setVisibility(View.GONE);
        mMediaController.getShareIcon().setVisibility(View.GONE);

        praiseIcon = (ImageView) hView.findViewById(R.id.icon_favorite);
        praiseCountText = (TextView) hView.findViewById(R.id.count_favorite);

        commentIcon = (ImageView) hView.findViewById(R.id.icon_message);
        commentCountText = (TextView) hView.findViewById(R.id.count_msg);

        viewCountText = (TextView) hView.findViewById(R.id.count_broadcst);
        descText = (TextView) hView.findViewById(R.id.tv_abstract);

        if (MobileApplication.isZhaoTongVersion()) {
            hView.findViewById(R.id.icon_broadcast).setVisibility(View.GONE);
            viewCountText.setVisibility(View.GONE);
            LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) descText.getLayoutParams();
            layout.leftMargin = 0;
        }

        videoNameText = (TextView) hView.findViewById(R.id.add_name);

        commentCountText.setText("0" + "评论");
        praiseCountText.setText("0" + "赞");

        commentIcon.setOnClickListener(commentPopListener);
        commentCountText.setOnClickListener(commentPopListener);
        praiseCountText.setOnClickListener(mPraiseClickListener);
        praiseIcon.setOnClickListener(mPraiseClickListener);
        // The favourite icon shows isFavorite, which the detail parser set before initListView.
        refreshFavoriteIcon();

        // Lookback events show idx next to the name when it has 8 or more characters, as
        // initAdPlayer does.
        if (isLookBack() && mEventDetail != null) {
            if (mEventDetail.getEvent_idx().length() >= 8) {
                mMediaController.setVideoName(mEventDetail.getEvent_name() + "  " + mEventDetail.getPlayShowEvent_idx());
                videoNameText.setText(mEventDetail.getEvent_name() + "  " + mEventDetail.getPlayShowEvent_idx());
            } else {
                mMediaController.setVideoName(mEventDetail.getEvent_name());
                videoNameText.setText(mEventDetail.getEvent_name());
            }
            viewCountText.setText(Utils.getDigitalDesc(mEventDetail.getTimes()));
            if (TextUtils.isEmpty(mEventDetail.getAbstract_Introduction())) {
                descText.setText("摘要：暂无");
            } else {
                descText.setText(mEventDetail.getAbstract_Introduction());
            }

            // The theme colour is applied only when the record is 1.
            praiseCountText.setText(mEventDetail.getPraise_num() + "赞");
            if (mEventDetail.getMy_praise_record() == 1) {
                praiseIcon.setColorFilter(getResources().getColor(Config.currentThemeColorId));
                praiseCountText.setTextColor(getResources().getColor(Config.currentThemeColorId));
            }
        } else if (mVideoDetail != null) {
            mMediaController.setVideoName(mVideoDetail.getVideo_name());
            videoNameText.setText(mVideoDetail.getVideo_name());
            viewCountText.setText(Utils.getDigitalDesc(mVideoDetail.getTimes()));
            if (TextUtils.isEmpty(mVideoDetail.getAbstract_Introduction())) {
                descText.setText("摘要：暂无");
            } else {
                descText.setText(mVideoDetail.getAbstract_Introduction());
            }

            praiseCountText.setText(mVideoDetail.getPraise_num() + "赞");
            if (mVideoDetail.getMy_praise_record() == 1) {
                praiseIcon.setColorFilter(getResources().getColor(Config.currentThemeColorId));
                praiseCountText.setTextColor(getResources().getColor(Config.currentThemeColorId));
            }
        }

        mergeAdapter.addView(hView);
    }

    /**
     * 任务多于两个时，暂停正在下载和等待中的任务
     */
    private void pauseDownLoad() {
        // Only acts when the manager exists and holds more than two tasks; status 1 and 0 tasks
        // are paused and remembered. The lists are created anew each time, so startDownLoad
        // resumes only this round's tasks.
        taskList = new ArrayList<>();
        pauseTasks = new ArrayList<>();
        if (DTManager != null && DTManager.getAllTasks() != null && DTManager.getAllTasks().size() > 2) {
            for (DownloadTask task : DTManager.getAllTasks()) {
                if (task.status == 1) {
                    taskList.add(task);
                    DTManager.pauseTask(task);
                } else if (task.status == 0) {
                    pauseTasks.add(task);
                    DTManager.pauseTask(task);
                }
            }
        }
    }

    /**
     * Resumes both remembered lists, then restarts any status -1 task through
     * LocalDownloadManager; the two lists are filled only when DTManager was non-null.
     */
    private void startDownLoad() {
        if (taskList != null && taskList.size() > 0) {
            for (DownloadTask task : taskList) {
                DTManager.resumeTask(task);
            }
        }
        if (pauseTasks != null && pauseTasks.size() > 0) {
            for (DownloadTask task : pauseTasks) {
                DTManager.resumeTask(task);
            }
        }
        if (DTManager != null && DTManager.getAllTasks() != null && DTManager.getAllTasks().size() > 0) {
            for (DownloadTask task : DTManager.getAllTasks()) {
                if (task.status == -1) {
                    LocalDownloadManager.getInstance().resumeDownload(task);
                }
            }
        }
    }

    /**
     * The poster is requested at size "640x338"; the last argument is 4 for lookback, as noted,
     * and 2 for VOD.
     */
    private void openShare() {
        if (isLookBack()) {
            PortalShareDialog dialog = PortalShareDialog.createDialog(mEventDetail.getDesc(),
                    mEventDetail.getPoster_list().getPostUrl(), mProgramId, mEventDetail.getEvent_name(),
                    mEventDetail.getPoster_list().getPostUrlBySize("640x338"), 4);// 回看分享的时候要传递4
            dialog.show(getSupportFragmentManager(), "PortalShareDialog");
            isShow = true;
        } else {
            PortalShareDialog dialog = PortalShareDialog.createDialog(mVideoDetail.getDesc(),
                    mVideoDetail.getPoster_list().getPostUrl(), mProgramId, mVideoDetail.getVideo_name(),
                    mVideoDetail.getPoster_list().getPostUrlBySize("640x338"), 2);
            dialog.show(getSupportFragmentManager(), "PortalShareDialog");
            isShow = true;
        }
    }

    /**
     * icId above 0 sets the icon, but isMore decides at the end: with false, icon and right text
     * are GONE whatever rightText and icId are. The listener goes on both, and the header is
     * returned for further setup.
     */
    private View addHeader(String sectionTitle, String rightText, int icId, boolean isMore,
                           View.OnClickListener clickListener) {
        View hView = LayoutInflater.from(this).inflate(R.layout.layout_list_section_header, mListView, false);

        TextView sectionName = (TextView) hView.findViewById(R.id.name);
        sectionName.setText(sectionTitle);
        ImageView iconimg = (ImageView) hView.findViewById(R.id.more);
        TextView textrightView = (TextView) hView.findViewById(R.id.text_more);
        if (!TextUtils.isEmpty(rightText)) {
            textrightView.setText(rightText);
        } else {
            textrightView.setText("");
        }

        if (icId > 0) {
            iconimg.setImageResource(icId);
        } else {
            iconimg.setVisibility(View.INVISIBLE);
        }

        if (clickListener != null) {
            iconimg.setOnClickListener(clickListener);
            textrightView.setOnClickListener(clickListener);
        }

        if (isMore) {
            iconimg.setVisibility(View.VISIBLE);
            textrightView.setVisibility(View.VISIBLE);
        } else {
            iconimg.setVisibility(View.GONE);
            textrightView.setVisibility(View.GONE);
        }

        mergeAdapter.addView(hView);
        return hView;
    }

    /**
     * A series of at most 15 episodes gets a flat list; longer ones get a pager whose size comes
     * from the last item's series idx.
     */
    private void addEpisodeView() {
        addHeader("剧集", "", 0, false, null);
        if (mSeriesInfoListObject.getSeries_num() <= 15) {// 集数不多时直接以列表展示
            tvShowAdapter = new TVShowAdapter(this, mProgramId, mSeriesInfoListObject.getVideo_list());
            mergeAdapter.addAdapter(tvShowAdapter);
            tvShowAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseAdapter adapter, View v, int position) {
                    playNewEventItem((SeriesInfoListObject.SeriesInfoListItem) adapter.getItem(position));
                }
            });
            return;
        }
        View hView = LayoutInflater.from(this).inflate(R.layout.home_viewpager_with_tab_indicator, mListView, false);
        episodeViewPager = (ViewPager) hView.findViewById(R.id.viewpager);
        episodeIndicator = (UnderLinePageIndicator) hView.findViewById(R.id.indicator);
        int max = Integer.parseInt(((SeriesInfoListObject.SeriesInfoListItem) mSeriesInfoListObject.getVideo_list()
                .get(mSeriesInfoListObject.getVideo_list().size() - 1)).getSeries_idx());
        episodePagerAdapter = new EpisodePagerAdapter(this, mSeriesInfoListObject.getVideo_list(), max, mProgramId);
        episodePagerAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter adapter, View v, int position) {
                playNewEventItem((SeriesInfoListObject.SeriesInfoListItem) adapter.getItem(position));
            }
        });
        episodeViewPager.setAdapter(episodePagerAdapter);
        episodeIndicator.setViewPager(episodeViewPager);

        int index = 0;
        // Page index is (idx - 1) / 15, with idx 0 staying 0. Example: 15 gives page 0, 16 page 1
        // and 31 page 2.
        if (isLookBack()) {
            index = (Integer.parseInt(mEventDetail.getEvent_idx()) == 0 ? Integer.parseInt(mEventDetail.getEvent_idx())
                    : Integer.parseInt(mEventDetail.getEvent_idx()) - 1) / 15;
        } else {
            index = (Integer.parseInt(mVideoDetail.getVideo_idx()) == 0 ? Integer.parseInt(mVideoDetail.getVideo_idx())
                    : Integer.parseInt(mVideoDetail.getVideo_idx()) - 1) / 15;
        }
        episodeViewPager.setCurrentItem(index);
        mergeAdapter.addView(hView);
    }

    private void addMvRepertoireView() {
        addHeader("曲目列表", "", R.drawable.ic_common_down, true, null);
        View hView = LayoutInflater.from(this).inflate(R.layout.home_listview_variety, mListView, false);
        // 隐藏更多按钮
        hView.findViewById(R.id.more).setVisibility(View.GONE);
        final RecyclerView recyclerView = (RecyclerView) hView.findViewById(R.id.listview);
        // A one-row horizontal staggered grid shows the tracks.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        MusicTVAdapter musicTVAdapter = new MusicTVAdapter(mProgramId, mSeriesInfoListObject.getVideo_list());
        recyclerView.setAdapter(musicTVAdapter);
        recyclerView.setHasFixedSize(true);

        recyclerView.setPadding((int) Config.dp2px(10), 0, (int) Config.dp2px(10), (int) Config.dp2px(10));
        // Every item except the first gets a 5 dp left gap.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (parent.getChildPosition(view) != 0) {
                    outRect.left = (int) Config.dp2px(5);
                }
            }
        });

        musicTVAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.Adapter adapter, View v, int position) {
                playNewEventItem(((MusicTVAdapter) adapter).getItem(position));
            }
        });

        // Scrolls to the current program; if several items match, the last wins.
        int index = 0;
        for (int i = 0; i < mSeriesInfoListObject.getVideo_list().size(); i++) {
            SeriesInfoListObject.SeriesInfoListItem item = mSeriesInfoListObject.getVideo_list().get(i);
            if (item.getVideo_id().equals(mProgramId)) {
                index = i;
            }
        }
        recyclerView.smoothScrollToPosition(index);

        mergeAdapter.addView(hView);
    }

    /**
     * 添加综艺类视频列表
     */
    private void addVarietyView() {
        // The header opens the full episode pop window, which is tracked so full screen can
        // dismiss it.
        addHeader("剧集", "全部剧集", R.drawable.ic_titlebar_enter, true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final VideoListPopupWindow pop = new VideoListPopupWindow(VodPlayerActivity.this,
                        mSeriesInfoListObject.getVideo_list(), mProgramId,
                        new VideoListPopupWindow.VideoListOnClickListener() {

                            @Override
                            public void onItemClick(int index) {
                                playNewEventItem(mSeriesInfoListObject.getVideo_list().get(index));
                            }
                        });
                pop.showAsDropDown(mVideoView);
                pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        popupWindowList.remove(pop);
                    }
                });
                popupWindowList.add(pop);
            }
        });
        View hView = LayoutInflater.from(this).inflate(R.layout.home_listview_variety, mListView, false);

        final RecyclerView recyclerView = (RecyclerView) hView.findViewById(R.id.listview);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        VarietyAdapter varietyAdapter = new VarietyAdapter(mProgramId, mSeriesInfoListObject.getVideo_list());
        recyclerView.setAdapter(varietyAdapter);
        recyclerView.setHasFixedSize(true);

        varietyAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.Adapter adapter, View v, int position) {
                playNewEventItem(((VarietyAdapter) adapter).getItem(position));
            }
        });

        int index = 0;
        for (int i = 0; i < mSeriesInfoListObject.getVideo_list().size(); i++) {
            SeriesInfoListObject.SeriesInfoListItem item = mSeriesInfoListObject.getVideo_list().get(i);
            if (item.getVideo_id().equals(mProgramId)) {
                index = i;
            }
        }
        recyclerView.smoothScrollToPosition(index);
        hView.findViewById(R.id.more).setVisibility(View.GONE);
        mergeAdapter.addView(hView);
    }

    /**
     * The RecyclerView is added empty; getStarList sets its adapter when the reply arrives.
     */
    private void addRelationStarView(String starIds) {
        addHeader("相关明星", "", 0, false, null);
        final RecyclerView rv = new RecyclerView(this);
        rv.setPadding((int) Config.dp2px(15), (int) Config.dp2px(10), 0, (int) Config.dp2px(10));
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv.setLayoutManager(llm);
        mergeAdapter.addView(rv);
        getStarList(rv, starIds);
    }

    private void getStarList(final RecyclerView rv, String starIds) {
        // Requests page 1 with up to 100 stars.
        APIManager.getInstance().getBaiKeStarList(starIds, 1, 100, null, null,

                new JSONApiHelper.StringResponseListener() {

                    @Override
                    public void onResponse(String response) {
                        if (response == null) {
                            return;
                        }

                        Gson gson = new GsonBuilder().create();
                        BaiKeStarListResponse r = gson.fromJson(response, BaiKeStarListResponse.class);

                        // The adapter is set only when ret is 0 and a list is present.
                        if (r.ret == 0 && r.list != null) {

                            StarAdapter mStarAdapter = new StarAdapter(VodPlayerActivity.this, r.list);
                            mStarAdapter.setOnStarItemClickListener(new StarAdapter.OnStarItemClickListener() {
                                @Override
                                public void onClick(String starId) {
                                    // 明星详情页在其他模块中，通过反射启动
                                    try {
                                        // Invoking with a null receiver means launch must be
                                        // static and take a Context and a String; any failure is
                                        // only logged.
                                        Class<?> clazz = Class
                                                .forName("cn.ipanel.business.common.encyclopedia.StarDetailActivity");
                                        Method m = clazz.getMethod("launch", Context.class, String.class);
                                        m.invoke(null, VodPlayerActivity.this, starId);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.d("error", e.toString());

                                    }
                                }
                            });
                            rv.setAdapter(mStarAdapter);
                        }
                    }
                });
    }

    /**
     * The header is always added; the plot and stills body only when a program id and the matching
     * detail exist.
     */
    private void addDetailView() {
        View photoHeader = addHeader("剧情和剧照", "", R.drawable.ic_common_down, true, null);
        final ImageView more = (ImageView) photoHeader.findViewById(R.id.more);

        if (!TextUtils.isEmpty(mProgramId) && (isLookBack() ? mEventDetail != null : mVideoDetail != null)) {
            View detailView = LayoutInflater.from(this).inflate(R.layout.block_details_info,
                    mListView, false);
            final TextView textview = (TextView) detailView.findViewById(R.id.video_content);
            TextView drop_icon = (TextView) detailView.findViewById(R.id.drop_icon);
            drop_icon.setVisibility(View.GONE);

            String text;
            if (isLookBack()) {
                // The description is trimmed and every pair of ideographic spaces removed.
                text = mEventDetail.getDesc().trim().replace("\u3000\u3000", "");
            } else {
                text = mVideoDetail.getDesc().trim().replace("\u3000\u3000", "");
            }
            // Tag "1" means collapsed to one line, "2" expanded; tapping the header switches both
            // the lines and the arrow.
            textview.setTag("1");
            if (TextUtils.isEmpty(text)) {
                textview.setText("剧情： 暂无");
            } else {
                textview.setText("剧情： " + text);
            }
            textview.setMaxLines(1);
            photoHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (textview.getTag() != null && "1".equals(textview.getTag().toString())) {
                        textview.setMaxLines(Integer.MAX_VALUE);
                        more.setImageResource(R.drawable.ic_common_up);
                        textview.setTag("2");
                    } else {
                        textview.setMaxLines(1);
                        more.setImageResource(R.drawable.ic_common_down);
                        textview.setTag("1");
                    }
                }
            });

            ViewPager posterViewPager = (ViewPager) detailView.findViewById(R.id.pager);
            PosterAdapter posterAdapter = new PosterAdapter(getPosterData(8));

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) posterViewPager.getLayoutParams();
            final int min = Math.min(ScreenSizeUtils.reBuildInstance(this).getScreenWidth(), ScreenSizeUtils
                    .reBuildInstance(this).getScreenHeight());
            // Pager height is the shorter screen side times 0.4 times 0.63. Example: 1080 px gives
            // 272 px.
            lp.height = (int) (min * 0.4 * 0.63);

            posterViewPager.setLayoutParams(lp);
            // Tapping a still opens a gallery of 60 frames.
            posterAdapter.setOnItemClickListener(new PosterAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, List<String> post_urls) {
                    Intent intent = new Intent(VodPlayerActivity.this, MyHomeActivity.class);
                    intent.putExtra("type", 107);
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("urls", (ArrayList<String>) getPosterData(60));
                    intent.putExtra("datas", bundle);
                    startActivity(intent);
                }
            });
            posterViewPager.setAdapter(posterAdapter);
            mergeAdapter.addView(detailView);
        }
    }

    /**
     * Music content, type 1103, gets a two-column grid fed with recommendation type 6; everything
     * else gets a list fed with type 3.
     */
    private void addRecommendProgramView() {
        if (mSeriesInfoListObject != null && mSeriesInfoListObject.content_type == 1103) {
            //音乐推荐
            addHeader("热推", "更多", 0, false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MobileApplication.getTypeChildrenByLabelPosition(Config.LABEL_MUSIC) != null) {
                        Intent i = new Intent(VodPlayerActivity.this, ProgramActivity.class);
                        i.putExtra("type", 2);
                        i.putExtra("label",
                                MobileApplication.getTypeChildrenByLabelPosition(Config.LABEL_MUSIC).getId());
                        startActivity(i);
                    }
                }
            });

            musicRecommendAdapter = new MusicRecommendAdapter(this, new ArrayList<RecommendData.RecommendInfo>());
            ExpandGridView musicRecommendGridView = new ExpandGridView(this);
            musicRecommendGridView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            musicRecommendGridView.setHorizontalSpacing((int) Config.dp2px(10));
            musicRecommendGridView.setVerticalSpacing((int) Config.dp2px(5));
            musicRecommendGridView.setSelector(new ColorDrawable(0));
            musicRecommendGridView.setAdapter(musicRecommendAdapter);
            musicRecommendGridView.setNumColumns(2);
            musicRecommendGridView.setPadding((int) Config.dp2px(10), 0, (int) Config.dp2px(10), (int) Config.dp2px(5));
            musicRecommendAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseAdapter adapter, View view, int position) {
                    RecommendData.RecommendInfo data = (RecommendData.RecommendInfo) adapter.getItem(position);
                    recommendItemClick(data);
                }
            });
            mergeAdapter.addView(musicRecommendGridView);
            getRecommend(mProgramId, musicRecommendAdapter, true);
        } else {
            addHeader("推荐", "", 0, false, null);
            recommendAdapter = new RecommendProgramAdapter(this, new ArrayList<RecommendData.RecommendInfo>());
            recommendAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseAdapter adapter, View view, int position) {
                    RecommendData.RecommendInfo data = (RecommendData.RecommendInfo) adapter.getItem(position);
                    recommendItemClick(data);
                }
            });
            mergeAdapter.addAdapter(recommendAdapter);
            getRecommend(mProgramId, recommendAdapter, false);
        }
    }

    /**
     * The old program's exit and action 19 are reported first. Type 21 opens the subject page and
     * finishes; any other type reloads in place.
     */
    private void recommendItemClick(RecommendData.RecommendInfo data) {
        setExit();
        postUserAction(19, null, 7);
        if (data.getType() == 21) {
            Intent intent = new Intent(this, SubjectInfoActivity.class);
            intent.putExtra("id", data.getId());
            startActivity(intent);
            finish();
        } else {
            // The label comes from the item's first top label, or is emptied so postUserAction
            // falls back to the root id.
            if (data.getLabel_list() != null && data.getLabel_list().size() > 0 && data.getLabel_list().get(0).getToplabel() != null) {
                label = "" + data.getLabel_list().get(0).getToplabel().getId();
            } else {
                label = "";
            }
            mVideoView.pause();
            resetProgramData(data.getId(), data.getSeries_id(), data.getType());
            action_param = 9L;
            // A running push restarts at position 0 for the new program.
            if (isPushScreenState) {
                processPushScreen(0L);
            }
            if (!TextUtils.isEmpty(mProgramId)) {
                postUserAction(1, "9", 0);
            }
        }
    }


    /**
     * The first recommendation list is appended to the adapter, and action 29 reports which kind
     * was shown.
     */
    private void getRecommend(String id, final ArrayAdapter adapter, final boolean isMusic) {
        APIManager.getInstance().
                getRecommendById(id, isMusic ? 6 : 3, "1", new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String content) {
                        if (content != null) {
                            Gson gson = new GsonBuilder().create();
                            RecommendData response = gson.fromJson(content, RecommendData.class);
                            if (response.getRecommendList() == null) {
                                return;
                            }
                            if (adapter != null) {
                                adapter.addAll(response.getListByIndex(0));
                            }
                            postUserAction(29, isMusic ? "6" : "3", 0);
                        }
                    }
                });
    }

    private void addCommentView() {
        addHeader("评论", "", 0, false, null);
        // Overriding notifyDataSetChanged keeps the merged list in step with the comment rows.
        commentAdapter = new CommentAdapter(this, mProgramId, new ArrayList<CommentChild>()) {
            @Override
            public void notifyDataSetChanged() {
                super.notifyDataSetChanged();
                mergeAdapter.notifyDataSetChanged();
            }

            @Override
            public void showCommentPopupWindow(CommentListObject.CommentListItem item) {
                CommentPopupWindow window = new CommentPopupWindow(VodPlayerActivity.this, mProgramId,
                        "" + item.getComment_id(), item.getNick_name(), commentListener);
                window.showAtLocation(mVideoView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        };
        commentAdapter.setOnCommentItemClickListener(new CommentAdapter.OnCommentItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter adapter, View view, CommentAdapter.ViewHolder holder, int position) {
                CommentChild currentItem = (CommentChild) adapter.getItem(position);
                int record = currentItem.getCommentInfo().getMy_praise_record();
                switch (view.getId()) {
                    case R.id.up_icon:
                    case R.id.up_text:
                        // An up tap on a disliked comment (record 0) is refused; a praised one (1)
                        // is cancelled with -2; anything else is praised with -1.
                        if (record == 0) {
                            Toast.makeText(VodPlayerActivity.this, "已点踩", Toast.LENGTH_SHORT).show();
                        } else {
                            //-1表示未操作，1表示已点赞，0表示已点踩
                            int isPraise = -1;
                            if (record == 1) {
                                isPraise = -2;
                            }
                            final boolean addPraise = isPraise == -1;
                            Runnable onSuccess = new Runnable() {
                                @Override
                                public void run() {
                                    //isPraise == -1代表点赞，点赞数加1，-2代表取消点赞，点赞数减1
                                    if (addPraise) {
                                        // Once the server accepts, the local record and count are
                                        // changed directly rather than reloaded from the server.
                                        currentItem.getCommentInfo().setMy_praise_record(1);
                                        currentItem.getCommentInfo().setPraise_num(currentItem.getCommentInfo().getPraise_num() + 1);
                                    } else {
                                        currentItem.getCommentInfo().setMy_praise_record(-1);
                                        currentItem.getCommentInfo().setPraise_num(currentItem.getCommentInfo().getPraise_num() - 1);
                                    }
                                    commentAdapter.notifyDataSetChanged();
                                }
                            };
                            // Score 1 marks a praise and flag 1 is passed with every comment vote.
                            setPraise(currentItem.getCommentInfo().getComment_id(), 1, 1, isPraise, holder.up_icon, holder.up_text,
                                    holder.down_icon, holder.down_text, onSuccess);
                        }
                        break;
                    case R.id.down_icon:
                    case R.id.down_text:
                        // Mirror of the up case: a praised comment refuses a dislike, and a
                        // disliked one is cancelled.
                        if (record == 1) {
                            Toast.makeText(VodPlayerActivity.this, "已点赞", Toast.LENGTH_SHORT).show();
                        } else {
                            //-1表示未操作，1表示已点赞，0表示已点踩
                            int isPraise = -1;
                            if (record == 0) {
                                isPraise = -2;
                            }
                            final boolean addDegrade = isPraise == -1;
                            Runnable onSuccess = new Runnable() {
                                @Override
                                public void run() {
                                    //isPraise == -1代表点踩，点踩数加1，-2代表取消点踩，点踩数减1
                                    if (addDegrade) {
                                        currentItem.getCommentInfo().setMy_praise_record(0);
                                        currentItem.getCommentInfo().setDegrade_num(currentItem.getCommentInfo().getDegrade_num() + 1);
                                    } else {
                                        currentItem.getCommentInfo().setMy_praise_record(-1);
                                        currentItem.getCommentInfo().setDegrade_num(currentItem.getCommentInfo().getDegrade_num() - 1);
                                    }
                                    commentAdapter.notifyDataSetChanged();
                                }
                            };
                            setPraise(currentItem.getCommentInfo().getComment_id(), 0, 1, isPraise, holder.up_icon, holder.up_text,
                                    holder.down_icon, holder.down_text, onSuccess);
                        }
                        break;
                    // Tapping the row opens a reply window addressed to that comment.
                    case R.id.linear:
                        CommentPopupWindow window = new CommentPopupWindow(VodPlayerActivity.this, mProgramId,
                                "" + currentItem.getCommentInfo().getComment_id(), currentItem.getCommentInfo().getNick_name(), commentListener);
                        window.showAtLocation(mVideoView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        break;
                    default:
                        break;
                }

            }
        });
        mergeAdapter.addAdapter(commentAdapter);
        getCommentList(mProgramId);
    }

    /**
     * Fetches up to 500 comments and builds a tree: no quote makes a top-level item, one "|" part
     * a second-level item, two parts a third-level item; more parts are dropped.
     */
    private void getCommentList(String id) {
        APIManager.getInstance().
                getHistoryComment(id, 1, 500, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String content) {
                        if (content != null) {
                            Gson gson = new GsonBuilder().create();
                            List<CommentChild> firstCommentList = new ArrayList<>();
                            List<CommentChild> secondCommentList = new ArrayList<>();
                            List<CommentChild> threeCommentList = new ArrayList<>();
                            commentResponse = gson.fromJson(content, CommentListObject.class);
                            if (commentResponse.getComment_list() != null) {
                                // Counts above 999 show as "999+".
                                if (commentResponse.getTotal() > 999) {
                                    commentCountText.setText("999+评论");
                                } else {
                                    commentCountText.setText(commentResponse.getTotal() + "评论");
                                }
                                for (CommentListObject.CommentListItem item : commentResponse.getComment_list()) {
                                    CommentChild child = new CommentChild();
                                    child.setCommentInfo(item);
                                    if (TextUtils.isEmpty(item.getQuote_comment())) {
                                        firstCommentList.add(child);
                                        child.setParent(null);
                                    } else {
                                        if (item.getQuote_comment().split("\\|").length == 1) {
                                            secondCommentList.add(child);
                                        } else if (item.getQuote_comment().split("\\|").length == 2) {
                                            threeCommentList.add(child);
                                        }
                                    }
                                }
                                // Third-level items are matched to second-level ones by the first id
                                // of the quote string against the parent's comment id, and the first
                                // match wins. An item whose parent is not found is left out,
                                // because only top-level items reach the adapter.
                                for (CommentChild item : threeCommentList) {
                                    for (CommentChild secondChild : secondCommentList) {
                                        if (item.getCommentInfo().getQuote_comment().split("\\|")[0].equals(
                                                "" + secondChild.getCommentInfo().getComment_id())) {
                                            if (secondChild.getChildren() == null) {
                                                secondChild.setChildren(new ArrayList<CommentChild>());
                                            }
                                            secondChild.getChildren().add(item);
                                            item.setParent(secondChild);
                                            break;
                                        }
                                    }
                                }
                                // Second-level items join top-level ones by the same first-id
                                // rule; this runs after the third-level pass so their children
                                // come along.
                                for (CommentChild item : secondCommentList) {
                                    for (CommentChild firstChild : firstCommentList) {
                                        if (item.getCommentInfo().getQuote_comment().split("\\|")[0].equals(
                                                "" + firstChild.getCommentInfo().getComment_id())) {
                                            if (firstChild.getChildren() == null) {
                                                firstChild.setChildren(new ArrayList<CommentChild>());
                                            }
                                            firstChild.getChildren().add(item);
                                            item.setParent(firstChild);
                                            break;
                                        }
                                    }
                                }
                                commentAdapter.setList(firstCommentList);
                                TextView input_comment = (TextView) findViewById(R.id.input_comment);
                                // The input hint offers the next number. Example: a total of 12
                                // shows 13.
                                input_comment.setText("发表第"+(commentResponse.getTotal()+1)+"条评论");
                            }
                        }
                    }
                });

    }

    /**
     * @param isPraise -2/-1/0/1 0/1:对应点踩的两种状态（已经点踩/未点踩），-1:后台没用这个状态；-2：请求取消点赞/点踩接口
     * @param onPraiseSuccess runs once the server has accepted the change
     */
    private void setPraise(final String id, final int score, final int flag, int isPraise, final ImageView up_icon, final TextView up_text, final ImageView down_icon, final TextView down_text, final Runnable onPraiseSuccess) {
        // For the program's own id, its stored record overrides isPraise: record 1 cancels when
        // score is 1 and refuses a dislike; record 0 cancels when score is 0 and refuses a praise.
        // Comment ids use isPraise as passed.
        int isPraise2 = isPraise;
        if (id.equals(mProgramId)) {//如果问当前视频
            if (isLookBack()) {
                isPraise2 = mEventDetail.getMy_praise_record();
            } else {
                isPraise2 = mVideoDetail.getMy_praise_record();
            }
            if (isPraise2 == 1) {
                if (score == 1) {
                    isPraise2 = -2;
                } else {
                    Toast.makeText(VodPlayerActivity.this, "已点赞", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            if (isPraise2 == 0) {
                if (score == 0) {
                    isPraise2 = -2;
                } else {
                    Toast.makeText(VodPlayerActivity.this, "已点踩", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        // No request is sent without a network.
        if (!NetWorkUtils.isNetworkAvailable(this)) {
            if (score == 1) {
                showToast("网络未连接，点赞失败");
            } else {
                showToast("网络未连接，点踩失败");
            }
            return;
        }
        // -1 sends a new vote and -2 a cancel; any other value sends nothing.
        if (isPraise2 == -1) {
            APIManager.getInstance().scorePraise(id, score, flag, new JSONApiHelper.StringResponseListener() {
                @Override
                public void onResponse(String content) {
                    if (TextUtils.isEmpty(content)) {
                        if (score == 1) {
                            showToast("后台返回出错，点赞失败");
                        } else {
                            showToast("后台返回出错，点踩失败");
                        }
                        return;
                    }
                    Gson gson = new GsonBuilder().create();
                    PraiseOperationResponse praiseOperationResponse = gson.fromJson(content, PraiseOperationResponse.class);
                    if (praiseOperationResponse != null && praiseOperationResponse.getRet() == 0) {
                        if (score == 1) {
                            up_icon.setColorFilter(getResources().getColor(Config.currentThemeColorId));
                            up_text.setText(praiseOperationResponse.praiseNum);
                            postUserAction(4, null, 0);
                        } else if (score == 0) {
                            down_icon.setColorFilter(getResources().getColor(Config.currentThemeColorId));
                            down_text.setText(praiseOperationResponse.degradeNum);
                            postUserAction(5, null, 0);
                        }
                        // For the program's own id the record becomes the score, 1 or 0.
                        if (id.equals(mProgramId)) {//当前视频
                            if (isLookBack()) {
                                mEventDetail.setMy_praise_record(score);
                            } else {
                                mVideoDetail.setMy_praise_record(score);
                            }
                        }
                        // The caller's local update runs only after ret 0.
                        onPraiseSuccess.run();
                    } else {
                        showToast("后台返回出错");
                    }
                }
            });
        } else if (isPraise2 == -2) {
            APIManager.getInstance().scoreCancelPraise(id, mProgramId, flag, new JSONApiHelper.StringResponseListener() {
                @Override
                public void onResponse(String content) {
                    if (TextUtils.isEmpty(content)) {
                        if (score == 1) {
                            showToast("后台返回出错，点赞失败");
                        } else {
                            showToast("后台返回出错，点踩失败");
                        }
                        return;
                    }
                    Gson gson = new GsonBuilder().create();
                    PraiseOperationResponse praiseOperationResponse = gson.fromJson(content, PraiseOperationResponse.class);
                    if (praiseOperationResponse != null && praiseOperationResponse.getRet() == 0) {
                        if (score == 1) {
                            up_icon.setColorFilter(getResources().getColor(R.color.pad_comment_text));
                            up_text.setText(praiseOperationResponse.praiseNum);
                        } else if (score == 0) {
                            down_icon.setColorFilter(getResources().getColor(R.color.pad_comment_text));
                            down_text.setText(praiseOperationResponse.degradeNum);
                        }
                        if (id.equals(mProgramId)) {//当前视频
                            if (isLookBack()) {
                                mEventDetail.setMy_praise_record(-1);
                            } else {
                                mVideoDetail.setMy_praise_record(-1);
                            }
                        }
                        onPraiseSuccess.run();
                    } else {
                        showToast("后台返回出错");
                    }
                }
            });
        }
    }

    private List<String> getPosterData(int num) {
        // An empty list is returned when the needed detail is missing.
        if (isLookBack() && mEventDetail == null || !isLookBack() && mVideoDetail == null) {
            return new ArrayList<>();
        }
        List<String> list = new ArrayList<>();
        if (!isLookBack()) {//点播视频数据处理
            // Frames are taken every hundredth of the duration, from the fifth step on. Example:
            // 3600 s gives a step of 36 and times 180, 216, 252 and so on.
            double str = mVideoDetail.getDuration() * 1.0 / 100;
            String iframe_url = mVideoDetail.getIframe_url();
            for (int i = 0; i < num; i++) {
                long time = (long) (str * (5 + i));
                list.add(iframe_url + time + ".jpg");
            }
        } else {//回看数据处理
            // Lookback frames use absolute times from start_time, in a folder named by FMT_FOLDER
            // for that time in milliseconds.
            double str = (mEventDetail.getEnd_time() - mEventDetail.getStart_time()) * 1.0 / 100;
            String iframe_url = mEventDetail.getIframe_url();
            for (int i = 0; i < num; i++) {
                long time = (long) (mEventDetail.getStart_time() + str * (5 + i));
                list.add(iframe_url + SeekPreviewHandler.FMT_FOLDER.format(new Date(time * 1000)) + "/" + time + ".jpg");
            }
        }
        if (list.size() > 0) {
            return list;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Needs a login and a network. Lookback events with a series id favourite the series,
     * otherwise the program; setFavorite gets the current state and isFavorite flips on ret 0.
     */
    private void favoriteOperation() {
        if (!isLogin()) {
            showLoginDialog();
        } else {
            if (!NetWorkUtils.isNetworkAvailable(VodPlayerActivity.this)) {
                showToast("网络不可用，操作失败");
                return;
            }
            String _id;
            if (isLookBack() && mEventDetail != null && !TextUtils.isEmpty(mEventDetail.getSeries_id())) {
                _id = mEventDetail.getSeries_id();
            } else {
                _id = mProgramId;
            }
            // Both favourite icons stay non-clickable until a reply arrives.
            mFavoriteIcon.setClickable(false);
            mMediaController.getFavoriteIcon().setClickable(false);
            LogUtils.d("VodPlayerActivity", "favoriteOperation current favorite:" + isFavorite);
            APIManager.getInstance().setFavorite(isFavorite, _id, new JSONApiHelper.StringResponseListener() {
                @Override
                public void onResponse(String content) {
                    if (mFavoriteIcon != null) {
                        mFavoriteIcon.setClickable(true);
                        mMediaController.getFavoriteIcon().setClickable(true);
                    }
                    if (TextUtils.isEmpty(content)) {
                        showToast("数据异常，操作失败");
                        return;
                    }
                    Gson gson = new GsonBuilder().create();
                    BaseResponse responses = gson.fromJson(content, BaseResponse.class);
                    if (responses != null && responses.ret == 0) {
                        isFavorite = !isFavorite;
                        refreshFavoriteIcon();
                    } else {
                        showToast("数据异常，操作失败");
                    }
                }
            });
        }
    }

    /**
     * Sets the list icon and tells the controller so both show the same state.
     */
    private void refreshFavoriteIcon() {
        if (isFavorite) {
            mFavoriteIcon.setImageResource(R.drawable.ic_home_favorite);
            mFavoriteIcon.setColorFilter(getResources().getColor(Config.currentThemeColorId));
        } else {
            mFavoriteIcon.setImageResource(R.drawable.ic_common_collect_normal);
            mFavoriteIcon.setColorFilter(getResources().getColor(R.color.color_3));
        }
        mMediaController.refreshFavoriteIcon(isFavorite);
    }

    //播放完毕的处理
    private void onVideoPlayCompletion() {
        boolean autoPlay = SharedPreferencesManager.getInstance(this,Config.SP_KEY_SET).getValueBoolean("auto_play_recommend", true);
        Log.d("VodPlayerActivity", "VideoView_Movie,currentPlayOrder=" + autoPlay);
        // For a series, the last item ends in the exit dialog; otherwise "auto_play_recommend",
        // default true, plays the next one. A single program always ends in the exit dialog.
        if (mSeriesInfoListObject != null && mSeriesInfoListObject.getVideo_list() != null && mSeriesInfoListObject.getVideo_list().size() > 1) {
            if (mSeriesInfoListObject.getVideo_list().get(mSeriesInfoListObject.getVideo_list().size() - 1).getVideo_id().equals(mProgramId)) {
                showFullScreenRecommend();
            } else {
                if (autoPlay) {//顺序播放
                    playNext();
                } else {//单独播放
                    showFullScreenRecommend();
                }
            }
        } else {
            autoPlay = false;
            if (autoPlay) {//顺序播放
                setExit();
                postUserAction(19, null, 7);
                if (recommendAdapter == null || recommendAdapter.getCount() == 0) {
                    Toast.makeText(this, "暂无推荐影片", Toast.LENGTH_SHORT).show();
                    return;
                }
                RecommendData.RecommendInfo info = recommendAdapter.getItem(0);
                //是否会有选集的内容
                resetProgramData(info.getId(), info.getSeries_id(),info.getType());
                action_param = 9;
                if (isPushScreenState) {
                    processPushScreen(0l);
                }
                if (!TextUtils.isEmpty(mProgramId)) {
                    postUserAction(1, "" + action_param, 0);
                }
            } else {//单独播放
                showFullScreenRecommend();
            }
        }
    }

    //播放下一个
    private void playNext() {
        // Looks up the current program's position; its caller has already excluded the last item.
        List<SeriesInfoListObject.SeriesInfoListItem> series = mSeriesInfoListObject.getVideo_list();
        int i=0;
        for (; i < series.size(); i++) {
            if (series.get(i).getVideo_id().equals(mProgramId)) {
                break;
            }
        }
        playNewEventItem(series.get(i + 1));
    }

    /**
     * Ignores null and the item already playing. Keeps the series list and program type, resets ad
     * state, restarts a running push at 0, reports entry with "27", stops the surface and loads
     * the new detail.
     */
    private void playNewEventItem(SeriesInfoListObject.SeriesInfoListItem item) {
        if (item == null) {
            LogUtils.w("VodPlayerActivity", "playNewEventItem item is null");
            return;
        }
        if (!TextUtils.isEmpty(item.getVideo_id())) {
            if (item.getVideo_id().equals(mProgramId)) {
                LogUtils.i("VodPlayerActivity", "playNewEventItem item is same mProgramId");
                return;
            }
        }

        mAdMediaController.hideAdView();
        if (adHandler != null) {
            adHandler.removeCallbacksAndMessages(null);
        }
        videoNameText.setText(item.getVideo_name());
        mMediaController.setVideoName(item.getVideo_name());
        setExit();
        postUserAction(19, null, 7);
        mProgramId = item.getVideo_id();
        mPlayUrl = null;
        offTime = 0;
        adOffTime = 0;
        mAdProgramId = null;
        currentAdIndex = 0;
        mVideoAdList = null;
        mMediaController.clearAdList();
        playState = STATE.free;
        if (isPushScreenState) {
            processPushScreen(0l);
        }
        postUserAction(1, "27", 0);
        mVideoView.stopPlayback();
        if (isLookBack()) {
            getEventInfo();
        } else {
            getVideoInfo();
        }
    }

    /**
     * An empty URL does nothing. The rate is added only when not "normal", and checkNetWork
     * decides whether and when play() runs.
     */
    private void playVideoProgram(String playUrl, String playToken) {
        if (TextUtils.isEmpty(playUrl)) {
            return;
        }
        Uri uri = Uri.parse(playUrl);
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("accesstoken", Config.access_token);
        builder.appendQueryParameter("programid", mProgramId);
        builder.appendQueryParameter("playtype", "demand");
        builder.appendQueryParameter("protocol", mPlayType == 1 ? "hls" : "http");
        builder.appendQueryParameter("playtoken", playToken);
        builder.appendQueryParameter("verifycode", "" + Config.deviceid);
        if (!"normal".equals(playRate)) {
            builder.appendQueryParameter("rate", playRate);
        }
        mPlayUrl = builder.build().toString();
        LogUtils.d("mPlayUrl:  " + mPlayUrl);
        checkNetWork();
    }

    /**
     * Also needs the event detail. Start and end times are added through TimeHelper, and a
     * logged-out user gets the login remind instead of playback.
     */
    private void playLookBackProgram(String playUrl, String playToken) {
        if (TextUtils.isEmpty(playUrl) || mEventDetail == null) {
            return;
        }
        long start_time = mEventDetail.getStart_time();
        long end_time = mEventDetail.getEnd_time();
        Uri uri = Uri.parse(playUrl);
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("accesstoken", Config.access_token);
        builder.appendQueryParameter("programid", mProgramId);
        builder.appendQueryParameter("playtype", "lookback");
        builder.appendQueryParameter("playtoken", playToken);
        builder.appendQueryParameter("protocol", mPlayType == 1 ? "hls" : "http");
        if (!playRate.equals("normal")) {
            builder.appendQueryParameter("rate", playRate);
        }
        builder.appendQueryParameter("starttime", TimeHelper.getDateTime_d(start_time));
        builder.appendQueryParameter("endtime", TimeHelper.getDateTime_d(end_time));
        builder.appendQueryParameter("verifycode", "" + Config.deviceid);
        mPlayUrl = builder.build().toString();
        LogUtils.d("mPlayUrl:  " + mPlayUrl);
        if (Config.islogin < 1) {
            showRemindFragment(1);
        } else {
            checkNetWork();
        }
    }

    /**
     * NetWorkUtils type 0 shows a toast and the retry remind, 1 to 3 may prompt first, 4 plays at
     * once, and other values do nothing.
     */
    private void checkNetWork() {
        switch (NetWorkUtils.getNetWorkType(this)) {
            case 0:
                Toast.makeText(this, "当前网络不可用！", Toast.LENGTH_SHORT).show();
                showRemindFragment(4);
                break;
            case 1:
            case 2:
            case 3:
                int value = SharedPreferencesManager.getInstance(this,Config.SP_KEY_SET).getValueInt("nonwifiremind", 1);
                final Boolean isRemind = SharedPreferencesManager.getInstance(this,Config.SP_KEY_SET).getValueBoolean("isRemind", false);
                // "nonwifiremind" 1 prompts every time; 0 prompts once and saves "isRemind"; any
                // other value plays without asking.
                if (value == 1 || (value == 0 && !isRemind)) {
                    if (value == 0) {
                        SharedPreferencesManager.getInstance(this, Config.SP_KEY_SET).putValueBoolean("isRemind", true).saveData();
                    }
                    final Dialog dialog = new Dialog(this);
                    View dialogView = LayoutInflater.from(MobileApplication.sApp).inflate(R.layout.dialog_network, null);
                    dialog.setContentView(dialogView);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    TextView msg = (TextView) dialogView.findViewById(R.id.msg);
                    msg.setText(Html.fromHtml("当前正使用数据流量网络，<br>是否继续观看"));
                    // The left button closes the player; the right one plays.
                    dialogView.findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    dialogView.findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VodPlayerActivity.this.play();
                            dialog.dismiss();
                        }
                    });
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                } else {
                    play();
                }
                break;
            case 4:
                play();
                break;
            default:
                break;
        }
    }

    /**
     * The corner shows for every lookback event and for videos whose source is 1 or 2.
     */
    private void showPlaybackCorner() {
        if (isLookBack()) {
            mPlaybackCorner.setVisibility(View.VISIBLE);
        } else {
            if (mVideoDetail != null && (mVideoDetail.getVideo_source() == 1 || mVideoDetail.getVideo_source() == 2)) {
                mPlaybackCorner.setVisibility(View.VISIBLE);
            } else {
                mPlaybackCorner.setVisibility(View.GONE);
            }
        }
    }

    public void play() {
        showPlaybackCorner();
        if (mVideoView.getVisibility() != View.VISIBLE) {
            mVideoView.setVisibility(View.VISIBLE);
        }
        // The previous stream is stopped before the new URI is set.
        mVideoView.stopPlayback(0);
        // 4 for HLS, 3 otherwise
        mVideoView.setVideoURI(Uri.parse(mPlayUrl), mPlayType == 1 ? 4 : 3);
        // Marks are set only when the list is non-empty. Lookback marks span end minus start,
        // offset by start_time; VOD marks span the duration from 0. An earlier program's marks are
        // cleared first.
        mMediaController.setMarkInfo(MarkInfo.none(), 0L, 0L);
        mSeekPreviewHandler.setMarkInfo(null);
        if (isLookBack()) {
            //打点信息
            if (markInfo != null && markInfo.getMark_list() != null && markInfo.getMark_list().size() > 0) {
                mMediaController.setMarkInfo(markInfo, mEventDetail.getEnd_time() - mEventDetail.getStart_time(), mEventDetail.getStart_time());
                mMediaController.setStartTime(mEventDetail.getStart_time());
                mSeekPreviewHandler.setMarkInfo(markInfo);
            }

            mSeekPreviewHandler.setEventDetail(mEventDetail);
            UserActionParam.playstate = 3;
            UserActionParam.event_id = mProgramId;
            if (mEventDetail != null) {
                UserActionParam.id = mEventDetail.chnl_id;
                UserActionParam.start_time = "" + mEventDetail.getStart_time();
            }
        } else {
            //打点信息
            if (markInfo != null && markInfo.getMark_list() != null && markInfo.getMark_list().size() > 0) {
                mMediaController.setMarkInfo(markInfo, mVideoDetail.getDuration(), 0L);
                mSeekPreviewHandler.setMarkInfo(markInfo);
            }

            mSeekPreviewHandler.setVideoDetail(mVideoDetail);
            UserActionParam.playstate = 4;
            UserActionParam.id = mProgramId;
        }
    }

    /**
     * With no rate given, the saved rate is used if still offered, otherwise the first offered
     * one, which is then saved. Example: offered hd and sd with "shd" saved gives hd. A given rate
     * is saved directly, and "normal" and "org" share one label.
     */
    private void setRateButtonText(List<String> _rateList, String rate) {
        if (TextUtils.isEmpty(rate)) {//没有指定码流时
            playRate = "normal";
            rateList = _rateList;
            if (rateList != null && rateList.size() > 0) {
                String lastRate = SharedPreferencesManager.getInstance(this, Config.SP_KEY_SET).
                        getValueString("VOD_LAST_PLAY_RATE");
                LogUtils.d("VodPlayerActivity", "lastRate:" + lastRate);
                if (TextUtils.isEmpty(lastRate) || !rateList.contains(lastRate)) {//解决服务器端更改码流后，历史码流码流已经不存在问题
                    playRate = rateList.get(0);
                    SharedPreferencesManager.getInstance(this, Config.SP_KEY_SET).
                            putValueString("VOD_LAST_PLAY_RATE", playRate).saveData();
                } else {
                    playRate = lastRate;
                }
            }
        } else {
            playRate = rate;
            SharedPreferencesManager.getInstance(this, Config.SP_KEY_SET).
                    putValueString("VOD_LAST_PLAY_RATE", playRate).saveData();
        }
        if ("shd".equals(playRate)) {
            mMediaController.getSwitchRateButton().setText("超清");
        }
        if ("hd".equals(playRate)) {
            mMediaController.getSwitchRateButton().setText("高清");
        }
        if ("sd".equals(playRate)) {
            mMediaController.getSwitchRateButton().setText("标清");
        }
        if ("ld".equals(playRate)) {
            mMediaController.getSwitchRateButton().setText("流畅");
        }
        if ("org".equals(playRate)) {
            mMediaController.getSwitchRateButton().setText("原画");
        }
        if ("normal".equals(playRate)) {
            mMediaController.getSwitchRateButton().setText("原画");
        }

        // Fewer than two rates grey the button and make it unclickable.
        if (rateList == null || rateList.size() == 0 || rateList.size() == 1) {
            mMediaController.getSwitchRateButton().setClickable(false);
            mMediaController.getSwitchRateButton().setTextColor(getResources().getColor(R.color.gray_textcolor));
        } else {
            mMediaController.getSwitchRateButton().setClickable(true);
            mMediaController.getSwitchRateButton().setTextColor(getResources().getColor(R.color.white));
        }
    }

	/**
	 * The same rate is ignored; otherwise the position is saved, the rate set and playback resumed
	 * through resumePlayVideo, and action 12 is posted unless the rate is "normal".
	 */
	private void showRatePopUpWindow(View parentView) {
		if (rateList == null || rateList.size() == 0) {
			return;
		}
		mMediaController.hide();
		final SwitchRateFragment f = SwitchRateFragment.newInstance(rateList, playRate);
		f.setOnSwitchRateListener(new SwitchRateFragment.OnSwitchRateListener() {
			@Override
			public void onSwitch(String rate) {
				if (playRate.equals(rate)) {
					return;
				}
				offTime = mVideoView.getCurrentPosition() / 1000;
				playRate = rate;
				setRateButtonText(rateList, playRate);
				resumePlayVideo();
				if (!"normal".equals(playRate)) {
					postUserAction(12, playRate, 0);
				}
			}
		});
		f.show(getSupportFragmentManager(), "SwitchRateFragment");
	}

	/**
	 * Label fallback runs first. Lookback actions add start, end and channel, sent empty when the
	 * event detail is missing.
	 */
	private void postUserAction(int cmd, String string, int value) {
		LogUtils.d("VodPlayerActivity", "postUserAction:" + cmd + "    video_id: " + mProgramId);
		if (TextUtils.isEmpty(label) || label.equals("0")) {
			if (MobileApplication.sApp.root != null) {
				label = "" + MobileApplication.sApp.root.getId();
			}
		}
		if (isLookBack()) {
			UserActionPoster.getInstance(VodPlayerActivity.this).postLookbackAction(mProgramId, playRate, label, "" + cmd,
					mEventDetail == null ? "" : "" + mEventDetail.getStart_time(), mEventDetail == null ? "" : "" + mEventDetail.getEnd_time(),
					string, "" + value, mEventDetail == null ? "" : mEventDetail.chnl_id);
		} else {
			UserActionPoster.getInstance(VodPlayerActivity.this).postDemandAction(mProgramId, playRate, label, "" + cmd,
					string, "" + value);
		}
	}

	/**
	 * Code "0103" is used for lookback and "0104" for VOD, always with protocol "http".
	 */
	private void postPlayState(int playState) {
		if (isLookBack()) {
			UserActionPoster.getInstance(VodPlayerActivity.this).postPlaystateAction("0103", mProgramId, "" + playState, "http");
		} else {
			UserActionPoster.getInstance(VodPlayerActivity.this).postPlaystateAction("0104", mProgramId, "" + playState, "http");
		}
	}

	/**
	 * Needs a login and a program id, then checks online devices before pushing or asking to stop.
	 */
	private void pushScreenOperation() {
		if (Config.islogin <= 0) {
			showToast("登录才能使用此功能，请先登录！");
			return;
		}
		if (TextUtils.isEmpty(mProgramId)) {
			return;
		}
		OnLineDeviceHelper.CheckDeviceOnline(new OnLineDeviceHelper.OnLineDeviceListenner() {
			@Override
			public void onResult(List<RespDevList.Device> devices) {
				// At least two online devices are needed, with at least one of type "1" or "2";
				// otherwise the push help panel (tag 8) opens.
				if (devices != null && devices.size() >= 2) {
					List<RespDevList.Device> onlineStbDevices = new ArrayList<>();
					for (RespDevList.Device dev : devices) {
						if (dev.device_type.equals("1") || dev.device_type.equals("2")) {
							onlineStbDevices.add(dev);
						}
					}
					if (onlineStbDevices.size() == 0) {
						mMediaController.hide();
						switchFragment(8);
					} else {
						// The push icon is updated now and again after one second.
						mMediaController.show();
						mMediaController.updatePushIcon(false, isPushScreenState);
						mMediaController.postDelayed(new Runnable() {
							@Override
							public void run() {
								mMediaController.updatePushIcon(false, isPushScreenState);
							}
						}, 1000);//同步update ui

						if (isPushScreenState) {
							final MessageDialog dialog = MessageDialog.getInstance(MessageDialog.TYPE_DEFAULT);
							dialog.show(getSupportFragmentManager(), "exitPushScreen");
							// Pending transactions run first so the dialog's views exist before
							// the text is set.
							getSupportFragmentManager().executePendingTransactions();
							dialog.setText("是否结束投屏？", "否", "", "是");
							dialog.setVisible(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
							dialog.setDialogClickListener(new DialogClickListener() {
								@Override
								public void onMessageDialogClick(int id) {
									// BUTTON_RIGHT is the fourth button ("是"); ending the push resets local
									// state before the stop message goes to the box.
									if (id == MessageDialog.BUTTON_RIGHT) {
										Toast.makeText(getApplicationContext(), "结束投屏", Toast.LENGTH_LONG).show();
										exitPushScreenState();
										SendMessage.getInstance(VodPlayerActivity.this).sendControlMessage(10110, -1, 0);//退出投屏
									}
								}
							});
						} else {
							// Starts the push at the current position and posts action 11.
							processPushScreen();//向机顶盒发送投屏请求
							postUserAction(11, null, 0);
						}
					}
				} else {
					mMediaController.hide();
					switchFragment(8);
				}
			}
		});
	}

	/**
	 * While the position is still 0, the pending offTime is sent instead.
	 */
	private void processPushScreen() {
		if (mVideoView.getCurrentPosition() / 1000 == 0) {
			processPushScreen(offTime);
		} else {
			processPushScreen(mVideoView.getCurrentPosition() / 1000);
		}
	}

	/**
	 * Sends a JSON array of one object: "videoid" with type 2, or "eventid" with type 4 for
	 * lookback, plus "offtime"; the program id must be numeric.
	 */
	private void processPushScreen(long offtime) {
		JSONObject param = null;
		try {
			if (!isLookBack()) {
				param = new JSONObject();
				param.put("videoid", Long.parseLong(mProgramId));
				param.put("offtime", offtime);
				JSONArray parameter = new JSONArray();
				parameter.put(param);
				SendMessage.getInstance(VodPlayerActivity.this).sendPushMessage(10102, 2, parameter);
			} else {
				param = new JSONObject();
				param.put("eventid", Long.parseLong(mProgramId));
				param.put("offtime", offtime);
				JSONArray parameter = new JSONArray();
				parameter.put(param);
				SendMessage.getInstance(VodPlayerActivity.this).sendPushMessage(10102, 4, parameter);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mutes only on the first entry, so repeated success broadcasts do not mute again.
	 */
	private void enterPushScreenState() {
		if (!isPushScreenState) {
			mMediaController.setSilentMode();
		}
		isPushScreenState = true;
		mMediaController.updatePushIcon(true, true);
	}

	/**
	 * Does nothing when not pushing; otherwise restores volume and the icon.
	 */
	private void exitPushScreenState() {
		if (!isPushScreenState) {
			return;
		}

		isPushScreenState = false;
		mMediaController.resetVolume();
		mMediaController.updatePushIcon(true, false);//同步update ui
	}

	/**
	 * While pushing, volume keys send +1 or -1 to the TV and are consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (isPushScreenState) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_VOLUME_UP://音量增加
					SendMessage.getInstance(VodPlayerActivity.this).sendControlMessage(10109, -1, 1);
					return true;
				case KeyEvent.KEYCODE_VOLUME_DOWN://音量减少
					SendMessage.getInstance(VodPlayerActivity.this).sendControlMessage(10109, -1, -1);
					return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A purchase remind for a logged-out user becomes the login remind. An existing remind
	 * fragment is reused, and commitAllowingStateLoss lets callbacks arriving after
	 * onSaveInstanceState still show it.
	 */
	private void showRemindFragment(int type) {
        if (type == 3 && !isLogin()) {
            showRemindFragment(1);
            return;
        }
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.remind_fragment_holder);
		remindView.setVisibility(View.VISIBLE);
		RemindFragment fragment;
		if (!(f instanceof RemindFragment)) {
			fragment = RemindFragment.createFragment(type);
		} else {
			fragment = (RemindFragment) f;
			fragment.setType(type);
		}
        fragment.setRemindClickListener(remindListener);

		getSupportFragmentManager().beginTransaction().replace(R.id.remind_fragment_holder, fragment).commitAllowingStateLoss();
	}

    private void showFullScreenRecommend() {
        LogUtils.d("VodPlayerActivity", "showFullScreenRecommend");
        // Playback is paused under the dialog rather than stopped.
        mVideoView.pause();
        // The controller is marked ended before the dialog; the dialog cannot be cancelled, so
        // only BUTTON_CENTER ("确定") leaves, and it finishes the activity.
        mMediaController.hasEnd = true;
        LogUtils.d("VodPlayerActivity", orientation != Configuration.ORIENTATION_PORTRAIT);
        showExitDialog();
    }

    /**
     * The dialog has only the centre button, and its click finishes the activity.
     */
    private void showExitDialog() {
        final MessageDialog dialog = MessageDialog.getInstance(MessageDialog.TYPE_DEFAULT);
        dialog.show(getSupportFragmentManager(), "exitPlayer");
        // Pending transactions run first so the dialog's views exist before the text is set.
        getSupportFragmentManager().executePendingTransactions();
        dialog.setCancelable(false);
        dialog.setText("播放结束，请返回", "", "确定", "");
        dialog.setVisible(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE);
        dialog.setDialogClickListener(new DialogClickListener() {
            @Override
            public void onMessageDialogClick(int id) {
                if (id == MessageDialog.BUTTON_CENTER) {
                    finish();
                }
            }
        });
    }

	/**
	 * Looks up the dialog by its numeric tag and clears the back stack. A new dialog is created
	 * only when none of the same class is showing, so a second tap does not stack another one.
	 */
	public void switchFragment(int fragmentType) {
		DialogFragment f = (DialogFragment) getSupportFragmentManager().findFragmentByTag("" + fragmentType);
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		switch (fragmentType) {
			case 2:
				if (!(f instanceof TVShowFragment)) {
					TVShowFragment fragment = TVShowFragment.newInstance(mProgramId, mSeriesInfoListObject);
					fragment.setOnSeriesItemClickListener(new TVShowFragment.OnSeriesItemClickListener() {
						@Override
						public void onSeriesItemClick(String name, String eventId, String seriesId, int position) {
							playNewEventItem((SeriesInfoListObject.SeriesInfoListItem) mSeriesInfoListObject.getVideo_list().get(position));
						}
					});
					fragment.show(ft, "" + fragmentType);
				}
				break;
			case 3:
				if (!(f instanceof RecomendFragment)) {
					RecomendFragment recomendFragment = RecomendFragment.newInstance(mProgramId, mSeriesInfoListObject);
					recomendFragment.setOnSeriesItemClickListener(new RecomendFragment.OnSeriesItemClickListener() {
						@Override
						public void onPlayVideo(RecommendData.RecommendInfo item) {
							resetProgramData(item.getId(), item.getSeries_id(), item.getType());
							// Choosing from the recommendation panel clears the ended flag so the
							// controller works normally again.
							mMediaController.hasEnd = false;
						}

						@Override
						public void onPlayNewItem(SeriesInfoListObject.SeriesInfoListItem infoItem) {
							playNewEventItem(infoItem);
							mMediaController.hasEnd = false;
						}
					});
					recomendFragment.show(ft, "" + fragmentType);
					break;
				}
				break;
			case 4:
				if (!(f instanceof PortalShareFullScreenDialog)) {
                    if (isLookBack()) {
                        PortalShareFullScreenDialog fragment = PortalShareFullScreenDialog.createDialog(mEventDetail.getDesc(), mEventDetail
                                .getPoster_list().getPostUrl(), mProgramId, mEventDetail.getEvent_name(), mEventDetail.getPoster_list()
                                .getPostUrlBySize("640x338"), 4);

                        fragment.show(getSupportFragmentManager(), "" + fragmentType);
                        isShow = true;
                        break;
                    }
					PortalShareFullScreenDialog fragment = PortalShareFullScreenDialog.createDialog(mVideoDetail.getDesc(), mVideoDetail
							.getPoster_list().getPostUrl(), mProgramId, mVideoDetail.getVideo_name(), mVideoDetail.getPoster_list()
							.getPostUrlBySize("640x338"), 2);

					fragment.show(getSupportFragmentManager(), "" + fragmentType);
					isShow = true;
				}
				break;
			case 6:
				// Same three download paths as mDownloadClickListener, but the choice opens the
				// full-screen DownloadFragment.
				if (!(f instanceof DownloadFragment)) {
					int netWorkType = getNetWorkType(this);
					if (mSeriesInfoListObject != null && mSeriesInfoListObject.getVideo_list() != null && mSeriesInfoListObject.getSeries_num() > 1) {
						DownloadFragment fragment = DownloadFragment.getInstance(isLookBack()?3:98, mSeriesInfoListObject, (ArrayList<String>) rateList, playRate);
						fragment.show(ft, "" + fragmentType);
					}
					else if (rateList != null && rateList.size() > 1) {
						// 单部电影 显示码率选择
						DownloadFragment fragment = DownloadFragment.getInstance(isLookBack()?3:98, mSeriesInfoListObject, (ArrayList<String>) rateList, playRate);
						fragment.show(ft, "" + fragmentType);
					} else {
						int result = LocalDownloadManager.getInstance().downloadMovie(mProgramId, playRate);
						switch (result) {
							case 100:
								Toast.makeText(this, "成功添加至下载列表", Toast.LENGTH_SHORT).show();
								break;
							case 2:
								Toast.makeText(this, "请不要重复下载", Toast.LENGTH_SHORT).show();

								break;
							case 1:
								if (netWorkType == -1) {
									Toast toast = Toast
											.makeText(this, Html.fromHtml("当前网络未连接,<Br>等待连接WiFi网络再下载"), Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								} else if (netWorkType == 2 || netWorkType == 3) {
									Toast toast = Toast
											.makeText(this, Html.fromHtml("当前正使用数据流量,<Br>请连接WiFi网络再下载"), Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
								break;
						}
					}
				}
				break;
			case 7:
				if (!(f instanceof VideoSetFragment)) {
					VideoSetFragment fragment = new VideoSetFragment();
					fragment.show(ft, "" + fragmentType);
				}
				break;
			case 8:
				if (!(f instanceof PushHelpFragment)) {
					PushHelpFragment fragment = new PushHelpFragment();
					fragment.show(ft, "" + fragmentType);
				}
				break;
			case 9:
				// The seek help pauses playback, and its dismiss callback resumes it.
				if (!(f instanceof SeekHelpFragment)) {
					SeekHelpFragment fragment = new SeekHelpFragment();
					fragment.setOnDismissCallback(new SeekHelpFragment.OnDismissCallback() {
						@Override
						public void onDismiss() {
							mMediaController.doPauseResume(false);
						}
					});
					fragment.show(ft, "" + fragmentType);
					mMediaController.pause(false);
				}
				break;
		}
	}

	/**
	 * Puts the loading fragment in the remind holder and shows the holder; the controller is
	 * hidden meanwhile.
	 */
	private void startLoading()
	{
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.remind_fragment_holder);
		remindView.setVisibility(View.VISIBLE);
		mMediaController.hide();

		PlayLoadingFragment fragment;
		if (!(f instanceof PlayLoadingFragment)) {
			fragment = new PlayLoadingFragment();
		} else {
			fragment = (PlayLoadingFragment) f;
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.remind_fragment_holder, fragment).commitAllowingStateLoss();
	}

	/**
	 * Removes only the loading fragment while the holder is visible, so a remind already shown
	 * there stays.
	 */
	private void stopLoading()
	{
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.remind_fragment_holder);
		if (f instanceof PlayLoadingFragment && remindView.getVisibility() == View.VISIBLE) {
			getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
			remindView.setVisibility(View.INVISIBLE);
			mMediaController.hide();
		}
	}

	/**
	 * Shows player, list and comment bar, and clears dataError so rotation works again.
	 */
	private void hideErrorLayout()
	{
		dataError = false;
		findViewById(R.id.player_wrap).setVisibility(View.VISIBLE);
		mListView.setVisibility(View.VISIBLE);
		commentPopView.setVisibility(View.VISIBLE);
		mTopErrorView.setVisibility(View.GONE);
		findViewById(R.id.error_layout_name).setVisibility(View.GONE);
		mStateView.loadingComplete();
	}

	/**
	 * Leaves full screen first, hides the player and comment bar, and shows the message for type 1
	 * data, -1 network or any other value as a server error. Both retry controls call
	 * startLoadData.
	 */
	private void  showErrorLayout(int type)
	{
		if (orientation != Configuration.ORIENTATION_PORTRAIT) {
			mMediaController.exitFullScreen();
		}
		dataError = true;
		mTopErrorView.setVisibility(View.VISIBLE);
		findViewById(R.id.player_wrap).setVisibility(View.GONE);
		commentPopView.setVisibility(View.GONE);
		View view = findViewById(R.id.error_layout_name);
		view.setVisibility(View.VISIBLE);
		mStateView.loadingComplete();

		TextView text = (TextView) findViewById(R.id.error_msg);
		if (type == 1) {//data
			text.setText("数据异常，请稍后重试");
			mStateView.setResources(R.drawable.image_service_exception, "数据异常", true).show();
			if (!dataToast) {
				showToast("数据访问异常");
				dataToast = true;
			}
		} else if (type == -1) {//network
			text.setText("网络未连接，请稍后重试");
			mStateView.setResources(R.drawable.image_network_not_connection, "网络未连接", true).show();
			if (!netToast) {
				showToast("网络未连接，检查网络设置");
				netToast = true;
			}
		} else {
			text.setText("后台返回错误，请稍后重试");//server
			mStateView.setResources(R.drawable.image_server_return_false, "后台返回错误", true).show();
			if (!serverToast) {
				serverToast = true;
				showToast("页面后台返回错误");
			}
		}
		mTopErrorView.findViewById(R.id.error_refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mStateView.showLoadingView();
				startLoadData();
			}
		});

		mStateView.setRefreshListener(new PageStateLayout.RefreshListener() {
			@Override
			public void onRefresh() {
                mStateView.showLoadingView();
				startLoadData();
			}
		});
	}

	///报错
	private void showToast(String msg)
	{
		// Short toasts are centred on the screen.
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	//获取网络类型
	public int getNetWorkType(Context context) {
		// -1 means no active network, 2 mobile, 3 mobile whose extra info equals "cmnet" ignoring
		// case, and ConnectivityManager.TYPE_WIFI (1) Wi-Fi; any other connection type also stays
		// -1.
		int netType = -1;
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo == null) {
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
			netType = ConnectivityManager.TYPE_WIFI;
		}
		return netType;
	}
}
