/*
 * The contacts tab page: a set of entry rows that lead to other contact screens, and an inline
 * list of frequent contacts read from the local database. The list is built by taking the stored
 * ids from DBOaOftenContact and looking up their cards in DBPContactCard; each row keeps
 * contactId, key (user code) and name. The list sits inside the page, so redrawListView resizes it
 * to fit every row after each reload in onResume. Deleting a row through the context menu posts
 * its contactId to the server. When the reply's status is "1", the local frequent list is reloaded
 * and redisplayed.
 */
package com.velvovel.lssypt.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvovel.base.util.DBManager;
import com.velvovel.http.Ajax;
import com.velvovel.lssypt.AppJcxy;
import com.velvovel.lssypt.ContactsBranchActivity;
import com.velvovel.lssypt.ContactsUserActivity;
import com.velvovel.lssypt.R;
import com.velvovel.lssypt.app.UserAdapter;
import com.velvovel.lssypt.bean.PContactCard;
import com.velvovel.lssypt.bean.PGroup;
import com.velvovel.lssypt.db.DBOaOftenContact;
import com.velvovel.lssypt.db.DBPContactCard;
import com.velvovel.lssypt.db.DBPGroup;
import com.velvovel.lssypt.util.ConfigUtil;
import com.velvovel.lssypt.util.LoadUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:   通讯录
 *      常用联系人列表(本地数据库)
 */
public class ContactsFragment extends Fragment implements View.OnClickListener,
		Ajax.OnAjaxListener {

	private RelativeLayout mk_txl;//通讯录
	private RelativeLayout mk_szbm;//所属部门
	private RelativeLayout mk_sjtxl;//手机通讯录
	private RelativeLayout mk_cylxr;//常用联系人
	private RelativeLayout mk_ggfwdh;//公共服务电话
	private ListView lvUser;

	private UserAdapter adapter;

	private View fragView;

	private static final int DELETE_REQUEST = 0;
	private static final int UPDATE_REQUEST = 1;
	private static final int REQUEST_CONTACTS = 1;
	private static final int GGFWDH = 2 * 1940;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 绑定布局里的视图至本类
		fragView = inflater.inflate(R.layout.contact_fragment, null);
		// initView needs fragView assigned first, because every view lookup goes through it.
		initView();
		return fragView;
	}

	private void initView() {
		mk_txl = (RelativeLayout) fragView.findViewById(R.id.mk_txl);
		mk_szbm = (RelativeLayout) fragView.findViewById(R.id.mk_szbm);
		mk_sjtxl = (RelativeLayout) fragView.findViewById(R.id.mk_sjtxl);
		mk_cylxr = (RelativeLayout) fragView.findViewById(R.id.mk_cylxr);
		mk_ggfwdh = (RelativeLayout) fragView.findViewById(R.id.mk_ggfwdh);

		lvUser = (ListView) fragView.findViewById(R.id.frequent_list_current);
		
		// getmData fills mData before the adapter wraps it; later reloads refill this same list
		// object, so notifyDataSetChanged is enough to show them.
		getmData();
		adapter = new UserAdapter(getActivity(), mData);
		lvUser.setAdapter(adapter);
		lvUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				// 显示key
				HashMap<String, String> map = (HashMap<String, String>) lvUser.getItemAtPosition(position);
				// key is the contact's user code; it is the value the group lookup below searches
				// by.
				String key = map.get("key");
				String realName = map.get("name");
				DBManager dbm = new DBManager();
				try {
					dbm.openDatabase();
					DBPGroup dbPGroup = new DBPGroup();
					// Takes the first group returned for this user; if none is returned, get(0)
					// throws, the catch only logs it and no screen opens.
					PGroup group = dbPGroup.getPGroupByUserCode(key, dbm).get(0);
					Intent intent = new Intent();
					intent.setClass(getActivity(),ContactsUserActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("RealName", realName);
					bundle.putString("BranchName", group.getGroupName());
					bundle.putString("BranchID", group.getGroupCode());
					bundle.putString("UserID", key);
					intent.putExtras(bundle);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dbm.closeDB();
				}
			}
		});
		lvUser.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu conMenu, View view,
					ContextMenu.ContextMenuInfo info) {
				conMenu.setHeaderTitle("操作");// 标题
				// Item id 0 is the value onContextItemSelected switches on for delete.
				conMenu.add(0, 0, 0, "删除");
			}
		});

		t_szbm = (TextView) fragView.findViewById(R.id.t_szbm);
		// Shows the signed-in user's own group name on the department row.
		t_szbm.setText(AppJcxy.PUSER.getGroupName());

		mk_txl.setOnClickListener(this);
		mk_szbm.setOnClickListener(this);
		mk_sjtxl.setOnClickListener(this);
	    mk_ggfwdh.setOnClickListener(this);
	}

	private TextView t_szbm;

	ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

	/**
	 * Reads the ids of all frequent contacts, fetches their contact cards by those ids, and
	 * rebuilds mData from the cards. On a database error it returns early and leaves mData
	 * unchanged; the database is closed either way.
	 */
	private void getmData() {
		DBManager dbm = DBManager.getInstance();
		DBPContactCard db = new DBPContactCard();
		DBOaOftenContact dbOften = new DBOaOftenContact();
		List<PContactCard> list = new ArrayList<PContactCard>();
		try {
			dbm.openDatabase();
			List<String> userIds = new ArrayList<String>();
			userIds = dbOften.getAllID(dbm);
			list = db.getListById(userIds, dbm);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			dbm.closeDB();
		}
		mData.clear();
		for (int i = 0; i < list.size(); i++) {
			PContactCard pt = list.get(i);
			Map<String, Object> map = new HashMap<String, Object>();
			// contactId is what the delete request sends; key and name are what a tap passes on to
			// the user screen.
			map.put("contactId",pt.getId());
			map.put("key", pt.getUserCode());
			map.put("name", pt.getRealName());
			mData.add(map);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume picks up changes made on other screens; the height is then
		// recomputed because the row count may have changed.
		getmData();
		adapter.notifyDataSetChanged();
		redrawListView();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		//获取上下文菜单的对象信息
		AdapterView.AdapterContextMenuInfo info = 
				(AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		switch(item.getItemId()){
		case 0://删除
			// info.position indexes mData directly, which matches the rows on screen because the
			// adapter was built over mData.
			String contactId = mData.get(info.position).get("contactId").toString();
			// The request carries the signed-in user's bearer token in the authorization header
			// and the row's contactId as a parameter.
			new Ajax().setUrl(ConfigUtil.HttpUrlPreFix_Base + "api/user/doDeleteOften").
					setHeader("authorization", "Bearer " + AppJcxy.PUSER.getBearerToken()).
					addParam("contactId",contactId).
					ajax(new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
							//成功
							String jsonstr = new String(responseBody);
							try {
								JSONObject obj = new JSONObject(jsonstr);//所有数据
								JSONObject jobj_result = obj.getJSONObject("result");//result段
								String status = jobj_result.getString("status");
								// Only status "1" refreshes the list. LoadOftenContact runs before
								// getmData, so the reload reads the local data after it has run.
								if(status.equals("1")){
									LoadUtil.LoadOftenContact(getActivity().getBaseContext());
									getmData();
									adapter.notifyDataSetChanged();
									redrawListView();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						@Override
						public void onFailure(int arg0, Header[] arg1, byte[] responseBody, Throwable arg3) {
							if (responseBody != null) {
								new String(responseBody);
							}
						}
					});
			break;
		}
		return super.onContextItemSelected(item);
	}

	// 重绘listview的高度
	private void redrawListView() {
		// Measures each row with unspecified size specs (0, 0) and sums the heights, then adds one
		// divider for each gap between rows. Example: 3 rows of 60px with a 1px divider give 180 +
		// 1 × 2 = 182. With no rows the divider count is held at zero, so the height comes out as
		// zero.
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, lvUser);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = lvUser.getLayoutParams();
		params.height = totalHeight
				+ (lvUser.getDividerHeight() * Math.max(adapter.getCount() - 1, 0));// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		lvUser.setLayoutParams(params);
	}

	@Override
	public void onClick(View view) {
		// Routes each entry row to its screen; a click on a view id not listed here does nothing.
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.mk_txl:// 通讯录
			intent.setClass(getActivity(), ContactsActivity.class);
			startActivity(intent);
			break;
		case R.id.mk_szbm:// 所属部门
			intent.setClass(getActivity(), ContactsBranchActivity.class);
			Bundle bundle = new Bundle();
			// The own-department row opens the branch screen for the signed-in user's group code
			// and name.
			bundle.putString("DeptID", AppJcxy.PUSER.getGroupCode());
			bundle.putString("DeptName", AppJcxy.PUSER.getGroupName());
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.mk_sjtxl:// 手机通讯录
			intent.setClass(getActivity(), PhoneContactsActivity.class);
			startActivity(intent);
			break;
		case R.id.mk_ggfwdh://公共服务电话号码
			intent.setClass(getActivity(), ContactsBranchActivity.class);
			DBManager dbManager = new DBManager();
			DBPGroup dbPGroup = new DBPGroup();
			String groupCode;
			try {
				dbManager.openDatabase();
				// The public service numbers are the group named "其他" in the local database; its code
				// is looked up by that name and shown under the title "公共服务电话".
				groupCode = dbPGroup.getGroupCodeByGroupName("其他",dbManager);
			} finally {
				dbManager.closeDB();
			}
			Bundle bundle1 = new Bundle();
			bundle1.putString("DeptID", groupCode);
			bundle1.putString("DeptName", "公共服务电话");
			intent.putExtras(bundle1);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

	}

	/**
	 * Parses the reply's result.status and reloads the list on "1". The delete request in
	 * onContextItemSelected uses its own handler with the same body, not this method.
	 */
	@Override
	public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
		//成功
		String jsonstr = new String(responseBody);
		try {
			JSONObject obj = new JSONObject(jsonstr);//所有数据
			JSONObject jobj_result = obj.getJSONObject("result");//result段
			String status = jobj_result.getString("status");
			if(status.equals("1")){
				LoadUtil.LoadOftenContact(getActivity().getBaseContext());
				getmData();
				adapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
