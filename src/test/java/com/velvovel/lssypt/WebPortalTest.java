/*
 * Exercises the app's web screens under Robolectric by calling JavaScript bridge handlers
 * directly, as the pages' scripts would, then checking the URLs, headers, activities and server
 * state that result. Before each test the static user is set to a seeded account carrying its
 * server token, so requests send a bearer header the server accepts. Tests cover the home tab page
 * and its badge, page commands that open screens, the pop-up, work-log and QR pages, image and
 * signature uploads, and PDF viewing. js reaches the bridge through the interface registered on
 * the shadow WebView, and innerPage builds a HomeWebActivity for a path under the base URL.
 */
package com.velvovel.lssypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cc.welnoro.deptoa.ui.PdfViewerA;
import cc.welnoro.deptoa.ui.WorkBenchDetail;
import cc.welnoro.moa.ui.WebBrowser;
import cc.welnoro.oaserver.Seed;
import cc.welnoro.oaserver.WebModule;

import com.fangjian.WebViewJavascriptBridge;
import com.velvovel.lssypt.bean.PUser;
import com.velvovel.lssypt.util.ConfigUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The web portal screens, driven as the pages' JavaScript drives them, against the OA server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebPortalTest {
    private static final String USER = "wangjianguo";
    /**
     * Every portal path in these tests is appended to this prefix from ConfigUtil.
     */
    private final String base = ConfigUtil.HttpUrlPreFix_Base;
    private AppJcxy app;

    @Before
    public void logIn() {
        app = AppTestSupport.app();
        PUser u = new PUser();
        u.setUserCode(USER);
        // The token comes from the server's seeded account, so authorization headers match what
        // the server expects.
        u.setBearerToken(Seed.accounts(AppTestSupport.server()).get(USER).token);
        AppJcxy.PUSER = u;
    }

    private static WebView webView(Activity a) {
        return (WebView) a.findViewById(R.id.home_webview);
    }

    /** What the page's script calls: a handler name and its data as JSON. */
    private static void js(WebView wv, String handler, String json) {
        ((WebViewJavascriptBridge) shadowOf(wv).getJavascriptInterface(WebViewJavascriptBridge.INTERFACE))
                .callHandler(handler, json);
    }

    private static String className(Intent i) {
        return i.getComponent().getClassName();
    }

    private HomeWebActivity innerPage(String path) {
        // setup drives the activity through create, start and resume, so the page load has been
        // requested when get returns.
        return Robolectric.buildActivity(HomeWebActivity.class, new Intent(app, HomeWebActivity.class)
                .putExtra("Url", base + path).putExtra("Title", "")).setup().get();
    }

    /** Job 1: the home tab loads its page with the three headers and, once loaded, gets the user's count of today's events; 查询 loads its own page. */
    @Test
    public void homeTabLoadsPortalWithBadge() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        WebView wv = webView(main);
        ShadowWebView page = shadowOf(wv);
        // The home tab loads the index page with authorization, Json-Agent and user-Agent headers.
        assertEquals(base + "interIndex.do?method=index", page.getLastLoadedUrl());
        Map<String, String> headers = page.getLastAdditionalHttpHeaders();
        assertEquals("Bearer tk-" + USER, headers.get("authorization"));
        assertEquals("1", headers.get("Json-Agent"));
        assertNotNull(headers.get("user-Agent"));

        // The WebView loads nothing under Robolectric, so the page-finished callback is invoked
        // directly; the app then fetches today's event count and pushes it to the page as a
        // javascript: URL, here 1 for Calendar.
        page.getWebViewClient().onPageFinished(wv, base + "interIndex.do?method=index");
        AppTestSupport.waitFor(() -> "javascript:setBadgeNumber('Calendar','1')".equals(page.getLastLoadedUrl()));

        js(wv, "pushOCModule", "{\"moduleName\":\"AddressBook\"}");
        // The AddressBook module swaps the tab's WebView for a new instance, so the test waits for
        // a different one before reading its load.
        AppTestSupport.waitFor(() -> webView(main) != wv);
        ShadowWebView find = shadowOf(webView(main));
        assertEquals(base + "interIndex.do?method=findinfo", find.getLastLoadedUrl());
        assertEquals("Bearer tk-" + USER, find.getLastAdditionalHttpHeaders().get("authorization"));
    }

    /** Job 2: page commands open the app's screens (modules, inner pages, workflow detail, chat) and go back. */
    @Test
    public void pageCommandsOpenScreens() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        WebView home = webView(main);
        js(home, "pushOCModule", "{\"moduleName\":\"Calendar\"}");
        assertEquals(SoftwareCalendarActivity.class.getName(), className(AppTestSupport.nextStarted(main)));
        js(home, "pushUrl", "{\"url\":\"" + base + "interIndex.do?method=work\"}");
        Intent web = AppTestSupport.nextStarted(main);
        assertEquals(HomeWebActivity.class.getName(), className(web));
        assertEquals(base + "interIndex.do?method=work", web.getStringExtra("Url"));
        js(home, "pop", "{\"url\":\"" + base + "interIndex.do?method=myinfo\",\"type\":1}");
        assertEquals(HomeWebActivity2.class.getName(), className(AppTestSupport.nextStarted(main)));
        // Both pushUrl and pop are tried with an outside host, and a null next started activity
        // shows that neither opened a screen.
        js(home, "pushUrl", "{\"url\":\"http://other.example/x\"}"); // another host: no screen
        js(home, "pop", "{\"url\":\"http://other.example/x\",\"type\":1}");
        assertNull(shadowOf(main).getNextStartedActivity());
        js(home, "startQQMail", "{}");
        // The mail command starts an intent whose data is a fixed web address.
        assertEquals("http://app.mail.qq.com", AppTestSupport.nextStarted(main).getDataString());

        HomeWebActivity inner = innerPage("interIndex.do?method=work");
        WebView wv = webView(inner);
        // viewDetail passes procInstID on as the ProcInstID extra of the workflow detail screen.
        js(wv, "viewDetail", "{\"procDefID\":\"qjsp:1:101\",\"procInstID\":\"5001\"}");
        Intent detail = AppTestSupport.nextStarted(inner);
        assertEquals(WorkBenchDetail.class.getName(), className(detail));
        assertEquals("5001", detail.getStringExtra("ProcInstID"));
        js(wv, "StartMes", "{\"uuid\":\"sunli\",\"name\":\"孙丽\"}");
        // StartMes opens a chat intent whose data URI carries the uuid as the targetId parameter.
        assertEquals("sunli", AppTestSupport.nextStarted(inner).getData().getQueryParameter("targetId"));
        js(wv, "pushUrl", "{\"url\":\"" + base + "interIndex.do?method=findinfo\"}");
        // Inside an inner page, pushUrl to a base-host URL reloads the same WebView, with headers,
        // instead of starting a screen.
        assertEquals(base + "interIndex.do?method=findinfo", shadowOf(wv).getLastLoadedUrl());
        assertEquals("1", shadowOf(wv).getLastAdditionalHttpHeaders().get("Json-Agent"));
        js(wv, "goHome", "{}");
        // goHome finishes the inner page.
        assertTrue(inner.isFinishing());
    }

    /** Job 3: the pop-up page (timestamped, add menu), the work-log page (closeLog) and the QR page. */
    @Test
    public void innerWebScreens() {
        HomeWebActivity2 pop = Robolectric.buildActivity(HomeWebActivity2.class, new Intent(app, HomeWebActivity2.class)
                .putExtra("Url", base + "interIndex.do?method=work").putExtra("Title", "")).setup().get();
        // The pop-up page appends a t parameter to its URL, so only the prefix is checked.
        assertTrue(shadowOf(webView(pop)).getLastLoadedUrl().startsWith(base + "interIndex.do?method=work&t="));
        shadowOf(pop).clickMenuItem(R.id.item_add);
        // The add menu item opens a web screen on the myinfo page.
        assertEquals(base + "interIndex.do?method=myinfo", AppTestSupport.nextStarted(pop).getStringExtra("Url"));

        AddLogActivity log = Robolectric.buildActivity(AddLogActivity.class).setup().get();
        // The work-log page is loaded from the server host with http, not from the base prefix.
        assertEquals("http://" + AppTestSupport.server().host() + "/Project/JcxyOA/MOA/WorkLogAdd.mhtml",
                shadowOf(webView(log)).getLastLoadedUrl());
        // closeLog takes no data and finishes the activity.
        js(webView(log), "closeLog", null);
        assertTrue(log.isFinishing());

        SettingsEwmActivity ewm = Robolectric.buildActivity(SettingsEwmActivity.class).setup().get();
        assertEquals(base + "project/demo/mobile/ewm/", shadowOf(webView(ewm)).getLastLoadedUrl());
    }

    /** Job 4: a picture picked for the page is shrunk, uploaded, stored by the server, and its fileId handed to the page's callback. */
    @Test
    public void uploadImageHandsFileIdToPage() throws Exception {
        HomeWebActivity web = innerPage("interIndex.do?method=myinfo");
        js(webView(web), "uploadImage", "{\"url\":\"" + base + "api/file/upload\",\"callback\":\"uploaded\"}");
        Intent choose = AppTestSupport.nextStarted(web);
        // The intent the bridge started opens the picture picker; picking a photo starts a gallery
        // request for a result.
        SelectPicPopupWindow picker = AppTestSupport.launch(choose);
        picker.findViewById(R.id.btn_pick_photo).performClick();
        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        File photo = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 1200x900 JPEG written to the cache folder is the picked picture; its file URI is
            // returned as the gallery result.
            Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The picker finishes with result code 1, and its result intent is then handed to the web
        // screen with that same code.
        assertEquals(1, shadowOf(picker).getResultCode());

        shadowOf(web).receiveResult(choose, 1, shadowOf(picker).getResultIntent());
        ShadowWebView page = shadowOf(webView(web));
        AppTestSupport.waitFor(() -> page.getLastLoadedUrl().startsWith("javascript:uploaded("));
        // The callback arrives as a javascript: call with one quoted argument; the regex keeps
        // what is inside the quotes, so javascript:uploaded("abc") gives abc.
        String fileId = page.getLastLoadedUrl().replaceAll(".*\\(\"(.*)\"\\)", "$1");
        // The server's file store must hold an entry under that id.
        assertNotNull(WebModule.files(AppTestSupport.server()).get(fileId));
    }

    /** Job 5: a signature drawn and confirmed is saved as PNG and uploaded; the page's callback gets its fileId. */
    @Test
    public void signatureIsSavedAndUploaded() {
        HomeWebActivity web = innerPage("interIndex.do?method=myinfo");
        js(webView(web), "uploadSignature", "{\"url\":\"" + base + "api/file/upload\",\"callback\":\"signed\"}");
        Intent sign = AppTestSupport.nextStarted(web);
        ShouxieActivity pad = AppTestSupport.launch(sign);
        View view = pad.findViewById(R.id.shouxieview);
        long t = SystemClock.uptimeMillis();
        // One stroke of down, move and up across three points gives the pad a drawing to save.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 80, 60, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 140, 40, 0));
        pad.findViewById(R.id.btn_sx_ok).performClick();
        // Confirming the pad finishes with result code 1, and its result intent goes to the web
        // screen as for the picker.
        assertEquals(1, shadowOf(pad).getResultCode());

        shadowOf(web).receiveResult(sign, 1, shadowOf(pad).getResultIntent());
        ShadowWebView page = shadowOf(webView(web));
        AppTestSupport.waitFor(() -> page.getLastLoadedUrl().startsWith("javascript:signed("));
        String fileId = page.getLastLoadedUrl().replaceAll(".*\\(\"(.*)\"\\)", "$1");
        // The stored file's name ends in .png.
        assertTrue(WebModule.files(AppTestSupport.server()).get(fileId).name.endsWith(".png"));
    }

    /** Job 6: viewPDF downloads the document and opens it in the PDF viewer, which reports its pages; in quick-view mode it opens the browser. */
    @Test
    public void viewPdfDownloadsAndShowsPages() {
        HomeWebActivity web = innerPage("interIndex.do?method=work");
        js(webView(web), "viewPDF", "{\"url\":\"" + base + "files/web/notice.pdf\"}");
        Intent viewer = AppTestSupport.nextStarted(web);
        assertEquals(PdfViewerA.class.getName(), className(viewer));
        PdfViewerA pdf = AppTestSupport.launch(viewer);
        // After the download the viewer's page label reads 1/3.
        assertEquals("1/3", ((TextView) pdf.findViewById(cc.welnoro.moa.R.id.pdf_page_info)).getText().toString());

        // The perf_quickview property makes viewPDF open the browser screen, which loads the PDF
        // URL itself instead of the viewer.
        app.setProperty("perf_quickview", "true");
        js(webView(web), "viewPDF", "{\"url\":\"" + base + "files/web/notice.pdf\"}");
        Intent browser = AppTestSupport.nextStarted(web);
        assertEquals(WebBrowser.class.getName(), className(browser));
        WebBrowser page = AppTestSupport.launch(browser);
        assertEquals(base + "files/web/notice.pdf", shadowOf((WebView) page.findViewById(cc.welnoro.moa.R.id.webbrowser_detail_webview)).getLastLoadedUrl());
    }
}
