/*
 * Gets one image from the camera or the gallery and returns its file path. A photo is written to a
 * new cache file given to the camera; a gallery pick is copied into a new cache file. On success
 * the activity finishes with result code 1 and the absolute path in "Path". Any other click
 * finishes with RESULT_CANCELED. A failed pick shows a toast and keeps the screen open.
 */
package com.velvovel.lssypt;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择图片：拍照或从相册选择，结果以resultCode 1返回，extra "Path"为图片文件的绝对路径
 * （相册图片先复制到应用目录，调用者压缩改写时不会动到原图）
 */
public class SelectPicPopupWindow extends Activity implements View.OnClickListener {

	/**
	 * Equal to Activity.RESULT_FIRST_USER, so callers must check for 1 rather than RESULT_OK.
	 */
	public static final int RESULT_PATH = 1;
	private static final int REQUEST_TAKE_PHOTO = 1;
	private static final int REQUEST_PICK_PHOTO = 2;

	private File photoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_layout);
		findViewById(R.id.btn_take_photo).setOnClickListener(this);
		findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		// Restores the pending photo path, since this activity can be recreated while the camera
		// app is in front.
		if (savedInstanceState != null && savedInstanceState.getString("photo") != null) {
			photoFile = new File(savedInstanceState.getString("photo"));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (photoFile != null) {
			outState.putString("photo", photoFile.getAbsolutePath());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			photoFile = newImageFile();
			Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			startActivityForResult(capture, REQUEST_TAKE_PHOTO);
			break;
		case R.id.btn_pick_photo:
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK_PHOTO);
			break;
		default:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		File picture = null;
		// A camera result counts only if the target file has content; a missing or zero-length
		// file is a failure.
		if (requestCode == REQUEST_TAKE_PHOTO && photoFile != null && photoFile.length() > 0) {
			picture = photoFile;
		} else if (requestCode == REQUEST_PICK_PHOTO && data != null && data.getData() != null) {
			picture = copyToFile(data.getData());
		}
		if (picture == null) {
			Toast.makeText(this, "选择图片时出错", Toast.LENGTH_LONG).show();
			return;
		}
		Intent result = new Intent();
		result.putExtra("Path", picture.getAbsolutePath());
		setResult(RESULT_PATH, result);
		finish();
	}

	private File newImageFile() {
		// Uses the external cache directory when it exists, otherwise the internal cache; the file
		// name is time-stamped per call.
		File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
		return new File(dir, "pic_" + System.currentTimeMillis() + ".jpg");
	}

	/**
	 * Returns null when the resolver gives no stream or the copy throws an IOException.
	 */
	private File copyToFile(Uri uri) {
		File file = newImageFile();
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0; ) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
