/*
 * Searches contacts by the text typed into a SearchView placed in the action bar. Each text change
 * calls getmData, which clears mData and then, for non-empty text, runs one SQL query over the
 * RealName, Mobile, vMobile, searchLetter and officeTel columns. The query is limited to groups
 * under DeptID when DeptID is not empty, and the adapter is then notified. A tap opens
 * ContactsUserActivity with the contact and its group. DeptID comes from the screen that launched
 * the search, and an empty value searches every group.
 */
package com.velvovel.lssypt;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import com.velvovel.base.util.DBManager;
import com.velvovel.lssypt.app.BaseActivity;
import com.velvovel.lssypt.app.UserAdapter;
import com.velvovel.lssypt.db.DBPContactCard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContactsSearchActivity extends BaseActivity {

	private ListView lvUser;

	private SearchView searchView;

	private String DeptID;
	private String DeptName;
	DBManager dbm = DBManager.getInstance();
	DBPContactCard db = new DBPContactCard();
	ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

	private UserAdapter adapter;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.fragment_contacts);

		Bundle extras = getIntent().getExtras();
		DeptID = extras.getString("DeptID");
		DeptName = extras.getString("DeptName");
		// 设置title
		ActionBar actionBar = getActionBar();
		// DISPLAY_SHOW_CUSTOM is needed for the view passed to setCustomView to be shown. The
		// other flags keep the title, the home icon and the up affordance.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE
				| ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME);

		actionBar.setIcon(R.drawable.icon_contacts_top);
		actionBar.setTitle("搜索");

		/* Search Options */
		Context context = getApplicationContext();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View searchOptions = inflater.inflate(R.layout.searchview, null);
		searchView = (SearchView) searchOptions.findViewById(R.id.search_view);

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String arg0) {
				// Returning false lets the SearchView run its default submit action; the results
				// are already updated on each change of text.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// mData is refilled in place rather than replaced, and the adapter is then told to
				// redraw.
				ContactsSearchActivity.this.getmData(newText);
				ContactsSearchActivity.this.adapter.notifyDataSetChanged();
				return true;
			}
		});

		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);

		actionBar.setCustomView(searchOptions, params);

		// Shows the keyboard as soon as the screen opens and resizes the window so the list stays
		// above it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		set_ListView_Adapter();
	}

	private void set_ListView_Adapter() {

		// An empty query leaves mData empty, so the screen opens with no results.
		this.getmData("");

		// 创建自定义的适配器
		adapter = new UserAdapter(this, mData);


		lvUser = (ListView) this.findViewById(R.id.contacts_lvcontacts);
		lvUser.setAdapter(adapter);

		lvUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

				// The row is read from mData by position, which matches the list because the
				// adapter was built on mData.
				Map<String, Object> key_value = mData.get(position);

				String key = (String) key_value.get("key");
				String realName = (String) key_value.get("name");
				String branchID = (String) key_value.get("groupCode");
				String branchName = (String) key_value.get("groupName");
				// parentId is the parent of the contact's group, and it goes out under DeptID.
				String parentId = (String) key_value.get("parentId");

				Intent intent = new Intent();
				intent.setClass(ContactsSearchActivity.this, ContactsUserActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("RealName", realName);
				bundle.putString("BranchName", branchName);
				bundle.putString("BranchID", branchID);
				// DeptName is this screen's own extra, which is empty when the search was opened
				// from ContactsFragment.
				bundle.putString("DeptName", DeptName);
				bundle.putString("DeptID", parentId);
				bundle.putString("UserID", key);
				
				intent.putExtras(bundle);

				ContactsSearchActivity.this.startActivity(intent);

			}
		});

	}

	/**
	 * 按关键字从数据库查询联系人。
	 * @param search
	 */
	private void getmData(String search) {

		// 清空mData，否则搜索框无内容时候，列表依然可以显示；
		mData.clear();

		// For a non-empty query, each row from the select below becomes one map in mData.
		if (!"".equals(search)) {
			// 条件过滤和排序都在SQL语句中完成。
			String sql = "select c.UserCode,c.RealName,c.Post,c.FGZW,p.GroupCode,p.GroupName,p.ParentId from PContactCard c left join PGroupMember g on g.UserCode=c.UserCode left join PGroup p on p.GroupCode=g.GroupCode";
			// add filter condition
			sql = sql + " where (c.RealName like ? or c.Mobile like ? or c.vMobile like ? or searchLetter like ? or c.officeTel like ?)";
			// add filter group id
			if (!"".equals(DeptID)) {
				// DeptID is parsed to a long before it is appended. Filtering on p.ParentId also
				// drops contacts that have no group.
				sql = sql + " and p.ParentId=" + Long.parseLong(DeptID);
			}
			// add sort
			sql = sql + " order by g.OrderFlag limit 20 offset 0";// 先设定查询20条记录
			
			Cursor c = null;
			try {
				dbm.openDatabase();
				// 设置为模糊查询
				c = dbm.queryTheCursor(sql,new String[] { "%" + search + "%","%" + search + "%","%" + search + "%","%" + search + "%","%" + search + "%"} );				
			
				Map<String, Object> item = null;
				while (c.moveToNext()) 
				{
					item = new HashMap<String, Object>();
					item.put("key", c.getString(c.getColumnIndex("userCode")));
					item.put("name", c.getString(c.getColumnIndex("realName")));
					item.put("post", c.getString(c.getColumnIndex("post")));
					item.put("groupCode", c.getString(c.getColumnIndex("groupCode")));				
					item.put("groupName", c.getString(c.getColumnIndex("groupName")));
					// ParentId is read as a long and stored as its decimal string, so the click
					// handler can cast it to String like the other entries.
					item.put("parentId", String.valueOf(c.getLong(c.getColumnIndex("parentId"))));
					
					mData.add(item);
				}				
				c.close();
			} catch (Exception e) {
				e.printStackTrace();

			} finally {
				// The database is closed even when the query throws; in that case mData keeps only
				// the rows added before the failure.
				dbm.closeDB();
			}		
		}
	}
}
