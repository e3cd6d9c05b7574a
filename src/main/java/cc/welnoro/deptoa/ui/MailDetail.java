/*
 * Shows one mail fetched through DeptAppContext by the id in its intent. It renders the body and
 * attachment links as HTML in a WebView and offers a reply that opens MailPost addressed to the
 * author. fetch and show are the two hooks it overrides from DocDetailActivity.
 */
package cc.welnoro.deptoa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ViewSwitcher;

import cc.welnoro.deptoa.DeptAppContext;
import cc.welnoro.deptoa.bean.Mail;
import cc.welnoro.docexchange.ui.DocDetailActivity;
import cc.welnoro.moa.AppException;
import cc.welnoro.moa.R;

/**
 * 邮件详情：标题、发件人、时间、正文和附件链接（extra mail_id），回复发件人
 */
public class MailDetail extends DocDetailActivity<Mail> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_detail);
		// The layout is set first so that the ids passed to init belong to views that exist.
		init(R.id.mail_detail_back, R.id.mail_detail_refresh, R.id.mail_detail_head_progress);
	}

	@Override
	protected Mail fetch(boolean isRefresh) throws AppException {
		// A missing mail_id extra yields 0. isRefresh is passed on to getMail unchanged.
		return ((DeptAppContext) getApplication()).getMail(getIntent().getIntExtra("mail_id", 0), isRefresh);
	}

	@Override
	protected void show(final Mail mail) {
		ViewSwitcher vs = (ViewSwitcher) findViewById(R.id.mail_detail_viewswitcher);
		// The switcher moves to its second child only while still on the first, so showing again
		// after a refresh does not cycle back.
		if (vs.getDisplayedChild() == 0) {
			vs.showNext();
		}
		setText(R.id.mail_detail_title, mail.getTitle());
		setText(R.id.mail_detail_author, mail.getAuthor());
		setText(R.id.mail_detail_date, mail.getPubDate());
		// A null body becomes an empty string because the StringBuilder constructor throws on
		// null.
		StringBuilder html = new StringBuilder(mail.getBody() == null ? "" : mail.getBody());
		if (!mail.getRelatives().isEmpty()) {
			// Example: with one attachment, the HTML gains a rule, the attachment heading and one
			// paragraph linking to its url, labelled by its title.
			html.append("<hr/><p>附件：</p>");
			for (Mail.Relative r : mail.getRelatives()) {
				html.append("<p><a href=\"").append(r.url).append("\">").append(r.title).append("</a></p>");
			}
		}
		showContent(R.id.mail_detail_webview, html.toString());
		// The listener is set again on each show, so the reply uses the mail just shown.
		findViewById(R.id.mail_detail_reply).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 1 and the author as Email are the extras MailPost receives for a reply.
				startActivity(new Intent(MailDetail.this, MailPost.class).putExtra("Type", 1).putExtra("Email", mail.getAuthor()));
			}
		});
	}
}
