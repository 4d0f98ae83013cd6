/*
 * Animates a view's layout height between 0 and its measured natural height, requesting a layout
 * on every frame.
 */
package com.melsadex.join.homed.mobile.widget;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows a view from nothing to its full height (type 0) or shrinks it away and hides it
 * (type 1).
 */
public class ExpandCollapseAnimation extends Animation {
	private View view;
	private int type;
	private int fullHeight;

	public ExpandCollapseAnimation(View view, int type) {
		this.view = view;
		this.type = type;
		// Measures at the parent's width with unbounded height to find the full height, so the
		// view needs a parent that has been laid out, or the width is 0.
		int width = ((View) view.getParent()).getWidth();
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		fullHeight = view.getMeasuredHeight();
		// Expanding starts from height 0 and makes the view visible, so the growth is seen from
		// nothing.
		if (type == 0) {
			view.getLayoutParams().height = 0;
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (interpolatedTime < 1f) {
			float shown = type == 0 ? interpolatedTime : 1f - interpolatedTime;
			params.height = (int) (fullHeight * shown);
		} else {
			// At the end the height returns to WRAP_CONTENT; a collapsed view is then hidden with
			// GONE instead of kept at zero height.
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			if (type == 1) {
				view.setVisibility(View.GONE);
			}
		}
		view.requestLayout();
	}
}
