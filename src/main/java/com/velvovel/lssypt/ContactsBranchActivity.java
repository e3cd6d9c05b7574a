/*
 * Shows the contacts of one group chosen on an earlier screen, with the group code and name read
 * from the DeptID and DeptName extras into BranchID and BranchName. onCreate fills mData from the
 * contact-card table through getmData; set_ListView_Adapter then binds mData to the list and wires
 * two actions. A tap opens ContactsUserActivity for that person, and a long press shows a menu
 * that onContextItemSelected answers with a call picker or an SMS, using the pressed row's numbers
 * from mData. The back key opens MainTabActivity in place of the default back handling.
 */
package com.velvovel.lssypt;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velvovel.base.util.DBManager;
import com.velvovel.lssypt.app.BaseActivity;
import com.velvovel.lssypt.app.CallMenu3Dialog;
import com.velvovel.lssypt.app.UserAdapter;
import com.velvovel.lssypt.bean.PContactCard;
import com.velvovel.lssypt.db.DBPContactCard;
import com.velvovel.lssypt.util.SIMCallUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsBranchActivity  extends BaseActivity {

	private String BranchID;
	private String BranchName;
	private String DeptID;
	private String DeptName;
	private ListView lvUser;
	ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.fragment_contacts);
		
		Bundle extras =  getIntent().getExtras();
		// Callers put the group under the DeptID and DeptName keys, and both ContactsDeptActivity
		// and ContactsFragment fill those keys with the group's code and name.
		BranchID = extras.getString("DeptID");
		BranchName = extras.getString("DeptName");
		//设置title
		ActionBar actionBar = getActionBar();
		actionBar.setTitle(BranchName);
		
		set_ListView_Adapter();
	}
	private void set_ListView_Adapter() {

			// mData has to be filled before the adapter is built on it; if the load fails, the
			// list starts empty.
			this.getmData();
			UserAdapter adapter = new UserAdapter(this, mData);

			lvUser = (ListView) this.findViewById(R.id.contacts_lvcontacts);
			lvUser.setAdapter(adapter);

			lvUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					@SuppressWarnings("unchecked")
					HashMap<String, String> map = (HashMap<String, String>) lvUser.getItemAtPosition(position);
					// key holds the user code and name holds the real name, as getmData puts them
					// into each row map.
					String key = map.get("key");
					String realName = map.get("name");

					Intent intent = new Intent();
					intent.setClass(ContactsBranchActivity.this, ContactsUserActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("RealName", realName);
					bundle.putString("BranchName", BranchName);
					bundle.putString("BranchID", BranchID);
					bundle.putString("UserID", key);

					intent.putExtras(bundle);
					ContactsBranchActivity.this.startActivity(intent);

				}
			});
			
			
			  //添加长按点击
			lvUser.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
				@Override
				public void onCreateContextMenu(ContextMenu conMenu, View view,
						ContextMenu.ContextMenuInfo contextMenuInfo) {
					conMenu.setHeaderTitle("操作");
					// Item ids 0 and 1 are the cases that onContextItemSelected switches on.
					conMenu.add(0, 0, 0, "电话");
					conMenu.add(0, 1, 0, "信息");
				}
			});

		
	}
	/**
	 * 长按菜单响应函数
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position indexes mData directly, because the list's adapter was built from mData in
		// the same order.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		
		switch (item.getItemId())
		{
		case 0:
			Intent intent=new Intent(ContactsBranchActivity.this, CallMenu3Dialog.class);
      		Bundle bundle=new Bundle();
      		// A phone, vmobile or officetel value that is not stored is passed on as null.
      		bundle.putString("call1", textOf(mData.get(info.position).get("phone")));
      		bundle.putString("call2", textOf(mData.get(info.position).get("vmobile")));
      		bundle.putString("call3", textOf(mData.get(info.position).get("officetel")));
      		intent.putExtras(bundle);
			startActivity(intent);
			break;
		case 1:
			// The text message goes to the mobile number stored under phone.
			SIMCallUtil.phoneSms(ContactsBranchActivity.this, mData.get(info.position).get("phone").toString());
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}	

	public ContactsBranchActivity() {

	}

	private String textOf(Object value) {
		return value == null ? null : value.toString();
	}

	/**
	 * Opens the shared database, reads the contact cards of group BranchID and closes the database
	 * in finally, whether or not the query throws. On an exception it returns before
	 * mData.clear(), so the list keeps whatever rows it already held.
	 */
	private void getmData() {
		DBManager dbm = DBManager.getInstance();
		DBPContactCard db = new DBPContactCard();
		List<PContactCard> objs = new ArrayList<PContactCard>();

		try {
			dbm.openDatabase();
			objs = db.getListByGroup(BranchID, dbm);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			dbm.closeDB();
		}

		mData.clear();
		for (int i = 0; i < objs.size(); i++) {
			PContactCard obj = objs.get(i);
			Map<String, Object> item = new HashMap<String, Object>();
			// Each card becomes one map, and the click and menu handlers above read its key, name,
			// phone, vmobile and officetel entries.
			item.put("key", obj.getUserCode());
			item.put("name", obj.getRealName());
			item.put("post", obj.getPost());
			item.put("phone", obj.getMobile());
			item.put("vmobile", obj.getVMobile());
			item.put("officetel", obj.getOfficeTel());
			
			mData.add(item);

		}
	}

	@Override
	public void onBackPressed() {
		Bundle bundle = new Bundle();
		// tab_index set to contacts is passed to MainTabActivity together with the launch, so it
		// is not a plain return to the previous screen.
		bundle.putString("tab_index", "contacts");

		Intent intent = new Intent();
		intent.setClass(this, MainTabActivity.class);
		intent.putExtras(bundle);
		this.startActivityForResult(intent, 0);
	}
}
