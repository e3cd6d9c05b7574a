package cc.welnoro.deptoa.ui;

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
import cc.welnoro.deptoa.bean.WorkBench;
import cc.welnoro.moa.AppException;
import cc.welnoro.moa.R;
import cc.welnoro.moa.bean.Result;
import cc.welnoro.moa.common.UIHelper;
import cc.welnoro.moa.common.UrlsUtils;
import cc.welnoro.moa.ui.BaseActivity;

/**
 * 传阅文件：阅读正文和办理记录，“已阅”后以 RESULT_OK 返回待办列表
 */
public class WorkBenchDoCy extends BaseActivity {

	private DeptAppContext appContext;
	private String procDefID;
	private String procInstID;
	private WorkBench workbench;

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
		setContentView(R.layout.workbench_docy);
		appContext = (DeptAppContext) getApplication();
		procDefID = getIntent().getStringExtra("ProcDefID");
		procInstID = getIntent().getStringExtra("ProcInstID");

		((ImageView) findViewById(R.id.workbench_docy_back)).setOnClickListener(UIHelper.finish(this));
		mProgressbar = (ProgressBar) findViewById(R.id.workbench_docy_head_progress);
		mRefresh = (ImageView) findViewById(R.id.workbench_docy_refresh);
		mViewSwitcher = (ViewSwitcher) findViewById(R.id.workbench_docy_viewswitcher);
		mWebView = (WebView) findViewById(R.id.workbench_docy_webview);
		mRecord = (RadioButton) findViewById(R.id.workbench_docy_footbar_record);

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
		findViewById(R.id.workbench_docy_footbar_down).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((RadioButton) v).setChecked(false);
				if (workbench != null)
					UIHelper.showPDF(v.getContext(), workbench.getPdfUrl(), false);
			}
		});
		findViewById(R.id.workbench_docy_footbar_submit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((RadioButton) v).setChecked(false);
				readComplete();
			}
		});

		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				mProgressbar.setVisibility(View.GONE);
				mRefresh.setVisibility(View.VISIBLE);
				if (msg.what == 1) {
					workbench = (WorkBench) msg.obj;
					mViewSwitcher.setDisplayedChild(1);
					show();
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(WorkBenchDoCy.this, R.string.msg_load_is_null);
				} else {
					((AppException) msg.obj).makeToast(WorkBenchDoCy.this);
				}
			}
		};
		loadData();
	}

	private void show() {
		String body = showRecord ? workbench.getWorkflowRemarkList() : workbench.getContent();
		mWebView.loadDataWithBaseURL(UrlsUtils.getBaseUrl(appContext), UIHelper.formatContent(this, body), "text/html", "utf-8", null);
	}

	private void loadData() {
		mProgressbar.setVisibility(View.VISIBLE);
		mRefresh.setVisibility(View.GONE);
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					WorkBench wb = appContext.getWorkBenchDetail(procDefID, procInstID, true);
					msg.what = wb != null && wb.getProcInstID() != null ? 1 : 0;
					msg.obj = wb;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/** 已阅：完成传阅任务 */
	private void readComplete() {
		mProgressbar.setVisibility(View.VISIBLE);
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				mProgressbar.setVisibility(View.GONE);
				if (msg.what == 1) {
					Result res = (Result) msg.obj;
					UIHelper.ToastMessage(WorkBenchDoCy.this, res.getMessage());
					if (res.OK()) {
						setResult(RESULT_OK);
						finish();
					}
				} else {
					((AppException) msg.obj).makeToast(WorkBenchDoCy.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					msg.obj = appContext.doReadComplete(appContext, procDefID, procInstID);
					msg.what = 1;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
