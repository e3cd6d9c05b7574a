/*
 * Part of the OA server stand-in (see OaServer): connection check, app version (Seed.appVersion), login (password
 * and device checked; a refused device is remembered for the device registration in AccountModule) and the
 * address-book sync (/api/user/sync, /api/user/syncOften) from the seed tables in Seed.
 */
package cc.welnoro.oaserver;

import java.util.Map;

public class CoreModule implements OaServer.Module {

    /** Result status of a login from a device the account has not registered. */
    public static final int DEVICE_NOT_REGISTERED = -1001;

    @Override
    public void register(OaServer s) {
        s.route("*", "/Services/OA/CheckConnection", r -> r.xml("<?xml version=\"1.0\" encoding=\"utf-8\"?><Welnoro><Result><Code>1</Code></Result></Welnoro>"));
        s.route("*", "/Services/OA/MobileAppVersion", r -> {
            Seed.AppVersion v = Seed.appVersion(r.server);
            r.xml("<?xml version=\"1.0\" encoding=\"utf-8\"?><Welnoro><VersionCode>" + v.versionCode + "</VersionCode><Build>"
                    + v.build + "</Build><DownloadUrl>" + v.downloadUrl + "</DownloadUrl><UpdateLog>" + v.updateLog
                    + "</UpdateLog></Welnoro>");
        });
        s.route("*", "/dologin.do?method=denlu", this::login);
        s.route("GET", "/api/user/sync", this::sync);
        s.route("GET", "/api/user/syncOften", this::syncOften);
    }

    /** Login: params username, password; the device id is the last part of the app's User-Agent. */
    private void login(OaServer.Request r) throws Exception {
        Seed.Account a = Seed.accounts(r.server).get(String.valueOf(r.param("username")));
        if (a == null || !a.password.equals(r.param("password"))) {
            r.json(Json.result(0, "用户名或密码错误"));
            return;
        }
        if (!a.devices.isEmpty() && !a.devices.contains(deviceId(r))) {
            refused(r.server).put(String.valueOf(deviceId(r)), a.userCode);
            r.json(Json.result(DEVICE_NOT_REGISTERED, "该设备未登记备案，请先登记后再登录"));
            return;
        }
        r.json(Json.write(Json.obj(
                "result", Json.obj("status", "1", "message", "登录成功"),
                "entity", Json.obj("userCode", a.userCode, "userName", a.userCode, "realName", a.realName,
                        "bearerToken", a.token, "rongcloudToken", a.rongToken))));
    }

    /** Device id → the user code last refused from it as DEVICE_NOT_REGISTERED (whom DriverAccessCode serves). */
    static Map<String, String> refused(OaServer s) {
        return s.table("refusedDevices", java.util.concurrent.ConcurrentHashMap::new);
    }

    /** The device id the app puts last in its User-Agent (com.velvovel.lssypt/ver/android/rel/model/deviceId). */
    static String deviceId(OaServer.Request r) {
        String ua = r.header("User-Agent");
        return ua == null ? null : ua.substring(ua.lastIndexOf('/') + 1);
    }

    /** Address book changed since lastSyncTime (all of it without one). */
    private void sync(OaServer.Request r) throws Exception {
        if (r.user() == null) {
            r.send(401, "text/plain", new byte[0]);
            return;
        }
        Long since = Seed.parseStamp(r.param("lastSyncTime"));
        String now = Seed.formatStamp(Seed.tick());
        r.json(Json.write(Json.obj("lastSyncTime", now,
                "PContactCard", Seed.cards(r.server).changes(since, row -> true),
                "PGroup", Seed.groups(r.server).changes(since, row -> true),
                "PGroupMember", Seed.members(r.server).changes(since, row -> true))));
    }

    /** The caller's often-contacts changed since lastSyncTime. */
    private void syncOften(OaServer.Request r) throws Exception {
        String user = r.user();
        if (user == null) {
            r.send(401, "text/plain", new byte[0]);
            return;
        }
        Long since = Seed.parseStamp(r.param("lastSyncTime"));
        String now = Seed.formatStamp(Seed.tick());
        Map<String, Object> changes = Seed.often(r.server).changes(since, row -> user.equals(row.get("userCode")));
        r.json(Json.write(Json.obj("lastSyncTime", now, "OaOftenContact", changes)));
    }
}
