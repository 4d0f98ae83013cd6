/*
 * Wraps a VideoSurface with ad overlay controls (back, voice, full screen, detail, time, title and
 * VIP badge) and reports events to an OnAdEventCallback. setUpAdVideo shows the view and resets
 * the voice icon. It then gives the path to the surface and registers this class as the surface's
 * controller and as its prepared, completion and error listener. On prepare this class starts
 * playback itself. Completion and errors are passed on to the callback, and hideAdView stops
 * playback and reports close. The MediaControllerCallback methods for show, hide, buffering and
 * info have empty bodies.
 */
package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.utils.LogUtils;
import com.melsadex.join.mediaplayer.IMediaPlayer;
import com.melsadex.join.mediaplayer.MediaControllerCallback;
import com.melsadex.join.mediaplayer.MediaPlayerControl;
import com.melsadex.join.mediaplayer.VideoSurface;

public class AdMediaController extends FrameLayout implements View.OnClickListener, MediaControllerCallback,
        IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener {
    private static final String TAG = "AdMediaController";

    View mAdWrapVideoView;
    VideoSurface mAdVideoSurface;
    ImageView mAdBackIcon;
    ImageView mAdVipImage;
    TextView mAdTimeButton;
    TextView mAdNameText;
    ImageView mAdToFullScreenIcon;
    ImageView mAdVoiceIcon;
    TextView mAdDetailButton;
    ImageView mAdPauseImage;
    /**
     * Receives user and playback events. It may be null; the paths that report to it check for
     * null and skip the report.
     */
    OnAdEventCallback mCallback;

    public interface OnAdEventCallback {
        void onVoice(boolean hasVoice);

        void onFullScreen();

        void onBackPressed();

        void onPass();

        void onClose();

        void onDetail();

        void onCompletion();

        void onError();

        void onPrepared();
    }

    public void setOnAdEventCallback(OnAdEventCallback callback) {
        this.mCallback = callback;
    }

    public AdMediaController(@NonNull Context context) {
        super(context);
        initView();
    }

    public AdMediaController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AdMediaController(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflates the layout into this FrameLayout, so each findViewById below searches inside it. In
     * this class only the back, voice and full-screen icons get this click listener.
     */
    private void initView() {

        inflate(getContext(), R.layout.layout_ad_media_controller, this);

        mAdWrapVideoView = findViewById(R.id.ad_wrap_video_view);
        mAdVideoSurface = (VideoSurface) findViewById(R.id.ad_VideoSurface);
        mAdBackIcon = (ImageView) findViewById(R.id.ad_icon_back);
        mAdVipImage = (ImageView) findViewById(R.id.ad_vip_image);
        mAdTimeButton = (TextView) findViewById(R.id.ad_time);
        mAdNameText = (TextView) findViewById(R.id.ad_name);
        mAdToFullScreenIcon = (ImageView) findViewById(R.id.ad_full_screen);
        mAdVoiceIcon = (ImageView) findViewById(R.id.ad_voice);
        mAdDetailButton = (TextView) findViewById(R.id.ad_detail);
        mAdPauseImage = (ImageView) findViewById(R.id.ad_pause);

        mAdBackIcon.setOnClickListener(this);
        mAdVoiceIcon.setOnClickListener(this);
        mAdToFullScreenIcon.setOnClickListener(this);

        mAdVipImage.setVisibility(View.GONE);
        mAdDetailButton.setVisibility(View.GONE);
        // The tag "0" or "1" keeps the voice state across clicks, completion and a new video. In
        // state "0", the next click reports onVoice(true).
        mAdVoiceIcon.setTag("0");
    }

    @Override
    public void hide() {
        
    }

    @Override
    public boolean isShowing() {
        return false;
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        
    }

    @Override
    public void setEnabled(boolean inPlaybackState) {
        
    }

    @Override
    public void show() {
        
    }

    @Override
    public void show(int timeout) {
        
    }

    @Override
    public void onInfo(int what, int extra) {

    }

    @Override
    public void onBuffering(int percent) {

    }

    @Override
    public void setLoadingView(View view) {

    }

    @Override
    public void onClick(View v) {

        // With no callback, a click changes nothing, including the voice icon.
        if (mCallback == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.ad_icon_back:
                mCallback.onBackPressed();
                break;
            case R.id.ad_voice:
                // Tag "0" reports onVoice(true), shows the mute drawable and switches to "1". Tag
                // "1" does the reverse.
                if ("0".equals(mAdVoiceIcon.getTag())) {
                    mCallback.onVoice(true);
                    mAdVoiceIcon.setImageResource(R.drawable.btn_player_mute);
                    mAdVoiceIcon.setTag("1");
                } else {
                    mCallback.onVoice(false);
                    mAdVoiceIcon.setImageResource(R.drawable.btn_player_volume);
                    mAdVoiceIcon.setTag("0");
                }
                break;
            case R.id.ad_full_screen:
                mCallback.onFullScreen();
                break;
            case R.id.ad_detail:
                mCallback.onDetail();
                break;
            default:
                break;
        }
    }

    /**
     * If the voice icon is in state "1", it is set back to "0" without calling onVoice, so the
     * callback is not told of that reset.
     */
    public void setUpAdVideo(String videoUrl) {
        showAdVideoView();
        if ("1".equals(mAdVoiceIcon.getTag())) {
            mAdVoiceIcon.setImageResource(R.drawable.btn_player_volume);
            mAdVoiceIcon.setTag("0");
        }
        mAdVideoSurface.setVideoPath(videoUrl);
        mAdVideoSurface.setMediaController(this);
        mAdVideoSurface.setOnPreparedListener(this);
        mAdVideoSurface.setOnCompletionListener(this);
        mAdVideoSurface.setOnErrorListener(this);
    }

    public void showAdVideoView() {
        // Makes the whole controller visible again in case hideAdView had set it to GONE.
        if (this.getVisibility() != View.VISIBLE) {
            this.setVisibility(View.VISIBLE);
        }

        mAdWrapVideoView.setVisibility(View.VISIBLE);
        mAdVideoSurface.setVisibility(View.VISIBLE);
    }

    /**
     * Stops playback with stopPlayback(0) and hides both the surface and this view before
     * reporting onClose, so the callback sees the ad already gone.
     */
    public void hideAdView() {
        if (mAdVideoSurface != null) {
            mAdVideoSurface.stopPlayback(0);
            mAdVideoSurface.setVisibility(View.GONE);
        }

        this.setVisibility(View.GONE);
        if (mCallback != null) {
            mCallback.onClose();
        }
    }

    public void setVipImageVisibility(int visibility) {
        mAdVipImage.setVisibility(visibility);
    }

    public void setDetailText(String text) {
        mAdDetailButton.setText(text);
    }

    public void setTitleText(String titleText) {
        if (mAdNameText != null) {
            mAdNameText.setText(titleText);
        }
    }

    public TextView getDetailButton() {
        return mAdDetailButton;
    }

    public TextView getTimeButton() {
        return mAdTimeButton;
    }

    public VideoSurface getPlayer() {
        return mAdVideoSurface;
    }

    /**
     * setFullScreen and exitFullScreen only swap the icon drawable; any layout change is up to the
     * caller.
     */
    public void setFullScreen() {
        mAdToFullScreenIcon.setImageResource(R.drawable.btn_player_exitlandscape);
    }

    public void exitFullScreen() {
        mAdToFullScreenIcon.setImageResource(R.drawable.btn_player_tolandscape);
    }

    /**
     * Playback starts as soon as the source is prepared, before the callback is told.
     */
    @Override
    public void onPrepared(IMediaPlayer mp) {
        LogUtils.i(TAG, "onPrepared");
        mAdVideoSurface.start();
        if (mCallback != null) {
            mCallback.onPrepared();
        }
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        LogUtils.i(TAG, "onCompletion");
        if (mCallback != null) {
            // If the last voice report was onVoice(true), completion reports onVoice(false) and
            // resets the icon, so the next ad starts in state "0". This runs only when a callback
            // is set.
            if ("1".equals(mAdVoiceIcon.getTag())) {
                mCallback.onVoice(false);
                mAdVoiceIcon.setImageResource(R.drawable.btn_player_volume);
                mAdVoiceIcon.setTag("0");
            }
            mCallback.onCompletion();
        }

    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        LogUtils.e(TAG, "what:" + what + " extra:" + extra);
        // Stops the surface with the no-argument stopPlayback, unlike the stopPlayback(0) call in
        // hideAdView.
        mAdVideoSurface.stopPlayback();
        if (mCallback != null) {
            mCallback.onError();
        }
        return true;
    }
}
