/*
 * Stand-in for the IM cloud SDK (io.rong): the app's custom message type telling of news in one of its
 * modules (module code as in ConfigUtil.SoftwareClassMapx, plus the text to show). Plain stand-in.
 */
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;

@MessageTag("app:ModuleNotification")
public class ModuleNotificationMessage extends RongIMClient.MessageContent {
    private final String moduleCode;
    private final String content;

    public ModuleNotificationMessage(String moduleCode, String content) {
        this.moduleCode = moduleCode;
        this.content = content;
    }

    public String getModuleCode() {
        return moduleCode;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return content;
    }
}
