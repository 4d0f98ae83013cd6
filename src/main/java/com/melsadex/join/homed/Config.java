package com.melsadex.join.homed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.melsadex.join.homed.mobile.utils.AppThemeHelper;

/**
 * App-wide settings and session state, held in static fields.
 * Server addresses are settings (preferences SP_KEY_SET, read by initSetPreferences); the
 * session of the signed-in user is kept in the preferences SP_KEY_HOMED and loaded by
 * initHomedPreferences.
 */
public class Config {
    /** Preferences of the settings screen (SetFragment) and the player switches. */
    public static final String SP_KEY_SET = "homed_set";
    /** Preferences of the signed-in session (login, userid, access_token, ...). */
    public static final String SP_KEY_HOMED = "homed_user";

    // Server addresses: prefixes ending in "/", set from SP_KEY_SET. Empty until set.
    public static String SERVER_ACCESS = "";
    public static String SERVER_SLAVE = "";
    public static String WS_URL = "";
    /** The update server (UpdateHelper.UPDATE_HOST, handed to it when the app starts). */
    public static String UPDATE_URL = "";
    /** When set, play URLs get their host replaced by it (DomainUtils.replaceDomain). */
    public static String SERVER_IP = "";
    /** When set, poster, ad and iframe URLs get their host:port replaced by it. */
    public static String ChangePosterIp = "";
    public static String Iframe_IP = "";
    public static String ICON_IP = "";
    public static String POSTER_PORT = "";
    public static String URL_SMART = "";
    public static String SHARE_WEB_URL = "";
    public static String SHARE_WEB_APP_DOWNLOAD_URL = "";

    // Third-party SDK keys and the update store name; none is configured in this build.
    public static String WX_APP_ID = "";
    public static String WX_APP_SECRET = "";
    public static String QQ_APPID = "";
    public static String WB_APP_KEY = "";
    public static String APP_SOURCE = "homed";

    public static String DEVICE_TYPE_V2 = "3";
    public static boolean isNewR_L = true;
    public static boolean isUseTouristV2 = true;

    // Poster sizes asked of the server and looked up in poster_list.
    public static String CHANNEL_POSTER_SIZE = "100x100";
    public static String TOP_POSTER_SIZE = "640x360";
    public static String VERTICAL_POSTER_SIZE = "180x240";

    /** Seconds before its start within which an event can no longer get a reminder. */
    public static int preOrderTime = 30;

    // label_position values of the top-level program types (TypeChildren.getLabelPosition()).
    // Distinct numbers that fit the literal positions the screens test (VideoFragment: 9 is the
    // monitor type; VideoFragment2: region filters for 2, 3, 4, 7 and year filters for 2, 3, 4,
    // 5) and miss the other literals they use (0, -1, 11, 12, 1001-1008, 10001, 10002). The
    // server's type list uses the same numbers.
    public static final int LABEL_CHANNEL = 1;
    public static final int LABEL_VOD = 2;
    public static final int LABEL_SERIES = 3;
    public static final int LABEL_ZONGYI = 4;
    public static final int LABEL_JIAOYU = 5;
    public static final int LABEL_LOOKBACK = 6;
    public static final int LABEL_MUSIC = 7;
    public static final int LABEL_NEWS = 8;
    public static final int LABEL_MONITOR = 9;
    public static final int LABEL_SPORT = 10;
    public static final int LABEL_IPANEL = 13;
    public static final int LABEL_BAIKE = 14;
    public static final int LABEL_BO_SHOW = 15;
    public static final int LABEL_LIFE = 16;
    public static final int LABEL_DIANSHANG = 17;
    public static final int LABEL_JIAYULVYOU = 18;

    // Session. islogin: -1 none, 0 guest, 1 signed in, 2 signed in through a third party.
    public static int islogin = -1;
    public static int user_identity = -1;
    public static String access_token = "";
    public static long user_id = 0;
    public static String username = "";
    public static String nickname = "";
    public static String icon_url = "";
    public static int home_id = 0;
    public static String home_name = "";
    public static long deviceid = 0;
    public static String guest_deviceid = "";
    public static int is_super_user = 0;
    public static int user_rank = 0;
    public static String rank_name = "";

    // Theme: index 0-13 and the colour resource AppThemeHelper.storeColor picks for it.
    public static int currentTheme = 0;
    public static int currentThemeColorId;

    static {
        AppThemeHelper.storeColor(currentTheme);
    }

    // Screen, set by BaseApplication.
    public static DisplayMetrics dm;
    public static int screenWidth;
    public static int screenHeight;
    public static boolean isTablet = false;

    public static void initSetPreferences(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_KEY_SET, Context.MODE_PRIVATE);
        SERVER_ACCESS = sp.getString("server_access", SERVER_ACCESS);
        SERVER_SLAVE = sp.getString("server_slave", SERVER_SLAVE);
        WS_URL = sp.getString("ws_url", WS_URL);
        UPDATE_URL = sp.getString("update_url", UPDATE_URL);
        SERVER_IP = sp.getString("server_ip", SERVER_IP);
        ChangePosterIp = sp.getString("change_poster_ip", ChangePosterIp);
        Iframe_IP = sp.getString("iframe_ip", Iframe_IP);
        ICON_IP = sp.getString("icon_ip", ICON_IP);
        POSTER_PORT = sp.getString("poster_port", POSTER_PORT);
        URL_SMART = sp.getString("url_smart", URL_SMART);
        SHARE_WEB_URL = sp.getString("share_web_url", SHARE_WEB_URL);
        SHARE_WEB_APP_DOWNLOAD_URL = sp.getString("share_web_app_download_url", SHARE_WEB_APP_DOWNLOAD_URL);
    }

    /**
     * Loads the session from SP_KEY_HOMED. Callers pass true right after a sign-in and false
     * after they cleared the store (sign-out); both cases read the store, so a cleared store
     * gives the signed-out values.
     */
    public static void initHomedPreferences(Context context, boolean login) {
        SharedPreferences sp = context.getSharedPreferences(SP_KEY_HOMED, Context.MODE_PRIVATE);
        islogin = sp.getInt("login", -1);
        user_identity = sp.getInt("identity", -1);
        access_token = sp.getString("access_token", "");
        user_id = Long.parseLong(sp.getString("userid", "0"));
        username = sp.getString("username", "");
        nickname = sp.getString("nickname", "");
        icon_url = sp.getString("icon_url", "");
        home_id = sp.getInt("homeid", 0);
        deviceid = sp.getLong("deviceid", 0);
        is_super_user = sp.getInt("is_super_user", 0);
        user_rank = sp.getInt("user_rank", 0);
        rank_name = sp.getString("rank_name", "");
        currentTheme = sp.getInt("current_theme", 0);
        AppThemeHelper.storeColor(currentTheme);
    }

    public static float dp2px(float dp) {
        return dp * dm.density;
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
