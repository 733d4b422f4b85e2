/*
 * Formats the current time, today's date and yesterday's date in the phone's default time zone,
 * and counts the whole days between two date strings.
 */
package com.obdarex.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** 昨天的日期 yyyy-MM-dd */
	public static String getYesterday() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}

	/** 今天的日期 yyyy-MM-dd */
	public static String getNowTime() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * 两个日期(yyyy-MM-dd 或 yyyy-M-d)相差的天数，结束早于开始时为负数；日期无法解析时返回0
	 */
	public static int getDate(String start, String end) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			long diff = format.parse(end).getTime() - format.parse(start).getTime();
			// Rounding instead of truncating absorbs an hour gained or lost across a
			// daylight-saving change. For example, dates two days apart give 172800000 ms, which
			// is 2, and a 47-hour gap still gives 2.
			return (int) Math.round(diff / (24 * 60 * 60 * 1000.0));
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
