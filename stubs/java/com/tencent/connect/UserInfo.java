// Stands in for the QQ SDK's UserInfo (com.tencent.connect). Plain stand-in: the QQ user-info
// service is not reachable from here, so the request answers IUiListener.onError.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError(-1, "QQ user info service is not available", null));
    }
}
