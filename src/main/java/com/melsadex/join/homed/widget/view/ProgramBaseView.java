/*
 * Abstract base for views that take a list of program items and add themselves to a MergeAdapter.
 */
package com.melsadex.join.homed.widget.view;

import cn.ipanel.android.widget.MergeAdapter;

import com.melsadex.join.homed.entity.ProgramListObject;

import java.util.List;

public abstract class ProgramBaseView  {
	public abstract void setData(List<ProgramListObject.ProgramListItem> data);

    public abstract void createView(MergeAdapter adapter);
}
