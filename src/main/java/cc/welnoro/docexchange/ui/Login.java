/*
 * Handles account login, with an optional saved auto-login, as three chained steps across threads.
 * The login button checks that both fields are non-empty, switches the ViewSwitcher to its loading
 * view and calls login. login starts a worker that verifies the credentials and then saves or
 * clears the login info. The first handler registers a push alias and tags and starts a second
 * worker to fetch privileges; the second handler opens Main with them when curLoginType is
 * LOGIN_MAIN and finishes this screen. Each failure path calls showPrevious to go from the loading
 * view back to the form.
 */
package cc.welnoro.docexchange.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ViewSwitcher;

import cc.welnoro.docexchange.DocExchangeAppContext;
import cc.welnoro.docexchange.api.DocExchangeApiClient;
import cc.welnoro.docexchange.common.DocExchangeUIHelper;
import cc.welnoro.moa.AppContext;
import cc.welnoro.moa.AppException;
import cc.welnoro.moa.R;
import cc.welnoro.moa.api.ApiClient;
import cc.welnoro.moa.bean.Result;
import cc.welnoro.moa.bean.User;
import cc.welnoro.moa.bean.UserPriv;
import cc.welnoro.moa.common.StringUtils;
import cc.welnoro.moa.common.UIHelper;
import cc.welnoro.moa.ui.BaseActivity;
import cc.welnoro.moa.ui.RegistDevice;

import cn.jpush.android.api.JPushInterface;

import java.util.LinkedHashSet;
import java.util.Set;

public class Login extends BaseActivity {
	
	private DocExchangeAppContext appContext;
	private InputMethodManager imm;
	/**
	 * Values of the "LOGINTYPE" intent extra. Only LOGIN_MAIN is tested, and it is the default
	 * when the extra is absent; with any other value the screen just closes after a successful
	 * login.
	 */
	public final static int LOGIN_OTHER = 0x000;
	public final static int LOGIN_MAIN = 0x001;
	public final static int LOGIN_SETTING = 0x002;
	private int curLoginType;
	
	private ViewSwitcher mViewSwitcher;
	private AutoCompleteTextView mUserName;
	private EditText mPwd;
	private Button btn_login;
	private Button ConnectSetting;
	private CheckBox chb_autoLogin;
	
	private View loginLoading;
	private AnimationDrawable loadingAnimation;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
		
		curLoginType = getIntent().getIntExtra("LOGINTYPE", LOGIN_MAIN);
		
		mViewSwitcher = (ViewSwitcher)findViewById(R.id.login_view_switcher);
		loginLoading = findViewById(R.id.login_loading);
		
		mUserName = (AutoCompleteTextView)findViewById(R.id.login_account);
		mPwd = (EditText)findViewById(R.id.login_password);
		ConnectSetting = (Button)findViewById(R.id.login_connect_setting);
		chb_autoLogin = (CheckBox)findViewById(R.id.login_checkbox_autoLogin);
		ConnectSetting.setVisibility(View.GONE);

		btn_login = (Button)findViewById(R.id.login_btn_login);
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				
				String username = mUserName.getText().toString();
				String pwd = mPwd.getText().toString();
				boolean isAutoLogin = chb_autoLogin.isChecked();
				
				if(StringUtils.isEmpty(username)){
					DocExchangeUIHelper.ToastMessage(v.getContext(), getString(R.string.msg_login_account_null));
				}else if(StringUtils.isEmpty(pwd)){
					DocExchangeUIHelper.ToastMessage(v.getContext(), getString(R.string.msg_login_pwd_null));
				}else{
					// The animation is the loading view's background drawable; it is started
					// before showNext so it is already running when that view appears.
					loadingAnimation = (AnimationDrawable)loginLoading.getBackground();
					loadingAnimation.start();
					mViewSwitcher.showNext();
					login(username, pwd, isAutoLogin);
				}
			}
		});
		
		appContext = (DocExchangeAppContext)getApplication();
		// Fields are prefilled only when the saved user has auto-login on. The checkbox is set
		// only if a user name was saved, while the password fills on its own check.
		User user = appContext.getLoginInfo();
		if(user!=null && user.isAutoLogin()){
			if(!StringUtils.isEmpty(user.getUserName())){
				mUserName.setText(user.getUserName());
				mUserName.selectAll();
				chb_autoLogin.setChecked(user.isAutoLogin());
			}
			if(!StringUtils.isEmpty(user.getPwd())){
				mPwd.setText(user.getPwd());
			}
		}
		
	}
	
	/**
	 * 登录验证
	 */
	private void login(final String username, final String pwd, final boolean isAutoLogin){		
		// Second stage, which receives the privilege lookup. Any what other than 1, including the
		// -1 AppException case, shows the same network toast rather than the exception's own
		// message.
		final Handler pHandler = new Handler(){
			public void handleMessage(Message msg) {
				if(msg.what == 1){
					
			    	ApiClient.cleanCookie();
					UIHelper.ToastMessage(Login.this, R.string.msg_login_success);
					
					// For LOGIN_MAIN, the privileges travel to Main as the "UserPriv" extra
					// together with "LOGIN" true. The screen finishes on every success, so back
					// does not return to the form.
					if(curLoginType == LOGIN_MAIN){
						UserPriv userPriv = (UserPriv)msg.obj;
						Intent intent = new Intent(Login.this, Main.class);	
						intent.putExtra("LOGIN", true);
						intent.putExtra("UserPriv", userPriv);
						startActivity(intent);						
					}
					Login.this.finish();
				}else{
					mViewSwitcher.showPrevious();
					UIHelper.ToastMessage(Login.this, "获取用户权限失败，请检查网络！");
				}
			}
		};
		
		// First stage, which receives the verify result: what 1 carries a User, 0 a Result from
		// failed validation, and -1 an AppException.
		final Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				if(msg.what == 1){
					User user = (User) msg.obj;
					if(user != null){
							
						appContext.getPackageInfo().packageName.toString();
						Set<String> tagSet=new LinkedHashSet<String>();
						tagSet.add("dept_hyyyyj");							
						// The alias is "moa_" plus the typed user name, so user "alice" gets
						// "moa_alice". The tag set holds one fixed tag, and the null callback
						// means the registration outcome is not checked.
						JPushInterface.setAliasAndTags(Login.this, "moa_" + username, tagSet, null);
						
						//查询用户权限
						new Thread(){
							public void run() {
								Message msg = new Message();
								try {
									UserPriv userPriv = DocExchangeApiClient.getUserPriv(appContext);
									msg.what = (userPriv != null) ? 1 : 0;
									msg.obj = (userPriv == null) ? new UserPriv() : userPriv;		
								} catch (AppException e) {
									e.printStackTrace();
									msg.what = -1;
									msg.obj = e;
								}
								pHandler.sendMessage(msg);
							}
						}.start();
					}
				}else if(msg.what == 0){
					mViewSwitcher.showPrevious();
					Result result = (Result)msg.obj;
					// Code -1001 opens RegistDevice with the server message instead of showing it
					// as a toast.
					if(result.getCode() == -1001){
						Intent intent = new Intent(Login.this, RegistDevice.class);
						intent.putExtra("Msg", result.getMessage());
						startActivity(intent);
					}else{
						DocExchangeUIHelper.ToastMessage(Login.this, result.getMessage());
					}
				}else if(msg.what == -1){
					mViewSwitcher.showPrevious();
					((AppException)msg.obj).makeToast(Login.this);
				}
			}
		};
		
		// Verification runs off the main thread. Whether the user is accepted, rejected, or fails
		// with AppException, the message goes to handler.
		new Thread(){
			public void run() {
				Message msg=new Message();
				try {
					AppContext ac = (AppContext)getApplication();
					User user = ac.loginVerify(username, pwd);
					
					user.setUserName(username);
					user.setPwd(pwd);
					user.setAutoLogin(isAutoLogin);
					// The login flag takes the checkbox value rather than true, so logging in with
					// auto-login unchecked saves a user not marked as logged in.
					user.setLogin(isAutoLogin);
					// Only a validated user is saved. A rejected attempt clears the stored login
					// info, which also removes any earlier auto-login data.
					Result res = user.getValidate();
					if(res.OK()){
						
						ac.saveLoginInfo(user);
						msg.what = 1;
						msg.obj = user;

					}else{
						ac.cleanLoginInfo();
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
	}
		
	/**
	 * Back calls DocExchangeUIHelper.Exit and then still passes the key on to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DocExchangeUIHelper.Exit(this);
		}
		return super.onKeyDown(keyCode, event);
	}

}
