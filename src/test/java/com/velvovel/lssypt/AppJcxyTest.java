/*
 * Checks the Application's stored settings: before any change they read their defaults. Running
 * initProperty again after connect_host was set leaves that stored value in place.
 */
package com.velvovel.lssypt;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Application's start-up settings. */
@RunWith(RobolectricTestRunner.class)
public class AppJcxyTest {

    @Test
    public void initPropertyWritesDefaultsBackAndKeepsStoredOnes() {
        AppJcxy app = (AppJcxy) RuntimeEnvironment.getApplication();
        assertEquals("203.0.113.10:8001", app.getProperty("connect_host"));
        assertEquals("vpn.campus.example", app.getProperty("vpn_address"));
        assertEquals("1.0.1", AppJcxy.Version);
        // Storing a value first shows that initProperty does not overwrite an existing
        // connect_host.
        app.setProperty("connect_host", "127.0.0.1:9");
        app.initProperty();
        assertEquals("127.0.0.1:9", app.getConnectHost());
    }
}
