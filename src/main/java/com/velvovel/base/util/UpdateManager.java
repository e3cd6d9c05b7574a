/*
 * checkAppUpdate fetches version info on a background thread and posts it to the main thread.
 * There showResult shows an update dialog, a toast, or nothing. isNewer compares the local and
 * server versions. Download and install are handed to the UpdateManager in cc.welnoro.moa.common.
 */
package com.velvovel.base.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.velvovel.lssypt.AppJcxy;
import com.velvovel.lssypt.api.JcxyApiClient;

import java.math.BigDecimal;

import cc.welnoro.moa.bean.Update;

/**
 * 手动检查版本更新（设置页）：版本号 "X.Y.Z"，Z 为小版本号，X.Y 为大版本号（build），服务器的任一版本号较新即提示更新，
 * 下载安装交给 cc.welnoro.moa.common.UpdateManager
 */
public class UpdateManager {

	/**
	 * Lazily created single instance; the synchronized accessor stops two threads from each
	 * creating one.
	 */
	private static UpdateManager updateManager;

	public static synchronized UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/**
	 * 检查新版本
	 * @param showMsg 是否提示"已是最新版本"及检查失败
	 */
	public void checkAppUpdate(final Context context, final boolean showMsg) {
		final AppJcxy app = (AppJcxy) context.getApplicationContext();
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				// Any exception leaves update null, which showResult treats as a failed check.
				Update update = null;
				try {
					update = JcxyApiClient.checkVersion(app);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Update result = update;
				handler.post(new Runnable() {
					@Override
					public void run() {
						showResult(context, result, showMsg);
					}
				});
			}
		}.start();
	}

	/**
	 * When an update is offered, context must be an Activity, because the dialog button casts it
	 * to one.
	 */
	private void showResult(final Context context, final Update update, boolean showMsg) {
		if (update == null) {
			if (showMsg) {
				Toast.makeText(context, "无法获取版本更新信息", Toast.LENGTH_SHORT).show();
			}
		} else if (isNewer(cc.welnoro.moa.common.UpdateManager.getUpdateManager().getCurrentVersionName(context), update)) {
			new AlertDialog.Builder(context).setTitle("软件版本更新").setMessage(update.getUpdateLog())
					.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							cc.welnoro.moa.common.UpdateManager.getUpdateManager().showDownloadDialogAppStart(
									(Activity) context, update, update.getDownloadUrl(), update.getUpdateLog());
						}
					}).setNegativeButton("以后再说", null).show();
		} else if (showMsg) {
			Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
		}
	}

	/** 服务器的小版本号或大版本号（保留一位小数）比本地的新 */
	static boolean isNewer(String versionName, Update update) {
		// versionName must contain a dot with numbers on both sides, or parsing throws. Example:
		// local "2.3.5" gives build 2.3 and small 5. A server build of "2.4" is newer; a server
		// build of "2.3" is newer only with a versionCode above 5.
		int index = versionName.lastIndexOf(".");
		int small = Integer.parseInt(versionName.substring(index + 1));
		double build = round(Double.valueOf(versionName.substring(0, index)));
		double serverBuild = round(Double.valueOf(update.getBuild()));
		return serverBuild > build || (serverBuild == build && update.getVersionCode() > small);
	}

	/**
	 * Rounds half-up to one decimal, so builds compare at that precision: 2.34 and 2.3 both become
	 * 2.3.
	 */
	private static double round(double d) {
		return new BigDecimal(d).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
