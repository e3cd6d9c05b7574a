/*
 * Shows a pull-to-refresh list of Duty records that DeptAppContext loads page by page. A
 * background thread fetches a page and posts a Message to the Handler built in getLvHandler. On
 * success the Message's what holds the row count; on failure it is -1 and obj holds the
 * AppException. Its arg1 holds the action: 1 for the first load, 2 for a pull refresh, 3 for
 * load-more. The Handler runs on the main thread, merges rows through handleLvData and updates the
 * footer. The list's tag holds the load state (1 more, 2 loading, 3 full, 4 empty), which the
 * scroll listener checks before asking for the next page.
 */
package cc.welnoro.deptoa.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.welnoro.deptoa.DeptAppContext;
import cc.welnoro.deptoa.adapter.ListViewDutyAdapter;
import cc.welnoro.deptoa.bean.Duty;
import cc.welnoro.deptoa.bean.DutyList;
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

//考勤
public class DutyFrame  extends BaseActivity {

	private ImageView wbHead_Home;
	private ProgressBar wbHeadProgress;
	private DeptAppContext appContext;
	private PullToRefreshListView lvDuty;
	private ListViewDutyAdapter lvDutyAdapter;
	private Handler lvDutyHandler;
	private TextView lvDuty_foot_more;
	private ProgressBar lvDuty_foot_progress;
	private View lvDuty_footer;
	/**
	 * Running total of rows received. Actions 1, 2 and 4 reset it and action 3 adds to it;
	 * dividing it by 20 gives the next page index.
	 */
	private int lvDutySumData;
	/**
	 * Backing list shared with the adapter. It is changed only inside handleLvData, which the
	 * Handler calls on the main thread.
	 */
	private List<Duty> lvDutyData = new ArrayList<Duty>();
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_duty);
		appContext = (DeptAppContext)getApplication();
		// Only a warning; initView and initData still run and the first load still starts.
		if(!appContext.isNetworkConnected()){
			UIHelper.ToastMessage(this, R.string.network_not_connected);
		}
		
		// initView must run first, because initData builds the Handler from the list, footer views
		// and adapter that initView creates.
		initView();
		initData();
	}

	/**
	 * 初始化视图
	 */
	private void initView(){
		wbHead_Home =(ImageView) findViewById(R.id.duty_head_home);
		wbHeadProgress = (ProgressBar) findViewById(R.id.duty_head_progress);
		
		wbHead_Home.setOnClickListener(UIHelper.finish(this));
		//考勤
		lvDutyAdapter = new ListViewDutyAdapter(this, lvDutyData, R.layout.duty_listitem);
		lvDuty_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvDuty_foot_more = (TextView)lvDuty_footer.findViewById(R.id.listview_foot_more);
		lvDuty_foot_progress = (ProgressBar)lvDuty_footer.findViewById(R.id.listview_foot_progress);
		lvDuty = (PullToRefreshListView) findViewById(R.id.duty_listview);
		lvDuty.addFooterView(lvDuty_footer);//添加底部视图 必须在setAdapter前 
		lvDuty.setAdapter(lvDutyAdapter);
		lvDuty.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//点击头部、底部栏无效
				if(position == 0 || view == lvDuty_footer) return;
				
				// The Duty is read from the tag of the row view itself, or of its date TextView
				// when the row is a layout.
				Duty duty = null;
				//判断是否是TextView
				if(view instanceof TextView){
					duty = (Duty)view.getTag();
				}else{
					TextView tv = (TextView)view.findViewById(R.id.duty_listitem_dutydate);
					duty = (Duty)tv.getTag();
				}
			}
			
		});
		lvDuty.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded before the empty check so the pull-to-refresh widget sees every
				// scroll-state change.
				lvDuty.onScrollStateChanged(view, scrollState);
				//数据为空--不用继续下面代码了
				if(lvDutyData.isEmpty()) return;
						
				//判断是否滚动到底部
				boolean scrollEnd = false;
				// Any exception from the position lookup counts as not being at the end of the
				// list.
				try {
					if(view.getPositionForView(lvDuty_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}
				
				// Only state 1 starts a load. Setting 2 below blocks repeated requests until the
				// Handler sets a new state.
				int lvDataState = StringUtils.toInt(lvDuty.getTag());
				//1:还有更多数据
				if(scrollEnd && lvDataState == 1)
				{
					//2:加载中
					lvDuty.setTag(2);
					lvDuty_foot_more.setText(R.string.load_ing);
					lvDuty_foot_progress.setVisibility(View.VISIBLE);
					// Example: after two full pages lvDutySumData is 40, so 40/20 asks for page 2,
					// following page 0 used by the first load.
					int pageIndex = lvDutySumData/20;
					loadLvDutyData(pageIndex, lvDutyHandler, 3);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvDuty.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		//下拉刷新
		lvDuty.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener(){
			@Override
			public void onRefresh() {
				// Always refetches page 0; handleLvData then replaces the list and counts how many
				// ids are new.
				loadLvDutyData(0, lvDutyHandler, 2);
				
			}});
	}
	//初始化数据  考勤
	private void initData(){
		// The page size 20 must match the divisor used for pageIndex in the scroll listener, or
		// load-more would skip or repeat pages.
		lvDutyHandler = this.getLvHandler(lvDuty, lvDutyAdapter, lvDuty_foot_more, lvDuty_foot_progress, 20);
		//加载考勤数据
        if(lvDutyData.isEmpty())
        	loadLvDutyData(0, lvDutyHandler, 1);
	}
	//考勤
	private Handler getLvHandler(final PullToRefreshListView lv,final BaseAdapter adapter,final TextView more,final ProgressBar progress,final int pageSize){
		return new Handler() {
			@SuppressWarnings("unused")
			public void handleMessage(Message msg) {
				// what is the row count of a successful load, or -1 when an AppException was
				// caught.
				if (msg.what >= 0) {
					TodoNumTip todoNumTip = handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);
					
					// A count below the page size means the last page was reached (tag 3). Exactly
					// the page size means another page may follow (tag 1).
					if(msg.what <pageSize){
						lv.setTag(3);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					}else if(msg.what ==pageSize){
						lv.setTag(1);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
					
					//通知有新的待办
					if(todoNumTip!=null)
					{						
						UIHelper.sendBroadCast(lv.getContext(), todoNumTip);						
					}
				}
				else if(msg.what == -1){
					//有异常--显示加载出错 & 弹出错误消息
					lv.setTag(1);
					more.setText(R.string.load_error);
					((AppException)msg.obj).makeToast(DutyFrame.this);
				}
				// Checked after both branches, so an empty result, or an error with no rows shown,
				// ends in state 4 and the scroll listener stops asking for pages.
				if(adapter.getCount() == 0){
					lv.setTag(4);//数据为空
					more.setText(R.string.load_empty);
				}

				progress.setVisibility(View.GONE);
				wbHeadProgress.setVisibility(View.GONE);
				// Only a pull refresh (2) or a list switch (4) closes the refresh header and jumps
				// to the top. A refresh also stamps the header with the current time.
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
	//考勤
	private TodoNumTip handleLvData(int what,Object obj,int objtype,int actiontype){
		int newdata =0;//新加载数据-只有刷新动作才会使用到
		TodoNumTip todoNumTip = null;
		// actiontype is the message's arg1; objtype (arg2) is not read in this method.
		switch (actiontype) {
		case 1://初始化
		case 2://刷新
		case 4://切换列表
			DutyList ilist = (DutyList)obj;
			//更新todoNumTip
			todoNumTip = ilist.getTodoNumTip();
			//计算到条数-重新计算数据数量
           	lvDutySumData = what;
           	// Counts fetched rows whose id is not yet in the list, before the list is replaced.
           	// Example: current ids 1,2,3 and fetched 4,1,2 give newdata 1. With an empty list,
           	// what is taken as the count.
           	if(actiontype == 2){
           		if(lvDutyData.size() > 0){
               		for(Duty duty1 : ilist.getDutylist()){
               			boolean b = false;
               			for(Duty duty2 : lvDutyData){
               				if(duty1.getId() == duty2.getId()){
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
           	// Replacing rather than merging drops rows from later pages until they are scrolled in
           	// again; lvDutySumData was reset above to match.
           	lvDutyData.clear();//先清除原有数据
			lvDutyData.addAll(ilist.getDutylist());
           	
           	if(actiontype == 2){
           		if(newdata>0){
               		// The sound flag follows the app setting only when there are new rows; the
               		// "none" toast is always silent.
               		NewDataToast.makeText(this, getString(R.string.new_data_toast_message, newdata), appContext.isAppSound()).show();
           		}else{
           			NewDataToast.makeText(this, getString(R.string.new_data_toast_none), false).show();
           		}
           	}
			break;
		case 3://滚动加载更多
			DutyList list = (DutyList)obj;
			//更新考勤
           	todoNumTip = list.getTodoNumTip();
           	// Appends only rows whose id is not present, so an overlapping page adds no
           	// duplicates. The total still grows by the full count, e.g. 20 + 20 = 40 even if some
           	// rows were skipped.
           	lvDutySumData+=what;
           	if(lvDutyData.size()>0){
           		for(Duty duty1 : list.getDutylist()){
           			boolean b = false;
           			for(Duty duty2 : lvDutyData){
           				if(duty1.getId() == duty2.getId()){
           					b = true;
           					break;
           				}
           			}
           			if(!b) lvDutyData.add(duty1);
           		}
           	}else{
            	lvDutyData.addAll(list.getDutylist());
           	}
			break;
		}
		return todoNumTip;
	}
	//考勤
	private void loadLvDutyData(final int pageIndex,final Handler handler,final int action){
		// Shown on the calling main thread; the Handler hides it whether the load succeeds or
		// fails.
		wbHeadProgress.setVisibility(ProgressBar.VISIBLE);
		new Thread(){
			public void run() {
				Message msg = new Message();
				// isRefresh is true for pull refresh and load-more, false for the first load.
				boolean isRefresh = (action == 3 
						|| action == 2);
				try {
					DutyList list = appContext.getDutyList(pageIndex, isRefresh);
					// On success what carries the row count that the Handler compares with the
					// page size.
					msg.what = list.getCount();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// arg1 tells the Handler which action produced the result.
				msg.arg1 = action;
				msg.arg2 = 0;
				// Hands the result to the main thread, where the list and adapter are changed.
				handler.sendMessage(msg);
			}
		}.start();
	}

}
