/*
 * Checks that CyptoUtils round-trips text only under the same key. The encoded form differs from
 * the input, and decoding with another key, an empty string or null gives an empty string instead
 * of throwing.
 */
package cc.welnoro.moa.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** The saved login password (AppJcxy/AppContext saveLoginInfo, getLoginInfo) rests on this cipher. */
public class CyptoUtilsTest {

    @Test
    public void savedPasswordComesBackOnlyWithItsKey() {
        String saved = CyptoUtils.encode("welnoroApp", "密码123456");
        assertNotEquals("密码123456", saved);
        assertEquals("密码123456", CyptoUtils.decode("welnoroApp", saved));
        assertEquals("", CyptoUtils.decode("otherKey", saved));
        assertEquals("", CyptoUtils.decode("welnoroApp", ""));
        assertEquals("", CyptoUtils.decode("welnoroApp", null));
    }
}
