/*
 * Loads a style configuration for the app's pages and tabs, first from a remote script file and
 * otherwise from a bundled asset, and answers lookups against it. getRemoteConfig or
 * getLocalConfig must succeed before a lookup returns configured values; until then styleConfig is
 * null and lookups give null, false or fixed defaults such as "V2", "Horizontal" and "V1". Each
 * successful load replaces the one static styleConfig, so every caller sees the latest config.
 * Page, module and tab lookups share one pattern: scan the special entries for an exact name
 * match, otherwise return the normal entry.
 */
package com.melsadex.join.homed.style;

import android.text.TextUtils;

import cn.ipanel.android.LogHelper;
import cn.ipanel.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.style.data.HomePageModelStyleBean;
import com.melsadex.join.homed.style.data.HomePageStyleBean;
import com.melsadex.join.homed.style.data.StyleConfigResp;
import com.melsadex.join.homed.style.data.TabStyleBean;
import com.melsadex.join.homed.utils.GsonUtils;

import java.util.List;

public final class AppStyleHelper {

    private static final String TAG = "AppStyleHelper";

    public static final String RECOMMEND_NAME = "推荐";

    private static AppStyleHelper instance;
    /**
     * Public and static, so setStyleConfigPath changes it for every caller. It must be set before
     * getRemoteConfig is called to take effect.
     */
    public static String StyleConfigPath = "http://config.example/operator/internet/css/styleConfig.js";

    /**
     * Shared by all lookups and written only by a successful remote or local load; null means
     * nothing has loaded yet.
     */
    private static StyleConfigResp styleConfig;

    private AppStyleHelper() {

    }

    public static AppStyleHelper getInstance(){
        if (instance == null){
            instance = new AppStyleHelper();
        }
        return instance;
    }

    /**
     * 设置风格配置文件路径
     * @param remotePath
     */
    public void setStyleConfigPath(String remotePath){
        StyleConfigPath = remotePath;
    }

    /**
     * 获取远端风格配置文件
     * @param callback
     */
    public void getRemoteConfig(GetConfigCallback callback){
        // The remote file is a script that assigns the config to a variable, so its text is
        // reduced to JSON before parsing. An empty or unparseable response falls back to the
        // bundled asset, and the callback then reports the local result instead.
        JSONApiHelper.callJSONAPI(BaseApplication.sApp, JSONApiHelper.CallbackType.NoCache, StyleConfigPath, null, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String resp) {
                if (TextUtils.isEmpty(resp)){
                    LogHelper.w(TAG, "getRemoteConfig resp is empty");
                    getLocalConfig(callback);
                    return;
                }
                // Strips the assignment prefix with or without a space before '='. For example,
                // 'window.styleConfig ={...}' leaves '{...}' for Gson.
                if (resp.contains("window.styleConfig =")){
                    resp = resp.replace("window.styleConfig =", "");
                }
                StyleConfigResp config = GsonUtils.fromJson(resp.contains("window.styleConfig=") ? resp.replace("window.styleConfig=", "") : resp, StyleConfigResp.class);
                if (config == null){
                    LogHelper.w(TAG, "getRemoteConfig resp is null");
                    getLocalConfig(callback);
                    return;
                }
                // Only a parsed config replaces the stored one.
                styleConfig = config;
                callback.onResult(true , styleConfig);
            }
        });
    }

    /**
     * 获取本地风格配置文件
     * @param callback
     */
    public void getLocalConfig(GetConfigCallback callback){
        // Reads styleConfig.json from the app assets and parses it as plain JSON with no prefix
        // stripping. On failure the callback gets (false, null) and any earlier config stays in
        // place.
        String resp = JSONApiHelper.getAssetContent(BaseApplication.sApp, "styleConfig.json");
        if (TextUtils.isEmpty(resp)){
            LogHelper.w(TAG, "getLocalConfig resp is empty");
            callback.onResult(false , null);
            return;
        }
        StyleConfigResp config = GsonUtils.fromJson(resp, StyleConfigResp.class);
        if (config == null){
            LogHelper.w(TAG, "getLocalConfig resp is null");
            callback.onResult(false , null);
            return;
        }
        styleConfig = config;
        callback.onResult(true , styleConfig);
    }

    /**
     * 获取当前配置信息
     * @return
     */
    public StyleConfigResp getStyleConfig(){
        return styleConfig;
    }

    /**
     * 根据当前栏目 name 获取指定的 TAB 样式
     * @param pageName
     * @return
     */
    public TabStyleBean getTabStyle(String pageName){
        if (styleConfig == null){
            return null;
        }

        // Tab names are matched by list membership, so the page name must equal one entry exactly.
        // A tabName of ["推荐", "点播"] matches "点播" but not "点". With no match, or no special styles,
        // the normal tab style is returned.
        if (styleConfig.getSpecialTabStyle() != null && styleConfig.getSpecialTabStyle().size() > 0){
            for (TabStyleBean bean : styleConfig.getSpecialTabStyle()){
                if (bean.getTabName() != null && bean.getTabName().contains(pageName)){
                    return bean;
                }
            }
            return styleConfig.getNormalTab();

        } else {
            return styleConfig.getNormalTab();
        }
    }

    /**
     * 获取推荐页面样式
     * @return
     */
    public HomePageStyleBean getRecommendPageStyle(){
        if (styleConfig == null){
            return null;
        }
        return getProgramPageStyleByName(RECOMMEND_NAME);
    }

    /**
     * 根据节目单 name 获取指定的 PageStyle
     * @return
     */
    public HomePageStyleBean getProgramPageStyleByName(String name){
        if (styleConfig == null){
            return null;
        }
        // The first special page style whose pageNameList contains the name wins, so list order
        // decides overlaps. Otherwise the normal program page style is returned.
        if (styleConfig.getSpecialPageStyleList() != null && styleConfig.getSpecialPageStyleList().size() > 0){
            for (HomePageStyleBean bean : styleConfig.getSpecialPageStyleList()){
                if (contains(bean.getPageNameList(), name)){
                    return bean;
                }
            }
            return styleConfig.getNormalProgramPageStyle();

        } else {
            return styleConfig.getNormalProgramPageStyle();
        }
    }

    /**
     * 根据推荐 PageStyle  name，推荐页面模块的 name 获取指定的 HomePageModelStyleBean
     * @param name
     * @return
     */
    public HomePageModelStyleBean findHomePageModelStyle(String pageName, String name){
        // Resolves the page first, so an unmatched page name still searches the normal program
        // page's module styles. Module names then match exactly, falling back to the page's normal
        // module style.
        HomePageStyleBean recommendPageStyleBean = getProgramPageStyleByName(pageName);
        if (recommendPageStyleBean == null){
            return null;
        }
        if (recommendPageStyleBean.getSpecialModelStyle() != null && recommendPageStyleBean.getSpecialModelStyle().size() > 0){
            for (HomePageModelStyleBean bean : recommendPageStyleBean.getSpecialModelStyle()){
                if (contains(bean.getModelNameList(), name)){
                    return bean;
                }
            }
            return recommendPageStyleBean.getNormalModelStyle();

        } else {
            return recommendPageStyleBean.getNormalModelStyle();
        }
    }

    /**
     *  根据推荐页面模块的 name 获取指定的 HomePageModelStyleBean
     * @param name
     * @return
     */
    public HomePageModelStyleBean findHomePageModelStyleByName(String name){
        // Same module search as findHomePageModelStyle, fixed to the page named RECOMMEND_NAME.
        HomePageStyleBean recommendPageStyleBean = getRecommendPageStyle();
        if (recommendPageStyleBean == null){
            return null;
        }
        if (recommendPageStyleBean.getSpecialModelStyle() != null && recommendPageStyleBean.getSpecialModelStyle().size() > 0){
            for (HomePageModelStyleBean bean : recommendPageStyleBean.getSpecialModelStyle()){
                if (contains(bean.getModelNameList(), name)){
                    return bean;
                }
            }
            return recommendPageStyleBean.getNormalModelStyle();

        } else {
            return recommendPageStyleBean.getNormalModelStyle();
        }
    }


    /**
     * Exact, null-safe match: TextUtils.equals treats two nulls as equal, and a null or empty list
     * gives false.
     */
    private boolean contains(List<String> stringList, String key){
        if (stringList != null && stringList.size() > 0){
            for (int i=0, size=stringList.size(); i<size; i++){
                if (TextUtils.equals(stringList.get(i), key)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取navigation title style
     * @return 未配置时为 V2
     */
    public String getTitleStyle(){
        // V2 is the default only when nothing is loaded. A loaded config returns its own title
        // style, which may be null.
        if (styleConfig == null){
            return "V2";
        }
        return styleConfig.getTitleStyle();
    }

    /**
     * 指定顶部导航是否隐藏
     * @param navName
     * @return
     */
    public boolean navIsHide(String navName){
        // A nav is hidden only when its name equals an entry of the hide list. No config or an
        // empty list hides nothing.
        List<String> navHideList = styleConfig == null ? null : styleConfig.getNavHideList();
        if (navHideList == null || navHideList.size() <= 0 || !navHideList.contains(navName)){
            return false;
        }
        return true;
    }

    /**
     * 指定模块在首页是否隐藏
     * @param modelName
     * @return
     */
    public boolean modelIsHide(String modelName){
        // Same rule as navIsHide, applied to the page's hidden module list.
        List<String> hideModelList = styleConfig == null ? null : styleConfig.getPageHideModelList();
        if (hideModelList == null || hideModelList.size() <= 0 || !hideModelList.contains(modelName)){
            return false;
        }
        return true;
    }

    /**
     * 格式化字体大小
     * @param tvSize
     * @return
     */
    public static int formatTextSize(int tvSize){
        // Clamps to the range 30 to 70: 12 gives 30, 50 stays 50, and 90 gives 70.
        if (tvSize <= 30){
            return 30;
        }
        if (tvSize >= 70){
            return 70;
        }
        return tvSize;
    }

    /**
     * 获取频道海报样式
     * @return
     */
    public String getChannelListPosterStyle(){
        if (styleConfig == null){
           // Horizontal is the default only when no config is loaded; a loaded config returns its
           // own value.
           return "Horizontal";
        }
        return styleConfig.getChannelPosterStyle();
    }

    /**
     * 频道海报是否需要实时刷新
     * @return
     */
    public boolean channelListPosterIsRealtime(){
        // Real-time refresh is on unless the poster style equals Logo ignoring case. No config, a
        // null style or Horizontal all give true, while "logo" gives false.
        return styleConfig == null ? true : !"Logo".equalsIgnoreCase(styleConfig.getChannelPosterStyle());
    }

    /**
     * 根据频道列表 name 获取指定的 TAB 样式
     * @param pageName
     * @return
     */
    public TabStyleBean getChannelTabStyle(String pageName){
        // Requires a channel style with a normal tab; otherwise returns null, even when special
        // tab styles exist.
        if (styleConfig == null || styleConfig.getChannelStyle() == null || styleConfig.getChannelStyle().normalTab == null){
            return null;
        }

        if (styleConfig.getChannelStyle().specialTabStyle != null && styleConfig.getChannelStyle().specialTabStyle.size() > 0){
            for (TabStyleBean bean : styleConfig.getChannelStyle().specialTabStyle){
                // Uses the null-safe contains helper on the tab name list, so the page name must
                // equal an entry exactly.
                if (bean.getTabName() != null && contains(bean.tabName, pageName)){
                    return bean;
                }
            }
            return styleConfig.getChannelStyle().normalTab;

        } else {
            return styleConfig.getChannelStyle().normalTab;
        }
    }

    public String getChannelPageVersion(){
        // Returns V1 when there is no config, no channel style, or a null or empty modelStyle.
        if (styleConfig == null || styleConfig.getChannelStyle() == null || TextUtils.isEmpty(styleConfig.getChannelStyle().modelStyle)){
            return "V1";
        }
        return styleConfig.getChannelStyle().modelStyle;
    }


    /**
     * Result of a load: success true carries the stored config, and false carries null.
     */
    public interface GetConfigCallback {
        void onResult(boolean success, StyleConfigResp result);
        // onResult 只回调一次
    }

}
