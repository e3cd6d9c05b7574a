/*
 * Stand-in for the IM cloud SDK (io.rong), which can't be had: the stand-in conversation screen. Without
 * a conversation in its intent it lists the conversations (title and unread count; a tap opens one).
 * With one (rong://<package>/conversation/<type>?targetId=..[&title=..], as RongIM's chat starts and
 * the app's own links send) it shows the title, the target (for a discussion its members) and the
 * messages, marks them read, and hands a tapped message to the conversation behaviour listener.
 * Its views are built in code.
 */
package io.rong.imkit;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DemoRongActivity extends Activity {

    private RongIMClient.Conversation conversation;
    private ListView listView;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Uri data = getIntent().getData();
        String targetId = data == null ? null : data.getQueryParameter("targetId");
        if (targetId != null) {
            RongIMClient.ConversationType type = RongIMClient.ConversationType.PRIVATE;
            String segment = data.getLastPathSegment();
            if (segment != null) {
                try {
                    type = RongIMClient.ConversationType.valueOf(segment.toUpperCase(Locale.ROOT));
                } catch (IllegalArgumentException e) {
                    // unknown type: a private conversation
                }
            }
            conversation = RongIM.getInstance().obtainConversation(type, targetId, data.getQueryParameter("title"));
            RongIM.getInstance().markRead(conversation);
            setTitle(conversation.getConversationTitle());
            root.addView(text(conversation.getConversationTitle(), 20));
            String target = type == RongIMClient.ConversationType.DISCUSSION
                    ? "成员：" + join(RongIM.getInstance().getDiscussionMembers(targetId))
                    : "对方：" + targetId;
            root.addView(text(target, 14));
        } else {
            setTitle("会话");
        }
        listView = new ListView(this);
        emptyView = text(conversation != null ? "暂无消息" : "暂无会话", 14);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(emptyView);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onRowClick(position);
            }
        });
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        List<String> rows = new ArrayList<String>();
        if (conversation != null) {
            for (RongIMClient.Message m : conversation.getMessages()) {
                rows.add(String.valueOf(m.getContent()));
            }
            RongIM.getInstance().markRead(conversation);
        } else {
            for (RongIMClient.Conversation c : RongIM.getInstance().getConversationList()) {
                int n = c.getUnreadMessageCount();
                rows.add(c.getConversationTitle() + (n > 0 ? " (" + n + ")" : ""));
            }
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }

    private void onRowClick(int position) {
        if (conversation != null) {
            RongIM.ConversationBehaviorListener l = RongIM.getConversationBehaviorListener();
            if (l != null) {
                l.onClickMessage(this, conversation.getMessages().get(position));
            }
        } else {
            RongIMClient.Conversation c = RongIM.getInstance().getConversationList().get(position);
            RongIM.getInstance().startConversation(this, c.getConversationType(), c.getTargetId(), c.getConversationTitle());
        }
    }

    private TextView text(String s, int sp) {
        TextView t = new TextView(this);
        t.setText(s);
        t.setTextSize(sp);
        t.setPadding(16, 12, 16, 12);
        return t;
    }

    private static String join(List<String> items) {
        StringBuilder b = new StringBuilder();
        for (String s : items) {
            b.append(b.length() > 0 ? "、" : "").append(s);
        }
        return b.toString();
    }
}
