/*
 * Checks a drawn gesture against the pattern saved under "pwd" in the private "config"
 * preferences. The view reports whether the gesture matched. On a match the user goes to
 * ChangeGestureLockActivity if the intent carried isForChange=true, and to AppInitActivity
 * otherwise; with no saved pattern, the user is sent to the setup screen instead. The activity
 * registers itself with AppManager on create and asks it to finish the activity on destroy.
 */
package com.velvovel.lssypt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cc.welnoro.moa.AppManager;

import com.velvovel.widget.gesturelock.GestureLockView;

public class GestureLockActivity extends Activity {

	GestureLockView gv;
	private TextView lockTip;
	String pwd = null;
	boolean isForChange = false;
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this call comes ahead of
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesture_lock);
		SharedPreferences sp = getSharedPreferences("config",
				Context.MODE_PRIVATE);
		gv = (GestureLockView)findViewById(R.id.gv);
		lockTip = (TextView)findViewById(R.id.lock_tip);
		
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null){
			if(bundle.containsKey("isForChange")){
				this.isForChange = bundle.getBoolean("isForChange");
			}
		}

		// The prompt is shown only when verifying before a pattern change.
		if(isForChange){
			lockTip.setText("请先认证");
			lockTip.setVisibility(View.VISIBLE);
		}else{
			lockTip.setVisibility(View.INVISIBLE);
		}
		
		if(sp!=null){
			pwd = sp.getString("pwd", null);
		}
		gv.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {

			@Override
			public void OnGestureFinish(boolean success) {
				// With no saved pattern, any gesture, matched or not, opens setup and closes this
				// screen.
				if(pwd==null){
					Toast.makeText(GestureLockActivity.this, "未检测到密码，请先设置", Toast.LENGTH_SHORT).show();					
					Intent intent =new Intent();				
					intent.setClass(GestureLockActivity.this, ChangeGestureLockActivity.class);                    
					startActivity(intent);
					finish();
				}else{
					if(success){
						Toast.makeText(GestureLockActivity.this, "验证成功！", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						if (isForChange) {
							intent.setClass(GestureLockActivity.this, ChangeGestureLockActivity.class);
						} else {
							intent.setClass(GestureLockActivity.this, AppInitActivity.class);
						}
						startActivity(intent);
						finish();
					}else{
						// A wrong gesture only shows a toast; the screen stays open for another
						// try.
						Toast.makeText(GestureLockActivity.this, "验证失败！", Toast.LENGTH_SHORT).show();
					}
				}
			}
			
			@Override
			public void OnSettingFinish(String pwd) {
				
			}
		});	
		AppManager.getAppManager().addActivity(this);
	}
	/**
	 * Reloads the pattern on every resume, including right after onCreate, so a pattern saved on
	 * another screen becomes the view's key when the user returns.
	 */
	protected void onResume() {
		SharedPreferences sp = getSharedPreferences("config",
				Context.MODE_PRIVATE);
		gv = (GestureLockView)findViewById(R.id.gv);
		if(sp!=null){
			pwd = sp.getString("pwd", null);
		}
		gv.setKey(pwd);
		super.onResume();
	}
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
	
	
}
