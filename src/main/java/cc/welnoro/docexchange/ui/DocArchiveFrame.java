/*
 * Shows two pull-to-refresh lists, a document archive list and a send/receive record list, and the
 * three top buttons switch between them, with one visible at a time. The record list also switches
 * its catalog between "Archive4Receive" and "Archive4Send". Each load runs on a new thread and
 * posts a Message carrying the row count, action and data type to a Handler built by getLvHandler.
 * That Handler calls handleLvData to replace or extend the backing list, then sets the footer text
 * and the list's tag state. The scroll listeners read that tag to decide when to fetch the next
 * page, using the running row totals kept in the SumData fields.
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
import cc.welnoro.docexchange.adapter.ListViewOpenDocAdapter;
import cc.welnoro.docexchange.bean.OpenDoc;
import cc.welnoro.docexchange.bean.OpenDocList;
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

// 加载动作: 1 初始化, 2 下拉刷新, 3 滚动加载更多, 4 切换分类
// 列表状态(tag): 1 可加载更多, 2 加载中, 3 已全部加载, 4 无数据
// 数据类型: 5 文件归档, 8 收发文记录
public class DocArchiveFrame extends BaseActivity{
	
	/**
	 * Passed unchanged to UIHelper.showSearch when the head search button is tapped; nothing in
	 * this class changes it.
	 */
	public static int curSearchType = 0;
	
	private ImageView wbHeadHome;
	private ProgressBar mHeadProgress;
	private ImageButton mHead_search;
	//左右选择区
	
	private Button framebtn_Docs_pubdoc;
	private Button framebtn_Docs_indoc;
	private Button framebtn_Docs_outdoc;
	private int curActionType;

	//文件收发列表
	private PullToRefreshListView lvDocArchive;
	private ListViewDocArchiveAdapter lvDocArchiveAdapter;
	private List<DocArchive> lvDocArchiveData = new ArrayList<DocArchive>();
	private View lvDocArchive_footer;
	private TextView lvDocArchive_foot_more;
	private ProgressBar lvDocArchive_foot_progress;
	private Handler lvDocArchiveHandler;
	/**
	 * Running count of archive rows fetched so far. Full loads reset it to the batch size and
	 * load-more adds to it, so dividing by the page size of 20 gives the next page index.
	 */
	private int lvDocArchiveSumData;
	
	//收发文记录列表
	private PullToRefreshListView lvOpenDoc;
	private ListViewOpenDocAdapter lvOpenDocAdapter;
	private List<OpenDoc> lvOpenDocData = new ArrayList<OpenDoc>();
	private View lvOpenDoc_footer;
	/**
	 * Catalog currently shown in the record list. It is set before each reload, so the worker
	 * thread can tell whether its result is stale, and it is reused by refresh and load-more.
	 */
	private String curOpenDocCatalog = "Archive4Receive";
	private TextView lvOpenDoc_foot_more;
	private ProgressBar lvOpenDoc_foot_progress;
	private Handler lvOpenDocHandler;
	private int lvOpenDocSumData;
	
	private DocExchangeAppContext appContext;
 
	/**
	 * Becomes true when the application's curAppID is positive, and is then passed to every
	 * UIHelper.showPDF call from both lists.
	 */
	private boolean isNeedAngent=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_docexchange_docarchive);
		appContext = (DocExchangeAppContext)getApplication(); 
		if(appContext.curAppID>0)
		{
			isNeedAngent = true;
		}
		if(!appContext.isNetworkConnected())
			UIHelper.ToastMessage(this, R.string.network_not_connected);
		
		initView();
		initDocArchiveListView();
		initOpenDocListView();
		initData();
	}
	
	private void initView() {
		// The head buttons disable the current choice. The record-list button starts disabled
		// because the default catalog is "Archive4Receive".
		curActionType = this.getIntent().getIntExtra("CurActionType", 0); 

		// Head控件
		wbHeadHome = (ImageView) findViewById(R.id.docexchange_docarchive_head_home);
		mHeadProgress = (ProgressBar)findViewById(R.id.docexchange_docarchive_head_progress);
		mHead_search = (ImageButton)findViewById(R.id.docexchange_docarchive_head_search);
		
		framebtn_Docs_indoc=(Button)findViewById(R.id.frame_btn_docexchange_docs_indocarchive);
		framebtn_Docs_outdoc=(Button)findViewById(R.id.frame_btn_docexchange_docs_outdocarchive);
		framebtn_Docs_pubdoc=(Button)findViewById(R.id.frame_btn_docexchange_docs_docarchive);
		
		framebtn_Docs_indoc.setEnabled(false);
		
		framebtn_Docs_pubdoc.setOnClickListener(this.frameDocArchiveBtnClick());
		framebtn_Docs_indoc.setOnClickListener(this.frameOpenDocBtnClick(
				framebtn_Docs_indoc,"Archive4Receive"));
		framebtn_Docs_outdoc.setOnClickListener(this.frameOpenDocBtnClick(
				framebtn_Docs_outdoc,"Archive4Send"));	
		wbHeadHome.setOnClickListener(UIHelper.finish(this));
		mHead_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				UIHelper.showSearch(v.getContext(), curSearchType);
			}
		});
	}
	
	/**
	 * The Handlers are created here on the UI thread, so their handleMessage runs there even
	 * though the loads post from worker threads. The first load uses action 1 for page 0 of the
	 * default catalog.
	 */
	private void initData() { 
		lvDocArchiveHandler = this.getLvHandler(lvDocArchive, lvDocArchiveAdapter,
				lvDocArchive_foot_more, lvDocArchive_foot_progress,
				20);
		
		lvOpenDocHandler = this.getLvHandler(lvOpenDoc, lvOpenDocAdapter, lvOpenDoc_foot_more,
				lvOpenDoc_foot_progress, 20);
		
		//默认加载收发文记录列表
		loadLvOpenDocData(curOpenDocCatalog, 0, lvOpenDocHandler, 1);
	}
 
	/**
	 * Clears the archive list and notifies the adapter so the old rows disappear at once. The
	 * footer then shows loading while page 0 is fetched with action 4, the category switch that
	 * ends with onRefreshComplete and a scroll to the top.
	 */
	private View.OnClickListener frameDocArchiveBtnClick() {
		return new View.OnClickListener() {
			public void onClick(View v) {  
				framebtn_Docs_indoc.setEnabled(true);
				framebtn_Docs_outdoc.setEnabled(true);
				framebtn_Docs_pubdoc.setEnabled(false);
				
				lvDocArchive.setVisibility(View.VISIBLE); 
				lvOpenDoc.setVisibility(View.GONE); 

				// 数据处理
				lvDocArchiveData.clear();// 先清除原有数据
				lvDocArchiveAdapter.notifyDataSetChanged();
				lvDocArchive_foot_more.setText(R.string.load_ing);
				lvDocArchive_foot_progress.setVisibility(View.VISIBLE);
				// 开线程异步加载数据
				loadLvDocArchiveData(0, lvDocArchiveHandler, 4);
			}
		}; 
	}
	
	/**
	 * Disables only the clicked button and re-enables the other two. It stores the catalog before
	 * starting the load, so any load still running for the previous catalog sees the change and
	 * drops its result.
	 */
	private View.OnClickListener frameOpenDocBtnClick(final Button btn,final String catalog) {
		return new View.OnClickListener() {
			public void onClick(View v) {   
				framebtn_Docs_pubdoc.setEnabled(true);
				if(btn == framebtn_Docs_indoc)				
					framebtn_Docs_indoc.setEnabled(false);
				else
					framebtn_Docs_indoc.setEnabled(true);
					
				if(btn == framebtn_Docs_outdoc)				
					framebtn_Docs_outdoc.setEnabled(false);
				else
					framebtn_Docs_outdoc.setEnabled(true);
								
    			curOpenDocCatalog = catalog;
    			 
				lvDocArchive.setVisibility(View.GONE); 
				lvOpenDoc.setVisibility(View.VISIBLE); 

				// 数据处理
	        	lvOpenDocData.clear();// 先清除原有数据
	        	lvOpenDocAdapter.notifyDataSetChanged();
	    		lvOpenDoc_foot_more.setText(R.string.load_ing);
	    		lvOpenDoc_foot_progress.setVisibility(View.VISIBLE);
	    		// 开线程异步加载数据
	    		loadLvOpenDocData(curOpenDocCatalog, 0, lvOpenDocHandler, 4);
			}
		}; 
	}	
	
	/**
	 * The footer is inflated separately and compared by reference in the click and scroll
	 * handlers.
	 */
	private void initDocArchiveListView() { 
		lvDocArchiveAdapter = new ListViewDocArchiveAdapter(
				this,
				lvDocArchiveData,
				R.layout.docs_listitem);
		lvDocArchive_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvDocArchive_foot_more = (TextView)lvDocArchive_footer.findViewById(R.id.listview_foot_more);
		lvDocArchive_foot_progress = (ProgressBar)lvDocArchive_footer.findViewById(R.id.listview_foot_progress);
		lvDocArchive = (PullToRefreshListView)findViewById(R.id.docexchange_docarchive_listview);
		lvDocArchive.addFooterView(lvDocArchive_footer);//添加底部视图 必须在setAdapter前
		lvDocArchive.setAdapter(lvDocArchiveAdapter);
		lvDocArchive.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {  
				// 点击头部、底部栏无效
				if(position == 0 || view == lvDocArchive_footer) return;
				if(view instanceof TextView)
					{
						DocArchive docs = (DocArchive)view.getTag();
						if(docs != null){
							// Quick-view mode opens the item's other URL in the web browser.
							// Otherwise the PDF URL is opened, with the agent flag.
							if(DocArchiveFrame.this.appContext.isQuickView())
							{
								UIHelper.showWebBrowser(view.getContext(), docs.getOtherUrl(), "查看正文");
							}
							else
							{
								UIHelper.showPDF(view.getContext(), docs.getPdfUrl(),isNeedAngent);	
							}
						}
							
					}
					else{
						TextView tv = (TextView)view.findViewById(R.id.docs_listitem_title);
	         			DocArchive docs = (DocArchive)tv.getTag();
	         			if(docs != null){
							if(DocArchiveFrame.this.appContext.isQuickView())
							{
								UIHelper.showWebBrowser(view.getContext(), docs.getOtherUrl(), "查看正文");
							}
							else
							{
								UIHelper.showPDF(view.getContext(), docs.getPdfUrl(),isNeedAngent);	
							}
						}
	         		}				
			}
		});
		lvDocArchive.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The call is forwarded first so the pull-to-refresh widget keeps tracking scroll
				// state before the load-more check runs.
				lvDocArchive.onScrollStateChanged(view, scrollState); 

				// 数据为空--不用继续下面代码了
				if(lvDocArchiveData.isEmpty()) return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					// The footer's position equals the last visible position only when the footer
					// row is on screen. If getPositionForView throws, the exception is swallowed
					// and scrollEnd stays false, so no load starts.
					if(view.getPositionForView(lvDocArchive_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {}

				int lvDataState = StringUtils.toInt(lvDocArchive.getTag());
				// Only state 1 (more available) triggers a fetch. Setting state 2 at once stops
				// further scroll events from starting a second load before the Handler resets the
				// tag.
				if(scrollEnd && lvDataState == 1) {
					lvDocArchive.setTag(2); 
					lvDocArchive_foot_more.setText(R.string.load_ing);
					lvDocArchive_foot_progress.setVisibility(View.VISIBLE);

					// For example, 40 rows loaded so far gives 40/20 = page 2, which is requested
					// with action 3.
					int pageIndex = lvDocArchiveSumData/20;
					loadLvDocArchiveData(pageIndex, lvDocArchiveHandler, 3);
				}
			}
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				lvDocArchive.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		lvDocArchive.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				loadLvDocArchiveData(0, lvDocArchiveHandler, 2);
			}
		});
	}

	private void initOpenDocListView() {
		lvOpenDocAdapter = new ListViewOpenDocAdapter(
				this,
				lvOpenDocData,
				R.layout.docs_listitem);
		lvOpenDoc_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvOpenDoc_foot_more = (TextView)lvOpenDoc_footer.findViewById(R.id.listview_foot_more);
		lvOpenDoc_foot_progress = (ProgressBar)lvOpenDoc_footer.findViewById(R.id.listview_foot_progress);
		lvOpenDoc = (PullToRefreshListView)findViewById(R.id.opendoc_listview);
		lvOpenDoc.addFooterView(lvOpenDoc_footer);//添加底部视图 必须在setAdapter前
		lvOpenDoc.setAdapter(lvOpenDocAdapter);
		lvOpenDoc.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {  
				// 点击头部、底部栏无效
				if(position == 0 || view == lvOpenDoc_footer) return;
				if(view instanceof TextView)
					{
						OpenDoc docs = (OpenDoc)view.getTag();
						if(docs != null)
							UIHelper.showPDF(view.getContext(), docs.getPdfUrl(),isNeedAngent);
					}
					else{
						TextView tv = (TextView)view.findViewById(R.id.docs_listitem_title);
	         			OpenDoc docs = (OpenDoc)tv.getTag();
	         			if(docs != null)
	         				UIHelper.showPDF(view.getContext(), docs.getPdfUrl(),isNeedAngent);
	         		}				
			}
		});
		lvOpenDoc.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				lvOpenDoc.onScrollStateChanged(view, scrollState); 

				// 数据为空--不用继续下面代码了
				if(lvOpenDocData.isEmpty()) return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					if(view.getPositionForView(lvOpenDoc_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {}

				int lvDataState = StringUtils.toInt(lvOpenDoc.getTag());
				// Same guard as the archive list. The next page is requested for
				// curOpenDocCatalog, so load-more stays within the catalog being shown.
				if(scrollEnd && lvDataState == 1) {
					lvOpenDoc.setTag(2); 
					lvOpenDoc_foot_more.setText(R.string.load_ing);
					lvOpenDoc_foot_progress.setVisibility(View.VISIBLE);

					int pageIndex = lvOpenDocSumData/20;
					loadLvOpenDocData(curOpenDocCatalog, pageIndex, lvOpenDocHandler, 
										3);
				}
			}
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				lvOpenDoc.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		lvOpenDoc.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				loadLvOpenDocData(curOpenDocCatalog, 0, lvOpenDocHandler, 
									2);
			}
		});
	}
	
	/**
	 * msg.what is the batch size, or -1 after an AppException. A batch shorter than pageSize marks
	 * the list fully loaded (tag 3), and exactly pageSize marks more available (tag 1). After an
	 * error, tag 1 lets scrolling retry. For example, 20 rows gives tag 1, 7 rows gives tag 3, and
	 * 0 rows with an empty adapter ends as tag 4.
	 */
	private Handler getLvHandler(final PullToRefreshListView lv,final BaseAdapter adapter,final TextView more,final ProgressBar progress,final int pageSize){
		return new Handler() {
			public void handleMessage(Message msg) {
				if(msg.what >= 0){			
					handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);
					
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
					// 有异常--显示加载出错 & 弹出错误消息
					lv.setTag(1);
					more.setText(R.string.load_error);
					((AppException)msg.obj).makeToast(DocArchiveFrame.this);
				}
				// This runs after the what-based branches, so an empty adapter overrides them with
				// the empty state.
				if(adapter.getCount()==0){
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				// Both progress indicators are hidden on every message, including errors.
				progress.setVisibility(android.view.View.GONE);
				mHeadProgress.setVisibility(ProgressBar.GONE);	
				// A pull-down refresh (2) completes with the updated text plus the current time. A
				// category switch (4) completes without text. Both jump back to the top.
				if(msg.arg1 == 2){
					lv.onRefreshComplete(getString(R.string.pull_to_refresh_update)+new Date().toLocaleString());
					lv.setSelection(0);
				}else if(msg.arg1 == 4){
					lv.onRefreshComplete();
					lv.setSelection(0);
				}
			}
		};
	}
	
	/**
	 * objtype picks the archive list (5) or the record list (8), and actiontype picks replace (1,
	 * 2, 4) or append (3). For any other objtype or actiontype, nothing changes and null is
	 * returned.
	 */
	private TodoNumTip handleLvData(int what, Object obj, int objtype,
			int actiontype) {
		TodoNumTip todoNumTip = null;
		switch (actiontype) {
		case 1:
		case 2:
		case 4: {
			int newdata = 0;
			switch (objtype) {
			case 5: {
				DocArchiveList dlist = (DocArchiveList) obj;
				todoNumTip = dlist.getTodoNumTip();
				lvDocArchiveSumData = what;
				// On pull-down refresh, counts fetched rows whose id is not already shown. For
				// example, current ids {1,2,3} and fetched ids {0,1,2} give newdata 1. An empty
				// list counts the whole batch as new.
				if (actiontype == 2) {
					if (lvDocArchiveData.size() > 0) {
						for (DocArchive docs1 : dlist.getDocArchivelist()) {
							boolean b = false;
							for (DocArchive docs2 : lvDocArchiveData) {
								if (docs1.getId() == docs2.getId()) {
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
				// The replacement happens after the count, because the comparison needs the old
				// rows.
				lvDocArchiveData.clear();// 先清除原有数据
				lvDocArchiveData.addAll(dlist.getDocArchivelist());
				break; 
			}
			case 8: {
				OpenDocList odlist = (OpenDocList) obj;
				todoNumTip = odlist.getTodoNumTip();
				lvOpenDocSumData = what;
				if (actiontype == 2) {
					if (lvOpenDocData.size() > 0) {
						for (OpenDoc docs1 : odlist.getOpenDoclist()) {
							boolean b = false;
							for (OpenDoc docs2 : lvOpenDocData) {
								if (docs1.getId() == docs2.getId()) {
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
				lvOpenDocData.clear();// 先清除原有数据
				lvOpenDocData.addAll(odlist.getOpenDoclist());
				break;
			}
			}
			// New-item toasts appear only for pull-down refresh. The first toast may play sound if
			// the app sound setting is on, while the no-new-data toast never does.
			if (actiontype == 2) {
				if (newdata > 0) {
					// 提示新的条目
					NewDataToast.makeText(
							this,
							getString(R.string.new_data_toast_message,
									newdata), appContext.isAppSound()).show();
				} else {
					NewDataToast.makeText(this,
							getString(R.string.new_data_toast_none), false)
							.show();
				}
			}
			break;
		}
		case 3: {
			switch (objtype) {
			case 5: {
				DocArchiveList dlist = (DocArchiveList) obj;
				todoNumTip = dlist.getTodoNumTip();
				// The total grows by the full batch size even when some rows are skipped as
				// duplicates, so the next page index follows the server's paging. For example, 20
				// plus a batch of 20 gives 40, and the next page is 2.
				lvDocArchiveSumData += what;
				// Appends only rows whose id is not already present, so overlapping pages do not
				// show duplicates.
				if (lvDocArchiveData.size() > 0) {
					for (DocArchive docs1 : dlist.getDocArchivelist()) {
						boolean b = false;
						for (DocArchive docs2 : lvDocArchiveData) {
							if (docs1.getId() == docs2.getId()) {
								b = true;
								break;
							}
						}
						if (!b)
							lvDocArchiveData.add(docs1);
					}
				} else {
					lvDocArchiveData.addAll(dlist.getDocArchivelist());
				}
				break; // 必须break
			}
			case 8: {
				OpenDocList odlist = (OpenDocList) obj;
				todoNumTip = odlist.getTodoNumTip();
				lvOpenDocSumData += what;
				if (lvOpenDocData.size() > 0) {
					for (OpenDoc docs1 : odlist.getOpenDoclist()) {
						boolean b = false;
						for (OpenDoc docs2 : lvOpenDocData) {
							if (docs1.getId() == docs2.getId()) {
								b = true;
								break;
							}
						}
						if (!b)
							lvOpenDocData.add(docs1);
					}
				} else {
					lvOpenDocData.addAll(odlist.getOpenDoclist());
				}
				break; // 必须break
			}
			}
			break;
		}
		}

		return todoNumTip;
	}
	
	/**
	 * isRefresh is true for pull-down refresh (2) and load-more (3), and false for initial load
	 * (1) and category switch (4). The header progress is shown here and hidden by the Handler.
	 */
	private void loadLvDocArchiveData(final int pageIndex, final Handler handler, final int action){
		mHeadProgress.setVisibility(ProgressBar.VISIBLE);
		new Thread(){
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				if(action == 2 || action == 3)
					isRefresh = true;
				try { 
					DocArchiveList list = appContext.getDocArchiveList(pageIndex, isRefresh);		
					// The row count goes in what, the action in arg1 and data type 5 in arg2,
					// matching how getLvHandler and handleLvData read them.
					msg.what = list.getCount();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				msg.arg2 = 5;
				handler.sendMessage(msg);
			}
		}.start();
	} 

	private void loadLvOpenDocData(final String catalog, final int pageIndex, final Handler handler, final int action){
		mHeadProgress.setVisibility(ProgressBar.VISIBLE);
		new Thread(){
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				if(action == 2 || action == 3)
					isRefresh = true;
				// The record list always requests with this flag set to true.
				boolean isDocExchangeAgent = true;
				try { 
					OpenDocList list = appContext.getOpenDocList(isDocExchangeAgent, catalog, pageIndex, isRefresh);		
					msg.what = list.getCount();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				// Data type 8 sends the Handler's result into the record-list branch of
				// handleLvData.
				msg.arg2 = 8;
				// 分类已切换时丢弃旧结果
				if(curOpenDocCatalog == catalog)
					handler.sendMessage(msg);
			}
		}.start();
	} 
}
