/*
 * Shows three pull-to-refresh lists of archived documents: a folder-style archive list and two
 * work-item lists, one for received files and one for sent files. The three header buttons each
 * leave exactly one list visible, clear it and reload its first page, and the received list loads
 * on start. Each load runs on a new thread that asks DeptAppContext for one page and posts a
 * Message. In that Message, what is the row count or -1, arg1 is the action code and arg2 is the
 * source code 5, 6 or 7. A per-list Handler from getLvHandler passes it to handleLvData, which
 * replaces or extends the backing list, then sets the list's tag state and footer text; page
 * indexes come from a running row count kept per list.
 */
package cc.welnoro.deptoa.ui;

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

import cc.welnoro.deptoa.DeptAppContext;
import cc.welnoro.deptoa.adapter.ListViewWorkBenchAdapter;
import cc.welnoro.deptoa.bean.WorkBench;
import cc.welnoro.deptoa.bean.WorkBenchList;
import cc.welnoro.deptoa.common.DeptUIHelper;
import cc.welnoro.moa.AppException;
import cc.welnoro.moa.R;
import cc.welnoro.moa.adapter.ListViewDocArchiveAdapter;
import cc.welnoro.moa.bean.DocArchive;
import cc.welnoro.moa.bean.DocArchiveList;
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
 * 部门归档文件页面（归档文件、收文、发文）
 */
public class DeptDocArchiveFrame extends BaseActivity 
{	
	private ImageButton mHead_search;
	/**
	 * Read only when the search button is clicked, so whatever value it holds at that moment is
	 * what the search screen receives.
	 */
	public static int curSearchType = 0;
	/**
	 * Shared by all three lists: every load shows it and every handled message hides it, so with
	 * loads running on two lists the first reply already hides it.
	 */
	private ProgressBar mHeadProgress;	
	
	private int curActionType;	//当前页面请求模式
	/**
	 * The three tab buttons; the disabled one marks the list on screen, and each click handler
	 * re-enables the other two.
	 */
	private Button framebtn_Docs_pubdoc;	
	private Button framebtn_Docs_indoc;	
	private Button framebtn_Docs_outdoc;	
	
		
	private DeptAppContext appContext;	//全局Context	
	private ImageView wbHeadHome;	//head的Home按钮

	/**
	 * Running count of rows received for the archive list. It is set to the page size on actions
	 * 1, 2 and 4 and increased on scroll loads, and the scroll listener divides it by 20 to get
	 * the next page index.
	 */
	private int lvDocArchiveSumData;
	private PullToRefreshListView lvDocArchive;
	private ListViewDocArchiveAdapter lvDocArchiveAdapter;
	/**
	 * Backing list shared with the adapter; handleLvData changes it in place, and the adapter
	 * shows the change after notifyDataSetChanged.
	 */
	private List<DocArchive> lvDocArchiveData = new ArrayList<DocArchive>();
	private Handler lvDocArchiveHandler;	
	private View lvDocArchive_footer;
	private TextView lvDocArchive_foot_more;
	private ProgressBar lvDocArchive_foot_progress;
	
	/**
	 * Running row count for the sent list, kept the same way as lvDocArchiveSumData.
	 */
	private int lvOutDocArchiveSumData;
	private PullToRefreshListView lvOutDocArchive;
	private ListViewWorkBenchAdapter lvOutDocArchiveAdapter;
	private List<WorkBench> lvOutDocArchiveData = new ArrayList<WorkBench>();
	private Handler lvOutDocArchiveHandler;	
	private View lvOutDocArchive_footer;
	private TextView lvOutDocArchive_foot_more;
	private ProgressBar lvOutDocArchive_foot_progress;
	
	/**
	 * Running row count for the received list, kept the same way as lvDocArchiveSumData.
	 */
	private int lvInDocArchiveSumData;
	private PullToRefreshListView lvInDocArchive;
	private ListViewWorkBenchAdapter lvInDocArchiveAdapter;
	private List<WorkBench> lvInDocArchiveData = new ArrayList<WorkBench>();
	private Handler lvInDocArchiveHandler;	
	private View lvInDocArchive_footer;
	private TextView lvInDocArchive_foot_more;
	private ProgressBar lvInDocArchive_foot_progress;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.frame_deptoa_docarchive);  
		
		//网络连接判断
		appContext = (DeptAppContext) getApplication();
		// Only warns; the lists are still set up and the first load is still started.
		if(!appContext.isNetworkConnected()) {
			UIHelper.ToastMessage(this, R.string.network_not_connected);
		}

		// initData must come after the three list setups because getLvHandler captures each list
		// view, adapter and footer widget as final arguments, and those fields are null until the
		// init methods have run.
		initView();  
		initDocArchiveListView();
		initInDocArchiveListView();
		initOutDocArchiveListView();	
		initData();	
	}

	//初始化控件及事件
	private void initView() {
		// 接收传过来的ActionType，默认为0
		curActionType = this.getIntent().getIntExtra("CurActionType", 0);

		wbHeadHome = (ImageView) findViewById(R.id.deptoa_docarchive_head_home);
		mHeadProgress = (ProgressBar) findViewById(R.id.deptoa_docarchive_head_progress);
		mHead_search = (ImageButton) findViewById(R.id.deptoa_docarchive_head_search);
		

		framebtn_Docs_indoc = (Button) findViewById(R.id.frame_btn_deptoa_docs_indocarchive);
		framebtn_Docs_outdoc = (Button) findViewById(R.id.frame_btn_deptoa_docs_outdocarchive);
		framebtn_Docs_pubdoc = (Button) findViewById(R.id.frame_btn_deptoa_docs_docarchive);
		// Starts with the received tab selected, which is the list initData loads.
		framebtn_Docs_indoc.setEnabled(false);
		framebtn_Docs_pubdoc.setOnClickListener(frameDocArchiveBtnClick());
		framebtn_Docs_indoc.setOnClickListener(frameOpenDocBtnClick(framebtn_Docs_indoc, "Archive4Receive"));
		framebtn_Docs_outdoc.setOnClickListener(frameOpenDocBtnClick(framebtn_Docs_outdoc, "Archive4Send"));
		this.wbHeadHome.setOnClickListener(UIHelper.finish(this));
		mHead_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// curSearchType is read at click time, not when the listener is set.
				UIHelper.showSearch(v.getContext(), curSearchType);
			}
		});
	}
	
	/**
	 * Builds one handler per list with page size 20, the same 20 the scroll listeners divide by to
	 * get a page index; changing one without the other would skip or repeat pages.
	 */
	private void initData() { 
		//lvDocArchive
		lvDocArchiveHandler = this.getLvHandler(lvDocArchive, lvDocArchiveAdapter,
				lvDocArchive_foot_more, lvDocArchive_foot_progress,
				20);	
		//lvOutDocArchive
		lvOutDocArchiveHandler = this.getLvHandler(lvOutDocArchive, lvOutDocArchiveAdapter,
				lvOutDocArchive_foot_more, lvOutDocArchive_foot_progress,
				20);	
		//lvInDocArchive
		lvInDocArchiveHandler = this.getLvHandler(lvInDocArchive, lvInDocArchiveAdapter,
				lvInDocArchive_foot_more, lvInDocArchive_foot_progress,
				20);	
		// Action 1 makes the request without the refresh flag and, unlike action 4, does not reset
		// the selection.
		this.loadLvInDocArchiveData(0, lvInDocArchiveHandler, 1);	
	}	
	//全部文件夹按钮
	private View.OnClickListener frameDocArchiveBtnClick() {		
		// Clears the archive data and notifies the adapter before loading so old rows are not
		// shown under the loading footer; action 4 makes the handler scroll back to the top.
		return new View.OnClickListener() {
			public void onClick(View v) {
				framebtn_Docs_indoc.setEnabled(true);	
				framebtn_Docs_outdoc.setEnabled(true);	
				framebtn_Docs_pubdoc.setEnabled(false);
				lvDocArchive.setVisibility(View.VISIBLE);
				lvOutDocArchive.setVisibility(View.GONE);
				lvInDocArchive.setVisibility(View.GONE);						
				lvDocArchiveData.clear();
				lvDocArchiveAdapter.notifyDataSetChanged();
				lvDocArchive_foot_more.setText(R.string.load_ing);
				lvDocArchive_foot_progress.setVisibility(View.VISIBLE);
				//加载数据
				DeptDocArchiveFrame.this.loadLvDocArchiveData(0, lvDocArchiveHandler, 4);	
			}
		};
	}
	//收文、发文按钮
	private View.OnClickListener frameOpenDocBtnClick(final Button btn_open, final String cat) {		
		return new View.OnClickListener() {
			public void onClick(View v) {		
				framebtn_Docs_pubdoc.setEnabled(true);
				// Each of the two buttons is disabled only when it is the one clicked, so the
				// other is enabled again.
				if (btn_open == framebtn_Docs_indoc) {
					framebtn_Docs_indoc.setEnabled(false);
				} else {
					framebtn_Docs_indoc.setEnabled(true);
				}
				if (btn_open == framebtn_Docs_outdoc) {
					framebtn_Docs_outdoc.setEnabled(false);
				} else {
					framebtn_Docs_outdoc.setEnabled(true);
				}
				
				if (btn_open == framebtn_Docs_indoc) {			
					lvDocArchive.setVisibility(View.GONE);
					lvOutDocArchive.setVisibility(View.GONE);
					lvInDocArchive.setVisibility(View.VISIBLE);						
					// Same reset as the archive tab: clear, notify, show loading, then load page 0
					// with action 4.
					lvInDocArchiveData.clear();
					lvInDocArchiveAdapter.notifyDataSetChanged();
					lvInDocArchive_foot_more.setText(R.string.load_ing);
					lvInDocArchive_foot_progress.setVisibility(View.VISIBLE);
					//加载数据
					DeptDocArchiveFrame.this.loadLvInDocArchiveData(0, lvInDocArchiveHandler, 4);	
				} else if (btn_open == framebtn_Docs_outdoc) {	
					lvDocArchive.setVisibility(View.GONE);
					lvOutDocArchive.setVisibility(View.VISIBLE);
					lvInDocArchive.setVisibility(View.GONE);						
					lvOutDocArchiveData.clear();
					lvOutDocArchiveAdapter.notifyDataSetChanged();
					lvOutDocArchive_foot_more.setText(R.string.load_ing);
					lvOutDocArchive_foot_progress.setVisibility(View.VISIBLE);
					//加载数据
					DeptDocArchiveFrame.this.loadLvOutDocArchiveData(0, lvOutDocArchiveHandler, 4);	
				}
			}
		};
	}
	//文件夹
	private void initDocArchiveListView() 
	{		
		// The adapter holds lvDocArchiveData itself, the list that handleLvData edits.
		lvDocArchiveAdapter = new ListViewDocArchiveAdapter(this, lvDocArchiveData, R.layout.docs_listitem);		
		lvDocArchive_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvDocArchive_foot_more = (TextView) lvDocArchive_footer.findViewById(R.id.listview_foot_more);
		lvDocArchive_foot_progress = (ProgressBar) lvDocArchive_footer.findViewById(R.id.listview_foot_progress);
		lvDocArchive = (PullToRefreshListView) findViewById(R.id.deptoa_docarchive_listview);
		lvDocArchive.addFooterView(lvDocArchive_footer);//添加底部视图  必须在setAdapter前
		lvDocArchive.setAdapter(lvDocArchiveAdapter);
		lvDocArchive.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//点击头部、底部栏无效
				if(position == 0 || view == lvDocArchive_footer) return;
				
				// The row, or its title TextView, must carry the DocArchive as its tag; a null tag
				// ends the click without doing anything.
				DocArchive dlist = null;
				
				//判断是否是TextView
				if(view instanceof TextView){
					dlist = (DocArchive)view.getTag();
				}else{
					TextView tv = (TextView)view.findViewById(R.id.docs_listitem_title);
					dlist = (DocArchive)tv.getTag();
				}		
				if(dlist == null) return;
				
				//打开文档				
				if(appContext.isQuickView()){
					// With quick view on, the document opens from its other URL in a browser view;
					// otherwise its PDF URL is opened.
					UIHelper.showWebBrowser(view.getContext(), dlist.getOtherUrl(), "查看正文");
				}else{
					UIHelper.showPDF(view.getContext(), dlist.getPdfUrl(), false);
				}				
			}
		});
		lvDocArchive.setOnScrollListener(new AbsListView.OnScrollListener() {			
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded first so the pull-to-refresh widget keeps tracking scroll state even
				// when the rest of this method returns early.
				lvDocArchive.onScrollStateChanged(view, scrollState);
				
				//数据为空--不用继续下面代码了
				if(lvDocArchiveData.isEmpty()) return;
				
				//判断是否滚动到底部
				boolean scrollEnd = false;
				// Any exception from the position lookup counts as not at the end, so a failed
				// check only delays paging.
				try {
					if(view.getPositionForView(lvDocArchive_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}
				
				//1:可加载更多  2:加载中
				int lvDataState = StringUtils.toInt(lvDocArchive.getTag());
				// Only state 1 starts a load. The tag is set to 2 at once so that more
				// scroll-state events during the request do not start a second load of the same
				// page; the handler later sets it to 1, 3 or 4.
				if(scrollEnd && lvDataState==1)
				{
					lvDocArchive.setTag(2);
					lvDocArchive_foot_more.setText(R.string.load_ing);
					lvDocArchive_foot_progress.setVisibility(View.VISIBLE);
					// Example: after a first page of 20 and one scroll load of 20 the count is 40,
					// so page 2 is requested. The index assumes every earlier page was full.
					int pageIndex = lvDocArchiveSumData/20;					
					loadLvDocArchiveData(pageIndex, lvDocArchiveHandler, 3);					
				}
			}
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lvDocArchive.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		// Pull-down reloads page 0 with action 2, which replaces the list and toasts how many
		// fetched ids were not already shown.
		lvDocArchive.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				loadLvDocArchiveData(0, lvDocArchiveHandler, 2);
			}
		});	
	}
	
	//收文ListView
	private void initInDocArchiveListView() 
	{		
		// Uses the same work-item adapter and row layout as the sent list, each over its own
		// backing list.
		lvInDocArchiveAdapter = new ListViewWorkBenchAdapter(this, lvInDocArchiveData, R.layout.workbench_subframe_listitem);		
		lvInDocArchive_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvInDocArchive_foot_more = (TextView) lvInDocArchive_footer.findViewById(R.id.listview_foot_more);
		lvInDocArchive_foot_progress = (ProgressBar) lvInDocArchive_footer.findViewById(R.id.listview_foot_progress);
		lvInDocArchive = (PullToRefreshListView) findViewById(R.id.indocarchive_listview);
		lvInDocArchive.addFooterView(lvInDocArchive_footer);//添加底部视图  必须在setAdapter前
		lvInDocArchive.setAdapter(lvInDocArchiveAdapter);
		lvInDocArchive.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//点击头部、底部栏无效
				if(position == 0 || view == lvInDocArchive_footer) return;
				
				WorkBench wbt = null;
				
				//判断是否是TextView
				if(view instanceof TextView){
					wbt = (WorkBench)view.getTag();
				}else{
					TextView tv = (TextView)view.findViewById(R.id.workbench_subframe_listitem_title);
					wbt = (WorkBench)tv.getTag();
				}		
				// Opens the work-item detail with the process definition and instance ids of the
				// WorkBench found in the tag.
				if(wbt != null){					
					DeptUIHelper.showWorkBenchDetail(DeptDocArchiveFrame.this,
							wbt.getProcDefID(), wbt.getProcInstID());
				}			
			}
		});
		lvInDocArchive.setOnScrollListener(new AbsListView.OnScrollListener() {			
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Same footer paging as the archive list, over the received list and its own tag.
				lvInDocArchive.onScrollStateChanged(view, scrollState);
				
				//数据为空--不用继续下面代码了
				if(lvInDocArchiveData.isEmpty()) return;
				
				//判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					if(view.getPositionForView(lvInDocArchive_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}
				
				int lvDataState = StringUtils.toInt(lvInDocArchive.getTag());
				if(scrollEnd && lvDataState==1)
				{
					lvInDocArchive.setTag(2);
					lvInDocArchive_foot_more.setText(R.string.load_ing);
					lvInDocArchive_foot_progress.setVisibility(View.VISIBLE);
					// Example: a first load of 20 rows gives page 1 here. A first load of 12 never
					// gets here, because the handler set the tag to 3.
					int pageIndex = lvInDocArchiveSumData/20;					
					loadLvInDocArchiveData(pageIndex, lvInDocArchiveHandler, 3);					
				}
			}
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lvInDocArchive.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		lvInDocArchive.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				loadLvInDocArchiveData(0, lvInDocArchiveHandler, 2);
			}
		});	
	}

	//发文ListView
	private void initOutDocArchiveListView() 
	{		
		// Sent list setup, built the same way as the received list.
		lvOutDocArchiveAdapter = new ListViewWorkBenchAdapter(this, lvOutDocArchiveData, R.layout.workbench_subframe_listitem);		
		lvOutDocArchive_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvOutDocArchive_foot_more = (TextView) lvOutDocArchive_footer.findViewById(R.id.listview_foot_more);
		lvOutDocArchive_foot_progress = (ProgressBar) lvOutDocArchive_footer.findViewById(R.id.listview_foot_progress);
		lvOutDocArchive = (PullToRefreshListView) findViewById(R.id.outdocarchive_listview);
		lvOutDocArchive.addFooterView(lvOutDocArchive_footer);//添加底部视图  必须在setAdapter前
		lvOutDocArchive.setAdapter(lvOutDocArchiveAdapter);
		lvOutDocArchive.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//点击头部、底部栏无效
				if(position == 0 || view == lvOutDocArchive_footer) return;
				
				WorkBench wbt = null;
				
				//判断是否是TextView
				if(view instanceof TextView){
					wbt = (WorkBench)view.getTag();
				}else{
					TextView tv = (TextView)view.findViewById(R.id.workbench_subframe_listitem_title);
					wbt = (WorkBench)tv.getTag();
				}		
				if(wbt != null)
				{					
					// Same detail screen as the received list, keyed by process definition and
					// instance ids.
					DeptUIHelper.showWorkBenchDetail(DeptDocArchiveFrame.this,
							wbt.getProcDefID(), wbt.getProcInstID());
				}			
			}
		});
		lvOutDocArchive.setOnScrollListener(new AbsListView.OnScrollListener() {			
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				lvOutDocArchive.onScrollStateChanged(view, scrollState);
				
				//数据为空--不用继续下面代码了
				if(lvOutDocArchiveData.isEmpty()) return;
				
				//判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					if(view.getPositionForView(lvOutDocArchive_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}
				
				int lvDataState = StringUtils.toInt(lvOutDocArchive.getTag());
				if(scrollEnd && lvDataState==1)
				{
					lvOutDocArchive.setTag(2);
					lvOutDocArchive_foot_more.setText(R.string.load_ing);
					lvOutDocArchive_foot_progress.setVisibility(View.VISIBLE);
					// Page index from the sent list's own running count, divided by the handler
					// page size of 20.
					int pageIndex = lvOutDocArchiveSumData/20;					
					loadLvOutDocArchiveData(pageIndex, lvOutDocArchiveHandler, 3);					
				}
			}
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lvOutDocArchive.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		lvOutDocArchive.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				loadLvOutDocArchiveData(0, lvOutDocArchiveHandler, 2);
			}
		});	
	}
	
	/**
	 * The Handler is bound to the looper of the thread that calls this, so initData must run on
	 * the main thread for handleMessage to update views. The load threads post to it.
	 */
	@SuppressWarnings("rawtypes")
	private Handler getLvHandler(final PullToRefreshListView lv,final BaseAdapter adapter,final TextView more,
			final ProgressBar progress,final int pageSize){
		return new Handler(){
			public void handleMessage(Message msg) {
				// A non-negative what is the page's row count. Fewer than pageSize means the last
				// page (tag 3), exactly pageSize means more may follow (tag 1), and a count above
				// pageSize sets neither.
				if(msg.what >= 0){					
					
					// Arguments: what is the count, obj the list, arg2 the source code 5, 6 or 7,
					// and arg1 the action code.
					DeptDocArchiveFrame.this.handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);
		
					//listview数据处理  标签 1:可加载更多 3:已全部加载 4:无数据
					if(msg.what < pageSize){						
						lv.setTag(3);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					}else if(msg.what == pageSize){						
						lv.setTag(1);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
				}
				else if(msg.what == -1){
					//有异常--显示加载出错 & 弹出错误消息
					lv.setTag(1);
					// With the tag set back to 1 just above, the next scroll to the footer tries
					// again. The cast below expects the load threads to put an AppException in obj
					// whenever what is -1.
					more.setText(R.string.load_error);
					((AppException)msg.obj).makeToast(DeptDocArchiveFrame.this);
				}
				
				// Runs after success and failure alike: an empty adapter replaces tag 1 or 3 with
				// 4, and the scroll listeners never load from that state.
				if(adapter.getCount()==0){
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				// Both spinners are hidden on every message, errors included.
				progress.setVisibility(ProgressBar.GONE);
				mHeadProgress.setVisibility(ProgressBar.GONE);
				//onRefreshComplete  2:下拉刷新 4:切换列表
				if(msg.arg1 == 2){
					// Action 2 ends the pull with a last-updated label, action 4 ends it without
					// one, and both jump to the first row.
					lv.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
					lv.setSelection(0);
				}else if(msg.arg1 == 4){
					lv.onRefreshComplete();
					lv.setSelection(0);
				}
				
			}
		};
	}
	@SuppressWarnings("unused")
	private TodoNumTip handleLvData(int what, Object obj, int objtype, int actiontype){
		TodoNumTip todoNumTip = null;
		// actiontype 1:初始化 2:刷新 3:滚动加载 4:切换列表；objtype 5:归档 6:收文 7:发文
		switch (actiontype) {
		case 1:
		case 2:
		case 4:
			int newdata = 0;//新加载数据-只有刷新动作才会使用到
			switch (objtype) {
			case 5:
				DocArchiveList dlist = (DocArchiveList)obj;
				todoNumTip= dlist.getTodoNumTip();
				lvDocArchiveSumData = what;
				// On refresh, new rows are fetched ids not found in the current list by a nested
				// scan. Example: shown ids 1, 2, 3 and fetched ids 3, 4, 5 give newdata 2. With
				// nothing shown, every fetched row counts, taken from what.
				if(actiontype == 2){
					if(lvDocArchiveData.size()>0){
						for(DocArchive docs1 : dlist.getDocArchivelist()){
							boolean b = false;
							for(DocArchive docs2 : lvDocArchiveData){
								if(docs1.getId() == docs2.getId()){
									b = true;
									break;
								}
							}
							if(!b) newdata++;
						}
					}else{
						newdata = what;
					}
				}
				lvDocArchiveData.clear();//先清除原有数据
				lvDocArchiveData.addAll(dlist.getDocArchivelist());
				break;
			case 6:
				WorkBenchList idlist = (WorkBenchList)obj;
				todoNumTip = idlist.getTodoNumTip();
				lvInDocArchiveSumData=what;
				// Same new-id count as the archive case, compared by WorkBench id.
				if(actiontype == 2){
					if(lvInDocArchiveData.size()>0){
						for(WorkBench docs1 : idlist.getWorkBenchlist()){
							boolean b = false;
							for(WorkBench docs2 : lvInDocArchiveData){
								if(docs1.getId() == docs2.getId()){
									b = true;
									break;
								}
							}
							if(!b) newdata++;
						}
					}else{
						newdata = what;
					}
				}
				
				lvInDocArchiveData.clear();
				lvInDocArchiveData.addAll(idlist.getWorkBenchlist());
				break;
			case 7:
				WorkBenchList otdlist = (WorkBenchList)obj;
				todoNumTip = otdlist.getTodoNumTip();
				lvOutDocArchiveSumData=what;
				// Same new-id count again, over the sent list.
				if(actiontype == 2){
					if(lvOutDocArchiveData.size()>0){
						for(WorkBench docs1 : otdlist.getWorkBenchlist()){
							boolean b = false;
							for(WorkBench docs2 : lvOutDocArchiveData){
								if(docs1.getId() == docs2.getId()){
									b = true;
									break;
								}
							}
							if(!b) newdata++;
						}
					}else{
						newdata = what;
					}
				}
				lvOutDocArchiveData.clear();
				lvOutDocArchiveData.addAll(otdlist.getWorkBenchlist());
				break;
			}
			//是刷新动作需要提示新加载数据
			if(actiontype == 2){
				if(newdata>0){
					// The sound flag follows the app setting only when there are new rows; the
					// no-new-data toast is always silent.
					NewDataToast.makeText(this, getString(R.string.new_data_toast_message, newdata), appContext.isAppSound()).show();
				}else{
					NewDataToast.makeText(this, getString(R.string.new_data_toast_none), false).show();
				}
			}
			break;
		case 3:
			switch (objtype) {
			case 5:
				DocArchiveList dlist = (DocArchiveList)obj;
				todoNumTip = dlist.getTodoNumTip();
				// The count grows by the full page size even when duplicate ids are skipped below.
				// Example: count 20 and a page of 20 with 3 already shown adds 17 rows, but the
				// count becomes 40, so the next page index is 2.
				lvDocArchiveSumData+=what;
				if(lvDocArchiveData.size()>0){
					for(DocArchive docs1 : dlist.getDocArchivelist()){
						boolean b = false;
						for(DocArchive docs2 : lvDocArchiveData){
							if(docs1.getId() == docs2.getId()){
								b = true;
								break;
							}
						}
						if(!b) lvDocArchiveData.add(docs1);
					}
				}else{
					lvDocArchiveData.addAll(dlist.getDocArchivelist());
				}
				break;
			case 6:
				WorkBenchList idlist = (WorkBenchList)obj;
				todoNumTip = idlist.getTodoNumTip();
				// Received-list append, with the same duplicate-id skip and count rule as the
				// archive case.
				lvInDocArchiveSumData+=what;
				if(lvInDocArchiveData.size()>0){
					for(WorkBench docs1 : idlist.getWorkBenchlist()){
						boolean b = false;
						for(WorkBench docs2 : lvInDocArchiveData){
							if(docs1.getId() == docs2.getId()){
								b = true;
								break;
							}
						}
						if(!b) lvInDocArchiveData.add(docs1);
					}
				}else{
					lvInDocArchiveData.addAll(idlist.getWorkBenchlist());
				}
				
				
				
				break;
			case 7:
				WorkBenchList otdlist = (WorkBenchList)obj;
				todoNumTip = otdlist.getTodoNumTip();
				// Sent-list append, with the same rule.
				lvOutDocArchiveSumData+=what;
				if(lvOutDocArchiveData.size()>0){
					for(WorkBench docs1 : otdlist.getWorkBenchlist()){
						boolean b = false;
						for(WorkBench docs2 : lvOutDocArchiveData){
							if(docs1.getId() == docs2.getId()){
								b = true;
								break;
							}
						}
						if(!b) lvOutDocArchiveData.add(docs1);
					}
				}else{
					lvOutDocArchiveData.addAll(otdlist.getWorkBenchlist());
				}
				break;
			}
			break;
		}
		// Set only by source codes 5, 6 and 7 under a known action; otherwise null.
		return todoNumTip;
	}
	
	/**
	 * Shows the header spinner on the calling thread, then fetches on a new thread whose only way
	 * back to the views is the handler.
	 */
	private void loadLvDocArchiveData(final int pageIndex, final Handler handler, final int action)
	{
		mHeadProgress.setVisibility(ProgressBar.VISIBLE);
		new Thread(){
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				// Actions 2 (pull refresh) and 3 (scroll load) pass true as the refresh flag; 1
				// (first load) and 4 (tab switch) pass false.
				if(action == 2 || action == 3)
					isRefresh = true;
				try {
					DocArchiveList list = appContext.getDpetDocArchiveList(pageIndex, isRefresh);							
					// The page's getCount becomes what, which the handler compares with the page
					// size of 20.
					msg.what = list.getCount();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				// Source code 5 sends handleLvData to the archive case.
				msg.arg2 = 5;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Same request flow as loadLvDocArchiveData, against the received-document source.
	 */
	private void loadLvInDocArchiveData(final int pageIndex, final Handler handler, final int action)
	{	
		mHeadProgress.setVisibility(ProgressBar.VISIBLE);		
		new Thread(){
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				if(action == 2 || action == 3)
					isRefresh = true;
				try {
					WorkBenchList list = appContext.getInDocArchiveList(pageIndex, isRefresh);							
					// For WorkBenchList the row count comes from getWorkBenchCount.
					msg.what = list.getWorkBenchCount();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				// Source code 6 selects the received list in handleLvData.
				msg.arg2 = 6;
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * Same request flow again, against the sent-document source.
	 */
	private void loadLvOutDocArchiveData(final int pageIndex, final Handler handler, final int action)
	{	
		mHeadProgress.setVisibility(ProgressBar.VISIBLE);		
		new Thread(){
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				if(action == 2 || action == 3)
					isRefresh = true;
				try {
					WorkBenchList list = appContext.getOutDocArchiveList(pageIndex, isRefresh);							
					msg.what = list.getWorkBenchCount();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				// Source code 7 selects the sent list in handleLvData.
				msg.arg2 = 7;
				handler.sendMessage(msg);
			}
		}.start();
	}
}
