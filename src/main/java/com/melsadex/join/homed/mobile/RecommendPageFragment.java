/*
 * Builds the home recommendation page as one scrolling list whose rows are joined by a
 * MergeAdapter: a looping banner of promoted images, paged grids of content categories, a news
 * block, and poster sections that are each followed by an ad strip. initData, or getTypeData when
 * the category tree is missing, leads to getRecommendPageTopData, whose ad callback calls showData
 * to build the rows; each row then fills itself from its own network callback. Two handlers drive
 * timed work: autoHandler moves the banner on every 10 seconds and mHandler reloads the channel
 * section every 30 seconds, and the lifecycle and visibility callbacks stop and restart both.
 * PageStateLayout shows the loading, empty and error states, and pull-to-refresh reloads the page.
 */
package com.melsadex.join.homed.mobile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.imgcache.BaseImageFetchTask;
import cn.ipanel.android.net.imgcache.ImageFetchTask;
import cn.ipanel.android.net.imgcache.ImageFetcher;
import cn.ipanel.android.net.imgcache.SharedImageFetcher;
import cn.ipanel.android.widget.BucketListAdapter;
import cn.ipanel.android.widget.MergeAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.database.DataViewInfo;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.RecommendData.RecommendInfo;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.entity.TypeListObject.TypeChildren;
import com.melsadex.join.homed.font.Icon;
import com.melsadex.join.homed.helper.NetWorkUtils;
import com.melsadex.join.homed.js.WebViewActivity;
import com.melsadex.join.homed.mobile.media.ChannelTypeActivity;
import com.melsadex.join.homed.mobile.media.ProgramActivity;
import com.melsadex.join.homed.mobile.utils.LinkTypeUtils;
import com.melsadex.join.homed.mobile.utils.ProgramTypeDispatch;
import com.melsadex.join.homed.mobile.utils.TypeIconUtils;
import com.melsadex.join.homed.mobile.utils.Utils;
import com.melsadex.join.homed.mobile.widget.AdImageSwitcher;
import com.melsadex.join.homed.mobile.widget.CirclePageIndicator;
import com.melsadex.join.homed.mobile.widget.LoopPagerAdapter;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.mobile.widget.RatioImageView;
import com.melsadex.join.homed.mobile.widget.view.BaseView;
import com.melsadex.join.homed.mobile.widget.view.HView;
import com.melsadex.join.homed.mobile.widget.view.RecommendViewListener;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.utils.IconUtils;
import com.melsadex.join.homed.utils.ResUtils;
import com.melsadex.join.homed.utils.ToastUtils;
import com.melsadex.join.homed.widget.HFreeListView;
import com.melsadex.join.mobile.application.MobileApplication;
import com.melsadex.join.protocol.a7.ServiceHelper;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHTFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendPageFragment extends BaseHomePageFragment {
    /**
     * Hosts every row of the page. showData gives it a new MergeAdapter each time it runs, so a
     * refresh rebuilds all rows instead of updating the old ones.
     */
    private HFreeListView hListView;
    /**
     * Banner pager created in showData. It stays null until the first top-data response arrives,
     * which is why autoHandler checks it before moving it on.
     */
    private ViewPager sildeViewPager;
    /**
     * hotAdapter and newsView are set only when a news category is found, and getNews writes into
     * both of them.
     */
    NewsAdapter hotAdapter;
    View newsView;
    private final static String TAG = "RecommendPageFragment";
    /**
     * Root of the category tree, copied from the application in initData or set by getTypeData.
     * showData reads its children to decide which rows to build.
     */
    private TypeChildren mTypeChildren;
    MergeAdapter mergeAdapter;
    private PageStateLayout page_state;
    /**
     * Codes passed to showNoData to pick the error picture and text. Any value other than the
     * first two falls into the network-check branch.
     */
    private final static int TYPE_SERVER_RETURN_FALSE = 0;
    private final static int TYPE_SERVER_EXCEPTION = 1;
    private final static int TYPE_NO_DATA = 2;

    /**
     * Delays in milliseconds: the banner moves after 10000 ms and the channel section reloads
     * every 30000 ms.
     */
    private final int POSTER_UPDATE_TIME = 10 * 1000; // 10SECOND
    private final int CHANNEL_POSTER_UPDATE_TIME = 30 * 1000; // 30SECOND
    /**
     * Marker compared with an item's release time. A banner item that carries it has its image
     * loaded directly from its tag URL with Glide.
     */
    private final String YX_PHOTO_AD_DATA = "YX_PHOTO_AD_DATA";
    /**
     * On message 0, reloads the channel row with change set to true, so an empty answer falls back
     * to the other request. Content type 0 selects the per-category top recommendation and any
     * other value selects the content-type recommendation. The handler posts itself again every
     * time, so once started the loop runs until onPause clears the queue, even when no channel row
     * exists.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                TypeChildren channelType = MobileApplication.getTypeChildrenByLabelPosition(Config.LABEL_CHANNEL);
                if (channelHView != null && channelType != null) {
                    if (channelType.getProgram_property().getContent_type() == 0) {
                        getRecommendData(channelHView, channelType, 5, true);
                    } else {
                        getRecommendByContent(channelHView, channelType, 5, true);
                    }

                }
                mHandler.sendEmptyMessageDelayed(0, CHANNEL_POSTER_UPDATE_TIME);
            }
        }
    };

    /**
     * Restarts the banner countdown whenever a page becomes selected, by a swipe or by
     * autoHandler, so a user who swipes gets a full 10 seconds before the next automatic move.
     * Removing message 0 first keeps this path from queuing two moves.
     */
    private OnPageChangeListener pagelistener = new OnPageChangeListener() {

        @Override
        public void onPageSelected(int arg0) {
            if (autoHandler != null) {
                autoHandler.removeMessages(0);
                autoHandler.sendEmptyMessageDelayed(0, POSTER_UPDATE_TIME);
            }

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * Page index passed to the program list request in getNews. Nothing here changes it, so each
     * call asks for the same page.
     */
    int currentHotIndex = 1;

    /**
     * Inflates the page layout without a parent and wires its widgets before the base class uses
     * the returned view.
     */
    @Override
    protected View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_recommend_page, null);
        initUI(view);
        return view;
    }

    /**
     * Starts loading. When the application already holds a category tree with children, it shows
     * the loading state, makes the list container visible and requests the banner ads. Otherwise
     * it shows the no-data state, which then checks connectivity to choose its message. The retry
     * action of the page state also calls this method.
     */
    @Override
    public void initData() {
        mTypeChildren = MobileApplication.sApp.root;
        if (mTypeChildren != null && mTypeChildren.getChildren() != null) {
            showLoadingDialog();
            hideNetwordDisable();
            getRecommendPageTopData();
        } else {
            showNoData(TYPE_NO_DATA);
        }
    }

    /**
     * Stops both timers while the fragment is paused: mHandler drops every message and callback,
     * and autoHandler drops only message 0. onResume posts them again, and without this step the
     * channel reload and the banner would keep firing in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (autoHandler != null) {
            autoHandler.removeMessages(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // A missing tree means the category list was never loaded; getTypeData fetches it and
        // calls initData on success.
        if (MobileApplication.sApp.root == null) {
            getTypeData();
        }
        // Restarts both loops that onPause cleared. Each handler then posts itself again after
        // every message.
        if (autoHandler != null) {
            autoHandler.sendEmptyMessageDelayed(0, POSTER_UPDATE_TIME);
        }
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(0, CHANNEL_POSTER_UPDATE_TIME);
        }
    }

    private PtrHTFrameLayout ptrHomedFrameLayout;

    /**
     * Binds the page state layout and the pull-to-refresh container; the retry action of the page
     * state reruns initData.
     */
    private void initUI(View v) {
        page_state = (PageStateLayout)v.findViewById(R.id.page_state);
        page_state.setRefreshListener(new PageStateLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });

        ptrHomedFrameLayout = (PtrHTFrameLayout) v.findViewById(R.id.pull_to_fresh_view);
        hListView = (HFreeListView) v.findViewById(R.id.listView);

        ptrHomedFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // Waits 1800 ms before reloading the top data and then ends the refresh indicator
                // straight away. The indicator closes before the ad request answers, and showData
                // replaces the list's adapter later, when the response arrives.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getRecommendPageTopData();
                        ptrHomedFrameLayout.refreshComplete();
                    }
                }, 1800);
            }

            /*
            如何判断可以下拉刷新，直接委托给了PtrDefaultHandler.checkContentCanBePulledDown方法
             */
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }

    /**
     * A hidden fragment stops the banner. When it is shown again the countdown restarts from zero,
     * and any pending message is removed first so that two moves are not queued.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            if (autoHandler != null) {
                autoHandler.removeMessages(0);
            }
        } else {
            if (autoHandler != null) {
                autoHandler.removeMessages(0);
                autoHandler.sendEmptyMessageDelayed(0, POSTER_UPDATE_TIME);
            }
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * Builds every row of the list in display order and attaches the MergeAdapter at the end. Rows
     * whose data come from the network are added empty and filled later by callbacks that hold
     * references to them, so the order of the addView and addAdapter calls here is the order on
     * screen.
     */
    private void showData(List<RecommendInfo> recommendTopList) {
        // Without a category tree there is nothing to lay out, so only the data-error state is
        // shown.
        if (mTypeChildren == null) {
            page_state.setResources(R.drawable.image_service_exception,"数据异常",true).show();
        } else {
            mergeAdapter = new MergeAdapter();
            //add ViewPager
            if (recommendTopList != null && recommendTopList.size() > 0) {
                View pView = LayoutInflater.from(MobileApplication.sApp).inflate(R.layout.home_viewpager_with_circle_indicator, hListView, false);
                sildeViewPager = (ViewPager) pView.findViewById(R.id.pager);
                sildeViewPager.setAdapter(new RecommendSildeAdapter(recommendTopList));
                // Starts the looping pager near position 10000, at a multiple of the list size, so
                // the first item is shown and the user can still swipe backward a long way. For 6
                // items, 10000 % 6 = 4, so the start is 9996, and 9996 % 6 = 0 maps to item 0.
                sildeViewPager.setCurrentItem(10000 - 10000 % (recommendTopList.size()));
                CirclePageIndicator indicator = (CirclePageIndicator) pView.findViewById(R.id.indicator);
                indicator.setViewPager(sildeViewPager);
                // The listener is registered on the indicator, and pagelistener restarts the
                // banner timer each time a page is selected.
                indicator.setOnPageChangeListener(pagelistener);
                mergeAdapter.addView(pView);
                mergeAdapter.notifyDataSetChanged();
                ptrHomedFrameLayout.setViewPager(sildeViewPager);
            }
            //add type to list;
            List<TypeChildren> list = new ArrayList<>();
            // Categories for the grid. When isZhaoTongVersion is false, the channel category is
            // left out, so the channel poster row further down can appear only when it is true.
            for (TypeChildren t : mTypeChildren.getChildren()) {
                if (!MobileApplication.isZhaoTongVersion() && t.getLabelPosition() == Config.LABEL_CHANNEL) {
                    continue;
                }
                list.add(t);
            }
            //add type to ViewPaget;
            View typeView = LayoutInflater.from(MobileApplication.sApp).inflate(R.layout.layout_type_chlid, hListView, false);
            ViewPager typeViewPager = (ViewPager) typeView.findViewById(R.id.type_pager);
            CirclePageIndicator typeIndicator = (CirclePageIndicator) typeView.findViewById(R.id.type_indicator);
            typeViewPager.setAdapter(new TypeChildPagerAdapter(list));
            typeIndicator.setViewPager(typeViewPager);
            typeIndicator.setFillColor(getResources().getColor(Config.currentThemeColorId));
            // Each grid page holds 8 categories, so with 8 or fewer there is a single page and the
            // dots are hidden.
            if (list.size() <= 8) {
                typeIndicator.setVisibility(View.GONE);
            } else {
                typeIndicator.setVisibility(View.VISIBLE);
            }
            mergeAdapter.addView(typeView);

            // add 今日热闻
            TypeChildren newchild = MobileApplication
                    .getTypeChildrenByLabelPosition(Config.LABEL_NEWS);
            // The news block is built only when a news category exists: a header, a two-headline
            // view, then a two-column grid adapter that starts empty. getNews fills the headlines
            // and the grid.
            if (newchild != null) {
                addHeader("今日热闻", mergeAdapter, Config.LABEL_NEWS,
                        newchild.getId(), hListView);
                newsView = LayoutInflater.from(MobileApplication.sApp).inflate(R.layout.list_item_news2, hListView, false);
                mergeAdapter.addView(newsView);

                hotAdapter = new NewsAdapter(getActivity(),new ArrayList<ProgramListObject.ProgramListItem>());
                mergeAdapter.addAdapter(hotAdapter);
                mergeAdapter.notifyDataSetChanged();

                getNews();
            }

            // Caps how many categories get poster rows: the first 9 when isZhaoTongVersion is
            // true, the first 5 otherwise. The cap counts list entries, not rows shown, so entries
            // skipped below reduce the number of rows; for example, 9 entries with 2 skipped give
            // 7 rows.
            int size = list.size();
            if (MobileApplication.isZhaoTongVersion()) {
                size = size >= 9 ? 9 : size;
            } else {
                size = size >= 5 ? 5 : size;
            }

            for (int i = 0; i < size; ++i) {
                TypeChildren temp = list.get(i);
                // These label positions get no poster row when isZhaoTongVersion is true. The
                // continue also skips the ad strip for that entry.
                if (MobileApplication.isZhaoTongVersion()) {
                    if (temp.getLabelPosition() == Config.LABEL_LOOKBACK
                            || temp.getLabelPosition() == 1002
                            || temp.getLabelPosition() == 1007
                            || temp.getLabelPosition() == 1008) {
                        continue;
                    }
                }

                // The channel row shows 4 posters and asks for 5 items. Its view is kept in
                // channelHView so mHandler can reload it, and its 30-second loop starts here.
                if (temp.getLabelPosition() == Config.LABEL_CHANNEL) {
                    HView hView = new HView(context, hListView, temp, null);
                    hView.setPosterNumber(4);
                    hView.setHasBigPoster(true);
                    hView.setListener(recommendViewListener);
                    hView.createView(mergeAdapter);
                    if (temp.getProgram_property().getContent_type() == 0) {
                        getRecommendData(hView, temp, 5, false);
                    } else {
                        getRecommendByContent(hView, temp, 5, false);
                    }
                    channelHView = hView;
                    mHandler.sendEmptyMessageDelayed(0, CHANNEL_POSTER_UPDATE_TIME);
                } else {
                    // Other rows show 6 posters and ask for 3 items. Content type 0 selects the
                    // per-category top recommendation and any other value selects the content-type
                    // recommendation. change is false, so an empty answer is not retried with the
                    // other request.
                    HView bigPosterView = new HView(context, hListView, temp, null);
                    bigPosterView.setPosterNumber(6);
                    bigPosterView.setHasBigPoster(true);
                    bigPosterView.setListener(recommendViewListener);
                    bigPosterView.createView(mergeAdapter);
                    if (temp.getProgram_property().getContent_type() == 0) {
                        getRecommendData(bigPosterView, temp, 3, false);
                    } else {
                        getRecommendByContent(bigPosterView, temp, 3, false);
                    }
                }
                // Each poster row is followed by an ad strip, which hides itself when the ad
                // request for that category id returns nothing usable.
                addAdView(mergeAdapter, hListView, temp.getId());
            }

            // Setting the adapter last makes all the rows built above appear together; the network
            // callbacks fill them in afterwards.
            hListView.setAdapter(mergeAdapter);
        }
    }

    /**
     * Channel poster row, set in showData and read by mHandler. It is null until a channel row is
     * built.
     */
    HView channelHView;

    /**
     * Requests recommendations by the category's content type and passes the first list in the
     * response to the view. When change is true and the response has no list, or an empty first
     * list, it falls back to getRecommendData with change set to false. Passing false stops the
     * two methods from calling each other back and forth. A null response string is ignored.
     */
    private void getRecommendByContent(BaseView baseView, TypeChildren typeChildren, int num, boolean change) {
        APIManager.getInstance().getContentRecommend(typeChildren.getProgram_property().getContent_type() + "", num + "", new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                if (content != null) {
                    Gson gson = new GsonBuilder().create();
                    RecommendData response = gson.fromJson(content, RecommendData.class);
                    if (response.getRecommendList() != null) {
                        List<RecommendData.RecommendInfo> infoList = response.getListByIndex(0);
                        if (infoList != null && infoList.size() > 0) {
                            baseView.setData(infoList);
                        } else {
                            if (change) {
                                getRecommendData(baseView, typeChildren, num, false);
                            }
                        }
                    } else {
                        if (change) {
                            getRecommendData(baseView, typeChildren, num, false);
                        }
                    }
                }
            }
        });
    }


    /**
     * Counterpart of getRecommendByContent that uses the category id instead. A missing or empty
     * recommendation list, or an empty first list, falls back to the content request only when
     * change is true, and that call again passes false. A null response is only logged.
     */
    private void getRecommendData(BaseView baseView, TypeChildren typeChildren, int num, boolean change) {
        APIManager.getInstance().getTopRecommend(typeChildren.getId() + "", num + "", new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                if (content != null) {
                    Gson gson = new GsonBuilder().create();
                    RecommendData response = gson.fromJson(content, RecommendData.class);
                    if (response.getRecommendList() == null || response.getRecommendList().size() <= 0) {
                        if (change) {
                            getRecommendByContent(baseView, typeChildren, num, false);
                        }
                    } else {
                        List<RecommendData.RecommendInfo> infoList = response.getListByIndex(0);
                        if (infoList != null && infoList.size() > 0) {
                            baseView.setData(infoList);
                        } else {
                            if (change) {
                                getRecommendByContent(baseView, typeChildren, num, false);
                            }

                        }
                    }
                } else {
                    Log.d(TAG, "content==null");
                }
            }
        });
    }


    /**
     * Banner adapter that reports an endless count and maps each position onto the item list with
     * position % size, so paging forward never reaches an end. Clicking a page reads back the item
     * stored in the view's tag.
     */
    class RecommendSildeAdapter extends LoopPagerAdapter implements OnClickListener{
        private List<RecommendInfo> mProgramList = new ArrayList<RecommendInfo>();

        /**
         * Keeps the caller's list by reference rather than copying it, so later changes made
         * through that list show up after notifyDataSetChanged.
         */
        public RecommendSildeAdapter(List<RecommendInfo> list) {
            super();
            mProgramList.clear();
            mProgramList = list;
        }

        public void setItem(List<RecommendInfo> list) {
            mProgramList.clear();
            mProgramList = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Reports Integer.MAX_VALUE so that ViewPager treats the banner as endless;
            // getRealCount gives the true number of items.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Inflates a fresh page for every position and loads its image according to the kind of
         * item. An item whose release time equals the marker loads its tag URL with Glide. An item
         * with id "0" loads its tag URL through the shared fetcher with the NO_CACHE policy. Any
         * other item loads a poster. Pages are inserted at index 0 of the container.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(
                    R.layout.list_item_viewpager, container, false);
            ImageView img = (ImageView) view.findViewById(R.id.img);
            TextView textView = (TextView) view.findViewById(R.id.name);
            View vip_text = (View) view.findViewById(R.id.vip_text);


            if (mProgramList != null && mProgramList.size() > 0) {
                // With 7 items, position 9996 maps to 9996 % 7 = 0, the first item, and position
                // 10000 maps to item 4.
                RecommendInfo currentElement = mProgramList.get(position
                        % mProgramList.size());

                if (YX_PHOTO_AD_DATA.equals(currentElement.getRelease_time())) {
                    if (!TextUtils.isEmpty(currentElement.getTag().toString())) {
                        Glide.with(getContext()).load(currentElement.getTag().toString())
                                .placeholder(R.drawable.bg_item)
                                .error(R.drawable.bg_item)
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .into(img);
                    }
                } else if (currentElement.getId().equals("0")) { //广告栏
                    // Id "0" marks the promoted items built in getAdPhotoJsonDataFromServer; their
                    // tag holds the image URL, and an empty or null tag leaves the placeholder
                    // image in place.
                    if (currentElement.getTag() != null && !TextUtils.isEmpty(currentElement.getTag().toString())) {
                        ImageFetcher fetcher = SharedImageFetcher.getSharedFetcher(getActivity());
                        BaseImageFetchTask task = fetcher.getBaseTask(currentElement.getTag().toString());
                        task.setTaskCachePolicy(ImageFetchTask.CachePolicy.NO_CACHE);
                        fetcher.loadImage(task, img);
                    }
                } else {     //非广告栏 ,如果是直播
                    // Type 1 items use the real-time poster: the one sized to TOP_POSTER_SIZE when
                    // that URL is not empty, otherwise the default real-time URL. Other types
                    // follow the same pattern with the normal poster URLs.
                    if (currentElement.getType() == 1) {
                        if (currentElement.getPoster_list() != null && !TextUtils.isEmpty(currentElement.getPoster_list().getRealtimePostUrlBySize(Config.TOP_POSTER_SIZE))) {
                            Glide.with(getActivity()).load(currentElement.getPoster_list().getRealtimePostUrlBySize(Config.TOP_POSTER_SIZE))
                                    .placeholder(R.drawable.bg_item)
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE) // 缓存图片
                                    .into(img);
                        } else {
                            Glide.with(getActivity()).load(currentElement.getPoster_list().getRealtimePostUrl())
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE) // 缓存图片
                                    .placeholder(R.drawable.bg_item)
                                    .into(img);
                        }
                    } else {
                        if (!TextUtils.isEmpty(currentElement.getPoster_list().getPostUrlBySize(Config.TOP_POSTER_SIZE))) {
                            Glide.with(RecommendPageFragment.this).load(currentElement.getPoster_list().getPostUrlBySize(Config.TOP_POSTER_SIZE))
                                    .placeholder(R.drawable.bg_item)
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE) // 缓存图片
                                    .into(img);
                        } else {
                            Glide.with(RecommendPageFragment.this).load(currentElement.getPoster_list().getPostUrl())
                                    .placeholder(R.drawable.bg_item)
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE) // 缓存图片
                                    .into(img);
                        }
                    }

                    //判断节目时候免费
                    if (currentElement.getIs_purchased() == 0) {
                        // The VIP badge is handled only for program items: is_purchased 0 shows it
                        // and any other value hides it. Ad items leave the badge as it was
                        // inflated.
                        vip_text.setVisibility(View.VISIBLE);
                    } else {
                        vip_text.setVisibility(View.GONE);
                    }
                }


                // Every item, ad or program, gets its name as the caption and itself as the view
                // tag, which onClick reads back.
                textView.setText(currentElement.getName());
                view.setTag(currentElement);
                view.setOnClickListener(this);
                container.addView(view, 0);
            } else {
                // With no items, the page shows a loading caption and gets no click listener.
                textView.setText("正在加载");
                container.addView(view, 0);
            }
            return view;
        }

        /**
         * Promoted items, with id "0" and name "推广", open their link through LinkTypeUtils with
         * their link type and do nothing when the link is empty. Other items go to
         * ProgramTypeDispatch with action 10, their series id and, when present, the id of the
         * first label's top label. A login dialog is shown when the dispatcher asks for a login
         * tip.
         */
        @Override
        public void onClick(View v) {
            RecommendInfo item = (RecommendInfo) v.getTag();
            if ("0".equals(item.getId()) && "推广".equals(item.getName())) {
                int link_type = item.getLink_type();
                if (!TextUtils.isEmpty(item.getSource())) {
                    LinkTypeUtils.AdIntent(getActivity(), link_type, item.getSource());
                }
                return;
            }
            String topLabel = "";
            if (item.getLabel_list() != null
                    && item.getLabel_list().size() > 0
                    && item.getLabel_list().get(0).getToplabel() != null) {
                topLabel = item.getLabel_list().get(0).getToplabel().getId()
                        + "";
            }

            new ProgramTypeDispatch.Builder(getActivity(), item.getType(),item.getId())
                    .setActionParam(10)
                    .setLabelParam(topLabel)
                    .setSeriesId(item.getSeries_id())
                    .setOnTipCallBack(new ProgramTypeDispatch.OnTipCallBack() {
                        @Override
                        public void showTip(int type, boolean isLoginTip) {
                            if (isLoginTip)
                                showLoginDialog();
                        }
                    })
                    .build().start();
        }

        @Override
        public int getRealCount() {
            return mProgramList == null ? 0 : mProgramList.size();
        }
    }

    /**
     * Moves the banner forward one page, with animation, each time message 0 arrives, then posts
     * the next message for 10 seconds later. It does this whether or not the banner exists yet.
     * onPageSelected then pushes that next message back.
     */
    private Handler autoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (sildeViewPager != null) {
                    int fromItem = sildeViewPager.getCurrentItem();
                    int toItem = fromItem + 1;
                    sildeViewPager.setCurrentItem(toItem, true);
                }
                sendEmptyMessageDelayed(0, POSTER_UPDATE_TIME);
            }
        }
    };

    /**
     * Opens a news item through the dispatcher with action 10 and its series id; no label or login
     * tip is passed.
     */
    private void onNewsClick(ProgramListObject.ProgramListItem currentElement) {
        new ProgramTypeDispatch.Builder(
                getActivity(),
                currentElement.getType(),
                currentElement.getId())
                .setActionParam(10)
                .setSeriesId(currentElement.getSeries_id())
                .build()
                .start();
    }

    /**
     * Fetches the category tree with parent "0". A response with ret "0" and a non-empty type list
     * stores the first entry as root, both in the application and here, then reruns initData,
     * which now finds the tree. A null parse or a ret other than "0" shows the server-false state;
     * a null response or an empty list shows the no-data state.
     */
    private void getTypeData() {
        showLoadingDialog();
        APIManager.getInstance().getProgramTypeList("0", new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                if (content != null) {
                    Gson gson = new GsonBuilder().create();
                    TypeListObject typeTree = gson.fromJson(content, TypeListObject.class);
                    if (typeTree != null && "0".equals(typeTree.getRet())) {
                        if (typeTree.getType_list() != null && typeTree.getType_list().size() > 0) {
                            TypeChildren root = typeTree.getType_list().get(0);
                            MobileApplication.setTypeData(root);

                            mTypeChildren = root;

                            hideLoadingDialog();
                            initData();
                            hideNetwordDisable();
                        } else {
                            hideLoadingDialog();
                            showNoData(TYPE_NO_DATA);
                        }
                    } else {
                        hideLoadingDialog();
                        showNoData(TYPE_SERVER_RETURN_FALSE);
                    }
                } else {
                    hideLoadingDialog();
                    showNoData(TYPE_NO_DATA);
                }
            }
        });
    }

    /**
     * Grid adapter for one page of up to 8 categories. Every getView call inflates a new cell, so
     * cells are not recycled.
     */
    class TypeChildAdapter extends BaseAdapter {
        private List<TypeChildren> list;

        public TypeChildAdapter(List<TypeChildren> _list) {
            list = _list;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public TypeChildren getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TypeChildren item = getItem(position);
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_type_chlid, parent, false);
            ImageView icon = (ImageView) view.findViewById(R.id.item_icon);
            TextView name = (TextView) view.findViewById(R.id.item_name);
            TypeIconUtils.TypeItemInfo iteminfo = null;
            // The icon key is the label position as text, except for label position 0, where the
            // category name is used as the key.
            if (item.getLabelPosition() == Config.LABEL_CHANNEL
                    || item.getLabelPosition() == Config.LABEL_LOOKBACK
                    || item.getLabelPosition() == Config.LABEL_VOD
                    || item.getLabelPosition() == Config.LABEL_MONITOR) {
                iteminfo = TypeIconUtils.getInstance().geTypeItemInfo(item.getLabelPosition()+"");
            } else if (item.getLabelPosition() == 0){
                iteminfo = TypeIconUtils.getInstance().geTypeItemInfo(item.getName());
            } else {
                iteminfo = TypeIconUtils.getInstance().geTypeItemInfo(item.getLabelPosition()+"");
            }
            // The style is JSON text. getString throws JSONException when a key is missing; the
            // exception is caught and logged, and the icon set below is used either way.
            if (!TextUtils.isEmpty(item.getStyle())) {
                try {
                    JSONObject json = new JSONObject(item.getStyle());
                    if (!TextUtils.isEmpty(json.getString("iconFont"))) {
                        String color = json.getString("iconFontColor");
                        if (!TextUtils.isEmpty(color)) {
                            if (color.contains("-")) {
                                if (color.split("-").length == 2) {
                                    String s1 = color.split("-")[0];
                                    String s2 = color.split("-")[1];
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.i(TAG, "JSONException,e:" + e.toString());
                }
            }
            icon.setImageResource(iteminfo.imgResId);
            name.setText(item.getName());
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Ids -100 and -200 show an under-construction toast instead of navigating.
                    if (item.getId() == -100) {
                        ToastUtils.toastShow(getContext(), "正在建设中", Toast.LENGTH_SHORT);
                        return;
                    }
                    if (item.getId() == -200) {
                        ToastUtils.toastShow(getContext(), "正在建设中", Toast.LENGTH_SHORT);
                        return;
                    }
                    // The channel category opens the channel list with type 0, and look-back opens
                    // the same activity with islookback set. Under isZhaoTongVersion, two label
                    // positions open fixed web pages. Everything else opens the program list for
                    // this category id.
                    int labelPosition = item.getLabelPosition();
                    if (labelPosition == Config.LABEL_CHANNEL) {
                        Intent intent = new Intent(getActivity(), ChannelTypeActivity.class);
                        intent.putExtra("type", 0);
                        startActivity(intent);
                    } else if (labelPosition == Config.LABEL_LOOKBACK) {
                        Intent intent = new Intent(getActivity(), ChannelTypeActivity.class);
                        intent.putExtra("islookback", true);
                        startActivity(intent);
                    } else if (MobileApplication.isZhaoTongVersion() && labelPosition == 1007) {
                        // ZhaoTong version: this column opens a web page
                        WebViewActivity.startWebActivity(getActivity(), "http://weather.example/phone.html", "", false);
                    } else if (MobileApplication.isZhaoTongVersion() && labelPosition == 1008) {
                        // ZhaoTong version: this column opens a web page
                        WebViewActivity.startWebActivity(getActivity(), "https://m.qingting.fm/channels/21249/", "", false);
                    } else {
                        Intent intent = new Intent(getActivity(), ProgramActivity.class);
                        intent.putExtra("type", 0);
                        intent.putExtra("label", item.getId());
                        startActivity(intent);
                    }
                }
            });
            return view;
        }

        /**
         * Builds an oval gradient that runs from bottom-right to top-left; Color.parseColor throws
         * IllegalArgumentException for a colour string it cannot parse.
         */
        private GradientDrawable createGradientDrawable(String startColor, String endColor) {
            int[] colors = {Color.parseColor(startColor), Color.parseColor(endColor)};
            GradientDrawable drawable = ResUtils.getGradientDrawable(GradientDrawable.Orientation.BR_TL, colors);
            drawable.setShape(GradientDrawable.OVAL);
            return drawable;
        }
    }

    /**
     * Splits the category list into pages of 8 for the swipeable grid. Each page gets its own
     * TypeChildAdapter over a subList view of the list.
     */
    class TypeChildPagerAdapter extends PagerAdapter {
        private List<TypeChildren> mList;

        public TypeChildPagerAdapter(List<TypeChildren> list) {
            mList = list;
        }

        public void setItem(List<TypeChildren> list) {
            mList = list;
            notifyDataSetChanged();
        }

        // one page holds up to 8 types
        @Override
        public int getCount() {
            // The page count is the size divided by 8, rounded up. 13 categories give 13 / 8 = 1,
            // plus 1 for the remainder of 5, so 2 pages; 16 categories give exactly 2.
            if (mList != null && mList.size() > 0) {
                int pageNum = mList.size() / 8;
                if (mList.size() % 8 != 0) {
                    pageNum++;
                }
                return pageNum;
            }
            return 0;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(
                    R.layout.layout_type_gridview, container, false);
            GridView gridview = (GridView) view.findViewById(R.id.type_gridview);
            gridview.setAdapter(new TypeChildAdapter(getGroupList(position)));
            container.addView(view, 0);
            return view;
        }

        /**
         * Returns the categories from start to end for one page, with end clamped to the list
         * size; for 13 items, page 1 covers indexes 8 to 12. subList shares storage with mList, so
         * changes to the list show through.
         */
        private List<TypeChildren> getGroupList(int position) {
            int start = position * 8;
            int end = start + 8;
            if (end > mList.size()) {
                end = mList.size();
            }
            return mList.subList(start, end);
        }
    }

    /**
     * One-shot flags, so each network toast appears at most once per fragment instance while the
     * matching picture is shown every time.
     */
    private boolean isFirstNoticeNetworkDisconnection = true;
    private boolean isFirstNoticeNetworkDisable = true;

    /**
     * Only re-shows the list container that showNoData hides.
     */
    private void hideNetwordDisable() {
        ptrHomedFrameLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Marks the data as not loaded, ends the loading view, hides the list and then picks the error
     * page. TYPE_SERVER_EXCEPTION changes nothing beyond those first steps. Any other code checks
     * the network: network type 0 means no connection. With a connection, Utils.checkInternet
     * tells reachable internet, shown as the service exception page, from no internet access,
     * shown as the network-disable page.
     */
    private void showNoData(int serverreturnfalse) {
        isDataInitiated = false;
        hideLoadingDialogDelayed();
        ptrHomedFrameLayout.setVisibility(View.GONE);
        if (serverreturnfalse == TYPE_SERVER_RETURN_FALSE) {
            page_state.setResources(R.drawable.image_server_return_false,getResources().getString(R.string.server_retrun_false),true).show();
        } else if (serverreturnfalse == TYPE_SERVER_EXCEPTION) {

        } else {
            if (NetWorkUtils.getNetWorkType(getActivity()) == 0) {
                page_state.setResources(R.drawable.image_network_not_connection,getResources().getString(R.string.network_disconnection),true).show();
                if (isFirstNoticeNetworkDisconnection) {
                    showToast(getResources().getString(R.string.network_disconnection));
                    isFirstNoticeNetworkDisconnection = false;
                }
            } else {
                if (Utils.checkInternet()) {
                    Log.d(TAG, "connect baidu.com success,but unable connect homed server");
                    page_state.setResources(R.drawable.image_service_exception,getResources().getString(R.string.service_exception),true).show();
                } else {
                    page_state.setResources(R.drawable.image_network_disable,getResources().getString(R.string.network_disable),true).show();
                    if (isFirstNoticeNetworkDisable) {
                        showToast(getResources().getString(R.string.network_disable));
                        isFirstNoticeNetworkDisable = false;
                    }
                }
            }
        }
    }

    /**
     * Shows the disconnection toast once when the network type is 0. The flag is shared with
     * showNoData, so whichever method runs first uses up the toast.
     */
    private void checkNetworkStatus() {
        if (NetWorkUtils.getNetWorkType(getActivity()) == 0) {
            if (isFirstNoticeNetworkDisconnection) {
                showToast(getResources().getString(R.string.network_disconnection));
                isFirstNoticeNetworkDisconnection = false;
            }
        }
    }

    /**
     * Starts loading the top data with an empty list; the ad callback fills that list and then
     * calls showData.
     */
    private void getRecommendPageTopData() {
        List<RecommendData.RecommendInfo> recommendTopList = new ArrayList<>();
        getAdPhotoJsonDataFromServer(recommendTopList);

    }

    /**
     * Requests ads for the fixed slot id, turns each one into a banner item with id "0" and name
     * "推广", then appends four fixed poster images from the other server. The fixed posters are
     * always added, so the banner list holds at least 4 items and showData always builds the
     * banner. hideLoadingDialog and showData run whatever the success flag says.
     */
    private void getAdPhotoJsonDataFromServer(final List<RecommendData.RecommendInfo> recommendTopList) {
        APIManager.getInstance().getAdListByAdslotid("3041", null, AdListResp.class, new ServiceHelper.ResponseHandlerT<AdListResp>() {
            @Override
            public void onResponse(boolean success, AdListResp result) {
                List<RecommendData.RecommendInfo> recommendTopList1 = recommendTopList;
                if (result != null && result.list != null && result.list.size() > 0) {
                    for (int i = 0; i < result.list.size(); i++) {
                        RecommendData.RecommendInfo adItem = new RecommendData.RecommendInfo();
                        // Id "0" and name "推广" mark ad items, and instantiateItem and onClick test
                        // for them. Empty URLs are stored as "", so the later isEmpty checks skip
                        // image loading and navigation for them.
                        adItem.setId("0");
                        adItem.setName("推广");
                        if (!TextUtils.isEmpty(result.list.get(i).ad_url)) {
                            adItem.setTag(result.list.get(i).ad_url);
                        } else {
                            adItem.setTag("");
                        }
                        if (!TextUtils.isEmpty(result.list.get(i).url)) {
                            adItem.setSource(result.list.get(i).url);
                        } else {
                            adItem.setSource("");
                        }
                        adItem.setLink_type(result.list.get(i).link_type);
                        System.out.println("big imageurl:" + result.list.get(i).ad_url);
                        if (recommendTopList1 != null) {
                            recommendTopList1.add(adItem);
                        }
                    }
                }

                // These four items get only the marker id, the name and an image URL; no source or
                // link type is set on them.
                String[] urls = new String[] {
                        Constants.otherServerIp + "mobileapp/poster/1.png",
                        Constants.otherServerIp + "mobileapp/poster/2.png",
                        Constants.otherServerIp + "mobileapp/poster/3.png",
                        Constants.otherServerIp + "mobileapp/poster/4.png"
                };
                for (int i = 0; i < urls.length; i++) {
                    RecommendData.RecommendInfo adItem = new RecommendData.RecommendInfo();
                    adItem.setId("0");
                    adItem.setName("推广");
                    adItem.setTag(urls[i]);
                    if (recommendTopList1 != null) {
                        recommendTopList1.add(adItem);
                    }
                }

                hideLoadingDialog();
                showData(recommendTopList1);
            }
        });
    }

    /**
     * Does the same conversion as getAdPhotoJsonDataFromServer, then passes the same list on to
     * it. The list ends up with this response's items, then that response's items, then the four
     * fixed posters.
     */
    private void getTopAdByAdslotid(final List<RecommendData.RecommendInfo> recommendTopList) {
        APIManager.getInstance().getAdListByAdslotid("3041", null, AdListResp.class, new ServiceHelper.ResponseHandlerT<AdListResp>() {
            @Override
            public void onResponse(boolean success, AdListResp result) {
                List<RecommendData.RecommendInfo> recommendTopList1 = recommendTopList;
                if (result != null && result.list != null && result.list.size() > 0) {
                    for (int i = 0; i < result.list.size(); i++) {
                        RecommendData.RecommendInfo adItem = new RecommendData.RecommendInfo();
                        adItem.setId("0");
                        adItem.setName("推广");
                        if (!TextUtils.isEmpty(result.list.get(i).ad_url)) {
                            adItem.setTag(result.list.get(i).ad_url);
                        } else {
                            adItem.setTag("");
                        }
                        if (!TextUtils.isEmpty(result.list.get(i).url)) {
                            adItem.setSource(result.list.get(i).url);
                        } else {
                            adItem.setSource("");
                        }
                        adItem.setLink_type(result.list.get(i).link_type);
                        System.out.println("big imageurl:" + result.list.get(i).ad_url);
                        if (recommendTopList1 != null) {
                            recommendTopList1.add(adItem);
                        }
                    }
                }
                getAdPhotoJsonDataFromServer(recommendTopList);
            }
        });
    }

    /**
     * Fills one ad strip from the per-category slot, passing the category id as the label. The
     * strip, the switcher and the corner image are all hidden on a failed request, an unparsed
     * result, an empty list or an empty first image URL. Otherwise all three are shown and the
     * whole list goes to the switcher.
     */
    private void getRecommendAdByLabel(final View adLinear, final AdImageSwitcher img_switcher, final int label, final ImageView angle) {
         APIManager.getInstance().getAdListByAdslotid("3042", label+"",AdListResp.class, new ServiceHelper.ResponseHandlerT<AdListResp>() {
             @Override
             public void onResponse(boolean success, AdListResp result) {
                 if (!success) {
                     Log.i(TAG, "request failed");
                     adLinear.setVisibility(View.GONE);
                     img_switcher.setVisibility(View.GONE);
                     angle.setVisibility(View.GONE);
                     return;
                 }
                 if (result == null) {
                     Log.i(TAG, "parse error");
                     adLinear.setVisibility(View.GONE);
                     img_switcher.setVisibility(View.GONE);
                     angle.setVisibility(View.GONE);
                     return;
                 }
                 if (result.list != null && result.list.size() > 0) {
                     if (!TextUtils.isEmpty(result.list.get(0).ad_url)) {
                         adLinear.setVisibility(View.VISIBLE);
                         img_switcher.setVisibility(View.VISIBLE);
                         angle.setVisibility(View.VISIBLE);
                         img_switcher.setImageUrls(result.list, 1);

                     } else {
                         adLinear.setVisibility(View.GONE);
                         img_switcher.setVisibility(View.GONE);
                         angle.setVisibility(View.GONE);
                     }
                 } else {
                     adLinear.setVisibility(View.GONE);
                     img_switcher.setVisibility(View.GONE);
                     angle.setVisibility(View.GONE);
                 }
             }
         });
    }

    /**
     * Loads the news row. The label defaults to 108 and is replaced by the news category's id when
     * one is found; the request asks for page currentHotIndex with 4 items.
     */
    private void getNews() {
        int label = 108;
        TypeChildren temp = MobileApplication
                .getTypeChildrenByLabelPosition(Config.LABEL_NEWS);
        if (temp != null) {
            label = temp.getId();
        }

        APIManager.getInstance().getProgramList(""+label, currentHotIndex, 4, null, null, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                if (content != null) {
                    Gson gson = new GsonBuilder().create();
                    ProgramListObject response = gson.fromJson(content, ProgramListObject.class);
                    if (response.getList() != null) {
                        // With fewer than 2 items the headline view is hidden. With 2 or more, the
                        // two headlines are filled and each item is stored in its view's tag for
                        // the click handler. With 4 or more, items 2 and 3 also go into the grid
                        // as one row of two; with exactly 3, the third item is not shown.
                        if (response.getList().size() < 2) {
                            newsView.setVisibility(View.GONE);
                        }
                        if (response.getList().size() >= 2) {
                            TextView t1 = (TextView) newsView
                                    .findViewById(R.id.name1);
                            TextView t2 = (TextView) newsView
                                    .findViewById(R.id.name2);

                            t1.setText(response.getList().get(0).getName());
                            t2.setText(response.getList().get(1).getName());

                            t1.setTag(response.getList().get(0));
                            t2.setTag(response.getList().get(1));

                            t1.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    onNewsClick((ProgramListObject.ProgramListItem) v
                                            .getTag());
                                }
                            });
                            t2.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    onNewsClick((ProgramListObject.ProgramListItem) v
                                            .getTag());
                                }
                            });
                        }

                        if (response.getList().size() >= 4) {
                            hotAdapter.setItems(response.getList().subList(2, 4));
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns null without adding anything when the fragment has no activity. Otherwise it adds an
     * ad-strip row whose visibility the ad request decides later.
     */
    private View addAdView(MergeAdapter adapter, HFreeListView view, int label) {
        if (getActivity() == null) {
            return null;
        }
        View adView = LayoutInflater.from(getActivity()).inflate(R.layout.ad_view_recommend, view, false);
        View adLinear = adView.findViewById(R.id.ad_linear);
        RatioImageView view1 = (RatioImageView) adView.findViewById(R.id.ad_img);
        AdImageSwitcher ad_switcher = (AdImageSwitcher) adView.findViewById(R.id.ad_switcher);
        ImageView angle = (ImageView) adView.findViewById(R.id.angle);

        getRecommendAdByLabel(adLinear, ad_switcher, label, angle);
        adapter.addView(adView);
        adapter.notifyDataSetChanged();
        return adView;
    }

    /**
     * Adds a section header with a title and a "more" link, with its line tinted in the theme
     * colour. Label position -1 hides the top space and opens MyHomeActivity with type 101 on
     * click. Channel headers do nothing on click, and all others open the program list for the
     * given label.
     */
    private View addHeader(final String name, MergeAdapter adapter,
                           final int labelposition, final int label, HFreeListView view) {
        if (getActivity() == null) {
            return null;
        }
        View hView = LayoutInflater.from(getActivity()).inflate(R.layout.home_header_new, view, false);
        ((TextView) hView.findViewById(R.id.name)).setText(name);
        ((TextView) hView.findViewById(R.id.more)).setText(R.string.more_2);
        Icon.applyTypeface(((TextView) hView.findViewById(R.id.icon_more)));
        View line = hView.findViewById(R.id.line);
        line.setBackgroundColor(getResources().getColor(Config.currentThemeColorId));
        if (labelposition == -1) {
            hView.findViewById(R.id.top_space).setVisibility(View.GONE);
        }
        hView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (labelposition == -1) {
                    Intent intent = new Intent(getActivity(),
                            MyHomeActivity.class);
                    intent.putExtra("type", 101);
                    startActivity(intent);
                } else if (labelposition != Config.LABEL_CHANNEL) {
                    Intent intent = new Intent(getActivity(),
                            ProgramActivity.class);
                    intent.putExtra("type", 0);
                    intent.putExtra("label", label);
                    startActivity(intent);
                }
            }
        });
        adapter.addView(hView);
        adapter.notifyDataSetChanged();
        return hView;

    }

    /**
     * The loading hooks from the base class map onto the page state layout; the delayed variant
     * hides the loading view at once, just as hideLoadingDialog does.
     */
    @Override
    protected void showLoadingDialog() {
        page_state.showLoadingView();
    }

    @Override
    protected void hideLoadingDialog() {
        page_state.loadingComplete();
    }

    @Override
    protected void hideLoadingDialogDelayed() {
        page_state.loadingComplete();
    }

    /**
     * Listener given to each poster row. Item clicks ignore null data and otherwise dispatch with
     * action 13 and the row's category id as the label. Header clicks open the channel list for
     * the channel category and the program list for any other category.
     */
    private RecommendViewListener recommendViewListener = new RecommendViewListener() {

        @Override
        public void onItemClickListener(
                TypeChildren mCurrentType,
                RecommendInfo data) {
            if (data == null) {
                return;
            }
            new ProgramTypeDispatch.Builder(
                    getActivity(),
                    data.getType(),
                    data.getId())
                    .setActionParam(13)
                    .setLabelParam(mCurrentType.getId() + "")
                    .setSeriesId(data.getSeries_id())
                    .setOnTipCallBack(new ProgramTypeDispatch.OnTipCallBack() {
                        @Override
                        public void showTip(int type, boolean isLoginTip) {
                            if (isLoginTip)
                                showLoginDialog();
                        }
                    })
                    .build()
                    .start();
        }

        @Override
        public void onHeaderClickListener(
                TypeChildren mCurrentType) {
            if (mCurrentType.getLabelPosition() == Config.LABEL_CHANNEL) {
                Intent intent = new Intent(getActivity(),
                        ChannelTypeActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(),
                        ProgramActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("label", mCurrentType.getId());
                startActivity(intent);
            }
        }
    };

    /**
     * Two-column grid for the news items that follow the headlines; BucketListAdapter is given 2
     * as its bucket size.
     */
    class NewsAdapter extends BucketListAdapter<ProgramListObject.ProgramListItem> {

        public NewsAdapter(Activity ctx,
                           ArrayList<ProgramListObject.ProgramListItem> objects) {
            super(ctx, 2);
            setItems(objects);
        }

        @Override
        protected View getBucketElement(View convertView, int bucketSize,
                                        final ProgramListObject.ProgramListItem currentElement, ViewGroup parent) {
            MyView myView = null;
            // View-holder pattern: the holder is created along with the view and stored in its
            // tag, so recycled views skip the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_recommend, parent, false);
                myView = new MyView();
                myView.poster = (RatioImageView) convertView.findViewById(R.id.img);
                myView.source = (TextView) convertView.findViewById(R.id.program_source);
                myView.name = (TextView) convertView.findViewById(R.id.name);
                myView.name.setSingleLine(false);
                myView.name.setMaxLines(2);
                myView.vip_text = (TextView) convertView.findViewById(R.id.vip_text);
                convertView.setTag(myView);
            } else {
                myView = (MyView) convertView.getTag();
            }

            if (currentElement.getIs_purchased() == 0) {
                myView.vip_text.setVisibility(View.VISIBLE);
            }

            // An even bucketSize gives 10 dp of padding on the left and 5 dp on the right, an odd
            // one the mirror image, with 4 dp above and below in both cases.
            if (bucketSize % 2 == 0) {
                convertView.setPadding((int) Config.dp2px(10), (int) Config.dp2px(4), (int) Config.dp2px(5), (int) Config.dp2px(4));
            } else {
                convertView.setPadding((int) Config.dp2px(5), (int) Config.dp2px(4), (int) Config.dp2px(10), (int) Config.dp2px(4));
            }

            if (currentElement.getPoster_list().getPostUrl() != null) {
                Glide.with(myView.poster.getContext()).load(currentElement.getPoster_list().getPostUrl())
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE) // 缓存图片
                        .into(myView.poster);
            }
            myView.name.setText(currentElement.getName());
            IconUtils.getInstance().applyIcon(myView.source,currentElement.getSource());
            // A stored view record for this news id under the current user marks the item as seen:
            // color_8 when a record is found, color_1 otherwise.
            DataViewInfo info = dbHelper.getInstance(getActivity()).getDataViewByName(dbHelper.DataType.DataNews, Config.user_id + "", currentElement.getId());
            if (info == null) {
                myView.name.setTextColor(getResources().getColor(R.color.color_1));
            } else {
                myView.name.setTextColor(getResources().getColor(R.color.color_8));
            }

            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    onNewsClick(currentElement);
                }
            });
            return convertView;
        }

        /**
         * Holds the child views of one grid cell so they are looked up only once per inflated
         * view.
         */
        class MyView {
            ImageView poster;
            TextView source;
            TextView name;
            TextView vip_text;
        }


    }
}
