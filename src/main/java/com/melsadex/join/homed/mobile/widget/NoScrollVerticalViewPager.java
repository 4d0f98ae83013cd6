package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pager that turns its pages up and down instead of sideways, and only from code (the type
 * list beside it), never by a swipe.
 */
public class NoScrollVerticalViewPager extends NoHscrollPager {

	public NoScrollVerticalViewPager(Context context) {
		this(context, null);
	}

	public NoScrollVerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOverScrollMode(OVER_SCROLL_NEVER);
		// Each page is moved back over the pager and shifted vertically by its position instead.
		setPageTransformer(false, new ViewPager.PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				page.setTranslationX(page.getWidth() * -position);
				page.setTranslationY(page.getHeight() * position);
			}
		});
	}
}
