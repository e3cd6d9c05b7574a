/*
 * Stand-in for the IM cloud SDK (io.rong), which can't be had: a plain stand-in that lets the app's code
 * run, with the members the app calls. It keeps the session in this process: connect succeeds when a
 * token is given (the token stands for the user), messages the cloud delivers (see CloudSide) go into
 * their conversation as unread and on to the receive listener, and starting a private, group or
 * discussion chat opens the stand-in conversation screen DemoRongActivity. Callbacks of connect come on
 * the main thread.
 */
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.AnnotationNotFoundException;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class RongIM {

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED, CONNECTING, DISCONNECTED, NETWORK_UNAVAILABLE, KICKED_OFFLINE_BY_OTHER_CLIENT
        }
    }

    public interface GetUserInfoProvider {
        RongIMClient.UserInfo getUserInfo(String userId);
    }

    public interface GetFriendsProvider {
        List<RongIMClient.UserInfo> getFriends();
    }

    public interface GetGroupInfoProvider {
        RongIMClient.Group getGroupInfo(String groupId);
    }

    public interface OnReceiveMessageListener {
        void onReceived(RongIMClient.Message message, int left);
    }

    public interface ConversationBehaviorListener {
        boolean onClickMessage(Context context, RongIMClient.Message message);

        boolean onClickUserPortrait(Context context, RongIMClient.ConversationType type, RongIMClient.UserInfo user);
    }

    private static RongIM instance;
    private static Context appContext;
    private static final Set<Class<?>> messageTypes = new HashSet<Class<?>>();
    private static GetUserInfoProvider userInfoProvider;
    private static GetFriendsProvider friendsProvider;
    private static GetGroupInfoProvider groupInfoProvider;
    private static ConversationBehaviorListener behaviorListener;

    private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private OnReceiveMessageListener receiveListener;
    /** Conversations, the latest first. */
    private final List<RongIMClient.Conversation> conversations = new ArrayList<RongIMClient.Conversation>();
    private final Map<String, List<String>> discussionMembers = new HashMap<String, List<String>>();
    private final List<RongIMClient.Message> pending = new ArrayList<RongIMClient.Message>();
    private int discussionCount;

    public static synchronized RongIM getInstance() {
        if (instance == null) {
            instance = new RongIM();
        }
        return instance;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        getInstance();
    }

    public static void registerMessageType(Class<?> type) throws AnnotationNotFoundException {
        if (type.getAnnotation(MessageTag.class) == null) {
            throw new AnnotationNotFoundException(type.getName() + " has no MessageTag");
        }
        synchronized (messageTypes) {
            messageTypes.add(type);
        }
    }

    public static void setGetUserInfoProvider(GetUserInfoProvider provider, boolean cache) {
        // The cache flag is ignored here. The provider is asked again whenever a new conversation
        // needs a title, while the SDK can cache the user info it returns.
        userInfoProvider = provider;
    }

    public static void setGetFriendsProvider(GetFriendsProvider provider) {
        friendsProvider = provider;
    }

    public static void setGetGroupInfoProvider(GetGroupInfoProvider provider) {
        groupInfoProvider = provider;
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        behaviorListener = listener;
    }

    static ConversationBehaviorListener getConversationBehaviorListener() {
        return behaviorListener;
    }

    /** Connects the user the token stands for; a missing token is refused (TOKEN_INCORRECT). */
    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        if (appContext == null) {
            throw new IllegalStateException("RongIM.init has not been called");
        }
        final RongIM im = getInstance();
        // No server is contacted here: any non-blank token succeeds on the main looper's next
        // turn, and the token itself is passed back as the user id. The SDK checks the token with
        // its server.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (token == null || token.trim().length() == 0) {
                    im.setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
                    callback.onError(RongIMClient.ConnectCallback.ErrorCode.TOKEN_INCORRECT);
                    return;
                }
                im.setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
                callback.onSuccess(token);
                im.deliverPending();
            }
        });
    }

    private synchronized void setStatus(ConnectionStatusListener.ConnectionStatus s) {
        status = s;
    }

    public synchronized void setReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public synchronized ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    public synchronized void disconnect() {
        // Only the status changes here, with no connection to close. Messages delivered after this
        // are held in pending until the next successful connect.
        status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    }

    public synchronized int getTotalUnreadCount() {
        int n = 0;
        for (RongIMClient.Conversation c : conversations) {
            n += c.getUnreadMessageCount();
        }
        return n;
    }

    public synchronized List<RongIMClient.Conversation> getConversationList() {
        return new ArrayList<RongIMClient.Conversation>(conversations);
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        startConversation(context, RongIMClient.ConversationType.PRIVATE, targetId, title);
    }

    public void startGroupChat(Context context, String groupId, String title) {
        startConversation(context, RongIMClient.ConversationType.GROUP, groupId, title);
    }

    /** Makes a new discussion of the given users and opens it. */
    public void createDiscussionChat(Context context, List<String> userIds, String title) {
        String id;
        synchronized (this) {
            id = "discussion" + (++discussionCount);
            List<String> members = new ArrayList<String>();
            for (String u : userIds) {
                if (!members.contains(u)) {
                    members.add(u);
                }
            }
            discussionMembers.put(id, members);
        }
        startConversation(context, RongIMClient.ConversationType.DISCUSSION, id, title);
    }

    synchronized List<String> getDiscussionMembers(String discussionId) {
        List<String> m = discussionMembers.get(discussionId);
        return m == null ? new ArrayList<String>() : new ArrayList<String>(m);
    }

    void startConversation(Context context, RongIMClient.ConversationType type, String targetId, String title) {
        RongIMClient.Conversation c = obtainConversation(type, targetId, title);
        Uri uri = Uri.parse("rong://" + context.getPackageName() + "/conversation/"
                + type.name().toLowerCase(Locale.ROOT)).buildUpon()
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", c.getConversationTitle()).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setClass(context, DemoRongActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The conversation with the target, made (titled from the title given or the providers) when new. */
    synchronized RongIMClient.Conversation obtainConversation(RongIMClient.ConversationType type, String targetId, String title) {
        for (RongIMClient.Conversation c : conversations) {
            if (c.getConversationType() == type && c.getTargetId().equals(targetId)) {
                if (title != null && title.length() > 0) {
                    c.setConversationTitle(title);
                }
                return c;
            }
        }
        if (title == null || title.length() == 0) {
            title = nameOf(type, targetId);
        }
        RongIMClient.Conversation c = new RongIMClient.Conversation(type, targetId, title);
        conversations.add(0, c);
        return c;
    }

    /** The target's name from the providers the app set, else its id. */
    String nameOf(RongIMClient.ConversationType type, String targetId) {
        String name = null;
        if (type == RongIMClient.ConversationType.GROUP && groupInfoProvider != null) {
            RongIMClient.Group g = groupInfoProvider.getGroupInfo(targetId);
            name = g == null ? null : g.getName();
        } else if (type != RongIMClient.ConversationType.GROUP && userInfoProvider != null) {
            RongIMClient.UserInfo u = userInfoProvider.getUserInfo(targetId);
            name = u == null ? null : u.getName();
        }
        return name == null || name.length() == 0 ? targetId : name;
    }

    synchronized void markRead(RongIMClient.Conversation c) {
        c.setUnreadMessageCount(0);
    }

    /** A message from the cloud: kept unread in its conversation and handed to the receive listener. */
    void receive(RongIMClient.Message message) {
        OnReceiveMessageListener l;
        synchronized (this) {
            if (status != ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                pending.add(message);
                return;
            }
            RongIMClient.Conversation c = obtainConversation(message.getConversationType(), message.getTargetId(), null);
            c.getMessages().add(message);
            c.setUnreadMessageCount(c.getUnreadMessageCount() + 1);
            conversations.remove(c);
            conversations.add(0, c);
            l = receiveListener;
        }
        if (l != null) {
            // left is always 0 here, even when held messages are passed on one at a time after
            // connect. The SDK uses it to tell how many messages of the same batch are still to
            // come.
            l.onReceived(message, 0);
        }
    }

    private void deliverPending() {
        List<RongIMClient.Message> list;
        synchronized (this) {
            list = new ArrayList<RongIMClient.Message>(pending);
            pending.clear();
        }
        for (RongIMClient.Message m : list) {
            receive(m);
        }
    }

    /** Another client signed in with the same user: this one is put offline. */
    synchronized void kickOffline() {
        if (status == ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            status = ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT;
        }
    }
}
