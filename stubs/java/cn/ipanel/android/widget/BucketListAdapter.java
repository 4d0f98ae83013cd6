// Stand-in for the maker's library class cn.ipanel.android.widget.BucketListAdapter, written from
// the app's calls: shows its items in rows ("buckets") of bucketSize cells, each cell made by the
// subclass's getBucketElement.
package cn.ipanel.android.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class BucketListAdapter<T> extends BaseAdapter {

	protected List<T> elements = new ArrayList<T>();
	protected Activity ctx;
	protected Integer bucketSize;

	public BucketListAdapter(Activity ctx) {
		this(ctx, 1);
	}

	public BucketListAdapter(Activity ctx, Integer bucketSize) {
		this.ctx = ctx;
		this.bucketSize = bucketSize;
	}

	public void setItems(List<T> items) {
		elements = items;
	}

	/** Adds a further page of items after those shown. */
	public void addItems(List<T> items) {
		elements = new ArrayList<T>(elements);
		elements.addAll(items);
	}

	/** Empties the list (the list given to setItems is left as it is). */
	public void clear() {
		elements = new ArrayList<T>();
	}

	public void setBucketSize(int bucketSize) {
		this.bucketSize = bucketSize;
	}

	/** Number of rows. */
	@Override
	public int getCount() {
		return (elements.size() + bucketSize - 1) / bucketSize;
	}

	/** The items of row position. */
	@Override
	public Object getItem(int position) {
		return elements.subList(position * bucketSize, Math.min(elements.size(), (position + 1) * bucketSize));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Makes the view of one item. position is the item's index in the whole list; convertView is
	 * the view the cell held before (or null), parent the cell's frame.
	 */
	protected abstract View getBucketElement(View convertView, int position, T currentElement, ViewGroup parent);

	/** A row is a horizontal LinearLayout of bucketSize equal frames; cells past the end stay empty. */
	@Override
	public View getView(int bucketPosition, View convertView, ViewGroup parent) {
		if (bucketSize == 1) {
			return getBucketElement(convertView, bucketPosition, elements.get(bucketPosition), parent);
		}
		LinearLayout bucket;
		if (convertView instanceof LinearLayout && "bucket-layout".equals(convertView.getTag())
				&& ((LinearLayout) convertView).getChildCount() == bucketSize) {
			bucket = (LinearLayout) convertView;
		} else {
			bucket = new LinearLayout(ctx);
			bucket.setTag("bucket-layout");
			for (int i = 0; i < bucketSize; i++) {
				bucket.addView(new FrameLayout(ctx), new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}
		}
		for (int i = 0; i < bucketSize; i++) {
			FrameLayout frame = (FrameLayout) bucket.getChildAt(i);
			int position = bucketSize * bucketPosition + i;
			View old = frame.getChildAt(0);
			frame.removeAllViews();
			if (position < elements.size()) {
				frame.addView(getBucketElement(old, position, elements.get(position), frame));
			}
		}
		return bucket;
	}
}
