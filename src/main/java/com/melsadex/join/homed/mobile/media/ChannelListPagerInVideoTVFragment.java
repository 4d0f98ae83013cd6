/*
 * Shows a paged list of channels for one label, fetched from the server's program list API 200
 * entries at a time and drawn by ChannelAdapter inside a MergeAdapter. Page 1 is requested by
 * initData, by pull-to-refresh, or by the retry handlers of the empty-state page. Later pages are
 * requested when a scroll comes to rest at the bottom. The shared fields nextIndex, noMore,
 * isRefresh and status decide whether a response replaces or extends the list and whether another
 * page may be requested. A handler rebinds the rows every two minutes while the fragment is
 * resumed.
 */
package com.melsadex.join.homed.mobile.media;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.google.gson.JsonSyntaxException;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.helper.NetWorkUtils;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.utils.Utils;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.widget.HFreeListView;
import com.melsadex.join.mobile.application.MobileApplication;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHTFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class ChannelListPagerInVideoTVFragment extends BaseChannelFragment {
    private static final String TAG = "ChannelListPagerInVideoTVFragment";

    /**
     * Values for status. Only LOADCOMPLETE lets the scroll listener request another page, so a
     * LOADING, LOADERROR or NODATA state blocks paging until a reload from page 1 sets it back.
     */
    private static final int LOADING = 1; // 正在加载
    private static final int LOADCOMPLETE = 2; // 加载完毕
    private static final int LOADERROR = 3; // 分页加载出错！
    private static final int NODATA = 4;
    /**
     * Message code for the periodic rebind; SEND_MESSGE_DELAY is 2 * 60 * 1000 = 120000 ms, two
     * minutes.
     */
    private static final int SEND_MESSAGE = 1;
    private static final int SEND_MESSGE_DELAY = 2 * 60 * 1000;
    /**
     * Kinds of empty view passed to showEmptyView; each one selects a different image and message.
     */
    private static final int TYPE_SERVER_RETURN_FALSE = 0;
    private static final int TYPE_SERVER_EXCEPTION = 1;
    private static final int TYPE_NO_DATA = 2;


    /**
     * Page size sent as pagenum. A response shorter than this is taken as the last page, counted
     * before hidden or non-favorite items are filtered out.
     */
    private static final int ONE_PAGE_COUNT = 200;
    /**
     * Read from the arguments in onCreateView and sent with every request; the value 0 also limits
     * the list to favorite channels.
     */
    private int label = 0;
    private View progress;
    /**
     * Page number for the next request, starting at 1 and advanced only after a non-empty page.
     * The response callback reads it to tell a first page from a later one.
     */
    private int nextIndex = 1;
    /**
     * Set by pull-to-refresh so the response clears the adapter first, and cleared after every
     * response, including failures.
     */
    boolean isRefresh = false;
    /**
     * Once true, the scroll listener stops paging; only a reload from page 1 clears it.
     */
    boolean noMore = false;

    private PtrFrameLayout ptrHomedFrameLayout;
    private MergeAdapter mergeAdapter;
    private PageStateLayout page_state;
    HFreeListView mListView;
    private View footView;
    private TextView footViewText;
    private Handler updateHandler;
    private int status = 0;

    private OnChannelItemClickListener onChannelItemClickListener;

    private ChannelAdapter adapter;

    public void setOnChannelItemClickListener(OnChannelItemClickListener onChannelItemClickListener) {
        this.onChannelItemClickListener = onChannelItemClickListener;
    }

    /**
     * The label is stored as a Serializable and unboxed in onCreateView. A fragment built without
     * this factory has no arguments, and onCreateView would fail.
     */
    public static ChannelListPagerInVideoTVFragment createFragment(int label) {
        ChannelListPagerInVideoTVFragment fragment = new ChannelListPagerInVideoTVFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("label", label);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        label = (Integer) getArguments().getSerializable("label");
        initUIForProgram(view);
        initHandler();
        // Starts the two-minute rebind cycle; each handled message schedules the next one.
        updateHandler.sendEmptyMessageDelayed(SEND_MESSAGE, SEND_MESSGE_DELAY);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (updateHandler != null) {
            // handleMessage only reschedules itself, so removing the pending message ends the
            // cycle while the fragment is paused.
            updateHandler.removeMessages(SEND_MESSAGE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (updateHandler != null) {
            // Restarts the cycle that onPause stopped.
            updateHandler.sendEmptyMessageDelayed(SEND_MESSAGE, SEND_MESSGE_DELAY);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != updateHandler) {
            updateHandler.removeCallbacks(null);
        }
        // With the handler nulled, later onPause and onResume calls skip their scheduling.
        updateHandler = null;
    }

    @Override
    protected void prepareFetchData(boolean forceUpdate) {
        // The forceUpdate argument is ignored; the base class always receives false.
        super.prepareFetchData(false);
    }

    private void initUI(View v) {
        mListView = (HFreeListView) v.findViewById(R.id.HFreeListView);
        mListView.setSelector(R.color.transparent);
        mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.transparent)));
        // Rows are separated by a transparent 8 dp gap.
        mListView.setDividerHeight((int) Config.dp2px(8));
        footView = getFootView(mListView);
        footViewText = (TextView) footView.findViewById(R.id.text);
        progress = footView.findViewById(R.id.loading_progress);
        // The footer shows the loading, error and no-more states set by the show* methods.
        mListView.addFooterView(footView, null, true);
        //显示底部View（如加载，no more。。。）时，不显示Divider
        mListView.setFooterDividersEnabled(false);
        ptrHomedFrameLayout = (PtrHTFrameLayout) v.findViewById(R.id.pull_to_fresh_view);
        page_state = (PageStateLayout) v.findViewById(R.id.page_state);

    }

    private void initUIForProgram(View v) {
        initUI(v);
        // A pull reloads from page 1 with isRefresh set, so the first response replaces the
        // current rows.
        ptrHomedFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // The reload starts 300 ms after the pull. refreshComplete runs as soon as the
                // request is issued, so the header closes before the response arrives.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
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
                // A pull starts a refresh only when the list content cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        adapter = new ChannelAdapter(getActivity());
        mergeAdapter = new MergeAdapter();
        // The list is given the MergeAdapter wrapping ChannelAdapter rather than ChannelAdapter
        // itself.
        mergeAdapter.addAdapter(adapter);
        mListView.setAdapter(mergeAdapter);
        // As in ChannelViewPagerFragment: a scroll that comes to rest on the last row loads the
        // next page, once the previous one has completed and while there are more.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Updated on every scroll and read when the scroll comes to rest.
            private boolean mIsEnd = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The status check keeps a second page request from starting while one is still in
                // flight.
                if (scrollState == SCROLL_STATE_IDLE && mIsEnd && !noMore && status == LOADCOMPLETE) {
                    getProgramListData(nextIndex);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the footer row.
                mIsEnd = firstVisibleItem + visibleItemCount >= totalItemCount - 1;
            }
        });
    }

    private void initHandler() {

        // Created on the main thread in onCreateView, so messages are handled on the main thread.
        updateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what != SEND_MESSAGE)
                    return;

                if (adapter != null) {
                    // Rebinding makes getBucketElement run again for the visible rows, recomputing
                    // their text and images.
                    adapter.notifyDataSetChanged();
                }
                // Schedules the next tick, keeping the cycle running until the message is removed.
                sendEmptyMessageDelayed(SEND_MESSAGE, SEND_MESSGE_DELAY);

            }
        };


    }

    /**
     * 功能: 获取节目列表
     *
     * @param startIndex 请求的页码
     */
    private void getProgramListData(final int startIndex) {
        // Sets status to LOADING before the request, which blocks the scroll listener until the
        // response changes it.
        showLoading();
        String url = Config.SERVER_SLAVE + "homed/program/get_list";
        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        params.put("sdsize", "246x138");
        params.put("hdsize", "246x138");
        params.put("vodsize", "246x138");
        params.put("appsize", "246x138");
        params.put("livesize", "246x138");
        params.put("musicsize", "246x138");
        // pageidx is 1-based and pagenum is ONE_PAGE_COUNT, so page 2 asks for items 201 to 400.
        params.put("pageidx", "" + startIndex);
        params.put("pagenum", ONE_PAGE_COUNT + "");
        params.put("label", label + "");
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate,
                url, params, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String content) {
                        // A null body is treated as a server exception: on page 1 the empty view
                        // checks the network, and on later pages the footer shows an error.
                        if (content != null) {
                            Gson gson = new GsonBuilder().create();
                            ProgramListObject response;
                            try {
                                // A body that cannot be parsed becomes null and follows the same
                                // path as a non-zero ret.
                                response = gson.fromJson(content, ProgramListObject.class);
                            } catch (JsonSyntaxException e) {
                                response = null;
                            }
                            // An unreadable body or a non-zero ret means the server refused the
                            // request, and paging stops.
                            if (response == null || response.getRet() != 0) {
                                // nextIndex still equals the requested page here, because it only
                                // advances after a successful page.
                                if (nextIndex == 1) {
                                    showEmptyView(TYPE_SERVER_RETURN_FALSE);

                                } else {
                                    showLoadError();
                                }
                                noMore = true;
                            } else {
                                // The condition reduces to a non-null, non-empty list.
                                if (response.getList() != null && !(response.getList() != null && response.getList().size() == 0)) {
                                    List<ProgramListObject.ProgramListItem> mProgramList = response.getList();
                                    // For example, if 200 items arrive and 150 are hidden, only 50
                                    // are shown, but noMore stays false and the next page is still
                                    // requested.
                                    if (mProgramList.size() < ONE_PAGE_COUNT) {
                                        noMore = true;
                                    }

                                    // Items are collected first and removed together, because
                                    // removing from the list while iterating over it would throw.
                                    // An item that is both hidden and not a favorite is added
                                    // twice, which removeAll handles.
                                    List<ProgramListObject.ProgramListItem> mdeleteList = new ArrayList<ProgramListObject.ProgramListItem>();
                                    for (ProgramListObject.ProgramListItem item : mProgramList) {
                                        if (item.getIs_hide() != 0) {
                                            mdeleteList.add(item);
                                        }
                                    }
                                    //针对收藏频道只显示 收藏状态为真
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
                                    // The first page replaces the adapter contents and later pages
                                    // append to them.
                                    if (nextIndex == 1) {
                                        adapter.clear();
                                        adapter.setItems(mProgramList);
                                    } else {
                                        adapter.addItems(mProgramList);
                                        adapter.notifyDataSetChanged();
                                    }
                                    // Advances only after a non-empty page, so a failed or empty
                                    // page leaves the next request at the same index.
                                    nextIndex++;
                                    if (noMore) {
                                        showNoMore();
                                    } else {
                                        showLoadComplete();
                                    }
                                } else {
                                    // An empty first page shows the no-data view; an empty later
                                    // page only ends paging.
                                    if (nextIndex == 1) {
                                        showEmptyView(TYPE_NO_DATA);
                                    } else {
                                        showNoMore();
                                    }
                                    noMore = true;
                                }
                            }
                        } else {
                            if (nextIndex == 1) {
                                showEmptyView(TYPE_SERVER_EXCEPTION);
                            } else {
                                showLoadError();
                            }
                            noMore = true;
                        }
                        // Cleared after every response, so a failed refresh does not carry over to
                        // the next page.
                        isRefresh = false;
                    }
                });
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        // Inflated with no parent, so layout parameters from the root element are not applied.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.frag_channel_page, null, false);
        return view;
    }

    /**
     * Starts from page 1 with status LOADCOMPLETE and noMore cleared, so paging can continue after
     * this first load.
     */
    @Override
    public void initData() {
        noMore = false;
        nextIndex = 1;
        status = LOADCOMPLETE;
        getProgramListData(1);
    }

    private void showLoading() {
        status = LOADING;
        footView.setVisibility(View.VISIBLE);
        progress.setVisibility(View.VISIBLE);
        footViewText.setVisibility(View.VISIBLE);
        // getResources needs the fragment to be attached, and a response can arrive after it has
        // been detached.
        if (null != footViewText && isAdded()) {
            footViewText.setText(getResources().getString(
                    R.string.loading_data));
        }

    }

    /**
     * Sets LOADCOMPLETE so the scroll listener may request the next page, and hides the footer
     * while no request is running.
     */
    private void showLoadComplete() {
        status = LOADCOMPLETE;
        if (null != footViewText && isAdded()) {
            footViewText.setText(getResources().getString(
                    R.string.load_data_complete));
        }

        footView.setVisibility(View.GONE);
    }

    /**
     * Leaves the footer visible with the error text; with status LOADERROR and noMore set, paging
     * stays stopped until a reload.
     */
    private void showLoadError() {
        status = LOADERROR;
        progress.setVisibility(View.GONE);
        if (null != footViewText && isAdded()) {
            footViewText.setText(getResources().getString(
                    R.string.load_data_error));
        }

    }

    /**
     * The footer stays visible, but its text is INVISIBLE, so the row keeps its space without
     * showing a message.
     */
    private void showNoMore() {
        status = NODATA;
        progress.setVisibility(View.GONE);
        footViewText.setVisibility(View.INVISIBLE);
        if (null != footViewText && isAdded()) {
            footViewText
                    .setText(getResources().getString(R.string.load_data_nomore));
        }
    }


    /**
     * Hides the whole pull-to-refresh list behind page_state and clears isDataInitiated, which is
     * inherited from the base class.
     */
    private void showEmptyView(int type) {
        isDataInitiated = false;
        ptrHomedFrameLayout.setVisibility(View.GONE);

        if (type == TYPE_SERVER_RETURN_FALSE) {
            page_state
                    .setResources(R.drawable.image_server_return_false,
                            getResources().getString(R.string.server_retrun_false),
                            true)
                    .show();
        } else if (type == TYPE_NO_DATA) {
            page_state
                    .setResources(R.drawable.image_no_data,
                            getResources().getString(R.string.channel_no_data),
                            false)
                    .show();
        } else {
            // For a null response, the message depends on the network: network type 0 shows a
            // disconnected message, Utils.checkInternet() returning true shows a service error,
            // and anything else shows a disabled-network message.
            if (NetWorkUtils.getNetWorkType(getActivity()) == 0) {
                page_state
                        .setResources(R.drawable.image_network_not_connection,
                                getResources().getString(R.string.network_disconnection),
                                true)
                        .show();
            } else if (Utils.checkInternet()) {
                page_state
                        .setResources(R.drawable.image_service_exception,
                                getResources().getString(R.string.service_exception),
                                true)
                        .show();
            } else {
                page_state
                        .setResources(R.drawable.image_network_disable,
                                getResources().getString(R.string.network_disable),
                                true)
                        .show();
            }
        }

        // The refresh callback and a tap on the page both reset paging, show the list again and
        // reload page 1.
        page_state.setRefreshListener(new PageStateLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                noMore = false;
                nextIndex = 1;
                status = LOADCOMPLETE;
                ptrHomedFrameLayout.setVisibility(View.VISIBLE);
                page_state.setVisibility(View.GONE);
                getProgramListData(nextIndex);
            }
        });

        page_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                noMore = false;
                nextIndex = 1;
                status = LOADCOMPLETE;
                ptrHomedFrameLayout.setVisibility(View.VISIBLE);
                page_state.setVisibility(View.GONE);
                getProgramListData(nextIndex);
            }
        });

    }

    /**
     * Binds each ProgramListItem to a channel row. The second argument to the base constructor is
     * 1.
     */
    class ChannelAdapter extends BucketListAdapter<ProgramListObject.ProgramListItem> {

        public ChannelAdapter(Activity ctx) {
            super(ctx, 1);
        }

        @Override
        protected View getBucketElement(View convertView, int position, final ProgramListObject.ProgramListItem currentElement, ViewGroup parent) {
            final MyView myView;
            // A recycled row reuses the views cached in its tag instead of looking them up again.
            if (convertView == null) {
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_channel_in_videotv, parent, false);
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

            // vip_text is shown when is_purchased is 0 and hidden otherwise.
            if (currentElement.getIs_purchased() == 0) {
                myView.vip_text.setVisibility(View.VISIBLE);
            } else {
                myView.vip_text.setVisibility(View.GONE);
            }

            // A new listener is made on each bind and captures currentElement, so a recycled row
            // reports the item it currently shows. The item's id and name are passed as linkcode
            // and title.
            final View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onChannelItemClickListener != null) {
                        onChannelItemClickListener.onItemClick(currentElement.getId(), currentElement.getName());
                    }
                }
            };
            convertView.setOnClickListener(listener);

            // The poster URL is chosen by Config.CHANNEL_POSTER_SIZE from the item's poster list,
            // which this code expects to be non-null.
            String url = currentElement.getPoster_list().getPostUrlBySize(Config.CHANNEL_POSTER_SIZE);
            if (!TextUtils.isEmpty(url)) {
                // The load is tied to this fragment's lifecycle and falls back to bg_item on
                // error. DiskCacheStrategy.SOURCE caches the downloaded original.
                Glide.with(ChannelListPagerInVideoTVFragment.this).load(url).error(R.drawable.bg_item).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(myView.img);
                myView.url = url;
            } else {
                // Clearing cancels any pending load into this recycled ImageView, so an earlier
                // item's poster cannot appear after the image is blanked.
                Glide.clear(myView.img);
                myView.img.setImageDrawable(null);
                myView.url = "";
            }

            myView.chnl_name.setText(currentElement.getName());

            // Placeholder text, replaced by the start time and name of the first pf info entry
            // when one exists.
            myView.chnl_pf.setText("无节目信息");
            if (currentElement.getPf_info() != null && currentElement.getPf_info().size() > 0) {
                String startTime = TimeHelper.getTimeString_e(currentElement.getPf_info().get(0).getStart_time());
                myView.chnl_pf.setText(startTime + " " + currentElement.getPf_info().get(0).getName());
            }

            // The next-program line uses the second pf info entry and keeps the placeholder when
            // fewer than two entries exist.
            myView.chnl_next_play.setText("无节目信息");
            if (currentElement.getPf_info() != null && currentElement.getPf_info().size() > 1) {
                String startTime = TimeHelper.getTimeString_e(currentElement.getPf_info().get(1).getStart_time());
                myView.chnl_next_play.setText(startTime + " " + currentElement.getPf_info().get(1).getName());
            }

            return convertView;
        }

        /**
         * View holder stored in each row's tag; url records the poster last requested for the row,
         * or "" when it has none.
         */
        class MyView {
            TextView chnl_name;
            TextView chnl_pf;
            TextView chnl_next_play;
            ImageView chnl_pficon;
            ImageView img;
            TextView vip_text;
            ProgressBar progressBar;
            String url = "";

        }
    }

    /**
     * Receives the id and name of the tapped channel row.
     */
    public interface OnChannelItemClickListener {
        void onItemClick(String linkcode, String titile);
    }
}
