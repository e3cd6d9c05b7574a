/*
 * On any broadcast it scans the running services and starts the push service or the RongIM service
 * if either is missing. Then it checks whether AppJcxy.rongIMOnDevice is set and RongIM reports
 * that another client kicked this one offline. If so, it shows a system-level alert. Confirming
 * the alert disconnects RongIM, logs out through the application object, clears the "config"
 * preferences, drops the static user and opens the login activity. The flag is cleared as soon as
 * the dialog is shown, so later broadcasts skip the dialog until something sets the flag true
 * again.
 */
package com.velvovel.lssypt.receiver;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.WindowManager;

import com.velvovel.lssypt.AppJcxy;
import com.velvovel.lssypt.AppLoginActivity;

import io.rong.imkit.RongIM;
import io.rong.imkit.RongIM.ConnectionStatusListener;
import io.rong.imkit.service.RongIMService;
import io.rong.imlib.push.PushService;

public class PushBroadcastReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(final Context context, Intent intent) {
		Log.i("broadcast", "zheshiguangbo");
		
		boolean isServiceRunning = false;
		boolean isServiceRunning2 = false;
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);   
		     
		// Integer.MAX_VALUE asks for every running service. Entries are matched by full class
		// name, so each flag ends true if any entry matches.
		for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {   
		    if ("io.rong.imlib.push.PushService".equals(service.service.getClassName())) {   
		        isServiceRunning = true;   
		    }
		    if ("io.rong.imkit.service.RongIMService".equals(service.service.getClassName())) {   
		        isServiceRunning2 = true;   
		    }
		}   
		if (!isServiceRunning) {  
		    Intent i = new Intent();   
		    i.setClass(context, PushService.class);   
		    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
		    context.startService(i);
		}
		
		if (!isServiceRunning2) {   
		    Intent i = new Intent();  
		    i.setClass(context, RongIMService.class);   
		    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
		    context.startService(i);
		}
		
		if(AppJcxy.rongIMOnDevice&&RongIM.getInstance().getCurrentConnectionStatus()==ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT){
			AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage("用户账户在其他设备登录，本机将推出登录！")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface diag,
									int which) {
								// A failed disconnect is only printed, so the logout, preference
								// clearing and login screen below still run.
								try {
									RongIM.getInstance().disconnect();
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								((AppJcxy)context.getApplicationContext()).Logout();
								SharedPreferences sp = context.getSharedPreferences("config",
										context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								// clear() removes every key in the "config" file, not only the
								// login entries, and commit() writes the change before returning.
								editor.clear();
								editor.commit();
								AppJcxy.PUSER=null;

								Intent intent=new Intent(context,AppLoginActivity.class);
								// The context here belongs to a receiver, not an activity, so
								// starting an activity from it needs FLAG_ACTIVITY_NEW_TASK.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
							}
						});

				AlertDialog dia = builder.create();
				// A TYPE_SYSTEM_ALERT window lets the dialog appear without any activity window
				// behind it. This window type needs the system alert window permission.
				dia.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				dia.show();
				AppJcxy.rongIMOnDevice=false;
		}
	}

}
