package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height is its width times a ratio (height / width), set by setRatio or by
 * the layout attribute app:ratio. With no ratio it measures as a plain ImageView.
 */
public class RatioImageView extends ImageView {
	private float ratio;

	public RatioImageView(Context context) {
		super(context);
	}

	public RatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ratio = attrs.getAttributeFloatValue("http://schemas.android.com/apk/res-auto", "ratio", 0f);
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (ratio > 0) {
			int width = getMeasuredWidth();
			setMeasuredDimension(width, (int) (width * ratio));
		}
	}
}
