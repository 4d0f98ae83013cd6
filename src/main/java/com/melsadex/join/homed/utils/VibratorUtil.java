package com.melsadex.join.homed.utils;

import android.content.Context;
import android.os.Vibrator;

/** A short buzz as key feedback of the remote control. */
public class VibratorUtil {
	private static final long DURATION = 50;
	private Vibrator vibrator;

	public VibratorUtil(Context context) {
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public void start() {
		if (vibrator != null && vibrator.hasVibrator()) {
			vibrator.vibrate(DURATION);
		}
	}
}
