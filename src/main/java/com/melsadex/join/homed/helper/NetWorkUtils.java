/*
 * Reads the device's active network from the connectivity service. It reports either whether that
 * network is connected or which coarse speed class (the constants below) it belongs to.
 */
package com.melsadex.join.homed.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetWorkUtils {
	public static final int NETWORK_NONE = 0;
	public static final int NETWORK_2G = 1;
	public static final int NETWORK_3G = 2;
	public static final int NETWORK_4G = 3;
	public static final int NETWORK_WIFI = 4;

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * 0 no connection, 1 2G, 2 3G, 3 4G or newer, 4 wifi (or any other unmetered network such as
	 * ethernet).
	 */
	public static int getNetWorkType(Context context) {
		NetworkInfo info = getActiveInfo(context);
		// A network that exists but is still connecting counts as no connection.
		if (info == null || !info.isConnected()) {
			return NETWORK_NONE;
		}
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return NETWORK_WIFI;
		}
		// Mobile subtypes not listed here, such as UMTS, HSPA, EVDO or an unknown value, fall to
		// the default, so any unrecognised radio reads as 3G.
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return NETWORK_2G;
		case TelephonyManager.NETWORK_TYPE_LTE:
		case TelephonyManager.NETWORK_TYPE_NR:
			return NETWORK_4G;
		default:
			return NETWORK_3G;
		}
	}

	private static NetworkInfo getActiveInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing manager and no active network both give null, which both callers treat as not
		// connected.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
