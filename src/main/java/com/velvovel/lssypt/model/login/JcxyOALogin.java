package com.velvovel.lssypt.model.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cc.welnoro.deptoa.api.DeptApiClient;
import cc.welnoro.moa.AppException;
import cc.welnoro.moa.api.ApiClient;
import cc.welnoro.moa.bean.Result;
import com.velvovel.lssypt.bean.TodoNumTip;
import cc.welnoro.moa.bean.User;
import cc.welnoro.moa.bean.UserPriv;
import cc.welnoro.moa.common.StringUtils;
import cc.welnoro.moa.common.UIHelper;
import cc.welnoro.moa.ui.BaseActivity;
import cc.welnoro.moa.ui.RegistDevice;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.velvovel.lssypt.AppJcxy;
import com.velvovel.lssypt.MainTabActivity;
import com.velvovel.lssypt.R;
import com.velvovel.lssypt.bean.PUser;
import com.velvovel.lssypt.util.LoadUtil;
import com.velvovel.lssypt.util.ToolUtils;

import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

public class JcxyOALogin extends BaseActivity {
	
	public final static int LOGIN_OTHER = 0x00;
	
	public final static int LOGIN_MAIN = 0x01;
	
	public final static int LOGIN_SETTING = 0x02;
	
	private AppJcxy appContext;
	
	private InputMethodManager imm;
	
	private ViewSwitcher mViewSwitcher;
	
	private AutoCompleteTextView mUserName;
	
	private EditText mPwd;
	
	private CheckBox chb_autoLogin;
	
	private Button btn_login;
	
	private AnimationDrawable loadingAnimation;

	private int curLoginType;

	private TextView stepText;
	private View loginLoading;
	
	private Button ConnectSetting;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		curLoginType = getIntent().getIntExtra("LOGINTYPE", LOGIN_MAIN);
		
		mViewSwitcher = (ViewSwitcher) findViewById(R.id.login_view_switcher);
		
		loginLoading = findViewById(R.id.login_loading);
		mUserName = (AutoCompleteTextView) findViewById(R.id.login_account);
		mPwd = (EditText) findViewById(R.id.login_password);
		
		stepText = (TextView) findViewById(R.id.login_step_text);
		chb_autoLogin = (CheckBox) findViewById(R.id.login_checkbox_autoLogin);
		ConnectSetting = (Button) findViewById(R.id.login_connect_setting);
		ConnectSetting.setVisibility(View.VISIBLE);
		
		ConnectSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WorkBenchUIHelper.showConnectSetting(JcxyOALogin.this);
			}
		});
		
		btn_login = (Button) findViewById(R.id.login_btn_login);
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				
				String username = mUserName.getText().toString();
				String pwd = mPwd.getText().toString();
				boolean isAutoLogin = chb_autoLogin.isChecked();
				if (StringUtils.isEmpty(username)) {
					WorkBenchUIHelper.ToastMessage(v.getContext(),
							getString(R.string.msg_login_account_null));
				} else if (StringUtils.isEmpty(pwd)) {
					WorkBenchUIHelper.ToastMessage(v.getContext(),
							getString(R.string.msg_login_pwd_null));
				} else {
					loadingAnimation = (AnimationDrawable) loginLoading.getBackground();
					loadingAnimation.start();
					mViewSwitcher.showNext();
					login(username, pwd, isAutoLogin);
				}
			}
		});
		
		appContext = ((AppJcxy) getApplication());
		User user = appContext.getLoginInfo();
		if (user!=null) {
			if (user.isAutoLogin()) {
				if (!StringUtils.isEmpty(user.getUserName())) {
					mUserName.setText(user.getUserName());
					mUserName.selectAll();
					chb_autoLogin.setChecked(user.isAutoLogin());
				}
				if (!StringUtils.isEmpty(user.getPwd())) {
					mPwd.setText(user.getPwd());
				}
			}
		}
	}

	private void login(final String username, final String pwd, final boolean isAutoLogin) {
		final Handler tHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					final TodoNumTip todoNumTip = (TodoNumTip) msg.obj;
					appContext.setProperties(new Properties() {
						{
							setProperty("TodoNumTip.Notice", String.valueOf(todoNumTip.getNotice()));
							setProperty("TodoNumTip.WorkFlow", String.valueOf(todoNumTip.getWorkFlow()));
							setProperty("TodoNumTip.DocExchangeNotice", String.valueOf(todoNumTip.getDocExchangeNotice()));
							setProperty("TodoNumTip.ExchangeOpenDoc", String.valueOf(todoNumTip.getDocExchangeOpenDoc()));
							setProperty("TodoNumTip.DocExchangeTask", String.valueOf(todoNumTip.getDocExchangeTask()));
						}
					});
	        	} else {
	        		UIHelper.ToastMessage(JcxyOALogin.this, "获取未读消息数失败！");
	        	}
				// 跳转到首页
				if (curLoginType == LOGIN_MAIN) {
					Intent intent = new Intent(JcxyOALogin.this, MainTabActivity.class);
					intent.putExtra("LOGIN", true);
					startActivity(intent);
				}
				ApiClient.cleanCookie();
				WorkBenchUIHelper.ToastMessage(JcxyOALogin.this, R.string.msg_login_success);
				// 设置在线
				appContext.isOffline = false;
				finish();
			}
		};
		
		final Handler pHandler = new Handler() {
			public void handleMessage(Message msg) {
	        	if (msg.what == 1) {
	        		final UserPriv userPriv = (UserPriv) msg.obj;
	        		appContext.setProperties(new Properties(){
						{
							setProperty("priv.code", userPriv.getPrivCode());
						}
					});
	        		stepText.setText("正在获取未读消息数");
	        		new Thread() {
						public void run() {
							Message msg = new Message();
							try {
								TodoNumTip todoNumTip = DeptApiClient.getTodoNumTip(appContext);
								msg.what = todoNumTip != null ? 1 : 0;
								msg.obj = todoNumTip != null ? todoNumTip : new TodoNumTip();
							} catch (AppException e) {
								e.printStackTrace();
								msg.what = -1;
								msg.obj = e;
							}
							tHandler.sendMessage(msg);
						}
					}.start();
	        	} else {
	        		mViewSwitcher.showPrevious();
	        		UIHelper.ToastMessage(JcxyOALogin.this, "获取用户权限失败，请检查网络！");
	        	}
	        }
		};
		
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {

				if (msg.what == 1) {
					User user = (User) msg.obj;
					if (user != null) {
						appContext.getPackageInfo().packageName.toString();//APP的包名
						Set<String> set = new LinkedHashSet<String>();
						set.add("dept_" + "nbjdbsc"); 
						String alias = "moa_" + username;// 单设备消息推送
						JPushInterface.setAliasAndTags(JcxyOALogin.this, alias, set, mAliasCallback);
						stepText.setText("正在获取用户权限");
						new Thread() {
							public void run() {
								Message msg = new Message();
								try {
									UserPriv userPriv = DeptApiClient.getUserPriv(appContext);
									msg.what = userPriv != null ? 1 : 0;
									msg.obj = userPriv != null ? userPriv : new UserPriv();
								} catch (AppException e) {
									e.printStackTrace();
									msg.what = -1;
									msg.obj = e;
								}
								pHandler.sendMessage(msg);
							}
						}.start();
					}
				} else if (msg.what == 0) {
					mViewSwitcher.showPrevious();
					Result res = (Result) msg.obj;
					if (res.getCode() == -1001) {
						Intent intent = new Intent(JcxyOALogin.this, RegistDevice.class);
						intent.putExtra("Msg", res.getMessage());
						startActivity(intent);
					} else {
						WorkBenchUIHelper.ToastMessage(JcxyOALogin.this, res.getMessage());
					}
					
				} else if (msg.what == -1) {
					mViewSwitcher.showPrevious();
					((AppException) msg.obj).makeToast(JcxyOALogin.this);
				}
			}
		};
		
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					User user = appContext.loginVerify(username, pwd);
					user.setUserName(username);
					user.setPwd(pwd);
					user.setAutoLogin(isAutoLogin);
					user.setLogin(isAutoLogin);
					
					Result res = user.getValidate();
					if (res.OK()) {
						appContext.saveLoginInfo(user);
						AppJcxy.PUSER = (PUser) user;
						LoadUtil.LoadData(JcxyOALogin.this);
						ToolUtils.initUserInfo();
						appContext.connRongCloud();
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
	}
	
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs ;
            switch (code) {
            case 0:
                logs = "Set tag and alias success";
                Log.i("JPush", logs);
                break;

            case 6002:
                logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                Log.i("JPush", logs);
                break;

            default:
                logs = "Failed with errorCode = " + code;
                Log.e("JPush", logs);
                break;
            }
        }
	};
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			WorkBenchUIHelper.Exit(this);
		}
		return super.onKeyDown(keyCode, event);
	}
}
