package com.melsadex.join.homed.receiver;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.database.userInfo;
import com.melsadex.join.homed.message.BaseWebSocketManager;
import com.melsadex.join.homed.utils.SharedPreferencesManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sees every API answer before its caller does. When the server no longer accepts the signed-in
 * user's token (ret 9021 invalid, 9022 expired), the app logs out: the message server is told,
 * the local account row is marked signed out, the session store is cleared and Config reloaded
 * from it, and the app starts again from its launch screen, which signs in again or as a guest.
 * The callers only drop such answers.
 */
public class UserResponseProxy implements JSONApiHelper.ResponseProxy {

	private static final String TAG = UserResponseProxy.class.getSimpleName();

	private final Context appCtx;

	public UserResponseProxy(Context context) {
		appCtx = context;
	}

	/**
	 * Answers that are not a JSON object (style script, properties file) are passed over. Guests
	 * and the signed-out state (islogin 0 and -1) are left alone, so after the logout the other
	 * answers refused with the same token do nothing.
	 */
	@Override
	public void onResponse(String url, String content) {
		int ret;
		try {
			ret = new JSONObject(content).optInt("ret", 0);
		} catch (JSONException e) {
			return;
		}
		// Only a refusal of the current session's token: a late answer for an earlier session's
		// token (the user changed meanwhile) leaves the new session alone.
		String token = Uri.parse(url).getQueryParameter("accesstoken");
		if ((ret == 9021 || ret == 9022) && Config.islogin > 0 && (token == null || token.equals(Config.access_token))) {
			Log.i(TAG, "token refused, ret=" + ret + ", url=" + url);
			logout();
		}
	}

	private void logout() {
		Toast.makeText(appCtx, "登录已失效，请重新登录！", Toast.LENGTH_SHORT).show();
		// Sent while Config still holds the session being ended.
		if (BaseWebSocketManager.sManager != null) {
			BaseWebSocketManager.sManager.abortWebsocket();
		}
		userInfo user = dbHelper.getInstance(appCtx).getUser(Config.user_id + "");
		if (user != null) {
			user.setState(0);
			dbHelper.getInstance(appCtx).insertUser(user);
		}
		SharedPreferencesManager.getInstance(appCtx).clearUserData();
		Config.initHomedPreferences(appCtx, false);
		BaseApplication.appRestart();
	}
}
