/*
 * Date helpers for profiles: age and western star sign from a birthday, plus parsing, formatting
 * and day counts with SimpleDateFormat. Each call builds its own formatter.
 */
package com.jalretor.homeblinddate.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTools {

	private static final String[] XINGZUO = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
			"巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座" };

	/** The first day of the next sign in each month: before it, the month's first sign holds. */
	private static final int[] XINGZUO_EDGE = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };

	public static int getAge(long birthday) throws Exception {
		return getAge(new Date(birthday));
	}

	public static int getAge(Date birthday) throws Exception {
		Calendar now = Calendar.getInstance();
		// A birthday of today or earlier is accepted; a future date is rejected instead of giving
		// a negative age.
		if (now.getTime().before(birthday)) {
			throw new IllegalArgumentException("The birthday is after now");
		}
		Calendar birth = Calendar.getInstance();
		birth.setTime(birthday);
		// Whole years: the difference in years, less one if this year's birthday has not yet come
		// by day of year.
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) {
			age--;
		}
		return age;
	}

	/** A date as the birthday picker writes it, "yyyy年MM月dd日". */
	public static Date StrToDate2(String str) throws ParseException {
		return new SimpleDateFormat("yyyy年MM月dd日").parse(str);
	}

	public static Date StrToDate3(String str, String format) throws ParseException {
		return new SimpleDateFormat(format).parse(str);
	}

	public static String timeToDateFormat(long time, String format) {
		return new SimpleDateFormat(format).format(new Date(time));
	}

	/** Calendar days from the first date to the second. */
	public static int daysBetween(Date start, Date end) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Formatting and then parsing as yyyy-MM-dd drops the time of day. Rounding absorbs a 23-
		// or 25-hour day across a daylight-saving change: 23 hours gives 0.96, which rounds to 1.
		long from = sdf.parse(sdf.format(start)).getTime();
		long to = sdf.parse(sdf.format(end)).getTime();
		return (int) Math.round((to - from) / (1000d * 3600 * 24));
	}

	public static String getXingzuo(long birthday) {
		return getXingzuo(new Date(birthday));
	}

	public static String getXingzuo(Date birthday) {
		Calendar c = Calendar.getInstance();
		c.setTime(birthday);
		int month = c.get(Calendar.MONTH);
		// On 19 January, 19 < 20 keeps index 0, 摩羯座, while 20 January moves to 1, 水瓶座. From 22
		// December, month + 1 is 12, and the modulo wraps it back to 摩羯座.
		int index = c.get(Calendar.DAY_OF_MONTH) < XINGZUO_EDGE[month] ? month : month + 1;
		return XINGZUO[index % 12];
	}
}
