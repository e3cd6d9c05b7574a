/*
 * Part of the OA server stand-in (see OaServer): accounts by SMS code (register, forgotten and reset
 * password, device registration by the logged-in user or, from the moa DriverAccessCode/DriverAccessRegister, by the
 * user last refused on this device), change password, feedback, the personal-info and recommend-install pages.
 * It can't send SMS: a code it "sends" is kept in the table smsCodes under the mobile, where tests and
 * runs read it (lastCode) as a person reads their phone. Answers {"result":{"status","message"},"entity":{…}}
 * (the moa ones the XML Result).
 */
package cc.welnoro.oaserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

public class AccountModule implements OaServer.Module {

    /** How long a code stays valid. */
    static final long CODE_LIFE_MS = 10 * 60 * 1000;

    @Override
    public void register(OaServer s) {
        s.route("*", "/dologin.do?method=sendyzm", r -> sendCode(r, r.param("mobile")));
        s.route("*", "/dologin.do?method=regist", AccountModule::regist);
        s.route("*", "/dologin.do?method=forgetpassword", AccountModule::forgetPassword);
        s.route("*", "/dologin.do?method=ressetpassword", AccountModule::resetPassword);
        s.route("*", "/dologin.do?method=showbaseinfo", AccountModule::baseInfo);
        s.route("GET", "/api/auth/driverAccessCode", r -> {
            Seed.Account a = account(r);
            if (a == null) {
                r.json(Json.result(-1, "用户未登录"));
            } else {
                sendCode(r, a.mobile);
            }
        });
        s.route("POST", "/api/auth/driverAccessCode", r -> {
            Seed.Account a = account(r);
            if (a == null) {
                r.json(Json.result(-1, "用户未登录"));
            } else if (!takeCode(s, a.mobile, r.param("code"))) {
                r.json(Json.result(0, "验证码错误或已过期"));
            } else {
                synchronized (a.devices) {
                    a.devices.add(CoreModule.deviceId(r));
                }
                r.json(Json.result(1, "登记备案成功"));
            }
        });
        s.route("POST", "/Services/OA/DriverAccessCode", r -> {
            Seed.Account a = refused(r);
            if (a != null) {
                newCode(s, a.mobile);
            }
            r.xml(DocExchangeModule.result(a != null, a == null ? "本设备没有待登记的用户" : "短信验证码已发到您手机"));
        });
        s.route("POST", "/Services/OA/DriverAccessRegister", r -> {
            Seed.Account a = refused(r);
            boolean ok = a != null && takeCode(s, a.mobile, r.param("Code"));
            if (ok) {
                synchronized (a.devices) {
                    a.devices.add(CoreModule.deviceId(r));
                }
                CoreModule.refused(s).remove(String.valueOf(CoreModule.deviceId(r)));
            }
            r.xml(DocExchangeModule.result(ok, ok ? "登记备案成功" : "验证码错误或已过期"));
        });
        s.route("*", "/api/auth/changePassword", r -> {
            Seed.Account a = account(r);
            String pwd = r.param("newPassword");
            if (a == null) {
                r.json(Json.result(-1, "用户未登录"));
            } else if (pwd == null || pwd.isEmpty()) {
                r.json(Json.result(0, "密码不能为空"));
            } else {
                a.password = pwd;
                r.json(Json.result(1, "密码修改成功"));
            }
        });
        s.route("POST", "/api/app/feedback", r -> {
            Seed.Account a = account(r);
            String text = r.param("feedbackContent");
            if (a == null) {
                r.json(Json.result(-1, "用户未登录"));
            } else if (text == null || text.trim().isEmpty()) {
                r.json(Json.result(0, "内容不能空"));
            } else {
                feedback(s).add(new String[]{a.userCode, text});
                r.json(Json.result(1, "操作完成"));
            }
        });
        s.route("GET", "/Project/JcxyOA/MOA/JSP/ew/index.html", r -> r.html(page("推荐安装",
                "<p>扫描二维码或点击下方链接安装移动办公客户端</p><p><a href=\"/Services/OA/Resource?Path=" + Seed.appVersion(s).downloadUrl + "\">下载安装</a></p>")));
    }

    /** The codes sent: mobile → {code, time sent}. */
    static Map<String, String[]> codes(OaServer s) {
        return s.table("smsCodes", ConcurrentHashMap::new);
    }

    /** The last code sent to a mobile (what its owner reads on the phone), or null. */
    public static String lastCode(OaServer s, String mobile) {
        String[] c = codes(s).get(mobile);
        return c == null ? null : c[0];
    }

    /** Feedback received: {user code, text}. */
    public static List<String[]> feedback(OaServer s) {
        return s.table("feedback", () -> java.util.Collections.synchronizedList(new ArrayList<>()));
    }

    private static Map<String, Long> verified(OaServer s) {
        return s.table("verifiedMobiles", ConcurrentHashMap::new);
    }

    private static void sendCode(OaServer.Request r, String mobile) throws Exception {
        if (mobile == null || !mobile.matches("\\d{11}")) {
            r.json(Json.result(0, "手机号码格式错误"));
            return;
        }
        newCode(r.server, mobile);
        r.json(Json.result(1, "短信验证码已发到您手机"));
    }

    private static void newCode(OaServer s, String mobile) {
        String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
        codes(s).put(mobile, new String[]{code, String.valueOf(System.currentTimeMillis())});
    }

    /** Checks the code sent to this mobile, and uses it up when it matches. */
    static boolean takeCode(OaServer s, String mobile, String code) {
        String[] c = mobile == null ? null : codes(s).get(mobile);
        if (c == null || !c[0].equals(code) || System.currentTimeMillis() - Long.parseLong(c[1]) > CODE_LIFE_MS) {
            return false;
        }
        return codes(s).remove(mobile, c);
    }

    private static Seed.Account byMobile(OaServer s, String mobile) {
        for (Seed.Account a : Seed.accounts(s).values()) {
            if (mobile != null && mobile.equals(a.mobile)) {
                return a;
            }
        }
        return null;
    }

    /** The account last refused a login from the device of this request (the device not registered). */
    private static Seed.Account refused(OaServer.Request r) {
        String code = CoreModule.refused(r.server).get(String.valueOf(CoreModule.deviceId(r)));
        return code == null ? null : Seed.accounts(r.server).get(code);
    }

    private static Seed.Account account(OaServer.Request r) {
        String code = r.user();
        return code == null ? null : Seed.accounts(r.server).get(code);
    }

    /** Creates the account; its user code (the login name) is the mobile. */
    private static void regist(OaServer.Request r) throws Exception {
        String name = r.param("username"), mobile = r.param("mobile"), pwd = r.param("password");
        String idcard = String.valueOf(r.param("idcard"));
        synchronized (AccountModule.class) {
            if (name == null || name.isEmpty() || pwd == null || pwd.length() < 6
                    || (idcard.length() != 15 && idcard.length() != 18)) {
                r.json(Json.result(0, "注册信息不完整"));
            } else if (mobile == null || byMobile(r.server, mobile) != null || Seed.accounts(r.server).containsKey(mobile)) {
                r.json(Json.result(0, "该手机号已注册"));
            } else if (!takeCode(r.server, mobile, r.param("yzm"))) {
                r.json(Json.result(0, "验证码错误或已过期"));
            } else {
                Seed.Account a = new Seed.Account(mobile, pwd, name, mobile);
                Seed.accounts(r.server).put(a.userCode, a);
                r.json(Json.write(Json.obj("result", Json.obj("status", "1", "message", "注册成功"),
                        "entity", Json.obj("bearerToken", a.token, "userCode", a.userCode, "userName", a.userCode,
                                "realName", a.realName, "rongcloudToken", a.rongToken))));
            }
        }
    }

    private static void forgetPassword(OaServer.Request r) throws Exception {
        String mobile = r.param("mobile");
        if (byMobile(r.server, mobile) == null) {
            r.json(Json.result(0, "该手机号未注册"));
        } else if (!takeCode(r.server, mobile, r.param("yzm"))) {
            r.json(Json.result(0, "验证码错误或已过期"));
        } else {
            verified(r.server).put(mobile, System.currentTimeMillis());
            r.json(Json.result(1, "验证成功"));
        }
    }

    /** Sets the password of a mobile that passed forgetpassword (once, within the code's life). */
    private static void resetPassword(OaServer.Request r) throws Exception {
        String mobile = r.param("mobile"), pwd = r.param("password");
        Long when = mobile == null ? null : verified(r.server).get(mobile);
        Seed.Account a = byMobile(r.server, mobile);
        if (when == null || a == null || System.currentTimeMillis() - when > CODE_LIFE_MS) {
            r.json(Json.result(0, "请先验证手机"));
        } else if (pwd == null || pwd.length() < 6) {
            r.json(Json.result(0, "密码长度必须大于6"));
        } else if (!pwd.equals(r.param("checkpassword"))) {
            r.json(Json.result(0, "两次密码不一致"));
        } else {
            verified(r.server).remove(mobile);
            a.password = pwd;
            r.json(Json.result(1, "修改成功"));
        }
    }

    private static void baseInfo(OaServer.Request r) throws Exception {
        Seed.Account a = account(r);
        Map<String, Object> card = a == null ? null : Seed.cardOf(r.server, a.userCode);
        r.html(page("个人信息", a == null ? "<p>用户未登录</p>"
                : "<p>姓名：" + html(a.realName) + "</p><p>账号：" + html(a.userCode) + "</p><p>部门："
                + html(card == null ? null : (String) card.get("dept")) + "</p><p>手机：" + html(a.mobile) + "</p>"));
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    private static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;");
    }
}
