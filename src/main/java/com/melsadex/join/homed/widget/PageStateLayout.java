/*
 * Overlays a page with either a loading indicator or a message panel made of an image, a prompt
 * and an optional refresh button. setResources only stores the image, prompt and refresh settings,
 * and show() applies them to the views, so show must follow any change. showLoadingView and
 * loadingComplete switch the loading view, which may be missing from the layout and is checked for
 * null each time. Taps on the refresh button are passed to the RefreshListener when one is set.
 */
package com.melsadex.join.homed.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsadex.join.homed.lib.R;

public class PageStateLayout extends LinearLayout {

	private ImageView stateImage;
	private TextView stateText,refresh;
	private Context context;
	private View msglayout,loadingView;
	
	private CharSequence refreshPromptText;
	private CharSequence promptText;
	private int imageResId;
	private boolean showRefresh = false;

	private RefreshListener refreshListener;
	
	public PageStateLayout(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public PageStateLayout(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		this.context = context;
		initView();
	}
	
	public View getMsglayout() {  
        return msglayout;  
    } 
	
	private void initView() {
		// With attachToRoot true the inflated views become children of this layout, so the
		// findViewById calls below search them.
		LayoutInflater.from(context).inflate(R.layout.layout_netword_disable, this,true);
		stateImage = (ImageView)findViewById(R.id.netword_disable_image);
		stateText = (TextView)findViewById(R.id.netword_disable_text);
		refresh = (TextView)findViewById(R.id.refresh_again);
		refresh.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(refreshListener != null){
					refreshListener.onRefresh();
				}
			}
		});
		
		loadingView = findViewById(R.id.loading_view);
		msglayout = findViewById(R.id.netword_disable_layout);
	}
	
	/**
	 * Returns this for chaining, e.g. setResources(...).show(). It leaves refreshPromptText
	 * unchanged, so a label set by the three-argument form carries over.
	 */
	public PageStateLayout setResources(int imageResId, CharSequence prompt,boolean showRefresh){
		this.imageResId = imageResId;
		this.promptText = prompt;
		this.showRefresh = showRefresh;
		return this;
	}
	
	public PageStateLayout setResources(int imageResId, CharSequence prompt,CharSequence refreshPrompt){
		this.imageResId = imageResId;
		this.promptText = prompt;
		this.refreshPromptText = refreshPrompt;
		// Supplying a refresh label always turns the refresh button on.
		showRefresh = true;
		return this;
	}
	
	public void setRefreshListener(RefreshListener refreshListener){
		this.refreshListener = refreshListener;
	}
	
	public void show(){
		setVisibility(View.VISIBLE);
		if(loadingView != null){
			loadingView.setVisibility(View.GONE);
		}
		msglayout.setVisibility(View.VISIBLE);
		stateImage.setImageResource(imageResId);
		stateText.setText(promptText);
		// A null or empty label keeps the button's current text, whether that comes from the
		// layout or an earlier show.
		if(!TextUtils.isEmpty(refreshPromptText)){
			refresh.setText(refreshPromptText);
		}
		if(showRefresh){
			refresh.setVisibility(View.VISIBLE);
		}else{
			refresh.setVisibility(View.GONE);
		}
	}
	
	public void hide(){
		setVisibility(View.GONE);
	}
	
	public void showLoadingView(){
		setVisibility(View.VISIBLE);
		msglayout.setVisibility(View.GONE);
		if(loadingView != null){
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the whole layout but leaves msglayout as it is; the next show or showLoadingView sets
	 * it again.
	 */
	public void loadingComplete(){
		setVisibility(View.GONE);
		if(loadingView != null){
			loadingView.setVisibility(View.GONE);
		}
	}

	public interface RefreshListener{
		void onRefresh();
	}
	
}
