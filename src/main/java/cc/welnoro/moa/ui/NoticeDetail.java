/*
 * Shows one notice and, if it is unread, auto-signs it through AppContext.noticeSigning. onCreate
 * reads the notice id, read status and list position from the intent and binds the views. initData
 * then installs a main-thread Handler and loads the notice on a worker thread, which posts back a
 * result code. On success the handler fills the header, renders the body in a WebView and, for
 * unread notices, starts noticeSigning on a second worker thread with its own handler. back()
 * reports the list position to the caller once an unread notice has loaded, and a double tap
 * toggles full screen.
 */
package cc.welnoro.moa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.welnoro.moa.AppContext;
import cc.welnoro.moa.AppException;
import cc.welnoro.moa.R;
import cc.welnoro.moa.bean.Notice;
import cc.welnoro.moa.bean.Result;
import cc.welnoro.moa.common.StringUtils;
import cc.welnoro.moa.common.UIHelper;
import cc.welnoro.moa.common.UrlsUtils;

/***
 * 通知内容界面
 */
public class NoticeDetail extends BaseActivity {

    /**
     * These three values drive only headButtonSwitch. The handlers test different message codes:
     * 1, 0 and -1.
     */
    private static final int DATA_LOAD_ING = 1;
    private static final int DATA_LOAD_COMPLETE = 2;
    private static final int DATA_LOAD_FAIL = 3;
    private GestureDetector gd;  // 用户手势

    private AppContext appContext;// 全局Context

    private ImageView mBack;
    private ImageView mRefresh;
    private ProgressBar mProgressbar;
    private ScrollView mScrollView;

    private TextView mTitle;
    private TextView mAuthor;
    private TextView mPubDate;
    private WebView mWebView;

    private boolean isFullScreen; // 全屏标识
    private FrameLayout mHeader;

    private Handler mHandler;

    private Notice noticeDetail;

    private int status;//点击待阅文件 读写时间不一样：0 未读 1 已读
    private int noticeId;//当前通知的id
    /**
     * Index of the notice in the calling list; back() puts it in the result unchanged.
     */
    private int position;
    /**
     * Read from the "IsNeedAngent" extra and passed unchanged to both getNoticeDetail and
     * noticeSigning.
     */
    private boolean isNeedAngent = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_detail);
        appContext = (AppContext) getApplication();
        isNeedAngent = getIntent().getBooleanExtra("IsNeedAngent", false);
        // Order matters here. The handler and headButtonSwitch use views bound in initView, and
        // regOnDoubleEvent creates gd, which dispatchTouchEvent calls.
        initView();
        initData();
        regOnDoubleEvent();
    }

    /**
     * 初始化视图控件
     */
    private void initView() {
        // Missing extras default to 0, which for status means the notice is treated as unread.
        noticeId = getIntent().getIntExtra("notice_id", 0);
        status = getIntent().getIntExtra("status", 0);
        position = getIntent().getIntExtra("position", 0);

        mHeader = (FrameLayout) findViewById(R.id.notice_detail_header);
        mBack = (ImageView) findViewById(R.id.notice_detail_back);

        mRefresh = (ImageView) findViewById(R.id.notice_detail_refresh);
        mProgressbar = (ProgressBar) findViewById(R.id.notice_detail_head_progress);
        mScrollView = (ScrollView) findViewById(R.id.notice_detail_scrollview);

        mTitle = (TextView) findViewById(R.id.notice_detail_title);
        mAuthor = (TextView) findViewById(R.id.notice_detail_author);
        mPubDate = (TextView) findViewById(R.id.notice_detail_date);
        mWebView = (WebView) findViewById(R.id.notice_detail_webview);

        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDefaultFontSize(15);
        UIHelper.addWebImageShow(this, mWebView);

        mBack.setOnClickListener(mBackClickListener);
        mRefresh.setOnClickListener(refreshClickListener);
    }

    /**
     * 初始化页面数据
     */
    private void initData() {
        // This Handler is created on the main thread in onCreate, so it runs on the main looper.
        // It must exist before the worker thread below posts to it.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                // Code 1 means the worker got a notice with a positive id. The handler reads the
                // shared noticeDetail field, not msg.obj.
                if (msg.what == 1) {
                    headButtonSwitch(DATA_LOAD_COMPLETE);

                    //初始化头部数据
                    mTitle.setText(noticeDetail.getTitle());
                    mAuthor.setText(noticeDetail.getAuthor());
                    mPubDate.setText(StringUtils.friendly_time(noticeDetail.getPubDate()));
                    //初始化内容数据
                    String body = UIHelper.formatContent(NoticeDetail.this, noticeDetail.getContent());
                    // The base URL from UrlsUtils.getBaseUrl lets relative links and images in the
                    // formatted HTML resolve against it.
                    mWebView.loadDataWithBaseURL(UrlsUtils.getBaseUrl(appContext), body, "text/html", "utf-8", null);
                    mWebView.setWebViewClient(UIHelper.getWebViewClient());

                    //待阅提交
                    if (noticeDetail.getStatus() == 0) {
                        noticeSigning(noticeDetail.getId());
                    }
                } else if (msg.what == 0) {
                    headButtonSwitch(DATA_LOAD_FAIL);
                    UIHelper.ToastMessage(NoticeDetail.this, R.string.msg_load_is_null);
                } else if (msg.what == -1 && msg.obj != null) {
                    headButtonSwitch(DATA_LOAD_FAIL);
                    ((AppException) msg.obj).makeToast(NoticeDetail.this);
                }
            }
        };

        // Unread notices (status 0) are fetched with isRefresh true and read ones with false. The
        // refresh button always passes true.
        if (status == 0) {
            initData(noticeId, true);
        } else {
            initData(noticeId, false);
        }
    }

    /**
     * 初始化通知内容
     *
     * @param notice_id
     */
    private void initData(final int notice_id, final boolean isRefresh) {
        // Switches to the loading state on the calling main thread before the worker starts.
        headButtonSwitch(DATA_LOAD_ING);

        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    // noticeDetail is written on this worker thread and read later by the handler,
                    // and a refresh overwrites it. A notice returned with id 0 gives what 0, which
                    // leads to the load-failed toast.
                    noticeDetail = ((AppContext) getApplication()).getNoticeDetail(notice_id, isRefresh, isNeedAngent);
                    msg.what = (noticeDetail != null && noticeDetail.getId() > 0) ? 1 : 0;
                    msg.obj = (noticeDetail != null) ? noticeDetail.getTodoNumTip() : null;
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }

                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 自动签阅
     */
    private void noticeSigning(final int notice_id) {

        // A new handler is made for each call, on the main thread, because noticeSigning is only
        // called from mHandler.
        final Handler sendHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {

                    UIHelper.ToastMessage(NoticeDetail.this, "自动签收成功");
                } else if (msg.what == 0) {
                    UIHelper.ToastMessage(NoticeDetail.this, "自动签收失败");
                } else if (msg.obj instanceof AppException) {
                    ((AppException) msg.obj).makeToast(NoticeDetail.this);
                }

            }
        };

        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    Result res = appContext.noticeSigning(notice_id, isNeedAngent);
                    // The server's Result status becomes the code: 1 shows success, and 0 or a
                    // null result shows failure. Any other status, say 2, matches neither branch.
                    // Its obj is a Result, not an AppException, so nothing is shown.
                    msg.what = res != null ? res.getStatus() : 0;
                    msg.obj = res;
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                sendHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 头部按钮展示状态
     */
    private void headButtonSwitch(int HeadButtomStatus) {
        // Loading hides the content and the refresh button and shows the progress bar. Completion
        // shows the content and refresh. Failure shows only refresh, so the user can retry. Any
        // other value changes nothing.
        switch (HeadButtomStatus) {
            case DATA_LOAD_COMPLETE:
                mScrollView.setVisibility(View.VISIBLE);
                mProgressbar.setVisibility(View.GONE);
                mRefresh.setVisibility(View.VISIBLE);
                break;
            case DATA_LOAD_FAIL:
                mScrollView.setVisibility(View.GONE);
                mProgressbar.setVisibility(View.GONE);
                mRefresh.setVisibility(View.VISIBLE);
                break;
            case DATA_LOAD_ING:
                mScrollView.setVisibility(View.GONE);
                mProgressbar.setVisibility(View.VISIBLE);
                mRefresh.setVisibility(View.GONE);
                break;
        }
    }

    //返回
    private View.OnClickListener mBackClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            back();
        }
    };

    //刷新
    private View.OnClickListener refreshClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            initData(noticeId, true);
        }
    };

    /**
     * 完成，回退
     */
    private void back() {

        // RESULT_OK with the position is returned only when the notice was opened as unread and
        // loaded with a positive id, for example status 0 and id 17. In every other case,
        // including a failed load, the result is RESULT_CANCELED.
        if (status == 0 && noticeDetail != null && noticeDetail.getId() > 0) {
            Intent intent = new Intent();
            intent.putExtra("position", position);
            this.setResult(RESULT_OK, intent);
            finish();
        } else {
            this.setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * 注册双击切换全屏事件
     */
    private void regOnDoubleEvent() {
        // Each double tap flips isFullScreen. Entering full screen sets FLAG_FULLSCREEN and
        // FLAG_LAYOUT_NO_LIMITS and hides the header; leaving clears both flags and shows the
        // header again.
        gd = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                isFullScreen = !isFullScreen;
                if (!isFullScreen) {
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow().setAttributes(params);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                    mHeader.setVisibility(View.VISIBLE);
                } else {
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    getWindow().setAttributes(params);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                    mHeader.setVisibility(View.GONE);
                }
                return true;
            }

        });
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector sees events only while isAllowFullScreen() is true. Every event still goes
        // on to super, so scrolling and WebView zoom keep working.
        if (isAllowFullScreen()) {
            gd.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through back(), so the result is set before the activity finishes.
        // Other keys return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return false;
    }
}
