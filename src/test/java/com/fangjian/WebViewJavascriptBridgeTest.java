package com.fangjian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The page's message reaches the handler it names, as a JSONObject; an unknown name reaches the default handler. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebViewJavascriptBridgeTest {

    @Test
    public void dispatchesByHandlerName() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        List<Object> named = new ArrayList<>(), fallback = new ArrayList<>();
        WebViewJavascriptBridge bridge = new WebViewJavascriptBridge(activity, webView,
                (data, cb) -> fallback.add(data), true);
        bridge.registerHandler("pushUrl", (data, cb) -> named.add(data));

        WebViewJavascriptBridge page = (WebViewJavascriptBridge) shadowOf(webView)
                .getJavascriptInterface(WebViewJavascriptBridge.INTERFACE);
        page.callHandler("pushUrl", "{\"url\":\"http://host/a\"}");
        page.callHandler("noSuchHandler", "{\"x\":1}");

        assertEquals(1, named.size());
        assertEquals("http://host/a", ((JSONObject) named.get(0)).optString("url"));
        assertEquals(1, fallback.size());
        assertTrue(fallback.get(0) instanceof JSONObject);
    }
}
