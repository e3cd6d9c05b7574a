/*
 * Runs the calendar screens against the local OA server as a seeded account, logged in by setting
 * the static PUSER with its bearer token. Each change is checked both on screen and in the events
 * CalendarModule holds on the server. Tests add events server-side, open the month or day screen
 * and wait for its list to load. They act through clicks and context or long-click menus, then
 * look events up by subject and author. One test drives CalendarView directly with synthetic
 * touches to check which day a tap picks after turning months.
 */
package com.velvovel.lssypt;

import static com.velvovel.lssypt.AppTestSupport.nextStarted;
import static com.velvovel.lssypt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import cc.welnoro.oaserver.CalendarModule;
import cc.welnoro.oaserver.OaServer;
import cc.welnoro.oaserver.Seed;

import com.velvovel.lssypt.bean.PUser;
import com.velvovel.widget.CalendarView;
import com.velvovel.widget.doim.CustomDate;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The calendar jobs against the OA server stand-in, as user chenzhiqiang (who has an event today). */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    private static final String USER = "chenzhiqiang";
    /**
     * Today in the yyyy-MM-dd form that the screens pass in extras and that begins each stored
     * startDate.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    private OaServer server;

    @Before
    public void login() {
        AppTestSupport.app();
        server = AppTestSupport.server();
        PUser user = new PUser();
        user.setUserCode(USER);
        user.setBearerToken(Seed.accounts(server).get(USER).token);
        // Setting the static user directly skips the login screen.
        AppJcxy.PUSER = user;
    }

    /**
     * Searches every server event for this subject added by the test user. It returns null when
     * none matches, so a missing event fails the test at the following get.
     */
    private Map<String, Object> event(String subject) {
        for (Map<String, Object> e : CalendarModule.events(server).values()) {
            if (subject.equals(e.get("subject")) && USER.equals(e.get("addUser"))) {
                return e;
            }
        }
        return null;
    }

    /** The row of the event list showing that title, or -1. */
    private static int row(ListView list, String title) {
        // Each adapter row is a map whose title key holds the shown text; with the title in the
        // second of three rows, this returns 1.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("title"))) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void monthViewListsTheDaysEventsAndAddedOnesShow() {
        ActivityController<SoftwareCalendarActivity> c = Robolectric.buildActivity(SoftwareCalendarActivity.class).setup();
        SoftwareCalendarActivity calendar = c.get();
        ListView list = calendar.findViewById(R.id.contentText);
        // Events load in the background, so the test waits until the seeded meeting appears.
        waitFor(() -> row(list, "办公室周例会") >= 0);
        assertEquals(new SimpleDateFormat("M").format(new Date()) + "月", ((TextView) calendar.findViewById(R.id.show_month_view)).getText().toString());

        calendar.findViewById(R.id.add_circle_view).performClick();
        Intent add = nextStarted(calendar);
        assertEquals(today, add.getStringExtra(SoftwareCalendarActivity.MAIN_ACTIVITY_CLICK_DATE));
        SoftwareCalendarAddActivity addScreen = AppTestSupport.launch(add);
        addScreen.findViewById(R.id.calendar_savebtn).performClick();
        assertEquals("日程主题不能为空", ShadowToast.getTextOfLatestToast());
        // an alert chosen, then the picker opened again and cancelled: the chosen alert stays
        ((Switch) addScreen.findViewById(R.id.switch_alert)).setChecked(true);
        addScreen.findViewById(R.id.alert_time_field).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Item 3 of the alert picker is the choice shown as the 30-minute label and stored as
        // alertAheadMinute "30".
        shadowOf(alert).clickOnItem(3);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView alertTime = addScreen.findViewById(R.id.alert_time);
        waitFor(() -> "30分钟前".equals(alertTime.getText().toString()));
        addScreen.findViewById(R.id.alert_time_field).performClick();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling the reopened picker must keep the earlier choice, which the stored value
        // confirms after saving.
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !again.isShowing());
        ((EditText) addScreen.findViewById(R.id.plan_subject_tv)).setText("审委会");
        addScreen.findViewById(R.id.calendar_savebtn).performClick();
        waitFor(addScreen::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(((String) event("审委会").get("startDate")).startsWith(today));
        assertEquals("30", event("审委会").get("alertAheadMinute"));

        // Pausing and resuming the month screen reloads its list, so the event saved on the add
        // screen shows up.
        c.pause().resume();
        waitFor(() -> row(list, "审委会") >= 0);
    }

    @Test
    public void dayTappedAfterTurningToAShorterMonthIsThatMonthsDay() {
        SoftwareCalendarActivity calendar = Robolectric.buildActivity(SoftwareCalendarActivity.class).setup().get();
        // A bare CalendarView laid out at 700 by 600 gives seven columns and six rows of 100-pixel
        // cells.
        CalendarView month = new CalendarView(calendar, CalendarView.MONTH_STYLE, calendar);
        month.layout(0, 0, 700, 600); // cells of 100 px
        CustomDate now = new CustomDate();
        // Months are counted as year*12+month, so sliding one month at a time until the counts
        // match reaches the target from any current date. For example, two months before it needs
        // two right slides.
        int n = now.year * 12 + now.month, march2026 = 2026 * 12 + 3;
        for (; n < march2026; n++) month.rightSilde();
        for (; n > march2026; n--) month.leftSilde();
        // Each pair is column and row, and the tap lands on the cell's centre, so {2, 4} becomes x
        // 250, y 450.
        int[][] taps = {{2, 4}, {0, 1}, {2, 4}}; // 2026-03-31; then, in April (no 31st), the 5th and the 28th
        for (int k = 0; k < taps.length; k++) {
            // Turning to the shorter month after the first tap checks that the picked day comes
            // from the new month's grid rather than carrying over a day number that month lacks.
            if (k == 1) month.rightSilde();
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                month.onTouchEvent(MotionEvent.obtain(0, 0, action, taps[k][0] * 100 + 50, taps[k][1] * 100 + 50, 0));
            }
        }
        calendar.findViewById(R.id.add_circle_view).performClick();
        assertEquals("2026-04-28", shadowOf(calendar).getNextStartedActivity().getStringExtra(SoftwareCalendarActivity.MAIN_ACTIVITY_CLICK_DATE));
    }

    @Test
    public void detailSavesChanges() {
        CalendarModule.add(server, USER, today + " 10:15", "调解会", "");
        SoftwareCalendarActivity calendar = Robolectric.buildActivity(SoftwareCalendarActivity.class).setup().get();
        ListView list = calendar.findViewById(R.id.contentText);
        waitFor(() -> row(list, "调解会") >= 0);
        shadowOf(list).performItemClick(row(list, "调解会"));
        SoftwareCalendarDetail detail = AppTestSupport.launch(nextStarted(calendar));
        EditText subject = detail.findViewById(R.id.plan_subject_tv_modify);
        assertEquals("调解会", subject.getText().toString());
        // The detail screen shows only the time part of startDate.
        assertEquals("10:15", ((TextView) detail.findViewById(R.id.start_plan_time_tv_modify)).getText().toString());
        subject.setText("庭前调解会");
        detail.findViewById(R.id.calendar_modifybtn).performClick();
        waitFor(detail::isFinishing);
        // The edit changes the subject while keeping the original start date and time.
        assertEquals(today + " 10:15", event("庭前调解会").get("startDate"));
    }

    @Test
    public void contextMenuTurnsIntoWorkLogOnceAndDeletes() {
        String id = (String) CalendarModule.add(server, USER, today + " 16:00", "案件讨论", "").get("id");
        SoftwareCalendarActivity calendar = Robolectric.buildActivity(SoftwareCalendarActivity.class).setup().get();
        ListView list = calendar.findViewById(R.id.contentText);
        waitFor(() -> row(list, "案件讨论") >= 0);
        int row = row(list, "案件讨论");
        // Menu item 1 turns the event into a work log entry, after which the server event carries
        // isWorkLog true.
        calendar.onContextItemSelected(menuItem(1, row));
        waitFor(() -> "已转入工作日志".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(true, event("案件讨论").get("isWorkLog"));
        // A second conversion of the same row is refused with a toast that is already shown, so no
        // wait is needed.
        calendar.onContextItemSelected(menuItem(1, row));
        assertEquals("该日程已转存过日志，请勿重复操作！", ShadowToast.getTextOfLatestToast());
        // Item 0 deletes the event, and the list reloads without it.
        calendar.onContextItemSelected(menuItem(0, row));
        waitFor(() -> row(list, "案件讨论") < 0);
        assertFalse(CalendarModule.events(server).containsKey(Long.parseLong(id)));
    }

    private static RoboMenuItem menuItem(int id, int position) {
        // Only getMenuInfo is overridden; it returns the row position as both position and id,
        // with no view.
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
    }

    @Test
    public void dayListsDeletesAndAddsOnThatDay() {
        String id = (String) CalendarModule.add(server, USER, today + " 08:00", "晨会", "").get("id");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SoftwareCalendarDayActivity.class).putExtra("date", today);
        SoftwareCalendarDayActivity day = Robolectric.buildActivity(SoftwareCalendarDayActivity.class, intent).setup().get();
        // The day screen's list and its adapter exist only after loading, so both are awaited.
        waitFor(() -> day.findViewById(R.id.calendar_day_list) != null
                && ((ListView) day.findViewById(R.id.calendar_day_list)).getAdapter() != null);
        ListView list = day.findViewById(R.id.calendar_day_list);
        int row = 0;
        // Rows carry the server event id under key, so the loop finds the row of the event added
        // above.
        while (!id.equals(((Map<?, ?>) list.getAdapter().getItem(row)).get("key"))) {
            row++;
        }
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "操作完成".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(CalendarModule.events(server).containsKey(Long.parseLong(id)));

        // Adding from the day screen must prefill the add screen with that day's date.
        shadowOf(day).clickMenuItem(R.id.item_add);
        SoftwareCalendarAddActivity add = AppTestSupport.launch(nextStarted(day));
        assertEquals(today, ((TextView) add.findViewById(R.id.start_plan_date_tv)).getText().toString());
    }
}
