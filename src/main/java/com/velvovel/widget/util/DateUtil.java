/*
 * Stateless date helpers for the calendar views, built on java.util.Calendar and CustomDate.
 */
package com.velvovel.widget.util;

import com.velvovel.widget.doim.CustomDate;

import java.util.Calendar;

/**
 * 日历视图用的日期计算。月份参数除注明外从 1 开始，0 与 13 分别指上一年 12 月与下一年 1 月
 */
public class DateUtil {

	public static String[] weekName = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	/** 今天是星期几：1 为周日 ... 7 为周六 */
	public static int getWeekDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * 某天是星期几：1 为周日 ... 7 为周六。月份从 0 开始；日可为 0 或超出当月（顺延到相邻月份）
	 */
	public static int getWeekDay(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		// clear() drops the current time fields so only the set date decides the result. Calendar
		// is lenient by default, so day 0 of March means the last day of February.
		c.clear();
		c.set(year, month, day);
		return c.get(Calendar.DAY_OF_WEEK);
	}

	/** 某月的天数 */
	public static int getMonthDays(int year, int month) {
		// Wraps month 0 and 13 into the next year over, like CustomDate: getMonthDays(2024, 0) is
		// December 2023, 31 days.
		if (month < 1) {
			year--;
			month += 12;
		} else if (month > 12) {
			year++;
			month -= 12;
		}
		switch (month) {
		case 2:
			// Gregorian leap rule: 2024 and 2000 have 29 days, 1900 has 28.
			return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0 ? 29 : 28;
		case 4:
		case 6:
		case 9:
		case 11:
			return 30;
		default:
			return 31;
		}
	}

	/** 某月 1 日在日历中的列：0 为周日 ... 6 为周六 */
	public static int getWeekDayFromDate(int year, int month) {
		// Turns the 1-based month into Calendar's 0-based one, and the 1-7 weekday into a 0-6
		// column.
		return getWeekDay(year, month - 1, 1) - 1;
	}

	/** 今天之后的第一个周日（今天是周日时为下周日） */
	public static CustomDate getNextSunday() {
		Calendar c = Calendar.getInstance();
		// Adds 8 minus the weekday: Wednesday (4) moves 4 days to Sunday, and Sunday (1) moves 7.
		c.add(Calendar.DAY_OF_MONTH, 8 - c.get(Calendar.DAY_OF_WEEK));
		CustomDate date = new CustomDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH));
		// Sunday's column is 0; the constructor used here leaves week unset.
		date.week = 0;
		return date;
	}

	public static boolean isToday(CustomDate date) {
		CustomDate today = new CustomDate();
		return date.year == today.year && date.month == today.month && date.day == today.day;
	}
}
