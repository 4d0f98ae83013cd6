/*
 * Shows the outcome of a WeChat payment and confirms it against the server's order list. onCreate
 * creates and registers an IWXAPI, hands it the intent and binds the views. onResume reads a JSON
 * string from the PAY_RESULT extra. With no extra, a delayed MESSAGE_FAIL shows failure after four
 * seconds. With result 1, getData fetches the order list and searches it for the order id,
 * retrying through mHandler when it is not yet listed. A match fills the order details and sets
 * isSucceed. fail instead fills the fields from the "pay" shared preferences. onResp only logs, so
 * what is displayed depends on the extra and the server query.
 */
package com.melsadex.join.homed.mobile.zhaotong.wxapi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.http.RequestParams;

import com.google.gson.Gson;
import com.melsadex.join.homed.ActivityManager;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.OrderRecordListObject;
import com.melsadex.join.homed.font.Icon;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.pay.PayHistoryDetailActivity;
import com.melsadex.join.homed.mobile.zhaotong.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @功能 微信支付接收回调接口
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";

    /**
     * Created once in onCreate and reused by onNewIntent, which relies on onCreate having already
     * run.
     */
    private IWXAPI api;

    private View replay;
    private TextView tv_order_name, tv_order_price, tv_order_num, tv_order_status, tv_order_date, tv_pay_type;
    /**
     * Assigned in initUI, so getData needs initUI to have run first. getData reads the stored
     * order_id and play_type from here.
     */
    SharedPreferences sp ;
    /**
     * Gates the replay button. It becomes true only when the order is found in the server list,
     * and fail resets it.
     */
    private boolean isSucceed = false;
    /**
     * Created without a Looper argument during construction, so it runs its messages on the thread
     * that built the activity. It carries the delayed failure and retry messages, and onDestroy
     * clears all of them.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MESSAGE_FAIL) {
                fail(1);
            } else if (msg.what == MESSAGE_TRY_AGAIN) {
                // Retries reuse the orderid given to the earlier getData call, so the same
                // fallback id applies on each attempt.
                String orderid=msg.getData().getString("order_id");
                getData(orderid);
            }
        }
    };
    private static final int MESSAGE_FAIL = 0;
    private static final int MESSAGE_TRY_AGAIN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        setContentView(R.layout.activity_wxpay_entry);
        api = WXAPIFactory.createWXAPI(this, Config.WX_APP_ID);
        api.registerApp(Config.WX_APP_ID);
        api.handleIntent(getIntent(), this);
        initUI();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(TAG, "onNewIntent");
        // The layout is re-inflated for the new intent. initUI must run again afterwards because
        // the old view fields point at the replaced hierarchy.
        setContentView(R.layout.activity_wxpay_entry);
        setIntent(intent);
        api.handleIntent(intent, this);
        initUI();
    }

    private void initUI() {
        ((TextView) findViewById(R.id.title_text)).setText("支付结果");
        replay = findViewById(R.id.replay);
        tv_order_name = (TextView) findViewById(R.id.order_name);
        tv_order_price = (TextView) findViewById(R.id.order_price);
        tv_order_num = (TextView) findViewById(R.id.order_num);
        tv_order_status = (TextView) findViewById(R.id.order_status);
        tv_order_date = (TextView) findViewById(R.id.order_date);
        tv_order_date.setText(TimeHelper.getDateWithoutYearString_a(0));
        tv_pay_type = (TextView) findViewById(R.id.pay_type);
        // fail opens its own local instance of the same preferences file rather than using this
        // field.
        sp= getSharedPreferences("pay", MODE_PRIVATE);
        replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On success all activities tracked by ActivityManager are removed and result code
                // 1 is set before finishing. Before that, the button only shows a toast.
                if (isSucceed) {
                    ActivityManager.removeAllActivity();
                    setResult(1);
                    finish();
                } else
                    Toast.makeText(WXPayEntryActivity.this, "支付失败，无法观看", Toast.LENGTH_SHORT).show();
            }
        });
        Icon.applyTypeface((TextView)findViewById(R.id.title_back));
        ((TextView)findViewById(R.id.title_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume(）");
        // Resetting the counter gives each resume a fresh budget of three order lookups.
        time=0;
        super.onResume();
        String result = getIntent().getStringExtra(PAY_RESULT);
        // With no result, failure is shown after 4000 ms. A later resume whose intent carries a
        // result cancels that pending message first.
        if (TextUtils.isEmpty(result)) {
            mHandler.sendEmptyMessageDelayed(MESSAGE_FAIL, 4000);
        } else {
            mHandler.removeMessages(MESSAGE_FAIL);
            Log.i(TAG, result);
            JSONObject json;
            try {
                json = new JSONObject(result);
                tv_order_num.setText(json.getString("package_id"));
                // Only result 1 starts the server check. Any other value, malformed JSON or a
                // missing key goes to fail(1), and fail overwrites the package id just shown with
                // the stored order id.
                if (json.getInt("result") == 1)
                    getData(json.getString("order_id"));
                else
                    fail(1);
            } catch (JSONException e) {
                Log.i(TAG, "JSONException:" + e.toString());
                fail(1);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dropping pending fail and retry messages stops them from touching views after the
        // activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Counts responses with a non-empty order list during the current resume. It drives the retry
     * limit.
     */
    private int time = 0;
    private String order_id="";

    private void getData(String orderid) {
        // The stored order id wins and the argument is only a fallback. If both are empty, fail(0)
        // runs and no request is made.
        order_id=sp.getString("order_id","");
        if (TextUtils.isEmpty(order_id))
            order_id=orderid;
        if (TextUtils.isEmpty(order_id))
            {fail(0); return;}
        Log.i(TAG,"order_id:"+ order_id);
        // Asks for page 1 with ten orders per page, order status 1, for target type 3 and the home
        // id. Only orders returned in this one page can match.
        String url = Config.SERVER_ACCESS + "feemanager/ordermanager/get_order_list";
        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        params.put("targetid",""+ Config.home_id);
        params.put("targettype", "3");
        params.put("pagenum", "10");
        params.put("pageidx", "1");
        params.put("orderstatus", "1");
        JSONApiHelper.callJSONAPI(WXPayEntryActivity.this, JSONApiHelper.CallbackType.NoCache, url,
                params,
                new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String content) {
                        if (content != null) {
                            Log.i(TAG,"get_order_list:"+ content);
                            Gson gson = new Gson();
                            OrderRecordListObject responseObject = gson.fromJson(content, OrderRecordListObject.class);
                            // A null reply, an unparsed body or an empty list goes straight to
                            // fail(0), the query-failed display, with no retry.
                            if (responseObject != null && responseObject.getOrderInfoList() != null && responseObject.getOrderInfoList().size() > 0) {
                                boolean findIt=false;
                                time++;
                                for (OrderRecordListObject.OrderRecordInfo orderRecordInfo : responseObject.getOrderInfoList()) {
                                    // The prefix "" turns the order id into a string so it can be
                                    // compared with the stored text id.
                                    if (("" + orderRecordInfo.getOrder_id()).equals(order_id)) {
                                        findIt=true;
                                        isSucceed = true;
                                        tv_order_name.setText("" + orderRecordInfo.getProduct_name() );
                                        // The sum is in cents and is divided as a double. For
                                        // example, 1990 becomes 19.9 and shows as ￥19.9.
                                        tv_order_price.setText("￥" +  1.0*orderRecordInfo.getSum() / 100);
                                        tv_order_status.setText("有效期:" + TimeHelper.getDateString_a(orderRecordInfo.getOrder_time()) + "至" + TimeHelper.getDateString_a(orderRecordInfo.getExpired_time()));
                                        tv_pay_type.setText(PayHistoryDetailActivity.PAY_MODE[orderRecordInfo.getPayment_mode()]);
                                        Toast.makeText(WXPayEntryActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                                        // A stored play_type labels the button "continue
                                        // watching"; otherwise it reads "tap to return".
                                        if (sp.getInt("play_type", -1) != -1)
                                            ((TextView) findViewById(R.id.tv_replay)).setText("继续观看");
                                        else
                                            ((TextView) findViewById(R.id.tv_replay)).setText("点击返回");
                                        break;
                                    }
                                }
                                // Cancels any retry still queued once the order has been matched.
                                if (findIt)
                                    mHandler.removeMessages(MESSAGE_TRY_AGAIN);
                                // Trace: the first unmatched response sets time to 1 and retries
                                // after 1000 ms, and the second sets it to 2 and retries again.
                                // The third sets it to 3 and schedules nothing, so the screen
                                // keeps its current state.
                                if (!findIt && time<3)
                                {
                                    Log.i(TAG,"尝试重新获取订单"+ time);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("order_id",orderid);
                                    Message msg=new Message();
                                    msg.setData(bundle);
                                    msg.what=MESSAGE_TRY_AGAIN;
                                    mHandler.sendMessageDelayed(msg,1000);
                                }
                            } else
                                fail(0);
                        } else
                            fail(0);
                    }
                });
    }

    /**
     * failType 1 means the payment failed and any other value means the query failed; only the
     * toast and button label differ. order_type defaults to 4 and is used only when it is below
     * PAY_MODE.length.
     */
    private void fail(int failType) {
        isSucceed = false;
        SharedPreferences sp = getSharedPreferences("pay", MODE_PRIVATE);
        tv_order_num.setText(sp.getString("order_id", ""));
        int type = sp.getInt("order_type", 4);
        if (type < PayHistoryDetailActivity.PAY_MODE.length)
            tv_pay_type.setText(PayHistoryDetailActivity.PAY_MODE[type]);
        tv_order_name.setText(sp.getString("play_name", ""));
        if (failType==1) {
            Toast.makeText(WXPayEntryActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
            ((TextView) findViewById(R.id.tv_replay)).setText("支付失败");
        }
        else {
            Toast.makeText(WXPayEntryActivity.this, "查询失败，请查看消费记录", Toast.LENGTH_SHORT).show();
            ((TextView) findViewById(R.id.tv_replay)).setText("查询失败");
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onResp, errCode = " + resp.errCode);
    }

    /**
     * Intent extra key for a JSON string. onResume reads its package_id, result and order_id
     * fields.
     */
    public static final String PAY_RESULT = "pay_result";
}
