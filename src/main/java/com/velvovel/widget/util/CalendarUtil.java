/*
 * The constructor does all the work. It turns the date into a day number, finds the new moon that
 * starts its lunar month, and finds the eleventh-month starts on either side of it. It then counts
 * months from the earlier start, shifting for a leap month when thirteen months lie between them.
 * The static helpers supply day numbers, new moon days and sun segments, and the results are
 * stored once and read through the getters and toString.
 */
package com.velvovel.widget.util;

import java.util.Calendar;

/**
 * 公历日期对应的农历（东八区）。toString() 为日历格子下方的小字：初一显示月名（如“正月”“闰四月”），其余显示日名（如“初五”“廿三”）。
 * 朔日与中气由天文公式近似求出：每月始于朔日，冬至所在月为十一月，两个十一月之间有十三个月时，其中第一个不含中气的月为闰月。
 */
public class CalendarUtil {
	private static final double TZ = 8.0;
	private static final double DR = Math.PI / 180;
	private static final String[] MONTH_NAMES = { "正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月",
			"冬月", "腊月" };
	private static final String[] DAY_TENS = { "初", "十", "廿", "三" };
	private static final String[] DAY_UNITS = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };

	private int lunarMonth;
	private int lunarDay;
	private boolean leap;

	public CalendarUtil(Calendar calendar) {
		int dayNumber = julianDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH));
		int year = calendar.get(Calendar.YEAR);
		// A starting guess for the index of the last new moon on or before the date. The two loops
		// then correct it until newMoonDay(k) <= dayNumber < newMoonDay(k + 1).
		int k = (int) Math.floor((dayNumber - 2415021.076998695) / 29.530588853);
		while (newMoonDay(k + 1) <= dayNumber) {
			k++;
		}
		while (newMoonDay(k) > dayNumber) {
			k--;
		}
		int monthStart = newMoonDay(k);
		int a11 = lunarMonth11(year);
		int b11;
		// If this year's eleventh month starts on or after monthStart, the date lies before it, so
		// the bracketing pair is last year's and this year's; otherwise it is this year's and next
		// year's.
		if (a11 >= monthStart) {
			b11 = a11;
			a11 = lunarMonth11(year - 1);
		} else {
			b11 = lunarMonth11(year + 1);
		}
		// The new moon day itself is day 1.
		lunarDay = dayNumber - monthStart + 1;
		// Dividing the day count by 29 rounds it to whole months, since lunar months last 29 or 30
		// days. A month starting 59 days after a11 gives diff 2 and month 13, which becomes 1
		// below.
		int diff = (int) Math.floor((monthStart - a11) / 29.0);
		lunarMonth = diff + 11;
		// More than 365 days between the two eleventh months means thirteen months, so one of them
		// is leap.
		if (b11 - a11 > 365) {
			int leapDiff = leapMonthOffset(a11);
			// From the leap month on, numbers drop by one, so the leap month repeats the number of
			// the month before it.
			if (diff >= leapDiff) {
				lunarMonth = diff + 10;
				leap = diff == leapDiff;
			}
		}
		// Month numbers past 12 wrap into the new year: 13 becomes 1.
		if (lunarMonth > 12) {
			lunarMonth -= 12;
		}
	}

	public int getLunarMonth() {
		return lunarMonth;
	}

	public int getLunarDay() {
		return lunarDay;
	}

	public boolean isLeap() {
		return leap;
	}

	@Override
	public String toString() {
		// On the first day the month name is shown instead of a day.
		if (lunarDay == 1) {
			return (leap ? "闰" : "") + MONTH_NAMES[lunarMonth - 1];
		}
		// Days 10, 20 and 30 are handled apart because the tens-plus-units rule would give other
		// words, such as 十十 for day 10.
		if (lunarDay == 10) {
			return "初十";
		}
		if (lunarDay == 20) {
			return "二十";
		}
		if (lunarDay == 30) {
			return "三十";
		}
		// Day 5 gives 初 + 五, day 15 gives 十 + 五, and day 23 gives 廿 + 三.
		return DAY_TENS[lunarDay / 10] + DAY_UNITS[(lunarDay - 1) % 10];
	}

	/** 公历日期的儒略日数 */
	static int julianDay(int y, int m, int d) {
		// Integer arithmetic moves January and February to the end of a year that starts in March,
		// so a leap day is the last day counted; a is 1 only for those two months.
		int a = (14 - m) / 12;
		int yy = y + 4800 - a;
		int mm = m + 12 * a - 3;
		return d + (153 * mm + 2) / 5 + 365 * yy + yy / 4 - yy / 100 + yy / 400 - 32045;
	}

	/** 自 1900 年 1 月起第 k 个朔的儒略日（世界时） */
	static double newMoon(int k) {
		double t = k / 1236.85, t2 = t * t, t3 = t2 * t;
		double jd = 2415020.75933 + 29.53058868 * k + 0.0001178 * t2 - 0.000000155 * t3
				+ 0.00033 * Math.sin((166.56 + 132.87 * t - 0.009173 * t2) * DR);
		double m = (359.2242 + 29.10535608 * k - 0.0000333 * t2 - 0.00000347 * t3) * DR;
		double mp = (306.0253 + 385.81691806 * k + 0.0107306 * t2 + 0.00001236 * t3) * DR;
		double f = (21.2964 + 390.67050646 * k - 0.0016528 * t2 - 0.00000239 * t3) * DR;
		double c = (0.1734 - 0.000393 * t) * Math.sin(m) + 0.0021 * Math.sin(2 * m) - 0.4068 * Math.sin(mp)
				+ 0.0161 * Math.sin(2 * mp) - 0.0004 * Math.sin(3 * mp) + 0.0104 * Math.sin(2 * f)
				- 0.0051 * Math.sin(m + mp) - 0.0074 * Math.sin(m - mp) + 0.0004 * Math.sin(2 * f + m)
				- 0.0004 * Math.sin(2 * f - m) - 0.0006 * Math.sin(2 * f + mp) + 0.0010 * Math.sin(2 * f - mp)
				+ 0.0005 * Math.sin(m + 2 * mp);
		double deltaT = t < -11 ? 0.001 + 0.000839 * t + 0.0002261 * t2 - 0.00000845 * t3 - 0.000000081 * t * t3
				: -0.000278 + 0.000265 * t + 0.000262 * t2;
		return jd + c - deltaT;
	}

	/** 第 k 个朔所在的东八区日期（儒略日数） */
	static int newMoonDay(int k) {
		// Shifts the instant by half a day plus eight hours before flooring, which gives the day
		// number of its calendar date in UTC+8.
		return (int) Math.floor(newMoon(k) + 0.5 + TZ / 24);
	}

	/** 某日东八区零时太阳黄经所在的 30 度区段（0-11），区段变化即经过一个中气 */
	static int sunSegment(int dayNumber) {
		double t = (dayNumber - 0.5 - TZ / 24 - 2451545.0) / 36525, t2 = t * t;
		double m = (357.52910 + 35999.05030 * t - 0.0001559 * t2 - 0.00000048 * t * t2) * DR;
		double l0 = 280.46645 + 36000.76983 * t + 0.0003032 * t2;
		double dl = (1.914600 - 0.004817 * t - 0.000014 * t2) * Math.sin(m) + (0.019993 - 0.000101 * t) * Math.sin(2 * m)
				+ 0.000290 * Math.sin(3 * m);
		// Java's % keeps the sign, so a negative longitude is brought back into 0-360 below.
		double l = (l0 + dl) % 360;
		if (l < 0) {
			l += 360;
		}
		// Each 30-degree segment maps to 0-11: 275 degrees gives 9.
		return (int) Math.floor(l / 30);
	}

	/** 含冬至的月（十一月）的朔日：取某年 12 月 31 日前的朔，若其时已过冬至则取前一个朔 */
	static int lunarMonth11(int year) {
		int off = julianDay(year, 12, 31) - 2415021;
		int k = (int) Math.floor(off / 29.530588853);
		int nm = newMoonDay(k);
		// Segment 9 or more means the sun is already past 270 degrees at that new moon, so the
		// month containing the solstice began one new moon earlier.
		if (sunSegment(nm) >= 9) {
			nm = newMoonDay(k - 1);
		}
		return nm;
	}

	/** 十一月之后第几个月为闰月：第一个首尾处于同一区段（不含中气）的月 */
	static int leapMonthOffset(int a11) {
		// Index of the new moon at a11, rounded to the nearest.
		int k = (int) Math.floor((a11 - 2415021.076998695) / 29.530588853 + 0.5);
		int i = 1;
		int arc = sunSegment(newMoonDay(k + i));
		int last;
		// With i = 1, this compares the starts of months k+1 and k+2. If they share a segment, the
		// loop exits with i = 2 and returns 1, so the month right after the eleventh is leap.
		do {
			last = arc;
			i++;
			arc = sunSegment(newMoonDay(k + i));
		} while (arc != last && i < 14);
		return i - 1;
	}
}
