/*
 * Lets the user check connectivity: an embedded WebView loads a fixed page when the screen is
 * built, and the button opens the typed address in WebViewActivity under the title "测试". The input
 * starts filled with Config.URL_SMART, and empty input shows a toast instead of opening anything.
 */
package com.melsadex.join.homed.mobile.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.js.WebViewActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;
import com.melsadex.join.homed.utils.ToastUtils;

/**
 * 输入url测试网路
 */
public class TestNetWorkActivity extends BaseToolBarActivity {
    WebView mWebView;

    Button mTestButton;

    EditText mInput;

    protected int getLayout() {
        return R.layout.activity_test_network;
    }

    @Override
    protected void initView(final Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitleText("测试网络");

        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        // With caching off the page has to come from the network, so a page that renders shows the
        // connection works rather than replaying a stored copy.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mInput = (EditText) findViewById(R.id.edit_url);
        mInput.setText(Config.URL_SMART);
        mTestButton = (Button) findViewById(R.id.btn_test);
        mWebView.loadUrl("https://www.baidu.com");

    }

    @Override
    protected void initEvent() {
        super.initEvent();
        mTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String targetUrl = mInput.getText().toString();
                // Only empty text is rejected; any other string, valid address or not, is passed
                // on unchanged.
                if (TextUtils.isEmpty(targetUrl)) {
                    ToastUtils.toastShow(TestNetWorkActivity.this, "哥，你还没输入网页地址呢。。");
                    return;
                }
                WebViewActivity.startWebActivity(TestNetWorkActivity.this, targetUrl, "测试", true);
            }
        });

    }
}
