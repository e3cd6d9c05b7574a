/*
 * A waiting dialog for image loading: it uses the app's Dialog style theme and fills itself from
 * the dialog_imageloading layout when first created.
 */
package com.velvovel.base.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.velvovel.lssypt.R;

/**
 * 图片加载中的等待框
 */
public class ImageLoadingDialog extends Dialog {

	public ImageLoadingDialog(Context context) {
		super(context, R.style.Dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_imageloading);
	}
}
