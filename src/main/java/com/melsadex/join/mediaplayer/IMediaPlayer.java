package com.melsadex.join.mediaplayer;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * MediaPlayer interface providing java API around native player implementations
 * 
 * Audio player can select between AudioManager.STREAM_MUSIC and AudioManager.STREAM_VOICE_CALL via setAudioStreamType
 * 
 * Playback position can be retrieved by IMediaPlayer.getCurrentPosition, end position is returned by IMediaPlayer.getDuration 
 * Playback can be repositioned calling IMediaPlayer.seekTo
 * 
 *
 */
public interface IMediaPlayer {
	/**
	 * Resets the MediaPlayer to its uninitialized state. After calling
	 * this method, you will have to initialize it again by setting the
	 * data source and calling prepare(). This method may take several 
	 * seconds to execute, hence it should be handled asynchronously
	 */
	public void reset();
	
	/** 
	 * Parse url string to load the content source and prepares the player.
	 * Support network streaming and local file playback: 
	 * host streaming:
     *  	 rtsp://<host-name>:<port>/data/path
     * 		 file://<full-file-path>
     * csv streaming: 
     *  	csv://gwName:sn:port:vpid:apid:pmt
	 *  	gwName: gateway name    
	 *  	sn: smartcard number
	 *  	port: the port of autosearch   1
	 *  	vpid: the number of video channel   1100   
	 *  	apid: the number of audio channel 
	 * local file  
	 * 		file://<full-file-path>
	 * 
	 * @param path the Uri 
	 * @throws IOException
	 */	
	public void setDataSource(String path) throws IOException;
	
	/**
	 * Context and Uri form of setDataSource. As with the String form, a source must be set before
	 * prepareAsync().
	 */
	public void setDataSource(Context context, Uri uri) throws IOException;
	
	
	/**
	 * Same as the form above, with request headers passed as name and value pairs.
	 */
	public void setDataSource(Context context, Uri uri, Map<String,String> header) throws IOException;
	
	/** 
	 * Prepares the player for playback, asynchronously. After setting the
	 * data source and the display surface, you need to either call prepare()
	 * or prepareAsync(). For streams, you should call prepareAsync(), which 
	 * returns immediately, rather than blocking until enough data has been 
	 * buffered.
	 * @throws IOException
	 * @throws IllegalStateException if it is called in an invalid state
     * 
	 */
	public void prepareAsync() throws IllegalStateException, IOException;
	
	/**
	 * Stops playback after playback has been stopped or paused. Reset 
     * the MediaPlayer object, if you want to play back the same audio/video.	
     * @throws IllegalStateException if the internal player engine has not been
     * initialized or has been released.
     */
	public void stop();
	
	/**
	 * Set this instance play type 
	 * <ul><li>PLAY_TYPE_LIVE the live play mode</li>
	 * <li>PLAY_TYPE_PVR the pvr play mode</li>
	 * <li>PLAY_TYPE_VOD the vod play mode</li></ul>
	 * @param type
	 */
	public void setPlayType(int type);
	
	/**
	 * Stops playback after playback has been stopped or paused. Reset 
     * the MediaPlayer object, if you want to play back the same audio/video.	
     * @param stopPlayer whether to fully release resources 
     *               true means release all resources used by play operation eg, player & decoder instance
	 * @throws IllegalStateException if the internal player engine has not been
     * initialized or has been released.
     */
	public void stop(int stopPlayer);
	
	/**
	 * Releases resources associated with this MediaPlayer object. Calling
	 * this method is recommended when you no longer use the MediaPlayer object
     * @throws IllegalStateException if it is called in an invalid state
     */
	public void release();
	
	/**
	 * Pauses playback; start() resumes it.
	 */
	public void pause();
	
	/** 
	 * Start or resume playing the media content and may invoke 
	 * callback OnPreparedListener. After setting the data source 
	 * and the display surface, you need to either call prepare() 
	 * or prepareAsync().
	 * @throws IllegalStateException if it is called in an invalid state
	 * 
	 */
	public void start();
	
	/**
	 * Reports whether playback is running, so a paused or stopped player returns false.
	 */
	public boolean		isPlaying();
	
	/**
	 * keep the screen on while playing media which does not have a surface
	 * @param screenOn true keep the screen on, false let the screen to be off
	 */
	public void setScreenOnWhilePlaying(boolean screenOn);
	
	/**
	 * One listener per event. In AbstractMediaPlayer a later setter call replaces the earlier
	 * listener, and null removes it.
	 */
	public void setOnPreparedListener(OnPreparedListener l);
	public void setOnCompletionListener(OnCompletionListener l);
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener l);
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l);
	public void setOnErrorListener(OnErrorListener l);
	public void setOnSeekCompleteListener(OnSeekCompleteListener l);
	public void setOnPlayCardListener(OnPlayCardListener l);
	public void setOnSwitchBitrateCompleteListener(OnSwitchBitrateCompleteListener l);
	public void setOnInfoListener(OnInfoListener l);
	public void setOnSubtitleUpdateListener(OnSubtitleUpdateListener l);
	
	/**
	 * Sets the {@link SurfaceHolder} to use for displaying the video portion of the media.
	 *
	 * Either a surface holder or surface must be set if a display or video sink
	 * is needed. Not calling this method or {@link #setSurface(Surface)}
	 * when playing back a video will result in only the audio track being played.
	 * A null surface holder or surface will result in only the audio track being
	 * played.
	 *
	 */
	public void setDisplay(SurfaceHolder sh);

	/** 
	 * Sets the {@link Surface} to be used as the sink for the video portion of 
	 * the media. This is similar to {@link #setDisplay(SurfaceHolder)}, but 
	 * does not support {@link #setScreenOnWhilePlaying(boolean)}. Setting a 
	 * Surface will un-set any Surface or SurfaceHolder that was previously set.
	 * A null surface will result in only the audio track being played.
	 *
	 */
	public void setSurface(Surface surface);
	
	
	/** 
	 * Retrieves the current playback position.
	 * @return the current position in milliseconds
	 */
	public long getCurrentPosition();
	
	/** 
	 * Retrieves the duration of the media
	 * @return the duration in milliseconds
	 */
	public long getDuration();
	
	/**
	 * Seeks to the specified position.
	 * @param msec the offset in milliseconds from the start to seek to
	 * 
	 */
	public void seekTo(int msec);

	/**
	 * retrieve the current playing mode
	 * @return current playing mode such as PLAY_MODE_XXX
	 * <ul><li>PLAY_MODE_UNKNOWN unknow value</li>
	 *<li>PLAY_MODE_NORMAL normal audio player</li>
	 *<li>PLAY_MODE_SINGLE single video player</li>
	 *<li>PLAY_MODE_FULL  full screen player</li>
	 *<li>PLAY_MODE_PIP picture in picture player</li>
	 *<li>PLAY_MODE_PAP picture and picture player</li>
	 *<li>PLAY_MODE_SFULL  stretch to full screen player</li></ul>
	 */
	public int getPlayMode();
	
	/**
	 * Takes one of the PLAY_MODE_XXX values listed for getPlayMode(). The return value tells
	 * whether the mode was accepted.
	 */
	public boolean setPlayMode(int mode);
	
	/**
	 * May be 0 when there is no video or the size is not known yet, as OnVideoSizeChangedListener
	 * describes.
	 */
	public int getVideoHeight();
	
	public int getVideoWidth();
	
	public void deselectSubtitleTrack(int id);
	public void selectSubtitleTrack(int id);
	/**
	 * Both calls do nothing in AbstractMediaPlayer unless a subclass overrides them.
	 */
	public void setDisplayRange(int x, int y, int width, int height);
	public void setFreezeMode(int freeze);
	
	/**
	 * Takes an AudioManager stream constant, STREAM_MUSIC or STREAM_VOICE_CALL, as the interface
	 * doc states.
	 */
	public void setAudioStreamType(int audioManager);
	
	/**
	 * Gives separate gains for the left and right channels.
	 */
	public void setVolume(float leftVolume, float rightVolume);
	
	/**
	 * Tracks are Integer lists here, while the descriptions below are Strings. AbstractMediaPlayer
	 * returns "" and empty lists until a subclass fills them.
	 */
	public List<Integer> getAudioTracks();
	public void setAudioTrack(int track);
	public List<Integer> getSubtitleTracks();
	public String getAudioTrackDesc();
	public String getSubtitleTrackDesc();
	
	public List<String> getAudioTrackDescList();
	public List<String> getSubtitleTrackDescList();

	
	//PVR operations
	public boolean	openPVR(String path);
	/**
	 * Counterpart to openPVR(String), whose boolean return tells whether the path was opened.
	 */
	public void		closePVR();

	/**
	 * Seek the start position for PVR or VOD, to real start time
	 * @param msec start time relative to EPOCH
	 */
	public void	seekTo(long msec);
	
	/**
	 * Get start time of present media file.
	 * Live or timeshift, start time is reltive to EPOCH 
	 * @return start time relative to EPOCH
	 */
	public long	getStartTime();
	
	/**
	 * Get present time of present media file.
	 * Live or timeshift, time is reltive to EPOCH 
	 * @return start time relative to EPOCH
	 */
	public long	getPresentTime();
	
	/**
	 * Get end time of present media file.
	 * Live or timeshift, time is reltive to EPOCH 
	 * @return end time relative to EPOCH
	 */
	public long	getEndTime();
	
	/**
	 * Unlike the start, present and end times, no unit is stated for this value;
	 * AbstractMediaPlayer returns 0.
	 */
	public long	getBufferTime();

	
	/**
	 * The HLS bitrate list comes back as one String and the current rate as a long, while
	 * setHLSBitrate takes an int. Completion of a switch is reported through
	 * OnSwitchBitrateCompleteListener.
	 */
	public String 			getHLSBitrateList();
	public long 			getHLSBitrate();
	public void 			setHLSBitrate(int bitrate);
	/**
	 * true lets the player adjust the bitrate itself; setHLSBitrate chooses a fixed one.
	 */
	public void 			setHLSAutoAdjustBitrate(boolean check);



	/**
	 * Every callback receives the player, so one listener can serve several players.
	 */
	public static interface OnPreparedListener
	{
		/**
		 * Called when the media file is ready for playback.
		 * @param mp the MediaPlayer that is ready for playback
		 */
		void onPrepared(IMediaPlayer  mp);
	}
	
	/**
	 * Fires both at the end of the media and when a limited url buffer runs out.
	 */
	public static interface OnCompletionListener 
	{		
		/**
		 * Called when the end of a media source or limited buffer of url source
		 * @param mp the MediaPlayer that reached the end of the limited buffer
		 */
		void onCompletion(IMediaPlayer  mp);
	}
	
	/**
	 * percent runs from 0 to 100.
	 */
	public static interface OnBufferingUpdateListener 
	{
		
		/** 
		 * Called to update status in buffering a media stream received 
		 * through progressive HTTP download
		 * @param mp      the MediaPlayer the update pertains to
		 * @param percent the percentage (0-100) of the content that has been buffered
		 */
		void onBufferingUpdate(IMediaPlayer  mp, int percent);
	}
	

	public static interface OnSeekCompleteListener 
	{

		/**
		 * Called to indicate the completion of a seek operation
		 * @param mp the MediaPlayer that issued the seek operation
		 */
		void onSeekComplete(IMediaPlayer  mp);
	}
	
	public static interface OnVideoSizeChangedListener 
	{
		/**
		 * Called to indicate the video size. 
		 * The video size (width and height) could be 0 if there was no video, no 
		 * display surface was set, or the value was not determined yet. The player
		 * preserve the aspect ratio of the video size. Callback of video size update 
		 * will be invoked before playing starts.
		 * 
		 * @param mp the MediaPlayer associated with this call
		 * @param width the width of the video
		 * @param height the height of the video
		 */
		void onVideoSizeChanged(IMediaPlayer  mp, int width, int height);
	}
	
	public static interface OnPlayCardListener 
	{
		/**
		 * Called when the player reports a play card event
		 * @param mp the MediaPlayer associated with this call
		 */
		void onPlayCard(IMediaPlayer  mp);
	}
	
	/**
	 * Returning false tells the player that the listener did not handle the error.
	 */
	public static interface OnErrorListener 
	{


		/**
		 * Called to indicate an error.
		 * 
		 * @param mp   the MediaPlayer the error pertains to
		 * @param what the type of error that has occurred, such as MEDIA_ERROR_XXX
		 * @param extra an extra code, specific to the error.  Typically
		 *                implementation dependant.
		 * @return True if the method handled the error, false if it didn't.
		 */
		boolean onError(IMediaPlayer  mp, int what, int extra);
	}
	
	public static interface OnSubtitleUpdateListener 
	{
		
		/** 
		 * Called to indicate an updated subtitle
		 * @param mp      the MediaPlayer the update pertains to
		 * @param displayString the string of subtitle
		 */
		public void onSubtitleUpdate(IMediaPlayer  mp, String displayString);
	}
	
	
	/**
	 * result 0 means the switch succeeded; any other value is a MEDIA_ERR_XXX code.
	 */
	public interface OnSwitchBitrateCompleteListener {
		
		/**
		 * Called when hls switches bitrate complete
		 * @param mp the MediaPlayer that switched bitrate
		 * @param bitrate the current playing bitrate
		 * @param result 0--success, 
		 * 				 1--MEDIA_ERR_XXX
		 */
		void onSwitchBitrateComplete(IMediaPlayer  mp, int bitrate, int result);
	}
	
	/**
	 * Uses the same return convention as OnErrorListener: true means the info was handled.
	 */
	public interface OnInfoListener {
		/**
		Called to indicate an info or a warning.
		 *
	     * @param mp      the MediaPlayer the info pertains to.
	     * @param what    the type of info or warning.
	     * @param extra   an extra code, specific to the info. Typically
	     *                implementation dependant.
	     * @return True if the method handled the info, false if it didn't.
		 */
		boolean onInfo(IMediaPlayer  mp, int what, int extra);
	};
	
	
	/**
	 * Paired with setLooping; the player reports the flag it was last given.
	 */
	public boolean isLooping();
	
	public void setLooping(boolean isLooping);

}
