/*
 * Shows two switchable pull-to-refresh lists, Gzdt and Ldjh, that page in data 20 items at a time.
 * Each load calls appContext.getGzdtList or getLdjhList on a new background thread. It then posts
 * a Message whose what is the item count or -1, arg1 the action (1 first load, 2 pull refresh, 3
 * load more, 4 tab switch) and arg2 the list type (1 Gzdt, 2 Ldjh). A Handler per list, built by
 * getLvHandler, merges the result into the shared data list through handleLvData. It also sets the
 * list view's tag to a load state that the scroll listeners read before asking for the next page.
 */
package cc.welnoro.docexchange.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.welnoro.docexchange.DocExchangeAppContext;
import cc.welnoro.docexchange.adapter.ListViewGzdtAdapter;
import cc.welnoro.docexchange.adapter.ListViewLdjhAdapter;
import cc.welnoro.docexchange.bean.Gzdt;
import cc.welnoro.docexchange.bean.GzdtList;
import cc.welnoro.docexchange.bean.Ldjh;
import cc.welnoro.docexchange.bean.LdjhList;
import cc.welnoro.docexchange.common.DocExchangeUIHelper;
import cc.welnoro.moa.AppException;
import cc.welnoro.moa.R;
import com.velvovel.lssypt.bean.TodoNumTip;
import cc.welnoro.moa.common.StringUtils;
import cc.welnoro.moa.common.UIHelper;
import cc.welnoro.moa.ui.BaseActivity;
import cc.welnoro.moa.widget.NewDataToast;
import cc.welnoro.moa.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @describe：信息公开主界面
 */
public class InfoFrame extends BaseActivity 
{
	//==========================================================================
	//  变量
	//==========================================================================
	/**
	 * 顶部工具栏: 主页、进度、搜索
	 */
	private ImageView wbHeadHome;
	/**
	 * Made visible by each load call and hidden by the handler when that load's message arrives.
	 */
	private ProgressBar mHeadProgress;
	private ImageButton mHead_search;
	
	//顶部按钮
	private Button 		framebtn_Info_gzdt;
	private Button		framebtn_Info_ldjh;	
	//listview列表
	private PullToRefreshListView lvGzdt;		
    private PullToRefreshListView lvLdjh;
	//listview适配器
    private ListViewGzdtAdapter lvGzdtAdapter;	
	private ListViewLdjhAdapter lvLdjhAdapter;	
	//listview数据集
    private List<Gzdt> lvGzdtData = new ArrayList();
    private List<Ldjh> lvLdjhData = new ArrayList();	
	//listview数据操作handler对象
    private Handler lvGzdtHandler;	
    /**
     * Created in initData only after both list views exist, since each handler captures its list
     * view, adapter and footer widgets as final values.
     */
    private Handler lvLdjhHandler;	
	//listview的底部布局变量
	private View lvGzdt_footer;
	private View lvLdjh_footer;
	//listview的底部加载更多控件
    private TextView lvGzdt_foot_more;
    private TextView lvLdjh_foot_more;
	//listview的底部加载进度条控件
    private ProgressBar lvGzdt_foot_progress;
    private ProgressBar lvLdjh_foot_progress;
	
	//当前工作动态listview中页面数据量
    private int lvGzdtSumData;	
	//当前领导解惑listview中页面数据量
	private int lvLdjhSumData;
	
	private DocExchangeAppContext appContext;
	/**
	 * Set in onCreate from appContext.curAppID and passed unchanged to showPDF for every Ldjh item
	 * opened.
	 */
	private boolean isNeedAngent = false;
	/**
	 * Read here only by the search button, as the type handed to showSearch.
	 */
	public static int curSearchType = 0;	
	
	//==========================================================================
	//  复写方法
	//==========================================================================
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_info);
		
		//初始化
		appContext = (DocExchangeAppContext) getApplication();
		// Any curAppID above zero, e.g. 5, sets isNeedAngent; zero or a negative value clears it.
		if(appContext.curAppID>0)
			isNeedAngent = true;
		else
			isNeedAngent = false;
		
		//检查网络是否连接
		if(!appContext.isNetworkConnected())
			DocExchangeUIHelper.ToastMessage(this, R.string.network_not_connected);
		
		//初始化组件
		initView();
		//初始化工作动态列表
		initGzdtListView();
		//初始化领导解惑列表
		initLdjhListView();
		//加载数据
		initData();
	}	
	
	//==========================================================================
	//  私有方法
	//==========================================================================
	/**
	 * 初始化组件
	 */
	private void initView() {
		
		wbHeadHome = (ImageView) findViewById(R.id.info_head_home);
		mHeadProgress = (ProgressBar) findViewById(R.id.info_head_progress);
		mHead_search = (ImageButton) findViewById(R.id.info_head_search);

		framebtn_Info_gzdt = (Button) findViewById(R.id.frame_btn_info_gzdt);
		framebtn_Info_ldjh = (Button) findViewById(R.id.frame_btn_info_ldjh);
		// The Gzdt list is the one shown first, so its button starts disabled, the same state the
		// click listener gives that tab.
		framebtn_Info_gzdt.setEnabled(false);
		framebtn_Info_gzdt.setOnClickListener(frameInfoBtnClick(framebtn_Info_gzdt));		   
		framebtn_Info_ldjh.setOnClickListener(frameInfoBtnClick(framebtn_Info_ldjh));
				
		wbHeadHome.setOnClickListener(UIHelper.finish(this));
		
		mHead_search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DocExchangeUIHelper.showSearch(v.getContext(),curSearchType);
			}
		});		
		
	}
	
	/**
	 * 初始化
	 */
	private void initData() {
		
		// The page size 20 here must match the divisor the scroll listeners use to compute the
		// next page index.
		lvGzdtHandler = this.getLvHandler(lvGzdt, lvGzdtAdapter, lvGzdt_foot_more, lvGzdt_foot_progress, 20);
		lvLdjhHandler = this.getLvHandler(lvLdjh, lvLdjhAdapter, lvLdjh_foot_more, lvLdjh_foot_progress, 20);
		// Only the Gzdt list loads at start, with action 1; the Ldjh list stays empty until its
		// tab button is pressed.
		this.loadLvGzdtData(0, lvGzdtHandler, 1);		
			
	}
	
	/**
	 * 初始化工作动态列表
	 */
	private void initGzdtListView() {
		lvGzdtAdapter = new ListViewGzdtAdapter(this, lvGzdtData, R.layout.gzdt_listitem);
		lvGzdt_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvGzdt_foot_more = (TextView) lvGzdt_footer.findViewById(R.id.listview_foot_more);
		lvGzdt_foot_progress = (ProgressBar) lvGzdt_footer.findViewById(R.id.listview_foot_progress);
		
		lvGzdt = (PullToRefreshListView) findViewById(R.id.frame_listview_info_gzdt);
		lvGzdt.addFooterView(lvGzdt_footer);//添加底部视图  必须在setAdapter前
		lvGzdt.setAdapter(lvGzdtAdapter);
		//点击列表事件
		lvGzdt.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				//点击头部、底部栏无效
				if(position == 0 || view == lvGzdt_footer) return;
				
				Gzdt gzdt = null;				
				// The Gzdt comes from the tag of the item view when it is a TextView, otherwise
				// from the tag of its title TextView.
				if(view instanceof TextView){
					gzdt = (Gzdt)view.getTag();
				}else{
					TextView tv = (TextView)view.findViewById(R.id.gzdt_listitem_title);
					gzdt = (Gzdt)tv.getTag();
				}
				
				// Views without a Gzdt tag are ignored instead of opening a detail screen.
				if(gzdt == null) return;
				
				//跳转工作动态详情
				DocExchangeUIHelper.showGzdtDetail(view.getContext(),gzdt.getId(),gzdt.getFromType());
			}
		});
		//为列表绑定滚动事件监听器
		lvGzdt.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				lvGzdt.onScrollStateChanged(view, scrollState);
				
				//数据为空--不用继续下面代码了
				if(lvGzdtData.isEmpty()) return;
				
				//判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					// The footer counts as reached when its adapter position equals the last
					// visible position; any exception from the lookup is treated as not at the
					// end.
					if(view.getPositionForView(lvGzdt_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}
				
				// Tag values set by this class: 1 more data can load, 2 a load is running, 3 all
				// data loaded, 4 list empty. Only state 1 starts a page, and setting 2 first keeps
				// further scroll events from starting a second load.
				int lvDataState = StringUtils.toInt(lvGzdt.getTag());
				if(scrollEnd && lvDataState == 1) 
				{
					lvGzdt.setTag(2);
					lvGzdt_foot_more.setText(R.string.load_ing);
					lvGzdt_foot_progress.setVisibility(View.VISIBLE);
					// Integer division of the running item count: 20 items loaded gives page 1, 40
					// gives page 2.
					int pagerindex = lvGzdtSumData / 20;					
					loadLvGzdtData(pagerindex, lvGzdtHandler, 3);
				}
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvGzdt.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);		
			}
		});
		//为列表绑定下拉刷新监听器
		lvGzdt.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {			
			public void onRefresh() {
				// A pull refresh always reloads page 0 with action 2, which replaces the list and
				// reports how many items are new.
				loadLvGzdtData(0, lvGzdtHandler, 2);						
			}
		});
		
	}
	
	/**
	 * 初始化领导解惑列表
	 */
	private void initLdjhListView() {
		lvLdjhAdapter = new ListViewLdjhAdapter(this, lvLdjhData, R.layout.ldjh_listitem);
		lvLdjh_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvLdjh_foot_more = (TextView) lvLdjh_footer.findViewById(R.id.listview_foot_more);
		lvLdjh_foot_progress = (ProgressBar) lvLdjh_footer.findViewById(R.id.listview_foot_progress);
		
		lvLdjh = (PullToRefreshListView) findViewById(R.id.frame_listview_info_ldjh);
		lvLdjh.addFooterView(lvLdjh_footer);//添加底部视图  必须在setAdapter前
		lvLdjh.setAdapter(lvLdjhAdapter);
		//点击列表事件
		lvLdjh.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				//点击头部、底部栏无效
				if(position == 0 || view == lvLdjh_footer) return;
				
				Ldjh ldjh = null;				
				if(view instanceof TextView){
					ldjh = (Ldjh)view.getTag();
				}else{
					TextView tv = (TextView)view.findViewById(R.id.ldjh_listitem_title);
					ldjh = (Ldjh)tv.getTag();
				}
				
				// Items with no Ldjh tag do nothing; others open their PDF URL with isNeedAngent.
				if(ldjh == null) return;
				
				//打开PDF
				DocExchangeUIHelper.showPDF(view.getContext(), ldjh.getPdfUrl(),isNeedAngent);
			}
		});
		//为列表绑定滚动事件监听器
		lvLdjh.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				lvLdjh.onScrollStateChanged(view, scrollState);
				
				//数据为空--不用继续下面代码了
				if(lvLdjhData.isEmpty()) return;
				
				//判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					if(view.getPositionForView(lvLdjh_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}
				
				int lvDataState = StringUtils.toInt(lvLdjh.getTag());
				if(scrollEnd && lvDataState == 1) 
				{
					lvLdjh.setTag(2);
					lvLdjh_foot_more.setText(R.string.load_ing);
					lvLdjh_foot_progress.setVisibility(View.VISIBLE);
					// Same paging as the Gzdt list: 20 Ldjh items loaded gives page 1.
					int pagerindex = lvLdjhSumData / 20;					
					loadLvLdjhData(pagerindex, lvLdjhHandler, 3);
				}
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvLdjh.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);		
			}
		});
		//为列表绑定下拉刷新监听器
		lvLdjh.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {			
			public void onRefresh() {
				loadLvLdjhData(0, lvLdjhHandler, 2);						
			}
		});
		
	}	
	
	/**
	 * 获取listview的初始化Handler
	 */
	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize) {
		// The Handler has no explicit Looper, so it binds to the thread that builds it, the main
		// thread in onCreate, and messages from the worker threads are handled there, where views
		// may be changed.
		return new Handler() {
			public void handleMessage(Message msg) {
				// A non-negative what is the item count of a loaded page.
				if (msg.what >= 0) 
				{
					handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);
					
					// A short page, e.g. 7 of 20, marks the list full; exactly 20 leaves it open
					// for another page. A count above pageSize matches neither branch, so the tag
					// and footer text are left as they were.
					if (msg.what < pageSize) {
						lv.setTag(3);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					} else if (msg.what == pageSize) {
						lv.setTag(1);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
				} else if (msg.what == -1) {
					// 有异常--显示加载出错 & 弹出错误消息
					lv.setTag(1);
					// After an error the tag returns to 1 so reaching the footer again retries,
					// and msg.obj holds the AppException to show.
					more.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(InfoFrame.this);
				}
				// Checked after every message, so an empty adapter overrides any state set above
				// with the empty state 4.
				if (adapter.getCount() == 0) {
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(ProgressBar.GONE);
				mHeadProgress.setVisibility(ProgressBar.GONE);
				// Action 2 ends the refresh with an update-time label and action 4 ends it without
				// one; both jump back to the top.
				if(msg.arg1 == 2){
					lv.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
					lv.setSelection(0);
				}else if(msg.arg1 == 4){
					lv.onRefreshComplete();
					lv.setSelection(0);
				}				
			}
		};
	}
	
	/**
	 * listview数据处理
	 * @param what 数据大小
	 * @param obj 数据实体
	 * @param objtype 数据类型
	 * @param actiontype 操作类型
	 * @return 提醒信息
	 */
	private TodoNumTip handleLvData(int what,Object obj,int objtype,int actiontype){
		TodoNumTip todoNumTip = null;
		switch (actiontype) 
		{
			// Action 3 appends a further page, adding only items whose getId() matches none
			// already listed.
			case 3:
					switch (objtype) 
					{
						case 1:
							GzdtList list = (GzdtList)obj;
							todoNumTip = list.getTodoNumTip();
							// The count grows by the number of items received even when duplicates
							// are skipped, so the next page index follows items received rather
							// than list length.
							lvGzdtSumData += what;
							if (lvGzdtData.size() > 0) {
								for (Gzdt gzdt1 : list.getGzdtList()) {
									boolean b = false;
									for (Gzdt gzdt2 : lvGzdtData) {
										// Linear search for each incoming item, so appending costs
										// about incoming times existing comparisons.
										if (gzdt1.getId() == gzdt2.getId()) {
											b = true;
											break;
										}
									}
									if (!b) lvGzdtData.add(gzdt1);
								}
							} else {
								lvGzdtData.addAll(list.getGzdtList());
							}
							break;
						case 2:
							LdjhList llist = (LdjhList)obj;
							todoNumTip = llist.getTodoNumTip();
							lvLdjhSumData+= what;
							if(lvLdjhData.size()>0){
								for(Ldjh ldjh1 : llist.getLdjhList())
								{
									boolean b = false;
									for(Ldjh ldjh2 : lvLdjhData)
									{
										if(ldjh1.getId() == ldjh2.getId())
										{
											b = true;
											break;
										}
									}
									if(!b) lvLdjhData.add(ldjh1);
								}
							}else
							{
								lvLdjhData.addAll(llist.getLdjhList());
							}
							break;
					}
					break;
			case 1:
			case 2:
			case 4:
				// Actions 1, 2 and 4 replace the list with the loaded page and reset the running
				// count to its size.
				int newdata = 0;// 新加载数据-只有刷新动作才会使用到
				switch (objtype) 
				{
					case 1:
						GzdtList list = (GzdtList)obj;
						todoNumTip = list.getTodoNumTip();
						lvGzdtSumData = what;
						if (actiontype == 2) {
							if (lvGzdtData.size() > 0) {
								for (Gzdt gzdt1 : list.getGzdtList()) {
									boolean b = false;
									for (Gzdt gzdt2 : lvGzdtData) {
										if (gzdt1.getId() == gzdt2.getId()) {
											b = true;break;
										}
									}
									// Counts incoming items whose id is not already listed:
									// existing ids 1, 2, 3 and loaded ids 0, 1, 2 give one new
									// item; with an empty list every loaded item counts.
									if (!b) newdata++;
								}
							} else {
								newdata = what;
							}
						}
						// The comparison above must run before clearing, since it reads the old
						// contents.
						lvGzdtData.clear();// 先清除原有数据
						lvGzdtData.addAll(list.getGzdtList());
						break;
					case 2:
						LdjhList llist = (LdjhList)obj;
						todoNumTip = llist.getTodoNumTip();
						lvLdjhSumData = what;
						if(actiontype == 2){
							if(lvLdjhData.size()>0){
								for(Ldjh ldjh1 : llist.getLdjhList())
								{
									boolean b = false;
									for(Ldjh ldjh2 : lvLdjhData)
									{
										if(ldjh1.getId() == ldjh2.getId())
										{
											b = true;
											break;
										}
									}
									if(!b) newdata++;
								}
							}else
							{
								newdata = what;
							}
						}
						lvLdjhData.clear();//先清除原有数据
						lvLdjhData.addAll(llist.getLdjhList());						
						break;
				}
				// Only a pull refresh shows a toast; it may play a sound, per
				// appContext.isAppSound, only when something is new.
				if(actiontype==2)
				{
					if(newdata>0)
					{
						NewDataToast.makeText(this, getString(R.string.new_data_toast_message, newdata), appContext.isAppSound()).show();
					}else{
						NewDataToast.makeText(this, getString(R.string.new_data_toast_none), false).show();
					}
				}
				break;
		}
		return todoNumTip;
	}	
	
	/**
	 * 线程加载数据
	 */
	private void loadLvGzdtData(final int pageIndex, final Handler handler,
			final int action) 
	{
		// Set on the calling main thread before the worker starts; the handler hides it again.
		mHeadProgress.setVisibility(ProgressBar.VISIBLE);
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				// Pull refresh and load more pass isRefresh true; first load and tab switch pass
				// false.
				if(action == 2 || action == 3)
					isRefresh = true;
				try 
				{
					// Runs off the main thread; an AppException is caught and reported as what -1.
					GzdtList list = appContext.getGzdtList(pageIndex, isRefresh);
					msg.what = list.getCount();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// arg1 carries the action back so the handler knows whether to append, replace or
				// end a refresh, and arg2 1 selects the Gzdt branch in handleLvData.
				msg.arg1 = action;
				msg.arg2 = 1;// 信息类型
				handler.sendMessage(msg);
			}
		}.start();		
	}

	private void loadLvLdjhData(final int pageIndex, final Handler handler,
			final int action) 
	{
		mHeadProgress.setVisibility(ProgressBar.VISIBLE);
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				if(action == 2 || action == 3)
					isRefresh = true;
				try 
				{
					LdjhList list = appContext.getLdjhList(pageIndex, isRefresh);
					msg.what = list.getCount();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				// Type 2 routes this result to the Ldjh branch of handleLvData.
				msg.arg2 = 2;// 信息类型
				handler.sendMessage(msg);
			}
		}.start();		
	}	
	
	/**
	 * 信息公开，切换列表类型
	 * @param btn 工作动态、领导解惑按钮
	 */
	private View.OnClickListener frameInfoBtnClick(final Button btn){
		return new View.OnClickListener() {			
			public void onClick(View v) {
				// The pressed button is disabled and the other enabled, so the tab already shown
				// cannot be pressed again.
				if(btn == framebtn_Info_gzdt) 
				{
					framebtn_Info_gzdt.setEnabled(false);
				}
				else 
				{
					framebtn_Info_gzdt.setEnabled(true);
				}
				
				if(btn == framebtn_Info_ldjh) 
				{
					framebtn_Info_ldjh.setEnabled(false);
				}
				else
				{
					framebtn_Info_ldjh.setEnabled(true);
				}
				
				// Switching clears the target list and shows the loading footer before a fresh
				// page 0 load with action 4.
				if(btn == framebtn_Info_ldjh) 
				{
					lvGzdt.setVisibility(View.GONE);
					lvLdjh.setVisibility(View.VISIBLE);
					lvLdjhData.clear();//先清除原有数据
					lvLdjhAdapter.notifyDataSetChanged();
					lvLdjh_foot_more.setText(R.string.load_ing);
					lvLdjh_foot_progress.setVisibility(View.VISIBLE);
					loadLvLdjhData(0, lvLdjhHandler, 4);
				}
				else	
				{
					lvGzdt.setVisibility(View.VISIBLE);
					lvLdjh.setVisibility(View.GONE);
					lvGzdtData.clear();//先清除原有数据
					lvGzdtAdapter.notifyDataSetChanged();
					lvGzdt_foot_more.setText(R.string.load_ing);
					lvGzdt_foot_progress.setVisibility(View.VISIBLE);
					loadLvGzdtData(0, lvGzdtHandler, 4);
				}
			}
		};		
	}
}
