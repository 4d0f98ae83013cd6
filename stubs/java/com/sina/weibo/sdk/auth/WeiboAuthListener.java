// Stands in for the Weibo SDK's WeiboAuthListener (com.sina.weibo.sdk.auth). Plain stand-in:
// the sign-in callback interface as the app implements it.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
