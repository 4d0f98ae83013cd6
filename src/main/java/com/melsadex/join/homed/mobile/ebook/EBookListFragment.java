/*
 * Builds a tabbed grid of ebooks from three chained service requests. initData sets the title and
 * calls getColumnData, which lists content providers and takes the id of the one whose name
 * matches that title. getCategories then fetches that provider's categories and installs a
 * BoolColumnPager, one page per category, with the indicator attached. When the pager creates a
 * page, it builds a three-column grid with pull-to-refresh and fills it through getBookList;
 * tapping a book opens EBookDetailActivity with its id. The category and book requests ask only
 * for page 1 with up to 100 rows.
 */
package com.melsadex.join.homed.mobile.ebook;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import cn.ipanel.android.adapter.CommonRecyclerAdapter;
import cn.ipanel.android.adapter.CommonRecyclerViewHolder;
import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.http.RequestParams;

import com.google.gson.Gson;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;
import com.melsadex.join.homed.mobile.ebook.adapter.ColumnPager;
import com.melsadex.join.homed.mobile.ebook.bean.EBookCategoryObj;
import com.melsadex.join.homed.mobile.ebook.bean.EBookListObj;
import com.melsadex.join.homed.mobile.ebook.bean.EColumnListObj;
import com.melsadex.join.homed.utils.ImageLoader;
import com.melsadex.join.homed.widget.UnderLinePageIndicator;
import com.melsadex.join.mobile.application.MobileApplication;
import com.sina.weibo.sdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class EBookListFragment extends BaseToolBarFragment {

    @BindView(R.id.home_pager)
    ViewPager homePager;
    @BindView(R.id.indicator)
    UnderLinePageIndicator indicator;
    @BindView(R.id.newtitle1)
    FrameLayout newtitle1;
    @BindView(R.id.spite_line)
    View spiteLine;
    @BindView(R.id.title_back_image)
    ImageView titleBackImage;
    @BindView(R.id.title_text)
    TextView titleText;
    private final String TAG = EBookListFragment.class.getSimpleName();

    @Override
    protected int getLayout() {
        return R.layout.fragment_homeebooklist;
    }

    @Override
    protected void initData() {
        super.initData();
        setTitleText("新华书店");
        // INVISIBLE hides the back layout but keeps its space in the toolbar.
        mTitleBackLayout.setVisibility(View.INVISIBLE);
        getColumnData();
    }

    private void getColumnData() {
        String url = EBookConstant.BASE_URL + "ContentProvider/listCps";
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                // default content provider id when the lookup fails
                String cpid = "7";
                // With a null response the default id is kept and the chain still continues.
                if (null != response) {
                    LogUtil.i(TAG, response);
                    Gson gson = new Gson();
                    EColumnListObj obj = gson.fromJson(response, EColumnListObj.class);
                    if (obj.getRows() != null && obj.getRows().size() > 0) {
                        // The loop never breaks, so when several providers carry that name the
                        // last one's id wins.
                        for (EColumnListObj.RowsBean bean : obj.getRows()) {
                            if (!TextUtils.isEmpty(bean.getName()) && bean.getName().equals("新华书店")) {
                                cpid = bean.getId() + "";
                            }
                        }
                    }
                }
                // Runs whether or not a match was found, so categories load for the matched id or
                // the default.
                getCategories(cpid);
            }
        });
    }

    private void getCategories(String id) {
        // For provider id 7 this requests category/listCategorys?cpId=7&page=1&rows=100, so
        // categories past the first 100 are not shown.
        String url = EBookConstant.BASE_URL + "category/listCategorys?cpId=" + id + "&page=1&rows=100";
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                if (null != response) {
                    LogUtil.i(TAG, response);
                    Gson gson = new Gson();
                    EBookCategoryObj obj = gson.fromJson(response, EBookCategoryObj.class);
                    // Each response replaces the pager's adapter; the indicator is attached only
                    // after the adapter is set.
                    homePager.setAdapter(new BoolColumnPager(obj.getRows()));
                    indicator.setViewPager(homePager);
                }
            }
        });
    }

    /**
     * Turns each category row into one page of books; the list is handed to ColumnPager.
     */
    class BoolColumnPager extends ColumnPager<EBookCategoryObj.RowsBean> {

        public BoolColumnPager(List<EBookCategoryObj.RowsBean> titles) {
            super(titles);
        }

        @Override
        public Object createView(ViewGroup container, int position) {
            // Inflated without a parent, so the view is added to the container by hand before
            // being returned.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_recyclerview, null);
            RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
            final SwipeRefreshLayout refreshLayout = view.findViewById(R.id.refreshlayout);
            refreshLayout.setColorSchemeColors(getResources().getColor(Config.currentThemeColorId));
            // Three columns per row.
            GridLayoutManager linearLayoutManager = new GridLayoutManager(container.getContext(), 3);
            linearLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            // getItem returns Object, so the category row is cast back to its bean type.
            final EBookCategoryObj.RowsBean currentElement = (EBookCategoryObj.RowsBean) getItem(position);
            // Starts empty; getBookList fills it, and the refresh listener reuses the same
            // category, adapter and layout to reload the page.
            final MyRecyclerAdapter adapter = new MyRecyclerAdapter(container.getContext(), new ArrayList<EBookListObj.RowsBean>(), R.layout.list_item_book);
            recyclerView.setAdapter(adapter);
            getBookList(currentElement, adapter, refreshLayout);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    getBookList(currentElement, adapter, refreshLayout);
                }
            });
            container.addView(view);
            return view;
        }
    }

    /**
     * Posts the category id with page 1 and 100 rows as request parameters, then replaces the
     * adapter's data with the rows returned.
     */
    private void getBookList(EBookCategoryObj.RowsBean prresetElement, final MyRecyclerAdapter adapter, final SwipeRefreshLayout layout) {
        String url = EBookConstant.BASE_URL + "book/listBooks";
        RequestParams params = new RequestParams();
        params.put("catId", prresetElement.getId() + "");
        params.put("page", "1");
        params.put("rows", "100");
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, params, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                // The spinner is stopped first, so it also stops when the response is null.
                layout.setRefreshing(false);
                if (null != response) {
                    LogUtil.i(TAG, response);
                    Gson gson = new Gson();
                    EBookListObj obj = gson.fromJson(response, EBookListObj.class);
                    // Missing or empty rows clear the grid rather than keeping the previous books;
                    // a null response, by contrast, leaves them in place.
                    if (obj.getRows() != null && obj.getRows().size() > 0) {
                        adapter.setDatas(obj.getRows());
                    } else {
                        adapter.setDatas(new ArrayList<EBookListObj.RowsBean>());
                    }
                }
            }
        });
    }

    class MyRecyclerAdapter extends CommonRecyclerAdapter<EBookListObj.RowsBean> {

        public MyRecyclerAdapter(Context context, List<EBookListObj.RowsBean> datas, int itemLayoutId) {
            super(context, datas, itemLayoutId);
        }

        @Override
        protected void bindData(final CommonRecyclerViewHolder holder, final EBookListObj.RowsBean data) {
            holder.setText(R.id.name, data.getTitle());
            final ImageView imageView = (ImageView) holder.getView(R.id.image);
            // bg_item sits behind the image as its background, showing while the cover is loading
            // or absent.
            imageView.setBackgroundResource(R.drawable.bg_item);
            if (!TextUtils.isEmpty(data.getCoverImageUrl())) {
                ImageLoader.loadImage(data.getCoverImageUrl(), imageView);
            } else {
                imageView.setImageDrawable(null);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The numeric id is turned into the string extra that EBookDetailActivity
                    // reads.
                    EBookDetailActivity.launchIntent(EBookListFragment.this.mContext, data.getId() + "");
                }
            });
        }
    }
}
