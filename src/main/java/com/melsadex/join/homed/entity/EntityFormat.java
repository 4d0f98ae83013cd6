package com.melsadex.join.homed.entity;

import android.text.TextUtils;

import com.melsadex.join.homed.helper.TimeHelper;

/**
 * The display rules the given EventDetail applies, shared by the list items written here.
 */
final class EntityFormat {
    private EntityFormat() {
    }

    /** As EventDetail.getShowTimes: above 10000, two-decimal units of 万. */
    static String showTimes(long times) {
        return times > 10000 ? String.format("%.2f", (1.0 * times) / 10000) + "万" : times + "";
    }

    /**
     * As EventDetail.getShowEvent_idx: all-digit values longer than 8 (UTC seconds) become a
     * date, others are returned as they are; null stays null.
     */
    static String showIdx(String idx) {
        if (idx != null && TextUtils.isDigitsOnly(idx) && idx.length() > 8) {
            return TimeHelper.getDateString_g(Long.parseLong(idx));
        }
        return idx;
    }

    /**
     * As EventDetail.getPlayShowEvent_idx: 8 digits (yyyyMMdd) become "MM-dd", longer all-digit
     * values (UTC seconds) a date; others are returned as they are.
     */
    static String playShowIdx(String idx) {
        if (idx != null && TextUtils.isDigitsOnly(idx) && idx.length() == 8) {
            return idx.substring(4, 6) + "-" + idx.substring(6);
        } else if (idx != null && TextUtils.isDigitsOnly(idx) && idx.length() > 8) {
            return TimeHelper.getDate_f(Long.parseLong(idx));
        }
        return idx;
    }
}
