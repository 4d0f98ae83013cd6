package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that does not follow the finger; its page is changed only from code (a tab row).
 * Touches go on to the page's own views.
 */
public class NoHscrollPager extends ViewPager {

	public NoHscrollPager(Context context) {
		super(context);
	}

	public NoHscrollPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
