/*
 * Supplies a tab's title plus its selected and unselected icon values.
 */
package com.melsadex.join.homed.mobile.widget.tablayout;

public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
