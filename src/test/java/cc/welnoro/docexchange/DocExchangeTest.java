/*
 * Exercises the document-exchange screens under Robolectric against a server whose docexchange
 * module holds the documents, their per-department sign states and the urge records, which the
 * tests read directly. Screens are reached two ways: signIn drives the Login screen and opens the
 * home grid, while start saves a login carrying the seeded account's bearer token and builds the
 * activity directly. Tests wait for background loads with waitFor and check views with shows,
 * started intents with nextStarted, toasts, and module state. Some tests change shared state (app
 * properties, a seeded mobile number, static views on Main) and put part of it back.
 */
package cc.welnoro.docexchange;

import static com.velvovel.lssypt.AppTestSupport.app;
import static com.velvovel.lssypt.AppTestSupport.launch;
import static com.velvovel.lssypt.AppTestSupport.nextStarted;
import static com.velvovel.lssypt.AppTestSupport.server;
import static com.velvovel.lssypt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cc.welnoro.docexchange.bean.Gzdt;
import cc.welnoro.docexchange.receiver.BroadCast;
import cc.welnoro.docexchange.receiver.ConnectionChangeReceiver;
import cc.welnoro.docexchange.common.HomeUtils;
import cc.welnoro.docexchange.ui.DocArchiveFrame;
import cc.welnoro.docexchange.ui.GzdtDetail;
import cc.welnoro.docexchange.ui.InfoStatFrame;
import cc.welnoro.docexchange.ui.PeriodicalFrame;
import cc.welnoro.docexchange.ui.Setting;
import cc.welnoro.docexchange.ui.SiteMonitorFrame;
import cc.welnoro.docexchange.ui.InDocDetail;
import cc.welnoro.docexchange.ui.InDocFrame;
import cc.welnoro.docexchange.ui.InfoFrame;
import cc.welnoro.docexchange.ui.Login;
import cc.welnoro.docexchange.ui.Main;
import cc.welnoro.docexchange.ui.NoticeFrame;
import cc.welnoro.docexchange.ui.OutDocDetail;
import cc.welnoro.docexchange.ui.OutDocUrge;
import cc.welnoro.docexchange.ui.SupervisionFrame;
import cc.welnoro.docexchange.ui.AddressBookFrame;
import cc.welnoro.moa.R;
import cc.welnoro.moa.bean.DocArchive;
import cc.welnoro.moa.ui.NoticeDetail;
import com.velvovel.lssypt.AppJcxy;
import com.velvovel.lssypt.bean.PUser;
import cc.welnoro.oaserver.DocExchangeModule;
import cc.welnoro.oaserver.Seed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The document-exchange screens against the OA server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DocExchangeTest {

    private static DocExchangeModule module() {
        // The module is found under the key docexchange in the server's store and cast.
        return (DocExchangeModule) server().store.get("docexchange");
    }

    /** True when a visible TextView under v shows the text. */
    static boolean shows(View v, String text) {
        // Substring match, not equality; returns on the first match in a depth-first walk.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Starts the screen with wangjianguo logged in. */
    private static <T extends Activity> T start(Class<T> type, Intent extras) {
        return start("wangjianguo", type, extras);
    }

    /** Starts the screen with the user logged in (his token saved as the login screen saves it). */
    private static <T extends Activity> T start(String userCode, Class<T> type, Intent extras) {
        // No login call is made: the user is built locally with the seeded token and saved as the
        // login screen would save it.
        PUser user = new PUser();
        user.setUserCode(userCode);
        user.setPwd("123456");
        user.setBearerToken(Seed.accounts(server()).get(userCode).token);
        app().saveLoginInfo(user);
        // The given intent is retargeted with setClass and reused; setup runs the activity through
        // create, start and resume.
        return Robolectric.buildActivity(type, extras.setClass(app(), type)).setup().get();
    }

    /** Logs the user in on the login screen; returns the home screen it opens. */
    private static Main signIn(Login login, String user) {
        ((EditText) login.findViewById(R.id.login_account)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        ((CheckBox) login.findViewById(R.id.login_checkbox_autoLogin)).setChecked(true);
        // The login click starts the home screen, whose intent is then launched.
        login.findViewById(R.id.login_btn_login).performClick();
        return launch(nextStarted(login));
    }

    private static Main signIn(String user) {
        app();
        return signIn(Robolectric.buildActivity(Login.class).setup().get(), user);
    }

    @Test
    public void startLogsInToTheHomeGridOfTheUsersModules() {
        app();
        // The splash screen leads to Login.
        Activity splash = Robolectric.buildActivity(AppStart.class).setup().get();
        Main main = signIn((Login) launch(nextStarted(splash)), "wangjianguo");
        GridView grid = (GridView) main.findViewById(R.id.docexchagne_home_gridview_docexchange);
        assertTrue(grid.getAdapter().getCount() >= 8);
        assertTrue(shows(main.getWindow().getDecorView(), "收文管理"));
        int settings = grid.getAdapter().getCount() - 1; // 系统设置 is the last item
        // Grid items are maps; the last item's PrivTag must be the settings tag.
        assertEquals(HomeUtils.HOME_ITEM_TAG_XTSZ, ((java.util.Map<?, ?>) grid.getAdapter().getItem(settings)).get("PrivTag"));
        grid.performItemClick(grid.getAdapter().getView(settings, null, grid), settings, settings);
        Setting setting = launch(nextStarted(main));
        ((CheckBox) setting.findViewById(R.id.setting_voice)).setChecked(false);
        // Unticking the voice option writes "false" to the perf_voice property.
        assertEquals("false", app().getProperty("perf_voice"));
        setting.findViewById(R.id.setting_userinfo).performClick();
        Activity info = launch(nextStarted(setting));
        waitFor(() -> shows(info.getWindow().getDecorView(), "王建国") && shows(info.getWindow().getDecorView(), "院领导")
                && shows(info.getWindow().getDecorView(), "13905710001"));
        Seed.Account me = Seed.accounts(server()).get("wangjianguo");
        // The seeded mobile is changed to check that refresh reloads it, and the finally block
        // restores it for later tests.
        me.mobile = "13905719999";
        try {
            info.findViewById(R.id.user_info_refresh).performClick();
            waitFor(() -> shows(info.getWindow().getDecorView(), "13905719999"));
        } finally {
            me.mobile = "13905710001";
        }
    }

    @Test
    public void eachUserGetsTheHomeGridOfHisPrivileges() {
        Main main = signIn("zhaomin");
        // This user's privileges give only 4 grid items, without incoming-document management.
        assertEquals(4, ((GridView) main.findViewById(R.id.docexchagne_home_gridview_docexchange)).getAdapter().getCount());
        assertFalse(shows(main.getWindow().getDecorView(), "收文管理"));
        assertTrue(shows(main.getWindow().getDecorView(), "通知公告"));
    }

    @Test
    public void noticesOpenFromTheHomeGridAndASignedNoticeLosesItsFlag() {
        Main main = signIn("zhaomin");
        GridView grid = (GridView) main.findViewById(R.id.docexchagne_home_gridview_docexchange);
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1); // 通知公告
        NoticeFrame frame = launch(nextStarted(main));
        ListView list = (ListView) frame.findViewById(R.id.frame_listview_notice);
        waitFor(() -> list.getAdapter().getCount() > 3);
        View row = list.getAdapter().getView(1, null, list);
        // An unsigned notice shows its flag.
        assertEquals(View.VISIBLE, row.findViewById(R.id.notice_listitem_flag).getVisibility());
        list.performItemClick(row, 1, 1);
        Intent open = nextStarted(frame);
        NoticeDetail detail = launch(open);
        waitFor(() -> ShadowToast.showedToast("自动签收成功"));
        detail.findViewById(R.id.notice_detail_back).performClick();
        // The detail screen's result is handed back to the list by hand; rebinding row 1 must then
        // hide the flag.
        shadowOf(frame).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.notice_listitem_flag).getVisibility());
    }

    @Test
    public void documentExchangeAnswersOnlyALoggedInUser() {
        app();
        // With no saved login the screen must toast msg_login_lost.
        Robolectric.buildActivity(InDocFrame.class).setup();
        waitFor(() -> ShadowToast.showedToast(app().getString(R.string.msg_login_lost)));
    }

    @Test
    public void eachDocumentOpensItsOwnPdf() {
        // Two different documents must hand different file names to the viewer.
        assertNotEquals(pdfOf(101), pdfOf(102));
    }

    private static String pdfOf(int id) {
        InDocDetail detail = start(InDocDetail.class, new Intent().putExtra("indoc_id", id));
        waitFor(() -> shows(detail.getWindow().getDecorView(), module().docs().get(id).title));
        detail.findViewById(R.id.indoc_detail_view).performClick();
        // The file name travels in the fileName extra of the started intent.
        return nextStarted(detail).getStringExtra("fileName");
    }

    @Test
    public void newsListOpensTheNewsItem() {
        InfoFrame info = start(InfoFrame.class, new Intent());
        ListView list = (ListView) info.findViewById(R.id.frame_listview_info_gzdt);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        // The first item sits at adapter position 1.
        Gzdt first = (Gzdt) list.getAdapter().getItem(1);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        GzdtDetail detail = launch(nextStarted(info));
        waitFor(() -> shows(detail.getWindow().getDecorView(), first.getTitle()));
    }

    @Test
    public void signingAnIncomingDocumentMovesItToSigned() {
        int id = 105; // sent to 院领导 and 立案庭, signed by neither
        InDocDetail detail = sign("liuxiuying", id);
        waitFor(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // the sender sees 院领导 signed and only 立案庭 left to urge
        OutDocDetail out = start(OutDocDetail.class, new Intent().putExtra("outdoc_id", id).putExtra("outdoc_type", "Send"));
        WebView web = (WebView) out.findViewById(R.id.outdoc_detail_webview);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String procs = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // (?s) lets .* span line breaks. The pattern needs a table row with the signed state
        // followed by a date in the form 0000-00-00 and a space.
        assertTrue(procs, procs.matches("(?s).*院领导</td><td>已签收</td><td>\\d{4}-\\d\\d-\\d\\d .*") && procs.contains("立案庭</td><td>未签收"));
        OutDocUrge urge = start(OutDocUrge.class, new Intent().putExtra("outdoc_id", id));
        ListView urged = (ListView) urge.findViewById(R.id.outdoc_urgelist_listview);
        // Two entries remain to urge.
        waitFor(() -> urged.getAdapter() != null && urged.getAdapter().getCount() == 2);
        assertTrue(shows(urge.getWindow().getDecorView(), "立案庭 孙丽"));
        // 立案庭 has it still to sign; for 院领导 it is signed, so wangjianguo cannot sign it again
        InDocFrame todo = start("sunli", InDocFrame.class, new Intent());
        waitFor(() -> shows(todo.getWindow().getDecorView(), module().docs().get(id).title));
        sign("wangjianguo", id);
        // A second signing by the already-signed department must be refused.
        waitFor(() -> ShadowToast.showedToast("公文状态已改变"));
    }

    /** Opens the document as the user's 待签 and signs it. */
    private static InDocDetail sign(String user, int id) {
        InDocDetail detail = start(user, InDocDetail.class, new Intent().putExtra("indoc_id", id).putExtra("indoc_type", "Todo"));
        waitFor(() -> shows(detail.getWindow().getDecorView(), module().docs().get(id).title));
        detail.findViewById(R.id.indoc_detail_sign).performClick();
        return detail;
    }

    @Test
    public void incomingListShowsOnlyTheCatalogAndSendingADraftMovesIt() {
        int draft = firstDoc("Draft"); // to 立案庭 and 民事审判庭
        OutDocDetail detail = start(OutDocDetail.class, new Intent().putExtra("outdoc_id", draft).putExtra("outdoc_type", "Draft"));
        waitFor(() -> shows(detail.getWindow().getDecorView(), module().docs().get(draft).title));
        detail.findViewById(R.id.outdoc_detail_send).performClick();
        waitFor(detail::isFinishing);
        // Sending turns the draft's type to Send.
        assertEquals("Send", module().docs().get(draft).type);
        // sunli's 待签 holds the documents that reached 立案庭 and that it has not signed, the sent draft among them
        InDocFrame frame = start("sunli", InDocFrame.class, new Intent());
        ListView list = (ListView) frame.findViewById(R.id.indoc_listview);
        waitFor(() -> shows(frame.getWindow().getDecorView(), module().docs().get(draft).title));
        // Counts non-draft documents whose procs hold a row for the department with the unsigned
        // state; each procs row is a string array of department and state.
        long todo = module().docs().values().stream().filter(d -> !d.type.equals("Draft")
                && d.procs.stream().anyMatch(p -> p[0].equals("立案庭") && p[1].equals("未签收"))).count();
        // The list adds two items of its own: 3 matching documents give 5.
        assertEquals(todo + 2, list.getAdapter().getCount());
    }

    @Test
    public void urgingSendsTheCheckedMobiles() {
        OutDocUrge urge = start(OutDocUrge.class, new Intent().putExtra("outdoc_id", firstDoc("Send")));
        ListView list = (ListView) urge.findViewById(R.id.outdoc_urgelist_listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertTrue(shows(urge.getWindow().getDecorView(), "院领导 王建国"));
        urge.findViewById(R.id.outdoc_urgelist_allcheck).performClick();
        int before = module().urges().size();
        urge.findViewById(R.id.outdoc_urgelist_urge).performClick();
        waitFor(() -> module().urges().size() > before);
        String sent = module().urges().get(module().urges().size() - 1)[0];
        assertTrue(sent.contains("13905710001") && sent.contains("13905710002"));
    }

    @Test
    public void archivePeriodicalsStatisticsSitesSupervisionAndAddressBookShowTheirLists() {
        Activity archive = start(DocArchiveFrame.class, new Intent());
        waitFor(() -> shows(archive.getWindow().getDecorView(), "关于加强公文管理的意见"));
        // With quick view on, clicking an archived document starts a screen given its HTML page
        // URL; the property is reset to false afterwards.
        app().setProperty("perf_quickview", "true");
        archive.findViewById(R.id.frame_btn_docexchange_docs_docarchive).performClick();
        ListView docs = (ListView) archive.findViewById(R.id.docexchange_docarchive_listview);
        waitFor(() -> docs.getAdapter().getCount() > 2);
        docs.performItemClick(docs.getAdapter().getView(1, null, docs), 1, 1);
        int id = ((DocArchive) docs.getAdapter().getView(1, null, docs).findViewById(R.id.docs_listitem_title).getTag()).getId();
        // The URL is built from the server host, /files/doc/, the document id and .html.
        assertEquals("http://" + server().host() + "/files/doc/" + id + ".html", nextStarted(archive).getStringExtra("Url"));
        app().setProperty("perf_quickview", "false");
        Activity periodicals = start(PeriodicalFrame.class, new Intent());
        waitFor(() -> shows(periodicals.getWindow().getDecorView(), "政务信息（第48期）"));
        Activity stats = start(InfoStatFrame.class, new Intent());
        waitFor(() -> shows(stats.getWindow().getDecorView(), "市政府网采用"));
        Activity sites = start(SiteMonitorFrame.class, new Intent());
        // The site list is checked without waiting.
        assertTrue(shows(sites.getWindow().getDecorView(), "市教育局"));
        SupervisionFrame sup = start(SupervisionFrame.class, new Intent());
        waitFor(() -> shows(sup.getWindow().getDecorView(), "城区道路改造工程"));
        AddressBookFrame book = start(AddressBookFrame.class, new Intent());
        ListView depts = (ListView) book.findViewById(R.id.docexchange_addressbook_listview_dept);
        waitFor(() -> depts.getAdapter() != null && depts.getAdapter().getCount() == 2);
        // The click uses the first laid-out child, not a freshly built row.
        depts.performItemClick(depts.getChildAt(0), 0, 0);
        waitFor(() -> shows(book.getWindow().getDecorView(), "赵六"));
        ListView users = (ListView) book.findViewById(R.id.docexchange_addressbook_listview_userlist);
        users.performItemClick(users.getAdapter().getView(0, null, users), 0, 0);
        Activity card = launch(nextStarted(book));
        assertTrue(shows(card.getWindow().getDecorView(), "13900000011"));
    }

    @Test
    public void receiversUpdateTheHomeScreen() throws Exception {
        // Reflection clears the VPN auth class's static instance so the home screen starts without
        // one.
        java.lang.reflect.Field vpn = com.sangfor.vpn.auth.SangforNbAuth.class.getDeclaredField("instance");
        vpn.setAccessible(true);
        vpn.set(null, null); // no VPN session left from an earlier test
        start(Main.class, new Intent());
        AppJcxy app = (AppJcxy) RuntimeEnvironment.getApplication();
        // The connect host is pointed at port 1 on loopback before the first broadcast.
        app.setConnectHost("127.0.0.1:1");
        new ConnectionChangeReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(View.VISIBLE, Main.unConnect.getVisibility());
        assertEquals(View.VISIBLE, Main.vpnBtn.getVisibility());
        // A second broadcast must hide the banner again, with the host left as set.
        new ConnectionChangeReceiver().onReceive(app(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(View.GONE, Main.unConnect.getVisibility());

        // The update broadcast carries two counts; it must post exactly one notification.
        Intent counts = new Intent("cc.welnoro.moa.action.APPWIDGET_UPDATE").putExtra("DZInDocCount", 2).putExtra("DZNoticeCount", 1);
        new BroadCast().onReceive(app(), counts);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
    }

    private static int firstDoc(String type) {
        // First document of the type in the map's iteration order; get() throws
        // NoSuchElementException if there is none.
        return module().docs().values().stream().filter(d -> d.type.equals(type)).findFirst().get().id;
    }
}
