/*
 * Measures as a normal ListView, then replaces the width with that of its widest row, keeping the
 * height the list worked out.
 */
package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView as wide as its widest row, so a pop-up menu can be sized to its items.
 */
public class ListViewAdaptWidth extends ListView {

	public ListViewAdaptWidth(Context context) {
		super(context);
	}

	public ListViewAdaptWidth(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		ListAdapter adapter = getAdapter();
		if (adapter == null) {
			return;
		}
		int width = 0;
		View row = null;
		for (int i = 0; i < adapter.getCount(); i++) {
			// The previous row is passed back as the convert view, so an adapter that reuses views
			// measures one view again and again. Each row is measured without limits to get its
			// natural width.
			row = adapter.getView(i, row, this);
			row.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			width = Math.max(width, row.getMeasuredWidth());
		}
		// resolveSize caps the width at the parent's AT_MOST or EXACTLY limit; with no adapter the
		// normal width is kept.
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				getMeasuredHeight());
	}
}
