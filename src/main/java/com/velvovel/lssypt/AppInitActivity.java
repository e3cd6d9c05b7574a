/*
 * Sends users without a stored user code to the login screen. For other users it loads app data on
 * a background thread and then decides whether an update prompt is needed before opening the main
 * tab screen. The worker thread signals handler, which runs checkUpdate on the main thread.
 * checkUpdate compares the installed version name with the server's Update and either calls toMain
 * or shows the update dialog. When the update is forced, the only choices left are downloading or
 * exiting the app.
 */
package com.velvovel.lssypt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cc.welnoro.moa.AppException;
import cc.welnoro.moa.AppManager;
import cc.welnoro.moa.bean.Update;
import cc.welnoro.moa.common.UIHelper;
import cc.welnoro.moa.common.UpdateManager;

import com.velvovel.lssypt.api.JcxyApiClient;
import com.velvovel.lssypt.util.LoadUtil;
import com.velvovel.lssypt.util.ToolUtils;

import java.math.BigDecimal;

public class AppInitActivity extends Activity {

	private AppJcxy appContext;

	private Dialog noticeDialog;

	/**
	 * Created on the main thread during construction, so handleMessage runs there; the single
	 * empty message from goInit is what starts the update check.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			checkUpdate();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pw_activity_init);

		appContext = (AppJcxy) getApplication();
		// A missing user object and a missing user code both count as not logged in; finish
		// removes this screen so back does not return to it.
		if(AppJcxy.PUSER == null || AppJcxy.PUSER.getUserCode() == null){
			Intent intent = new Intent(AppInitActivity.this, AppLoginActivity.class);
			startActivity(intent);
			finish();

		}else{
			goInit();
		}
	}

	private void goInit(){
		//开启新线程加载数据
		new Thread(){
			@Override
			public void run() {
				((AppJcxy) getApplication()).connRongCloud();
				LoadUtil.LoadData(AppInitActivity.this);
				ToolUtils.initUserInfo();
				// Sent only after the three loading calls above have returned, so the update check
				// never runs before loading ends.
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	private void checkUpdate() {
		// With update checking turned off, the app goes straight to the main screen.
		if (!appContext.isCheckUp()) {
			toMain();
			return;
		}

		// The version request runs off the UI thread; the dialog and toast are shown back on it.
		new Thread() {
			@Override
			public void run() {
				Update mUpdate;
				boolean updateMark = false;
				//是否强制更新
				boolean isForce = false;
				try {
					mUpdate = JcxyApiClient.checkVersion(appContext);
					if (mUpdate != null) {
						// Expects a name like 2.3.15: the part after the last dot becomes the
						// version code (15), and the part before it becomes the build, rounded
						// half-up to one decimal (2.3).
						String curVersionName = UpdateManager.getUpdateManager().getCurrentVersionName(AppInitActivity.this); // 当前版本名称
						// 大小版本号
						int curVersionCode = Integer.valueOf(curVersionName.substring(curVersionName.lastIndexOf(".")+1, curVersionName.length()));
						// Because of the rounding, builds such as 2.34 and 2.31 both compare as
						// 2.3.
						Double curBuild = new BigDecimal(Double.valueOf(curVersionName.substring(0, curVersionName.lastIndexOf(".")))).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
						// A lower code alone marks an optional update, e.g. installed 2.3.15
						// against server code 16 with the same build 2.3.
						if (curVersionCode < mUpdate.getVersionCode()){
							updateMark = true;					
						}
						//大版本号大，提示更新版本
						if(curBuild < new BigDecimal(Double.valueOf(mUpdate.getBuild())).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue()){
							// A lower build forces the update, e.g. installed build 2.3 against
							// server build 2.4.
							updateMark = true;
							isForce = true;
						}else if(curBuild > new BigDecimal(Double.valueOf(mUpdate.getBuild())).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue()){
							// A higher installed build cancels any mark set by the code, e.g.
							// installed 2.5.3 against build 2.4 and code 20 goes straight to main.
							updateMark = false;
						}
						if(!updateMark){
							toMain();
						}else{
							// Copied into final locals so the UI-thread Runnable can capture them.
							final Update update = mUpdate;
							final boolean force = isForce, mark = updateMark;
							runOnUiThread(new Runnable() {
								public void run() {
									getNotice(update, update.getDownloadUrl(), update.getUpdateLog(), force, mark);
								}
							});
						}
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								UIHelper.ToastMessage(AppInitActivity.this, "无法获取版本更新信息");
							}
						});
						// The toast and the navigation are both queued to the UI thread, in that
						// order.
						toMain();
					}
				} catch (AppException e) {
					e.printStackTrace();
					// A failed version request is not shown to the user; startup simply continues
					// to the main screen.
					toMain();
				}
			}
		}.start();
	}

	private void toMain() {
		// Also reached from the version check's thread, so it runs on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				Intent intent = new Intent();
				intent.setClass(AppInitActivity.this, MainTabActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	private void getNotice(final Update mUpdate, final String apkUrl, final String updateMsg, final boolean isForce, final boolean updateMark){
		AlertDialog.Builder builder = new AlertDialog.Builder(AppInitActivity.this);
		builder.setTitle("软件版本更新");
		builder.setMessage(updateMsg);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(!com.velvovel.base.util.UIHelper.isWifi(AppInitActivity.this)){
                    AlertDialog.Builder confirm = new AlertDialog.Builder(AppInitActivity.this);
                    confirm.setTitle("提示");
                    confirm.setMessage("您当前不是在WIFI环境下，下载更新可能会产生数据流量费用，是否继续下载更新！");
                    confirm.setPositiveButton("确定下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            UpdateManager.getUpdateManager().showDownloadDialogAppStart(AppInitActivity.this, mUpdate, apkUrl,updateMsg);
                        }
                    });
                    confirm.setNegativeButton("取消",  new android.content.DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {
                            // Declining a mobile-data download of a forced update exits the whole
                            // process; declining an optional one continues to main.
                            if(isForce){
                                dialog.dismiss();
                                AppManager.getAppManager().AppExit(AppInitActivity.this);
                                System.exit(0);
                            }else{
                                dialog.dismiss();
                                toMain();
                            }
                        }});
                    confirm.setCancelable(false);
                    confirm.show();
                }else{
                    // On Wi-Fi the download starts without asking, and toMain is not called on
                    // this path.
                    UpdateManager.getUpdateManager().showDownloadDialogAppStart(AppInitActivity.this, mUpdate, apkUrl,updateMsg);
                }
            }
        });
		// Forced updates offer exit instead of cancel, so the main screen cannot be reached from
		// here without updating.
		if(isForce){
			builder.setNegativeButton("退出应用", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					AppManager.getAppManager().AppExit(AppInitActivity.this);
					System.exit(0);
				}
			});
		}else{
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					toMain();
				}
			});
		}
		noticeDialog = builder.create();
		// Back or tapping outside cannot dismiss the dialog, so the user must press one of its
		// buttons.
		noticeDialog.setCancelable(false);
		noticeDialog.show();
	}
}
