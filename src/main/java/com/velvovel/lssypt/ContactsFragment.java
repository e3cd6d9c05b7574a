/*
 * Shows the first level of departments as a fragment list. getmData looks up the group whose
 * parent id is 0 and loads that group's children into mData. set_ListView_Adapter binds the
 * children by name, and tapping one opens ContactsBranchActivity with that group's code and name.
 * The search item in the options menu opens ContactsSearchActivity with an empty DeptID, which
 * that screen treats as no department filter.
 */
package com.velvovel.lssypt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.velvovel.base.util.DBManager;
import com.velvovel.lssypt.bean.PGroup;
import com.velvovel.lssypt.db.DBPGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsFragment extends Fragment {
	private ListView lvView;
	private View fragView;
	ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	public static final String DEFAULT_GROUPCODE = "584971736898863713";	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call the fragment's onCreateOptionsMenu is never called, and the search
		// item would not appear.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.contacts, menu);

		MenuItem mSearch = menu.findItem(R.id.contacts_search);
		mSearch.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem arg0) {
				Intent intent = new Intent(getActivity(), ContactsSearchActivity.class);
				Bundle bundle=new Bundle();
     		    // These are empty strings, not null, because ContactsSearchActivity compares
     		    // DeptID with "" to decide whether to add its ParentId filter.
     		    bundle.putString("DeptID", "");
     		    bundle.putString("DeptName", "");
    		    intent.putExtras(bundle);
				ContactsFragment.this.startActivity(intent);
				return false;

			}
		});

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_contacts, null);

		// fragView has to be set before set_ListView_Adapter runs, since the list is looked up
		// inside it.
		fragView = rootView; // 获取fragment的UI实例对象

		set_ListView_Adapter();

		return rootView;
	}

	private void set_ListView_Adapter() {

			this.getmData(null);

			SimpleAdapter adapter = new SimpleAdapter(getActivity(), mData, android.R.layout.simple_list_item_1, new String[] {
					"key", "value" }, new int[] { android.R.id.text2, android.R.id.text1 });

			lvView = (ListView) fragView.findViewById(R.id.contacts_lvcontacts);
			lvView.setAdapter(adapter);

			lvView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					@SuppressWarnings("unchecked")
					HashMap<String, String> map = (HashMap<String, String>) lvView.getItemAtPosition(position);
					String key = map.get("key");
					String value = map.get("value");

					Intent intent = new Intent();
					intent.setClass(ContactsFragment.this.getActivity(), ContactsBranchActivity.class);
					Bundle bundle = new Bundle();
					// ContactsBranchActivity reads the group to list from exactly these two keys,
					// so the tap goes straight to that group's contacts.
					bundle.putString("DeptID", key);
					bundle.putString("DeptName", value);

					intent.putExtras(bundle);

					ContactsFragment.this.startActivity(intent);

				}
			});


	}

	private void getmData(String search) {

		DBManager dbm = DBManager.getInstance();
		DBPGroup db = new DBPGroup();
		List<PGroup> objs = new ArrayList<PGroup>();

		try {
			dbm.openDatabase();
			// 获取顶层分组下的一级部门
			long pId= db.getIDByParentID(0L,dbm); 
			// If either lookup throws, the exception is caught below and mData is left as it was.
			objs = db.getListByPid(pId, search, dbm);	

		} catch (Exception e) {
			e.printStackTrace();
			return;

		} finally {
			dbm.closeDB();
		}

		// Reached only when both queries succeeded.
		mData.clear();
		for (int i = 0; i < objs.size(); i++) {
			PGroup obj = objs.get(i);
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("key", obj.getGroupCode());
			item.put("value", obj.getGroupName());

			mData.add(item);

		}

	}
}
