package com.velvovel.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Toast;

import cc.welnoro.deptoa.ui.PdfViewerA;
import cc.welnoro.moa.common.StringUtils;

/**
 * Small UI helpers: a listener that finishes an activity, a Wi-Fi check, a short toast, and two
 * ways to open a PDF. showPDF checks the URL and hands it to cc.welnoro.moa.common.DownFileUtils,
 * while showMUPDF opens a local file in PdfViewerA.
 */
public class UIHelper {
	/** 关闭Activity **/
	public static View.OnClickListener finish(final Activity activity) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		};
	}

	/** 判断是否为wifi **/
	public static boolean isWifi(Context mContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when nothing is connected, so having no connection
		// counts as not Wi-Fi.
		NetworkInfo activityInfo = connectivityManager.getActiveNetworkInfo();
		if (activityInfo != null
				&& activityInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}

	/** 使用工具打开PDF **/
	public static void showPDF(Context context, String url,
			boolean isNeedAngent) {
		// An empty URL shows a toast instead of starting a download.
		if (!StringUtils.isEmpty(url)) {
			String getPdfUrl = url;
			// Delegates to the DownFileUtils in cc.welnoro.moa.common, not the one in
			// com.velvovel.base.util.
			cc.welnoro.moa.common.DownFileUtils.showPDF(context, getPdfUrl);
		} else {
			UIHelper.ToastMessage(context, "文件加载失败，该文件未上传");
		}
	}

	/** 使用自定义打开PDF **/
	public static void showMUPDF(Context context, String filePath) {
		Intent i = new Intent(context, PdfViewerA.class);
		// The viewer receives the local path under the extra key fileName.
		i.putExtra("fileName", filePath);
		context.startActivity(i);
	}

	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}
}
