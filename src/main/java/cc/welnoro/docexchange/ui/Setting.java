/*
 * Settings screen whose three check boxes mirror boolean app properties and write them back on
 * each change, plus buttons that open the user's info and log in or out through
 * DocExchangeUIHelper.
 */
package cc.welnoro.docexchange.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cc.welnoro.docexchange.common.DocExchangeUIHelper;
import cc.welnoro.moa.AppContext;
import cc.welnoro.moa.R;

/**
 * 系统设置：提示音、以网页方式查看正文、启动时检查更新（AppContext 的 perf_* 属性），我的资料，注销登录
 */
public class Setting extends Activity {

	private AppContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		appContext = (AppContext) getApplication();
		// Each box starts from the matching AppContext reader, which applies the default when the
		// key is absent, so an unset perf_voice shows as checked.
		option(R.id.setting_voice, "perf_voice", appContext.isAppSound());
		option(R.id.setting_quickview, "perf_quickview", appContext.isQuickView());
		option(R.id.setting_checkup, "perf_checkup", appContext.isCheckUp());
		findViewById(R.id.setting_userinfo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DocExchangeUIHelper.showUserInfo(Setting.this);
			}
		});
		findViewById(R.id.setting_logout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DocExchangeUIHelper.loginOrLogout(Setting.this);
			}
		});
	}

	/** A check box that shows and writes one of the app's settings. */
	private void option(int id, final String key, boolean value) {
		CheckBox box = (CheckBox) findViewById(id);
		// Set before the listener is attached, so showing the current value does not write it
		// back.
		box.setChecked(value);
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Stored as the text true or false, which the matching AppContext readers parse.
				appContext.setProperty(key, String.valueOf(isChecked));
			}
		});
	}
}
