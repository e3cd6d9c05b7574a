/*
 * Base activity that adds each instance to the AppManager stack in onCreate and removes it again
 * in onDestroy, so subclasses are tracked without extra code.
 */
package cc.welnoro.moa.ui;

import android.app.Activity;
import android.os.Bundle;

import cc.welnoro.moa.AppManager;

/**
 * 应用程序Activity的基类：加入Activity堆栈（见 AppManager），结束时移出
 */
public class BaseActivity extends Activity {

	// 是否允许双击全屏查看
	private boolean allowFullScreen = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	/**
	 * Reads the flag, which this class sets to true and never changes.
	 */
	public boolean isAllowFullScreen() {
		return allowFullScreen;
	}
}
