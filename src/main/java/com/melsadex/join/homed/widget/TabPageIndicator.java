package com.melsadex.join.homed.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The row of page tabs with a line under the current one, as in UnderLinePageIndicator.
 */
public class TabPageIndicator extends UnderLinePageIndicator {

	public TabPageIndicator(Context context) {
		super(context);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
