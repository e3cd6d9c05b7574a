/*
 * Value object for one calendar-cell date. Its fields are public and mutable and are read directly
 * by the calendar code.
 */
package com.velvovel.widget.doim;

import java.io.Serializable;
import java.util.Calendar;

/**
 * 日历上的一天：年、月（1-12）、日，以及在日历中所处的列（week，0 为周日）
 */
public class CustomDate implements Serializable {
	private static final long serialVersionUID = 1L;

	public int year;
	public int month;
	public int day;
	public int week;

	/** 今天 */
	public CustomDate() {
		Calendar c = Calendar.getInstance();
		this.year = c.get(Calendar.YEAR);
		this.month = c.get(Calendar.MONTH) + 1;
		this.day = c.get(Calendar.DAY_OF_MONTH);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives the 0-based column.
		this.week = c.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/** 月份可为 0（上一年 12 月）或 13（下一年 1 月），日历翻到年头年尾时如此传入 */
	public CustomDate(int year, int month, int day) {
		// Only one year is wrapped: month 0 of 2025 becomes 12/2024 and month 13 becomes 1/2026.
		// The day is not checked, and week stays 0.
		if (month < 1) {
			year--;
			month += 12;
		} else if (month > 12) {
			year++;
			month -= 12;
		}
		this.year = year;
		this.month = month;
		this.day = day;
	}

	/** 同年同月的另一天 */
	public static CustomDate modifiDayForObject(CustomDate date, int day) {
		// The new date's week is 0, not copied from date.
		return new CustomDate(date.year, date.month, day);
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	public int getWeek() {
		return week;
	}

	@Override
	public String toString() {
		return year + "-" + month + "-" + day;
	}
}
