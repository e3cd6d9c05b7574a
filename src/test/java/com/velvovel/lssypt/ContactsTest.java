/*
 * Robolectric tests drive the address-book screens against the seeded test server. Each test first
 * calls login, which sets the static AppJcxy.PUSER and runs the same data load and user-info setup
 * the app runs, so the local database holds the address book before any screen opens. Screens are
 * started with launch, or by replaying the intent that an earlier screen started, and list
 * contents are read back through names. Context-menu picks are simulated with choice. Image loads
 * are awaited with waitForPortrait, and idle flushes main-looper work so posted callbacks run
 * before the assertions.
 */
package com.velvovel.lssypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.velvovel.base.util.DBManager;
import com.velvovel.lssypt.app.CallMenu3Dialog;
import com.velvovel.lssypt.bean.PUser;
import com.velvovel.lssypt.contact.ContactsActivity;
import com.velvovel.lssypt.contact.FrequentContactsActivity;
import com.velvovel.lssypt.contact.PhoneContactsActivity;
import com.velvovel.lssypt.listener.TelListener;
import com.velvovel.lssypt.util.LoadUtil;
import com.velvovel.lssypt.util.ToolUtils;

import cc.welnoro.oaserver.Seed;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The address book: departments, members, search, the contact card, frequent contacts, phone contacts, caller ID. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /** Logs the user in as the app does after login: the token, then the address-book and often-contact sync. */
    private static AppJcxy login(String user) {
        AppJcxy app = AppTestSupport.app();
        PUser u = new PUser();
        u.setUserCode(user);
        // The bearer token comes from the seeded server's account for this user code, so the
        // requests LoadData makes authenticate as that user.
        u.setBearerToken(Seed.accounts(AppTestSupport.server()).get(user).token);
        // PUSER is static, so the logged-in user stays in place for every later test in the same
        // process until another login replaces it.
        AppJcxy.PUSER = u;
        LoadUtil.LoadData(app);
        ToolUtils.initUserInfo();
        return app;
    }

    /**
     * Extras come as alternating key/value pairs: ("DeptID", "7", "DeptName", "执行局") puts DeptID=7
     * and DeptName=执行局. The count must be even, or extras[k + 1] runs past the array.
     */
    private static <T extends Activity> T launch(Class<T> type, String... extras) {
        Intent i = new Intent(AppTestSupport.app(), type);
        for (int k = 0; k < extras.length; k += 2) {
            i.putExtra(extras[k], extras[k + 1]);
        }
        return AppTestSupport.launch(i);
    }

    /** The "name" (or simple_list_item_1 text) of each row of a list. */
    private static List<String> names(ListView lv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Each adapter item is cast to a Map, so this works only for adapters of map rows. A
            // row with neither key yields the text "null" through String.valueOf.
            Map<?, ?> row = (Map<?, ?>) lv.getAdapter().getItem(i);
            out.add(String.valueOf(row.containsKey("name") ? row.get("name") : row.get("value")));
        }
        return out;
    }

    /** A context-menu choice on a list row. */
    private static MenuItem choice(int id, int position) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                // The screens read the pressed row from AdapterContextMenuInfo, so only position
                // matters here. The target view is null, and the position also serves as the row
                // id.
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
    }

    /** Waits until the view shows the server's picture (icon_user, the default and error image, is 72 wide). */
    private static void waitForPortrait(NetworkImageView img) {
        // Polls at most 300 times. Each pass advances the main looper by 100 ms of fake time and
        // parks the real thread for 20 ms so the background fetch can finish. The real wait is
        // therefore bounded at about 300 × 20 ms = 6 s before the assertion below fails.
        for (int k = 0; k < 300 && img.getDrawable().getIntrinsicWidth() == 72; k++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // ImageLoader hands results on after 100 ms
            java.util.concurrent.locks.LockSupport.parkNanos(20_000_000L);
        }
        assertTrue(img.getDrawable().getIntrinsicWidth() != 72);
    }

    private static void idle() {
        // Runs every task that is due on the main looper without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Walks the group list, a department's members, a department's sub-groups and the member
     * actions, both from the activity and from the fragment.
     */
    @Test
    public void browseDepartmentsAndMembers() {
        login("wangjianguo");
        ContactsActivity top = launch(ContactsActivity.class);
        ListView groups = top.findViewById(R.id.contacts_lvcontacts);
        assertEquals(List.of("院领导", "办公室", "立案庭", "刑事审判庭", "民事审判庭", "执行局", "其他"), names(groups));
        shadowOf(groups).performItemClick(1);
        // The intent the top screen started is replayed so that the branch screen really opens.
        ContactsBranchActivity office = AppTestSupport.launch(shadowOf(top).getNextStartedActivity());
        assertEquals("办公室", office.getActionBar().getTitle());
        assertEquals(List.of("陈志强", "赵敏"), names(office.findViewById(R.id.contacts_lvcontacts)));
        top.onOptionsItemSelected(new RoboMenuItem(R.id.contacts_search));
        // The search option on the top level passes an empty DeptID, which the search screen
        // treats as a search across all departments.
        assertEquals("", shadowOf(top).getNextStartedActivity().getStringExtra("DeptID"));

        // the same list as a fragment
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ContactsFragment frag = new ContactsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, frag).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        ListView fragGroups = frag.getView().findViewById(R.id.contacts_lvcontacts);
        // The fragment must show exactly the rows the activity showed, in the same order.
        assertEquals(names(groups), names(fragGroups));
        shadowOf(fragGroups).performItemClick(5);
        // Row 5 of the group list carries this DeptID in the started intent.
        assertEquals("584971736898863719", shadowOf(host).getNextStartedActivity().getStringExtra("DeptID"));

        // a department's sub-group opens that sub-group's members, not the department's
        ContactsDeptActivity dept = launch(ContactsDeptActivity.class, "DeptID", "7", "DeptName", "执行局");
        ListView subs = dept.findViewById(R.id.contacts_lvcontacts);
        assertEquals(List.of("执行一组"), names(subs));
        shadowOf(subs).performItemClick(0);
        ContactsBranchActivity team = AppTestSupport.launch(shadowOf(dept).getNextStartedActivity());
        assertEquals("执行一组", team.getActionBar().getTitle());
        ListView members = team.findViewById(R.id.contacts_lvcontacts);
        assertEquals(List.of("郭阳"), names(members));
        shadowOf(members).performItemClick(0);
        assertEquals("guoyang", shadowOf(team).getNextStartedActivity().getStringExtra("UserID"));
        // Context item 0 opens the three-number call menu, with the member's short number in
        // call2. Item 1 starts an SMS intent to the mobile number.
        team.onContextItemSelected(choice(0, 0));
        Intent call = shadowOf(team).getNextStartedActivity();
        assertEquals(CallMenu3Dialog.class.getName(), call.getComponent().getClassName());
        assertEquals("61012", call.getStringExtra("call2"));
        team.onContextItemSelected(choice(1, 0));
        assertEquals("smsto:13905710012", shadowOf(team).getNextStartedActivity().getDataString());

        // a member with no mobile numbers stored (其他's 值班室) still gets the call menu, with the office number
        ContactsBranchActivity other = launch(ContactsBranchActivity.class, "DeptID", "584971736898863721", "DeptName", "其他");
        other.onContextItemSelected(choice(0, 0));
        call = shadowOf(other).getNextStartedActivity();
        assertEquals(CallMenu3Dialog.class.getName(), call.getComponent().getClassName());
        // call2 is absent, not empty, for a member with no mobile number; the office number still
        // arrives in call3.
        assertNull(call.getStringExtra("call2"));
        assertEquals("87010110", call.getStringExtra("call3"));
    }

    /**
     * An empty query lists nothing. A query matches names, mobile numbers, short numbers, office
     * numbers and name initials; each step below checks one of these.
     */
    @Test
    public void searchByNameDigitsOrInitials() {
        login("wangjianguo");
        ContactsSearchActivity all = launch(ContactsSearchActivity.class, "DeptID", "", "DeptName", "");
        SearchView sv = all.getActionBar().getCustomView().findViewById(R.id.search_view);
        ListView lv = all.findViewById(R.id.contacts_lvcontacts);
        assertEquals(0, lv.getAdapter().getCount());
        sv.setQuery("志强", false);
        assertEquals(List.of("陈志强"), names(lv));
        sv.setQuery("13905710005", false);
        assertEquals(List.of("孙丽"), names(lv));
        sv.setQuery("61012", false);
        assertEquals(List.of("郭阳"), names(lv));
        sv.setQuery("87010120", false);
        assertEquals(List.of("诉讼服务中心"), names(lv));
        sv.setQuery("zxh", false);
        assertEquals(List.of("郑晓红"), names(lv));
        // A single letter matches every member whose initials contain it, which gives two rows
        // here.
        sv.setQuery("g", false);
        assertEquals(List.of("王建国", "郭阳"), names(lv));
        shadowOf(lv).performItemClick(1); // opening a card keeps the search across all departments
        assertEquals("guoyang", shadowOf(all).getNextStartedActivity().getStringExtra("UserID"));
        // Searching again after the click proves the screen still filters across all departments.
        sv.setQuery("志强", false);
        assertEquals(List.of("陈志强"), names(lv));
        sv.setQuery("", false);
        assertEquals(0, lv.getAdapter().getCount());

        // within a department: only members of its sub-groups
        ContactsSearchActivity dept = launch(ContactsSearchActivity.class, "DeptID", "7", "DeptName", "执行局");
        SearchView sv2 = dept.getActionBar().getCustomView().findViewById(R.id.search_view);
        ListView lv2 = dept.findViewById(R.id.contacts_lvcontacts);
        sv2.setQuery("g", false);
        assertEquals(List.of("郭阳"), names(lv2));
        shadowOf(lv2).performItemClick(0);
        Intent card = shadowOf(dept).getNextStartedActivity();
        assertEquals("guoyang", card.getStringExtra("UserID"));
        // BranchName is the sub-group the member belongs to, not the department that was searched.
        assertEquals("执行一组", card.getStringExtra("BranchName"));
    }

    /**
     * Checks each button on the contact card, then adding and removing the person as a frequent
     * contact, then an unknown user.
     */
    @Test
    public void contactCardCallsTextsChatsAndTogglesFrequent() {
        login("chenzhiqiang");
        ContactsUserActivity a = launch(ContactsUserActivity.class, "UserID", "sunli", "RealName", "孙丽",
                "BranchID", "584971736898863716", "BranchName", "立案庭");
        assertEquals("立案庭", ((TextView) a.findViewById(R.id.contacts_user_tvDept)).getText().toString());
        assertEquals("13905710005", ((TextView) a.findViewById(R.id.contacts_user_tvMobile)).getText().toString());
        // The portrait must finish loading before the image is clicked below.
        waitForPortrait(a.findViewById(R.id.contacts_user_img));

        a.findViewById(R.id.contacts_user_btnMob).performClick();
        assertEquals("tel:13905710005", shadowOf(a).getNextStartedActivity().getDataString());
        a.findViewById(R.id.contacts_user_btnMess).performClick();
        assertEquals("smsto:13905710005", shadowOf(a).getNextStartedActivity().getDataString());
        a.findViewById(R.id.contacts_user_btnRong).performClick();
        // Flushes the main looper so the chat intent is recorded before it is read; the chat
        // partner travels in the targetId query parameter.
        idle();
        assertEquals("sunli", shadowOf(a).getNextStartedActivity().getData().getQueryParameter("targetId"));
        a.findViewById(R.id.contacts_user_btnTell).performClick();
        CallMenu3Dialog menu = AppTestSupport.launch(shadowOf(a).getNextStartedActivity());
        // The third button of the call menu dials the office number.
        menu.findViewById(R.id.btn_call3).performClick();
        assertEquals("tel:87010005", shadowOf(menu).getNextStartedActivity().getDataString());
        a.findViewById(R.id.contacts_user_img).performClick();
        assertEquals("sunli", shadowOf(a).getNextStartedActivity().getStringExtra("UserID"));

        // frequent: add, then remove; each time the local often-contacts follow the server's
        TextView star = a.findViewById(R.id.txt_contacts_addcy);
        assertEquals("添加常用", star.getText().toString());
        a.findViewById(R.id.contacts_user_btn_addcy).performClick();
        // The add and remove steps wait on the button text because they complete only after a
        // server round trip.
        AppTestSupport.waitFor(() -> "取消常用".equals(star.getText().toString()));
        // After the add the local table holds id 5; after the remove it no longer does.
        assertTrue(localOftenIds().contains("5"));
        a.findViewById(R.id.contacts_user_btn_addcy).performClick();
        AppTestSupport.waitFor(() -> "添加常用".equals(star.getText().toString()));
        assertFalse(localOftenIds().contains("5"));

        launch(ContactsUserActivity.class, "UserID", "nobody", "RealName", "无");
        // A user code missing from the address book gives only a toast.
        assertEquals("用户信息不存在", ShadowToast.getTextOfLatestToast());
    }

    private static List<String> localOftenIds() {
        DBManager dbm = DBManager.getInstance();
        // The shared database is opened just for this read and closed in finally, so a failing
        // read does not leave it open for the next caller.
        dbm.openDatabase();
        try {
            return new com.velvovel.lssypt.db.DBOaOftenContact().getAllID(dbm);
        } finally {
            dbm.closeDB();
        }
    }

    /**
     * Covers the home fragment from the contact package: its frequent list, its shortcut tiles and
     * removing a frequent contact, then the frequent-contacts screen.
     */
    @Test
    public void addressBookHomeAndFrequentContacts() {
        login("wangjianguo");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // This is the contact package's ContactsFragment, a different class from the same-named
        // one in this package that browseDepartmentsAndMembers uses.
        com.velvovel.lssypt.contact.ContactsFragment home = new com.velvovel.lssypt.contact.ContactsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        ListView often = home.getView().findViewById(R.id.frequent_list_current);
        // These rows come from the often-contact sync that runs during login.
        assertEquals(List.of("陈志强", "何强"), names(often));
        shadowOf(often).performItemClick(0);
        Intent card = shadowOf(host).getNextStartedActivity();
        assertEquals("chenzhiqiang", card.getStringExtra("UserID"));
        assertEquals("办公室", card.getStringExtra("BranchName"));
        // The tile shows the logged-in user's own department, and clicking it opens that
        // department.
        assertEquals("院领导", ((TextView) home.getView().findViewById(R.id.t_szbm)).getText().toString());
        home.getView().findViewById(R.id.mk_szbm).performClick();
        assertEquals("584971736898863714", shadowOf(host).getNextStartedActivity().getStringExtra("DeptID"));
        home.getView().findViewById(R.id.mk_ggfwdh).performClick();
        Intent pub = shadowOf(host).getNextStartedActivity();
        assertEquals("584971736898863721", pub.getStringExtra("DeptID"));
        // Context item 0 on row 1 removes that frequent contact. The removal goes through the
        // server, so the test waits for the list to shrink to one row.
        home.onContextItemSelected(choice(0, 1));
        AppTestSupport.waitFor(() -> often.getAdapter().getCount() == 1);
        assertEquals(List.of("陈志强"), names(often));
        // Writes an often-contact record for this user straight into the server seed after the
        // removal, so the seed holds that record again for later reads.
        Seed.often(AppTestSupport.server()).put(cc.welnoro.oaserver.Json.obj("id", 2L, "userCode", "wangjianguo", "contactId", 11L));

        // the frequent-contacts screen lists the PFrequent table
        DBManager dbm = DBManager.getInstance();
        dbm.openDatabase();
        // The PFrequent table is emptied and given one row directly, so the screen does not depend
        // on earlier syncs. The database is closed before the screen opens.
        dbm.getDatabase().execSQL("delete from PFrequent");
        dbm.getDatabase().execSQL("insert into PFrequent(id,userCode,realName,post) values(6,'zhoujie','周杰','法官助理')");
        dbm.closeDB();
        FrequentContactsActivity list = launch(FrequentContactsActivity.class);
        ListView lv = list.findViewById(R.id.frequent_list);
        assertEquals(List.of("周杰"), names(lv));
        shadowOf(lv).performItemClick(0);
        // The inserted row has no branch column, so the card's BranchName must come from a lookup
        // in the address book.
        assertEquals("立案庭", shadowOf(list).getNextStartedActivity().getStringExtra("BranchName"));
    }

    /** The phone's contacts provider: three contacts, with their numbers. */
    public static class PhoneBook extends ContentProvider {
        /**
         * Handles two kinds of query. The /contacts path returns three people with their sort
         * keys. Any other path returns the numbers for the id written after the first '=' in
         * selection, so selection must not be null. Each id gets "1380000000" followed by the id,
         * e.g. id 3 gives 13800000003, and id 3 gets a second number as well.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (uri.getPath().equals("/contacts")) {
                MatrixCursor c = new MatrixCursor(new String[]{"_id", "display_name", "sort_key"});
                c.addRow(new Object[]{"1", "张伟", "zhang wei"});
                c.addRow(new Object[]{"2", "110", "110"});
                c.addRow(new Object[]{"3", "李娜", "li na"});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{"data1"});
            // With no '=' in selection, indexOf returns -1 and substring(0) keeps the whole
            // selection as the id.
            String id = selection.substring(selection.indexOf('=') + 1);
            c.addRow(new Object[]{"1380000000" + id});
            if (id.equals("3")) {
                c.addRow(new Object[]{"01088886666"});
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void phoneContactsByLetterCallAndText() {
        login("wangjianguo");
        // Registered under the contacts authority so that the screen's contacts queries reach
        // PhoneBook.
        Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts");
        PhoneContactsActivity a = launch(PhoneContactsActivity.class);
        ListView lv = a.findViewById(R.id.contract_list);
        // The entry whose name is digits comes first, then the rest in sort-key order: "li na"
        // before "zhang wei".
        assertEquals(List.of("110", "李娜", "张伟"), names(lv));
        View letters = a.findViewById(R.id.ContactLetterListView);
        // zY is the centre of the last of 27 equal slices of the letter strip. Touching there must
        // select row 2, 张伟, the only contact whose sort key starts with z.
        float zY = letters.getHeight() * 26.5f / 27;
        letters.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, zY, 0));
        assertEquals(2, lv.getSelectedItemPosition());
        // Row 1 is the contact with id 3. Calls and texts go to its first number, 1380000000
        // followed by 3, not to its second number.
        a.onContextItemSelected(choice(0, 1));
        assertEquals("tel:13800000003", shadowOf(a).getNextStartedActivity().getDataString());
        a.onContextItemSelected(choice(1, 1));
        assertEquals("smsto:13800000003", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void fullSizeAvatar() {
        login("wangjianguo");
        // A loading dialog shows while the full-size picture loads and is gone after two more fake
        // seconds. Any touch-down then finishes the screen.
        SettingsHeadActivity a = launch(SettingsHeadActivity.class, "UserID", "heqiang");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitForPortrait(a.findViewById(R.id.head_img));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(loading.isShowing());
        a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(a.isFinishing());
    }

    private static List<String> overlayTexts(WindowManager wm) {
        List<String> out = new ArrayList<>();
        // Collects the text of each view the app added through the WindowManager. A TextView adds
        // its own text and a ViewGroup adds its children's texts; a child that is not a TextView
        // throws ClassCastException.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof TextView) {
                out.add(((TextView) v).getText().toString());
            } else if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    out.add(((TextView) ((ViewGroup) v).getChildAt(i)).getText().toString());
                }
            }
        }
        return out;
    }

    @Test
    public void callerIdForIncomingCalls() {
        AppJcxy app = login("wangjianguo");
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        WindowManager wm = (WindowManager) app.getSystemService(android.content.Context.WINDOW_SERVICE);
        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("incoming_number", "13905710003");
        // The call state is set before each broadcast so that any code reading the telephony state
        // sees the state the broadcast reports.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        app.sendBroadcast(ringing);
        idle();
        // A matched mobile number shows the department with the member's short number in brackets,
        // then the member's name.
        assertEquals(List.of("办公室(61003)", "陈志强"), overlayTexts(wm));
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        idle();
        assertEquals(List.of(), overlayTexts(wm));
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // putExtra on the same intent replaces the incoming number, so this ring comes from an
        // office number.
        app.sendBroadcast(ringing.putExtra("incoming_number", "87010110"));
        idle();
        assertEquals(List.of("其他(6110)", "值班室"), overlayTexts(wm));
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        idle();

        TelListener listener = new TelListener(app);
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, "61012");
        // A direct call to TelListener runs on this thread, so no idle is needed. A short number
        // yields one combined line with the sub-group and the name.
        assertEquals(List.of("來自：执行一组 郭阳"), overlayTexts(wm));
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "");
        assertEquals(List.of(), overlayTexts(wm));
    }
}
