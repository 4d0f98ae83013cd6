/*
 * Keeps a lazily built, process-wide lookup from label strings to display info: type number,
 * caption, icon string, hex color and drawable resource. Lookups with an empty or unknown label
 * get a fixed default built on demand. getInstance creates the singleton and fills the static map,
 * refilling it whenever it is found empty. Lookups go through the instance but read the static
 * map.
 */
package com.melsadex.join.homed.mobile.utils;

import android.text.TextUtils;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.HashMap;

public class TypeIconUtils {
    /**
     * Singleton instance, created on the first getInstance call.
     */
    private static TypeIconUtils mUtils;

    /**
     * Shared by all callers; keys are label numbers written as strings, e.g. Config.LABEL_VOD +
     * "".
     */
    static HashMap<String, TypeItemInfo> typeLists = new HashMap();

    /**
     * Synchronized so two threads cannot both create the instance; an emptied map is rebuilt on
     * the next call even when the instance exists.
     */
    public static synchronized TypeIconUtils getInstance() {
        if (mUtils == null) {
            mUtils = new TypeIconUtils();
            initData();
        } else
        if (typeLists.size() <= 0) {
            initData();
        }
        return mUtils;
    }

    /**
     * Clears first so a rebuild starts fresh; a later put with an equal key replaces the earlier
     * entry.
     */
    private static void initData() {
        typeLists.clear();

        typeLists.put("0", new TypeItemInfo(0, "全部", "\u4e77", "#b16b37"));
        typeLists.put("10001", new TypeItemInfo(10001, "" , "\u4e76", "#4690e9"));
        typeLists.put("10002", new TypeItemInfo(10002, "" , "亰", "#EBB523"));
        // This "-1" entry is replaced by the later "-1" put, so only that one's icon is kept.
        typeLists.put("-1", new TypeItemInfo(-1, "排行榜" , "\u5541", "#7687F1", R.drawable.ic_type_sort));

        // Keys here come from Config constants joined with an empty string, so a lookup must pass
        // the label in the same decimal form.
        typeLists.put(Config.LABEL_CHANNEL+"", new TypeItemInfo(Config.LABEL_CHANNEL, "电视直播", "ﾎ", "#E7507B", R.drawable.ic_type_tv_series));
        typeLists.put(Config.LABEL_VOD+"", new TypeItemInfo(Config.LABEL_VOD, "精彩点播", "ﾞ", "#F26C60", R.drawable.image_shade_vod));
        typeLists.put(Config.LABEL_LOOKBACK+"", new TypeItemInfo(Config.LABEL_LOOKBACK, "电视回看", "\u4e72", "#7687F1", R.drawable.image_shade_huikan));
        typeLists.put(Config.LABEL_ZONGYI+"", new TypeItemInfo(Config.LABEL_ZONGYI, "", "ὼ", "#FBA405", R.drawable.ic_type_variety));
        typeLists.put(Config.LABEL_MUSIC+"", new TypeItemInfo(Config.LABEL_MUSIC, "", "\u4e74", "#58B2D4", R.drawable.ic_type_music));
        typeLists.put(Config.LABEL_IPANEL+"", new TypeItemInfo(Config.LABEL_IPANEL, "", "乵", "#F28300", R.drawable.ic_type_ipanel));
        typeLists.put(Config.LABEL_NEWS+"", new TypeItemInfo(Config.LABEL_NEWS, "", "\u4e78", "#65CCED", R.drawable.ic_type_news));
        typeLists.put(Config.LABEL_SERIES+"", new TypeItemInfo(Config.LABEL_SERIES, "", "\u1f8c", "#FF7C9E", R.drawable.ic_type_tv_series));
        typeLists.put(Config.LABEL_SPORT+"", new TypeItemInfo(Config.LABEL_SPORT, "", "ｼ", "#4690e9", R.drawable.ic_type_sport));
        // Without a drawable argument, this entry gets the unknown-type drawable from the
        // four-argument constructor.
        typeLists.put(Config.LABEL_LIFE+"", new TypeItemInfo(Config.LABEL_LIFE, "", "ｼ", "#4690e9"));
        typeLists.put(Config.LABEL_JIAOYU+"", new TypeItemInfo(Config.LABEL_JIAOYU, "", "ｬ", "#69Ba53", R.drawable.ic_type_edu));
        typeLists.put(Config.LABEL_BAIKE+"", new TypeItemInfo(Config.LABEL_BAIKE, "", "\u6427", "#039be5", R.drawable.ic_type_baike));
        typeLists.put(Config.LABEL_BO_SHOW+"", new TypeItemInfo(Config.LABEL_BO_SHOW, "", "\u6427", "#039be5", R.drawable.ic_type_documentary));
        typeLists.put("-1", new TypeItemInfo(-1, "排行榜", "ｦ", "#7687F1", R.drawable.ic_type_sort));

        // Keys here come from MobileApplication label constants.
        typeLists.put(MobileApplication.LABEL_HSWS + "", new TypeItemInfo(MobileApplication.LABEL_HSWS, "", "恣", "#DDA263", R.drawable.image_shade_hswh));
        typeLists.put(MobileApplication.LABEL_XLGC + "", new TypeItemInfo(MobileApplication.LABEL_XLGC, "", "恣", "#DDA263", R.drawable.image_shade_monitor));
        typeLists.put(MobileApplication.LABEL_DANGJIAN + "", new TypeItemInfo(MobileApplication.LABEL_DANGJIAN, "", "恣", "#DDA263", R.drawable.image_shade_party));
        typeLists.put(MobileApplication.LABEL_DMWS + "", new TypeItemInfo(MobileApplication.LABEL_DMWS, "", "恣", "#DDA263", R.drawable.image_shade_dmws));
        typeLists.put(MobileApplication.LABEL_WSNEWS + "", new TypeItemInfo(MobileApplication.LABEL_WSNEWS, "", "恣", "#DDA263", R.drawable.image_shade_news));
        typeLists.put(MobileApplication.LABEL_ZQZQ + "", new TypeItemInfo(MobileApplication.LABEL_ZQZQ, "", "恣", "#DDA263", R.drawable.image_shade_zqzq));
        typeLists.put(MobileApplication.LABEL_MSFQ + "", new TypeItemInfo(Config.LABEL_NEWS, "", "恣", "#DDA263", R.drawable.image_shade_msfq));
        typeLists.put(MobileApplication.LABEL_XFAQ + "", new TypeItemInfo(Config.LABEL_NEWS, "", "恣", "#DDA263", R.drawable.image_shade_xfaq));

        // Fixed numeric keys added after the constant-based ones; if any constant above has the
        // same value, these puts replace that entry.
        typeLists.put("1003", new TypeItemInfo(1003, "", "恣", "#DDA263", R.drawable.image_shade_hswh));
        typeLists.put("1005", new TypeItemInfo(1005, "", "恣", "#DDA263", R.drawable.image_shade_party));
        typeLists.put("12", new TypeItemInfo(12, "", "恣", "#DDA263", R.drawable.image_shade_dmws));
        typeLists.put("1001", new TypeItemInfo(1001, "", "恣", "#DDA263", R.drawable.image_shade_news));
        typeLists.put("1002", new TypeItemInfo(1002, "", "恣", "#DDA263", R.drawable.image_shade_zqzq));
        typeLists.put("1004", new TypeItemInfo(1004, "", "恣", "#DDA263", R.drawable.image_shade_msfq));
        typeLists.put("1006", new TypeItemInfo(1006, "", "恣", "#DDA263", R.drawable.image_shade_xfaq));
        typeLists.put("1007", new TypeItemInfo(1007, "", "恣", "#DDA263", R.drawable.image_shade_reading));
        typeLists.put("1008", new TypeItemInfo(1008, "", "恣", "#DDA263", R.drawable.image_shade_broadcast));

    }

    /**
     * Returns the cached entry for a label, so setters called on the result change what later
     * lookups return. An empty label, an unknown label or an unfilled map yields a new VOD default
     * on each call.
     */
    public TypeItemInfo geTypeItemInfo(String label) {
        // The map is filled only through getInstance, so before that every lookup falls through to
        // this default.
        if (typeLists == null || typeLists.size() <= 0 || TextUtils.isEmpty(label)) {
            return new TypeItemInfo(Config.LABEL_VOD, "精彩点播", "ﾞ", "#F26C60");
        }

        TypeItemInfo mTypeItem = typeLists.get(label);
        if (mTypeItem == null) {
            return new TypeItemInfo(Config.LABEL_VOD, "精彩点播", "ﾞ", "#F26C60");
        }
        return mTypeItem;
    }

    /**
     * Display data for one label; color holds a hex string such as #F26C60.
     */
    public static class TypeItemInfo {
        private int type;
        private String stagename;
        private String icon;
        private String color;
        /**
         * Public and also settable, so callers can read or overwrite it directly.
         */
        public int imgResId;

        /**
         * The four-argument form falls back to the generic unknown-type drawable.
         */
        public TypeItemInfo(int _type, String _stagename, String _icon, String _color) {
            type = _type;
            stagename = _stagename;
            icon = _icon;
            color = _color;
            imgResId = R.drawable.ic_type_unknown_1;
        }

        public TypeItemInfo(int _type, String _stagename, String _icon, String _color, int imgResId) {
            type = _type;
            stagename = _stagename;
            icon = _icon;
            color = _color;
            this.imgResId = imgResId;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getStagename() {
            return stagename;
        }

        public void setStagename(String stagename) {
            this.stagename = stagename;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public int getImgResId(){
            return imgResId;
        }

        public void setImgResId(int _imgResId){
            imgResId = _imgResId;
        }
    }
}
