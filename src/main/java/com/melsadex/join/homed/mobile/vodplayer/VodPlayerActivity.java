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

@Route(path = "/activity/vod/v2/player")
public class VodPlayerActivity extends BaseActivity {
    /**
     * Stays free until movie or ad playback sets a state; the ad countdown reads it to choose a
     * slot length.
     */
    private STATE playState = STATE.free;
    private enum STATE {
        movie,
        ad_before,
        ad_middle,
        ad_after,
        free,
    }

    public static final String EXTRA_ACTION_PARAM = "EXTRA_ACTION_PARAM";
    public static final String EXTRA_PROGRAM_ID = "EXTRA_PROGRAM_ID";
    public static final String EXTRA_SERIES_ID = "EXTRA_SERIES_ID";
    public static final String EXTRA_PROGRAM_TYPE = "EXTRA_PROGRAM_TYPE";
    public static final String EXTRA_LABEL_PARAM = "EXTRA_LABEL_PARAM";
    public static final String EXTRA_OFF_TIME = "EXTRA_OFF_TIME";

    /**
     * Program type values; 98 marks a series and 3 marks catch-up playback.
     */
    public static final int TYPE_UNVALIE = -1;  // 不正确的类型
    public static final int TYPE_MOIVE = 2;   // 电影
    public static final int TYPE_MOIVE_SERRIES = 98;   // 剧集
    public static final int TYPE_BACKTV = 3;   // 直播回看

    /**
     * Error kinds for the page state; -1 means no network.
     */
    private static final int TYPE_SERVER_RETURN_FALSE = 0;
    private static final int TYPE_NO_DATA = 1;
    private static final int TYPE_NOT_NET = -1;
    private static final String TAG = "VodPlayerActivity";
    private int mProgramType = TYPE_MOIVE; // default movie type;
    private long action_param = -1;
    private String playRate = "normal";
    private List<String> rateList = null;
    private String mPlayUrl;
    private int mPlayType = 0; // 标志当前播放的内容类型
    private String mProgramId;
    private String mSeriesId;
    private String label;
    private Boolean isFavorite = false;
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
    ImageView mFavoriteIcon;
    ImageView mDownloadIcon;

    TVShowAdapter tvShowAdapter;
    MusicRecommendAdapter musicRecommendAdapter;
    RecommendProgramAdapter recommendAdapter;
    CommentAdapter commentAdapter;
    EpisodePagerAdapter episodePagerAdapter;

    VideoSurface mVideoView;

    /**
     * Ids passed to switchFragment to pick the panel shown over the player.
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
    private boolean isPushScreenState = false;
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
    View mBackToTop;
    View mAdPausePictureView;

    UnderLinePageIndicator episodeIndicator;
    ViewPager episodeViewPager;

    private String mAdProgramId = null;
    //视频广告相关
    AdListResp mVideoAdList;


    AdMediaController mAdMediaController;
    AdImageSwitcher mAdImageSwitcher;
    ImageView mAdAngleIcon;
    ImageView mAdCloseIcon;

    private boolean jumpToBuyPage = false;
    private boolean updatePlayToken = true;

    EventDetail mEventDetail;
    VideoDetail mVideoDetail;

    private MarkInfo markInfo;

    SeekPreviewHandler mSeekPreviewHandler;
    /**
     * Message id for showing the seek help, and its delay in milliseconds.
     */
    private static final int SEEK_HELP_SHOW = 2;
    private static final int SEEK_HELP_DELAY = 1500;
    Handler handler = new Handler() {
        @Override
        //Handler 接收到消息后调用方法
        public void handleMessage(Message msg) {
            // Refreshes both the comment adapter and the merge adapter wrapping it, so the list
            // picks up changed comment rows.
            if (msg.what == 1) {
                commentAdapter.notifyDataSetChanged();
                mergeAdapter.notifyDataSetChanged();
            }
            else if (msg.what == SEEK_HELP_SHOW) {
                // The seek help only shows in landscape. In portrait the message is dropped and
                // nothing is saved, so the help can be shown again later.
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    mMediaController.hide();
                    switchFragment(Fragment_seek_help);
                    (SharedPreferencesManager
                            .getInstance(VodPlayerActivity.this, Config.SP_KEY_SET))
                            .putValueBoolean("show_full_screen", false)
                            .saveData();
                    // Drops any further queued SEEK_HELP_SHOW so the help is not shown twice.
                    removeMessages(SEEK_HELP_SHOW);
                }
            }
        }
    };

    /**
     * Visibility applied to the share button.
     */
    public static final int SHARE_BUTTON_VISIBILITY = View.GONE;
    DownloadPopWindow downloadPopWindow;
    int last_viewed_idx = 0;
    DownloadTaskManager DTManager;
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    private boolean is_vip = false;
    private int currentAdIndex = 0;
    /**
     * Slot lengths in seconds, indexed 0 for before, 1 for middle and 2 for after the movie.
     */
    private int[] adDurationList = {0, 0, 0};
    private long adOffTime = 0;

    private int currentUrlsIndex = 0;

    private Handler adHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                case 1:
                case 3:
                case 4:
                    // While the purchase reminder is shown, the tick returns without rescheduling,
                    // so the countdown stops until a new message is sent.
                    if (remindView.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    // Only ad_before, ad_middle and ad_after have a slot length; in any other
                    // state it stays 0.
                    int currentAdDuration = 0;
                    if (playState == STATE.ad_before) {
                        currentAdDuration = adDurationList[0];
                    } else if (playState == STATE.ad_middle) {
                        currentAdDuration = adDurationList[1];
                    } else if (playState == STATE.ad_after) {
                        currentAdDuration = adDurationList[2];
                    }
                    // Seconds left in the current ad slot, from the configured slot length minus
                    // whole seconds played, e.g. slot 15 and position 12300 ms give 15 - 12 = 3.
                    long ad_last = currentAdDuration - mAdMediaController.getPlayer().getCurrentPosition() / 1000;

                    long curDuration = mAdMediaController.getPlayer().getDuration();
                    // A duration of -1 counts as 0, so lastTime is 0 and message 0 schedules
                    // nothing further.
                    if (curDuration == -1) {
                        curDuration = 0;
                    }
                    // Seconds left in the clip itself, clamped at 0; message 0 uses this, not
                    // ad_last, to decide when the countdown ends.
                    long lastTime = Math.max(0, curDuration / 1000L - mAdMediaController.getPlayer().getCurrentPosition() / 1000);

                    // Shows ad_last - 1 and ends the ad; this is the final step of every countdown
                    // path.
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
                        // If lastTime is 0 here, neither branch runs and the countdown stops
                        // without calling onAdComplete.
                        if (lastTime >= 2) {
                            mAdMediaController.getTimeButton().setText(getResources().getString(R.string.pass_ad, "" + ad_last));
                            adHandler.sendEmptyMessageDelayed(0, 1000);
                        } else if (lastTime == 1) {
                            mAdMediaController.getTimeButton().setText(getResources().getString(R.string.pass_ad, "" + ad_last));
                            LogUtils.d("VodPlayerActivity", "lastSecond: " + ad_last);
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
                    // Moves to the next image of the current ad. It then waits url_times at the
                    // new index, in milliseconds, before switching again. It stops once the index
                    // reaches urls.length, so url_times needs at least as many entries as urls.
                    // The index is not reset here.
                    currentUrlsIndex++;
                    if (mVideoAdList.list.get(currentAdIndex).urls != null && currentUrlsIndex < mVideoAdList.list.get(currentAdIndex).urls.length) {
                        adHandler.sendEmptyMessageDelayed(2, mVideoAdList.list.get(currentAdIndex).url_times[currentUrlsIndex]);
                    }
                    break;
            }
        }
    };

    View.OnClickListener mPraiseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isLogin()) {
                showLoginDialog();
                return;
            }
            // Both praise controls stay unclickable until the server replies, so one tap sends one
            // request.
            praiseCountText.setClickable(false);
            praiseIcon.setClickable(false);
            // Praises unless the loaded detail already records 1. Otherwise it cancels the praise,
            // and a successful cancel records -1.
            if ((mVideoDetail != null && mVideoDetail.getMy_praise_record() != 1)
                    || (mEventDetail != null && mEventDetail.getMy_praise_record() != 1)) {
                //未点赞
                APIManager.getInstance().scorePraise(mProgramId, 1, 0, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String content) {
                        // Controls are re-enabled on every reply, including empty or failed ones,
                        // before the result is checked.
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
                        // Only ret 0 counts as success; the count shown is the server's total, not
                        // a local increment.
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
    List<DownloadTask> taskList;
    List<DownloadTask> pauseTasks;
    View.OnClickListener mDownloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int ret = 0;
            int netType = getNetWorkType(VodPlayerActivity.this);
            // A series with more than one episode gets the episode picker.
            if (null != mSeriesInfoListObject && null != mSeriesInfoListObject.getVideo_list() && mSeriesInfoListObject.getSeries_num() > 1) {
                int downloadType = 2;
                // The picker type depends on the length of the first episode's series_idx: shorter
                // than 8 characters gives 3, otherwise 2.
                if (mSeriesInfoListObject.getVideo_list().get(0).getSeries_idx().length() < 8) {
                    downloadType = 3;
                }
                downloadPopWindow = new DownloadPopWindow(VodPlayerActivity.this, rateList, playRate, downloadType, isLookBack() ? TYPE_BACKTV : TYPE_MOIVE_SERRIES, mSeriesInfoListObject, mProgramId);
                downloadPopWindow.showAsDropDown(mVideoView);
                // Open pop-ups are kept in popupWindowList and removed when dismissed.
                downloadPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        popupWindowList.remove(downloadPopWindow);
                    }
                });
                popupWindowList.add(downloadPopWindow);
            } else if (rateList != null && rateList.size() > 1) {
                List<String> tempRateList = new ArrayList<>();
                // Each rate must appear in RATE_STRING; its index picks the display label at the
                // same position in RATE_STRING_SHOW.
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
                // Single program with at most one rate: queued directly at the current rate.
                ret = LocalDownloadManager.getInstance().downloadMovie(mProgramId, playRate);
                switch (ret) {
                    // Result 1 only warns for no network (-1) or mobile data (2 or 3); other
                    // network types show nothing.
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
                    // 100 means the task was added; results other than 1, 2 and 100 show no
                    // message.
                    case 100:
                        Toast.makeText(VodPlayerActivity.this, "成功添加至下载列表", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }

    };

    private Sensor sensor;
    private SensorManager sm;

    private OrientationSensorListener orientationSensorListener;
    private boolean isFirstTimeShowFullscreen;
    private String addselfId = "";

    /**
     * Pop-up windows currently shown by this activity.
     */
    private List<PopupWindow> popupWindowList = new ArrayList<>();


    private CommentListObject commentResponse = null;

    /**
     * After a comment is posted, the comment list is fetched again rather than updated locally.
     */
    CommentPopupWindow.CommentListener commentListener = new CommentPopupWindow.CommentListener() {
        @Override
        public void onSuccess() {
            //网络请求,重新获取评论列表
            getCommentList(mProgramId);
        }
    };

}
