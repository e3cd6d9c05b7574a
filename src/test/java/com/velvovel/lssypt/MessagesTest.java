/*
 * Robolectric tests that drive the app's messaging screens against an in-process IM client and a
 * seeded OA server. Each test starts from `logIn`, which makes a session user from a seeded
 * account, loads the local address book and waits until the IM connection reports CONNECTED. The
 * helpers `rows` and `tap` read and click list items by their string form, and `chat` launches the
 * chat screen and flattens what it shows. Tests then follow each screen change through
 * `shadowOf(...).getNextStartedActivity()`, which takes the started intents off a queue in order,
 * so an intent left unread shifts every later read.
 */
package com.velvovel.lssypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cc.welnoro.moa.widget.BadgeView;
import cc.welnoro.oaserver.Seed;

import com.velvovel.lssypt.bean.PUser;
import com.velvovel.lssypt.receiver.PushBroadcastReceiver;
import com.velvovel.lssypt.util.LoadUtil;

import io.rong.imkit.CloudSide;
import io.rong.imkit.DemoRongActivity;
import io.rong.imkit.RongIM;
import io.rong.imkit.service.RongIMService;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.push.PushService;
import io.rong.message.ModuleNotificationMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Messages through the IM stand-in, each job from the screen the app opens. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * Group code of the office group; group chats use it behind a "QZ" prefix as their target id,
     * as `groupChatAndDiscussionList` checks.
     */
    private static final String OFFICE = "584971736898863715"; // 办公室: 陈志强, 赵敏
    private AppJcxy app;

    /** Logged in as 陈志强 (办公室), local address book synced, IM connected. */
    @Before
    public void logIn() {
        app = AppTestSupport.app();
        // The account comes from the seed held by the server, so the bearer and IM tokens set
        // below are ones that server accepts.
        Seed.Account a = Seed.accounts(AppTestSupport.server()).get("chenzhiqiang");
        PUser u = new PUser();
        u.setUserCode(a.userCode);
        u.setRealName(a.realName);
        u.setBearerToken(a.token);
        u.setRongcloudToken(a.rongToken);
        u.setGroupCode(OFFICE);
        u.setGroupName("办公室");
        // `PUSER` is a static global that the app's screens read, so setting it here is what makes
        // the app see this user as logged in.
        AppJcxy.PUSER = u;
        LoadUtil.LoadData(app);
        app.connRongCloud();
        // Connecting is asynchronous; without this wait, deliveries and chat launches in the tests
        // could run before the client is connected.
        AppTestSupport.waitFor(() -> RongIM.getInstance().getCurrentConnectionStatus()
                == RongIM.ConnectionStatusListener.ConnectionStatus.CONNECTED);
        // `ListContacts` is static and outlives a single test, so clearing it keeps picks made in
        // an earlier test out of the next one.
        MessageMenuActivity.ListContacts.clear();
    }

    /**
     * Uses `getCount`, so every adapter item is read, not only the rows on screen; each row is the
     * item's `toString`, so a match depends on that string containing the shown text.
     */
    private static List<String> rows(ListView lv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) {
            out.add(String.valueOf(lv.getItemAtPosition(i)));
        }
        return out;
    }

    /** Taps the row whose item shows the text. */
    private static void tap(ListView lv, String text) {
        List<String> rows = rows(lv);
        for (int i = 0; i < rows.size(); i++) {
            // Substring match, and the first matching row wins, so a text that appears inside an
            // earlier row would pick that row instead.
            if (rows.get(i).contains(text)) {
                // The clicked view is null and both position and id are the index, so the list's
                // item listener gets only the index to work with.
                lv.performItemClick(null, i, i);
                // A condition that already holds, used as a settle step after the click before the
                // caller reads what it started.
                AppTestSupport.waitFor(() -> true);
                return;
            }
        }
        // The message lists every row, so a failed lookup shows what the list held.
        throw new AssertionError(text + " not in " + rows);
    }

    /** The texts DemoRongActivity shows for a chat intent: title, target (members), then its list. */
    private static List<String> chat(Intent intent) {
        // Checking the target class first makes a wrong screen fail here instead of at the launch
        // or the cast.
        assertEquals(DemoRongActivity.class.getName(), intent.getComponent().getClassName());
        DemoRongActivity a = AppTestSupport.launch(intent);
        // The first child of the content frame is the layout root; its direct children are walked
        // in layout order. A list adds all its rows, and any other visible child is cast to
        // TextView, so a visible widget of another type would throw. Hidden children are skipped.
        ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (v instanceof ListView) {
                out.addAll(rows((ListView) v));
            } else if (v.getVisibility() == View.VISIBLE) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    /**
     * A private message from sender "XT0001" that carries a module notification; the module name
     * picks the screen it leads to, for example "Bpm" leads to `SoftwareBPMActivity`.
     */
    private static RongIMClient.Message notice(String module, String text) {
        return new RongIMClient.Message(RongIMClient.ConversationType.PRIVATE, "XT0001", "XT0001",
                new ModuleNotificationMessage(module, text));
    }

    @Test
    public void messageTabOpensConversationsWithUnreadBadge() {
        ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class).setup();
        // Delivered after the tabs are already up; the pause and resume that follow make the
        // screen run its resume step again after the unread count has changed.
        CloudSide.deliver(notice("Calendar", "明天九点开会"));
        MainTabActivity main = tabs.pause().resume().get();
        ViewGroup tab = (ViewGroup) main.findViewById(R.id.layout_message);
        BadgeView badge = null;
        for (int i = 0; i < tab.getChildCount(); i++) {
            // Keeps the last BadgeView among the tab's children; if there is none, `badge` stays
            // null and the next line throws.
            badge = tab.getChildAt(i) instanceof BadgeView ? (BadgeView) tab.getChildAt(i) : badge;
        }
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The badge must show the client's total unread count, not a fixed number.
        assertEquals(String.valueOf(RongIM.getInstance().getTotalUnreadCount()), badge.getText().toString());

        tab.performClick();
        // Tapping the message tab finishes the main screen as it starts the chat list.
        assertTrue(main.isFinishing());
        List<String> list = chat(shadowOf(main).getNextStartedActivity());
        assertTrue(list.toString(), list.get(0).startsWith("系统消息 ("));
    }

    @Test
    public void pickColleaguesFromServerTree() {
        MessageContactsActivity root = Robolectric.buildActivity(MessageContactsActivity.class).setup().get();
        ListView groups = (ListView) root.findViewById(R.id.contacts_lvcontacts);
        // The groups load asynchronously from the server; the test waits for the seven top-level
        // groups.
        AppTestSupport.waitFor(() -> groups.getCount() == 7);
        tap(groups, "办公室");
        MessageContactsActivity office = AppTestSupport.launch(shadowOf(root).getNextStartedActivity());
        ListView users = (ListView) office.findViewById(R.id.contacts_lvpuser);
        AppTestSupport.waitFor(() -> users.getCount() == 2);
        TextView ok = (TextView) office.findViewById(R.id.btnOK);

        tap(users, "赵敏");
        // The OK label counts the picked people.
        assertEquals("确定(1)", ok.getText().toString());
        ok.performClick();
        AppTestSupport.waitFor(() -> true);
        // A single pick opens a private chat; the flattened texts are the title, the line naming
        // the other party, and then what the message area shows.
        assertEquals(Arrays.asList("赵敏", "对方：zhaomin", "暂无消息"), chat(shadowOf(office).getNextStartedActivity()));
        // Opening the chat empties the shared pick list.
        assertTrue(MessageMenuActivity.ListContacts.isEmpty());

        tap(users, "陈志强"); // 赵敏 is still ticked but no longer picked
        // The first tap unticks the row that is still ticked and the second ticks it again, so two
        // people are picked and the label reads 2.
        tap(users, "赵敏");
        tap(users, "赵敏");
        assertEquals("确定(2)", ok.getText().toString());
        ok.performClick();
        AppTestSupport.waitFor(() -> true);
        // With more than one member, the second text lists the member codes joined by "、".
        assertEquals("成员：chenzhiqiang、zhaomin", chat(shadowOf(office).getNextStartedActivity()).get(1));
    }

    @Test
    public void pickFromLocalDeptTree() {
        // Starts straight on a department screen and passes the department id and name as extras
        // instead of going through the group list.
        Intent dept = new Intent(app, MessageContactsDeptActivity.class).putExtra("DeptID", "1").putExtra("DeptName", "城关区人民法院");
        MessageContactsDeptActivity d = AppTestSupport.launch(dept);
        tap((ListView) d.findViewById(R.id.contacts_lvcontacts), "执行局");
        Intent next = shadowOf(d).getNextStartedActivity();
        // The branch name goes to the branch screen as an extra, and that screen shows it as its
        // title.
        assertEquals("执行局", next.getStringExtra("BranchName"));
        MessageContactsBranchActivity b = AppTestSupport.launch(next);
        assertEquals("执行局", ((TextView) b.findViewById(R.id.message_title)).getText().toString());
        tap((ListView) b.findViewById(R.id.pw_lv_multipleChoice), "何强");
        b.findViewById(R.id.btnOK).performClick();
        AppTestSupport.waitFor(() -> true);
        assertEquals("何强", chat(shadowOf(b).getNextStartedActivity()).get(0));
        assertTrue(MessageMenuActivity.ListContacts.isEmpty()); // the next chat starts with no earlier picks
        tap((ListView) b.findViewById(R.id.pw_lv_multipleChoice), "何强"); // still ticked: off, then on again
        tap((ListView) b.findViewById(R.id.pw_lv_multipleChoice), "何强");
        // Back from the branch screen starts the department screen again; the pick made on the
        // branch screen is still held, so OK there opens a chat with the same person.
        b.findViewById(R.id.rc_back).performClick();
        Intent back = shadowOf(b).getNextStartedActivity();
        assertEquals(MessageContactsDeptActivity.class.getName(), back.getComponent().getClassName());
        MessageContactsDeptActivity d2 = AppTestSupport.launch(back);
        d2.findViewById(R.id.btnOK).performClick();
        AppTestSupport.waitFor(() -> true);
        assertEquals("何强", chat(shadowOf(d2).getNextStartedActivity()).get(0));
        // The pick list is emptied again once that chat opens.
        assertTrue(MessageMenuActivity.ListContacts.isEmpty());
    }

    @Test
    public void menuLeadsToPickerGroupsAndDiscussions() {
        MessageMenuActivity m = Robolectric.buildActivity(MessageMenuActivity.class).setup().get();
        ListView lv = (ListView) m.findViewById(R.id.pw_lv_normal);
        List<String> opened = new ArrayList<>();
        // Each tap starts one screen, and its intent is read right away, so the list of opened
        // screens matches the row order. The assertion expects exactly three rows.
        for (String row : rows(lv)) {
            tap(lv, row);
            opened.add(shadowOf(m).getNextStartedActivity().getComponent().getShortClassName());
        }
        assertEquals(Arrays.asList(".MessageContactsActivity", ".MessageGroupActivity", ".MessageDiscussionActivity"), opened);
    }

    @Test
    public void groupChatAndDiscussionList() {
        MessageGroupActivity g = Robolectric.buildActivity(MessageGroupActivity.class).setup().get();
        tap((ListView) g.findViewById(R.id.pw_lv_normal), "办公室");
        Intent group = shadowOf(g).getNextStartedActivity();
        // A group chat is opened by URI; its `targetId` query parameter is the group code behind
        // "QZ".
        assertEquals("QZ" + OFFICE, group.getData().getQueryParameter("targetId"));
        assertEquals("办公室", chat(group).get(0));

        RongIM.getInstance().createDiscussionChat(g, Arrays.asList("sunli", "zhoujie"), "讨论组");
        // Takes the intent that the discussion creation started, so the next read returns the one
        // started from the discussion list.
        shadowOf(g).getNextStartedActivity();
        MessageDiscussionActivity d = Robolectric.buildActivity(MessageDiscussionActivity.class).setup().get();
        ListView lv = (ListView) d.findViewById(R.id.pw_lv_normal);
        List<String> names = rows(lv);
        tap(lv, names.get(0)); // the latest discussion comes first
        Intent view = shadowOf(d).getNextStartedActivity();
        // The intent has no explicit component; it is resolved through the package manager so that
        // `chat` can check the target class.
        view.setComponent(app.getPackageManager().resolveActivity(view, 0).activityInfo.getComponentName());
        assertEquals("成员：sunli、zhoujie", chat(view).get(1));
    }

    @Test
    public void moduleNoticeNotifiesAndOpensItsModule() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications may already exist, so the check compares against the count before the
        // delivery.
        int before = shadowOf(nm).getAllNotifications().size();
        CloudSide.deliver(notice("Bpm", "您有新的待办"));
        List<Notification> all = shadowOf(nm).getAllNotifications();
        assertEquals(before + 1, all.size());
        // The saved intent of the notification's `contentIntent` shows which screen a tap on it
        // would open.
        Intent open = shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent();
        assertEquals(SoftwareBPMActivity.class.getName(), open.getComponent().getClassName());

        RongIM.getInstance().startPrivateChat(app, "XT0001", "");
        DemoRongActivity c = AppTestSupport.launch(shadowOf(app).getNextStartedActivity());
        // The message list is taken as the third child of the chat layout root, so this depends on
        // that layout order.
        ListView lv = (ListView) ((ViewGroup) ((ViewGroup) c.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2);
        // Tapping the notice in the conversation opens the same module screen as the notification
        // does.
        tap(lv, "您有新的待办");
        assertEquals(SoftwareBPMActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushReceiverRestartsServicesAndLogsOutWhenKicked() {
        AppJcxy.rongIMOnDevice = true;
        // The sign-in elsewhere is set up before the broadcast, so the receiver sees it when it
        // runs.
        CloudSide.signInElsewhere();
        new PushBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        // Two started services are read one after the other; `containsAll` lets them start in
        // either order.
        List<String> started = Arrays.asList(shadowOf(app).getNextStartedService().getComponent().getClassName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(started.containsAll(Arrays.asList(PushService.class.getName(), RongIMService.class.getName())));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog logs out: the app starts the login screen, clears `PUSER` and
        // disconnects the IM client.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(() -> true);
        assertEquals(AppLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(AppJcxy.PUSER);
        assertEquals(RongIM.ConnectionStatusListener.ConnectionStatus.DISCONNECTED, RongIM.getInstance().getCurrentConnectionStatus());
    }

    @Test
    public void imProvidersAnswerFromLocalDb() {
        // The chat title comes from the app's IM providers, which answer from the local database:
        // a user code gives a real name, and a "QZ" group id gives a group name.
        RongIM.getInstance().startPrivateChat(app, "wangjianguo", "");
        assertEquals("王建国", chat(shadowOf(app).getNextStartedActivity()).get(0));
        RongIM.getInstance().startGroupChat(app, "QZ584971736898863719", "");
        assertEquals("执行局", chat(shadowOf(app).getNextStartedActivity()).get(0));
    }
}
