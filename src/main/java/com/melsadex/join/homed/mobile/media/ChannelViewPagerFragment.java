/*
 * Shows one page of a paged channel list: the user's favorite channels when label is 0, otherwise
 * the channels of the category given by label, fetched twenty at a time. Page 1 is loaded by
 * initData, by pull-to-refresh, or by tapping the retry state, and each later page is loaded when
 * the list settles near its end. nextIndex, noMore, isRefresh and status are shared by the fetch
 * callbacks and the listeners, and they decide whether a response is used and whether another page
 * may be requested. The list footer reports loading, error and end of data, and PageStateLayout
 * replaces the list for empty or failed first pages. While resumed, a Handler rebinds the rows
 * every two minutes so that the current and next program text is refreshed.
 */
package com.melsadex.join.homed.mobile.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.http.RequestParams;
import cn.ipanel.android.widget.BucketListAdapter;
import cn.ipanel.android.widget.MergeAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.FavoriteListObject;
import com.melsadex.join.homed.entity.PFinfo;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.helper.NetWorkUtils;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.VideoView_TV;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.utils.PlayTvHelper;
import com.melsadex.join.homed.mobile.utils.Utils;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.widget.HFreeListView;
import com.melsadex.join.mobile.application.MobileApplication;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHTFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the hooks of BaseChannelFragment: initView inflates the layout, initData starts the first
 * fetch, and prepareFetchData passes a force flag chosen from label.
 */
public class ChannelViewPagerFragment extends BaseChannelFragment {
    private static final String TAG = "ChannelViewPagerFragment";
    /**
     * Zero selects the favorites mode. Any other value is sent as a string category id to
     * getProgramList and passed to PlayTvHelper when a row is tapped.
     */
    private int label = 0;
    HFreeListView mListView;
    private static final int ONE_PAGE_COUNT = 20;
    /**
     * One-based number of the next page to request. Each response callback compares it with the
     * index it was sent for, and results that no longer match are dropped.
     */
    private int nextIndex = 1;
    private View footView;
    private TextView footViewText;
    private View progress;
    /**
     * Set by pull-to-refresh so that the next accepted response clears the adapter first. Every
     * response that is not dropped as stale resets it.
     */
    boolean isRefresh = false;
    /**
     * Becomes true once a page is short, empty or failed. While it is true, scrolling to the end
     * does not request another page.
     */
    boolean noMore = false;
    private PageStateLayout page_state;
    /**
     * The three values accepted by showEmptyView, each choosing a different image and message.
     */
    private static final int TYPE_SERVER_RETURN_FALSE = 0; //服务器返回false
    private static final int TYPE_SERVER_EXCEPTION = 1; //网络连接异常
    private static final int TYPE_NO_DATA = 2; //暂无频道
    private ChannelAdapter adapter;
    private FavoriteChannelAdapter favoriteAdapter;
    private MergeAdapter mergeAdapter;
    /**
     * status holds one of these four values. Only LOADCOMPLETE allows the scroll listener to load
     * the next page, so LOADING also prevents two page requests from overlapping.
     */
    private static final int LOADING = 1;
    private static final int LOADCOMPLETE = 2;
    private static final int LOADERROR = 3;
    private static final int NODATA = 4;
    private int status = 0;
    private PtrFrameLayout ptrHomedFrameLayout;
    private static final int SEND_MESSAGE = 1;
    /**
     * 1000 * 120 ms is two minutes between row refreshes.
     */
    private static final int SEND_MESSGE_DELAY = 1000 * 120;
    private Handler updateHandler;
    /**
     * Given by the parent through setListener and may stay null, so each use is guarded.
     */
    private ChannelListFragment_2.NetworkListener listener;

    /**
     * Stores label in the arguments bundle, which onCreateView reads back.
     */
    public static ChannelViewPagerFragment createFragment(int label) {
        ChannelViewPagerFragment fragment = new ChannelViewPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("label", label);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Stores only label in the bundle, just like the one-argument factory.
     */
    public static ChannelViewPagerFragment createFragment(int label, boolean islookback) {
        ChannelViewPagerFragment fragment = new ChannelViewPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("label", label);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // getArguments() is null unless a createFragment factory made this fragment. The stored
        // Integer is unboxed here.
        label = (int) getArguments().getSerializable("label");
        // The mode is fixed for the life of the view. It decides which adapter, refresh handler
        // and fetch method are wired up.
        if (label == 0) {
            initUIForFavorite(view);
        } else {
            initUIForProgram(view);
        }
        initHandler();
        // Schedules the first periodic rebind. Each handled message schedules the next one.
        updateHandler.sendEmptyMessageDelayed(SEND_MESSAGE, SEND_MESSGE_DELAY);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (updateHandler != null) {
            // Stops the two-minute rebinds while the fragment is not visible. onResume schedules
            // them again.
            updateHandler.removeMessages(SEND_MESSAGE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (updateHandler != null) {
            updateHandler.sendEmptyMessageDelayed(SEND_MESSAGE, SEND_MESSGE_DELAY);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (updateHandler != null) {
            updateHandler.removeCallbacks(null);
        }
        updateHandler = null;
    }

    @Override
    protected void prepareFetchData(boolean forceUpdate) {
        if (label == 0) {
            super.prepareFetchData(true);
        } else {
            super.prepareFetchData(false);
        }
    }

    /**
     * Binds the views shared by both modes. The footer is added before either init method calls
     * setAdapter, and it holds the loading spinner and the status text.
     */
    private void initUI(View v) {
        mListView = (HFreeListView) v.findViewById(R.id.HFreeListView);
        mListView.setSelector(R.color.transparent);
        footView = getFootView((mListView));
        footViewText = (TextView) footView.findViewById(R.id.text);
        progress = footView.findViewById(R.id.loading_progress);
        mListView.addFooterView(footView, null, true);
        mListView.setFooterDividersEnabled(false);
        ptrHomedFrameLayout = (PtrHTFrameLayout) v.findViewById(R.id.pull_to_fresh_view);
        page_state = (PageStateLayout) v.findViewById(R.id.page_state);

    }

    private void initUIForProgram(View v) {
        initUI(v);
        ptrHomedFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The refresh runs 300 ms after the pull. refreshComplete closes the header right
                // after the request is sent, without waiting for the response.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Resets paging so that page 1 is requested again. isRefresh makes the
                        // response clear the old rows before filling them.
                        nextIndex = 1;
                        isRefresh = true;
                        noMore = false;
                        getProgramListData(nextIndex);
                        ptrHomedFrameLayout.refreshComplete();
                    }
                }, 300);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        adapter = new ChannelAdapter(getActivity());
        mergeAdapter = new MergeAdapter();
        mergeAdapter.addAdapter(adapter);
        mListView.setAdapter(mergeAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean mIsEnd = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads more only when scrolling stops at the end. Nothing more is loaded after
                // the last page, during a request, or after an error or no-more state.
                if (scrollState == SCROLL_STATE_IDLE && mIsEnd) {
                    if (!noMore && status == LOADCOMPLETE) {
                        getProgramListData(nextIndex);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // "At the end" means the last visible row is within one of the total, and the
                // total includes the footer. For example, first 10, visible 8 and total 19 gives
                // 18 >= 18, which is the end.
                if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
                    mIsEnd = true;
                } else {
                    mIsEnd = false;
                }
            }
        });
    }

    private void initUIForFavorite(View v) {
        initUI(v);
        ptrHomedFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Same delayed reset as the category refresh, but it reloads favorites from page
                // 1.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nextIndex = 1;
                        isRefresh = true;
                        noMore = false;
                        getFavoriteListData(nextIndex);
                        ptrHomedFrameLayout.refreshComplete();
                    }
                }, 300);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        favoriteAdapter = new FavoriteChannelAdapter(getActivity());
        mergeAdapter = new MergeAdapter();
        mergeAdapter.addAdapter(favoriteAdapter);
        mListView.setAdapter(mergeAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean mIsEnd = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Same end-of-list rule as the category mode, requesting the next favorites page.
                if (scrollState == SCROLL_STATE_IDLE && mIsEnd) {
                    if (!noMore && status == LOADCOMPLETE) {
                        getFavoriteListData(nextIndex);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
                    mIsEnd = true;
                } else {
                    mIsEnd = false;
                }
            }
        });
    }

    private void initHandler() {
        // Built with the no-argument constructor during onCreateView, so messages are handled on
        // that thread's looper, which is the UI thread. notifyDataSetChanged is therefore called
        // safely there.
        updateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The adapter is chosen by label. That adapter is the one initUIForFavorite or
                // initUIForProgram created, so the other one stays null.
                if (msg.what == SEND_MESSAGE) {
                    if (label == 0) {
                        if (favoriteAdapter != null) {
                            favoriteAdapter.notifyDataSetChanged();
                        }

                    } else if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // Re-posts itself so the rebind repeats every two minutes until onPause
                    // removes the message.
                    sendEmptyMessageDelayed(SEND_MESSAGE, SEND_MESSGE_DELAY);
                }
            }
        };
    }

    /**
     * Sets the footer to loading, then asks APIManager for one page of channels for this label.
     * The callback sorts the result into server failure, server error code, empty page, or data,
     * and then updates paging and the views.
     */
    private void getProgramListData(final int index) {
        showLoading();
        APIManager.getInstance().getProgramList("" + label, index, ONE_PAGE_COUNT, null, null, new JSONApiHelper.StringResponseListener() {

            @Override
            public void onResponse(String content) {
                // Drops a response for a page that is no longer wanted. For example, when a
                // refresh resets nextIndex to 1 while page 3 is in flight, the page 3 reply (index
                // 3 != 1) is ignored and isRefresh is left unchanged.
                if (index != nextIndex) {
                    return;
                }
                // A null body is taken as a failed request. On page 1 the whole list is replaced
                // by the error view, and on later pages only the footer shows an error. In both
                // cases noMore stops further paging.
                if (content == null) {
                    if (nextIndex == 1) {
                        showEmptyView(TYPE_SERVER_EXCEPTION);
                    } else {
                        showLoadError();
                    }
                    noMore = true;
                } else {
                    Gson gson = new GsonBuilder().create();
                    ProgramListObject response = gson.fromJson(content, ProgramListObject.class);
                    // A non-zero ret means the server rejected the request. It is handled like a
                    // failure, with the server-error view on page 1.
                    if (response.getRet() != 0) {
                        if (nextIndex == 1) {
                            showEmptyView(TYPE_SERVER_RETURN_FALSE);
                        } else {
                            showLoadError();
                        }
                        noMore = true;
                    } else {
                        checkNetworkStatus();
                        // A missing list or an empty list on page 1 means the category has no
                        // channels. On a later page it only means the data has ended.
                        if (response.getList() == null || (response.getList() != null && response.getList().size() == 0)) {
                            if (nextIndex == 1) {
                                showEmptyView(TYPE_NO_DATA);
                            } else {
                                showNoMore();
                            }
                            noMore = true;
                        } else {
                            List<ProgramListObject.ProgramListItem> mProgramList = response.getList();
                            // The short-page test uses the count before filtering. For example, 13
                            // items is less than 20, so this is the last page even if some rows
                            // are removed below.
                            if (mProgramList.size() < ONE_PAGE_COUNT) {
                                noMore = true;
                            }
                            // Rows with a non-zero is_hide are removed. In favorites mode, rows
                            // whose is_favorite is 0 are also removed, and all removals happen
                            // together after the scan.
                            List<ProgramListObject.ProgramListItem> mdeleteList = new ArrayList<>();
                            for (ProgramListObject.ProgramListItem item : mProgramList) {
                                if (item.getIs_hide() != 0) {
                                    mdeleteList.add(item);
                                }
                            }
                            if (label == 0) {
                                for (ProgramListObject.ProgramListItem item : mProgramList) {
                                    if (item.getIs_favorite() == 0) {
                                        mdeleteList.add(item);
                                    }
                                }
                            }
                            mProgramList.removeAll(mdeleteList);
                            if (isRefresh) {
                                adapter.clear();
                            }

                            // Page 1 replaces the adapter contents, and later pages are appended.
                            // setItems is not followed by an explicit notify here, while addItems
                            // is.
                            if (nextIndex == 1) {
                                adapter.clear();
                                adapter.setItems(mProgramList);
                            } else {
                                adapter.addItems(mProgramList);
                                adapter.notifyDataSetChanged();
                            }

                            // Moves to the next page only after a successful, non-empty response,
                            // so a failed page is requested again with the same index.
                            nextIndex++;
                            if (noMore) {
                                showNoMore();
                            } else {
                                showLoadComplete();
                            }
                        }
                    }
                }
                // Cleared for every response that passes the stale check, including failures, so a
                // failed refresh does not wipe the rows on a later load.
                isRefresh = false;
            }
        });
    }

    /**
     * Fetches one page of favorites straight from the favorite/get_list endpoint with the stored
     * access token. The callback uses the same outcome checks as getProgramListData, but fills
     * favoriteAdapter.
     */
    private void getFavoriteListData(final int index) {
        showLoading();
        String url = Config.SERVER_SLAVE + "favorite/get_list";
        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        // pageidx and pagenum carry the same index and page size of 20 that the stale check and
        // the short-page test rely on.
        params.put("pageidx", "" + index);
        params.put("pagenum", "" + ONE_PAGE_COUNT);
        params.put("type", "1");
        params.put("isdesc", "1");
        params.put("pfflag", "1");
        Log.d("jdoe", "getFavoriteListData url:" + url);
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params,
                new JSONApiHelper.StringResponseListener() {

                    @Override
                    public void onResponse(String content) {
                        // Same stale-response drop as the category fetch. A reply for a page other
                        // than nextIndex is ignored.
                        if (index != nextIndex) {
                            return;
                        }
                        if (content == null) {
                            if (nextIndex == 1) {
                                showEmptyView(TYPE_SERVER_EXCEPTION);
                            } else {
                                showLoadError();
                            }
                            noMore = true;
                        } else {
                            Gson gson = new GsonBuilder().create();
                            FavoriteListObject response = gson.fromJson((String) content, FavoriteListObject.class);
                            if (response.getRet() != 0) {
                                if (nextIndex == 1) {
                                    showEmptyView(TYPE_SERVER_RETURN_FALSE);
                                } else {
                                    // Unlike the category fetch, a rejected later page shows "no
                                    // more" in the footer instead of an error.
                                    showNoMore();
                                }
                                noMore = true;
                            } else {
                                if (response.getFavoriteList() == null || (response.getFavoriteList() != null && response.getFavoriteList().size() == 0)) {
                                    if (nextIndex == 1) {
                                        showEmptyView(TYPE_NO_DATA);
                                    } else {
                                        showNoMore();
                                    }
                                    noMore = true;
                                } else {
                                    // The network check runs only when a non-empty favorites page
                                    // arrives.
                                    checkNetworkStatus();
                                    List<FavoriteListObject.FavoriteListItem> mProgramList = response.getFavoriteList();
                                    // A page shorter than 20 marks the end of the favorites.
                                    if (mProgramList.size() < ONE_PAGE_COUNT) {
                                        noMore = true;
                                    }
                                    if (isRefresh) {
                                        favoriteAdapter.clear();
                                    }
                                    // Page 1 replaces the rows and later pages are appended. No
                                    // hidden or non-favorite filtering is applied in this path.
                                    if (nextIndex == 1) {
                                        favoriteAdapter.clear();
                                        favoriteAdapter.setItems(mProgramList);
                                    } else {
                                        favoriteAdapter.addItems(mProgramList);
                                        favoriteAdapter.notifyDataSetChanged();
                                    }
                                    // Advanced only after rows were added, so the next scroll asks
                                    // for the following page.
                                    nextIndex++;
                                    if (noMore) {
                                        showNoMore();
                                    } else {
                                        showLoadComplete();
                                    }
                                }
                            }

                        }
                        isRefresh = false;
                    }
                });
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        // Inflated with a null parent, so the layout parameters of the root element in the XML are
        // not applied.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.frag_channel_page, null, false);
        return view;
    }

    @Override
    public void initData() {
        // Resets paging and sets status to LOADCOMPLETE, so the first fetch starts from page 1 and
        // scrolling can page afterwards.
        noMore = false;
        nextIndex = 1;
        status = LOADCOMPLETE;
        if (label != 0) {
            getProgramListData(nextIndex);
        } else {
            // Favorites need a signed-in user. With no login, the list is hidden and the page
            // state offers a button that opens LoginActivity instead of fetching anything.
            if (isLogin()) {
                ptrHomedFrameLayout.setVisibility(View.VISIBLE);
                page_state.setVisibility(View.GONE);
                getFavoriteListData(nextIndex);
            } else {
                ptrHomedFrameLayout.setVisibility(View.GONE);
                page_state.setResources(R.drawable.image_no_data, "暂无喜爱频道", "立即登录").show();
                page_state.setRefreshListener(new PageStateLayout.RefreshListener() {
                    @Override
                    public void onRefresh() {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                });
            }

        }

    }

    /**
     * Shows the footer with its spinner. isAdded guards getResources, which needs the fragment
     * attached to an activity, because these methods are also called from network callbacks.
     */
    private void showLoading() {
        status = LOADING;
        footView.setVisibility(View.VISIBLE);
        progress.setVisibility(View.VISIBLE);
        if (footViewText != null && isAdded()) {
            footViewText.setText(getResources().getString(R.string.loading_data));

        }

    }

    /**
     * Hides the footer completely. LOADCOMPLETE lets the next scroll to the end fetch another
     * page.
     */
    private void showLoadComplete() {
        status = LOADCOMPLETE;
        if (footViewText != null && isAdded()) {
            footViewText.setText(getResources().getString(R.string.load_data_complete));
        }
        footView.setVisibility(View.GONE);
    }

    /**
     * Keeps the footer visible with an error text. Since status is no longer LOADCOMPLETE, paging
     * can only resume after a pull-to-refresh, a retry or initData.
     */
    private void showLoadError() {
        status = LOADERROR;
        progress.setVisibility(View.GONE);
        if (footViewText != null && isAdded()) {
            footViewText.setText(getResources().getString(R.string.load_data_error));

        }
    }

    /**
     * Keeps the footer visible with the end-of-data text and no spinner. NODATA also blocks
     * further scroll loads.
     */
    private void showNoMore() {
        status = NODATA;
        progress.setVisibility(View.GONE);
        if (footViewText != null && isAdded()) {
            footViewText.setText(getResources().getString(R.string.load_data_nomore));

        }

    }

    /**
     * Resets the inherited isDataInitiated flag, then replaces the list with a full-page state
     * unless the fragment is detached.
     */
    private void showEmptyView(int type) {
        isDataInitiated = false;
        if (!isAdded()) {
            return;
        }
        ptrHomedFrameLayout.setVisibility(View.GONE);
        if (type == TYPE_SERVER_RETURN_FALSE) {
            page_state.setResources(R.drawable.image_server_return_false, getResources().getString(R.string.server_retrun_false), true).show();
        } else if (type == TYPE_NO_DATA) {
            page_state.setResources(R.drawable.image_no_data, getResources().getString(R.string.channel_no_data), false).show();
        } else {
            // For a failed request the message depends on the connection: network type 0 shows the
            // disconnection image, a reachable internet connection shows a service exception, and
            // any other case shows the network-unusable image. Both connection problems are also
            // reported to the listener.
            if (NetWorkUtils.getNetWorkType(getActivity()) == 0) {
                page_state.setResources(R.drawable.image_network_not_connection, getResources().getString(R.string.network_disconnection), true).show();
                if (listener != null) {
                    listener.setNetwork();
                }
            } else if (Utils.checkInternet()) {
                page_state.setResources(R.drawable.image_service_exception, getResources().getString(R.string.service_exception), true).show();
            } else {
                page_state.setResources(R.drawable.image_network_disable, getResources().getString(R.string.network_disable), true).show();
                if (listener != null) {
                    listener.showMessage(getResources().getString(R.string.network_disable));
                }
            }
        }
        // The retry callback and a tap on the state view both do the same reset as initData, make
        // the list visible again, and reload page 1 in the current mode.
        page_state.setRefreshListener(new PageStateLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                ChannelViewPagerFragment.this.noMore = false;
                nextIndex = 1;
                status = LOADCOMPLETE;
                ptrHomedFrameLayout.setVisibility(View.VISIBLE);
                page_state.setVisibility(View.GONE);
                if (label == 0) {
                    getFavoriteListData(nextIndex);
                } else {
                    getProgramListData(nextIndex);
                }
            }
        });
        page_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChannelViewPagerFragment.this.noMore = false;
                nextIndex = 1;
                status = LOADCOMPLETE;
                ptrHomedFrameLayout.setVisibility(View.VISIBLE);
                page_state.setVisibility(View.GONE);
                if (label == 0) {
                    getFavoriteListData(nextIndex);
                } else {
                    getProgramListData(nextIndex);
                }
            }
        });
    }

    /**
     * Only tells the listener about a lost connection (network type 0). A successful response is
     * still shown.
     */
    private void checkNetworkStatus() {
        if (NetWorkUtils.getNetWorkType(getActivity()) == 0) {
            if (listener != null) {
                listener.showMessage(getResources().getString(R.string.network_disconnection));
            }

        }
    }

    /**
     * Must be called for the network messages in showEmptyView and checkNetworkStatus to reach the
     * parent, because both skip a null listener.
     */
    public void setListener(ChannelListFragment_2.NetworkListener listener) {
        this.listener = listener;
    }


    /**
     * Binds favorite channel rows into list_item_channel and opens VideoView_TV for the tapped
     * channel.
     */
    class FavoriteChannelAdapter extends BucketListAdapter<FavoriteListObject.FavoriteListItem> {

        public FavoriteChannelAdapter(Activity ctx) {
            super(ctx, 1);
        }

        @Override
        protected View getBucketElement(View convertView, final int position, final FavoriteListObject.FavoriteListItem currentElement, ViewGroup parent) {
            MyView myView = null;
            // Standard view-holder reuse. A new row is inflated only when there is nothing to
            // recycle, and its looked-up views are kept in the tag.
            if (convertView == null) {
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_channel, parent, false);
                myView = new MyView();
                myView.vip_text = (TextView) v.findViewById(R.id.vip_text);
                myView.img = (ImageView) v.findViewById(R.id.img);
                myView.chnl_name = (TextView) v.findViewById(R.id.channel_name);
                myView.chnl_pficon = (ImageView) v.findViewById(R.id.channel_play_icon);
                myView.chnl_pf = (TextView) v.findViewById(R.id.channel_play);
                myView.progressBar = (ProgressBar) v.findViewById(R.id.progress);
                myView.chnl_next_play = (TextView) v.findViewById(R.id.channel_next_play);
                v.setTag(myView);
                convertView = v;
            } else {
                myView = (MyView) convertView.getTag();
            }
            if (currentElement.getIs_purchased() == 0) {//付费标志if the channel is purchased (0:not purchased,1:purchased).
                myView.vip_text.setVisibility(View.VISIBLE);
            } else {
                myView.vip_text.setVisibility(View.GONE);
            }

            // Launches VideoView_TV with the channel id and fixed extras: type 1, action_param 6,
            // and an empty label.
            final View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), VideoView_TV.class);
                    i.putExtra("channelid", currentElement.getId());
                    i.putExtra("type", 1);
                    i.putExtra("action_param", 6L);
                    i.putExtra("label", "");
                    startActivity(i);
                }
            };


            convertView.setOnClickListener(listener);
            myView.chnl_name.setText(currentElement.getName());
            // With no poster URL, Glide.clear cancels any load still bound to a recycled image
            // view before the placeholder is set. Without it, an old request could later draw
            // another channel's poster.
            String url = currentElement.getPosterList().getPostUrlBySize(Config.CHANNEL_POSTER_SIZE);
            if (!TextUtils.isEmpty(url)) {
                Glide.with(getContext())
                        .load(url)
                        .placeholder(R.drawable.bg_item)
                        .error(R.drawable.bg_item)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(myView.img);
            } else {
                Glide.clear(myView.img);
                myView.img.setImageResource(R.drawable.bg_item);
            }

            // The first pf_info entry fills the current program line. The second entry fills the
            // next-program line, prefixed with its start time. A missing entry shows the
            // placeholder text.
            if (currentElement.getPf_info() != null && currentElement.getPf_info().size() > 0) {
                myView.chnl_pf.setText(((PFinfo) currentElement.getPf_info().get(0)).getName());
            } else {
                myView.chnl_pf.setText("无节目信息");
            }

            if (currentElement.getPf_info() != null && currentElement.getPf_info().size() > 1) {
                String startTime = TimeHelper.getTimeString_e(((PFinfo) currentElement.getPf_info().get(1)).getStart_time());
                myView.chnl_next_play.setText(startTime + " " + ((PFinfo) currentElement.getPf_info().get(1)).getName());
            } else {
                myView.chnl_next_play.setText("无节目信息");
            }

            return convertView;
        }

        /**
         * Holds the row's views once per inflated row so that rebinding does not repeat
         * findViewById.
         */
        class MyView {
            TextView vip_text;
            ImageView img;
            TextView chnl_name;
            ImageView chnl_pficon;
            TextView chnl_pf;
            ProgressBar progressBar;
            TextView chnl_next_play;
        }
    }


    /**
     * Binds category channel rows into the same layout as the favorites adapter. A tap starts live
     * playback through PlayTvHelper with this fragment's label.
     */
    class ChannelAdapter extends BucketListAdapter<ProgramListObject.ProgramListItem> {

        public ChannelAdapter(Activity ctx) {
            super(ctx, 1);
        }

        @Override
        protected View getBucketElement(View convertView, final int position, final ProgramListObject.ProgramListItem currentElement, ViewGroup parent) {
            MyView myView = null;
            if (convertView == null) {
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_channel, parent, false);
                myView = new MyView();
                myView.vip_text = (TextView) v.findViewById(R.id.vip_text);
                myView.img = (ImageView) v.findViewById(R.id.img);
                myView.chnl_name = (TextView) v.findViewById(R.id.channel_name);
                myView.chnl_pficon = (ImageView) v.findViewById(R.id.channel_play_icon);
                myView.chnl_pf = (TextView) v.findViewById(R.id.channel_play);
                myView.progressBar = (ProgressBar) v.findViewById(R.id.progress);
                myView.chnl_next_play = (TextView) v.findViewById(R.id.channel_next_play);
                v.setTag(myView);
                convertView = v;
            } else {
                myView = (MyView) convertView.getTag();
            }
            if (currentElement.getIs_purchased() == 0) {//付费标志if the channel is purchased (0:not purchased,1:purchased).
                myView.vip_text.setVisibility(View.VISIBLE);
            } else {
                myView.vip_text.setVisibility(View.GONE);
            }

            final View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Plays the tapped channel live, passing label as a string and the constant
                    // 5L.
                    PlayTvHelper.playLiveTV(getContext(), currentElement.getId(), label + "", 5L);
                }
            };


            convertView.setOnClickListener(listener);
            String url = currentElement.getPoster_list().getPostUrlBySize(Config.CHANNEL_POSTER_SIZE);
            if (!TextUtils.isEmpty(url)) {
                Glide.with(getContext())
                        .load(url)
                        .placeholder(R.drawable.bg_item)
                        .error(R.drawable.bg_item)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(myView.img);
            } else {
                // Cancels any pending poster load on a recycled view before showing the default
                // background.
                Glide.clear(myView.img);
                myView.img.setImageResource(R.drawable.bg_item);
            }
            myView.chnl_name.setText(currentElement.getName());
            // Writes the placeholder text first and overwrites it only when program data exists,
            // so a recycled row never keeps the previous channel's program names.
            myView.chnl_pf.setText("无节目信息");
            if (currentElement.getPf_info() != null && currentElement.getPf_info().size() > 0) {
                myView.chnl_pf.setText(((PFinfo) currentElement.getPf_info().get(0)).getName());
            }
            myView.chnl_next_play.setText("无节目信息");
            if (currentElement.getPf_info() != null && currentElement.getPf_info().size() > 1) {
                String startTime = TimeHelper.getTimeString_e(((PFinfo) currentElement.getPf_info().get(1)).getStart_time());
                myView.chnl_next_play.setText(startTime + " " + ((PFinfo) currentElement.getPf_info().get(1)).getName());
            }

            return convertView;
        }

        class MyView {
            TextView vip_text;
            ImageView img;
            TextView chnl_name;
            ImageView chnl_pficon;
            TextView chnl_pf;
            ProgressBar progressBar;
            TextView chnl_next_play;
        }
    }

}
