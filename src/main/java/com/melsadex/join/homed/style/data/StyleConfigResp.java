/*
 * Holds the parsed style config, with each field read from the config key of the same name. Fields
 * that the parsed config does not set stay null, so callers check what each getter returns.
 */
package com.melsadex.join.homed.style.data;

import java.util.List;

/**
 * 风格配置文件（window.styleConfig = {...}）的内容，字段名即配置中的名称
 */
public class StyleConfigResp {

    /**
     * 栏目 TAB 的普通样式，及指定栏目（tabName）的特别样式
     */
    private TabStyleBean normalTab;
    private List<TabStyleBean> specialTabStyle;

    /**
     * 节目页面的普通样式，及指定栏目（pageNameList）的特别样式
     */
    private HomePageStyleBean normalProgramPageStyle;
    private List<HomePageStyleBean> specialPageStyle;

    /**
     * navigation title style，如 "V2"
     */
    private String titleStyle;

    /**
     * 隐藏的顶部导航名称
     */
    private List<String> navHideList;

    /**
     * 首页隐藏的模块名称
     */
    private List<String> pageHideModelList;

    /**
     * 频道海报样式，如 "Horizontal"、"Logo"
     */
    private String channelPosterStyle;

    /**
     * 频道列表页面的样式
     */
    private ChannelStyle channelStyle;

    /**
     * Each getter returns the stored object itself, without copying it.
     */
    public TabStyleBean getNormalTab() {
        return normalTab;
    }

    public List<TabStyleBean> getSpecialTabStyle() {
        return specialTabStyle;
    }

    public HomePageStyleBean getNormalProgramPageStyle() {
        return normalProgramPageStyle;
    }

    /**
     * The getter is named ...List, but the field is specialPageStyle, because the field name is
     * the one the config uses.
     */
    public List<HomePageStyleBean> getSpecialPageStyleList() {
        return specialPageStyle;
    }

    public String getTitleStyle() {
        return titleStyle;
    }

    public List<String> getNavHideList() {
        return navHideList;
    }

    public List<String> getPageHideModelList() {
        return pageHideModelList;
    }

    public String getChannelPosterStyle() {
        return channelPosterStyle;
    }

    public ChannelStyle getChannelStyle() {
        return channelStyle;
    }

    /**
     * Holds the channel list page's own tab pair, built like normalTab and specialTabStyle above,
     * together with its page version.
     */
    public static class ChannelStyle {
        public TabStyleBean normalTab;
        public List<TabStyleBean> specialTabStyle;
        /**
         * 频道页面版本，未配置时为 "V1"
         */
        public String modelStyle;
    }
}
