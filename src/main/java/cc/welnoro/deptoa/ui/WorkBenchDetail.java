/*
 * Read-only workflow detail: it fetches a WorkBench through DeptAppContext and lets
 * WorkflowDetailActivity run the content view, the record toggle and the PDF button through the
 * three accessors below.
 */
package cc.welnoro.deptoa.ui;

import android.os.Bundle;

import cc.welnoro.deptoa.bean.WorkBench;
import cc.welnoro.moa.AppException;
import cc.welnoro.moa.R;

/**
 * 工作流详情（只读）：表单内容、办理记录和 PDF 正文（extras ProcDefID, ProcInstID）
 */
public class WorkBenchDetail extends WorkflowDetailActivity<WorkBench> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workbench_detail);
		// This init reads the ProcDefID and ProcInstID extras, so fetch has them.
		init(R.id.workbench_detail_back, R.id.workbench_detail_refresh, R.id.workbench_detail_head_progress,
				R.id.workbench_detail_viewswitcher, R.id.workbench_detail_webview,
				R.id.workbench_detail_footbar_record, R.id.workbench_detail_footbar_down);
	}

	@Override
	protected WorkBench fetch(boolean isRefresh) throws AppException {
		// isRefresh is passed through, unlike WorkBenchDo, which always asks for a fresh form.
		return dept().getWorkBenchDetail(procDefID, procInstID, isRefresh);
	}

	@Override
	protected void show(WorkBench workbench) {
		setText(R.id.workbench_detail_head_title, workbench.getTitle());
		// The base show switches the view, clears the record toggle and loads the form content.
		super.show(workbench);
	}

	/**
	 * content, remarks and pdfUrl supply what the base class shows for the content, the handling
	 * record and the PDF button.
	 */
	protected String content(WorkBench w) {
		return w.getContent();
	}

	protected String remarks(WorkBench w) {
		return w.getWorkflowRemarkList();
	}

	protected String pdfUrl(WorkBench w) {
		return w.getPdfUrl();
	}
}
