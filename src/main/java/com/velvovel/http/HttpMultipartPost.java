/*
 * Uploads a list of files in one multipart/form-data POST as an AsyncTask. onPreExecute shows a
 * non-cancelable progress bar, and doInBackground streams each file under the form field "file"
 * while publishing a percentage. onPostExecute closes the dialog and passes the response text to
 * the listener. Only a 2xx response yields its body; any other status or exception yields an empty
 * string, never null. The listener is read only in onPostExecute, so it must be set before the
 * task completes.
 */
package com.velvovel.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 文件上传：以multipart/form-data方式POST多个文件（表单字段file），上传时显示进度，
 * 完成后把服务器的响应内容交给OnUploadFinished（失败时为空字符串）
 */
public class HttpMultipartPost extends AsyncTask<String, Integer, String> {

	public interface OnUploadFinished {
		void onUploadFinished(String result);
	}

	/**
	 * Computed once when the class loads, so every upload in the process uses the same boundary
	 * string.
	 */
	private static final String BOUNDARY = "----HttpMultipartPost" + System.currentTimeMillis();
	private static final String LINE_END = "\r\n";

	private Context context;
	private List<String> filePaths;
	private String url;
	private ProgressDialog pd;
	private long totalSize;
	private OnUploadFinished onUploadFinished;

	public HttpMultipartPost(Context context, List<String> filePaths, String url) {
		this.context = context;
		this.filePaths = filePaths;
		this.url = url;
	}

	public void setOnUploadFinishedListener(OnUploadFinished onUploadFinished) {
		this.onUploadFinished = onUploadFinished;
	}

	@Override
	protected void onPreExecute() {
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在上传...");
		pd.setCancelable(false);
		pd.show();
	}

	@Override
	protected String doInBackground(String... params) {
		HttpURLConnection conn = null;
		try {
			// The sum of file sizes, used as the progress denominator; a missing file counts as 0
			// bytes.
			totalSize = 0;
			for (String path : filePaths) {
				totalSize += new File(path).length();
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			// Chunked streaming sends the body as it is written, instead of buffering it all to
			// learn its length.
			conn.setChunkedStreamingMode(8192);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			long sent = 0;
			byte[] buf = new byte[8192];
			for (String path : filePaths) {
				File file = new File(path);
				out.writeBytes("--" + BOUNDARY + LINE_END);
				out.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END)
						.getBytes("UTF-8"));
				out.writeBytes("Content-Type: application/octet-stream" + LINE_END + LINE_END);
				InputStream in = new FileInputStream(file);
				try {
					for (int n; (n = in.read(buf)) > 0; ) {
						out.write(buf, 0, n);
						sent += n;
						// The percentage of all bytes sent: after 8192 of 20000 bytes it is 40.
						// The max avoids dividing by zero when every file is empty.
						publishProgress((int) (sent * 100 / Math.max(totalSize, 1)));
					}
				} finally {
					in.close();
				}
				out.writeBytes(LINE_END);
			}
			out.writeBytes("--" + BOUNDARY + "--" + LINE_END);
			out.flush();
			out.close();

			int code = conn.getResponseCode();
			// On a non-2xx status the error body is still read but discarded below. A null stream
			// gives an empty string.
			InputStream is = code >= 200 && code < 300 ? conn.getInputStream() : conn.getErrorStream();
			if (is == null) {
				return "";
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			for (int n; (n = is.read(buf)) > 0; ) {
				bos.write(buf, 0, n);
			}
			is.close();
			return code >= 200 && code < 300 ? bos.toString("UTF-8") : "";
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		pd.setProgress(progress[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		pd.dismiss();
		if (onUploadFinished != null) {
			onUploadFinished.onUploadFinished(result);
		}
	}
}
