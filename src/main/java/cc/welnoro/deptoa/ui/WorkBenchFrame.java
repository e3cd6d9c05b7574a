package cc.welnoro.deptoa.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.welnoro.deptoa.DeptAppContext;
import cc.welnoro.deptoa.adapter.ListViewWorkBenchAdapter;
import cc.welnoro.deptoa.api.DeptApiClient;
import cc.welnoro.deptoa.bean.WorkBench;
import cc.welnoro.deptoa.bean.WorkBenchList;
import cc.welnoro.deptoa.bean.WorkflowTakeBackResponse;
import cc.welnoro.deptoa.common.DeptUIHelper;
import cc.welnoro.moa.AppException;
import cc.welnoro.moa.R;
import cc.welnoro.moa.bean.Result;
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
 * 工作台列表页
 */
public class WorkBenchFrame extends BaseActivity {

	private ImageView wbHeadHome;
	private TextView wbHeadTitle;
	private ProgressBar wbHeadProgress;
	private Button wbHeadOK;
	
	private Button searchBtn;

	private ListViewWorkBenchAdapter lvWorkBenchAdapter;
	/**
	 * Shared with the adapter, which is built on this same list, so changes here show after
	 * notifyDataSetChanged.
	 */
	private List<WorkBench> lvWorkBenchData = new ArrayList<WorkBench>();
	private PullToRefreshListView lvWorkBench;
	private View lvWorkBench_footer;
	private TextView lvWorkBench_foot_more;
	private ProgressBar lvWorkBench_foot_progress;
	private Handler lvWorkBenchHandler;
	/**
	 * Count of items loaded so far; it sets the next page index for load-more.
	 */
	private int lvWorkBenchSumData;
	
	private DeptAppContext appContext;
	private String curTitle;
	private String curWorkBenchCatalog = "Todo";
	/**
	 * Numeric form of the catalog (0 to 5), passed to the adapter and to the search screen; an
	 * unknown catalog keeps 0.
	 */
	private int curWorkBenchCatalogCode = 0;
	
	/**
	 * While true, item clicks are ignored so taps can toggle checks instead.
	 */
	private boolean isEditMode = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.frame_workbench);
		appContext = (DeptAppContext) getApplication();
		
		if (!appContext.isNetworkConnected())
			UIHelper.ToastMessage(this, R.string.network_not_connected);
		
		initView();
		initData();
	}
	
	/**
	 * 初始化视图组件
	 */
	private void initView() {
		
		Intent callerIntent = this.getIntent();
		// The caller must supply a Catalog extra, since equals is called on it directly.
		curWorkBenchCatalog = callerIntent.getStringExtra("Catalog");
		
		if(curWorkBenchCatalog.equals("Todo")){
			curTitle = "我的待办";
			curWorkBenchCatalogCode = WorkBenchSearch.SEARCH_TYPE_WDDB;
		}else if(curWorkBenchCatalog.equals("HadTodo")){
			curTitle = "我的已办";
			curWorkBenchCatalogCode = WorkBenchSearch.SEARCH_TYPE_WDYB;
		}else if(curWorkBenchCatalog.equals("MyDoc")){
			curTitle = "我的主办";
			curWorkBenchCatalogCode = WorkBenchSearch.SEARCH_TYPE_WDZB;
		}else if(curWorkBenchCatalog.equals("EndDoc")){
			curTitle = "已办结的";
			curWorkBenchCatalogCode = WorkBenchSearch.SEARCH_TYPE_YBJD;
		}else if(curWorkBenchCatalog.equals("BeEntrustDoc")){
			curTitle = "被代办的";
			curWorkBenchCatalogCode = 4;
		}else if(curWorkBenchCatalog.equals("Favorite")){
			curTitle = "我的收藏";
			curWorkBenchCatalogCode = WorkBenchSearch.SEARCH_TYPE_WDSC;
		}else{
			curTitle = "我的工作台";
		}
		
		wbHeadHome = (ImageView) findViewById(R.id.workbench_head_home);
		wbHeadTitle = (TextView) findViewById(R.id.workbench_head_title);
		wbHeadProgress = (ProgressBar) findViewById(R.id.workbench_head_progress);
		wbHeadOK = (Button) findViewById(R.id.workbench_head_ok);

		wbHeadHome.setOnClickListener(UIHelper.finish(this));
		wbHeadTitle.setText(curTitle);

		lvWorkBenchAdapter = new ListViewWorkBenchAdapter(this, lvWorkBenchData, R.layout.workbench_subframe_listitem);
		lvWorkBench_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvWorkBench_foot_more = (TextView) lvWorkBench_footer.findViewById(R.id.listview_foot_more);
		lvWorkBench_foot_progress = (ProgressBar) lvWorkBench_footer.findViewById(R.id.listview_foot_progress);
		lvWorkBench = (PullToRefreshListView) findViewById(R.id.workbench_listview);
		searchBtn = (Button) findViewById(R.id.workbench_search);
		
		// As the existing note says, the footer must be added before setAdapter, or a plain
		// ListView can reject it.
		lvWorkBench.addFooterView(lvWorkBench_footer);// 添加底部视图 必须在setAdapter前
		lvWorkBenchAdapter.setCatalog(curWorkBenchCatalogCode); // 必须在setAdapter前
		lvWorkBench.setAdapter(lvWorkBenchAdapter);
		
		lvWorkBench.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 编辑模式下或点击头部、底部栏无效
				if (isEditMode || position == 0 || view == lvWorkBench_footer)
					return;

				WorkBench workbench = null;

				// 判断是否是TextView
				if (view instanceof TextView) {
					workbench = (WorkBench) view.getTag();
				} else {
					TextView tv = (TextView) view.findViewById(R.id.workbench_subframe_listitem_title);
					workbench = (WorkBench) tv.getTag();
				}
				if (workbench == null)
					return;

				// 跳转到对应页面
				DeptUIHelper.showWorkBenchRedirect(view.getContext(), workbench,curWorkBenchCatalog);
			}
		});
		
		lvWorkBench.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// Only the HadTodo catalog (code 1) gets menu items; item 0 takes back, item 1 is
				// cancel and is not handled below.
				if(curWorkBenchCatalogCode==WorkBenchSearch.SEARCH_TYPE_WDYB){
					menu.add(0, 0, 0, "收回");
					menu.add(0, 1, 0, "取消");
				}
			}
		});
		
		lvWorkBench.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded so the pull-to-refresh widget keeps tracking scroll state.
				lvWorkBench.onScrollStateChanged(view, scrollState);

				if (lvWorkBenchData.isEmpty())
					return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					// The footer being the last visible position means the user reached the
					// bottom; getPositionForView may throw for a detached view, which counts as
					// not at the end.
					if (view.getPositionForView(lvWorkBench_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				int lvDataState = StringUtils.toInt(lvWorkBench.getTag());
				// 1：可加载更多，2：加载中
				if (scrollEnd && lvDataState == 1) {
					// Tag 2 marks loading, so further scroll events do not start a second
					// load-more.
					lvWorkBench.setTag(2);
					lvWorkBench_foot_more.setText(R.string.load_ing);
					lvWorkBench_foot_progress.setVisibility(View.VISIBLE);
					// 当前pageIndex
					int pageIndex = lvWorkBenchSumData / 20;
					loadLvWorkBenchData(curWorkBenchCatalog, pageIndex, lvWorkBenchHandler, 3);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvWorkBench.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});

		lvWorkBench.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				loadLvWorkBenchData(curWorkBenchCatalog, 0, lvWorkBenchHandler, 2);
			}
		});
		
		searchBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent searchIntent = new Intent(WorkBenchFrame.this,WorkBenchSearch.class);
				searchIntent.putExtra("Type", curWorkBenchCatalogCode);
				searchIntent.putExtra("Catalog", curWorkBenchCatalog);
				startActivity(searchIntent);
			}
		});
		
		
		if(curWorkBenchCatalogCode==WorkBenchSearch.SEARCH_TYPE_WDDB){
			lvWorkBench.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					changeMode(true);// 长按待办进入批量办理
					return true;
				}
			});
			wbHeadOK.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					// Leaves edit mode and hides the button before collecting the checked items.
					changeMode(false);
					List<String > procInstIdList = new ArrayList<String>();
					for(int i=0;i<lvWorkBenchAdapter.getCount();i++){
						WorkBench workbench = (WorkBench) lvWorkBenchAdapter.getItem(i);
						if(workbench!=null && workbench.isCheckedStatus()){
							procInstIdList.add((workbench.getProcInstID()));
						}
					}
					if(procInstIdList!=null){
						// Joins the ids with commas, e.g. three checked items give "a,b,c".
						StringBuffer sb = new StringBuffer();
						for (int i = 0; i < procInstIdList.size(); i++) {
							if(i!=0){
								sb.append(",");
							}
							sb.append(procInstIdList.get(i));
						}
						final String procInstIDs = sb.toString();
						// The request runs off the UI thread; its result is handled back on it.
						new Thread() {
							public void run() {
								try {
									final Result resultOK = appContext.doWorkflowBatchComplete(appContext, procInstIDs);
									runOnUiThread(new Runnable() {
										public void run() {
											UIHelper.ToastMessage(WorkBenchFrame.this, resultOK.getMessage());
											// A nonzero status clears every check and reloads page 0; an
											// AppException leaves the list unchanged.
											if(resultOK.getStatus()!=0){
												for(int i=0;i<lvWorkBenchAdapter.getCount();i++){
													WorkBench workbench = (WorkBench) lvWorkBenchAdapter.getItem(i);
													if(workbench!=null && workbench.isCheckedStatus()){
														workbench.setCheckedStatus(false);
													}
												}
												initData();//重新加载待办事宜
											}
										}
									});
								} catch (AppException e) {
									e.printStackTrace();
								}
							}
						}.start();
						
					}
				}
			});
			
			isEditMode = false;
			lvWorkBenchAdapter.setEditMode(isEditMode);
			wbHeadOK.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Switches rows between normal and checkable display; the OK button is shown only in edit
	 * mode.
	 */
	private void changeMode(boolean isEditMode){
		this.isEditMode = isEditMode;
		if(!isEditMode){//退出编辑模式时，重置
			wbHeadOK.setVisibility(View.GONE);
		}else{
			wbHeadOK.setVisibility(View.VISIBLE);
			
		}
		lvWorkBenchAdapter.setEditMode(isEditMode);
		lvWorkBenchAdapter.notifyDataSetChanged();
	}

	/**
	 * 初始化网络数据
	 */
	private void initData() {
		// Builds the handler before loading, because loads started from scrolling, refreshing and
		// results all post to this field.
		lvWorkBenchHandler = this.getLvHandler(lvWorkBench, lvWorkBenchAdapter,
				lvWorkBench_foot_more, lvWorkBench_foot_progress,
				20);
		loadLvWorkBenchData(curWorkBenchCatalog, 0, lvWorkBenchHandler, 1);
		
	}

	/**
	 * 创建显示工作台数据的Handler
	 */
	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize) {
		return new Handler() {
			public void handleMessage(Message msg) {
				// A non-negative what is the item count of the page; fewer than pageSize means
				// nothing is left (tag 3), exactly pageSize means more may follow (tag 1). With
				// 20, a page of 13 gives full and a page of 20 gives load more.
				if (msg.what >= 0) {
					TodoNumTip todoNumTip = handleLvData(msg.what, msg.obj,
							msg.arg2, msg.arg1);

					if (msg.what < pageSize) {
						lv.setTag(3);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					} else if (msg.what == pageSize) {
						lv.setTag(1);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
					// 发送通知广播
					if (todoNumTip != null) {
						UIHelper.sendBroadCast(lv.getContext(), todoNumTip);
					}
				} else if (msg.what == -1) {
					// 有异常--显示加载出错 & 弹出错误消息
					lv.setTag(1);
					more.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(WorkBenchFrame.this);
				}
				// An empty adapter overrides the states above with tag 4 and the empty text.
				if (adapter.getCount() == 0) {
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(ProgressBar.GONE);
				wbHeadProgress.setVisibility(ProgressBar.GONE);

				// Action 2 is a pull refresh and shows the update time; action 4 only ends the
				// refresh animation.
				if (msg.arg1 == 2) {
					lv.onRefreshComplete(getString(R.string.pull_to_refresh_update)+ new Date().toLocaleString());
					lv.setSelection(0);
				} else if (msg.arg1 == 4) {
					lv.onRefreshComplete();
					lv.setSelection(0);
				}
			}
		};
	}

	/**
	 * 处理工作台数据
	 * 
	 * @param what
	 *            数量
	 * @param obj
	 *            数据
	 * @param objtype
	 *            数据类型
	 * @param actiontype
	 *            操作类型
	 */
	private TodoNumTip handleLvData(int what, Object obj, int objtype, int actiontype) {
		TodoNumTip todoNumTip = null;
		// Actions 1, 2, 4 and 5 replace the whole list with page 0; action 3 appends a page.
		switch (actiontype) {
		case 1:
		case 2:
		case 4:
		case 5:
			int newdata = 0;// 新加载数据-只有刷新动作才会使用到
			switch (objtype) {
			case 4:
				WorkBenchList ilist = (WorkBenchList) obj;
				todoNumTip = ilist.getTodoNumTip();
				// A replacement resets the running count to this page's size.
				lvWorkBenchSumData = what;
				
				if (actiontype == 2) {
					// For a pull refresh, counts fetched items whose id is not already shown; e.g.
					// 20 fetched with 17 known gives 3. An empty list counts the whole page as
					// new.
					if (lvWorkBenchData.size() > 0) {
						for (WorkBench workbench1 : ilist.getWorkBenchlist()) {
							boolean b = false;
							for (WorkBench workbench2 : lvWorkBenchData) {
								if (workbench1.getId() == workbench2.getId()) {
									b = true;
									break;
								}
							}
							if (!b)
								newdata++;
						}
					} else {
						newdata = what;
					}
				}
				lvWorkBenchData.clear();// 先清除原有数据
				lvWorkBenchData.addAll(ilist.getWorkBenchlist());
				lvWorkBench.setVisibility(View.VISIBLE);// 设置显示有数据的视图
				break;
			}
			// The toast plays a sound only when new items exist and app sound is enabled.
			if (actiontype == 2) {
				if (newdata > 0) {
					NewDataToast.makeText(this,getString(R.string.new_data_toast_message, newdata), appContext.isAppSound()).show();
				} else {
					NewDataToast.makeText(this,getString(R.string.new_data_toast_none), false).show();
				}
			}
			break;
		case 3:
			switch (objtype) {
			case 4:
				WorkBenchList list = (WorkBenchList) obj;
				todoNumTip = list.getTodoNumTip();
				// The running count grows by the full page size even if some items were duplicates
				// and skipped.
				lvWorkBenchSumData += what;
				
				if (lvWorkBenchData.size() > 0) {
					// Only items whose id is not already listed are appended, so overlapping pages
					// add no duplicates.
					for (WorkBench workbench1 : list.getWorkBenchlist()) {
						boolean b = false;
						for (WorkBench workbench2 : lvWorkBenchData) {
							if (workbench1.getId() == workbench2.getId()) {
								b = true;
								break;
							}
						}
						if (!b){
							lvWorkBenchData.add(workbench1);
						}
							
					}
				} else {
					lvWorkBenchData.addAll(list.getWorkBenchlist());
				}

				break;
			}
			break;
		}

		return todoNumTip;
	}

	/**
	 * 线程加载工作台数据
	 */
	private void loadLvWorkBenchData(final String catalog, final int pageIndex,
			final Handler handler, final int action) {
		// The header spinner is hidden again in the handler once the message arrives.
		wbHeadProgress.setVisibility(ProgressBar.VISIBLE);

		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = true;
				if (action == 2
						|| action == 3
						|| action == 5)
					isRefresh = true;
				try {
					WorkBenchList list = appContext.getWorkBenchList(catalog,
							pageIndex, isRefresh);
					// The item count becomes what, so the handler can compare it to the page size.
					msg.what = list.getWorkBenchCount();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// arg1 carries the action code back and arg2 the data type 4, which handleLvData
				// switches on.
				msg.arg1 = action;
				msg.arg2 = 4;
				// Compares references, so the message is delivered only when catalog is still the
				// same String object as the current catalog field.
				if(curWorkBenchCatalog == catalog)
					handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
			case 9:
				// A successful result for request code 9 reloads page 0 as action 5.
				if(resultCode == RESULT_OK){
					// 返回成功后重新加载列表
					loadLvWorkBenchData(curWorkBenchCatalog, 0, lvWorkBenchHandler, 5);
				}
				break;

		}
	}
	
    /**
     * 上下文菜单
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
		// The menu info gives the long-pressed row, from which the WorkBench tag is read as for a
		// click.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		WorkBench workbench;
		switch (item.getItemId()) {
		case 0:
			// 判断是否是TextView
			if (menuInfo.targetView instanceof TextView) {
				workbench = (WorkBench) menuInfo.targetView.getTag();
			} else {
				TextView tv = (TextView) menuInfo.targetView.findViewById(R.id.workbench_subframe_listitem_title);
				workbench = (WorkBench) tv.getTag();
			}
			if (workbench != null) {
				final WorkBench takeBackItem = workbench;
				// The request runs off the UI thread; its result is shown back on it.
				new Thread() {
					public void run() {
						try {
							final WorkflowTakeBackResponse workflowTakeBackResponse = DeptApiClient.doWorkflowTakeBack(appContext, takeBackItem.getProcDefID(), takeBackItem.getProcInstID());
							runOnUiThread(new Runnable() {
								public void run() {
									// A take-back status of "0" means the flow can no longer be taken back; any
									// other value reloads the list.
									if("0".equals(workflowTakeBackResponse.getTakeBackStatus())){
										AlertDialog.Builder builde =  new AlertDialog.Builder(WorkBenchFrame.this);
										builde.setTitle("操作提示");
										builde.setMessage("抱歉该流程已无法收回");
										builde.create().show();
									}else{
										AlertDialog.Builder builde =  new AlertDialog.Builder(WorkBenchFrame.this);
										builde.setTitle("操作提示");
										builde.setMessage("文件已收回，您可以在“我的待办”中重新办理");
										builde.create().show();
										initData();//重新加载待办事宜
									}
								}
							});
						} catch (AppException e) {
							e.printStackTrace();
						}
					}
				}.start();
				
			}
			break;
		}
		// Also reached for item 1 and unknown ids, which do nothing here.
		return super.onContextItemSelected(item);
    }
}
