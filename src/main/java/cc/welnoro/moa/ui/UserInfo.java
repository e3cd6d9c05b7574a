/*
 * Shows the logged-in user's name, department and mobile number, loaded through
 * AppContext.getMyInfo on a worker thread. The Handler is created in onCreate before the first
 * load, so every load, whether on start or from the refresh button, reports back to it on the UI
 * thread.
 */
package cc.welnoro.moa.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cc.welnoro.moa.AppContext;
import cc.welnoro.moa.AppException;
import cc.welnoro.moa.R;
import cc.welnoro.moa.bean.User;

/**
 * 我的资料：从服务器读取当前登录用户的姓名、部门与手机，可刷新
 */
public class UserInfo extends Activity {

	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		findViewById(R.id.user_info_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.user_info_refresh).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				load();
			}
		});
		// Must exist before load runs, because the worker thread posts to it.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// what = 1 carries a User; anything else carries an AppException.
				if (msg.what == 1) {
					User user = (User) msg.obj;
					((TextView) findViewById(R.id.user_info_realname)).setText(user.getRealName());
					((TextView) findViewById(R.id.user_info_branchname)).setText(user.getBranchName());
					((TextView) findViewById(R.id.user_info_mobile)).setText(user.getMobile());
				} else {
					((AppException) msg.obj).makeToast(UserInfo.this);
				}
			}
		};
		load();
	}

	private void load() {
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// getMyInfo runs off the UI thread; what is set only after it returns, so an
					// exception leaves the error path to set -1.
					msg.obj = ((AppContext) getApplication()).getMyInfo();
					msg.what = 1;
				} catch (AppException e) {
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
