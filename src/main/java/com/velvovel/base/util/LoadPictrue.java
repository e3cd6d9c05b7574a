/*
 * Loads an image from a URL on a new background thread for each call. If the image decodes, it is
 * posted to the ImageView through a handler bound to the main looper, since views may only be
 * changed on the UI thread. Non-200 responses, decode failures and exceptions leave the view
 * unchanged.
 */
package com.velvovel.base.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 异步加载网络图片（如头像）并显示到ImageView，加载失败时保持原样
 */
public class LoadPictrue {

	private final Handler handler = new Handler(Looper.getMainLooper());

	public void getPicture(final String url, final ImageView iv) {
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						return;
					}
					InputStream in = conn.getInputStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								iv.setImageBitmap(bitmap);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}
}
