/*
 * Fetches up to 300 orders for the current home in one request and shows them in a sectioned list.
 * Each order is grouped by addMapList into dataListMap, and moneyListMap keeps a running total of
 * paid orders (status 1) for each group. Once all orders are grouped, each non-empty group adds a
 * header view built from its total, then a MyAdapter of its orders, both into a single
 * MergeAdapter. Tapping a paid row opens PayHistoryDetailActivity with that order.
 */
package com.melsadex.join.homed.mobile.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.http.RequestParams;
import cn.ipanel.android.widget.MergeAdapter;

import com.google.gson.Gson;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.OrderRecordListObject;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;
import com.melsadex.join.homed.mobile.utils.LogUtils;
import com.melsadex.join.homed.widget.HFreeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayHistoryListActivity extends BaseToolBarActivity {

    private static final String TAG = PayHistoryListActivity.class.getSimpleName();
    /**
     * Group key to the orders in that group; the key is either a two-character slice of the order
     * date or MORE_EARLIER.
     */
    Map<String, List<OrderRecordListObject.OrderRecordInfo>> dataListMap = new HashMap<String, List<OrderRecordListObject.OrderRecordInfo>>();
    /**
     * Group key to the summed amount, in hundredths, of orders with status 1 only; a group with no
     * paid orders has no entry here.
     */
    Map<String, Integer> moneyListMap = new HashMap<String, Integer>();

    MergeAdapter mAdapter;
    HFreeListView mListView;
    TextView tv_nodata;

    /**
     * Labels indexed by order_status; getView rewrites any status outside 0 to 3 to 0 before
     * indexing.
     */
    private final static String[] PAY_RESULT = new String[]{
            "未支付",
            "支付成功",
            "支付失败",
            "支付中"
    };

    /**
     * Key and header text for every order placed before the start of the current year.
     */
    private static final String MORE_EARLIER = "更早";

    @Override
    protected int getLayout() {
        return R.layout.activity_pay_history_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        mListView = (HFreeListView) findViewById(R.id.listview);
        tv_nodata = (TextView) findViewById(R.id.nodata);
        setTitleText("消费记录");
        // The MergeAdapter starts empty; getData's callback appends header views and row adapters
        // to it.
        mListView.setAdapter(mAdapter = new MergeAdapter());
        getData();
    }

    private void getData() {
        // Both maps are emptied so grouping and totals are built only from this response.
        dataListMap.clear();
        moneyListMap.clear();

        String url = Config.SERVER_ACCESS + "feemanager/ordermanager/get_order_list";

        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        params.put("targetid", "" + Config.home_id);
        params.put("targettype", "3");
        params.put("pagenum", "300");//一次请求300条数据
        params.put("pageidx", "1");

        JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache, url, params, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                if (content != null) {
                    LogUtils.i(TAG, "get_order_list:" + content);

                    Gson gson = new Gson();
                    OrderRecordListObject responseObject = gson.fromJson(content, OrderRecordListObject.class);
                    // A null response, a null list or an empty list all leave the screen
                    // unchanged, with no message shown.
                    if (responseObject != null && responseObject.getOrderInfoList() != null
                            && responseObject.getOrderInfoList().size() > 0) {
                        List<OrderRecordListObject.OrderRecordInfo> tempList = responseObject.getOrderInfoList();

                        LogUtils.i(TAG, "tempList.size:" + tempList.size());
                        // Every order is grouped before any header is built, because addHeader
                        // reads the finished totals from moneyListMap.
                        for (OrderRecordListObject.OrderRecordInfo item : tempList) {
                            addMapList(item.getOrder_time(), item);
                        }

                        // The empty view and the list swap visibility only when the current state
                        // differs, so repeated calls do not toggle them back and forth.
                        if (dataListMap == null || dataListMap.size() == 0) {
                            if (mListView.getVisibility() == View.VISIBLE) {
                                tv_nodata.setVisibility(View.VISIBLE);
                                mListView.setVisibility(View.GONE);
                            }
                        } else {
                            LogUtils.i(TAG, "dataListMap.size:" + dataListMap.size());
                            if (mListView.getVisibility() != View.VISIBLE) {
                                tv_nodata.setVisibility(View.GONE);
                                mListView.setVisibility(View.VISIBLE);
                            }

                            // Sections appear in the map's iteration order; each section is a
                            // header view followed by the rows of its group.
                            for (Map.Entry<String, List<OrderRecordListObject.OrderRecordInfo>> entry : dataListMap.entrySet()) {
                                if (entry.getValue() != null && entry.getValue().size() != 0) {
                                    LogUtils.i(TAG, "entry:" + entry.getKey() + "  " + entry.getValue().size());
                                    addHeader(entry.getKey());

                                    LogUtils.i(TAG, "addAdapter");
                                    // The rows get their own adapter over the group's list, so the
                                    // MergeAdapter shows them right after the header just added.
                                    mAdapter.addAdapter(new MyAdapter(PayHistoryListActivity.this, entry.getValue()));
                                    mAdapter.notifyDataSetChanged();

                                } else {
                                    LogUtils.i(TAG, "continue");
                                }
                            }
                            LogUtils.i(TAG, "addAdapter end");
                        }
                    }
                } else
                    Toast.makeText(PayHistoryListActivity.this, "获取套餐信息失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Files one order under its group key and, if the order is paid, adds its sum to that group's
     * total.
     */
    private void addMapList(long orderTime, OrderRecordListObject.OrderRecordInfo item) {
        String key = MORE_EARLIER;
        // Orders at or after the current-year boundary are keyed by characters 4 and 5 of the
        // getDateString_g text, while older orders share MORE_EARLIER.
        if (orderTime >= TimeHelper.getCurrentYearUTC())
            key = TimeHelper.getDateString_g(orderTime).substring(4, 6);

        if (dataListMap.get(key) == null) {
            List<OrderRecordListObject.OrderRecordInfo> list = new ArrayList<OrderRecordListObject.OrderRecordInfo>();
            list.add(item);
            dataListMap.put(key, list);

            // The first order of a group starts the total only if it is paid, so a group whose
            // first order is unpaid gets its total entry later, from its first paid order.
            if (item.getOrder_status() == 1)
                moneyListMap.put(key, item.getSum());
        } else {
            dataListMap.get(key).add(item);

             if (item.getOrder_status() == 1) {
                 // Starting from 0 covers a group whose earlier orders were all unpaid; for
                 // example, paid sums of 1000 and 500 give a total of 1500.
                 int sum = 0;
                 if (moneyListMap.get(key) != null)
                     sum = moneyListMap.get(key);
                 moneyListMap.put(key, sum + item.getSum());
             }
        }

        LogUtils.i(TAG, "key:" + key + "  value.size:" + dataListMap.get(key).size());
    }

    private void addHeader(String time) {
        LogUtils.i(TAG, "addHeader");
        // Headers are added to the MergeAdapter as plain views, not as adapter rows.
        View header = LayoutInflater.from(this).inflate(R.layout.home_header_pay, null, false);
        // Only MORE_EARLIER is shown as-is; any other key gets a suffix appended.
        if (MORE_EARLIER.equals(time)) {
            ((TextView) header.findViewById(R.id.pay_month)).setText(time);
        } else {
            ((TextView) header.findViewById(R.id.pay_month)).setText(time + "月");
        }
        // A group with no paid orders has no total entry, so it shows 0.0; a total of 1500 shows
        // as 15.0.
        int sum = 0;
        if (moneyListMap.get(time) != null){
            sum = moneyListMap.get(time);
        }
        ((TextView) header.findViewById(R.id.pay_price)).setText("消费: ￥" + 1d * sum / 100 + "元");
        mAdapter.addView(header);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Adapter for one group's orders, built with resource id 0 because getView inflates its own
     * row layout.
     */
    class MyAdapter extends ArrayAdapter<OrderRecordListObject.OrderRecordInfo> {

        public MyAdapter(Context context, List<OrderRecordListObject.OrderRecordInfo> objects) {
            super(context, 0, objects);
        }

        public void setList(List<OrderRecordListObject.OrderRecordInfo> objects) {
            this.clear();
            this.addAll(objects);
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LogUtils.i(TAG, "getView:" + position);
            // Each call inflates a new row and binds a new holder; convertView is not reused.
            final MyView myView = new MyView();
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_history_pay, parent, false);
            myView.title = (TextView) view.findViewById(R.id.title);
            myView.order_time = (TextView) view.findViewById(R.id.order_time);
            myView.result = (TextView) view.findViewById(R.id.result);
            myView.price = (TextView) view.findViewById(R.id.price);
            myView.duration = (TextView) view.findViewById(R.id.duration);
            myView.repay = view.findViewById(R.id.repay);

            final OrderRecordListObject.OrderRecordInfo currentData = getItem(position);

            myView.title.setText(currentData.getProduct_name());
            myView.order_time.setText(TimeHelper.getDateTimeString_l(currentData.getOrder_time()));

            // 0未支付 1支付成功 2支付失败 3支付中
            if (currentData.getOrder_status() < 0
                    || currentData.getOrder_status() >= PAY_RESULT.length) {
                // The stored status is overwritten, so the label, the colours and the click check
                // below all treat the order as status 0.
                currentData.setOrder_status(0);
            }
            myView.result.setText(PAY_RESULT[currentData.getOrder_status()]);
            
            // The sum is in hundredths; 1999 shows as 19.99.
            myView.price.setText(1d * currentData.getSum() / 100 + "元");
            myView.duration.setText("有效期:" + TimeHelper.getDateString_a(currentData.getOrder_time()) + "至" + TimeHelper.getDateString_a(currentData.getExpired_time()));
            // Paid orders show their validity period and hide the repay control; every other
            // status hides the period and shows repay, each using its own colour.
            if (currentData.getOrder_status() == 1){
                myView.duration.setVisibility(View.VISIBLE);
                myView.repay.setVisibility(View.GONE);

                myView.price.setTextColor(getResources().getColor(R.color.pay_succeed));
                myView.result.setTextColor(getResources().getColor(R.color.pay_succeed));
            }
            else {
                myView.duration.setVisibility(View.GONE);
                myView.repay.setVisibility(View.VISIBLE);

                myView.price.setTextColor(getResources().getColor(R.color.pay_failed));
                myView.result.setTextColor(getResources().getColor(R.color.pay_failed));
            }
            // The repay control only shows a short toast and starts no payment.
            myView.repay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(PayHistoryListActivity.this, "暂不可用", Toast.LENGTH_SHORT).show();
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 0未支付 1支付成功 2支付失败 3支付中
                    if (currentData.getOrder_status() == 1) {
                        // Only paid orders open the detail screen, which reads this order back
                        // from the extra under PAY_DETAIL.
                        Intent detaiIntent = new Intent(PayHistoryListActivity.this, PayHistoryDetailActivity.class);
                        detaiIntent.putExtra(PayHistoryDetailActivity.PAY_DETAIL, currentData);
                        startActivity(detaiIntent);
                    }
                }
            });

            return view;
        }

        class MyView {
            TextView title;
            TextView order_time;
            TextView result;
            TextView price, duration;
            View repay;
        }
    }
}
