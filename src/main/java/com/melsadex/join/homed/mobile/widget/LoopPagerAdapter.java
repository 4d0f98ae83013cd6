/*
 * Abstract PagerAdapter that also makes subclasses report getRealCount.
 */
package com.melsadex.join.homed.mobile.widget;

import android.support.v4.view.PagerAdapter;

public abstract class LoopPagerAdapter extends PagerAdapter {
    public abstract int getRealCount();
}
