/*
 * Shows a payment page by loading HTML received in the Intent extra "unionFrom" directly into a
 * WebView. getIntentData stores the HTML before initView configures the WebView and loads it, and
 * an empty value leaves the page blank. The title's back control steps back through WebView
 * history before leaving the screen, and the right title control reloads the page. Navigation is
 * handled by HelloWebViewClient, which closes the screen once a URL containing "callback.action"
 * is reached.
 */
package com.melsadex.join.homed.mobile.pay;

import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;
import com.melsadex.join.homed.mobile.utils.LogUtils;

public class UnionPayActivity extends BaseToolBarActivity {
    public static String TAG = UnionPayActivity.class.getSimpleName();
    private WebView webView;
    /**
     * Holds the HTML to load; it is null if the Intent has no "unionFrom" extra.
     */
    private String formContent = "";
    private Handler mHandler;


    @Override
    protected int getLayout() {
        return R.layout.activity_unionpay;
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();
        formContent = getIntent().getStringExtra("unionFrom");
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitleText("银联支付");
        setTitleRightText("刷新");

        webView = (WebView) findViewById(R.id.webview);

        WebSettings webSettings = webView.getSettings();
        // Enable Javascript
        webSettings.setJavaScriptEnabled(true);
        // Enable Zooming
        webSettings.setSupportZoom(true);
        webView.setWebViewClient(new HelloWebViewClient());
        // Removes the JavaScript interface that WebView versions before API 17 register under this
        // name.
        if (Build.VERSION.SDK_INT < 17) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {


                }
                super.handleMessage(msg);
            }
        };



            // Runs after the WebViewClient is installed, so navigation from the loaded page goes
            // through HelloWebViewClient.
            webPostData();



    }

    @Override
    protected void initEvent() {
        mTitleBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //非首页才能后退
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    onBackPressed();
                }
            }
        });
        mTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                webView.reload();
            }
        });
    }

    private void webPostData() {


        // TextUtils.isEmpty treats both null and "" as empty, so a missing extra loads nothing.
        if(TextUtils.isEmpty(formContent)){
            LogUtils.d(TAG, "formContent == null");
            return;
        }
        LogUtils.d(TAG, "webview load load load: " + formContent);

        // The HTML is loaded as data with no base URL.
        webView.loadData(formContent, "text/html", "UTF-8");
    }

    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.d("---tester----urll:" + url.toString());
            // Reaching a URL that contains "callback.action" ends the flow by leaving the screen;
            // any other URL is loaded in this same WebView.
            if(url.contains("callback.action")){
                onBackPressed();
            }else {
                view.loadUrl(url);
            }
            // Returning true tells the WebView that navigation was handled here, so it does not
            // load the URL itself.
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops loading any page whose certificate check fails, with no prompt to
            // the user.
            handler.cancel();
        }
    }

}
