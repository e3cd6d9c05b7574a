package cc.welnoro.moa.widget;

import android.content.Context;

/**
 * 加载中对话框：即 com.velvovel.base.app.LoadingDialog（居中显示、可改提示文字），以本包的名字使用
 */
public class LoadingDialog extends com.velvovel.base.app.LoadingDialog {

	public LoadingDialog(Context context) {
		super(context);
	}
}
