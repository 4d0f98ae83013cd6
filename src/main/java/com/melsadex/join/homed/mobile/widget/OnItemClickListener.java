/*
 * Callback for a clicked item, given its adapter, view and position.
 */
package com.melsadex.join.homed.mobile.widget;

import android.view.View;
import android.widget.BaseAdapter;

public interface OnItemClickListener {
	
	public void onItemClick(BaseAdapter adapter, View view, int position);
	
}
