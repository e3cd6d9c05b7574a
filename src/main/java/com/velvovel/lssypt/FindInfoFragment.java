/*
 * Hosts a web page in a WebView and links it to native screens through a JavaScript bridge.
 * onCreateView enables JavaScript, registers the bridge handlers and loads the findinfo page with
 * bearer-token, user-agent and Json-Agent headers. The bridge calls onLoaded when a page finishes
 * loading; onLoaded fetches badgeInfo and pushes the Calendar count into the page. Page calls can
 * open a mapped module activity, switch the main tab, open a URL in HomeWebActivity, or launch a
 * mail app or its download page. onResume reloads the page, and the back key walks the WebView
 * history.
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

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FindInfoFragment extends Fragment implements WebViewJavascriptBridge.OnPageLoaded {

    private View fragView;
    private WebView webView;
    private ProgressDialog mProgressDialog;
    private WebViewJavascriptBridge bridge;

    /**
     * Any message cancels the progress dialog; runnable sends message 0 after starting its load.
     */
    @SuppressLint("HandlerLeak")
    Handler handle = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null != mProgressDialog) {
                mProgressDialog.cancel();
            }
        };
    };

    /**
     * Loads the index page without the extra headers, then signals handle to close the dialog; it
     * is started from loadUserClient.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            webView.loadUrl(ConfigUtil.HttpUrlPreFix_Base + "interIndex.do?method=index");
            handle.sendEmptyMessage(0);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        fragView = inflater.inflate(R.layout.fragment_home, null);
        webView = (WebView) fragView.findViewById(R.id.home_webview);
        // JavaScript must be on before the bridge is attached and the first page loads.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // Handlers are registered before loadUrl so they exist when the first page calls them.
        registerHandle();

        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("authorization","Bearer "+AppJcxy.PUSER.getBearerToken());
        // The cast needs the hosting application to be AppJcxy.
        extraHeaders.put("user-Agent", HttpUtils.getUserAgent((AppJcxy) getActivity().getApplication()));
        extraHeaders.put("Json-Agent","1");

        webView.loadUrl(ConfigUtil.HttpUrlPreFix_Base + "interIndex.do?method=findinfo", extraHeaders);

        // Back is consumed only on ACTION_DOWN while the WebView has history; otherwise it returns
        // false and the host activity handles the key.
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }
                }
                return false;
            }
        });
        return fragView;
    }


    /**
     * Shows the blocking dialog first, then runs runnable on a new thread; handle cancels the
     * dialog afterwards.
     */
    private void loadUserClient() {
        // 显示提示进度条
        createProgressDialog();
        new Thread(runnable).start();

    }


    /**
     * The dialog cannot be cancelled by the user or by an outside touch, so only handle closes it.
     */
    private void createProgressDialog() {
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage("请您稍等...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    @JavascriptInterface
    private void registerHandle() {
        // UserServerHandler has an empty body, so page messages with no named handler get no
        // action and no reply.
        bridge = new WebViewJavascriptBridge(getActivity(), webView, new UserServerHandler(), true);
        bridge.setPageOnLoadedListener(this);
        bridge.registerHandler("pushOCModule", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(Object data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
                // Data that is not a JSONObject is ignored; this also holds for pushUrl.
                if (data instanceof JSONObject) {
                    String menuString = ((JSONObject) data).optString("moduleName");
                    // The module map is checked first; AddressBook is handled only when it has no
                    // mapped class, and an unknown name does nothing. The cast requires the host
                    // activity to be MainTabActivity.
                    Class<?> activityClass = ConfigUtil.SoftwareClassMapx.get(menuString);
                    if (null != activityClass) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), activityClass);
                        startActivity(intent);
                    }else if("AddressBook".equals(menuString)){ //通讯录模块导航
                    	((MainTabActivity)getActivity()).clickBtn("contacts");
					}
                }
            }
        });

        bridge.registerHandler("pushUrl", new WebViewJavascriptBridge.WVJBHandler() {
            @Override
            public void handle(Object data, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
                if (data instanceof JSONObject) {
                    // optString gives an empty string when url is missing, so HomeWebActivity
                    // still opens, with an empty Url and an empty Title.
                    String url = ((JSONObject) data).optString("url");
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
        // 打开QQ邮箱
        bridge.registerHandler("startQQMail", new WebViewJavascriptBridge.WVJBHandler() {
			
			@Override
			public void handle(Object data,WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
		    	// getPackageInfo throws NameNotFoundException when the package is not installed,
		    	// which leaves isExist false.
		    	boolean isExist = false;
		        try {
		            PackageInfo pinfo = getActivity().getPackageManager().getPackageInfo(
		                    "com.tencent.androidqqmail", 0);

		            if (pinfo != null) {
		                isExist = true;
		            }
		        } catch (PackageManager.NameNotFoundException e) {
		            e.printStackTrace();
		        }
		        //若存在跳转直接打开qq邮箱，若不存在跳转到APP下载地址
		        //跳转QQMail包
		        if(isExist){
		            Intent intent = getActivity().getPackageManager()
		            .getLaunchIntentForPackage("com.tencent.androidqqmail");
		            startActivity(intent);
		        }//跳转下载链接
		        else
		        {
		            // Without the app, opens a fixed web page through a generic VIEW intent.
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
        // Runs after the bridge reports a loaded page. A failed request is ignored, so the badge
        // keeps whatever the page last showed.
        new Ajax()
        .setUrl(ConfigUtil.HttpUrlPreFix_Base + "api/app/badgeInfo")
        .setHeader("authorization", "Bearer " + AppJcxy.PUSER.getBearerToken())
        .ajax(new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String backData=new String(responseBody);
                try {
                    JSONObject jsonObj=new JSONObject(backData);
                    // A missing Calendar key sets the badge to 0. The value is placed inside a
                    // single-quoted JavaScript string, for example Calendar 3 gives
                    // setBadgeNumber('Calendar','3').
                    if(jsonObj.has("Calendar")){
                        String count=jsonObj.getString("Calendar");
                        webview.loadUrl("javascript:setBadgeNumber('Calendar','" + count + "')");
                    }else{
                        webview.loadUrl("javascript:setBadgeNumber('Calendar','" + 0 + "')");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Reloads on every resume, including the first one after onCreateView, and each reload
        // triggers onLoaded again to refresh the badge.
        webView.reload();
        super.onResume();
    }

    /**
     * Default bridge handler; it ignores the data and never calls jsCallback.
     */
    class UserServerHandler implements WebViewJavascriptBridge.WVJBHandler {

        @Override
        public void handle(Object o, WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {


        }
    }
}
