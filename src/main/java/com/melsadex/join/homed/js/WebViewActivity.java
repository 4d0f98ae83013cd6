package com.melsadex.join.homed.js;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melsadex.join.homed.mobile.MainActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;

/**
 * Shows the web page of the extra "url" under the title "name". The page can call
 * IpanelJsObject as window.homed. With "show_title" false the title bar is hidden; with "home"
 * false (opened from the start screen) leaving it opens the main screen.
 */
public class WebViewActivity extends BaseToolBarActivity implements IpanelJsObject.IpanelJsCallBack {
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
		webView.addJavascriptInterface(new IpanelJsObject(this, this), "homed");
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
}
