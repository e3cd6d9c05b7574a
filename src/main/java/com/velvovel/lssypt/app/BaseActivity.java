/*
 * Base for ordinary screens: onCreate gives the action bar the shared background and an up arrow,
 * and tapping that arrow finishes the activity. Screens without an action bar skip the styling.
 */
package com.velvovel.lssypt.app;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import com.velvovel.lssypt.R;

/**
 * 普通页面的基类：统一ActionBar背景，左上角返回按钮结束当前页面
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.MessageActionBar));
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		// Other menu items fall through to the platform's handling.
		return super.onOptionsItemSelected(item);
	}
}
