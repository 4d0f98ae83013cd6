/*
 * Logs each outcome of a QQ SDK call and shows nothing to the user: a cancellation, the raw
 * completion response, or an error's code, detail and message.
 */
package com.melsadex.join.homed.mobile.shareapi;

import com.melsadex.join.homed.mobile.utils.LogUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class QQShareUiListener implements IUiListener {
    private String TAG = "QQShareUiListener";

    @Override
    public void onCancel() {
        LogUtils.i(TAG, "onCancel");
    }

    /**
     * The response is logged only in its string form; its ret field is never checked.
     */
    @Override
    public void onComplete(Object response) {
        LogUtils.i(TAG, "BaseUiListener:" + response);
    }

    @Override
    public void onError(UiError e) {
        LogUtils.i(TAG, "onError:" + e.errorCode);
        LogUtils.i(TAG, "onError:" + e.errorDetail);
        LogUtils.i(TAG, "onError:" + e.errorMessage);
    }
}
