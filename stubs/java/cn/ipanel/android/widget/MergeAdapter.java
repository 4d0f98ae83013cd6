// Stand-in for the maker's library class cn.ipanel.android.widget.MergeAdapter, written from the
// app's calls: one ListAdapter made of pieces (adapters and single views) shown one after the
// other in the order they were added.
package cn.ipanel.android.widget;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MergeAdapter extends BaseAdapter {

	/** Each piece is a ListAdapter or a View. */
	private final List<Object> pieces = new ArrayList<Object>();

	private final DataSetObserver pieceObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	/** A change in the adapter's data refreshes this adapter too. */
	public void addAdapter(ListAdapter adapter) {
		pieces.add(adapter);
		adapter.registerDataSetObserver(pieceObserver);
	}

	/** The view is one row of its own. */
	public void addView(View view) {
		pieces.add(view);
	}

	@Override
	public int getCount() {
		int count = 0;
		for (Object piece : pieces) {
			count += piece instanceof View ? 1 : ((ListAdapter) piece).getCount();
		}
		return count;
	}

	/** A single view is never recycled for another row. */
	@Override
	public int getItemViewType(int position) {
		int[] at = locate(position);
		if (at == null || pieces.get(at[0]) instanceof View) {
			return Adapter.IGNORE_ITEM_VIEW_TYPE;
		}
		int type = ((ListAdapter) pieces.get(at[0])).getItemViewType(at[1]);
		return type < 0 ? type : at[2] + type;
	}

	@Override
	public Object getItem(int position) {
		int[] at = locate(position);
		if (at == null) {
			return null;
		}
		Object piece = pieces.get(at[0]);
		return piece instanceof View ? piece : ((ListAdapter) piece).getItem(at[1]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		int[] at = locate(position);
		if (at == null) {
			return false;
		}
		Object piece = pieces.get(at[0]);
		return piece instanceof View || ((ListAdapter) piece).isEnabled(at[1]);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] at = locate(position);
		Object piece = pieces.get(at[0]);
		return piece instanceof View ? (View) piece : ((ListAdapter) piece).getView(at[1], convertView, parent);
	}

	/** Each adapter's view types follow those of the adapters before it. */
	@Override
	public int getViewTypeCount() {
		int count = 0;
		for (Object piece : pieces) {
			if (piece instanceof ListAdapter) {
				count += ((ListAdapter) piece).getViewTypeCount();
			}
		}
		return Math.max(count, 1);
	}

	/** {piece index, position within the piece, view type offset of the piece}, or null. */
	private int[] locate(int position) {
		int typeOffset = 0;
		for (int i = 0; i < pieces.size(); i++) {
			Object piece = pieces.get(i);
			int count = piece instanceof View ? 1 : ((ListAdapter) piece).getCount();
			if (position < count) {
				return new int[] { i, position, typeOffset };
			}
			position -= count;
			if (piece instanceof ListAdapter) {
				typeOffset += ((ListAdapter) piece).getViewTypeCount();
			}
		}
		return null;
	}
}
