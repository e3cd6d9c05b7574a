/*
 * Shows a pull-to-refresh list of outgoing documents, split into a send catalog and a draft
 * catalog and paged 20 rows at a time. Every load goes through loadLvDocsData, which fetches an
 * OpenDocList on a worker thread and posts it to the handler built by getLvHandler. That handler
 * calls handleLvData to replace or extend lvDocsData, then sets the footer text and the list's
 * tag. The tag holds the load state that the scroll listener reads: 1 more pages available, 2 a
 * page load under way, 3 list full, 4 list empty. Action codes travel in arg1: 1 initial, 2 pull
 * refresh, 3 load more, 4 catalog switch.
 */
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.welnoro.docexchange.DocExchangeAppContext;
import cc.welnoro.docexchange.adapter.ListViewOpenDocAdapter;
import cc.welnoro.docexchange.bean.OpenDoc;
import cc.welnoro.docexchange.bean.OpenDocList;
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

public class OutDocFrame extends BaseActivity{
		
	private ImageView mHeadHome;
	private ProgressBar mHeadProgress;
	private ImageButton mHead_search;
	
	private Button framebtn_Docs_outdoctosend;
	private Button framebtn_Docs_outdocdraft;
		
	private PullToRefreshListView lvDocs;
	private ListViewOpenDocAdapter lvDocsAdapter;
	private List<OpenDoc> lvDocsData = new ArrayList<OpenDoc>();
	private Handler lvDocsHandler;
	private View lvDocs_footer;
	private TextView lvDocs_foot_more;
	private ProgressBar lvDocs_foot_progress;
	/**
	 * Running count of rows received for the current catalog. Divided by 20 it gives the next page
	 * index: after two full pages it is 40, so page 2 is requested next.
	 */
	private int lvDocsSumData;
	
	private DocExchangeAppContext appContext;
	
	private boolean isDocExchangeAgent;//是否是某代理人
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_outdoc);
		appContext = (DocExchangeAppContext) getApplication();
		
		// This only warns; the initial load below still runs.
		if(!appContext.isNetworkConnected())
			UIHelper.ToastMessage(this, R.string.network_not_connected);
		
		initView();
		initData();
	}
	
	private void initView() {
		//首先更新标志，以区别读取公文列表的命令
		isDocExchangeAgent = getIntent().getBooleanExtra("isDocExchangeAgent", false);
		//head
		mHeadHome = (ImageView) findViewById(R.id.outdoc_head_home);
		mHeadProgress = (ProgressBar) findViewById(R.id.outdoc_head_progress);
		mHead_search = (ImageButton) findViewById(R.id.outdoc_head_search);
		
		framebtn_Docs_outdoctosend = (Button) findViewById(R.id.frame_btn_docs_outdoctosend);
		framebtn_Docs_outdocdraft = (Button) findViewById(R.id.frame_btn_docs_outdocdraft);
		
		//设置按钮
		framebtn_Docs_outdoctosend.setEnabled(false);
		
		mHeadHome.setOnClickListener(UIHelper.finish(this));
		mHead_search.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				UIHelper.showSearch(v.getContext(), 3);
			}
		});

		framebtn_Docs_outdoctosend.setOnClickListener(frameDocsBtnClick(framebtn_Docs_outdoctosend, "Send"));
		framebtn_Docs_outdocdraft.setOnClickListener(frameDocsBtnClick(framebtn_Docs_outdocdraft, "Draft"));
		
		lvDocsAdapter = new ListViewOpenDocAdapter(this, lvDocsData, R.layout.docs_listitem);
		lvDocs_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvDocs_foot_more = (TextView)lvDocs_footer.findViewById(R.id.listview_foot_more);
		lvDocs_foot_progress = (ProgressBar)lvDocs_footer.findViewById(R.id.listview_foot_progress);
		lvDocs = (PullToRefreshListView)findViewById(R.id.outdoc_listview);
		lvDocs.addFooterView(lvDocs_footer);//添加底部视图 必须在setAdapter前
		lvDocs.setAdapter(lvDocsAdapter);
		lvDocs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				//点击头部、底部栏无效
				if(position == 0 || view == lvDocs_footer) return;
				
				OpenDoc opendoc = null;
				//判断是否是TextView
				if(view instanceof TextView){
					opendoc = (OpenDoc)view.getTag();
				}else{
					TextView tv = (TextView)view.findViewById(R.id.docs_listitem_title);
					opendoc = (OpenDoc)tv.getTag();
				}
				if(opendoc == null) return;
				
				//跳转到公文详情、回复界面
				//获得position位置
			DocExchangeUIHelper.showOutDocDetail(OutDocFrame.this, isDocExchangeAgent, opendoc.getId(), curDocsCatalog, position);
			}
		});
		lvDocs.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				lvDocs.onScrollStateChanged(view, scrollState);
				
				//数据为空--不用继续下面代码了
				if(lvDocsData.isEmpty()) return;
				
				//是否发生滚动标示
				boolean scrollEnd = false;
				try {
					// The list counts as scrolled to the end only when the footer is the last
					// visible row. Any exception from the lookup is treated as not at the end.
					if(view.getPositionForView(lvDocs_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}
				
				//数据是否继续 标示
				int lvDataState = StringUtils.toInt(lvDocs.getTag());
				
				// Only state 1 starts a page load. Setting the tag to 2 first keeps further scroll
				// events from asking for the same page again before the handler resets it.
				if(scrollEnd && lvDataState==1){
					lvDocs.setTag(2);
					lvDocs_foot_more.setText(R.string.load_ing);
					lvDocs_foot_progress.setVisibility(View.VISIBLE);
					// Integer division gives the next zero-based page. After 20 rows this is 1;
					// after 40 it is 2.
					int pageIndex = lvDocsSumData/20;
					
					loadLvDocsData(isDocExchangeAgent, curDocsCatalog, pageIndex, lvDocsHandler, 3);					
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvDocs.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		lvDocs.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull refresh reloads page 0 with action 2, so handleLvData counts the new ids
				// and then replaces the list.
				loadLvDocsData(isDocExchangeAgent, curDocsCatalog, 0, lvDocsHandler, 2);
			}
		});
	}
	
	private void initData() {		
		// The page size of 20 must match the divisor used for pageIndex in the scroll listener.
		lvDocsHandler = this.getLvHandler(lvDocs, lvDocsAdapter, lvDocs_foot_more, lvDocs_foot_progress, 20);
		if(lvDocsData.isEmpty()) {
			loadLvDocsData(isDocExchangeAgent, curDocsCatalog, 0, lvDocsHandler, 1);
		}
	}
	
	/**
	 * listview数据处理Handler
	 * @param lv
	 * @param adapter
	 * @param more
	 * @param progress
	 * @param pageSize
	 * @return
	 */
	private Handler getLvHandler(final PullToRefreshListView lv,final BaseAdapter adapter,final TextView more,
			final ProgressBar progress,final int pageSize){
		// Created in initData on the UI thread, so handleMessage runs there. msg.what is the row
		// count or -1 on error, arg1 the action code and arg2 the data type.
		return new Handler(){
			public void handleMessage(Message msg) {
				if(msg.what >= 0){					
					//listview数据处理
					TodoNumTip todoNumTip = handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);
					// A short page means the end was reached. For example, 12 rows set tag 3 and
					// "full", which stops further loads; exactly 20 rows set tag 1 so scrolling
					// can fetch the next page.
					if(msg.what < pageSize){
						lv.setTag(3);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					}else if(msg.what == pageSize){
						lv.setTag(1);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
					//发送通知广播
					if(todoNumTip != null){
						UIHelper.sendBroadCast(lv.getContext(), todoNumTip);
					}
				}
				else if(msg.what == -1){
					//有异常--显示加载出错 & 弹出错误消息
					lv.setTag(1);
					more.setText(R.string.load_error);
					((AppException)msg.obj).makeToast(OutDocFrame.this);
				}
				// Checked after every message, including errors, so an empty adapter always ends
				// in state 4 and the empty text.
				if(adapter.getCount()==0){
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(View.GONE);
				mHeadProgress.setVisibility(View.GONE);
				// Only pull refresh (2) and catalog switch (4) end the refresh header and jump to
				// the top. A refresh also shows the update time, while initial and load-more
				// actions leave the header alone.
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
	 * 
	 * 
	 * @param what 数量
	 * @param obj 数据
	 * @param objtype 数据类型
	 * @param actiontype 操作类型
	 * @return notice 通知信息
	 */
	@SuppressWarnings("unchecked")
	private TodoNumTip handleLvData(int what,Object obj,int objtype,int actiontype){
		int newdata = 0;
		TodoNumTip todoNumTip = null;
		// Actions 1, 2 and 4 replace the list with the fetched page, while action 3 appends to it.
		// Only data type 5 is handled; any other type leaves the list unchanged and returns null.
		switch (actiontype) {
		case 1:
		case 2:
		case 4:
			switch (objtype) {
			case 5:
				@SuppressWarnings("rawtypes")
				OpenDocList openDocList = (OpenDocList) obj;
				
				//获取通知信息
				todoNumTip = openDocList.getTodoNumTip();
				
				// Replacing the list resets the running count to this page's size.
				lvDocsSumData = what;
				// On pull refresh, newdata counts fetched ids not in the current list. Old ids
				// 1,2,3 and fetched ids 2,3,4,5 give 2. If the list was empty, every fetched row
				// counts as new.
				if(actiontype == 2){
					if(lvDocsData.size() > 0){
						boolean isExist;
						for(OpenDoc _new : openDocList.getOpenDoclist()){
							isExist = false;
							for(OpenDoc _old : lvDocsData){
								if(_old.getId() == _new.getId()){
									isExist = true;
									break;
								}
							}
							if(!isExist) newdata++;
					}
					}else{
						newdata = what;
					}
				}
				// The clear must follow the counting, because the count compares against the old
				// rows.
				lvDocsData.clear();//先清除原有数据
				lvDocsData.addAll(openDocList.getOpenDoclist());
				break;
			}
			// The toast appears only on pull refresh, and the app's sound setting applies only
			// when there is new data.
			if(actiontype == 2){
				if(newdata > 0){
					NewDataToast.makeText(this, getString(R.string.new_data_toast_message, newdata), appContext.isAppSound()).show();
				}else{
					NewDataToast.makeText(this, getString(R.string.new_data_toast_none), false).show();
				}
			}
			break;
		case 3:
			switch (objtype) {
			case 5:
				@SuppressWarnings("rawtypes")
				OpenDocList list = (OpenDocList)obj;
				
				//获取通知信息
				todoNumTip = list.getTodoNumTip();
				
				// Appending adds to the running count so the next page index moves on: 20 plus 20
				// gives 40, which next requests page 2.
				lvDocsSumData+=what;
				// A fetched row whose id is already listed is skipped, so a row already shown from
				// an earlier page is not shown twice.
				if(lvDocsData.size() > 0){
					boolean isExist;
					for(OpenDoc _new : list.getOpenDoclist()){
						isExist = false;
						for(OpenDoc _old : lvDocsData){
							if(_old.getId() == _new.getId()){
								isExist = true;
								break;
							}
						}
						if(!isExist) lvDocsData.add(_new);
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
	 * 装载列表数据（初始化、加载更多、下拉刷新）
	 * @param isDocExchangeAgent 是否是代理人
	 * @param catalog 公文分类
	 * @param pageIndex 当前页面索引
	 * @param handler 处理服务器返回数据Handler
	 * @param handlerAction 加载动作标记（初始化、加载更多、下拉刷新）
	 */
	private void loadLvDocsData(final boolean isDocExchangeAgent, final String catalog, final int pageIndex, final Handler handler, final int handlerAction)
	{
		// The header spinner is hidden again by the handler at the end of every message.
		mHeadProgress.setVisibility(ProgressBar.VISIBLE);
		new Thread(){
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				if(handlerAction == 2 || handlerAction == 3)
					isRefresh = true;
				try {
					@SuppressWarnings("rawtypes")
				OpenDocList list = appContext.getOpenDocList(isDocExchangeAgent, catalog, pageIndex, isRefresh);					
					msg.what = list.getCount();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// Data type 5 is the only type that handleLvData acts on.
				msg.arg1 = handlerAction;
				msg.arg2 = 5;
				// The result is posted only if the catalog has not changed since the request, so a
				// late reply for a catalog the user left is dropped.
				if(curDocsCatalog == catalog)
					handler.sendMessage(msg);
			};
		}.start();
	}
	
	
	//发文、草稿切换按钮点击事件
	private String curDocsCatalog = "Send";
	/**
	 * Builds the click listener for one catalog tab. It disables the clicked tab and enables the
	 * other, clears the list and reloads page 0 with action 4.
	 */
	private View.OnClickListener frameDocsBtnClick(final Button btn, final String catalog){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				//当前选中的发文按钮再次点击无效
				if(btn==framebtn_Docs_outdoctosend)
					framebtn_Docs_outdoctosend.setEnabled(false);
				else
					framebtn_Docs_outdoctosend.setEnabled(true);

				//当前选中的草稿按钮再次点击无效
				if(btn==framebtn_Docs_outdocdraft)
					framebtn_Docs_outdocdraft.setEnabled(false);
				else
					framebtn_Docs_outdocdraft.setEnabled(true);

				// The catalog is switched before loading so that the check in loadLvDocsData
				// discards replies still arriving for the old catalog.
				curDocsCatalog = catalog;
				lvDocsData.clear();
				lvDocsAdapter.notifyDataSetChanged();
				lvDocs_foot_more.setText(R.string.load_ing);
				lvDocs_foot_progress.setVisibility(View.VISIBLE);
				loadLvDocsData(isDocExchangeAgent, curDocsCatalog, 0, lvDocsHandler, 4);
			}
		};
	}

	//下面是为回复动作后处理
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On an OK result for request code 7, the whole list is reloaded rather than the single
		// returned row being patched.
		switch (requestCode) {
		case 7:
			if(resultCode == RESULT_OK){
				int index = data.getIntExtra("position", 0);

				//重新拉取列表
				lvDocs.clickRefresh();
			}
			break;
		}
	}
}
