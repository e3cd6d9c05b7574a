/*
 * Detail screen for one outgoing document, built on DocDetailActivity. Whether the document is a
 * draft, taken from outdoc_type, decides which actions show: drafts get send and delete, and
 * others get urge and archive. Send, delete and archive post through Action, which returns
 * RESULT_OK and closes the screen on success, while urge opens another screen. For non-drafts the
 * page also lists each receiving department's handling state.
 */
package cc.welnoro.docexchange.ui;

import android.os.Bundle;
import android.view.View;

import cc.welnoro.docexchange.bean.DeptOAProcList;
import cc.welnoro.docexchange.bean.OpenDoc;
import cc.welnoro.docexchange.common.DocExchangeUIHelper;
import cc.welnoro.moa.AppException;
import cc.welnoro.moa.R;
import cc.welnoro.moa.bean.Result;
import cc.welnoro.moa.common.UIHelper;

/**
 * 发文详情：正文与受文单位办理情况；发送、归档、删除（草稿）、催收、查看 PDF 正文
 * （extras isDocExchangeAgent, outdoc_id, outdoc_type, position；发生变化后返回 RESULT_OK）
 */
public class OutDocDetail extends DocDetailActivity<OpenDoc> {

	private boolean agent;
	private int docId;
	private String docType;
	/**
	 * Written on the load thread in fetch and read in show on the UI thread after the handler has
	 * received the document; it is null for drafts.
	 */
	private DeptOAProcList procList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.outdoc_detail);
		agent = getIntent().getBooleanExtra("isDocExchangeAgent", false);
		docId = getIntent().getIntExtra("outdoc_id", 0);
		docType = getIntent().getStringExtra("outdoc_type");
		boolean draft = OpenDoc.DOCSTYPE_OUTDOCDRAFT.equals(docType);
		findViewById(R.id.outdoc_detail_send).setVisibility(draft ? View.VISIBLE : View.GONE);
		findViewById(R.id.outdoc_detail_del).setVisibility(draft ? View.VISIBLE : View.GONE);
		findViewById(R.id.outdoc_detail_urge).setVisibility(draft ? View.GONE : View.VISIBLE);
		findViewById(R.id.outdoc_detail_archive).setVisibility(draft ? View.GONE : View.VISIBLE);
		findViewById(R.id.outdoc_detail_send).setOnClickListener(new Action() {
			protected Result post() throws AppException {
				return appContext.sendDocs(agent, docId);
			}
		});
		findViewById(R.id.outdoc_detail_del).setOnClickListener(new Action() {
			protected Result post() throws AppException {
				// Unlike send and archive, delete does not pass the agent flag.
				return appContext.delDocs(docId);
			}
		});
		findViewById(R.id.outdoc_detail_archive).setOnClickListener(new Action() {
			protected Result post() throws AppException {
				return appContext.opendocArchive4Send(agent, docId);
			}
		});
		findViewById(R.id.outdoc_detail_urge).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DocExchangeUIHelper.showOutDocUrge(OutDocDetail.this, agent, docId, docType);
			}
		});
		findViewById(R.id.outdoc_detail_view).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (item != null) {
					UIHelper.showPDF(OutDocDetail.this, item.getPdfUrl(), agent);
				}
			}
		});
		// Called last so that the fields fetch depends on are already set.
		init(R.id.outdoc_detail_back, R.id.outdoc_detail_refresh, R.id.outdoc_detail_head_progress);
	}

	@Override
	protected OpenDoc fetch(boolean isRefresh) throws AppException {
		OpenDoc doc = appContext.getOpenDoc(agent, docId, isRefresh);
		// Drafts skip the department request. If that request throws, the whole load is reported
		// as an error even though the document itself was fetched.
		procList = OpenDoc.DOCSTYPE_OUTDOCDRAFT.equals(docType) ? null : appContext.getDeptOAProcList(docId);
		return doc;
	}

	@Override
	protected void show(OpenDoc doc) {
		setText(R.id.outdoc_detail_head_title, doc.getTitle());
		StringBuilder html = new StringBuilder("<h3>" + doc.getTitle() + "</h3><p>" + doc.getNo() + " " + doc.getAuthor() + " "
				+ doc.getPubDate() + "</p>" + (doc.getContent() == null ? "" : doc.getContent()));
		// The table is added only when there is at least one row; each row shows the department,
		// the status name and the processing date, with a null date shown blank.
		if (procList != null && !procList.getProcList().isEmpty()) {
			html.append("<h4>受文单位办理情况</h4><table>");
			for (DeptOAProcList.Proc p : procList.getProcList()) {
				html.append("<tr><td>").append(p.deptName).append("</td><td>").append(p.statusName).append("</td><td>")
						.append(p.procDate == null ? "" : p.procDate).append("</td></tr>");
			}
			html.append("</table>");
		}
		showContent(R.id.outdoc_detail_webview, html.toString());
	}
}
