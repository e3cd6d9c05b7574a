package cc.welnoro.deptoa.ui;

import android.view.View;
import android.widget.ViewSwitcher;

import cc.welnoro.deptoa.DeptAppContext;
import cc.welnoro.docexchange.ui.DocDetailActivity;
import cc.welnoro.moa.common.UIHelper;

/**
 * The workflow screens (detail, handle, circulated reading): the form content in a WebView, the
 * handling record (办理记录) shown in its place on demand, and the PDF text opened from the footer.
 */
abstract class WorkflowDetailActivity<T> extends DocDetailActivity<T> {

	protected String procDefID, procInstID;
	private int switcher, webView;
	private boolean showingRecord;

	/** Reads the extras, wires the footer's record and PDF buttons, and loads the workflow. */
	protected void init(int back, int refresh, int headProgress, int switcher, int webView, int record, int down) {
		procDefID = getIntent().getStringExtra("ProcDefID");
		procInstID = getIntent().getStringExtra("ProcInstID");
		this.switcher = switcher;
		this.webView = webView;
		findViewById(record).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (item != null) {
					showingRecord = !showingRecord;
					showContent(WorkflowDetailActivity.this.webView, showingRecord ? remarks(item) : content(item));
				}
			}
		});
		findViewById(down).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (item != null) {
					UIHelper.showPDF(WorkflowDetailActivity.this, pdfUrl(item), false);
				}
			}
		});
		init(back, refresh, headProgress);
	}

	protected DeptAppContext dept() {
		return (DeptAppContext) getApplication();
	}

	protected abstract String content(T item);

	protected abstract String remarks(T item);

	protected abstract String pdfUrl(T item);

	@Override
	protected void show(T item) {
		ViewSwitcher vs = (ViewSwitcher) findViewById(switcher);
		if (vs.getDisplayedChild() == 0) {
			vs.showNext();
		}
		showingRecord = false;
		showContent(webView, content(item));
	}
}
