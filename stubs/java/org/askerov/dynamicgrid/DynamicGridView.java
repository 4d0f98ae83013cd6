// Stands in for DynamicGridView of the askerov dynamic grid (org.askerov.dynamicgrid), which no
// public registry serves. Working replacement: a GridView whose items can be dragged to a new
// place. A long press lifts the item; it follows the finger, and each cell it passes over takes
// its place in the adapter's list (BaseDynamicGridAdapter); releasing drops it there. The grid
// shows the adapter's column count.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

public class DynamicGridView extends GridView {
    private boolean wobbleInEditMode = true;
    private int dragPosition = INVALID_POSITION;
    private Bitmap hover;
    private final Rect hoverBounds = new Rect();
    private int touchX, touchY;
    private int grabX, grabY;

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                startDrag(view, position);
                return true;
            }
        });
    }

    /** Whether the cells tilt to and fro while an item is being dragged. */
    public void setWobbleInEditMode(boolean wobble) {
        wobbleInEditMode = wobble;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof BaseDynamicGridAdapter) {
            setNumColumns(((BaseDynamicGridAdapter<?>) adapter).columnCount);
        }
        super.setAdapter(adapter);
    }

    private void startDrag(View cell, int position) {
        hover = Bitmap.createBitmap(Math.max(1, cell.getWidth()), Math.max(1, cell.getHeight()), Bitmap.Config.ARGB_8888);
        cell.draw(new Canvas(hover));
        hoverBounds.set(cell.getLeft(), cell.getTop(), cell.getRight(), cell.getBottom());
        grabX = touchX - cell.getLeft();
        grabY = touchY - cell.getTop();
        dragPosition = position;
        markCells();
        invalidate();
    }

    private void endDrag() {
        dragPosition = INVALID_POSITION;
        hover = null;
        markCells();
        invalidate();
    }

    /** Hides the cell under the lifted item, and tilts the others when wobbling. */
    private void markCells() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = getFirstVisiblePosition() + i;
            boolean dragging = dragPosition != INVALID_POSITION;
            child.setVisibility(dragging && position == dragPosition ? INVISIBLE : VISIBLE);
            child.setRotation(dragging && wobbleInEditMode ? (position % 2 == 0 ? 2f : -2f) : 0f);
        }
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        markCells();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        touchX = (int) ev.getX();
        touchY = (int) ev.getY();
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                hoverBounds.offsetTo(touchX - grabX, touchY - grabY);
                int target = pointToPosition(touchX, touchY);
                if (target != INVALID_POSITION && target != dragPosition) {
                    int from = dragPosition;
                    dragPosition = target;
                    ((BaseDynamicGridAdapter<?>) getAdapter()).reorder(from, target);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                endDrag();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (hover != null) {
            canvas.drawBitmap(hover, null, hoverBounds, null);
        }
    }
}
