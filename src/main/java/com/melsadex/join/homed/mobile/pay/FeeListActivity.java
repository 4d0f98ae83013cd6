/*
 * Shows the purchase options carried by a PriceInfoObject extra and hands the chosen option to
 * OrderDetailActivity. Two tabs split the response's target list: the single tab keeps items with
 * order_type 1, and the package tab keeps items with target_type 2 and order_type 0. showData
 * rebuilds mPackageList for whichever tab is selected, then calls showSingle or showPackage. In
 * the package tab, selectedMap and selectedMonthMap hold the per-item check state and month count
 * that the adapter draws and updatePrice totals. Because onResume calls showData, each return to
 * this screen rebuilds the list and clears any package selection.
 */
package com.melsadex.join.homed.mobile.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.widget.ArrayAdapter;

import com.melsadex.join.homed.entity.Price;
import com.melsadex.join.homed.entity.PriceInfoObject;
import com.melsadex.join.homed.font.Icon;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;
import com.melsadex.join.homed.mobile.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The tab state lives in the selected flag of tv_single and tv_package; showData reads that flag
 * to decide which items to list.
 */
public class FeeListActivity extends BaseToolBarActivity {

    private static final String TAG = "FeeListActivity";

    /**
     * Intent extra key under which the caller passes the serialized PriceInfoObject.
     */
    public static final String PAY_RESPONSE = "pay_response";

    /**
     * mResponse is the full price info from the intent; mPackageList is the subset for the current
     * tab and is replaced on every showData call.
     */
    private PriceInfoObject mResponse;
    private List<PriceInfoObject.PriceTargetItem> mPackageList;
    private String video_id;

    /**
     * Keyed by target_id. showPackage sets every entry to false, and a checkbox click resets all
     * entries before setting one, so at most one entry is true.
     */
    private Map<String, Boolean> selectedMap = new HashMap<>();
    /**
     * Months to order per target_id. Entries start at 1, and the adapter's buttons keep them
     * between 1 and 12.
     */
    private Map<String, Integer> selectedMonthMap = new HashMap<>();

    private TextView tv_single;
    private TextView tv_package;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fee_list);

        // The extras must be read before initUI, because initUI chooses the default tab from
        // mResponse.
        video_id = getIntent().getStringExtra("vodid");
        mResponse = (PriceInfoObject) getIntent().getSerializableExtra(PAY_RESPONSE);

        initUI();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_fee_list;
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();
        // Reads the same two extras as onCreate, so both paths leave the fields set the same way.
        video_id = getIntent().getStringExtra("vodid");
        mResponse = (PriceInfoObject) getIntent().getSerializableExtra(PAY_RESPONSE);

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        findViewById(R.id.login_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent toLogin = new Intent(FeeListActivity.this, LoginActivity.class);
                startActivity(toLogin);
            }
        });

        // Single purchase always orders the first filtered item with a count of 1. It forwards
        // series_id, type (default -1) and name from this activity's own intent.
        tv_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPackageList == null || mPackageList.size() == 0) {
                    Toast.makeText(FeeListActivity.this, "选取套餐失败", Toast.LENGTH_SHORT).show();

                } else {
                    Intent intent = new Intent(FeeListActivity.this, OrderDetailActivity.class);
                    intent.putExtra("package_item", mPackageList.get(0));
                    intent.putExtra("package_count", 1);
                    intent.putExtra("vodid", video_id);

                    intent.putExtra("series_id", getIntent().getStringExtra("series_id"));

                    intent.putExtra("type", getIntent().getIntExtra("type", -1));

                    intent.putExtra("name", getIntent().getStringExtra("name"));

                    startActivity(intent);
                }

            }
        });
        // Package purchase looks for the first item whose selectedMap entry is true and passes its
        // month count as package_count.
        tv_package_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mPackageList == null || mPackageList.size() == 0) {
                    Toast.makeText(FeeListActivity.this, "选取套餐失败", Toast.LENGTH_SHORT).show();

                } else {

                    PriceInfoObject.PriceTargetItem ownItem = null;
                    for (PriceInfoObject.PriceTargetItem item : mPackageList) {
                        if (selectedMap.get(item.getTarget_id())) {
                            ownItem = item;
                            break;
                        }
                    }

                    // Shows the failure toast when no row is checked.
                    if (ownItem == null) {
                        Toast.makeText(FeeListActivity.this, "选取套餐失败", Toast.LENGTH_SHORT).show();

                    } else {

                        Intent intent = new Intent(FeeListActivity.this, OrderDetailActivity.class);
                        intent.putExtra("package_item", ownItem);

                        intent.putExtra("package_count", selectedMonthMap.get(ownItem.getTarget_id()));
                        intent.putExtra("vodid", video_id);
                        intent.putExtra("series_id", getIntent().getStringExtra("series_id"));

                        intent.putExtra("type", getIntent().getIntExtra("type", -1));

                        startActivity(intent);
                    }
                }
            }
        });

        // The title's right-hand text opens the payment history screen.
        mTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(FeeListActivity.this,PayHistoryListActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {

        // The login banner shows only while the user is not logged in. showData then runs on every
        // resume, which resets package selections to unchecked with a count of 1.
        if (!isLogin()) {
            linear_login.setVisibility(View.VISIBLE);
        } else {
            linear_login.setVisibility(View.GONE);

        }

        showData();
        super.onResume();
    }

    private void initUI() {
        setTitleText("付费");
        setTitleRightText("消费记录");
        tv_single = (TextView) findViewById(R.id.fee_single);
        tv_package = (TextView) findViewById(R.id.fee_package);

        tv_single.setOnClickListener(listenner);
        tv_package.setOnClickListener(listenner);

        tv_nodata = (TextView) findViewById(R.id.nodata);
        linear_login = findViewById(R.id.linear_login);
        linear_single = findViewById(R.id.linear_single);
        linear_pay = findViewById(R.id.package_pay);
        mListView = (ListView) findViewById(R.id.listview);
        tv_package_price = (TextView) findViewById(R.id.package_pay_price);
        tv_package_sure = (TextView) findViewById(R.id.package_pay_sure);

        tv_name = (TextView) findViewById(R.id.name);
        tv_more = (TextView) findViewById(R.id.more);

        Icon.applyTypeface((TextView) findViewById(R.id.login_icon));
        tv_pay = (TextView) findViewById(R.id.pay);


        // The single tab is the default if any item has order_type 1. For example, order types [0,
        // 1] select the single tab, and [0, 0] select the package tab.
        boolean isSingleDefault = false;
        if (mResponse != null && mResponse.getTarget_list() != null) {
            for (PriceInfoObject.PriceTargetItem item : mResponse.getTarget_list()) {
                if (item.getOrder_type() == 1) {
                    isSingleDefault = true;
                    break;
                }
            }
        }

        if (isSingleDefault) {

            tv_single.setSelected(true);
            // The selected tab loses its background (resource 0) and the other tab gets a white
            // background. The tab listener later applies the same pairing.
            tv_single.setBackgroundResource(0);
            tv_package.setSelected(false);
            tv_package.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));

        } else {

            tv_single.setSelected(false);
            tv_single.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            tv_package.setSelected(true);
            tv_package.setBackgroundResource(0);
        }

    }

    /**
     * 暂无数据显示
     */
    private void showNoData() {
        // Hides the list and the single panel and disables both buy buttons, so neither purchase
        // path can start without data.
        LogUtils.i(TAG, "showNoData");
        tv_nodata.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        linear_single.setVisibility(View.GONE);
        tv_pay.setEnabled(false);
        tv_package_sure.setEnabled(false);
    }

    private void showSingle() {

        LogUtils.i(TAG, "showSingle");
        tv_name.setText("资费详情");
        tv_more.setText("会员服务协议>");

        // showData assigns mPackageList just before calling this method, so the list is non-null
        // here.
        LogUtils.i(TAG, "SIZE:" + mPackageList.size());

        if (mPackageList == null || mPackageList.size() == 0) {
            showNoData();

        } else {

            // Panels are swapped only when the single panel is not already visible. Repeated calls
            // just refresh its texts.
            if (linear_single.getVisibility() != View.VISIBLE) {
                tv_nodata.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                linear_pay.setVisibility(View.GONE);
                linear_single.setVisibility(View.VISIBLE);
                tv_pay.setVisibility(View.VISIBLE);
                tv_pay.setEnabled(true);
            }

            // Only the first single-purchase item is displayed, which matches the item the pay
            // button orders.
            PriceInfoObject.PriceTargetItem item = mPackageList.get(0);
            ((TextView) findViewById(R.id.text_name)).setText(item.getTarget_name());
            // The amount is in hundredths and is divided by 100 as a double. For example, an
            // amount of 1990 shows "19.9元".
            if (item.getPrice() != null && item.getPrice().size() > 0) {
                ((TextView) findViewById(R.id.text_price)).setText((1.0 * ((Price) item.getPrice().get(0)).getAmount().intValue()) / 100 + "元");
            } else {
                ((TextView) findViewById(R.id.text_price)).setText("0元");
            }
            // unit is 1-based: unit 1 picks PRICE_UNIT[0]. A unit of 0 or one beyond the array
            // leaves the duration blank.
            if (item.getUsable_duration().getUnit() - 1 >= 0 && item.getUsable_duration().getUnit() - 1 < OrderDetailActivity.PRICE_UNIT.length) {
                ((TextView) findViewById(R.id.text_timeline1)).setText(item.getUsable_duration().getValue() + OrderDetailActivity.PRICE_UNIT[item.getUsable_duration().getUnit() - 1]);
            } else {
                ((TextView) findViewById(R.id.text_timeline1)).setText("");
            }
        }

    }

    private void showPackage() {
        LogUtils.i(TAG, "showPackage");
        LogUtils.i(TAG, "SIZE:" + mPackageList.size());


        tv_name.setText("套餐类型");
        tv_more.setText("订购月数");

        if (mPackageList == null || mPackageList.size() == 0) {
            showNoData();

        } else {
            // Switches the layout to the list plus total bar, and hides the single panel and its
            // pay button.
            if (mListView.getVisibility() != View.VISIBLE) {
                tv_nodata.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                linear_pay.setVisibility(View.VISIBLE);
                linear_single.setVisibility(View.GONE);
                tv_pay.setVisibility(View.GONE);
            }
            // The total starts at zero, because the maps below are reset to nothing checked.
            tv_package_sure.setEnabled(true);
            tv_package_price.setText("合计:￥0");

            // Every target_id gets an entry (false, 1 month), so the adapter's map lookups find a
            // value for each row.
            selectedMap.clear();
            selectedMonthMap.clear();
            for (PriceInfoObject.PriceTargetItem item : mPackageList) {
                selectedMap.put(item.getTarget_id(), false);
                selectedMonthMap.put(item.getTarget_id(), 1);
            }
            mListView.setAdapter(new MyAdapter(this, mPackageList));
        }
    }

    /**
     * Clears every check and resets every month count to 1. A checkbox click calls this before
     * setting its own row, so checking one row unchecks the others and drops their month counts.
     */
    private void resetMap() {
        selectedMap.clear();
        selectedMonthMap.clear();
        if (mPackageList == null || mPackageList.size() == 0) {
            return;
        }
        for (PriceInfoObject.PriceTargetItem item : mPackageList) {
            selectedMap.put(item.getTarget_id(), false);
            selectedMonthMap.put(item.getTarget_id(), 1);
        }
    }

    /**
     * With no response or an empty target list, the no-data view is shown. Otherwise the items are
     * filtered by the selected tab into a fresh list.
     */
    private void showData() {

        if (mResponse == null || mResponse.getTarget_list() == null || mResponse.getTarget_list().size() == 0) {

            showNoData();

        } else {
            mPackageList = new ArrayList<>();


            if (tv_single.isSelected()) {
                for (PriceInfoObject.PriceTargetItem item : mResponse.getTarget_list()) {
                    if (item.getOrder_type() == 1) {
                        mPackageList.add(item);
                    }
                }
                showSingle();

            } else {
                for (PriceInfoObject.PriceTargetItem item : mResponse.getTarget_list()) {
                    // Package items must have both target_type 2 and order_type 0. An item with
                    // target_type 2 but order_type 1 goes only to the single tab.
                    if (item.getTarget_type() == 2 && item.getOrder_type() == 0) {
                        mPackageList.add(item);
                    }
                }
                showPackage();
            }


        }
    }

    //----------------------------------------------------------------------------------------


    TextView tv_package_price;
    /**
     * The view fields below are assigned in initUI.
     */
    TextView tv_package_sure;
    private View linear_single;
    private View linear_login;
    private TextView tv_nodata;
    private View linear_pay;
    private ListView mListView;
    private TextView tv_pay;

    private TextView tv_name;
    private TextView tv_more;

    /**
     * Clicking the tab that is already selected does nothing. Otherwise the listener swaps the
     * selected flags and backgrounds, then calls showData to refilter and redraw.
     */
    View.OnClickListener listenner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.fee_single:
                    if (tv_single.isSelected()) {

                    } else {
                        tv_single.setSelected(true);
                        tv_package.setSelected(false);
                        tv_package.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
                        tv_single.setBackgroundResource(0);
                        showData();
                    }
                    break;
                case R.id.fee_package:
                    if (tv_package.isSelected()) {

                    } else {
                        tv_single.setSelected(false);
                        tv_package.setSelected(true);
                        tv_package.setBackgroundResource(0);
                        tv_single.setBackgroundColor(getResources().getColor(R.color.white));
                        showData();
                    }
                    break;
            }
        }
    };

    /**
     * 提供数据更新方法
     */
    class MyAdapter extends ArrayAdapter<PriceInfoObject.PriceTargetItem> {

        /**
         * Passes 0 as the resource because getView inflates list_item_fee itself.
         */
        public MyAdapter(Context context, List<PriceInfoObject.PriceTargetItem> objects) {
            super(context, 0, objects);
        }

        /**
         * Replaces the adapter's items with the given list and redraws.
         */
        public void setList(List<PriceInfoObject.PriceTargetItem> objects) {
            clear();
            addAll(objects);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            MyView myView;
            // A new row is inflated and its child views are cached in a MyView tag. A recycled row
            // reuses the cached views.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_fee, parent, false);
                myView = new MyView();
                myView.checkBox1 = (ImageView) convertView.findViewById(R.id.checkbox1);
                myView.title = (TextView) convertView.findViewById(R.id.title);
                myView.price = (TextView) convertView.findViewById(R.id.price);
                myView.minus = (TextView) convertView.findViewById(R.id.minus);
                myView.add = (TextView) convertView.findViewById(R.id.add);
                myView.month = (TextView) convertView.findViewById(R.id.month);
                convertView.setTag(myView);
            } else {
                myView = (MyView) convertView.getTag();
            }
            final PriceInfoObject.PriceTargetItem currentData = getItem(position);

            myView.title.setText(currentData.getTarget_name());
            String price;
            if (currentData.getPrice() != null && currentData.getPrice().size() > 0) {
                // The per-month price uses the same division by 100 as the single view. For
                // example, 1500 shows "(15.0元/月)".
                price = "(" + (1.0 * ((Price) currentData.getPrice().get(0)).getAmount().intValue()) / 100 + "元/月)";
            } else {
                price = "(0元/月)";
            }
            myView.price.setText(price);

            // Both buttons are re-enabled first, because a recycled row may still carry disabled
            // state from the row it showed before.
            myView.minus.setEnabled(true);
            myView.add.setEnabled(true);

            // An unchecked row also disables its minus and add buttons, so month counts can change
            // only on the checked row.
            final boolean isChecked = selectedMap.get(currentData.getTarget_id());
            if (isChecked) {
                myView.checkBox1.setImageResource(R.drawable.btn_checkbox_02_chected);
                myView.checkBox1.setColorFilter(ContextCompat.getColor(getContext(), R.color.selected));

                convertView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.lightpick));
            } else {
                myView.checkBox1.setImageResource(R.drawable.btn_checkbox_02_unchect);
                myView.checkBox1.setColorFilter(ContextCompat.getColor(getContext(), R.color.unselected));
                myView.minus.setEnabled(false);
                myView.add.setEnabled(false);
                convertView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
            }

            final int monthCount = selectedMonthMap.get(currentData.getTarget_id());
            myView.month.setText("" + monthCount);

            // The minus button is disabled at 1 and the add button at 12, which keeps counts
            // within 1 to 12.
            if (monthCount <= 1) {
                myView.minus.setEnabled(false);

            } else if (monthCount >= 12) {
                myView.add.setEnabled(false);
            }

            // The click uses the isChecked value captured when the row was bound. It resets all
            // rows and stores the opposite value, so clicking the checked row leaves nothing
            // checked.
            myView.checkBox1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resetMap();
                    selectedMap.put(currentData.getTarget_id(), !isChecked);
                    updatePrice();
                    notifyDataSetChanged();
                }
            });

            myView.minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The new count comes from monthCount captured at bind time.
                    // notifyDataSetChanged rebinds the rows, so the next click sees the updated
                    // value.
                    selectedMonthMap.put(currentData.getTarget_id(), monthCount - 1);
                    updatePrice();
                    notifyDataSetChanged();
                }
            });

            myView.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedMonthMap.put(currentData.getTarget_id(), monthCount + 1);
                    updatePrice();
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

        /**
         * Holds a row's child views so getView does not search for them again on reuse.
         */
        class MyView {
            ImageView checkBox1;
            TextView month;
            TextView price;
            TextView title;
            TextView minus;
            TextView add;
        }
    }

    /**
     * Sums amount × months over the checked items, in hundredths. For example, amount 1500 for 3
     * months gives 4500 and shows "合计:￥45.0". A total of 0 disables the confirm button and greys
     * its text. That happens when nothing is checked or the checked item has no price.
     */
    private void updatePrice() {

        int price = 0;
        for (PriceInfoObject.PriceTargetItem item : mPackageList) {
            if (selectedMap.get(item.getTarget_id())) {
                if (selectedMonthMap.get(item.getTarget_id()) != null) {
                    if (item.getPrice() != null && item.getPrice().size() > 0) {
                        price += ((Price) item.getPrice().get(0)).getAmount().intValue() * selectedMonthMap.get(item.getTarget_id());
                    }
                }
            }
        }
        if (price == 0) {
            tv_package_sure.setEnabled(false);
            tv_package_sure.setTextColor(ContextCompat.getColor(mContext, R.color.gray_textcolor));
        } else {
            tv_package_sure.setEnabled(true);
            tv_package_sure.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        }
        tv_package_price.setText("合计:￥" + ((1.0 * price) / 100));
    }

}
