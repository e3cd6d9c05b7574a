/*
 * Adapter over the caller's list of maps for one day's schedule. Each row shows time and title
 * text and toggles a log marker.
 */
package com.velvovel.lssypt.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvovel.lssypt.R;

import java.util.HashMap;
import java.util.List;

/**
 * 日历下方当天日程列表：每行为 time（HH:mm）、title，isLog 为 true 时标出“已转日志”
 */
public class CalendarListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<HashMap<String, Object>> data;

	public CalendarListAdapter(Context context, List<HashMap<String, Object>> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row view when one is given; otherwise inflates calendar_list_item.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.calendar_list_item, parent, false);
		}
		// time and title must be String or null, because they are cast directly.
		HashMap<String, Object> item = data.get(position);
		((TextView) convertView.findViewById(R.id.calendar_time)).setText((String) item.get("time"));
		((TextView) convertView.findViewById(R.id.calendar_title)).setText((String) item.get("title"));
		// Only Boolean.TRUE shows the marker; null, Boolean.FALSE or a string such as "true" hides
		// it.
		convertView.findViewById(R.id.calendar_log).setVisibility(
				Boolean.TRUE.equals(item.get("isLog")) ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
