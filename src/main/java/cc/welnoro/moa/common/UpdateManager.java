/*
 * Downloads a new APK behind a cancelable progress dialog, hands it to the system installer, and
 * reports the installed version code and name. showDownloadDialogAppStart runs on the UI thread:
 * it resolves the URL, builds the dialog, picks a target path, then starts a worker thread running
 * downloadApk. The worker writes a .tmp file, stores sizes and percent in fields, and posts
 * DOWN_UPDATE, DOWN_OVER or DOWN_ERROR to mHandler, which runs on the main looper and is the only
 * place the dialog and views are touched. The shared instance keeps activity, dialog and path in
 * fields, so each new download replaces the previous one's state.
 */
package cc.welnoro.moa.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.welnoro.moa.AppContext;
import cc.welnoro.moa.R;
import cc.welnoro.moa.bean.Update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * 应用程序更新工具包：当前版本，下载新版本的安装包（显示进度）并安装
 */
public class UpdateManager {

	/**
	 * Message codes the worker posts to mHandler: a progress tick, a finished and renamed file,
	 * and a failure.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_ERROR = 3;

	/**
	 * Created lazily by getUpdateManager and then reused for every download.
	 */
	private static UpdateManager updateManager;

	/**
	 * Set by showDownloadDialogAppStart; installApk starts the installer from this activity and
	 * the error toast uses it.
	 */
	private Activity mContext;
	private AlertDialog downloadDialog;
	private ProgressBar mProgress;
	private TextView mProgressText;
	/**
	 * Percent from 0 to 100, written by the worker thread and read by mHandler on the main thread.
	 */
	private int progress;
	private String apkFilePath;
	/**
	 * Formatted sizes such as "1.25MB", written by the worker before each DOWN_UPDATE so the
	 * handler can show "downloaded/total".
	 */
	private String tmpFileSize;
	private String apkFileSize;
	/**
	 * Volatile so the cancel button's write on the main thread is seen by the download loop on the
	 * worker thread.
	 */
	private volatile boolean interceptFlag;

	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread whichever thread sends;
	 * DOWN_OVER dismisses the dialog before starting the installer.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				mProgress.setProgress(progress);
				mProgressText.setText(tmpFileSize + "/" + apkFileSize);
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				installApk();
				break;
			case DOWN_ERROR:
				downloadDialog.dismiss();
				UIHelper.ToastMessage(mContext, "安装包下载失败");
				break;
			}
		}
	};

	/**
	 * Creates the single instance on the first call and returns the same one afterwards.
	 */
	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/**
	 * If the package manager cannot find this app's own package, an empty PackageInfo is returned,
	 * so versionCode reads 0 and versionName reads null.
	 */
	private static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return new PackageInfo();
		}
	}

	/**
	 * 当前版本号
	 */
	public int getCurrentVersionCode(Context context) {
		return packageInfo(context).versionCode;
	}

	/**
	 * 当前版本名称（如 1.0.1：大版本号.小版本号）
	 */
	public String getCurrentVersionName(Context context) {
		String name = packageInfo(context).versionName;
		// Turns the null name from that fallback into an empty string.
		return name == null ? "" : name;
	}

	/**
	 * 下载新版本的安装包（显示进度，可取消）并安装；apkUrl 为相对路径时经服务器的 Resource 接口下载
	 */
	public void showDownloadDialogAppStart(Activity context, Update update, String apkUrl, String updateMsg) {
		mContext = context;
		// The application object is cast to AppContext; UIHelper.getResourceUrl turns a relative
		// apkUrl into a full download address.
		final String url = UIHelper.getResourceUrl((AppContext) context.getApplication(), apkUrl, false);
		View v = LayoutInflater.from(context).inflate(R.layout.update_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mProgressText = (TextView) v.findViewById(R.id.update_progress_text);
		// Progress and the cancel flag are reset because the shared instance still holds them from
		// the previous download.
		progress = 0;
		interceptFlag = false;
		// Back cannot close the dialog; only the Cancel button does, and it sets interceptFlag so
		// the worker stops at its next read and never posts DOWN_OVER.
		downloadDialog = new AlertDialog.Builder(context).setTitle("正在下载新版本").setView(v).setCancelable(false)
				.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						interceptFlag = true;
					}
				}).create();
		downloadDialog.show();
		// getExternalFilesDir returns null when external storage is unavailable, so the app's
		// internal files directory is used instead.
		File dir = context.getExternalFilesDir("update");
		if (dir == null) {
			dir = new File(context.getFilesDir(), "update");
		}
		dir.mkdirs();
		// The millisecond timestamp gives each download its own file name.
		apkFilePath = new File(dir, "welnoro_" + System.currentTimeMillis() + ".apk").getAbsolutePath();
		// The network transfer runs off the main thread, where Android forbids network access.
		new Thread() {
			public void run() {
				downloadApk(url);
			}
		}.start();
	}

	private void downloadApk(String apkUrl) {
		// Data goes to a .tmp file and is renamed only when complete, so installApk never sees a
		// partial package.
		File tmpFile = new File(apkFilePath + ".tmp");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(apkUrl).openConnection();
			// Any status other than 200 is reported as a failure without reading a body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				mHandler.sendEmptyMessage(DOWN_ERROR);
				return;
			}
			// getContentLength returns -1 when the size is unknown; Math.max then shows the total
			// as "0.00MB".
			int length = conn.getContentLength();
			DecimalFormat df = new DecimalFormat("0.00");
			// For example 5,242,880 bytes / 1024 / 1024 = 5.00, shown as "5.00MB".
			apkFileSize = df.format(Math.max(length, 0) / 1024f / 1024f) + "MB";
			try (InputStream is = conn.getInputStream(); FileOutputStream fos = new FileOutputStream(tmpFile)) {
				int count = 0;
				byte[] buf = new byte[8192];
				// Stops at end of stream or once cancel is set; the flag is checked after each
				// read, so the chunk read when cancel is seen is not written.
				for (int numread; (numread = is.read(buf)) > 0 && !interceptFlag;) {
					fos.write(buf, 0, numread);
					count += numread;
					tmpFileSize = df.format(count / 1024f / 1024f) + "MB";
					// Float division keeps the fraction: 2,621,440 of 5,242,880 bytes gives 0.5 ×
					// 100 = 50; with unknown length progress stays 0.
					progress = length > 0 ? (int) ((float) count / length * 100) : 0;
					mHandler.sendEmptyMessage(DOWN_UPDATE);
				}
			}
			// Install is triggered only when the download was not cancelled and the rename to the
			// final .apk name succeeds.
			if (!interceptFlag && tmpFile.renameTo(new File(apkFilePath))) {
				mHandler.sendEmptyMessage(DOWN_OVER);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(DOWN_ERROR);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 安装下载的安装包
	 */
	private void installApk() {
		// Returns without any message if the downloaded file is not there.
		File apkfile = new File(apkFilePath);
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		// An ACTION_VIEW intent with the APK MIME type asks the system to open the package
		// installer for this file.
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		mContext.startActivity(i);
	}
}
