/*
 * Binding starts with setViewPager, which registers the indicator as the pager's page-change
 * listener and builds one TabView per adapter page through notifyDataSetChanged. From then on,
 * pager events arrive in onPageScrolled and onPageSelected. They store the scroll position that
 * onDraw turns into the line's span, and they recolour and centre the current tab through select;
 * each event is then passed on to the listener set with setOnPageChangeListener. setViewPager has
 * to come before setCurrentItem, notifyDataSetChanged or any tab tap, because each of them reads
 * viewPager without a null check.
 */
package com.melsadex.join.homed.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsadex.join.homed.Config;

/**
 * A scrolling row of tabs, one per page title of the bound ViewPager, with a line in the theme
 * colour under the current page's tab. The line follows the pager while it scrolls, and a tap on
 * a tab turns to its page.
 */
public class UnderLinePageIndicator extends HorizontalScrollView implements PageIndicator {

	/** One tab; knows the index of its page. */
	public class TabView extends TextView {
		/**
		 * The position of this tab's page, fixed when notifyDataSetChanged builds the tab;
		 * tabClick reads it to turn the pager.
		 */
		private int index;

		public TabView(Context context, int index) {
			super(context);
			this.index = index;
		}

		public int getIndex() {
			return index;
		}
	}

	/**
	 * The scroll view's only child; its children are the TabViews in page order, so a child's
	 * index equals its page's index.
	 */
	private LinearLayout tabLayout;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private View.OnClickListener tabClickListener;
	/**
	 * The page whose tab is coloured as current; onPageSelected compares against it so that select
	 * does not run twice for the same page.
	 */
	private int selectedIndex;
	/**
	 * scrollIndex is the page the pager is scrolling from, and scrollOffset is the fraction, from
	 * 0 to 1, of the way to the next page; onDraw reads both.
	 */
	private int scrollIndex;
	private float scrollOffset;
	private Paint linePaint = new Paint();

	public UnderLinePageIndicator(Context context) {
		this(context, null);
	}

	public UnderLinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Lets the line be drawn after the tabs.
		setWillNotDraw(false);
		tabLayout = new LinearLayout(context);
		addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * While set, a tap on a tab goes to this listener, with the TabView as the clicked view,
	 * instead of turning the pager.
	 */
	public void setOnTabClickListener(View.OnClickListener listener) {
		tabClickListener = listener;
	}

	/**
	 * One listener shared by all tabs, which tells them apart by TabView.getIndex.
	 */
	private final View.OnClickListener tabClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (tabClickListener != null) {
				tabClickListener.onClick(v);
			} else {
				viewPager.setCurrentItem(((TabView) v).getIndex());
			}
		}
	};

	@Override
	public void setViewPager(ViewPager view) {
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(this);
		}
		viewPager = view;
		// Removing before adding leaves the indicator registered once, even if this pager already
		// held it.
		viewPager.removeOnPageChangeListener(this);
		viewPager.addOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		viewPager.setCurrentItem(item);
		// Called directly as well, so the tabs recolour when the pager is already on this item and
		// fires no onPageSelected.
		select(item);
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	/** Builds the tabs again from the adapter's titles. */
	@Override
	public void notifyDataSetChanged() {
		tabLayout.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		// A missing adapter counts as zero pages, giving an empty row with no line.
		int count = adapter == null ? 0 : adapter.getCount();
		float density = getResources().getDisplayMetrics().density;
		for (int i = 0; i < count; i++) {
			TabView tab = new TabView(getContext(), i);
			CharSequence title = adapter.getPageTitle(i);
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setPadding((int) (15 * density), 0, (int) (15 * density), 0);
			if (adapter instanceof IconPagerAdapter) {
				IconPagerAdapter iconAdapter = (IconPagerAdapter) adapter;
				// An icon id of 0 puts no drawable beside the title.
				tab.setCompoundDrawablesWithIntrinsicBounds(iconAdapter.getIconResId(i), 0, 0, 0);
				if (iconAdapter.useStroke(i)) {
					GradientDrawable stroke = new GradientDrawable();
					stroke.setStroke((int) density, Color.parseColor("#E5E5E5"));
					tab.setBackground(stroke);
				}
			}
			tab.setOnClickListener(tabClick);
			tabLayout.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
		select(viewPager.getCurrentItem());
	}

	private void select(int index) {
		selectedIndex = index;
		scrollIndex = index;
		scrollOffset = 0;
		int theme = getResources().getColor(Config.currentThemeColorId);
		// Every tab but the chosen one gets the grey text colour, so a change of theme colour
		// shows up at the next select.
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			TextView tab = (TextView) tabLayout.getChildAt(i);
			tab.setTextColor(i == index ? theme : Color.parseColor("#333333"));
		}
		final View tab = tabLayout.getChildAt(index);
		if (tab != null) {
			// Keeps the chosen tab in the middle of the row once the row is laid out.
			post(new Runnable() {
				@Override
				public void run() {
					// Tab left 300 px, width 100 px, row width 400 px: the row scrolls to 300 -
					// (400 - 100) / 2 = 150, which puts the tab in the middle.
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
			});
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = tabLayout.getChildAt(scrollIndex);
		// An index with no tab, as with an empty row, draws no line.
		if (tab == null) {
			return;
		}
		float left = tab.getLeft();
		float right = tab.getRight();
		View next = tabLayout.getChildAt(scrollIndex + 1);
		// Tab 0 to 100 px, next tab 100 to 180 px, offset 0.5: the line spans 50 to 140 px.
		if (next != null && scrollOffset > 0) {
			left += (next.getLeft() - left) * scrollOffset;
			right += (next.getRight() - right) * scrollOffset;
		}
		// The line is 2 dp tall, along the bottom edge of the view.
		float lineHeight = 2 * getResources().getDisplayMetrics().density;
		linePaint.setColor(getResources().getColor(Config.currentThemeColorId));
		canvas.drawRect(left, getHeight() - lineHeight, right, getHeight(), linePaint);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		scrollIndex = position;
		scrollOffset = positionOffset;
		invalidate();
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (position != selectedIndex) {
			select(position);
		}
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
