package com.velvovel.lssypt;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.velvovel.lssypt.app.BaseActivity;

import io.rong.imkit.DemoRongActivity;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageDiscussionActivity extends BaseActivity{

	ListView lvDiscussion;
	
	String targetId,targetTitle;
	Handler mHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pw_normal_listview);
		set_ListView_Adapter();
	}
	
	@SuppressWarnings("unchecked")
	private void set_ListView_Adapter(){
		ArrayList<Map<String,Object>> mData = new ArrayList<Map<String,Object>>();
		List<RongIMClient.Conversation> list = RongIM.getInstance().getConversationList();
		// The counter grows only for discussion conversations, so two discussions titled "讨论组"
		// appear as "讨论组1" and "讨论组2".
		int i = 0;
		for(RongIMClient.Conversation gc : list){
			if(gc.getConversationType() == RongIMClient.ConversationType.DISCUSSION){
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("key", gc.getTargetId());
				map.put("value", gc.getConversationTitle()+(++i));		
				mData.add(map);
			}
		}		
		SimpleAdapter adapter = new SimpleAdapter(
				this, mData, android.R.layout.simple_list_item_1,
				new String[] {"key", "value" }, new int[] { android.R.id.text2,android.R.id.text1 });	
		// The handler is created before the click listener can post to it.
		mHandler = new Handler();
		lvDiscussion = (ListView) this.findViewById(R.id.pw_lv_normal);
		lvDiscussion.setAdapter(adapter);
		lvDiscussion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					HashMap<String ,String> map = (HashMap<String, String>) lvDiscussion.getItemAtPosition(position);
					targetId = map.get("key");
					targetTitle = map.get("value");
		            mHandler.post(new Runnable() {public void run() {  
		            // The target id goes into the URI query. The opened conversation screen is
		            // chosen by intent resolution, not by a named class.
		            Uri uri = Uri.parse("rong://com.velvovel.lssypt/conversation/discussion?targetId=" + targetId);
		           MessageDiscussionActivity.this.startActivity(new Intent("android.intent.action.VIEW", uri));
		            }});
			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up navigation starts DemoRongActivity but does not finish this activity.
			Intent intent = new Intent();
			intent.setClass(MessageDiscussionActivity.this, DemoRongActivity.class);
			startActivity(intent);			
			return true;
		default:
			return false;
		}
	}
}
