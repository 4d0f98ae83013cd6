package com.melsadex.join.homed.mobile;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.imgcache.SharedImageFetcher;
import cn.ipanel.android.widget.MergeAdapter;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.action.UserActionParam;
import com.melsadex.join.homed.action.UserActionPoster;
import com.melsadex.join.homed.entity.ChannelDetail;
import com.melsadex.join.homed.entity.EventListObject;
import com.melsadex.join.homed.entity.LimitInfo;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.media.EpgActivity;
import com.melsadex.join.homed.mobile.widget.MediaController;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.widget.HFreeListView;
import com.melsadex.join.mediaplayer.VideoSurface;
import com.melsadex.join.mobile.application.MobileApplication;
import java.util.ArrayList;
import java.util.List;

/**
 * 播放类
 */

@SuppressLint("NewApi")
@Route(path = "/activity/channel/v1/player")
public class VideoView_TV extends BaseActivity {
    public static String TAG = VideoView_TV.class.getSimpleName();

    String channel_id;

    String label;

    int type = 1;

    String eventid;

    String playtoken;

    String tsstarttime;

    Long starttime;

    private Boolean isFavorite = false;
    HFreeListView mListView;
    MediaController mMediaController;
    VideoSurface mVideoSurface;
    private EventListObject.EventListItem eventItem = null;

    private PageStateLayout page_state;
    private ChannelDetail mChannelDetail = null;
    List<RecommendData.RecommendInfo> recommendInfos = new ArrayList<>();
    String playRate = "normal";
    List<String> rateList = null;
    String live_url, tstv_url;
    LimitInfo.Limit_list ts_limit_list;

    long action_param = -1;
    String currentChannelName = "";

    boolean backLimit, actioncollect, dataToast, netToast, serverToast;
    TextView channelName;
    ImageView channel_poster;
    boolean isLoading = true;

    private PopularAdapter popularAdapter;
    private ProgramAdapter programAdapter;

    /**
     * The header is inflated without attaching it, then added to the given adapter and returned.
     */
    private View addHeader(String name, String more, MergeAdapter adapter, final int label) {
        View hView = LayoutInflater.from(this).inflate(R.layout.home_header, mListView, false);
        ((TextView) hView.findViewById(R.id.name)).setText(name);
        ((TextView) hView.findViewById(R.id.more)).setText(more);
        hView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Label 0 opens the EPG for this channel once the channel details have loaded. Any
                // other label reloads the popular list, and only when there are more than 5
                // recommendations.
                if (label == 0) {
                    if (mChannelDetail == null) {
                        return;
                    }
                    Intent intent = new Intent(VideoView_TV.this, EpgActivity.class);
                    intent.putExtra("channel_id", channel_id);
                    intent.putExtra("channel_name", mChannelDetail.getChnl_name());
                    startActivity(intent);
                } else {
                    if (recommendInfos == null || recommendInfos.size() <= 5) {
                        return;
                    }
                    popularAdapter.setData(getRecommengData());
                }
            }
        });
        adapter.addView(hView);
        return hView;
    }


    private void getChannelInfo(String channelid_tmp) {
        isLoading = true;
        final String channelid = channelid_tmp;
        isLoading = false;
        APIManager.getInstance().getChannelInfo(channelid_tmp, new JSONApiHelper.StringResponseListener() {

            @Override
            public void onResponse(String content) {
                Log.d(TAG, "getChannelInfo = " + content);
                if (content != null) {
                    Gson gson = new Gson();
                    mChannelDetail = gson.fromJson(content, ChannelDetail.class);
                    if (mChannelDetail.getRet() == 0) {
                        Log.i(TAG, "bb actioncollect: " + actioncollect + "  action_param: " + action_param);
                        // The action is posted at most once per actioncollect reset. It is marked
                        // done only for type 1 or when an event is already known, otherwise
                        // getPFData posts it again once an event is found.
                        if (!actioncollect && action_param != -1) {
                            postUserAction(1, action_param + "", 0);
                            if (type == 1 || eventItem != null) {
                                actioncollect = true;
                            } else {
                                actioncollect = false;
                            }
                        }
                        //重置网络和后台播放异常的提示条件
                        dataToast = false;
                        netToast = false;
                        serverToast = false;

                        currentChannelName = mChannelDetail.getChnl_name();
                        playtoken = mChannelDetail.getPlay_token();
                        // A hidden channel only shows a tip. Rate, favorite, limits and the event
                        // list are not loaded.
                        if (mChannelDetail.getIs_hide() != 0) {
                            showTip("频道已被隐藏，暂时无法播放！");
                        } else {
                            // The rate falls back to "normal" and otherwise takes the first entry
                            // of the channel's rate list.
                            playRate = "normal";
                            rateList = mChannelDetail.getRate_list();
                            if (null != rateList && rateList.size() > 0) {
                                playRate = rateList.get(0);
                            }
                            setRateButtonText();
                            if (!TextUtils.isEmpty(playtoken)) {
                                if (mChannelDetail.getLivetv_url() == null || mChannelDetail.getLivetv_url().size() == 0 || TextUtils.isEmpty(mChannelDetail.getUrlByScheme("http"))) {
                                    Toast.makeText(VideoView_TV.this, "播放地址有误", Toast.LENGTH_SHORT).show();
                                }
                                live_url = mChannelDetail.getLivetv_url().get(1);
                                if (mChannelDetail.getIs_tstv() == 1) {
                                    tstv_url = mChannelDetail.getTstv_url().get(0);
                                } else {
                                    tstv_url = null;
                                }
                            }

                            // Any nonzero is_favorite counts as a favorite.
                            isFavorite = mChannelDetail.getIs_favorite() == 0 ? false : true;
                            refreshFavorite();
                            checkLimitAndPlay(channelid);
                            getPFData();
                            channelName.setText(mChannelDetail.getChnl_name());

                            if (mChannelDetail.getPoster_list().getPostUrl() != null) {
                                SharedImageFetcher.getSharedFetcher(channel_poster.getContext())
                                        .loadImage(mChannelDetail.getPoster_list()
                                                .getPostUrl(), channel_poster);
                            }
                        }
                    } else {


                        // On a failed ret the live action is posted directly, under the same
                        // once-only rule as the success path.
                        if (!actioncollect && action_param != -1) {
                            UserActionPoster.getInstance(VideoView_TV.this).postLiveAction("http", channel_id + "",
                                    label, "", "", "1", action_param + "", "0");
                            if (type == 1 || eventItem != null) {
                                actioncollect = true;
                            } else {
                                actioncollect = false;
                            }
                        }
                        // A nonzero ret shows error layout 0, and a null response shows remind
                        // screen 4, so no playback is attempted in either case.
                        showErrorLayout(0);


                        Log.i(TAG, content);
                    }
                } else {
                    if (!actioncollect && action_param != -1) {
                        UserActionPoster.getInstance(VideoView_TV.this).postLiveAction("http", channel_id + "",
                                label, "", "", "1", action_param + "", "0");
                        if (type == 1 || eventItem != null) {
                            actioncollect = true;
                        } else {
                            actioncollect = false;
                        }
                    }
                    showRemindFragment(4);
                }
            }

        });
    }

    /**
     * Type 1 plays live. Type 4 plays time shift only when is_purchased is 2 and otherwise asks to
     * buy. Type 5 loads the event and plays it. Other types do nothing.
     */
    private void setPlay() {
        if (type == 1) {
            playTV();
        } else if (type == 4) {
            if (mChannelDetail.getIs_purchased() == 2) {
                playTSTV();
            } else {
                buyTSChannel();
            }
        } else if (type == 5) {
            getEventInfo(true, false);
        }
    }

    private void checkLimitAndPlay(String chnlid) {
        // Any nonzero purchase state turns off trial mode before the limits are fetched.
        if (mChannelDetail.getIs_purchased() != 0) {
            System.out.println("已购买此频道，" + mChannelDetail.getIs_purchased());
            mMediaController.setTryWatch(false, 60);
        } else {
            System.out.println("未购买此频道， " + mChannelDetail.getIs_purchased());
        }
        APIManager.getInstance().getChannelLimitInfo(chnlid, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                if (content != null) {
                    Gson gson = new Gson();
                    LimitInfo info = gson.fromJson(content,
                            LimitInfo.class);
                    if (info.getRet() == 0) {
                        // Seconds since the epoch by default. A tsstarttime made only of digits
                        // replaces it, so a time-shift start is checked against the windows
                        // instead of the current moment.
                        long starttime = System.currentTimeMillis() / 1000;
                        long currenttime = TimeHelper.getUTCtime();
                        if (!TextUtils.isEmpty(tsstarttime) && TextUtils.isDigitsOnly(tsstarttime)) {
                            starttime = Long.parseLong(tsstarttime);
                        }
                        // The limit check uses a point 120 seconds after the start, not the start
                        // itself. With tsstarttime "1000" the checked second is 1120, so a live
                        // window from 1100 to 1200 already blocks.
                        starttime = starttime + 120;
                        for (int i = 0; i < info.getLimit_list().size(); i++) {
                            List<LimitInfo.Forbit_info> forbit_info = info.getLimit_list().get(i).getForbit_info();
                            // Only the first forbit_info entry of each limit is read, and only
                            // device types "3" and "0" are acted on.
                            String service = forbit_info.get(0).getService();
                            if (service.equals("0")) {
                                String device_type = forbit_info.get(0).getDevice_type();
                                if (device_type.equals("3") || device_type.equals("0")) {
                                    String start_time = info.getLimit_list().get(i).getStart_time();
                                    String end_time = info.getLimit_list().get(i).getEnd_time();
                                    if (!TextUtils.isEmpty(start_time)) {
                                        // Live windows exclude both ends. A checked second equal
                                        // to start_time or end_time does not block.
                                        if (starttime > Long.valueOf(start_time) && starttime < Long.valueOf(end_time)) {
                                            String start = TimeHelper.getDateTimeString_l(Long.parseLong(start_time));
                                            String end = TimeHelper
                                                    .getDateTimeString_l(Long.parseLong(end_time));
                                            String con = "限播时间：" + start + "-" + end;
                                            showLimitDialog("此直播节目暂时限播", con);
                                            // Returning here skips loadingComplete and setPlay, so
                                            // nothing starts playing and only the dialog is shown.
                                            return;
                                        }
                                    }
                                }
                            } else if (service.equals("2")) {
                                String device_type = forbit_info.get(0).getDevice_type();
                                if (device_type.equals("3") || device_type.equals("0")) {
                                    String start_time = info.getLimit_list().get(i).getStart_time();
                                    String end_time = info.getLimit_list().get(i).getEnd_time();

                                    // A playback limit stays active until end_time plus
                                    // playback_delay. With end 2000 and delay 600 it lasts until
                                    // the current UTC time reaches 2600, and the start of the
                                    // window counts as inside.
                                    long finish_time = Long.valueOf(end_time) + Long.valueOf(forbit_info.get(0).getPlayback_delay());
                                    if (currenttime < finish_time && starttime >= Long.valueOf(start_time) && starttime < Long.valueOf(end_time)) {
                                        String start = TimeHelper.getDateTimeString_l(Long.parseLong(start_time));
                                        String end = TimeHelper
                                                .getDateTimeString_l(Long.parseLong(end_time));
                                        String delay = TimeHelper.getDateTimeString_l(finish_time);
                                        String con = "限播时间：" + start + "-" + end + ",限制失效时间:" + delay;
                                        showLimitDialog("此回看节目暂时限播", con);
                                        backLimit = true;
                                        return;
                                    }
                                }
                            } else if (service.equals("1")) {
                                String device_type = forbit_info.get(0).getDevice_type();
                                if (device_type.equals("3") || device_type.equals("0")) {
                                    // Service "1" never blocks. The last matching limit is kept in
                                    // ts_limit_list and later ones overwrite earlier ones.
                                    ts_limit_list = info.getLimit_list().get(i);
                                }
                            }
                        }
                    }
                    // When ret is not 0 no limit is applied and the flow still reaches this point
                    // and plays.
                    page_state.loadingComplete();
                    findViewById(R.id.error_layout_buttom).setVisibility(View.GONE);
                    // An unpurchased channel with a nonzero trial_short plays as a trial measured
                    // from the current UTC time. Without a trial it shows remind screen 3, stops
                    // the surface and returns before setPlay.
                    if (mChannelDetail.getIs_purchased() == 0 && mChannelDetail.trial_short != 0) {
                        mMediaController.mLocking = false;
                        mMediaController.setTryWatch(true, mChannelDetail.trial_short);
                        mMediaController.setStartTime(TimeHelper.getUTCtime());
                        Toast.makeText(VideoView_TV.this, String.format(getResources().getString(R.string.trywatch_time), mChannelDetail.trial_short), Toast.LENGTH_LONG).show();
                    } else if (mChannelDetail.getIs_purchased() == 0) {
                        showRemindFragment(3);
                        if (mVideoSurface != null)
                            mVideoSurface.stopPlayback();
                        mMediaController.hide();
                        return;
                    }
                    setPlay();

                }
            }
        });
    }

    private void showLimitDialog(String title, String content) {
        final Dialog dialog = new Dialog(this);
        // The view is inflated from the application context with no parent. The dialog itself uses
        // this activity.
        View view = LayoutInflater.from(MobileApplication.sApp).inflate(R.layout.dialog_limit_time, null);
        TextView tv_content = (TextView) view.findViewById(R.id.dialog_content);
        tv_content.setText(content);
        TextView tv_title = (TextView) view.findViewById(R.id.dialog_title);
        tv_title.setText(title);
        view.findViewById(R.id.dialog_center).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The center button is the only dismiss action set here.
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        // A transparent window background leaves only the inflated layout visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    /**
     * 获取PF信息并更新节目列表
     */

    private void getPFData() {
        if (channel_id == null) {
            return;
        }
        // The event list starts at TimeHelper.getUTCMillisecond(0) unless tsstarttime is all
        // digits, in which case that value is used as the start.
        long starttime = TimeHelper.getUTCMillisecond(0);
        if (!TextUtils.isEmpty(tsstarttime) && TextUtils.isDigitsOnly(tsstarttime)) {
            starttime = Long.parseLong(tsstarttime);
        }
        final long endtime = TimeHelper.getUTCMillisecond(1);
        APIManager.getInstance().getEventList(channel_id, 1, 100, starttime + "", endtime + "", "", null, 1,
                new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String content) {
                        if (content != null) {
                            Gson gson = new GsonBuilder().create();
                            EventListObject response = gson.fromJson(content, EventListObject.class);
                            List<EventListObject.EventListItem> items = response.getEvent_list();
                            List<EventListObject.EventListItem> DeleteList = new ArrayList<>();
                            //暂无节目
                            if (items == null) {
                                Log.d(TAG, "getPFData is null ");
                            } else if (type == 1 || type == 4) {
                                for (EventListObject.EventListItem item : items) {
                                    // For types 1 and 4, events with status "-1" or starting after
                                    // endtime are dropped before the list is shown.
                                    if (item.getStatus().equals("-1") || item.getStart_time() > endtime)
                                        DeleteList.add(item);
                                }
                                items.removeAll(DeleteList);
                            }

                            if (items == null || items.size() == 0) {
                                if (type == 5) {
                                    Toast.makeText(VideoView_TV.this, "获取频道节目信息失败", Toast.LENGTH_SHORT).show();
                                }
                                //时移
                                if (type == 4) {
                                    Log.d(TAG, "get pf info failed");
                                }
                            } else {
                                //填充节目列表
                                programAdapter.setData(items);
                                //未指定节目时取第一个节目并播放
                                Boolean isplay = false;
                                // With type 5 and no event given, the first event is chosen. If
                                // its status is "0" the type changes to 1 so it plays as live, and
                                // isplay makes this callback start the limit check and playback
                                // itself.
                                if (TextUtils.isEmpty(eventid) && type == 5) {
                                    eventid = items.get(0).getEvent_id();
                                    if (items.get(0).getStatus().equals("0")) {
                                        type = 1;
                                    }
                                    isplay = true;
                                }

                                //接下来处理事件信息
                                for (EventListObject.EventListItem item : response.getEvent_list()) {
                                    // For types 1 and 4 the first event with status "0" becomes
                                    // the current event. For type 5 the event whose id matches
                                    // eventid is used.
                                    if (type == 1 || type == 4) {
                                        //获取p信息，节目正在直播中
                                        if (item.getStatus().equals("0")) {
                                            eventItem = item;
                                            eventid = eventItem.getEvent_id();
                                            mMediaController.setEventItem(eventItem);
                                            UserActionParam.event_id = eventid;
                                            break;
                                        }
                                    } else if (type == 5) {
                                        if (item.getEvent_id().equals(eventid)) {
                                            eventItem = item;
                                            mMediaController.setEventItem(eventItem);
                                            break;
                                        }
                                    }
                                }
                                if (isplay) {
                                    checkLimitAndPlay(channel_id);
                                }

                            }

                        }
                        // This runs even when content was null. It posts the watch action once an
                        // event is known, covering the case where getChannelInfo left
                        // actioncollect false.
                        if (!actioncollect && eventItem != null && action_param != -1) {
                            postUserAction(1, action_param + "", 0);
                            actioncollect = true;
                        }
                        // The user-action parameters are refreshed on every response, including a
                        // null one.
                        updateUserActionParams();
                    }
                });

    }

}
