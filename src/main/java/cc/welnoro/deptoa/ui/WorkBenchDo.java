/*
 * Handling screen for a pending workflow: it always loads a fresh WorkBenchForm and shows it
 * through WorkflowDetailActivity. Its submit button hands the form and the workflow ids to
 * DeptUIHelper.showWorkBenchForm. When that next screen returns RESULT_OK for request 10, this
 * screen reports RESULT_OK to its own caller and closes.
 */
package cc.welnoro.deptoa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cc.welnoro.deptoa.bean.WorkBenchForm;
import cc.welnoro.deptoa.common.DeptUIHelper;
import cc.welnoro.moa.AppException;
import cc.welnoro.moa.R;

import java.util.HashMap;

/**
 * 办理待办：表单内容、办理记录和 PDF 正文；“提交”进入下一步选择（WorkBenchFormDetail，请求码 10），
 * 发送成功后返回 RESULT_OK（extras ProcDefID, ProcInstID）
 */
public class WorkBenchDo extends WorkflowDetailActivity<WorkBenchForm> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workbench_do);
		findViewById(R.id.workbench_do_footbar_submit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Taps while item is null do nothing.
				if (item != null) {
					HashMap<String, String> params = new HashMap<String, String>();
					// The ids go under WF_ prefixed keys, not the plain ProcDefID and ProcInstID
					// keys used by the API calls.
					params.put("WF_ProcDefID", procDefID);
					params.put("WF_ProcInstID", procInstID);
					DeptUIHelper.showWorkBenchForm(WorkBenchDo.this, item, params);
				}
			}
		});
		init(R.id.workbench_do_back, R.id.workbench_do_refresh, R.id.workbench_do_head_progress,
				R.id.workbench_do_viewswitcher, R.id.workbench_do_webview,
				R.id.workbench_do_footbar_record, R.id.workbench_do_footbar_down);
	}

	@Override
	protected WorkBenchForm fetch(boolean isRefresh) throws AppException {
		// always fresh: a cached form of an earlier step would offer that step's routes
		return dept().getWorkBenchDo(procDefID, procInstID, true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from request 10 is acted on; a cancel or any other request
		// leaves this screen open.
		if (requestCode == 10 && resultCode == RESULT_OK) {
			// RESULT_OK is forwarded so the screen that opened this one learns the form was sent
			// on.
			setResult(RESULT_OK);
			finish();
		}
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
