/*
 * Abstract PagerAdapter whose subclasses also report their real page count.
 */
package com.melsadex.join.homed.widget;

import android.support.v4.view.PagerAdapter;

public abstract class LoopPagerAdapter extends PagerAdapter {
	
	public abstract int getRealCount();
}
