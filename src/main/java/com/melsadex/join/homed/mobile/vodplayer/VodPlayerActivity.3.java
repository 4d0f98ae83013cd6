package com.melsadex.join.homed.mobile.vodplayer;
import android.content.pm.ActivityInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.util.ScreenSizeUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.helper.NetWorkUtils;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.message.SendMessage;
import com.melsadex.join.homed.mobile.utils.LogUtils;
import com.melsadex.join.homed.mobile.widget.AdImageSwitcher;
import com.melsadex.join.homed.mobile.widget.AdMediaController;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.mobile.widget.SeekPreviewHandler;
import com.melsadex.join.homed.mobile.widget.VodMediaController;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.utils.SharedPreferencesManager;
import com.melsadex.join.mediaplayer.IMediaPlayer;
import com.melsadex.join.mediaplayer.VideoSurface;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/activity/vod/v2/player")
public class VodPlayerActivity extends BaseActivity {

    ListView mListView;
    View mBackToTop;
    VodMediaController mMediaController;
    View videoWrap;
    VideoSurface mVideoView;
    View mLoadingView;

    TextView noticeTryWatchView;

    View mAdPausePictureView;
    AdImageSwitcher mAdImageSwitcher;
    ImageView mAdAngleIcon;
    ImageView mAdCloseIcon;

    private int orientation = 1; // 1: portrait, 0: full screen
    private boolean isFirstTimeShowFullscreen;

    private int mProgramType = 2;
    /**
     * Resume position in seconds (seekTo multiplies it by 1000). Zero means start from the
     * beginning. It is consumed and reset on every prepare.
     */
    private long offTime;
    private long action_param = -1;

    View remindView;
    PageStateLayout mStateView;
    SeekPreviewHandler mSeekPreviewHandler;

    private String mProgramId;
    private String mSeriesId;

    private String label;
    private boolean isPushScreenState = false;
    private boolean isUserPause = false;//手动设置暂停

    private STATE playState = STATE.free;
    View mPlaybackCorner;

    View mTopErrorView;
    private List<PopupWindow> popupWindowList = new ArrayList<>();

    AdListResp mVideoAdList;
    VideoDetail mVideoDetail;

    View commentPopView;
    /**
     * Holds the program id once setProgramEnter has answered; empty means no enter is outstanding.
     */
    private String addselfId = "";
    /**
     * Index into mVideoAdList.list of the ad being played; it is left unchanged when no match is
     * found.
     */
    private int currentAdIndex = 0;
    private long adOffTime = 0; //暂停广告位置
    AdMediaController mAdMediaController;

    private void setRecord(long mOff) {
        // Offsets are never synced for guests. When not logged in, the exit report chained below
        // is skipped as well.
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
                // Exit is reported after the offset sync whether that sync succeeded, failed or
                // got no body. The offset request therefore always goes out before the exit
                // request.
                setExit();
            }
        });
    }

    private void setEnter() {
        LogUtils.d("VodPlayerActivity", "~~~~~setEnter~~~~~");
        APIManager.getInstance().setProgramEnter(mProgramId, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String json) {
                Log.i("VodPlayerActivity", "setEnter:" + json);
                // A non-empty addselfId is the only signal setExit uses to know that an enter was
                // reported. It is set only when the enter response arrives, not when the request
                // is sent.
                addselfId = mProgramId;
            }
        });
    }

    /**
     * Exit is only reported after an enter has been acknowledged, because addselfId stays empty
     * until the enter response arrives. It is cleared only when the exit response comes back, so
     * calls made before then each send another exit request.
     */
    private void setExit() {
        LogUtils.d("VodPlayerActivity", "~~~~~setExit~~~~~");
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
        ViewGroup.LayoutParams lp = videoWrap.getLayoutParams();

        // Height is taken from the shorter screen side, so the 16:9 box matches the portrait width
        // whatever the current rotation is. For example, 1080 × 0.5625 = 607.5, truncated to 607.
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

                playState = STATE.movie;

                mVideoView.start();

                // Enter is reported only once the stream has actually prepared. Failed loads
                // therefore never produce an enter/exit pair.
                setEnter();

                // player started, stop loading
                stopLoading();

                LogUtils.d("VodPlayerActivity", "offTime:" + offTime);
                // offTime is in seconds, so 90 becomes seekTo(90000). It is zeroed right after, so
                // a later prepare of the same stream does not jump back to the same spot.
                if (offTime > 0) {
                    mVideoView.seekTo(offTime * 1000);
                }
                offTime = 0;
                // A user pause made before this prepare is applied again, so reloading the stream
                // does not silently resume playback. The flag is then cleared so it applies only
                // once.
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
                // Exit is reported before deciding on a post-roll ad, so the ad's playing time is
                // not counted against the program.
                setExit();
                String end_ad_id = "";
                if (mVideoAdList != null && mVideoAdList.list != null && mVideoAdList.list.size() > 0) {
                    for (int index = 0; index < mVideoAdList.list.size(); index++) {
                        // An insert_time of "-1" marks the post-roll ad. Only the first such entry
                        // is used, and its index is kept for the ad player.
                        if (mVideoAdList.list.get(index).insert_time.equals("-1")) {
                            end_ad_id = mVideoAdList.list.get(index).adid;
                            currentAdIndex = index;
                            break;
                        }
                    }
                }

                // Without a post-roll ad, completion goes straight to the next-step handling.
                // Otherwise that handling is left to the ad flow.
                if (TextUtils.isEmpty(end_ad_id)) {
                    onVideoPlayCompletion();
                } else {
                    initAdPlayer();
                    getAdDetail(STATE.ad_after, end_ad_id);
                }

            }
        });

        mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                LogUtils.e("VodPlayerActivity", "onError" + " what:" + what + " extra:" + extra);
                // Every error reports exit and play state 9 before any branch, and the listener
                // returns true on every path.
                setExit();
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
                // The back-to-top button shows once the fifth row (index 4) or later is first
                // visible.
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
                // Forward and backward seeks report different action codes. While pushing to
                // screen, the new position is sent in seconds.
                postUserAction(forward ? 15 : 16, null, forward ? 3 : 4);
                if (isPushScreenState) {
                    SendMessage.getInstance(VodPlayerActivity.this).sendControlMessage(10106L,
                            mVideoView.getCurrentPosition() / 1000, 0);
                }
            }

            @Override
            public void onPause(boolean user) {
                // Only user-initiated pauses are recorded. isUserPause lets the next prepare keep
                // the player paused.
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
                // Resuming clears the user-pause flag, so a later prepare starts playing.
                isUserPause = false;
                postUserAction(28, null, 0);
                if (isPushScreenState) {
                    SendMessage.getInstance(VodPlayerActivity.this).sendControlMessage(10108L, -1L, -1);
                }
            }

            @Override
            public void onNext(boolean next) {
                // Skipping to the next item is handled exactly like natural completion, minus the
                // post-roll ad check.
                isUserPause = false;
                onVideoPlayCompletion();
            }

            @Override
            public void onChangeOrientation(boolean isFull) {
                if (isFull) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    ViewGroup.LayoutParams lp = videoWrap.getLayoutParams();
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    videoWrap.setLayoutParams(lp);
                    orientation = 0;

                    VodPlayerActivity.this.adjustVideoView();
                    mAdMediaController.setFullScreen();

                    // 首次全屏时延迟发送提示消息
                    boolean isFirstTimeShowFullscreen = SharedPreferencesManager.getInstance(VodPlayerActivity.this, Config.SP_KEY_SET).getValueBoolean("show_full_screen", true);
                    if (isFirstTimeShowFullscreen) {
                        handler.sendEmptyMessageDelayed(2, 1500);
                    }
                    // Popups are dismissed when entering full screen but stay in popupWindowList.
                    if (null != popupWindowList && popupWindowList.size() > 0) {
                        for (PopupWindow p : popupWindowList) {
                            if (p != null) {
                                p.dismiss();
                            }
                        }
                    }
                } else {
                    // Any pending first-time hint (message 2) is cancelled, and the hint dialog
                    // tagged "9" is dismissed if it is already showing.
                    if (isFirstTimeShowFullscreen) {
                        handler.removeMessages(2);
                    }
                    DialogFragment dialogFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("" + 9);
                    if (dialogFragment != null) {
                        dialogFragment.dismiss();
                        isFirstTimeShowFullscreen = false;
                    }

                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    ViewGroup.LayoutParams lp = videoWrap.getLayoutParams();
                    // The portrait height is recomputed the same way as in initView, so that
                    // leaving full screen restores the identical 16:9 box.
                    final int referenceSize = Math.min(ScreenSizeUtils.reBuildInstance(VodPlayerActivity.this).getScreenHeight(), ScreenSizeUtils.reBuildInstance(VodPlayerActivity.this).getScreenWidth());
                    lp.height = getResources().getDimensionPixelSize(R.dimen.frag_sub_program_list_video_height);
                    lp.height = (int) (referenceSize * 0.5625);
                    videoWrap.setLayoutParams(lp);
                    orientation = 1;
                    VodPlayerActivity.this.adjustVideoView();
                    mAdMediaController.exitFullScreen();
                    // The pause ad is hidden on leaving full screen.
                    if (mAdPausePictureView.getVisibility() == View.VISIBLE) {
                        mAdPausePictureView.setVisibility(View.GONE);
                    }
                    // Every visible DialogFragment is dismissed, so no full-screen overlay is left
                    // over the portrait layout.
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

            @Override
            public void onTryWatchEnd() {
                LogUtils.d("VodPlayerActivity", "onTryWatchEnd");
                // When the trial ends, playback stops and offTime is set to the trial length. A
                // purchase followed by replay then resumes from that point.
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

            @Override
            public void onPlayAd(String adId) {
                // Position is saved in seconds before stopping, so the main video resumes from
                // here after the mid-roll ad. For example, 125400 ms becomes 125.
                offTime = mVideoView.getCurrentPosition() / 1000;
                LogUtils.d("VodPlayerActivity", "onPlayAd offTime:" + offTime);
                mVideoView.stopPlayback();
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
        // The final argument is "1" for lookback and "0" otherwise, fixed when the events are
        // wired.
        mMediaController.setSeekControlListener(mSeekPreviewHandler = new SeekPreviewHandler((ImageView) findViewById(R.id.vod_player_img_frame), (TextView) findViewById(R.id.vod_player_tv_mark_info), null, isLookBack() ? "1" : "0"));

        mAdMediaController.setOnAdEventCallback(new AdMediaController.OnAdEventCallback() {
            @Override
            public void onCompletion() {
                onAdComplete();
            }

            @Override
            public void onPrepared() {
                // adOffTime is in seconds and is reset after use, so only the first prepare after
                // a pause resumes mid-ad. The ad ticker on adHandler starts one second after
                // prepare.
                if (adOffTime != 0) {
                    mAdMediaController.getPlayer().seekTo(adOffTime * 1000);
                }
                adOffTime = 0;
                adHandler.sendEmptyMessageDelayed(0, 1000);
            }

            @Override
            public void onFullScreen() {
                // The ad's full-screen button drives the main controller, so both players share
                // one orientation state.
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

            @Override
            public void onClose() {
                // Closing the ad stops both pending adHandler messages, so no ticker or follow-up
                // fires after the ad is gone.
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
     * Tracks what the surface is playing: the program itself, an ad before, during or after it, or
     * nothing yet. playState starts at free.
     */
    private enum STATE {
        movie, ad_before, ad_middle, ad_after, free
    }

}
