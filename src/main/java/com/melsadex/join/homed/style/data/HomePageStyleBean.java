/*
 * Describes one page's layout as read from the style config: the page names it applies to, its top
 * banner, entry and hot news sections, and its normal and special module styles. AppStyleHelper
 * picks a bean by exact match against pageNameList, then picks a module style from
 * specialModelStyle or normalModelStyle. The section getters make a missing section safe to query
 * by returning hidden, zero or a fixed default string instead of failing on null.
 */
package com.melsadex.join.homed.style.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 风格样式配置 都有默认的 非空校验
 */
public class HomePageStyleBean implements Serializable {

    /**
     * 指定应用此 PageStyle中的栏目名称(如: 指定某个栏目时，就不使用 normalProgramPageStyle 配置，而是使用specialPageStyle配置)，
     * 例如：["推荐"]，["推荐", "点播"]
     */
    public List<String> pageNameList;

    /**
     * 当前页面特殊的模块显示、海报样式
     */
    @SerializedName("swiper")
    public BannerModelInfo topBannerInfo; // 顶部banner

    /**
     * The JSON key "tabs" maps to the entry section, not to tab styles.
     */
    @SerializedName("tabs")
    public EntryModelInfo entryModelInfo; // 入口
    /**
     * The JSON key "news" maps to the hot news section.
     */
    @SerializedName("news")
    public HotNewsModelInfo hotNewsInfo; // 时时看点

    /**
     * 当前页面的普通模块
     */
    private HomePageModelStyleBean normalModelStyle;
    /**
     * 当前页面的特别模块
     */
    private List<HomePageModelStyleBean> specialModelStyle;

    public List<String> getPageNameList() {
        return pageNameList;
    }

    public void setPageNameList(List<String> pageNameList) {
        this.pageNameList = pageNameList;
    }

    public HomePageModelStyleBean getNormalModelStyle() {
        return normalModelStyle;
    }

    public void setNormalModelStyle(HomePageModelStyleBean normalModelStyle) {
        this.normalModelStyle = normalModelStyle;
    }

    public List<HomePageModelStyleBean> getSpecialModelStyle() {
        return specialModelStyle;
    }

    public void setSpecialModelStyle(List<HomePageModelStyleBean> specialModelStyle) {
        this.specialModelStyle = specialModelStyle;
    }

    /**
     * 是否显示顶部Banner
     * @return
     */
    public boolean isShowTopBanner(){
        // Shown only when the swiper section exists and sets showTopBanner to true.
        return topBannerInfo != null && topBannerInfo.showTopBanner;
    }

    /**
     * 顶部Banner显示几张海报
     * @return
     */
    public int getTopBannerPosterNumber(){
        // Returns 0 when the swiper section is missing; a present section without the field also
        // gives 0.
        return topBannerInfo == null ? 0 : topBannerInfo.topBannerPosterNumber;
    }

    /**
     * 顶部Banner标题位置，未配置时为 "bottom"
     * @return
     */
    public String getTopBannerTitleGravity(){
        // "bottom" applies only when the whole swiper section is missing. A section without
        // topBannerTitleGravity returns null.
        return topBannerInfo == null ? "bottom" : topBannerInfo.topBannerTitleGravity;
    }

    /**
     * 是否显示入口模块
     * @return
     */
    public boolean isShowEntryModel(){
        // True only when the tabs section exists and enables the entry model.
        return entryModelInfo != null && entryModelInfo.showEntryModel;
    }

    /**
     * 入口模块的样式，未配置时为 "normal"
     * @return
     */
    public String getEntryModelStyle(){
        // "normal" applies only when the tabs section is missing; a present section without
        // entryModelStyle returns null.
        return entryModelInfo == null ? "normal" : entryModelInfo.entryModelStyle;
    }


    /**
     * 是否显示热点信息模块
     * @return
     */
    public boolean isShowHotNewsModel(){
        // True only when the news section exists and enables it.
        return hotNewsInfo != null && hotNewsInfo.showHotNewsModel;
    }

    /**
     * 热点信息模块的纯文本数量
     * @return
     */
    public int getHotNewsOnlyTextNumber(){
        // Returns 0 when the news section is missing or omits the count.
        return hotNewsInfo == null ? 0 : hotNewsInfo.hotNewsOnlyTextNumber;
    }

    /**
     * 热点新闻海报的样式，未配置时为 "grid"
     * @return
     */
    public String getHotNewsPosterStyle(){
        // "grid" applies only when the whole news section is missing. A section without
        // hotNewsPosterStyle returns null.
        return hotNewsInfo == null ? "grid" : hotNewsInfo.hotNewsPosterStyle;
    }

    /**
     * 热点新闻海报的个数
     * @return
     */
    public int getHotNewsPosterNumber(){
        // Returns 0 when the news section is missing or omits the count.
        return hotNewsInfo == null ? 0 : hotNewsInfo.hotNewsPosterNumber;
    }

    @Override
    public String toString() {
        return "HomePageStyleBean{" +
                "pageNameList=" + pageNameList +
                ", topBannerInfo=" + topBannerInfo +
                ", entryModelInfo=" + entryModelInfo +
                ", hotNewsInfo=" + hotNewsInfo +
                ", normalModelStyle=" + normalModelStyle +
                ", specialModelStyle=" + specialModelStyle +
                '}';
    }

    /**
     * Maps the swiper object. When the JSON omits fields, showTopBanner stays false and the poster
     * count stays 0.
     */
    public static class BannerModelInfo{

        public boolean showTopBanner = false;
        public int topBannerPosterNumber;
        public String topBannerTitleGravity;

        @Override
        public String toString() {
            return "BannerModelInfo{" +
                    "showTopBanner=" + showTopBanner +
                    ", topBannerPosterNumber=" + topBannerPosterNumber +
                    ", topBannerTitleGravity='" + topBannerTitleGravity + '\'' +
                    '}';
        }
    }

    /**
     * Maps the tabs object, which is read through isShowEntryModel and getEntryModelStyle.
     */
    public static class EntryModelInfo{
        public boolean showEntryModel = false;
        public String entryModelStyle;

        @Override
        public String toString() {
            return "EntryModelInfo{" +
                    "showEntryModel=" + showEntryModel +
                    ", entryModelStyle='" + entryModelStyle + '\'' +
                    '}';
        }
    }

    /**
     * Maps the news object. labelPosition is reachable only through this public field, not through
     * a getter on the outer bean.
     */
    public static class HotNewsModelInfo{
        public boolean showHotNewsModel = false;
        public int hotNewsOnlyTextNumber;
        public String hotNewsPosterStyle;
        public int hotNewsPosterNumber; // 海报个数
        public String labelPosition;

        @Override
        public String toString() {
            return "HotNewsModelInfo{" +
                    "showHotNewsModel=" + showHotNewsModel +
                    ", hotNewsOnlyTextNumber=" + hotNewsOnlyTextNumber +
                    ", hotNewsPosterStyle='" + hotNewsPosterStyle + '\'' +
                    ", hotNewsPosterNumber=" + hotNewsPosterNumber +
                    ", labelPosition='" + labelPosition + '\'' +
                    '}';
        }
    }

}
