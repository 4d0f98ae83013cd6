/*
 * Lets playback code show, hide and enable a media controller and pass it buffering and info
 * events.
 */
package com.melsadex.join.mediaplayer;

import android.view.View;

public  interface  MediaControllerCallback {
	void show();
	void show(int timeout);
	void hide();
	boolean isShowing();
	void setEnabled(boolean enabled);
	void onInfo(int what, int extra);
	void onBuffering(int percent);
	void setLoadingView(View loadingView);
	void setMediaPlayer(MediaPlayerControl player);
}
