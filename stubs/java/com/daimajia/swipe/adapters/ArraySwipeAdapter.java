// Stands in for the ArraySwipeAdapter of the daimajia swipe library
// (com.daimajia.swipe.adapters), which no public registry serves. Working replacement: an
// ArrayAdapter whose rows hold a SwipeLayout (found by getSwipeLayoutResourceId). At most one
// row is open: opening a row shuts the one open before, and recycled rows show the open state
// of the position they now hold.
package com.daimajia.swipe.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import com.daimajia.swipe.SwipeLayout;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class ArraySwipeAdapter<T> extends ArrayAdapter<T> {

    protected final ItemManager mItemManger = new ItemManager();

    public ArraySwipeAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    public abstract int getSwipeLayoutResourceId(int position);

    /** The open position, or -1 when no row is open, as a one-entry list. */
    public List<Integer> getOpenItems() {
        return Collections.singletonList(mItemManger.openPosition);
    }

    public void closeItem(int position, boolean smooth) {
        mItemManger.close(position, smooth);
    }

    /** Keeps track of which position each row's SwipeLayout shows and which one is open. */
    public class ItemManager implements SwipeLayout.SwipeListener {
        private final Map<SwipeLayout, Integer> positions = new WeakHashMap<>();
        private int openPosition = -1;

        /** For a newly inflated row. */
        public void initialize(View row, int position) {
            SwipeLayout layout = (SwipeLayout) row.findViewById(getSwipeLayoutResourceId(position));
            layout.setSwipeListener(this);
            show(layout, position);
        }

        /** For a recycled row now showing position. */
        public void updateConvertView(View row, int position) {
            show((SwipeLayout) row.findViewById(getSwipeLayoutResourceId(position)), position);
        }

        private void show(SwipeLayout layout, int position) {
            positions.put(layout, position);
            if (position == openPosition) {
                layout.open(false);
            } else {
                layout.close(false);
            }
        }

        private void close(int position, boolean smooth) {
            if (position == openPosition) {
                openPosition = -1;
            }
            for (Map.Entry<SwipeLayout, Integer> e : positions.entrySet()) {
                if (e.getValue() == position) {
                    e.getKey().close(smooth);
                }
            }
        }

        @Override
        public void onOpen(SwipeLayout layout) {
            Integer position = positions.get(layout);
            if (position == null || position == openPosition) {
                return;
            }
            if (openPosition != -1) {
                close(openPosition, true);
            }
            openPosition = position;
        }

        @Override
        public void onClose(SwipeLayout layout) {
            Integer position = positions.get(layout);
            if (position != null && position == openPosition) {
                openPosition = -1;
            }
        }
    }
}
