/*
 * Robolectric tests of the notice features against the seeded OA server: the paged notice list
 * with pull-to-refresh, the detail web page, publishing to everyone or to picked people, and the
 * moa module's list with automatic signing. `login` sets up a session user with that user's seeded
 * bearer token and saves it before each test. Tests seed notices through `NoticeModule` and read
 * the server's state back (`visible`, `notices`, `signedBy`) to check what the app requested or
 * sent.
 */
package com.velvovel.lssypt;

import static com.velvovel.lssypt.AppTestSupport.nextStarted;
import static com.velvovel.lssypt.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cc.welnoro.moa.adapter.ListViewNoticeAdapter;
import cc.welnoro.moa.bean.Notice;
import cc.welnoro.moa.ui.NoticeDetail;
import cc.welnoro.oaserver.NoticeModule;
import cc.welnoro.oaserver.OaServer;
import cc.welnoro.oaserver.Seed;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velvovel.base.util.HttpUtils;
import com.velvovel.lssypt.bean.PUser;
import com.velvovel.lssypt.util.ConfigUtil;
import com.velvovel.lssypt.util.LoadUtil;
import com.velvovel.lssypt.util.ToolUtils;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The notice jobs against the OA server stand-in, as user chenzhiqiang of 办公室. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
    private static final String USER = "chenzhiqiang";
    private OaServer server;
    private AppJcxy app;

    @Before
    public void login() {
        app = AppTestSupport.app();
        server = AppTestSupport.server();
        PUser user = new PUser();
        user.setUserCode(USER);
        user.setPwd("123456");
        // The token comes from the seeded account, so the server accepts this user's requests.
        user.setBearerToken(Seed.accounts(server).get(USER).token);
        AppJcxy.PUSER = user;
        // Stores the login as well as setting the static user, for code that reads the saved
        // login.
        app.saveLoginInfo(user);
    }

    private static ListView rows(SoftwareNoticeActivity screen) {
        // The list view is wrapped by the pull-to-refresh control; `getRefreshableView` returns
        // the inner ListView whose adapter holds the loaded rows.
        PullToRefreshListView p = screen.findViewById(R.id.pw_lv_pulltorefresh);
        return p.getRefreshableView();
    }

    /** Drags the pull-to-refresh list by dy pixels and lets go. */
    private static void pull(SoftwareNoticeActivity screen, int dy) {
        View p = screen.findViewById(R.id.pw_lv_pulltorefresh);
        // A positive `dy` starts 20 px below the top and drags down, which is a pull to refresh. A
        // negative one starts 20 px above the bottom and drags up, which loads more. For example,
        // `dy` = -400 on a view of height h moves from h-20 to h-420 in five steps of 80 px.
        float x = p.getWidth() / 2f, y = dy > 0 ? 20 : p.getHeight() - 20;
        long t = SystemClock.uptimeMillis();
        p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            p.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 5f, 0));
        }
        // Lifting at the full offset releases the pull.
        p.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    @Test
    public void listPagesToItsEndAndReloadsFromTheStart() {
        // Publishes notices until this user can see at least 40, so the list has more than one
        // page of 30; if 40 or more already exist, nothing is added.
        for (int n = NoticeModule.visible(server, USER).size(); n < 40; n++) {
            NoticeModule.publish(server, "wangjianguo", "1", null, "通知" + n, "内容" + n, "2026-11-01 08:00");
        }
        int total = NoticeModule.visible(server, USER).size();
        SoftwareNoticeActivity screen = Robolectric.buildActivity(SoftwareNoticeActivity.class).setup().get();
        waitFor(() -> screen.findViewById(R.id.pw_lv_pulltorefresh) != null && rows(screen).getAdapter() != null);
        ListView list = rows(screen);
        // The first load shows one page of 30 rows.
        assertEquals(30, list.getAdapter().getCount());

        // Scrolls to the last loaded row so the upward pull that follows asks for the next page.
        list.setSelection(29);
        waitFor(() -> list.getLastVisiblePosition() == 29);
        pull(screen, -400);
        waitFor(() -> list.getAdapter().getCount() == total);
        list.setSelection(total - 1);
        // With every row loaded, reaching the end shows the "no more data" toast.
        waitFor(() -> "没有更多数据!".equals(ShadowToast.getTextOfLatestToast()));

        list.setSelection(0);
        waitFor(() -> list.getFirstVisiblePosition() == 0);
        // A downward pull at the top reloads from the start, so the count falls back to one page
        // of 30.
        pull(screen, 400);
        waitFor(() -> list.getAdapter().getCount() == 30);
    }

    @Test
    public void rowOpensTheNoticePage() {
        SoftwareNoticeActivity screen = Robolectric.buildActivity(SoftwareNoticeActivity.class).setup().get();
        // Waits for drawn child rows, not only an adapter, because the button is found inside the
        // first child view.
        waitFor(() -> screen.findViewById(R.id.pw_lv_pulltorefresh) != null && rows(screen).getChildCount() > 0);
        // The first visible notice is expected in the first row, so it counts as the newest one.
        NoticeModule.Notice newest = NoticeModule.visible(server, USER).get(0);
        rows(screen).getChildAt(0).findViewById(R.id.software_notice_btnview).performClick();
        SoftwareNoticeDetailActivity detail = AppTestSupport.launch(nextStarted(screen));
        assertEquals(newest.title, detail.getActionBar().getTitle());
        String url = shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl();
        // The page URL is the detail prefix followed by the notice id.
        assertEquals(ConfigUtil.HttpUrlPreFix_NoticeDetail + newest.id, url);
        // Fetching that URL with the app's headers must return the notice content, which checks
        // that the server serves the page loaded in the web view.
        assertTrue(HttpUtils.sendGetMessage(url, "UTF-8", LoadUtil.getHeaderParams(detail)).contains(newest.content));
    }

    @Test
    public void publishesToEveryoneOrToThePicked() {
        // Loads the address book and user info that the recipient picker reads later in this test.
        LoadUtil.LoadData(app);
        ToolUtils.initUserInfo();
        SoftwareNoticeActivity list = Robolectric.buildActivity(SoftwareNoticeActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.notice_add);
        SoftwareNoticeAddActivity add = AppTestSupport.launch(nextStarted(list));
        add.findViewById(R.id.notice_btnsave).performClick();
        // Saving with empty fields is rejected with a toast before anything is sent.
        assertEquals("字段不能空", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.notice_title)).setText("全院通知");
        ((EditText) add.findViewById(R.id.notice_content)).setText("请大家周五前提交总结。");
        add.findViewById(R.id.notice_btnsave).performClick();
        waitFor(add::isFinishing);
        assertEquals(SoftwareNoticeActivity.class.getName(), nextStarted(add).getComponent().getClassName());
        // A notice saved with no recipients picked goes out with send type "1"; a notice to picked
        // people goes out with "2" below.
        assertEquals("1", last().sendToType);

        SoftwareNoticeAddActivity add2 = AppTestSupport.launch(new Intent(app, SoftwareNoticeAddActivity.class));
        add2.findViewById(R.id.notice_sendtoname).performClick();
        // The recipient field opens the department picker for a result.
        Intent toDept = shadowOf(add2).getNextStartedActivityForResult().intent;
        Activity dept = AppTestSupport.launch(toDept);
        ListView groups = dept.findViewById(R.id.contacts_lvcontacts);
        shadowOf(groups).performItemClick(0);
        Intent toBranch = nextStarted(dept);
        // The branch screen is started with the forward-result flag, which is the precondition for
        // the result handling below.
        assertTrue((toBranch.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        Activity branch = AppTestSupport.launch(toBranch);
        ListView people = branch.findViewById(R.id.pw_lv_multipleChoice);
        int row = 0;
        // Scans the branch rows for the item whose "key" is that user code; if the code is
        // missing, `getItem` eventually throws.
        while (!"zhaomin".equals(((java.util.Map<?, ?>) people.getAdapter().getItem(row)).get("key"))) {
            row++;
        }
        shadowOf(people).performItemClick(row);
        branch.findViewById(R.id.btnOK).performClick();
        assertTrue(branch.isFinishing());
        // the Dept screen forwarded its result target, so the Branch screen's OK reaches the Add screen
        shadowOf(add2).receiveResult(toDept, shadowOf(branch).getResultCode(), shadowOf(branch).getResultIntent());
        // After the result arrives, the recipient field shows the picked person's real name.
        assertEquals("赵敏", ((TextView) add2.findViewById(R.id.notice_sendtoname)).getText().toString());
        ((EditText) add2.findViewById(R.id.notice_title)).setText("办公室通知");
        ((EditText) add2.findViewById(R.id.notice_content)).setText("请赵敏整理档案。");
        add2.findViewById(R.id.notice_btnsave).performClick();
        waitFor(add2::isFinishing);
        assertEquals("2", last().sendToType);
        assertEquals(List.of("zhaomin"), last().sendTo);
    }

    /**
     * Takes the last entry of the server's notice list as the one the latest save created.
     */
    private NoticeModule.Notice last() {
        List<NoticeModule.Notice> all = NoticeModule.notices(server);
        return all.get(all.size() - 1);
    }

    @Test
    public void moaListShowsUnsignedAndTheDetailSignsIt() throws Exception {
        // Send type "2" with this user as the only recipient, so the notice is visible to this
        // user alone.
        NoticeModule.Notice n = NoticeModule.publish(server, "wangjianguo", "2", USER, "仅限陈志强", "<p>请查收。</p>", "2026-12-24 09:00");
        List<Notice> list = app.getNoticeList(0, true, false).getNoticelist();
        // The new notice is expected first in the first page of the module's list.
        assertEquals(n.id, list.get(0).getId());
        View row = new ListViewNoticeAdapter(app, list, cc.welnoro.moa.R.layout.notice_listitem).getView(0, null, null);
        assertEquals("仅限陈志强", ((TextView) row.findViewById(cc.welnoro.moa.R.id.notice_listitem_title)).getText().toString());
        // The flag view is visible for a notice the user has not signed yet.
        assertEquals(View.VISIBLE, row.findViewById(cc.welnoro.moa.R.id.notice_listitem_flag).getVisibility());

        Intent intent = new Intent(app, NoticeDetail.class).putExtra("notice_id", n.id).putExtra("position", 0);
        NoticeDetail detail = Robolectric.buildActivity(NoticeDetail.class, intent).setup().get();
        // Opening the detail signs the notice on its own; the test waits for the server to record
        // the signature and for the toast.
        waitFor(() -> n.signedBy.contains(USER));
        waitFor(() -> "自动签收成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("仅限陈志强", ((TextView) detail.findViewById(cc.welnoro.moa.R.id.notice_detail_title)).getText().toString());
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back from the detail sets RESULT_OK, and a fresh fetch shows the notice with status 1.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals(1, app.getNoticeList(0, true, false).getNoticelist().get(0).getStatus());
    }
}
