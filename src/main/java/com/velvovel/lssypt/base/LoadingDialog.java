/*
 * Provides a centred loading dialog in the app's Dialog style, with a message text that callers
 * can change through setLoadText. The constructor inflates the layout, keeps the text view, then
 * adjusts the window attributes so nothing behind the dialog is dimmed and the dialog itself is
 * drawn fully opaque.
 */
package com.velvovel.lssypt.base;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.velvovel.lssypt.R;

public class LoadingDialog extends Dialog {

    private Context mContext;
    private TextView loadtext;
    private WindowManager.LayoutParams lp;
    // 从xml获取布局
    private LayoutInflater inflater;

    public LoadingDialog(Context context) {
        super(context, R.style.Dialog);
        this.mContext = context;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.loadingdialog, null);
        loadtext = (TextView) v.findViewById(R.id.loading_text);
        setContentView(v);
        // The attributes object is edited in place and then passed back with setAttributes. The
        // window applies the gravity, dim and alpha changes only through that call.
        lp = getWindow().getAttributes();
        //设置对话框居中显示
        lp.gravity = Gravity.CENTER;
        //设置对话框的透明度
        lp.dimAmount = 0.00f;
        //非透明度
        lp.alpha = 1.0f;
        getWindow().setAttributes(lp);

    }

    /**
     * The text view is bound in the constructor, so this can be called before or after show().
     */
    public void setLoadText(String text) {
        this.loadtext.setText(text);
    }
}
