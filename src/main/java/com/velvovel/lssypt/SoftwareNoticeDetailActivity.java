/*
 * Shows one notice. A WebView loads a fixed URL prefix followed by the "NoticeID" extra, sending
 * the headers from LoadUtil.getHeaderParams. The extras bundle must be present.
 */
package com.velvovel.lssypt;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velvovel.lssypt.app.BaseActivity;
import com.velvovel.lssypt.util.ConfigUtil;
import com.velvovel.lssypt.util.LoadUtil;

/**
 * 通知详情：标题为传入的 Title，正文为服务器的通知页面（NoticeID）
 */
public class SoftwareNoticeDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pw_webview);
		Bundle bundle = getIntent().getExtras();
		getActionBar().setTitle(bundle.getString("Title"));

		WebView webView = (WebView) findViewById(R.id.webview);
		// A WebViewClient keeps link navigation inside this WebView.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(ConfigUtil.HttpUrlPreFix_NoticeDetail + bundle.getString("NoticeID"),
				LoadUtil.getHeaderParams(this));
	}
}
