/*
 * Shows one of four mail folders in a pull-to-refresh list that DeptAppContext loads page by page.
 * Folder buttons, pull refresh and scrolling to the footer each call loadLvMailData. Its
 * background thread posts a Message to the Handler from getLvHandler: what holds the MailList's
 * reported page size (or -1 with the AppException), arg1 the action and arg2 the type code 9. That
 * Handler runs on the main thread, merges rows through handleLvData and sets the list's tag state
 * (1 more, 2 loading, 3 full, 4 empty). curMailCatalog is shared with the loader threads, which
 * drop results for a folder that is no longer selected.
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
import cc.welnoro.deptoa.adapter.ListViewMailAdapter;
import cc.welnoro.deptoa.bean.Mail;
import cc.welnoro.deptoa.bean.MailList;
import cc.welnoro.deptoa.common.DeptUIHelper;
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

public class MailFrame  extends BaseActivity {
	/**
	 * Passed to DeptUIHelper.showSearch by the header search button; being static, it is shared by
	 * all instances of this screen.
	 */
	public static int curSearchType = 0;
	private ImageView wbHeadHome;
	private ProgressBar mHeadProgress;
	private ImageButton mHead_search;
	private DeptAppContext appContext;
	private ProgressBar lvMail_foot_progress;
	private TextView lvMail_foot_more;
	private View lvMail_footer;
	private Button framebtn_Mail_inbox;//收件箱
	private Button framebtn_Mail_outbox;//发件箱
	private Button framebtn_Mail_drafts;//草稿箱
	private Button framebtn_Mail_recyclebin;//回收站
	private PullToRefreshListView lvMail;
	private ListViewMailAdapter lvMailAdapter;
	private List<Mail> lvMailData = new ArrayList<Mail>();
	private Handler lvMailHandler;
	/**
	 * Running total of rows received for the current folder. Actions 1, 2 and 4 reset it and
	 * action 3 adds to it; dividing it by 20 picks the next page.
	 */
	private int lvMailSumData;
	/**
	 * Selected folder. Loader threads read it again when they finish, so results for a folder left
	 * meanwhile are discarded.
	 */
	private int curMailCatalog = MailList.CATALOG_INBOX;//当前列表
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_mail);
		appContext = (DeptAppContext)getApplication();
		// Only a warning; the first load still starts.
		if(!appContext.isNetworkConnected()){
			DeptUIHelper.ToastMessage(this, R.string.network_not_connected);
		}
		
		// Order matters: initData builds the Handler from the list views made in initMailListView,
		// and every load needs mHeadProgress from initView.
		initView();
		initMailListView();
		initData();
	}

	/**
	 * 初始化视图
	 */
	private void initView(){
		wbHeadHome =(ImageView) findViewById(R.id.mail_head_home);
		mHeadProgress = (ProgressBar) findViewById(R.id.mail_head_progress);
		mHead_search = (ImageButton) findViewById(R.id.mail_head_search);
		framebtn_Mail_inbox= (Button)findViewById(R.id.frame_btn_mail_inbox);
		framebtn_Mail_outbox= (Button)findViewById(R.id.frame_btn_mail_outbox);
		framebtn_Mail_drafts= (Button)findViewById(R.id.frame_btn_mail_drafts);
		framebtn_Mail_recyclebin= (Button)findViewById(R.id.frame_btn_mail_recyclebin);
		
			//初始化默认选中邮件-收件箱
		framebtn_Mail_inbox.setEnabled(false);
		//设置邮件列表切换按钮事件
		framebtn_Mail_inbox.setOnClickListener(frameMailBtnClick(framebtn_Mail_inbox,MailList.CATALOG_INBOX));
		
		framebtn_Mail_outbox.setOnClickListener(frameMailBtnClick(framebtn_Mail_outbox,MailList.CATALOG_OUTBOX));
		framebtn_Mail_drafts.setOnClickListener(frameMailBtnClick(framebtn_Mail_drafts,MailList.CATALOG_DRAFTS));
		framebtn_Mail_recyclebin.setOnClickListener(frameMailBtnClick(framebtn_Mail_recyclebin,MailList.CATALOG_RECYCLEBIN));
		wbHeadHome.setOnClickListener(UIHelper.finish(this));
		mHead_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeptUIHelper.showSearch(v.getContext(),MailFrame.curSearchType);
			}
		});
		
	}
	//初始化数据
	private void initData(){
		lvMailHandler = this.getLvHandler(lvMail, lvMailAdapter, lvMail_foot_more, lvMail_foot_progress, 20);
		// Page size 20 must match the divisor in the scroll listener; this starts page 0 of the
		// current folder with action 1.
		loadLvMailData(curMailCatalog, 0, lvMailHandler, 1);
	}
	//初始化邮件ListView
	private void initMailListView(){
		lvMailAdapter = new ListViewMailAdapter(this,lvMailData,R.layout.mail_listitem);
		lvMail_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvMail_foot_more = (TextView) lvMail_footer.findViewById(R.id.listview_foot_more);
		lvMail_foot_progress = (ProgressBar)lvMail_footer.findViewById(R.id.listview_foot_progress);
		lvMail = (PullToRefreshListView)findViewById(R.id.frame_listview_mail);	

		lvMail.addFooterView(lvMail_footer);//添加底部视图
		lvMail.setAdapter(lvMailAdapter);
		lvMail.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//点击头部 底部栏无效
				if(position == 0 || view == lvMail_footer) return;
				// The Mail comes from the tag of the row or of its title TextView; a row without a
				// tagged Mail opens nothing.
				Mail m = null;
				//判断是否是TextView
				if(view instanceof TextView){
					m = (Mail)view.getTag();
				}else{
					TextView tv = (TextView)view.findViewById(R.id.mail_listitem_title);
					m=(Mail)tv.getTag();
				}
				if(m==null) return;
				
				DeptUIHelper.showMailRedirect(view.getContext(), m);
			}
			
		});
		lvMail.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded before the empty check so the pull-to-refresh widget sees every
				// scroll-state change.
				lvMail.onScrollStateChanged(view, scrollState);
				//数据为空--不用继续下面代码了
				if(lvMailData.isEmpty()) return;
						
				//判断是否滚动到底部
				boolean scrollEnd = false;
				// Any exception from the position lookup counts as not being at the end of the
				// list.
				try {
					if(view.getPositionForView(lvMail_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}
				
				// Only state 1 starts a load. Setting 2 below blocks repeated requests until the
				// Handler sets a new state.
				int lvDataState = StringUtils.toInt(lvMail.getTag());
				//1:还有更多数据
				if(scrollEnd && lvDataState == 1)
				{
					//2:加载中
					lvMail.setTag(2);
					lvMail_foot_more.setText(R.string.load_ing);
					lvMail_foot_progress.setVisibility(View.VISIBLE);
					// Example: 40 rows received in this folder gives 40/20 = page 2, following
					// page 0 from the first load.
					int pageIndex = lvMailSumData/20;
					loadLvMailData(curMailCatalog,pageIndex,lvMailHandler,3);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvMail.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		lvMail.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener(){
			@Override
			public void onRefresh() {
				// Refetches page 0 of the selected folder; handleLvData replaces the list and
				// toasts how many ids are new.
				loadLvMailData(curMailCatalog, 0, lvMailHandler, 2);	
			}
		});
	}
	// 获取listview的初始化Handler
	private Handler getLvHandler(final PullToRefreshListView lv, 
			final BaseAdapter adapter,
			final TextView more,
			final ProgressBar progress,
			final int pageSize)
	{
		return new Handler()
		{
			public void handleMessage(Message msg)
			{
				if(msg.what >= 0){
					handleLvData(msg.what,msg.obj, msg.arg2,msg.arg1);
					// A value below 20 marks the folder as exhausted (tag 3); exactly 20 allows
					// another page (tag 1).
					if(msg.what <pageSize){
						lv.setTag(3);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					}else if(msg.what ==pageSize){
						lv.setTag(1);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
				}else if(msg.what == -1){
					//有异常--显示加载出错 & 弹出错误消息
					lv.setTag(1);
					more.setText(R.string.load_error);
					((AppException)msg.obj).makeToast(MailFrame.this);
				}
				// Checked after both branches, so an empty folder ends in state 4 and no further
				// pages are requested.
				if(adapter.getCount() == 0){
					lv.setTag(4);//数据为空
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(View.GONE);
				mHeadProgress.setVisibility(View.GONE);
				// Only a pull refresh (2) or a folder switch (4) closes the refresh header and
				// jumps to the top.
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
	private TodoNumTip handleLvData(int what,Object obj,int objtype,int actiontype){
		// Only objtype 9, set by loadLvMailData, is handled, as a MailList; any other type leaves
		// the list unchanged.
		int newdata =0;//新加载数据-只有刷新动作才会使用到
		TodoNumTip todoNumTip = null;
		switch (actiontype) {
		case 1://初始化
		case 2://刷新
		case 4://切换列表
			switch (objtype) {
			case 9://邮件
				MailList mlist = (MailList)obj;
				//更新todoNumTip
				todoNumTip = mlist.getTodoNumTip();
				//计算到条数-重新计算数据数量
	           	lvMailSumData = what;
	           	// Counts fetched mails whose id is not yet listed. Example: ids 1,2,3 listed and
	           	// 4,1,2 fetched give newdata 1. With an empty list, what is taken as the count.
	           	if(actiontype == 2){
	           		if(lvMailData.size() > 0){
                   		for(Mail m1 : mlist.getMaillist()){
                   			boolean b = false;
                   			for(Mail m2 : lvMailData){
                   				if(m1.getId() == m2.getId()){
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
	           	// Replacing the list also drops rows from later pages; lvMailSumData was reset
	           	// above to match.
	           	lvMailData.clear();//先清除原有数据
				lvMailData.addAll(mlist.getMaillist());
	           	
				break;
			}
           	// Sits outside the objtype switch, so every refresh shows a toast, reporting none when
           	// nothing new was counted.
           	if(actiontype == 2){
               	if(newdata>0){
               		NewDataToast.makeText(this, getString(R.string.new_data_toast_message, newdata), appContext.isAppSound()).show();
               	}else{
               		NewDataToast.makeText(this, getString(R.string.new_data_toast_none), false).show();
               	}
           	}
			break;
		case 3://滚动加载更多
			switch (objtype) {
			case 9://邮件
				MailList list = (MailList)obj;
				//更新todoNumTip
	           	todoNumTip = list.getTodoNumTip();
	           	// Appends only mails whose id is absent. The total still grows by the full value
	           	// of what, e.g. 20 + 20 = 40 even if some mails were skipped.
	           	lvMailSumData+=what;
	           	if(lvMailData.size() >0){
               		for(Mail m1 : list.getMaillist()){
               			boolean b = false;
               			for(Mail m2 : lvMailData){
               				if(m1.getId() == m2.getId()){
               					b = true;
               					break;
               				}
               			}
               			if(!b) lvMailData.add(m1);
               		}
               	}else{
	            	lvMailData.addAll(list.getMaillist());
               	}
				break;				
			}
			break;
		}
		return todoNumTip;
	}
	private View.OnClickListener frameMailBtnClick(final Button btn,final int catalog)
	{
		return new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{					
				// Each check leaves just the clicked button disabled and enables the other three,
				// marking the current folder.
				if(btn == framebtn_Mail_inbox)
					framebtn_Mail_inbox.setEnabled(false);
				else
					framebtn_Mail_inbox.setEnabled(true);
				if(btn == framebtn_Mail_outbox)
					framebtn_Mail_outbox.setEnabled(false);
				else
					framebtn_Mail_outbox.setEnabled(true);
				if(btn == framebtn_Mail_drafts)
					framebtn_Mail_drafts.setEnabled(false);
				else
					framebtn_Mail_drafts.setEnabled(true);
				if(btn == framebtn_Mail_recyclebin)
					framebtn_Mail_recyclebin.setEnabled(false);
				else
					framebtn_Mail_recyclebin.setEnabled(true);
				//切换列表
				curMailCatalog = catalog;
				//清除列表数据
				lvMailData.clear();
				// Emptying the list first makes the scroll listener return early, so no load-more
				// for the old folder can start while the new one loads.
				lvMailAdapter.notifyDataSetChanged();
				//设置listview状态
				lvMail_foot_more.setText(R.string.load_ing);
				lvMail_foot_progress.setVisibility(View.VISIBLE);
				// Action 4 replaces the list and resets lvMailSumData when the result arrives.
				loadLvMailData(curMailCatalog,0,lvMailHandler,4);
			}
		};
	}
	private void loadLvMailData(final int catalog,final int pageIndex,final Handler handler,final int action){
		// Shown on the calling main thread; the Handler hides it when any result arrives.
		mHeadProgress.setVisibility(ProgressBar.VISIBLE);
		new Thread(){
			public void run() {
				Message msg = new Message();
				// Stays true for every action, since the branch below also sets true.
				boolean isRefresh = true;
				if(action == 3 || action == 2)
					isRefresh = true;
				try {
					MailList list = appContext.getMailList(catalog, pageIndex, isRefresh);
					// The Handler compares this reported page size, not a row count, with 20.
					msg.what = list.getPageSize();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;//进行的操作让刷新UI
				// Type code 9 makes handleLvData treat obj as a MailList.
				msg.arg2 = 9;
				// The folder is read again on completion. A result or error for a folder switched
				// away from is dropped, and the newer load's message hides the progress bars.
				if(curMailCatalog == catalog)//切换邮件列表,所以要判断赋值,否则数据显示错乱
					handler.sendMessage(msg);
			}
		}.start();
	}

}
