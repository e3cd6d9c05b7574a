/*
 * Seed data of the OA server stand-in (see OaServer): the users, departments and contact cards it starts
 * with. Tables live in OaServer.store; modules add their own seed records in their register().
 */
package cc.welnoro.oaserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Seed {

    /** A user account of the server. */
    public static final class Account {
        public String userCode, password, realName, mobile, token, rongToken;

        Account(String userCode, String password, String realName, String mobile) {
            this.userCode = userCode;
            this.password = password;
            this.realName = realName;
            this.mobile = mobile;
            this.token = "tk-" + userCode;
            this.rongToken = "rong-" + userCode;
        }
    }

    private Seed() {
    }

    public static Map<String, Account> accounts(OaServer s) {
        return s.table("accounts", ConcurrentHashMap::new);
    }

    static void load(OaServer s) {
        Map<String, Account> a = accounts(s);
        a.put("zhangsan", new Account("zhangsan", "123456", "张三", "13800000001"));
        a.put("lisi", new Account("lisi", "123456", "李四", "13800000002"));
        a.put("wangwu", new Account("wangwu", "123456", "王五", "13800000003"));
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
