/*
 * Forwards each broadcast it receives to ConnectionChangeIntentService. It attaches a Messenger
 * that wraps the application's connection-change handler, so the service can post results back to
 * that handler.
 */
package com.velvovel.lssypt.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Messenger;

import com.velvovel.lssypt.AppJcxy;
import com.velvovel.lssypt.model.login.ConnectionChangeIntentService;

public class ConnectionChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent cIntent = new Intent(context, ConnectionChangeIntentService.class);
		cIntent.putExtra("Messenger",new Messenger(((AppJcxy)context.getApplicationContext()).getConnectionChangeHandler()));
		context.startService(cIntent);  
	}

}
