/*
 * Stand-in for the IM cloud SDK (io.rong), which can't be had: a plain stand-in that lets the app's code
 * run. The SDK's value types as the app uses them: user and group info, messages, conversations, the
 * conversation types and the connect callback.
 */
package io.rong.imlib;

import java.util.ArrayList;
import java.util.List;

public class RongIMClient {

    public enum ConversationType {
        PRIVATE, DISCUSSION, GROUP, SYSTEM
    }

    /** Result of RongIM.connect. */
    public interface ConnectCallback {

        enum ErrorCode {
            TOKEN_INCORRECT, UNKNOWN
        }

        void onSuccess(String userId);

        void onError(ErrorCode errorCode);
    }

    public static class UserInfo {
        private final String userId, name, portraitUri;

        public UserInfo(String userId, String name, String portraitUri) {
            this.userId = userId;
            this.name = name;
            this.portraitUri = portraitUri;
        }

        public String getUserId() {
            return userId;
        }

        public String getName() {
            return name;
        }

        public String getPortraitUri() {
            return portraitUri;
        }
    }

    public static class Group {
        private final String id, name, portraitUri;

        public Group(String id, String name, String portraitUri) {
            this.id = id;
            this.name = name;
            this.portraitUri = portraitUri;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPortraitUri() {
            return portraitUri;
        }
    }

    /** The body of a message; a message class carries a MessageTag. Its toString() is the text shown. */
    public abstract static class MessageContent {
    }

    public static class Message {
        private final ConversationType conversationType;
        private final String targetId, senderUserId;
        private final MessageContent content;

        public Message(ConversationType conversationType, String targetId, String senderUserId, MessageContent content) {
            this.conversationType = conversationType;
            this.targetId = targetId;
            this.senderUserId = senderUserId;
            this.content = content;
        }

        public ConversationType getConversationType() {
            return conversationType;
        }

        public String getTargetId() {
            return targetId;
        }

        public String getSenderUserId() {
            return senderUserId;
        }

        public MessageContent getContent() {
            return content;
        }

        public String getObjectName() {
            MessageTag tag = content == null ? null : content.getClass().getAnnotation(MessageTag.class);
            return tag == null ? "" : tag.value();
        }
    }

    /** A conversation with its messages (oldest first) and the count of those not yet read. */
    public static class Conversation {
        private final ConversationType conversationType;
        private final String targetId;
        private String conversationTitle;
        private int unreadMessageCount;
        private final List<Message> messages = new ArrayList<Message>();

        public Conversation(ConversationType conversationType, String targetId, String conversationTitle) {
            this.conversationType = conversationType;
            this.targetId = targetId;
            this.conversationTitle = conversationTitle;
        }

        public ConversationType getConversationType() {
            return conversationType;
        }

        public String getTargetId() {
            return targetId;
        }

        public String getConversationTitle() {
            return conversationTitle;
        }

        public void setConversationTitle(String conversationTitle) {
            this.conversationTitle = conversationTitle;
        }

        public int getUnreadMessageCount() {
            return unreadMessageCount;
        }

        public void setUnreadMessageCount(int unreadMessageCount) {
            this.unreadMessageCount = unreadMessageCount;
        }

        public List<Message> getMessages() {
            return messages;
        }
    }
}
