/*
 * Part of the OA server stand-in (see OaServer): the chat picker's tree. POST /api/user/groupAndUser
 * (form groupCode) answers the sub-groups of that group and the users in it, from the seed address book:
 * {"PUser":[{userCode,realName}],"PGroup":[{groupCode,groupName}]}, each in its order.
 */
package cc.welnoro.oaserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ImModule implements OaServer.Module {

    @Override
    public void register(OaServer s) {
        s.route("POST", "/api/user/groupAndUser", this::groupAndUser);
    }

    private void groupAndUser(OaServer.Request r) throws Exception {
        if (r.user() == null) {
            r.send(401, "text/plain", new byte[0]);
            return;
        }
        String code = r.param("groupCode");
        Map<String, Object> group = code == null ? null : Seed.groupByCode(r.server, code);
        List<Map<String, Object>> groups = new ArrayList<>(), users = new ArrayList<>();
        if (group != null) {
            Object id = group.get("id");
            for (Map<String, Object> g : sorted(Seed.groups(r.server).rows())) {
                if (((Number) g.get("parentId")).longValue() == ((Number) id).longValue()) {
                    groups.add(Json.obj("groupCode", g.get("groupCode"), "groupName", g.get("groupName")));
                }
            }
            for (Map<String, Object> m : sorted(Seed.members(r.server).rows())) {
                if (code.equals(m.get("groupCode"))) {
                    Map<String, Object> card = Seed.cards(r.server).get(((Number) m.get("contactCardId")).longValue());
                    if (card != null) {
                        users.add(Json.obj("userCode", card.get("userCode"), "realName", card.get("realName")));
                    }
                }
            }
        }
        r.json(Json.write(Json.obj("PUser", users, "PGroup", groups)));
    }

    private static List<Map<String, Object>> sorted(List<Map<String, Object>> rows) {
        rows.sort(Comparator.comparingLong(row -> row.get("orderFlag") == null ? 0 : ((Number) row.get("orderFlag")).longValue()));
        return rows;
    }
}
