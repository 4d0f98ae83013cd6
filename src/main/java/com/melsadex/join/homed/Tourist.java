package com.melsadex.join.homed;

import android.content.Context;
import android.text.TextUtils;

import com.melsadex.join.homed.entity.TouristGetToken;
import com.melsadex.join.homed.utils.APIManager;
import com.melsadex.join.homed.utils.SharedPreferencesManager;
import com.melsadex.join.protocol.a7.ServiceHelper;

/**
 * Guest sign-in, used when no account is signed in (first start, failed auto-login, sign-out):
 * the server gives this device an anonymous access token (APIManager.getAccessToken), which
 * becomes the session with login 0, "not signed in". It replaces whatever session was stored.
 */
public class Tourist {

	public interface TouristLoginListener {
		void complete();

		void onFailure();
	}

	protected final Context context;

	protected Tourist(Context context) {
		this.context = context.getApplicationContext();
	}

	/** The helper holds no state of its own, so each call gets a fresh one. */
	public static Tourist getInstance(Context context) {
		return new Tourist(context);
	}

	/** complete() once the guest session is in place; onFailure() when no token came. */
	public void login(final TouristLoginListener listener) {
		APIManager.getInstance().getAccessToken(context, TouristGetToken.class,
				new ServiceHelper.ResponseHandlerT<TouristGetToken>() {
					@Override
					public void onResponse(boolean success, TouristGetToken result) {
						if (result == null || result.getRet() != 0 || TextUtils.isEmpty(result.accessToken)) {
							listener.onFailure();
							return;
						}
						saveSession(result.accessToken);
						listener.complete();
					}
				});
	}

	/** Stores the guest session and loads it into Config. */
	protected void saveSession(String accessToken) {
		SharedPreferencesManager manager = SharedPreferencesManager.getInstance(context);
		manager.clearEditor();
		manager.putValueInt("login", 0);
		manager.putValueString("access_token", accessToken);
		manager.saveData();
		Config.initHomedPreferences(context, false);
	}
}
