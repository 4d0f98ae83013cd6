/*
 * Callback receiving the position of a newly selected or reselected tab.
 */
package com.melsadex.join.homed.mobile.widget.tablayout;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
