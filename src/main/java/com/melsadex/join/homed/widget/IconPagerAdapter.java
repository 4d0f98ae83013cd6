package com.melsadex.join.homed.widget;

/**
 * A pager adapter whose tabs in UnderLinePageIndicator may carry an icon (0 for none) and a
 * stroked outline.
 */
public interface IconPagerAdapter {
	int getIconResId(int index);

	boolean useStroke(int index);
}
