/*
 * Creates the CalendarViews that the pager adapter cycles through and keeps them, so each later
 * call applies one change to every view in the set.
 */
package com.velvovel.widget.doim;

import android.content.Context;

import com.velvovel.widget.CalendarView;

/**
 * 造出 ViewPager 循环使用的一组 CalendarView，并对它们统一操作（重新取数、切换周/月视图、回到今天）
 */
public class CalendarViewBuilder {
	private CalendarView[] calendarViews;

	public CalendarView[] createMassCalendarViews(Context context, int count, CalendarView.CallBack callBack) {
		// Each call replaces the kept array, so the bulk methods act only on views from the latest
		// call. It must run before any of them.
		calendarViews = new CalendarView[count];
		for (int i = 0; i < count; i++) {
			calendarViews[i] = new CalendarView(context, CalendarView.MONTH_STYLE, callBack);
		}
		return calendarViews;
	}

	/** 重新读取所显示月份的日程 */
	public void initData() {
		for (CalendarView view : calendarViews) {
			view.reset();
		}
	}

	public void swtichCalendarViewsStyle(int style, int[] days) {
		for (CalendarView view : calendarViews) {
			view.switchStyle(style, days);
		}
	}

	public void backTodayCalendarViews() {
		for (CalendarView view : calendarViews) {
			view.backToday();
		}
	}
}
