package com.melsadex.join.mediaplayer;

/**
 * Controller-facing view of a player. Positions and durations are long here, so seekTo takes a
 * long, unlike IMediaPlayer.seekTo(int).
 */
public interface MediaPlayerControl {
	void	setHLSAutoAdjustBitrate(boolean auto);
    void    setHLSBitrate(int nBitrate);

	String	getHLSBitrateList();
	
    long    getHLSBitrate();
	
    void    start();
    void    pause();
    long    getDuration();
    long	getCurrentPosition();
    void    seekTo(long pos);
    boolean isPlaying();
    int     getBufferPercentage();
    boolean canPause();
    boolean canSeekBackward();
    boolean canSeekForward();

    /**
     * Get the audio session id for the player used by this VideoView. This can be used to
     * apply audio effects to the audio track of a video.
     * @return The audio session, or 0 if there was an error.
     */
    int     getAudioSessionId();
}
