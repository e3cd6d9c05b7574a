/*
 * VPN login screen. The button checks that an account and password were entered, then, based on
 * VpnUtils status, starts initialization, logs in, or treats the VPN as connected. vpnCallback
 * receives the results, dismisses the loading dialog and calls loginSuccess on success.
 * loginSuccess saves or removes the vpn.* properties that JcxyAppStart reads at startup, then
 * either returns RESULT_OK when launched with IsAppStart or routes by login state.
 */
package com.velvovel.lssypt;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import cc.welnoro.moa.bean.User;
import cc.welnoro.moa.common.CyptoUtils;
import cc.welnoro.moa.common.StringUtils;
import cc.welnoro.moa.common.UIHelper;
import cc.welnoro.moa.common.VpnUtils;
import cc.welnoro.moa.ui.BaseActivity;
import com.velvovel.base.app.LoadingDialog;

import com.velvovel.lssypt.model.login.WorkBenchUIHelper;
import com.sangfor.vpn.IVpnDelegate;
import com.sangfor.vpn.auth.SangforNbAuth;

import java.util.Properties;

@SuppressLint("NewApi")
public class JcxyLoginVPN extends BaseActivity implements IVpnDelegate {

	public static final int LOGIN_OTHER = 0;
	public static final int LOGIN_MAIN = 1;
	public static final int LOGIN_SETTING = 2;
	private static final String TAG = JcxyLoginVPN.class.getSimpleName();
	private AppJcxy appContext;// 全局Context
	private AutoCompleteTextView mUserName;
	private EditText mPwd;
	private Button btn_login;
	
	private String username;
	private String password;
	private boolean isAutoLogin;
	
	private CheckBox chb_autoLogin;
	private InputMethodManager imm;
	private LoadingDialog loading;
	/**
	 * Taken from the IsAppStart extra; it decides whether success and back return a result to the
	 * caller or navigate from here.
	 */
	private boolean isAppStart;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_vpn);
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		
		this.appContext = (AppJcxy) getApplication();
		this.imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		this.isAppStart = getIntent().getBooleanExtra("IsAppStart", false);
		
		// 控件绑定
		mUserName = (AutoCompleteTextView) findViewById(R.id.login_vpn_account);
		mPwd = (EditText) findViewById(R.id.login_vpn_password);
		chb_autoLogin = (CheckBox) findViewById(R.id.login_vpn_checkbox_autoLogin);
		
		btn_login = (Button) findViewById(R.id.login_vpn_btn_login);
		
		// 按钮事件绑定
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 关闭软键盘
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				username = mUserName.getText().toString();
				password = mPwd.getText().toString();
				
				// The checkbox is read at click time, and loginSuccess later uses it to decide
				// whether to keep the credentials.
				isAutoLogin = chb_autoLogin.isChecked();
				
				if (StringUtils.isEmpty(username)) {
					UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_login_account_null));
					return;
				}
				if (StringUtils.isEmpty(password)) {
					UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_login_pwd_null));
					return;
				}
				
				//进行VPN登陆
				loading = new LoadingDialog(JcxyLoginVPN.this);
				loading.setLoadText("VPN连接中...");
				loading.show();
				
				// Status 0 starts initialization, and vpnCallback case 1 then logs in with the
				// username and password captured above; 2 logs in now; 5 is already logged in, so
				// success handling runs at once; other states just close the dialog.
				if(VpnUtils.getVpnStatus()==0){//未进行初始化
					VpnUtils.initVpn(JcxyLoginVPN.this, JcxyLoginVPN.this);
				}else if(VpnUtils.getVpnStatus()==2){//已经初始化，未登录---开始登录
					VpnUtils.doVpnLogin(1, username, password);
				}else if(VpnUtils.getVpnStatus()==5){//已登录，未退出VPN
					loading.dismiss();
					loginSuccess();//直接关闭登录界面
				}else{
					loading.dismiss();
				}
			}
		});
		
		// These saved values are shown in the form only when auto-login was saved.
		username=appContext.getProperty("vpn.username");
		password=CyptoUtils.decode("welnoroApp", appContext.getProperty("vpn.password"));
		isAutoLogin=StringUtils.toBool(appContext.getProperty("vpn.isAutoLogin"));
		
		if(isAutoLogin){
			if (!StringUtils.isEmpty(username)) {
				mUserName.setText(username);
				mUserName.selectAll();
				chb_autoLogin.setChecked(isAutoLogin);
			}
			if(!StringUtils.isEmpty(password))
				mPwd.setText(password);
		}
		
	}
	
	/**
	 * 根据登录状态选择界面
	 */
	private void redirectTo() {
		//不用再检验是否需要更新了
		User user = this.appContext.getLoginInfo();
		if (user.isLogin()) {
			WorkBenchUIHelper.showMainUnconnect(false,false);
			WorkBenchUIHelper.showHome(this);
		} else {
			WorkBenchUIHelper.showLoginDialog(this);
			finish();
		}
	}
	
	/**
	 * 登陆成功后进行统一处理
	 */
	private void loginSuccess(){
		UIHelper.ToastMessage(this, "VPN登陆成功！");
		//保存密码
		if (isAutoLogin) {// 密码也记住
			// The password is stored encoded with the key that JcxyAppStart decodes it with.
			this.appContext.setProperties(new Properties() {
				{
					setProperty("vpn.username", username);
					setProperty("vpn.password", CyptoUtils.encode("welnoroApp", password));
					setProperty("vpn.isAutoLogin", String.valueOf(isAutoLogin));
				}
			});
		} else {
			// Without auto-login checked, all three saved VPN keys are erased.
			this.appContext.removeProperty("vpn.username", "vpn.password", "vpn.isAutoLogin");
		}
		
		if (this.isAppStart) {
			setResult(RESULT_OK);
			finish();
		}else{
			redirectTo();
		}
	}

	/**
	 * 回调接口，回调接保存了用户操作VPN的结果情况 回调的返回值需要做最简单的判断
	 */
	@Override
	public void vpnCallback(int vpnResult, int authType) {
		SangforNbAuth sfAuth = SangforNbAuth.getInstance_2();
		// Dismissed before the switch, so the dialog closes for every result, including codes not
		// handled below.
		loading.dismiss();
		switch (vpnResult) {
		case -1:
			// 登录VPN失败，告知用户失败的原因
			Log.i(TAG, "RESULT_VPN_AUTH_FAIL, error is " + sfAuth.vpnGeterr());
			UIHelper.ToastMessage(JcxyLoginVPN.this, sfAuth.vpnGeterr());
			break;
		case 2:
			switch (authType) {
			case 17:
				Log.i(TAG, "welcom to sangfor sslvpn!");
				loginSuccess();
			break;
			default:		
			break;
			}	
		break;
		case 1:
			Log.i(TAG, "RESULT_VPN_INIT_SUCCESS, current vpn status is " + sfAuth.vpnQueryStatus());
			// 初始化成功后进行登录，并提供相应的用户名密码
			VpnUtils.doVpnLogin(1, username, password);
		break;
		default:
		break;
		}
	}

	/**
	 * 返回验证码结果 bitmap方式返回验证码信息 验证码bitmap位于data字段
	 */
	@Override
	public void vpnRndCodeCallback(byte[] data) {
		Log.d(TAG, "RndCode callback, the data is bitmap of rndCode.");
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// With IsAppStart, back cancels to the caller; otherwise UIHelper.Exit is called. In both
    	// cases the event is still passed on to super.onKeyDown.
    	if (keyCode == KeyEvent.KEYCODE_BACK){
    		if (this.isAppStart) {
    			setResult(RESULT_CANCELED);
    			finish();
			}else{
				//未登陆成功前不允许后退
				UIHelper.Exit(this);
			}
    	}
    	return super.onKeyDown(keyCode, event);
    }

}
