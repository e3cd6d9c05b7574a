package com.velvovel.lssypt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cc.welnoro.oaserver.OaServer;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test support: the OA server stand-in, started once per JVM on the address of the oa.host setting
 * (which the build reserves and ConfigUtil.Host reads), and the app's connect_host pointed at it.
 */
public final class AppTestSupport {
    private static OaServer server;

    private AppTestSupport() {
    }

    public static synchronized OaServer server() {
        if (server == null) {
            String host = System.getProperty("oa.host", "127.0.0.1:0");
            try {
                server = OaServer.start(Integer.parseInt(host.substring(host.indexOf(':') + 1)));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("oa.host", server.host());
        }
        return server;
    }

    /** The running Application, with its connect_host set to the server stand-in. */
    public static AppJcxy app() {
        OaServer s = server();
        AppJcxy app = (AppJcxy) RuntimeEnvironment.getApplication();
        app.setConnectHost(s.host());
        return app;
    }

    /** Runs the main looper (and lets background threads work) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the activity starts another one, and returns that intent. */
    public static Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Launches the activity an intent names (created, started, resumed, visible). */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
