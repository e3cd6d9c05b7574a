/*
 * Sets a gesture password by drawing it twice. The first drawing is kept in first. A matching
 * second drawing is stored in pwd and enables the confirm button; a mismatch clears both and
 * starts over. Confirming writes pwd under key "pwd" in the private "config" preferences. When
 * isLogin is true, it then continues to AppInitActivity.
 */
package com.velvovel.lssypt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.velvovel.widget.gesturelock.GestureLockView;

/**
 * 设置（修改）手势密码：绘制两次一致后确定，保存到 config/pwd；登录流程中（isLogin）设置完进入初始化
 */
public class ChangeGestureLockActivity extends Activity {

	private TextView textTip;
	private Button btnConfirm;
	private String first;
	private String pwd;
	private boolean isLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_gesture_lock);
		isLogin = getIntent().getBooleanExtra("isLogin", false);
		textTip = (TextView) findViewById(R.id.text_tip);
		btnConfirm = (Button) findViewById(R.id.btnConfirm);
		btnConfirm.setEnabled(false);
		GestureLockView gv = (GestureLockView) findViewById(R.id.changeGv);
		gv.setKey(null);
		gv.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
			@Override
			public void OnSettingFinish(String drawn) {
				if (first == null) {
					first = drawn;
					textTip.setText("请再次绘制手势密码");
				} else if (first.equals(drawn)) {
					pwd = drawn;
					textTip.setText("两次绘制一致，请点击确定");
					btnConfirm.setEnabled(true);
				} else {
					// Clearing pwd and disabling the button keeps an earlier match from being
					// saved after a mismatch.
					first = null;
					pwd = null;
					btnConfirm.setEnabled(false);
					textTip.setText("两次绘制不一致，请重新绘制");
				}
			}

			@Override
			public void OnGestureFinish(boolean success) {
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
				// commit writes synchronously, so the value is stored before the next screen
				// starts.
				sp.edit().putString("pwd", pwd).commit();
				Toast.makeText(ChangeGestureLockActivity.this, "手势密码设置成功", Toast.LENGTH_SHORT).show();
				if (isLogin) {
					startActivity(new Intent(ChangeGestureLockActivity.this, AppInitActivity.class));
				}
				finish();
			}
		});
	}
}
