// Stand-in for the maker's library class cn.ipanel.android.widget.ArrayAdapter, written from the
// app's calls: an adapter over a list of items (Android's ArrayAdapter behaviour); subclasses
// build their own rows in getView.
package cn.ipanel.android.widget;

import android.content.Context;

import java.util.List;

public class ArrayAdapter<T> extends android.widget.ArrayAdapter<T> {

	public ArrayAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
	}
}
