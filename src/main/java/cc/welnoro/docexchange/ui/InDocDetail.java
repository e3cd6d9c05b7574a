/*
 * Detail screen for one incoming document, built on DocDetailActivity. The intent extras set the
 * agent flag and the document id before init starts the first load, and they decide whether the
 * sign button shows. Signing posts through an Action, which on success returns RESULT_OK and
 * closes the screen. The PDF button does nothing until a document has been loaded.
 */
package cc.welnoro.docexchange.ui;

import android.os.Bundle;
import android.view.View;

import cc.welnoro.docexchange.bean.OpenDoc;
import cc.welnoro.moa.AppException;
import cc.welnoro.moa.R;
import cc.welnoro.moa.bean.Result;
import cc.welnoro.moa.common.UIHelper;

/**
 * 收文详情：正文，签收（待签收的公文），查看 PDF 正文
 * （extras isDocExchangeAgent, indoc_id, indoc_type, position；签收后返回 RESULT_OK）
 */
public class InDocDetail extends DocDetailActivity<OpenDoc> {

	private boolean agent;
	private int docId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.indoc_detail);
		agent = getIntent().getBooleanExtra("isDocExchangeAgent", false);
		docId = getIntent().getIntExtra("indoc_id", 0);
		View sign = findViewById(R.id.indoc_detail_sign);
		// Only documents whose indoc_type equals DOCSTYPE_INDOCTODO can be signed; any other or
		// missing type hides the button.
		sign.setVisibility(OpenDoc.DOCSTYPE_INDOCTODO.equals(getIntent().getStringExtra("indoc_type")) ? View.VISIBLE : View.GONE);
		sign.setOnClickListener(new Action() {
			protected Result post() throws AppException {
				return appContext.recivedOpenDoc(agent, docId);
			}
		});
		findViewById(R.id.indoc_detail_view).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (item != null) {
					UIHelper.showPDF(InDocDetail.this, item.getPdfUrl(), agent);
				}
			}
		});
		// Must run last, because init calls load, whose worker thread reads agent and docId in
		// fetch.
		init(R.id.indoc_detail_back, R.id.indoc_detail_refresh, R.id.indoc_detail_head_progress);
	}

	@Override
	protected OpenDoc fetch(boolean isRefresh) throws AppException {
		return appContext.getOpenDoc(agent, docId, isRefresh);
	}

	@Override
	protected void show(OpenDoc doc) {
		setText(R.id.indoc_detail_head_title, doc.getTitle());
		showContent(R.id.indoc_detail_webview, "<h3>" + doc.getTitle() + "</h3><p>" + doc.getNo() + " " + doc.getAuthor() + " "
				+ doc.getPubDate() + "</p>" + (doc.getContent() == null ? "" : doc.getContent()));
	}
}
