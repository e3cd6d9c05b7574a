/*
 * Hosts a handwriting canvas and returns the drawing to its caller as a PNG file. The OK button
 * calls setFinish on the ShouxieView, and the clear button wipes the canvas. onShouxieFinish,
 * registered as the view's listener, receives the bitmap, saves it and sets the activity result.
 * The activity registers itself with AppManager on creation and is removed from it when the up
 * button is pressed.
 */
package com.velvovel.lssypt;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import cc.welnoro.moa.AppManager;

import com.velvovel.widget.ShouxieView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShouxieActivity extends Activity implements
		ShouxieView.OnShouxieFinishedListener {

	private ShouxieView shouxieView;
	private Button btn_ok, btn_delete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setBackgroundDrawable(getBaseContext().getResources()
				.getDrawable(R.drawable.MessageActionBar));
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.shouxie_layout);
		shouxieView = (ShouxieView) findViewById(R.id.shouxieview);
		btn_delete = (Button) findViewById(R.id.btn_sx_delete);
		btn_ok = (Button) findViewById(R.id.btn_sx_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				shouxieView.setFinish();
			}
		});
		btn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				shouxieView.clear();
			}
		});
		shouxieView.setShouxieFinishedListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// The activity is removed from AppManager's tracking before it finishes, so the
			// manager does not keep a finished activity.
			AppManager.getAppManager().finishActivity(this);
			ShouxieActivity.this.finish();
			result = true;
			break;
		}
		return result;
	}

	@Override
	public void onShouxieFinish(Bitmap bitmap) {
		// On a failed save the caller gets RESULT_CANCELED. On success it gets result code 1 with
		// the absolute file path in the Path extra, so callers must test for 1, not RESULT_OK
		// (-1).
		File imagePath = saveImage(bitmap);
		if (imagePath == null) {
			setResult(RESULT_CANCELED);
			ShouxieActivity.this.finish();
			return;
		}
		String iamgePath = imagePath.getAbsolutePath();
		// The starting intent is reused as the result, so any extras the caller put in it come
		// back too.
		Intent intent = getIntent();
		intent.putExtra("Path", iamgePath);
		setResult(1, intent);
		ShouxieActivity.this.finish();
	}

	public File saveImage(Bitmap bmp) {
		// Files go to a fixed folder at the root of external storage. mkdir's result is not
		// checked: if the folder cannot be made, the FileOutputStream below throws and null is
		// returned.
		File appDir = new File(Environment.getExternalStorageDirectory(),
				"Boohee");
		if (!appDir.exists()) {
			appDir.mkdir();
		}
		// Named by the current time in milliseconds, so each save normally gets a new file.
		String fileName = System.currentTimeMillis() + ".png";
		File file = new File(appDir, fileName);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect. A false return means
			// encoding failed, and the file is removed.
			boolean compressed = bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
			if (!compressed) {
				file.delete();
				return null;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			return null;
		}
		return file;
	}
}
