package com.melsadex.join.homed.mobile.vodplayer;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.widget.MergeAdapter;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.action.UserActionParam;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.pay.OrderVipActivity;
import com.melsadex.join.homed.mobile.utils.LinkTypeUtils;
import com.melsadex.join.homed.mobile.utils.LogUtils;
import com.melsadex.join.homed.mobile.widget.AdMediaController;
import com.melsadex.join.homed.mobile.widget.VodMediaController;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.mediaplayer.VideoSurface;
import com.melsadex.join.mobile.application.MobileApplication;
import com.melsadex.join.protocol.a7.ServiceHelper;

@Route(path = "/activity/vod/v2/player")
public class VodPlayerActivity extends BaseActivity {

    VideoSurface mVideoView;
    VodMediaController mMediaController;
    AdMediaController mAdMediaController;
    ListView mListView;
    EventDetail mEventDetail;
    SeriesInfoListObject mSeriesInfoListObject;
    VideoDetail mVideoDetail;
    MergeAdapter mergeAdapter;
    AdListResp mVideoAdList;
    private String mProgramId;
    private String mSeriesId;
    private String label;
    private STATE playState = STATE.free;
    private String mAdProgramId = null;
    private boolean jumpToBuyPage = false;
    private boolean is_vip = false;
    private int currentAdIndex = 0;
    /**
     * One slot per break, in the order pre-roll, mid-roll, post-roll.
     */
    private int[] adDurationList = {0, 0, 0};
    private long adOffTime = 0;
    private int currentUrlsIndex = 0;

    private void getAdListByProgramId(final boolean isLogin) {
        APIManager.getInstance().getAdListByProgramid(mProgramId, label, AdListResp.class,
                new ServiceHelper.ResponseHandlerT<AdListResp>() {
                    @Override
                    public void onResponse(boolean success, AdListResp object) {
                        if (!success) {
                            LogUtils.w("VodPlayerActivity", "获取广告失败");
                            showRemindFragment(4);
                            return;
                        }

                        if ((object != null) && (object.list != null) && (object.list.size() > 0)) {
                            LogUtils.i("VodPlayerActivity", "有广告");

                            is_vip = object.is_vip == 1;
                            mVideoAdList = object;
                            // The list is sorted before anything reads it, so the ads of one break
                            // sit next to each other; hasNextAd only compares neighbours and
                            // depends on this.
                            mVideoAdList.sortAdByInsertTime();
                            mMediaController.setAdList(mVideoAdList.list);
                            LogUtils.d("VodPlayerActivity", "mVideoAdList.list.size:  " + mVideoAdList.list.size());

                            // Only the ad at currentAdIndex (0 on the first response) decides the
                            // start: insert_time "0" opens a pre-roll break, anything else starts
                            // the main program at position 0.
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

                            // When isLogin is true, this response only refreshes is_vip: nothing
                            // new starts playing, a non-VIP user goes to the order page and a VIP
                            // user finishes the current ad.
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
                            // With no ads and isLogin true, onAdComplete runs and the main program
                            // is also started below.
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

    private void initAdPlayer() {
        // The VIP badge needs both the ad response's is_vip and a login.
        if (is_vip && Config.islogin > 0) {
            mAdMediaController.setVipImageVisibility(View.VISIBLE);
        } else {
            mAdMediaController.setVipImageVisibility(View.GONE);
        }

        if (isLookBack()) {
            // An event_idx of 8 or more characters adds the display index to the title.
            if (mEventDetail.getEvent_idx().length() >= 8) {
                mAdMediaController.setTitleText(mEventDetail.getEvent_name() + "  " + mEventDetail.getPlayShowEvent_idx());
            } else {
                mAdMediaController.setTitleText(mEventDetail.getEvent_name());
            }
        } else {
            mAdMediaController.setTitleText(mVideoDetail.getVideo_name());
        }
    }

    private void getAdDetail(final STATE adType, final String adId) {
        // State, ad id and URL index are set before the request, so the failure paths'
        // onAdComplete continues the right break.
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
                // Slots 0, 1 and 2 of adDurationList hold pre-roll, mid-roll and post-roll totals:
                // this ad's duration plus every later ad with the same insert_time code, e.g. 15 +
                // "10" + "5" = 30 for three pre-rolls.
                if ((null != adDetail) && (adDetail.getRet() == 0)) {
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

                    // The detail button shows only when the current ad has a non-empty URL at
                    // currentUrlsIndex, which is 0 here.
                    if (mVideoAdList != null && mVideoAdList.list != null && currentAdIndex < mVideoAdList.list.size()
                            && mVideoAdList.list.get(currentAdIndex).urls != null
                            && currentUrlsIndex < mVideoAdList.list.get(currentAdIndex).urls.length
                            && !TextUtils.isEmpty(mVideoAdList.list.get(currentAdIndex).urls[currentUrlsIndex])) {
                        mAdMediaController.getDetailButton().setVisibility(View.VISIBLE);
                    } else {
                        mAdMediaController.getDetailButton().setVisibility(View.GONE);
                    }

                    // Any failure above goes to onAdComplete, which skips to the next ad of the
                    // break or back to the program.
                    playAd(adDetail, adId);

                } else {
                    LogUtils.w("VodPlayerActivity", "获取广告失败");
                    Toast.makeText(VodPlayerActivity.this, "获取广告详情失败", Toast.LENGTH_LONG).show();
                    onAdComplete();
                    return;
                }
            }
        });
    }

    private void updateAdInfo() {
        currentUrlsIndex = 0;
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

        mAdMediaController.getTimeButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only an ad item with is_vip == 1 is skipped outright: moving to the last index
                // makes hasNextAd false, so onAdComplete ends the whole ad run.
                if (mVideoAdList.list.get(currentAdIndex).is_vip == 1) {
                    adOffTime = 0;
                    currentAdIndex = mVideoAdList.list.size() - 1;

                    onAdComplete();
                } else {
                    if (!isLogin()) {
                        Intent intent = new Intent(VodPlayerActivity.this, LoginActivity.class);
                        startActivityForResult(intent, 1);
                    } else {
                        // The ad position is kept in seconds before playback stops.
                        adOffTime = mAdMediaController.getPlayer().getCurrentPosition() / 1000;
                        mAdMediaController.getPlayer().stopPlayback(0);
                        Log.i("VodPlayerActivity", "adOffTime:  " + adOffTime);
                        LogUtils.d("adSecond ,adOffTime:" + adOffTime);
                        if (is_vip) {
                            // skip the remaining ads of the current break
                            while (true) {
                                if (hasNextAd(playState)) {
                                    currentAdIndex++;
                                } else {
                                    break;
                                }
                            }
                            if(playState == STATE.ad_middle){
                                mMediaController.clearAdList();
                            }
                            onAdComplete();
                        } else {
                            Intent intent = new Intent(VodPlayerActivity.this, OrderVipActivity.class);
                            intent.putExtra("vodid", mProgramId);
                            intent.putExtra("series_id", mSeriesId);
                            // The order page gets type 3 for look-back and 98 for video on demand.
                            intent.putExtra("type", isLookBack() ? 3 : 98);
                            if (isLookBack()) {
                                intent.putExtra("name", mEventDetail.getEvent_name());
                            } else {
                                intent.putExtra("name", mVideoDetail.getVideo_name());
                            }
                            startActivity(intent);
                            // Set after the order page opens.
                            jumpToBuyPage = true;
                        }
                    }
                }
            }

        });

        // Message 2 is scheduled only when the ad has more than one URL, so url_times must have at
        // least one entry then.
        if (mVideoAdList.list.get(currentAdIndex).urls != null && mVideoAdList.list.get(currentAdIndex).urls.length > 1) {
            adHandler.sendEmptyMessageDelayed(2, mVideoAdList.list.get(currentAdIndex).url_times[0]);
        }
    }

    /**
     * True only when the following ad belongs to the same break: "0" for pre-roll, "-1" for
     * post-roll, or the same insert_time for mid-roll. It is false on the last ad and in the movie
     * or free state.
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

    private void playAd(VideoDetail adDetail, String adId) {

        // With no first demand URL the ad counts as finished and playback goes on.
        if (adDetail.getDemand_url() == null || TextUtils.isEmpty(adDetail.getDemand_url().get(0))) {
            Toast.makeText(VodPlayerActivity.this, "广告播放地址不存在", Toast.LENGTH_LONG).show();
            onAdComplete();
            return;
        }

        // Without a rate list, or when the first rate is "normal", no rate parameter is added.
        String adPlayRate = "normal";
        if (adDetail.getRate_list() != null && adDetail.getRate_list().size() > 0) {
            adPlayRate = adDetail.getRate_list().get(0);
        }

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
        // The main video surface is hidden while the ad controller plays.
        if (mVideoView.getVisibility() == View.VISIBLE) {
            mVideoView.setVisibility(View.INVISIBLE);
        }

        mAdMediaController.setUpAdVideo(adPlayUrl);
        updateAdInfo();

        if (isLookBack()) {
            // Playstate 3 marks look-back and 4 video on demand. For look-back the channel and
            // start time are filled only when mEventDetail exists.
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

    private void onAdComplete() {

        // The next ad of the same break is loaded first. Once the break is over, pre-roll and
        // mid-roll resume the program, while post-roll sets the movie state and reports the
        // program as finished.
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
     * Sections go into the merge adapter in the order added here, and that is their order in the
     * list. The adapter is set only after all sections are added.
     */
    private void initListView() {
        mergeAdapter = new MergeAdapter();

        addToolsBar();

        // Episode sections are added only for more than one video. Content type 1103 gets the
        // repertoire view. Otherwise episode view is used when the first and last series_idx are
        // both shorter than 8 characters, and variety view when they are not.
        if (mSeriesInfoListObject != null && mSeriesInfoListObject.getVideo_list() != null && mSeriesInfoListObject.getVideo_list().size() > 1) {
            if (mSeriesInfoListObject.content_type == 1103) {
                if (mSeriesInfoListObject.getVideo_list().size() > 1) {
                    addMvRepertoireView();
                }
            } else if (mSeriesInfoListObject.getVideo_list().get(0).getSeries_idx().length() < 8
                    && mSeriesInfoListObject.getVideo_list().get(mSeriesInfoListObject.getVideo_list().size() - 1).getSeries_idx().length() < 8) {
                addEpisodeView();
            } else {
                addVarietyView();
            }
        } else {
            LogUtils.d("VodPlayerActivity", "not need add episode view");
        }

        // A related-star section is added only for content types 1100 to 1103 that have a starId.
        if (mSeriesInfoListObject != null
                && mSeriesInfoListObject.content_type >= 1100 && mSeriesInfoListObject.content_type <= 1103
                && !TextUtils.isEmpty(mSeriesInfoListObject.starId)) {
            addRelationStarView(mSeriesInfoListObject.starId);
        }

        if (!MobileApplication.isZhaoTongVersion()) {
            if (isLookBack()) {
                addDetailView();
            } else {
                // Content type 1103 gets no detail view unless it is look-back.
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

    private enum STATE {
        movie,//正片
        ad_before,//前贴
        ad_middle,//中插
        ad_after,//后贴
        free,
    }
}
