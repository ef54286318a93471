/*
 * Stateless helpers for dp-to-pixel conversion and for dates kept as yyyy-MM-dd strings; every
 * call builds its own SimpleDateFormat in the default locale and time zone.
 */
package cn.valmevex.doctor.base.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 单位换算与日期工具；日期为 yyyy-MM-dd（yyyy-M-d 也能解析）
 */
public class CommonUtils {

	private static final String DATE_PATTERN = "yyyy-MM-dd";

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the cast rounds to the nearest pixel; for example, 9dp at density 1.5
		// gives 13.5 + 0.5 = 14.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 今天，yyyy-MM-dd */
	public static String getNowStringDate() {
		return getFormatDate(new Date(), DATE_PATTERN);
	}

	/** yyyy-MM-dd 转为日期，不能解析时为 null */
	public static Date strToDate(String strDate) {
		return new SimpleDateFormat(DATE_PATTERN).parse(strDate, new ParsePosition(0));
	}

	/** 日期前后移动若干天，yyyy-MM-dd */
	public static String getDateStr(String date, int days) {
		Calendar calendar = Calendar.getInstance();
		// If date cannot be parsed, strToDate returns null and setTime throws a
		// NullPointerException.
		calendar.setTime(strToDate(date));
		// Calendar.add rolls over months and years, so "2015-12-31" with 1 gives "2016-01-01";
		// negative days move back.
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return getFormatDate(calendar.getTime(), DATE_PATTERN);
	}

	public static String getFormatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/** 从第一个日期到第二个日期的整天数 */
	public static int daysBetween(String startDate, String endDate) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN);
		long millis = format.parse(endDate).getTime() - format.parse(startDate).getTime();
		// Rounded, so a daylight saving hour between the two midnights does not cost a day.
		return (int) Math.round(millis / (24 * 60 * 60 * 1000.0));
	}
}
