package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

/**
 * The rank lists' pager. Pages are narrower than the pager, so the neighbours show at the sides;
 * those show at 90% size and grow to full size as they are scrolled to the middle. Each page's
 * view is handed in by the adapter through setObjectForPosition.
 */
public class RankViewPager extends ViewPager {
	private static final float SIDE_SCALE = 0.9f;
	private SparseArray<View> pages = new SparseArray<View>();

	public RankViewPager(Context context) {
		super(context);
	}

	public RankViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setObjectForPosition(View view, int position) {
		pages.put(position, view);
		float scale = position == getCurrentItem() ? 1f : SIDE_SCALE;
		view.setScaleX(scale);
		view.setScaleY(scale);
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		scale(pages.get(position), 1f - (1f - SIDE_SCALE) * offset);
		scale(pages.get(position + 1), SIDE_SCALE + (1f - SIDE_SCALE) * offset);
		super.onPageScrolled(position, offset, offsetPixels);
	}

	private void scale(View page, float scale) {
		if (page != null) {
			page.setScaleX(scale);
			page.setScaleY(scale);
		}
	}
}
