/*
 * Constants for the annual live event, plus two checks: whether the summary log switch is on for
 * the current user, and whether today matches the event date.
 */
package com.melsadex.join.homed.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.helper.TimeHelper;

/**
 * @describe 模块常量工具类
 */

public class ModuleUtils {
    public static final String ANNUAL_CHANNEL_ID="4200851353";
    public static final String ANNUAL_NAME="2018 Northwind\u5e74\u4f1a\u73b0\u573a\u76f4\u64ad";

    public static final String ANNUAL_POSTER_ADDRESS= "http://203.0.113.10/android/annual/poster.jpg";

    public static final String ANNUAL_DATE= "2018-02-03";

    public static String SP_SUMMARY_KEY = "SummaryLog_";

    public final static String ISOPNE = "isOpen";

    /**
     * @param context
     * @return 是否打开日志
     */
    public static boolean isSummaryLogOpen(Context context){
        // The preferences file name is SP_SUMMARY_KEY plus Config.user_id, so each user has a
        // separate switch; a missing key reads as false.
        SharedPreferences sp = context.getSharedPreferences(SP_SUMMARY_KEY + Config.user_id, Context.MODE_PRIVATE);
        return sp.getBoolean(ISOPNE,false);
    }

    public static boolean isShowAnnualPoster(){
        // The current time is passed in seconds and formatted by TimeHelper; the poster shows only
        // when the resulting string equals ANNUAL_DATE exactly.
        String currentDate = TimeHelper.getDateString_a(System.currentTimeMillis() / 1000L);
        return TextUtils.equals(currentDate,ANNUAL_DATE);
    }


}
