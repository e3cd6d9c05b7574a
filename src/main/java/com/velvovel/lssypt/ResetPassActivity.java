/*
 * Lets a user set a new password for the mobile number passed in the launching intent. resetPass
 * checks the two fields locally and then sends mobile, password and checkpassword through Ajax,
 * with this activity as the listener. The reset button stays disabled from the request until
 * onSuccess or onFailure reports back. A successful reply opens AppLoginActivity and closes this
 * screen.
 */
package com.velvovel.lssypt;

import com.velvovel.lssypt.util.ConfigUtil;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.velvovel.http.Ajax;
import com.velvovel.widget.util.StringUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetPassActivity extends Activity implements Ajax.OnAjaxListener {

	private Button btn_reset;
	private EditText edt_reset_pass, edt_reset_pass2;
	private Ajax ajax = null;

	String mobile = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setBackgroundDrawable(getBaseContext().getResources()
				.getDrawable(R.drawable.MessageActionBar));

		setContentView(R.layout.resetpass);

		edt_reset_pass = (EditText) findViewById(R.id.reset_password);
		edt_reset_pass2 = (EditText) findViewById(R.id.reset_password2);
		btn_reset = (Button) findViewById(R.id.btn_reset);

		// The mobile number comes only from the "mobile" intent extra and is sent unchanged with
		// the request.
		mobile = getIntent().getStringExtra("mobile");

		ajax = new Ajax();
		ajax.setOnAjaxListener(this);

		btn_reset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				resetPass();
			}
		});

	}

	private void resetPass() {
		String reset_pass = edt_reset_pass.getText().toString();
		String reset_pass2 = edt_reset_pass2.getText().toString();
		// The checks run in order: empty password, empty confirmation, then length under 6. The
		// two entries are not compared here; both are sent, so any matching check happens on the
		// server.
		if (StringUtil.isNullOrEmpty(reset_pass)) {
			Toast.makeText(ResetPassActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
		} else if (StringUtil.isNullOrEmpty(reset_pass2)) {
			Toast.makeText(ResetPassActivity.this, "请输入确认密码", Toast.LENGTH_SHORT).show();
		} else if (reset_pass.length() < 6) {
			Toast.makeText(ResetPassActivity.this, "密码输入长度必须大于6", Toast.LENGTH_SHORT).show();
		} else {
			// Disabling the button and greying it stops repeat submissions while the request is
			// pending.
			btn_reset.setClickable(false);

			btn_reset.setBackgroundResource(R.color.gray);

			ajax.setUrl(ConfigUtil.HttpUrlPreFix_Base + "dologin.do?method=ressetpassword")
					.addParam("mobile", mobile).addParam("password", reset_pass)
					.addParam("checkpassword", reset_pass2).ajax();
		}
	}

	// ===========ActionBar 监听============
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return false;
		}
	}

	// ==============接口失败处理=====================
	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
			Throwable error) {
		// A failure shows the raw response body as text, or an empty toast when there is no body,
		// and then re-enables the button.
		String content = responseBody == null ? "" : new String(responseBody);
		Toast.makeText(ResetPassActivity.this, content, Toast.LENGTH_SHORT).show();
		btn_reset.setClickable(true);
		btn_reset.setBackgroundColor(Color.parseColor("#5CACEE"));
	}

	// =========接口成功处理===================
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		boolean resetOK = false;
		String content = new String(responseBody);
		// The message stays "错误" unless the reply parses and carries a result.status other than
		// "1". In that case the server's "message" text is shown instead.
		String error = "错误";
		try {
			JSONObject resultObj = new JSONObject(content);
			if (resultObj.has("result")) {
				JSONObject jsonObj = resultObj.optJSONObject("result");
				if (jsonObj.has("status")) {
					String status = jsonObj.getString("status");
					// Only the string "1" counts as success. For example,
					// {"result":{"status":"0","message":"x"}} shows "x" and re-enables the button.
					if ("1".equals(status)) {
						resetOK = true;
					} else {
						error = jsonObj.optString("message");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (resetOK) {
			Toast.makeText(ResetPassActivity.this, "修改成功成功", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, AppLoginActivity.class);
			this.startActivity(intent);
			finish();
		} else {
			Toast.makeText(ResetPassActivity.this, error, Toast.LENGTH_SHORT).show();
			btn_reset.setClickable(true);
			btn_reset.setBackgroundColor(Color.parseColor("#5CACEE"));
		}
	}
}
