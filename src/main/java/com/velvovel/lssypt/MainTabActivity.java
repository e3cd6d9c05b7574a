/*
 * Runs the app's main screen as a bottom tab bar. The four tab containers, icons, labels and
 * titles sit in parallel maps under the keys "home", "message", "contacts" and "settings".
 * clickBtn swaps the chosen tab's fragment into realtabcontent, sets the action bar title and
 * logo, and then selectFragment highlights that tab. The "message" tab has no fragment: tapping it
 * opens the chat activity and finishes this one. Each onResume checks whether the chat session was
 * taken over by another client and refreshes the unread badge drawn over the message tab.
 */
package com.velvovel.lssypt;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cc.welnoro.moa.widget.BadgeView;

import io.rong.imkit.DemoRongActivity;
import io.rong.imkit.RongIM;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 功能：主页面，tab控制器
 * 
 */
@SuppressWarnings("unused")
@SuppressLint("NewApi") @TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MainTabActivity extends FragmentActivity implements OnClickListener {
	/**
	 * Fragments
	 */
	private Map<String, Fragment> fragments = new HashMap<String, Fragment>();
	/**
	 * Fragment容器
	 */
	private Map<String, FrameLayout> frameLayouts = new HashMap<String, FrameLayout>();

	/**
	 * The icon and label maps use the same four keys, so selectFragment can mark exactly one tab
	 * as selected.
	 */
	private Map<String, ImageView> imageViews = new HashMap<String, ImageView>();
	private Map<String, TextView> textViews = new HashMap<String, TextView>();
	/**
	 * The title and logo maps feed the action bar in clickBtn; logos has entries only for home,
	 * contacts and settings.
	 */
	private Map<String, String> titles = new HashMap<String, String>();
	private Map<String, Integer> logos = new HashMap<String, Integer>();

	private ActionBar actionBar;
	/**
	 * 菜单对话框
	 */
	private Dialog mDialog;
	/**
	 * Badge over the message tab that shows the total unread count; it is created at the end of
	 * initView, which runs before the first onResume reads it.
	 */
	private BadgeView bgv;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up the tab views by id.
		setContentView(R.layout.main_tab_layout);
		initView();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// If another device took over the session, a dialog asks the user to confirm; confirming
		// disconnects, logs out, wipes the "config" preferences, clears the current user and opens
		// the login page.
		if (RongIM.getInstance().getCurrentConnectionStatus() == RongIM.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT){
			AlertDialog.Builder builder=new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("用户账户在其他设备登录，本机将推出登录！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Disconnecting is wrapped so that a failure there still lets the
							// local logout steps run.
							try{
								RongIM.getInstance().disconnect();
							}catch (Exception e){
								e.printStackTrace();
							}
							
							((AppJcxy) getApplicationContext()).Logout();
							SharedPreferences sp = getSharedPreferences("config",
							        MODE_PRIVATE);
							Editor editor = sp.edit();
							// clear removes every key in the "config" file; commit writes
							// synchronously, so the data is gone before the login page starts.
							editor.clear();
							editor.commit();
							AppJcxy.PUSER=null;
							Intent intent = new Intent(MainTabActivity.this,
							        AppLoginActivity.class);// 完成页转到登录页
							startActivity(intent);
							MainTabActivity.this.finish();// 最后记得finish置空此页
						}
					});
			builder.show();
			
		}
		// Recomputed on every resume so the count is current after returning from chat; with 3
		// unread messages the badge reads "3", and with 0 it is hidden.
		int count=RongIM.getInstance().getTotalUnreadCount();
		if(count>0){
			bgv.setText(count+"");
			bgv.show();
		}else{
			bgv.hide();
		}
		
	}
	
	private void initView() {
		// The action bar is kept in a field for clickBtn; it is non-null only when the theme
		// provides an action bar.
		actionBar = super.getActionBar();
		actionBar.setBackgroundDrawable(getBaseContext().getResources()
				.getDrawable(R.drawable.MessageActionBar));
		// One fragment instance is created per key and reused on every tab switch; "message" has
		// no entry.
		fragments.put("home", new HomeFragment());// 首页
		fragments.put("contacts", new FindInfoFragment());// 查询
		fragments.put("settings", new SettingsFragment());// 设置

		frameLayouts.put("home", (FrameLayout) findViewById(R.id.layout_home));
		frameLayouts.put("message",
				(FrameLayout) findViewById(R.id.layout_message));
		frameLayouts.put("contacts",
				(FrameLayout) findViewById(R.id.layout_contacts));
		frameLayouts.put("settings",
				(FrameLayout) findViewById(R.id.layout_settings));

		imageViews.put("home", (ImageView) findViewById(R.id.image_home));
		imageViews.put("message", (ImageView) findViewById(R.id.image_message));
		imageViews.put("contacts", (ImageView) findViewById(R.id.image_contacts));
		imageViews .put("settings", (ImageView) findViewById(R.id.image_settings));

		textViews.put("home", (TextView) findViewById(R.id.txt_home));
		textViews.put("message", (TextView) findViewById(R.id.txt_message));
		textViews.put("contacts", (TextView) findViewById(R.id.txt_contacts));
		textViews.put("settings", (TextView) findViewById(R.id.txt_settings));

		titles.put("home", "首页");
		titles.put("message", "咨询");
		titles.put("contacts", "查询");
		titles.put("settings", "设置");
		logos.put("home", R.drawable.icon_home_top);
		logos.put("contacts", R.drawable.icon_search_nor);
		logos.put("settings", R.drawable.icon_software_top);

		// Every container gets this activity as its click listener, and onClick dispatches on the
		// view id.
		Set<String> frames = frameLayouts.keySet();
		Iterator<String> frameitr = frames.iterator();
		while (frameitr.hasNext()) {
			String key = frameitr.next();
			frameLayouts.get(key).setOnClickListener(this);
		}

		// The starting tab comes from the "tab_index" extra when present, for example "settings";
		// otherwise home is shown.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("tab_index")) {
			clickBtn(bundle.getString("tab_index"));
		} else {
			clickBtn("home");
		}
		// The badge is attached to the message container after the first tab has been selected.
		bgv=new BadgeView(this, frameLayouts.get("message"));
		bgv.setIncludeFontPadding(false);
		bgv.setGravity(Gravity.RIGHT | Gravity.TOP);
		bgv.setTextColor(Color.WHITE);
		bgv.setBackgroundResource(R.drawable.widget_count_bg);
		bgv.setTextSize(12);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_home:// 首页
			clickBtn("home");
			break;
		case R.id.layout_message:// 咨询
			// This branch leaves the activity instead of selecting a tab, so no fragment or
			// highlight changes here.
			Intent intent = new Intent();
			intent.setClass(MainTabActivity.this, DemoRongActivity.class);// 跳转到融云会话页面
			startActivity(intent);
			this.finish();
			break;
		case R.id.layout_contacts:// 查询页
			clickBtn("contacts");
			break;
		case R.id.layout_settings:// 设置页
			clickBtn("settings");
			break;

		default:
			break;
		}
	}

	public void clickBtn(String key) {
		actionBar.setTitle(titles.get(key));
		actionBar.setLogo(logos.get(key));
		// Because the map always returns the same instance, comparing by identity with the
		// fragment now in realtabcontent tells whether this tab is already showing.
		Fragment fragment = fragments.get(key);
		FragmentManager frgManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = frgManager.beginTransaction();
		// r7 removes a fragment that replaces itself
		if (fragment != frgManager.findFragmentById(R.id.realtabcontent)) {
			fragmentTransaction.replace(R.id.realtabcontent, fragment);
		}
		// The commit runs even when nothing was replaced, leaving an empty transaction.
		fragmentTransaction.commit();
		selectFragment(key);
	}

	/**
	 * Walks the icons and the labels separately, selecting the view whose key equals selectedkey
	 * and deselecting the rest; a key not in the maps deselects every tab.
	 */
	private void selectFragment(String selectedkey) {
		Set<String> imageKeys = imageViews.keySet();
		Set<String> textKeys = textViews.keySet();

		Iterator<String> imageKeyitr = imageKeys.iterator();
		Iterator<String> textKeyitr = textKeys.iterator();

		while (imageKeyitr.hasNext()) {
			String key = imageKeyitr.next();
			if (key.equals(selectedkey)) {
				imageViews.get(key).setSelected(true);
			} else {
				imageViews.get(key).setSelected(false);
			}
		}

		while (textKeyitr.hasNext()) {
			String key = textKeyitr.next();
			if (key.equals(selectedkey)) {
				textViews.get(key).setSelected(true);
			} else {
				textViews.get(key).setSelected(false);
			}
		}
	}
	@Override
	public void onBackPressed() {
		// Back from any other tab returns to home; only on home does it ask whether to leave the
		// app.
		if(!imageViews.get("home").isSelected()){
			clickBtn("home");
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(MainTabActivity.this);
			builder.setTitle("提醒");
			builder.setMessage("您确定要退出应用吗？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming sends the whole task to the background with moveTaskToBack
					// instead of finishing the activity.
					dialog.dismiss();
					//将应用退到后台
					moveTaskToBack(true);
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			// The built dialog is kept in mDialog.
			mDialog = builder.create();
			mDialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when the finished activity returned no intent, so the same home fallback as
		// in initView applies.
		Bundle bundle = data != null ? data.getExtras() : null;
		if (bundle != null && bundle.containsKey("tab_index")) {
			clickBtn(bundle.getString("tab_index"));
		} else {
			clickBtn("home");
		}
	}
	
	
}
