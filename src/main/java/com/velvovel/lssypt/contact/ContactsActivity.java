/*
 * Shows the top level of the group tree as a one-line list and opens a branch screen for the
 * tapped group. On creation the groups are read from the local database into mData and bound
 * through a SimpleAdapter. Each tap passes the group's code and name on as DeptID and DeptName.
 * The search menu item opens the search screen with both extras empty, and Back starts the main
 * tab screen with the contacts tab selected.
 */
package com.velvovel.lssypt.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.velvovel.base.util.DBManager;
import com.velvovel.lssypt.ContactsBranchActivity;
import com.velvovel.lssypt.ContactsSearchActivity;
import com.velvovel.lssypt.MainTabActivity;
import com.velvovel.lssypt.R;
import com.velvovel.lssypt.app.BaseActivity;
import com.velvovel.lssypt.bean.PGroup;
import com.velvovel.lssypt.db.DBPGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述:   通讯录列表
 */
public class ContactsActivity extends BaseActivity {

	public static final String DEFAULT_GROUPCODE = "584971736898863713";

	private ListView lvView;

	/**
	 * Each row holds "key" (group code) and "value" (group name); the adapter and the click
	 * handler read these same two keys.
	 */
	ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_contacts);

		set_ListView_Adapter();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.contacts, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.contacts_search) {// 搜索
			Intent intent = new Intent(this,ContactsSearchActivity.class);
			Bundle bundle = new Bundle();
			// Both extras are sent as empty strings, so the search screen receives no starting
			// department.
			bundle.putString("DeptID", "");
			bundle.putString("DeptName", "");
			intent.putExtras(bundle);
			startActivity(intent);
		}
		return super.onOptionsItemSelected(item);
	}

	private void set_ListView_Adapter() {
		// mData must be filled before the adapter is built, because the adapter is given this list
		// once and is never told of later changes.
		getmData(null);
		// simple_list_item_1 contains only text1, so only the group name is shown; SimpleAdapter
		// skips the "key" mapping because that layout has no text2 view.
		SimpleAdapter adapter = new SimpleAdapter(this, mData,
				android.R.layout.simple_list_item_1, new String[] { "key",
						"value" }, new int[] { android.R.id.text2,
						android.R.id.text1 });
		lvView = (ListView) findViewById(R.id.contacts_lvcontacts);
		lvView.setAdapter(adapter);
		lvView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// 显示key
				HashMap<String, String> map = (HashMap<String, String>) lvView.getItemAtPosition(position);
				// The row object is the HashMap built in getmData, so key and value come back as
				// the group code and group name.
				String key = map.get("key");
				String value = map.get("value");
				Intent intent = new Intent();
				intent.setClass(ContactsActivity.this, ContactsBranchActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("DeptID", key);
				bundle.putString("DeptName", value);
				intent.putExtras(bundle);
				ContactsActivity.this.startActivity(intent);
			}
		});
	}

	/**
	 * Asks DBPGroup for the id tied to parent id 0, then lists the groups under that id, passing
	 * search through (always null from this class).
	 */
	private void getmData(String search) {
		DBManager dbm = DBManager.getInstance();
		DBPGroup db = new DBPGroup();
		long id = 0;
		List<PGroup> list = new ArrayList<PGroup>();
		try {
			dbm.openDatabase();
			id = db.getIDByParentID(0, dbm);
			list = db.getListByPid(id, search, dbm);

		} catch (Exception e) {
			e.printStackTrace();
			// On any database error the method returns before clearing, so mData keeps its earlier
			// rows (none on the first load); the finally block still closes the database.
			return;
		} finally {
			dbm.closeDB();
		}
		mData.clear();
		for (int i = 0; i < list.size(); i++) {
			PGroup pt = list.get(i);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("key", pt.getGroupCode());
			map.put("value", pt.getGroupName());
			mData.add(map);
		}
	}
	@Override
    public void onBackPressed() {
		// Back does not finish this screen; it starts the main tab screen with tab_index
		// "contacts" so that tab is the one shown.
		Bundle bundle = new Bundle();
		bundle.putString("tab_index", "contacts");
		Intent intent = new Intent();
		intent.setClass(this, MainTabActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
