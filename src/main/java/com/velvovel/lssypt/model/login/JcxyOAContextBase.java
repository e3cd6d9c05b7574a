/*
 * Application context that sets a default connection host and image folder at startup, starts
 * JPush, and drives the VPN client from connection-state codes. connectionChangeHandler takes the
 * same codes the connection service sends and rereads the stored VPN credentials each time. It
 * then either calls showMainUnconnect or starts VPN init or login. vpnCallback moves on from a
 * successful init to login with those credentials, and calls showMainUnconnect(false, false) after
 * a login with auth type 17. unLoginHandler shows a notice and the login dialog when it receives
 * code 1.
 */
package com.velvovel.lssypt.model.login;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cc.welnoro.deptoa.DeptAppContext;
import cc.welnoro.moa.AppConfig;
import cc.welnoro.moa.common.CyptoUtils;
import cc.welnoro.moa.common.StringUtils;
import cc.welnoro.moa.common.VpnUtils;

import cn.jpush.android.api.JPushInterface;

import com.velvovel.lssypt.R;
import com.sangfor.vpn.IVpnDelegate;

import java.io.File;

public class JcxyOAContextBase extends DeptAppContext implements
		IVpnDelegate {
	private static final String TAG = JcxyOAContextBase.class.getSimpleName();

	private String username;
	private String password;
	private Handler unLoginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 当用户尚未登录时
			if (msg.what == 1) {
				// 弹出Toast消息
				WorkBenchUIHelper.ToastMessage(JcxyOAContextBase.this,
						getString(R.string.msg_login_lost));

				// 跳转到登录页面
				WorkBenchUIHelper.showLoginDialog(JcxyOAContextBase.this);
			}
		};
	};

	@Override
	protected void initProperty() {
		curAppID = 1;
		// 关闭 JPush 调试日志
		JPushInterface.setDebugMode(false);
		// 初始化 JPush
		JPushInterface.init(this);

		// The stored value wins; the default is used only when none is stored, and it is written
		// back so later starts read it.
		connectHost = getProperty("connect_host");
		if (StringUtils.isEmpty(connectHost)) {
			connectHost = "203.0.113.10:50057";
			setProperty("connect_host", connectHost);
		}
		saveImagePath = getProperty("save_image_path");
		if (StringUtils.isEmpty(saveImagePath)) {
			// The stored path and the in-memory field both get a "jcxyOA" subfolder, so the two
			// match from the first start.
			setProperty("save_image_path",
					AppConfig.DEFAULT_SAVE_IMAGE_PATH + "jcxyOA"
							+ File.separator);
			saveImagePath = AppConfig.DEFAULT_SAVE_IMAGE_PATH + "jcxyOA"
					+ File.separator;
		}
	}

	@Override
	public Handler getUnLoginHandler() {
		return unLoginHandler;
	}

	private Handler connectionChangeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Credentials are reread before the code is checked. This means the login that
			// vpnCallback starts after init uses the values loaded by the most recent message.
			username = getProperty("vpn.username");
			password = CyptoUtils.decode("welnoroApp",
					getProperty("vpn.password"));

			if (msg.what == VpnUtils.HANDLER_CODE_UNCONNECT) {
				WorkBenchUIHelper.showMainUnconnect(true, false);
			} else if (msg.what == VpnUtils.HANDLER_CODE_CONNECT) {
				WorkBenchUIHelper.showMainUnconnect(false, false);
			} else if (msg.what == VpnUtils.HANDLER_CODE_NEEDVPN) {
				WorkBenchUIHelper.showMainUnconnect(true, true);
			} else if (msg.what == VpnUtils.HANDLER_CODE_VPNINIT) {
				VpnUtils.initVpn(JcxyOAContextBase.this, JcxyOAContextBase.this);
			} else if (msg.what == VpnUtils.HANDLER_CODE_VPNLOGIN) {
				VpnUtils.doVpnLogin(1, username, password);
			}
		}
	};

	public Handler getConnectionChangeHandler() {
		return connectionChangeHandler;
	}

	@Override
	public void vpnCallback(int vpnResult, int authType) {
		switch (vpnResult) {
		case 1: {
			// 初始化成功，调用登录
			VpnUtils.doVpnLogin(1, username, password);
			break;
		}
		case 2: {
			// 登陆成功
			if (authType == 17) {
				Log.i(TAG, "welcom to sangfor sslvpn!");
				WorkBenchUIHelper.showMainUnconnect(false, false);
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void vpnRndCodeCallback(byte[] rndCode) {
	}
}
