package com.melsadex.join.homed.mobile;

import android.content.Intent;
import android.os.Bundle;

import com.melsadex.join.homed.mobile.vodplayer.VodPlayerActivity;

/**
 * The VOD player under the name that the start screen, LinkTypeUtils and the program-info
 * listeners open. Their extras (vodid, series_id, type 98 or 3 for look-back, offtime,
 * action_param, label) are turned into VodPlayerActivity's before it starts; "home" and the
 * others stay as they are.
 */
public class VideoView_Movie extends VodPlayerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		int type = intent.getIntExtra("type", TYPE_MOIVE_SERRIES);
		// VodPlayerActivity plays look-back events as type 99.
		intent.putExtra("EXTRA_PROGRAM_TYPE", type == TYPE_BACKTV ? 99 : type);
		intent.putExtra("EXTRA_PROGRAM_ID", intent.getStringExtra("vodid"));
		intent.putExtra("EXTRA_SERIES_ID", intent.getStringExtra("series_id"));
		intent.putExtra("EXTRA_OFF_TIME", number(intent, "offtime", 0));
		intent.putExtra("EXTRA_LABEL_PARAM", intent.getStringExtra("label"));
		intent.putExtra("EXTRA_ACTION_PARAM", number(intent, "action_param", -1));
		super.onCreate(savedInstanceState);
	}

	/** The callers put these numbers as int or long; anything else gives the default. */
	private static long number(Intent intent, String key, long defaultValue) {
		Object value = intent.getExtras() == null ? null : intent.getExtras().get(key);
		return value instanceof Number ? ((Number) value).longValue() : defaultValue;
	}
}
