/*
 * Static helpers for list views. One reformats an event date string for display; the other two
 * compare a given type against the type that MobileApplication stores at a label position.
 */
package com.melsadex.join.homed.mobile.widget.view;

import android.util.Log;

import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.mobile.application.MobileApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CommonHelper {

    private static String TAG = CommonHelper.class.getSimpleName();

    /**
     * Parses a string longer than 8 characters as yyyy-MM-dd and anything shorter as yyyyMMdd. It
     * returns MM-dd when the year matches the current year, otherwise yyyy-MM-dd. If parsing
     * fails, the exception is logged and today's date in MM-dd form is returned. A null argument
     * throws before the try block.
     */
    public static String formatEvent_idx(String oldEvent_idx) {
        String newEvent_idx = "";
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        if (oldEvent_idx.length() > 8) {
            df = new SimpleDateFormat("yyyy-MM-dd");
        } else {
            //要转换的时间格式
            df = new SimpleDateFormat("yyyyMMdd");
        }
        //要转换的时间格式
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        // This sets the fallback that is returned if parsing below fails.
        newEvent_idx = sdf.format(new Date());
        try {
            Date nowDate = new Date();
            Date eventDate = df.parse(oldEvent_idx);
            Calendar nowD = Calendar.getInstance();//获取当前年
            nowD.setTime(nowDate);
            Calendar eventD = Calendar.getInstance();//获取要转换时间的年
            eventD.setTime(eventDate);
            boolean is_equal_year = nowD.get(Calendar.YEAR) == eventD.get(Calendar.YEAR) ? true : false;
            if (is_equal_year) {
                newEvent_idx = sdf.format(eventDate);
            } else {
                sdf = new SimpleDateFormat("yyyy-MM-dd");
                newEvent_idx = sdf.format(eventDate);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.e(TAG, "formatEvent_idx exception" + exception.getMessage());
        }
        return newEvent_idx;
    }

    /**
     * Returns false when the application root or the type at this label is missing. Otherwise it
     * compares content types with ==. A null type argument is not guarded.
     */
    public static Boolean equalContentType(TypeListObject.TypeChildren type, int label) {
        Boolean is_equal = false;
        TypeListObject.TypeChildren root = MobileApplication.sApp.root;
        if (root == null || MobileApplication.getTypeChildrenByLabelPosition(label) == null) {
            return false;
        } else {
            is_equal = type.getProgram_property().getContent_type() == MobileApplication.getTypeChildrenByLabelPosition(label).getProgram_property().getContent_type() ? true : false;
        }
        return is_equal;
    }

    /**
     * Uses the same guards as equalContentType, but compares the ids of the two types with ==.
     */
    public static Boolean equalId(TypeListObject.TypeChildren type, int label) {
        Boolean is_equal = false;
        TypeListObject.TypeChildren root = MobileApplication.sApp.root;
        if (root == null || MobileApplication.getTypeChildrenByLabelPosition(label) == null) {
            return false;
        } else {
            is_equal = type.getId() == MobileApplication.getTypeChildrenByLabelPosition(label).getId() ? true : false;
        }
        return is_equal;
    }


}
