/*
 * Loads the page at ConfigUtil.HttpUrlPreFix_Base plus "project/demo/mobile/ewm/" into the WebView
 * of the home layout.
 */
package com.velvovel.lssypt;

import com.velvovel.lssypt.util.ConfigUtil;

import android.os.Bundle;
import android.webkit.WebView;

import com.velvovel.lssypt.app.BaseActivity;

public class SettingsEwmActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_home);
		WebView wv = (WebView) findViewById(R.id.home_webview);
		wv.loadUrl(ConfigUtil.HttpUrlPreFix_Base + "project/demo/mobile/ewm/");
	}
}
