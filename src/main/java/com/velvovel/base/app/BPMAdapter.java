/*
 * Binds a list of string-keyed maps to list rows, each row showing the image, title and content
 * taken from the map keys img, title and content. Rows are recycled through a holder saved as the
 * view tag. Every time a row is bound, a new badge is attached to it and registered in
 * SoftwareBPMActivity.bvs under the row's key.
 */
package com.velvovel.base.app;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.welnoro.moa.widget.BadgeView;

import com.velvovel.lssypt.R;
import com.velvovel.lssypt.SoftwareBPMActivity;

import java.util.List;
import java.util.Map;

public class BPMAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Held by reference, not copied, so getCount and getView always read the caller's current
	 * list.
	 */
	private List<Map<String, Object>> list;
	private Context context;
	private int itemResource;

	public BPMAdapter(Context context, List<Map<String, Object>> data,
			int resource) {
		this.context = context;
		this.list = data;
		this.itemResource = resource;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id stays the same only while the list order does
		// not change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView;
		// Only a new row is inflated and has its children looked up. A recycled row reuses the
		// holder stored in its tag, which avoids repeated findViewById calls.
		if (convertView == null) {
			mInflater = LayoutInflater.from(context);
			convertView = mInflater.inflate(itemResource, null);
			listItemView = new ListItemView();
			listItemView.software_list_item = (LinearLayout) convertView
					.findViewById(R.id.software_list_item);
			listItemView.software_list_img = (ImageView) convertView
					.findViewById(R.id.software_list_img);
			listItemView.software_list_title = (TextView) convertView
					.findViewById(R.id.software_list_title);
			listItemView.software_list_content = (TextView) convertView
					.findViewById(R.id.software_list_content);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		Map<String, Object> map = list.get(position);
		// The img entry must be an Integer resource id. A missing entry unboxes null and throws.
		listItemView.software_list_img
				.setImageResource(((Integer) map.get("img")).intValue());
		listItemView.software_list_title
				.setText((CharSequence) (map.get("title")));
		listItemView.software_list_content.setText((CharSequence) (map
				.get("content")));
		// Stores the map's key on the row container, the same view the badge is attached to.
		listItemView.software_list_item.setTag(map
				.get("key"));

		addBadgeView(listItemView.software_list_item, map);
		return convertView;
	}

	/**
	 * Creates a centred badge with white text on the given view and stores it under the row's key.
	 * When a row is bound again, the new badge replaces the one stored earlier for that key.
	 */
	private void addBadgeView(View view, Map<String, Object> map) {
		BadgeView badge1 = new BadgeView(context, view);
		badge1.setIncludeFontPadding(false);
		badge1.setGravity(Gravity.CENTER);
		badge1.setTextColor(Color.WHITE);
		badge1.setBackgroundResource(R.drawable.widget_count_bg);
		badge1.setTextSize(12f);
		SoftwareBPMActivity.bvs.put((String) map.get("key"), badge1);
	}

	/**
	 * Holds a row's child views and is saved as the row's tag, so recycled rows skip the lookups.
	 */
	static class ListItemView {
		LinearLayout software_list_item;
		ImageView software_list_img;
		TextView software_list_title;
		TextView software_list_content;
	}
}
