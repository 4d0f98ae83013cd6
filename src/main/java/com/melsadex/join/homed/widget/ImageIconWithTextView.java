/*
 * A LinearLayout that inflates a layout holding an icon, a label and a dot, then forwards color,
 * text, size, padding, visibility and layout changes to those children. The inflated layout must
 * provide views with the ids text, icon and dot. The size, margin and gravity setters cast the
 * children's layout params to FrameLayout.LayoutParams, so icon and text must sit directly in a
 * FrameLayout or those calls throw ClassCastException. The only constructor takes an AttributeSet,
 * so the view is built from XML.
 */
package com.melsadex.join.homed.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsadex.join.homed.lib.R;

public class ImageIconWithTextView extends LinearLayout {

	ImageView iconView;
	TextView textView;
	TextView dot;

	public ImageIconWithTextView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		LayoutInflater.from(context).inflate(R.layout.image_icon_with_textview, this, true);
		textView = (TextView) findViewById(R.id.text);
		iconView = (ImageView) findViewById(R.id.icon);
		dot = (TextView) findViewById(R.id.dot);
	}

	/**
	 * Tints the icon with the same color through a color filter, so icon and label always match.
	 */
	public void setTextColor(int color) {
		textView.setTextColor(color);
		iconView.setColorFilter(color);
	}

	public void setTextColor(int color, boolean setIconColor) {
		textView.setTextColor(color);
		if (setIconColor) {
			iconView.setColorFilter(color);
		}
	}

	public void setText(String text) {
		textView.setText(text);
	}

	public void setIcon(int res) {
		iconView.setImageResource(res);
	}

	/**
	 * The unit argument is ignored; TextView.setTextSize(float) reads px as scaled pixels, not raw
	 * pixels.
	 */
	public void setTextSize(int unit, int px) {
		textView.setTextSize(px);
	}

	public void setDescTextSize(int px) {
		textView.setTextSize(px);
	}

	/**
	 * Pads only the top and bottom of the two children; the view's own padding is left as it is.
	 */
	public void setPadding(int padding) {
		iconView.setPadding(0, padding, 0, padding);
		textView.setPadding(0, padding, 0, padding);
	}

	/**
	 * Takes a visibility constant such as VISIBLE or GONE and skips the call when it already
	 * matches.
	 */
	public void setDotVisible(int res) {
		if(dot.getVisibility() == res) return;
		dot.setVisibility(res);
	}

	public int getDotVisible() {
		return dot.getVisibility() ;
	}

	public void setNavTextVisible(int visible) {
		if(textView.getVisibility() == visible) return;
		textView.setVisibility(visible);
	}

	public void setIconSize(int width, int height) {
		// Writes into the existing params and sets them again so that a new layout pass is
		// requested.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)iconView.getLayoutParams();
		params.height = height;
		params.width = width;
		iconView.setLayoutParams(params);
	}

	public void setTextBottomMargin(int margin) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)textView.getLayoutParams();
		params.bottomMargin = margin;
		textView.setLayoutParams(params);
	}

	public void setIconBottomMargin(int margin) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)iconView.getLayoutParams();
		params.bottomMargin = margin;
		iconView.setLayoutParams(params);
	}

	public void setIconInCenter() {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)iconView.getLayoutParams();
		params.gravity = Gravity.CENTER;
		iconView.setLayoutParams(params);
	}

	public void setTextLineSpacing(float add, float multi) {
		textView.setLineSpacing(add, multi);
	}

	public void setIconVisibility(int visibility) {
		iconView.setVisibility(visibility);
	}

	public void setTextInCenter() {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)textView.getLayoutParams();
		params.gravity = Gravity.CENTER;
		textView.setLayoutParams(params);
	}

	public void setSingleLine(boolean singleLine) {
		textView.setSingleLine(singleLine);
	}
}
