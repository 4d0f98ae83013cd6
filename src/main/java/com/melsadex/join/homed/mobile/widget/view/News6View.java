/*
 * Shows a header followed by at most six news rows from a NewsModule2, inside a shared
 * MergeAdapter. createView does nothing without a current type. Otherwise it adds the header,
 * builds the module with the listener and type, and applies the items through updateView. setData
 * stores new items and refreshes the same way; nothing happens until createView has built the
 * module.
 */
package com.melsadex.join.homed.mobile.widget.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.ipanel.android.widget.MergeAdapter;

import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;

import java.util.List;

/**
 * 六行新闻类型展示
 */
public class News6View extends ProgramBaseView {

	private NewsModule2 newsModule;
	private List<ProgramListObject.ProgramListItem> items;

	public ProgramViewListener getListener() {
		return listener;
	}

	public void setListener(ProgramViewListener listener) {
		this.listener = listener;
		if (newsModule != null)
			newsModule.setListener(listener);
	}

	public News6View(Context context, ViewGroup view, TypeListObject.TypeChildren type, List<ProgramListObject.ProgramListItem> lists){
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
		mergeAdapter.addView(addHeader());
		// Unlike News3View, the items go to the module as given, even when null.
		newsModule = new NewsModule2(mContext, items);
		newsModule.setListener(listener);
		newsModule.setmCurrentType(mCurrentType);
		newsModule.createView(mergeAdapter);
		updateView();

	}
	/** 设置新的数据 更新view */
	@Override
	public void setData(List<ProgramListObject.ProgramListItem> items){
		this.items = items;
		updateView();
	}

	private void updateView(){
		if (newsModule == null){
			return;
		}
		if (items != null ){
			int length = items.size();
			if (length > 0){
				// Eight items pass subList(0, 6), a view backed by the original list, while one to
				// five pass whole. A null or empty list leaves the module and header unchanged.
				if (length >= 6){
					header_layout.setVisibility(View.VISIBLE);
					newsModule.setData(items.subList(0, 6));
				}else if (length < 6) {
					header_layout.setVisibility(View.VISIBLE);
					newsModule.setData(items);
				}
			}
		}
	}
}
