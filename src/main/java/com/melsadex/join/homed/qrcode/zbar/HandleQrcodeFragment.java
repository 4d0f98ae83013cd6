/*
 * Shows a loading indicator by inflating the layout and spinning its image view around its own
 * centre without stopping. onCreateView looks up the image before calling showFragment, which
 * needs mImageView to be set already.
 */
package com.melsadex.join.homed.qrcode.zbar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.melsadex.join.homed.mobile.BaseFragment;
import com.melsadex.join.homed.mobile.R;

public class HandleQrcodeFragment extends BaseFragment{
	ImageView mImageView;
	Animation mRotate;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.handlersms, container, false);
		mImageView = (ImageView)view.findViewById(R.id.qrcode_loading);
		
		showFragment();
		return view;
	}
	
	
	public void showFragment(){
		// Going from 360 to 0 degrees turns the image counter-clockwise, and the 0.5 pivots
		// relative to self put the axis at the image's centre.
		mRotate = new RotateAnimation(360f, 0f, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		mRotate.setDuration(1000);
		// A one-second cycle repeated Integer.MAX_VALUE times runs for as long as the view lives,
		// and linear interpolation keeps the speed constant with no easing between cycles.
		mRotate.setRepeatCount(Integer.MAX_VALUE);
		LinearInterpolator lir = new LinearInterpolator();
		mRotate.setInterpolator(lir);
		mImageView.startAnimation(mRotate);
	}
}
