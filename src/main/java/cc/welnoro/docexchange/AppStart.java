/*
 * Startup screen that decides where the app goes first: a background thread probes the network and
 * the document-exchange server, then posts one code to a main-thread Handler. Code 0 starts the
 * update check. Code 1 moves to VPN login, either automatically through VpnUtils with stored
 * credentials or through the VPN login screen. Code -1 marks the app offline and routes to Login,
 * or, for a logged-in user, to a privilege fetch that opens Main. VPN progress arrives through
 * vpnCallback, whose auth success also leads to the update check, and onCreate also merges an
 * older split-cookie property into one cookie entry.
 */
package cc.welnoro.docexchange;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import cc.welnoro.docexchange.api.DocExchangeApiClient;
import cc.welnoro.docexchange.common.DocExchangeUIHelper;
import cc.welnoro.docexchange.ui.Login;
import cc.welnoro.docexchange.ui.Main;
import cc.welnoro.moa.AppException;
import cc.welnoro.moa.R;
import cc.welnoro.moa.api.ApiClient;
import cc.welnoro.moa.bean.Update;
import cc.welnoro.moa.bean.User;
import cc.welnoro.moa.bean.UserPriv;
import cc.welnoro.moa.common.CyptoUtils;
import cc.welnoro.moa.common.StringUtils;
import cc.welnoro.moa.common.UIHelper;
import cc.welnoro.moa.common.UpdateManager;
import cc.welnoro.moa.common.UrlsUtils;
import cc.welnoro.moa.common.VpnUtils;

import com.sangfor.vpn.IVpnDelegate;
import com.sangfor.vpn.auth.SangforNbAuth;

/**
 * 启动画面
 *
 */
public class AppStart extends Activity implements IVpnDelegate {

	private static final String TAG = AppStart.class.getSimpleName();	
	private DocExchangeAppContext appContext;
	/**
	 * VPN credentials read from stored properties in onCreate; vpnCallback passes them to
	 * VpnUtils.doVpnLogin once VPN init succeeds.
	 */
	private String username;
	private String password;
	/**
	 * Read once at startup; when true, a failed server probe logs into the VPN automatically,
	 * otherwise the VPN login screen is shown.
	 */
	private Boolean isAutoLogin;
	private Dialog noticeDialog;	
	private Handler mHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View view = View.inflate(this, R.layout.start, null);
		setContentView(view);

		appContext = (DocExchangeAppContext) getApplication();
		username = appContext.getProperty("vpn.username");
		// The stored VPN password is kept encoded and is decoded here, before the probe thread
		// starts, so it is ready when vpnCallback needs it.
		password = CyptoUtils.decode("welnoroApp", appContext.getProperty("vpn.password"));
		isAutoLogin = StringUtils.toBool(appContext.getProperty("vpn.isAutoLogin"));
		
		// Created on the UI thread, so the probe result is handled there: 0 means the server
		// answered, 1 means the network is up but the server check failed, -1 means there is no
		// network at all.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (msg.what == 0) {
					checkUpdate();
				} else if(msg.what == 1){					
					// Auto login hands this activity to VpnUtils as the VPN delegate, so the flow
					// continues in vpnCallback rather than here.
					if(isAutoLogin){
						//VPN登录
						VpnUtils.initVpn(AppStart.this, AppStart.this);						
					} else{
						DocExchangeUIHelper.showLoginVPN(AppStart.this, true);
					}										
						
				} else if(msg.what == -1) {
					UIHelper.ToastMessage(AppStart.this, R.string.network_not_connected, 5000);
					// Set before redirectTo so the screens opened next can tell the app is running
					// without a connection.
					appContext.isOffline = true;
					redirectTo();
				}							

			}
		};
		
		// The probe runs off the UI thread because it makes a network call; its only output is the
		// single message sent to mHandler at the end.
		new Thread(){
			public void run(){				
				Message msg = new Message();				
				if(!appContext.isNetworkConnected()) {
					msg.what = -1;
				} else {
					try {				
						// Any AppException from the direct server check is treated as the server
						// being unreachable without the VPN, and becomes code 1.
						DocExchangeApiClient.checkConnection(appContext);
						msg.what = 0;				
					} catch (AppException e) {
						Log.i(TAG, e.getMessage());
						//尝试登录VPN
						msg.what = 1;
					}						
				}
				mHandler.sendMessage(msg);
			}
		}.start();
		
		//兼容旧格式的cookie
		String cookie = appContext.getProperty("cookie");
		// Runs on every start but only acts when no combined cookie exists yet and both old parts
		// are present; for example, name sid and value abc become a cookie property holding
		// sid=abc.
		if(StringUtils.isEmpty(cookie)){
			String cookie_name = appContext.getProperty("cookie_name");
			String cookie_value = appContext.getProperty("cookie_value");		
			if(!StringUtils.isEmpty(cookie_name) && !StringUtils.isEmpty(cookie_value)){
				cookie = cookie_name+"="+cookie_value;
				appContext.setProperty("cookie", cookie);
				// Removing the old keys means the next start finds the combined cookie and skips
				// this step.
				appContext.removeProperty("cookie_domain","cookie_name","cookie_value","cookie_version","cookie_path");
			}
		}
	}

	/**
	 * 转身到相应的界面
	 */
	private void redirectTo() {
		// Logged-in users go through getUserPriv, which opens Main or Login from its own handler;
		// others go straight to Login. finish is called in both cases, so this screen does not
		// stay behind the next one.
		User user = appContext.getLoginInfo();
		if (user.isLogin()) {		
			//获取权限信息
			getUserPriv(user);
		} else {
			Intent intent = new Intent(this, Login.class);
			startActivity(intent);
		}
		finish();
	}
	
	/**
	 * 获取用户权限
	 */
	private void getUserPriv(final User user) {
		// Handles the privilege result on the UI thread: only code 1 opens Main, carrying the
		// login flag, the UserPriv and the user's to-do tip; codes 0 and -1 both show a toast and
		// open Login.
		final Handler pHandler = new Handler() {
			public void handleMessage(Message msg) 
			{
				if(msg.what == 1)
				{
					UserPriv userPriv = (UserPriv)msg.obj;								
					
					Intent intent = new Intent(AppStart.this, Main.class);
					intent.putExtra("LOGIN", true);							
					intent.putExtra("UserPriv", userPriv);  
					intent.putExtra("Notice", user.getTodoNumTip());  
					AppStart.this.startActivity(intent);	
	
				}else
				{
					UIHelper.ToastMessage(AppStart.this, "获取用户权限失败！");
					Intent intent = new Intent(AppStart.this, Login.class);
					AppStart.this.startActivity(intent);
				}					
			}				
		};
		
		new Thread(){
			public void run() {
				Message msg = new Message();
				try {									
					// A null result is reported as code 0 with an empty UserPriv, and an
					// AppException as code -1, so the handler treats both as failure.
					UserPriv userPriv = ApiClient.getUserPriv(appContext);
			    	msg.what = (userPriv != null)?1:0;
					msg.obj = (userPriv != null)?userPriv:new UserPriv();
					
				} catch (AppException e) {
					e.printStackTrace();
					//获取用户权限失败
					msg.what = -1;
					msg.obj = e;
				}
				pHandler.sendMessage(msg);
			}
		}.start();		
	}	
	
	/**
	 * 检测软件更新
	 */
	private void checkUpdate() {		
        // Reached from a successful server probe, from a VPN auth success, or from request 8
        // returning RESULT_OK: a newer version offers the update, otherwise the app goes on.
        if (!appContext.isCheckUp()) {
            redirectTo();
            return;
        }
        new Thread() {
            public void run() {
                Update update = null;
                try {
                    update = ApiClient.checkVersion(appContext);
                } catch (AppException e) {
                    Log.i(TAG, "" + e.getMessage());
                }
                final Update mUpdate = update;
                mHandler.post(new Runnable() {
                    public void run() {
                        if (mUpdate != null && UpdateManager.getUpdateManager().getCurrentVersionCode(AppStart.this) < mUpdate.getVersionCode()) {
                            showNoticeDialog(mUpdate, UrlsUtils.getUrlApiHostByFlag(appContext, false) + "Resource?Path=" + mUpdate.getDownloadUrl(), mUpdate.getUpdateLog());
                        } else {
                            redirectTo();
                        }
                    }
                });
            }
        }.start();
    }

	/**
	 * 显示版本更新通知对话框
	 */
	private void showNoticeDialog(final Update mUpdate, final String apkUrl, final String updateMsg) {
		// Offers only two choices: download the update through UpdateManager, or quit. The created
		// dialog is kept in noticeDialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("软件版本更新");
		builder.setMessage(updateMsg);
		builder.setPositiveButton("立即更新",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						//显示下载对话框
						UpdateManager.getUpdateManager().showDownloadDialogAppStart(AppStart.this, mUpdate, apkUrl, updateMsg);						
					}
				});
		builder.setNegativeButton("退出程序",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Ends the whole process rather than just this activity.
						System.exit(0);
					}
				});
		noticeDialog = builder.create();
		noticeDialog.setCancelable(false);
		noticeDialog.show();
	}
	
	/**
	 * 监听Activity的返回结果
	 * @param requestCode 请求标识，有利于区分那个Activity返回的结果
	 * @param resultCode 处理结果，由新Activity手动设置
	 * @param data 里面有新Activity中返回的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		// Only request code 8 with RESULT_OK reruns the update check; any other result is ignored.
		switch(requestCode){
		case 8:
			if(resultCode == RESULT_OK){
				//检查更新
				checkUpdate();
			}
			break;
		default:
			break;
		}
		
	}

	/**
	 * 
	 * vpn登录回调，callback作用于ret == RESULT_VPN_OPEM_FEATURE_CALLBACK，即打开vpn的某个功能即回调
	 * 
	 * @param vpnResult
	 *            RESULT_VPN_INIT_SUCCESS        vpn环境初始化成功, 紧随其后需要输入用户信息 authVpn(authType)
	 *            RESULT_VPN_INIT_FAIL           vpn环境初始化失败, 可通过 geterr() 获取错误原因
	 *            RESULT_VPN_AUTH_SUCCESS        vpn认证成功
	 *            RESULT_VPN_AUTH_FAIL           vpn认证失败, 可通过geterr()获取错误原因
	 *            RESULT_VPN_OPEM_FEATURE_CALLBACK   vpn功能回调，具体可从authType中获取触发回调的功
	 *            RESULT_VPN_AUTH_LOGOUT            Server主动将vpn会话断开回调
	 * @param authType
	 *            AUTH_TYPE_GATEWAY_LOGOUT          vpn作为web-vpn注销成功
	 *            AUTH_TYPE_GATEWAY_RESOURCE         vpn作为web-vpn创建immi下载代理资源
	 *            AUTH_TYPE_GATEWAY_NOAGENT         vpn作为web-vpn登录免客户端
	 *            AUTH_TYPE_GATEWAY_PROXY           vpn作为web-vpn创建http代理
	 *            
	 *            AUTH_TYPE_VPN_LOGOUT              vpn作为vpn注销成功
	 *            AUTH_TYPE_VPN_PHONE               vpn作为vpn精简登录成功
	 *            
	 *            AUTH_TYPE_COMMON_GETMACHINEID By  获取终端机器码
	 * 登录vpn, 通过回调获取状态(成功/失败及获取错误信息)
	 */
	@Override
	public void vpnCallback(int vpnResult, int authType) {
		// Expected order: VPN init success triggers login with the stored credentials, then auth
		// success with authType 17 runs the update check. An auth failure shows the error and
		// returns to the VPN login screen.
		SangforNbAuth sfAuth = SangforNbAuth.getInstance_2();
		switch (vpnResult) {
		case 1: // RESULT_VPN_INIT_SUCCESS
			Log.i(TAG, "RESULT_VPN_INIT_SUCCESS, current vpn status is " + sfAuth.vpnQueryStatus());
			VpnUtils.doVpnLogin(1, username, password);			
			break;

		// Init failure shows the error and returns to the VPN login screen, like an auth failure.
		case -2: // RESULT_VPN_INIT_FAIL
			Log.i(TAG, "RESULT_VPN_INIT_FAIL, error is " + sfAuth.vpnGeterr());
			DocExchangeUIHelper.ToastMessage(this, "VPN连接失败，" + sfAuth.vpnGeterr());
			DocExchangeUIHelper.showLoginVPN(this, true);

			break;

		case 2: // RESULT_VPN_AUTH_SUCCESS
			// Auth success with any other authType is ignored here.
			if (authType == 17) {
				Log.i(TAG, "welcom to sangfor sslvpn!");
													
				//检查更新
				checkUpdate();
			}
			break;

		case -1: // RESULT_VPN_AUTH_FAIL
			Log.i(TAG, "RESULT_VPN_AUTH_FAIL, error is " + sfAuth.vpnGeterr());
			DocExchangeUIHelper.ToastMessage(this, "VPN连接失败，" + sfAuth.vpnGeterr());
			DocExchangeUIHelper.showLoginVPN(this, true);			

			break;

		case 3: // RESULT_VPN_AUTH_LOGOUT
			Log.i(TAG, "RESULT_VPN_AUTH_LOGOUT");
			break;
			
		// Unlisted result codes are logged with the same text as the logout case.
		default:
			Log.i(TAG, "RESULT_VPN_AUTH_LOGOUT");
			break;
		}		
	}
	
	/**
	 *  录入验证码回调， 回调data中，则是验证码图片
	 *  只有验证码认证方式后，才会有回调
	 *  data 回调的验证码数据
	 */
	@Override
	public void vpnRndCodeCallback(byte[] data) {
		// The image data is neither displayed nor logged; only a fixed debug line is written.
		Log.d(TAG, "RndCode callback, the data is bitmap of rndCode.");
	}
}
