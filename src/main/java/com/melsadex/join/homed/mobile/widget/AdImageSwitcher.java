/*
 * Rotates a list of ad images inside an ImageSwitcher, loads each item's ad_url with Picasso, and
 * opens the item's link when it is tapped. A handler on the main looper drives the rotation. Each
 * message loads the item at currentIndex into the hidden child, switches to that child, and
 * schedules the next message after the item's show_time in seconds. setImageUrls stores the list
 * and builds the two children. Attach, detach and visibility changes restart or stop the handler
 * messages.
 */
package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.utils.LinkTypeUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdImageSwitcher extends ImageSwitcher implements View.OnClickListener {
	
	/**
	 * Becomes true once any ad is clicked; nothing here sets it back to false.
	 */
	public boolean flag=false;
	List<AdListResp.AdItem> ad_list;
	/**
	 * Index of the next item to show. The handler increments it after scheduling, so between
	 * messages it points one past the item on screen.
	 */
	int currentIndex=0;
	public static final String TAG = AdImageSwitcher.class.getSimpleName();
	public static final int TYPE_RECOMMEND=1;
	public static final int TYPE_PAUSE = 2;
	public static final int TYPE_NEWS = 3;
	
	int type = TYPE_RECOMMEND;
	Handler handler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			// Rotation pauses while the view is hidden or before a list is set; a later restart
			// posts a new message.
			if(ad_list == null || getVisibility() != View.VISIBLE)
				return;
			// With three items, indices 0, 1 and 2 are shown in turn. currentIndex then reaches 3,
			// the first test fails, and the second branch wraps to 0. With one item, currentIndex
			// becomes 1 after the first show, neither branch runs, and no further message is
			// posted.
			if(currentIndex < ad_list.size()){
				setNext();
				showNext();
				// show_time is parsed as whole seconds, so "5" waits 5000 ms before the next
				// switch. A non-numeric value throws here.
				sendEmptyMessageDelayed(0, Integer.parseInt(ad_list.get(currentIndex).show_time) * 1000);
				currentIndex++;
			}else if(currentIndex > 1){
				currentIndex=0;
				setNext();
				showNext();
				sendEmptyMessageDelayed(0, Integer.parseInt(ad_list.get(currentIndex).show_time) * 1000);
				currentIndex++;
			}
		}
	};
		
	/**
	 * Steps currentIndex back by one so the next handler message reloads the item last shown. If
	 * the index has run past the list, it restarts at 0 instead. ad_list must already be set.
	 */
	public void resetImage(){
		if(currentIndex>ad_list.size()){
			currentIndex=0;
		}else{
			currentIndex--;
		}
	}
	public AdImageSwitcher(Context context) {
		super(context);
	}
	
	public AdImageSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * ViewSwitcher calls makeView once for each child as the factory is set, so both children
	 * start with the item at currentIndex. The RECOMMEND type fixes the image ratio at 0.1875.
	 */
	private void init(){
		setFactory(new ViewSwitcher.ViewFactory() {
			
			@Override
			public View makeView() {
				RatioImageView ratioImg = new RatioImageView(getContext());
	            ratioImg.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
	                    FrameLayout.LayoutParams.MATCH_PARENT));
	            ratioImg.setScaleType(ImageView.ScaleType.FIT_XY);
	            
	            Picasso.with(getContext()).load(ad_list.get(currentIndex).ad_url).error(R.drawable.ad_pause).into(ratioImg);
	            ratioImg.setTag(currentIndex);
	            if(type == TYPE_RECOMMEND){
					ratioImg.setRatio(0.1875f);
				}
	            ratioImg.setOnClickListener(AdImageSwitcher.this);
				return ratioImg;
			}
		});
	}
	/**
	 * A null or empty list is ignored and the current rotation continues. The PAUSE type only
	 * stores the list and waits for a visibility change or attach before rotating; other types
	 * restart rotation at once.
	 */
	public void setImageUrls(List<AdListResp.AdItem> adlist,int adtype){
		if(adlist == null || adlist.size() == 0)
			return;
		this.type = adtype;
		if(this.type == TYPE_PAUSE){
			currentIndex = 0;
			this.ad_list = adlist;
		}else{
			this.currentIndex=0;
			this.ad_list = adlist;
			handler.removeMessages(0);
			handler.sendEmptyMessage(0);
			
		}
		// A ViewSwitcher takes two children: the factory makes them once, and the rotation
		// (setNext) loads a later list into them.
		if(getChildCount() == 0){
			init();
		}
		
	}
	
	@Override
	public void setImageResource(int resid) {
		// These setImage overrides draw into the hidden child and switch to it, which needs every
		// child to be a RatioImageView.
		RatioImageView image = (RatioImageView) getNextView();
		image.setImageResource(resid);
		showNext();
	}
	
	@Override
	public void setImageURI(Uri uri) {
		RatioImageView image = (RatioImageView) getNextView();
		image.setImageURI(uri);
		showNext();
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		RatioImageView image = (RatioImageView) getNextView();
		image.setImageDrawable(drawable);
		showNext();
	}
	
	@Override
	public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(event);
		event.setClassName(RatioImageView.class.getName());
	}
	@Override
	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
		super.onInitializeAccessibilityNodeInfo(info);
		info.setClassName(RatioImageView.class.getName());
	}

	/*
	 *  For non-recommend types, rotation resumes when shown and stops when hidden.
	 */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if(type != TYPE_RECOMMEND && handler != null){
			if(visibility==View.VISIBLE){
				handler.removeMessages(0);
				handler.sendEmptyMessage(0);
			}else{
				handler.removeMessages(0);
				currentIndex ++;
			}
		}
	}
	@Override
	protected void onAttachedToWindow() {
		// Restarts rotation from currentIndex on every reattach where a list exists, whatever the
		// type.
		super.onAttachedToWindow();
		if(ad_list != null){
			handler.removeMessages(0);
			handler.sendEmptyMessage(0);
		}
	}
	@Override
	protected void onDetachedFromWindow() {
		// Pending switches are dropped before detaching, so the handler does not update a detached
		// view.
		handler.removeMessages(0);
		super.onDetachedFromWindow();
	}
	public void setNext(){
		RatioImageView image = (RatioImageView) getNextView();
		Picasso.with(getContext()).load(ad_list.get(currentIndex).ad_url).error(R.drawable.ad_pause).into(image);
        image.setTag(currentIndex);
	}
	@Override
	public void onClick(View v) {
		// makeView or setNext stored the shown item's list index here.
		int index = (Integer)v.getTag();
		int link_type = ad_list.get(index).link_type;
		String url = ad_list.get(index).url;
		LinkTypeUtils.AdIntent(getContext(), link_type, url);
		flag=true;
	}
}
