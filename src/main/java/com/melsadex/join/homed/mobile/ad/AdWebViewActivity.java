package com.melsadex.join.homed.mobile.ad;

import android.os.Bundle;

import com.melsadex.join.homed.js.WebViewActivity;

/**
 * The web page of an ad, given as the extra "ad_url"; otherwise WebViewActivity.
 */
public class AdWebViewActivity extends WebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("url", getIntent().getStringExtra("ad_url"));
		super.onCreate(savedInstanceState);
	}
}
