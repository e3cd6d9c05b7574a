/*
 * Keeps a process-wide stack of open activities so that exit can finish them all; the stack and
 * the singleton are static and created lazily on first use.
 */
package cc.welnoro.moa;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
public class AppManager {

	private static Stack<Activity> activityStack;
	private static AppManager instance;

	private AppManager() {
	}

	/**
	 * 单一实例
	 */
	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加Activity到堆栈
	 */
	public void addActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		activityStack.add(activity);
	}

	/**
	 * 结束指定的Activity
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			if (activityStack != null) {
				// Stack.remove drops only the first occurrence, and addActivity does not check for
				// duplicates.
				activityStack.remove(activity);
			}
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 退出应用程序：结束堆栈中所有的Activity，以及传入的Activity（不在堆栈中的也结束）
	 */
	public void AppExit(Context context) {
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
		if (activityStack == null) {
			return;
		}
		// Looping over an array copy keeps the loop independent of changes to the stack while
		// activities finish; the stack is emptied afterwards.
		for (Activity a : activityStack.toArray(new Activity[0])) {
			if (a != null && !a.isFinishing()) {
				a.finish();
			}
		}
		activityStack.clear();
	}
}
