package com.melsadex.join.homed.mobile.vodplayer;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.widget.MergeAdapter;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.BaiKeStarListResponse;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.DownloadTask;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.videoviewfragment.PortalShareDialog;
import com.melsadex.join.homed.mobile.videoviewfragment.VideoListPopupWindow;
import com.melsadex.join.homed.mobile.vodplayer.adapter.EpisodePagerAdapter;
import com.melsadex.join.homed.mobile.vodplayer.adapter.MusicTVAdapter;
import com.melsadex.join.homed.mobile.vodplayer.adapter.StarAdapter;
import com.melsadex.join.homed.mobile.vodplayer.adapter.TVShowAdapter;
import com.melsadex.join.homed.mobile.vodplayer.adapter.VarietyAdapter;
import com.melsadex.join.homed.mobile.widget.OnItemClickListener;
import com.melsadex.join.homed.mobile.widget.OnRecyclerViewItemClickListener;
import com.melsadex.join.homed.mobile.widget.VodMediaController;
import com.melsadex.join.homed.offline.DownloadTaskManager;
import com.melsadex.join.homed.offline.LocalDownloadManager;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.utils.Utils;
import com.melsadex.join.homed.widget.UnderLinePageIndicator;
import com.melsadex.join.mediaplayer.VideoSurface;
import com.melsadex.join.mobile.application.MobileApplication;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/activity/vod/v2/player")
public class VodPlayerActivity extends BaseActivity {

    DownloadTaskManager DTManager;
    TextView commentCountText;
    ImageView commentIcon;
    TextView descText;
    UnderLinePageIndicator episodeIndicator;
    ViewPager episodeViewPager;
    EventDetail mEventDetail;
    ListView mListView;
    private String mProgramId;
    SeriesInfoListObject mSeriesInfoListObject;
    VideoDetail mVideoDetail;
    VideoSurface mVideoView;
    MergeAdapter mergeAdapter;
    List<DownloadTask> pauseTasks;
    TextView praiseCountText;
    ImageView praiseIcon;
    List<DownloadTask> taskList;
    TextView videoNameText;
    TextView viewCountText;

    // 顶部工具条图标
    ImageView mFavoriteIcon;
    ImageView mShareIcon;
    ImageView mDownloadIcon;
    VodMediaController mMediaController;

    private List<PopupWindow> popupWindowList = new ArrayList<>();

    /**
     * 加入详情工具条
     */
    private void addToolsBar() {
        // 该工具条已经在xml布局文件中写好了，这里只需要inflate到界面上即可
        View hView = LayoutInflater.from(this).inflate(R.layout.block_details_buttons, mListView, false);

        mFavoriteIcon = (ImageView) hView.findViewById(R.id.add_favorite);
        mShareIcon = (ImageView) hView.findViewById(R.id.add_share);
        mDownloadIcon = (ImageView) hView.findViewById(R.id.add_download);
        // The download entry is hidden in this version. The listener is still set on it below.
        if (MobileApplication.isZhaoTongVersion()) {
            mDownloadIcon.setVisibility(View.GONE);
        }

        mFavoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favoriteOperation();
            }
        });

        mShareIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openShare(); // 分享
            }
        });

        mDownloadIcon.setOnClickListener(mDownloadClickListener);

        // Both share entry points are hidden, the toolbar icon and the player controller's icon,
        // while openShare stays bound to the toolbar one.
        mShareIcon.setVisibility(View.GONE);
        mMediaController.getShareIcon().setVisibility(View.GONE);

        praiseIcon = (ImageView) hView.findViewById(R.id.icon_favorite);
        praiseCountText = (TextView) hView.findViewById(R.id.count_favorite);

        commentIcon = (ImageView) hView.findViewById(R.id.icon_message);
        commentCountText = (TextView) hView.findViewById(R.id.count_msg);

        viewCountText = (TextView) hView.findViewById(R.id.count_broadcst);
        descText = (TextView) hView.findViewById(R.id.tv_abstract);

        if (MobileApplication.isZhaoTongVersion()) {
            hView.findViewById(R.id.icon_broadcast).setVisibility(View.GONE);
            viewCountText.setVisibility(View.GONE);
            // With the broadcast icon and count gone, the left margin is cleared so the abstract
            // lines up with the row start.
            LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) descText.getLayoutParams();
            layout.leftMargin = 0;
        }

        videoNameText = (TextView) hView.findViewById(R.id.add_name);

        commentCountText.setText("0" + "评论");
        praiseCountText.setText("0" + "赞");

        commentIcon.setOnClickListener(commentPopListener);
        commentCountText.setOnClickListener(commentPopListener);
        praiseCountText.setOnClickListener(mPraiseClickListener);
        praiseIcon.setOnClickListener(mPraiseClickListener);
        refreshFavoriteIcon();

        // Look-back data takes precedence over mVideoDetail. If neither is present, the toolbar
        // keeps the "0评论" and "0赞" placeholders set above.
        if (isLookBack() && mEventDetail != null) {
            // An event_idx of 8 or more characters gets the play-show index appended to the name.
            // Shorter ones show the event name alone.
            if (mEventDetail.getEvent_idx().length() >= 8) {
                mMediaController.setVideoName(mEventDetail.getEvent_name() + "  " + mEventDetail.getPlayShowEvent_idx());
                videoNameText.setText(mEventDetail.getEvent_name() + "  " + mEventDetail.getPlayShowEvent_idx());
            } else {
                mMediaController.setVideoName(mEventDetail.getEvent_name());
                videoNameText.setText(mEventDetail.getEvent_name());
            }
            viewCountText.setText(Utils.getDigitalDesc(mEventDetail.getTimes()));
            if (TextUtils.isEmpty(mEventDetail.getAbstract_Introduction())) {
                descText.setText("摘要：暂无");
            } else {
                descText.setText(mEventDetail.getAbstract_Introduction());
            }

            praiseCountText.setText(mEventDetail.getPraise_num() + "赞");
            // A praise record of exactly 1 tints the praise icon and count with the current theme
            // color. Any other value keeps the default look.
            if (mEventDetail.getMy_praise_record() == 1) {
                praiseIcon.setColorFilter(getResources().getColor(Config.currentThemeColorId));
                praiseCountText.setTextColor(getResources().getColor(Config.currentThemeColorId));
            }
        } else if (mVideoDetail != null) {
            mMediaController.setVideoName(mVideoDetail.getVideo_name());
            videoNameText.setText(mVideoDetail.getVideo_name());
            viewCountText.setText(Utils.getDigitalDesc(mVideoDetail.getTimes()));
            if (TextUtils.isEmpty(mVideoDetail.getAbstract_Introduction())) {
                descText.setText("摘要：暂无");
            } else {
                descText.setText(mVideoDetail.getAbstract_Introduction());
            }

            praiseCountText.setText(mVideoDetail.getPraise_num() + "赞");
            if (mVideoDetail.getMy_praise_record() == 1) {
                praiseIcon.setColorFilter(getResources().getColor(Config.currentThemeColorId));
                praiseCountText.setTextColor(getResources().getColor(Config.currentThemeColorId));
            }
        }

        // The toolbar is added last, so it sits after any rows already added to mergeAdapter. Rows
        // appear in the order addView/addAdapter is called.
        mergeAdapter.addView(hView);
    }

    /**
     * 任务多于两个时，暂停正在下载和等待中的任务
     */
    private void pauseDownLoad() {
        taskList = new ArrayList<>();
        pauseTasks = new ArrayList<>();
        // Pausing happens only when more than two tasks exist in total. Both lists are recreated
        // first, so a call that pauses nothing leaves startDownLoad with nothing to resume.
        if (DTManager != null && DTManager.getAllTasks() != null && DTManager.getAllTasks().size() > 2) {
            for (DownloadTask task : DTManager.getAllTasks()) {
                // Status 1 and status 0 tasks are kept in separate lists so startDownLoad can
                // resume each group. Tasks with any other status are left untouched.
                if (task.status == 1) {
                    taskList.add(task);
                    DTManager.pauseTask(task);
                } else if (task.status == 0) {
                    pauseTasks.add(task);
                    DTManager.pauseTask(task);
                }
            }
        }
    }

    private void startDownLoad() {
        // These lists are only ever filled when DTManager was non-null, so DTManager is not
        // checked again before resuming.
        if (taskList != null && taskList.size() > 0) {
            for (DownloadTask task : taskList) {
                DTManager.resumeTask(task);
            }
        }
        if (pauseTasks != null && pauseTasks.size() > 0) {
            for (DownloadTask task : pauseTasks) {
                DTManager.resumeTask(task);
            }
        }
        // Status -1 tasks are resumed through LocalDownloadManager rather than DTManager,
        // including tasks this activity did not pause.
        if (DTManager != null && DTManager.getAllTasks() != null && DTManager.getAllTasks().size() > 0) {
            for (DownloadTask task : DTManager.getAllTasks()) {
                if (task.status == -1) {
                    LocalDownloadManager.getInstance().resumeDownload(task);
                }
            }
        }
    }

    public boolean isShow = false;

    private void openShare() {
        if (isLookBack()) {
            // Look-back shares pass type 4 and regular videos pass type 2. Both request the
            // 640x338 poster size. The matching detail object must be non-null here.
            PortalShareDialog dialog = PortalShareDialog.createDialog(mEventDetail.getDesc(),
                    mEventDetail.getPoster_list().getPostUrl(), mProgramId, mEventDetail.getEvent_name(),
                    mEventDetail.getPoster_list().getPostUrlBySize("640x338"), 4);// 回看分享的时候要传递4
            dialog.show(getSupportFragmentManager(), "PortalShareDialog");
            // This marks that the share dialog has been shown. Nothing here resets it to false.
            isShow = true;
        } else {
            PortalShareDialog dialog = PortalShareDialog.createDialog(mVideoDetail.getDesc(),
                    mVideoDetail.getPoster_list().getPostUrl(), mProgramId, mVideoDetail.getVideo_name(),
                    mVideoDetail.getPoster_list().getPostUrlBySize("640x338"), 2);
            dialog.show(getSupportFragmentManager(), "PortalShareDialog");
            isShow = true;
        }
    }

    private View addHeader(String sectionTitle, String rightText, int icId, boolean isMore,
                           View.OnClickListener clickListener) {
        View hView = LayoutInflater.from(this).inflate(R.layout.layout_list_section_header, mListView, false);

        TextView sectionName = (TextView) hView.findViewById(R.id.name);
        sectionName.setText(sectionTitle);
        ImageView iconimg = (ImageView) hView.findViewById(R.id.more);
        TextView textrightView = (TextView) hView.findViewById(R.id.text_more);
        if (!TextUtils.isEmpty(rightText)) {
            textrightView.setText(rightText);
        } else {
            textrightView.setText("");
        }

        if (icId > 0) {
            iconimg.setImageResource(icId);
        } else {
            iconimg.setVisibility(View.INVISIBLE);
        }

        if (clickListener != null) {
            iconimg.setOnClickListener(clickListener);
            textrightView.setOnClickListener(clickListener);
        }

        // This runs after the icId check, so isMore decides the final visibility. With isMore
        // true, the icon is shown even when icId is 0 and it was just set INVISIBLE.
        if (isMore) {
            iconimg.setVisibility(View.VISIBLE);
            textrightView.setVisibility(View.VISIBLE);
        } else {
            iconimg.setVisibility(View.GONE);
            textrightView.setVisibility(View.GONE);
        }

        mergeAdapter.addView(hView);
        return hView;
    }

    TVShowAdapter tvShowAdapter = null;
    EpisodePagerAdapter episodePagerAdapter = null;

    private void addEpisodeView() {
        addHeader("剧集", "", 0, false, null);
        // With 15 or fewer episodes, every item goes into one flat list and no pager is built. The
        // method returns early, so the pager fields stay null.
        if (mSeriesInfoListObject.getSeries_num() <= 15) {// 集数不多时直接以列表展示
            tvShowAdapter = new TVShowAdapter(this, mProgramId, mSeriesInfoListObject.getVideo_list());
            mergeAdapter.addAdapter(tvShowAdapter);
            tvShowAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseAdapter adapter, View v, int position) {
                    playNewEventItem((SeriesInfoListObject.SeriesInfoListItem) adapter.getItem(position));
                }
            });
            return;
        }
        View hView = LayoutInflater.from(this).inflate(R.layout.home_viewpager_with_tab_indicator, mListView, false);
        episodeViewPager = (ViewPager) hView.findViewById(R.id.viewpager);
        episodeIndicator = (UnderLinePageIndicator) hView.findViewById(R.id.indicator);
        // The last entry's series_idx must be a numeric string, since parseInt throws
        // NumberFormatException otherwise. It is taken as the highest episode number, so the list
        // must be non-empty and in ascending order.
        int max = Integer.parseInt(((SeriesInfoListObject.SeriesInfoListItem) mSeriesInfoListObject.getVideo_list()
                .get(mSeriesInfoListObject.getVideo_list().size() - 1)).getSeries_idx());
        episodePagerAdapter = new EpisodePagerAdapter(this, mSeriesInfoListObject.getVideo_list(), max, mProgramId);
        episodePagerAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter adapter, View v, int position) {
                playNewEventItem((SeriesInfoListObject.SeriesInfoListItem) adapter.getItem(position));
            }
        });
        episodeViewPager.setAdapter(episodePagerAdapter);
        episodeIndicator.setViewPager(episodeViewPager);

        int index = 0;
        if (isLookBack()) {
            // This picks the page of 15 episodes that holds the current one, matching the 15-item
            // threshold above. Index 0 stays on page 0; otherwise (idx - 1) / 15, so episode 15
            // gives 14 / 15 = 0 and episode 16 gives 15 / 15 = 1. event_idx must parse as an int.
            index = (Integer.parseInt(mEventDetail.getEvent_idx()) == 0 ? Integer.parseInt(mEventDetail.getEvent_idx())
                    : Integer.parseInt(mEventDetail.getEvent_idx()) - 1) / 15;
        } else {
            // Same page calculation as for look-back, using video_idx. Episode 31 gives 30 / 15 =
            // page 2.
            index = (Integer.parseInt(mVideoDetail.getVideo_idx()) == 0 ? Integer.parseInt(mVideoDetail.getVideo_idx())
                    : Integer.parseInt(mVideoDetail.getVideo_idx()) - 1) / 15;
        }
        episodeViewPager.setCurrentItem(index);
        mergeAdapter.addView(hView);
    }

    private void addMvRepertoireView() {
        addHeader("曲目列表", "", R.drawable.ic_common_down, true, null);
        View hView = LayoutInflater.from(this).inflate(R.layout.home_listview_variety, mListView, false);
        // 隐藏更多按钮
        hView.findViewById(R.id.more).setVisibility(View.GONE);
        final RecyclerView recyclerView = (RecyclerView) hView.findViewById(R.id.listview);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        MusicTVAdapter musicTVAdapter = new MusicTVAdapter(mProgramId, mSeriesInfoListObject.getVideo_list());
        recyclerView.setAdapter(musicTVAdapter);
        recyclerView.setHasFixedSize(true);

        recyclerView.setPadding((int) Config.dp2px(10), 0, (int) Config.dp2px(10), (int) Config.dp2px(10));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The first item gets no left offset. Every later item is spaced 5dp from the one
                // before it.
                if (parent.getChildPosition(view) != 0) {
                    outRect.left = (int) Config.dp2px(5);
                }
            }
        });

        musicTVAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.Adapter adapter, View v, int position) {
                playNewEventItem(((MusicTVAdapter) adapter).getItem(position));
            }
        });

        int index = 0;
        // If no item matches mProgramId, the scroll target stays at 0. If several match, the last
        // match wins.
        for (int i = 0; i < mSeriesInfoListObject.getVideo_list().size(); i++) {
            SeriesInfoListObject.SeriesInfoListItem item = mSeriesInfoListObject.getVideo_list().get(i);
            if (item.getVideo_id().equals(mProgramId)) {
                index = i;
            }
        }
        recyclerView.smoothScrollToPosition(index);

        mergeAdapter.addView(hView);
    }

    /**
     * 添加综艺类视频列表
     */
    private void addVarietyView() {
        addHeader("剧集", "全部剧集", R.drawable.ic_titlebar_enter, true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final VideoListPopupWindow pop = new VideoListPopupWindow(VodPlayerActivity.this,
                        mSeriesInfoListObject.getVideo_list(), mProgramId,
                        new VideoListPopupWindow.VideoListOnClickListener() {

                            @Override
                            public void onItemClick(int index) {
                                playNewEventItem(mSeriesInfoListObject.getVideo_list().get(index));
                            }
                        });
                pop.showAsDropDown(mVideoView);
                // The popup removes itself from popupWindowList when dismissed, so the list only
                // holds popups that are still open.
                pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        popupWindowList.remove(pop);
                    }
                });
                popupWindowList.add(pop);
            }
        });
        View hView = LayoutInflater.from(this).inflate(R.layout.home_listview_variety, mListView, false);

        final RecyclerView recyclerView = (RecyclerView) hView.findViewById(R.id.listview);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        VarietyAdapter varietyAdapter = new VarietyAdapter(mProgramId, mSeriesInfoListObject.getVideo_list());
        recyclerView.setAdapter(varietyAdapter);
        recyclerView.setHasFixedSize(true);

        varietyAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.Adapter adapter, View v, int position) {
                playNewEventItem(((VarietyAdapter) adapter).getItem(position));
            }
        });

        // The scroll target stays 0 when mProgramId is not in the list, and the last match wins
        // otherwise.
        int index = 0;
        for (int i = 0; i < mSeriesInfoListObject.getVideo_list().size(); i++) {
            SeriesInfoListObject.SeriesInfoListItem item = mSeriesInfoListObject.getVideo_list().get(i);
            if (item.getVideo_id().equals(mProgramId)) {
                index = i;
            }
        }
        recyclerView.smoothScrollToPosition(index);
        hView.findViewById(R.id.more).setVisibility(View.GONE);
        mergeAdapter.addView(hView);
    }

    private void addRelationStarView(String starIds) {
        addHeader("相关明星", "", 0, false, null);
        // The row is added before the star list arrives. It stays empty if the request fails or
        // returns nothing usable.
        final RecyclerView rv = new RecyclerView(this);
        rv.setPadding((int) Config.dp2px(15), (int) Config.dp2px(10), 0, (int) Config.dp2px(10));
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv.setLayoutManager(llm);
        mergeAdapter.addView(rv);
        getStarList(rv, starIds);
    }

    private void getStarList(final RecyclerView rv, String starIds) {
        // Only the first page of up to 100 stars is requested.
        APIManager.getInstance().getBaiKeStarList(starIds, 1, 100, null, null,

                new JSONApiHelper.StringResponseListener() {

                    @Override
                    public void onResponse(String response) {
                        // A null response leaves the star row empty without error.
                        if (response == null) {
                            return;
                        }

                        Gson gson = new GsonBuilder().create();
                        BaiKeStarListResponse r = gson.fromJson(response, BaiKeStarListResponse.class);

                        // The adapter is only set when ret is 0 and a list is present. Any other
                        // result leaves the row empty.
                        if (r.ret == 0 && r.list != null) {

                            StarAdapter mStarAdapter = new StarAdapter(VodPlayerActivity.this, r.list);
                            mStarAdapter.setOnStarItemClickListener(new StarAdapter.OnStarItemClickListener() {
                                @Override
                                public void onClick(String starId) {
                                    // 明星详情页在其他模块中，通过反射启动
                                    try {
                                        // The target class must expose a static launch(Context,
                                        // String). Any lookup or invoke failure is only logged,
                                        // and the tap does nothing.
                                        Class<?> clazz = Class
                                                .forName("cn.ipanel.business.common.encyclopedia.StarDetailActivity");
                                        Method m = clazz.getMethod("launch", Context.class, String.class);
                                        m.invoke(null, VodPlayerActivity.this, starId);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.d("error", e.toString());

                                    }
                                }
                            });
                            rv.setAdapter(mStarAdapter);
                        }
                    }
                });
    }

}
