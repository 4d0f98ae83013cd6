/*
 * Callbacks from the player's overlay views to their host; MoreFragment calls only
 * onFavoriteClick, onDetailClick and onRecomendClick, each after it closes.
 */
package com.melsadex.join.homed.mobile.videoviewfragment;

public interface MoreListener {
    public void onStartLoading();
	public void onStopLoading();
	public void onNextClick(boolean isPortrait);
	public void onTryWatchEnd();
	public void onStart();
	public void onPause();
	public void onFavoriteClick();
	public void onDetailClick();
	public void onRecomendClick();
	public void onShareClick();
	public void onChannelSwitch(boolean screen);
	public void onScreenChanged();
	public void onCloseSeekHelpFragment();
	public void onPlayAd(String url);
	public void onOfflineClick();
	/**
	 * Gives the chosen item's id, its classify value and the series name.
	 */
	public void onSeriesItemClick(String id, String classify,
			String seriesName);
	public void goTSPlay(long position);
	public void onSeek(boolean mIsSync);
}
