/*
 * Turns page selections of the endless calendar pager into one-period steps on the view now shown,
 * by comparing each new position with the last one.
 */
package com.velvovel.widget;

import android.support.v4.view.ViewPager;

/**
 * 日历翻页：向后翻一页，新页面显示下一个月（周）；向前翻一页，显示上一个月（周）
 */
public class CalendarViewPagerLisenter implements ViewPager.OnPageChangeListener {
	private CalendarView[] views;
	/** 当前页：SoftwareCalendarActivity 从第 498 页开始 */
	private int currentIndex = 498;

	public CalendarViewPagerLisenter(CustomViewPagerAdapter<CalendarView> viewPagerAdapter) {
		this.views = viewPagerAdapter.getAllItems();
	}

	@Override
	public void onPageSelected(int position) {
		// Same index as CustomViewPagerAdapter.instantiateItem, so this is the view the pager has
		// just put on screen.
		CalendarView view = views[position % views.length];
		if (position > currentIndex) {
			view.rightSilde();
		} else if (position < currentIndex) {
			view.leftSilde();
		}
		// Reselecting the current position moves nothing. Each call moves one period, whatever the
		// distance between positions.
		currentIndex = position;
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
