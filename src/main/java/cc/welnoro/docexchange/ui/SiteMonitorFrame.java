/*
 * Shows a site-monitoring screen with two lists switched by a pair of tab buttons, one of them
 * filled at startup from a fixed in-memory set of rows. onCreate sets the layout, shows a toast
 * when no network is reported, then runs initView to look up views and attach listeners, then
 * initData to bind rows. The refresh icon moves the header through loading, complete and failed
 * states via headButtonSwitch. A background thread reports its outcome to a Handler that runs on
 * the UI thread, and that Handler picks the next state.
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
import android.widget.SimpleAdapter;

import cc.welnoro.docexchange.DocExchangeAppContext;
import cc.welnoro.moa.R;
import cc.welnoro.moa.common.UIHelper;
import cc.welnoro.moa.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class SiteMonitorFrame extends BaseActivity {

	private DocExchangeAppContext appContext;

	private ListView lvSiteMonitorTz;
	private ListView lvSiteMonitorPm;
	private Button framebtn_SiteMonitor_tz;
	private Button framebtn_SiteMonitor_pm;

	private ImageView mHeadHome;
	private ProgressBar mProgressbar;
	private ImageView mRefresh;
	private LinearLayout mContent;
	
	/**
	 * Header states passed to headButtonSwitch; the refresh Handler maps its own message codes 1
	 * and 0 onto the complete and fail states.
	 */
	private final static int DATA_LOAD_ING = 1;
	private final static int DATA_LOAD_COMPLETE = 2;
	private final static int DATA_LOAD_FAIL = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.frame_sitemonitor);

		appContext = (DocExchangeAppContext) getApplication();
		// Only a toast warning; the screen still builds and binds its rows without a connection.
		if (!appContext.isNetworkConnected())
			UIHelper.ToastMessage(this, R.string.network_not_connected);

		// initView must run before initData, because initData sets the adapter on lvSiteMonitorPm,
		// which stays null until findViewById assigns it.
		initView();
		initData();
	}

	private void initView() {
		mHeadHome = (ImageView) findViewById(R.id.sitemonitor_head_home);
		mProgressbar = (ProgressBar) findViewById(R.id.sitemonitor_head_progress);
		mRefresh = (ImageView) findViewById(R.id.sitemonitor_refresh);
		mContent = (LinearLayout) findViewById(R.id.sitemonitor_content);
		framebtn_SiteMonitor_tz = (Button) findViewById(R.id.frame_btn_sitemonitor_tz);
		framebtn_SiteMonitor_pm = (Button) findViewById(R.id.frame_btn_sitemonitor_pm);

		lvSiteMonitorTz = (ListView) findViewById(R.id.sitemonitor_listview_tz);
		lvSiteMonitorPm = (ListView) findViewById(R.id.sitemonitor_listview_pm);

		mHeadHome.setOnClickListener(UIHelper.finish(this));
		mRefresh.setOnClickListener(refreshClickListener);
		
		// The pm list is the one initData fills, so its button starts disabled to mark it as the
		// selected tab; clicking tz reverses this.
		framebtn_SiteMonitor_pm.setEnabled(false);

		// Both buttons share one listener factory; the captured Button tells the listener which
		// tab was pressed.
		framebtn_SiteMonitor_tz.setOnClickListener(frameSiteMonitorBtnClick(framebtn_SiteMonitor_tz));
		framebtn_SiteMonitor_pm.setOnClickListener(frameSiteMonitorBtnClick(framebtn_SiteMonitor_pm));
	}
	
	private void initData(){
		// 生成动态数组，并且转入数据
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		
		map.put("Site", "市教育局");
		map.put("Score1", "可用性:15.00");
		map.put("Score2", "健康性:19.04");
		map.put("Score3", "访问统计:14.82");
		map.put("Score4", "更新状况:38.50");
		map.put("Score5", "综合得分:87.35");
		listItem.add(map);
		// A fresh map is needed for every row; reusing the previous one would overwrite rows
		// already added, since the list holds references to the maps.
		map = new HashMap<String, Object>();
		map.put("Site", "市公共资源交易管委办");
		map.put("Score1", "可用性:14.44");
		map.put("Score2", "健康性:8.31");
		map.put("Score3", "访问统计:10.02");
		map.put("Score4", "更新状况:50.00");
		map.put("Score5", "综合得分:82.77");
		listItem.add(map);
		map = new HashMap<String, Object>();
		map.put("Site", "市发改局（粮食局）");
		map.put("Score1", "可用性:15.00");
		map.put("Score2", "健康性:20.00");
		map.put("Score3", "访问统计:1.90");
		map.put("Score4", "更新状况:40.00");
		map.put("Score5", "综合得分:76.90");
		listItem.add(map);
		map = new HashMap<String, Object>();
		map.put("Site", "市环保局");
		map.put("Score1", "可用性:9.11");
		map.put("Score2", "健康性:17.32");
		map.put("Score3", "访问统计:2.51");
		map.put("Score4", "更新状况:47.00");
		map.put("Score5", "综合得分:75.95");
		listItem.add(map);
		map = new HashMap<String, Object>();
		map.put("Site", "市海洋渔业局");
		map.put("Score1", "可用性:10.52");
		map.put("Score2", "健康性:15.33");
		map.put("Score3", "访问统计:7.63");
		map.put("Score4", "更新状况:39.00");
		map.put("Score5", "综合得分:72.48");
		listItem.add(map);
		map = new HashMap<String, Object>();
		map.put("Site", "市机关事务局");
		map.put("Score1", "可用性:15.00");
		map.put("Score2", "健康性:20.00");
		map.put("Score3", "访问统计:0.90");
		map.put("Score4", "更新状况:33.00");
		map.put("Score5", "综合得分:68.90");
		listItem.add(map);
		map = new HashMap<String, Object>();
		map.put("Site", "市风景旅游局");
		map.put("Score1", "可用性:15.00");
		map.put("Score2", "健康性:9.50");
		map.put("Score3", "访问统计:4.36");
		map.put("Score4", "更新状况:40.00");
		map.put("Score5", "综合得分:68.86");
		listItem.add(map);
		map = new HashMap<String, Object>();
		map.put("Site", "市市政园林局");
		map.put("Score1", "可用性:5.78");
		map.put("Score2", "健康性:10.31");
		map.put("Score3", "访问统计:5.05");
		map.put("Score4", "更新状况:39.00");
		map.put("Score5", "综合得分:60.15");
		listItem.add(map);
		map = new HashMap<String, Object>();
		map.put("Site", "市审计局");
		map.put("Score1", "可用性:15.00");
		map.put("Score2", "健康性:19.16");
		map.put("Score3", "访问统计:0.88");
		map.put("Score4", "更新状况:20.00");
		map.put("Score5", "综合得分:55.04");
		listItem.add(map);
		map = new HashMap<String, Object>();
		map.put("Site", "市人口计生局");
		map.put("Score1", "可用性:15.00");
		map.put("Score2", "健康性:12.05");
		map.put("Score3", "访问统计:3.11");
		map.put("Score4", "更新状况:20.00");
		map.put("Score5", "综合得分:50.16");
		listItem.add(map);

		// Keys and view ids pair by position: Site goes to the site view, Score1 to score1, and so
		// on through Score5, each value shown in the sitemonitorpm_listitem layout.
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,
				R.layout.sitemonitorpm_listitem, new String[] {
						"Site","Score1","Score2","Score3","Score4","Score5"
				}, new int[] { R.id.sitemonitorpm_listitem_site,
						R.id.sitemonitorpm_listitem_score1,
						R.id.sitemonitorpm_listitem_score2,
						R.id.sitemonitorpm_listitem_score3,
						R.id.sitemonitorpm_listitem_score4,
						R.id.sitemonitorpm_listitem_score5});
		lvSiteMonitorPm.setAdapter(listItemAdapter);
	}

	private View.OnClickListener refreshClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			headButtonSwitch(DATA_LOAD_ING);
			// Created inside onClick, which runs on the UI thread, so the Handler binds to the
			// main looper and handleMessage runs where view changes are allowed.
			final Handler mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						headButtonSwitch(DATA_LOAD_COMPLETE);
					} else if (msg.what == 0) {
						headButtonSwitch(DATA_LOAD_FAIL);
						UIHelper.ToastMessage(SiteMonitorFrame.this, R.string.msg_load_is_null);
					}
				}
			};
			// The worker only waits one second and then reports what = 1; an interrupt during the
			// sleep is the only path that gives 0 and the failure state.
			new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						sleep(1000);
						msg.what = 1;
					} catch (InterruptedException e) {
						e.printStackTrace();
						msg.what = 0;
					}
					// Sent after either outcome, so handleMessage always takes the header out of
					// the loading state.
					mHandler.sendMessage(msg);
				}
			}.start();
		}
	};

	/**
	 * 头部按钮展示
	 */
	private void headButtonSwitch(int type) {
		// Sets the content, spinner and refresh icon together; a value other than the three
		// constants leaves visibility unchanged. On failure the content stays hidden but the
		// refresh icon comes back so the user can retry.
		switch (type) {
		case DATA_LOAD_ING:
			mContent.setVisibility(View.GONE);
			mProgressbar.setVisibility(View.VISIBLE);
			mRefresh.setVisibility(View.GONE);
			break;
		case DATA_LOAD_COMPLETE:
			mContent.setVisibility(View.VISIBLE);
			mProgressbar.setVisibility(View.GONE);
			mRefresh.setVisibility(View.VISIBLE);
			break;
		case DATA_LOAD_FAIL:
			mContent.setVisibility(View.GONE);
			mProgressbar.setVisibility(View.GONE);
			mRefresh.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	private View.OnClickListener frameSiteMonitorBtnClick(final Button btn) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				// The two if blocks run independently. Pressing tz disables tz, shows its list and
				// hides pm's, then the second block re-enables pm; pressing pm does the mirror
				// image, so only the other tab stays clickable.
				if (btn == framebtn_SiteMonitor_tz) {
					framebtn_SiteMonitor_tz.setEnabled(false);
					lvSiteMonitorTz.setVisibility(View.VISIBLE);
					lvSiteMonitorPm.setVisibility(View.GONE);
				} else {
					framebtn_SiteMonitor_tz.setEnabled(true);
				}
				
				if (btn == framebtn_SiteMonitor_pm) {
					framebtn_SiteMonitor_pm.setEnabled(false);
					lvSiteMonitorTz.setVisibility(View.GONE);
					lvSiteMonitorPm.setVisibility(View.VISIBLE);
				} else {
					framebtn_SiteMonitor_pm.setEnabled(true);
				}
			}
		};
	}
}
