package com.melsadex.join.mobile.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.utils.APIManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * While bound, checks every few minutes that the server still accepts the signed-in user's
 * access token (account/user/get_info with it). A token the server reports invalid or expired
 * (ret 9021 or 9022) makes the listener's error() run and ends the checks; an accepted one calls
 * success(). Guests (Config.islogin below 1) are not checked, and a check without an answer is
 * retried at the next round.
 */
public class TokenCheckerService extends Service {
	private static final long CHECK_INTERVAL = 5 * 60 * 1000;

	public interface TokenCheckerListener {
		void error();

		void success();
	}

	public class CheckerBinder extends Binder {
		public TokenCheckerService getTokenCheckerService() {
			return TokenCheckerService.this;
		}
	}

	private final CheckerBinder binder = new CheckerBinder();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private TokenCheckerListener listener;
	private volatile boolean destroyed;

	private final Runnable checkTask = new Runnable() {
		@Override
		public void run() {
			check();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		handler.post(checkTask);
		return binder;
	}

	@Override
	public void onDestroy() {
		destroyed = true;
		handler.removeCallbacks(checkTask);
		super.onDestroy();
	}

	public void setListener(TokenCheckerListener listener) {
		this.listener = listener;
	}

	private void check() {
		if (Config.islogin < 1) {
			handler.postDelayed(checkTask, CHECK_INTERVAL);
			return;
		}
		APIManager.getInstance().getUserInfo(null, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String content) {
				if (destroyed) return;
				int ret = -1;
				if (content != null) {
					try {
						ret = new JSONObject(content).getInt("ret");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (ret == 9021 || ret == 9022) {
					if (listener != null) listener.error();
					return;
				}
				if (ret == 0 && listener != null) listener.success();
				handler.postDelayed(checkTask, CHECK_INTERVAL);
			}
		});
	}
}
