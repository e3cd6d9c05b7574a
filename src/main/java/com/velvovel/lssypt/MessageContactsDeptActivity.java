/*
 * Shows the child groups of one department, read from the local database, and lets the user pick
 * one or start a chat with the contacts already picked. onCreate reads DeptID and DeptName from
 * the launching intent, installs a custom action bar, wires its buttons, and then fills the list
 * through getmData. The contact selection lives in MessageMenuActivity.ListContacts, which this
 * screen reads and clears but never adds to. Choosing a row opens MessageContactsBranchActivity
 * with the branch and department ids and finishes this screen.
 */
package com.velvovel.lssypt;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.velvovel.base.util.DBManager;
import com.velvovel.lssypt.app.BaseOtherActivity;
import com.velvovel.lssypt.bean.PGroup;
import com.velvovel.lssypt.db.DBPGroup;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageContactsDeptActivity extends BaseOtherActivity{
	private ListView lvView;
	private String DeptID;
	private String DeptName;
	private Handler mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// DeptID and DeptName must be set before the action bar title and the database query use
		// them.
		setContentView(R.layout.fragment_contacts);
		Bundle bundle = getIntent().getExtras();
		DeptID    = bundle.getString("DeptID");
		DeptName = bundle.getString("DeptName");
		// The custom action bar view is installed before setActionBarOnClick, which looks up
		// btnOK, rc_back and message_title with findViewById.
		setActionBarLayout(R.layout.message_contacts_actionbar);
		setActionBarOnClick();
		set_ListView_Adapter();
	}
	
	public void setActionBarLayout(int layoutId) {
        ActionBar actionBar = this.getActionBar();
        if (null == actionBar)
            return;

        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(layoutId, null);

        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(v, layout);
    }
	
	private void setActionBarOnClick() {
		mHandler = new Handler();
		TextView btnOk = (TextView) findViewById(R.id.btnOK);
		// The count is taken once, when the screen is built, and is not refreshed if the shared
		// list changes later.
		btnOk.setText("确定(" + MessageMenuActivity.ListContacts.size() + ")");
		btnOk.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// One selected contact opens a private chat with that id, two or more open a
				// discussion named "讨论组", and zero does nothing. The list is cleared inside the
				// posted runnable, after the chat call, so the next selection starts empty.
				if(MessageMenuActivity.ListContacts.size() == 1){
					mHandler.post(new Runnable() {
	                    public void run() {
	                    	 RongIM.getInstance().startPrivateChat(MessageContactsDeptActivity.this, MessageMenuActivity.ListContacts.get(0),"");
	                    	 MessageMenuActivity.ListContacts.clear();
	                    }
	                });
				}else if(MessageMenuActivity.ListContacts.size() > 1){
					mHandler.post(new Runnable() {
	                    public void run() {
	                    	 RongIM.getInstance().createDiscussionChat(MessageContactsDeptActivity.this,MessageMenuActivity.ListContacts,"讨论组");
	                    	 MessageMenuActivity.ListContacts.clear();
	                    }
	                });
				}
			}
		});
		 findViewById(R.id.rc_back).setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                MessageContactsDeptActivity.this.goBack();
	            }
	        });

	        findViewById(R.id.rc_title_layout).setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                MessageContactsDeptActivity.this.goBack();
	            }
	        });	
	        TextView message_title = (TextView) findViewById(R.id.message_title);
	        message_title.setText(DeptName);
	}
	/**
	 * Going back starts MessageContactsActivity explicitly and finishes this screen.
	 */
	private void goBack(){
		Intent intent = new Intent();
		intent.setClass(MessageContactsDeptActivity.this, MessageContactsActivity.class);
		this.startActivity(intent);
		finish();
	}
	
	private void set_ListView_Adapter(){
		// A null search string asks the query for the department's groups with no name filter.
		ArrayList<Map<String,Object>> mData = getmData(null);
		SimpleAdapter adapter = new SimpleAdapter(
				this, mData, android.R.layout.simple_list_item_1,
				new String[] {"key", "value" }, new int[] { android.R.id.text2,android.R.id.text1 });	
		lvView = (ListView) this.findViewById(R.id.contacts_lvcontacts);
		lvView.setAdapter(adapter);
		lvView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// The rows are HashMaps holding only String values, so the unchecked cast
					// reads them as String maps.
					HashMap<String ,String> map = (HashMap<String, String>) lvView.getItemAtPosition(position); 
					String key = map.get("key");
					String value = map.get("value");
					Intent intent = new Intent();
					intent.setClass(MessageContactsDeptActivity.this, MessageContactsBranchActivity.class);
					Bundle bundle=new Bundle(); 
					bundle.putString("BranchID", key);
					bundle.putString("BranchName", value);
					// The department id and name are passed on with the branch so the next screen
					// receives both.
					bundle.putString("DeptID", DeptID);
					bundle.putString("DeptName", DeptName);
					intent.putExtras(bundle);
					MessageContactsDeptActivity.this.startActivity(intent);
					finish();
			}
		});
	}
	/**
	 * One list object is reused; getmData clears it and refills it on each call.
	 */
	ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();	
	private ArrayList<Map<String, Object>> getmData(String searchStr) {
		DBManager db = DBManager.getInstance();
		DBPGroup dbPGroup = new DBPGroup();
		List<PGroup> GMlist = new ArrayList<PGroup>();
		try {
			db.openDatabase();
			// DeptID is parsed as a long, so "12" queries parent id 12. A parse or database error
			// is caught, GMlist stays empty, and the list shows no rows.
			GMlist = dbPGroup.getListByPid(Long.parseLong(DeptID), searchStr, db);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The database is closed in finally, so it is closed on both success and failure.
			db.closeDB();
		}
		mData.clear();
		for (int i = 0; i < GMlist.size(); i++) {
			PGroup m1 = GMlist.get(i);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("key", m1.getGroupCode());
			map.put("value", m1.getGroupName());
			mData.add(map);
		}
		return mData;
	}
}
