/*
 * Overlay that switches between a loading indicator and a message panel with an image, prompt text
 * and optional refresh button. initView inflates the layout and looks up its parts. setResources
 * only stores values and show applies them, so setResources must come before show. showLoadingView
 * swaps the panel for the loading view, while hide and loadingComplete hide the whole layout.
 */
package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.R;

public class PageStateLayout extends LinearLayout {
	private ImageView stateImage;
	private TextView stateText;
	private int imageResId;
	private CharSequence promptText;
	private TextView refresh;
	private boolean showRefresh;
	private CharSequence refreshPromptText;
	private View loadingView;
	private View msglayout;
	public View getMsglayout() {
		return msglayout;
	}
	
	public PageStateLayout(Context context) {
		super(context);
		// Set before initView, which inflates using this field.
		this.context =context;
		initView();
	}
	
	public PageStateLayout(Context context,AttributeSet attrs) {
		super(context,attrs,0);
		this.context =context;
		initView();
	}
	private RefreshListener refreshListener;
	private Context context;
	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.layout_netword_disable, this, true);
		
		stateImage = (ImageView)findViewById(R.id.netword_disable_image);
		stateText = (TextView)findViewById(R.id.netword_disable_text);
		refresh = (TextView)findViewById(R.id.refresh_again);
		refresh.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicks before a listener is set are ignored.
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
				
			}
		});
		
		loadingView = findViewById(R.id.loading_view);
		msglayout = findViewById(R.id.netword_disable_layout);
		
	}
	
	public PageStateLayout setResources(int imageResId,CharSequence prompt,boolean showRefresh) {
		this.imageResId = imageResId;
		this.promptText = prompt;
		this.showRefresh = showRefresh;
		return this;
	}
	

	/**
	 * Forces the refresh button on. The first overload leaves refreshPromptText as it was, so text
	 * stored here still appears on a later show.
	 */
	public PageStateLayout setResources(int imageResId,CharSequence prompt,CharSequence refreshPromptText) {
		this.imageResId = imageResId;
		this.promptText = prompt;
		this.refreshPromptText = refreshPromptText;
		this.showRefresh = true;
		return this;
	}
	public interface RefreshListener{
		public void onRefresh();
	}
	public void setRefreshListener(RefreshListener listener) {
		refreshListener  = listener;
	}
	
	public void show() {
		setVisibility(View.VISIBLE);
		// loadingView is checked for null wherever it is used, while msglayout and the other parts
		// are used directly.
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
		msglayout.setVisibility(View.VISIBLE);
		stateImage.setImageResource(imageResId);
		stateText.setText(promptText);
		// Null or empty keeps the refresh text that comes from the layout.
		if (!TextUtils.isEmpty(refreshPromptText)) {
			refresh.setText(refreshPromptText);
		}
		if (showRefresh) {
			refresh.setVisibility(View.VISIBLE);
		}else{
			refresh.setVisibility(View.GONE);
		}
	}
	
	public void hide() {
		setVisibility(View.GONE);
	}

	public void showLoadingView() {
		setVisibility(View.VISIBLE);
		msglayout.setVisibility(View.GONE);
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
	}
	public void loadingComplete() {
		// Hides the whole layout, not just the loading view, so the message panel is hidden too.
		setVisibility(View.GONE);
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}
}
