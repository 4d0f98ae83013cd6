/*
 * Full-screen live playback of one monitoring channel whose id comes from the launching intent.
 * initView finds the views, attaches prepare, error and completion listeners plus a controller
 * that reacts only to buffering info, then calls getMonitorInfo. That method shows a loading
 * fragment, fetches channel info and turns the first demand URL into a play URL for the surface.
 * Prepare starts playback, the second buffering-end event removes the loading fragment, and errors
 * either refetch (extra 2222) or toast and finish. The activity also closes when resumed while
 * Config.islogin is not positive.
 */
package com.melsadex.join.homed.mobile.carema;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.MonitorInfo;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.AbsBaseActivity;
import com.melsadex.join.homed.mobile.media.PlayLoadingFragment;
import com.melsadex.join.homed.mobile.utils.LogUtils;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.mediaplayer.IMediaPlayer;
import com.melsadex.join.mediaplayer.MediaControllerCallback;
import com.melsadex.join.mediaplayer.MediaPlayerControl;
import com.melsadex.join.mediaplayer.VideoSurface;
import com.melsadex.join.protocol.a7.ServiceHelper;

import java.util.List;

/**
 * 监控播放界面
 */
@Route(path = "/activity/monitor/player")
public class MonitorPlayActivity extends AbsBaseActivity {
    public static final String TAG = "MonitorPlayActivity";
    /**
     * Intent extra key for the channel id; the value is sent both to the info request and as the
     * programid query parameter.
     */
    public static final String PARAM_ID = "channelid";
    VideoSurface mVideoSurface;
    ImageView mBackIcon;
    String channel_id;
    String name;
    /**
     * Holder for the loading fragment; its visibility changes together with adding or removing
     * that fragment, and stopLoading acts only while it is VISIBLE.
     */
    View remindView;
    /**
     * Counts buffering-end (702) events between loader dismissals; see onInfo for the cycle.
     */
    private int count_loading = 0;

    /**
     * Inline buffering overlay, separate from the loading fragment: shown on 701 and hidden on
     * every 702.
     */
    private View mLoadingView;
    private TextView progressText;

    @Override
    protected int getLayout() {
        return R.layout.activity_monitor_play;
    }

    @Override
    protected void setTranslucentStatus() {
        super.setTranslucentStatus();
        // Adds full-screen on top of the base translucent-status setup, hiding the status bar
        // during playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();
        channel_id = getIntent().getStringExtra(PARAM_ID);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mVideoSurface = (VideoSurface) findViewById(R.id.videoview_video);
        mBackIcon = (ImageView) findViewById(R.id.videoview_video_back);
        mLoadingView = findViewById(R.id.videoview_movie_buffering);
        progressText = (TextView) findViewById(R.id.progress_text);
        remindView = findViewById(R.id.remind_fragmentholder);
        // The listeners are attached before getMonitorInfo, so they are in place by the time its
        // response sets the video URI.
        initVideoView();
        getMonitorInfo();
    }

    private void initVideoView(){
        mVideoSurface.setOnPreparedListener(prepareListener);
        mVideoSurface.setOnErrorListener(errorListener);
        mVideoSurface.setOnCompletionListener(completeListener);
        // Every controller callback is a stub except onInfo, which drives the buffering overlay;
        // isShowing always reports false.
        mVideoSurface.setMediaController(new MediaControllerCallback() {
            @Override
            public void show(int timeout) {

            }

            @Override
            public void show() {

            }

            @Override
            public void setMediaPlayer(MediaPlayerControl player) {

            }

            @Override
            public void setLoadingView(View view) {

            }

            @Override
            public void setEnabled(boolean enabled) {

            }

            @Override
            public void onInfo(int what, int extra) {
                LogUtils.d(TAG, "onInfo what=" + what + ", extra=" + extra);
                switch (what) {

                    // 开始缓冲
                    case 701:
                        if (mLoadingView != null) {
                            if (mLoadingView.getVisibility() != View.VISIBLE) {
                                mLoadingView.setVisibility(View.VISIBLE);
                            }

                            if (progressText != null) {
                                // extra is shown as a percentage, e.g. extra 35 displays 已加载35%.
                                progressText.setText("已加载" + extra + "%");
                            }
                        }
                        break;

                    // 缓冲结束
                    case 702:
                        if (mLoadingView != null) {
                            mLoadingView.setVisibility(View.GONE);
                        }

                        // Pre-increment: the first 702 makes the count 1 and leaves the loading
                        // fragment up; the second makes it 2, removes the fragment and resets to
                        // 0, so the next two 702 events repeat the cycle.
                        if (++count_loading == 2) {
                            stopLoading();
                            count_loading = 0;
                        }
                        break;
                }
            }

            @Override
            public void onBuffering(int i) {

            }

            @Override
            public boolean isShowing() {
                return false;
            }

            @Override
            public void hide() {

            }
        });
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        mBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MonitorPlayActivity.this.onBackPressed();
            }
        });
    }

    IMediaPlayer.OnPreparedListener prepareListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        @SuppressLint("ShowToast")
        public void onPrepared(IMediaPlayer mp) {
            // Playback starts as soon as the source is prepared; nothing else in this class starts
            // the surface.
            mVideoSurface.start();
        }
    };

    IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            // 404 and 401 get their own toast text, and any other code except 2222 shows the raw
            // extra; each of these stops playback and closes the screen.
            if (extra == 404) {
                Toast.makeText(MonitorPlayActivity.this, "播放异常【404】", Toast.LENGTH_SHORT).show();
                mVideoSurface.stopPlayback();
                finish();

            } else if (extra == 401) {
                Toast.makeText(MonitorPlayActivity.this, "播放异常【401】", Toast.LENGTH_SHORT).show();
                mVideoSurface.stopPlayback();
                finish();

            } else if (extra == 2222) {
                // For 2222 the channel info is fetched again, which reshows the loading fragment
                // and sets a fresh play URL; the old stream is stopped in the response handler,
                // not here.
                getMonitorInfo();
            } else {
                Toast.makeText(MonitorPlayActivity.this, "播放异常：" + extra, Toast.LENGTH_SHORT).show();
                mVideoSurface.stopPlayback();
                finish();
            }

            return true;
        }
    };

    IMediaPlayer.OnCompletionListener completeListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            // Reaching the end of the stream closes the screen.
            Toast.makeText(MonitorPlayActivity.this, "播放完成", Toast.LENGTH_SHORT).show();
            finish();
        }
    };

    private void startLoading() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.remind_fragmentholder);
        // A null name with POP_BACK_STACK_INCLUSIVE pops the whole back stack before the loader is
        // shown.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        remindView.setVisibility(View.VISIBLE);
        PlayLoadingFragment fragment;
        // A loading fragment already in the holder is reused rather than recreated, so a refetch
        // after error 2222 keeps the same instance.
        if (f instanceof PlayLoadingFragment) {
            fragment = (PlayLoadingFragment) f;
        } else {
            fragment = new PlayLoadingFragment();
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.remind_fragmentholder, fragment)
                .commit();
    }

    private void stopLoading() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.remind_fragmentholder);
        // Removal needs both a loading fragment in the holder and a visible holder, so a second
        // call without a new startLoading does nothing.
        if (f instanceof PlayLoadingFragment && remindView.getVisibility() == View.VISIBLE) {
            getSupportFragmentManager().beginTransaction().remove(f).commit();
            remindView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not only on first launch, so a lost login closes
        // the player.
        if (Config.islogin <= 0) {
            onBackPressed();
        }
    }

    /**
     * 获取监控频道信息并开始播放
     */
    private void getMonitorInfo() {
        // The loader goes up before the request, so the holder is visible while the info is
        // pending.
        startLoading();
        APIManager.getInstance().getMonitorChannelInfo(channel_id, MonitorInfo.class, new ServiceHelper.ResponseHandlerT<MonitorInfo>() {
            @Override
            public void onResponse(boolean isOk, MonitorInfo info) {
                // Three checks end the screen with the same toast: no response object, a nonzero
                // ret, or an empty first demand URL.
                if (info == null) {
                    Toast.makeText(MonitorPlayActivity.this, "获取信息失败", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }

                if (info.ret != 0) {
                    LogUtils.w(TAG, "getMonitorInfo ret is not equal 0");
                    Toast.makeText(MonitorPlayActivity.this, "获取信息失败", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }

                if (TextUtils.isEmpty(info.getDemandUrlByPosition(0))) {
                    LogUtils.w(TAG, "getMonitorInfo demand url is null");
                    Toast.makeText(MonitorPlayActivity.this, "获取信息失败", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }

                name = info.chnl_name;
                String demandUrl = info.getDemandUrlByPosition(0);
                String playtoken = info.play_token;
                List<String> rate_list = info.rate_list;

                LogUtils.d(TAG, "demandUrl:" + demandUrl);

                // The play URL keeps everything in the demand URL and appends encoded parameters
                // in this order: playtype, protocol, accesstoken, programid, playtoken, verifycode
                // and, if present, rate.
                Uri.Builder builder = Uri.parse(demandUrl).buildUpon();
                builder.appendQueryParameter("playtype", "live");
                builder.appendQueryParameter("protocol", "http");
                builder.appendQueryParameter("accesstoken", Config.access_token);
                builder.appendQueryParameter("programid", channel_id);
                builder.appendQueryParameter("playtoken", playtoken);
                // Appending an empty string turns deviceid into text for the query value.
                builder.appendQueryParameter("verifycode", Config.deviceid + "");

                // Only the first listed rate is requested; with no list, or an empty one, the rate
                // parameter is left out.
                if (rate_list != null && rate_list.size() > 0) {
                    builder.appendQueryParameter("rate", rate_list.get(0));
                }

                String playUrl = builder.build().toString();
                if (mVideoSurface != null) {
                    // Any earlier stream is stopped before the URI changes, which matters when
                    // error 2222 triggers a refetch during playback.
                    mVideoSurface.stopPlayback();
                }
                mVideoSurface.setVideoURI(Uri.parse(playUrl));
            }
        });
    }
}
