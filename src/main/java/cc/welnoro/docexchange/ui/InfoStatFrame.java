/*
 * Shows two statistics lists, "cyqk" and "jfpm", behind a pair of tab buttons, and loads each one
 * from the application context on a background thread. onCreate builds the views and adapters. The
 * no-argument initData then creates the main-thread Handler before it starts the first load, so
 * the worker's message has a handler to reach. Each load posts a Message: arg1 names the target
 * list and what gives success, empty or error, and the handler refills that list's data and
 * notifies its adapter. curInfoStatCatalog is shared by the tab buttons and the refresh button, so
 * refresh reloads whichever tab is selected.
 */
package cc.welnoro.docexchange.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import cc.welnoro.docexchange.DocExchangeAppContext;
import cc.welnoro.docexchange.adapter.ListViewInfoStatCyAdapter;
import cc.welnoro.docexchange.adapter.ListViewInfoStatPmAdapter;
import cc.welnoro.docexchange.bean.InfoStat;
import cc.welnoro.docexchange.bean.InfoStatList;
import cc.welnoro.moa.AppException;
import cc.welnoro.moa.R;
import cc.welnoro.moa.common.UIHelper;
import cc.welnoro.moa.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class InfoStatFrame extends BaseActivity {
	
	/**
	 * Values passed to headButtonSwitch to pick the header state; they are separate from the
	 * Message.what codes the worker thread sends.
	 */
	private static final int DATA_LOAD_ING = 0x001;
	private static final int DATA_LOAD_COMPLETE = 0x002;
	private static final int DATA_LOAD_FAIL = 0x003;
	
	private ImageView wbHeadHome;
	private ImageView mRefresh;
	private ProgressBar mProgressbar;
	private LinearLayout mContent;
	private Button framebtn_InfoStat_cyqk;
	private Button framebtn_InfoStat_jfpm;
	
	private ListView lvInfoStatCy;
	private ListViewInfoStatCyAdapter lvInfoStatCyAdapter;
	/**
	 * The adapter is built over this list instance, and the handler clears and refills it in place
	 * rather than assigning a new list.
	 */
	private List<InfoStat> lvInfoStatCyData = new ArrayList<InfoStat>();
	
	private LinearLayout pmLinearLayout;
	private ListView lvInfoStatPm;
	private ListViewInfoStatPmAdapter lvInfoStatPmAdapter;
	private List<InfoStat> lvInfoStatPmData = new ArrayList<InfoStat>();
	
	/**
	 * Starts as "cyqk" to match the tab that initView disables first; the tab listeners change it
	 * and the refresh listener reads it.
	 */
	private String curInfoStatCatalog = "cyqk";
	
	private Handler mHandler;
	private DocExchangeAppContext appContext;
	private InfoStatList infoStatList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_infostat);
		appContext = (DocExchangeAppContext)getApplication();
		
		// Only a warning is shown; the view setup and first load still run when offline.
		if(!appContext.isNetworkConnected())
			UIHelper.ToastMessage(this, R.string.network_not_connected);
		
		initView();
		initData();
	}
	
	private void initView() {
		wbHeadHome = (ImageView)findViewById(R.id.infostat_head_home);
		mProgressbar = (ProgressBar)findViewById(R.id.infostat_head_progress);
		mRefresh = (ImageView)findViewById(R.id.infostat_refresh);
		mContent = (LinearLayout)findViewById(R.id.infostat_content);
		framebtn_InfoStat_cyqk = (Button)findViewById(R.id.frame_btn_infostat_cyqk);
		framebtn_InfoStat_jfpm = (Button)findViewById(R.id.frame_btn_infostat_jfpm);
		lvInfoStatCy = (ListView)findViewById(R.id.infostat_listview_cygk);		//参与情况
		pmLinearLayout = (LinearLayout)findViewById(R.id.infostat_jfpm);
		lvInfoStatPm = (ListView)findViewById(R.id.infostat_listview_jfpm);		//积分排名
		
		// A disabled button marks the selected tab; after each click, frameInfoStatBtnClick leaves
		// exactly one of the two buttons disabled.
		framebtn_InfoStat_cyqk.setEnabled(false);
		
		lvInfoStatCyAdapter = new ListViewInfoStatCyAdapter(this, lvInfoStatCyData, R.layout.infostatcy_listitem);
		lvInfoStatPmAdapter = new ListViewInfoStatPmAdapter(this, lvInfoStatPmData, R.layout.infostatpm_listitem);
		
		lvInfoStatCy.setAdapter(lvInfoStatCyAdapter);
		lvInfoStatPm.setAdapter(lvInfoStatPmAdapter);
		
		wbHeadHome.setOnClickListener(UIHelper.finish(this));
		mRefresh.setOnClickListener(refreshClickListener);
		framebtn_InfoStat_cyqk.setOnClickListener(frameInfoStatBtnClick(framebtn_InfoStat_cyqk, "cyqk"));
		framebtn_InfoStat_jfpm.setOnClickListener(frameInfoStatBtnClick(framebtn_InfoStat_jfpm, "jfpm"));

	}
	
	private void initData() {
		// Created on the main thread, so handleMessage runs there and may touch views. what 1
		// means data loaded, 0x000 means the call returned null, and -1 carries an AppException.
		// arg1 1 refills the "cyqk" list, 2 refills the "jfpm" list, and any other value only
		// restores the header.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.what == 1){
					headButtonSwitch(DATA_LOAD_COMPLETE);
					if(msg.arg1 == 1){
						lvInfoStatCyData.clear();
						lvInfoStatCyData.addAll(((InfoStatList)msg.obj).getInfoStatlist());
						lvInfoStatCyAdapter.notifyDataSetChanged();
					} else if(msg.arg1 == 2){
						lvInfoStatPmData.clear();
						lvInfoStatPmData.addAll(((InfoStatList)msg.obj).getInfoStatlist());
						lvInfoStatPmAdapter.notifyDataSetChanged();
					}
				} else if(msg.what == 0x000){
					headButtonSwitch(DATA_LOAD_FAIL);
					UIHelper.ToastMessage(InfoStatFrame.this, R.string.msg_load_is_null);
				} else if(msg.what == -1 && msg.obj != null){
					headButtonSwitch(DATA_LOAD_FAIL);
					((AppException)msg.obj).makeToast(InfoStatFrame.this);
				}
			}
		};
		// Must run after mHandler is assigned, because the worker thread sends its result to that
		// handler.
		this.initData(curInfoStatCatalog, false);
	}
	
	/**
	 * Shows the progress state, then fetches off the main thread. isRefresh is true from the
	 * refresh button and false on first load and on tab switch. Example: catalog "jfpm" gives arg1
	 * 2, and an unknown catalog gives 0.
	 */
	private void initData(final String catalog, final boolean isRefresh) {
		headButtonSwitch(DATA_LOAD_ING);
		new Thread(){
			public void run() {
				Message msg = new Message();
				msg.arg1 = "cyqk".equals(catalog) ? 1 : ("jfpm".equals(catalog) ? 2 : 0);
				try {
					infoStatList = appContext.getInfoStatList(catalog, isRefresh);
					// A null result is sent as 0x000 rather than 1, so the handler shows the
					// empty-load toast instead of casting null to a list.
					msg.what = (infoStatList!=null) ? 1 : 0x000;
					msg.obj = infoStatList;		
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Loading hides content and refresh and shows progress; complete shows content and refresh;
	 * fail hides content but keeps refresh visible so the user can retry. Any other code changes
	 * nothing.
	 */
	private void headButtonSwitch(int what) {
		switch (what) {
		case DATA_LOAD_ING :
			mContent.setVisibility(View.GONE);
			mProgressbar.setVisibility(View.VISIBLE);
			mRefresh.setVisibility(View.GONE);
			break;
		case DATA_LOAD_COMPLETE :
			mContent.setVisibility(View.VISIBLE);
			mProgressbar.setVisibility(View.GONE);
			mRefresh.setVisibility(View.VISIBLE);
			break;
		case DATA_LOAD_FAIL :
			mContent.setVisibility(View.GONE);
			mProgressbar.setVisibility(View.GONE);
			mRefresh.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	private View.OnClickListener refreshClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			initData(curInfoStatCatalog, true);
		}
	};
	
    /**
     * Builds one listener per tab, and btn tells which tab it belongs to. Example: clicking "jfpm"
     * sets the catalog, re-enables the "cyqk" button, disables "jfpm", hides the cy list, shows
     * the pm layout, then loads without refresh.
     */
    private View.OnClickListener frameInfoStatBtnClick(final Button btn, final String catalog) {
    	return new View.OnClickListener() {
			public void onClick(View v) {
				curInfoStatCatalog = catalog;
				// Each of the two checks handles its own button, so the clicked button ends
				// disabled and the other ends enabled.
				if(btn == framebtn_InfoStat_cyqk){
					framebtn_InfoStat_cyqk.setEnabled(false);
					lvInfoStatCy.setVisibility(View.VISIBLE);
					pmLinearLayout.setVisibility(View.GONE);
				}else{
					framebtn_InfoStat_cyqk.setEnabled(true);
				}
				if(btn == framebtn_InfoStat_jfpm){
					framebtn_InfoStat_jfpm.setEnabled(false);
					lvInfoStatCy.setVisibility(View.GONE);
					pmLinearLayout.setVisibility(View.VISIBLE);
				}else{
					framebtn_InfoStat_jfpm.setEnabled(true);
				}
				initData(curInfoStatCatalog, false);
			}
		};
    }

}
