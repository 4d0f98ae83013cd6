// Stands in for the QQ SDK's Tencent entry point (com.tencent.tauth), which no public registry
// serves. Plain stand-in: sign-in and sharing go through the QQ app, which this machine lacks,
// so they answer as if that app were absent (IUiListener.onError). A token set by the app is
// kept, so the session checks work on what the app stored.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

public class Tencent {
    private static final int ERROR_QQ_NOT_INSTALLED = -6;

    private String openId;
    private String accessToken;
    private long expiresAtMs;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isQQInstalled(Context context) {
        return false;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        listener.onError(notInstalled());
        return ERROR_QQ_NOT_INSTALLED;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(notInstalled());
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(notInstalled());
    }

    public void logout(Context context) {
        openId = null;
        accessToken = null;
        expiresAtMs = 0;
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expiresAtMs;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /** expiresIn is in seconds, as the sign-in answer gives it. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresAtMs = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public QQToken getQQToken() {
        return new QQToken(openId);
    }

    /** No QQ activity ever ran, so there is no result to hand on. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }

    private static UiError notInstalled() {
        return new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", null);
    }
}
