/*
 * Shows a one-row list holding the current user's group, taken from AppJcxy.PUSER, and starts a
 * RongIM group chat when that row is tapped.
 */
package com.velvovel.lssypt;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.velvovel.lssypt.app.BaseActivity;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MessageGroupActivity extends BaseActivity{

	ListView lvGroup;
	
	String targetId,targetTitle;
	Handler mHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pw_normal_listview);
		set_ListView_Adapter();
	}
	

	
	private void set_ListView_Adapter(){
		ArrayList<Map<String,Object>> mData = new ArrayList<Map<String,Object>>();
		// The list has exactly one entry, built from the user's group code and group name.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("key", AppJcxy.PUSER.getGroupCode());
		map.put("value", AppJcxy.PUSER.getGroupName());		
		mData.add(map);
		SimpleAdapter adapter = new SimpleAdapter(
				this, mData, android.R.layout.simple_list_item_1,
				new String[] {"key", "value" }, new int[] { android.R.id.text2,android.R.id.text1 });	
		mHandler = new Handler();
		lvGroup = (ListView) this.findViewById(R.id.pw_lv_normal);
		lvGroup.setAdapter(adapter);
		lvGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					HashMap<String ,String> map = (HashMap<String, String>) lvGroup.getItemAtPosition(position);
					// The chat id is the group code prefixed with "QZ", so code "1001" becomes
					// "QZ1001". The group name is used as the chat title.
					targetId = "QZ" + map.get("key");
					targetTitle = map.get("value");
		            // The chat is started through the handler created in set_ListView_Adapter, so
		            // it runs as a later main-thread message.
		            mHandler.post(new Runnable() {public void run() {  
		            	RongIM.getInstance().startGroupChat(MessageGroupActivity.this, targetId, targetTitle);
		            }});
			}
		});
	}
		
}
