/*
 * Receives Weibo share results. On creation and on each new intent, it hands the intent to the
 * WBConstants singleton, which calls onResponse. onResponse turns the error code into a toast and
 * closes the activity.
 */
package com.melsadex.join.homed.mobile.shareapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.share.WBConstants;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

public class WBEntryActivity extends BaseActivity implements IWeiboHandler.Response{
    private static final String TAG = "WXEntryActivity";

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);

        WBConstants.getInstance(getApplicationContext()).handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent( Intent intent) {
        Log.d(TAG, "onNewIntent");
        super.onNewIntent(intent);
        // Storing the new intent first makes getIntent return it, so the handler reads the latest
        // result.
        setIntent(intent);
        WBConstants.getInstance(getApplicationContext()).handleIntent(getIntent(), this);
    }

    @Override
    public void onResponse(BaseResponse resp) {
        String result;
        // Codes 0, 1 and 2 give success, cancel and failure toasts. Any other code gives a generic
        // message.
        if (resp.errCode == 0) {
            result = "分享成功";
        } else if (resp.errCode == 1) {
            result = "分享取消";
        } else if (resp.errCode == 2) {
            result = "分享失败";
        } else {
            result = "分享返回";
        }

        Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
        finish();
    }
}
