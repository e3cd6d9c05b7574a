/*
 * Tests the app's start and login flows end to end under Robolectric against the shared OA server
 * from AppTestSupport: start routing, hand and automatic login, device registration, gesture lock,
 * address-book sync, version check, the main tab, logout, VPN login, connection settings and
 * connectivity changes. Helpers launch JcxyAppStart, assert which activity a screen starts and
 * launch it, type credentials, save a login in preferences, draw gesture patterns and count
 * database rows. The app and server are shared, so tests that change seeded server data, app
 * properties or the connect host put them back in finally blocks.
 */
package com.velvovel.lssypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import cc.welnoro.moa.ui.RegistDevice;
import cc.welnoro.oaserver.AccountModule;
import cc.welnoro.oaserver.Json;
import cc.welnoro.oaserver.OaServer;
import cc.welnoro.oaserver.Seed;

import com.velvovel.base.util.DBManager;
import com.velvovel.lssypt.bean.PUser;
import com.velvovel.lssypt.model.login.ConnectSetting;
import com.velvovel.lssypt.model.login.ConnectionChangeIntentService;
import com.velvovel.lssypt.receiver.ConnectionChangeReceiver;
import com.velvovel.lssypt.util.LoadUtil;

import java.util.Map;

import io.rong.imkit.CloudSide;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.message.ModuleNotificationMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, login, auto-login, gesture lock, first sync, main tab screen, VPN, settings, connectivity. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {
    private AppJcxy app;
    private OaServer server;

    @Before
    public void setUp() {
        app = AppTestSupport.app();
        server = AppTestSupport.server();
        // PUSER is static and outlives a test, so it is cleared before each one.
        AppJcxy.PUSER = null;
    }

    /**
     * Takes the next intent the screen started, fails unless it targets type, then launches it, so
     * calls can chain screen after screen.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent i = AppTestSupport.nextStarted(from);
        assertEquals(type.getName(), i.getComponent().getClassName());
        return AppTestSupport.launch(i);
    }

    private Activity start() {
        // Drops intents left over from earlier steps so nextStarted sees only what this start
        // activity sends.
        shadowOf(app).clearNextStartedActivities();
        return AppTestSupport.launch(new Intent(app, JcxyAppStart.class));
    }

    private static void logIn(Activity login, String user, String pwd) {
        ((EditText) login.findViewById(R.id.login_account)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(pwd);
        login.findViewById(R.id.login_btn_login).performClick();
    }

    /**
     * Saves a login with auto-login and logged-in set and the user code equal to the user name;
     * the gesture flag decides whether the start goes through the gesture screens.
     */
    private void saveLogin(String user, String pwd, boolean gesture) {
        PUser u = new PUser();
        u.setUserName(user);
        u.setPwd(pwd);
        u.setUserCode(user);
        u.setAutoLogin(true);
        u.setLogin(true);
        u.setGestureEnabled(gesture);
        app.saveLoginInfo(u);
    }

    /** The logged-in user as the login leaves it (user code, tokens). */
    private static PUser loggedIn(String user) {
        // Sets the static user directly without the login screen; tokens are the user code with a
        // tk- or rong- prefix, the bearer token giving tk- plus the code.
        AppJcxy.PUSER = new PUser();
        AppJcxy.PUSER.setUserCode(user);
        AppJcxy.PUSER.setBearerToken("tk-" + user);
        AppJcxy.PUSER.setRongcloudToken("rong-" + user);
        return AppJcxy.PUSER;
    }

    private static void toast(String text) {
        // Waits until the latest toast has this text, for toasts that follow background work;
        // toasts shown during a click are read directly with getTextOfLatestToast.
        AppTestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Draws the pattern through the given dots (0-8, row by row). */
    private static void draw(View v, int... dots) {
        // The 3 by 3 grid is square and centred. Example: a 600x900 view gives cell 200, left edge
        // (600-600)/2=0 and top (900-600)/2=150; dot 5 is column 2, row 1, so x=0+200*2.5=500 and
        // y=150+200*1.5=450.
        float cell = Math.min(v.getWidth(), v.getHeight()) / 3f;
        for (int k = 0; k < dots.length; k++) {
            float x = (v.getWidth() - 3 * cell) / 2 + cell * (dots[k] % 3 + 0.5f);
            float y = (v.getHeight() - 3 * cell) / 2 + cell * (dots[k] / 3 + 0.5f);
            // The first dot presses down and the rest move; an up at the last dot ends the stroke,
            // so a one-dot pattern gets down then up.
            int action = k == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
            if (k == dots.length - 1) {
                v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    /**
     * The query must return a row whose first column is an integer; the shared database is closed
     * in finally even when the query fails.
     */
    private static int count(String sql) {
        DBManager dbm = DBManager.getInstance();
        dbm.openDatabase();
        try (Cursor c = dbm.queryTheCursor(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            dbm.closeDB();
        }
    }

    @Test
    public void logInByHandChecksFieldsAndPasswordThenOpensMainTab() {
        Activity login = next(start(), AppLoginActivity.class);
        // Empty fields are rejected during the click, so the latest toast is read at once; the
        // wrong-password answer comes from the server later, hence the waiting toast check.
        login.findViewById(R.id.login_btn_login).performClick();
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        logIn(login, "wangjianguo", "bad");
        toast("用户名或密码错误");
        logIn(login, "wangjianguo", "123456");
        next(login, MainTabActivity.class);
        // A successful login stores the user name in the userInfo preferences and fills the group
        // name into PUSER.
        assertEquals("wangjianguo", app.getSharedPreferences("userInfo", 0).getString("USER_NAME", null));
        assertEquals("院领导", AppJcxy.PUSER.getGroupName());
    }

    @Test
    public void unregisteredDeviceIsRegisteredBySmsCodeThenLogsIn() {
        // This seeded account has no registered device for this phone, so the login routes to the
        // registration screen.
        Activity login = next(start(), AppLoginActivity.class);
        logIn(login, "guoyang", "123456");
        Activity reg = next(login, RegistDevice.class);
        assertEquals("该设备未登记备案，请先登记后再登录",
                ((TextView) reg.findViewById(cc.welnoro.moa.R.id.bind_device_msg)).getText().toString());
        EditText code = reg.findViewById(cc.welnoro.moa.R.id.bind_device_code);
        View submit = reg.findViewById(cc.welnoro.moa.R.id.bind_device_submit);
        try {
            submit.performClick();
            assertEquals("验证码不能空", ShadowToast.getTextOfLatestToast());
            reg.findViewById(cc.welnoro.moa.R.id.bind_device_getcode).performClick();
            toast("短信验证码已发到您手机");
            code.setText("x");
            submit.performClick();
            toast("验证码错误或已过期");
            // The server keeps the last SMS code sent to each phone number; reading it back gives
            // the test a valid code to submit.
            code.setText(AccountModule.lastCode(server, "13905710012"));
            submit.performClick();
            // Once registration finishes its screen, the same credentials on the login screen
            // reach the main tab.
            AppTestSupport.waitFor(reg::isFinishing);
            logIn(login, "guoyang", "123456");
            next(login, MainTabActivity.class);
        } finally {
            // Cuts the account's device list back to its one seeded device so the registration
            // does not carry over into other tests.
            Seed.accounts(server).get("guoyang").devices.retainAll(java.util.Collections.singleton("860000000000012"));
        }
    }

    @Test
    public void startGoesOnToLoginAfterDeviceRegistration() {
        saveLogin("guoyang", "123456", false);
        Activity start = start();
        Intent reg = AppTestSupport.nextStarted(start);
        assertEquals(RegistDevice.class.getName(), reg.getComponent().getClassName());
        // The start screen goes on to login even when the registration is cancelled.
        shadowOf(start).receiveResult(reg, Activity.RESULT_CANCELED, null);
        next(start, AppLoginActivity.class);
    }

    @Test
    public void autoLoginSyncsAddressBookInInitThenOpensMainTab() {
        saveLogin("chenzhiqiang", "123456", false);
        // A saved auto-login skips the login screen and passes through AppInitActivity, which
        // syncs data before the main tab opens.
        Activity init = next(start(), AppInitActivity.class);
        next(init, MainTabActivity.class);
        assertEquals("办公室", AppJcxy.PUSER.getGroupName());
        // After sync the local contact-card table has as many rows as the server's seed, and two
        // frequent contacts are stored for this account.
        assertEquals(Seed.cards(server).rows().size(), count("select count(*) from PContactCard"));
        assertEquals(2, count("select count(*) from OaOftenContact"));
    }

    @Test
    public void refusedAutoLoginClearsSavedLoginAndOpensLoginScreen() {
        // The server refuses the saved password, so the saved user name is removed and the login
        // screen opens.
        saveLogin("chenzhiqiang", "changed", false);
        next(start(), AppLoginActivity.class);
        assertNull(app.getSharedPreferences("userInfo", 0).getString("USER_NAME", null));
    }

    @Test
    public void gestureIsSetOnceThenUnlocksTheStart() {
        saveLogin("zhaomin", "123456", true);
        Activity change = next(start(), ChangeGestureLockActivity.class);
        // Drawing the same pattern twice sets it; dots 0, 1, 2 and 5 are stored in the config
        // preferences as the string 0125.
        draw(change.findViewById(R.id.changeGv), 0, 1, 2, 5);
        draw(change.findViewById(R.id.changeGv), 0, 1, 2, 5);
        change.findViewById(R.id.btnConfirm).performClick();
        next(next(change, AppInitActivity.class), MainTabActivity.class);
        assertEquals("0125", app.getSharedPreferences("config", 0).getString("pwd", null));

        // A second start finds the pattern set and asks for it: a three-dot prefix fails with a
        // toast, while the full pattern goes on to init.
        Activity lock = next(start(), GestureLockActivity.class);
        draw(lock.findViewById(R.id.gv), 0, 1, 2);
        assertEquals("验证失败！", ShadowToast.getTextOfLatestToast());
        draw(lock.findViewById(R.id.gv), 0, 1, 2, 5);
        next(lock, AppInitActivity.class);
    }

    @Test
    public void syncAppliesServerInsertsUpdatesAndDeletes() {
        loggedIn("wangjianguo");
        LoadUtil.LoadData(app);
        // Copies of the card to be replaced and the card to be deleted are kept so finally can put
        // them back.
        Map<String, Object> card = Seed.cards(server).get(4);
        Map<String, Object> gone = Seed.cards(server).get(6);
        try {
            // Server-side changes: card 4 updated, card 6 removed, card 40 added, frequent contact
            // 2 removed; the reload must apply each to the local tables.
            Seed.cards(server).put(Json.obj("id", 4L, "userCode", "zhaomin", "realName", "赵敏（借调）", "dept", "办公室"));
            Seed.cards(server).remove(6);
            Seed.cards(server).put(Json.obj("id", 40L, "userCode", "xinren", "realName", "许新", "dept", "办公室"));
            Seed.often(server).remove(2);
            LoadUtil.LoadAddressBook(app);
            LoadUtil.LoadOftenContact(app);
            assertEquals(1, count("select count(*) from PContactCard where id=4 and realName='赵敏（借调）'"));
            assertEquals(0, count("select count(*) from PContactCard where id=6"));
            assertEquals(1, count("select count(*) from PContactCard where id=40"));
            assertEquals(1, count("select count(*) from OaOftenContact"));
        } finally {
            Seed.cards(server).put(card);
            Seed.cards(server).put(gone);
            Seed.cards(server).remove(40);
            // Puts back frequent contact 2 with its seeded fields.
            Seed.often(server).put(Json.obj("id", 2L, "userCode", "wangjianguo", "contactId", 11L));
        }
    }

    /** Runs the init screen (sync, version check) and returns the update dialog it shows. */
    private AlertDialog updateDialog() {
        // Resetting first makes getLatestAlertDialog see only the dialog this init run shows.
        ShadowAlertDialog.reset();
        AppTestSupport.launch(new Intent(app, AppInitActivity.class));
        AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void versionCheckOffersOnlyNewerVersions() {
        Seed.AppVersion v = Seed.appVersion(server);
        loggedIn("wangjianguo");
        try {
            // A higher versionCode with the same build gives an optional update; a higher build
            // forces one whose negative button text differs; a lower build gives no dialog at all,
            // so init reaches the main tab.
            v.versionCode = 2; // newer small version (app 1.0.1): optional
            assertEquals("取消", updateDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
            v.build = "2.0"; // newer build: forced
            assertEquals("退出应用", updateDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
            assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable()); // back can't skip it
            v.versionCode = 5;
            v.build = "0.9"; // older build: no update whatever the small version
            next(AppTestSupport.launch(new Intent(app, AppInitActivity.class)), MainTabActivity.class);
        } finally {
            // Restores the seeded versionCode 1 and build 1.0 for other tests.
            v.versionCode = 1;
            v.build = "1.0";
        }
    }

    @Test
    public void mainTabSwitchesTabsShowsUnreadBadgeAndGoesHomeFirstOnBack() {
        loggedIn("wangjianguo");
        // The chat client is connected and CONNECTED awaited before a message is delivered, so the
        // message is unread when the main tab builds its badge.
        app.connRongCloud();
        AppTestSupport.waitFor(() -> RongIM.getInstance().getCurrentConnectionStatus()
                == RongIM.ConnectionStatusListener.ConnectionStatus.CONNECTED);
        CloudSide.deliver(new RongIMClient.Message(RongIMClient.ConversationType.PRIVATE, "chenzhiqiang", "chenzhiqiang",
                new ModuleNotificationMessage("Bpm", "新的待办")));
        MainTabActivity main = AppTestSupport.launch(new Intent(app, MainTabActivity.class));
        android.view.ViewGroup tab = main.findViewById(R.id.layout_message);
        // The badge is the last child of the message tab layout and must show the chat client's
        // total unread count.
        TextView badge = (TextView) tab.getChildAt(tab.getChildCount() - 1);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(String.valueOf(RongIM.getInstance().getTotalUnreadCount()), badge.getText().toString());
        main.findViewById(R.id.layout_settings).performClick();
        AppTestSupport.waitFor(() -> true);
        main.findViewById(R.id.layout_settings).performClick(); // tapped again, the tab keeps its page
        AppTestSupport.waitFor(() -> true);
        assertNotNull(main.findViewById(R.id.settings_exit));
        assertTrue(main.findViewById(R.id.txt_settings).isSelected());
        assertEquals("设置", main.getActionBar().getTitle());
        // The first back from the settings tab selects home; a second back shows a dialog instead
        // of closing the screen.
        main.onBackPressed();
        assertTrue(main.findViewById(R.id.txt_home).isSelected());
        main.onBackPressed();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void logoutFromSettingsClearsLoginAndOpensLoginScreen() {
        saveLogin("wangjianguo", "123456", false);
        // PUSER is loaded from the saved login, so logout has both the static user and the
        // userInfo preferences to clear.
        AppJcxy.PUSER = (PUser) app.getLoginInfo();
        MainTabActivity main = AppTestSupport.launch(new Intent(app, MainTabActivity.class));
        main.findViewById(R.id.layout_settings).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.settings_exit).performClick();
        next(main, AppLoginActivity.class);
        assertNull(AppJcxy.PUSER);
        assertFalse(app.getSharedPreferences("userInfo", 0).contains("USER_NAME"));
    }

    @Test
    public void vpnLoginWhenServerUnreachableThenStartGoesOn() throws Exception {
        // Reflection sets the VPN auth class's static instance field to null.
        java.lang.reflect.Field f = com.sangfor.vpn.auth.SangforNbAuth.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null); // the VPN not yet started
        // Port 1 on the loopback address makes the connect host unreachable, so the start opens
        // the VPN login with the IsAppStart extra set.
        app.setConnectHost("127.0.0.1:1");
        app.setVpnAddress("127.0.0.1");
        app.setProperty("vpn_enabled", "true");
        try {
            Activity start = start();
            Intent i = AppTestSupport.nextStarted(start);
            assertTrue(i.getBooleanExtra("IsAppStart", false));
            Activity vpn = AppTestSupport.launch(i);
            ((EditText) vpn.findViewById(R.id.login_vpn_account)).setText("wangjianguo");
            ((EditText) vpn.findViewById(R.id.login_vpn_password)).setText("vpn123");
            vpn.findViewById(R.id.login_vpn_btn_login).performClick();
            AppTestSupport.waitFor(vpn::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(vpn).getResultCode());
            // The VPN screen's OK result is handed to the start screen by hand through
            // receiveResult, after which the start goes on to login.
            shadowOf(start).receiveResult(i, Activity.RESULT_OK, null);
            next(start, AppLoginActivity.class);
        } finally {
            // App properties and the connect host persist between tests, so VPN is switched off
            // and the server host restored.
            app.setProperty("vpn_enabled", "false");
            app.setConnectHost(server.host());
        }
    }

    @Test
    public void startGoesOnWhenTheVpnIsAlreadyOnline() throws Exception {
        com.sangfor.vpn.auth.SangforNbAuth vpn = com.sangfor.vpn.auth.SangforNbAuth.getInstance_2();
        java.lang.reflect.Field status = vpn.getClass().getDeclaredField("status");
        status.setAccessible(true);
        status.setInt(vpn, 5); // VPN online
        saveLogin("chenzhiqiang", "123456", false);
        app.setConnectHost("127.0.0.1:1"); // the intranet can't be reached
        app.setProperty("vpn_enabled", "true");
        app.setProperty("vpn.isAutoLogin", "true");
        try {
            // With the VPN already online and auto-login set, the start goes to init despite the
            // unreachable host; finally sets the status back to 0.
            next(start(), AppInitActivity.class);
        } finally {
            status.setInt(vpn, 0);
            app.setProperty("vpn_enabled", "false");
            app.setProperty("vpn.isAutoLogin", "false");
            app.setConnectHost(server.host());
        }
    }

    @Test
    public void cancellingTheVpnLoginOfTheStartEndsTheApp() {
        app.setConnectHost("127.0.0.1:1");
        app.setProperty("vpn_enabled", "true");
        try {
            Activity start = start();
            // Cancelling the VPN login that the start opened finishes the start screen.
            shadowOf(start).receiveResult(AppTestSupport.nextStarted(start), Activity.RESULT_CANCELED, null);
            assertTrue(start.isFinishing());
        } finally {
            app.setProperty("vpn_enabled", "false");
            app.setConnectHost(server.host());
        }
    }

    @Test
    public void connectionSettingsAreSavedAsProperties() {
        Activity cs = AppTestSupport.launch(new Intent(app, ConnectSetting.class));
        ((EditText) cs.findViewById(R.id.connect_setting_ip)).setText(" 10.1.2.3:8080 ");
        ((EditText) cs.findViewById(R.id.connect_setting_vpn)).setText("vpn.court.example");
        ((Switch) cs.findViewById(R.id.switch_vpn)).setChecked(true);
        // The host was typed with spaces around it; submit stores it trimmed under connect_host,
        // the VPN address as typed, and the switch state as the string true under vpn_enabled.
        cs.findViewById(R.id.connect_setting_submit).performClick();
        try {
            assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
            assertEquals("10.1.2.3:8080", app.getProperty("connect_host"));
            assertEquals("vpn.court.example", app.getVpnAddress());
            assertEquals("true", app.getProperty("vpn_enabled"));
        } finally {
            app.setProperty("vpn_enabled", "false");
            app.setConnectHost(server.host());
        }
    }

    /** The connectivity receiver's broadcast: runs the service it starts to its end. */
    private void connectivityChanged() {
        // Calls the receiver directly, then creates the service it started and runs its start
        // command by hand; the wait ends once the service stops itself.
        new ConnectionChangeReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Intent svc = shadowOf(app).getNextStartedService();
        assertEquals(ConnectionChangeIntentService.class.getName(), svc.getComponent().getClassName());
        ConnectionChangeIntentService service = Robolectric.buildService(ConnectionChangeIntentService.class, svc).create().get();
        service.onStartCommand(svc, 0, 1);
        AppTestSupport.waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void connectivityChangeReportsOnlyWhenTheServerCannotBeReached() {
        ShadowToast.reset();
        // With the default active network no toast appears; once the active network is removed,
        // the next change shows the failure toast.
        connectivityChanged();
        assertEquals(0, ShadowToast.shownToastCount());
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        connectivityChanged();
        assertEquals("无法连接网络", ShadowToast.getTextOfLatestToast());
    }
}
