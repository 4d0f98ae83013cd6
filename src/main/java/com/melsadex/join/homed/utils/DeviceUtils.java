package com.melsadex.join.homed.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUtils {
	private static final String SP_DEVICE = "device_info";
	private static final String KEY_DEVICE_ID = "device_id";

	/**
	 * The phone's device number sent to the backend as deviceno: the Android id, or, where the
	 * system gives none, a random id made on first use and kept in the app's preferences.
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!TextUtils.isEmpty(id)) {
			return id;
		}
		SharedPreferences sp = context.getSharedPreferences(SP_DEVICE, Context.MODE_PRIVATE);
		id = sp.getString(KEY_DEVICE_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(KEY_DEVICE_ID, id).commit();
		}
		return id;
	}
}
