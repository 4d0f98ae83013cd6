// Stands in for the SwipeLayout of the daimajia swipe library (com.daimajia.swipe), which no
// public registry serves. Working replacement: the last child is the row's surface and the
// children before it are its buttons, placed against the right edge under the surface. Dragging
// the surface to the left reveals the buttons; on release it snaps open or shut. A tap that
// does not drag clicks the layout, or else its row in an AdapterView.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * The library's SwipeLayout can drag from the left, right, top or bottom edge and show its bottom
 * view in PullOut or LayDown mode, while this stub only reveals buttons lying under the surface at
 * the right edge.
 */
public class SwipeLayout extends FrameLayout {

    /** Told when a drag or a call opens or shuts the layout. */
    public interface SwipeListener {
        /**
         * The library's SwipeListener also has onStartOpen, onStartClose, onUpdate and
         * onHandRelease, while this stub reports only finished opens and shuts.
         */
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private final int touchSlop;
    private boolean swipeEnabled = true;
    private boolean open;
    private boolean dragging;
    private float downX, downY, downOffset;
    private SwipeListener swipeListener;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    /**
     * Only one listener is held here, and each call replaces the last one, whereas the library
     * keeps a list that addSwipeListener adds to.
     */
    public void setSwipeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    public void open(boolean smooth) {
        moveTo(-revealWidth(), smooth);
        setOpen(true);
    }

    public void close(boolean smooth) {
        moveTo(0, smooth);
        setOpen(false);
    }

    private View surface() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private int revealWidth() {
        int w = 0;
        for (int i = 0; i < getChildCount() - 1; i++) {
            w = Math.max(w, getChildAt(i).getMeasuredWidth());
        }
        return w;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        for (int i = 0; i < getChildCount() - 1; i++) {
            View b = getChildAt(i);
            b.layout(width - b.getMeasuredWidth(), b.getTop(), width, b.getBottom());
        }
        View s = surface();
        if (s != null && !dragging) {
            s.animate().cancel();
            offsetSurface(open ? -revealWidth() : 0);
        }
    }

    /** Buttons are shown only while the surface is moved off them, so hidden ones take no taps. */
    private void offsetSurface(float x) {
        View s = surface();
        if (s == null) {
            return;
        }
        s.setTranslationX(x);
        for (int i = 0; i < getChildCount() - 1; i++) {
            getChildAt(i).setVisibility(x != 0 ? VISIBLE : INVISIBLE);
        }
    }

    private void moveTo(final float x, boolean smooth) {
        final View s = surface();
        if (s == null) {
            return;
        }
        s.animate().cancel();
        if (!smooth) {
            offsetSurface(x);
            return;
        }
        offsetSurface(s.getTranslationX() != 0 ? s.getTranslationX() : x);
        s.animate().translationX(x).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                offsetSurface(x);
            }
        });
    }

    private void setOpen(boolean nowOpen) {
        if (open == nowOpen) {
            return;
        }
        open = nowOpen;
        if (swipeListener != null) {
            if (open) {
                swipeListener.onOpen(this);
            } else {
                swipeListener.onClose(this);
            }
        }
    }

    private void down(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        View s = surface();
        downOffset = s == null ? 0 : s.getTranslationX();
        dragging = false;
    }

    private boolean startsDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            dragging = true;
            ViewParent p = getParent();
            if (p != null) {
                p.requestDisallowInterceptTouchEvent(true);
            }
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || surface() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                startsDrag(ev);
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || surface() == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                super.onTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || startsDrag(ev)) {
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    float x = downOffset + ev.getX() - downX;
                    offsetSurface(Math.max(-revealWidth(), Math.min(0, x)));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    settle();
                } else if (isClickable()) {
                    super.onTouchEvent(ev);
                } else {
                    clickRow();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    settle();
                }
                super.onTouchEvent(ev);
                return true;
            default:
                return true;
        }
    }

    /** Snaps open when dragged past half of the buttons' width, else shut. */
    private void settle() {
        dragging = false;
        if (surface().getTranslationX() < -revealWidth() / 2f) {
            open(true);
        } else {
            close(true);
        }
    }

    /** This layout took the tap, so the row click the AdapterView would have made is made here. */
    private void clickRow() {
        View row = this;
        ViewParent p = getParent();
        while (p instanceof View && !(p instanceof AdapterView)) {
            row = (View) p;
            p = p.getParent();
        }
        if (p instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) p;
            int position = list.getPositionForView(row);
            if (position != AdapterView.INVALID_POSITION) {
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
            }
        }
    }
}
