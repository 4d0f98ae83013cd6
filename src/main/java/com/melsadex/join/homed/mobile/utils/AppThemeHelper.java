/*
 * Maps a numeric theme index to Android resources in two separate ways. storeColor turns an index
 * into a color resource id and stores it in Config.currentThemeColorId. setTheme reads
 * Config.currentTheme and applies the matching style to a Context. Both switches cover the same
 * range, 0 to 13, and send any other value to index 0. setTheme uses whatever Config.currentTheme
 * holds when it is called, so that field has to be set beforehand; AutoLoginHandler sets it just
 * before it calls storeColor.
 */
package com.melsadex.join.homed.mobile.utils;

import android.content.Context;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.mobile.R;

public final class AppThemeHelper {
    private AppThemeHelper() {
    }

    /**
     * Stores the resource id, not a resolved color value. For example, themeId 13 gives
     * R.color.homed_theme13, while 14 or -1 give homed_theme0.
     */
    public static void storeColor(int themeId) {
        int colorId;
        switch (themeId) {
            // The default label shares the case 0 branch, so an out-of-range index falls back to
            // the first theme instead of leaving colorId unassigned.
            default:
            case 0:
                colorId = R.color.homed_theme0;
                break;
            case 1:
                colorId = R.color.homed_theme1;
                break;
            case 2:
                colorId = R.color.homed_theme2;
                break;
            case 3:
                colorId = R.color.homed_theme3;
                break;
            case 4:
                colorId = R.color.homed_theme4;
                break;
            case 5:
                colorId = R.color.homed_theme5;
                break;
            case 6:
                colorId = R.color.homed_theme6;
                break;
            case 7:
                colorId = R.color.homed_theme7;
                break;
            case 8:
                colorId = R.color.homed_theme8;
                break;
            case 9:
                colorId = R.color.homed_theme9;
                break;
            case 10:
                colorId = R.color.homed_theme10;
                break;
            case 11:
                colorId = R.color.homed_theme11;
                break;
            case 12:
                colorId = R.color.homed_theme12;
                break;
            case 13:
                colorId = R.color.homed_theme13;
                break;
        }
        Config.currentThemeColorId = colorId;
    }

    /**
     * Chooses the style the same way storeColor chooses a color, but the index comes from the
     * Config.currentTheme field instead of a parameter.
     */
    public static void setTheme(Context context) {
        int appTheme;
        switch (Config.currentTheme) {
            default:
            case 0:
                appTheme = R.style.AppTheme;
                break;
            case 1:
                appTheme = R.style.AppTheme1;
                break;
            case 2:
                appTheme = R.style.AppTheme2;
                break;
            case 3:
                appTheme = R.style.AppTheme3;
                break;
            case 4:
                appTheme = R.style.AppTheme4;
                break;
            case 5:
                appTheme = R.style.AppTheme5;
                break;
            case 6:
                appTheme = R.style.AppTheme6;
                break;
            case 7:
                appTheme = R.style.AppTheme7;
                break;
            case 8:
                appTheme = R.style.AppTheme8;
                break;
            case 9:
                appTheme = R.style.AppTheme9;
                break;
            case 10:
                appTheme = R.style.AppTheme10;
                break;
            case 11:
                appTheme = R.style.AppTheme11;
                break;
            case 12:
                appTheme = R.style.AppTheme12;
                break;
            case 13:
                appTheme = R.style.AppTheme13;
                break;
        }
        // Android applies a Context theme only to views created after this call, so it has to run
        // before the activity's layout is inflated.
        context.setTheme(appTheme);
    }
}
