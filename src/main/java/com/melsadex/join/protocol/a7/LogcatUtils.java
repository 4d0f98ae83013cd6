package com.melsadex.join.protocol.a7;

import android.util.Log;

/**
 * Logcat helper of the protocol layer. Logcat cuts a line at about 4000 characters, so long
 * messages (whole JSON bodies) are written in pieces.
 */
public class LogcatUtils {

	public static boolean DEBUG = true;

	private static final int MAX_LENGTH = 3000;

	public static void splitAndLog(String tag, String msg) {
		if (!DEBUG || msg == null) {
			return;
		}
		for (int i = 0; i < msg.length(); i += MAX_LENGTH) {
			Log.d(tag, msg.substring(i, Math.min(msg.length(), i + MAX_LENGTH)));
		}
	}
}
