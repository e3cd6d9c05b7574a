/*
 * Shows the official address book on two pages of a ScrollLayout: page 0 lists departments and
 * page 1 lists people. The screen opens on the shared department list. The unit tab switches to
 * the public department tree, and the personal tab switches to the private list on the people
 * page. Every load runs on a new thread and posts one Message to mDeptHandler or mUserHandler. In
 * that Message, what is the item count or -1, and obj is the list or the AppException. The
 * handlers run on the UI thread and refill the adapters. curScreen, isShareBook and
 * refreshInnerCode together decide what a tap, a refresh or an empty result does next.
 */
package cc.welnoro.deptoa.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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

public class DeptAddressBookFrame extends BaseActivity
{
	// ViewSwitcher功能属性
	private int curScreen = SCREEN_DEPT; // 当前的页
	private final static int SCREEN_DEPT = 0; // 组织结构视图
	private final static int SCREEN_USER = 1; // 用户列表视图
	private ProgressBar mProgressbar; // 表头进度条
	private ImageView mRefresh; // 刷新按钮
	private ImageView mHeadBack; // 返回按钮
	private ImageView mHeadHome; // 首页
	private TextView mTitle; // 标题
	private ScrollLayout mScrollLayout;
	// 标题栏
	private Button framebtn_AddressBook_dw; // 单位通讯录
	private Button framebtn_AddressBook_gr; // 个人通讯录

	// 数据加载
	private static final int DATA_LOAD_ING = 0x001;
	/**
	 * Only these two values are handled by headButtonSwitch. The progress bar's visibility that it
	 * sets doubles as the busy flag the tab buttons check.
	 */
	private static final int DATA_LOAD_COMPLETE = 0x002;
	/**
	 * Both handlers are created in initData on the UI thread, so handleMessage runs there even
	 * though the loaders send from worker threads.
	 */
	private Handler mDeptHandler;
	private Handler mUserHandler;
	/**
	 * Name of the last tapped department. It stays as the title until a tab switch or back()
	 * resets it to the fixed title.
	 */
	private String curTitleLV1;

	/**
	 * These lists are handed to the adapters at construction and are only ever cleared and
	 * refilled, never reassigned.
	 */
	private List<AddressBookDeptList.Dept> lvDeptData = new ArrayList<AddressBookDeptList.Dept>();
	private List<AddressBookList.User> lvUserData = new ArrayList<AddressBookList.User>();
	/**
	 * Passed to the share, public-user and private loads. Every assignment in this class sets it
	 * to false.
	 */
	private boolean isNeedAngent = false;
	/**
	 * innerCode of the last tapped department. It is reused by refresh and by the empty-result
	 * fallback in mDeptHandler, and it stays null until the first tap.
	 */
	private String refreshInnerCode;
	/**
	 * Set while the department list is the shared one that the screen opens on; the unit tab
	 * clears it.
	 */
	private boolean isShareBook = true;

	// 组织结构信息
	private ListView lvDept;
	private ListViewAddressBookDeptAdapter lvDeptAdapter;

	// 用户列表信息
	private ListView lvUser;
	private ListViewAddressBookUserAdapter lvUserAdapter;
	
	private AppContext appContext;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_deptoa_addressbook);

		appContext = (AppContext) getApplication();
		// Offline only shows a toast; the screen is still built and the first load still starts.
		if (!appContext.isNetworkConnected()) {
			UIHelper.ToastMessage(this, R.string.network_not_connected);
		}
		
		// initView must run first, because the first load in initData calls headButtonSwitch,
		// which uses the views found there.
		initView();
		initData();
	}

	private void initView()
	{
		mHeadHome = (ImageView) findViewById(R.id.deptoa_addressbook_head_home);
		mHeadBack = (ImageView) findViewById(R.id.deptoa_addressbook_head_back);
		mRefresh = (ImageView) findViewById(R.id.deptoa_addressbook_head_refresh);
		mScrollLayout = (ScrollLayout) findViewById(R.id.deptoa_addressbook_listview_scrolllayout);

		mTitle = (TextView) findViewById(R.id.deptoa_addressbook_head_title);
		mProgressbar = (ProgressBar) findViewById(R.id.deptoa_addressbook_head_progress);

		framebtn_AddressBook_dw = (Button) findViewById(R.id.frame_btn_deptoa_addressbook_dw);
		framebtn_AddressBook_gr = (Button) findViewById(R.id.frame_btn_deptoa_addressbook_gr);

		// The unit button starts disabled to mark the selected tab. refreshOnClickListener reads
		// which button is disabled to choose what to reload.
		framebtn_AddressBook_dw.setEnabled(false);
		mScrollLayout.setIsScroll(false);
		framebtn_AddressBook_dw
				.setOnClickListener(frameAddressBookBtnClick(framebtn_AddressBook_dw));
		framebtn_AddressBook_gr
				.setOnClickListener(frameAddressBookBtnClick(framebtn_AddressBook_gr));

		mHeadHome.setOnClickListener(UIHelper.finish(this));
		mHeadBack.setOnClickListener(backOnClickListener());
		mRefresh.setOnClickListener(refreshOnClickListener());

		initDeptView();
		initUserView();
	}

	private void initDeptView()
	{
		// 组织结构列表
		lvDeptAdapter = new ListViewAddressBookDeptAdapter(this,
				lvDeptData, R.layout.addressbook_dept_listitem);
		lvDept = (ListView) findViewById(R.id.deptoa_addressbook_listview_dept);
		lvDept.setAdapter(lvDeptAdapter);
		lvDept.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The Dept is read from the tag on the row's groupName view; a row without one is
				// ignored.
				ListViewAddressBookDeptAdapter.ListItemView item = (ListViewAddressBookDeptAdapter.ListItemView) view.getTag();
				AddressBookDeptList.Dept dept = (AddressBookDeptList.Dept) item.groupName
						.getTag();
				if (dept == null)
					return;
				// On the department page, a shared book jumps straight to that department's shared
				// people with a forced refresh. A public book first loads sub-departments, and
				// mDeptHandler moves on to people if there are none.
				if (curScreen == SCREEN_DEPT)
				{
					curTitleLV1 = dept.groupName;
					mTitle.setText(curTitleLV1);
					mHeadHome.setVisibility(ImageView.GONE);
					mHeadBack.setVisibility(ImageView.VISIBLE);

					refreshInnerCode = dept.innerCode;
					// The list is kept while loading: a department without sub-departments shows
					// its people, and back returns to it. A shared department shows its shared people.
					if (isShareBook)
					{
						curScreen = SCREEN_USER;
						mScrollLayout.scrollToScreen(curScreen);
						loadLvShareUserData(dept.innerCode, mUserHandler, true);
					} else
						loadLvDeptData(false, dept.innerCode, mDeptHandler,
								true);
				} else
				{
					// A tap that arrives while the people page is current makes the department
					// page current again and loads sub-departments with isRefresh false.
					curTitleLV1 = dept.groupName;
					mTitle.setText(curTitleLV1);
					mHeadHome.setVisibility(ImageView.GONE);
					mHeadBack.setVisibility(ImageView.VISIBLE);
					
					curScreen = SCREEN_DEPT;
					refreshInnerCode = dept.innerCode;
					 mScrollLayout.scrollToScreen(curScreen);
					 
					loadLvDeptData(false, dept.innerCode, mDeptHandler,
							false);
				}
			}
		});
	}

	private void initUserView()
	{
		// 用户列表
		lvUserAdapter = new ListViewAddressBookUserAdapter(this,
				lvUserData, R.layout.addressbook_user_listitem);
		lvUser = (ListView) findViewById(R.id.deptoa_addressbook_listview_userlist);
		lvUser.setAdapter(lvUserAdapter);
		lvUser.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				ListViewAddressBookUserAdapter.ListItemView userInfo = (ListViewAddressBookUserAdapter.ListItemView) view.getTag();
				// The User is read from the tag on the row's realName view and passed whole to the
				// detail screen.
				AddressBookList.User user = (AddressBookList.User) userInfo.realName
						.getTag();

				UIHelper.showAddressBookDetail(view.getContext(), user);
			}
		});
	}

	private void initData()
	{
		mDeptHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				headButtonSwitch(DATA_LOAD_COMPLETE);
				// Example: on the unit tab, tapping a department with innerCode c loads its
				// sub-departments. A count of 0 flips to the people page and loads c's public
				// users, while 3 would refill the department list instead. Before any tap
				// refreshInnerCode is null, so an empty first load just clears the list.
				if (msg.what == 0 && curScreen == SCREEN_DEPT && refreshInnerCode != null)
				{// 无下级部门：显示部门人员
					curScreen = SCREEN_USER;
					mScrollLayout.scrollToScreen(curScreen);
					loadLvPublicUserData(refreshInnerCode, mUserHandler, false);
				} else if (msg.what >= 0)
				{
					// This branch is reached for any count of 1 or more, and for 0 when the
					// fallback above does not apply.
					AddressBookDeptList list = (AddressBookDeptList) msg.obj;
					lvDeptData.clear();
					lvDeptData.addAll(list.getDeptList());
					lvDeptAdapter.notifyDataSetChanged();
				} else if (msg.what == -1)
				{
					((AppException) msg.obj).makeToast(DeptAddressBookFrame.this);
				}
			}
		};
		mUserHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				headButtonSwitch(DATA_LOAD_COMPLETE);
				// A zero count still clears the list, leaving the people page empty; -1 keeps the
				// old rows and shows the exception as a toast.
				if (msg.what >= 0)
				{
					AddressBookList list = (AddressBookList) msg.obj;
					lvUserData.clear();
					lvUserData.addAll(list.getUserList());
					lvUserAdapter.notifyDataSetChanged();
				} else if (msg.what == -1)
				{
					((AppException) msg.obj).makeToast(DeptAddressBookFrame.this);
				}
			}
		};
		// The first load fetches the shared top level (empty parent id) without forcing a refresh.
		loadLvDeptData(true, "", mDeptHandler, false);
	}

	private void loadLvDeptData(final boolean isShareDept,
			final String parentID, final Handler handler, final boolean isRefresh)
	{
		// Hides the lists and shows the progress bar before the thread starts. Both handlers undo
		// this first thing, whatever the outcome.
		headButtonSwitch(DATA_LOAD_ING);
		new Thread()
		{
			public void run()
			{
				// A fresh Message is built for each load. what carries the item count or -1 so the
				// handlers can tell success from failure, and obj carries the list or the
				// AppException.
				Message msg = new Message();
				try
				{
					AddressBookDeptList list;
					// isShareDept selects the shared source, which also takes isNeedAngent, or the
					// public unit tree, which does not.
					if (isShareDept)
						list = appContext.getAddressBookShareDeptList(
								parentID, isRefresh, isNeedAngent);
					else{
						list = appContext.getAddressBookPublicDeptList(
								parentID, isRefresh);
					}
					
					msg.what = list.getCount();
					msg.obj = list;
				} catch (AppException e)
				{
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// Views are touched only in the handler. This thread only hands the result over.
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void loadLvShareUserData(final String parentID,
			final Handler handler, final boolean isRefresh)
	{
		headButtonSwitch(DATA_LOAD_ING);
		new Thread()
		{
			public void run()
			{
				Message msg = new Message();
				try
				{
					AddressBookList list = appContext
							.getAddressBookShareUserList(parentID,
									isRefresh, isNeedAngent);
					msg.what = list.getCount();
					msg.obj = list;
				} catch (AppException e)
				{
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void loadLvPublicUserData(final String parentID,
			final Handler handler, final boolean isRefresh)
	{
		headButtonSwitch(DATA_LOAD_ING);
		new Thread()
		{
			public void run()
			{
				Message msg = new Message();
				try
				{
					AddressBookList list = appContext
							.getAddressBookPublicUserList(parentID,
									isRefresh, isNeedAngent);
					msg.what = list.getCount();
					msg.obj = list;
				} catch (AppException e)
				{
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void loadLvPrivateUserData(final Handler handler,
			final boolean isRefresh)
	{
		headButtonSwitch(DATA_LOAD_ING);
		new Thread()
		{
			public void run()
			{
				Message msg = new Message();
				try
				{
					// The private list takes no parent id; it is one flat list shown on the people
					// page.
					AddressBookList list = appContext.getAddressBookPrivateUserList(isRefresh, isNeedAngent);
					msg.what = list.getCount();
					msg.obj = list;
				} catch (AppException e)
				{
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private View.OnClickListener frameAddressBookBtnClick(final Button btn)
	{
		return new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Taps are ignored while a load is running, so a tab cannot start a second load
				// over one in progress.
				if (mProgressbar.getVisibility() != View.VISIBLE)
				{
					// Each branch disables the tapped button and re-enables the other, so exactly
					// one tab stays disabled. The unit tab leaves the shared book and loads the
					// public top level. The personal tab empties the people list before loading
					// the private one.
					if (btn == framebtn_AddressBook_dw)
					{
						framebtn_AddressBook_dw.setEnabled(false);
						frameBtnChange(SCREEN_DEPT);
						isNeedAngent = false;
						isShareBook = false;
						loadLvDeptData(false, "", mDeptHandler, false);
					} else
						framebtn_AddressBook_dw.setEnabled(true);
					if (btn == framebtn_AddressBook_gr)
					{
						framebtn_AddressBook_gr.setEnabled(false);
						frameBtnChange(SCREEN_USER);
						isNeedAngent = false;
						lvUserData.clear();
						lvUserAdapter.notifyDataSetChanged();
						loadLvPrivateUserData(mUserHandler, false);
					} else
						framebtn_AddressBook_gr.setEnabled(true);
				}
			}
		};
	}

	/**
	 * 切换按钮
	 */
	private void frameBtnChange(int screen)
	{
		// Resets to the top of a tab: it sets the page, shows home, hides back and restores the
		// fixed title, undoing any department drill-down.
		curScreen = screen;
		mScrollLayout.setToScreen(screen);
		mHeadHome.setVisibility(ImageView.VISIBLE);
		mHeadBack.setVisibility(ImageView.GONE);
		mTitle.setText("公务通讯录");
	}

	private View.OnClickListener backOnClickListener()
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				back();
			}
		};
	}

	private View.OnClickListener refreshOnClickListener()
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The disabled tab shows which list is active. While the unit tab is disabled,
				// including at start on the shared book, the current page reloads with isRefresh
				// true. That means departments from the top level in the current book, or the
				// people of refreshInnerCode from the shared or public source.
				if (!framebtn_AddressBook_dw.isEnabled())
				{
					switch (curScreen)
					{
					case SCREEN_DEPT:
						lvDeptData.clear();
						lvDeptAdapter.notifyDataSetChanged();
						loadLvDeptData(isShareBook, "", mDeptHandler, true);
						break;
					case SCREEN_USER:
						lvUserData.clear();
						lvUserAdapter.notifyDataSetChanged();
						if (isShareBook)
							loadLvShareUserData(refreshInnerCode, mUserHandler, true);
						else
							loadLvPublicUserData(refreshInnerCode, mUserHandler,
									true);
						break;
					}
				} else if (!framebtn_AddressBook_gr.isEnabled())
				{
					// On the personal tab, only the private list exists to reload.
					lvUserData.clear();
					lvUserAdapter.notifyDataSetChanged();
					loadLvPrivateUserData(mUserHandler, true);
				}
			}
		};
	}

	/**
	 * Only returns to the department page. Nothing is reloaded, so that page still shows whatever
	 * level was loaded last.
	 */
	public void back()
	{
		mTitle.setText("公务通讯录");
		curScreen = SCREEN_DEPT;
		mScrollLayout.scrollToScreen(curScreen);
		mHeadHome.setVisibility(ImageView.VISIBLE);
		mHeadBack.setVisibility(ImageView.GONE);
	}

	private void headButtonSwitch(int DATA_LOAD)
	{
		// Loading hides the lists and the refresh button and shows the progress bar; completion
		// does the reverse. Any other value changes nothing.
		switch (DATA_LOAD)
		{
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
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The hardware back key closes the screen outright instead of calling back(), so it never
		// steps up a level. Other keys return false without reaching the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{// 捕获back键按下的事件
			finish();
			return true;
		}
		return false;
	}
}
