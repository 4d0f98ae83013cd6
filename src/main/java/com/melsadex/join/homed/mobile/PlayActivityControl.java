package com.melsadex.join.homed.mobile;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open player screens, so that a newly opened player can close the others and only one
 * plays at a time.
 */
public class PlayActivityControl {
	private static List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public static void finishAll() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}

	/**
	 * Music is played by the optional MobileMusic library (see ProgramTypeDispatch), which is not
	 * part of this build, so there is no music playing to stop.
	 */
	public static void stopMusic() {
	}
}
