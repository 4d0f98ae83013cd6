/*
 * Static helpers that turn an event date string into a short display label and compare a given
 * category node with the first-level category stored at a label position. The comparison helpers
 * read shared state through BaseApplication.sApp.root and
 * BaseApplication.getTypeChildrenByLabelPosition, so they return false until that root and the
 * child at the position exist.
 */
package com.melsadex.join.homed.utils;

import android.util.Log;

import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.entity.TypeListObject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CommonHelper
{
    private static String TAG = CommonHelper.class.getSimpleName();

    /**
     * 格式化event_idx
     */
    public static String formatEvent_idx(String oldEvent_idx)
    {
        DateFormat df;
        DateFormat dfYear = new SimpleDateFormat("yyyy-MM-dd");
        // Input longer than eight characters is parsed as a dashed year-month-day; eight
        // characters or fewer is parsed as the compact yyyyMMdd form.
        if (oldEvent_idx.length()>8) {
            df = new SimpleDateFormat("yyyy-MM-dd");
        }else
        {
            df =  new SimpleDateFormat("yyyyMMdd");
        }
        DateFormat df2 = new SimpleDateFormat("MM-dd");
        Date nowDate = new Date();
        // This is the fallback result: if parsing throws, the caller gets today's month-day label
        // instead of the event's.
        String newEvent_idx = df2.format(nowDate);
        try
        {
            Date eventDate = df.parse(oldEvent_idx);
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(nowDate);

            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(eventDate);

            boolean isnowYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);

            // Events in the current year drop the year and show month-day only; events in other
            // years keep the full dashed date.
            if (isnowYear)
            {
                Date sday = eventDate;
                newEvent_idx = df2.format(sday);
            }
            else
            {
                Date sday = eventDate;
                newEvent_idx = dfYear.format(sday);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, "formatEvent_idx exception" + e.getMessage());
        }
        return newEvent_idx;
    }

    /**
     * 检查一级目录下的分类
     */
    public static Boolean equalContentType(TypeListObject.TypeChildren type, int lable) {
        if(BaseApplication.sApp.root != null && BaseApplication.getTypeChildrenByLabelPosition(lable) !=null)
        {
            return type.getProgram_property().getContent_type() == BaseApplication.getTypeChildrenByLabelPosition(lable).getProgram_property().getContent_type();
        }else
        {
            return false;
        }
    }

    /**
     * 检查一级目录的id
     */
    public static Boolean equalId(TypeListObject.TypeChildren type, int label) {
        if(type == null) {
            return false;
        }
        if(BaseApplication.sApp.root != null && BaseApplication.getTypeChildrenByLabelPosition(label) !=null)
        {
            return type.getId() == BaseApplication.getTypeChildrenByLabelPosition(label).getId();
        }else
        {
            return false;
        }
    }

    /**
     * Unchecked generic cast: because of erasure no type check happens here, so a mismatch throws
     * ClassCastException where the caller assigns the result.
     */
    public static <T> T cast(Object obj) {
        return (T) obj;
    }
}
