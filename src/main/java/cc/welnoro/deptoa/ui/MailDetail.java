package cc.welnoro.deptoa.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cc.welnoro.deptoa.DeptAppContext;
import cc.welnoro.deptoa.bean.Mail;
import cc.welnoro.moa.AppException;
import cc.welnoro.moa.R;
import cc.welnoro.moa.common.StringUtils;
import cc.welnoro.moa.common.UIHelper;
import cc.welnoro.moa.common.UrlsUtils;
import cc.welnoro.moa.ui.BaseActivity;

/**
 * 邮件内容：标题、发件人、时间、正文和附件（附件链接用内置浏览器打开）
 */
public class MailDetail extends BaseActivity {

	private DeptAppContext appContext;
	private int mailId;
	private ProgressBar mProgressbar;
	private ImageView mRefresh;
	private ViewSwitcher mViewSwitcher;
	private TextView mTitle;
	private TextView mAuthor;
	private TextView mDate;
	private WebView mWebView;
	private Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_detail);
		appContext = (DeptAppContext) getApplication();
		mailId = getIntent().getIntExtra("mail_id", 0);

		((ImageView) findViewById(R.id.mail_detail_back)).setOnClickListener(UIHelper.finish(this));
		mProgressbar = (ProgressBar) findViewById(R.id.mail_detail_head_progress);
		mRefresh = (ImageView) findViewById(R.id.mail_detail_refresh);
		mViewSwitcher = (ViewSwitcher) findViewById(R.id.mail_detail_viewswitcher);
		mTitle = (TextView) findViewById(R.id.mail_detail_title);
		mAuthor = (TextView) findViewById(R.id.mail_detail_author);
		mDate = (TextView) findViewById(R.id.mail_detail_date);
		mWebView = (WebView) findViewById(R.id.mail_detail_webview);
		mWebView.setWebViewClient(UIHelper.getWebViewClient());

		mRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadData(true);
			}
		});
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				mProgressbar.setVisibility(View.GONE);
				mRefresh.setVisibility(View.VISIBLE);
				if (msg.what == 1) {
					Mail mail = (Mail) msg.obj;
					mTitle.setText(mail.getTitle());
					mAuthor.setText(mail.getAuthor());
					mDate.setText(StringUtils.friendly_time(mail.getPubDate()));
					StringBuilder body = new StringBuilder(mail.getBody() == null ? "" : mail.getBody());
					for (Mail.Relative r : mail.getRelatives()) {
						body.append("<p>附件：<a href=\"").append(r.url).append("\">").append(r.title).append("</a></p>");
					}
					mWebView.loadDataWithBaseURL(UrlsUtils.getBaseUrl(appContext), UIHelper.formatContent(MailDetail.this, body.toString()),
							"text/html", "utf-8", null);
					mViewSwitcher.setDisplayedChild(1);
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(MailDetail.this, R.string.msg_load_is_null);
				} else {
					((AppException) msg.obj).makeToast(MailDetail.this);
				}
			}
		};
		loadData(false);
	}

	private void loadData(final boolean isRefresh) {
		mProgressbar.setVisibility(View.VISIBLE);
		mRefresh.setVisibility(View.GONE);
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Mail mail = appContext.getMail(mailId, isRefresh);
					msg.what = mail != null && mail.getTitle() != null ? 1 : 0;
					msg.obj = mail;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}
}
