/*
 * Callback contract for reporting a click on a recommendation item with its category, or on a
 * category header.
 */
package com.melsadex.join.homed.mobile.widget.view;

import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.TypeListObject;

public interface RecommendViewListener {
    public void onItemClickListener(TypeListObject.TypeChildren type, RecommendData.RecommendInfo info);
    public void onHeaderClickListener(TypeListObject.TypeChildren type);
}
