package cc.welnoro.docexchange.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.welnoro.docexchange.DocExchangeAppContext;
import cc.welnoro.docexchange.adapter.ListViewOpenDocAdapter;
import cc.welnoro.docexchange.bean.OpenDoc;
import cc.welnoro.docexchange.bean.OpenDocList;
import cc.welnoro.docexchange.common.DocExchangeUIHelper;
import cc.welnoro.moa.AppContext;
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

public class InDocFrame extends BaseActivity{

	private DocExchangeAppContext appContext;

	/**
	 * Read from the launching Intent in initView, defaulting to false, and passed to every load
	 * and to the detail screen.
	 */
	private boolean isDocExchangeAgent;//是否是代理查看模式
	
	// 页头控件
	private ImageView wbHeadHome;
	private ProgressBar wbHeadProgress;

	// 面板切换btn
	private LinearLayout framebtn_Docs_top;
	private Button framebtn_Docs_indoctodo;
	private Button framebtn_Docs_indocsigned;
	
	// 文件列表控件
	private PullToRefreshListView lvDocs;
	private View lvDocs_footer;
	private TextView lvDocs_foot_more;
	private ProgressBar lvDocs_foot_progress;

	/**
	 * The adapter's backing list; it is changed only on the UI thread, by handleLvData and by a
	 * tab click.
	 */
	private List<OpenDoc> lvDocsData = new ArrayList<OpenDoc>();
	private ListViewOpenDocAdapter lvDocsAdapter;
	// 每个listview拥有独自的Handler是为了分别控制各自的listview状态
	private Handler lvDocsHandler;
	/**
	 * Running count of rows fetched for the current catalog: a refresh resets it and a load-more
	 * adds to it. Dividing it by 20 gives the next page index.
	 */
	private int lvDocsSumData;
	
	private String curDocsCatalog = "Todo";//默认查看未签收文件
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_indoc);
		appContext = (DocExchangeAppContext) getApplication();
		
		if (!appContext.isNetworkConnected())
			UIHelper.ToastMessage(this, R.string.network_not_connected);
		
		initView();
		initData();
	}
	
	/**
	 * 初始化视图控件
	 */
	private void initView() {
			
		isDocExchangeAgent=getIntent().getBooleanExtra("isDocExchangeAgent",false);

		// 初始化页头控件
		wbHeadHome = (ImageView) findViewById(R.id.indoc_head_home);
		wbHeadProgress = (ProgressBar) findViewById(R.id.indoc_head_progress);

		framebtn_Docs_top = (LinearLayout) findViewById(R.id.frame_btn_docs_top);
		// 初始化面板btn
		framebtn_Docs_indoctodo = (Button) findViewById(R.id.frame_btn_docs_indoctodo);
		framebtn_Docs_indocsigned = (Button) findViewById(R.id.frame_btn_docs_indocsigned);
		framebtn_Docs_indoctodo.setEnabled(false);

		// 设置页头返回及面板切换按钮
		wbHeadHome.setOnClickListener(UIHelper.finish(this));
		framebtn_Docs_indoctodo.setOnClickListener(frameDocsBtnClick(framebtn_Docs_indoctodo,"Todo"));
		framebtn_Docs_indocsigned.setOnClickListener(frameDocsBtnClick(framebtn_Docs_indocsigned,"Signed"));

		lvDocsAdapter = new ListViewOpenDocAdapter(this, lvDocsData,
				R.layout.docs_listitem);

		lvDocs_footer = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		lvDocs_foot_more = (TextView) lvDocs_footer
				.findViewById(R.id.listview_foot_more);
		lvDocs_foot_progress = (ProgressBar) lvDocs_footer
				.findViewById(R.id.listview_foot_progress);
		// 加载文件列表
		lvDocs = (PullToRefreshListView) findViewById(R.id.indoc_listview);
		lvDocs.addFooterView(lvDocs_footer);// 添加底部视图 必须在setAdapter前
		lvDocs.setAdapter(lvDocsAdapter);
		lvDocs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//点击头部、底部栏无效
				if(position == 0 || view == lvDocs_footer) return;
				
				OpenDoc docs = null;				
				//判断是否是下拉刷新事件
				if(view instanceof TextView){
					docs = (OpenDoc)view.getTag();
				}else{
					TextView tv = (TextView)view.findViewById(R.id.docs_listitem_title);
					docs = (OpenDoc)tv.getTag();
				}
				if(docs == null) return;
				
				//显示选中的文件
				DocExchangeUIHelper.showInDocDetail(InDocFrame.this,isDocExchangeAgent,docs.getId(),curDocsCatalog,position);
			}
		});
		lvDocs.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded so the pull-to-refresh view can track its own header state before the
				// paging check runs.
				lvDocs.onScrollStateChanged(view, scrollState);
				
				//数据为空--不用继续下面代码了
				if(lvDocsData.isEmpty()) return;
				
				//判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					// The end is reached when the footer is the last visible row. Any exception
					// from the lookup counts as not at the end.
					if(view.getPositionForView(lvDocs_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}
								
				// 列表状态：1 可加载更多，2 加载中
				int lvDataState = StringUtils.toInt(lvDocs.getTag());
				if(scrollEnd && lvDataState == 1)
				{
					lvDocs.setTag(2);
					lvDocs_foot_more.setText(R.string.load_ing);
					lvDocs_foot_progress.setVisibility(View.VISIBLE);
					// With 40 rows loaded, 40/20 = 2, so page 2 is requested; action 3 makes
					// handleLvData append rows rather than replace them.
					int pageIndex = lvDocsSumData/20;
					loadLvDocsData(isDocExchangeAgent,curDocsCatalog, pageIndex, lvDocsHandler, 3);
				}
			}
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvDocs.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		lvDocs.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {				
				// Action 2 reloads page 0 and replaces the list, and the new-data toast reports
				// how many IDs were not there before.
				loadLvDocsData(isDocExchangeAgent,curDocsCatalog, 0, lvDocsHandler,2);
			}
		});
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		
		// This must run after initView because it uses the views found there. The page size of 20
		// matches the divisor used when paging.
		lvDocsHandler = this.getLvHandler(lvDocs, lvDocsAdapter,lvDocs_foot_more, lvDocs_foot_progress, 20);
		
		// In agent mode without AppContext.isDqsShow, the tab bar is hidden and only the Signed
		// catalog is shown. The catalog is switched before the first load.
		if(isDocExchangeAgent&&!AppContext.isDqsShow){
			//隐藏顶部栏
			framebtn_Docs_top.setVisibility(View.GONE);
			
			//默认显示已签收
			curDocsCatalog = "Signed";
		}
		
		// 加载文件数据
		if(lvDocsData.isEmpty()){
			loadLvDocsData(isDocExchangeAgent,curDocsCatalog, 0, lvDocsHandler,1);
		}
	}
	
	/**
	 * listview数据加载处理方法 
	 * @param lv
	 * @param adapter
	 * @param more
	 * @param progress
	 * @param pageSize
	 * @return
	 */
	private Handler getLvHandler(final PullToRefreshListView lv,final BaseAdapter adapter,final TextView more,final ProgressBar progress,final int pageSize){
		return new Handler(){
			public void handleMessage(Message msg) {
				// msg.what is the row count returned, or -1 on failure. A count below pageSize
				// means the last page has arrived; a full page means more may follow.
				if(msg.what >= 0){
					TodoNumTip todoNumTip = handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);
					
					if(msg.what < pageSize){
						lv.setTag(3);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					}else if(msg.what == pageSize){
						lv.setTag(1);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
					
					if(todoNumTip!=null){
						UIHelper.sendBroadCast(lv.getContext(), todoNumTip);
					}
				}
				else if(msg.what == -1){
					//有异常--显示加载出错 & 弹出错误消息
					lv.setTag(1);
					more.setText(R.string.load_error);
					((AppException)msg.obj).makeToast(InDocFrame.this);
				}
				// An empty adapter overrides the states above, setting tag 4, which stops scroll
				// paging until a refresh or a tab switch.
				if(adapter.getCount()==0){
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(ProgressBar.GONE);
				wbHeadProgress.setVisibility(ProgressBar.GONE);
				// Only a pull refresh (2) and a tab switch (4) close the header and scroll back to
				// the top; action 2 also shows the update time.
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
	 * listview数据加载，数据LIST处理
	 * @param what 数量
	 * @param obj 数据
	 * @param objtype 数据类型
	 * @param actiontype 操作类型
	 * @return
	 */
	private TodoNumTip handleLvData(int what,Object obj,int objtype,int actiontype){
		int newdata = 0;//新加载数据-只有刷新动作才会使用到
		TodoNumTip todoNumTip=null;
		switch (actiontype) {
		case 1:
		case 2:
		case 4:
			switch (objtype) {
			case 5:
				OpenDocList ilist = (OpenDocList)obj;
				todoNumTip = ilist.getTodoNumTip();
				// On a replacing load the sum restarts from this page's count.
				lvDocsSumData = what;
				if(actiontype == 2){
					// New rows are counted by ID: current IDs 1,2,3 and a fetched page of 3,4,5
					// give newdata = 2. If the list is empty, every fetched row counts as new.
					if(lvDocsData.size() > 0){
						for(OpenDoc docs1 : ilist.getOpenDoclist()){
							boolean b = false;
							for(OpenDoc docs2 : lvDocsData){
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
				// The fetched page replaces the whole list on actions 1, 2 and 4.
				lvDocsData.clear();//先清除原有数据
				lvDocsData.addAll(ilist.getOpenDoclist());
				break;
			}
			//将新加载的数据提示给用户-只有刷新动作才会提示
			if(actiontype == 2){
				if(newdata>0){
					NewDataToast.makeText(this, getString(R.string.new_data_toast_message, newdata), appContext.isAppSound()).show();
				}else{
					NewDataToast.makeText(this, getString(R.string.new_data_toast_none), false).show();
				}
			}
			break;
		case 3:
			switch (objtype) {
			case 5:
				OpenDocList list =(OpenDocList)obj;
				todoNumTip = list.getTodoNumTip();
				// Load-more appends only documents whose ID is not yet in the list, so overlap
				// between pages does not duplicate rows. The sum still grows by the full count.
				lvDocsSumData+=what;
				if(lvDocsData.size() > 0){
					for(OpenDoc docs1 : list.getOpenDoclist()){
						boolean b = false;
						for(OpenDoc docs2 : lvDocsData){
							if(docs1.getId() == docs2.getId()){
								b = true;
								break;
							}
						}
						if(!b) lvDocsData.add(docs1);
					}
				}else{
					lvDocsData.addAll(list.getOpenDoclist());
				}
				break;
			}
			break;
		}
		return todoNumTip;
	}
	
	/**
	 * 线程加载列表数据
	 * @param isDocExchangeAgent
	 * @param catalog
	 * @param pageIndex
	 * @param handler
	 * @param action
	 */
	private void loadLvDocsData(final boolean isDocExchangeAgent,final String catalog,final int pageIndex,final Handler handler,final int action){
		// The header spinner shown here is hidden by the Handler for every message it receives.
		wbHeadProgress.setVisibility(ProgressBar.VISIBLE);
		new Thread(){
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;				
				// Actions 2 and 3 pass isRefresh true to getOpenDocList; actions 1 and 4 pass
				// false.
				if(action == 2 || action == 3)
					isRefresh = true;
				try {
					OpenDocList list = appContext.getOpenDocList(isDocExchangeAgent,catalog, pageIndex, isRefresh);
					msg.what = list.getCount();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				// objtype 5 is the only case handleLvData acts on.
				msg.arg2 = 5;
				// 仅当目录未切换时才投递结果
				if(curDocsCatalog == catalog){
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	/**
	 * 初始化面板双列表按钮
	 * @return
	 */
	private View.OnClickListener frameDocsBtnClick(final Button btn,final String catalog){
		return new View.OnClickListener() {	
			public void onClick(View v) {
				//未签收按钮
				if(btn == framebtn_Docs_indoctodo)
					framebtn_Docs_indoctodo.setEnabled(false);
				else
					framebtn_Docs_indoctodo.setEnabled(true);
				//已签收按钮
				if(btn == framebtn_Docs_indocsigned)
					framebtn_Docs_indocsigned.setEnabled(false);
				else
					framebtn_Docs_indocsigned.setEnabled(true);
				
				// The list is cleared and redrawn before the load, so rows from the old catalog
				// never sit under the new tab. Action 4 then reloads page 0.
				curDocsCatalog = catalog;
				
				lvDocsData.clear();//先清除原有数据
				lvDocsAdapter.notifyDataSetChanged();
				lvDocs_foot_more.setText(R.string.load_ing);
				lvDocs_foot_progress.setVisibility(View.VISIBLE);
				loadLvDocsData(isDocExchangeAgent,curDocsCatalog, 0, lvDocsHandler, 4);
			}
		};
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		switch(requestCode) {
		case 6:
			if(resultCode == RESULT_OK){			
				//双列表--暂时不处理选中的对象
				data.getIntExtra("position", 0);
				
				// Returning with RESULT_OK under request code 6 reloads the list through the
				// pull-to-refresh view.
				lvDocs.clickRefresh();
			}
			break;
		}
	}
}
