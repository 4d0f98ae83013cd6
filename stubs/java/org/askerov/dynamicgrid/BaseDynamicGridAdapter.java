// Stands in for BaseDynamicGridAdapter of the askerov dynamic grid (org.askerov.dynamicgrid),
// which no public registry serves. Working replacement: an adapter over the caller's own list,
// which DynamicGridView reorders in place when an item is dragged to a new cell, so the caller's
// list and the grid positions stay the same.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseDynamicGridAdapter<T> extends BaseAdapter {
    private final List<T> items;
    final int columnCount;

    /** DynamicGridView shows the items in columnCount columns. */
    public BaseDynamicGridAdapter(Context context, List<T> items, int columnCount) {
        this.items = items;
        this.columnCount = columnCount;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Moves the item at from to to, shifting the ones between. */
    void reorder(int from, int to) {
        items.add(to, items.remove(from));
        notifyDataSetChanged();
    }
}
