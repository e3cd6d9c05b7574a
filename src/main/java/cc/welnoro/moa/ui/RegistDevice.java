/*
 * Device registration screen: shows the message passed in the "Msg" extra, lets the user request
 * an SMS code, then submits the code to register this device. Each button press calls request,
 * which runs the ApiClient call on a new thread and hands the Result or AppException to a Handler
 * on the UI thread. Only a successful registration sets RESULT_OK and closes the screen.
 */
package cc.welnoro.moa.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import cc.welnoro.moa.AppContext;
import cc.welnoro.moa.AppException;
import cc.welnoro.moa.R;
import cc.welnoro.moa.api.ApiClient;
import cc.welnoro.moa.bean.Result;
import cc.welnoro.moa.common.StringUtils;
import cc.welnoro.moa.common.UIHelper;

/**
 * 设备未登记（登录返回-1001）时的登记页面：显示服务器返回的提示信息（extra "Msg"），获取短信验证码，
 * 填写验证码登记本设备，登记成功后关闭（返回 RESULT_OK），用户再在本设备登录；返回键关闭
 */
public class RegistDevice extends Activity {

	private TextView curMsg;
	private EditText code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_device);
		((TextView) findViewById(R.id.bind_device_msg)).setText(getIntent().getStringExtra("Msg"));
		findViewById(R.id.bind_device_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		curMsg = (TextView) findViewById(R.id.bind_device_curmsg);
		code = (EditText) findViewById(R.id.bind_device_code);
		findViewById(R.id.bind_device_getcode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null code means "send me an SMS code" rather than "register".
				request(null);
			}
		});
		findViewById(R.id.bind_device_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String c = code.getText().toString().trim();
				// Blank or whitespace-only input is rejected here, so request never receives an
				// empty code.
				if (StringUtils.isEmpty(c)) {
					UIHelper.ToastMessage(RegistDevice.this, "验证码不能空");
				} else {
					request(c);
				}
			}
		});
	}

	/**
	 * 无验证码时获取短信验证码，有验证码时登记本设备；服务器的提示显示在页面上
	 */
	private void request(final String c) {
		final AppContext appContext = (AppContext) getApplication();
		// Created on the UI thread inside each call, so each request has its own Handler that runs
		// on the main thread and remembers c.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == -1) {
					((AppException) msg.obj).makeToast(RegistDevice.this);
					return;
				}
				Result res = (Result) msg.obj;
				curMsg.setText(res.getMessage());
				UIHelper.ToastMessage(RegistDevice.this, res.getMessage());
				// A code request only shows the server's message; the screen closes only after a
				// successful registration.
				if (c != null && res.OK()) {
					setResult(RESULT_OK);
					finish();
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// c selects the API: null asks for a code, anything else registers with it.
					msg.obj = c == null ? ApiClient.getDriverAccessCode(appContext) : ApiClient.driverAccessRegister(appContext, c);
				} catch (AppException e) {
					// what = -1 tells the Handler that obj is an AppException instead of a Result.
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
