/*
 * Shows a full-screen translucent seek-help overlay built on a `ViewFlipper`. A tap on the flipper
 * or on close dismisses it. The overridden `dismiss` calls the optional `OnDismissCallback` after
 * the framework dismiss.
 */
package com.melsadex.join.homed.mobile.videoviewfragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.melsadex.join.homed.font.Icon;
import com.melsadex.join.homed.mobile.R;

public class SeekHelpFragment extends DialogFragment {
	
	ViewFlipper mViewFlipper;
	
	/**
	 * Starts at 1, so the first tap on the flipper raises it to 2, passes the greater-than-1 check
	 * and dismisses. `showNext` still runs on that same tap.
	 */
	private int currentIndex = 1; 
	
	OnDismissCallback onDismissCallback;
	
	@Override
    public void onCreate(Bundle savedInstanceState){
       setStyle(DialogFragment.STYLE_NO_TITLE,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
       super.onCreate(savedInstanceState);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_seek_help, container, false);
		
		mViewFlipper = (ViewFlipper) v.findViewById(R.id.view_flipper);
		mViewFlipper.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				currentIndex += 1;
				if(currentIndex > 1){
					dismiss();
				}
				mViewFlipper.showNext();
			}
		});
		
		TextView close = (TextView) v.findViewById(R.id.close);
		// Applies the icon font so the close label renders as an icon glyph.
		Icon.applyTypeface(close);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		return v;
	}
	
	/**
	 * Both the flipper and close paths go through this override, so the callback fires after every
	 * dismiss made through it.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		
		if(onDismissCallback!=null){
			onDismissCallback.onDismiss();
		}
	}
	
	/**
	 * Replaces any earlier callback; pass null to stop notifications.
	 */
	public void setOnDismissCallback(OnDismissCallback onDismissCallback){
		this.onDismissCallback = onDismissCallback;
	}
	public static interface OnDismissCallback{
		void onDismiss();
	}

}
