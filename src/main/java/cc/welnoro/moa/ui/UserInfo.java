package cc.welnoro.moa.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cc.welnoro.moa.AppContext;
import cc.welnoro.moa.R;
import cc.welnoro.moa.bean.User;

/**
 * 我的资料：当前登录用户的姓名与账号
 */
public class UserInfo extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		User user = ((AppContext) getApplication()).getLoginInfo();
		((TextView) findViewById(R.id.user_info_realname)).setText(user.getRealName());
		((TextView) findViewById(R.id.user_info_branchname)).setText(user.getUserName());
		findViewById(R.id.user_info_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
