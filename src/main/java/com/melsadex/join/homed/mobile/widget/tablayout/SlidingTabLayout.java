package com.melsadex.join.homed.mobile.widget.tablayout;

import android.content.Context;
import android.util.AttributeSet;

import com.melsadex.join.homed.widget.UnderLinePageIndicator;

/**
 * The channel screens' row of type tabs: page tabs with a line under the current one, as in
 * UnderLinePageIndicator.
 */
public class SlidingTabLayout extends UnderLinePageIndicator {

	public SlidingTabLayout(Context context) {
		super(context);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
