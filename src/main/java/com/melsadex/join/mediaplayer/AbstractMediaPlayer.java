/*
 * Gives IMediaPlayer implementations a shared base that stores each registered callback in a
 * protected field for subclasses to invoke, and answers track-description queries from protected
 * string and list fields that subclasses fill in. The EPOCH-style timing calls fall back to the
 * position-based ones: present time is the current position, end time is the duration, and start
 * and buffer time are zero. The display-range, freeze-mode and general-listener setters do nothing
 * here, so a subclass must override them for them to have any effect.
 */
package com.melsadex.join.mediaplayer;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractMediaPlayer implements IMediaPlayer{

	protected IMediaPlayer.OnPreparedListener mOnPreparedListener;
	protected IMediaPlayer.OnCompletionListener mOnCompletionListener;
	protected IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
	protected IMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
	protected IMediaPlayer.OnErrorListener mOnErrorListener;
	protected IMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
	protected IMediaPlayer.OnInfoListener mOnInfoListener;
	protected OnPlayCardListener mOnPlayCardListener;
	protected OnSwitchBitrateCompleteListener mOnSwitchBitrateCompleteListener;

	/**
	 * Empty until a subclass sets it, so getAudioTrackDesc returns an empty string rather than
	 * null before any track info is known.
	 */
	protected String mAudioInfo = "";
	protected String mSubtitleInfo = "";
	
	/**
	 * The list getters return these lists as they are, so callers see any later changes a subclass
	 * makes to them.
	 */
	protected List<String> mAudioInfoList = new ArrayList<String>();
	protected List<String> mSubtitleInfoList = new ArrayList<String>();
	
	@Override
	public void setOnPreparedListener(OnPreparedListener l) {
		mOnPreparedListener = l;
		
	}

	@Override
	public void setOnCompletionListener(OnCompletionListener l) {
		mOnCompletionListener = l;
		
	}

	@Override
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
		mOnBufferingUpdateListener = l;
		
	}

	@Override
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
		mOnVideoSizeChangedListener = l;
		
	}

	@Override
	public void setOnErrorListener(OnErrorListener l) {
		mOnErrorListener = l;
		
	}

	@Override
	public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
		mOnSeekCompleteListener = l;
		
	}
	
	@Override
	public void setOnPlayCardListener(OnPlayCardListener l) {
		mOnPlayCardListener = l;
	}

	@Override
	public void setOnSwitchBitrateCompleteListener(
			OnSwitchBitrateCompleteListener l) {
		mOnSwitchBitrateCompleteListener = l;
	}
	
	@Override
	public void setOnInfoListener(OnInfoListener l) {
		mOnInfoListener = l;
		
	}
	
	public void setGeneralListener(Object l){
		
	}
	
	@Override
	public String getAudioTrackDesc() {
		return mAudioInfo;
	}
	@Override
	public String getSubtitleTrackDesc() {
		return mSubtitleInfo;
	}
	
	public void setDisplayRange(int x, int y, int width, int height){
	}
	
	public void setFreezeMode(int freeze){
		
	}

	@Override
	public List<String> getAudioTrackDescList() {
		return mAudioInfoList;
	}

	@Override
	public List<String> getSubtitleTrackDescList() {
		return mSubtitleInfoList;
	}
	
	/**
	 * Set the callback to be invoked when a subtitle updated
	 */
	public void setOnSubtitleUpdateListener(OnSubtitleUpdateListener onSubtitleUpdateListener){
		mOnSubtitleUpdateListener = onSubtitleUpdateListener;
	}

	protected OnSubtitleUpdateListener mOnSubtitleUpdateListener;
	
	public long	getStartTime(){
		return 0;
	}
	
	public long	getPresentTime(){
		return getCurrentPosition();
	}

	public void seekTo(long msec){
		// The cast narrows to int, so a long beyond the int range wraps: 2147483648 becomes
		// -2147483648 before it reaches seekTo(int).
		seekTo((int) msec);
	}
	
	public long	getEndTime(){
		return this.getDuration();
	}
	
	public long	getBufferTime(){
		return 0;
	}
	
}
