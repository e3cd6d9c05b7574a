/*
 * Logs in to the VPN through VpnUtils and the VPN SDK's delegate interface before the app is
 * entered. Depending on the current VPN status, the login button starts initialisation, starts the
 * login, or treats the login as already done. vpnCallback receives the asynchronous results,
 * chaining init success into the login call and login success into loginSuccess. loginSuccess
 * saves or removes the credentials in app properties, then either returns RESULT_OK to the caller
 * or routes on the saved app login state. username, password and isAutoLogin are fields because
 * the callback needs the values typed before the asynchronous steps.
 */
package cc.welnoro.docexchange.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import cc.welnoro.deptoa.common.DeptUIHelper;
import cc.welnoro.docexchange.DocExchangeAppContext;
import cc.welnoro.docexchange.common.DocExchangeUIHelper;
import cc.welnoro.moa.R;
import cc.welnoro.moa.bean.User;
import cc.welnoro.moa.common.CyptoUtils;
import cc.welnoro.moa.common.StringUtils;
import cc.welnoro.moa.common.UIHelper;
import cc.welnoro.moa.common.VpnUtils;
import cc.welnoro.moa.ui.BaseActivity;
import com.velvovel.base.app.LoadingDialog;

import com.sangfor.vpn.IVpnDelegate;
import com.sangfor.vpn.auth.SangforNbAuth;

import java.util.Properties;

public class LoginVPN extends BaseActivity implements IVpnDelegate {
	
	private static final String TAG = LoginVPN.class.getSimpleName();
	
	private DocExchangeAppContext appContext;
	private InputMethodManager imm;
	public final static int LOGIN_OTHER = 0x000;
	public final static int LOGIN_MAIN = 0x001;
	public final static int LOGIN_SETTING = 0x002;

	/**
	 * A new dialog is created on each valid click; it is dismissed by vpnCallback or by the click
	 * handler's final two branches.
	 */
	private LoadingDialog loading;

	/**
	 * isAppStart comes from the "IsAppStart" extra and decides where loginSuccess goes next.
	 */
	private boolean isAppStart, isAutoLogin;
	private String username, password;
	
	private AutoCompleteTextView mUserName;
	private EditText mPwd;
	private Button btn_login;
	private CheckBox chb_autoLogin;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_vpn);
		
		appContext = (DocExchangeAppContext)getApplication();
		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		isAppStart = getIntent().getBooleanExtra("IsAppStart", false);
		
		mUserName = (AutoCompleteTextView)findViewById(R.id.login_vpn_account);
		mPwd = (EditText)findViewById(R.id.login_vpn_password);
		chb_autoLogin = (CheckBox)findViewById(R.id.login_vpn_checkbox_autoLogin);
		btn_login = (Button)findViewById(R.id.login_vpn_btn_login);
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				username = mUserName.getText().toString();
				password = mPwd.getText().toString();
				isAutoLogin = chb_autoLogin.isChecked();
				
				if(StringUtils.isEmpty(username)){
					UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_login_account_null));
				}else if(StringUtils.isEmpty(password)){
					UIHelper.ToastMessage(v.getContext(), getString(R.string.msg_login_pwd_null));
				}else{
					loading = new LoadingDialog(LoginVPN.this);
					loading.setLoadText("VPN连接中...");
					loading.show();

					// 0: 未初始化, 2: 初始化成功, 5: 已登录
					if (VpnUtils.getVpnStatus() == 0) {
						// Only initialisation happens here; this activity is passed as the
						// delegate, so the login call follows later in vpnCallback.
						VpnUtils.initVpn(LoginVPN.this, LoginVPN.this);
					} else if (VpnUtils.getVpnStatus() == 2) {
						VpnUtils.doVpnLogin(1, username, password);
					} else if (VpnUtils.getVpnStatus() == 5) {
						loading.dismiss();
						loginSuccess();
					} else {
						loading.dismiss();
					}
				}
			}
		});
		
		// The saved password is stored encoded by CyptoUtils and is decoded here with the same
		// fixed key that loginSuccess uses to encode it.
		username = appContext.getProperty("vpn.username");
		password = CyptoUtils.decode("welnoroApp", appContext.getProperty("vpn.password"));
		isAutoLogin = StringUtils.toBool(appContext.getProperty("vpn.isAutoLogin"));
		
		if(isAutoLogin){
			if(!StringUtils.isEmpty(username)){
				mUserName.setText(username);
				mUserName.selectAll();
				chb_autoLogin.setChecked(isAutoLogin);
			}
			if(!StringUtils.isEmpty(password)){
				mPwd.setText(password);
			}
		}
	}
	
	/**
	 * Called only when the screen was not opened with IsAppStart. A saved user marked as logged in
	 * goes to home; otherwise the login dialog opens and this screen finishes.
	 */
	private void redirectTo() {
		User user = appContext.getLoginInfo();
		if (user.isLogin()) {
			DocExchangeUIHelper.showMainUnconnect(false, false);
			DocExchangeUIHelper.showHome(this);
		} else {
			DocExchangeUIHelper.showLoginDialog(this);
			finish();
		}
	}

	private void loginSuccess() {
		UIHelper.ToastMessage(this, "VPN登陆成功！");
		
		// Credentials are saved only when auto-login is checked; unchecking removes all three
		// keys, so the next start shows an empty form.
		if(isAutoLogin){
			appContext.setProperties(new Properties(){
				{
					setProperty("vpn.username", username);
					setProperty("vpn.password", CyptoUtils.encode("welnoroApp", password));
					setProperty("vpn.isAutoLogin", String.valueOf(isAutoLogin));
				}
			});
		}else{
			appContext.removeProperty("vpn.username", "vpn.password", "vpn.isAutoLogin");
		}
		
		if(isAppStart){
			// When opened at app start, the caller receives RESULT_OK and carries on with its own
			// flow.
			setResult(Activity.RESULT_OK);
			finish();
		}else{
			redirectTo();
		}
	}
	
	@Override
	public void vpnCallback(int vpnResult, int authType) {
		SangforNbAuth sfAuth = SangforNbAuth.getInstance_2();
		loading.dismiss();
		switch (vpnResult) {
		case 1:
			Log.i(TAG, "RESULT_VPN_INIT_SUCCESS, current vpn status is " + sfAuth.vpnQueryStatus());
			VpnUtils.doVpnLogin(1, username, password);
			break;
		case -1:
			Log.i(TAG, "RESULT_VPN_AUTH_FAIL, error is " + sfAuth.vpnGeterr());
			UIHelper.ToastMessage(this, sfAuth.vpnGeterr());
			break;
		case 2:
			if (authType == 17) {
				Log.i(TAG, "welcom to sangfor sslvpn!");
				loginSuccess();
			}
			break;
		}
	}

	@Override
	public void vpnRndCodeCallback(byte[] data) {
		// The random-code bitmap is only logged and never displayed.
		Log.d(TAG, "RndCode callback, the data is bitmap of rndCode.");
	}
	
	/**
	 * Back goes through DeptUIHelper.Exit rather than DocExchangeUIHelper, and the key is still
	 * passed on to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DeptUIHelper.Exit(this);
		}
		return super.onKeyDown(keyCode, event);
	}

}
