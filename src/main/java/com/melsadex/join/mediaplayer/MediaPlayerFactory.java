/*
 * Picks a player implementation at runtime, after a static block tries to load two native
 * libraries and records whether both loaded.
 */
package com.melsadex.join.mediaplayer;

import android.os.Build;
import android.util.Log;

import com.google.android.exoplayer.demo.player.ExoPlayerWrap;
import com.melsadex.join.homed.media.HomedPlayerWrap;

public class MediaPlayerFactory {
	static final String TAG = MediaPlayerFactory.class.getSimpleName();
	public static final int MIN_EXO_PLAYER_API = 16;
	public static int sUseExoPlayerApiLevel = MIN_EXO_PLAYER_API;
	public static boolean sUseExoPlayer = false;
	public static boolean sUseIjkPlayer = false;
	private static boolean hasHomedPlayer = false;
	static{
        // hasHomedPlayer becomes true only if both loads succeed; a link error in either one
        // leaves it false.
        try {
        	System.loadLibrary("ijkffmpeg");
        	System.loadLibrary("ipanel_homed_player_jni");
        	hasHomedPlayer = true;
        } catch (java.lang.UnsatisfiedLinkError t) {
			t.printStackTrace();
		}        
        Log.d(TAG, "hasHomedPlayer = " + hasHomedPlayer);
	}
	
	/**
	 * Checks in order: the sUseExoPlayer flag, then the native libraries, then the API level.
	 * Example: with the flag off and the libraries missing, SDK 21 gives ExoPlayerWrap and SDK 15
	 * gives MediaPlayerWrap.
	 */
	public static IMediaPlayer createPlayer(){
		if (sUseExoPlayer){
			Log.d(TAG, "sUseExoPlayer is true,use exo player");
			return new ExoPlayerWrap();
		}
		
		if (hasHomedPlayer){
			Log.d(TAG, "hasHomedPlayer is true,use homed player");
		    return new HomedPlayerWrap();
		}

		if (Build.VERSION.SDK_INT >= sUseExoPlayerApiLevel){
			Log.d(TAG, "current os version >=16,use exo player");
		    return new ExoPlayerWrap();
		}

		Log.d(TAG, "has no choice ,use media player");
		return new MediaPlayerWrap();
	}
}
