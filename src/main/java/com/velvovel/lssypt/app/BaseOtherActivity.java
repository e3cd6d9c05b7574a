/*
 * Base for screens with their own title bar: onCreate only applies the shared action bar
 * background, when an action bar exists, and adds no up arrow.
 */
package com.velvovel.lssypt.app;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;

import com.velvovel.lssypt.R;

/**
 * 自定义ActionBar页面的基类（子类用setCustomView放入自己的标题栏）：只统一ActionBar背景
 */
public class BaseOtherActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.MessageActionBar));
		}
	}
}
