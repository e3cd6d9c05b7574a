package cc.welnoro.deptoa.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cc.welnoro.deptoa.DeptAppContext;
import cc.welnoro.deptoa.bean.WorkBench;
import cc.welnoro.moa.AppException;
import cc.welnoro.moa.R;
import cc.welnoro.moa.common.UIHelper;
import cc.welnoro.moa.common.UrlsUtils;
import cc.welnoro.moa.ui.BaseActivity;

/**
 * 工作流详情（只读）：表单正文、办理记录和正文PDF
 */
public class WorkBenchDetail extends BaseActivity {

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
	/** 当前显示办理记录（否则显示表单正文） */
	private boolean showRecord = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workbench_detail);
		appContext = (DeptAppContext) getApplication();
		procDefID = getIntent().getStringExtra("ProcDefID");
		procInstID = getIntent().getStringExtra("ProcInstID");

		((ImageView) findViewById(R.id.workbench_detail_back)).setOnClickListener(UIHelper.finish(this));
		mProgressbar = (ProgressBar) findViewById(R.id.workbench_detail_head_progress);
		mRefresh = (ImageView) findViewById(R.id.workbench_detail_refresh);
		mViewSwitcher = (ViewSwitcher) findViewById(R.id.workbench_detail_viewswitcher);
		mWebView = (WebView) findViewById(R.id.workbench_detail_webview);
		mRecord = (RadioButton) findViewById(R.id.workbench_detail_footbar_record);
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
				mRecord.setText(showRecord ? R.string.workbench_detail_footbar_view : R.string.workbench_detail_footbar_record);
				show();
			}
		});
		findViewById(R.id.workbench_detail_footbar_down).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((RadioButton) v).setChecked(false);
				if (workbench != null)
					UIHelper.showPDF(v.getContext(), workbench.getPdfUrl(), false);
			}
		});

		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				mProgressbar.setVisibility(View.GONE);
				mRefresh.setVisibility(View.VISIBLE);
				if (msg.what == 1) {
					workbench = (WorkBench) msg.obj;
					((TextView) findViewById(R.id.workbench_detail_head_title)).setText(workbench.getTitle());
					mViewSwitcher.setDisplayedChild(1);
					show();
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(WorkBenchDetail.this, R.string.msg_load_is_null);
				} else {
					((AppException) msg.obj).makeToast(WorkBenchDetail.this);
				}
			}
		};
		loadData();
	}

	/** 显示表单正文或办理记录 */
	private void show() {
		String body = "<h3>" + nz(workbench.getTitle()) + "</h3><p>" + nz(workbench.getNumber())
				+ "　" + nz(workbench.getStatus()) + "</p>"
				+ (showRecord ? workbench.getWorkflowRemarkList() : workbench.getContent());
		mWebView.loadDataWithBaseURL(UrlsUtils.getBaseUrl(appContext), UIHelper.formatContent(this, body), "text/html", "utf-8", null);
	}

	private static String nz(String s) {
		return s == null ? "" : s;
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
}
