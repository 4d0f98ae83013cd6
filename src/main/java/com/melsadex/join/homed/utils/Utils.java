package com.melsadex.join.homed.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Log;

import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.helper.NetWorkUtils;
import com.melsadex.join.homed.helper.TimeHelper;

import java.io.ByteArrayOutputStream;

public class Utils {
	private static final String TAG = Utils.class.getSimpleName();

	/** Whether the active network of the app is connected. */
	public static boolean checkInternet() {
		return NetWorkUtils.isNetworkAvailable(BaseApplication.sApp);
	}

	/** Whether an app with this package name is installed. */
	public static boolean checkPackage(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isDebuggable() {
		return (BaseApplication.sApp.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * Drops what a comment or share reason may not carry: characters outside the Basic
	 * Multilingual Plane (emoji and other surrogate pairs) and control characters; the result is
	 * trimmed, so it is empty when nothing else was typed.
	 */
	public static String commentFilter(String text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (Character.isSurrogate(c) || (Character.isISOControl(c) && c != '\n')) {
				continue;
			}
			sb.append(c);
		}
		return sb.toString().trim();
	}

	/** A count for display: under 10000 as is, then in 万 (10^4) and 亿 (10^8) with one decimal. */
	public static String getDigitalDesc(long count) {
		if (count < 10000) {
			return String.valueOf(count);
		} else if (count < 100000000) {
			return String.format("%.1f万", count / 10000d);
		}
		return String.format("%.1f亿", count / 100000000d);
	}

	/** A release time (UTC seconds) as "x分钟前" and so on; see TimeHelper.getRelativeTimeString. */
	public static String getShowTime(long second) {
		return TimeHelper.getRelativeTimeString(second);
	}

	/** Opens an activity by class name; one that is not in this build is only logged. */
	public static void invokeActivityByClassName(Context context, String className) {
		try {
			Intent intent = new Intent();
			intent.setClassName(context, className);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "no activity " + className);
		}
	}

	/** The bitmap as PNG bytes; needRecycle frees the bitmap afterwards. */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
