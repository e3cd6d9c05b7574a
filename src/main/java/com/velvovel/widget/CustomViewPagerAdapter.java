/*
 * Serves a fixed array of views to a ViewPager as if there were Integer.MAX_VALUE pages, mapping
 * each page to views[position % length]. The same array is handed out by getAllItems, so the page
 * listener can find the view behind a position.
 */
package com.velvovel.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 循环使用少量视图的 ViewPager 适配器：页数近乎无限，第 position 页显示 views[position % views.length]
 */
public class CustomViewPagerAdapter<V extends View> extends PagerAdapter {
	private V[] views;

	public CustomViewPagerAdapter(V[] views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With three views, pages 498, 499 and 500 get views 0, 1 and 2, and page 501 reuses view
		// 0.
		V view = views[position % views.length];
		// A reused view may still be attached from its earlier page. addView throws for a view
		// that already has a parent, so it is detached first.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 视图循环使用，留给下一次 instantiateItem 移走
	}

	public V[] getAllItems() {
		return views;
	}
}
