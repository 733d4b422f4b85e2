/*
 * Builds date strings for report ranges from the current time: each getter moves a Calendar to the
 * wanted day and passes it through format. The time of day in the patterns, "00:00:00" or
 * "23:59:59", contains no pattern letters, so it is copied as literal text and never set on the
 * calendar. isStartTimeAfterEndTime compares day-only strings.
 */
package com.obdarex.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期转换工具类，将日期转换为对应格式的字符串
 * 
 */
public class DateUtil {
	
	// yyyy-MM-dd HH:mm:ss
	public static final  String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * A new formatter on each call keeps SimpleDateFormat, which is not thread-safe, out of shared
	 * static state.
	 */
	private static SimpleDateFormat getFormatter(String parttern){
		return new SimpleDateFormat(parttern);
	}
	
	/**
	 * 格式化数据日期到对应的模式
	 * 
	 * @param date
	 *            数据日期对象
	 * @param parttern
	 *            格式化样式，在DateUtil类中已经预定义样式
	 * @return
	 */
	public static String format(Date date, String parttern) {
		if(date == null){
			return "";
		}
        SimpleDateFormat formatter = getFormatter(parttern);
        return formatter.format(date);
    }
	
	/** 获取当前日期字符串(yyyy-MM-dd HH:mm:ss) */
	public static String getCurrDateStr() {
		Calendar calendar = Calendar.getInstance();
		return format(calendar.getTime(), YYYY_MM_DD_HH_MM_SS);
	}
	
	/** 获取昨天日期字符串(yyyy-MM-dd 00:00:00) */
	public static String getYesterdayDateStr() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		return format(calendar.getTime(), "yyyy-MM-dd 00:00:00");
	}
	
	/** 获取昨天日期字符串(yyyy-MM-dd 23:59:59) */
	public static String getYesterdayDateMaxStr() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		return format(calendar.getTime(), "yyyy-MM-dd 23:59:59");
	}
	
	/** 获取本周一日期字符串(yyyy-MM-dd 00:00:00) */
	public static String getMondayDateStr() {
		Calendar calendar = Calendar.getInstance();
		// DAY_OF_WEEK moves within the current week, which starts on Monday whatever the default
		// locale, so a call on Sunday gives the Monday before it.
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		return format(calendar.getTime(), "yyyy-MM-dd 00:00:00");
	}
	
	/** 获取本周日日期字符串(yyyy-MM-dd 23:59:59) */
	public static String getSundayDateStr() {
		Calendar calendar = Calendar.getInstance();
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		// Sunday is Monday plus six days, so it follows the same Monday-first week.
		calendar.add(Calendar.DATE, 6);
		return format(calendar.getTime(), "yyyy-MM-dd 23:59:59");
	}
	
	/** 获取本月第一天日期字符串(yyyy-MM-dd 00:00:00) */
	public static String getMonthFirstdayDateStr() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH,1);
		return format(calendar.getTime(), "yyyy-MM-dd 00:00:00");
	}

	/** 获取本月最后一天日期字符串(yyyy-MM-dd 23:59:59) */
	public static String getMonthLastdayDateStr() {
		Calendar calendar = Calendar.getInstance();
		// Going to the next month, then to day 1, then back one day gives this month's last day
		// whatever its length. From day 31 of a 31-day month, adding a month clamps to the next
		// month's last day, day 1 resets it, and stepping back lands on day 31 again.
		calendar.add(Calendar.MONTH, 1);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		return format(calendar.getTime(), "yyyy-MM-dd 23:59:59");
	}
	
	/** 获取前一个月第一天日期字符串(yyyy-MM-dd 00:00:00) */
	public static String getPreMonthFirstdayDateStr() {
		Calendar calendar = Calendar.getInstance();
		// Stepping back a month stays within the previous month even from day 31, since the
		// overflow is clamped to that month's last day; day 1 is set afterwards.
		calendar.add(Calendar.MONTH, -1);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		return format(calendar.getTime(), "yyyy-MM-dd 00:00:00");
	}
	
	/** 获取前一个月最后一天日期字符串(yyyy-MM-dd 23:59:59) */
	public static String getPreMonthLastdayDateStr() {
		Calendar calendar = Calendar.getInstance();
		// Day 1 of this month minus one day lands on the previous month's last day, whatever its
		// length.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
	    calendar.add(Calendar.DAY_OF_MONTH, -1);
	    return format(calendar.getTime(), "yyyy-MM-dd 23:59:59");
	}
	
	 /** 判断日期字符串是否在于另一个日期字符串之后(格式：yyyy-MM-dd) */
	public static Boolean isStartTimeAfterEndTime(String startDate, String endDate) {
		// java.sql.Date.valueOf accepts only the yyyy-[m]m-[d]d form and throws
		// IllegalArgumentException otherwise. Equal dates return false.
		java.sql.Date formatStartDate = java.sql.Date.valueOf(startDate); // 开始时间
		java.sql.Date formatEndDate = java.sql.Date.valueOf(endDate); // 结束时间

		return formatStartDate.after(formatEndDate);
	}
}
