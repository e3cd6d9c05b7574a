/*
 * Robolectric tests of the settings tab and the screens it leads to. `settingsTab` logs a seeded
 * user in through the login screen, opens the main screen from the intent the login starts and
 * switches to the settings tab. Each test then drives one feature: profile, update check, password
 * change, feedback, gesture lock, cache clearing and exit. Where a test changes shared seed state
 * (the app version code or a password), a finally block puts it back so other tests see the seeded
 * values.
 */
package com.velvovel.lssypt;

import static com.velvovel.lssypt.AppTestSupport.launch;
import static com.velvovel.lssypt.AppTestSupport.nextStarted;
import static com.velvovel.lssypt.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import cc.welnoro.oaserver.AccountModule;
import cc.welnoro.oaserver.MoaModule;
import cc.welnoro.oaserver.OaServer;
import cc.welnoro.oaserver.Seed;

import com.velvovel.widget.gesturelock.GestureLockView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings tab and the settings screens, for a user logged in on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Sets the text directly instead of typing key events.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Waits for a new toast with that text. */
    private static void toast(int shownBefore, String text) {
        // Needs the toast count to grow, so an older toast with the same text cannot satisfy the
        // wait.
        waitFor(() -> ShadowToast.shownToastCount() > shownBefore && text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Logs the user in on the login screen and opens the main screen's settings tab. */
    private static MainTabActivity settingsTab(String user) {
        // Called only for its setup; the returned app is not used here.
        AppTestSupport.app();
        AppLoginActivity login = Robolectric.buildActivity(AppLoginActivity.class).setup().get();
        type(login, R.id.login_account, user);
        type(login, R.id.login_password, "123456");
        login.findViewById(R.id.login_btn_login).performClick();
        // The login click starts the main screen, which is then launched from that intent.
        MainTabActivity main = launch(nextStarted(login));
        main.findViewById(R.id.layout_settings).performClick();
        // Runs the work queued on the main looper by the tab switch before the caller reads the
        // tab's views.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsTabShowsTheUserAndLeadsOn() throws Exception {
        MainTabActivity main = settingsTab("zhaomin");
        assertEquals("赵敏", text(main, R.id.settings_user_realName));
        assertEquals("办公室", text(main, R.id.settings_user_groupName));
        assertEquals("1.0.1", text(main, R.id.settings_info_txtversion));
        // The avatar is set asynchronously, so the test waits for a drawable to appear.
        waitFor(() -> ((ImageView) main.findViewById(R.id.settings_user_img)).getDrawable() != null);

        main.findViewById(R.id.settings_ewm).performClick();
        // These entries start the same kind of screen and differ only in the "Title" extra.
        assertEquals("推荐安装", shadowOf(main).getNextStartedActivity().getStringExtra("Title"));
        main.findViewById(R.id.settings_user).performClick();
        assertEquals("个人信息", shadowOf(main).getNextStartedActivity().getStringExtra("Title"));
        main.findViewById(R.id.settings_gesture_modify).performClick();
        assertEquals(SettingGestureActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.settings_work_service).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Work service opens a chat whose `targetId` is "admin".
        assertEquals("admin", shadowOf(main).getNextStartedActivity().getData().getQueryParameter("targetId"));
        File cached = new File(main.getCacheDir(), "page.html");
        // Writes a one-byte file into the cache folder so clearing has something to delete.
        Files.write(cached.toPath(), new byte[]{1});
        main.findViewById(R.id.settings_work_clear).performClick();
        assertEquals("缓存清理完成", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());

        main.findViewById(R.id.settings_exit).performClick();
        // Exit starts the login screen, clears the static user and finishes the main screen.
        assertEquals(AppLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(AppJcxy.PUSER);
        assertTrue(main.isFinishing());
    }

    @Test
    public void updateCheckOffersTheNewVersionAndDownloadsIt() throws Exception {
        OaServer server = AppTestSupport.server();
        Seed.AppVersion version = Seed.appVersion(server);
        MainTabActivity main = settingsTab("zhaomin");
        int shown = ShadowToast.shownToastCount();
        main.findViewById(R.id.settings_update).performClick();
        toast(shown, "当前已是最新版本");
        // The seed's version code is mutable; raising it to 2 makes the server offer a newer
        // build, and at 1 the check reports the app as up to date.
        version.versionCode = 2;
        try {
            main.findViewById(R.id.settings_update).performClick();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Confirming the dialog downloads the file and starts an ACTION_VIEW intent on it; the
            // file bytes must equal the server resource at `downloadUrl`.
            Intent install = nextStarted(main);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertArrayEquals(MoaModule.resources(server).get(version.downloadUrl),
                    Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        } finally {
            version.versionCode = 1;
        }
    }

    @Test
    public void profileShowsTheUsersCard() {
        settingsTab("chenzhiqiang");
        // Opened directly after login; it shows the card of the user who logged in.
        SettingsUserActivity user = Robolectric.buildActivity(SettingsUserActivity.class).setup().get();
        assertEquals("陈志强", text(user, R.id.settings_userinfo_realname));
        assertEquals("城关区人民法院", text(user, R.id.settings_userinfo_deptname));
        assertEquals("办公室", text(user, R.id.settings_userinfo_branchname));
        assertEquals("13905710003", text(user, R.id.settings_userinfo_mobile));
        assertEquals("87010003", text(user, R.id.settings_userinfo_tel));
    }

    @Test
    public void changedPasswordLogsIn() throws Exception {
        AppJcxy app = AppTestSupport.app();
        Seed.Account sun = Seed.accounts(AppTestSupport.server()).get("sunli");
        settingsTab("sunli");
        SettingsPasswordActivity pass = Robolectric.buildActivity(SettingsPasswordActivity.class).setup().get();
        try {
            type(pass, R.id.settings_user_pass1, "sunli-2");
            type(pass, R.id.settings_user_pass2, "sunli-3");
            pass.findViewById(R.id.settings_user_btnsave).performClick();
            // Two different entries are rejected before anything is sent.
            assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
            type(pass, R.id.settings_user_pass2, "sunli-2");
            int shown = ShadowToast.shownToastCount();
            pass.findViewById(R.id.settings_user_btnsave).performClick();
            toast(shown, "密码修改成功");
            assertTrue(pass.isFinishing());
            // After the change, only the new password passes the server's check.
            assertTrue(app.loginVerify("sunli", "sunli-2").getValidate().OK());
            assertFalse(app.loginVerify("sunli", "123456").getValidate().OK());
        } finally {
            // Restores the seeded password so later tests can log in with the default one.
            sun.password = "123456";
        }
    }

    @Test
    public void feedbackIsStoredByTheServer() {
        settingsTab("zhoujie");
        SettingsFeedbackActivity fb = Robolectric.buildActivity(SettingsFeedbackActivity.class).setup().get();
        type(fb, R.id.settings_feedback, "通讯录搜索希望支持拼音");
        int shown = ShadowToast.shownToastCount();
        fb.findViewById(R.id.settings_feedbackbtn).performClick();
        toast(shown, "操作完成");
        assertTrue(fb.isFinishing());
        // Takes the last stored feedback, which is expected to hold the user code and the text.
        String[] last = AccountModule.feedback(AppTestSupport.server()).get(AccountModule.feedback(AppTestSupport.server()).size() - 1);
        assertArrayEquals(new String[]{"zhoujie", "通讯录搜索希望支持拼音"}, last);
    }

    /** Draws a pattern (dots 0-8, row by row) on a gesture view. */
    private static void draw(GestureLockView v, String pattern) {
        // Each cell is a third of the view's shorter side, and the 3×3 grid is centred. Dot i sits
        // at column i%3 and row i/3; for example, dot 5 is at offset plus 2.5 cells across and 1.5
        // cells down.
        float cell = Math.min(v.getWidth(), v.getHeight()) / 3f;
        for (int k = 0; k <= pattern.length(); k++) {
            // The loop sends length+1 events: DOWN on the first dot, MOVE on each later dot, and
            // UP on the last dot again through the clamp. "048" gives DOWN 0, MOVE 4, MOVE 8, UP
            // 8; an empty pattern throws here.
            int i = pattern.charAt(Math.min(k, pattern.length() - 1)) - '0';
            int action = k == 0 ? MotionEvent.ACTION_DOWN : k == pattern.length() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (v.getWidth() - cell * 3) / 2 + cell * (i % 3 + 0.5f),
                    (v.getHeight() - cell * 3) / 2 + cell * (i / 3 + 0.5f), 0));
        }
    }

    @Test
    public void gestureLockTurnsOnAndOffAndItsPatternChanges() {
        MainTabActivity main = settingsTab("huangwei");
        // Stores "0124" as the current gesture so the unlock step below accepts it.
        main.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("pwd", "0124").commit();
        main.findViewById(R.id.settings_gesture_modify).performClick();
        SettingGestureActivity g = launch(shadowOf(main).getNextStartedActivity());
        Switch sw = g.findViewById(R.id.switch_gesture);
        View modify = g.findViewById(R.id.l_modify_gesture);
        assertFalse(sw.isChecked());
        // The lock starts off, and the modify row is hidden (invisible) until the switch turns it
        // on.
        assertEquals(View.INVISIBLE, modify.getVisibility());
        sw.setChecked(true);
        assertEquals(View.VISIBLE, modify.getVisibility());
        // Turning the switch on stores GESTURE_ENABLE in the "userInfo" preferences.
        assertTrue(g.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getBoolean("GESTURE_ENABLE", false));

        modify.performClick();
        GestureLockActivity lock = launch(shadowOf(g).getNextStartedActivity());
        // Drawing the stored pattern unlocks and starts the change screen.
        draw(lock.findViewById(R.id.gv), "0124");
        ChangeGestureLockActivity change = launch(shadowOf(lock).getNextStartedActivity());
        GestureLockView gv = change.findViewById(R.id.changeGv);
        draw(gv, "0246");
        draw(gv, "048");
        // Two different drawings in a row leave confirm disabled.
        assertFalse(change.findViewById(R.id.btnConfirm).isEnabled());
        // The same pattern drawn twice enables confirm, which saves it as the new gesture and
        // finishes the screen.
        draw(gv, "0246");
        draw(gv, "0246");
        change.findViewById(R.id.btnConfirm).performClick();
        assertEquals("0246", change.getSharedPreferences("config", Context.MODE_PRIVATE).getString("pwd", null));
        assertTrue(change.isFinishing());

        // Turning the switch off clears both the user's flag and the stored preference.
        sw.setChecked(false);
        assertFalse(AppJcxy.PUSER.isGestureEnabled());
        assertFalse(g.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getBoolean("GESTURE_ENABLE", true));
    }
}
