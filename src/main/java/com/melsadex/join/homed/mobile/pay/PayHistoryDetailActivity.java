/*
 * Shows one order's details, passed in by the launching Intent as a Serializable extra under
 * PAY_DETAIL. initView binds the six text views, and each onResume then reads the extra again and
 * fills them, so initData relies on initView having run first. The amount is stored in hundredths
 * and divided by 100 for display, and the payment mode is used as an index into PAY_MODE.
 */
package com.melsadex.join.homed.mobile.pay;

import android.os.Bundle;
import android.widget.TextView;

import com.melsadex.join.homed.entity.OrderRecordListObject;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;

public class PayHistoryDetailActivity extends BaseToolBarActivity {

    private OrderRecordListObject.OrderRecordInfo orderRecordInfo;
    private TextView tv_order_name, tv_order_price, tv_order_num;
    private TextView tv_order_status, tv_order_date, tv_pay_type;

    /**
     * Labels looked up by the order's payment_mode value, so values 0 through 5 select these
     * entries in order.
     */
    public static final String[] PAY_MODE = new String[]{
            "未知方式",
            "CA卡支付",
            "银行卡支付",
            "银联支付",
            "微信支付",
            "支付宝"
    };

    /**
     * Intent extra key shared with the list screen, which puts the selected order under it.
     */
    public static final String PAY_DETAIL = "pay_detail";

    @Override
    protected int getLayout() {
        return R.layout.activity_pay_history_detail;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitleText("消费详情");

        tv_order_name = (TextView) findViewById(R.id.order_name);
        tv_order_price = (TextView) findViewById(R.id.order_price);
        tv_order_num = (TextView) findViewById(R.id.order_num);
        tv_order_status = (TextView) findViewById(R.id.order_status);
        tv_order_date = (TextView) findViewById(R.id.order_date);
        tv_pay_type = (TextView) findViewById(R.id.pay_type);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the views are refilled from the same Intent each time the
        // screen returns to the foreground.
        initData();
    }

    private void initData() {
        orderRecordInfo = (OrderRecordListObject.OrderRecordInfo) getIntent().getSerializableExtra(PAY_DETAIL);
        // With no order in the Intent, the views keep whatever text the layout gives them.
        if (orderRecordInfo == null) return;
        tv_order_name.setText("" + orderRecordInfo.getProduct_name());
        // Multiplying by 1d forces floating division, so a sum of 1250 shows as 12.5 instead of
        // the integer 12.
        tv_order_price.setText("￥" + 1d * orderRecordInfo.getSum() / 100);
        tv_order_num.setText("" + orderRecordInfo.getOrder_id());
        tv_order_status.setText("有效期:" + TimeHelper.getDateString_a(orderRecordInfo.getOrder_time()) + "至" + TimeHelper.getDateString_a(orderRecordInfo.getExpired_time()));
        tv_order_date.setText(TimeHelper.getDateString_a(orderRecordInfo.getOrder_time()));
        tv_pay_type.setText(PAY_MODE[orderRecordInfo.getPayment_mode()]);
    }
}
