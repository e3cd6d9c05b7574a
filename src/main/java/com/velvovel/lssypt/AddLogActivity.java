/*
 * Shows a work-log form page in a WebView, loaded from the host named by the application's
 * connect_host property. The activity closes itself when page script calls the bridge handler
 * closeLog, and the back key walks the page history before the activity handles it.
 */
package com.velvovel.lssypt;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fangjian.WebViewJavascriptBridge;
import com.velvovel.lssypt.app.BaseActivity;

@SuppressLint("SetJavaScriptEnabled")
public class AddLogActivity extends BaseActivity {

	private WebView webView;
	private WebViewJavascriptBridge bridge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_home);

		getActionBar().setTitle(""); 
		this.webView = (WebView) findViewById(R.id.home_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("http://" + ((AppJcxy) getApplication()).getProperty("connect_host") + "/Project/JcxyOA/MOA/WorkLogAdd.mhtml");

		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				// Only ACTION_DOWN is handled, so one press does not step back a second time on
				// the matching key-up.
				if(event.getAction() == KeyEvent.ACTION_DOWN){
					if(keyCode == KeyEvent.KEYCODE_BACK){
						if(webView.canGoBack()){
							webView.goBack();
							result = true;
						}
					}
				}
				// Returns false when there is no history, letting the activity's own back handling
				// finish it.
				return result;
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false keeps every link loading inside this WebView instead of handing
				// it to another app.
				return false;
			}
		});
		registerHandle();
	}

	/**
	 * js 交互方法
	 */
	@JavascriptInterface
	private void registerHandle(){
		//注册handle
		bridge = new WebViewJavascriptBridge(this, webView, new UserServerHandler(), true);
		// closeLog ends the activity; the data and jsCallback it receives are not used, so the
		// page gets no reply.
		bridge.registerHandler("closeLog", new WebViewJavascriptBridge.WVJBHandler() {
			@Override
			public void handle(Object data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
				finish();
			}
		});
	}

	/**
	 * 默认 handler，不做处理
	 */
	class UserServerHandler implements WebViewJavascriptBridge.WVJBHandler{
		@Override
		public void handle(Object data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
		}
	}

}
