/*
 * Compound widget that inflates a layout holding a text view and a separate baseline view into
 * this RelativeLayout, then lets callers set the text and recolor both parts.
 */
package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.R;

public class BaseLineTextView extends RelativeLayout {
	TextView textView;
	View view;
	public BaseLineTextView(Context context) {
		super(context);
		// Inflating with attachToRoot true adds the layout's views as children of this view, so
		// the following findViewById calls can look them up directly.
		LayoutInflater.from(context).inflate(R.layout.layout_baseline_textview, this,true);
		textView = (TextView) findViewById(R.id.text);
		view =   findViewById(R.id.baseline);
	}
	
	public BaseLineTextView(Context context, String text) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.layout_baseline_textview, this,true);
		textView = (TextView) findViewById(R.id.text);
		view =   findViewById(R.id.baseline);
		setText(text);
	}
	
	public void setText(String text){
		textView.setText(text);
	}
	
	/**
	 * Both arguments are color resource ids, resolved through getResources().getColor, not packed
	 * color values.
	 */
	public void setColor(int textColor,int viewBg){
		textView.setTextColor(getResources().getColor(textColor));
		view.setBackgroundColor(getResources().getColor(viewBg));
	}
}
