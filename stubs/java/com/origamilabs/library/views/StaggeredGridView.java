// Stands in for the origamilabs StaggeredGridView (com.origamilabs.library.views), which no public
// registry serves. Working replacement: lays the adapter's views out in two columns of equal
// width, each view going to the foot of the shorter column, and scrolls them vertically. Every
// adapter view is a child, in adapter order, so child i shows position getFirstPosition() + i.
package com.origamilabs.library.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Lays every adapter view out in two equal columns, each under the column that is shorter so far,
 * and scrolls the whole stack by dragging; in this stub the column count is fixed at two, unlike
 * the origamilabs grid, which lets the caller set it.
 */
public class StaggeredGridView extends ViewGroup {
    private static final int COLUMNS = 2;
    private final int touchSlop;
    private ListAdapter adapter;
    private int contentHeight;
    private float lastY;
    private boolean scrolling;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        populate();
    }

    /** All adapter views are children, so the first one shows position 0. */
    public int getFirstPosition() {
        return 0;
    }

    private void populate() {
        removeAllViews();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // Each position gets a fresh view, with no convertView, and stays a child, unlike
                // the origamilabs grid, which recycles views and keeps only those in sight, so
                // getFirstPosition is always 0 here.
                addView(adapter.getView(i, null, this));
            }
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int columnWidth = (width - getPaddingLeft() - getPaddingRight()) / COLUMNS;
        int[] heights = new int[COLUMNS];
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            int childHeightSpec = lp != null && lp.height >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY), childHeightSpec);
            int c = shortest(heights);
            heights[c] += child.getMeasuredHeight();
        }
        contentHeight = getPaddingTop() + getPaddingBottom() + heights[tallest(heights)];
        setMeasuredDimension(width, resolveSize(contentHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int columnWidth = (r - l - getPaddingLeft() - getPaddingRight()) / COLUMNS;
        int[] heights = new int[COLUMNS];
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int c = shortest(heights);
            int left = getPaddingLeft() + c * columnWidth;
            int top = getPaddingTop() + heights[c];
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            heights[c] += child.getMeasuredHeight();
        }
        scrollTo(0, clamp(getScrollY()));
    }

    private static int shortest(int[] heights) {
        int c = 0;
        for (int i = 1; i < heights.length; i++) {
            if (heights[i] < heights[c]) {
                c = i;
            }
        }
        return c;
    }

    private static int tallest(int[] heights) {
        int c = 0;
        for (int i = 1; i < heights.length; i++) {
            if (heights[i] > heights[c]) {
                c = i;
            }
        }
        return c;
    }

    private int clamp(int y) {
        return Math.max(0, Math.min(y, contentHeight - getHeight()));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                scrolling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getY() - lastY) > touchSlop) {
                    scrolling = true;
                    lastY = ev.getY();
                }
                break;
            default:
                break;
        }
        return scrolling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollTo(0, clamp(getScrollY() + (int) (lastY - ev.getY())));
                lastY = ev.getY();
                return true;
            default:
                scrolling = false;
                return true;
        }
    }
}
