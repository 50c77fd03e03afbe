/*
 * Gives the Chinese zodiac animal of a date from the ICU lunar calendar's cyclic year.
 */
package com.jalretor.homeblinddate.utils;

import android.icu.util.ChineseCalendar;

import java.util.Date;

/**
 * 农历
 */
public class ChinaDate {

	private static final String[] ANIMALS = { "鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪" };

	/**
	 * 某天所在农历年的生肖：农历年在六十甲子中的序号（1 为甲子，属鼠）按十二生肖轮转；
	 * 农历正月初一之前的日子仍属上一年
	 */
	public static String queryNongLiShuXing(Date date) {
		ChineseCalendar calendar = new ChineseCalendar(date);
		int year = calendar.get(ChineseCalendar.YEAR);
		// YEAR runs from 1 to 60, and 60 is a multiple of 12, so year 13 maps to index 0 again, as
		// year 1 does.
		return ANIMALS[(year - 1) % 12];
	}
}
