/*
 * Seed data of the OA server stand-in (see OaServer): the user accounts, the address book (groups, contact
 * cards, group members) and the often-contacts it starts with. Tables live in OaServer.store; modules add
 * their own seed records in their register().
 *
 * The address-book tables are SyncTables: each record keeps when it was added and last changed, and a
 * removed record leaves a tombstone, so /api/user/sync can answer "what changed since lastSyncTime".
 */
package cc.welnoro.oaserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public final class Seed {

    /** Code of the root group (the court itself); the app's DEFAULT_GROUPCODE. */
    public static final String ROOT_GROUP = "584971736898863713";

    /** A user account of the server. */
    public static final class Account {
        public String userCode, password, realName, mobile, token, rongToken;
        /** Device ids this account may log in from; empty = any device. */
        public final Set<String> devices = new LinkedHashSet<>();
        /** The document-exchange modules the account may use (UserPriv), comma-separated. */
        public String privCode = "News,OpenDoc,OpenDoc_Todo,Notice,Supervision,Periodical,Info,AddressBook,Setting";

        Account(String userCode, String password, String realName, String mobile) {
            this.userCode = userCode;
            this.password = password;
            this.realName = realName;
            this.mobile = mobile;
            this.token = "tk-" + userCode;
            this.rongToken = "rong-" + userCode;
        }
    }

    /** Records by id, each stamped when added and changed; removed ones leave a tombstone. */
    public static final class SyncTable {
        private final Map<Long, Map<String, Object>> rows = new LinkedHashMap<>();
        private final Map<Long, long[]> stamps = new LinkedHashMap<>(); // id -> {added, changed}
        private final Map<Long, Object[]> removed = new LinkedHashMap<>(); // id -> {stamp, last row}

        /** Adds the record (its "id" field is the key) or replaces the one with that id. */
        public synchronized void put(Map<String, Object> row) {
            long id = ((Number) row.get("id")).longValue();
            long now = tick();
            long[] st = stamps.get(id);
            stamps.put(id, new long[]{st == null ? now : st[0], now});
            rows.put(id, row);
            removed.remove(id);
        }

        /** Removes the record with that id; returns whether there was one. */
        public synchronized boolean remove(long id) {
            Map<String, Object> row = rows.remove(id);
            if (row == null) {
                return false;
            }
            removed.put(id, new Object[]{tick(), row, stamps.remove(id)[0]});
            return true;
        }

        public synchronized Map<String, Object> get(long id) {
            return rows.get(id);
        }

        /** The current records, in the order they were first added. */
        public synchronized List<Map<String, Object>> rows() {
            return new ArrayList<>(rows.values());
        }

        /**
         * What changed after the stamp since (null = everything) among the records the filter accepts:
         * {insert:[rows added], update:[rows changed], delete:[{id:"<id>"}]} (deleted ids as strings).
         */
        public synchronized Map<String, Object> changes(Long since, Predicate<Map<String, Object>> filter) {
            List<Object> insert = new ArrayList<>(), update = new ArrayList<>(), delete = new ArrayList<>();
            for (Map.Entry<Long, Map<String, Object>> e : rows.entrySet()) {
                long[] st = stamps.get(e.getKey());
                if (!filter.test(e.getValue())) {
                    continue;
                }
                if (since == null || st[0] > since) {
                    insert.add(e.getValue());
                } else if (st[1] > since) {
                    update.add(e.getValue());
                }
            }
            if (since != null) {
                for (Map.Entry<Long, Object[]> e : removed.entrySet()) {
                    Object[] r = e.getValue();
                    @SuppressWarnings("unchecked")
                    Map<String, Object> last = (Map<String, Object>) r[1];
                    if ((Long) r[0] > since && (Long) r[2] <= since && filter.test(last)) {
                        delete.add(Json.obj("id", String.valueOf(e.getKey())));
                    }
                }
            }
            return Json.obj("insert", insert, "update", update, "delete", delete);
        }
    }

    /** The app version the server offers (MobileAppVersion): small version code, build "X.Y", package path, log. */
    public static final class AppVersion {
        public volatile int versionCode = 1;
        public volatile String build = "1.0";
        public volatile String downloadUrl = "download/jcxy.apk";
        public volatile String updateLog = "修复已知问题，提升稳定性";
    }

    public static AppVersion appVersion(OaServer s) {
        return s.table("appVersion", AppVersion::new);
    }

    private static long lastStamp;

    /** A stamp later than every one handed out before (milliseconds). */
    public static synchronized long tick() {
        lastStamp = Math.max(lastStamp + 1, System.currentTimeMillis());
        return lastStamp;
    }

    private static final String STAMP_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    /** A stamp as the app's lastSyncTime text. */
    public static String formatStamp(long stamp) {
        return new SimpleDateFormat(STAMP_FORMAT).format(new Date(stamp));
    }

    /** A lastSyncTime text back to its stamp; null for null, empty or unreadable text. */
    public static Long parseStamp(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(STAMP_FORMAT).parse(text.trim()).getTime();
        } catch (ParseException e) {
            return null;
        }
    }

    private Seed() {
    }

    public static Map<String, Account> accounts(OaServer s) {
        return s.table("accounts", ConcurrentHashMap::new);
    }

    /** PGroup records: id, parentId (0 = root), innerCode, groupCode, groupName, groupType, branchCode, ... */
    public static SyncTable groups(OaServer s) {
        return s.table("groups", SyncTable::new);
    }

    /** PContactCard records: id, userCode, realName, dept, post, mobile, vMobile, officeTel, ... */
    public static SyncTable cards(OaServer s) {
        return s.table("cards", SyncTable::new);
    }

    /** PGroupMember records: id, groupCode, memberType, contactCardId, userCode, orderFlag. */
    public static SyncTable members(OaServer s) {
        return s.table("members", SyncTable::new);
    }

    /** OaOftenContact records: id, userCode (the owner), contactId (a card id). */
    public static SyncTable often(OaServer s) {
        return s.table("often", SyncTable::new);
    }

    /** The contact card of a user code, or null. */
    public static Map<String, Object> cardOf(OaServer s, String userCode) {
        for (Map<String, Object> c : cards(s).rows()) {
            if (c.get("userCode").equals(userCode)) {
                return c;
            }
        }
        return null;
    }

    /** The group code a user belongs to (first membership), or null. */
    public static String groupOf(OaServer s, String userCode) {
        for (Map<String, Object> m : members(s).rows()) {
            if (m.get("userCode").equals(userCode)) {
                return (String) m.get("groupCode");
            }
        }
        return null;
    }

    /** The group record of a group code, or null. */
    public static Map<String, Object> groupByCode(OaServer s, String groupCode) {
        for (Map<String, Object> g : groups(s).rows()) {
            if (g.get("groupCode").equals(groupCode)) {
                return g;
            }
        }
        return null;
    }

    /** Next free id of a table. */
    public static synchronized long nextId(SyncTable t) {
        long max = 0;
        for (Map<String, Object> r : t.rows()) {
            max = Math.max(max, ((Number) r.get("id")).longValue());
        }
        return Math.max(max, t.removed.keySet().stream().mapToLong(Long::longValue).max().orElse(0)) + 1;
    }

    private static void group(OaServer s, long id, long parentId, String code, String name, String inner, int level,
                              boolean leaf, int order) {
        groups(s).put(Json.obj("id", id, "parentId", parentId, "innerCode", inner, "groupCode", code,
                "groupName", name, "groupType", "dept", "branchCode", code, "branchLeader1", null,
                "branchLeader2", null, "orderFlag", order, "treeLevel", level, "isLeaf", leaf));
    }

    /** A contact card (and, with a password, an account) in a group. */
    private static void person(OaServer s, long id, String userCode, String password, String realName, String group,
                               String post, String mobile, String vMobile, String officeTel, String letters) {
        Map<String, Object> g = groupByCode(s, group);
        cards(s).put(Json.obj("id", id, "userCode", userCode, "realName", realName, "dept", g.get("groupName"),
                "post", post, "mobile", mobile, "vMobile", vMobile, "officeTel", officeTel,
                "vOfficeTel", officeTel == null ? null : "6" + officeTel.substring(officeTel.length() - 3),
                "familyTel", null, "email", password == null ? null : userCode + "@cgqfy.example",
                "qq", null, "fgzw", null, "memo", null, "searchLetter", letters, "orderFlag", id));
        members(s).put(Json.obj("id", 1000 + id, "groupCode", group, "memberType", "user", "contactCardId", id,
                "userCode", userCode, "orderFlag", id));
        if (password != null) {
            accounts(s).put(userCode, new Account(userCode, password, realName, mobile));
        }
    }

    static void load(OaServer s) {
        group(s, 1, 0, ROOT_GROUP, "城关区人民法院", "001", 1, false, 1);
        group(s, 2, 1, "584971736898863714", "院领导", "001001", 2, true, 1);
        group(s, 3, 1, "584971736898863715", "办公室", "001002", 2, true, 2);
        group(s, 4, 1, "584971736898863716", "立案庭", "001003", 2, true, 3);
        group(s, 5, 1, "584971736898863717", "刑事审判庭", "001004", 2, true, 4);
        group(s, 6, 1, "584971736898863718", "民事审判庭", "001005", 2, true, 5);
        group(s, 7, 1, "584971736898863719", "执行局", "001006", 2, false, 6);
        group(s, 8, 7, "584971736898863720", "执行一组", "001006001", 3, true, 1);
        group(s, 9, 1, "584971736898863721", "其他", "001007", 2, true, 9);

        person(s, 1, "wangjianguo", "123456", "王建国", "584971736898863714", "院长", "13905710001", "61001", "87010001", "wjg");
        person(s, 2, "liuxiuying", "123456", "刘秀英", "584971736898863714", "副院长", "13905710002", "61002", "87010002", "lxy");
        person(s, 3, "chenzhiqiang", "123456", "陈志强", "584971736898863715", "办公室主任", "13905710003", "61003", "87010003", "czq");
        person(s, 4, "zhaomin", "123456", "赵敏", "584971736898863715", "科员", "13905710004", "61004", "87010004", "zm");
        person(s, 5, "sunli", "123456", "孙丽", "584971736898863716", "庭长", "13905710005", "61005", "87010005", "sl");
        person(s, 6, "zhoujie", "123456", "周杰", "584971736898863716", "法官助理", "13905710006", "61006", "87010006", "zj");
        person(s, 7, "wuhaitao", "123456", "吴海涛", "584971736898863717", "庭长", "13905710007", "61007", "87010007", "wht");
        person(s, 8, "zhengxiaohong", "123456", "郑晓红", "584971736898863717", "审判员", "13905710008", "61008", "87010008", "zxh");
        person(s, 9, "huangwei", "123456", "黄伟", "584971736898863718", "庭长", "13905710009", "61009", "87010009", "hw");
        person(s, 10, "linfang", "123456", "林芳", "584971736898863718", "书记员", "13905710010", "61010", "87010010", "lf");
        person(s, 11, "heqiang", "123456", "何强", "584971736898863719", "局长", "13905710011", "61011", "87010011", "hq");
        person(s, 12, "guoyang", "123456", "郭阳", "584971736898863720", "执行员", "13905710012", "61012", "87010012", "gy");
        // public service numbers (group 其他): cards only, no accounts
        person(s, 20, "ggfw01", null, "值班室", "584971736898863721", null, null, null, "87010110", "zbs");
        person(s, 21, "ggfw02", null, "诉讼服务中心", "584971736898863721", null, null, null, "87010120", "ssfwzx");
        person(s, 22, "ggfw03", null, "信访接待室", "584971736898863721", null, null, null, "87010130", "xfjds");

        // guoyang may only log in from the device registered for him
        accounts(s).get("guoyang").devices.add("860000000000012");
        // zhaomin (科员) may only read news and notices and use the address book
        accounts(s).get("zhaomin").privCode = "News,Notice,AddressBook,Setting";

        often(s).put(Json.obj("id", 1L, "userCode", "wangjianguo", "contactId", 3L));
        often(s).put(Json.obj("id", 2L, "userCode", "wangjianguo", "contactId", 11L));
        often(s).put(Json.obj("id", 3L, "userCode", "chenzhiqiang", "contactId", 1L));
        often(s).put(Json.obj("id", 4L, "userCode", "chenzhiqiang", "contactId", 4L));
    }

    static String userOfToken(OaServer s, String token) {
        for (Account a : accounts(s).values()) {
            if (a.token.equals(token)) {
                return a.userCode;
            }
        }
        return null;
    }
}
