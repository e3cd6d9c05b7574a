/*
 * Helpers around the signed-in user and the device: a static refresh of AppJcxy.PUSER from the
 * local database, a device id with fallback, recursive cache clearing and comma joining. The
 * instance methods use the Context given to the constructor; the static ones need none.
 */
package com.velvovel.lssypt.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.velvovel.base.util.DBManager;
import com.velvovel.lssypt.AppJcxy;
import com.velvovel.lssypt.bean.PUser;
import com.velvovel.lssypt.db.DBPUser;

import java.io.File;
import java.util.List;

/**
 * 工具类：登录用户信息、设备标识、缓存清理
 */
public class ToolUtils {

	private Context context;

	public ToolUtils(Context context) {
		this.context = context;
	}

	/**
	 * 从本地通讯录补全当前登录用户的部门、姓名和电话
	 */
	public static void initUserInfo() {
		DBManager dbm = DBManager.getInstance();
		try {
			// The database is closed in finally even when the lookup throws. Any exception is only
			// printed, and PUSER fields not yet copied keep their old values.
			dbm.openDatabase();
			// The lookup key is the user code already on PUSER, so PUSER must be set before this
			// is called.
			PUser user = new DBPUser().getUserByUserID(AppJcxy.PUSER.getUserCode(), dbm);
			AppJcxy.PUSER.setGroupCode(user.getGroupCode());
			AppJcxy.PUSER.setGroupName(user.getGroupName());
			AppJcxy.PUSER.setRealName(user.getRealName());
			AppJcxy.PUSER.setMobile(user.getMobile());
			AppJcxy.PUSER.setVMobile(user.getVMobile());
			AppJcxy.PUSER.setOfficeTel(user.getOfficeTel());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbm.closeDB();
		}
	}

	/**
	 * 手机唯一标识：IMEI，取不到时用 ANDROID_ID
	 */
	public String getDeviceId() {
		String id = null;
		try {
			// This throws SecurityException without the phone-state permission; that case and a
			// null or empty id both fall back to ANDROID_ID below.
			id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		if (id == null || id.length() == 0) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id;
	}

	/**
	 * 清除应用缓存目录中的文件
	 */
	public void clearAppCache() {
		deleteChildren(context.getCacheDir());
		// getExternalCacheDir can return null when external storage is unavailable; deleteChildren
		// skips a null dir.
		deleteChildren(context.getExternalCacheDir());
	}

	/**
	 * Deletes everything under dir but keeps dir itself. Subfolders are emptied first because
	 * File.delete only removes empty directories.
	 */
	private static void deleteChildren(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				deleteChildren(f);
			}
			f.delete();
		}
	}

	/**
	 * 以逗号连接
	 */
	public static String listToString(List<String> list) {
		StringBuilder sb = new StringBuilder();
		// An empty list gives ""; ["a", "b"] gives "a,b".
		for (String s : list) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(s);
		}
		return sb.toString();
	}
}
