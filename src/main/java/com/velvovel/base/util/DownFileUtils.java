package com.velvovel.base.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.velvovel.base.app.LoadingDialog;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * Downloads a file from a URL into a directory, then either asks whether to open it or opens it
 * straight away as a PDF. showPDF and downFileByUrl fill static fields that describe the current
 * download. They then start a background thread that streams into a temporary file and reports
 * through a Handler, which updates the loading dialog and acts on completion or failure. All state
 * is static, so only one download is tracked at a time, and starting a second replaces the fields
 * the first is still reading.
 */
public class DownFileUtils {

	/**
	 * Values of curType; they choose what afterDownComplete does.
	 */
	private static final int TYPE_DOWN = 0;
	private static final int TYPE_SHOWPDF = 1;

	/**
	 * Message codes the download thread sends to mHandler.
	 */
	private static final int DOWN_NOSDCARD = 0;
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_ERROR = 3;

	private static String fileName;
	private static String tmpFileName;
	private static String filePath;
	private static String tmpFilePath;
	private static String fileSize;
	private static String tmpFileSize;
	private static String savePath;
	private static String fileUrl;

	private static boolean interceptFlag = false;

	private static int curType = TYPE_DOWN;
	private static Context mContext;

	private static LoadingDialog loading;
	private static Thread downLoadThread;

	/**
	 * Created when the class loads, so its messages run on the looper of the thread that first
	 * uses the class. The dialogs and toasts here need that thread to be the main thread.
	 */
	private static Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_NOSDCARD:
				loading.dismiss();
				Toast.makeText(mContext, "无法下载该文件", 3000).show();
				break;
			case DOWN_OVER:
				loading.dismiss();
				afterDownComplete();
				break;
			case DOWN_UPDATE:
				// Shows progress such as 1.25MB/3.00MB. Both strings are formatted by the download
				// thread.
				loading.setLoadText(tmpFileSize + "/" + fileSize);
				break;
			case DOWN_ERROR:
				loading.dismiss();
				UIHelper.ToastMessage(mContext, "加载失败，可能文件已经被删除");
				break;
			}
		}
	};

	private static Runnable mdownFileRunnable = new Runnable() {
		@Override
		public void run() {
			FileOutputStream fos = null;
			InputStream is = null;
			HttpURLConnection conn = null;
			try {
				// Data is written to the .tmp path and renamed to the final name only after the
				// stream ends, so isFileExists never accepts a download that did not finish.
				File myTmpFile = new File(filePath);
				File tmpFile = new File(tmpFilePath);
				fos = new FileOutputStream(tmpFile);
				URL url = new URL(fileUrl);

				conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();

				int length = conn.getContentLength();
				is = conn.getInputStream();
				// A response shorter than 200 bytes, or one of unknown length (-1), counts as a
				// failure. Nothing is written in that case, although the temporary file has
				// already been created.
				if (length < 200) {
					mHandler.sendEmptyMessage(DOWN_ERROR);
				} else {
					DecimalFormat df = new DecimalFormat("0.00");
					// For example, a length of 3145728 bytes gives 3145728 / 1024 / 1024 = 3.00,
					// shown as 3.00MB.
					fileSize = df.format((float) length / 1024 / 1024) + "MB";
					int count = 0;
					byte buf[] = new byte[1024];
					do {
						int numread = is.read(buf);
						count += numread;
						tmpFileSize = df.format((float) count / 1024 / 1024)
								+ "MB";
						// 调用handler进行update
						mHandler.sendEmptyMessage(DOWN_UPDATE);
						// read returns -1 at end of stream. The temporary file is then renamed,
						// and DOWN_OVER is sent only if the rename succeeds.
						if (numread <= 0) {
							if (tmpFile.renameTo(myTmpFile)) {
								mHandler.sendEmptyMessage(DOWN_OVER);
							}
							break;
						}
						fos.write(buf, 0, numread);
					} while (!interceptFlag);
				}
			} catch (MalformedURLException e) {
				mHandler.sendEmptyMessage(DOWN_ERROR);
			} catch (IOException e) {
				mHandler.sendEmptyMessage(DOWN_ERROR);
			} finally {
				closeQuietly(fos);
				closeQuietly(is);
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	};

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// ignored
			}
		}
	}
	
	/*
	 * 展示PDF文件，本地不存在时先下载
	 */
	 public static void showPDF(Context ctx, String url){
		curType = TYPE_SHOWPDF;
		
		mContext = ctx;
		fileUrl = url;

		// For example, a URL ending in /docs/report.pdf gives fileName report.pdf and tmpFileName
		// report.tmp. The URL's last dot must come after its last slash, or substring throws.
		fileName = url.substring(url.lastIndexOf("/") + 1);
		tmpFileName = url.substring(url.lastIndexOf("/") + 1,
				url.lastIndexOf(".")) + ".tmp";

		// 储存文件在userdata/package/files/downFiles/目录下
		savePath = ctx.getFilesDir().getAbsolutePath() + "/downFiles/";

		File savedir = new File(savePath);
		if (!savedir.exists()) {
			savedir.mkdirs();
		}
		filePath = savePath + fileName;
		tmpFilePath = savePath + tmpFileName;

		// 文件存在则直接打开
		if (isFileExists(filePath)) {
			UIHelper.showMUPDF(mContext, filePath);
		} else {
			showDownloadDialog();
		}
	}
	
	/**
	 * 根据网址下载文件到指定目录
	 * 
	 * @param ctx
	 * @param url
	 * @param path
	 */
	public static void downFileByUrl(Context ctx, String url, String path) {

		curType = TYPE_DOWN;

		mContext = ctx;
		fileUrl = url;

		fileName = url.substring(url.lastIndexOf("/") + 1);
		tmpFileName = url.substring(url.lastIndexOf("/") + 1,
				url.lastIndexOf(".")) + ".tmp";

		// 使用传进来的目录
		savePath = path;

		// 创建不存在的路径
		File savedir = new File(savePath);
		if (!savedir.exists()) {
			savedir.mkdirs();
		}

		// path must end with a separator because fileName is appended without one; for example,
		// /x/y/ plus a.pdf gives /x/y/a.pdf.
		filePath = savePath + fileName;
		tmpFilePath = savePath + tmpFileName;

		// 文件存在则提示已存在
		if (isFileExists(filePath)) {
			UIHelper.ToastMessage(ctx, "该文件已存在");
		} else {
			showDownloadDialog();
		}
	}

	/*
	 * 判断文件是否存在
	 */
	public static boolean isFileExists(String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			return true;
		} else
			return false;
	}

	/*
	 * 下载文件
	 */
	private static void showDownloadDialog() {
		// The dialog is shown before the thread starts, so every progress message has a dialog to
		// update.
		loading = new LoadingDialog(mContext);
		loading.show();
		downloadFile();
	}

	private static void downloadFile() {
		downLoadThread = new Thread(mdownFileRunnable);
		downLoadThread.start();
	}

	private static void afterDownComplete() {
		// Runs on the handler's thread after a successful rename. A plain download asks first,
		// while the PDF path opens the file at once.
		switch (curType) {
		case TYPE_DOWN:
			showOpenConfirmDialog();
			break;
		case TYPE_SHOWPDF:
			UIHelper.showMUPDF(mContext, filePath);
			break;
		}
	}

	private static void showOpenConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("下载完成");
		builder.setMessage("下载完成，是否立即打开文件？");
		builder.setPositiveButton("打开", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 打开文件操作
				UIHelper.showMUPDF(mContext, filePath);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog openConfirmDialog = builder.create();
		openConfirmDialog.show();
	}

	/**
	 * Reports whether the app is installed on external storage. Above API level 7 it reads
	 * FLAG_EXTERNAL_STORAGE from the package info. If that lookup fails, it falls back to the
	 * files directory path: a /data/ prefix means internal, while /mnt/ or /sdcard/ means
	 * external. It needs mContext to have been set by an earlier download call.
	 */
	public boolean isInstalledOnSdCard() {
		if (Build.VERSION.SDK_INT > 7) {
			PackageManager pm = mContext.getPackageManager();
			try {
				PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
				ApplicationInfo ai = pi.applicationInfo;
				return (ai.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		try {
			String fileDir = mContext.getFilesDir().getAbsolutePath();
			if (fileDir.startsWith("/data/")){
				return false;
			}else if (fileDir.contains("/mnt/")){
				return true;
			}else if (fileDir.contains("/sdcard/")){
				return true;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}
}
