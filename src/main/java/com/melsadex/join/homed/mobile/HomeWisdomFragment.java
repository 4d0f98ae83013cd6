package com.melsadex.join.homed.mobile;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melsadex.join.homed.js.IpanelJsObject;

/**
 * The "智慧" tab: the wisdom circle web portal, whose pages can call IpanelJsObject as
 * window.homed (for the token, user, theme colour and to open an app's page).
 */
public class HomeWisdomFragment extends BaseFragment {
	private static final String PORTAL_URL = "http://apps.portal.example/weixinnew/wisdomCircle/";

	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home_wisdom, container, false);
		WebView webView = (WebView) view.findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.addJavascriptInterface(new IpanelJsObject(getActivity()), "homed");
		webView.loadUrl(PORTAL_URL);
		return view;
	}
}
