/*
 * Shows the page from the "Url" extra in a WebView under a header with a title, a back button and
 * a refresh button. initData shows the progress bar and loads the URL. The chrome client swaps the
 * progress bar back to the refresh button once progress reaches 100. A double tap, detected only
 * when isAllowFullScreen() allows, toggles the window's fullscreen flags and hides or shows the
 * header.
 */
package cc.welnoro.moa.ui;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.welnoro.moa.R;
import cc.welnoro.moa.common.UIHelper;

/**
 * 浏览器
 */
public class WebBrowser extends BaseActivity {
	private FrameLayout mHeader;
	private ImageView mBack;// 头部后退
	private TextView mTitle;// 头部标题
	private ImageView mRefresh;// 头部刷新按钮
	private ProgressBar mProgressbar;// 头部进度条

	private GestureDetector gd;// GestureDetector为双击全屏查看做准备

	private WebView mWebView;// 浏览器

	private String url;
	private String title;// 浏览器标题

	private final static int DATA_LOAD_ING = 1;// 数据加载中
	private final static int DATA_LOAD_COMPLETE = 2;// 数据加载完毕
	private final static int DATA_LOAD_FAIL = 3;// 数据加载失败

	private boolean isFullScreen;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webbrowser);
		initView();
		initData();
		regOnGestureEvent();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// Extras are read before the views are set up, so the title can be applied below; both are
		// null if the caller did not supply them.
		url = this.getIntent().getStringExtra("Url");
		title = this.getIntent().getStringExtra("Title");
		mHeader = (FrameLayout) findViewById(R.id.webbrowser_detail_header);
		mTitle = (TextView) findViewById(R.id.webbrowser_detail_head_title);
		mBack = (ImageView) findViewById(R.id.webbrowser_detail_back);
		mRefresh = (ImageView) findViewById(R.id.webbrowser_detail_refresh);
		mProgressbar = (ProgressBar) findViewById(R.id.webbrowser_detail_head_progress);

		mTitle.setText(title);
		mWebView = (WebView) findViewById(R.id.webbrowser_detail_webview);

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setAllowFileAccess(true);
		// File access stays on, but scripts in file URLs may not read other files or other
		// origins.
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Intermediate progress values leave the spinner visible; only 100 restores the
				// refresh button.
				if (progress == 100) {
					headButtonSwitch(DATA_LOAD_COMPLETE);
				}
			}
		});
		mRefresh.setOnClickListener(refreshClickListener);
		mBack.setOnClickListener(UIHelper.finish(this));
	}

	private void initData() {
		headButtonSwitch(DATA_LOAD_ING);
		mWebView.loadUrl(url);
	}

	private View.OnClickListener refreshClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Reloads the same url through initData, so the spinner shows again until the chrome
			// client reports 100.
			initData();
		}
	};

	/**
	 * 头部按钮展示
	 * 
	 * @param type
	 */
	private void headButtonSwitch(int type) {
		switch (type) {
			case DATA_LOAD_ING :
				mProgressbar.setVisibility(View.VISIBLE);
				mRefresh.setVisibility(View.GONE);
				break;
			case DATA_LOAD_COMPLETE :
				mProgressbar.setVisibility(View.GONE);
				mRefresh.setVisibility(View.VISIBLE);
				break;
			case DATA_LOAD_FAIL :
				mProgressbar.setVisibility(View.GONE);
				mRefresh.setVisibility(View.VISIBLE);
				break;
		}
	}

	private void regOnGestureEvent() {
		gd = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			public boolean onDoubleTap(MotionEvent e) {
				// isFullScreen starts false, so the first double tap enters fullscreen.
				isFullScreen = !isFullScreen;
				if (!isFullScreen) {
					WindowManager.LayoutParams params = getWindow().getAttributes();
					// Clears the fullscreen bit in the window params and removes
					// FLAG_LAYOUT_NO_LIMITS, so the window is laid out within the system bars
					// again before the header reappears.
					params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
					getWindow().setAttributes(params);
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
					mHeader.setVisibility(View.VISIBLE);
				} else {
					WindowManager.LayoutParams params = getWindow().getAttributes();
					params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
					getWindow().setAttributes(params);
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
					mHeader.setVisibility(View.GONE);
				}
				// Returning true marks the double tap as handled by the detector.
				return true;
			}
		});
	}

	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector only observes events; every event still reaches super, so the WebView keeps
		// its own scrolling and zoom.
		if (isAllowFullScreen()) {
			gd.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
}
