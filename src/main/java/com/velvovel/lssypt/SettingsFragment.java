/*
 * Builds the settings tab. On view creation it reads the logged-in user in AppJcxy.PUSER to fill
 * in the avatar, name and group, and it shows the app version. It also wires each row to an
 * action: opening a web page, starting a chat, clearing the cache, checking for updates, changing
 * the gesture, or logging out. A PopupWindow is built once here and shown later by showPop, which
 * dims the host window; the popup's dismiss listener restores full opacity. Every set_* method
 * looks up its views in fragView, and the click handlers rely on getActivity(), so the fragment
 * must be attached when they fire.
 */
package com.velvovel.lssypt;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.velvovel.base.util.LoadPictrue;
import com.velvovel.base.util.UpdateManager;
import com.velvovel.lssypt.util.ConfigUtil;
import com.velvovel.lssypt.util.ToolUtils;

import io.rong.imkit.RongIM;

public class SettingsFragment extends Fragment {
	private View fragView;
	private AppJcxy appContext;
	private Handler mHandler;
	private PopupWindow popupWindow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout_* attributes are not applied; every
		// set_* method below searches this view.
		fragView = inflater.inflate(R.layout.fragment_settings, null);
		// Created on the main thread here, so runnables posted to it later also run on the main
		// thread, after the current click callback returns.
		mHandler = new Handler();
		appContext = (AppJcxy) getActivity().getApplication();
		// Must run before anything calls showPop, which uses popupWindow without a null check.
		initPopWindow(inflater);
		set_user_info();
		set_work_click();
		set_info_init();
		set_exit_click();
		set_ewm_click();
		set_check_click();
		set_gesture_click();
		return fragView;
	}

	/**
	 * Builds the full-width, content-height popup used by showPop; any dismissal triggers the
	 * listener that puts the window alpha back to 1.
	 */
	private void initPopWindow(LayoutInflater inflater) {
		View popView = inflater.inflate(R.layout.software_install, null);
		popupWindow = new PopupWindow(popView, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		// 这里必须设置一个不是null的背景，否则在pop外点击无法取消显示
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
	}

	/**
	 * 显示popWin
	 * */
	public void showPop(View parent, int x, int y) {
		// The vertical position is 3/10 of the display height, multiplied before dividing so it
		// does not truncate to 0; for example, 1920 px gives 1920*3/10 = 576. With gravity 0 the
		// popup is placed at (x, 576) from the top-left of the window.
		@SuppressWarnings("deprecation")
		int y_ = getActivity().getWindowManager().getDefaultDisplay()
				.getHeight() * 3 / 10;
		popupWindow.showAtLocation(parent, 0, x, y_);
		// Focus and outside touch are set after the popup is already showing, so update() is
		// needed to apply them to the visible window.
		popupWindow.setFocusable(true); // 设置PopupWindow可获得焦点
		popupWindow.setOutsideTouchable(true); // 设置PopupWindow可触摸补充框外区域
		popupWindow.update(); // 刷新状态
		// Dims the activity to 60% while the popup is up; the dismiss listener set in
		// initPopWindow brings it back.
		backgroundAlpha(0.6f);
	}

	private void set_gesture_click() {
		fragView.findViewById(R.id.settings_gesture_modify)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(getActivity(),
								SettingGestureActivity.class);
						startActivity(intent);
					}
				});
	}

	/**
	 * Changes the alpha of the whole host activity window, not just this fragment's view.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getActivity().getWindow()
				.getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getActivity().getWindow().setAttributes(lp);
	}

	private void set_user_info() {
		// 绑定头像
		ImageView ivHead = (ImageView) fragView
				.findViewById(R.id.settings_user_img);
		// AppJcxy.PUSER is read here without a check, so a logged-in user must exist when this
		// fragment creates its view.
		String imgUrl = ConfigUtil.getHeadImgUrlByUserId(AppJcxy.PUSER
				.getUserCode());
		LoadPictrue loadPic = new LoadPictrue();
		loadPic.getPicture(imgUrl, ivHead);

		// 名称
		TextView tvRealName = (TextView) fragView
				.findViewById(R.id.settings_user_realName);
		tvRealName.setText(AppJcxy.PUSER.getRealName());

		TextView tvGroupName = (TextView) fragView
				.findViewById(R.id.settings_user_groupName);
		tvGroupName.setText(AppJcxy.PUSER.getGroupName());

		// Opens the server's base-info page in HomeWebActivity, which takes the page address from
		// the Url extra and the screen title from Title.
		fragView.findViewById(R.id.settings_user).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.putExtra("Url",
								ConfigUtil.HttpUrlPreFix_Base + "dologin.do?method=showbaseinfo");
						intent.putExtra("Title", "个人信息");
						intent.setClass(getActivity(), HomeWebActivity.class);
						startActivity(intent);
					}
				});
	}

	private void set_work_click() {
		fragView.findViewById(R.id.settings_work_clear).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Clears the cache on the click itself, then confirms with a toast.
						new ToolUtils(getActivity()).clearAppCache();
						Toast.makeText(getActivity(), "缓存清理完成",
								Toast.LENGTH_SHORT).show();
					}
				});

		fragView.findViewById(R.id.settings_work_service).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Posted rather than called directly, so the private chat with the fixed
						// id admin starts after this click callback has returned.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								RongIM.getInstance().startPrivateChat(
										getActivity(), "admin", "");
							}
						});
					}
				});
	}

	private void set_info_init() {
		TextView txtVersion = (TextView) fragView
				.findViewById(R.id.settings_info_txtversion);
		// Shows the version string held statically on AppJcxy.
		txtVersion.setText(AppJcxy.Version);
	}

	private void set_exit_click() {
		fragView.findViewById(R.id.settings_exit).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// 断开融云
						try {
							// A failure here is caught and printed, so it does not stop the rest
							// of the logout.
							RongIM.getInstance().disconnect();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Logout order is: app-level logout, wipe of the config preferences,
						// clearing the shared user, then the login screen. Finishing the host
						// activity removes it, so Back does not return to settings.
						appContext.Logout();
						// 清除缓存
						SharedPreferences sp = getActivity()
								.getSharedPreferences("config",
										Context.MODE_PRIVATE);
						Editor editor = sp.edit();
						// clear() drops every key in the config preferences file; commit() writes
						// synchronously, so the wipe is done before the login screen starts.
						editor.clear();
						editor.commit();

						// Other screens read this static field, so code that runs after this point
						// cannot assume a user exists.
						AppJcxy.PUSER = null;
						// 跳转到登陆界面重新登录
						Intent intent = new Intent(getActivity(),
								AppLoginActivity.class);
						startActivity(intent);
						getActivity().finish();
					}
				});
	}

	private void set_ewm_click() {
		fragView.findViewById(R.id.settings_ewm).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(getActivity(),
								HomeWebActivity.class);
						// Uses the same Url/Title extras as the profile row, here pointing at the
						// install-recommendation page.
						intent.putExtra("Url",
								ConfigUtil.HttpUrlPreFix_Base + "Project/JcxyOA/MOA/JSP/ew/index.html");
						intent.putExtra("Title", "推荐安装");
						startActivity(intent);
					}
				});
	}

	private void set_check_click() {
		fragView.findViewById(R.id.settings_update).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Delegates the update check to the shared UpdateManager instance, with
						// the current activity as context.
						UpdateManager.getUpdateManager().checkAppUpdate(
								getActivity(), true);
					}
				});
	}
}
