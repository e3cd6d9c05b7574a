/*
 * Part of the OA server stand-in (see OaServer): the common (moa) services the app's ApiClient reads besides
 * those in CoreModule: the user/department picker list (UserList) from the seed address book, the logged-in
 * user's own info (UserInfo), and the files under Resource?Path= (the update package named by
 * Seed.appVersion), from the table "resources".
 */
package cc.welnoro.oaserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MoaModule implements OaServer.Module {

    /** Files served under Resource?Path=, by path. */
    public static Map<String, byte[]> resources(OaServer s) {
        return s.table("resources", ConcurrentHashMap::new);
    }

    @Override
    public void register(OaServer s) {
        resources(s).put(Seed.appVersion(s).downloadUrl, updatePackage(Seed.appVersion(s)));
        s.route("GET", "/Services/OA/UserInfo", this::userInfo);
        for (String base : new String[]{"/Services/OA/", "/Services/OA/DocExchangeAgent/"}) {
            s.route("GET", base + "UserList", this::userList);
            s.route("GET", base + "Resource", r -> {
                byte[] file = resources(r.server).get(String.valueOf(r.param("Path")));
                if (file == null) {
                    r.send(404, "text/plain", new byte[0]);
                } else {
                    r.send(200, "application/octet-stream", file);
                }
            });
        }
    }

    /** The logged-in user's name, department and mobile; 401 without a login. */
    private void userInfo(OaServer.Request r) throws Exception {
        Seed.Account a = r.user() == null ? null : Seed.accounts(r.server).get(r.user());
        if (a == null) {
            r.send(401, "text/plain", new byte[0]);
            return;
        }
        Map<String, Object> g = Seed.groupByCode(r.server, Seed.groupOf(r.server, a.userCode));
        r.xml(DocExchangeModule.wrap("<UserName>" + a.userCode + "</UserName><RealName>" + a.realName + "</RealName><BranchName>"
                + (g == null ? "" : g.get("groupName")) + "</BranchName><Mobile>" + a.mobile + "</Mobile>"));
    }

    /**
     * InnerCode empty: the departments under the root group. A department with sub-departments: those
     * (IsUser 0); without: its people (IsUser 1, ID the user code). IncludeChild=1: the people of the
     * department and all departments under it.
     */
    private void userList(OaServer.Request r) throws Exception {
        String inner = r.param("InnerCode") == null ? "" : r.param("InnerCode");
        boolean includeChild = "1".equals(r.param("IncludeChild"));
        Map<String, Object> group = null;
        for (Map<String, Object> g : Seed.groups(r.server).rows()) {
            if (inner.isEmpty() ? Seed.ROOT_GROUP.equals(g.get("groupCode")) : inner.equals(g.get("innerCode"))) {
                group = g;
            }
        }
        StringBuilder x = new StringBuilder();
        if (group == null) {
            r.xml(DocExchangeModule.wrap(""));
            return;
        }
        List<Map<String, Object>> subs = new ArrayList<>();
        for (Map<String, Object> g : Seed.groups(r.server).rows()) {
            if (group.get("id").equals(g.get("parentId"))) {
                subs.add(g);
            }
        }
        if (!subs.isEmpty() && !includeChild) {
            for (Map<String, Object> g : subs) {
                x.append("<User><ID>").append(g.get("innerCode")).append("</ID><Name>").append(g.get("groupName"))
                        .append("</Name><IsUser>0</IsUser></User>");
            }
        } else {
            String prefix = (String) group.get("innerCode");
            for (Map<String, Object> m : Seed.members(r.server).rows()) {
                Map<String, Object> g = Seed.groupByCode(r.server, (String) m.get("groupCode"));
                String code = g == null ? "" : (String) g.get("innerCode");
                if (code.equals(prefix) || includeChild && code.startsWith(prefix)) {
                    Map<String, Object> card = Seed.cardOf(r.server, (String) m.get("userCode"));
                    x.append("<User><ID>").append(m.get("userCode")).append("</ID><Name>")
                            .append(card == null ? m.get("userCode") : card.get("realName")).append("</Name><IsUser>1</IsUser></User>");
                }
            }
        }
        r.xml(DocExchangeModule.wrap(x.toString()));
    }

    /** The update package: a zip naming the version it carries. */
    private static byte[] updatePackage(Seed.AppVersion v) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bos)) {
                zip.putNextEntry(new ZipEntry("assets/version.txt"));
                zip.write(("versionCode=" + v.versionCode + "\nbuild=" + v.build + "\n" + v.updateLog + "\n").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return bos.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
