package com.melsadex.join.homed.mobile.vodplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.action.UserActionParam;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.PriceInfoObject;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.MainActivity;
import com.melsadex.join.homed.mobile.PlayActivityControl;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.RemindFragment;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.media.DownloadPopWindow;
import com.melsadex.join.homed.mobile.message.SendMessage;
import com.melsadex.join.homed.mobile.news.CommentPopupWindow;
import com.melsadex.join.homed.mobile.pay.FeeListActivity;
import com.melsadex.join.homed.mobile.pay.OrderVipActivity;
import com.melsadex.join.homed.mobile.shareapi.QQShareUiListener;
import com.melsadex.join.homed.mobile.utils.LogUtils;
import com.melsadex.join.homed.mobile.vodplayer.adapter.CommentAdapter;
import com.melsadex.join.homed.mobile.widget.AdMediaController;
import com.melsadex.join.homed.mobile.widget.VodMediaController;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.utils.SharedPreferencesManager;
import com.melsadex.join.homed.widget.Sensor.ChangeOrintationLisenner;
import com.melsadex.join.homed.widget.Sensor.OrientationSensorListener;
import com.melsadex.join.mediaplayer.VideoSurface;
import com.tencent.tauth.Tencent;

@Route(path = "/activity/vod/v2/player")
public class VodPlayerActivity extends BaseActivity {

    /**
     * free is the starting state, before any ad or program has begun.
     */
    private enum STATE {
        movie, ad_before, ad_middle, ad_after, free
    }

    VideoSurface mVideoView;

    EventDetail mEventDetail;
    VideoDetail mVideoDetail;

    // 视频id
    private String mProgramId;
    // 剧集id
    private String mSeriesId;
    private long offTime;
    // 用户行为事件
    private long action_param = -1;
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    VodMediaController mMediaController;

    AdMediaController mAdMediaController;

    // 播放方式
    private int mPlayType = 0;


    public static void startActivity(Context context, int programType, String programId, String seriesId,
                                     long offTime, String labelParam, long actionParam) {
        Intent intent = newIntent(context, programType, programId, seriesId, offTime, labelParam, actionParam);
        context.startActivity(intent);


    }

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing every registered player before adding this one leaves a single player running;
        // reversing the two calls would finish this activity as well.
        PlayActivityControl.finishAll();
        PlayActivityControl.addActivity(this);


        PlayActivityControl.stopMusic();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.vod_activity_vod_player);


        initIntentData();

        // Configuration.ORIENTATION_PORTRAIT and ActivityInfo.SCREEN_ORIENTATION_PORTRAIT are both
        // 1, so the orientation callbacks treat this start value as portrait and the first
        // on_PORTRAIT does nothing.
        orientation = Configuration.ORIENTATION_PORTRAIT;

        sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);//加速度传感器
        orientationSensorListener = new OrientationSensorListener(changeOrientationListener);


        mPlayType = SharedPreferencesManager.getInstance(this, Config.SP_KEY_SET).getValueInt("playstyles", 0);
        // Token refresh before each resume is on only when the stored server version equals 35; a
        // missing value defaults to 35, so it counts as on.
        updatePlayToken = SharedPreferencesManager.getInstance(this, Config.SP_KEY_SET)
                .getValueInt("serverVersion", 35) == 35;

        initView();
        initVideoView();
        initEvent();

        startLoading();
        startLoadData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with the unregister in onPause, so the sensor is only listened to while the
        // activity is in the foreground.
        sm.registerListener(orientationSensorListener, sensor, SensorManager.SENSOR_DELAY_UI);

        LogUtils.i("VodPlayerActivity", "onResume");

        if (downloadPopWindow != null) {
            downloadPopWindow.initUI();
        }

        UserActionParam.isplay = true;

        pauseDownLoad();

        if (action_param != -1 && !TextUtils.isEmpty(mProgramId)) {
            postUserAction(1, action_param + "", 0);
        }

        // Registered here and unregistered in onPause, so push-screen broadcasts are handled only
        // while in the foreground.
        LocalBroadcastManager.getInstance(VodPlayerActivity.this).registerReceiver(mPushScreenSuccessReceiver,
                new IntentFilter("com.melsadex.mobile.action.pushscreen"));

        // A return from a purchase page reloads the data instead of resuming, because access to
        // the program may have changed; the flag is cleared so this happens only once.
        if (jumpToBuyPage) {
            LogUtils.d("VodPlayerActivity", "从订购页面回来");
            startLoadData();
            jumpToBuyPage = false;
            return;
        }
        resumePlay();
    }

    @Override
    protected void onPause() {
        sm.unregisterListener(orientationSensorListener);

        LogUtils.i("VodPlayerActivity", "onPause");

        //播放时间断点
        long breakPoint;

        // Any state other than movie, with a valid ad index, saves the ad's insert point as the
        // breakpoint; insert_time must be a numeric string or parseInt throws.
        if (playState != STATE.movie && mVideoAdList != null && mVideoAdList.list != null && mVideoAdList.list.size() > currentAdIndex) {
            // 退出的时间是在广告里的，退出时保存插播时间
            breakPoint = Integer.parseInt(mVideoAdList.list.get(currentAdIndex).insert_time);
            // 退出的时间是广告的播放的时间，退出时保存
            if (mAdMediaController.getPlayer() != null && adOffTime == 0) {
                adOffTime = mAdMediaController.getPlayer().getCurrentPosition() / 1000;
            }
        } else {
            breakPoint = mVideoView.getCurrentPosition() / 1000;
            LogUtils.d("VodPlayerActivity", "onPause offTime:" + offTime + " breakPoint:" + breakPoint);
            // An off time received with the intent, or saved earlier, takes precedence over the
            // current position.
            if (offTime == 0) offTime = breakPoint;
        }

        // Duration is truncated to seconds before scaling; for 3600000 ms the threshold is 3240 s,
        // so a breakpoint of 3300 reports the program as watched to the end (1).
        if (breakPoint >= (mVideoView.getDuration() / 1000) * 0.9) {
            postUserAction(19, 1 + "", 7);
        } else {
            postUserAction(19, 0 + "", 7);
        }

        if (isLogin()) {
            setRecord(breakPoint);
        } else {
            setExit();
        }

        // 停止广告播放
        if (mAdMediaController.getPlayer() != null) {
            mAdMediaController.getPlayer().stopPlayback();
        }

        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }

        startDownLoad();
        UserActionParam.resetPlayData();
        LocalBroadcastManager.getInstance(VodPlayerActivity.this).unregisterReceiver(mPushScreenSuccessReceiver);

        // The flag is read before exitPushScreenState() runs, so the end command goes out only
        // when a push-screen session was active.
        if (isPushScreenState) {
            // 发送结束投屏指令
            SendMessage.getInstance(this).sendControlMessage(10110, -1, 0);
        }
        exitPushScreenState();

        super.onPause();
    }


    AdListResp mVideoAdList;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d("VodPlayerActivity", "onActivityResult");
        // QQ / QQ空间分享的请求码
        if (requestCode == 10103 || requestCode == 10104) {
            Tencent.onActivityResultData(requestCode, resultCode, data, new QQShareUiListener());
        }

        // resultCode 1 is handled for any request code, including the QQ share codes above.
        if (resultCode == 1) {
            if (isLogin()) {
                if (isLookBack()) {
                    APIManager.getInstance().getEventInfo(mProgramId, new JSONApiHelper.StringResponseListener() {

                        @Override
                        public void onResponse(String content) {
                            if (content == null) return;

                            Gson gson = new Gson();
                            mEventDetail = gson.fromJson(content, EventDetail.class);

                            // A missing "video_ad" setting counts as ads enabled.
                            boolean videoAd = SharedPreferencesManager.getInstance(VodPlayerActivity.this, Config.SP_KEY_SET).getValueInt("video_ad", 1) == 1;
                            if (videoAd && mEventDetail.getAd_needed() == 1) {
                                // In the free state nothing is played; playback waits for another
                                // trigger.
                                if (playState == STATE.ad_after || playState == STATE.ad_middle || playState == STATE.ad_before) {
                                    // 如果以前需要播放广告
                                    getAdDetail(playState, mAdProgramId);
                                } else if (playState == STATE.movie) {
                                    playLookBackProgram(mEventDetail.getDemandUrlByPosition(0),
                                            mEventDetail.getPlay_token());
                                }
                            } else {
                                // With ads off or not needed, the controller's ad markers are
                                // cleared before the program plays directly.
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
        // While the controls are locked, back is ignored completely.
        if (!mMediaController.isLocking()) {
            if (mMediaController.handlerBackPressed()) {
                return;
            }

            // The "home" extra defaults to true; only an explicit false relaunches MainActivity as
            // a fresh task before this activity finishes.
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


    @Override
    protected void onDestroy() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
        PlayActivityControl.removeActivity(this);
        super.onDestroy();
    }

    /**
     * Only ad states and movie resume; free does nothing.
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

    private void resumePlayVideo() {
        // When tokens are refreshed, the update methods fetch a new token; otherwise the token
        // from the loaded detail is reused, so that detail must already be loaded.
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

    private BroadcastReceiver mPushScreenSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.melsadex.mobile.action.pushscreen".equals(action)) {
                // true means the TV accepted the push; false means the TV side left and sync is
                // ended.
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
                    // Seek requests are honored only during a push-screen session; -1 marks an
                    // absent value.
                    if (isPushScreenState) {
                        long offtime = intent.getLongExtra("multi_screen_seek", -1);
                        if (offtime != -1 && mVideoView != null) {
                            // The seek extra is in seconds and seekTo takes milliseconds, so 95
                            // becomes 95000.
                            mVideoView.seekTo(offtime * 1000);
                        }
                    }
                }
                // The push icon is refreshed for every push-screen broadcast, even one without the
                // known extras.
                mMediaController.updatePushIcon(true, isPushScreenState);
            }
        }
    };

    //播放状态，含广告状态
    private STATE playState = STATE.free;
    //广告节目id
    private String mAdProgramId = null;
    private boolean isPushScreenState = false;


    RemindFragment.RemindClickListener remindListener = new RemindFragment.RemindClickListener() {
        @Override
        public void onSureButtonClick(int _type) {
            mMediaController.hide();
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
                    // The price query uses "3" for look-back events and "2" for videos; the fee
                    // page gets 3 or 98 for the same split.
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

                                // Set after the purchase page opens, so onResume reloads data on
                                // return.
                                jumpToBuyPage = true;
                            } else {
                                Toast.makeText(VodPlayerActivity.this, "未获取到套餐信息", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    break;
                case 4: // 继续播放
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

                    // Same reload-on-return rule as the package case above.
                    jumpToBuyPage = true;


                    break;
            }
        }

        @Override
        public void onCancelButtonClick(int _type) {
            remindView.setVisibility(View.INVISIBLE);

            switch (_type) {
                case 6: // 跳过广告
                    //防止剩余时间读秒
                    if (adOffTime != 0) {
                        int adDuration = 0;
                        if (playState == STATE.ad_before) {
                            // Indexes 0, 1 and 2 hold the before, middle and after ad durations.
                            adDuration = adDurationList[0];
                        } else if (playState == STATE.ad_middle) {
                            adDuration = adDurationList[1];
                        } else if (playState == STATE.ad_after) {
                            adDuration = adDurationList[2];
                        }
                        // Remaining seconds shown on the skip button; a 30 s ad with 12 s played
                        // shows 18.
                        long lastSecond = adDuration - adOffTime;
                        mAdMediaController.getTimeButton().setText(getResources().getString(R.string.pass_ad, "" + lastSecond));
                    }

                    // currentAdIndex must be within mVideoAdList.list here, or get() throws.
                    String adProgramId = mVideoAdList.list.get(currentAdIndex).adid;
                    getAdDetail(playState, adProgramId);
                    break;
            }

        }
    };

    public boolean isShow = false;
    // 广告参数
    private int currentAdIndex = 0;// 当前播放的广告序号
    /**
     * The index equals the enum ordinal minus 1, since movie is ordinal 0 and ad_before is 1.
     */
    private int[] adDurationList = {0, 0, 0};// adDurationList[i] = playState - 1 中的广告时长
    private long adOffTime = 0;

    View remindView;

    private SensorManager sm;
    private Sensor sensor;
    private OrientationSensorListener orientationSensorListener;
    private boolean updatePlayToken = true;//是否刷新播放token

    private boolean jumpToBuyPage = false;

    DownloadPopWindow downloadPopWindow;
    ListView mListView;
    CommentAdapter commentAdapter;
    private boolean dataError = false;
    boolean dataToast = false;
    boolean netToast = false;
    boolean serverToast = false;

    View.OnClickListener commentPopListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any value of 0 or below is treated as logged out.
            if (Config.islogin <= 0) {
                showLoginDialog();
                return;
            }
            if (v.getId() == R.id.icon_message || v.getId() == R.id.count_msg) {
                // Rows beyond the adapter's count are header rows; with 25 rows and 20 comments,
                // selection goes to 4, the last header row, so the comments start at the top.
                if (mListView.getCount() > commentAdapter.getCount()) {
                    mListView.setSelection(mListView.getCount() - commentAdapter.getCount() - 1);
                }
            }

            // The message icons only scroll; they never open the comment popup.
            if (v.getId() == R.id.icon_message || v.getId() == R.id.count_msg) return;

            CommentPopupWindow window = new CommentPopupWindow(VodPlayerActivity.this, mProgramId, null, null, commentListener);
            window.showAtLocation(mListView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        }
    };

    CommentPopupWindow.CommentListener commentListener = new CommentPopupWindow.CommentListener() {
        @Override
        public void onSuccess() {
            // After a successful post, the list is reloaded to show the new comment.
            getCommentList(mProgramId);
        }
    };

    ChangeOrintationLisenner changeOrientationListener = new ChangeOrintationLisenner() {

        // Reverse portrait is ignored on purpose and keeps the current layout.
        @Override
        public void on_REVERSE_PORTRAITE() {


        }

        @Override
        public void on_REVERSE_LANDSCAPE() {

            if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                return;
            }

            // No full screen when data failed to load; the same rule applies to normal landscape.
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

            // A locked controller stays full screen even when the device turns upright.
            if (mMediaController.isLocking()) {
                // 直接退出函数，不做横竖屏切换之类的工作
                return;
            }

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

}
