/*
 * Handles each intent on a worker thread, works out the network and VPN state, and reports it as
 * one code sent through the Messenger the intent carries. With no network it reports the
 * unconnected code. Otherwise a successful server connection check reports connected. A failed
 * check picks a code from the current VPN status and the stored auto-login setting, either
 * starting VPN steps or asking for VPN.
 */
package com.velvovel.lssypt.model.login;

import android.app.IntentService;
import android.content.Intent;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import cc.welnoro.moa.AppException;
import cc.welnoro.moa.common.NetworkUtils;
import cc.welnoro.moa.common.StringUtils;
import cc.welnoro.moa.common.VpnUtils;

import com.velvovel.lssypt.AppJcxy;
import com.velvovel.lssypt.api.JcxyApiClient;

public class ConnectionChangeIntentService extends IntentService {

	private AppJcxy appContext;

	public ConnectionChangeIntentService() {
		super("网络切换状态监听服务");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The sender must put a Messenger under the key "Messenger", since it is the only way a
		// result goes back.
		Messenger messenger = (Messenger) intent.getExtras().get("Messenger");
		intent.removeExtra("Messenger");

		if (!NetworkUtils.isNetworkConnected(this)) {
			sendMsgToHandler(messenger, VpnUtils.HANDLER_CODE_UNCONNECT);
		} else {
			appContext = (AppJcxy) getApplicationContext();
			// This flag decides, when the server is unreachable, between sending the automatic VPN
			// init or login codes and sending the code that asks for VPN.
			Boolean isAutoLogin = StringUtils.toBool(appContext
					.getProperty("vpn.isAutoLogin"));
			try {
				JcxyApiClient.checkConnection(appContext);
				sendMsgToHandler(messenger, VpnUtils.HANDLER_CODE_CONNECT);
			} catch (AppException e) {
				// The VPN status is read again for each test. If it matches none of the three
				// values tested, no message is sent for this intent.
				e.printStackTrace();
				// server unreachable: decide by the current VPN status
				if (VpnUtils.getVpnStatus() == 0) {
					if (isAutoLogin) {
						sendMsgToHandler(messenger, VpnUtils.HANDLER_CODE_VPNINIT);
					} else {
						sendMsgToHandler(messenger, VpnUtils.HANDLER_CODE_NEEDVPN);
					}
				} else if (VpnUtils.getVpnStatus() == 2) {
					if (isAutoLogin) {
						sendMsgToHandler(messenger, VpnUtils.HANDLER_CODE_VPNLOGIN);
					} else {
						sendMsgToHandler(messenger, VpnUtils.HANDLER_CODE_NEEDVPN);
					}

				} else if (VpnUtils.getVpnStatus() == 5) {
					sendMsgToHandler(messenger, VpnUtils.HANDLER_CODE_CONNECT);
				}
			}
		}
	}

	/**
	 * Sends a fresh Message carrying only the code in what; a failed send is printed and dropped.
	 */
	private void sendMsgToHandler(Messenger messenger, int code) {
		Message msg = new Message();
		try {
			msg.what = code;
			messenger.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v("ConnectionChangeService", "on destroy");
	}
}
