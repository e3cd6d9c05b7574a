/*
 * Startup screen. On create it reads the saved VPN settings, then a background thread probes the
 * network and posts a code to mHandler. That handler either calls redirectTo directly or first
 * brings up the VPN through VpnUtils, whose results come back in vpnCallback. redirectTo loads the
 * stored PUser and, when auto-login is set, re-verifies it on a second thread; the result handler
 * then opens the gesture-lock, init or login screen. onActivityResult resumes redirectTo after a
 * screen it launched closes, and checkUpdate with dealDB and copyDB forms a separate path for
 * updates and the database.
 */
package com.velvovel.lssypt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cc.welnoro.moa.AppException;
import cc.welnoro.moa.AppManager;
import cc.welnoro.moa.api.ApiClient;
import cc.welnoro.moa.bean.Result;
import cc.welnoro.moa.bean.Update;
import cc.welnoro.moa.common.CyptoUtils;
import cc.welnoro.moa.common.StringUtils;
import cc.welnoro.moa.common.UIHelper;
import cc.welnoro.moa.common.UpdateManager;
import cc.welnoro.moa.common.UrlsUtils;
import cc.welnoro.moa.common.VpnUtils;
import cc.welnoro.moa.ui.RegistDevice;

import com.velvovel.base.util.DBManager;
import com.velvovel.lssypt.api.JcxyApiClient;
import com.velvovel.lssypt.bean.PUser;
import com.velvovel.lssypt.model.login.WorkBenchUIHelper;
import com.sangfor.vpn.IVpnDelegate;
import com.sangfor.vpn.auth.SangforNbAuth;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

@SuppressLint("HandlerLeak")
public class JcxyAppStart extends Activity implements com.sangfor.vpn.IVpnDelegate {

	private static final String TAG = JcxyAppStart.class.getSimpleName();
	private AppJcxy appContext;
	private Dialog noticeDialog;
	private Handler mHandler;
	private TextView stepText;
	private View loginLoading;
	private AnimationDrawable loadingAnimation;
	private String username;
	private String password;
	private Boolean isAutoLogin;
	/**
	 * When false, a failed intranet probe skips the VPN and goes straight to redirectTo.
	 */
	private boolean vpnEnabled;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lifts StrictMode thread checks, so blocking work such as the version request in
		// checkUpdate can run on the main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().penaltyLog().build();
		StrictMode.setThreadPolicy(policy);

		View view = View.inflate(this, R.layout.start, null);
		setContentView(view);
		stepText = (TextView) findViewById(R.id.appstart_step_text);
		loginLoading = findViewById(R.id.appstart_loading);
		// The loading view's background must be an AnimationDrawable, or this cast throws.
		loadingAnimation = (AnimationDrawable) loginLoading.getBackground();
		loadingAnimation.start();

		appContext = (AppJcxy) getApplication();
		username = appContext.getProperty("vpn.username");
		// The password is saved encoded; it is decoded here with the same key that
		// JcxyLoginVPN.loginSuccess uses to encode it.
		password = CyptoUtils.decode("welnoroApp", appContext.getProperty("vpn.password"));
		isAutoLogin = StringUtils.toBool(appContext.getProperty("vpn.isAutoLogin"));
		vpnEnabled = StringUtils.toBool(appContext.getProperty("vpn_enabled"));

		// Runs on the main thread with the probe result: 0 when checkConnection succeeded, 1 when
		// the network is up but checkConnection threw, and -1 when there is no network; any other
		// value falls back to redirectTo.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0) {// 已连接内网
					redirectTo();
				} else if (msg.what == 1) {// 网络已连接
					if (vpnEnabled) {
						// 未连接到校园网，自动进行vpn登录
						if (isAutoLogin) {
							stepText.setText("正在初始化VPN");
							// 自动登录vpn
							if (VpnUtils.getVpnStatus() == 0) {// 未进行初始化
								VpnUtils.initVpn(JcxyAppStart.this, JcxyAppStart.this);
							} else if (VpnUtils.getVpnStatus() == 2) {// 已经初始化，未登录---开始登录
								VpnUtils.doVpnLogin(1, username, password);
							} else {
								// 已登录VPN或其他状态，直接进入
								redirectTo();
							}
						} else {
							// 弹出对话框
							stepText.setText("正在登陆VPN");
							// Without saved auto-login, control passes to the VPN login screen
							// instead of using the stored credentials.
							WorkBenchUIHelper.showDeptLoginVPN(JcxyAppStart.this, true);
						}
					} else {
						redirectTo();
					}
				} else if (msg.what == -1) {
					UIHelper.ToastMessage(JcxyAppStart.this, R.string.network_not_connected, 5000);
					// Flags offline mode and still continues to redirectTo.
					appContext.isOffline = true;
					redirectTo();
				} else {
					redirectTo();
				}
			}
		};

		// 异步检查网络环境
		new Thread() {
			// The probe runs off the main thread and reports only through mHandler, which does all
			// the UI work.
			public void run() {
				Message msg = new Message();
				if (appContext.isNetworkConnected()) {
					try {
						// An AppException here is read by the handler as intranet unreachable,
						// which leads to the VPN path.
						JcxyApiClient.checkConnection(appContext);
						msg.what = 0;
					} catch (AppException e) {
						Log.i(TAG, e.getMessage());
						msg.what = 1;
					}
				} else {
					msg.what = -1;
				}
				JcxyAppStart.this.mHandler.sendMessage(msg);
			}
		}.start();

		// Merges a cookie saved as separate name and value properties into the single cookie
		// property, so name sid with value abc becomes sid=abc, then drops the old per-field keys;
		// if either part is empty, nothing changes.
		String cookie = appContext.getProperty("cookie");
		if (StringUtils.isEmpty(cookie)) {// 如果cookie未保存
			String cookie_name = appContext.getProperty("cookie_name");
			String cookie_value = appContext.getProperty("cookie_value");
			if (!StringUtils.isEmpty(cookie_name) && !StringUtils.isEmpty(cookie_value)) {

				cookie = cookie_name + "=" + cookie_value;
				appContext.setProperty("cookie", cookie);
				appContext.removeProperty("cookie_domain", "cookie_name", "cookie_value", "cookie_version", "cookie_path");
			}
		}
	}

	/**
	 * 根据登录状态选择界面
	 */
	private void redirectTo() {
		

		// Reloads the saved login into the shared static PUSER on every call; the handler below
		// updates that same object.
		AppJcxy.PUSER = (PUser) appContext.getLoginInfo();
		// 处理自动登录验证的结果
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					PUser loginUser = (PUser) msg.obj;
					// Only the server-issued fields are copied onto the stored user, so locally
					// held values such as the gesture flag are kept, and then the merged user is
					// saved.
					AppJcxy.PUSER.setBearerToken(loginUser.getBearerToken());
					AppJcxy.PUSER.setGroupCode(loginUser.getGroupCode());
					AppJcxy.PUSER.setGroupName(loginUser.getGroupName());
					AppJcxy.PUSER.setLogin(true);
					AppJcxy.PUSER.setMobile(loginUser.getMobile());
					AppJcxy.PUSER.setOfficeTel(loginUser.getOfficeTel());
					AppJcxy.PUSER.setRongcloudToken(loginUser.getRongCloudToken());
					AppJcxy.PUSER.setRealName(loginUser.getRealName());
					AppJcxy.PUSER.setUserCode(loginUser.getUserCode());
					appContext.saveLoginInfo(AppJcxy.PUSER);
					Intent intent;
					// With gesture lock on, a saved pwd in the config preferences opens the lock
					// screen; with no saved pattern, the user is sent to set one with isLogin set
					// to true.
					if (AppJcxy.PUSER.isGestureEnabled()) {
						SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
						if (sp == null) {
							intent = new Intent(JcxyAppStart.this, ChangeGestureLockActivity.class);
							Bundle bundle = new Bundle();
							bundle.putBoolean("isLogin", true);
							intent.putExtras(bundle);
						} else {
							String pwd = sp.getString("pwd", null);
							if (pwd == null) {
								intent = new Intent(JcxyAppStart.this, ChangeGestureLockActivity.class);
								Bundle bundle = new Bundle();
								bundle.putBoolean("isLogin", true);
								intent.putExtras(bundle);
							} else {
								intent = new Intent(JcxyAppStart.this, GestureLockActivity.class);
							}
						}
					} else {
						intent = new Intent(JcxyAppStart.this, AppInitActivity.class);
					}
					JcxyAppStart.this.startActivity(intent);
					finish();
				} else if (msg.what == 0) {
					Result res = (Result) msg.obj;
					// Code -1001 opens device registration for result; request 9 in
					// onActivityResult calls redirectTo again once it closes.
					if (res.getCode() == -1001) {
						Intent regDevice = new Intent(JcxyAppStart.this, RegistDevice.class);
						regDevice.putExtra("Msg", res.getMessage());
						JcxyAppStart.this.startActivityForResult(regDevice, 9);
					} else {
						WorkBenchUIHelper.ToastMessage(JcxyAppStart.this, res.getMessage());
						// Any other failure shows the message and reruns redirectTo, which reloads
						// the login info after the worker thread's cleanLoginInfo call.
						redirectTo();
					}
				} else if (msg.what == -1) {
					// 有异常---弹出错误提示
					((AppException) msg.obj).makeToast(JcxyAppStart.this);
					// A verification error falls back to manual login and closes this screen.
					JcxyAppStart.this.startActivity(new Intent(JcxyAppStart.this, AppLoginActivity.class));
					finish();
				}
			};
		};
		// Without auto-login, the user goes straight to the login screen.
		if (AppJcxy.PUSER.isAutoLogin()) {
			new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						// Checks the saved user name and password with the server off the main
						// thread; an invalid Result clears the saved login before the message is
						// posted.
						PUser user = (PUser) appContext.loginVerify(AppJcxy.PUSER.getUserName(), AppJcxy.PUSER.getPwd());
						Result res = user.getValidate();
						if (res.OK()) {
							msg.what = 1;
							msg.obj = user;
						} else {
							appContext.cleanLoginInfo();
							msg.what = 0;
							msg.obj = res;
						}
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					handler.sendMessage(msg);
				}
			}.start();
		} else {
			Intent intent = new Intent(this, AppLoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Prepares the bundled database, then asks the server for the latest version. A higher
	 * versionCode shows the update dialog, while an equal or lower one, or missing info, continues
	 * to redirectTo. Nothing happens when isCheckUp is false or the request throws.
	 */
	private void checkUpdate() {
		// 在进行验证之前，先处理DB问题
		dealDB();

		if (appContext.isCheckUp()) {
			stepText.setText("正在检查更新");

			try {
				// 验证是否需要更新
				final Update mUpdate = ApiClient.checkVersion(appContext);
				if (mUpdate != null) {
					if (UpdateManager.getUpdateManager().getCurrentVersionCode(this) < mUpdate.getVersionCode()) {
						String apkUrl = mUpdate.getDownloadUrl();
						// The download link is built on the API host as Resource?Path= followed by
						// the returned download URL.
						apkUrl = UrlsUtils.getUrlApiHostByFlag(appContext, false) + "Resource?Path=" + apkUrl;
						final String updateMsg = mUpdate.getUpdateLog();

						showNoticeDialog(mUpdate, apkUrl, updateMsg);
					} else {
						// 进行登录检查
						redirectTo();
					}
				} else {
					UIHelper.ToastMessage(this, "无法获取版本更新信息");
					// 无法获取更新信息，则不更新
					redirectTo();
				}
			} catch (AppException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 第一次进入或数据库版本修改了，都要先将raw资源中的数据库复制到DB_PATH中。
	 */
	private void dealDB() {
		// DB文件路径
		String dbfile = DBManager.DB_PATH + "/" + "jcxy.db";

		// Records which app version the copied database file belongs to.
		SharedPreferences sp = getSharedPreferences("dbVersion", MODE_WORLD_READABLE);

		// 如果数据库已存在，则判断是否要修改
		if (new File(dbfile).exists()) {
			// 查询当前数据库版本
			String dbVersion = sp.getString("Version", "");
			// 若当前数据库版本跟应用版本不一致，则删除原数据库，重新复制数据库
			if (!dbVersion.equals(AppJcxy.Version)) {
				// A version mismatch replaces the existing database file with a fresh copy from
				// the raw resource.
				new File(dbfile).delete();
				copyDB(dbfile);
				// 数据库复制完成后要修改目前数据库版本
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("Version", AppJcxy.Version);
				editor.commit();
			}
		} else {
			// 如未存在，则执行复制
			copyDB(dbfile);
			// 数据库复制完成后要修改目前数据库版本
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("Version", AppJcxy.Version);
			editor.commit();
		}
	}

	/**
	 * Streams the raw jcxy resource into dbfile in 10240-byte chunks, creating DB_PATH first with
	 * a single-level mkdir; exceptions are printed and not rethrown.
	 */
	private void copyDB(String dbfile) {
		try {
			File dir = new File(DBManager.DB_PATH);
			if (!dir.exists()) {
				dir.mkdir();
			}
			InputStream is = this.getResources().openRawResource(R.raw.jcxy);
			FileOutputStream fos = new FileOutputStream(dbfile);
			byte[] buffer = new byte[10240];
			int count = 0;
			while ((count = is.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
			fos.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示版本更新通知对话框
	 */
	private void showNoticeDialog(final Update mUpdate, final String apkUrl, final String updateMsg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("软件版本更新");
		builder.setMessage(updateMsg);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				UpdateManager.getUpdateManager().showDownloadDialogAppStart(JcxyAppStart.this, mUpdate, apkUrl, updateMsg);
			}
		});
		builder.setNegativeButton("退出程序", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				System.exit(0);
			}
		});
		noticeDialog = builder.create();
		// The dialog can't be cancelled, so the user must choose between updating and exiting,
		// where exit ends the process with System.exit(0).
		noticeDialog.setCancelable(false);
		noticeDialog.show();
	}

	/**
	 * 回调接口，回调接保存了用户操作VPN的结果情况 回调的返回值需要做最简单的判断
	 */
	@Override
	public void vpnCallback(int vpnResult, int authType) {
		SangforNbAuth sfAuth = SangforNbAuth.getInstance_2();
		// Per the log tags, -1 is auth failure, -2 init failure, 1 init success and 3 logout;
		// result 2 continues to redirectTo only for authType 17.
		switch (vpnResult) {
		case -1:
			// 登录VPN失败，告知用户失败的原因
			Log.i(TAG, "RESULT_VPN_AUTH_FAIL, error is " + sfAuth.vpnGeterr());
			WorkBenchUIHelper.ToastMessage(JcxyAppStart.this, "VPN连接失败，" + sfAuth.vpnGeterr());
			// A failed login reopens the VPN login screen.
			WorkBenchUIHelper.showDeptLoginVPN(JcxyAppStart.this, true);
			break;
		case 2:
			switch (authType) {
			case 17:
				Log.i(TAG, "welcom to sangfor sslvpn!");
				redirectTo();
				break;
			default:
				break;
			}
			break;
		case 3:
			Log.i(TAG, "RESULT_VPN_AUTH_LOGOUT");
			break;
		case -2:
			Log.i(TAG, "RESULT_VPN_INIT_FAIL, error is " + sfAuth.vpnGeterr());
			stepText.setText("初始化VPN失败,正在重新尝试");
			// An init failure retries initialization straight away; this method sets no retry
			// limit.
			VpnUtils.initVpn(JcxyAppStart.this, JcxyAppStart.this);
			break;
		case 1:
			Log.i(TAG, "RESULT_VPN_INIT_SUCCESS, current vpn status is " + sfAuth.vpnQueryStatus());
			stepText.setText("正在登陆VPN");
			// Init success chains directly into login with the stored credentials.
			VpnUtils.doVpnLogin(1, username, password);
			break;
		default:
			Log.i(TAG, "RESULT_VPN_AUTH_LOGOUT");
			break;
		}
	}

	/**
	 * 返回验证码结果 bitmap方式返回验证码信息 验证码bitmap位于data字段
	 */
	@Override
	public void vpnRndCodeCallback(byte[] data) {
		// The captcha bitmap is only logged and is not shown.
		Log.d(TAG, "RndCode callback, the data is bitmap of rndCode.");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request 8, RESULT_OK resumes redirectTo and a cancel exits the app; request 9
		// follows the device-registration screen.
		switch (requestCode) {
		case 8:
			if (resultCode == RESULT_OK)
				redirectTo();
			else if (resultCode == RESULT_CANCELED)
				AppManager.getAppManager().AppExit(this);
			break;
		case 9:// 设备登记页面关闭后继续（转到登录界面）
			redirectTo();
			break;
		default:
			break;
		}
	}

}
