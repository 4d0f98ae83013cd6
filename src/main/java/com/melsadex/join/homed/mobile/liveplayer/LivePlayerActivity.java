/*
 * Hosts one player screen for a TV channel that runs in one of three modes: live, time-shift or
 * look-back. The mode and its parameters come from the extras that newIntent builds. onCreate
 * reads the extras and builds the views, then getChannelInfo loads the channel and passes through
 * checkLimitAndPlay and setPlay to playLive, playTS or getEventInfo and playLookBack. Each play
 * method builds a tokenised URL, and checkNetWork hands that URL to VideoSurface. Look-back events
 * may carry pre-, mid- and post-roll ads, which play on a separate AdMediaController while
 * playState and currentAdIndex track the sequence. Channel and EPG clicks rewrite the shared
 * fields mPlayMode, mChannelId, mEventId and eventItem, and a push-screen mode mirrors controls to
 * another online device through SendMessage.
 */
package com.melsadex.join.homed.mobile.liveplayer;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.util.ScreenSizeUtils;
import cn.ipanel.android.widget.MergeAdapter;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.OnLineDeviceHelper;
import com.melsadex.join.homed.action.UserActionParam;
import com.melsadex.join.homed.action.UserActionPoster;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.homed.entity.ChannelDetail;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.EventListObject;
import com.melsadex.join.homed.entity.LimitInfo;
import com.melsadex.join.homed.entity.MarkInfo;
import com.melsadex.join.homed.entity.OrderListObject;
import com.melsadex.join.homed.entity.PriceInfoObject;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.RespDevList;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.helper.NetWorkUtils;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.MainActivity;
import com.melsadex.join.homed.mobile.PlayActivityControl;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.RemindFragment;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.liveplayer.adapter.ChannelRecommendAdapter;
import com.melsadex.join.homed.mobile.liveplayer.adapter.EpgAdapter;
import com.melsadex.join.homed.mobile.media.ChannelListPagerInVideoTVFragment;
import com.melsadex.join.homed.mobile.media.ChannelViewPagerInVideoTVFragment;
import com.melsadex.join.homed.mobile.media.EpgActivity;
import com.melsadex.join.homed.mobile.media.EpgListInVideoTVFragment;
import com.melsadex.join.homed.mobile.media.PlayLoadingFragment;
import com.melsadex.join.homed.mobile.message.SendMessage;
import com.melsadex.join.homed.mobile.pay.FeeListActivity;
import com.melsadex.join.homed.mobile.pay.OrderVipActivity;
import com.melsadex.join.homed.mobile.shareapi.QQShareUiListener;
import com.melsadex.join.homed.mobile.utils.LinkTypeUtils;
import com.melsadex.join.homed.mobile.utils.LogUtils;
import com.melsadex.join.homed.mobile.videoviewfragment.ChannelSwitchFragment;
import com.melsadex.join.homed.mobile.videoviewfragment.PortalShareFullScreenDialog;
import com.melsadex.join.homed.mobile.videoviewfragment.PushHelpFragment;
import com.melsadex.join.homed.mobile.videoviewfragment.SwitchRateFragment;
import com.melsadex.join.homed.mobile.widget.AdMediaController;
import com.melsadex.join.homed.mobile.widget.LiveMediaController;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.homed.mobile.widget.NoHscrollPager;
import com.melsadex.join.homed.mobile.widget.OnItemClickListener;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.mobile.widget.SeekPreviewHandler;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.utils.ImageLoader;
import com.melsadex.join.homed.utils.SharedPreferencesManager;
import com.melsadex.join.homed.utils.ToastUtils;
import com.melsadex.join.homed.widget.DialogClickListener;
import com.melsadex.join.homed.widget.Sensor.ChangeOrintationLisenner;
import com.melsadex.join.homed.widget.Sensor.OrientationSensorListener;
import com.melsadex.join.homed.widget.UnderLinePageIndicator;
import com.melsadex.join.mediaplayer.IMediaPlayer;
import com.melsadex.join.mediaplayer.VideoSurface;
import com.melsadex.join.mobile.application.MobileApplication;
import com.melsadex.join.protocol.a7.ServiceHelper;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the activity under this route path, so it can be opened by path as well as through the
 * static starters below. Either way, the extras must follow the EXTRA_ keys that initIntentData
 * reads.
 */
@Route(path = "/activity/channel/v2/player")
public class LivePlayerActivity extends BaseActivity {
    private static final String TAG = "LivePlayerActivity";

    /**
     * These two values are used only as fragment tags, converted to strings. onShowChannelList and
     * pushScreen look up an already shown dialog by its tag so that a second copy is not stacked
     * on top of it.
     */
    private static final int FRAGMENT_CHANNEL = 2;
    private static final int FRAGMENT_PUSH_HELP = 3;
    // page mState
    private static final int TYPE_NO_DATA = 1;
    /**
     * These match the literal codes passed to showErrorLayout: 1 selects the data-exception page,
     * -1 the no-network page, and any other value, including 0, the server-error page.
     */
    private static final int TYPE_SERVER_RETURN_FALSE = 0;
    private static final int TYPE_NOT_NET = -1;

    /**
     * Intent keys written by newIntent and read back in initIntentData. EXTRA_SEEK_TIME is written
     * as a String even though the starters take a long, so it must be read back with
     * getStringExtra.
     */
    public static final String EXTRA_PLAY_MODE = "EXTRA_PLAY_MODE";
    public static final String EXTRA_CHANNEL_ID = "EXTRA_CHANNEL_ID";
    public static final String EXTRA_EVENT_START_TIME = "EXTRA_EVENT_START_TIME";
    public static final String EXTRA_EVENT_END_TIME = "EXTRA_EVENT_END_TIME";
    public static final String EXTRA_EVENT_ID = "EXTRA_EVENT_ID";
    public static final String EXTRA_SEEK_TIME = "EXTRA_SEEK_TIME";
    public static final String EXTRA_SHIFT_TYPE = "EXTRA_SHIFT_TYPE";
    public static final String EXTRA_LABEL_PARAM = "EXTRA_LABEL_PARAM";
    public static final String EXTRA_ACTION_PARAM = "EXTRA_ACTION_PARAM";
    /**
     * Values of mPlayMode. Parts of this class, and the flags passed to SeekPreviewHandler and
     * EpgAdapter, compare against the bare literals 1, 2 and 3, so these numbers must not change.
     */
    public static final int PLAY_MODE_TV_LIVE = 1;
    public static final int PLAY_MODE_TV_LOOK_BACK = 2;
    public static final int PLAY_MODE_TV_TS = 3;

    /**
     * Live mode needs only the channel id. The empty event arguments and zero times are discarded
     * by newIntent because it stores event data only for the other two modes.
     */
    public static void startActivityForLive(Context context, String channelId, String labelParam, long actionParam) {
        Intent intent = newIntent(context, PLAY_MODE_TV_LIVE, channelId, "", "", "", 0, 0, labelParam, actionParam);
        context.startActivity(intent);
    }

    /**
     * The "0" end time is passed but never stored, because newIntent writes the end time only for
     * time-shift. A look-back intent therefore carries the channel, the event id and the start
     * time, plus the analytics extras.
     */
    public static void startActivityForLookBack(Context context, String channelId, String eventId,
                                                String eventStartTime, String labelParam, long actionParam) {
        Intent intent = newIntent(context, PLAY_MODE_TV_LOOK_BACK, channelId, eventId,
                eventStartTime, "0", 0, 0, labelParam, actionParam);
        context.startActivity(intent);
    }

    /**
     * Time-shift is the only mode whose intent stores the end time, the shift type and the seek
     * offset. seekTime is in seconds from the start of the stream: onPrepared multiplies it by
     * 1000 and adds the player's start time before seeking.
     */
    public static void startActivityForTVTS(Context context, String channelId, String eventId,
                                            String eventStartTime, String eventEndTime, int shiftType,
                                            long seekTime, String labelParam, long actionParam) {
        Intent intent = newIntent(context, PLAY_MODE_TV_TS, channelId, eventId,
                eventStartTime, eventEndTime, shiftType, seekTime, labelParam, actionParam);
        context.startActivity(intent);
    }

    public static Intent newIntent(Context context, int type, String channelId, String eventId, String eventStartTime, String eventEndTime,
                                   int shiftType, long seekTime, String labelParam, long actionParam) {
        Intent intent = new Intent(context, LivePlayerActivity.class);
        intent.putExtra(EXTRA_PLAY_MODE, type);
        intent.putExtra(EXTRA_CHANNEL_ID, channelId);
        // Event id and start time are stored for look-back and time-shift only. For a live intent
        // initIntentData therefore reads mEventId and mEventStartTime as null, and updateEpgList
        // then falls back to its own default start.
        if (type == PLAY_MODE_TV_TS || type == PLAY_MODE_TV_LOOK_BACK) {
            intent.putExtra(EXTRA_EVENT_ID, eventId);
            intent.putExtra(EXTRA_EVENT_START_TIME, eventStartTime);
        }
        if (type == PLAY_MODE_TV_TS) {
            intent.putExtra(EXTRA_EVENT_END_TIME, eventEndTime);
            intent.putExtra(EXTRA_SHIFT_TYPE, shiftType);
            // The long is turned into a String here because initIntentData reads this key with
            // getStringExtra. For example, a seekTime of 90 is stored as "90".
            intent.putExtra(EXTRA_SEEK_TIME, "" + seekTime);
        }
        intent.putExtra(EXTRA_LABEL_PARAM, labelParam);
        intent.putExtra(EXTRA_ACTION_PARAM, actionParam);
        return intent;
    }

    /**
     * Player for the main programme. Ads play in a separate player owned by mAdMediaController.
     * playAd hides this view while an ad runs, and checkNetWork makes it visible again before the
     * programme restarts.
     */
    VideoSurface mVideoView;

    LiveMediaController mMediaController;
    AdMediaController mAdMediaController;
    View mPlaybackCorner, mLoadingView;

    View videoWrap;

    /**
     * Created once in initEvent. Each play method hands it the current channel or event, so seek
     * previews and marks follow whatever is playing.
     */
    SeekPreviewHandler mSeekPreviewHandler;

    View mTopErrorView;
    PageStateLayout mStateView;

    /**
     * Container shared by PlayLoadingFragment and RemindFragment. While it is visible, adHandler
     * drops its countdown ticks and the recommendation and channel clicks hide it before switching
     * channel.
     */
    View remindView;

    /**
     * adjustVideoView, showErrorLayout, the ad full-screen callback and the sensor listener read
     * this value to size both players and to decide whether to enter or leave full screen.
     */
    private int orientation = 1; // 0:横屏，1:竖屏
    private SensorManager sm;
    private Sensor sensor;
    private OrientationSensorListener orientationSensorListener;

    // channel info views
    TextView mChannelNameText, mFavoriteText;
    ImageView mChannelPoster, mFavoriteIcon;
    MergeAdapter mergeAdapter;
    ListView mListView;

    /**
     * Holds the raw address from the channel or event first. After a play method appends its query
     * it holds the full URL that checkNetWork, and the mobile-network reminder's confirm button,
     * pass to setVideoURI.
     */
    private String mPlayUrl;
    private int mPlayMode = 1;
    private String mChannelId;
    /**
     * Last channel response. It is null until the first successful load, and postUserAction and
     * several click handlers rely on that to do nothing before data exists.
     */
    private ChannelDetail mChannelDetail;
    private String mEventId;

    /**
     * Look-back event detail from getEventInfo. playLookBack, initAdPlayer and onPlayEnd read it,
     * so look-back playback always goes through getEventInfo first.
     */
    private EventDetail mEventDetail;
    /**
     * Current EPG row. In live and time-shift it is the row with status "0"; in look-back it is
     * the row whose id equals mEventId. goTSPlay, processPushScreen and the analytics calls depend
     * on it being set.
     */
    private EventListObject.EventListItem eventItem;

    /**
     * Label sent with analytics and the ad request. postUserAction replaces an empty or "0" value
     * with the id of MobileApplication's root, when that root exists.
     */
    private String label;

    /**
     * Set after the look-back limit dialog has been shown. It stops a following 404 from the
     * player from also showing the deleted-resource toast.
     */
    private boolean backLimit = false;
    /**
     * Seconds by which the device clock is ahead of the server clock, measured once in
     * getTimeDelay. For example, a device time of 1000 and a server utc of 990 give 10.
     */
    private long TimeDelay;
    /**
     * Current bitrate key. The play methods add a rate parameter only when it is neither "normal"
     * nor "org", so those two values mean the stream's default.
     */
    private String playRate = "normal";
    private List<String> rateList = null;

    /**
     * mTvTsUrl is the first time-shift address of a channel with is_tstv 1 and null otherwise.
     * playTS shows a tip and refuses to play when it is empty.
     */
    private String playToken, mTvTsUrl;
    private int shiftType = 1;
    /**
     * Last time-shift restriction found by checkLimitAndPlay for device type "3" or "0". goTSPlay
     * refuses a shift inside its window, and playTS uses its end time when building a one-key
     * shift.
     */
    private LimitInfo.Limit_list ts_limit_list;
    /**
     * Becomes true when goTSPlay moves from live into time-shift. playTS then takes the playback
     * window from eventItem instead of the intent times, and processPushScreen sends the full
     * stream window.
     */
    private boolean oneKeyShift = false;
    /**
     * Toggled on each 404 reported by the player. A time-shift 404 while it is true falls back to
     * live once and clears it. The next 404 only sets it again, with no toast.
     */
    private boolean toLive = true;
    private String mEventStartTime, mEventEndTime, seekTime = "0";
    private int mPlayType = 0; // 0代表 http,1代表hls
    /**
     * Look-back resume position in seconds. It is saved on pause, before a rate switch or before a
     * mid-roll ad, applied once in onPrepared and then reset to 0.
     */
    private long offTime;

    private  Boolean isFavorite = false;
    /**
     * True only between a successful push broadcast and its end. While true, seeks, pause, start,
     * volume changes and volume keys are forwarded to the other device.
     */
    private boolean isPushScreenState = false;
    // 一些统计：有数据后才发送播控进入退出动作
    private boolean actioncollect = false;
    // 进入action
    private long action_param = -1;

    /**
     * Set when FeeListActivity is opened from the purchase reminder. The next onResume reloads the
     * whole channel instead of resuming, then clears it.
     */
    private boolean jumpToBuyPage = false;

    /**
     * Starts as free. It becomes an ad_ state in getAdDetail and movie in onPrepared, and returns
     * to free after the post-roll. onResume and handleGetAdList branch on it.
     */
    private STATE playState = STATE.free;
    /**
     * Id of the ad being played. onResume and handleGetAdList use it to fetch the same ad again
     * after an interruption.
     */
    private String mAdProgramId = null;
    /**
     * Taken from the ad list response. It decides whether the skip button skips straight away or
     * opens OrderVipActivity, and whether the VIP badge is shown.
     */
    private boolean is_vip = false;

    /**
     * Index into mVideoAdList.list of the ad now playing or about to play. hasNextAd and
     * onAdComplete advance it within a block.
     */
    private int currentAdIndex = 0;

    private int[] adDurationList = new int[]{0, 0, 0};//0,开始广告,1,中间广告,2,结束广告 的总时长
    /**
     * Seconds into the current ad when it was interrupted by onPause or the skip button. The ad
     * callback's onPrepared seeks there, then clears it.
     */
    private long adOffTime = 0;

    /**
     * Index into the current ad's urls array. getAdDetail and updateAdInfo reset it, and message 2
     * of adHandler advances it.
     */
    private int currentUrlsIndex = 0;

    /**
     * Drives the skip-ad label about once per second. Message 0 ticks while at least 2 seconds of
     * the current ad file remain. At 1 second left it hands over to message 4, 3 or 1 depending on
     * the remaining block total, so the label counts down to 0 before message 1 completes the ad.
     * Message 2 steps through the ad's detail URLs on their url_times delays.
     */
    private Handler adHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            long totalSecond;
            switch (msg.what) {
                case 0:
                case 3:
                case 4:
                case 1:

                    // While a reminder or loading overlay covers the player the tick is dropped
                    // and nothing is re-posted, so the countdown stays stopped until the ad
                    // callback's onPrepared posts message 0 again.
                    if (remindView.getVisibility() == View.VISIBLE) return;

                    // The total of the block that is playing, from adDurationList. Outside an ad
                    // block it is 0, which makes lastSecond negative.
                    if (playState == STATE.ad_before)
                        totalSecond = adDurationList[0];
                    else if (playState == STATE.ad_middle)
                        totalSecond = adDurationList[1];
                    else if (playState == STATE.ad_after)
                        totalSecond = adDurationList[2];
                    else totalSecond = 0;
                    // Remaining seconds of the whole block as shown on the label. For example, a
                    // 30 s block, 12 s into its first ad, shows 18.
                    long lastSecond = totalSecond - mAdMediaController.getPlayer().getCurrentPosition() / 1000;

                    // A duration of -1 is treated as 0. That makes s 0, and message 0 then posts
                    // no follow-up, so the countdown halts.
                    long duration = mAdMediaController.getPlayer().getDuration();
                    if (duration == -1)
                        duration = 0;
                    // Seconds left in the current ad file alone, never below 0. It selects between
                    // normal ticking and the hand-over at the last second.
                    long s = Math.max(0, (duration / 1000 - mAdMediaController.getPlayer().getCurrentPosition() / 1000));
                    // Message 1 is the last step. It shows lastSecond - 1 and calls onAdComplete,
                    // which plays the next ad of the block or ends the block.
                    if (msg.what == 1) {
                        mAdMediaController.getTimeButton().setText(getResources().getString(R.string.pass_ad, (lastSecond - 1) + ""));
                        onAdComplete();
                    } else if (msg.what == 3) {
                        LogUtils.d(TAG, "lastSecond: " + lastSecond);
                        mAdMediaController.getTimeButton().setText(getResources().getString(R.string.pass_ad, "0"));
                        adHandler.sendEmptyMessageDelayed(1, 1000);
                    } else if (msg.what == 4) {
                        mAdMediaController.getTimeButton().setText(getResources().getString(R.string.pass_ad, "1"));
                        adHandler.sendEmptyMessageDelayed(3, 1000);
                    } else if (msg.what == 0) {
                        // Worked case: a lone 10 s ad at position 9 s gives s 1 and lastSecond 1,
                        // so message 3 follows. It shows "0", and one second later message 1 ends
                        // the ad. With lastSecond 2, message 4 shows "1" first.
                        if (s >= 2) {
                            mAdMediaController.getTimeButton().setText(getResources().getString(R.string.pass_ad, lastSecond + ""));
                            adHandler.sendEmptyMessageDelayed(0, 1000);
                        } else if (s == 1) {
                            mAdMediaController.getTimeButton().setText(getResources().getString(R.string.pass_ad, lastSecond + ""));
                            LogUtils.d(TAG, "lastSecond: " + lastSecond);
                            if (lastSecond == 1) adHandler.sendEmptyMessageDelayed(3, 1000);
                            else if (lastSecond == 2) adHandler.sendEmptyMessageDelayed(4, 1000);
                            else adHandler.sendEmptyMessageDelayed(1, 1000);
                        }
                    }

                    break;
                // Rotates the detail link. The next delay comes from url_times at the new index,
                // and rotation stops once the index passes the last URL.
                case 2:
                    currentUrlsIndex++;
                    if (mVideoAdList.list.get(currentAdIndex).urls != null && currentUrlsIndex < mVideoAdList.list.get(currentAdIndex).urls.length) {
                        adHandler.sendEmptyMessageDelayed(2, mVideoAdList.list.get(currentAdIndex).url_times[currentUrlsIndex]);
                    }
                    break;

            }
        }
    };


    /**
     * movie is the main programme. The ad_ values name the block that is running. free is the
     * state before anything has played and after a post-roll finishes.
     */
    private enum STATE {
        movie, ad_before, ad_middle, ad_after, free
    }

    /**
     * Marks parsed from the event's mark_info in getEventInfo, or null when there are none or
     * parsing failed. playLookBack passes them to the controller and the seek preview.
     */
    private MarkInfo markInfo;
    /**
     * Ad list for the current look-back event. The accessors in this class assume it has been set
     * by getAdListByProgramId before any ad state is entered.
     */
    AdListResp mVideoAdList;


    /**
     * Handles the reminder overlay's buttons by type. 1 opens login in a new task, 2 plays past
     * the mobile-network warning, 3 looks up prices for purchase, 4 retries the channel load, and
     * 6 skips the rest of the current ad block.
     */
    RemindFragment.RemindClickListener remindListener = new RemindFragment.RemindClickListener() {
        @Override
        public void onSureButtonClick(int note_type) {
            mMediaController.hide();
            switch (note_type) {
                case 1:
                    // 显示登录弹出对话框
                    Intent intent = new Intent(LivePlayerActivity.this, LoginActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK starts login outside this task. This activity stays
                    // underneath, and its onResume restarts playback when the user returns.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
                case 2:
                    remindView.setVisibility(View.GONE);
                    if (mVideoView != null) {
                        mVideoView.stopPlayback();
                    }
                    // Plays the already built mPlayUrl, the same call checkNetWork makes when no
                    // reminder is needed, and then records the play parameters.
                    mVideoView.setVideoURI(Uri.parse(mPlayUrl), getPlayType());
                    updateUserActionParams();
                    break;
                // Prices are looked up by channel id with type "1" in live mode, and by event id
                // with type "3" otherwise. A successful reply opens FeeListActivity and sets
                // jumpToBuyPage so that onResume reloads the channel.
                case 3:
                    //订购当前频道或当前节目
                    APIManager.getInstance().getPriceInfo(mPlayMode == PLAY_MODE_TV_LIVE ? mChannelId : mEventId,
                            mPlayMode == PLAY_MODE_TV_LIVE ? "1" : "3", new JSONApiHelper.StringResponseListener() {
                                @Override
                                public void onResponse(String content) {
                                    if (TextUtils.isEmpty(content)) {
                                        showToast("获取套餐信息失败");
                                        return;
                                    }
                                    Gson gson = new GsonBuilder().create();
                                    PriceInfoObject resp = gson.fromJson(content, PriceInfoObject.class);
                                    if (resp == null || resp.ret != 0) {
                                        showToast("未获取到套餐信息");
                                        return;
                                    }
                                    Intent i = new Intent(LivePlayerActivity.this, FeeListActivity.class);
                                    i.putExtra("pay_response", resp);
                                    i.putExtra("vodid", mEventId);
                                    i.putExtra("type", 0);
                                    i.putExtra("name", mChannelDetail.getChnl_name());
                                    startActivity(i);
                                    jumpToBuyPage = true;
                                }
                            });
                    break;
                case 4:
                    getChannelInfo();
                    break;
                // Moves currentAdIndex to the last ad of the current block, so onAdComplete finds
                // no next ad and ends the block.
                case 6:
                    while (hasNextAd(playState))
                        currentAdIndex++;
                    onAdComplete();
                    break;
            }
        }

        @Override
        public void onCancelButtonClick(int type) {
            // 取消按钮
            remindView.setVisibility(View.GONE);
            // Cancelling type 6 resumes the ad. The label is restored from the saved adOffTime;
            // for example, a 30 s block interrupted at 8 s shows 22. The ad is then fetched again,
            // and its onPrepared seeks back to adOffTime.
            if (type == 6) {
                if (adOffTime != 0L) {
                    long totalSecond;
                    if (playState == STATE.ad_before)
                        totalSecond = adDurationList[0];
                    else if (playState == STATE.ad_middle)
                        totalSecond = adDurationList[1];
                    else if (playState == STATE.ad_after)
                        totalSecond = adDurationList[2];
                    else totalSecond = 0;

                    long lastSecond = totalSecond - adOffTime;
                    mAdMediaController.getTimeButton().setText(getResources().getString(R.string.pass_ad, "" + lastSecond));
                }
                String adId = mVideoAdList.list.get(currentAdIndex).adid;
                getAdDetail(playState, adId);
            }
        }
    };

    /**
     * The order of calls matters. initIntentData must run before initEvent, because initEvent
     * builds SeekPreviewHandler from mPlayMode. initVideoView and initEvent need the views found
     * in initView. getChannelInfo starts the load chain, and getTimeDelay runs alongside it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Other player activities are finished before this one registers itself, and onDestroy
        // removes it again.
        PlayActivityControl.finishAll();
        PlayActivityControl.addActivity(this);
        PlayActivityControl.stopMusic();
        setContentView(R.layout.channel_activity_live_player);
        initIntentData();
        orientation = 1;
        sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        orientationSensorListener = new OrientationSensorListener(changeOrientationListener);
        // Protocol preference: 1 selects hls and any other value selects http, through
        // getPlayProtocol and getPlayType.
        mPlayType = SharedPreferencesManager.getInstance(this, Config.SP_KEY_SET).getValueInt("playstyles", 0);
        initView();
        initVideoView();
        initEvent();
        startLoading();
        getChannelInfo();
        getTimeDelay();
    }

    /**
     * Re-registers the sensor listener and push receiver that onPause removes. Playback then
     * restarts, because onPause stopped the player: an interrupted ad is fetched again, the
     * programme replays in its mode, or a return from the purchase page reloads the whole channel.
     */
    @Override
    protected void onResume() {
        LogUtils.d(TAG, "onResume");
        super.onResume();
        UserActionParam.isplay = true;

        // Posts the entry action again with the original action_param on every resume.
        // postUserAction sends nothing until mChannelDetail has been loaded.
        if (action_param != -1)
            postUserAction(1, "" + action_param, 0);
        // Without channel data, or in an event mode without eventItem, the entry action counts as
        // not sent, so the next successful getChannelInfo posts it.
        if (mChannelDetail == null)
            actioncollect = false;
        if (mPlayMode != 1) {
            if (eventItem == null)
                actioncollect = false;
        }

        // The listener feeds changeOrientationListener and the receiver feeds
        // mPushScreenSuccessReceiver. Both are active only between onResume and onPause.
        sm.registerListener(orientationSensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mPushScreenSuccessReceiver, new IntentFilter("com.melsadex.mobile.action.pushscreen"));

        if (jumpToBuyPage) {
            LogUtils.d(TAG, "从订购页面回来");
            startLoading();
            getChannelInfo();
            jumpToBuyPage = false;
            return;
        }
        // Each path rebuilds the URL from the current fields. The position saved in onPause is
        // applied on prepare: offTime for look-back, seekTime for time-shift.
        if (playState == STATE.ad_after || playState == STATE.ad_middle || playState == STATE.ad_before) {
            getAdDetail(playState, mAdProgramId);
        } else if (playState == STATE.movie) {
            if (mPlayMode == PLAY_MODE_TV_LIVE) {
                LogUtils.d(TAG, "继续播放直播");
                playLive();
            } else if (mPlayMode == PLAY_MODE_TV_TS) {
                LogUtils.d(TAG, "继续播放时移");
                playTS();
            } else if (mPlayMode == PLAY_MODE_TV_LOOK_BACK) {
                LogUtils.d(TAG, "继续播放回看");
                playLookBack();
            }
        }
    }

    /**
     * Saves the position so that onResume can rebuild playback. This uses a local offTime that
     * shadows the field; the field is assigned only at the end, and only when it is still 0.
     */
    @Override
    protected void onPause() {
        long offTime = 0L;
        // Time-shift saves seekTime as seconds from the stream start. For example, a present time
        // of 1,090,000 ms against a start of 1,000,000 ms gives "90".
        if (mPlayMode == PLAY_MODE_TV_TS) {
            seekTime = "" + (mVideoView.getPresentTime() - mVideoView.getStartTime()) / 1000;
        }
        if (mPlayMode == PLAY_MODE_TV_LOOK_BACK) {
            // During an ad, the programme resumes at the ad's insert time. For example, a mid-roll
            // with insert_time "600" resumes the event at 600 s, and the position inside the ad
            // goes to adOffTime unless one is already saved.
            if (playState != STATE.movie && mVideoAdList != null && mVideoAdList.list != null && mVideoAdList.list.size() > currentAdIndex) {
                offTime = Integer.parseInt(mVideoAdList.list.get(currentAdIndex).insert_time);
                if (mAdMediaController.getPlayer() != null) {
                    if (adOffTime == 0) {
                        adOffTime = mAdMediaController.getPlayer().getCurrentPosition() / 1000;
                    }

                }
            } else {
                offTime = mVideoView.getCurrentPosition() / 1000;
            }
            // Only set when no position is pending, so an offset saved earlier, for example by
            // onPlayAd, survives the pause.
            if (this.offTime == 0L)
                this.offTime = offTime;
        }
        // Playback is stopped on every pause, so onResume always starts from a fresh setVideoURI
        // or ad fetch.
        mVideoView.stopPlayback(0);
        UserActionParam.resetPlayData();
        postUserAction(19, null, 7);
        sm.unregisterListener(orientationSensorListener);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPushScreenSuccessReceiver);
        // Leaving the screen during a push sends the same 10110 control message as the confirmed
        // end-of-push dialog, then the local push state is cleared.
        if (isPushScreenState) {//退后台结束投屏
            SendMessage.getInstance(this).sendControlMessage(10110L,
                    -1, 0);
        }
        exitPushScreenState();
        // Clears every pending countdown and URL-rotation message, so none can fire against a
        // stopped ad player. The ad's onPrepared restarts the countdown.
        adHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    /**
     * A locked controller swallows back entirely, and the controller may also consume it.
     * Otherwise the activity finishes normally.
     */
    @Override
    public void onBackPressed() {
        if (mMediaController.isLocking()) return;
        if (mMediaController.handlerBackPressed()) return;
        // The extra defaults to true, so only callers that explicitly set home=false get
        // MainActivity started as a fresh, cleared task behind the finishing player.
        if (!getIntent().getBooleanExtra("home", true)) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d(TAG, "onActivityResult");
        // Request codes 10103 and 10104 are forwarded to the Tencent SDK's result handler with a
        // QQShareUiListener. Every result still reaches the superclass.
        if (requestCode == 10103 || requestCode == 10104) {
            Tencent.onActivityResultData(requestCode, resultCode, data, new QQShareUiListener());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
        PlayActivityControl.removeActivity(LivePlayerActivity.this);
        super.onDestroy();
    }

    /**
     * Missing extras become null for the strings, 1 for the mode, 0 for the shift type and -1 for
     * action_param. A live intent therefore leaves seekTime null, which onPrepared tolerates
     * through its isEmpty check.
     */
    private void initIntentData() {
        mPlayMode = getIntent().getIntExtra(EXTRA_PLAY_MODE, 1);
        mChannelId = getIntent().getStringExtra(EXTRA_CHANNEL_ID);
        mEventId = getIntent().getStringExtra(EXTRA_EVENT_ID);
        mEventStartTime = getIntent().getStringExtra(EXTRA_EVENT_START_TIME);
        mEventEndTime = getIntent().getStringExtra(EXTRA_EVENT_END_TIME);
        seekTime = getIntent().getStringExtra(EXTRA_SEEK_TIME);
        shiftType = getIntent().getIntExtra(EXTRA_SHIFT_TYPE, 0);
        label = getIntent().getStringExtra(EXTRA_LABEL_PARAM);
        action_param = getIntent().getLongExtra(EXTRA_ACTION_PARAM, -1);
    }

    /**
     * Finds all views once, links the main controller to the video surface and loading view, and
     * hides the ad controller until an ad plays.
     */
    private void initView() {
        videoWrap = findViewById(R.id.player_wrap);
        mVideoView = (VideoSurface) findViewById(R.id.channel_player_videoSurface);
        mLoadingView = findViewById(R.id.player_loading_view);
        mMediaController = (LiveMediaController) findViewById(R.id.channel_player_media_controller);
        mVideoView.setMediaController(mMediaController);
        mMediaController.setLoadingView(mLoadingView);
        mChannelNameText = (TextView) findViewById(R.id.channel_tv_name);
        mFavoriteIcon = (ImageView) findViewById(R.id.channel_tv_favorite_icon);
        mFavoriteText = (TextView) findViewById(R.id.channel_tv_favorite_text);
        mChannelPoster = (ImageView) findViewById(R.id.channel_img_poster);
        mListView = (ListView) findViewById(R.id.channel_liveView);
        mStateView = (PageStateLayout) findViewById(R.id.page_state);
        remindView = findViewById(R.id.remind_fragment_holder);
        mPlaybackCorner = findViewById(R.id.img_playback_corner);

        mAdMediaController = (AdMediaController) findViewById(R.id.ad_media_controller);
        mAdMediaController.setVisibility(View.GONE);

        mTopErrorView = findViewById(R.id.error_layout);

        // The portrait wrapper is 0.5625 (9/16) of the shorter screen side tall. For example, a
        // 1080 x 1920 screen gives 1080 * 0.5625 = 607 px.
        ViewGroup.LayoutParams lp = videoWrap.getLayoutParams();
        int referenceSize = Math.min(ScreenSizeUtils.reBuildInstance(this).getScreenHeight(),
                ScreenSizeUtils.reBuildInstance(this).getScreenWidth());
        lp.height = (int) (referenceSize * 0.5625);
        videoWrap.setLayoutParams(lp);

        adjustVideoView();
    }

    /**
     * Wires the main player's prepare, completion and error callbacks. Every mode's playback
     * passes through these.
     */
    private void initVideoView() {
        mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                LogUtils.i(TAG, "onPrepared");
                // Setting movie here is what tells onResume and handleGetAdList that the
                // programme, not an ad, was last playing.
                playState = STATE.movie;
                mVideoView.start();
                stopLoading();
                // Applies the saved time-shift offset. For example, seekTime "90" with a start
                // time of 1,000,000 ms targets 1,090,000 ms. The seek is skipped when the target
                // is not before the player's end time.
                if (mPlayMode == PLAY_MODE_TV_TS && !TextUtils.isEmpty(seekTime)) {
                    long time = Long.parseLong(seekTime) * 1000 + mVideoView.getStartTime();
                    LogUtils.d("TS seekTo:" + TimeHelper.getDateTimeString_c(time / 1000));
                    if (time < mVideoView.getEndTime()) {
                        mVideoView.seekTo(Long.parseLong(seekTime) * 1000 + mVideoView.getStartTime());
                    }

                }
                // The look-back resume offset is applied once and then cleared, so later prepares,
                // such as a rate switch without a new offset, start at the beginning.
                if (mPlayMode == PLAY_MODE_TV_LOOK_BACK) {
                    if (offTime > 0) {
                        mVideoView.seekTo(offTime * 1000);
                    }
                    offTime = 0;
                }
                mMediaController.show();
                // Reports state 0 when the stream is ready. The error listener reports 9 on
                // failure.
                postPlayState(0);
            }
        });

        mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                LogUtils.i(TAG, "onCompletion");
                onPlayEnd();
            }
        });

        // Always returns true, so the error counts as handled here. Each branch decides whether to
        // reload, fall back to live, or only notify.
        mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                LogUtils.e(TAG, "onError toLive: " + toLive);
                LogUtils.e(TAG, "onError what: " + what + "-extra:" + extra);
                postPlayState(9);
                // In live mode this what/extra pair stops playback and reloads the channel from
                // scratch through getChannelInfo.
                if (what == 5225 && extra == 2222 && mPlayMode == 1) {
                    LogUtils.e("解码器已崩溃,播放器将重新打开，请稍后");
                    mVideoView.stopPlayback();
                    getChannelInfo();
                } else if (extra == 404) {
                    LogUtils.e("error:404-播放地址错误");
                    // With toLive set, a time-shift 404 switches to live and rebuilds the URL from
                    // the loaded mChannelDetail. Other modes toast unless the look-back limit
                    // dialog was shown.
                    if (toLive) {
                        // 时移地址不存在时切回直播
                        if (mPlayMode == PLAY_MODE_TV_TS) {
                            toLive = false;
                            mPlayMode = PLAY_MODE_TV_LIVE;
                            LogUtils.i(TAG, "追上直播");
                            playLive();
                        } else {
                            if (!backLimit)
                                Toast.makeText(LivePlayerActivity.this, "资源已被删除", Toast.LENGTH_SHORT).show();

                        }
                    } else {
                        toLive = true;
                    }
                } else if (extra == 401) {
                    LogUtils.e(TAG, "error:401--鉴权失败");
                } else {
                    Toast.makeText(LivePlayerActivity.this, "播放异常【" + what + ":" + extra + "】", Toast.LENGTH_SHORT).show();
                }
                // Checked separately from the chain above. When extra is 0 and getNetWorkType
                // reports 0, the retry reminder (type 4) is shown as well.
                if (extra == 0) {
                    int netState = NetWorkUtils.getNetWorkType(LivePlayerActivity.this);
                    if (netState == 0)
                        showRemindFragment(4);
                }
                return true;
            }
        });
    }

    /**
     * Binds the error page's back button, the favourite button, every main-controller event and
     * every ad-controller event. It runs once from onCreate.
     */
    private void initEvent() {
        mTopErrorView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.channel_favorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favoriteOperation();
            }
        });

        mMediaController.setMediaControllerEventListener(new LiveMediaController.MediaControllerEventListener() {
            @Override
            public void goTSPlay(long _seekTime) {
                if (mChannelDetail.getIs_tstv() == 1 && eventItem != null) {
                    LogUtils.d(TAG, "goTSPlay _seekTime:" + _seekTime);
                    // Posted before mPlayMode changes, so the action is reported against the mode
                    // being left. onPause posts the same code pair.
                    postUserAction(19, null, 7);
                    mPlayMode = PLAY_MODE_TV_TS;
                    playToken = mChannelDetail.getPlay_token();
                    oneKeyShift = true;
                    mPlayUrl = mTvTsUrl;
                    seekTime = _seekTime + "";
                    showAutoTip("正在切换到时移，请稍后...");
                    long currentTime = eventItem.getStart_time() + _seekTime;

                    // Without a time-shift limit, the shift plays at once, and the other device is
                    // updated first while pushing.
                    if (ts_limit_list == null) {
                        if (isPushScreenState) {
                            processPushScreen();
                        }
                        playTS();
                        postUserAction(1, "", 0);
                        return;
                    }
                    String start_time = ts_limit_list.getStart_time();
                    String end_time = ts_limit_list.getEnd_time();
                    long finish_time = Long.valueOf(end_time) + Long.valueOf(ts_limit_list.getForbit_info().get(0).getPlayback_delay());
                    if (currentTime < finish_time && currentTime < Long.valueOf(end_time)) {
                        String start = TimeHelper.getDateTimeString_l(Long.parseLong(start_time));
                        String end = TimeHelper.getDateTimeString_l(Long.parseLong(end_time));
                        String con = "限播时间：" + start + "-" + end;
                        showLimitDialog("此节目时移暂时限播", con);
                    } else {
                        if (isPushScreenState) {
                            processPushScreen();
                        }
                        playTS();
                        postUserAction(1, "", 0);
                    }
                } else {
                    showTip("本频道不支持时移播放！");
                }
            }

            @Override
            public void onSeek(boolean forward) {
                Log.d(TAG, "type = " + mPlayMode + ",onSeek = " + forward);
                postUserAction(forward ? 15 : 16, null, forward ? 3 : 4);
                LogUtils.d(TAG, "isPushScreenState:" + isPushScreenState);
                if (isPushScreenState) {
                    if (mPlayMode == PLAY_MODE_TV_TS) {
                        Log.d(TAG, "push screen = " + mVideoView.getPresentTime() + "," + mVideoView.getStartTime());

                        long pto = mVideoView.getPresentTime() != 0 ? mVideoView.getPresentTime() - mVideoView.getStartTime() : 0;
                        SendMessage.getInstance(LivePlayerActivity.this).sendControlMessage(10106L, pto / 1000, 0);
                    } else {
                        SendMessage.getInstance(LivePlayerActivity.this).sendControlMessage(10106L, mVideoView.getCurrentPosition() / 1000, 0);
                    }
                }
            }

            // Pause and start are always reported to analytics. The matching control messages
            // reach the other device only while pushing.
            @Override
            public void onPause() {
                postUserAction(18, null, 6);
                if (isPushScreenState) {
                    SendMessage.getInstance(LivePlayerActivity.this).sendControlMessage(10107L, -1, -1);
                }
            }

            @Override
            public void onStart() {
                postUserAction(28, null, 0);
                if (isPushScreenState) {
                    SendMessage.getInstance(LivePlayerActivity.this).sendControlMessage(10108L, -1, -1);
                }
            }

            @Override
            public void onVolumeChange(int volumeChange) {
                if (isPushScreenState) {
                    SendMessage.getInstance(LivePlayerActivity.this).sendControlMessage(10109L, -1, volumeChange);
                }
            }

            // When the controller reports a move to the next programme, the EPG is reloaded so
            // that eventItem and the highlighted row follow.
            @Override
            public void onNextPlayEpg(boolean toNext) {
                if (toNext)
                    updateEpgList();
            }

            // true enters landscape full screen, with the wrapper filling its parent and both
            // players sized to the shorter side. false restores portrait at 9/16 of the shorter
            // side and the ad controller's normal layout.
            @Override
            public void onChangeOrientation(boolean orientation) {
                if (orientation) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    ViewGroup.LayoutParams lp = videoWrap.getLayoutParams();
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    videoWrap.setLayoutParams(lp);
                    LivePlayerActivity.this.orientation = 0;//LANDSCAPE
                    adjustVideoView();
                    mAdMediaController.setFullScreen();
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    ViewGroup.LayoutParams lp = videoWrap.getLayoutParams();
                    int referenceSize = Math.min(ScreenSizeUtils.reBuildInstance(LivePlayerActivity.this).getScreenHeight(),
                            ScreenSizeUtils.reBuildInstance(LivePlayerActivity.this).getScreenWidth());
                    lp.height = getResources().getDimensionPixelSize(R.dimen.frag_sub_program_list_video_height);
                    lp.height = (int) (referenceSize * 0.5625);
                    videoWrap.setLayoutParams(lp);
                    LivePlayerActivity.this.orientation = 1;
                    adjustVideoView();
                    mAdMediaController.exitFullScreen();

                    // Returning to portrait dismisses every visible DialogFragment, such as the
                    // channel picker opened in full screen.
                    if (getSupportFragmentManager().getFragments() != null) {
                        for (int count = 0, size = getSupportFragmentManager().getFragments().size(); count < size; count++) {
                            Fragment fragment = getSupportFragmentManager().getFragments().get(count);
                            if (fragment instanceof DialogFragment) {
                                DialogFragment dialogFragment = (DialogFragment) fragment;
                                if (dialogFragment.isVisible()) {
                                    dialogFragment.dismiss();
                                    LogUtils.d(TAG, "count:" + count + "   tag:" + dialogFragment.getTag());
                                }
                            }
                        }
                    }
                }
            }

            // Does nothing if a ChannelSwitchFragment is already shown under the FRAGMENT_CHANNEL
            // tag. A pick switches to live on that channel and reloads it.
            @Override
            public void onShowChannelList() {
                mMediaController.hide();
                DialogFragment dialogFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("" + FRAGMENT_CHANNEL);
                if (dialogFragment instanceof ChannelSwitchFragment)
                    return;
                ChannelSwitchFragment fragment = ChannelSwitchFragment.createFragment(mChannelId);
                fragment.setOnItemClickListener(new ChannelSwitchFragment.OnItemClickListener() {
                    @Override
                    public void onItemClick(String channelId, String channelName) {
                        // 已经在播放
                        if (mPlayMode == PLAY_MODE_TV_LIVE && mChannelId.equals(channelId)) {
                            showToast("当前频道正在播放");
                        }
                        // The reload runs even when the same live channel was picked; the toast
                        // only informs the user.
                        mPlayMode = PLAY_MODE_TV_LIVE;
                        mChannelId = channelId;
                        getChannelInfo();
                        actioncollect = false;
                        // Clearing actioncollect and setting action_param to 5 makes
                        // getChannelInfo post a fresh entry action for the new channel with that
                        // value.
                        action_param = 5;
                        if (isPushScreenState) {
                            processPushScreen();
                        }
                    }
                });
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragment.show(fragmentTransaction, "" + FRAGMENT_CHANNEL);
            }


            @Override
            public void onFavorite() {
                // 直播添加到我的喜爱的视频
                favoriteOperation();
            }

            @Override
            public void onPushScreen() {
                pushScreen();
            }

            @Override
            public void onSwitchRate() {
                showRatePopUpWindow(mMediaController.getSwitchRateButton());
            }

            @Override
            public void onTryWatchEnd() {
                LogUtils.d(TAG, "onTryWatchEnd");
                mVideoView.pause();
                showRemindFragment(3);
            }

            // Starts a mid-roll when the controller reaches an ad point. The programme position is
            // saved in offTime and the player is stopped. currentAdIndex is set to the ad with
            // this adid, and keeps its old value if none matches.
            @Override
            public void onPlayAd(String adId) {
                offTime = mVideoView.getCurrentPosition() / 1000;
                LogUtils.d(TAG, "onPlayAd offTime:" + offTime);
                mVideoView.stopPlayback();
                for (int i = 0; i < mVideoAdList.list.size(); i++) {
                    if (mVideoAdList.list.get(i).adid.equals(adId)) {
                        currentAdIndex = i;
                        break;
                    }
                }
                getAdDetail(STATE.ad_middle, adId);
            }


            // Sharing works only after the channel has loaded, and the dialog takes the channel's
            // description, poster URLs, id and name.
            @Override
            public void onShare() {
                if (mChannelDetail != null) {
                    PortalShareFullScreenDialog fragment = PortalShareFullScreenDialog.createDialog(
                            mChannelDetail.getDesc(), mChannelDetail.getPoster_list().getPostUrl(),
                            mChannelId, mChannelDetail.getChnl_name(), mChannelDetail.getPoster_list().getPostUrlBySize(Config.CHANNEL_POSTER_SIZE), 1);
                    fragment.show(getSupportFragmentManager(), "PortalShareFragment");
                }
            }
        });
        // Created once with a type chosen from the starting mode: "1" for look-back and "2"
        // otherwise. Later mode changes only update its channel, event and marks.
        mMediaController.setSeekControlListener(mSeekPreviewHandler =
                new SeekPreviewHandler((ImageView) findViewById(R.id.channel_player_img_frame),
                        (TextView) findViewById(R.id.channel_player_tv_mark_info), null, mPlayMode == 2 ? "1" : "2"));

        mAdMediaController.setOnAdEventCallback(new AdMediaController.OnAdEventCallback() {
            @Override
            public void onCompletion() {
                onAdComplete();
            }

            // Resumes an interrupted ad at adOffTime seconds, then starts the countdown ticks one
            // second later.
            @Override
            public void onPrepared() {
                if (adOffTime != 0) {
                    mAdMediaController.getPlayer().seekTo(adOffTime * 1000);
                }
                adOffTime = 0;
                adHandler.sendEmptyMessageDelayed(0, 1000);
            }

            @Override
            public void onError() {

            }

            @Override
            public void onBackPressed() {
                LivePlayerActivity.this.onBackPressed();
            }

            @Override
            public void onDetail() {

            }

            @Override
            public void onFullScreen() {
                if (orientation == 1) {
                    mMediaController.toFullScreen();
                } else {
                    mMediaController.exitFullScreen();
                }
            }

            @Override
            public void onPass() {
            }

            // Closing the ad view stops the countdown and URL rotation. Messages 1, 3 and 4, if
            // already posted, still run.
            @Override
            public void onClose() {
                adHandler.removeMessages(0);
                adHandler.removeMessages(2);
            }

            // The ad's mute toggle drives the main controller's volume, the same calls used when a
            // push starts and ends.
            @Override
            public void onVoice(boolean isSilent) {
                if (isSilent)
                    mMediaController.setSilentMode();
                else
                    mMediaController.resetVolume();
            }
        });
    }

    /**
     * Both players get the same size, so switching between ad and programme causes no jump. In
     * landscape the height is the shorter side and the width that side divided by 0.5625; for
     * example, 1080 gives 1920 x 1080. In portrait the width is the shorter side and the height
     * 9/16 of it.
     */
    private void adjustVideoView() {
        int referenceSize = Math.min(ScreenSizeUtils.reBuildInstance(this).getScreenHeight(),
                ScreenSizeUtils.reBuildInstance(this).getScreenWidth());
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mVideoView.getLayoutParams();

        if (orientation == 0) {
            lp.width = (int) (referenceSize / 0.5625);
            lp.height = referenceSize;
        } else {
            lp.width = referenceSize;
            lp.height = (int) (referenceSize * 0.5625);
        }
        mVideoView.setLayoutParams(lp);


        FrameLayout.LayoutParams lp_ad = (FrameLayout.LayoutParams) mAdMediaController.getPlayer().getLayoutParams();

        if (orientation == 0) {
            lp_ad.width = (int) (referenceSize / 0.5625);
            lp_ad.height = referenceSize;
        } else {
            lp_ad.width = referenceSize;
            lp_ad.height = (int) (referenceSize * 0.5625);
        }
        mAdMediaController.getPlayer().setLayoutParams(lp_ad);
    }

    /**
     * Entry point for loading or reloading a channel, reached from start-up, channel switches,
     * retries, purchase returns and time-shift end. Without network it shows the error page and
     * makes no request. A valid reply fills mChannelDetail and the time-shift URL, sets the rate
     * button, rebuilds the list and continues in checkLimitAndPlay. A hidden channel stops after a
     * tip.
     */
    private void getChannelInfo() {
        if (!NetWorkUtils.isNetworkAvailable(this)) {
            showErrorLayout(-1);
            return;
        }
        hideErrorLayout();
        APIManager.getInstance().getChannelInfo(mChannelId, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                if (TextUtils.isEmpty(content)) {
                    showErrorLayout(1);
                    return;
                }
                // Any non-empty reply ends the page's loading state, even one that then fails to
                // parse or carries an error ret.
                mStateView.loadingComplete();
                Gson gson = new GsonBuilder().create();
                mChannelDetail = gson.fromJson(content, ChannelDetail.class);
                if (mChannelDetail == null || mChannelDetail.ret != 0) {
                    // On a failed reply the entry action is still posted, directly through
                    // UserActionPoster with empty channel name and number, because postUserAction
                    // needs a usable mChannelDetail.
                    if (!actioncollect && action_param != -1) {
                        UserActionPoster.getInstance(LivePlayerActivity.this).postLiveAction("http", mChannelId, label, "", "", "1", "" + action_param, "0");
                        // Counts as sent only when there was something to attach it to: live mode
                        // or a known eventItem. Otherwise a later load posts it again.
                        actioncollect = (mPlayMode == 1 || eventItem != null);
                    }

                    showErrorLayout(0);
                } else {
                    if (mChannelDetail.getIs_hide() != 0) {
                        showTip("频道已被隐藏，暂时无法播放！");
                        return;
                    }
                    if (!actioncollect && action_param != -1) {
                        postUserAction(1, "" + action_param, 0);
                        actioncollect = (mPlayMode == 1 || eventItem != null);
                    }

                    // A missing play token is only logged. The time-shift URL is then left as it
                    // was, and playback still proceeds through checkLimitAndPlay.
                    if (TextUtils.isEmpty(mChannelDetail.getPlay_token()))
                        LogUtils.w("play token is null");
                    else {
                        if (mChannelDetail.getLivetv_url() == null
                                || mChannelDetail.getLivetv_url().size() == 0
                                || TextUtils.isEmpty(mChannelDetail.getUrlByScheme("http")))
                            showTip("播放地址有误");
                        // The first time-shift address is kept only for channels marked is_tstv 1.
                        // A null value makes playTS show a tip instead of playing.
                        if (mChannelDetail.getIs_tstv() == 1) {
                            mTvTsUrl = mChannelDetail.getTstvUrlByPosition(0);
                        } else {
                            mTvTsUrl = null;
                        }
                    }
                    // A null target chooses the remembered rate when this channel offers it, or
                    // else the first offered rate.
                    setRateButtonText(mChannelDetail.getRate_list(), null);
                    initListView();
                    checkLimitAndPlay();
                }
            }
        });
    }

    /**
     * Loads the look-back event. An empty play token means it cannot be played: a logged-out user
     * (Config.islogin below 1) gets the login reminder, and anyone else the purchase reminder.
     * When ads are enabled in settings (video_ad defaults to 1) and the event needs them, playback
     * goes through the ad list; otherwise it starts directly.
     */
    private void getEventInfo() {
        APIManager.getInstance().getEventInfo(mEventId, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                if (TextUtils.isEmpty(content)) {
                    showErrorLayout(1);
                    return;
                }
                Gson gson = new GsonBuilder().create();
                mEventDetail = gson.fromJson(content, EventDetail.class);
                if (mEventDetail == null || mEventDetail.ret != 0) {
                    showErrorLayout(0);
                } else {
                    mChannelNameText.setText(mEventDetail.getEvent_name());
                    mMediaController.setVideoName(mEventDetail.getEvent_name());
                    setRateButtonText(mEventDetail.getRate_list(), null);
                    markInfo = null;
                    String json = null;
                    // markInfo is reset before parsing, so an event without marks never shows the
                    // previous event's marks.
                    if (mEventDetail.getMark_info() != null) {
                        // Drops the first nine characters and puts the quoted key mark_list in
                        // front before wrapping the rest in braces, so Gson reads the remainder as
                        // the value of that key. A parse failure leaves markInfo null.
                        json = mEventDetail.getMark_info().substring(9);
                        json = "\"mark_list\"" + json;
                        json = "{" + json + "}";
                        LogUtils.d(TAG, "markInfo:" + json);
                        Gson mGson = new Gson();
                        try {
                            markInfo = mGson.fromJson(json, MarkInfo.class);
                        } catch (JsonSyntaxException ex) {
                            markInfo = null;
                            LogUtils.w(TAG, ex.toString());
                        }

                    }
                    if (TextUtils.isEmpty(mEventDetail.getPlay_token())) {
                        if (Config.islogin < 1)
                            showRemindFragment(1);
                        else showRemindFragment(3);
                        return;
                    }
                    if (SharedPreferencesManager.getInstance(LivePlayerActivity.this, Config.SP_KEY_SET).getValueInt("video_ad", 1) == 1 && mEventDetail.getAd_needed() == 1) {
                        LogUtils.d("LivePlayerActivity", "需要播放广告");
                        handleGetAdList(false);
                    } else {
                        playLookBack();
                    }
                }
            }
        });
    }

    // 能播就播，不能播就限制时间
    private void checkLimitAndPlay() {

        // Decides whether playback may start. A purchased channel first switches off trial
        // watching. The limit list is then fetched and scanned, and only when no live or look-back
        // limit applies do the trial and purchase checks run before setPlay.
        if (mChannelDetail.getIs_purchased() != 0) { //网络返回是已购买
            LogUtils.i(TAG, "已购买此频道，" + mChannelDetail.getIs_purchased());
            mMediaController.setTryWatch(false, 60);
        } else {
            LogUtils.i(TAG, "未购买此频道， " + mChannelDetail.getIs_purchased());
        }

        // This runs for every mode, so a look-back or time-shift start is also checked against
        // live limits and collects any time-shift limit.
        APIManager.getInstance().getChannelLimitInfo(mChannelId, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                // A null reply leaves the screen on its loading state with nothing played. A reply
                // with a non-zero ret skips the limit scan but still reaches the purchase check
                // and setPlay.
                if (content != null) {
                    Gson gson = new Gson();
                    LimitInfo response = gson.fromJson(content, LimitInfo.class);
                    if (response.getRet() == 0) {
                        // The reference time is now by the device clock, or the numeric event
                        // start from the intent, moved 120 s later; for example, an event at
                        // 10,000 is checked as 10,120. currentTime is TimeHelper's UTC now and is
                        // used only by the look-back check.
                        long startTime = System.currentTimeMillis() / 1000;
                        long currentTime = TimeHelper.getUTCtime();
                        /*****  限制播放放到视频播放前提前两分钟*******/
                        if (!TextUtils.isEmpty(mEventStartTime) && TextUtils.isDigitsOnly(mEventStartTime)) {
                            startTime = Long.parseLong(mEventStartTime);
                        }
                        startTime += 120; //提前两分钟
                        // Only the first forbit_info entry of each limit is read. The service
                        // decides the kind of limit, and only device_type "3" or "0" is acted on.
                        for (int i = 0; i < response.getLimit_list().size(); i++) {
                            List<LimitInfo.Forbit_info> forbit_info = response.getLimit_list().get(i).getForbit_info();
                            String service = forbit_info.get(0).getService();//限制类型

                            //类型0：限制直播
                            if (service.equals("0")) {
                                String device_type = forbit_info.get(0).getDevice_type();//限制设备类型
                                if (device_type.equals("3") || device_type.equals("0")) {
                                    // The live block needs the reference strictly inside the
                                    // window. For example, with a limit from 1000 to 2000, a
                                    // reference of 1000 plays and 1500 shows the dialog and stops.
                                    String start_time = response.getLimit_list().get(i).getStart_time();
                                    String end_time = response.getLimit_list().get(i).getEnd_time();
                                    //判断当前是不是在限制播放的范围内，是：
                                    if (!TextUtils.isEmpty(start_time) &&
                                            startTime > Long.valueOf(start_time) && startTime < Long.valueOf(end_time)) {
                                        String start = TimeHelper.getDateTimeString_l(Long.parseLong(start_time));
                                        String end = TimeHelper.getDateTimeString_l(Long.parseLong(end_time));
                                        String con = "限播时间：" + start + "-" + end;
                                        showLimitDialog("此直播节目暂时限播", con);
                                        return;
                                    }
                                }
                                //类型2：限制回看
                            } else if (service.equals("2")) {
                                // A look-back limit blocks while now is before the end plus
                                // playback_delay and the reference lies in [start, end). For
                                // example, a limit from 1000 to 2000 with a delay of 600 and a
                                // reference of 1000 stays blocked until now reaches 2600.
                                String device_type = forbit_info.get(0).getDevice_type();//限制设备类型
                                if (device_type.equals("3") || device_type.equals("0")) {
                                    String start_time = response.getLimit_list().get(i).getStart_time();
                                    String end_time = response.getLimit_list().get(i).getEnd_time();
                                    //计算限播有效时间原播出时间戳+回看缓冲时间
                                    long finish_time = Long.valueOf(end_time) + Long.valueOf(forbit_info.get(0).getPlayback_delay());
                                    //判断当前是不是在限制播放的范围内，是：
                                    if (currentTime < finish_time && startTime >= Long.valueOf(start_time) && startTime < Long.valueOf(end_time)) {
                                        String start = TimeHelper.getDateTimeString_l(Long.parseLong(start_time));
                                        String end = TimeHelper.getDateTimeString_l(Long.parseLong(end_time));
                                        String delay = TimeHelper.getDateTimeString_l(finish_time);
                                        String con = "限播时间：" + start + "-" + end + ",限制失效时间:" + delay;
                                        showLimitDialog("此回看节目暂时限播", con);
                                        backLimit = true;
                                        return;
                                    }
                                }
                                //类型1：限制时移
                            } else if (service.equals("1")) {
                                String device_type = forbit_info.get(0).getDevice_type();
                                if (device_type.equals("3") || device_type.equals("0")) {
                                    // Time-shift limits are only stored, and a later matching
                                    // entry overwrites an earlier one. goTSPlay and playTS apply
                                    // the stored one.
                                    ts_limit_list = response.getLimit_list().get(i);
                                }
                            }
                        }
                    }
                    // An unpurchased channel with a non-zero trial_short starts the controller's
                    // try-watch from the current UTC time and shows the trial toast. An
                    // unpurchased channel without a trial shows the purchase reminder and stops
                    // here.
                    if (mChannelDetail.getIs_purchased() == 0 && mChannelDetail.trial_short != 0) {//未购买且可试看
                        mMediaController.setLock(false);
                        mMediaController.setTryWatch(true, mChannelDetail.trial_short);
                        mMediaController.setTryWatchStartTime(TimeHelper.getUTCtime());
                        Toast.makeText(LivePlayerActivity.this, String.format(getResources().getString(R.string.trywatch_time), mChannelDetail.trial_short), Toast.LENGTH_LONG).show();
                    } else if (mChannelDetail.getIs_purchased() == 0) {//未购买不可试看
                        showRemindFragment(3);
                        if (mVideoView != null)
                            mVideoView.stopPlayback();
                        mMediaController.hide();
                        return;
                    }
                    // Reached for purchased channels and for trial watching. setPlay dispatches by
                    // mode.
                    setPlay();
                }
            }
        });
    }

    /**
     * Time-shift plays only when is_purchased is 2; any other value asks to buy the time-shift
     * package. Look-back loads the event detail first, which then plays directly or through ads.
     */
    private void setPlay() {
        if (mPlayMode == PLAY_MODE_TV_LIVE) {
            playLive();
        } else if (mPlayMode == PLAY_MODE_TV_TS) {
            if (mChannelDetail.getIs_purchased() == 2) {//购买了时移
                playTS();
            } else {//无时移
                buyTSChannel();
            }
        } else if (mPlayMode == PLAY_MODE_TV_LOOK_BACK) {
            getEventInfo();
        }
    }

    private void buyTSChannel() {
        final MessageDialog dialog = MessageDialog.getInstance(MessageDialog.TYPE_DEFAULT);
        dialog.show(getSupportFragmentManager(), "buy ts");
        // Runs the show transaction now, so the dialog's views exist when setText and setVisible
        // are applied.
        getSupportFragmentManager().executePendingTransactions();
        dialog.setText("本频道暂未购买时移套餐，是否立即购买？", "暂不处理", "", "立即购买");
        dialog.setVisible(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
    }

    /**
     * Measured once per activity. The offset is computed from the device time in seconds and the
     * utc field, and is passed to the controller; a non-zero ret or bad JSON leaves it at 0.
     */
    private void getTimeDelay() {
        APIManager.getInstance().getCurrentUtc(new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                if (!TextUtils.isEmpty(content)) {
                    try {
                        JSONObject object = new JSONObject(content);
                        int ret = object.getInt("ret");
                        if (ret == 0) {
                            long server_time = object.getInt("utc");
                            TimeDelay = System.currentTimeMillis() / 1000 - server_time;
                            LogUtils.d(TAG, "timeDelay: " + TimeDelay);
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
     * If an ad was interrupted, that same ad is fetched again; otherwise the ad list is requested
     * anew.
     */
    private void handleGetAdList(boolean isBuyFinish) {
        if (playState == STATE.ad_after || playState == STATE.ad_middle || playState == STATE.ad_before) {
            getAdDetail(playState, mAdProgramId);
        } else {
            getAdListByProgramId(isBuyFinish);
        }
    }

    /**
     * Resets currentAdIndex and requests the event's ads. A failed request shows the retry
     * reminder. With no ads, look-back plays directly. With ads, the list is sorted, handed to the
     * controller, whose onPlayAd callback starts mid-rolls, and a head entry with insert_time "0"
     * starts the pre-roll. isBuyFinish skips starting any pre-roll and instead completes or sends
     * non-VIP users to OrderVipActivity.
     */
    private void getAdListByProgramId(final boolean isBuyFinish) {
        currentAdIndex = 0;
        APIManager.getInstance().getAdListByProgramid(mEventId, label, AdListResp.class, new ServiceHelper.ResponseHandlerT<AdListResp>() {
            @Override
            public void onResponse(boolean success, AdListResp resp) {
                if (!success) {
                    LogUtils.w(TAG, "获取广告失败");
                    showRemindFragment(4);
                    return;
                }
                // An empty list with isBuyFinish first runs onAdComplete to close whatever ad
                // state is open, then look-back starts.
                if (resp == null || resp.list == null || resp.list.size() <= 0) {
                    // 没有广告
                    if (isBuyFinish) onAdComplete();
                    if (mPlayMode == PLAY_MODE_TV_LOOK_BACK)
                        playLookBack();
                } else {
                    // 有广告
                    LogUtils.i(TAG, "有广告");
                    is_vip = resp.is_vip == 1 ? true : false;
                    mVideoAdList = resp;
                    // Sorting happens before the index-0 check below and before hasNextAd walks
                    // the list, both of which rely on ads of one block being adjacent.
                    mVideoAdList.sortAdByInsertTime();
                    mMediaController.setAdList(mVideoAdList.list);
                    LogUtils.d(TAG, "mVideoAdList.list.size:  " + mVideoAdList.list.size());

                    // Only the entry at currentAdIndex, which is 0 here, is inspected. A "0" there
                    // starts the pre-roll block; anything else plays the event, and later blocks
                    // start from the controller.
                    if (!TextUtils.isEmpty(mVideoAdList.list.get(currentAdIndex).insert_time) && mVideoAdList.list.get(currentAdIndex).insert_time.equals("0")) {
                        if (!isBuyFinish) {
                            String firstAdId = mVideoAdList.list.get(currentAdIndex).adid;
                            initAdPlayer();
                            getAdDetail(STATE.ad_before, firstAdId);
                        }
                    } else if (!isBuyFinish) {
                        if (mPlayMode == PLAY_MODE_TV_LOOK_BACK)
                            playLookBack();
                    }

                    // The purchase flow uses the refreshed is_vip flag: non-VIP users are sent to
                    // OrderVipActivity for this channel and event, and VIP users leave the current
                    // ad block.
                    if (isBuyFinish) {
                        if (!is_vip) {
                            /**弹出订购页面**/
                            Intent intent = new Intent(LivePlayerActivity.this, OrderVipActivity.class);
                            intent.putExtra("vodid", mChannelId);
                            intent.putExtra("series_id", mEventId);
                            intent.putExtra("type", 5);
                            intent.putExtra("name", "");
                            startActivity(intent);
                        } else {
                            onAdComplete();
                        }
                    }
                }

            }
        });
    }

    /**
     * The VIP badge shows only when the ad list said VIP and Config.islogin is positive. In
     * look-back, an event index of eight or more characters adds getPlayShowEvent_idx to the ad
     * title.
     */
    private void initAdPlayer() {
        if (is_vip && Config.islogin > 0) {//当前是vip且已登录
            mAdMediaController.setVipImageVisibility(View.VISIBLE);
        } else {
            mAdMediaController.setVipImageVisibility(View.GONE);
        }
        if (mPlayMode == PLAY_MODE_TV_LOOK_BACK) {
            if (mEventDetail.getEvent_idx().length() >= 8) {
                mAdMediaController.setTitleText(mEventDetail.getEvent_name() + "  " + mEventDetail.getPlayShowEvent_idx());
            } else {
                mAdMediaController.setTitleText(mEventDetail.getEvent_name());
            }
        }
    }

    /**
     * The block state and ad id are recorded before the request, so onResume and handleGetAdList
     * can fetch this same ad again if it is interrupted. Any failure calls onAdComplete, which
     * moves on to the next ad or ends the block.
     */
    private void getAdDetail(STATE adType, final String adId) {
        playState = adType;
        mAdProgramId = adId;
        currentUrlsIndex = 0;
        APIManager.getInstance().getVideoInfo(adId, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                if (TextUtils.isEmpty(content)) {
                    LogUtils.w(TAG, "获取广告失败");
                    Toast.makeText(LivePlayerActivity.this, "获取广告详情失败", Toast.LENGTH_LONG).show();
                    onAdComplete();
                    return;
                }
                Gson gson = new GsonBuilder().create();
                VideoDetail adDetail = gson.fromJson(content, VideoDetail.class);
                if (adDetail == null || adDetail.getRet() != 0) {
                    LogUtils.w(TAG, "获取广告失败");
                    Toast.makeText(LivePlayerActivity.this, "获取广告详情失败", Toast.LENGTH_LONG).show();
                    onAdComplete();
                } else {
                    // The block total is this ad's duration plus every later list entry with the
                    // same insert time: "0" for pre-roll, the current ad's time for mid-roll, "-1"
                    // for post-roll. For example, three ads of 15, 10 and 5 s all at "0" give 30
                    // when the first is fetched, and 15 when the second is.
                    if (adType == STATE.ad_before) {
                        adDurationList[0] = adDetail.getDuration();
                        for (int i = currentAdIndex + 1; i < mVideoAdList.list.size(); i++) {
                            AdListResp.AdItem adItem = mVideoAdList.list.get(i);
                            if (adItem.insert_time.equals("" + "0"))
                                adDurationList[0] += Long.parseLong(adItem.duration);
                        }
                    } else if (adType == STATE.ad_middle) {
                        adDurationList[1] = adDetail.getDuration();
                        for (int i = currentAdIndex + 1; i < mVideoAdList.list.size(); i++) {
                            AdListResp.AdItem adItem = mVideoAdList.list.get(i);
                            if (adItem.insert_time.equals("" + mVideoAdList.list.get(currentAdIndex).insert_time))
                                adDurationList[1] += Long.parseLong(adItem.duration);
                        }
                    } else if (adType == STATE.ad_after) {
                        adDurationList[2] = adDetail.getDuration();
                        for (int i = currentAdIndex + 1; i < mVideoAdList.list.size(); i++) {
                            AdListResp.AdItem adItem = mVideoAdList.list.get(i);
                            if (adItem.insert_time.equals("" + "-1"))
                                adDurationList[2] += Long.parseLong(adItem.duration);
                        }
                    }

                    // The detail button is visible only when the current ad has a non-empty URL at
                    // currentUrlsIndex, which getAdDetail has just reset to 0.
                    if (mVideoAdList != null && mVideoAdList.list != null && currentAdIndex < mVideoAdList.list.size()
                            && mVideoAdList.list.get(currentAdIndex).urls != null && currentUrlsIndex < mVideoAdList.list.get(currentAdIndex).urls.length
                            && !TextUtils.isEmpty(mVideoAdList.list.get(currentAdIndex).urls[currentUrlsIndex])) {
                        mAdMediaController.getDetailButton().setVisibility(View.VISIBLE);
                    } else {
                        mAdMediaController.getDetailButton().setVisibility(View.GONE);
                    }
                    playAd(adDetail, adId);
                }
            }
        });
    }

    /**
     * Rebinds both ad buttons for the current ad every time an ad starts. Each click reads
     * currentAdIndex at click time, not at bind time.
     */
    private void updateAdInfo() {
        currentUrlsIndex = 0;
        mAdMediaController.getDetailButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoAdList != null && mVideoAdList.list != null && currentAdIndex < mVideoAdList.list.size()
                        && mVideoAdList.list.get(currentAdIndex).urls != null && currentUrlsIndex < mVideoAdList.list.get(currentAdIndex).urls.length
                        && !TextUtils.isEmpty(mVideoAdList.list.get(currentAdIndex).urls[currentUrlsIndex])) {
                    int[] link_type = mVideoAdList.list.get(currentAdIndex).link_types;
                    String[] url = mVideoAdList.list.get(currentAdIndex).urls;
                    LinkTypeUtils.AdIntent(LivePlayerActivity.this, link_type, url);
                } else {
                    Toast.makeText(LivePlayerActivity.this, "暂无广告详情", Toast.LENGTH_LONG).show();
                }
            }
        });

        // An ad flagged is_vip jumps to the last ad in the whole list and completes. A logged-out
        // user is sent to login. A logged-in user stops the ad at a saved adOffTime; VIP users
        // then skip to the end of the block, and others go to OrderVipActivity.
        mAdMediaController.getTimeButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoAdList.list.get(currentAdIndex).is_vip == 1) {
                    adOffTime = 0;
                    currentAdIndex = mVideoAdList.list.size() - 1;
                    onAdComplete();
                } else if (!isLogin()) {
                    Intent intent = new Intent(LivePlayerActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 1);
                } else {
                    adOffTime = mAdMediaController.getPlayer().getCurrentPosition() / 1000;
                    mAdMediaController.getPlayer().stopPlayback(0);
                    Log.i(TAG, "adOffTime:  " + adOffTime);
                    LogUtils.d("adSecond ,adOffTime:" + adOffTime);

                    if (is_vip) {
                        while (hasNextAd(playState))
                            currentAdIndex++;
                        // Skipping a mid-roll clears the controller's ad list, so that point does
                        // not start the ads again.
                        if (playState == STATE.ad_middle) {
                            mMediaController.clearAdList();
                        }
                        onAdComplete();
                    } else {
                        Intent intent = new Intent(LivePlayerActivity.this, OrderVipActivity.class);
                        intent.putExtra("vodid", mChannelId);
                        startActivity(intent);
                    }
                }
            }
        });

        // Rotation starts only when the ad has more than one detail URL. The first switch happens
        // after url_times[0], and message 2 continues from there.
        if (mVideoAdList.list.get(currentAdIndex).urls != null && mVideoAdList.list.get(currentAdIndex).urls.length > 1) {
            adHandler.sendEmptyMessageDelayed(2, mVideoAdList.list.get(currentAdIndex).url_times[0]);
        }
    }

    /**
     * True when the next list entry belongs to the same block: insert_time "0" for pre-roll, "-1"
     * for post-roll, or the current ad's time for mid-roll. For example, with times [0, 0, 600,
     * 600, -1] in ad_middle, index 2 gives true and index 3 gives false.
     */
    private boolean hasNextAd(STATE playState) {
        if (playState == STATE.ad_before) {
            return (currentAdIndex < mVideoAdList.list.size() - 1 && mVideoAdList.list.get(currentAdIndex + 1).insert_time.equals("0"));
        } else if (playState == STATE.ad_after) {
            return (currentAdIndex < mVideoAdList.list.size() - 1 && mVideoAdList.list.get(currentAdIndex + 1).insert_time.equals("-1"));
        } else if (playState == STATE.ad_middle) {
            String insertTime = mVideoAdList.list.get(currentAdIndex).insert_time;
            return (currentAdIndex < mVideoAdList.list.size() - 1 && mVideoAdList.list.get(currentAdIndex + 1).insert_time.equals(insertTime));
        }
        return false;
    }

    /**
     * Needs a non-empty first demand URL, or the ad is skipped through onAdComplete. The URL
     * carries demand playtype, http, the access token, the ad id, the ad's play token and the
     * device id.
     */
    private void playAd(VideoDetail adDetail, String adId) {
        if (adDetail.getDemand_url() == null || TextUtils.isEmpty(adDetail.getDemand_url().get(0))) {
            Toast.makeText(this, "广告播放地址不存在", Toast.LENGTH_LONG).show();
            onAdComplete();
            return;
        }
        // The ad plays at its first listed rate, or with no rate parameter when it lists none.
        String adPlayRate = "normal";
        if (adDetail.getRate_list() != null && adDetail.getRate_list().size() > 0) {
            adPlayRate = adDetail.getRate_list().get(0);
        }

        // The parsed URL keeps its existing query, and these parameters are appended after it.
        Uri.Builder builder = Uri.parse(adDetail.getDemand_url().get(0)).buildUpon();
        builder.appendQueryParameter("playtype", "demand");
        builder.appendQueryParameter("protocol", "http");
        builder.appendQueryParameter("accesstoken", Config.access_token);
        builder.appendQueryParameter("programid", adId);
        builder.appendQueryParameter("playtoken", adDetail.getPlay_token());
        builder.appendQueryParameter("verifycode", Config.deviceid + "");
        if (!adPlayRate.equals("normal"))
            builder.appendQueryParameter("rate", adPlayRate);
        String adPlayUrl = builder.build().toString();
        // 日志中不输出令牌参数
        LogUtils.d(TAG, "adPlayUrl:  " + Uri.parse(adPlayUrl).buildUpon().clearQuery().build());

        // The loading overlay goes and the main view is hidden, so only the ad player shows.
        // checkNetWork makes the main view visible again when the programme restarts.
        stopLoading();
        if (mVideoView.getVisibility() == View.VISIBLE) {
            mVideoView.setVisibility(View.INVISIBLE);
        }
        mAdMediaController.setUpAdVideo(adPlayUrl);

        updateAdInfo();
        updateUserActionParams();
    }

    /**
     * Within a block, the next ad is fetched. At the block's end the ad view hides and the block
     * type decides what follows: a pre-roll starts look-back, and a post-roll resets to free and
     * index 0 before onPlayEnd moves to the next event.
     */
    private void onAdComplete() {
        if (hasNextAd(playState)) {
            String nextAdId = mVideoAdList.list.get(currentAdIndex + 1).adid;
            currentAdIndex++;
            getAdDetail(playState, nextAdId);
        } else {
            mAdMediaController.hideAdView();
            if (playState == STATE.ad_before && mPlayMode == PLAY_MODE_TV_LOOK_BACK) {
                playLookBack();
            }
            if (playState == STATE.ad_after) {
                playState = STATE.free;
                currentAdIndex = 0;
                onPlayEnd();
            }
            // After a mid-roll the controller resumes the main player, and look-back plays the
            // event again from the saved offTime. Fetching the event again would reach
            // handleGetAdList in the mid-roll state and reload the same ad.
            if (playState == STATE.ad_middle) {
                mMediaController.doPauseResume();
                if (mPlayMode == PLAY_MODE_TV_LOOK_BACK) {
                    playLookBack();
                }
            }
        }
    }

    /**
     * Rebuilt on every successful channel load: a fresh MergeAdapter with the programme-guide
     * header and the EPG rows, then the two-page tab pager.
     */
    private void initListView() {
        showChannelInfo();
        mergeAdapter = new MergeAdapter();
        addHeaderView("节目单", "更多 ", 0);
        addEpgView();
        addChannelView(mergeAdapter);
        mListView.setAdapter(mergeAdapter);
    }

    /**
     * Page 0 of the pager lists channels and page 1 the programme guide, as created in
     * TypePagerAdapter.getItem. The enter view opens EpgActivity once the channel has loaded.
     */
    private void addChannelView(final MergeAdapter mergeAdapter) {
        UnderLinePageIndicator indicator = (UnderLinePageIndicator) findViewById(R.id.channel_indicator);
        NoHscrollPager viewPager = (NoHscrollPager) findViewById(R.id.channel_pager);
        View enterView = findViewById(R.id.enterview);
        List<String> typeTitles = new ArrayList<>();
        typeTitles.add("频道");
        typeTitles.add("节目单");

        TypePagerAdapter adapter = new TypePagerAdapter(getSupportFragmentManager(), typeTitles);
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        enterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mChannelDetail == null)
                    return;
                Intent intent = new Intent(LivePlayerActivity.this, EpgActivity.class);
                intent.putExtra("channel_id", mChannelId);
                intent.putExtra("channel_name", mChannelDetail.getChnl_name());
                startActivity(intent);
            }
        });
    }

    private void showChannelInfo() {
        if (mChannelDetail != null) {
            mChannelNameText.setText(mChannelDetail.getChnl_name());
            mMediaController.setVideoName(mChannelDetail.getChnl_name());
            ImageLoader.loadImage(mChannelDetail.getPoster_list().getPostUrl(), mChannelPoster);
            // The favourite flag is taken from the server on every load, overwriting any local
            // toggle.
            isFavorite = mChannelDetail.getIs_favorite() == 1;
            refreshFavoriteIcon();
        }
    }

    /**
     * Both the page icon and the controller's icon are refreshed, so the two always show the same
     * state.
     */
    private void refreshFavoriteIcon() {
        if (isFavorite) {
            mFavoriteIcon.setImageResource(R.drawable.ic_channel_like_selected);
            mFavoriteIcon.setColorFilter(getResources().getColor(Config.currentThemeColorId));
            mFavoriteText.setTextColor(getResources().getColor(Config.currentThemeColorId));
        } else {
            mFavoriteIcon.setImageResource(R.drawable.ic_channel_like_normal);
            mFavoriteIcon.setColorFilter(getResources().getColor(R.color.color_6));
            mFavoriteText.setTextColor(getResources().getColor(R.color.gray_textcolor));
        }
        mMediaController.refreshFavoriteIcon(isFavorite);
    }

    /**
     * Needs login and network. Both favourite buttons are disabled while the request runs and
     * re-enabled when any reply arrives. The current state is sent, and isFavorite flips only when
     * ret is 0.
     */
    private void favoriteOperation() {
        if (!isLogin())
            showLoginDialog();
        else {
            if (!NetWorkUtils.isNetworkAvailable(this)) {
                showToast("网络不可用，操作失败");
                return;
            }
            mFavoriteIcon.setClickable(false);
            mMediaController.getFavoriteIcon().setClickable(false);
            APIManager.getInstance().setFavorite(isFavorite, mChannelId, new JSONApiHelper.StringResponseListener() {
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
                    BaseResponse resp = gson.fromJson(content, BaseResponse.class);
                    if (resp == null || resp.ret != 0) {
                        showToast("数据异常，操作失败");
                        return;
                    }
                    isFavorite = !isFavorite;
                    refreshFavoriteIcon();
                }
            });
        }
    }

    /**
     * A header with label 0 opens EpgActivity for the loaded channel. Any other label shows the
     * next page of three recommendations, but only when more than five exist.
     */
    private View addHeaderView(String name, String more, final int label) {
        View v;
        v = LayoutInflater.from(this).inflate(R.layout.normal_list_view_section_header, mListView, false);
        ((TextView) v.findViewById(R.id.name)).setText(name);
        ((TextView) v.findViewById(R.id.more)).setText(more);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (label == 0) {
                    if (mChannelDetail == null)
                        return;
                    Intent intent = new Intent(LivePlayerActivity.this, EpgActivity.class);
                    intent.putExtra("channel_id", mChannelId);
                    intent.putExtra("channel_name", mChannelDetail.getChnl_name());
                    startActivity(intent);
                } else {
                    if (recommendChannelList == null || recommendChannelList.size() <= 5)
                        return;
                    recommendAdapter.setData(getRecommendDataByPage());
                }
            }
        });
        mergeAdapter.addView(v);
        return v;
    }

    EpgAdapter epgAdapter;

    /**
     * Starts with an empty adapter that updateEpgList fills asynchronously. The last flag is true
     * in look-back mode.
     */
    private void addEpgView() {
        epgAdapter = new EpgAdapter(new ArrayList<EventListObject.EventListItem>(), mEventId, mPlayMode == 2);
        epgAdapter.setOnItemClickListener(onItemClickListener);
        mergeAdapter.addAdapter(epgAdapter);
        updateEpgList();
    }

    /**
     * Kept by TypePagerAdapter so that updateEpgList and the order handlers can refresh the
     * pager's guide as well as the list adapter.
     */
    EpgListInVideoTVFragment epgListFragment;

    /**
     * Fetches up to 100 events of the channel and updates eventItem, mEventId and the controller's
     * event times. It is called on load, when the next programme starts, after an EPG tap and
     * after look-back ends.
     */
    private void updateEpgList() {
        // The start defaults to TimeHelper's value for 0, unless mEventStartTime is numeric, as it
        // is after onPlayEnd or an EPG tap.
        long startTime = TimeHelper.getUTCMillisecond(0);
        if (!TextUtils.isEmpty(mEventStartTime) && TextUtils.isDigitsOnly(mEventStartTime)) {
            startTime = Long.parseLong(mEventStartTime);
        }

        long endTime = TimeHelper.getUTCMillisecond(1);

        APIManager.getInstance().getEventList(mChannelId, 1, 100,
                "" + startTime, "" + endTime, "", null, 1,
                new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String content) {
                        if (content != null) {
                            Gson gson = new GsonBuilder().create();
                            EventListObject response = gson.fromJson(content, EventListObject.class);
                            List<EventListObject.EventListItem> items = response.getEvent_list();
                            List<EventListObject.EventListItem> DeleteList = new ArrayList<>();
                            if (items == null) {
                                Log.d(TAG, "getPFData is null ");
                            } else if (mPlayMode == PLAY_MODE_TV_LIVE || mPlayMode == PLAY_MODE_TV_TS) {
                                for (EventListObject.EventListItem item : items) {
                                    if (item.getStatus().equals("-1") ||
                                            item.getStart_time() > endTime) {
                                        DeleteList.add(item);
                                    }
                                }
                                items.removeAll(DeleteList);
                            }

                            if (items != null && items.size() > 0) {
                                if (epgListFragment != null)
                                    epgListFragment.updateEpgData(mPlayMode, items);
                                epgAdapter.setData(items);
                                Boolean isPlay = false;
                                // Look-back without an event id, set by onPlayEnd, takes the first
                                // listed event as the next one. For example, an event ending at
                                // 5000 gives a list starting there. If that event is on air
                                // (status "0") the mode drops to live, and isPlay triggers
                                // checkLimitAndPlay below.
                                if (TextUtils.isEmpty(mEventId) && mPlayMode == PLAY_MODE_TV_LOOK_BACK) {
                                    mEventId = items.get(0).getEvent_id();
                                    if (items.get(0).getStatus().equals("0")) {
                                        mPlayMode = 1;
                                    }
                                    isPlay = true;
                                    epgAdapter.updateState(mEventId, true);
                                }

                                // In live and time-shift, the row with status "0" becomes
                                // eventItem and its id becomes mEventId. In look-back, the row
                                // matching mEventId is selected and highlighted.
                                for (EventListObject.EventListItem item : response.getEvent_list()) {
                                    if (mPlayMode == 1 || mPlayMode == 3) {
                                        if (item.getStatus().equals("0")) {
                                            eventItem = item;
                                            mEventId = eventItem.getEvent_id();
                                            mMediaController.setCurrentEventInfo(eventItem.getStart_time(), eventItem.getEnd_time());
                                            UserActionParam.event_id = mEventId;
                                            epgAdapter.updateState(mEventId, false);
                                            break;
                                        }
                                    } else if (mPlayMode == 2) {
                                        if (item.getEvent_id().equals(mEventId)) {
                                            eventItem = item;
                                            mMediaController.setCurrentEventInfo(eventItem.getStart_time(), eventItem.getEnd_time());
                                            epgAdapter.updateState(eventItem.getEvent_id(), true);
                                            break;
                                        }
                                    }
                                }
                                if (isPlay)
                                    checkLimitAndPlay();
                            } else {
                                // An empty result only toasts in look-back and logs in time-shift.
                                // eventItem keeps its previous value.
                                if (mPlayMode == 2) {
                                    Toast.makeText(LivePlayerActivity.this, "获取频道节目信息失败", Toast.LENGTH_SHORT).show();
                                }
                                if (mPlayMode == 3)
                                    Log.d(TAG, "get pf info failed");
                            }

                        }

                    }
                });
    }


    /**
     * count is a cursor into recommendChannelList that getRecommendDataByPage advances three
     * entries per page.
     */
    ChannelRecommendAdapter recommendAdapter;
    List<RecommendData.RecommendInfo> recommendChannelList = new ArrayList<>();
    int count = 0;

    /**
     * Adds a recommended-channel section fed by up to 20 entries from getRecommendById. A click
     * switches to live on that channel with action_param 9 and posts the entry action.
     */
    private void addRecommendView() {
        recommendAdapter = new ChannelRecommendAdapter(new ArrayList<RecommendData.RecommendInfo>());
        recommendAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter adapter, View view, int position) {
                if (!NetWorkUtils.isNetworkAvailable(LivePlayerActivity.this)) {
                    ToastUtils.toastShow(Gravity.CENTER, LivePlayerActivity.this, "当前网络不可用");
                    return;
                }
                RecommendData.RecommendInfo data = (RecommendData.RecommendInfo) adapter.getItem(position);
                if (remindView.getVisibility() == View.VISIBLE)
                    remindView.setVisibility(View.GONE);
                postUserAction(19, null, 7);
                mPlayMode = 1;
                mChannelId = data.getId();
                actioncollect = false;
                action_param = 9;
                getChannelInfo();
                mListView.setSelection(0);
                postUserAction(1, "9", 0);
                if (isPushScreenState) {
                    processPushScreen();
                }
            }
        });
        mergeAdapter.addAdapter(recommendAdapter);
        APIManager.getInstance().getRecommendById(mChannelId, 20, "1", new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                if (content != null) {
                    Gson gson = new GsonBuilder().create();
                    RecommendData response = gson.fromJson(content, RecommendData.class);
                    if (response.getRecommendList() == null) {
                        return;
                    }
                    // Only the first recommendation group is kept, and the cursor restarts at 0
                    // for each new list.
                    recommendChannelList = response.getListByIndex(0);
                    if (recommendAdapter != null) {
                        count = 0;
                        recommendAdapter.setData(getRecommendDataByPage());
                    }
                }
            }
        });
    }

    /**
     * Returns the next three entries, wrapping round the list. Lists of three or fewer give an
     * empty page. For example, five entries with count 4 give entries 4, 0 and 1 and leave count
     * at 2.
     */
    List<RecommendData.RecommendInfo> getRecommendDataByPage() {
        if (recommendChannelList == null || recommendChannelList.size() <= 3) {
            return new ArrayList<>();
        }
        List<RecommendData.RecommendInfo> items = new ArrayList<>();
        while (true) {
            if (count >= recommendChannelList.size() && recommendChannelList.size() > 3)
                count = 0;
            if (items.size() != 3 && items.size() != recommendChannelList.size())
                items.add(recommendChannelList.get(count));
            else break;
            count++;
        }
        return items;
    }

    /**
     * With no target, the remembered LIVE_LAST_PLAY_RATE is used when this content offers it, or
     * else the first offered rate, which is then remembered. A target rate is used and remembered
     * as given. For example, offered [hd, sd] with "shd" remembered selects and stores "hd".
     */
    private void setRateButtonText(List<String> _rateList, String targetRate) {
        if (TextUtils.isEmpty(targetRate)) {
            playRate = "normal";
            rateList = _rateList;
            if (rateList != null && rateList.size() > 0) {
                String lastRate = SharedPreferencesManager.getInstance(this, Config.SP_KEY_SET).getValueString("LIVE_LAST_PLAY_RATE");
                if (!TextUtils.isEmpty(lastRate) && rateList.contains(lastRate)) {
                    playRate = lastRate;
                } else {
                    playRate = rateList.get(0);
                    SharedPreferencesManager.getInstance(this, Config.SP_KEY_SET).putValueString("LIVE_LAST_PLAY_RATE", playRate).saveData();
                }
            }
        } else {
            playRate = targetRate;
            SharedPreferencesManager.getInstance(this, Config.SP_KEY_SET).putValueString("LIVE_LAST_PLAY_RATE", playRate).saveData();
        }
        if ("shd".equals(playRate)) mMediaController.getSwitchRateButton().setText("超清");
        if ("hd".equals(playRate)) mMediaController.getSwitchRateButton().setText("高清");
        if ("sd".equals(playRate)) mMediaController.getSwitchRateButton().setText("标清");
        if ("ld".equals(playRate)) mMediaController.getSwitchRateButton().setText("流畅");
        if ("org".equals(playRate)) mMediaController.getSwitchRateButton().setText("原画");
        if ("normal".equals(playRate)) mMediaController.getSwitchRateButton().setText("原画");
        // The button is disabled and greyed when there is no choice to make, meaning zero or one
        // rate.
        if (rateList == null || rateList.size() == 0 || rateList.size() == 1) {
            mMediaController.getSwitchRateButton().setClickable(false);
            mMediaController.getSwitchRateButton().setTextColor(getResources().getColor(R.color.gray_textcolor));
        } else {
            mMediaController.getSwitchRateButton().setClickable(true);
            mMediaController.getSwitchRateButton().setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Opens only when rates exist. Choosing the current rate does nothing. Otherwise the position
     * is saved, seekTime for time-shift and offTime for look-back, so the rebuilt URL resumes
     * there; live simply restarts.
     */
    private void showRatePopUpWindow(final View v) {
        if (rateList == null || rateList.size() == 0) return;
        mMediaController.hide();
        SwitchRateFragment fragment = SwitchRateFragment.newInstance(rateList, playRate);
        fragment.setOnSwitchRateListener(new SwitchRateFragment.OnSwitchRateListener() {
            @Override
            public void onSwitch(String rate) {
                if (playRate.equals(rate))
                    return;

                if (mPlayMode == PLAY_MODE_TV_TS) {
                    seekTime = "" + (mVideoView.getPresentTime() - mVideoView.getStartTime()) / 1000;
                }
                if (mPlayMode == PLAY_MODE_TV_LOOK_BACK) {
                    long offTime = mVideoView.getCurrentPosition() / 1000;
                    LivePlayerActivity.this.offTime = offTime;
                }
                playRate = rate;
                setRateButtonText(rateList, playRate);
                if (mPlayMode == PLAY_MODE_TV_LIVE)
                    playLive();
                else if (mPlayMode == PLAY_MODE_TV_TS)
                    playTS();
                else if (mPlayMode == PLAY_MODE_TV_LOOK_BACK)
                    playLookBack();
            }
        });
        fragment.show(getSupportFragmentManager(), "SwitchRateFragment");
    }

    /**
     * Type 3 becomes type 1 when logged out. The fragment already in the holder is reused with its
     * type reset, or a new one is created, and the controller stays shown for 3,600,000 ms (one
     * hour). Nothing happens while finishing, and exceptions are only logged.
     */
    private void showRemindFragment(int type) {
        if (type == 3 && !isLogin()) {
            showRemindFragment(1);
            return;
        }
        try {
            if (!isFinishing()) {
                Fragment remindFragment = getSupportFragmentManager().findFragmentById(R.id.remind_fragment_holder);
                remindView.setVisibility(View.VISIBLE);
                mMediaController.show(3600000);
                RemindFragment fragment;
                if (!(remindFragment instanceof RemindFragment)) {
                    fragment = RemindFragment.createFragment(type);
                } else {
                    fragment = (RemindFragment) remindFragment;
                    fragment.setType(type);
                }
                // The listener is set again on reused fragments, and commitAllowingStateLoss lets
                // a reminder be shown from a network callback even after state has been saved.
                fragment.setRemindClickListener(remindListener);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.remind_fragment_holder, fragment).commitAllowingStateLoss();
            } else {
                LogUtils.i(TAG, "VideoView_TV is finishing");
            }
        } catch (Exception e) {
            LogUtils.i(TAG, "error massage:" + e.getMessage());
        }

    }

    /**
     * Puts a PlayLoadingFragment in the shared holder, replacing any reminder, and hides the
     * controls.
     */
    private void startLoading() {
        Fragment remindFragment = getSupportFragmentManager().findFragmentById(R.id.remind_fragment_holder);
        remindView.setVisibility(View.VISIBLE);
        mMediaController.hide();
        PlayLoadingFragment fragment;
        if (!(remindFragment instanceof PlayLoadingFragment)) {
            fragment = new PlayLoadingFragment();
        } else {
            fragment = (PlayLoadingFragment) remindFragment;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.remind_fragment_holder, fragment).commitAllowingStateLoss();
    }

    /**
     * Removes the overlay only while the holder still shows the loading fragment, so a reminder
     * shown meanwhile stays on screen.
     */
    private void stopLoading() {
        Fragment remindFragment = getSupportFragmentManager().findFragmentById(R.id.remind_fragment_holder);
        if ((remindFragment instanceof PlayLoadingFragment)) {
            if (remindView.getVisibility() == View.VISIBLE) {
                getSupportFragmentManager().beginTransaction().remove(remindFragment).commitAllowingStateLoss();
                remindView.setVisibility(View.GONE);
                mMediaController.hide();
            }
        }
    }

    //投屏处理
    private void pushScreen() {
        // Needs login and at least two online devices, at least one of them with device_type "1"
        // or "2"; otherwise the help dialog appears once, found by its tag. A new push only sends
        // the request; isPushScreenState changes when mPushScreenSuccessReceiver gets the result.
        if (!isLogin()) {
            showLoginDialog();
        } else {
            OnLineDeviceHelper.CheckDeviceOnline(new OnLineDeviceHelper.OnLineDeviceListenner() {
                @Override
                public void onResult(List<RespDevList.Device> deviceList) {
                    // The back stack is cleared before the help dialog is shown, so dismissing it
                    // does not return to an older fragment.
                    if (deviceList == null || deviceList.size() < 2) {
                        mMediaController.hide();
                        DialogFragment dialogFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("" + FRAGMENT_PUSH_HELP);
                        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE); // 切换不需要回退
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        if (!(dialogFragment instanceof PushHelpFragment)) {
                            new PushHelpFragment().show(fragmentTransaction, "" + FRAGMENT_PUSH_HELP);
                        }
                    } else {
                        List<RespDevList.Device> onlineStbDevices = new ArrayList<>();
                        for (RespDevList.Device dev : deviceList) {
                            if (dev.device_type.equals("1") || dev.device_type.equals("2")) {
                                onlineStbDevices.add(dev);
                            }
                        }
                        if (onlineStbDevices.size() == 0) {
                            mMediaController.hide();
                            DialogFragment dialogFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("" + FRAGMENT_PUSH_HELP);
                            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE); // 切换不需要回退
                            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            if (!(dialogFragment instanceof PushHelpFragment)) {
                                new PushHelpFragment().show(fragmentTransaction, "" + FRAGMENT_PUSH_HELP);
                            }
                            return;
                        }
                        // The controls show for 3 s, with updatePushIcon called with false now and
                        // with true when the delay ends.
                        mMediaController.show(3000);
                        mMediaController.updatePushIcon(false, isPushScreenState);
                        mMediaController.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mMediaController.updatePushIcon(true, isPushScreenState);
                            }
                        }, 3000);

                        // While already pushing, a tap asks whether to end. BUTTON_RIGHT ends the
                        // push and sends 10110.
                        if (isPushScreenState) {
                            MessageDialog dialog = MessageDialog.getInstance(MessageDialog.TYPE_DEFAULT);
                            dialog.show(getSupportFragmentManager(), "exitPushScreen");
                            // Runs the show transaction now, so setText and setVisible find the
                            // dialog's views.
                            getSupportFragmentManager().executePendingTransactions();
                            dialog.setText("是否结束投屏？", "否", "", "是");
                            dialog.setVisible(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
                            dialog.setDialogClickListener(new DialogClickListener() {
                                @Override
                                public void onMessageDialogClick(int result) {
                                    if (result == MessageDialog.BUTTON_RIGHT) {
                                        Toast.makeText(getApplicationContext(),
                                                "结束投屏", Toast.LENGTH_LONG).show();
                                        exitPushScreenState();
                                        //处理退出投屏的动作，通知TV端退出
                                        SendMessage.getInstance(LivePlayerActivity.this).sendControlMessage(10110L,
                                                -1, 0);
                                    }
                                }
                            });
                        } else {
                            processPushScreen();
                            postUserAction(11, null, 0);
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends the current programme to the other device as message 10102, with 1 for live, 3 for
     * time-shift and 4 for look-back, inside a one-element JSON array. Live sends the channel id,
     * time-shift the event, offset, window and URLs, and look-back the event and position. Any
     * exception, such as a non-numeric id, is printed and nothing is sent.
     */
    private void processPushScreen() {
        try {
            if (mPlayMode == PLAY_MODE_TV_LIVE) {
                JSONObject para = new JSONObject();
                para.put("channelid", Long.parseLong(mChannelId));
                JSONArray array = new JSONArray();
                array.put(para);
                //直播
                SendMessage.getInstance(LivePlayerActivity.this).sendPushMessage(10102L,
                        1, array);
            } else if (mPlayMode == PLAY_MODE_TV_TS) {

                JSONObject para = new JSONObject();
                para.put("channelid", Long.parseLong(mChannelId));
                //时移
                System.out.println("pushListener,eventid=" + eventItem.getEvent_id());

                // Time-shift is not pushed when the current event id is empty or not all digits.
                if (TextUtils.isEmpty(eventItem.getEvent_id()) || !TextUtils.isDigitsOnly(eventItem.getEvent_id()))
                    return;

                para.put("eventid", Long.parseLong(eventItem.getEvent_id()));
                // The window is sent only for shift type 1 or a one-key shift; otherwise start and
                // end are 0. The offset is always seconds from the stream start, for example
                // (1,090,000 - 1,000,000) / 1000 = 90.
                if (shiftType != 1 && !oneKeyShift) {
                    Log.i(TAG, "getPresentTime :" + mVideoView.getPresentTime() + "  getStartTime" + mVideoView.getStartTime());
                    para.put("offtime", (mVideoView.getPresentTime() - mVideoView.getStartTime()) / 1000);
                    para.put("starttime", 0);
                    para.put("endtime", 0);
                } else {
                    para.put("offtime", (mVideoView.getPresentTime() - mVideoView.getStartTime()) / 1000);
                    para.put("starttime", (mVideoView.getStartTime() / 1000));
                    para.put("endtime", (mVideoView.getEndTime() / 1000));
                }
                JSONArray ja = new JSONArray();
                // At most the first three time-shift URLs of the channel are attached.
                if (mChannelDetail.getTstv_url() != null && mChannelDetail.getTstv_url().size() > 0) {
                    ja.put(mChannelDetail.getTstv_url().get(0));
                    if (mChannelDetail.getTstv_url().size() > 1)
                        ja.put(mChannelDetail.getTstv_url().get(1));
                    if (mChannelDetail.getTstv_url().size() > 2)
                        ja.put(mChannelDetail.getTstv_url().get(2));
                }
                para.put("url", ja);
                JSONArray array = new JSONArray();
                array.put(para);
                SendMessage.getInstance(LivePlayerActivity.this).sendPushMessage(10102L,
                        3, array);
            } else if (mPlayMode == PLAY_MODE_TV_LOOK_BACK) {
                if (eventItem == null) {
                    Toast.makeText(LivePlayerActivity.this, "获取播放节目失败", Toast.LENGTH_SHORT).show();
                }
                JSONObject para = new JSONObject();
                para.put("eventid", Long.parseLong(eventItem.getEvent_id()));
                if (TextUtils.isEmpty(seekTime)) {
                    seekTime = "0";
                }
                // Before the player has a position, the saved seekTime is sent instead, and an
                // empty seekTime is first replaced with "0".
                if (mVideoView.getCurrentPosition() / 1000 == 0) {
                    para.put("offtime", Long.parseLong(seekTime));
                } else {
                    para.put("offtime", mVideoView.getCurrentPosition() / 1000);
                }
                JSONArray array = new JSONArray();
                array.put(para);
                //回看
                SendMessage.getInstance(LivePlayerActivity.this).sendPushMessage(10102L,
                        4, array);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Mutes only on entry into push state, then marks it and updates the icon. exitPushScreenState
     * returns early when not pushing, so repeated broadcasts have no further effect.
     */
    private void enterPushScreenState() {
        if (!isPushScreenState) {
            // 投屏时本地静音
            mMediaController.setSilentMode();
        }
        isPushScreenState = true;
        mMediaController.updatePushIcon(true, true);
    }

    /**
     * Restores the local volume and the icon only once per push.
     */
    private void exitPushScreenState() {
        if (!isPushScreenState) return;
        isPushScreenState = false;
        mMediaController.resetVolume();
        // 退出Push Screen
        mMediaController.updatePushIcon(true, false);
    }

    /**
     * While pushing, the volume keys change the other device's volume by +1 or -1 and are
     * consumed, so the local sound stays muted.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isPushScreenState) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    //盒子端调大声音
                    SendMessage.getInstance(LivePlayerActivity.this).sendControlMessage(10109L,
                            -1, 1);
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    //盒子端调小声音
                    SendMessage.getInstance(LivePlayerActivity.this).sendControlMessage(10109L,
                            -1, -1);
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Both follow mPlayType. hls gives type 4 and anything else gives http with type 3, so the
     * URL's protocol and the player type always agree.
     */
    private String getPlayProtocol() {
        return mPlayType == 1 ? "hls" : "http";
    }

    private int getPlayType() {
        return mPlayType == 1 ? 4 : 3;
    }

    /**
     * Returns silently when the channel has no http address. The URL carries live playtype,
     * protocol, access token, channel id, play token, an optional rate and the device id. Current
     * playback is stopped, then a logged-out user gets the login reminder and everyone else goes
     * to checkNetWork, which starts the player.
     */
    private void playLive() {
        mPlayUrl = mChannelDetail.getUrlByScheme("http");
        if (TextUtils.isEmpty(mPlayUrl))
            return;

        Uri.Builder builder = Uri.parse(mPlayUrl).buildUpon();
        builder.appendQueryParameter("playtype", "live");
        builder.appendQueryParameter("protocol", getPlayProtocol());
        builder.appendQueryParameter("accesstoken", Config.access_token);
        builder.appendQueryParameter("programid", mChannelId);
        builder.appendQueryParameter("playtoken", mChannelDetail.getPlay_token());
        // The rate is added only for rates other than the stream default, so "normal" and "org"
        // both request the default stream.
        if (!("normal".equals(playRate) || "org".equals(playRate)))
            builder.appendQueryParameter("rate", playRate);
        builder.appendQueryParameter("verifycode", Config.deviceid + "");
        mPlayUrl = builder.build().toString();

        mMediaController.setPlayMode(1);
        mSeekPreviewHandler.setChannelDetail(mChannelDetail);
        // 日志中不输出令牌参数
        LogUtils.i(TAG, "playUrl:" + Uri.parse(mPlayUrl).buildUpon().clearQuery().build());
        if (mVideoView != null)
            mVideoView.stopPlayback();
        if (Config.islogin < 1) {
            showRemindFragment(1);
        } else {
            checkNetWork();
        }
    }

    /**
     * The window comes from the intent unless oneKeyShift is set. A start of "0" passes both times
     * through unformatted; otherwise both are formatted by getDateTime_d. playTS then finishes
     * like playLive, through login or checkNetWork.
     */
    private void playTS() {
        mPlayUrl = mTvTsUrl;
        if (TextUtils.isEmpty(mPlayUrl)) {
            showTip("频道暂不支持时移播放！");
            return;
        }

        Uri.Builder builder = Uri.parse(mPlayUrl).buildUpon();
        if (!oneKeyShift) {
            if ("0".equals(mEventStartTime)) {
                builder.appendQueryParameter("starttime", mEventStartTime);
                builder.appendQueryParameter("endtime", mEventEndTime);
            } else {
                builder.appendQueryParameter("starttime", TimeHelper.getDateTime_d(Long.parseLong(mEventStartTime)));
                builder.appendQueryParameter("endtime", TimeHelper.getDateTime_d(Long.parseLong(mEventEndTime)));
            }

        } else {
            // A one-key shift uses the current event's window. When a stored limit ends after the
            // event start, the start moves forward by seekTime seconds; for example, an event
            // start of 1000 with seekTime "300" gives 1300.
            if (ts_limit_list == null) {
                builder.appendQueryParameter("starttime", TimeHelper.getDateTime_d(eventItem.getStart_time()));
                builder.appendQueryParameter("endtime", TimeHelper.getDateTime_d(eventItem.getEnd_time()));
            } else {
                long end_time = Long.valueOf(ts_limit_list.getEnd_time());
                if (eventItem.getStart_time() >= end_time) {
                    builder.appendQueryParameter("starttime", TimeHelper.getDateTime_d(eventItem.getStart_time()));
                    builder.appendQueryParameter("endtime", TimeHelper.getDateTime_d(eventItem.getEnd_time()));
                } else {
                    long l = end_time + 3600;
                    builder.appendQueryParameter("starttime", TimeHelper.getDateTime_d(eventItem.getStart_time() + Long.valueOf(seekTime)));
                    builder.appendQueryParameter("endtime", TimeHelper.getDateTime_d(eventItem.getEnd_time()));
                }
            }
        }
        // Shared parameters follow the window, and the programme id stays the channel id, not the
        // event.
        builder.appendQueryParameter("playtype", "timeshift");
        builder.appendQueryParameter("accesstoken", Config.access_token);
        builder.appendQueryParameter("playtoken", mChannelDetail.getPlay_token());
        builder.appendQueryParameter("protocol", getPlayProtocol());

        builder.appendQueryParameter("programid", mChannelId);
        if (!("normal".equals(playRate) || "org".equals(playRate)))
            builder.appendQueryParameter("rate", playRate);
        builder.appendQueryParameter("verifycode", Config.deviceid + "");
        mPlayUrl = builder.build().toString();
        // 日志中不输出令牌参数
        Log.d(TAG, "playTS url:" + Uri.parse(mPlayUrl).buildUpon().clearQuery().build());
        mMediaController.setPlayMode(3);
        mSeekPreviewHandler.setChannelDetail(mChannelDetail);
        if (mVideoView != null)
            mVideoView.stopPlayback();
        if (Config.islogin < 1) {
            showRemindFragment(1);
        } else {
            checkNetWork();
        }
    }

    /**
     * Requires mEventDetail from getEventInfo. The window is the event's start and end, and the
     * programme id is the event id. Login or checkNetWork starts the player, and then the marks
     * are applied.
     */
    private void playLookBack() {
        String playUrl = mEventDetail.getDemandUrlByPosition(0);
        long startTime = mEventDetail.getStart_time();
        long endTime = mEventDetail.getEnd_time();

        Uri.Builder builder = Uri.parse(playUrl).buildUpon();
        builder.appendQueryParameter("playtype", "lookback");
        builder.appendQueryParameter("protocol", getPlayProtocol());
        builder.appendQueryParameter("starttime", TimeHelper.getDateTime_d(startTime));
        builder.appendQueryParameter("endtime", TimeHelper.getDateTime_d(endTime));
        builder.appendQueryParameter("accesstoken", Config.access_token);
        builder.appendQueryParameter("programid", mEventId);
        builder.appendQueryParameter("playtoken", mEventDetail.getPlay_token());
        if (!("normal".equals(playRate) || "org".equals(playRate)))
            builder.appendQueryParameter("rate", playRate);
        builder.appendQueryParameter("verifycode", Config.deviceid + "");
        mPlayUrl = builder.build().toString();
        // 日志中不输出令牌参数
        LogUtils.d(TAG, "LookBack playUrl:" + Uri.parse(mPlayUrl).buildUpon().clearQuery().build());

        mMediaController.setPlayMode(2);
        if (Config.islogin < 1) {
            showRemindFragment(1);
        } else {
            checkNetWork();
        }
        // An earlier event's marks are cleared first.
        mMediaController.setMarkInfo(MarkInfo.none(), 0L, 0L);
        mSeekPreviewHandler.setMarkInfo(null);
        // Marks are set only when markInfo has entries. They are scaled by the event length and
        // start, for example a 3600 s event beginning at 7200.
        if (markInfo != null && markInfo.getMark_list() != null && markInfo.getMark_list().size() > 0) {
            mMediaController.setMarkInfo(markInfo, mEventDetail.getEnd_time() - mEventDetail.getStart_time(), mEventDetail.getStart_time());
            mSeekPreviewHandler.setMarkInfo(markInfo);
        }
        mSeekPreviewHandler.setEventDetail(mEventDetail);
    }

    /**
     * Shows the look-back corner only in look-back and makes the main view visible, then acts by
     * network type. 0 only toasts. 1 to 3 show the type 2 reminder under the nonwifiremind
     * setting. 4 plays at once. Any other value does nothing.
     */
    private void checkNetWork() {
        if (mPlayMode == PLAY_MODE_TV_LOOK_BACK) {
            mPlaybackCorner.setVisibility(View.VISIBLE);
        } else {
            mPlaybackCorner.setVisibility(View.GONE);
        }
        if (mVideoView.getVisibility() != View.VISIBLE) {
            mVideoView.setVisibility(View.VISIBLE);
        }
        int netState = NetWorkUtils.getNetWorkType(this);
        Log.i(TAG, "getNetWorkType:  " + netState);
        switch (netState) {
            case 0:
                // 无网络
                Toast.makeText(this, "当前网络不可用！", Toast.LENGTH_SHORT).show();
                break;
            case 1:
            case 2:
            case 3:
                // 非wifi网络按设置提醒
                int remindTimes = SharedPreferencesManager.getInstance(this, Config.SP_KEY_SET).getValueInt("nonwifiremind", 1);
                Boolean isRemind = SharedPreferencesManager.getInstance(this, Config.SP_KEY_SET).getValueBoolean("isRemind", false);
                // A setting of 1 reminds on every play. A setting of 0 reminds only once,
                // recording that in isRemind. Any other value plays without a reminder.
                if (remindTimes == 1 || (remindTimes == 0 && !isRemind)) {
                    if(remindTimes == 0){
                        SharedPreferencesManager.getInstance(this, Config.SP_KEY_SET).putValueBoolean("isRemind",true).saveData();
                    }
                    showRemindFragment(2);
                } else {
                    //播放视频
                    mVideoView.setVideoURI(Uri.parse(mPlayUrl), getPlayType());
                    updateUserActionParams();
                }
                break;
            case 4:
                mVideoView.setVideoURI(Uri.parse(mPlayUrl), getPlayType());
                updateUserActionParams();
                break;
            default:
                break;
        }

    }

    /**
     * Live never ends. Time-shift that reaches its end goes back to live through a full channel
     * load. Look-back moves on: the finished event's end becomes the list start and mEventId is
     * cleared, so updateEpgList picks the following event and plays it.
     */
    private void onPlayEnd() {
        if (mPlayMode == PLAY_MODE_TV_LIVE) {
            //播放一个不停的直播

        } else if (mPlayMode == PLAY_MODE_TV_TS) {
            mPlayMode = PLAY_MODE_TV_LIVE;
            getChannelInfo();
        } else if (mPlayMode == PLAY_MODE_TV_LOOK_BACK) {
            mEventStartTime = "" + mEventDetail.getEnd_time();
            mEventId = "";
            updateEpgList();
        }
    }

    /**
     * Called right after each setVideoURI, so the global UserActionParam fields describe what is
     * now playing. Play state 1, 2 or 3 follows the mode, and look-back also records the start
     * time when eventItem is known.
     */
    private void updateUserActionParams() {
        if (mPlayMode == PLAY_MODE_TV_LIVE) {
            UserActionParam.playstate = 1;
            UserActionParam.id = mChannelId;
            UserActionParam.event_id = mEventId;
        } else if (mPlayMode == PLAY_MODE_TV_TS) {
            UserActionParam.playstate = 2;
            UserActionParam.id = mChannelId;
            UserActionParam.event_id = mEventId;
        } else {
            UserActionParam.playstate = 3;
            UserActionParam.id = mChannelId;
            if (eventItem != null) {
                UserActionParam.event_id = mEventId;
                UserActionParam.start_time = "" + eventItem.getStart_time();
            }
        }
    }

    /**
     * Sends a, pa and s unchanged. Nothing is sent before mChannelDetail loads, or in time-shift
     * and look-back without eventItem. Live and time-shift report the protocol and the channel
     * name and number. Look-back reports the event id and playRate.
     */
    private void postUserAction(int a, String pa, int s) {
        Log.i(TAG, "postUserAction : " + a);
        if (mChannelDetail == null) {
            return;
        }
        // An empty or "0" label is replaced once, and the replacement stays in the field for later
        // calls.
        if (TextUtils.isEmpty(label) || "0".equals(label)) {
            if (MobileApplication.sApp.root != null)
                label = "" + MobileApplication.sApp.root.getId();
        }

        if (mPlayMode == PLAY_MODE_TV_LIVE) {
            UserActionPoster.getInstance(this).postLiveAction(mPlayType == 0 ? "http" : "hls", mChannelId, label,
                    mChannelDetail.getChnl_name(), "" + mChannelDetail.getChnl_num(),
                    "" + a, pa, "" + s);
        } else if (mPlayMode == PLAY_MODE_TV_TS) {
            if (eventItem == null)
                return;
            UserActionPoster.getInstance(this).postTimeshiftAction(mPlayType == 0 ? "http" : "hls",
                    mChannelId,
                    "" + eventItem.getStart_time(),
                    "" + eventItem.getEnd_time(),
                    label, mChannelDetail.getChnl_name() == null ? "" : mChannelDetail.getChnl_name(),
                    "" + mChannelDetail.getChnl_num(), "" + a, pa, "" + s);
        } else {
            // 回看
            if (eventItem == null)
                return;
            UserActionPoster.getInstance(this).postLookbackAction(eventItem.getEvent_id(), playRate,
                    label, "" + a, "" + eventItem.getStart_time(), "" + eventItem.getEnd_time(), pa, "" + s,
                    mChannelId);
        }
    }

    /**
     * Each mode has its own code: "0101" live, "0102" time-shift and "0103" look-back. Look-back
     * reports by eventItem's event id and always with "http".
     */
    private void postPlayState(int playState) {
        if (mPlayMode == PLAY_MODE_TV_LIVE) {
            UserActionPoster.getInstance(this).postPlaystateAction("0101", mChannelId,
                    "" + playState, mPlayType == 0 ? "http" : "hls");

        } else if (mPlayMode == PLAY_MODE_TV_TS) {
            UserActionPoster.getInstance(this).postPlaystateAction("0102", mChannelId,
                    "" + playState, mPlayType == 0 ? "http" : "hls");

        } else {
            UserActionPoster.getInstance(this).postPlaystateAction("0103", eventItem.getEvent_id(), "" + playState, "http");
        }
    }


    /**
     * Handles EPG row taps by status. An upcoming row toggles a reminder order. An on-air row
     * returns to live unless live or time-shift is already running. A past row ("-1") plays as
     * look-back and refreshes the guide.
     */
    OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(BaseAdapter adapter, View view, int position) {
            EventListObject.EventListItem data = (EventListObject.EventListItem) adapter.getItem(position);
            if (data == null)
                return;
            // Ordering needs login and network. An existing order is cancelled, and a new one may
            // not start within Config.preOrderTime of the programme start.
            if (data.getStatus().equals("1")) {//即将播放
                if (!isLogin()) {
                    showLoginDialog();
                    return;
                }
                //判断网络是否可用
                if (!NetWorkUtils.isNetworkAvailable(LivePlayerActivity.this)) {
                    ToastUtils.toastShow(Gravity.CENTER, LivePlayerActivity.this, "当前网络不可用");
                    return;
                }
                //判断是否设置了预约
                if (data.getIs_order() >= 0) {//已预约
                    cancelOrder(data);
                } else {//未预约
                    //距开始时间过近则不能预设
                    if (data.getStart_time() - TimeHelper.getUTCtime() <= Config.preOrderTime) {
                        showTip("节目即将播放，不能预定");
                        return;
                    }
                    //判断时间重叠的预约节目
                    final long startTime = (data.getStart_time() / 60) * 60;
                    // Existing orders are looked up at the start minute. start_time / 60 * 60
                    // truncates to the minute; for example, 1,000,075 becomes 1,000,020.
                    APIManager.getInstance().getEventOrderList(1, 10, startTime + "", new JSONApiHelper.StringResponseListener() {
                        @Override
                        public void onResponse(String content) {
                            if (content == null) {
                                showToast("网络不可用，预约失败");
                                return;
                            }
                            Gson gson = new GsonBuilder().create();
                            OrderListObject response = gson.fromJson(content, OrderListObject.class);
                            // With no orders, or a first order in a different minute, the new
                            // order is set directly. An order for the same event does nothing.
                            // Another event in that minute asks whether to replace it.
                            if (response.getOrderInfoList() == null || response.getOrderInfoList().size() <= 0 || (response.getOrderInfoList().get(0).getStart_time() / 60) * 60 != startTime) {
                                setOrder(data);
                            } else {//同一开始时间已有预约
                                OrderListObject.OrderInfo tempItem = response.getOrderInfoList().get(0);
                                if (tempItem.getEvent_id().equals(data.getEvent_id())) {
                                    LogUtils.d("Event_id 相同");
                                    return;
                                }
                                showReplaceOrder(tempItem, data);
                            }
                        }
                    });
                }
            } else if (data.getStatus().equals("0")) {//直播
                // An on-air tap is ignored in live and time-shift. From look-back it switches to
                // live, reloads the channel and updates the other device while pushing.
                if (mPlayMode == PLAY_MODE_TV_LIVE || mPlayMode == PLAY_MODE_TV_TS)
                    return;
                postUserAction(19, null, 7);
                mPlayMode = PLAY_MODE_TV_LIVE;
                getChannelInfo();
                postUserAction(1, "4", 0);
                if (isPushScreenState) {
                    processPushScreen();
                }
            } else if (data.getStatus().equals("-1")) {
                // The old mode's exit is posted before the switch. mEventStartTime is set so that
                // updateEpgList lists from the tapped event onward.
                postUserAction(19, null, 7);
                mPlayMode = PLAY_MODE_TV_LOOK_BACK;
                mEventId = data.getEvent_id();
                eventItem = data;
                mEventStartTime = "" + data.getStart_time();
                getEventInfo();
                updateEpgList();
                postUserAction(1, "4", 0);
                adapter.notifyDataSetChanged();
                if (isPushScreenState) {
                    processPushScreen();
                }
            }
        }
    };

    private void showReplaceOrder(final OrderListObject.OrderInfo tempItem, final EventListObject.EventListItem data) {
        final MessageDialog replaceDialog = MessageDialog.getInstance(MessageDialog.TYPE_DEFAULT);
        replaceDialog.show(getSupportFragmentManager(), "replace");
        // Runs the show transaction now, so setText and setVisible find the dialog's views.
        getSupportFragmentManager().executePendingTransactions();
        String textContent = "是否用 " + data.getEvent_name() + "(" + mChannelDetail.getChnl_name()
                + ") 替换掉   " + tempItem.getEvent_name() + "(" + tempItem.getChnl_name() + ") ?";
        replaceDialog.setText(textContent, "替换", "", "取消");
        replaceDialog.setVisible(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
        replaceDialog.setDialogClickListener(new DialogClickListener() {
            @Override
            public void onMessageDialogClick(int result) {
                // BUTTON_LEFT replaces. The old order is cancelled first, with the same
                // setEventOrder(true) call cancelOrder uses, and the new one is set only if that
                // succeeded.
                if (result == MessageDialog.BUTTON_LEFT) {
                    APIManager.getInstance().setEventOrder(true, tempItem.getChnl_id(),
                            tempItem.getEvent_id(), tempItem.getStart_time() + "", new JSONApiHelper.StringResponseListener() {
                                @Override
                                public void onResponse(String content) {
                                    if (content == null) {
                                        showTip(getResources().getString(R.string.error_no_internet));
                                        return;
                                    }
                                    Gson gson = new GsonBuilder().create();
                                    BaseResponse resp = gson.fromJson(content, BaseResponse.class);
                                    int ret = resp.ret;
                                    if (ret == 0) {
                                        APIManager.getInstance().setEventOrder(false, mChannelId,
                                                data.getEvent_id(), data.getStart_time() + "", new JSONApiHelper.StringResponseListener() {
                                                    @Override
                                                    public void onResponse(String content) {
                                                        if (content == null) {
                                                            showTip(getResources().getString(R.string.error_no_internet));
                                                            return;
                                                        }
                                                        Gson gson = new GsonBuilder().create();
                                                        BaseResponse resp = gson.fromJson(content, BaseResponse.class);
                                                        int ret = resp.ret;
                                                        if (ret == 0) {
                                                            showTip("替换成功！");
                                                            data.setIs_order(1);
                                                            if (epgAdapter != null)
                                                                epgAdapter.notifyDataSetChanged();
                                                            if (epgListFragment != null)
                                                                epgListFragment.notifyAdapter();
                                                            getOrderList();
                                                            // Local orders are stored as "channel event start"
                                                            // entries separated by ";". The replaced entry is
                                                            // dropped, the new one appended, and order_num is
                                                            // the resulting count; for example, "a;b" replacing
                                                            // a gives "b;new" with 2.
                                                            SharedPreferences pref = getSharedPreferences("order_info", MODE_PRIVATE);
                                                            String old = tempItem.getChnl_id() + " " + tempItem.getEvent_id() + " " + tempItem.getStart_time();
                                                            String b = "";
                                                            for (String o : pref.getString("orders", "").split(";")) {
                                                                if (!o.isEmpty() && !o.equals(old)) b += o + ";";
                                                            }
                                                            b += mChannelId + " " + data.getEvent_id() + " " + data.getStart_time();
                                                            pref.edit().putString("orders", b).putInt("order_num", b.split(";").length).commit();
                                                        } else {
                                                            showToast("后台返回出错，替换失败");
                                                        }
                                                    }
                                                });
                                    } else {
                                        showToast("后台返回出错，替换失败");
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * Cancels on the server first. Only when ret is 0 are the row, both guide views, the next
     * alarm and the locally stored order list updated.
     */
    private void cancelOrder(final EventListObject.EventListItem data) {
        APIManager.getInstance().setEventOrder(true, mChannelId,
                data.getEvent_id(), data.getStart_time() + "", new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String content) {
                        if (content == null) {
                            showTip(getResources().getString(R.string.error_no_internet));
                            return;
                        }
                        Gson gson = new GsonBuilder().create();
                        BaseResponse resp = gson.fromJson(content, BaseResponse.class);
                        int ret = resp.ret;
                        if (ret == 0) {
                            data.setIs_order(-1);
                            if (epgAdapter != null)
                                epgAdapter.notifyDataSetChanged();
                            if (epgListFragment != null)
                                epgListFragment.notifyAdapter();
                            getOrderList();

                            //解除提醒保存的内容
                            SharedPreferences pref = getSharedPreferences("order_info", MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            String info = pref.getString("orders", "");
                            String[] orders = info.split(";");
                            if (TextUtils.isEmpty(info) || orders.length == 0) {
                                //Do nothing
                            } else {
                                // Removes the matching entry and joins the rest. When the removed
                                // entry was last, a trailing ";" remains, which the next step
                                // strips; for example, "a;b;c" without c gives "a;b;" and then
                                // "a;b".
                                String s = mChannelId + " " + data.getEvent_id() + " " + data.getStart_time();
                                String b = "";
                                for (int i = 0; i < orders.length; i++) {
                                    if (orders[i].equals(s)) {
                                    } else {
                                        b = b + orders[i];
                                        if (i != orders.length - 1)
                                            b = b + ";";
                                    }
                                }
                                //去除末尾的;
                                if (!b.isEmpty() && ("" + b.charAt(b.length() - 1)).equals(";")) {
                                    b = b.substring(0, b.length() - 1);
                                }
                                editor.putString("orders", b);
                                // An empty list gives 0. Otherwise the count of remaining entries
                                // is stored.
                                editor.putInt("order_num", b.isEmpty() ? 0 : b.split(";").length);
                                editor.commit();
                            }
                        } else {
                            showTip("操作失败");
                        }
                    }
                });
    }

    /**
     * Sets the order on the server. On ret 0 it marks the row, refreshes both guide views,
     * reschedules the alarm and appends the entry locally.
     */
    private void setOrder(final EventListObject.EventListItem data) {
        APIManager.getInstance().setEventOrder(false, mChannelId,
                data.getEvent_id(), data.getStart_time() + "", new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String content) {
                        if (content == null) {
                            showToast("后台返回出错，预约失败");
                            return;
                        }
                        Gson gson = new GsonBuilder().create();
                        BaseResponse resp = gson.fromJson(content, BaseResponse.class);
                        int ret = resp.ret;
                        if (ret == 0) {
                            data.setIs_order(1);
                            if (epgAdapter != null)
                                epgAdapter.notifyDataSetChanged();
                            if (epgListFragment != null)
                                epgListFragment.notifyAdapter();
                            getOrderList();
                            SharedPreferences pref = getSharedPreferences("order_info", MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            String info = pref.getString("orders", "");
                            // A separator is added only when entries already exist, so the first
                            // entry is stored without a leading ";".
                            if (!TextUtils.isEmpty(info)) {
                                info += ";";
                            }
                            info += mChannelId + " " + data.getEvent_id() + " " + data.getStart_time();
                            editor.putString("orders", info);
                            editor.putInt("order_num", info.isEmpty() ? 0 : info.split(";").length);
                            editor.commit();
                        } else {
                            showToast("后台返回出错，预约失败");
                        }
                    }
                });
    }

    /**
     * Fetches the order list and schedules the app alarm for the first order that starts more than
     * Config.preOrderTime from now. It is called after every order change.
     */
    private void getOrderList() {
        APIManager.getInstance().getEventOrderList(1, 1, null, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                if (content != null) {
                    Gson gson = new GsonBuilder().create();
                    OrderListObject response = gson.fromJson(content, OrderListObject.class);
                    if (response.getOrderInfoList() == null) {
                        return;
                    }
                    for (OrderListObject.OrderInfo item : response.getOrderInfoList()) {
                        if (item.getStart_time() - TimeHelper.getUTCtime() > Config.preOrderTime) {
                            MobileApplication.sApp.setAlarm(item);
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * A plain dialog built from its own layout with a transparent window background. The centre
     * button only dismisses it, so playback stays stopped behind it.
     */
    private void showLimitDialog(String title, String content) {
        final Dialog dialog = new Dialog(LivePlayerActivity.this);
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
     * Centres the toast, unlike the direct Toast.makeText calls elsewhere in this class.
     */
    private void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void showAutoTip(String content) {
        MessageDialog dialog = MessageDialog.getInstance(MessageDialog.TYPE_AUTOTIP, content);
        dialog.show(getSupportFragmentManager(), "autotipDialog");
    }


    /**
     * True while the error page is shown. showErrorLayout sets it and hideErrorLayout clears it.
     */
    private boolean dataError = false;
    /**
     * Turns device rotation into full-screen changes. Landscape enters full screen when
     * orientation is not already 0. Portrait leaves it unless the controller is locked. Reverse
     * portrait does nothing.
     */
    ChangeOrintationLisenner changeOrientationListener = new ChangeOrintationLisenner() {
        @Override
        public void on_REVERSE_PORTRAITE() {

        }

        @Override
        public void on_REVERSE_LANDSCAPE() {
            if (LivePlayerActivity.this.orientation != 8) {
                LivePlayerActivity.this.orientation = 0;
                mMediaController.toFullScreen();
            }
        }

        @Override
        public void on_PORTRAIT() {
            if (LivePlayerActivity.this.orientation != 1 && !mMediaController.isLocking()) {
                LivePlayerActivity.this.orientation = 1;
                mMediaController.exitFullScreen();
            }
        }

        @Override
        public void on_LANDSCAPE() {
            if (LivePlayerActivity.this.orientation != 0) {
                LivePlayerActivity.this.orientation = 0;
                mMediaController.toFullScreen();
            }
        }
    };


    /**
     * Each error kind toasts only once per activity, while the error page itself is shown every
     * time.
     */
    boolean dataToast = false;
    boolean netToast = false;
    boolean serverToast = false;

    /**
     * Called before every channel request, so a retry brings back the player wrapper and the list.
     */
    private void hideErrorLayout() {
        dataError = false;
        findViewById(R.id.player_wrap).setVisibility(View.VISIBLE);
        mListView.setVisibility(View.VISIBLE);
        mTopErrorView.setVisibility(View.GONE);
        mStateView.loadingComplete();
    }

    /**
     * Leaves full screen first, because the player wrapper is about to be hidden. The page shows
     * the message for the type. Both the top bar's refresh button and the state layout's refresh
     * retry through getChannelInfo.
     */
    private void showErrorLayout(int type) {
        if (orientation != 1)
            mMediaController.exitFullScreen();
        dataError = true;
        mTopErrorView.setVisibility(View.VISIBLE);
        findViewById(R.id.player_wrap).setVisibility(View.GONE);
        mStateView.loadingComplete();
        TextView text = (TextView) findViewById(R.id.error_msg);
        if (type == 1) {
            text.setText("数据异常，请稍后重试");
            mStateView.setResources(R.drawable.image_service_exception, "数据异常", true).show();
            if (!dataToast) {
                showToast("数据访问异常");
                dataToast = true;
            }
        } else if (type == -1) {
            text.setText("网络未连接，请稍后重试");
            mStateView.setResources(R.drawable.image_network_not_connection, "网络未连接", true).show();
            if (!netToast) {
                showToast("网络未连接，检查网络设置");
                netToast = true;
            }
        } else {
            text.setText("后台返回错误，请稍后重试");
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
                getChannelInfo();
            }
        });
        mStateView.setRefreshListener(new PageStateLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                mStateView.showLoadingView();
                getChannelInfo();
            }
        });
    }

    /**
     * Active only between onResume and onPause. multi_screen_sync true enters push state, which
     * mutes the local sound, and false exits it. multi_screen_seek moves the local player only
     * while pushing. The push icon is refreshed for every broadcast with this action.
     */
    private BroadcastReceiver mPushScreenSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.melsadex.mobile.action.pushscreen".equals(intent.getAction())) {
                //是否处于投屏状态
                if (intent.hasExtra("multi_screen_sync")) {
                    if (intent.getBooleanExtra("multi_screen_sync", false)) {
                        //投屏成功
                        Toast.makeText(getApplicationContext(), "投屏成功", Toast.LENGTH_LONG).show();
                        enterPushScreenState();
                    } else {
                        // TV端已退出
                        Toast.makeText(getApplicationContext(), "TV端已退出，本次多屏同步中断", Toast.LENGTH_LONG).show();
                        // 退出投屏状态
                        exitPushScreenState();
                    }
                }
                if (intent.hasExtra("multi_screen_seek") && isPushScreenState) {
                    //快进快退等进度条拖放后的间隔点播放
                    long offTime = intent.getLongExtra("multi_screen_seek", -1);
                    // Live seeks relative to the stream start; for example, 30 gives start +
                    // 30,000 ms. Other modes seek to 30,000 ms. A value of -1 is ignored.
                    if (offTime != -1 && null != mVideoView) {
                        if (mPlayMode == PLAY_MODE_TV_LIVE) {
                            mVideoView.seekTo(mVideoView.getStartTime() + offTime * 1000);
                        } else {
                            mVideoView.seekTo(offTime * 1000);
                        }
                    }
                }
                mMediaController.updatePushIcon(true, isPushScreenState);
            }
        }
    };

    /**
     * Page 1 builds the programme-guide fragment and keeps it in epgListFragment so that later
     * updates reach it. Page 0 builds the channel pager, whose picks switch to live with
     * action_param 9.
     */
    class TypePagerAdapter extends FragmentStatePagerAdapter {
        List<String> typeTitles = new ArrayList<>();

        public TypePagerAdapter(FragmentManager fm, List<String> typeTitles) {
            super(fm);
            this.typeTitles = typeTitles;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return typeTitles.get(position);
        }

        @Override
        public int getCount() {
            return typeTitles.size();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            if (position == 1) {
                String chnnelName = "";
                if (mChannelDetail != null)
                    chnnelName = mChannelDetail.getChnl_name();
                epgListFragment = EpgListInVideoTVFragment.createFragment(mPlayMode, mChannelId, chnnelName, mEventId);
                epgListFragment.setOnItemClickListener(onItemClickListener);
                return epgListFragment;
            } else {
                fragment = new ChannelViewPagerInVideoTVFragment();
                ((ChannelViewPagerInVideoTVFragment) fragment).setOnChannelItemClickListener(new ChannelListPagerInVideoTVFragment.OnChannelItemClickListener() {
                    @Override
                    public void onItemClick(String channelId, String channelName) {
                        if (TextUtils.isEmpty(channelId)) {
                            ToastUtils.toastShow(Gravity.CENTER, LivePlayerActivity.this, "参数错误");
                            return;
                        }
                        // Picking the channel already playing is refused in live and time-shift.
                        // In look-back the same channel is accepted and reloads it in live mode.
                        if (mPlayMode != PLAY_MODE_TV_LOOK_BACK && !TextUtils.isEmpty(mChannelId) && channelId.equals(mChannelId)) {
                            ToastUtils.toastShow(Gravity.CENTER, LivePlayerActivity.this, "正在播放该频道，请选择其他频道");
                            return;
                        }
                        if (!NetWorkUtils.isNetworkAvailable(LivePlayerActivity.this)) {
                            ToastUtils.toastShow(Gravity.CENTER, LivePlayerActivity.this, "当前网络不可用");
                            return;
                        }
                        if (remindView.getVisibility() == View.VISIBLE)
                            remindView.setVisibility(View.GONE);
                        postUserAction(19, null, 7);
                        mPlayMode = 1;
                        mChannelId = channelId;
                        actioncollect = false;
                        action_param = 9;
                        getChannelInfo();
                    }
                });
                return fragment;
            }
        }
    }
}
