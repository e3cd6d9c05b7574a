/*
 * Small working replacement for com.fangjian.WebViewJavascriptBridge (the variant the app was written
 * against, which can't be had): page JavaScript sends a handler name and JSON data to the app through a
 * JavascriptInterface; the app's registered handler of that name gets the data as an org.json.JSONObject
 * (an array as a JSONArray, other text as a String), on the UI thread. A message naming no handler, or one
 * nobody registered, goes to the default handler. When a page has loaded, the bridge defines
 * window.WebViewJavascriptBridge in it (callHandler(name, data), send(data)), fires the page's
 * "WebViewJavascriptBridgeReady" event and tells the OnPageLoaded listener.
 * The bridge keeps a WebViewClient set before it (it wraps it), so the app's own URL rules still hold.
 */
package com.fangjian;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONTokener;

public class WebViewJavascriptBridge {

    /** Name of the JavascriptInterface the page's script calls. */
    public static final String INTERFACE = "_WebViewJavascriptBridge";

    private static final String TAG = "WebViewJavascriptBridge";

    private static final String PAGE_SCRIPT = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var n=window." + INTERFACE + ";"
            + "function s(d){return d==null?null:(typeof d==='string'?d:JSON.stringify(d));}"
            + "window.WebViewJavascriptBridge={"
            + "callHandler:function(name,data){n.callHandler(name,s(data));},"
            + "send:function(data){n.callHandler(null,s(data));}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady',false,false);"
            + "document.dispatchEvent(e);})();";

    public interface WVJBHandler {
        void handle(Object data, WVJBResponseCallback jsCallback);
    }

    /** Answer to the page; the app's handlers never answer, so it carries nothing. */
    public interface WVJBResponseCallback {
    }

    public interface OnPageLoaded {
        void onLoaded(WebView webview, String url);
    }

    private final Activity activity;
    private final WVJBHandler defaultHandler;
    private final boolean debug;
    private final Map<String, WVJBHandler> handlers = new HashMap<String, WVJBHandler>();
    private OnPageLoaded pageLoaded;

    public WebViewJavascriptBridge(Activity activity, WebView webView, WVJBHandler defaultHandler, boolean debug) {
        this.activity = activity;
        this.defaultHandler = defaultHandler;
        this.debug = debug;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, INTERFACE);
        WebViewClient appClient = Build.VERSION.SDK_INT >= 26 ? webView.getWebViewClient() : null;
        webView.setWebViewClient(new BridgeClient(appClient != null ? appClient : new WebViewClient()));
    }

    public void registerHandler(String name, WVJBHandler handler) {
        handlers.put(name, handler);
    }

    public void setPageOnLoadedListener(OnPageLoaded listener) {
        this.pageLoaded = listener;
    }

    /** Called by the page's script: a handler name (null: none) and the data as JSON text. */
    @JavascriptInterface
    public void callHandler(final String handlerName, final String data) {
        if (debug) {
            Log.d(TAG, "page -> " + handlerName + ": " + data);
        }
        WVJBHandler h = handlerName == null ? null : handlers.get(handlerName);
        final WVJBHandler target = h != null ? h : defaultHandler;
        if (target == null) {
            return;
        }
        final Object value = parse(data);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                target.handle(value, null);
            }
        });
    }

    private static Object parse(String data) {
        if (data == null || data.trim().isEmpty()) {
            return null;
        }
        try {
            return new JSONTokener(data).nextValue();
        } catch (JSONException e) {
            return data;
        }
    }

    /** Runs the app's WebViewClient and, when a page has finished loading, readies the bridge in it. */
    private class BridgeClient extends WebViewClient {
        private final WebViewClient app;

        BridgeClient(WebViewClient app) {
            this.app = app;
        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return app.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            app.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            app.onPageFinished(view, url);
            view.loadUrl("javascript:" + PAGE_SCRIPT);
            if (pageLoaded != null) {
                pageLoaded.onLoaded(view, url);
            }
        }
    }
}
