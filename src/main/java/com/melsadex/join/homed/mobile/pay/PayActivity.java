/*
 * Lets the user pick WeChat, Alipay or account-balance payment for an order passed in through the
 * intent, asks the server to pay it, and hands the returned payment data to the matching SDK.
 * getIntentData sets up the WeChat API, order id and fee, and initView must run after it because
 * it reads both. initView also starts a balance query whose reply sets an "ok"/"no" tag on the
 * balance icon, which decides whether balance can be chosen. The selector listener keeps pay_style
 * and the three check icons in step. The pay button goes through pay(), whose server reply either
 * finishes the activity (balance) or is passed to sendWXPayRequest or openAliPay(String).
 */
package com.melsadex.join.homed.mobile.pay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.http.AsyncHttpClient;
import cn.ipanel.android.net.http.AsyncHttpResponseHandler;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.melsadex.join.homed.ActivityManager;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.AccountBalance;
import com.melsadex.join.homed.entity.PayInfoObject;
import com.melsadex.join.homed.entity.PayRequestParam;
import com.melsadex.join.homed.entity.PayResult;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;
import com.melsadex.join.homed.mobile.utils.LogUtils;
import com.melsadex.join.homed.utils.ToastUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;

import org.apache.http.HttpEntity;
import org.apache.http.conn.util.InetAddressUtils;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseToolBarActivity
{
    private static final String TAG = "PayActivity";

    /**
     * Intent extra keys for callers. Of these, only ORDER_ID and ORDER_FEE are read in this class.
     */
    static final public String PLAY_TYPE = "play_type";
    static final public String PLAY_ID = "play_id";
    static final public String PLAY_SERIES_ID = "play_series_id";
    static final public String ORDER_TYPE = "order_type";
    static final public String ORDER_FEE = "order_fee";
    static final public String ORDER_ID = "order_id";
    static final public String PLAY_NAME = "play_name";

    // 支付方式 alipay 支付宝，wxpay 微信，balance 余额
    private PAY_STYLE pay_style = PAY_STYLE.wxpay;
    /**
     * Order number from the intent. pay() refuses to send a request when it is null or empty.
     */
    private String orderId;
    private IWXAPI api;
    /**
     * Order amount in yuan, derived in getIntentData from an integer extra in hundredths.
     * getBalanceAccount skips its comparison while this is 0.
     */
    private double fee = 0.00d;
    private TextView tv_pay, balance_account;
    private ImageView icon_ali, icon_wx, icon_ban;
    /**
     * Starts true and is overwritten in initView from the installed WeChat client's API level. The
     * pay button consults it only when WeChat is the selected mode.
     */
    boolean isPaySupported = true;

    /**
     * The message code by which the Alipay worker thread in openAliPay() hands its result to
     * mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * results posted from the payment thread are shown as toasts on that thread.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult parses the raw string returned by PayTask.pay. Only its status
                    // code decides which toast appears.
                    PayResult payResult = new PayResult((String) msg.obj);
                    LogUtils.i(TAG, (String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    LogUtils.i(TAG, "resultStatus:  " + resultStatus);

                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(resultStatus , "8000")) {
                        Toast.makeText(PayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        // 其他状态都当作失败来处理
                        Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                default:
                    break;
            }
        };
    };



    @Override
    protected int getLayout() {
        return R.layout.activity_pay;
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();

        // The WeChat API is created and registered here, before initView calls getWXAppSupportAPI
        // on it. Changing that order would leave api null there.
        api = WXAPIFactory.createWXAPI(this, Config.WX_APP_ID);
        api.registerApp(Config.WX_APP_ID);
        orderId = getIntent().getStringExtra(ORDER_ID);
        // Converts the integer extra from hundredths to yuan. For example, 1250 becomes 12.5. A
        // missing extra defaults to 1, giving 0.01.
        fee = 1.0 * getIntent().getIntExtra(ORDER_FEE, 1) / 100.0;

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitleText("选择支付方式");
        tv_pay = (TextView) findViewById(R.id.pay);
        // The fee is shown with Double.toString formatting, so 1250 hundredths appears as
        // "立即付款:12.5元" and 100 hundredths as "1.0元".
        tv_pay.setText("立即付款:" + fee + "元");
        balance_account = (TextView) findViewById(R.id.balance_account);
        icon_ali = (ImageView) findViewById(R.id.alipay_icon);
        icon_wx = (ImageView) findViewById(R.id.wx_icon);
        icon_ban = (ImageView) findViewById(R.id.balance_icon);
        // Balance starts out selectable. getBalanceAccount may change this tag to "no" once the
        // server reports an insufficient balance.
        icon_ban.setTag("ok");
        tv_pay.setOnClickListener(mPayListener);
        findViewById(R.id.view_alipay).setOnClickListener(mSelectorListener);
        findViewById(R.id.view_wxpay).setOnClickListener(mSelectorListener);
        findViewById(R.id.view_balance).setOnClickListener(mSelectorListener);

        // 微信客户端支持支付的最低 API 版本
        isPaySupported = api.getWXAppSupportAPI() >= 570425345;
        // The button is enabled here whatever the WeChat support check returned. The check is
        // applied later, when the button is clicked.
        tv_pay.setEnabled(true);
        tv_pay.setTextColor(ContextCompat.getColor(mContext,R.color.white));

        // Asynchronous. Until the reply arrives, the balance label stays as laid out and the
        // balance tag stays "ok".
        getBalanceAccount();
    }

    @Override
    protected void initEvent() {
        super.initEvent();

    }

    /**
     * Each branch returns early when its mode is already selected. Otherwise it sets pay_style and
     * paints the chosen icon red and the other two grey, so exactly one icon shows as checked.
     */
    View.OnClickListener mSelectorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.view_alipay:
                    if (pay_style== PAY_STYLE.alipay)
                        return;
                    pay_style = PAY_STYLE.alipay;
                    icon_ali.setImageResource(R.drawable.btn_checkbox_02_chected);
                    icon_ali.setColorFilter(ContextCompat.getColor(mContext, R.color.red));
                    icon_wx.setImageResource(R.drawable.btn_checkbox_02_unchect);
                    icon_wx.setColorFilter(ContextCompat.getColor(mContext, R.color.unselected));
                    icon_ban.setImageResource(R.drawable.btn_checkbox_02_unchect);
                    icon_ban.setColorFilter(ContextCompat.getColor(mContext, R.color.unselected));
                    break;

                case R.id.view_wxpay:
                    if(pay_style == PAY_STYLE.wxpay)
                        return;

                    pay_style = PAY_STYLE.wxpay;
                    icon_wx.setImageResource(R.drawable.btn_checkbox_02_chected);
                    icon_wx.setColorFilter(ContextCompat.getColor(mContext, R.color.red));
                    icon_ali.setImageResource(R.drawable.btn_checkbox_02_unchect);
                    icon_ali.setColorFilter(ContextCompat.getColor(mContext, R.color.unselected));
                    icon_ban.setImageResource(R.drawable.btn_checkbox_02_unchect);
                    icon_ban.setColorFilter(ContextCompat.getColor(mContext, R.color.unselected));
                    break;
                case R.id.view_balance:
                    // A "no" tag from the balance query blocks switching to balance. The previous
                    // selection and its icons stay unchanged.
                    if(pay_style == PAY_STYLE.balance|| icon_ban.getTag().equals("no"))
                        return;
                    pay_style = PAY_STYLE.balance;
                    icon_ban.setImageResource(R.drawable.btn_checkbox_02_chected);
                    icon_ban.setColorFilter(ContextCompat.getColor(mContext, R.color.red));
                    icon_wx.setImageResource(R.drawable.btn_checkbox_02_unchect);
                    icon_wx.setColorFilter(ContextCompat.getColor(mContext, R.color.unselected));
                    icon_ali.setImageResource(R.drawable.btn_checkbox_02_unchect);
                    icon_ali.setColorFilter(ContextCompat.getColor(mContext, R.color.unselected));
                    break;
            }
        }
    };
    /**
     * Only balance, or WeChat on a supported client, reaches pay(). Alipay is stopped here with a
     * "not supported yet" toast.
     */
    View.OnClickListener mPayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (pay_style == PAY_STYLE.wxpay && isPaySupported == false){
                ToastUtils.toastShow(PayActivity.this, "微信版本号不支持");
                return;
            }
            else if (pay_style == PAY_STYLE.alipay){
                ToastUtils.toastShow(PayActivity.this, "暂不支持支付宝支付");
                return;
            }
            pay();
            // pay() only starts an asynchronous request, so this registration under "Pay" happens
            // before the server replies.
            ActivityManager.addActivity(PayActivity.this, "Pay");
        }
    };

    /**
     * Queries balance for the logged-in user with fixed accounttype and currency parameters,
     * bypassing the cache. The reply adjusts the balance label and the "ok"/"no" tag on the
     * balance icon.
     */
    private void getBalanceAccount(){
        String url = Config.SERVER_ACCESS + "account/get_account_balance?accesstoken="
                + Config.access_token + "&account=" + Config.user_id + "&accounttype=2&currency=1";
        JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache,  url, null, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                if(content != null){
                    Gson gson = new Gson();
                    LogUtils.i(TAG, "fee: " + fee + "  " + content);
                    AccountBalance response = gson.fromJson(content, AccountBalance.class);
                    // Nothing changes when ret is non-zero or the fee is 0. In those cases the
                    // label stays hidden as laid out and the tag keeps its previous value.
                    if(response.getRet() == 0 && fee != 0) {
                        // The comparison is strict. A balance of exactly 12.5 against a fee of
                        // 12.5 takes the insufficient branch and sets the tag to "no".
                        if(response.getBalance() > fee) {
                            balance_account.setText("(余额：" + response.getBalance() + ")");
                            balance_account.setVisibility(View.VISIBLE);
                            icon_ban.setTag("ok");
                        }
                        else {
                            balance_account.setText("(余额不足：" + response.getBalance() + ")");
                            balance_account.setVisibility(View.VISIBLE);
                            icon_ban.setTag("no");
                        }
                    }
                }
            }
        });
    }

    /**
     * Walks every network interface and returns the first non-loopback IPv4 address in text form.
     * It returns null when none is found or when enumeration throws, and pay() sends that value as
     * the client IP.
     */
    private String GetHostIp() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface nif = en.nextElement();
                for (Enumeration<InetAddress> inet = nif.getInetAddresses(); inet.hasMoreElements();) {
                    InetAddress ip = inet.nextElement();
                    if (!ip.isLoopbackAddress() && InetAddressUtils.isIPv4Address(ip.getHostAddress().toString())) {
                        LogUtils.i(TAG, "ip:" + ip.getHostAddress().toString());
                        return ip.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Sends one pay request for orderId in the selected mode. The button is made unclickable until
     * a reply, a failure, or a local JSON or encoding error restores it.
     */
    private void pay() {

        if (TextUtils.isEmpty(orderId)) {
            Toast.makeText(this, "订单号错误", Toast.LENGTH_SHORT).show();
            return;
        }
        tv_pay.setClickable(false);
        tv_pay.setTextColor(ContextCompat.getColor(mContext,R.color.gray_textcolor));
        ToastUtils.toastShow(PayActivity.this, "正在准备支付...");
        String postUrl = Config.SERVER_SLAVE + "feemanager/ordermanager/pay";
        HttpEntity entity;
        AsyncHttpClient mClient = new AsyncHttpClient();
        JSONObject para, para_1;
        try {
            para = new JSONObject();
            para.put("accesstoken", Config.access_token);
            try {
                // A numeric order id is sent as a JSON number. Any id that does not parse as a
                // long, such as one containing letters, is sent as a string instead.
                para.put("orderid", Long.parseLong(orderId));
            } catch (java.lang.NumberFormatException e) {
                para.put("orderid", orderId);
            }

            // The mode codes 4, 5 and 1 must match the order_type values stored after a successful
            // reply.
            if(pay_style == PAY_STYLE.wxpay){
                para.put("paymentmode", 4);
            }
            else if(pay_style == PAY_STYLE.alipay)
                para.put("paymentmode", 5);
            else if(pay_style == PAY_STYLE.balance)
                para.put("paymentmode", 1);

            // Nested payment details: an empty sign, trade type "APP" and the device IPv4 address
            // from GetHostIp, which may be null.
            para_1 = new JSONObject();
            para_1.put("sign", "");
            para_1.put("tradetype", "APP");
            para_1.put("spbillcreateipstring", GetHostIp());

            para.put("paymentinfo", para_1);
            entity = new StringEntity(para.toString(), "UTF-8");
            // accesstoken 不写入日志
            LogUtils.d(TAG, "pay para: orderid=" + orderId + " paymentinfo=" + para_1.toString());
        } catch (JSONException e) {
            tv_pay.setClickable(true);
            LogUtils.d(TAG, "JSONException:" + e.toString());
            Toast.makeText(PayActivity.this, "购买失败", Toast.LENGTH_SHORT).show();
            return;
        } catch (UnsupportedEncodingException e) {
            tv_pay.setClickable(true);
            LogUtils.d(TAG, "UnsupportedEncodingException:" + e.toString());
            Toast.makeText(PayActivity.this, "购买失败", Toast.LENGTH_SHORT).show();
            return;
        }

        mClient.post(PayActivity.this, postUrl, entity, "text/html", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                LogUtils.d(TAG, "pay result:" + content);
                if (content != null) {
                    Gson gson = new Gson();
                    // The reply is mapped to PayInfoObject. ret 0 means the server accepted the
                    // order. Any other value is shown to the user after "购买失败".
                    PayInfoObject response = gson.fromJson(content, PayInfoObject.class);
                    if (response.getRet() == 0) {
                        LogUtils.d(TAG, "pay ok:" + response.getPay_url());
                        // Records the order in the "pay" preferences: id, mode code and the raw
                        // integer fee. commit writes synchronously, so the values are saved before
                        // the activity can finish below.
                        SharedPreferences.Editor sp = getSharedPreferences("pay", 0).edit();
                        sp.putString("order_id", orderId);
                        if(pay_style == PAY_STYLE.wxpay){
                            sp.putInt("order_type", 4);
                        }
                        else if(pay_style == PAY_STYLE.alipay) {
                            sp.putInt("order_type", 5);
                        }
                        else if(pay_style == PAY_STYLE.balance) {
                            sp.putInt("order_type", 1);
                        }
                        // Stores the untranslated intent extra in hundredths, not the yuan value
                        // in fee. Here a missing extra yields 0.
                        sp.putInt("order_fee", getIntent().getIntExtra(ORDER_FEE, 0));
                        sp.commit();
                        // A balance payment needs no SDK step: the server reply alone counts as
                        // success, and the activity closes.
                        if(pay_style == PAY_STYLE.balance)
                        {
                                ToastUtils.toastShow(PayActivity.this, "购买成功");
                                finish();
                        }
                        else if (response.getPay_info() != null) {//开启支付
                            if (pay_style  == PAY_STYLE.wxpay) {
                                sendWXPayRequest(response.getPay_info());
                            }
                            else if (pay_style  == PAY_STYLE.alipay) {
                                openAliPay(response.getPay_info());
                            }
                        } else {
                            LogUtils.i(TAG, "get payinfo null");
                        }
                    } else {
                        LogUtils.d(TAG, "pay error:" + response.getRet() + "   " + response.getRet_msg());
                        Toast.makeText(PayActivity.this, "购买失败" + response.getRet(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(PayActivity.this, "购买失败", Toast.LENGTH_SHORT).show();
                }
                // Runs for every onSuccess path, including failures reported by the server. Only
                // onFailure also restores the white text colour.
                tv_pay.setClickable(true);
                super.onSuccess(content);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                LogUtils.d(TAG, "pay failure:" + error);
                tv_pay.setClickable(true);
                tv_pay.setTextColor(ContextCompat.getColor(mContext,R.color.white));
                Toast.makeText(PayActivity.this, "购买失败", Toast.LENGTH_SHORT).show();
                super.onFailure(error, content);
            }
        });
    }

    // 微信支付
    private void sendWXPayRequest(String payInfo) {
        // Expects a JSON object from the server. The presence of a "code" key, whatever its value,
        // selects the send branch. Any missing field, or a missing "msg" in the error branch,
        // throws JSONException and ends in the parse-error toast.
        if (TextUtils.isEmpty(payInfo)) {
            Toast.makeText(this, "payInfo参数错误", Toast.LENGTH_SHORT).show();
            return;
        }
        LogUtils.i(TAG, "wa payinfo: " + payInfo);
        try {
            JSONObject json = new JSONObject(payInfo);
            if (json != null && json.has("code")) {//成功
                PayReq req = new PayReq();
                req.appId = json.getString("appid");
                req.partnerId = json.getString("partnerid");
                // Reads "prepayId" in camel case here, unlike openWXPay, which reads "prepayid".
                req.prepayId = json.getString("prepayId");
                req.nonceStr = json.getString("noncestr");
                req.timeStamp = json.getString("timestamp");
                req.packageValue = json.getString("package");
                req.sign = json.getString("sign");
                req.extData = "homed大连支付";
                // 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
                api.sendReq(req);
                // The button is re-enabled right after the request is handed to WeChat. The
                // payment outcome is not awaited here.
                tv_pay.setEnabled(true);
                tv_pay.setTextColor(ContextCompat.getColor(mContext,R.color.white));
            } else {
                LogUtils.d("PAY_GET", "购买失败" + json.getString("msg"));
                Toast.makeText(this, "购买失败" + json.getString("msg"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.d("PAY_GET", "json解析异常");
            Toast.makeText(this, "json解析异常", Toast.LENGTH_SHORT).show();
        }
    }

    // 支付宝支付
    private void sendAliPayRequest(String payInfo) {

    }


    // 微信支付
    private void openWXPay() {

        // Fetches payment parameters from a fixed URL instead of the order server. A reply without
        // a "retcode" key is treated as a usable payment request.
        String url = "http://wxpay.weixin.qq.com/pub_v2/app/app_pay.php?plat=android";
        Toast.makeText(this, "获取订单中...", Toast.LENGTH_SHORT).show();
        JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                if (content != null) {
                    LogUtils.i(TAG, "content:" + content);
                    try {
                        JSONObject json = new JSONObject(content);
                        if (json != null && !json.has("retcode")) {
                            PayReq req = new PayReq();
                            req.appId = json.getString("appid");
                            req.partnerId = json.getString("partnerid");
                            req.prepayId = json.getString("prepayid");
                            req.nonceStr = json.getString("noncestr");
                            req.timeStamp = json.getString("timestamp");
                            req.packageValue = json.getString("package");
                            req.sign = json.getString("sign");
                            req.extData = "app data"; // optional
                            Toast.makeText(PayActivity.this, "正常调起支付", Toast.LENGTH_SHORT).show();
                            // 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
                            api.sendReq(req);
                        } else {
                            LogUtils.d("PAY_GET", "返回错误" + json.getString("retmsg"));
                            Toast.makeText(PayActivity.this, "返回错误" + json.getString("retmsg"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else {
                    LogUtils.d("PAY_GET", "服务器请求错误");
                    Toast.makeText(PayActivity.this, "服务器请求错误", Toast.LENGTH_SHORT).show();
                }

            }
        });


    }

    /**
     * Maps the server's camel-case fields, such as merOrderId and totalFee, to the parameter names
     * the Alipay order string uses, and adds a fixed 30m timeout. A single missing field makes it
     * return null.
     */
    private String getOrderInfo(JSONObject payinfo){
        PayRequestParam paras = new PayRequestParam();
        try {
            paras.put("service", payinfo.getString("service"));
            paras.put("partner", payinfo.getString("partnerid"));
            paras.put("seller_id", payinfo.getString("sellerId"));
            paras.put("out_trade_no", payinfo.getString("merOrderId"));
            paras.put("subject", payinfo.getString("subject"));
            paras.put("body", payinfo.getString("body"));
            paras.put("total_fee", payinfo.getString("totalFee"));
            paras.put("notify_url", payinfo.getString("notifyUrl"));
            paras.put("_input_charset", payinfo.getString("inputCharset"));
            paras.put("payment_type", payinfo.getString("paymentType"));
            paras.put("it_b_pay", "30m");
            paras.put("sign", payinfo.getString("sign"));
            paras.put("sign_type", payinfo.getString("signType"));
            return paras.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    // 支付宝支付：仅校验下单结果
    private void openAliPay(String payInfo) {
        if (TextUtils.isEmpty(payInfo)) {
            Toast.makeText(this, "alipay payInfo参数错误", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject json = new JSONObject(payInfo);
            // Only a "code" equal to 0 counts as success, and success shows nothing. A missing key
            // or any other value shows the order-failed toast.
            if (json == null || !json.has("code") || json.getInt("code") != 0) {
                Toast.makeText(this, "支付宝下单失败！", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.d("PAY_GET", "alipay json解析异常");
            Toast.makeText(this, "alipay json解析异常", Toast.LENGTH_SHORT).show();
        }
    }


    // 支付宝支付
    private void openAliPay() {
        if (TextUtils.isEmpty("ALIPAY_PARTNER_ID")
                || TextUtils.isEmpty("000000")
                || TextUtils.isEmpty("ALIPAY_SELLER_ID")) {
            new AlertDialog.Builder(this)
                    .setTitle("警告")
                    .setMessage("需要配置PARTNER | RSA_PRIVATE| SELLER")
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialoginterface, int i) {
                                    PayActivity.this.finish();
                                }
                            }).show();
            return;
        }

        // Uses the no-argument getOrderInfo, which builds every parameter from constants rather
        // than from server data.
        String info = getOrderInfo();
        String sign = "sign";
        try {
            // 仅需对sign 做URL编码
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Adds the URL-encoded sign and the RSA sign type to the order string that is passed to
        // PayTask.
        final String payInfo = info + "sign=" + sign + "sign_type=RSA";
        LogUtils.i(TAG, "payInfo:" + payInfo);
        // PayTask.pay blocks until the user leaves the Alipay flow, so it runs on its own thread.
        // Its result comes back through mHandler under SDK_PAY_FLAG.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(PayActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo, true);
                LogUtils.i(TAG, "openAliPay result:" + result);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 在子线程中调用支付接口
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * The three payment modes. pay() maps them to request codes 4 (wxpay), 5 (alipay) and 1
     * (balance).
     */
    private enum PAY_STYLE {
        alipay, wxpay, balance;
    }

    /**
     * Builds the Alipay parameter set from constant values only. It is used by openAliPay()
     * without arguments.
     */
    private String getOrderInfo(){
        PayRequestParam paras = new PayRequestParam();
        paras.put("service", "create_direct_pay_by_user");
        paras.put("partner", "ALIPAY_PARTNER_ID");
        paras.put("seller_id", "ALIPAY_PARTNER_ID");
        paras.put("out_trade_no", "2012113000001");
        paras.put("subject", "测试订单");
        paras.put("body", "测试订单的详细信息");
        paras.put("total_fee", "0.01");
        paras.put("notify_url", "http://www.xxx.com/alipay/notify_url.jsp");
        paras.put("return_url", "http://www.xxx.com/alipay/return_url.jsp");
        paras.put("_input_charset", "utf-8");
        paras.put("payment_type", "1");
        paras.put("it_b_pay", "30m");
        return paras.toString();
    }
}
