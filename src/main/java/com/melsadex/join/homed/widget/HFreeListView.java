/*
 * A ListView that lets horizontal drags starting over a row containing a ViewPager reach that
 * pager, while vertical drags still scroll the list. On ACTION_DOWN it records the touch point and
 * sets hFree if a visible child with a ViewPager anywhere inside it covers that point. On
 * ACTION_MOVE, once the horizontal distance from the down point passes the touch slop with hFree
 * set, it declines to intercept so the child keeps the gesture. Overscroll glow is turned off in
 * every constructor.
 */
package com.melsadex.join.homed.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

public class HFreeListView extends ListView {
	/**
	 * Recomputed on every ACTION_DOWN, so it only describes the current gesture.
	 */
	private boolean hFree = false;
	private float mLastX;
	private float mLastY;
	private Rect frame = new Rect();
	private int mTouchSlop;

	public HFreeListView(Context context) {
		this(context, null);
	}

	public HFreeListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HFreeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			final ViewConfiguration configuration = ViewConfiguration.get(context);
			// In the layout editor this stays 0, so any horizontal movement counts as past the
			// slop.
			mTouchSlop = configuration.getScaledTouchSlop();
		}
		setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			if (Math.abs(distanceY) > Math.abs(distanceX) || Math.abs(distanceY) > mTouchSlop
					|| Math.abs(distanceX) < mTouchSlop) {
				return true;
			}
			return false;
		}
	}


	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			mLastX = ev.getX();
			mLastY = ev.getY();
			int count = this.getChildCount();
			hFree = false;
			// Let a touch that lands on a child holding a ViewPager scroll horizontally
			for (int i = 0; i < count; i++) {
				View view = this.getChildAt(i);
				if (containsViewPager(view)) {
					view.getHitRect(frame);
					if (frame.contains((int) mLastX, (int) mLastY)) {
						hFree = true;
						break;
					}
				}
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			final float x = ev.getX();
			// Measured from the down point, not the previous move, because mLastX is only set on
			// ACTION_DOWN.
			final float xDiff = Math.abs(x - mLastX);
			if (hFree && xDiff > mTouchSlop) {
				// Returns without calling super, so the list never starts its own drag for this
				// move.
				return false;
			}
			break;
		}
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Depth-first search through the view tree that stops at the first ViewPager found.
	 */
	boolean containsViewPager(View view) {
		if (view instanceof ViewPager) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			int count = vg.getChildCount();
			for (int i = 0; i < count; i++) {
				View v = vg.getChildAt(i);
				if (containsViewPager(v)) {
					return true;
				}
			}
		}
		return false;
	}
}
