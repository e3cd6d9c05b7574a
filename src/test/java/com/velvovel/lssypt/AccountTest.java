/*
 * Drives the account screens reached from the login screen through Robolectric, against a local OA
 * server shared by the whole JVM. Each SMS code is read from what the server recorded for a
 * mobile. Each test opens the login screen, follows a link, launches the started activity, types
 * and clicks, then waits for toasts, started intents or finishing. Because the seed accounts
 * persist across tests, tests that change one put its password or device list back in a finally
 * block.
 */
package com.velvovel.lssypt;

import static com.velvovel.lssypt.AppTestSupport.launch;
import static com.velvovel.lssypt.AppTestSupport.nextStarted;
import static com.velvovel.lssypt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import cc.welnoro.oaserver.AccountModule;
import cc.welnoro.oaserver.OaServer;
import cc.welnoro.oaserver.Seed;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Register, forgotten/reset password and device registration, each with codes the server "sends". */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Waits for a new toast with that text. */
    private static void toast(int shownBefore, String text) {
        // Requiring the count to grow past the value read before the click keeps an older toast
        // with the same text, such as the register screen's one in
        // refusedCodeRequestLetsTheUserAskAgain, from satisfying the wait.
        waitFor(() -> ShadowToast.shownToastCount() > shownBefore && text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the login screen and follows the link with that id. */
    private static <T extends Activity> T fromLogin(int link) {
        // Called first so connect_host points at the local server before the login activity is
        // created.
        AppTestSupport.app();
        AppLoginActivity login = Robolectric.buildActivity(AppLoginActivity.class).setup().get();
        login.findViewById(link).performClick();
        // The link only starts an intent, so the target screen is built separately from that
        // intent and returned with its views ready.
        return launch(nextStarted(login));
    }

    @Test
    public void registerWithSmsCodeLogsTheNewUserIn() throws Exception {
        AppJcxy app = AppTestSupport.app();
        AppRegisterActivity reg = fromLogin(R.id.login_btn_notopt);
        String mobile = "13700000001";
        type(reg, R.id.register_mobile, mobile);
        Button getCode = reg.findViewById(R.id.btn_get_code);
        getCode.performClick();
        // The request runs in the background; the button showing the first countdown value means
        // the server accepted it.
        waitFor(() -> "60s".equals(getCode.getText().toString()));
        // Advancing the main looper clock past the 60-second countdown lets the timer end, after
        // which the button must show its original label again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", getCode.getText().toString());

        type(reg, R.id.register_account, "钱多多");
        type(reg, R.id.register_iccard, "3301");
        type(reg, R.id.register_password, "secret1");
        // The code the server generated for this mobile is typed in, just as an SMS would have
        // delivered it.
        type(reg, R.id.register_mobile_code, AccountModule.lastCode(AppTestSupport.server(), mobile));
        reg.findViewById(R.id.btn_register).performClick();
        // A four-digit ID number is refused at once: the toast is checked right after the click
        // with no wait.
        assertEquals("身份证格式错误", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.register_iccard, "330102199001011234");
        reg.findViewById(R.id.btn_register).performClick();

        Intent next = nextStarted(reg);
        assertEquals(AppInitActivity.class.getName(), next.getComponent().getClassName());
        // Registering logs the new user in, so the static PUSER now holds the mobile as its user
        // code.
        assertEquals(mobile, AppJcxy.PUSER.getUserCode());
        assertEquals("钱多多", AppJcxy.PUSER.getRealName());
        assertTrue(app.loginVerify(mobile, "secret1").getValidate().OK());
    }

    @Test
    public void refusedCodeRequestLetsTheUserAskAgain() {
        AppRegisterActivity reg = fromLogin(R.id.login_btn_notopt);
        type(reg, R.id.register_mobile, "123"); // the server refuses a malformed mobile (status 0)
        Button getCode = reg.findViewById(R.id.btn_get_code);
        int shown = ShadowToast.shownToastCount();
        getCode.performClick();
        // The button stays clickable after a refusal, so the user can request a code again.
        toast(shown, "发送失败");
        assertTrue(getCode.isClickable());

        ForgetPassActivity forget = fromLogin(R.id.txt_forget_pass);
        type(forget, R.id.forget_mobile, "123");
        Button forgetCode = forget.findViewById(R.id.btn_forget_get_code);
        forgetCode.performClick();
        // The register screen's refusal is the first new toast, so this wait needs the count to
        // pass shown + 1.
        toast(shown + 1, "发送失败");
        assertTrue(forgetCode.isClickable());
    }

    @Test
    public void forgottenPasswordIsResetByCodeAndTheNewOneLogsIn() throws Exception {
        AppJcxy app = AppTestSupport.app();
        // This seeded account is shared with later tests, hence the password restore in finally.
        Seed.Account lin = Seed.accounts(AppTestSupport.server()).get("linfang");
        try {
            ForgetPassActivity forget = fromLogin(R.id.txt_forget_pass);
            type(forget, R.id.forget_mobile, lin.mobile);
            Button getCode = forget.findViewById(R.id.btn_forget_get_code);
            getCode.performClick();
            waitFor(() -> "60s".equals(getCode.getText().toString()));
            type(forget, R.id.forget_mobile_code, AccountModule.lastCode(AppTestSupport.server(), lin.mobile));
            forget.findViewById(R.id.btn_forget).performClick();
            Intent next = nextStarted(forget);
            assertEquals(lin.mobile, next.getStringExtra("mobile"));

            ResetPassActivity reset = launch(next);
            type(reset, R.id.reset_password, "newpass1");
            type(reset, R.id.reset_password2, "newpass1");
            reset.findViewById(R.id.btn_reset).performClick();
            assertEquals(AppLoginActivity.class.getName(), nextStarted(reset).getComponent().getClassName());
            assertTrue(app.loginVerify("linfang", "newpass1").getValidate().OK());
            assertFalse(app.loginVerify("linfang", "123456").getValidate().OK());
        } finally {
            lin.password = "123456";
        }
    }

    @Test
    public void codeIsRefusedWhenWrongOrSentToAnotherMobile() {
        OaServer server = AppTestSupport.server();
        ForgetPassActivity forget = fromLogin(R.id.txt_forget_pass);
        // A code requested for one mobile must not verify another, and a wrong code must not
        // verify the mobile it was sent to.
        String mine = "13905710008", other = "13905710009";
        type(forget, R.id.forget_mobile, other);
        forget.findViewById(R.id.btn_forget_get_code).performClick();
        waitFor(() -> AccountModule.lastCode(server, other) != null);
        String code = AccountModule.lastCode(server, other);

        type(forget, R.id.forget_mobile, mine);
        type(forget, R.id.forget_mobile_code, code);
        int shown = ShadowToast.shownToastCount();
        forget.findViewById(R.id.btn_forget).performClick();
        toast(shown, "验证码错误或已过期");
        type(forget, R.id.forget_mobile, other);
        // Picks a six-digit code that differs from the real one, whatever the server generated.
        type(forget, R.id.forget_mobile_code, code.equals("000000") ? "111111" : "000000");
        forget.findViewById(R.id.btn_forget).performClick();
        toast(shown + 1, "验证码错误或已过期");
        assertNull(shadowOf(forget).getNextStartedActivity());
    }

    @Test
    public void deviceIsRegisteredBySmsCode() throws Exception {
        AppJcxy app = AppTestSupport.app();
        Seed.Account guo = Seed.accounts(AppTestSupport.server()).get("guoyang");
        // Before the device is registered, this login returns code -1001 instead of OK.
        assertEquals(-1001, app.loginVerify("guoyang", "123456").getValidate().getCode());
        // The dialog is given the account's bearer token through the authorization extra rather
        // than through a login.
        SmsVerifyDialog dialog = launch(new Intent(app, SmsVerifyDialog.class).putExtra("authorization", "Bearer " + guo.token));
        try {
            dialog.findViewById(R.id.sms_btnsms).performClick();
            toast(ShadowToast.shownToastCount(), "短信验证码已发到您手机");
            type(dialog, R.id.sms_code, AccountModule.lastCode(AppTestSupport.server(), guo.mobile));
            dialog.findViewById(R.id.sms_btnsave).performClick();
            waitFor(dialog::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
            assertTrue(app.loginVerify("guoyang", "123456").getValidate().OK());
        } finally {
            // Drops the device registered here and keeps only the seeded one, so this account
            // starts from -1001 again for any later test in the same JVM.
            guo.devices.retainAll(java.util.Collections.singleton("860000000000012"));
        }
    }
}
