/*
 * Plays a downloaded video file full screen, resumes it from a saved offset and moves on to other
 * finished downloads according to a repeat mode. onCreate reads the file path, content JSON, type
 * and video_id from the intent and loads the stored breakpoint into offtime. onResume attaches the
 * player listeners, reloads the file and shows the title; onPrepared then starts playback, seeks
 * to offtime and clears it. Completion or the next button resets the stored play time and then
 * replays, finishes or advances, depending on mSet's tag. Back press saves the position in
 * seconds, and screen drags become seek, brightness or volume changes on the media controller.
 */
package com.melsadex.join.homed.mobile;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.OnLineDeviceHelper;
import com.melsadex.join.homed.action.UserActionPoster;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.RespDevList;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.mobile.message.SendMessage;
import com.melsadex.join.homed.mobile.videoviewfragment.PushHelpFragment;
import com.melsadex.join.homed.mobile.widget.LocalMediaController;
import com.melsadex.join.homed.offline.DownloadTaskManager;
import com.melsadex.join.homed.widget.ToastShow;
import com.melsadex.join.mediaplayer.IMediaPlayer;
import com.melsadex.join.mediaplayer.VideoSurface;
import com.melsadex.join.mobile.application.MobileApplication;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoView_Local extends BaseActivity {

    public static final int TYPE_MOIVE = 2;
    public static final int TYPE_BACKTV = 4;

    public static final String PARAM_LABEL = "label";

    private static final int Fragment_push_help = 8;

    TextView mSet, mName;
    ImageView mNext;
    VideoSurface mVideoSurface;
    LocalMediaController mMediaController;
    ToastShow mToast ;
    int type = TYPE_MOIVE;
    long offtime = 0; //离线播放的断点（秒）
    VideoDetail mVideo = null;
    EventDetail mEvent = null;
    String filePath = null;
    String contentJson = null;

    DownloadTaskManager manager;
    /**
     * Static, so the value outlives this instance; playNext overwrites it with the next task's id,
     * so later saves, resets and pushes apply to the new video.
     */
    public static String video_id=null;

    private String TAG =VideoView_Local.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlayActivityControl.finishAll();//销毁其他界面
        PlayActivityControl.addActivity(this);  // 添加该活动
        PlayActivityControl.stopMusic();        //停止其他背景音乐
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        filePath = getIntent().getStringExtra("filePath");
        contentJson = getIntent().getStringExtra("content");
        type = getIntent().getIntExtra("type", TYPE_MOIVE);
        video_id= getIntent().getStringExtra("video_id");
        setContentView(R.layout.activity_video_view__local);

        manager = DownloadTaskManager.getInstance();
        // Long.valueOf throws NumberFormatException if the extra is missing or not numeric; a
        // negative stored time, such as the -1 written by getNextPlayTask, is clamped to 0 so
        // playback starts from the beginning.
        long breakPoint = manager.getTaskBy(Long.valueOf(video_id)).play_time;
        breakPoint = breakPoint >= 0 ? breakPoint : 0;
        offtime = breakPoint;
        mToast = new ToastShow(this);
        initUI();
    }

    @Override
    public boolean isNeedRequestedOrientation() {
        return false;
    }

    @Override
    protected void onResume() {
        // Listeners are attached on every resume, and play() reloads the file from scratch, so
        // coming back from the background relies on onPrepared seeking to offtime.
        mVideoSurface.setOnPreparedListener(prepareListener);
        mVideoSurface.setOnErrorListener(errorListener);
        mVideoSurface.setOnCompletionListener(completeListener);
        play();
        showData();
        super.onResume();

    }

    @Override
    protected void onPause() {
        // offtime is only replaced when the pending seek has already been used; if the user leaves
        // before preparation, a saved 120 stays 120, while after playing to 45 s (offtime cleared)
        // it becomes 45.
        long breakPoint = mVideoSurface.getCurrentPosition() / 1000;
        if (offtime == 0)
            offtime = breakPoint;
        mVideoSurface.stopPlayback();
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 移除该活动
        PlayActivityControl.removeActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        storePlayTime();
    }
    /**
     * Stores whole seconds, e.g. 95,400 ms becomes 95, which onCreate later reads back as the
     * breakpoint.
     */
    public void storePlayTime() {
        DownloadTask task = manager.getTaskBy(Long.valueOf(video_id));
        long play_time = mVideoSurface.getCurrentPosition()/1000;
        task.play_time = play_time;
        manager.updatePlayTimes(task);
        Log.d("abcdef", "-----play_time:"+play_time);
    }

    TextView tv_local, video_push;
    ImageView video_full;
    ToastShow mToastShow;
    private void initUI() {
        // A drag must exceed twice the system touch slop on either axis before onTouchEvent picks
        // a gesture.
        mSlop = 2 * ViewConfiguration.get(this).getScaledTouchSlop();
        mSet = (TextView) findViewById(R.id.video_set);
        mNext = (ImageView) findViewById(R.id.video_next);
        mName = (TextView) findViewById(R.id.video_name);
        mVideoSurface = (VideoSurface) findViewById(R.id.videoview_video);
        mVideoSurface.setMediaController(mMediaController = new LocalMediaController(
                findViewById(R.id.video_controller)));
        mMediaController.setLockButton((ImageView) findViewById(R.id.videoview_movie_lock));
        mMediaController.setMessageView((ImageView)findViewById(R.id.videoview_movie_message_img), (TextView)findViewById(R.id.videoview_movie_message_text));
        mNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                getNextPlayTask(false);
            }
        });

        mSet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                // The tag must already be set, since toString() is called on it; modes cycle
                // no_repeate, single_repeate, list_repeate, and any other tag falls through to
                // no_repeate.
                if (mSet.getTag().toString().equals("no_repeate")) {
                    mSet.setText("单曲循环");
                    mSet.setTag("single_repeate");
                } else if (mSet.getTag().toString().equals("single_repeate")) {
                    mSet.setText("列表循环");
                    mSet.setTag("list_repeate");
                } else {
                    mSet.setText("不循环");
                    mSet.setTag("no_repeate");
                }
            }
        });

        tv_local = (TextView) findViewById(R.id.tv_local);
        video_push=(TextView) findViewById(R.id.video_push);
        video_full= (ImageView) findViewById(R.id.video_full);
        // In this local player the push button is hidden while the local label and full-screen
        // button stay visible.
        tv_local.setVisibility(View.VISIBLE);
        video_push.setVisibility(View.GONE);
        video_full.setVisibility(View.VISIBLE);

        video_full.setOnClickListener(listener);
        video_push.setOnClickListener(listener);
        mToastShow= new ToastShow(MobileApplication.sApp);

    }
    private View.OnClickListener listener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // video_back shares the video_full branch; both leave through onBackPressed, which
            // also saves the play time.
            switch (v.getId()) {
                case R.id.video_back://返回
                case R.id.video_full:
                    onBackPressed();
                    break;
                case R.id.video_push://推送到电视
                    pushScreen();
                    break;

            }
        }
    };

/**
     * 推送
     */
    public void pushScreen() {

        // Pushing requires islogin of at least 1 and a non-empty video_id; otherwise it returns
        // without contacting devices.
        if (Config.islogin < 1) {
            mToastShow.toastShow("登录才能使用此功能，请先登录！");
            return;
        }

        if (TextUtils.isEmpty(video_id))
            return;

        OnLineDeviceHelper.CheckDeviceOnline(new OnLineDeviceHelper.OnLineDeviceListenner() {
            @Override
            public void onResult(List<RespDevList.Device> devices) {

                // With no device list or fewer than two devices online, the controller is hidden
                // and the push help dialog is shown instead.
                if(devices== null || devices.size() < 2){
                    mMediaController.hide();
                    switchFragment(Fragment_push_help);
                    return;
                }
                mMediaController.show();
                // The button is greyed and unclickable for 3 seconds after a push, then restored
                // by the delayed runnable.
                updatePushBtn(false);
                video_push.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updatePushBtn(true);
                    }
                }, 3000);
                try {
                    JSONObject para = new JSONObject();
                    para.put("eventid", Long.parseLong(video_id));
                    // A position of 0 (not yet started or just reloaded) falls back to offtime, so
                    // pushing right after opening a video saved at 120 sends 120.
                    if (mVideoSurface.getCurrentPosition() / 1000 ==0)
                    para.put("offtime", offtime); //播放的时间
                    else
                        para.put("offtime", mVideoSurface.getCurrentPosition() / 1000); //播放的时间
                    JSONArray parameter = new JSONArray();
                    parameter.put(para);
                    // The payload is a one-element array holding eventid and offtime in seconds.
                    SendMessage.getInstance(VideoView_Local.this).sendPushMessage(10102, 4, parameter); // 推送点播
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //用户行为
                postUserAction(11, null, 0);
            }
        });

    }

    String playRate = "normal";
    /**
     * A missing or "0" label is replaced by the root id when root exists; playRate stays "normal"
     * here, and action and status are sent as strings.
     */
    private void postUserAction(int action, String extend_type, int status) {
        Log.d(TAG, "postUserAction:"+action);
        String label = getIntent().getStringExtra(PARAM_LABEL);
        if ((TextUtils.isEmpty(label) || label.equals("0")) && MobileApplication.sApp.root != null)
            label = MobileApplication.sApp.root.getId() + "";
        UserActionPoster.getInstance(VideoView_Local.this).postDemandAction(video_id, playRate, label, action + "", extend_type, status + "");
    }
/**
     * 点击推送按钮，按钮变色
     */
    private void updatePushBtn(boolean b) {
        video_push.setClickable(b);
        video_push.setTextColor(Color.parseColor(b ? "#FFFFFF" : "#666666"));
    }

    /**
     * 使用fragment
     *
     * @param fragmenttype :使用的类型，目前只有推送帮助
     */
    public void switchFragment(int fragmenttype) {
        // The existing dialog is found by the tag "8"; the back stack is cleared first, and a new
        // PushHelpFragment is shown only when none with that tag exists.
        DialogFragment mFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag(fragmenttype + "");
        // 退出栈之前，先清理所有的fragment
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        switch (fragmenttype) {
            case Fragment_push_help:
                if (mFragment instanceof PushHelpFragment == false || mFragment == null) {
                    mFragment = new PushHelpFragment();
                    mFragment.show(ft, (fragmenttype + ""));
                }

                break;
        }
    }

    private void showData() {
        Gson gson = new Gson();
        // Content JSON is parsed only while the matching field is null, which is why playNext
        // clears mVideo and mEvent; a type other than 2 or 4 leaves the name unchanged.
        if (type == TYPE_MOIVE && mVideo == null)
            mVideo = gson.fromJson(contentJson, VideoDetail.class);
        else if (type == TYPE_BACKTV && mEvent == null)
            mEvent = gson.fromJson(contentJson, EventDetail.class);
        if (mVideo != null)
            mName.setText(mVideo.getVideo_name());
        if (mEvent != null)
            mName.setText(mEvent.getEvent_name());
    }

    public void play() {

        // Without a path nothing happens; otherwise the current playback is stopped before the
        // file URI is loaded, and preparation then reaches prepareListener.
        if (filePath == null)
            return;

        if (mVideoSurface != null)
            mVideoSurface.stopPlayback();
        mVideoSurface.setVideoURI(Uri.fromFile(new File(filePath)));

    }

    IMediaPlayer.OnPreparedListener prepareListener = new IMediaPlayer.OnPreparedListener() {

        @SuppressLint("ShowToast")
        @Override
        public void onPrepared(IMediaPlayer paramIMediaPlayer) {
            // The offset is in seconds and converted to milliseconds, e.g. offtime 95 seeks to
            // 95000; clearing it makes later repeats and next videos start at 0.
            mVideoSurface.start();
            if (offtime > 0)
                mVideoSurface.seekTo((offtime) * 1000);
            offtime = 0;
        }
    };

    IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mediaPlayer, int framework_err, int impl_err) {
            System.out.println("11111");
            // Codes 404 and 401 show a toast and keep the activity open; any other error finishes
            // it. Returning true marks every error as handled.
            if (impl_err == 404) {
                Toast.makeText(VideoView_Local.this, "资源已被删除", Toast.LENGTH_SHORT).show();
                return true;
            }
            if (impl_err == 401) {
                Toast.makeText(VideoView_Local.this, "鉴权失败", Toast.LENGTH_SHORT).show();
                return true;
            }
            finish();
            return true;
        }

    };

    IMediaPlayer.OnCompletionListener completeListener = new IMediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(IMediaPlayer paramIMediaPlayer) {
            //播放完成后按循环模式处理下一个任务
            getNextPlayTask(true);
        }

    };

    private void getNextPlayTask(boolean isCompleted) {
        // The stored time is set to -1 so reopening this video starts from 0 after clamping in
        // onCreate; with no_repeate, completion finishes, while the next button still advances.
        DownloadTask task = manager.getTaskBy(Long.valueOf(video_id));
        task.play_time =-1;
        manager.updatePlayTimes(task);
        if (mSet.getTag().toString().equals("no_repeate")) {
            if (isCompleted)  {
                finish();
            } else {
                playNext();
            }

        } else if (mSet.getTag().toString().equals("single_repeate")) {
            play();
        } else {
            playNext();
        }
    }
    private boolean isNextReady = false;
    private String nextContentId = null;
    private void playNext() {
        // Tasks are scanned in getAllTasks order, and the flag turns on once the current id is
        // passed. With tasks A (current), B (status 1) and C (status 2), C is chosen. There is no
        // wrap-around, so the last video has no successor.
        isNextReady = false;
        nextContentId = null;
        for (DownloadTask task : DownloadTaskManager.getInstance().getAllTasks()) {
            // 当前视频之后的第一个已下载完成的任务
            if (isNextReady && task.status == 2) {
                nextContentId = task.contentId+"";
                filePath = task.file;
                contentJson = task.contentJson;
                type = task.type;
                video_id=nextContentId;
                break;
            }

            if (video_id.equals(task.contentId+"")) {
                isNextReady = true;
            }
        }
        // With no later finished task, the user is told and the screen is left through
        // onBackPressed, which also saves the current position.
        if (TextUtils.isEmpty(nextContentId)) {
            mToast.toastShow("没有找到下个视频");
            onBackPressed();
            return;
        }
        // Clearing both forces showData to parse the new contentJson instead of keeping the
        // previous title.
        mVideo=null;
        mEvent=null;
        play();
        showData();
    }


    /**
     * 滑动调整进度、亮度或音量
     */
    private int operation = 0;
    private float mDownX;
    private float mDownY;
    private int mSlop;
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Deltas are measured from the down point, so they accumulate over a drag. The first move
        // past the slop only picks and shows the mode, and adjustments start on later moves.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                operation = 0;
                mDownX = event.getX();
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                float deltaX = event.getX() - mDownX;
                float deltaY = event.getY() - mDownY;

                if (Math.abs(deltaX) > mSlop || Math.abs(deltaY) > mSlop) {
                    // 1--进度	2--亮度	3--音量
                    if (operation == 0) {
                        // Horizontal drags seek. Vertical drags pick brightness or volume by
                        // comparing the down X with half of Config.screenHeight.
                        if (Math.abs(deltaX) >= Math.abs(deltaY))
                            operation = 1;
                        else {

                            if (mDownX < Config.screenHeight / 2)
                                operation = 2;
                            else
                                operation = 3;
                        }

                        mMediaController.ShowMessage(operation);

                    } else if (operation == 1) { // 调整进度条
                        // The progress change is the horizontal distance divided by 5, e.g. 200 px
                        // gives 40.
                        mMediaController.showProgress(deltaX / 5);
                    } else if (operation == 2) {// 屏幕左侧，亮度调整
                        // Upward drags are positive: with deltaY -100 and screenWidth 1000,
                        // brightness gets 0.1 and volume gets 1.5 times that, 0.15.
                        float value = -deltaY / Config.screenWidth;
                        mMediaController.onBrightnessSlide(value);
                    } else {// 屏幕右侧，音量
                        float value = (float) (-1.5 * deltaY / Config.screenWidth);
                        mMediaController.onVolumeSlide(value);
                    }
                }
            }
            break;
            // Only ACTION_UP hides the message; other actions such as cancel leave operation set
            // until the next ACTION_DOWN resets it. Every touch event is consumed by returning
            // true.
            case MotionEvent.ACTION_UP: {
                if (operation != 0)
                    mMediaController.DismissMessage(operation);
                operation = 0;
            }
            break;
        }

        return true;
    }

}
