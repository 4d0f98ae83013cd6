package com.melsadex.join.homed.interaction;

import android.util.Log;

/**
 * Receives the interaction messages (message_type 20012) the message server pushes: an
 * interaction id and the id of the programme it relates to. No screen of this app shows
 * interactions, so they are only logged.
 */
public class InteractionManager {
	private static final String TAG = InteractionManager.class.getSimpleName();
	private static InteractionManager sInstance;

	public static synchronized InteractionManager getInstance() {
		if (sInstance == null) {
			sInstance = new InteractionManager();
		}
		return sInstance;
	}

	public void handlerInteractionMessage(int interaction_id, int relation_id) {
		Log.i(TAG, "interaction " + interaction_id + " for programme " + relation_id);
	}
}
