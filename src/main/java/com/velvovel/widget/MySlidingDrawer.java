/*
 * Adds nothing to SlidingDrawer; it only supplies the two constructors that layout inflation
 * calls, so the class can be named in XML.
 */
package com.velvovel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

/**
 * 日历下方的抽屉：打开时日历切换为周视图，关闭时为月视图（由 SoftwareCalendarActivity 的监听切换）
 */
@SuppressWarnings("deprecation")
public class MySlidingDrawer extends SlidingDrawer {

	public MySlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MySlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
