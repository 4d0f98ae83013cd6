package com.melsadex.join.homed.mobile.vodplayer;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.util.ScreenSizeUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.MarkInfo;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.helper.NetWorkUtils;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.utils.LogUtils;
import com.melsadex.join.homed.mobile.widget.AdImageSwitcher;
import com.melsadex.join.homed.mobile.widget.AdMediaController;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.mobile.widget.VodMediaController;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.utils.SharedPreferencesManager;
import com.melsadex.join.mediaplayer.VideoSurface;
import com.melsadex.join.protocol.a7.ServiceHelper;
import java.util.Collections;
import java.util.List;

@Route(path = "/activity/vod/v2/player")
public class VodPlayerActivity extends BaseActivity {

    private enum STATE {movie, ad_before, ad_middle, ad_after, free}

    /**
     * Compared against ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, which is 0, so 0 selects the
     * landscape size and the default of 1 the portrait size.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;//屏幕方向，0-横屏，1-竖屏
    private int mProgramType = 2;//节目类型
    private long action_param = -1;
    private Boolean isFavorite = false;//是否收藏
    private STATE playState = STATE.free;//正在播放电影的种类
    private String mProgramId;//正在播放的节目id（普通节目）
    private String mSeriesId;//一个系列的id
    private String mAdProgramId = null;

    private String label;

    int last_viewed_idx = 0;

    private long offTime;
    private long adOffTime = 0L;
    private MarkInfo markInfo;
    View remindView;
    TextView noticeTryWatchView;
    AdMediaController mAdMediaController;
    AdImageSwitcher mAdImageSwitcher;
    PageStateLayout mStateView;
    VideoSurface mVideoView;
    VodMediaController mMediaController;
    private int currentAdIndex = 0;

    private void adjustVideoView() {
        // Both players are sized to 16:9 (0.5625 = 9/16) from the shorter screen side. With a 1080
        // short side, landscape gives 1920x1080 and portrait 1080x607, since the cast truncates
        // 607.5.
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

        // The ad player gets the same size as the main video so both fill the same area.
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

    private boolean isLookBack() {
        // Types 4 and 99 are look-back programs, loaded through event info rather than video info.
        return mProgramType == 4 || mProgramType == 99;
    }

    private void startLoadData() {
        mStateView.showLoadingView();
        mAdMediaController.hideAdView();
        // Pending ad callbacks from the previous program are dropped before a new load begins.
        if (adHandler != null) {
            adHandler.removeCallbacksAndMessages(null);
        }
        if (!TextUtils.isEmpty(mSeriesId)) {
            // Clearing mProgramId makes handleSeriesInfoResult pick the last viewed episode
            // instead of requesting the same data twice.
            if (mSeriesId.equals(mProgramId)) {//影片id和分片id相等时，影片信息和分集信息接口返回信息相同，节目id设为空
                mProgramId = null;
            }
            getSeriesInfo();
        } else {
            getVideoInfo();
        }

        // The pause ad is requested alongside the program info and does not depend on its result.
        getPauseAdByAdslotid();
    }

    private void resetProgramData(String mProgramId, String mSeriesId, int playType) {
        // Fields are assigned before startLoadData, which reads mSeriesId, mProgramId and
        // mProgramType to choose the request.
        this.mProgramId = mProgramId;
        this.mSeriesId = mSeriesId;
        this.mProgramType = playType;
        mSeriesInfoListObject = null;
        mVideoDetail = null;
        mEventDetail = null;
        offTime = 0;
        adOffTime = 0;
        mAdProgramId = null;
        // Ad position and play state are reset so the next program starts its ads from the first
        // one.
        currentAdIndex = 0;
        playState = STATE.free;
        startLoadData();
    }

    SeriesInfoListObject mSeriesInfoListObject;

    //获取连续剧节目信息
    private void getSeriesInfo() {
        // Only the series request checks the network. -1 is the error code used for no network, 1
        // for an empty response and 0 for a bad ret.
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
        // Loading ends even when there is no series object to handle.
        mStateView.loadingComplete();
        last_viewed_idx = 0;
        if (mSeriesInfoListObject == null) {
            return;
        }

        isFavorite = mSeriesInfoListObject.getIs_favourite() == 1;
        LogUtils.d("VodPlayerActivity", "handleSeriesInfoResult current favorite:" + isFavorite);
        List<SeriesInfoListObject.SeriesInfoListItem> mSeriesList = mSeriesInfoListObject.getVideo_list();
        // The list is reversed only when the first series_idx has at least 8 characters and is
        // numerically smaller than the second, so it ends up in descending order. Both values must
        // parse as long or parseLong throws.
        if (mSeriesList != null && mSeriesList.size() > 0 && mSeriesList.get(0).getSeries_idx().length() >= 8) {
            if (mSeriesList.size() > 1 && Long.parseLong(mSeriesList.get(0).getSeries_idx()) < Long.parseLong(mSeriesList.get(1).getSeries_idx())) {
                Collections.reverse(mSeriesList);//list列表倒序转换
            }
        }

        if (mSeriesList != null && mSeriesList.size() >= 2) {
            // Only adjacent entries with the same PlayShowEvent_idx are merged. After a removal
            // the index steps back so the new neighbour is compared too, e.g. A,A,A,B becomes A,B
            // while A,B,A is kept.
            for (int position = 1; position < mSeriesList.size(); position++) {
                if (mSeriesList.get(position).getPlayShowEvent_idx().equals(mSeriesList.get(position - 1).getPlayShowEvent_idx())) {//list中有一个idx和上一个重复
                    mSeriesList.remove(position);//删去一个重复数据
                    position--;//刷新一次重复判断条件
                }
            }

            // If several items match, the last match wins; if none match, last_viewed_idx stays 0
            // and the first entry is played. This runs after de-duplication, so the index refers
            // to the trimmed list.
            for (SeriesInfoListObject.SeriesInfoListItem item : mSeriesList) {
                if (item.getSeries_idx().equals(mSeriesInfoListObject.getLast_viewed_idx())) {
                    last_viewed_idx = mSeriesList.indexOf(item);//获得集数
                }
            }
        }

        // Tag "1" enables next-episode and the episode list only when the series has more than one
        // episode.
        if (mSeriesInfoListObject != null && mSeriesInfoListObject.getSeries_num() > 1) {
            mMediaController.getNextIcon().setTag("1");
            mMediaController.getEpisodeButton().setTag("1");
        } else {
            mMediaController.getNextIcon().setTag("0");
            mMediaController.getEpisodeButton().setTag("0");
        }

        // An explicitly given program id skips the last-viewed lookup and the user action report.
        // Types 4 and 99 go through event info, others through video info.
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
            mProgramId = mSeriesList.get(last_viewed_idx).getVideo_id();
        } else {
            Toast.makeText(this, "电影剧集未发现该电影", Toast.LENGTH_SHORT).show();
            return;
        }

        // -1 means no action parameter was given, so nothing is reported.
        if (action_param != -1) {
            postUserAction(1, "" + action_param, 0);
        }

        if (mProgramType == 4 || mProgramType == 99) {
            getEventInfo();
        } else {
            getVideoInfo();
        }
    }

    VideoDetail mVideoDetail;

    //获取普通节目信息
    private void getVideoInfo() {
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
                    offTime = mVideoDetail.getOff_time();
                    setRateButtonText(mVideoDetail.getRate_list(), null);
                    if (mVideoDetail.getMark_info() != null) {
                        // The first 9 characters of mark_info are dropped and replaced by a quoted
                        // "mark_list" key, then the text is wrapped in braces: a remainder of
                        // :[...] gives {"mark_list":[...]}. mark_info shorter than 9 characters
                        // makes substring throw.
                        String json = mVideoDetail.getMark_info().substring(9);
                        json = "\"mark_list\"" + json;
                        json = "{" + json + "}";
                        Gson gson2 = new Gson();
                        markInfo = gson2.fromJson(json, MarkInfo.class);
                    }

                    initListView();
                    // A logged-out user gets remind screen 1 and nothing plays; this is decided
                    // before the purchase state is checked.
                    if (Config.islogin < 1) {// 未登录
                        showRemindFragment(1);
                        return;
                    } else {
                        remindView.setVisibility(View.GONE);
                    }
                    // Unpurchased means an empty play token or is_purchased of 0. With try_watch
                    // on (default 1), playback starts from the beginning as a trial; otherwise
                    // remind screen 3 is shown.
                    if (TextUtils.isEmpty(mVideoDetail.getPlay_token()) || mVideoDetail.getIs_purchased() == 0) {//未购买
                        LogUtils.d("VodPlayerActivity", "未购买");
                        SharedPreferencesManager manager = SharedPreferencesManager.getInstance(VodPlayerActivity.this, Config.SP_KEY_SET);
                        int trywatch = manager.getValueInt("try_watch", 1);
                        if(trywatch == 1) {
                            offTime = 0;
                            noticeTryWatchView.setVisibility(View.VISIBLE);
                            // Integer division truncates, so a free_trial_time of 150 shows as 2.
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
                        // Ads play only if the video_ad setting (default 1) is on and the program
                        // asks for them.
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
     * Re-fetches the detail only to get a fresh play token: no ads, no list refresh, and offTime
     * is left unchanged except on the trial path.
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

    EventDetail mEventDetail;

    //获取活动节目信息
    private void getEventInfo() {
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
                    // The remind view is hidden before the purchase check, and login state only
                    // decides between remind screens 1 and 3. Look-back programs have no trial
                    // path.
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

    private void updateEventPlayToken() {
        APIManager.getInstance().getEventInfo(mProgramId, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    showErrorLayout(1);
                    return;
                }
                // Unlike updateVideoPlayToken, this also ends the loading state.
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

    private void getPauseAdByAdslotid(){
        APIManager.getInstance().<AdListResp>getAdListByAdslotid("3022", label, AdListResp.class, new ServiceHelper.ResponseHandlerT<AdListResp>() {
            @Override
            public void onResponse(boolean success, AdListResp adListResp) {
                // Images are replaced only when the first entry has a URL; otherwise the switcher
                // keeps what it had. The success flag is not consulted.
                if (adListResp != null && adListResp.list != null && adListResp.list.size() > 0 && !TextUtils.isEmpty(adListResp.list.get(0).ad_url)) {
                    mAdImageSwitcher.setImageUrls(adListResp.list, 2);
                }
            }
        });
    }

    private void handleGetAdList(boolean isLogin) {
        // During an ad, the current ad is fetched again by mAdProgramId. isLogin only matters when
        // a new ad list is requested.
        if (playState == STATE.ad_after || playState == STATE.ad_middle || playState == STATE.ad_before) {
            getAdDetail(playState, mAdProgramId);
        } else {
            getAdListByProgramId(isLogin);
        }
    }
}
