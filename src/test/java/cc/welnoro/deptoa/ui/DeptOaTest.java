/*
 * Robolectric tests that launch the department OA screens, wait for their data from the test
 * server and check list rows, started intents, toasts and app properties. Most tests call login
 * first; the net disk and PDF viewer tests do not. They share the static helpers login, intent,
 * launch, nextStarted and waitFor. List rows are read by building each row's view from the
 * adapter, so checks see what a row would show without scrolling. Taps go through performItemClick
 * with adapter positions, which count the header row where a list has one.
 */
package cc.welnoro.deptoa.ui;

import static cc.welnoro.deptoa.ui.WorkBenchTest.intent;
import static cc.welnoro.deptoa.ui.WorkBenchTest.login;
import static com.velvovel.lssypt.AppTestSupport.launch;
import static com.velvovel.lssypt.AppTestSupport.nextStarted;
import static com.velvovel.lssypt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import cc.welnoro.moa.R;
import cc.welnoro.moa.bean.DocArchive;
import cc.welnoro.moa.ui.AddressBookDetail;
import cc.welnoro.moa.ui.WebBrowser;
import cc.welnoro.moa.widget.CalendarView;

import com.velvovel.lssypt.AppJcxy;
import com.velvovel.lssypt.AppTestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The department OA jobs against the OA server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeptOaTest {

    /** The text of the given view in the list's row (row 1 is the first after the pull-to-refresh header). */
    private static String text(ListView lv, int row, int viewId) {
        // A fresh row view with no recycled view is built each time, so the text is what that row
        // shows even when it is off screen.
        return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(viewId)).getText().toString();
    }

    /** Waits until the list has rows and the first one shows the text. */
    private static void waitRow(ListView lv, int viewId, String first) {
        // Checking the count first keeps text() from asking the adapter for row 1 before the rows
        // have arrived.
        waitFor(() -> lv.getAdapter().getCount() > 2 && first.equals(text(lv, 1, viewId)));
    }

    private static void click(ListView lv, int row) {
        // Fires the list's item-click handling for that position, as a tap would, without touch
        // events.
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
    }

    @Test
    public void mailFoldersListTheUsersMailAndOpenIt() throws Exception {
        login("chenzhiqiang");
        MailFrame frame = launch(intent(MailFrame.class));
        ListView lv = (ListView) frame.findViewById(R.id.frame_listview_mail);
        waitRow(lv, R.id.mail_listitem_title, "关于周五召开科室例会的通知");
        // The action column of the default list marks the received mail.
        assertEquals("收件", text(lv, 1, R.id.mail_listitem_action));
        // Four adapter rows in all, the header included.
        assertEquals(4, lv.getAdapter().getCount());
        // Drafts reload into the same ListView, so waitRow waits for the draft title to replace
        // the inbox rows.
        frame.findViewById(R.id.frame_btn_mail_drafts).performClick();
        waitRow(lv, R.id.mail_listitem_title, "元旦慰问安排（草稿）");
        click(lv, 1);
        // Opening a draft starts MailDetail with the mail's id as the int extra mail_id.
        Intent detail = nextStarted(frame);
        assertEquals(MailDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(4, detail.getIntExtra("mail_id", 0));
    }

    @Test
    public void mailDetailShowsTheBodyAndAttachments() throws Exception {
        login("chenzhiqiang");
        MailDetail detail = launch(intent(MailDetail.class).putExtra("mail_id", 2));
        WebView web = (WebView) detail.findViewById(R.id.mail_detail_webview);
        // The body arrives through loadDataWithBaseURL. The test expects the title and author to
        // be set once it has arrived.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertEquals("年度考核材料", ((TextView) detail.findViewById(R.id.mail_detail_title)).getText().toString());
        assertEquals("王建国", ((TextView) detail.findViewById(R.id.mail_detail_author)).getText().toString());
        String body = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The body holds both the text and the attachment name.
        assertTrue(body.contains("请查收") && body.contains("考核办法.pdf"));
    }

    /** Mail to 院领导 shows in the sender's outbox and in the inbox of each of its members. */
    @Test
    public void postedMailShowsInTheOutboxAndTheRecipientsInbox() throws Exception {
        AppJcxy app = login("zhaomin");
        MailPost post = launch(intent(MailPost.class));
        post.findViewById(R.id.mail_post_submit).performClick();
        // An empty title is rejected with this toast before anything else is checked.
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        ((Spinner) post.findViewById(R.id.mail_post_address)).setSelection(1);
        ((EditText) post.findViewById(R.id.mail_post_title)).setText("考勤表已报送");
        ((EditText) post.findViewById(R.id.mail_post_content)).setText("本月考勤表已报送，请查收。");
        // The typed title is mirrored into the app property temp_post_title before submitting, and
        // a successful send is expected to clear it.
        assertEquals("考勤表已报送", app.getProperty("temp_post_title"));
        post.findViewById(R.id.mail_post_submit).performClick();
        // The post screen finishes itself once the send has gone through.
        waitFor(post::isFinishing);
        assertNull(app.getProperty("temp_post_title"));

        // The sender checks the outbox; each recipient then checks the inbox after logging in.
        MailFrame frame = launch(intent(MailFrame.class));
        frame.findViewById(R.id.frame_btn_mail_outbox).performClick();
        waitRow((ListView) frame.findViewById(R.id.frame_listview_mail), R.id.mail_listitem_title, "考勤表已报送");
        // This user is checked as one member of the recipient group chosen by the spinner.
        login("liuxiuying");
        frame = launch(intent(MailFrame.class));
        waitRow((ListView) frame.findViewById(R.id.frame_listview_mail), R.id.mail_listitem_title, "考勤表已报送");
    }

    /** Reply from a mail's detail goes to its author's inbox. */
    @Test
    public void replyFromTheDetailReachesTheAuthor() throws Exception {
        login("chenzhiqiang");
        MailDetail detail = launch(intent(MailDetail.class).putExtra("mail_id", 1));
        // Reply is pressed only once the author is loaded, because the reply form is expected to
        // carry that author as its recipient.
        waitFor(() -> "赵敏".equals(((TextView) detail.findViewById(R.id.mail_detail_author)).getText().toString()));
        detail.findViewById(R.id.mail_detail_reply).performClick();
        // The intent fired by the reply button is launched to get the form.
        MailPost post = launch(nextStarted(detail));
        assertEquals("赵敏", ((EditText) post.findViewById(R.id.mail_post_address_get)).getText().toString());
        ((EditText) post.findViewById(R.id.mail_post_title)).setText("回复：例会");
        ((EditText) post.findViewById(R.id.mail_post_content)).setText("收到，准时参加。");
        post.findViewById(R.id.mail_post_submit).performClick();
        waitFor(post::isFinishing);
        // Logging in as the mail's author shows the reply in that inbox.
        login("zhaomin");
        MailFrame frame = launch(intent(MailFrame.class));
        waitRow((ListView) frame.findViewById(R.id.frame_listview_mail), R.id.mail_listitem_title, "回复：例会");
    }

    @Test
    public void dutyRosterPagesByTwenty() throws Exception {
        login("chenzhiqiang");
        DutyFrame frame = launch(intent(DutyFrame.class));
        ListView lv = (ListView) frame.findViewById(R.id.duty_listview);
        waitRow(lv, R.id.duty_listitem_dutydate, "2026-12-01");
        assertEquals("星期二", text(lv, 1, R.id.duty_listitem_dutyweek));
        assertEquals("陈志强", text(lv, 1, R.id.duty_listitem_groupleader));
        // 22 rows: the header, a first page of twenty duties and the load-more footer whose text
        // is checked next.
        assertEquals(22, lv.getAdapter().getCount());
        assertEquals(frame.getString(R.string.load_more), ((TextView) frame.findViewById(R.id.listview_foot_more)).getText().toString());
    }

    /** The net disk lists the server's folders, a folder's files, opens a file in the PDF viewer and goes back. */
    @Test
    public void netDiskOpensAFolderAndAFileAndNotesMoveThroughTheCalendar() throws Exception {
        NetDiskFrame disk = launch(intent(NetDiskFrame.class));
        ListView lv = (ListView) disk.findViewById(R.id.netdisk_listview);
        // The root of the disk shows three folder rows.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
        // Opening a folder replaces the folder rows with its files in the same ListView.
        click(lv, 1);
        click(lv, 1); // a quick second tap, before the files arrive
        // The folder's single file sits at position 0; the file list has no header row.
        waitFor(() -> lv.getAdapter().getCount() == 1 && "个人资料.pdf".equals(text(lv, 0, R.id.netdisk_file_listitem_name)));
        click(lv, 0);
        assertEquals(PdfViewerA.class.getName(), nextStarted(disk).getComponent().getClassName());
        disk.findViewById(R.id.netdisk_head_back).performClick();
        // Back goes to the folders, but the list still holds the file rows until the folders
        // arrive.
        click(lv, 0); // a tap right after back, before the folders arrive, still opens the file
        assertEquals(PdfViewerA.class.getName(), nextStarted(disk).getComponent().getClassName());
        // The root list returns with its three rows.
        waitFor(() -> lv.getAdapter().getCount() == 3 && "电子期刊".equals(text(lv, 2, R.id.netdisk_folder_listitem_name)));

        NotesFrame notes = launch(intent(NotesFrame.class));
        CalendarView cal = (CalendarView) notes.findViewById(R.id.notes_calendar);
        TextView top = (TextView) notes.findViewById(R.id.notes_top_date);
        // CalendarView months are 0-based, so month index 6 shows as 7 in the top label.
        String month = cal.getYear() + "-" + (cal.getMonth() + 1);
        assertEquals(month, top.getText().toString());
        // Next then previous must land back on the same month label.
        notes.findViewById(R.id.notes_btn_next_month).performClick();
        notes.findViewById(R.id.notes_btn_pre_month).performClick();
        assertEquals(month, top.getText().toString());
        // the cell in the third row, fourth column is always a day of the month shown
        android.content.res.Resources res = cal.getResources();
        // 3.5 cell widths past the left margin is the middle of the fourth column, and 2.5 cell
        // heights below the top margin the middle of the third row, so the tap lands well inside
        // one cell.
        float x = res.getDimension(R.dimen.cell_margin_left) + 3.5f * res.getDimension(R.dimen.cell_width);
        float y = res.getDimension(R.dimen.cell_margin_top) + 2.5f * res.getDimension(R.dimen.cell_heigh);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap on that cell.
        cal.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        cal.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        String content = ((TextView) notes.findViewById(R.id.notes_content)).getText().toString();
        // The content must be the picked date in the shown month, followed on the next line by the
        // empty-schedule text 无安排; the actual content is the failure message.
        assertTrue(content, content.matches(month + "-\\d+\n无安排"));
    }

    @Test
    public void archivesOpenTheWorkflowOrTheText() throws Exception {
        AppJcxy app = login("chenzhiqiang");
        // perf_quickview is turned on for this test and set to false again at its end.
        app.setProperty("perf_quickview", "true");
        DeptDocArchiveFrame frame = launch(intent(DeptDocArchiveFrame.class));
        ListView in = (ListView) frame.findViewById(R.id.indocarchive_listview);
        waitRow(in, R.id.workbench_subframe_listitem_title, "关于做好2027年元旦春节期间工作的通知");
        // A row from the in-docs list opens WorkBenchDetail.
        click(in, 1);
        Intent detail = nextStarted(frame);
        assertEquals(WorkBenchDetail.class.getName(), detail.getComponent().getClassName());

        // The archive tab has its own ListView.
        frame.findViewById(R.id.frame_btn_deptoa_docs_docarchive).performClick();
        ListView all = (ListView) frame.findViewById(R.id.deptoa_docarchive_listview);
        waitFor(() -> all.getAdapter().getCount() > 2);
        // With perf_quickview on, an archive row opens the document text in WebBrowser.
        click(all, 1);
        Intent text = nextStarted(frame);
        assertEquals(WebBrowser.class.getName(), text.getComponent().getClassName());
        // The row's DocArchive is the tag of its title view; its id builds the expected text URL
        // on the test server.
        int id = ((DocArchive) all.getAdapter().getView(1, null, all).findViewById(R.id.docs_listitem_title).getTag()).getId();
        assertEquals("http://" + AppTestSupport.server().host() + "/files/doc/" + id + ".html", text.getStringExtra("Url"));
        app.setProperty("perf_quickview", "false");
    }

    @Test
    public void addressBookListsDepartmentsAndPrivateContacts() throws Exception {
        login("chenzhiqiang");
        DeptAddressBookFrame book = launch(intent(DeptAddressBookFrame.class));
        ListView depts = (ListView) book.findViewById(R.id.deptoa_addressbook_listview_dept);
        // The department list has no header row, so the first department is at position 0.
        waitFor(() -> depts.getAdapter().getCount() > 0 && "市政府办公室".equals(text(depts, 0, R.id.addressbook_dept_listitem_name)));
        click(depts, 0); // a department of the shared book shows its shared people, and refresh reloads them
        ListView users = (ListView) book.findViewById(R.id.deptoa_addressbook_listview_userlist);
        waitFor(() -> users.getAdapter().getCount() == 2 && "钱七".equals(text(users, 1, R.id.addressbook_user_listitem_realname)));
        book.findViewById(R.id.deptoa_addressbook_head_refresh).performClick();
        waitFor(() -> users.getAdapter().getCount() == 2 && "赵六".equals(text(users, 0, R.id.addressbook_user_listitem_realname)));
        // The gr tab shows the private contacts in the same user list.
        book.findViewById(R.id.frame_btn_deptoa_addressbook_gr).performClick();
        waitFor(() -> users.getAdapter().getCount() == 2);
        assertEquals("李律师", ((TextView) users.getAdapter().getView(0, null, users)
                .findViewById(R.id.addressbook_user_listitem_realname)).getText().toString());
        // Position 0 is the first contact, as this list has no header row.
        users.performItemClick(users.getAdapter().getView(0, null, users), 0, 0);
        assertEquals(AddressBookDetail.class.getName(), nextStarted(book).getComponent().getClassName());
    }

    /** A department without sub-departments shows its people; a person opens the contact card. */
    @Test
    public void addressBookDepartmentShowsItsPeople() throws Exception {
        login("chenzhiqiang");
        DeptAddressBookFrame book = launch(intent(DeptAddressBookFrame.class));
        ListView depts = (ListView) book.findViewById(R.id.deptoa_addressbook_listview_dept);
        // Waits until the progress indicator is gone, so the tab switch does not run into the
        // first load.
        waitFor(() -> book.findViewById(R.id.deptoa_addressbook_head_progress).getVisibility() == View.GONE);
        // The dw tab shows the unit's departments, with the expected one in row 1.
        book.findViewById(R.id.frame_btn_deptoa_addressbook_dw).performClick();
        waitFor(() -> depts.getAdapter().getCount() > 1 && "办公室".equals(text(depts, 1, R.id.addressbook_dept_listitem_name)));
        click(depts, 1);
        ListView users = (ListView) book.findViewById(R.id.deptoa_addressbook_listview_userlist);
        waitFor(() -> users.getAdapter().getCount() == 2 && "赵敏".equals(text(users, 1, R.id.addressbook_user_listitem_realname)));
        // Tapping a person opens AddressBookDetail.
        click(users, 1);
        assertEquals(AddressBookDetail.class.getName(), nextStarted(book).getComponent().getClassName());
    }

    @Test
    public void pdfViewerShowsPagesAndShares() throws Exception {
        File pdf = new File(AppTestSupport.app().getFilesDir(), "three.pdf");
        // A minimal PDF: a Pages object with /Count 3 and three Page objects numbered 2 to 4, each
        // pointing back to it, with no content streams.
        StringBuilder s = new StringBuilder("%PDF-1.4\n1 0 obj << /Type /Pages /Count 3 >> endobj\n");
        for (int i = 0; i < 3; i++) {
            s.append(i + 2).append(" 0 obj << /Type /Page /Parent 1 0 R >> endobj\n");
        }
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            // ISO-8859-1 writes one byte per character.
            out.write(s.append("%%EOF\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        }
        PdfViewerA viewer = launch(intent(PdfViewerA.class, "fileName", pdf.getPath()));
        TextView info = (TextView) viewer.findViewById(R.id.pdf_page_info);
        SeekBar bar = (SeekBar) viewer.findViewById(R.id.SeekBar01);
        assertEquals("1/3", info.getText().toString());
        // The seek bar is 0-based, so three pages give max 2, and progress 2 shows page 3/3.
        assertEquals(2, bar.getMax());
        bar.setProgress(2);
        assertEquals("3/3", info.getText().toString());
        // Sharing starts a chooser whose EXTRA_INTENT carries the share intent itself.
        shadowOf(viewer).clickMenuItem(R.id.menu_sharing);
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", share.getType());
        // a file that is not there: the viewer closes
        assertTrue(launch(intent(PdfViewerA.class, "fileName", pdf.getPath() + ".missing")).isFinishing());
    }
}
