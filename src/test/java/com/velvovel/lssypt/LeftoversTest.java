/*
 * Robolectric tests cover the remaining pieces: the OA login screen with a wrong and then a right
 * password, the second Application base attached by hand to the test app's context, the radio-list
 * dialogs and two loading dialogs. The login and base tests run against the shared test server and
 * wait for asynchronous work with waitFor and nextStarted; the dialog tests need only a bare
 * Activity. The login test changes the server's notice list for one step and restores it in
 * finally, so later tests see the seed unchanged.
 */
package com.velvovel.lssypt;

import static com.velvovel.lssypt.AppTestSupport.nextStarted;
import static com.velvovel.lssypt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cc.welnoro.moa.common.CyptoUtils;
import cc.welnoro.oaserver.NoticeModule;

import com.velvovel.lssypt.base.ListRadioDialog;
import com.velvovel.lssypt.base.ListRadioResetDialog;
import com.velvovel.lssypt.model.login.ConnectSetting;
import com.velvovel.lssypt.model.login.JcxyOAContextBase;
import com.velvovel.lssypt.model.login.JcxyOALogin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The parts nothing else starts: the OA login screen, the second Application base, the dialogs. */
@RunWith(RobolectricTestRunner.class)
public class LeftoversTest {

    /**
     * The id must name an EditText, or the cast throws ClassCastException.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void oaLoginRefusesAWrongPasswordThenStoresRightsAndCountsAndOpensTheMainScreen() {
        AppJcxy app = AppTestSupport.app();
        // Clears any user left by earlier tests so the login starts from no user.
        AppJcxy.PUSER = null;
        JcxyOALogin login = Robolectric.buildActivity(JcxyOALogin.class).setup().get();
        login.findViewById(R.id.login_connect_setting).performClick();
        assertEquals(ConnectSetting.class.getName(), nextStarted(login).getComponent().getClassName());

        type(login, R.id.login_account, "wangjianguo");
        type(login, R.id.login_password, "wrong");
        login.findViewById(R.id.login_btn_login).performClick();
        ViewSwitcher switcher = login.findViewById(R.id.login_view_switcher);
        // The password check is asynchronous, so the test waits for the toast; afterwards the
        // switcher must show child 0 again.
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, switcher.getDisplayedChild());

        type(login, R.id.login_password, "123456");
        login.findViewById(R.id.login_btn_login).performClick();
        Intent main = nextStarted(login);
        assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("LOGIN", false));
        assertTrue(login.isFinishing());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(app.getProperty("priv.code").contains("Notice"));
        // The to-do count property must hold only digits after a successful login.
        assertTrue(app.getProperty("TodoNumTip.WorkFlow").matches("\\d+"));
        AppTestSupport.launch(main);
        assertEquals("院领导", AppJcxy.PUSER.getGroupName());

        // the unread count fails on the server: the main screen opens all the same
        List<NoticeModule.Notice> notices = NoticeModule.notices(AppTestSupport.server());
        // The null entry is removed again in finally, because the notice list is shared with every
        // later test on this server.
        notices.add(null);
        try {
            JcxyOALogin again = Robolectric.buildActivity(JcxyOALogin.class).setup().get();
            type(again, R.id.login_account, "wangjianguo");
            type(again, R.id.login_password, "123456");
            again.findViewById(R.id.login_btn_login).performClick();
            assertEquals(MainTabActivity.class.getName(), nextStarted(again).getComponent().getClassName());
            assertTrue(ShadowToast.showedToast("获取未读消息数失败！"));
        } finally {
            notices.remove(null);
        }
    }

    @Test
    public void secondApplicationBaseInitsItsPropertiesSendsALostLoginToLoginAndLogsInToTheVpn() {
        AppJcxy app = AppTestSupport.app();
        app.setVpnAddress("127.0.0.1");
        app.setProperty("vpn.username", "vpnuser");
        // The VPN password is stored encoded, in the form the base decodes when it logs in.
        app.setProperty("vpn.password", CyptoUtils.encode("welnoroApp", "vpnpass"));
        JcxyOAContextBase base = new JcxyOAContextBase();
        // attachBaseContext is protected in ContextWrapper, so reflection attaches the app's
        // context the way the system does before onCreate.
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, base, "attachBaseContext",
                ClassParameter.from(Context.class, app.getBaseContext()));
        base.onCreate();
        assertEquals(1, base.curAppID);
        assertEquals(AppTestSupport.server().host(), base.getConnectHost());

        base.getUnLoginHandler().sendEmptyMessage(1);
        // getNextStartedActivity removes the intent it returns, so the same poll that sees the
        // intent must also keep it. The one-slot array lets the lambda store it.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        Intent login = next[0];
        assertEquals(AppLoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is started from the application context, so the intent must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(app.getString(R.string.msg_login_lost), ShadowToast.getTextOfLatestToast());

        base.getConnectionChangeHandler().sendEmptyMessage(3); // start the VPN: init, then log in
        // Waits for the log line the VPN login writes once it succeeds.
        waitFor(() -> ShadowLog.getLogsForTag("JcxyOAContextBase").stream()
                .anyMatch(l -> l.msg.equals("welcom to sangfor sslvpn!")));
    }

    /**
     * Three rows keyed "key" and "value". The dialogs show "value" and write the picked "key" and
     * "value" back into the fields.
     */
    private static ArrayList<Map<String, Object>> rows() {
        ArrayList<Map<String, Object>> rows = new ArrayList<>();
        String[][] kv = {{"1", "公文"}, {"2", "通知"}, {"3", "会议"}};
        for (String[] r : kv) {
            HashMap<String, Object> row = new HashMap<>();
            row.put("key", r[0]);
            row.put("value", r[1]);
            rows.add(row);
        }
        return rows;
    }

    @Test
    public void radioDialogShowsTheChoicesAndWritesThePickedKeyAndValueBack() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        TextView key = new TextView(a);
        EditText value = new EditText(a);
        AlertDialog d = new ListRadioDialog(a, "类型", rows(), "2", "通知").listRatioDialog(key, value);
        ListView list = d.findViewById(R.id.pw_listradio);
        assertEquals(3, list.getCount());
        // The preselected key "2" is the second row, so position 1 starts checked.
        assertEquals(1, list.getCheckedItemPosition());
        shadowOf(list).performItemClick(2);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Flushes the main looper so the button's handler has written to both fields before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", key.getText().toString());
        assertEquals("会议", value.getText().toString());
    }

    @Test
    public void resetDialogClearsTheFields() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        TextView key = new TextView(a);
        EditText value = new EditText(a);
        key.setText("2");
        value.setText("通知");
        AlertDialog d = new ListRadioResetDialog(a, "类型", rows(), "2", "通知").listRatioDialog(key, value);
        assertEquals("重置", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The negative button reads "重置" and empties both fields instead of writing a choice.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", key.getText().toString());
        assertEquals("", value.getText().toString());
    }

    @Test
    public void loadingDialogsShowTheirText() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        com.velvovel.base.app.LoadingDialog d1 = new com.velvovel.base.app.LoadingDialog(a);
        d1.setLoadText("正在登录VPN");
        d1.show();
        com.velvovel.lssypt.base.LoadingDialog d2 = new com.velvovel.lssypt.base.LoadingDialog(a);
        d2.setLoadText("正在加载");
        d2.show();
        assertTrue(d1.isShowing() && d2.isShowing());
        // Both loading dialog classes put their text in a view with the same loading_text id, and
        // each dialog shows only its own text.
        assertEquals("正在登录VPN", ((TextView) d1.findViewById(R.id.loading_text)).getText().toString());
        assertEquals("正在加载", ((TextView) d2.findViewById(R.id.loading_text)).getText().toString());
    }
}
