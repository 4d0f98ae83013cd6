package com.melsadex.join.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Changes a view's layout width and height to the given values while it runs, e.g. a list row
 * shrinking to height 0 before it is removed. A target of MATCH_PARENT or WRAP_CONTENT (below 0)
 * is set as it is; a size of 0 or more is reached step by step from the view's size when the
 * animation starts. resumeSize puts back the layout size the view had when this was made.
 */
public class LayoutSizeAnimation extends Animation {

	private final View view;
	private final int toWidth;
	private final int toHeight;
	private final int originWidth;
	private final int originHeight;
	private int fromWidth;
	private int fromHeight;

	public LayoutSizeAnimation(View view, int toWidth, int toHeight) {
		this.view = view;
		this.toWidth = toWidth;
		this.toHeight = toHeight;
		ViewGroup.LayoutParams params = view.getLayoutParams();
		originWidth = params.width;
		originHeight = params.height;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		fromWidth = width;
		fromHeight = height;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = step(fromWidth, toWidth, interpolatedTime);
		params.height = step(fromHeight, toHeight, interpolatedTime);
		view.requestLayout();
	}

	private static int step(int from, int to, float interpolatedTime) {
		if (to < 0) {
			return to;
		}
		return from + (int) ((to - from) * interpolatedTime);
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}

	public void resumeSize() {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = originWidth;
		params.height = originHeight;
		view.requestLayout();
	}
}
