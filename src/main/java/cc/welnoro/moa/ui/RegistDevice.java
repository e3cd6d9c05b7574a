package cc.welnoro.moa.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cc.welnoro.moa.R;

/**
 * 设备未登记（登录返回-1001）时的提示页面：显示服务器返回的提示信息（extra "Msg"），返回键关闭
 */
public class RegistDevice extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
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
	}
}
