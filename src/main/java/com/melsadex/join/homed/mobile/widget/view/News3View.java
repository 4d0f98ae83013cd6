/*
 * Shows a header followed by at most three news rows from a NewsModule, inside a shared
 * MergeAdapter. createView does nothing without a current type. Otherwise it adds the header,
 * builds the module with the listener and type, and applies the current items through updateView.
 * setData stores new items and refreshes through the same updateView, which does nothing until
 * createView has built the module.
 */
package com.melsadex.join.homed.mobile.widget.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.ipanel.android.widget.MergeAdapter;

import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 三行新闻类型展示
 *
 */
public class News3View extends ProgramBaseView {

	private NewsModule newsModule;
	private List<ProgramListObject.ProgramListItem> items;

	public ProgramViewListener getListener() {
		return listener;
	}

	/**
	 * Forwarding keeps the module in step when the listener changes after createView; before that,
	 * createView hands the stored listener over.
	 */
	public void setListener(ProgramViewListener listener) {
		this.listener = listener;
		if (newsModule != null)
			newsModule.setListener(listener);
	}

	public News3View(Context context, ViewGroup view, TypeListObject.TypeChildren type, List<ProgramListObject.ProgramListItem> lists){
		this.mContext = context;
		this.root = view;
		this.mCurrentType = type;
		this.items = lists;
	}

	@Override
	public void createView(MergeAdapter mergeAdapter){
		if (mCurrentType == null){
			return;
		}
		if (items == null){
			items = new ArrayList<>();
		}
		// The header is added before the module adds its adapter, so it comes first in the merged
		// list.
		mergeAdapter.addView(addHeader());
		newsModule = new NewsModule(mContext, items);
		newsModule.setListener(listener);
		newsModule.setmCurrentType(mCurrentType);
		newsModule.createView(mergeAdapter);
		updateView();
	}

	@Override
	public void setData(List<ProgramListObject.ProgramListItem> items){
		this.items = items;
		updateView();
	}

	private void updateView(){
		if (newsModule == null){
			return;
		}
		//根据传进来的数据，如果多于3个数据，则只显示三行，不多于三个，则全部显示
		if (items != null ){
			int length = items.size();
			if (length > 0){
				// Five items pass subList(0, 3), a view of the first three backed by the original
				// list, while one to three items pass as they are. A null or empty list leaves
				// both the module and the header unchanged.
				if (length > 3){
					header_layout.setVisibility(View.VISIBLE);
					newsModule.setData(items.subList(0, 3));
				}else if (length < 4) {
					header_layout.setVisibility(View.VISIBLE);
					newsModule.setData(items);
				}
			}
		}
	}
}
