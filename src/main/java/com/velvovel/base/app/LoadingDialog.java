/*
 * Shows a centred loading dialog in the R.style.Dialog style, with a text line that can be changed
 * while it is open. The screen behind it is not dimmed. Callers show and dismiss it themselves.
 */
package com.velvovel.base.app;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.velvovel.lssypt.R;

public class LoadingDialog extends Dialog {
	private WindowManager.LayoutParams lp;
	private Context mContext;
	private LayoutInflater inflater;
	private TextView loadtext;

	public LoadingDialog(Context context) {
		super(context, R.style.Dialog);
		mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.loadingdialog, null);
		
		loadtext=(TextView)view.findViewById(R.id.loading_text);
		
		setContentView(view);

		lp = this.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		// A dimAmount of 0 leaves the background undimmed, and an alpha of 1 keeps the dialog
		// fully opaque.
		lp.dimAmount = 0f;
		lp.alpha = 1.0f;
		getWindow().setAttributes(lp);
	}
	
	public void setLoadText(String content){
		loadtext.setText(content);
	}

}
