/*
 * Reading screen for a circulated workflow: it shows the WorkBenchForm through
 * WorkflowDetailActivity, and its submit button runs a read-complete request through
 * DeptAppContext. Unlike WorkBenchDo, it honours isRefresh when loading.
 */
package cc.welnoro.deptoa.ui;

import android.os.Bundle;

import cc.welnoro.deptoa.bean.WorkBenchForm;
import cc.welnoro.moa.AppException;
import cc.welnoro.moa.R;
import cc.welnoro.moa.bean.Result;

/**
 * 传阅件阅读：表单内容、办理记录和 PDF 正文；“阅毕”标记已阅，成功后返回 RESULT_OK
 * （extras ProcDefID, ProcInstID）
 */
public class WorkBenchDoCy extends WorkflowDetailActivity<WorkBenchForm> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workbench_docy);
		findViewById(R.id.workbench_docy_footbar_submit).setOnClickListener(new Action() {
			protected Result post() throws AppException {
				// post supplies the request the Action listener runs. dept() is passed both as the
				// receiver and as the context argument.
				return dept().doReadComplete(dept(), procDefID, procInstID);
			}
		});
		init(R.id.workbench_docy_back, R.id.workbench_docy_refresh, R.id.workbench_docy_head_progress,
				R.id.workbench_docy_viewswitcher, R.id.workbench_docy_webview,
				R.id.workbench_docy_footbar_record, R.id.workbench_docy_footbar_down);
	}

	@Override
	protected WorkBenchForm fetch(boolean isRefresh) throws AppException {
		// isRefresh is passed through to getWorkBenchDo.
		return dept().getWorkBenchDo(procDefID, procInstID, isRefresh);
	}

	/**
	 * These accessors give the base class the content, handling record and PDF address of the
	 * form.
	 */
	protected String content(WorkBenchForm f) {
		return f.getContent();
	}

	protected String remarks(WorkBenchForm f) {
		return f.getWorkflowRemarkList();
	}

	protected String pdfUrl(WorkBenchForm f) {
		return f.getPdfUrl();
	}
}
