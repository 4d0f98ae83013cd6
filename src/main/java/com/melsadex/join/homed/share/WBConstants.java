package com.melsadex.join.homed.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.melsadex.join.homed.Config;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Static holder for the Weibo share API and share strategy, like QQConstants and WXConstants.
 * init must run first or getInstance returns null.
 */
public class WBConstants {

	private static final String TAG = "WBConstants";
	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";
	private static final String KEY_UID = "uid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_TIME = "expires_time";

	private static IWeiboShareAPI mWeiboShareAPI;
	public static WBConstants mWBConstants;
	public static WBConstantsStategy mWBConstantsStategy;

	/**
	 * The strategy gets the context and the API handle here, before any share call can reach it;
	 * a null strategy throws here.
	 */
	public static void init(Context cxt, WBConstantsStategy _WBConstantsStategy) {
		mWBConstants = new WBConstants();
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(cxt, Config.WB_APP_KEY);
		mWBConstantsStategy = _WBConstantsStategy;
		mWBConstantsStategy.setContext(cxt);
		mWBConstantsStategy.setIWeiboShareAPI(mWeiboShareAPI);
	}

	/**
	 * Returns the instance created by init, or null before it.
	 */
	public static WBConstants getInstance(Context cxt) {
		return mWBConstants;
	}

	/**
	 * Hands the share result that Weibo sends back to this app to the response handler.
	 */
	public void handleIntent(Intent intent, IWeiboHandler.Response response) {
		mWeiboShareAPI.handleWeiboResponse(intent, response);
	}

	/**
	 * With no strategy the call is only logged.
	 */
	public void sharedToWeiboAllInOne(Activity activity, ShareParams shareParams) {
		Log.i(TAG, "sharedToWeiboAllInOne");
		if (mWBConstantsStategy != null) {
			mWBConstantsStategy.sharedToWeiboAllInOne(activity, shareParams);
		}
	}

	/**
	 * Keeps the user id, token and expiry time (ms since the epoch) of a Weibo sign-in, replacing
	 * the ones kept before.
	 */
	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		if (context == null || token == null) return;
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_UID, token.getUid());
		editor.putString(KEY_ACCESS_TOKEN, token.getToken());
		editor.putLong(KEY_EXPIRES_TIME, token.getExpiresTime());
		editor.commit();
	}

	/**
	 * The token kept by writeAccessToken, or null when none is kept. Its expiry is the one kept, so
	 * a token read after that time is not session-valid.
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		if (context == null) return null;
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String token = pref.getString(KEY_ACCESS_TOKEN, "");
		if (TextUtils.isEmpty(token)) {
			return null;
		}
		Bundle values = new Bundle();
		values.putString(KEY_UID, pref.getString(KEY_UID, ""));
		values.putString(KEY_ACCESS_TOKEN, token);
		// The answer bundle gives expires_in in seconds from now.
		long expiresIn = (pref.getLong(KEY_EXPIRES_TIME, 0) - System.currentTimeMillis()) / 1000;
		values.putString("expires_in", String.valueOf(expiresIn));
		return Oauth2AccessToken.parseAccessToken(values);
	}
}
