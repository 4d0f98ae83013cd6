package com.melsadex.join.homed;

import android.content.Context;

import com.melsadex.join.homed.utils.DeviceUtils;

/**
 * Guest sign-in that also names the guest by this device: Config.guest_deviceid is the device
 * number, and user records of a guest (UserActionParam, with Config.isUseTouristV2) read
 * "guest_" plus that number as the user and it as the device.
 */
public class Tourist_V2 extends Tourist {

	private Tourist_V2(Context context) {
		super(context);
	}

	/** The helper holds no state of its own, so each call gets a fresh one. */
	public static Tourist_V2 getInstance(Context context) {
		return new Tourist_V2(context);
	}

	@Override
	protected void saveSession(String accessToken) {
		super.saveSession(accessToken);
		Config.guest_deviceid = DeviceUtils.getDeviceId(context);
	}
}
