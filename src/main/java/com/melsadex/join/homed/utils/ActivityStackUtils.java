/*
 * Tracks activities in a static stack: init hooks the application's lifecycle callbacks, which
 * push each created activity and remove each destroyed one, while the other callbacks do nothing.
 */
package com.melsadex.join.homed.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Stack;

/**
 * Keeps the app's live activities in creation order, fed by the lifecycle callbacks that init
 * registers.
 */
public class ActivityStackUtils {
	private static final Stack<Activity> activityStack = new Stack<Activity>();

	/**
	 * Call once per application, because each extra call registers another callback and every
	 * activity then gets pushed once per registration.
	 */
	public static void init(Application application) {
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				activityStack.push(activity);
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				// Removes the first occurrence wherever it sits, not only the top, because
				// activities need not end in creation order.
				activityStack.remove(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}
}
