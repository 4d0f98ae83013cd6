/*
 * Maps source names to glyph strings of an icon font and writes them into a TextView. getInstance
 * lazily creates the shared instance and refills the static map whenever it is empty, so applyIcon
 * relies on getInstance having run first.
 */
package com.melsadex.join.homed.utils;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.font.Icon;

import java.util.HashMap;

public class IconUtils {
    private static IconUtils mUtils;
    static HashMap<String, String> iconLists = new HashMap<>();

    public static synchronized IconUtils getInstance() {
        if (mUtils == null) {
            mUtils = new IconUtils();
            initData();
        } else {
            if (iconLists.size() <= 0) {
                initData();
            }
        }
        return mUtils;
    }

    private static void initData() {
        iconLists.clear();
        iconLists.put("TTC", "\u4f31");
        iconLists.put("CNTV", "\uff6e");
        iconLists.put("WASU", "\u4f33");
        iconLists.put("SITV", "\uff8d");
        iconLists.put("YOUKU", "\uff6d");
        // The three ipanel-related keys are added only when Config.APP_SOURCE is exactly "ipanel".
        if (Config.APP_SOURCE.equals("ipanel")) {
            iconLists.put("iPanel","\u1f6c");
            iconLists.put("IPANEL","\u1f6c");
            iconLists.put("iPanelDebugProject","\u1f6c");
        }
    }

    public void applyIcon(TextView tv, String content) {
        if (tv == null) {
            Log.d(IconUtils.class.getSimpleName(), "can't apply icon,the view is null");
            return;
        }
        if (iconLists != null && iconLists.size() > 0 && !TextUtils.isEmpty(content)) {
            String value = null;
            // For any other app source, content containing "ipanel" in any letter case blanks the
            // view instead of showing text or a glyph.
            if(!Config.APP_SOURCE.equals("ipanel") && content.toLowerCase().contains("ipanel")){
                tv.setText("");
                return;
            }
            value = iconLists.get(content);

            if (!TextUtils.isEmpty(value)) {
                tv.setText(value);
                Icon.applyTypeface(tv);
            } else {
                tv.setText(content);
                // The typeface is reset so that a view which earlier showed a glyph does not keep
                // the icon font for plain text.
                tv.setTypeface(Typeface.DEFAULT);
            }

        } else {
            tv.setText("");
        }
    }


}
