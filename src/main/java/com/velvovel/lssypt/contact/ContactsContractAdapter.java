/*
 * Feeds a ListView from a list of maps, one per contact, reading the keys "sortKey" and "name"
 * from each. getView reuses a recycled row when one is given and shows the letter header only on
 * the first row of each run of equal sort keys. The list is kept by reference, so changes to it
 * show up only after the adapter is told the data changed.
 */
package com.velvovel.lssypt.contact;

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
 * 手机通讯录列表的适配器：行按首字母（key "sortKey"）排好序，每组第一行上方显示该字母。
 */
public class ContactsContractAdapter extends BaseAdapter {
	private ArrayList<Map<String, Object>> data;
	private LayoutInflater inflater;

	public ContactsContractAdapter(ArrayList<Map<String, Object>> data, Context context) {
		this.data = data;
		this.inflater = LayoutInflater.from(context);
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.contacts_contact, parent, false);
		}
		TextView alpha = (TextView) convertView.findViewById(R.id.contact_alpha);
		TextView name = (TextView) convertView.findViewById(R.id.contact_name);
		String sortKey = (String) data.get(position).get("sortKey");
		// A row starts a group when it is row 0 or when its key differs from the row above: keys
		// A, A, B put the header on rows 0 and 2. This only groups correctly when the list is
		// sorted by sortKey, and sortKey must not be null.
		boolean first = position == 0 || !sortKey.equals(data.get(position - 1).get("sortKey"));
		// Visibility is set on every call, not only when showing the header, because a recycled
		// row may still have it visible from its earlier position.
		alpha.setVisibility(first ? View.VISIBLE : View.GONE);
		alpha.setText(sortKey);
		name.setText((String) data.get(position).get("name"));
		return convertView;
	}
}
