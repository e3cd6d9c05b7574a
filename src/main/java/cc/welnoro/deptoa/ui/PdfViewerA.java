/*
 * Opens the PDF named by the "fileName" intent extra with MuPDF and pages through it in a
 * ReaderView. A seek bar and a "page/total" label stay in step with the reader. The isEditValid
 * flag marks seek-bar changes made by code, so that onViewChanged can move the bar without the
 * bar's listener moving the reader again. A double tap toggles fullscreen and hides or shows the
 * action bar, and the menu offers back navigation and sharing the file. The activity registers
 * with AppManager and finishes through it on both the failure path and the home button.
 */
package cc.welnoro.deptoa.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import cc.welnoro.moa.AppManager;
import cc.welnoro.moa.R;

import com.artifex.mupdf.MuPDFCore;
import com.artifex.mupdf.MuPDFPageAdapter;
import com.artifex.mupdf.ReaderView;

import java.io.File;

/**
 * 查看PDF文件（基于MuPDF）
 */
public class PdfViewerA extends Activity {
	MuPDFPageAdapter adapter;
	MuPDFCore core;
	ReaderView mListView;
	private TextView tv_pdf_page_info;// 文章页码和总页码提示
	private int pageCount = 0;// 获取总页码
	String path;// 文章路径
	
	private SeekBar seekBar;
	private GestureDetector gd;// 成员变量

	@Override
	@TargetApi(11)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.line_pdf_activity);

		ActionBar actionBar = this.getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		actionBar.setBackgroundDrawable(this.getBaseContext().getResources()
				.getDrawable(R.drawable.MessageActionBar));

		seekBar = (SeekBar) findViewById(R.id.SeekBar01);

		actionBar.setTitle("查看PDF");
		// add the activity to option stack
		AppManager.getAppManager().addActivity(this);

		path = this.getIntent().getStringExtra("fileName");

		core = null;
		try {
			// Any exception while opening ends the screen and returns before any page views or
			// listeners are set up.
			core = new MuPDFCore(this, path);
		} catch (Exception e1) {
			e1.printStackTrace();
			AppManager.getAppManager().finishActivity(this);
			finish();
			return;
		}
		// MuPDFCore opened the file, so core is not null here.
		pageCount = core.countPages();
		mListView = (ReaderView) findViewById(R.id.listview);
		adapter = new MuPDFPageAdapter(this, core);

		mListView.setAdapter(adapter);
		
		tv_pdf_page_info = (TextView) findViewById(R.id.pdf_page_info);
		tv_pdf_page_info.setText("1/" + pageCount);// 设置文章初始页码和总页码
		// Progress runs from 0 to pageCount-1, matching zero-based page indexes: a 10-page file
		// gives 0 to 9, which the label shows as 1/10 to 10/10.
		seekBar.setMax(pageCount - 1);

		// 滑动过程中实时调整底部页面的页数显示
		mListView.setOnViewChangedListener(new ReaderView.OnViewChangedListener() {
			@Override
			public void onViewChanged(View v, int position) {
				// position is zero-based, so one is added to match the seek-bar label for the
				// same page.
				tv_pdf_page_info.setText((position + 1) + "/" + pageCount);
				// The flag is raised around setProgress so the change listener it triggers treats
				// this as a code-driven change and does not move the reader again.
				isEditValid = true;//SeekBar在编程的时候isEditValid都设置为true.
				seekBar.setProgress(position);
				isEditValid=false;
			}

		});

		// 当seekbar的进度发生改变时触发该监听，(包括进度由用户改变和编程控制的改变。)
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				int currIndex = seekBar.getProgress();
				// 是用户拖动的时候显示正确页码
				if (isEditValid == false)
					mListView.setDisplayedViewIndex(currIndex);
					isEditValid = false;
				// The label is refreshed for both user and code-driven changes, adding one to the
				// zero-based progress.
				tv_pdf_page_info.setText((currIndex + 1) + "/" + pageCount);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		regOnDoubleEvent();
	}

	// 设置菜单的layout
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// 加载menu文件到布局
		getMenuInflater().inflate(R.menu.option_menu, menu);
		return true;
	}

	private boolean isFullScreen = false;// 记录是否全屏
	private boolean isFirst = false;
	/**
	 * Declared here, but read and written by the listeners set up in onCreate.
	 */
	private boolean isEditValid = false;//SeekBar进度是否正由程序设置

	private void regOnDoubleEvent() {
		gd = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					@SuppressLint("NewApi")
					public boolean onDoubleTap(MotionEvent e) {
						// Entering fullscreen sets FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS and
						// hides the action bar; leaving clears both flags and shows it again.
						isFullScreen = !isFullScreen;
						if (!isFullScreen) {
							WindowManager.LayoutParams params = getWindow().getAttributes();
							// ANDing with the complement clears only the fullscreen bit and leaves
							// the other window flags as they were.
							params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN); 
							getWindow().setAttributes(params);
							getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
							getActionBar().show();
						} else {
							WindowManager.LayoutParams params = getWindow().getAttributes();
							params.flags |= (WindowManager.LayoutParams.FLAG_FULLSCREEN);
							getWindow().setAttributes(params);
							getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
							getActionBar().hide();
						}
						// Returning true marks the double tap as handled by the detector.
						return true;
					}
				});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rtn = true;
		if (item.getItemId() == android.R.id.home) {// 返回按钮
			AppManager.getAppManager().finishActivity(this);
			finish();
		} else if (item.getItemId() == R.id.menu_sharing) {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("application/pdf");
			share.putExtra(Intent.EXTRA_SUBJECT, "分享");
			share.putExtra(Intent.EXTRA_TEXT, "有一个文件发你看下...");
			// The stream is a file Uri built from the same path that was opened, and the chooser
			// is titled with the activity title.
			share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			startActivity(Intent.createChooser(share, getTitle()));
		} else {
			// Menu items not handled here return false so that other handlers can process them.
			rtn = false;
		}
		return rtn;
	}

	@Override
	protected void onDestroy() {
		// core stays null if opening failed, so MuPDF resources are released only when a document
		// was actually opened.
		if (core != null)
			core.onDestroy();
		super.onDestroy();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 双击手势检测
		gd.onTouchEvent(ev);
		// The detector sees every touch first, but its result is ignored, so the reader and seek
		// bar still receive all events.
		return super.dispatchTouchEvent(ev);
	}
}
