/*
 * Adapter backed directly by the caller's list of maps, so changes to that list appear after
 * notifyDataSetChanged. Each row reuses a recycled view when one is offered and fills in name and
 * post text.
 */
package com.velvovel.lssypt.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvovel.lssypt.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 通讯录人员列表的适配器：每行显示头像、姓名（key "name"）和职务（key "post"），
 * 行对象就是传入列表中的Map。
 */
public class UserAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<Map<String, Object>> mData;

	public UserAdapter(Context context, ArrayList<Map<String, Object>> mData) {
		this.inflater = LayoutInflater.from(context);
		this.mData = mData;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing parent with false applies its layout params without attaching the row twice.
			convertView = inflater.inflate(R.layout.contacts_userlist, parent, false);
		}
		Map<String, Object> item = mData.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.contacts_userlist_name);
		TextView post = (TextView) convertView.findViewById(R.id.contacts_userlist_post);
		// A missing key shows as empty text; other values are shown through toString, so a Long
		// post prints its digits.
		name.setText(item.get("name") == null ? "" : item.get("name").toString());
		post.setText(item.get("post") == null ? "" : item.get("post").toString());
		return convertView;
	}
}
