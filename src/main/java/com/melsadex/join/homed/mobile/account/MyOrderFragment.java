/*
 * Shows the user's orders in a two-page tab pager, with a loading view and an empty-state view.
 * OrderPagerAdapter builds each page as a pull-to-refresh list and starts a refresh at once, and
 * that refresh runs getData. getData requests the order list, parses it with Gson into mBuyList,
 * and either binds the items through a new BuyAdapter or shows the nodata view. Both pages call
 * the same getData and share mBuyList, buyAdapter, loadingView and nodata. The response callback
 * relies on loadingView and nodata, which initViews assigns.
 */
package com.melsadex.join.homed.mobile.account;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.melsadex.join.homed.entity.OrderRecordListObject;
import com.melsadex.join.homed.font.Icon;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.widget.GifView;
import com.melsadex.join.homed.widget.TabPageIndicator;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class MyOrderFragment extends BaseToolBarFragment {
    String TAG = "MyOrderFragment";

    TabPageIndicator indicator;
    ViewPager pager;
    BuyAdapter buyAdapter;
    /**
     * Holds the items of the latest response. It is cleared at the start of every response, so
     * after a failed or empty load it is empty.
     */
    private List<OrderRecordListObject.OrderRecordInfo> mBuyList = new ArrayList<>();
    GifView loadingView;
    TextView nodata;
    /**
     * Tab titles. Their count (two) is the page count in getCount, and getPageTitle indexes into
     * this list by position.
     */
    ArrayList<String> names = new ArrayList<String>() {
        {
            add("已买的宝贝");
            add("卖出的宝贝");
        }
    };

    @Override
    protected int getLayout() {
        return R.layout.fragment_myorder;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        indicator = (TabPageIndicator) rootView.findViewById(R.id.order_indicator);
        pager = (ViewPager) rootView.findViewById(R.id.order_pager);

        pager.setAdapter(new OrderPagerAdapter());
        indicator.setViewPager(pager);
        loadingView = rootView.findViewById(R.id.loadingview);
        // The loading view stays visible and nodata stays hidden until the first response arrives
        // and getData switches them.
        loadingView.setVisibility(View.VISIBLE);
        setTitleText("我的订单");

        nodata = rootView.findViewById(R.id.nodata);
        nodata.setVisibility(View.GONE);
    }

    public class OrderPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View pager = LayoutInflater.from(getActivity()).inflate(R.layout.layout_order_pager, container, false);

            final PtrClassicFrameLayout classicFrameLayout = pager.findViewById(R.id.refresh_view);
            final ListView listview = pager.findViewById(R.id.listview);
            listview.setDivider(getResources().getDrawable(R.drawable.list_divider));   //灰分割线
            // The list is given full width and content height inside the refresh layout.
            listview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            classicFrameLayout.setPtrHandler(new PtrHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                    getData(listview, ptrFrameLayout);
                }

                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view1) {
                    // Delegates to the library's default test, so a pull starts a refresh only
                    // when the list content can be pulled down, i.e. it is not scrolled away from
                    // its top.
                    return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, view, view1);
                }
            });

            // Fires onRefreshBegin without a user pull, so each page loads as soon as it is
            // created, including when it is re-created after destroyItem.
            classicFrameLayout.autoRefresh();

            container.addView(pager);

            return pager;
        }

        @Override
        public int getCount() {
            return names.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the inflated view as its key, so an identity check is enough
            // to match a view to its page.
            return arg0 == arg1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return names.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view; the pager calls instantiateItem again when the page comes
            // back.
            container.removeView((View) object);
        }
    }

    /**
     * Loads the order list for one page and switches that page between list, empty and loading
     * states when the response arrives.
     */
    private void getData(final ListView listview, final PtrFrameLayout ptrFrameLayout) {
        APIManager.getInstance().getFeeOrderList(3, 500, 1,
                new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String content) {
                        // Clearing first means a parse failure or an empty list leaves no stale
                        // items behind.
                        mBuyList.clear();
                        // The refresh header is finished before any parsing, so it retracts on
                        // success, bad JSON and empty results alike.
                        ptrFrameLayout.refreshComplete();
                        Gson gson = new Gson();
                        OrderRecordListObject responseObject;
                        try {
                            // Malformed JSON is caught and turned into null. Gson also returns
                            // null for null or empty content, so all of these end in the
                            // empty-state branch.
                            responseObject = gson.fromJson(content, OrderRecordListObject.class);
                        } catch (JsonParseException e) {
                            responseObject = null;
                        }
                        // The list is shown only when the parse succeeded and the order list is
                        // present and non-empty; otherwise the nodata view replaces it.
                        if (responseObject != null && responseObject.getOrderInfoList() != null && responseObject.getOrderInfoList().size() > 0) {
                            for (OrderRecordListObject.OrderRecordInfo item : responseObject.getOrderInfoList()) {
                                mBuyList.add(item);
                            }
                            if (listview != null && mBuyList != null && mBuyList.size() > 0) {
                                nodata.setVisibility(View.GONE);
                                listview.setVisibility(View.VISIBLE);

                                // A fresh adapter is built on its own empty ArrayList and then
                                // filled by setList. The adapter therefore holds copies of the
                                // items, and a later mBuyList.clear() does not empty rows already
                                // on screen.
                                listview.setAdapter(buyAdapter = new BuyAdapter(getActivity(), 0, new ArrayList<OrderRecordListObject.OrderRecordInfo>()));
                                buyAdapter.setList(mBuyList);

                                loadingView.setVisibility(View.GONE);
                            } else {
                                loadingView.setVisibility(View.GONE);
                                listview.setVisibility(View.GONE);
                                nodata.setVisibility(View.VISIBLE);
                            }
                        } else {
                            loadingView.setVisibility(View.GONE);
                            listview.setVisibility(View.GONE);
                            nodata.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    public class BuyAdapter extends ArrayAdapter<OrderRecordListObject.OrderRecordInfo> {

        /**
         * The resource argument is ignored and 0 is always passed to super, because getView
         * inflates its own row layout.
         */
        public BuyAdapter(Context context, int resource, List<OrderRecordListObject.OrderRecordInfo> objects) {
            super(context, 0, objects);
        }

        /**
         * Replaces the adapter's contents with the given list's items and tells the list view to
         * redraw.
         */
        public void setList(List<OrderRecordListObject.OrderRecordInfo> list) {
            clear();
            addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyViewHolder holder;

            if (convertView == null) {
                holder = new MyViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_buy, parent, false);
                convertView.setTag(holder);
            } else {
                holder = (MyViewHolder) convertView.getTag();
            }

            OrderRecordListObject.OrderRecordInfo item = getItem(position);

            holder.img = convertView.findViewById(R.id.img);
            holder.object = convertView.findViewById(R.id.object);
            holder.price = convertView.findViewById(R.id.price);
            holder.desc = convertView.findViewById(R.id.desc);

            holder.num = convertView.findViewById(R.id.num);
            holder.status = convertView.findViewById(R.id.status);
            holder.total = convertView.findViewById(R.id.total);
            holder.icon_msg = convertView.findViewById(R.id.icon_msg);
            holder.scan_judgement = convertView.findViewById(R.id.scan_judgement);
            holder.delete = convertView.findViewById(R.id.delete);

            // The typeface is applied to the message icon on every bind, not only when the row is
            // first inflated.
            Icon.applyTypeface(holder.icon_msg);

            return convertView;
        }

        /**
         * Row child views, kept in the row's tag so a recycled row carries its own holder.
         */
        private class MyViewHolder {
            ImageView img;
            TextView object, price, desc;
            TextView num, status, total;
            TextView icon_msg, scan_judgement, delete;
        }
    }
}
