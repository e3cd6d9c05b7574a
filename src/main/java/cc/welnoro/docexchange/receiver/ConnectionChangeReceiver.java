/*
 * Reacts to connectivity broadcasts by probing the server and, if the probe fails, starting or
 * logging in to the VPN according to its status and the stored auto-login setting. onReceive
 * stores the credentials in fields, and vpnCallback later logs in with those same fields.
 */
package cc.welnoro.docexchange.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cc.welnoro.docexchange.DocExchangeAppContext;
import cc.welnoro.docexchange.api.DocExchangeApiClient;
import cc.welnoro.docexchange.common.DocExchangeUIHelper;
import cc.welnoro.moa.AppException;
import cc.welnoro.moa.common.CyptoUtils;
import cc.welnoro.moa.common.NetworkUtils;
import cc.welnoro.moa.common.StringUtils;
import cc.welnoro.moa.common.VpnUtils;

import com.sangfor.vpn.IVpnDelegate;

public class ConnectionChangeReceiver extends BroadcastReceiver implements IVpnDelegate {

	private static final String TAG = ConnectionChangeReceiver.class.getSimpleName();
	private DocExchangeAppContext appContext;
	private String username;
	private String password;
	private Boolean isAutoLogin;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (!NetworkUtils.isNetworkConnected(context)) {
			DocExchangeUIHelper.showMainUnconnect(true, false);
		} else {
			// Credentials are reloaded from app properties on every connected broadcast, so the
			// later vpnCallback uses the values current here.
			appContext = (DocExchangeAppContext) context.getApplicationContext();
			username = appContext.getProperty("vpn.username");
			password = CyptoUtils.decode("welnoroApp", appContext.getProperty("vpn.password")); 
			isAutoLogin = StringUtils.toBool(appContext.getProperty("vpn.isAutoLogin")); 
			
			try {
				// A successful probe clears the unconnected state; an AppException falls through
				// to the VPN handling below.
				DocExchangeApiClient.checkConnection(appContext);
				DocExchangeUIHelper.showMainUnconnect(false, false);
			} catch (AppException e) {
				e.printStackTrace();
				// 判断VPN是否启动，未启动先初始化，已启动直接登录
				if (VpnUtils.getVpnStatus() == 0) {
					if (isAutoLogin) {
						// This receiver is passed as the delegate, so the login after
						// initialisation happens in vpnCallback.
						VpnUtils.initVpn(context, ConnectionChangeReceiver.this);
					} else {
						DocExchangeUIHelper.showMainUnconnect(true, true);
					}
				} else if (VpnUtils.getVpnStatus() == 2) {
					if (isAutoLogin) {
						VpnUtils.doVpnLogin(1, username, password);
					} else {
						DocExchangeUIHelper.showMainUnconnect(true, true);
					}
				} else if (VpnUtils.getVpnStatus() == 5) {
					DocExchangeUIHelper.showMainUnconnect(false, false);
				}
			}
		}
	}

	@Override
	public void vpnCallback(int vpnResult, int authType) {
		switch (vpnResult) {
		// Uses the username and password fields set by onReceive.
		case 1:
			// 初始化完成后登录
			VpnUtils.doVpnLogin(1, username, password);
			break;
		
		case 2:
			// Only this result and auth type clear the unconnected state; other results leave the
			// UI unchanged.
			if (authType == 17) {
				Log.i(TAG, "welcom to sangfor sslvpn!");
				DocExchangeUIHelper.showMainUnconnect(false, false);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void vpnRndCodeCallback(byte[] arg0) {

	}
	
}
