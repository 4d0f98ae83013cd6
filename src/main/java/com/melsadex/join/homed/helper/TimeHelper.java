package com.melsadex.join.homed.helper;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Time values of the backend are UTC seconds. The letter after a formatter's name tells its
 * pattern; every formatter takes seconds except millis2String, and formats in the device zone.
 */
@SuppressLint("SimpleDateFormat")
public class TimeHelper {

	/** Now, in UTC seconds. */
	public static long getUTCtime() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * Local midnight of today plus the given number of days, in UTC seconds (despite the name):
	 * 0 is the start of today, 1 the start of tomorrow, -1 the start of yesterday.
	 */
	public static long getUTCMillisecond(int day) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, day);
		return c.getTimeInMillis() / 1000;
	}

	/** Local midnight of 1 January of the current year, in UTC seconds. */
	public static long getCurrentYearUTC() {
		Calendar c = Calendar.getInstance();
		c.set(c.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis() / 1000;
	}

	public static String millis2String(long millis, SimpleDateFormat format) {
		return format.format(new Date(millis));
	}

	private static String format(long second, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(second * 1000));
	}

	/** yyyy-MM-dd */
	public static String getDateString_a(long second) {
		return format(second, "yyyy-MM-dd");
	}

	/** yyyyMMdd */
	public static String getDateString_g(long second) {
		return format(second, "yyyyMMdd");
	}

	/** MM-dd */
	public static String getDate_f(long second) {
		return format(second, "MM-dd");
	}

	/** HH:mm */
	public static String getTimeString_b(long second) {
		return format(second, "HH:mm");
	}

	/** HH:mm */
	public static String getTimeString_e(long second) {
		return format(second, "HH:mm");
	}

	/** MM-dd HH:mm */
	public static String getDateTimeString_c(long second) {
		return format(second, "MM-dd HH:mm");
	}

	/** yyyy-MM-dd HH:mm:ss */
	public static String getDateTimeString_l(long second) {
		return format(second, "yyyy-MM-dd HH:mm:ss");
	}

	/** yyyyMMddHHmmss, the form play URLs take for starttime and endtime. */
	public static String getDateTime_d(long second) {
		return format(second, "yyyyMMddHHmmss");
	}

	/** MM月dd日 of today plus the given number of days. */
	public static String getDateWithoutYearString_a(int day) {
		return format(getUTCMillisecond(day), "MM月dd日");
	}

	/** MM-dd of today plus the given number of days. */
	public static String getDateWithoutYearString_f(int day) {
		return format(getUTCMillisecond(day), "MM-dd");
	}

	/** MM/dd of today plus the given number of days. */
	public static String getDateWithoutYearString_h(int day) {
		return format(getUTCMillisecond(day), "MM/dd");
	}

	/** mm:ss, for lengths under an hour: 120 gives "02:00". */
	public static String getTimeFromSecond(long second) {
		return String.format("%02d:%02d", second / 60, second % 60);
	}

	/** HH:mm:ss: 3725 gives "01:02:05". */
	public static String getHourFromSecond(long second) {
		return String.format("%02d:%02d:%02d", second / 3600, second % 3600 / 60, second % 60);
	}

	/** Minutes from midnight as HH:mm: 870 gives "14:30". */
	public static String getHourandMinuteFromMinute(int minute) {
		return String.format("%02d:%02d", minute / 60, minute % 60);
	}

	/**
	 * How long ago a time was: under a minute "刚刚", then minutes, hours and days (under 30)
	 * ago, and yyyy-MM-dd after that.
	 */
	public static String getRelativeTimeString(long second) {
		long delta = getUTCtime() - second;
		if (delta < 60) {
			return "刚刚";
		} else if (delta < 3600) {
			return delta / 60 + "分钟前";
		} else if (delta < 24 * 3600) {
			return delta / 3600 + "小时前";
		} else if (delta < 30 * 24 * 3600) {
			return delta / (24 * 3600) + "天前";
		}
		return getDateString_a(second);
	}
}
