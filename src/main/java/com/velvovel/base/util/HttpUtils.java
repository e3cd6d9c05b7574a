/*
 * Blocking HTTP helpers built on HttpURLConnection. GET, DELETE and form POST all go through send,
 * which opens the connection, applies timeouts and headers, writes an optional body and reads the
 * whole response as a string. Any failure is logged and returned as null, including a non-2xx
 * status, an I/O error or a bad encoding name, so callers must check for null. Calls block until
 * they finish or time out.
 */
package com.velvovel.base.util;

import android.content.Context;

import com.velvovel.lssypt.util.LoadUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 同步HTTP请求工具（须在子线程中调用）：返回服务器响应内容，失败（连接异常或非2xx状态）返回null
 */
public class HttpUtils {

	/**
	 * Milliseconds, applied separately to connecting and to each read, so one call can take longer
	 * than 15 seconds overall.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * 客户端标识：com.velvovel.lssypt/版本号/android/系统版本/手机型号/手机唯一标识（同 LoadUtil.getUserAgent）
	 */
	public static String getUserAgent(Context context) {
		return LoadUtil.getUserAgent(context);
	}

	/**
	 * GET请求
	 * @param url 地址（含参数）
	 * @param encoding 响应编码
	 * @param headers 请求头，可为null
	 */
	public static String sendGetMessage(String url, String encoding, Map<String, String> headers) {
		return send("GET", url, encoding, headers, null);
	}

	/**
	 * DELETE请求
	 */
	public static String sendDeleteMessage(String url, String encoding, Map<String, String> headers) {
		return send("DELETE", url, encoding, headers, null);
	}

	/**
	 * POST表单请求（无请求头）
	 * @param params 表单参数
	 */
	public static String sendPostMessage(String url, String encoding, Map<String, String> params) {
		return sendPostMessage(url, encoding, null, params);
	}

	/**
	 * POST表单请求
	 * @param headers 请求头，可为null
	 * @param params 表单参数，可为null
	 */
	public static String sendPostMessage(String url, String encoding, Map<String, String> headers, Map<String, String> params) {
		try {
			// Builds form-encoded text in map iteration order; for example {a="1 2", b=null} gives
			// "a=1+2&b=". A null or empty map still sends a POST with an empty body.
			StringBuilder body = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(URLEncoder.encode(e.getKey(), encoding)).append('=')
							.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), encoding));
				}
			}
			return send("POST", url, encoding, headers, body.toString().getBytes(encoding));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Caller headers are applied first, so when a body is present the Content-Type set below
	 * replaces a caller value under the same key.
	 */
	private static String send(String method, String url, String encoding, Map<String, String> headers, byte[] body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setUseCaches(false);
			if (headers != null) {
				for (Map.Entry<String, String> e : headers.entrySet()) {
					conn.setRequestProperty(e.getKey(), e.getValue());
				}
			}
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encoding);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Collects all bytes before decoding, so multibyte characters are never split across
			// the 4 KB reads.
			for (int n; (n = in.read(buf)) > 0; ) {
				bos.write(buf, 0, n);
			}
			in.close();
			return new String(bos.toByteArray(), encoding);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
