/*
 * Shows a fixed three-row menu for starting a chat and opens the activity for the tapped row.
 * ListContacts is public static state, so it lasts for the whole process and is shared by every
 * screen that uses it.
 */
package com.velvovel.lssypt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velvovel.lssypt.app.BaseActivity;

import java.util.ArrayList;

/**
 * 发起聊天菜单：选择联系人（单聊/讨论组）、我的群组、我的讨论组；选人页面返回到此页
 */
public class MessageMenuActivity extends BaseActivity {

	/** 选人页面已勾选的联系人（userCode） */
	public static ArrayList<String> ListContacts = new ArrayList<String>();

	/**
	 * MENU and TARGETS are parallel arrays indexed by the row position, so they must keep the same
	 * length and order; for example, row 1 opens MessageGroupActivity.
	 */
	private static final String[] MENU = {"选择联系人", "我的群组", "我的讨论组"};
	private static final Class<?>[] TARGETS = {MessageContactsActivity.class, MessageGroupActivity.class,
			MessageDiscussionActivity.class};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pw_normal_listview);
		setTitle("发起聊天");
		ListView lvMenu = (ListView) findViewById(R.id.pw_lv_normal);
		lvMenu.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, MENU));
		lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(MessageMenuActivity.this, TARGETS[position]);
				startActivity(intent);
			}
		});
	}
}
