/*
 * Gson model of one tab style. The "normal" and "active" JSON objects give the unselected and
 * selected look, and tabName lists the names the style applies to.
 */
package com.melsadex.join.homed.style.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TabStyleBean {

    /**
     * AppStyleHelper matches entries here against a page name by exact equality.
     */
    public List<String> tabName;

    public boolean useThemeColor;
    @SerializedName("normal")
    public TabInfo normalTabStyle;
    @SerializedName("active")
    public TabInfo selectTabStyle;

    public List<String> getTabName() {
        return tabName;
    }

    public static class TabInfo{
        public int size;
        public String color;
        public String itemBgImg;
        public String itemBgColor;
        public String navBgImg;
        public String navBgColor;
        public boolean itemUnderline; // item是否显示下划线
        public String headerBgImg;
        public String headerBgColor;
    }
}
