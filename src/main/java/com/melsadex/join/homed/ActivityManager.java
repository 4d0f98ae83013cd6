package com.melsadex.join.homed;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The screens of one purchase (order, pay), kept by name so that the pay result screen can
 * close them all at once.
 */
public class ActivityManager {
	private static final Map<String, Activity> activities = new LinkedHashMap<String, Activity>();

	/** A screen added again under the same name replaces the earlier one. */
	public static void addActivity(Activity activity, String name) {
		activities.put(name, activity);
	}

	/** Finishes every kept screen that is still open and forgets them all. */
	public static void removeAllActivity() {
		for (Activity activity : activities.values()) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
