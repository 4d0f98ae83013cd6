package com.melsadex.join.homed.js;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.mobile.MainActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;
import com.melsadex.join.homed.utils.ToastUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the web page of the extra "url" under the title "name". The page can call
 * IpanelJsObject as window.homed, payments included. With "show_title" false the title bar is
 * hidden; with "home" false (opened from the start screen) leaving it opens the main screen.
 */
public class WebViewActivity extends BaseToolBarActivity implements IpanelJsObject.IpanelJsCallBack,
		IpanelJsObject.IpanelJsPayCallBack {
	protected WebView webView;

	public static void startWebActivity(Context context, String url, String name, boolean showTitle) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("name", name);
		intent.putExtra("show_title", showTitle);
		context.startActivity(intent);
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_webview;
	}

	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		setTitleText(getIntent().getStringExtra("name"));
		if (!getIntent().getBooleanExtra("show_title", true)) {
			findViewById(R.id.newtitle1).setVisibility(View.GONE);
		}
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// Links open in this view rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		IpanelJsObject homed = new IpanelJsObject(this, this);
		homed.setIpanelJsPayCallBack(this);
		webView.addJavascriptInterface(homed, "homed");
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
			return;
		}
		if (!getIntent().getBooleanExtra("home", true)) {
			startActivity(new Intent(this, MainActivity.class));
		}
		super.onBackPressed();
	}

	@Override
	public void callTel(String phoneNum) {
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum)));
	}

	@Override
	public void openPhoneDirectory() {
		startActivity(new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI));
	}

	/** Hands a phone number to the page's JavaScript function callBackFunName. */
	@Override
	public void onTransmitPhoneNum(final String phoneNum, final String callBackFunName) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl("javascript:" + callBackFunName + "('" + phoneNum + "')");
			}
		});
	}

	/**
	 * A page's payment, by PayActivity's names of the ways: wxpay hands payInfo to WeChat as
	 * PayActivity hands it the server's pay_info; alipay is not supported, as there.
	 */
	@Override
	public void sendPayRequest(final String payway, final String payInfo) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if ("alipay".equals(payway)) {
					ToastUtils.toastShow(WebViewActivity.this, "暂不支持支付宝支付");
				} else if ("wxpay".equals(payway)) {
					sendWXPayRequest(payInfo);
				}
			}
		});
	}

	private void sendWXPayRequest(String payInfo) {
		IWXAPI api = WXAPIFactory.createWXAPI(this, Config.WX_APP_ID);
		api.registerApp(Config.WX_APP_ID);
		// 微信客户端支持支付的最低 API 版本
		if (api.getWXAppSupportAPI() < 570425345) {
			ToastUtils.toastShow(this, "微信版本号不支持");
			return;
		}
		if (TextUtils.isEmpty(payInfo)) {
			Toast.makeText(this, "payInfo参数错误", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			JSONObject json = new JSONObject(payInfo);
			if (!json.has("code")) {
				Toast.makeText(this, "购买失败" + json.getString("msg"), Toast.LENGTH_SHORT).show();
				return;
			}
			PayReq req = new PayReq();
			req.appId = json.getString("appid");
			req.partnerId = json.getString("partnerid");
			req.prepayId = json.getString("prepayId");
			req.nonceStr = json.getString("noncestr");
			req.timeStamp = json.getString("timestamp");
			req.packageValue = json.getString("package");
			req.sign = json.getString("sign");
			req.extData = "homed大连支付";
			api.sendReq(req);
		} catch (JSONException e) {
			Toast.makeText(this, "json解析异常", Toast.LENGTH_SHORT).show();
		}
	}

	/** Calls the page's JavaScript function callBackId once its payment has an answer. */
	@Override
	public void onTransmitPayResult(final String callBackId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl("javascript:" + callBackId + "()");
			}
		});
	}
}
