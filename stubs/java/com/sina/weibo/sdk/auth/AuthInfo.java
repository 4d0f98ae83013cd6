// Stands in for the Weibo SDK's AuthInfo (com.sina.weibo.sdk.auth). Plain stand-in: no sign-in
// is made here (see SsoHandler), so the app key, redirect address and scope are not kept.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
