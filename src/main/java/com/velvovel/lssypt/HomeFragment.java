/*
 * Shows the home page in a WebView and connects it to native screens through a JavaScript bridge.
 * The page is loaded with bearer-token, user-agent and Json-Agent headers. Handlers registered on
 * the bridge let the page open native activities, web activities or an external mail app. After
 * each page load the bridge calls onLoaded, which fetches badge counts and pushes the calendar
 * count back into the page. The back key steps through the WebView history before leaving, and the
 * page reloads whenever the fragment resumes.
 */
package com.velvovel.lssypt;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.fangjian.WebViewJavascriptBridge;
import com.velvovel.base.util.HttpUtils;
import com.velvovel.http.Ajax;
import com.velvovel.lssypt.util.ConfigUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import io.rong.imkit.DemoRongActivity;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class HomeFragment extends Fragment implements WebViewJavascriptBridge.OnPageLoaded {
	private View fragView;
	private WebViewJavascriptBridge bridge;
	private WebView webView;
	private ProgressDialog mProgressDialog;
	@SuppressLint("HandlerLeak")
	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mProgressDialog != null) {
				mProgressDialog.cancel();
			}
		}
	};
	Runnable runnable = new Runnable() {
		public void run() {
			// Loads the home URL without the extra headers used in onCreateView.
			webView.loadUrl(ConfigUtil.HttpUrlPreFix_Base + "interIndex.do?method=index");
			handle.sendEmptyMessage(0);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragView = inflater.inflate(R.layout.fragment_home, null);
		webView = (WebView) fragView.findViewById(R.id.home_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// The bridge handlers are registered before the first load, so the page can call them from
		// the start.
		registerHandle();
		
		Map<String, String> extraHeaders = new HashMap<String, String>();
		// The token is read from the static AppJcxy.PUSER user when the view is created.
		extraHeaders.put("authorization", "Bearer "+AppJcxy.PUSER.getBearerToken());
		extraHeaders.put("user-Agent", HttpUtils.getUserAgent((AppJcxy)getActivity().getApplication()));
		extraHeaders.put("Json-Agent", "1");
		webView.loadUrl(ConfigUtil.HttpUrlPreFix_Base + "interIndex.do?method=index",extraHeaders);
		
		webView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returns true only when it used the key to go back; otherwise false lets the
				// activity handle Back.
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK
						&& webView.canGoBack()) {
					webView.goBack();
					return true;
				}
				return false;
			}
		});
		return fragView;
	}

	/**
	 * Shows a dialog that cannot be cancelled, then runs runnable on a new thread, which loads the
	 * home URL and sends the message that dismisses the dialog.
	 */
	private void loadUserClient() {
		createProgressDialog();
		new Thread(runnable).start();
	}

	private void createProgressDialog() {
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage("请您稍等...");
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
	}

	/**
	 * Returns true for a relative URL, meaning one with neither scheme nor host. An absolute URL
	 * passes only if its host matches the host of ConfigUtil.HttpUrlPreFix_Base, ignoring case, so
	 * a base without a host rejects every absolute URL.
	 */
	private boolean isTrustedUrl(String url) {
		Uri uri = Uri.parse(url);
		if (uri.getScheme() == null && uri.getHost() == null) {
			return true;
		}
		String baseHost = Uri.parse(ConfigUtil.HttpUrlPreFix_Base).getHost();
		return baseHost != null && baseHost.equalsIgnoreCase(uri.getHost());
	}

	private void pop(String url, int type) {
		Intent intent = new Intent();
		intent.putExtra("Url", url);
		intent.putExtra("Title", "");
		// Type 1 opens HomeWebActivity2 and type 2 opens HomeWebActivity; any other type,
		// including the 0 that optInt returns for a missing key, does nothing.
		switch (type) {
		case 1:
			intent.setClass(getActivity(), HomeWebActivity2.class);
			startActivity(intent);
			break;
		case 2:
			intent.setClass(getActivity(), HomeWebActivity.class);
			startActivity(intent);
			break;
		}
	}

	@JavascriptInterface
	private void registerHandle() {
		bridge = new WebViewJavascriptBridge(getActivity(), webView,
				new UserServerHandler(), true);
		bridge.setPageOnLoadedListener(HomeFragment.this);
		bridge.registerHandler("pushOCModule", new WebViewJavascriptBridge.WVJBHandler() {

			@Override
			public void handle(Object data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
				if (data instanceof JSONObject) {
					String menuString = ((JSONObject) data)
							.optString("moduleName");
					// A module name found in SoftwareClassMapx opens its mapped activity;
					// otherwise two names are handled by hand and all other names are ignored.
					Class<?> targetClass = ConfigUtil.SoftwareClassMapx
							.get(menuString);
					if (targetClass != null) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), targetClass);
						startActivity(intent);
					} else if ("AddressBook".equals(menuString)) {
						((MainTabActivity) getActivity()).clickBtn("contacts");
					}
					else if("message".equals(menuString)){
						Intent intent = new Intent();
                        intent.setClass(getActivity(), DemoRongActivity.class);
                        startActivity(intent);
						// The host activity is finished after the chat screen starts, so Back does
						// not return to it.
						getActivity().finish();
					}
				}
			}
		});

		bridge.registerHandler("pushUrl", new WebViewJavascriptBridge.WVJBHandler() {
			@Override
			public void handle(Object data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
				if (data instanceof JSONObject) {
					String url = ((JSONObject) data).optString("url");
					// A call whose URL fails isTrustedUrl is dropped without any reply on
					// jsCallback.
					if (!isTrustedUrl(url)) {
						return;
					}
					Intent intent = new Intent();
					intent.setClass(getActivity(), HomeWebActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("Title", "");
					bundle.putString("Url", url);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});

		bridge.registerHandler("pop", new WebViewJavascriptBridge.WVJBHandler() {
			@Override
			public void handle(Object data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
				if (data instanceof JSONObject) {
					JSONObject jsonObject = (JSONObject) data;
					String url = jsonObject.optString("url");
					if (!isTrustedUrl(url)) {
						return;
					}
					int type = jsonObject.optInt("type");
					pop(url, type);
				}
			}
		});
		bridge.registerHandler("startQQMail", new WebViewJavascriptBridge.WVJBHandler() {
			@Override
			public void handle(Object data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
				// Looks up a fixed mail app by package name; NameNotFoundException leaves isExist
				// false, and the handler then opens a web page in a browser instead.
				boolean isExist = false;
				try {
					PackageInfo pinfo = getActivity().getPackageManager()
							.getPackageInfo("com.tencent.androidqqmail", 0);
					if (pinfo != null) {
						isExist = true;
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				if (isExist) {
					Intent intent = getActivity().getPackageManager()
							.getLaunchIntentForPackage("com.tencent.androidqqmail");
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse("http://app.mail.qq.com");
					intent.setData(content_url);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onLoaded(final WebView webview, String url) {
		// Runs on every page load that the bridge reports, not only the first one.
		new Ajax()
		.setUrl(ConfigUtil.HttpUrlPreFix_Base + "api/app/badgeInfo")
		.setHeader("authorization", "Bearer "+AppJcxy.PUSER.getBearerToken())
				.ajax(new AsyncHttpResponseHandler() {

					
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
			
			}
					
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
				String badgeInfo = new String(responseBody);
				try {
					JSONObject jsonObj = new JSONObject(badgeInfo);
					// A body without a Calendar key sets the badge to 0; the count is passed as a
					// string to the page's setBadgeNumber function.
					if(jsonObj.has("Calendar")){
						String count = jsonObj.getString("Calendar");
						webview.loadUrl("javascript:setBadgeNumber('Calendar','"+count+"')");
					}else{
						webview.loadUrl("javascript:setBadgeNumber('Calendar','0')");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	class UserServerHandler implements WebViewJavascriptBridge.WVJBHandler {
		/**
		 * Passed to the bridge constructor; it ignores every message it receives.
		 */
		@Override
		public void handle(Object data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
		
		}
	}
	
	@Override
    public void onResume() {   //fragment再显示时执行
        // onResume also runs right after onCreateView, so the page loaded there is reloaded at
        // once and again on every return to this fragment.
        webView.reload();
        super.onResume();
    }
}
