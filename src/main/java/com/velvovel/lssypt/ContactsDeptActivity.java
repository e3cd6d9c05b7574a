/*
 * Lists the child groups of one department, whose code and name arrive as the DeptID and DeptName
 * extras. getmData loads the groups whose parent is DeptID into mData, and set_ListView_Adapter
 * shows them. A tap on a group opens ContactsBranchActivity for that group. The options menu adds
 * a search entry that opens ContactsSearchActivity limited to this department. The database
 * manager and group table object are kept as fields and are opened and closed around each query.
 */
package com.velvovel.lssypt;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.velvovel.base.util.DBManager;
import com.velvovel.lssypt.app.BaseActivity;
import com.velvovel.lssypt.bean.PGroup;
import com.velvovel.lssypt.db.DBPGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsDeptActivity  extends BaseActivity {
	

	private String DeptID;
	private String DeptName;
	private ListView lvContacts;
	ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	DBManager dbm = DBManager.getInstance();
	DBPGroup db = new DBPGroup();
	SimpleAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.fragment_contacts);
		
		Bundle extras =  getIntent().getExtras();
		DeptID = extras.getString("DeptID");
		DeptName = extras.getString("DeptName");
		//设置title
		ActionBar actionBar = getActionBar();
		actionBar.setTitle(DeptName);
		
		set_ListView_Adapter();
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 搜索
				getMenuInflater().inflate(R.menu.contacts, menu);
				MenuItem mSearch = menu.findItem(R.id.contacts_search);
				mSearch.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem arg0) {
						Intent intent = new Intent(ContactsDeptActivity.this, ContactsSearchActivity.class);						
						Bundle bundle = new Bundle();						
						bundle.putString("DeptID", DeptID);
						bundle.putString("DeptName", DeptName);
						intent.putExtras(bundle);
						ContactsDeptActivity.this.startActivity(intent);
						// Returning false leaves the click unconsumed, so the framework's default
						// handling for the item still runs after the search screen is started.
						return false;
					}
				});
		return super.onCreateOptionsMenu(menu);
	}
	
	private void set_ListView_Adapter() {
		
			this.getmData(null);				
			// Each row map's value, the group name, is bound to text1 and its key, the group code,
			// to text2.
			adapter = new SimpleAdapter(this,
					mData, android.R.layout.simple_list_item_1, new String[] { "key", "value" },
					new int[] { android.R.id.text2, android.R.id.text1 });

			lvContacts = (ListView) this.findViewById(R.id.contacts_lvcontacts);
			lvContacts.setAdapter(adapter);
			
			lvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					@SuppressWarnings("unchecked")
					HashMap<String, String> map =  (HashMap<String, String>)lvContacts.getItemAtPosition(position);
					// key is the group code and value is the group name, as getmData stores them.
					String key = map.get("key");
					String value = map.get("value");
					
				    	Intent intent = new Intent();
			    	intent.setClass(ContactsDeptActivity.this, ContactsBranchActivity.class);
			    	Bundle bundle = new Bundle();
			    	bundle.putString("BranchID",key);
			    	bundle.putString("BranchName", value);
			    	// ContactsBranchActivity reads the group to list under DeptID and DeptName.
			    	bundle.putString("DeptID", key);
			    	bundle.putString("DeptName", value);
			    	
			    	intent.putExtras(bundle);
			    	ContactsDeptActivity.this.startActivity(intent);
					
					
				}
			});
				
	}
	
	
	private void getmData(String search) {
					
			List<PGroup> objs = new ArrayList<PGroup>();

			try {
				dbm.openDatabase();								
				// DeptID is parsed as a long. A non-numeric value throws NumberFormatException,
				// which is caught below, so the list stays empty on the first load.
				objs = db.getListByPid(Long.parseLong(DeptID), search, dbm);

			} catch (Exception e) {
				e.printStackTrace();
				return;

			} finally {
				dbm.closeDB();
			}

			// Reached only after a successful query, so a failed query keeps the old rows.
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
