package com.melsadex.join.homed.mobile.vodplayer;

import android.app.Dialog;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.action.UserActionParam;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.MarkInfo;
import com.melsadex.join.homed.entity.PraiseOperationResponse;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.helper.NetWorkUtils;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.utils.LogUtils;
import com.melsadex.join.homed.mobile.vodplayer.adapter.RecommendProgramAdapter;
import com.melsadex.join.homed.mobile.widget.AdMediaController;
import com.melsadex.join.homed.mobile.widget.SeekPreviewHandler;
import com.melsadex.join.homed.mobile.widget.VodMediaController;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.utils.SharedPreferencesManager;
import com.melsadex.join.mediaplayer.VideoSurface;
import com.melsadex.join.mobile.application.MobileApplication;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Route(path = "/activity/vod/v2/player")
public class VodPlayerActivity extends BaseActivity{

    AdMediaController mAdMediaController;
    EventDetail mEventDetail;
    ImageView mFavoriteIcon;
    VodMediaController mMediaController;
    private String mPlayUrl;
    View mPlaybackCorner;
    private String mProgramId;
    SeekPreviewHandler mSeekPreviewHandler;
    SeriesInfoListObject mSeriesInfoListObject;
    VideoDetail mVideoDetail;
    VideoSurface mVideoView;
    RecommendProgramAdapter recommendAdapter;
    TextView videoNameText;
    private long action_param = -1;//来源
    private String playRate = "normal";
    private List<String> rateList = null;
    private int mPlayType = 0;//0:http,1:hls

    //打点信息
    private MarkInfo markInfo;

    private Boolean isFavorite = false;
    private boolean isPushScreenState = false;
    private STATE playState = STATE.free;
    //广告节目id
    private String mAdProgramId = null;
    //当前广告播放到第几部
    private int currentAdIndex = 0;
    private long adOffTime = 0;

    private enum STATE {
        movie, ad_before, ad_middle, ad_after, free
    }


    private long offTime;
    /**
     * @param isPraise -2/-1/0/1 0/1:对应点踩的两种状态（已经点踩/未点踩），-1:后台没用这个状态；-2：请求取消点赞/点踩接口
     */
    private void setPraise(final String id, final int score, final int flag, int isPraise, final ImageView up_icon, final TextView up_text, final ImageView down_icon, final TextView down_text) {
        int isPraise2 = isPraise;
        if (id.equals(mProgramId)) {//如果问当前视频
            if (isLookBack()) {
                isPraise2 = mEventDetail.getMy_praise_record();
            } else {
                isPraise2 = mVideoDetail.getMy_praise_record();
            }
            // Both checks run in sequence. Once a 1 has been turned into -2 the second check no
            // longer matches, so a liked item never reaches the disliked branch.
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
        // The network check comes after the local-state check, so the "already liked/disliked"
        // toasts still appear offline.
        if (!NetWorkUtils.isNetworkAvailable(this)) {
            if (score == 1) {
                showToast("网络未连接，点赞失败");
            } else {
                showToast("网络未连接，点踩失败");
            }
            return;
        }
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
                        // Storing the score here makes a second tap on the same button take the
                        // cancel path above.
                        if (id.equals(mProgramId)) {//当前视频
                            if (isLookBack()) {
                                mEventDetail.setMy_praise_record(score);
                            } else {
                                mVideoDetail.setMy_praise_record(score);
                            }
                        }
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
                        // -1 is the "no record" value, so the next tap sends a new scorePraise
                        // instead of another cancel.
                        if (id.equals(mProgramId)) {//当前视频
                            if (isLookBack()) {
                                mEventDetail.setMy_praise_record(-1);
                            } else {
                                mVideoDetail.setMy_praise_record(-1);
                            }
                        }
                    } else {
                        showToast("后台返回出错");
                    }
                }
            });
        }
    }

    private List<String> getPosterData(int num) {
        // && binds tighter than ||, so this reads as (lookback and no event detail) or (VOD and no
        // video detail).
        if (isLookBack() && mEventDetail == null || !isLookBack() && mVideoDetail == null) {
            return new ArrayList<>();
        }
        List<String> list = new ArrayList<>();
        if (!isLookBack()) {//点播视频数据处理
            // One step is 1% of the length, and frames start at 5%. Example: a duration of 3600
            // gives a step of 36; with num 3 the times are 180, 216 and 252, in the same unit as
            // getDuration().
            double str = mVideoDetail.getDuration() * 1.0 / 100;
            String iframe_url = mVideoDetail.getIframe_url();
            // A num of 0 or less gives an empty list.
            for (int i = 0; i < num; i++) {
                long time = (long) (str * (5 + i));
                list.add(iframe_url + time + ".jpg");
            }
        } else {//回看数据处理
            // Lookback times are absolute: start_time plus the same 5%-and-up offsets. They are
            // seconds, hence the *1000 for Date, and the folder part is formatted from that
            // moment.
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

    private void favoriteOperation() {
        if (!isLogin()) {
            showLoginDialog();
        } else {
            if (!NetWorkUtils.isNetworkAvailable(VodPlayerActivity.this)) {
                showToast("网络不可用，操作失败");
                return;
            }
            String _id;
            // A lookback event that belongs to a series is favorited by its series id, not its own
            // id.
            if (isLookBack() && mEventDetail != null && !TextUtils.isEmpty(mEventDetail.getSeries_id())) {
                _id = mEventDetail.getSeries_id();
            } else {
                _id = mProgramId;
            }
            // Both favorite icons stay disabled until the response arrives, so a second tap cannot
            // send a second toggle with the same isFavorite. They are re-enabled on every
            // response, including failures.
            mFavoriteIcon.setClickable(false);
            mMediaController.getFavoriteIcon().setClickable(false);
            LogUtils.d("VodPlayerActivity", "favoriteOperation current favorite:" + isFavorite);
            // isFavorite is the state before the tap; it flips only after the server returns ret
            // 0.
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
     * Keeps the page icon and the controller icon in step.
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
        // Only a series with more than one item can continue. On the last item, or with
        // auto_play_recommend off (default on), recommendations are shown instead.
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
        // Assumes mProgramId is in the list and is not its last item. onVideoPlayCompletion checks
        // the last-item case before calling this.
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
     * Switches program. A null item or the same id is ignored; otherwise all per-program state is
     * reset before new details are fetched.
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
        // Pending ad messages are dropped so ad timers of the previous program cannot fire during
        // the new one.
        if (adHandler != null) {
            adHandler.removeCallbacksAndMessages(null);
        }
        videoNameText.setText(item.getVideo_name());
        mMediaController.setVideoName(item.getVideo_name());
        // These run before mProgramId is replaced, so they still see the previous program.
        setExit();
        postUserAction(19, null, 7);
        mProgramId = item.getVideo_id();
        mPlayUrl = null;
        offTime = 0;
        adOffTime = 0;
        mAdProgramId = null;
        currentAdIndex = 0;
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
     * Returns on an empty URL, leaving mPlayUrl unchanged. appendQueryParameter encodes each
     * value. The URL is played only once checkNetWork allows it.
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
        // The "normal" rate adds no rate parameter.
        if (!"normal".equals(playRate)) {
            builder.appendQueryParameter("rate", playRate);
        }
        mPlayUrl = builder.build().toString();
        LogUtils.d("mPlayUrl:  " + mPlayUrl);
        checkNetWork();
    }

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
        // Without login the remind fragment is shown instead of the network check, so this path
        // does not start playback.
        if (Config.islogin < 1) {
            showRemindFragment(1);
        } else {
            checkNetWork();
        }
    }

    private void checkNetWork() {
        // 0 is handled as no network, and 1 to 3 as mobile data with the prompt. 4 plays straight
        // away, and any other value does nothing.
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
                // A nonwifiremind of 1 prompts every time. 0 prompts once, after which isRemind
                // stays true. Any other value plays with no prompt.
                if (value == 1 || (value == 0 && !isRemind)) {
                    if (value == 0) {
                        // The flag is saved before the dialog is shown, so the one-time prompt is
                        // used up even when the user chooses to leave.
                        SharedPreferencesManager.getInstance(this, Config.SP_KEY_SET).putValueBoolean("isRemind", true).saveData();
                    }
                    final Dialog dialog = new Dialog(this);
                    View dialogView = LayoutInflater.from(MobileApplication.sApp).inflate(R.layout.dialog_network, null);
                    dialog.setContentView(dialogView);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    TextView msg = (TextView) dialogView.findViewById(R.id.msg);
                    msg.setText(Html.fromHtml("当前正使用数据流量网络，<br>是否继续观看"));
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
                    // The dialog can only be closed by one of its two buttons: left finishes the
                    // activity, right starts playback.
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

    private void showPlaybackCorner() {
        if (isLookBack()) {
            mPlaybackCorner.setVisibility(View.VISIBLE);
        } else {
            // VOD shows the corner only for video_source 1 or 2; lookback always shows it.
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
        // Stops the current stream before the new URI is set.
        mVideoView.stopPlayback(0);
        // 4 for HLS, 3 otherwise
        mVideoView.setVideoURI(Uri.parse(mPlayUrl), mPlayType == 1 ? 4 : 3);
        // Marks are set only when the list is non-empty. Lookback marks span end minus start,
        // offset by start_time; VOD marks span the duration from 0.
        if (isLookBack()) {
            //打点信息
            if (markInfo.getMark_list() != null && markInfo.getMark_list().size() > 0) {
                mMediaController.setMarkInfo(markInfo, mEventDetail.getEnd_time() - mEventDetail.getStart_time(), mEventDetail.getStart_time());
                mMediaController.setStartTime(mEventDetail.getStart_time());
                mSeekPreviewHandler.setMarkInfo(markInfo);
            }

            mSeekPreviewHandler.setEventDetail(mEventDetail);
            UserActionParam.playstate = 3;
            UserActionParam.event_id = mProgramId;
            // Channel and start time are written only when event detail exists; otherwise the
            // earlier values remain.
            if (mEventDetail != null) {
                UserActionParam.id = mEventDetail.chnl_id;
                UserActionParam.start_time = "" + mEventDetail.getStart_time();
            }
        } else {
            //打点信息
            if (markInfo.getMark_list() != null && markInfo.getMark_list().size() > 0) {
                mMediaController.setMarkInfo(markInfo, mVideoDetail.getDuration(), 0L);
                mSeekPreviewHandler.setMarkInfo(markInfo);
            }

            mSeekPreviewHandler.setVideoDetail(mVideoDetail);
            UserActionParam.playstate = 4;
            UserActionParam.id = mProgramId;
        }
    }

    /**
     * An empty rate restores the saved VOD_LAST_PLAY_RATE if the list still offers it; otherwise
     * it takes the first entry and saves that. With no list, playRate stays "normal". A given rate
     * is saved as is and keeps the earlier rateList.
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
        // "org" and "normal" get the same label. Values not listed leave the text unchanged.
        if ("org".equals(playRate)) {
            mMediaController.getSwitchRateButton().setText("原画");
        }
        if ("normal".equals(playRate)) {
            mMediaController.getSwitchRateButton().setText("原画");
        }

        // Zero or one rate leaves nothing to switch to, so the button is disabled and greyed.
        if (rateList == null || rateList.size() == 0 || rateList.size() == 1) {
            mMediaController.getSwitchRateButton().setClickable(false);
            mMediaController.getSwitchRateButton().setTextColor(getResources().getColor(R.color.gray_textcolor));
        } else {
            mMediaController.getSwitchRateButton().setClickable(true);
        }
    }
}
