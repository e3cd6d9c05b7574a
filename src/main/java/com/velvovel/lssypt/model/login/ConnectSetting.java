/*
 * Lets the user edit the server host and the VPN address and switch VPN use on or off, all kept as
 * application properties. Both text fields start from the values the application context currently
 * holds. The switch writes its property at once on every change. The two addresses are saved only
 * when submit is pressed, which also closes the screen.
 */
package com.velvovel.lssypt.model.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;

import cc.welnoro.moa.AppContext;
import cc.welnoro.moa.common.UIHelper;
import cc.welnoro.moa.ui.BaseActivity;

import com.velvovel.lssypt.R;

public class ConnectSetting extends BaseActivity {

	private ImageView mBack;
	private Button mSubmit;
	private EditText ipAddress;
	private EditText vpnAddress;
	private Switch vpnSwitch;

	private AppContext appContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connect_setting);

		appContext = (AppContext) getApplication();

		initView();
	}

	private void initView() {
		mBack = (ImageView) findViewById(R.id.connect_setting_back);
		mSubmit = (Button) findViewById(R.id.connect_setting_submit);
		ipAddress = (EditText) findViewById(R.id.connect_setting_ip);
		vpnAddress = (EditText) findViewById(R.id.connect_setting_vpn);
		vpnSwitch = (Switch) findViewById(R.id.switch_vpn);

		ipAddress.setText(appContext.getConnectHost());
		vpnAddress.setText(appContext.getVpnAddress());

		mBack.setOnClickListener(UIHelper.finish(this));

		vpnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton view, boolean checked) {
				// The value is saved immediately, independent of submit, as the text "true" or
				// "false".
				appContext.setProperty("vpn_enabled", checked + "");
			}
		});

		mSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both inputs are only trimmed, so an empty field is saved as an empty string.
				String host = ipAddress.getText().toString().trim();
				String vpnAddr = vpnAddress.getText().toString().trim();
				// Each value is written twice: once as a stored property, and once through the
				// setters whose getters filled these fields, so code reading the context sees the
				// new value without reloading properties.
				appContext.setProperty("connect_host", host);
				appContext.setProperty("vpn_address", vpnAddr);
				appContext.setConnectHost(host);
				appContext.setVpnAddress(vpnAddr);
				UIHelper.ToastMessage(ConnectSetting.this, "修改成功");
				finish();
			}
		});
	}

}
