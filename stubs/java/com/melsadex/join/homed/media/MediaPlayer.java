// Stand-in for the maker's native player (com.melsadex.join.homed.media.MediaPlayer, driven by
// HomedPlayerWrap). Its native libraries are not here, so it plays nothing: open reports a play
// error (message 5225) to the message listener, and the other calls hold only what they are given.
// MediaPlayerFactory uses HomedPlayerWrap only when those libraries load, and otherwise falls back.
package com.melsadex.join.homed.media;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

public class MediaPlayer {

	/** Player messages: what (e.g. 5202 opened, 5210 ended, 5225 play error), opt, and a text. */
	public interface OnPlayerMessageListener {
		void onMessage(int what, int opt, String s);
	}

	private static final int MSG_PLAY_ERROR = 5225;

	private OnPlayerMessageListener listener;
	private int speed = 1;
	private int hlsBitrate;

	public void setOnPlayerMessageListener(OnPlayerMessageListener l) {
		listener = l;
	}

	/**
	 * Reports the play error on the main thread, as the engine reports its messages after open
	 * returns.
	 */
	public void open(final String url, Surface surface, int playType) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onMessage(MSG_PLAY_ERROR, 0, "no native player for " + url);
				}
			}
		});
	}

	public void play() {
	}

	public void pause() {
	}

	public void seek(long position) {
	}

	public void stop() {
	}

	public void stop(int timeout) {
	}

	public void close() {
	}

	public void release() {
	}

	public long getCurrentPosition() {
		return 0;
	}

	public long getDuration() {
		return 0;
	}

	public long getStartTime() {
		return 0;
	}

	public long getPresentTime() {
		return 0;
	}

	public long getEndTime() {
		return 0;
	}

	public long getBufferTime() {
		return 0;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public String getHLSBitrateList() {
		return "";
	}

	public long getHLSBitrate() {
		return hlsBitrate;
	}

	public void setHLSBitrate(int bitrate) {
		hlsBitrate = bitrate;
	}

	public void setHLSAutoAdjustBitrate(boolean enable) {
	}

	public boolean openpvr(String url) {
		return false;
	}

	public void closepvr() {
	}
}
