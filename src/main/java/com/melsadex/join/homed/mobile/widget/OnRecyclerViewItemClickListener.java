/*
 * Callback for a clicked RecyclerView item, given the adapter, clicked view and position.
 */
package com.melsadex.join.homed.mobile.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface OnRecyclerViewItemClickListener {

	public void onItemClick(RecyclerView.Adapter adapter,View view,int position);
}
