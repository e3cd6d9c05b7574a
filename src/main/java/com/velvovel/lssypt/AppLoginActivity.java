/*
 * Runs the sign-in screen: the entered account and password are checked for emptiness, a loading
 * view is shown, and loginVerify runs on a worker thread whose outcome is posted to a Handler on
 * the main thread. A verified user is kept in the static AppJcxy.PUSER and saved, then checkUpdate
 * may ask the server for a newer version and show a blocking update dialog. When no update is
 * taken, goInit loads data and user info and connects RongCloud on another thread, and the field
 * handler then opens MainTabActivity and closes this screen.
 */
package com.velvovel.lssypt;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cc.welnoro.moa.AppException;
import cc.welnoro.moa.AppManager;
import cc.welnoro.moa.bean.Result;
import cc.welnoro.moa.bean.Update;
import cc.welnoro.moa.common.StringUtils;
import cc.welnoro.moa.common.UIHelper;
import cc.welnoro.moa.common.UpdateManager;
import cc.welnoro.moa.ui.BaseActivity;
import cc.welnoro.moa.ui.RegistDevice;

import com.velvovel.lssypt.api.JcxyApiClient;
import com.velvovel.lssypt.bean.PUser;
import com.velvovel.lssypt.model.login.WorkBenchUIHelper;
import com.velvovel.lssypt.util.LoadUtil;
import com.velvovel.lssypt.util.ToolUtils;

import java.math.BigDecimal;

@SuppressLint("HandlerLeak")
public class AppLoginActivity extends BaseActivity implements View.OnClickListener {
	public static final int LOGIN_MAIN = 1;
	public static final int LOGIN_SETTING = 2;
	public static final int LOGIN_OTHER = 0;
	private EditText etUserName;
	private EditText etPassword;
	private CheckBox chb_autoLogin;
	private Button btnlogin;
	private Button btn_register;
	private AppJcxy appContext;
	/**
	 * Mirrors the auto-login checkbox through its listener and is read by the login thread when it
	 * fills PUSER; it stays false unless the box is ticked.
	 */
	private boolean isAutoLogin = false;
	private Dialog noticeDialog;
	private View loginLoading;
	private ViewSwitcher mViewSwitcher;
	private AnimationDrawable loadingAnimation;
	private InputMethodManager imm;
	private TextView txt_forget_pass;
	/**
	 * Captured from the fields on each press of the login button, before any emptiness check.
	 */
	private String User_Name;
	private String Password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// The application object supplies loginVerify, saveLoginInfo, cleanLoginInfo and
		// isCheckUp, all used later in this class.
		appContext = (AppJcxy) getApplication();

		etUserName = (EditText) findViewById(R.id.login_account);
		etPassword = (EditText) findViewById(R.id.login_password);

		btnlogin = (Button) findViewById(R.id.login_btn_login);
		btnlogin.setOnClickListener(this);

		chb_autoLogin = (CheckBox) findViewById(R.id.login_checkbox_autoLogin);

		loginLoading = findViewById(R.id.login_loading);
		mViewSwitcher = (ViewSwitcher) findViewById(R.id.login_view_switcher);

		imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		txt_forget_pass = (TextView) findViewById(R.id.txt_forget_pass);
		btn_register = (Button) findViewById(R.id.login_btn_notopt);
		txt_forget_pass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AppLoginActivity.this, ForgetPassActivity.class);
				startActivity(intent);
			}
		});
		btn_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AppLoginActivity.this, AppRegisterActivity.class);
				startActivity(intent);
			}
		});
		chb_autoLogin
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						isAutoLogin = isChecked;
					}
				});

	}

	@Override
	public void onBackPressed() {
		// Back does not return to a previous screen; it hands off to UIHelper.Exit.
		UIHelper.Exit(AppLoginActivity.this);
	}

	@Override
	public void onClick(View v) {
		// Only the login button is routed through this listener; the other clickable views have
		// their own anonymous listeners.
		if (v == btnlogin) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			User_Name = etUserName.getText().toString();
			Password = etPassword.getText().toString();
			// The account is checked before the password, so only the first empty field is
			// reported and no request is made.
			if (StringUtils.isEmpty(User_Name)) {
				WorkBenchUIHelper.ToastMessage(v.getContext(), getString(R.string.msg_login_account_null));
				return;
			} else if (StringUtils.isEmpty(Password)) {
				WorkBenchUIHelper.ToastMessage(v.getContext(), getString(R.string.msg_login_pwd_null));
				return;
			} else {

				// The switcher moves to its next child here, and every failure branch in login's
				// handler calls showPrevious to bring the form back.
				loadingAnimation = (AnimationDrawable) loginLoading
						.getBackground();
				loadingAnimation.start();
				mViewSwitcher.showNext();
				login(User_Name, Password);
			}
		}
	}

	private void login(final String username, final String pwd) {
		// Created on the main thread, so handleMessage runs there. The codes are 1 for an accepted
		// login, 0 for a rejected one carrying a Result, and -1 for an AppException.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					checkUpdate();
				}
				else if (msg.what == 0) {
					mViewSwitcher.showPrevious();
					Result res = (Result) msg.obj;
					// A rejection code of -1001 opens RegistDevice with the server message as the
					// "Msg" extra instead of showing a toast.
					if(res.getCode()==-1001){
						Intent intent = new Intent(AppLoginActivity.this, RegistDevice.class);
						intent.putExtra("Msg", res.getMessage());
						startActivity(intent);
					}else{
						WorkBenchUIHelper.ToastMessage(AppLoginActivity.this, res.getMessage());
					}
				} else if (msg.what == -1) {
					mViewSwitcher.showPrevious();
					((AppException) msg.obj).makeToast(AppLoginActivity.this);
				}
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// The network call runs off the main thread; its PUser goes into the static
					// AppJcxy.PUSER, which AppRegisterActivity also writes.
					AppJcxy.PUSER = (PUser) appContext.loginVerify(username,pwd);
					AppJcxy.PUSER.setUserName(username);
					AppJcxy.PUSER.setPwd(pwd);
					AppJcxy.PUSER.setAutoLogin(isAutoLogin);
					AppJcxy.PUSER.setLogin(true);
					// The Result decides the outcome: only an OK result saves the login info, and
					// any other result clears it.
					Result res = AppJcxy.PUSER.getValidate();
					if (res.OK()) {
						appContext.saveLoginInfo(AppJcxy.PUSER);
						msg.what = 1;// 成功
						msg.obj = AppJcxy.PUSER;
					} else {
						appContext.cleanLoginInfo();// 清除登录信息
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
	   * Any message, whatever its what value, opens MainTabActivity and finishes this activity. It
	   * is built when the field is initialised on the main thread.
	   */
	  private Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				Intent intent = new Intent(AppLoginActivity.this, MainTabActivity.class);
				AppLoginActivity.this.startActivity(intent);
				AppLoginActivity.this.finish();
			};
		};
	
	/**
	 * Called both from the main thread, through dialog buttons, and from the checkUpdate worker,
	 * so it always starts its own thread. The steps run in order, and the message is sent only
	 * after connRongCloud returns.
	 */
	private void goInit(){
		new Thread(){
			public void run() {
				LoadUtil.LoadData(AppLoginActivity.this);
				ToolUtils.initUserInfo();
		        ((AppJcxy) getApplication()).connRongCloud();
		        handler.sendEmptyMessage(0);
			};			
		}.start();
	}
	
	/**
	 * 检测版本更新
	 */
	private void checkUpdate() {
		// When isCheckUp is false, the version request is skipped and goInit follows at once.
		if (appContext.isCheckUp()) {
			// The version request runs off the UI thread; the dialog and toast are shown back on it.
			new Thread() {
				public void run() {
					boolean smallVersion = false;
					boolean bigVersion = false;
					Update mUpdate = null;
					try {
						mUpdate = JcxyApiClient.checkVersion(appContext);
						if (mUpdate != null) {
							String currentVerionCode = UpdateManager.getUpdateManager().getCurrentVersionName(AppLoginActivity.this);
							int index = currentVerionCode.lastIndexOf(".");
							// Worked example: the version name "2.3.15" has its last dot at index
							// 3, so the text after it gives 15.
							int currentVerionCodeInt = Integer.valueOf(currentVerionCode.substring(index+1, currentVerionCode.length()));
							// For "2.3.15" the text before the last dot, "2.3", becomes a double.
							// new BigDecimal(2.3) holds the exact binary value just under 2.3, and
							// rounding half up to one decimal brings it back to 2.3.
							double currentBuild = new BigDecimal(Double.valueOf(currentVerionCode.substring(0, currentVerionCode.lastIndexOf("."))))
							.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
							// smallVersion is set when the server version code is above the local
							// trailing number.
							if ( currentVerionCodeInt < mUpdate.getVersionCode()) {
								smallVersion = true;
							}
							// bigVersion is set when the server build, rounded to one decimal, is
							// above the local build. If the local build is higher, smallVersion is
							// cleared. With local "2.4.3" and a server build of 2.3 and code 5, no
							// dialog is shown and goInit runs.
							if(currentBuild < new BigDecimal(Double.valueOf(mUpdate.getBuild())).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue()){
								bigVersion = true;
							}else if(currentBuild > new BigDecimal(Double.valueOf(mUpdate.getBuild())).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue()){
								smallVersion = false;
							}
							if(smallVersion || bigVersion){
								final String apkUrl = mUpdate.getDownloadUrl();
								final String updateMsg = mUpdate.getUpdateLog();
								final Update update = mUpdate;
								final boolean big = bigVersion, small = smallVersion;
								// The dialog must be built on the main thread, so the values are
								// copied into finals for the Runnable.
								runOnUiThread(new Runnable() {
									public void run() {
										showNoticeDialog(update, apkUrl, updateMsg, big, small);
									}
								});
						
							}else{
								goInit();
							}
						}else{
							// A null Update shows a toast on the main thread and then continues
							// with goInit.
							runOnUiThread(new Runnable() {
								public void run() {
									UIHelper.ToastMessage(AppLoginActivity.this, "无法获取版本更新信息");
								}
							});
							goInit();
						}
					} catch (AppException e) {
						// If the check fails, startup goes on without an update prompt.
						e.printStackTrace();
						goInit();
					}
				}
			}.start();
		} else {
			goInit();
		}
	}

	/**
	 * For a big update, the negative button exits the app; otherwise it continues to goInit. On
	 * Wi-Fi, the positive button goes straight to the download dialog; on any other network it
	 * first asks for confirmation. Declining that confirmation exits when bigVersionLimit is set,
	 * or else continues with goInit.
	 */
	private void showNoticeDialog(final Update mUpdate,final String apkUrl,final String updateMsg,final boolean bigVersionLimit,final boolean smallVersionLimit) {
		AlertDialog.Builder builder = new AlertDialog.Builder(AppLoginActivity.this);
		builder.setTitle("软件版本更新");
		builder.setMessage(updateMsg);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				if (com.velvovel.base.util.UIHelper.isWifi(AppLoginActivity.this)){
							UpdateManager.getUpdateManager().showDownloadDialogAppStart(AppLoginActivity.this, mUpdate, apkUrl, updateMsg);
							return;
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(AppLoginActivity.this);
					builder.setTitle("提示");
					builder.setMessage("您当前不是在WIFI环境下，下载更新可能会产生数据流量费用，是否继续下载更新！");
					builder.setPositiveButton("确定下载",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
									UpdateManager.getUpdateManager().showDownloadDialogAppStart(AppLoginActivity.this, mUpdate,apkUrl, updateMsg);
									return;
								}
							});
					builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									if (bigVersionLimit) {
										dialog.dismiss();
										// 结束整个应用程序
										AppManager.getAppManager().AppExit(AppLoginActivity.this);
										// The process is ended after AppExit closes the managed
										// activities.
										System.exit(0);
									} else {
										dialog.dismiss();
										goInit();
									}
								}
							});
					// Back cannot dismiss the prompt, so one of its buttons, and with it exit or
					// goInit, is always chosen.
					builder.setCancelable(false);
					builder.show();
				}
			}
		});
		if (bigVersionLimit) {
			builder.setNegativeButton("退出应用", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
						AppManager.getAppManager().AppExit(AppLoginActivity.this);	
						System.exit(0);
				}
			});
		} else {
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				goInit();
			}
		});
		}
		noticeDialog = builder.create();
		// Non-cancelable so that startup can only go on through one of the buttons.
		noticeDialog.setCancelable(false);
		noticeDialog.show();
	}
}
