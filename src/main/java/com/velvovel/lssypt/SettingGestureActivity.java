/*
 * Shows a switch that turns gesture unlock on or off, plus a row for changing the gesture. Each
 * switch change is written to AppJcxy.PUSER and saved as GESTURE_ENABLE in the private "userInfo"
 * preferences. The change row is visible only while the switch is on and opens GestureLockActivity
 * with isForChange set to true.
 */
package com.velvovel.lssypt;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.velvovel.lssypt.app.BaseActivity;

public class SettingGestureActivity extends BaseActivity {

	private Switch switch_gesture;
	private LinearLayout modify_gesture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_gesture);
		switch_gesture = (Switch) findViewById(R.id.switch_gesture);
		modify_gesture = (LinearLayout)findViewById(R.id.l_modify_gesture);
		switch_gesture.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {				
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				SharedPreferences sp = getSharedPreferences("userInfo",Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				if (isChecked) {
					// Setting the switch to the value it already has does not fire the listener
					// again, because CompoundButton reports only real changes.
					switch_gesture.setChecked(true);
					modify_gesture.setVisibility(View.VISIBLE);
					AppJcxy.PUSER.setGestureEnabled(true);
				} else {
					switch_gesture.setChecked(false);
					// INVISIBLE hides the row but keeps its space in the layout.
					modify_gesture.setVisibility(View.INVISIBLE);
					AppJcxy.PUSER.setGestureEnabled(false);
				}
				editor.putBoolean("GESTURE_ENABLE", isChecked);
				// commit writes the preference synchronously before the listener returns.
				editor.commit();
			}
		});
		modify_gesture.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putBoolean("isForChange", true);			
				intent.putExtras(bundle);
				intent.setClass(SettingGestureActivity.this, GestureLockActivity.class);
				SettingGestureActivity.this.startActivity(intent);
			}
		});
		// The starting state is applied after the listener is attached. When gestures are enabled,
		// moving the switch from off to on fires the listener once, which writes true to PUSER and
		// the preferences again.
		if (AppJcxy.PUSER.isGestureEnabled()) {
			switch_gesture.setChecked(true);
			modify_gesture.setVisibility(View.VISIBLE);
		} else {
			switch_gesture.setChecked(false);
			modify_gesture.setVisibility(View.INVISIBLE);
		}
	}
}
