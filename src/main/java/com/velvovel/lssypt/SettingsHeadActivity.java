/*
 * Shows a user's large avatar full screen. The user id comes from the UserID extra, and Volley
 * loads the image into a NetworkImageView while a loading dialog is shown for a fixed two seconds.
 * Any touch closes the screen, and the request queue is stopped when the activity is destroyed.
 */
package com.velvovel.lssypt;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.velvovel.base.app.ImageLoadingDialog;
import com.velvovel.base.util.BitmapCache;
import com.velvovel.lssypt.util.ConfigUtil;

public class SettingsHeadActivity extends Activity {
	private RequestQueue queue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_head);
		//加载等待窗口
		final ImageLoadingDialog dialog = new ImageLoadingDialog(this);
		dialog.show();
		Bundle extra = this.getIntent().getExtras();
		// getExtras() is used without a check, so callers must start this activity with a UserID
		// extra.
		String UserID = extra.getString("UserID");
		
		NetworkImageView ivHead = (NetworkImageView) findViewById(R.id.head_img);
		String imgUrl = ConfigUtil.getHeadImgUrlByUserIdBig(UserID);
	    // The placeholder and the error image are both the default user icon, so a failed load
	    // still shows something.
	    ivHead.setDefaultImageResId(R.drawable.icon_user);
	    ivHead.setErrorImageResId(R.drawable.icon_user);
	    queue = Volley.newRequestQueue(this);
	    ImageLoader imageLoader = new ImageLoader(queue,new BitmapCache());
	    ivHead.setImageUrl(imgUrl, imageLoader);
	    ivHead.setTag(imgUrl);
	    // Closes the loading dialog after 2000 ms, whether or not the image has arrived.
	    new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {	
				dialog.dismiss();
				
			}
		}, 2000);
	}
	
	@Override
	protected void onDestroy() {
		if (queue != null) {
			queue.stop();
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) { 
	   finish();
	   return true;
	}
}
