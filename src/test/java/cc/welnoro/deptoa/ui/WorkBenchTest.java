/*
 * Drives the workflow screens under Robolectric against an in-process workflow module. Each test
 * logs a user in with login, seeds process instances through wf().create, launches a screen built
 * by intent, waits for its background load, then checks views, started intents, toasts and the
 * module's tasks. rows reads list items once the list's tag is set and the list holds more than
 * two items; row, badges, find and count walk adapters and view trees. form builds a WorkBenchForm
 * in memory from XML for the two route tests. Tests share static state through AppJcxy.PUSER, the
 * saved login, SoftwareBPMActivity.bvs, the latest toast and the latest dialog.
 */
package cc.welnoro.deptoa.ui;

import static com.velvovel.lssypt.AppTestSupport.launch;
import static com.velvovel.lssypt.AppTestSupport.nextStarted;
import static com.velvovel.lssypt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cc.welnoro.deptoa.bean.WorkBench;
import cc.welnoro.deptoa.bean.WorkBenchForm;
import cc.welnoro.moa.R;
import cc.welnoro.moa.ui.UserSelect;
import cc.welnoro.moa.widget.BadgeView;
import cc.welnoro.oaserver.WorkflowModule;

import com.velvovel.lssypt.AppJcxy;
import com.velvovel.lssypt.AppTestSupport;
import com.velvovel.lssypt.SoftwareBPMActivity;
import com.velvovel.lssypt.bean.PUser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The workflow (BPM) jobs against the OA server stand-in; each test works as its own user. */
@RunWith(RobolectricTestRunner.class)
public class WorkBenchTest {

    /** Logs the user in through the app's own login call and keeps the login as the login screen does. */
    static AppJcxy login(String user) throws Exception {
        AppJcxy app = AppTestSupport.app();
        // The server's reply is cast to PUser; every account in these tests uses the same
        // password.
        PUser u = (PUser) app.loginVerify(user, "123456");
        // Name, password and logged-in flag are set before saveLoginInfo so the saved record
        // carries them, whatever the reply holds.
        u.setUserName(user);
        u.setPwd("123456");
        u.setLogin(true);
        app.saveLoginInfo(u);
        // The static user is set too, so code that reads AppJcxy.PUSER sees this user rather than
        // one left by an earlier test.
        AppJcxy.PUSER = u;
        return app;
    }

    static WorkflowModule wf() {
        // A fresh module object over the shared server on each call; tests use it to create
        // instances, look up and complete tasks, and mark items read.
        return WorkflowModule.of(AppTestSupport.server());
    }

    static Intent intent(Class<?> screen, String... extras) {
        Intent i = new Intent(AppTestSupport.app(), screen);
        for (int k = 0; k < extras.length; k += 2) {
            i.putExtra(extras[k], extras[k + 1]);
        }
        return i;
    }

    /** The list's rows (the WorkBench tags of their titles) once the footer shows one of the end states. */
    static List<WorkBench> rows(Activity a, int listId) {
        ListView lv = (ListView) a.findViewById(listId);
        // Polls until the tag is set and is not 2 and the adapter holds at least one item besides
        // its first and last positions.
        waitFor(() -> lv.getTag() != null && (Integer) lv.getTag() != 2 && lv.getAdapter().getCount() > 2);
        List<WorkBench> list = new ArrayList<>();
        // Skips the first and last adapter positions: with 22 items the loop reads positions 1 to
        // 20, giving 20 rows.
        for (int i = 1; i < lv.getAdapter().getCount() - 1; i++) {
            list.add((WorkBench) lv.getAdapter().getItem(i));
        }
        return list;
    }

    private static View row(Activity a, int listId, int position) {
        ListView lv = (ListView) a.findViewById(listId);
        // A null convertView makes the adapter build a fresh row, apart from the views the
        // ListView has laid out.
        return lv.getAdapter().getView(position, null, lv);
    }

    private static int badges(View v) {
        // Counts v itself, then adds the counts of each child; a view that is not a ViewGroup
        // fails the loop test at once and adds nothing.
        int n = v instanceof BadgeView ? 1 : 0;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            n += badges(((ViewGroup) v).getChildAt(i));
        }
        return n;
    }

    @Test
    public void bpmMenuShowsTheTodoCountAndOpensTheList() throws Exception {
        login("zhengxiaohong");
        wf().create("qjsp:1:101", "郑晓红待办一", "zhaomin", "10", "dept", "zhengxiaohong");
        wf().create("qjsp:1:101", "郑晓红待办二", "zhaomin", "10", "dept", "zhengxiaohong");
        ActivityController<SoftwareBPMActivity> c = Robolectric.buildActivity(SoftwareBPMActivity.class, intent(SoftwareBPMActivity.class)).setup();
        SoftwareBPMActivity bpm = c.get();
        ListView lv = (ListView) bpm.findViewById(com.velvovel.lssypt.R.id.pw_lv_normal);
        lv.getAdapter().getView(0, lv.getChildAt(0), lv); // the shown row bound again, as on a resize
        c.pause().resume();
        waitFor(() -> "2".equals(SoftwareBPMActivity.bvs.get("Todo").getText().toString()));
        assertTrue(SoftwareBPMActivity.bvs.get("Todo").isShown());
        wf().create("qjsp:1:101", "郑晓红待办三", "zhaomin", "10", "dept", "zhengxiaohong");
        lv.getAdapter().getView(0, lv.getChildAt(0), lv);
        c.pause().resume();
        waitFor(() -> "3".equals(SoftwareBPMActivity.bvs.get("Todo").getText().toString()));
        // Row 0 has been bound three times by now; a count of 2 or more would mean rebinding added
        // badges instead of reusing one.
        assertEquals(1, badges(lv.getChildAt(0))); // the row holds one badge, the current one
        // Position 4 is clicked with a freshly built view; the started intent must target
        // WorkBenchFrame with Catalog Favorite.
        lv.performItemClick(lv.getAdapter().getView(4, null, lv), 4, 4);
        Intent next = nextStarted(bpm);
        assertEquals(WorkBenchFrame.class.getName(), next.getComponent().getClassName());
        assertEquals("Favorite", next.getStringExtra("Catalog"));
    }

    @Test
    public void todoListPagesByTwentyAndOpensTheHandlingScreen() throws Exception {
        login("zhoujie");
        // 21 to-dos, one more than a page: the first load shows 20 rows and the footer offers
        // load_more.
        for (int i = 0; i < 21; i++) {
            wf().create("qjsp:1:101", "周杰待办" + i, "zhaomin", i == 0 ? "30" : "10", "dept", "zhoujie");
        }
        WorkBenchFrame frame = launch(intent(WorkBenchFrame.class, "Catalog", "Todo"));
        assertEquals(20, rows(frame, R.id.workbench_listview).size());
        TextView more = (TextView) frame.findViewById(R.id.listview_foot_more);
        assertEquals(frame.getString(R.string.load_more), more.getText().toString());
        ListView lv = (ListView) frame.findViewById(R.id.workbench_listview);

        // pulled down and released, the list reloads and tells of the one new item
        wf().create("qjsp:1:101", "周杰新到的待办", "zhaomin", "10", "dept", "zhoujie");
        // A down near the top at y=10, a move to y=600 and an up at y=600 over 40 ms make the
        // pull-down gesture.
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 600, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 50, 600, 0));
        // The expected toast text, formatted with a count of 1 for the single new item.
        String news = frame.getString(R.string.new_data_toast_message, 1);
        // The toast carries its own view, so its text is read from the new_data_toast_message
        // TextView inside it.
        waitFor(() -> ShadowToast.getLatestToast() != null && news.equals(((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.new_data_toast_message)).getText().toString()));
        // After the reload the new item is first, at adapter position 1.
        assertEquals("周杰新到的待办", ((WorkBench) lv.getAdapter().getItem(1)).getTitle());

        lv.performItemClick(row(frame, R.id.workbench_listview, 1), 1, 1);
        Intent next = nextStarted(frame);
        assertEquals(WorkBenchDo.class.getName(), next.getComponent().getClassName());
        // The handling screen receives the ProcInstID of the clicked item.
        assertEquals(((WorkBench) lv.getAdapter().getItem(1)).getProcInstID(), next.getStringExtra("ProcInstID"));
    }

    @Test
    public void searchWarnsOnEmptyTextAndFindsFavourites() throws Exception {
        login("chenzhiqiang");
        // Type is put as an int, not a string like the other extras.
        Intent i = intent(WorkBenchSearch.class, "Catalog", "Favorite").putExtra("Type", 5);
        WorkBenchSearch search = launch(i);
        assertEquals("我的收藏搜索", ((TextView) search.findViewById(R.id.search_head_title)).getText().toString());
        // Clicking with the search box empty must only toast a warning.
        search.findViewById(R.id.search_btn).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.search_editer)).setText("周杰");
        search.findViewById(R.id.search_btn).performClick();
        // The search list uses the same first-and-last layout, so rows reads it too.
        List<WorkBench> found = rows(search, R.id.search_docarchive_listview);
        assertEquals(1, found.size());
        assertEquals("周杰请假申请（事假1天）", found.get(0).getTitle());
    }

    @Test
    public void detailShowsTheFormAndItsHistory() throws Exception {
        login("chenzhiqiang");
        // The instance's task belongs to another user; the logged-in user only views it.
        WorkflowModule.Instance in = wf().create("qjsp:1:101", "详情测试申请", "zhaomin", "10", "dept", "sunli");
        WorkBenchDetail detail = launch(intent(WorkBenchDetail.class, "ProcDefID", in.def.id, "ProcInstID", in.procInstID));
        android.webkit.WebView web = (android.webkit.WebView) detail.findViewById(R.id.workbench_detail_webview);
        // The form loads into the WebView asynchronously, so the test waits for the first
        // loadDataWithBaseURL call.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("详情测试申请"));
        detail.findViewById(R.id.workbench_detail_footbar_record).performClick();
        // The history is read right after the click, with no wait.
        String history = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(history.contains("赵敏") && history.contains("提交"));
    }

    @Test
    public void handlingSendsTheItemOnToTheChosenStepAndHandler() throws Exception {
        login("wuhaitao");
        // The logged-in user is the handler of the new instance's task.
        WorkflowModule.Instance in = wf().create("qjsp:1:101", "吴海涛审核的申请", "zhaomin", "10", "dept", "wuhaitao");
        WorkBenchDo todo = launch(intent(WorkBenchDo.class, "ProcDefID", in.def.id, "ProcInstID", in.procInstID));
        // Child 1 of the view switcher is shown once the to-do has loaded.
        waitFor(() -> ((android.widget.ViewSwitcher) todo.findViewById(R.id.workbench_do_viewswitcher)).getDisplayedChild() == 1);
        todo.findViewById(R.id.workbench_do_footbar_submit).performClick();
        // Submit starts the form screen for a result; its intent is then launched as a separate
        // activity.
        Intent formIntent = shadowOf(todo).getNextStartedActivityForResult().intent;
        WorkBenchFormDetail form = launch(formIntent);
        ViewGroup routes = (ViewGroup) form.findViewById(R.id.workbench_form_linearlayout);
        // Route and handler are picked by their visible texts.
        RadioButton agree = (RadioButton) find(routes, RadioButton.class, "同意，送院领导审批");
        agree.setChecked(true);
        ((CheckBox) find(routes, CheckBox.class, "王建国")).setChecked(true);
        form.findViewById(R.id.workbench_detail_footbar_submit).performClick();
        // The form finishes on its own once the server accepts the submission.
        waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The form's result is delivered to the to-do screen by hand; it must then finish with
        // RESULT_OK as well.
        shadowOf(todo).receiveResult(formIntent, Activity.RESULT_OK, null);
        assertTrue(todo.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(todo).getResultCode());
        // The sender's task is gone and the chosen handler now holds one at step leader.
        assertNull(wf().task(in, "wuhaitao"));
        assertEquals("leader", wf().task(in, "wangjianguo").step);
    }

    /**
     * Depth-first search in child order that returns the first match. The match is cast to
     * TextView, so type must be TextView or a subclass.
     */
    private static View find(ViewGroup g, Class<?> type, String text) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            if (type.isInstance(v) && text.equals(((TextView) v).getText().toString())) {
                return v;
            }
            if (v instanceof ViewGroup) {
                View f = find((ViewGroup) v, type, text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * A form with a fixed route, two exclusive routes and an optional (preselected) route whose handlers
     * may be added to with the user picker, as WorkflowDo serves it. The optional route's key t12 starts
     * with the fixed route's key t1.
     */
    private static WorkBenchForm form() throws Exception {
        // Twelve placeholders, filled in order: ID, Name, IsSelected, RouterType, TaskDefKey,
        // TaskName, SelectAll, SelectOther, UserNames, RealNames, MinUserNum, MaxUserNum.
        String t = "<OutgoingTransition><ID>%s</ID><Name>%s</Name><IsSelected>%s</IsSelected><RouterType>%s</RouterType>"
                + "<TaskDefKey>%s</TaskDefKey><TaskName>%s</TaskName><SelectAll>%s</SelectAll><SelectOther>%s</SelectOther><UserNames>%s</UserNames>"
                + "<RealNames>%s</RealNames><MinUserNum>%s</MinUserNum><MaxUserNum>%s</MaxUserNum></OutgoingTransition>";
        // RouterType 1, 2, 2 and 3 give the fixed, two exclusive and optional routes. Only the
        // optional one is selected; it has three users against a maximum of two.
        String xml = "<Welnoro><ApprovalMsg>请选择</ApprovalMsg><UserTask><TaskDefKey>t0</TaskDefKey><TaskName>核稿</TaskName></UserTask>"
                + String.format(t, "f1", "固定", "0", "1", "t1", "归档", "1", "0", "a", "甲", "1", "1")
                + String.format(t, "f2", "单选一", "0", "2", "t2", "签发", "0", "0", "b,c", "乙,丙", "1", "1")
                + String.format(t, "f3", "单选二", "0", "2", "t3", "退回", "0", "0", "d", "丁", "1", "1")
                + String.format(t, "f4", "可选", "1", "3", "t12", "传阅", "1", "1", "chenzhiqiang,f,g", "陈志强,己,庚", "1", "2")
                + "<Remark>同意</Remark></Welnoro>";
        // The text holds Chinese characters, so the bytes are encoded as UTF-8 for the parser.
        return WorkBenchForm.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void routeRulesFixedExclusiveOptionalAndHandlerCounts() throws Exception {
        login("chenzhiqiang");
        // The parsed form goes in as the WorkBench extra, with an empty Params map.
        Intent i = intent(WorkBenchFormDetail.class).putExtra("WorkBench", form()).putExtra("Params", new HashMap<String, String>());
        WorkBenchFormDetail form = launch(i);
        ViewGroup root = (ViewGroup) form.findViewById(R.id.workbench_form_linearlayout);
        CheckBox fixed = (CheckBox) find(root, CheckBox.class, "固定");
        CheckBox optional = (CheckBox) find(root, CheckBox.class, "可选");
        // The fixed route is ticked and cannot be unticked.
        assertTrue(fixed.isChecked() && !fixed.isEnabled());
        assertTrue(optional.isChecked());
        View submit = form.findViewById(R.id.workbench_detail_footbar_submit);

        // the optional route's three preselected handlers exceed its maximum of two (and are not
        // counted for the fixed route 归档, whose key t1 begins t12)
        submit.performClick();
        // Three preselected handlers against MaxUserNum 2 block the submit.
        assertEquals("环节(传阅)超出最大可选参与人数!", ShadowToast.getTextOfLatestToast());

        // an exclusive route clears the optional one; without its handler it falls short of the minimum
        RadioButton one = (RadioButton) find(root, RadioButton.class, "单选一");
        // Choosing an exclusive route unticks the optional one.
        one.setChecked(true);
        assertFalse(optional.isChecked());
        submit.performClick();
        // The route needs at least one handler (MinUserNum 1) and has none selected.
        assertEquals("环节(签发)少于最小参与人数!", ShadowToast.getTextOfLatestToast());

        // the fixed route stays; choosing the other exclusive route unchecks the first
        assertTrue(fixed.isChecked());
        ((RadioButton) find(root, RadioButton.class, "单选二")).setChecked(true);
        assertFalse(one.isChecked());
    }

    /**
     * Counts only ticked CheckBoxes whose text equals the given text, in the whole subtree; an
     * unticked match adds nothing.
     */
    private static int count(ViewGroup g, String text) {
        int n = 0;
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            n += v instanceof CheckBox && text.equals(((CheckBox) v).getText().toString()) && ((CheckBox) v).isChecked() ? 1 : 0;
            n += v instanceof ViewGroup ? count((ViewGroup) v, text) : 0;
        }
        return n;
    }

    @Test
    public void moreHandlersComeFromTheUserPicker() throws Exception {
        login("chenzhiqiang");
        Intent i = intent(WorkBenchFormDetail.class).putExtra("WorkBench", form()).putExtra("Params", new HashMap<String, String>());
        WorkBenchFormDetail form = launch(i);
        ViewGroup root = (ViewGroup) form.findViewById(R.id.workbench_form_linearlayout);
        // The "更多+" text opens the user picker for a result.
        find(root, TextView.class, "更多+").performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        UserSelect select = launch(pick);
        ListView depts = (ListView) select.findViewById(R.id.frame_userlist_listview_dept);
        waitFor(() -> depts.getAdapter().getCount() > 1);
        // Picking department 1 loads its users; the wait expects exactly two.
        depts.performItemClick(depts.getAdapter().getView(1, null, depts), 1, 1);
        ListView users = (ListView) select.findViewById(R.id.frame_userlist_listview);
        waitFor(() -> users.getAdapter() != null && users.getAdapter().getCount() == 2);
        users.performItemClick(users.getAdapter().getView(1, null, users), 1, 1);
        select.findViewById(R.id.frame_userlist_ok).performClick();
        // The picker's result intent is handed back to the form by hand.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        // the picked 赵敏 is added checked; 陈志强, preset and picked again, is not added twice
        assertEquals(1, count(root, "赵敏"));
        assertEquals(1, count(root, "陈志强"));
    }

    @Test
    public void circulatedItemIsMarkedRead() throws Exception {
        login("linfang");
        // A second process definition, started at step check with another user as handler.
        WorkflowModule.Instance in = wf().create("fwsp:1:102", "传阅测试通知", "zhaomin", "10", "check", "huangwei");
        // complete returns null on success; flows and users are parallel arrays paired by index.
        assertNull(wf().complete(wf().task(in, "huangwei"), "请阅", new String[]{"f_check_cy"}, new String[]{"linfang$cy"}));
        WorkBenchFrame frame = launch(intent(WorkBenchFrame.class, "Catalog", "Todo"));
        WorkBench item = rows(frame, R.id.workbench_listview).get(0);
        // The circulated item carries task type "2", and clicking it must open WorkBenchDoCy
        // rather than WorkBenchDo.
        assertEquals("2", item.getTaskType());
        ListView lv = (ListView) frame.findViewById(R.id.workbench_listview);
        lv.performItemClick(row(frame, R.id.workbench_listview, 1), 1, 1);
        Intent cy = nextStarted(frame);
        assertEquals(WorkBenchDoCy.class.getName(), cy.getComponent().getClassName());
        WorkBenchDoCy read = launch(cy);
        waitFor(() -> ((android.widget.ViewSwitcher) read.findViewById(R.id.workbench_docy_viewswitcher)).getDisplayedChild() == 1);
        // Submitting marks the item read; the screen then finishes with RESULT_OK and the user's
        // task is gone.
        read.findViewById(R.id.workbench_docy_footbar_submit).performClick();
        waitFor(read::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(read).getResultCode());
        assertNull(wf().task(in, "linfang"));
    }

    /**
     * Stands in for choosing the context-menu entry on row 1: the RoboMenuItem returns hand-built
     * menu info for that row. The dialog shown before the click is kept so the wait can tell a new
     * dialog from an old one. Returns the new dialog's message.
     */
    private static String takeBack(WorkBenchFrame frame) {
        View row = row(frame, R.id.workbench_listview, 1);
        AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row, 1, 1);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        frame.onContextItemSelected(new RoboMenuItem(0) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void takeBackWorksUntilTheNextStepHasActed() throws Exception {
        login("heqiang");
        WorkflowModule.Instance in = wf().create("fwsp:1:102", "何强核稿的通知", "zhaomin", "10", "check", "heqiang");
        // Two outgoing flows, each with its handler at the same index.
        String[] flows = {"f_check_sign", "f_check_cy"}, users = {"liuxiuying$sign", "sunli$cy"};
        assertNull(wf().complete(wf().task(in, "heqiang"), "同意", flows, users));
        WorkBenchFrame frame = launch(intent(WorkBenchFrame.class, "Catalog", "HadTodo"));
        rows(frame, R.id.workbench_listview);
        // Taken back at once: the task returns to the sender at step check.
        assertEquals("文件已收回，您可以在“我的待办”中重新办理", takeBack(frame));
        assertEquals("check", wf().task(in, "heqiang").step);

        // sent again, and a reader of the next step has acted: no longer taken back
        assertNull(wf().complete(wf().task(in, "heqiang"), "同意", flows, users));
        // read returns true once the reader has acted; after that the take-back is refused and the
        // sender holds no task.
        assertTrue(wf().read(in, "sunli"));
        WorkBenchFrame again = launch(intent(WorkBenchFrame.class, "Catalog", "HadTodo"));
        rows(again, R.id.workbench_listview);
        assertEquals("抱歉该流程已无法收回", takeBack(again));
        assertNull(wf().task(in, "heqiang"));
    }

    @Test
    public void batchCompletionFromALongPressSendsTickedTodosOnOrSaysWhyNot() throws Exception {
        login("huangwei"); // besides this notice, 林芳's leave request waits for him at a step with no default route
        WorkflowModule.Instance in = wf().create("fwsp:1:102", "批量办理的通知", "zhaomin", "10", "check", "huangwei");
        WorkBenchFrame frame = launch(intent(WorkBenchFrame.class, "Catalog", "Todo"));
        // n to-dos, shown at adapter positions 1 to n.
        int n = rows(frame, R.id.workbench_listview).size();
        ListView lv = (ListView) frame.findViewById(R.id.workbench_listview);
        // The long press goes straight through the listener; it switches the list to batch mode
        // and shows the ok button.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(frame, R.id.workbench_listview, 1), 1, 1);
        View ok = frame.findViewById(R.id.workbench_head_ok);
        assertEquals(View.VISIBLE, ok.getVisibility());
        View ticked = null;
        // Ticks every row; ticked keeps the last row view for the rebinding check below.
        for (int i = 1; i <= n; i++) {
            ticked = row(frame, R.id.workbench_listview, i);
            ticked.findViewById(R.id.workbench_subframe_listitem_cb).performClick();
        }
        ok.performClick();
        // One item is completed; the other is named in the toast because its step has no default
        // route.
        waitFor(() -> "已办理1件；林芳请假申请（病假2天）：请选择后续环节".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(wf().task(in, "huangwei"));
        // The completed notice moves on to the next handler at step sign.
        assertEquals("sign", wf().task(in, "wangjianguo").step);
        rows(frame, R.id.workbench_listview);
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(frame, R.id.workbench_listview, 1), 1, 1);
        View reused = lv.getAdapter().getView(1, ticked, lv); // a ticked row bound again to an unticked to-do
        assertFalse(((CheckBox) reused.findViewById(R.id.workbench_subframe_listitem_cb)).isChecked());
    }
}
