/*
 * Lists the users who can be urged about one outgoing document, lets the user tick them, and sends
 * an urge request with the ticked users' mobile numbers. initData shows the spinner, fetches an
 * UrgeList on a worker thread and hands it to mHandler, which keeps the message text in smsContent
 * and builds the adapter. The adapter's cbList holds "checked" and "enable" flags per row index.
 * Row clicks, the select-all button and the urge button all read or write these, so they must line
 * up with lvUrgeListData index for index.
 */
package cc.welnoro.docexchange.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import cc.welnoro.docexchange.DocExchangeAppContext;
import cc.welnoro.docexchange.adapter.ListViewUrgeListAdapter;
import cc.welnoro.docexchange.bean.UrgeList;
import cc.welnoro.moa.AppException;
import cc.welnoro.moa.R;
import cc.welnoro.moa.bean.Result;
import cc.welnoro.moa.common.UIHelper;
import cc.welnoro.moa.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class OutDocUrge extends BaseActivity 
{
	/**
	 * State codes passed to headButtonSwitch.
	 */
	private static final int DATA_LOAD_ING = 1;
	private static final int DATA_LOAD_COMPLETE = 2;
	
	private ImageView mBack;
	private LinearLayout mLinearLayout;
	private ProgressBar mProgressbar;
	private ListView mlvUrgeList;
	private RadioButton btnUrge;
	private Button btnAllCheck;
	private ListViewUrgeListAdapter lvUrgeListAdapter;
	private List<UrgeList.User> lvUrgeListData = new ArrayList<UrgeList.User>();
	private Handler mHandler;
	private boolean isDocExchangeAgent;
	private int outdocId;
	private String smsContent;
	private boolean isRefresh = true;
	/**
	 * Direction of the next select-all press: false means the next press checks rows, true means
	 * it clears them.
	 */
	private boolean isAllCheck = false;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.outdoc_urgelist);	

		initView();
		initData();
	}
	
	private void initView()
	{
		isDocExchangeAgent = getIntent().getBooleanExtra("isDocExchangeAgent", false);
		// Falls back to 0 when the intent carries no document id.
		outdocId = getIntent().getIntExtra("outdoc_id", 0);
		
		mBack = (ImageView) findViewById(R.id.outdoc_urgelist_back);
		mProgressbar = (ProgressBar) findViewById(R.id.outdoc_urgelist_head_progress);
		mLinearLayout = (LinearLayout) findViewById(R.id.outdoc_urgelist_content);
		mlvUrgeList = (ListView) findViewById(R.id.outdoc_urgelist_listview);
		btnUrge = (RadioButton) findViewById(R.id.outdoc_urgelist_urge);
		btnAllCheck = (Button) findViewById(R.id.outdoc_urgelist_allcheck);
		
		mBack.setOnClickListener(UIHelper.finish(this));
		btnUrge.setOnClickListener(btnUrgeClickListener);
		btnAllCheck.setOnClickListener(btnAllCheckClickListener);
	}
	
	private View.OnClickListener btnUrgeClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			//获取选中用户
			final List<String> mobiles = new ArrayList<String>();
			// Index i in cbList is the same user as index i in lvUrgeListData. Only rows that are
			// both enabled and checked contribute a mobile number.
			for (int i = 0; lvUrgeListAdapter != null && i < lvUrgeListAdapter.cbList.size(); i++) 
			{
				if (lvUrgeListAdapter.cbList.get(i).get("checked") && lvUrgeListAdapter.cbList.get(i).get("enable")) 
				{
					mobiles.add(lvUrgeListData.get(i).mobile);
				}
			}
			
			if(mobiles.size()>0)
			{
				//催收用户
				final Handler urgeHandler = new Handler() {
					public void handleMessage(Message msg) {
						// Status 1 shows success and closes the screen. Status 0, which also
						// covers a null result, shows failure; -1 comes from an AppException and
						// shows that exception's toast.
						if (msg.what == 1) {
							UIHelper.ToastMessage(OutDocUrge.this, "催收成功");
							btnUrge.setChecked(false); //防止此按钮一直处于被点击状态
							finish();
						} else if (msg.what == 0) {
							UIHelper.ToastMessage(OutDocUrge.this, "催收失败");
						} else if (msg.obj instanceof AppException) {
							((AppException) msg.obj).makeToast(OutDocUrge.this);
						}
					}
				};
				
				new Thread() {
					@Override
					public void run() {
						Message msg = new Message();
						try {
							// The numbers are sent in List.toString form, so two numbers a and b
							// become "[a, b]".
							Result res = ((DocExchangeAppContext) getApplication()).opendocUrge(isDocExchangeAgent, mobiles.toString(), smsContent);
							msg.what = (res != null) ? res.getStatus() : 0;
							msg.obj = res;
						} catch (AppException e) {
							e.printStackTrace();
							msg.what = -1;
							msg.obj = e;
						}
						urgeHandler.sendMessage(msg);
					}
				}.start();
				
			} else
			{
				UIHelper.ToastMessage(OutDocUrge.this, "未选中任何用户");
			}
		}
	};
	
	private View.OnClickListener btnAllCheckClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			if (lvUrgeListAdapter == null) {
				return;
			}
			// Only enabled rows are set, all to the opposite of isAllCheck; disabled rows keep
			// whatever state they had.
			for (int i = 0; i < lvUrgeListAdapter.cbList.size(); i++) {
				if (lvUrgeListAdapter.cbList.get(i).get("enable")) {
					lvUrgeListAdapter.cbList.get(i).put("checked", !isAllCheck);
				}
			}
			// Flips the direction, so the first press checks every enabled row and the second
			// clears them.
			isAllCheck = !isAllCheck ? true : false;
			lvUrgeListAdapter.notifyDataSetChanged();
		}
	};
		
	private void initData()
	{		
		headButtonSwitch(DATA_LOAD_ING);
		
		// The handler is created before the thread starts so that it exists when the result is
		// posted.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// The content is restored on success and on error alike.
				headButtonSwitch(DATA_LOAD_COMPLETE);
				if (msg.what >= 0) {
					UrgeList list = (UrgeList) msg.obj;
					smsContent = list.getSMSContent();

					lvUrgeListData.clear();
					lvUrgeListData.addAll(list.getUrgeList());
					// A new adapter is built on every load, so cbList is rebuilt to match the
					// fresh data.
					lvUrgeListAdapter = new ListViewUrgeListAdapter(OutDocUrge.this, lvUrgeListData,
							R.layout.outdoc_urgelist_listitem);
					mlvUrgeList.setAdapter(lvUrgeListAdapter);
					mlvUrgeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Taps on disabled rows are ignored. Otherwise the row's checkbox is
							// toggled through its view holder and the new state is copied into
							// cbList, which the urge and select-all buttons read.
							if (lvUrgeListAdapter.cbList.get(position).get("enable")) {
								ListViewUrgeListAdapter.ListItemView listItemView = (ListViewUrgeListAdapter.ListItemView) view.getTag();
								listItemView.cb.toggle();
								lvUrgeListAdapter.cbList.get(position).put("checked",
										listItemView.cb.isChecked());
							}
						}
					});
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(OutDocUrge.this);
				}
			}
		};
		
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					UrgeList urgeList = ((DocExchangeAppContext) getApplication()).getUrgeList(isDocExchangeAgent, outdocId, isRefresh);
					// The row count goes in what, so an empty list is still 0 or more and takes
					// the success path.
					msg.what = urgeList.getUrgeList().size();
					msg.obj = urgeList;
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
	 * 切换头部为加载中
	 * @param type
	 */
	private void headButtonSwitch(int type){
		switch (type) {
		case DATA_LOAD_ING:
			mLinearLayout.setVisibility(View.GONE);
			mProgressbar.setVisibility(View.VISIBLE);
			break;
		case DATA_LOAD_COMPLETE:
			mLinearLayout.setVisibility(View.VISIBLE);
			mProgressbar.setVisibility(View.GONE);
			break;
		}
	}	
	
}
