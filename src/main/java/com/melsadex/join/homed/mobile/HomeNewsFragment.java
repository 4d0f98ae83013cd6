/*
 * Shows a paged list of news programs in a RecyclerView under a toolbar, with pull-to-refresh and
 * a page-state layout for loading and error views. initData takes the type node for the news label
 * from MobileApplication, and getData then asks for 20 programs per page under that node's id.
 * Page 1 replaces the adapter's rows, and later pages, asked for by the endless-scroll listener,
 * are appended. When the application has no type tree yet, onResume fetches it, stores it and runs
 * initData again. Failures hide the list and let showNoData pick an error view from the server
 * result and network checks.
 */
package com.melsadex.join.homed.mobile;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import cn.ipanel.android.adapter.CommonRecyclerAdapter;
import cn.ipanel.android.adapter.CommonRecyclerViewHolder;
import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.imgcache.SharedImageFetcher;
import cn.ipanel.android.recyclerview.EndlessRecyclerOnScrollListener;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.helper.NetWorkUtils;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;
import com.melsadex.join.homed.mobile.utils.ProgramTypeDispatch;
import com.melsadex.join.homed.mobile.utils.Utils;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.utils.ToastUtils;
import com.melsadex.join.mobile.application.MobileApplication;
import com.tencent.mm.opensdk.utils.Log;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHTFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

public class HomeNewsFragment extends BaseToolBarFragment{

    private final String TAG = HomeNewsFragment.class.getSimpleName();
    @BindView(R.id.pull_to_fresh_view)
    PtrHTFrameLayout ptrHTFrameLayout;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    CommonRecyclerAdapter commonRecyclerAdapter;
    /**
     * The key that selects this fragment's type node from the application's type tree.
     */
    private final int LABELPOSITION = Config.LABEL_NEWS;
    private int pageIndex = 1;
    /**
     * The listener starts counting at page 1 and calls onLoadNextPage with the next page number as
     * the list nears its end, so each call appends one more page through getData.
     */
    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener(1) {
        @Override
        public void onLoadNextPage(int page) {
            super.onLoadNextPage(page);
            Log.i(TAG, "page:  " + page);
            getData(page);
        }
    };
    @BindView(R.id.newtitle1)
    View title;
    @BindView(R.id.page_state)
    PageStateLayout page_state;
    /**
     * The node whose id is both the list query and the label sent on click; null means there is
     * nothing to load yet.
     */
    TypeListObject.TypeChildren mTypeChildren;

    @Override
    protected int getLayout() {
        return R.layout.fragment_homenews;
    }

    @Override
    protected void initData() {
        super.initData();
        Log.i(TAG, "  initData  ");
        setTitleText("新闻资讯");
        // Returns null while the type tree is not loaded; onResume then fetches it and calls back
        // here.
        mTypeChildren=MobileApplication.getTypeChildrenByLabelPosition(LABELPOSITION);
        if(mTypeChildren != null){
            showLoadingDialog();
            // Shows the pull-to-refresh container again, because showNoData hides it.
            hideNetwordDisable();
            getData(1);
        }else{
            showNoData(TYPE_NO_DATA);
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter starts with an empty list, and only getData fills it.
        recyclerView.setAdapter(
                 commonRecyclerAdapter = new CommonRecyclerAdapter<ProgramListObject.ProgramListItem>(mContext, new ArrayList<ProgramListObject.ProgramListItem>(), R.layout.list_item_program_rimage) {
                    @Override
                    protected void bindData(CommonRecyclerViewHolder holder, final ProgramListObject.ProgramListItem data) {
                        ImageView poster = (ImageView) holder.getView(R.id.poster);
                        // The image loads only when a 246x138 poster URL exists. Otherwise the
                        // ImageView is cleared.
                        if (!TextUtils.isEmpty(data.getPoster_list().getPostUrl("246x138"))) {
                            SharedImageFetcher.getSharedFetcher(HomeNewsFragment.this.mContext).loadImage(data.getPoster_list().getPostUrl("246x138"), poster);
                        } else {
                            poster.setImageDrawable(null);
                        }
                        // Only the poster, the description and possibly the subject flag stay
                        // visible; the description is the name with all whitespace removed, e.g.
                        // "Evening News" becomes "EveningNews", or placeholder text when the name
                        // is empty, and the flag shows only for items of type 21.
                        holder.setVisibility(R.id.score,View.GONE)
                                .setVisibility(R.id.name,View.GONE)
                                .setVisibility(R.id.play_times,View.GONE)
                                .setVisibility(R.id.program_source,View.GONE)
                                .setVisibility(R.id.comment_count,View.GONE)
                                .setVisibility(R.id.play_icon,View.GONE)
                                .setText(R.id.desc,TextUtils.isEmpty(data.getName())?"暂无简介": data.getName().replaceAll("\\s",""))
                                .setVisibility(R.id.subject_flag, data.getType()==21?View.VISIBLE:View.GONE);
                        holder.setViewClickListener(R.id.view, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dispatcher gets the item's type, id and series id plus the
                                // node id as a string label; its tip callback opens the login
                                // dialog only for login tips, and other tips are ignored.
                                new ProgramTypeDispatch.Builder(HomeNewsFragment.this.getContext(), data.getType(), data.getId())
                                        .setActionParam(13L)
                                        .setLabelParam(""+mTypeChildren.getId())
                                        .setSeriesId(data.getSeries_id())
                                        .setOnTipCallBack(new ProgramTypeDispatch.OnTipCallBack() {
                                            @Override
                                            public void showTip(int type, boolean isLoginTip) {
                                                if (isLoginTip) {
                                                    showLoginDialog();
                                                }
                                            }
                                        }).build().start();

                            }
                        });

                    }
                });

    }

    @Override
    protected void initEvent() {
        super.initEvent();
        // INVISIBLE hides the back button but keeps its space in the toolbar.
        mTitleBackLayout.setVisibility(View.INVISIBLE);
        page_state.setRefreshListener(new PageStateLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
        ptrHTFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Lets a pull start only when the content is already scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // After 1800 ms page 1 is reloaded, and the refresh header closes straight away
                // without waiting for the response.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getData(1);
                        ptrHTFrameLayout.refreshComplete();
                    }
                }, 1800);
            }
        });
        recyclerView.addOnScrollListener(mOnScrollListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetches the type tree only when the application holds no root.
        if(MobileApplication.sApp.root ==null){
            getTypeData();
        }

    }

    private void getTypeData() {
        showLoadingDialog();
        // Success needs a non-null response whose ret is "0" and a non-empty type list; the first
        // element becomes the application's root.
        APIManager.getInstance().getProgramTypeList("0", new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    Gson gson = new GsonBuilder().create();
                    TypeListObject typeTree = gson.fromJson(response, TypeListObject.class);
                    if (typeTree != null && "0".equals(typeTree.getRet())) {
                        if (typeTree.getType_list() != null && typeTree.getType_list().size() > 0) {
                            TypeListObject.TypeChildren root = typeTree.getType_list().get(0);
                            MobileApplication.setTypeData(root);
                            // initData reads the same node again and then calls getData(1).
                            mTypeChildren=MobileApplication.getTypeChildrenByLabelPosition(LABELPOSITION);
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

    private void getData(final int page) {
        // Every call, whether from a reload or from scrolling, goes through here, so page 1 always
        // means a full replace.
        pageIndex = page;
        // With no node no request is made; the loading view is just closed.
        if(mTypeChildren == null){
            hideLoadingDialog();
            return;
        }
        // A reload resets the scroll listener's page count, so the next scroll load follows page 1
        // again.
        if (page == 1) {
            mOnScrollListener.setCurrentPage(page);
        }
        APIManager.getInstance().getProgramList("" + mTypeChildren.getId(), page, 20, null, null, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    Gson gson = new Gson();
                    ProgramListObject response_all = gson.fromJson(response, ProgramListObject.class);

                    // A null list on page 1 shows the server-false view and returns early, since
                    // showNoData closes the loading view itself; on a later page the rows stay as
                    // they are.
                    if (response_all == null || response_all.getList() == null) {
                        if (page == 1) {
                            showNoData(TYPE_SERVER_RETURN_FALSE);
                            return;
                        }
                    } else if (page == 1) {
                        commonRecyclerAdapter.setDatas(response_all.getList());
                    } else if (response_all.getList() != null && response_all.getList().size() > 0) {
                        commonRecyclerAdapter.addDatas(response_all.getList());
                    }
                } else {
                    // A null response clears the list whatever page was asked for.
                    commonRecyclerAdapter.setDatas(new ArrayList<ProgramListObject.ProgramListItem>());
                }
                hideLoadingDialog();
            }
        });
    }

    private void hideNetwordDisable() {
        ptrHTFrameLayout.setVisibility(View.VISIBLE);

    }

    private static final int TYPE_SERVER_RETURN_FALSE = 0;
    private static final int TYPE_SERVER_EXCEPTION = 1;
    private static final int TYPE_NO_DATA= 2;

    private void showNoData(int noDataType) {
        // Closes the loading view first, so every caller can leave that to this method.
        hideLoadingDialogDelayed(); //隐藏dialog

        ptrHTFrameLayout.setVisibility(View.GONE);

        // Server false shows its own image, server exception only hides the list, and any other
        // value runs the network checks.
        switch (noDataType) {
            case TYPE_SERVER_RETURN_FALSE:
                page_state.setResources(R.drawable.image_server_return_false,getResources().getString(R.string.server_retrun_false),true).show();
                return;
            case TYPE_SERVER_EXCEPTION:
                return;
            default:
                // Network type 0 is paired with the not-connected view; otherwise checkInternet
                // decides between the service-exception view and the network-disable view.
                if (NetWorkUtils.getNetWorkType(getActivity()) == 0) {
                    page_state.setResources(R.drawable.image_network_not_connection,getResources().getString(R.string.network_disconnection), true).show();
                    // Each of the two flags lets its toast show once per fragment instance, while
                    // the page-state view shows every time.
                    if (isFirstNoticeNetworkDisconnection) {
                        ToastUtils.toastShow(mContext, getResources().getString(R.string.network_disconnection));
                        isFirstNoticeNetworkDisconnection = false;
                    }
                } else {
                    if (Utils.checkInternet()) {
                        Log.d(TAG, "connect baidu.com success,but unable connect homed server");
                        page_state.setResources(R.drawable.image_service_exception, getResources().getString(R.string.service_exception),true).show();
                    } else {
                        page_state.setResources(R.drawable.image_network_disable, getResources().getString(R.string.network_disable),true).show();
                        if (isFirstNoticeNetworkDisable) {
                            ToastUtils.toastShow(mContext, getResources().getString(R.string.network_disable));
                            isFirstNoticeNetworkDisable = false;
                        }
                    }
                }
                return;
        }

    }

    /**
     * These wrappers route every loading change through the page-state layout.
     */
    protected void showLoadingDialog() {
        page_state.showLoadingView();
    }

    protected void hideLoadingDialog() {
        page_state.loadingComplete();
    }

    protected void hideLoadingDialogDelayed() {
        page_state.loadingComplete();
    }

    private boolean isFirstNoticeNetworkDisconnection = true;//第一次打开"网络未连接"界面时,显示一下Toast,以后不再显示
    private boolean isFirstNoticeNetworkDisable = true;//第一次打开"网络不可用"界面时,显示一下Toast,以后不再显示

}
