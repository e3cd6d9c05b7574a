package com.velvovel.widget.util;

import static org.junit.Assert.assertEquals;

import com.velvovel.widget.doim.CustomDate;

import java.util.Calendar;

import org.junit.Test;

/** The date rules the calendar view rests on, with the months 0 and 13 it passes at a year's edges. */
public class DateUtilTest {

    @Test
    public void monthLengths() {
        assertEquals(29, DateUtil.getMonthDays(2024, 2));
        assertEquals(28, DateUtil.getMonthDays(2023, 2));
        assertEquals(28, DateUtil.getMonthDays(1900, 2));
        assertEquals(29, DateUtil.getMonthDays(2000, 2));
        assertEquals(30, DateUtil.getMonthDays(2024, 11));
        assertEquals(31, DateUtil.getMonthDays(2025, 0));   // December 2024, before January 2025
        assertEquals(31, DateUtil.getMonthDays(2024, 13));  // January 2025
        CustomDate past = new CustomDate(2025, 0, 30);      // a cell of the month before January
        assertEquals("2024-12-30", past.year + "-" + past.month + "-" + past.day);
        CustomDate next = new CustomDate(2024, 13, 2);
        assertEquals("2025-1-2", next.year + "-" + next.month + "-" + next.day);
    }

    @Test
    public void weekDays() {
        // as the calendar screen asks: (year, month - 1, day - 1), 7 meaning Sunday
        assertEquals("周一", DateUtil.weekName[DateUtil.getWeekDay(2024, 0, 0)]);   // 2024-01-01
        assertEquals(7, DateUtil.getWeekDay(2024, 0, 6));                          // 2024-01-07, a Sunday
        assertEquals(0, DateUtil.getWeekDayFromDate(2024, 9));                     // 1 September 2024: Sunday
        assertEquals(4, DateUtil.getWeekDayFromDate(2024, 2));                     // 1 February 2024: Thursday
        CustomDate sunday = DateUtil.getNextSunday();
        assertEquals(Calendar.SUNDAY, DateUtil.getWeekDay(sunday.year, sunday.month - 1, sunday.day));
    }

    @Test
    public void lunarLabels() {
        assertEquals("正月", label(2024, 2, 10));
        assertEquals("十五", label(2024, 2, 24));
        assertEquals("闰二月", label(2023, 3, 22));
        assertEquals("三十", label(2024, 2, 9));
    }

    private static String label(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        c.set(y, m - 1, d);
        return new CalendarUtil(c).toString();
    }
}
