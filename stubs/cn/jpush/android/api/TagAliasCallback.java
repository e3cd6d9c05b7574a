/* Stand-in for the push service SDK (cn.jpush): the alias/tag result callback (plain stand-in). */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    /** code 0: set; other codes are failures (6002: timeout). */
    void gotResult(int code, String alias, Set<String> tags);
}
