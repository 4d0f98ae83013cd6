package com.melsadex.join.homed.mobile.utils;

import android.util.Log;

import com.melsadex.join.homed.mobile.BuildConfig;

/**
 * android.util.Log for debug builds only; the one-argument forms use the app's tag. A message may
 * be any value (String.valueOf of it is logged).
 */
public class LogUtils {
	private static final String TAG = "homed";
	private static final boolean ENABLE = BuildConfig.DEBUG;

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void w(String msg) {
		w(TAG, msg);
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void d(String tag, Object msg) {
		if (ENABLE) Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, Object msg) {
		if (ENABLE) Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, Object msg) {
		if (ENABLE) Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, Object msg) {
		if (ENABLE) Log.e(tag, String.valueOf(msg));
	}
}
