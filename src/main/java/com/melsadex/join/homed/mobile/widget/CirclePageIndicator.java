/*
 * Draws the page dots and keeps currentPage in step with the pager it is attached to. setViewPager
 * registers this view as the pager's page-change listener. onPageSelected then stores the page and
 * redraws, and every callback is passed on to the listener given through setOnPageChangeListener.
 * onDraw asks the adapter for the dot count on each draw, so a changed adapter shows at the next
 * redraw.
 */
package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.melsadex.join.homed.widget.PageIndicator;

/**
 * A row of dots, one per page, centred in the view; the current page's dot is filled. For a
 * LoopPagerAdapter there is one dot per real item, and page n shows dot n % getRealCount().
 */
public class CirclePageIndicator extends View implements PageIndicator {
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	/**
	 * Raw pager position; with a looping adapter it can be larger than the dot count, so onDraw
	 * reduces it modulo the count.
	 */
	private int currentPage;
	private int fillColor = Color.WHITE;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFillColor(int color) {
		fillColor = color;
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Stops the previous pager from updating this view.
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(this);
		}
		viewPager = view;
		// Removing before adding keeps the listener from being added twice when the same pager is
		// passed again.
		viewPager.removeOnPageChangeListener(this);
		viewPager.addOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		// Needs setViewPager first; with no pager attached this throws NullPointerException.
		viewPager.setCurrentItem(item);
		currentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	private int getDotCount() {
		// No pager or no adapter gives 0 dots, and onDraw then draws nothing.
		PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
		if (adapter == null) {
			return 0;
		}
		if (adapter instanceof LoopPagerAdapter) {
			return ((LoopPagerAdapter) adapter).getRealCount();
		}
		return adapter.getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The dot row is 12dp tall plus the vertical padding; the width is whatever the parent
		// offers.
		int height = (int) (12 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getDotCount();
		if (count == 0) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		// Dots have a 3dp radius and centres 12dp apart (four radii). With 5 dots in a 360px view
		// at density 2, the radius is 6 and the step 24. The first centre is at (360 - 96) / 2 =
		// 132 and the last at 228, centred on 180.
		float radius = 3 * density;
		float step = 4 * radius;
		float x = (getWidth() - step * (count - 1)) / 2;
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		// With 4 real items and pager position 9, for example, dot 1 is filled.
		int current = currentPage % count;
		for (int i = 0; i < count; i++) {
			if (i == current) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(fillColor);
			} else {
				// Other dots are 1dp grey rings.
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(density);
				paint.setColor(Color.parseColor("#C4C4C4"));
			}
			canvas.drawCircle(x + step * i, y, radius, paint);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Scroll progress is only passed through; the dots change when a page is selected, not
		// while it is dragged.
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
