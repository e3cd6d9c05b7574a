/*
 * Offers up to three numbers from the call1, call2 and call3 extras, each on a labelled button.
 * Tapping one dials it through SIMCallUtil.phoneCall and closes the screen.
 */
package com.velvovel.lssypt.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.velvovel.lssypt.R;
import com.velvovel.lssypt.util.SIMCallUtil;

/**
 * 拨号选择对话框：列出手机（call1）、虚拟网（call2）、办公电话（call3），点哪个拨哪个；
 * 没有的号码不显示。
 */
public class CallMenu3Dialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pw_call3_dialog);
		setTitle("拨打电话");
		Bundle extras = getIntent().getExtras();
		setButton(R.id.btn_call1, "手机：", extras.getString("call1"));
		setButton(R.id.btn_call2, "虚拟网：", extras.getString("call2"));
		setButton(R.id.btn_call3, "办公电话：", extras.getString("call3"));
	}

	/**
	 * A null, empty or literal "null" number hides its button; for example, call2 = "null" removes
	 * the second button. The extras bundle itself must not be null.
	 */
	private void setButton(int id, String label, final String number) {
		Button btn = (Button) findViewById(id);
		if (number == null || number.length() == 0 || "null".equals(number)) {
			btn.setVisibility(View.GONE);
			return;
		}
		btn.setText(label + number);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SIMCallUtil.phoneCall(CallMenu3Dialog.this, number);
				finish();
			}
		});
	}
}
