package com.velvovel.lssypt.model.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cc.welnoro.deptoa.common.DeptUIHelper;
import cc.welnoro.docexchange.ui.Main;
import cc.welnoro.docexchange.ui.Setting;

import com.velvovel.lssypt.AppLoginActivity;
import com.velvovel.lssypt.JcxyLoginVPN;
import com.velvovel.lssypt.MainTabActivity;

/**
 * 完成UI跳转
 */
public class WorkBenchUIHelper extends DeptUIHelper {

	/**
	 * 用户登录
	 */
	public static void showLoginDialog(Context context) {
		Intent intent = new Intent(context, AppLoginActivity.class);
		if (context instanceof Main) {
			intent.putExtra("LOGINTYPE", JcxyOALogin.LOGIN_MAIN);
		} else if (context instanceof Setting) {
			intent.putExtra("LOGINTYPE", JcxyOALogin.LOGIN_SETTING);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
	
	/**
	 * 管理连接名
	 */
	public static void showConnectSetting(Context context) {
		Intent intent = new Intent(context, ConnectSetting.class);
		context.startActivity(intent);
	}

	public static void showMainUnconnect(boolean showUnconnect, boolean showBtn) {
	}

	/**
	 * 登录vpn
	 * @param context
	 * @param isAppStart
	 */
	public static void showDeptLoginVPN(Activity context, boolean isAppStart) {
		Intent intent = new Intent(context, JcxyLoginVPN.class);
		intent.putExtra("IsAppStart", isAppStart);
    	context.startActivityForResult(intent, 8);
	}
	
	/**
	 * 跳转到首页并关闭当前页面
	 * @param activity
	 */
	public static void showHome(Activity activity) {
		Intent intent = new Intent(activity, MainTabActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}
}
