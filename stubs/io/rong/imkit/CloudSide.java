/*
 * Stand-in for the IM cloud SDK (io.rong): the cloud's side of the stand-in, for runs and tests, since
 * there is no cloud. It delivers a message to this client (held until it is connected) and puts this
 * client offline as another client signing in with the same user would.
 */
package io.rong.imkit;

import io.rong.imlib.RongIMClient;

public final class CloudSide {

    private CloudSide() {
    }

    public static void deliver(RongIMClient.Message message) {
        RongIM.getInstance().receive(message);
    }

    public static void signInElsewhere() {
        RongIM.getInstance().kickOffline();
    }
}
