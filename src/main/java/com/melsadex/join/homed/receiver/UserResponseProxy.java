package com.melsadex.join.homed.receiver;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.mobile.message.WebSocketManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sees every API answer before its caller does. When the server no longer accepts the signed-in
 * user's token (ret 9021 invalid, 9022 expired), the app logs out and opens the login screen,
 * the same way as a forced logout from the message server; the callers only drop such answers.
 */
public class UserResponseProxy implements JSONApiHelper.ResponseProxy {

	private static final String TAG = UserResponseProxy.class.getSimpleName();

	private final Context appCtx;

	/**
	 * The token whose logout has already run, so the other answers refused with the same token
	 * do not log out again.
	 */
	private String loggedOutToken;

	public UserResponseProxy(Context context) {
		appCtx = context;
	}

	/**
	 * Answers that are not a JSON object (style script, properties file) are passed over. Guests
	 * (islogin 0) and the signed-out state are left alone.
	 */
	@Override
	public void onResponse(String url, String content) {
		int ret;
		try {
			ret = new JSONObject(content).optInt("ret", 0);
		} catch (JSONException e) {
			return;
		}
		if ((ret == 9021 || ret == 9022) && Config.islogin > 0 && !Config.access_token.equals(loggedOutToken)) {
			Log.i(TAG, "token refused, ret=" + ret + ", url=" + url);
			loggedOutToken = Config.access_token;
			Toast.makeText(appCtx, "登录已失效，请重新登录！", Toast.LENGTH_SHORT).show();
			// backToLogin works on WebSocketManager's manager, which exists once getInstance ran.
			WebSocketManager.getInstance(appCtx);
			WebSocketManager.backToLogin();
		}
	}
}
