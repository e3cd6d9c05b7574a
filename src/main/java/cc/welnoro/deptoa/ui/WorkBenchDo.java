package cc.welnoro.deptoa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ViewSwitcher;

import cc.welnoro.deptoa.DeptAppContext;
import cc.welnoro.deptoa.bean.WorkBenchForm;
import cc.welnoro.deptoa.common.DeptUIHelper;
import cc.welnoro.moa.AppException;
import cc.welnoro.moa.R;
import cc.welnoro.moa.common.UIHelper;
import cc.welnoro.moa.common.UrlsUtils;
import cc.welnoro.moa.ui.BaseActivity;

import java.util.HashMap;

/**
 * 办理待办事项：显示表单正文、办理记录和正文PDF，“办理”进入后继环节选择（WorkBenchFormDetail），
 * 提交成功后以 RESULT_OK 返回待办列表
 */
public class WorkBenchDo extends BaseActivity {

	private DeptAppContext appContext;
	private String procDefID;
	private String procInstID;
	private WorkBenchForm workbenchForm;

	private ProgressBar mProgressbar;
	private ImageView mRefresh;
	private ViewSwitcher mViewSwitcher;
	private WebView mWebView;
	private RadioButton mRecord;
	private Handler mHandler;
	private boolean showRecord = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workbench_do);
		appContext = (DeptAppContext) getApplication();
		procDefID = getIntent().getStringExtra("ProcDefID");
		procInstID = getIntent().getStringExtra("ProcInstID");

		((ImageView) findViewById(R.id.workbench_do_back)).setOnClickListener(UIHelper.finish(this));
		mProgressbar = (ProgressBar) findViewById(R.id.workbench_do_head_progress);
		mRefresh = (ImageView) findViewById(R.id.workbench_do_refresh);
		mViewSwitcher = (ViewSwitcher) findViewById(R.id.workbench_do_viewswitcher);
		mWebView = (WebView) findViewById(R.id.workbench_do_webview);
		mRecord = (RadioButton) findViewById(R.id.workbench_do_footbar_record);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);

		mRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadData();
			}
		});
		mRecord.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mRecord.setChecked(false);
				showRecord = !showRecord;
				mRecord.setText(showRecord ? R.string.workbench_do_footbar_view : R.string.workbench_do_footbar_record);
				show();
			}
		});
		findViewById(R.id.workbench_do_footbar_down).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((RadioButton) v).setChecked(false);
				if (workbenchForm != null)
					UIHelper.showPDF(v.getContext(), workbenchForm.getPdfUrl(), false);
			}
		});
		findViewById(R.id.workbench_do_footbar_submit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((RadioButton) v).setChecked(false);
				if (workbenchForm == null)
					return;
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("WF_ProcDefID", procDefID);
				params.put("WF_ProcInstID", procInstID);
				params.put("WF_WorkBenchID", String.valueOf(workbenchForm.getId()));
				DeptUIHelper.showWorkBenchForm(WorkBenchDo.this, workbenchForm, params);
			}
		});

		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				mProgressbar.setVisibility(View.GONE);
				mRefresh.setVisibility(View.VISIBLE);
				if (msg.what == 1) {
					workbenchForm = (WorkBenchForm) msg.obj;
					mViewSwitcher.setDisplayedChild(1);
					show();
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(WorkBenchDo.this, R.string.msg_load_is_null);
				} else {
					((AppException) msg.obj).makeToast(WorkBenchDo.this);
				}
			}
		};
		loadData();
	}

	private void show() {
		String body = showRecord ? workbenchForm.getWorkflowRemarkList() : workbenchForm.getContent();
		mWebView.loadDataWithBaseURL(UrlsUtils.getBaseUrl(appContext), UIHelper.formatContent(this, body), "text/html", "utf-8", null);
	}

	private void loadData() {
		mProgressbar.setVisibility(View.VISIBLE);
		mRefresh.setVisibility(View.GONE);
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					WorkBenchForm form = appContext.getWorkBenchDo(procDefID, procInstID, true);
					msg.what = form != null ? 1 : 0;
					msg.obj = form;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 提交成功：返回列表并刷新
		if (requestCode == 10 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
