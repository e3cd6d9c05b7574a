/*
 * Shows a two-level address book, a department list and then the users of a chosen department, as
 * two screens of a ScrollLayout whose swiping is disabled so only code switches screens. Each load
 * runs on a new thread that fetches from AppContext and posts a Message to a Handler made on the
 * UI thread, which restores the header and replaces the backing list. Message.what carries the
 * item count on success, or -1 with the AppException in obj. curScreen and refreshInnerCode record
 * the visible screen, so back and refresh act on it.
 */
package cc.welnoro.docexchange.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.welnoro.moa.AppContext;
import cc.welnoro.moa.AppException;
import cc.welnoro.moa.R;
import cc.welnoro.moa.adapter.ListViewAddressBookDeptAdapter;
import cc.welnoro.moa.adapter.ListViewAddressBookUserAdapter;
import cc.welnoro.moa.bean.AddressBookDeptList;
import cc.welnoro.moa.bean.AddressBookList;
import cc.welnoro.moa.common.UIHelper;
import cc.welnoro.moa.ui.BaseActivity;
import cc.welnoro.moa.widget.ScrollLayout;

import java.util.ArrayList;
import java.util.List;

public class AddressBookFrame extends BaseActivity {

	private static final int DATA_LOAD_ING = 1;
	private static final int DATA_LOAD_COMPLETE = 2;
	private static final int SCREEN_DEPT = 0;
	private static final int SCREEN_USER = 1;
	
	/**
	 * Read from the IsNeedAngent intent extra and passed unchanged to both AppContext fetches.
	 */
	private boolean isNeedAngent = false;
	private AppContext appContext;
	private ListView lvDept;
	private ListViewAddressBookDeptAdapter lvDeptAdapter;
	private List<AddressBookDeptList.Dept> lvDeptData = new ArrayList<AddressBookDeptList.Dept>();
	private ListView lvUser;
	private ListViewAddressBookUserAdapter lvUserAdapter;
	private List<AddressBookList.User> lvUserData = new ArrayList<AddressBookList.User>();
	private ScrollLayout mScrollLayout;
	private ImageView mRefresh;
	private ImageView mHeadHome, mHeadBack;
	private TextView mTitle;
	private ProgressBar mProgressbar;
	private int curScreen = SCREEN_DEPT;// 保存当前子页面
	private String curTitleLV1;// 保存当前LV1标题
	private Handler mDeptHandler;
	private Handler mUserHandler;
	/**
	 * innerCode of the department whose users are shown; the refresh button reloads users for it.
	 */
	private String refreshInnerCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.frame_docexchange_addressbook);
		appContext = (AppContext) getApplication();
		isNeedAngent = getIntent().getBooleanExtra("IsNeedAngent", false); 
		// Only warns; the first load is still attempted.
		if (!appContext.isNetworkConnected()) {
			UIHelper.ToastMessage(this, R.string.network_not_connected);
		}
		initView();
		// initView must run first: the handlers and loadLvDeptData use the views and adapters it
		// creates.
		initData();
	}
	
	private void initView() {
		mHeadHome = (ImageView) findViewById(R.id.docexchange_addressbook_head_home);
		mHeadBack = (ImageView) findViewById(R.id.docexchange_addressbook_head_back);
		mRefresh = (ImageView) findViewById(R.id.docexchange_addressbook_head_refresh);
		mScrollLayout = (ScrollLayout) findViewById(R.id.docexchange_addressbook_listview_scrolllayout);
		mTitle = (TextView) findViewById(R.id.docexchange_addressbook_head_title);
		mProgressbar = (ProgressBar) findViewById(R.id.docexchange_addressbook_head_progress);
		
		mScrollLayout.setIsScroll(false);// 设置禁止滑动scrollerlayout
		
		mHeadHome.setOnClickListener(UIHelper.finish(this));
		mHeadBack.setOnClickListener(backOnClickListener());
		mRefresh.setOnClickListener(refreshOnClickListener());
		
        initDeptView();
        initUserView();
    }
	
	private void initDeptView() {
        lvDeptAdapter = new ListViewAddressBookDeptAdapter(this, lvDeptData, R.layout.addressbook_dept_listitem);
        lvDept = (ListView) findViewById(R.id.docexchange_addressbook_listview_dept);
        lvDept.setAdapter(lvDeptAdapter);
        lvDept.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 点击头部、底部栏无效
				ListViewAddressBookDeptAdapter.ListItemView itemView = (ListViewAddressBookDeptAdapter.ListItemView) view.getTag();
				AddressBookDeptList.Dept dept = (AddressBookDeptList.Dept) itemView.groupName.getTag();
				if (dept == null) {
					return;
				}
				
				// From the department screen, a click opens the user screen and loads that
				// department's users, saving its innerCode for refresh.
				if (curScreen == SCREEN_DEPT) {
					mTitle.setText(dept.groupName);
					refreshInnerCode = dept.innerCode;
					mHeadHome.setVisibility(View.GONE);
					mHeadBack.setVisibility(View.VISIBLE);
					
					curScreen = SCREEN_USER;
					mScrollLayout.scrollToScreen(curScreen);
					
					loadLvShareUserData(dept.innerCode, mUserHandler, false);
				} else {
					curTitleLV1 = dept.groupName;
					mTitle.setText(curTitleLV1);
					mHeadHome.setVisibility(View.GONE);
					mHeadBack.setVisibility(View.VISIBLE);
					
					curScreen = SCREEN_DEPT;
					mScrollLayout.scrollToScreen(curScreen);// 切换LV2到LV1
					
					loadLvDeptData(dept.innerCode, mDeptHandler, false);
				}
			}
		});
    }
	
	private void initUserView() {
        lvUserAdapter = new ListViewAddressBookUserAdapter(this, lvUserData, R.layout.addressbook_user_listitem);
        lvUser = (ListView) findViewById(R.id.docexchange_addressbook_listview_userlist);
        lvUser.setAdapter(lvUserAdapter);
        lvUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListViewAddressBookUserAdapter.ListItemView itemView = (ListViewAddressBookUserAdapter.ListItemView) view.getTag();
				AddressBookList.User user = (AddressBookList.User) itemView.realName.getTag();
				
				UIHelper.showAddressBookDetail(view.getContext(), user);
			}
		});
    }
	
	private void initData() {
		// A Handler built without a Looper binds to the creating thread, here the UI thread, so
		// handleMessage may update views while the loader threads may not.
		mDeptHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The header is restored before the result is checked, so a failed load does not
				// leave the progress bar showing.
				headButtonSwitch(DATA_LOAD_COMPLETE);
				// what is the count, so an empty result (0) still counts as success and empties
				// the list; three departments give what = 3 and replace the data with those three.
				if (msg.what >= 0) {
					AddressBookDeptList dlist = (AddressBookDeptList) msg.obj;
					// The list is changed in place because it is the object given to the adapter's
					// constructor.
					lvDeptData.clear();
					lvDeptData.addAll(dlist.getDeptList());
					lvDeptAdapter.notifyDataSetChanged();
				} else if (msg.what == -1) {// 有异常--显示加载出错 & 弹出错误消息
					((AppException) msg.obj).makeToast(AddressBookFrame.this);
				}
			}
		};
		
		mUserHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				headButtonSwitch(DATA_LOAD_COMPLETE);
				if (msg.what >= 0) {
					AddressBookList ulist = (AddressBookList) msg.obj;
					lvUserData.clear();
					lvUserData.addAll(ulist.getUserList());
					lvUserAdapter.notifyDataSetChanged();
				} else if (msg.what == -1) {// 有异常--显示加载出错 & 弹出错误消息
					((AppException) msg.obj).makeToast(AddressBookFrame.this);
				}
			}
		};
		// The empty parentID asks for the top level; isRefresh is false here, while the refresh
		// button passes true.
		loadLvDeptData("", mDeptHandler, false);
	}
	
	private void loadLvDeptData(final String parentID, final Handler handler, final boolean isRefresh) {
		// Runs on the UI thread before the worker starts, hiding the list and refresh button until
		// the handler runs.
		headButtonSwitch(DATA_LOAD_ING);
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AddressBookDeptList list = appContext.getAddressBookShareDeptList(parentID, isRefresh, isNeedAngent);
					msg.what = list.getCount();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// Each call starts its own thread, so overlapping loads all deliver and the last
				// to finish sets the list.
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Same flow as loadLvDeptData, with a department innerCode as parentID and the user list sent
	 * to mUserHandler.
	 */
	private void loadLvShareUserData(final String parentID, final Handler handler, final boolean isRefresh) {
		headButtonSwitch(DATA_LOAD_ING);
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					AddressBookList list = appContext.getAddressBookShareUserList(parentID, isRefresh, isNeedAngent);
					msg.what = list.getCount();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	private View.OnClickListener backOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		};
	}
	
	private View.OnClickListener refreshOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The visible list is cleared first so stale rows vanish during the reload;
				// departments always reload from the top level, users for refreshInnerCode.
				switch (curScreen) {
					case SCREEN_DEPT:
						lvDeptData.clear();
						lvDeptAdapter.notifyDataSetChanged();
						loadLvDeptData("", mDeptHandler, true);
						break;
					case SCREEN_USER:
						lvUserData.clear();
						lvUserAdapter.notifyDataSetChanged();
						loadLvShareUserData(refreshInnerCode, mUserHandler, true);
						break;
				}
			}
		};
	}
	
	private void back() {
		// On the user screen, back returns to the department list without reloading it; on the
		// department screen it closes the activity.
		if (curScreen == SCREEN_USER) {
			mTitle.setText("公务通讯录");
			mHeadHome.setVisibility(View.VISIBLE);
			mHeadBack.setVisibility(View.GONE);
			
			curScreen = SCREEN_DEPT;
			mScrollLayout.scrollToScreen(curScreen);// 切换LV2到LV1
		} else {
			this.finish();
		}
	}
	
	/**
	 * Only the two load constants are handled; any other value changes nothing.
	 */
	private void headButtonSwitch(int type) {
		switch (type) {
		case DATA_LOAD_ING:
			mScrollLayout.setVisibility(View.GONE);
			mProgressbar.setVisibility(View.VISIBLE);
			mRefresh.setVisibility(View.GONE);
			break;
		case DATA_LOAD_COMPLETE:
			mScrollLayout.setVisibility(View.VISIBLE);
			mProgressbar.setVisibility(View.GONE);
			mRefresh.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed so it steps back a screen first; other keys return false
		// without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return false;
	}
	
}
