/*
 * Shows a membership fee screen: a VIP banner image, then the packages not yet purchased from the
 * package list request. Each row lets the user tick the package and choose a month count from 1 to
 * 12. Two maps keyed by package id hold the tick state and the month count. Rows fill in defaults
 * when drawn, row clicks write to the maps, and updateFeePrice sums the ticked packages into the
 * total and enables the confirm button. Confirming opens the order detail screen for the first
 * ticked package in list order, with its price item and month count, while the title's right text
 * opens the payment history list.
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
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.widget.ArrayAdapter;
import cn.ipanel.android.widget.MergeAdapter;

import com.melsadex.join.homed.entity.FeePackageListResponse;
import com.melsadex.join.homed.entity.Price;
import com.melsadex.join.homed.entity.PriceInfoObject;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;
import com.melsadex.join.homed.mobile.utils.LogUtils;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.widget.HFreeListView;
import com.melsadex.join.protocol.a7.ServiceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the row selection state in two maps keyed by package id, shared by the row adapter, the
 * total calculation and the confirm click.
 */
public class MembershipFeeFragment extends BaseToolBarFragment {
    private static final String TAG = "MembershipFeeFragment";
    private HFreeListView mListView;
    private MergeAdapter mMergeAdapter;
    private View linear_pay;
    private TextView tv_package_price, tv_package_sure;
    /**
     * Package id to whether its row is ticked; a drawn row stores false for an id it has not seen,
     * so a package whose row was never drawn has no entry here.
     */
    private Map<String, Boolean> selectedMap = new HashMap<>();
    /**
     * Package id to chosen month count; a drawn row stores 1 when the id is absent, and the minus
     * and add buttons stay within 1 to 12 by disabling themselves at the bounds.
     */
    private Map<String, Integer> selectedMonthMap = new HashMap<>();
    /**
     * Unpurchased packages from the last successful response; the row adapter is built over this
     * list, and the total and the confirm click iterate it.
     */
    List<FeePackageListResponse.PackageList>mFeePackageList = new ArrayList<>();

    public static MembershipFeeFragment newInstance( ) {
        return new MembershipFeeFragment();
    }
    @Override
    protected int getLayout() {
        return R.layout.fragment_my_package;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        mListView = (HFreeListView) rootView.findViewById(R.id.listview);
        mListView.setAdapter(mMergeAdapter = new MergeAdapter());
        setTitleText("会员资费");
        setTitleRightText("消费记录");
        linear_pay = rootView.findViewById(R.id.package_pay);
        // The pay bar stays hidden until a package list arrives.
        linear_pay.setVisibility(View.GONE);
        tv_package_price = ((TextView) rootView.findViewById(R.id.package_pay_price));
        tv_package_sure = ((TextView) rootView.findViewById(R.id.package_pay_sure));
        // Confirm starts disabled and grey; updateFeePrice enables it once the ticked total is
        // above zero.
        tv_package_sure.setEnabled(false);
        tv_package_sure.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_textcolor));
        addImg();
        getFeePackageList();
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        // The title's right text ('consumption records') opens the payment history list.
        mTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PayHistoryListActivity.class);
                startActivity(intent);
            }
        });

        tv_package_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows 'failed to choose package' when no package list is loaded.
                if (mFeePackageList == null || mFeePackageList.size() == 0) {
                    Toast.makeText(MembershipFeeFragment.this.getActivity(), "选取套餐失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                FeePackageListResponse.PackageList selectedItem = null;
                // Takes the first ticked package in list order; other ticked packages count toward
                // the shown total but are not passed to the order screen.
                for (FeePackageListResponse.PackageList item : mFeePackageList) {
                    if (selectedMap.get(item.getPackage_id())){
                        selectedItem = item;
                        break;
                    }
                }
                if(selectedItem == null){
                    Toast.makeText(MembershipFeeFragment.this.getActivity(), "选取套餐失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                PriceInfoObject.PriceTargetItem priceItem = new PriceInfoObject.PriceTargetItem();
                priceItem.setTarget_id(selectedItem.getPackage_id());
                Price price = new Price();
                // Uses the first price entry's amount as the order item's single price, or 0 when
                // the package has no prices.
                if (selectedItem.getPrice() != null && selectedItem.getPrice().size() > 0) {
                    price.setAmount(selectedItem.getPrice().get(0).getAmount());
                } else {
                    price.setAmount(0);
                }
                ArrayList<Price> list = new ArrayList<>();
                list.add(price);
                priceItem.setPrice(list);
                priceItem.setAvailable_duration(selectedItem.getValid_duration());
                priceItem.setOrder_type(selectedItem.getType());
                priceItem.setTarget_name(selectedItem.getName());
                priceItem.setTarget_type(2);
                priceItem.setUsable_duration(selectedItem.getUsable_duration());
                intent.putExtra("package_item", priceItem);
                // The month count chosen in the row, which defaults to 1 once the row has been
                // drawn.
                intent.putExtra("package_count", selectedMonthMap.get(selectedItem.getPackage_id()));
                intent.putExtra("vodid", "100004493");
                intent.putExtra("series_id", "");
                intent.putExtra("type",-1);
                startActivity(intent);
            }
        });


    }

    /**
     * Row adapter for the package list; it reads and writes the fragment's two maps, and each
     * click updates a map, recomputes the total and calls notifyDataSetChanged so every row
     * redraws from the new state.
     */
    private class FeePackageAdapter extends ArrayAdapter<FeePackageListResponse.PackageList>{
        public FeePackageAdapter(Context context, List<FeePackageListResponse.PackageList> objects) {
            super(context, 0, objects);
        }
        /**
         * Replaces the rows with the given list and redraws them.
         */
        public void setList(final List<FeePackageListResponse.PackageList> objects) {
            clear();
            addAll(objects);
            notifyDataSetChanged();
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row and finds its children through a MyView holder that
            // lives only for this call.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_fee_membership, parent, false);
            MyView myView = new MyView();
            myView.checkBox1 = (ImageView) view.findViewById(R.id.checkbox1);
            myView.title = (TextView) view.findViewById(R.id.title);
            myView.price = (TextView) view.findViewById(R.id.price);
            myView.minus = (TextView) view.findViewById(R.id.minus);
            myView.add = (TextView) view.findViewById(R.id.add);
            myView.month = (TextView) view.findViewById(R.id.month);
            final FeePackageListResponse.PackageList currentPackageItem = getItem(position);
            myView.title.setText(currentPackageItem.getName());
            String s;
            // Builds the price label from the first price entry: amount divided by 100, then the
            // usable duration, with a value of 1 left out. Example: amount 1500, unit 3, value 1
            // gives (15.0元/月); value 3 gives (15.0元/3月).
            if (currentPackageItem.getPrice() != null && currentPackageItem.getPrice().size() > 0) {
                String temp = "";
                int unit = currentPackageItem.getPrice().get(0).getUsable_duration().getUnit();
                int value = currentPackageItem.getPrice().get(0).getUsable_duration().getValue();

                if (value > 1) {
                    temp = temp + value;
                }
                // Units 1 to 4 give times, days, months and years; any other unit is shown as
                // months.
                switch (unit) {
                    case 1:
                        temp = temp + "次";
                        break;
                    case 2:
                        temp = temp + "天";
                        break;
                    case 3:
                        temp = temp + "月";
                        break;
                    case 4:
                        temp = temp + "年";
                        break;
                    default:
                        temp = temp + "月";
                        break;
                }
                s = "(" + 1.0 * currentPackageItem.getPrice().get(0).getAmount() / 100 + "元/" + temp + ")";
            } else {
                // A package with no price entries shows zero yuan per month.
                s = "(0元/月)";
            }
            myView.price.setText(s);
            // Both stepper buttons start enabled and are disabled below when the row is unticked
            // or the count is at a bound.
            myView.minus.setEnabled(true);
            myView.add.setEnabled(true);

            boolean isChecked = false;
            // A missing entry counts as unticked.
            if (selectedMap.get(currentPackageItem.getPackage_id()) != null) {
                isChecked = selectedMap.get(currentPackageItem.getPackage_id());
            }
            // checked and months are snapshots captured by the click listeners below; each click
            // derives its new value from them, and the redraw it triggers captures fresh
            // snapshots.
            final boolean checked = isChecked;
            if (checked) {
                myView.checkBox1.setImageResource(R.drawable.btn_checkbox_02_chected);
                myView.checkBox1.setColorFilter(ContextCompat.getColor(getContext(), R.color.selected));
                view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.lightpick));
            } else {
                myView.checkBox1.setImageResource(R.drawable.btn_checkbox_02_unchect);
                myView.checkBox1.setColorFilter(ContextCompat.getColor(getContext(), R.color.unselected));
                myView.minus.setEnabled(false);
                myView.add.setEnabled(false);
                view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));

            }
            // Writes the state back so every drawn row has an entry in both maps.
            selectedMap.put(currentPackageItem.getPackage_id(), checked);

            int monthCount = 1;

            if (selectedMonthMap.get(currentPackageItem.getPackage_id()) != null) {
                monthCount = selectedMonthMap.get(currentPackageItem.getPackage_id());
            }
            final int months = monthCount;
            myView.month.setText("" + months);
            // At 1 or below minus is disabled, and at 12 or above add is disabled, so clicks keep
            // the count within 1 to 12; because this is else-if, a count of 1 leaves add enabled.
            if (months <= 1) {
                myView.minus.setEnabled(false);
            } else if (months >= 12) {
                myView.add.setEnabled(false);
            }
            selectedMonthMap.put(currentPackageItem.getPackage_id(), months);
            myView.checkBox1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the tick and keeps the current month count, then recomputes the total
                    // before redrawing.
                    boolean ischeck = !checked;
                    selectedMap.put(currentPackageItem.getPackage_id(), ischeck);
                    System.out.println(currentPackageItem.getPackage_id() + "  " + ischeck);
                    selectedMonthMap.put(currentPackageItem.getPackage_id(), months);
                    updateFeePrice();
                    notifyDataSetChanged();
                }
            });
            myView.minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Minus is enabled only when the row is ticked and the count is above 1, so
                    // this never stores less than 1.
                    selectedMonthMap.put(currentPackageItem.getPackage_id(), months - 1);
                    updateFeePrice();
                    notifyDataSetChanged();
                }
            });
            myView.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Add is enabled only when the row is ticked and the count is below 12, so
                    // this never stores more than 12.
                    selectedMonthMap.put(currentPackageItem.getPackage_id(), months + 1);
                    updateFeePrice();
                    notifyDataSetChanged();
                }
            });
            return view;
        }

        class MyView {
            ImageView  checkBox1;
            TextView  title;
            TextView price;
            TextView minus;
            TextView add;
            TextView  month;
        }
    }


    /**
     * Appends a section header: type 0 shows the purchased-packages title with a red 'no purchased
     * packages' note, type 1 shows the same title with no note, and type 2 shows 'other packages'
     * with a 'months to order' note; other types keep the layout's own text.
     */
    private void addHeader(int type) {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.home_header_my_package, mListView, false);
        TextView tv_text = ((TextView) header.findViewById(R.id.my_package_text));
        TextView tv_right = ((TextView) header.findViewById(R.id.my_package_right));
        if (type == 0) {
            tv_right.setText("暂无已购套餐");
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
            tv_text.setText("已购套餐");
        } else if (type == 1) {
            tv_right.setVisibility(View.GONE);
            tv_text.setText("已购套餐");
        } else if (type == 2) {
            tv_right.setText("订购月数");
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setTextColor(ContextCompat.getColor(getContext(), R.color.black_textcolor));
            tv_text.setText("其他套餐");
        }
        mMergeAdapter.addView(header);
        mMergeAdapter.notifyDataSetChanged();
    }

    /**
     * Appends the VIP banner image as the first section of the merge adapter.
     */
    private void addImg() {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.home_imageview, null, false);
        ImageView img = ((ImageView) header.findViewById(R.id.homed_imageview));
        img.setImageResource(R.drawable.vip);
        mMergeAdapter.addView(header);
        mMergeAdapter.notifyDataSetChanged();
    }

    private void getFeePackageList() {
        (APIManager.getInstance()).getFeePackageList(1, 50, FeePackageListResponse.class, new ServiceHelper.ResponseHandlerT<FeePackageListResponse>() {
            @Override
            public void onResponse(boolean success, FeePackageListResponse response) {
                // Drops the response once the fragment has no activity, because the header and
                // adapter calls below need a context.
                if (getActivity() == null) {
                    return;
                }
                // Only ret 0 with a non-null list counts as success; otherwise a warning is logged
                // and the pay bar stays hidden.
                if (response != null && response.ret == 0 && response.getList() != null) {
                    mFeePackageList.clear();
                    for (FeePackageListResponse.PackageList item : response.getList()) {
                        // Keeps every package whose is_purchased is anything other than 1.
                        if (item.getIs_purchased() != 1) {
                            mFeePackageList.add(item);
                        }

                    }
                    // The 'other packages' header is appended before the rows, so it sits between
                    // the banner and the list.
                    addHeader(2);

                    linear_pay.setVisibility(View.VISIBLE);
                    mMergeAdapter.addAdapter(new FeePackageAdapter(getActivity(), mFeePackageList));
                    mMergeAdapter.notifyDataSetChanged();
                } else {
                    LogUtils.w(TAG, "获取会员套餐失败");
                }
            }
        });
    }

    /**
     * Sums amount times month count over ticked packages, skipping any without a month entry or
     * prices. Example: A ticked at 1500 for 3 months and B ticked at 2000 for 1 month give 6500,
     * shown as 合计:￥65.0.
     */
    private void updateFeePrice() {
        int price = 0;
        for (FeePackageListResponse.PackageList item : mFeePackageList) {
            System.out.println("  " + item.getPackage_id());
            if (selectedMap.get(item.getPackage_id()) != null && selectedMap.get(item.getPackage_id())) {
                if (selectedMonthMap.get(item.getPackage_id()) != null && item.getPrice() != null && item.getPrice().size() > 0) {
                    price += item.getPrice().get(0).getAmount() * selectedMonthMap.get(item.getPackage_id());
                }
            }
        }
        // A zero total, from no ticks or only zero-priced packages, disables and greys confirm;
        // any other total enables it with white text.
        if(price == 0){
            tv_package_sure.setEnabled(false);
            tv_package_sure.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_textcolor));
        }else{
            tv_package_sure.setEnabled(true);
            tv_package_sure.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        }
        tv_package_price.setText("合计:￥" + (1.0 * price / 100));
    }
}
