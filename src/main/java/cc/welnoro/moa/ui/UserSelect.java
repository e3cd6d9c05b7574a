/*
 * Lets the user browse departments, open one, tick users in it and return the ticked users to the
 * caller. Each load runs on a background thread and posts a Message to mHandler. The handler reads
 * arg1, taken from the first entry's isuser value, to decide whether the data fills the department
 * list or the user list. It then scrolls the ScrollLayout to that screen. curScreen records the
 * visible screen, so back steps from users to departments before finishing. The OK button gathers
 * ticked rows into selectedUser and returns them with the LLID extra as the activity result.
 */
package cc.welnoro.moa.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.welnoro.moa.AppContext;
import cc.welnoro.moa.AppException;
import cc.welnoro.moa.R;
import cc.welnoro.moa.adapter.ListViewUserDeptListAdapter;
import cc.welnoro.moa.adapter.ListViewUserListAdapter;
import cc.welnoro.moa.bean.UserList;
import cc.welnoro.moa.bean.UserList.User;
import cc.welnoro.moa.common.UIHelper;
import cc.welnoro.moa.widget.ScrollLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户选择
 */
public class UserSelect extends BaseActivity {
	private ImageView mBack;// 头部后退
	private TextView mTitle;// 头部标题
	private ProgressBar mProgressbar;// 头部进度条
	private ScrollLayout mScrollLayout;// 主界面切换器
	private Button btnOk;// 头部的确定按钮

	private final static int DATA_LOAD_ING = 1;// 数据加载中
	private final static int DATA_LOAD_COMPLETE = 2;// 数据加载完毕

	private final static int SCREEN_DEPT = 0;// 部门树
	private final static int SCREEN_USER = 1;// 用户列表

	private Handler mHandler;// 处理器

	private ListView mlvUserDept;// 部门用户列表
	private ListViewUserDeptListAdapter lvUserDeptListAdapter;// 部门列表适配器
	private List<User> lvUserDeptData = new ArrayList<User>();// 部门列表数据

	private ListView mlvUserList;// 用户列表
	private ListViewUserListAdapter lvUserListAdapter;// 用户列表适配器
	private List<User> lvUserData = new ArrayList<User>();// 用户列表数据

	private ArrayList<User> selectedUser = new ArrayList<User>();// 选取的用户对象

	private int llID;// 用户选取控件ID
	private String username;// 用户代码

	private int curScreen = SCREEN_DEPT;// 当前显示界面
	private String curTitleLV1;// 当前一级标题

	private boolean isRefresh = true;// 标识刷新

	private String rootID = "";// 根节点编码

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_userlist);
		// LLID defaults to 0 when absent and is sent back unchanged in the result, so the caller
		// can match the result to the control that opened this screen.
		llID = this.getIntent().getIntExtra("LLID", 0);
		username = this.getIntent().getStringExtra("UserName");
		initView();
		initData();
	}

	private void initView() {
		mBack = (ImageView) findViewById(R.id.frame_userlist_head_back);
		mTitle = (TextView) findViewById(R.id.frame_userlist_head_title);
		mProgressbar = (ProgressBar) findViewById(R.id.frame_userlist_head_progress);
		mScrollLayout = (ScrollLayout) findViewById(R.id.frame_userlist_scrolllayout);
		btnOk = (Button) findViewById(R.id.frame_userlist_ok);

		// With scrolling off, screens change only through the scrollToScreen calls in the handler
		// and in back().
		mScrollLayout.setIsScroll(false);// 设置不滚动
		mBack.setOnClickListener(this.backClickListener);
		btnOk.setOnClickListener(btnOKClickListener);
		mlvUserList = (ListView) findViewById(R.id.frame_userlist_listview);
		initUserDeptListView();
	}

	/**
	 * 初始化用户部门列表/ListView
	 */
	private void initUserDeptListView() {
		lvUserDeptListAdapter = new ListViewUserDeptListAdapter(this, lvUserDeptData,
				R.layout.userdept_listitem);
		mlvUserDept = (ListView) findViewById(R.id.frame_userlist_listview_dept);
		mlvUserDept.setAdapter(lvUserDeptListAdapter);
		mlvUserDept.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// The row tag is the adapter's view holder, and the department bean is read from
				// the tag on its name view; a row whose name tag is null does nothing when tapped.
				ListViewUserDeptListAdapter.ListItemView deptListItem = (ListViewUserDeptListAdapter.ListItemView) view
						.getTag();
				User deptBean = (User) deptListItem.name.getTag();
				if (deptBean != null) {
					curTitleLV1 = deptBean.name;
					mTitle.setText(curTitleLV1);
					// The screen shown is chosen in the handler from the returned list's first
					// isuser value, not from the SCREEN_USER argument passed here.
					loadLvUserData(deptBean.id, 0, mHandler, SCREEN_USER);
				}
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// 初始化一个处理器
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Runs for every message, success or error, so the progress bar is always hidden
				// and the content shown again.
				headButtonSwitch(DATA_LOAD_COMPLETE);
				// what holds the list size, or -1 after an AppException. An empty list (what 0)
				// still enters the switch with arg1 0, so it shows an empty department screen.
				if (msg.what >= 0) {
					UserList list = (UserList) msg.obj;
					switch (msg.arg1) {
						case SCREEN_DEPT :
							lvUserDeptData.clear();
							lvUserDeptData.addAll(list.getUserList());
							lvUserDeptListAdapter.notifyDataSetChanged();
							curScreen = SCREEN_DEPT;
							mScrollLayout.scrollToScreen(curScreen);
							break;
						case SCREEN_USER :
							lvUserData.clear();
							lvUserData.addAll(list.getUserList());
							// A new adapter is built on each load, so its cbList of ticked
							// positions starts empty for the new department's users.
							lvUserListAdapter = new ListViewUserListAdapter(UserSelect.this, lvUserData,
									R.layout.userlist_listitem, username);
							mlvUserList.setAdapter(lvUserListAdapter);
							btnOk.setVisibility(View.VISIBLE);
							mlvUserList.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> userParent, View userView, int postion,
										long userId) {
									ListViewUserListAdapter.ListItemView userListItem = (ListViewUserListAdapter.ListItemView) userView
											.getTag();
									// Toggles the checkbox, then copies its state into the bean's
									// opt and into cbList under the row position; the OK listener
									// reads cbList.
									userListItem.cb.toggle();
									User userListBean = lvUserData.get(postion);
									userListBean.opt = userListItem.cb.isChecked();
									lvUserListAdapter.cbList.put(postion, userListItem.cb.isChecked());
								}
							});
							curScreen = SCREEN_USER;
							mScrollLayout.scrollToScreen(curScreen);

							break;
						default :
							break;
					}
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(UserSelect.this);
				}
			}
		};
		// 载入根节点部门数据
		loadLvUserData(rootID, 0, mHandler, SCREEN_DEPT);
	}

	/**
	 * 头部按钮展示
	 * 
	 * @param type
	 */
	private void headButtonSwitch(int type) {
		switch (type) {
			case DATA_LOAD_ING :
				mScrollLayout.setVisibility(View.GONE);
				mProgressbar.setVisibility(View.VISIBLE);
				break;
			case DATA_LOAD_COMPLETE :
				mScrollLayout.setVisibility(View.VISIBLE);
				mProgressbar.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * 加载用户列表
	 * 
	 * @param innerCode
	 * @param includeChild
	 * @param handler
	 * @param action
	 */
	private void loadLvUserData(final String innerCode, final int includeChild, final Handler handler,
			final int action) {
		// Content stays hidden behind the progress bar until the handler calls
		// headButtonSwitch(DATA_LOAD_COMPLETE).
		headButtonSwitch(DATA_LOAD_ING);

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// Runs off the UI thread and passes isRefresh, which this class never changes
					// from true.
					UserList userList = ((AppContext) getApplication()).getUserList(innerCode,
							includeChild, isRefresh);
					List<User> list = userList.getUserList();
					// Example: three entries whose first isuser is "1" give what 3 and arg1 1,
					// which selects SCREEN_USER; isuser is parsed with Integer.parseInt, so it is
					// expected to be numeric text.
					msg.what = list.size();
					msg.obj = userList;
					if (list.size() > 0) {
						msg.arg1 = Integer.parseInt(list.get(0).isuser);
					} else {
						msg.arg1 = 0;
					}

				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// mHandler is created on the UI thread in initData, so handleMessage runs there
				// and may touch views.
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 后退按钮点击事件
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			back();
		}
	};
	/**
	 * 确定按钮点击事件
	 */
	private View.OnClickListener btnOKClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Rows are read by position from cbList into lvUserData. selectedUser persists between
			// presses, so the contains check stops a user from being added twice.
			for (int i = 0; i < lvUserListAdapter.cbList.size(); i++) {
				if (lvUserListAdapter.cbList.get(i)) {
					User user = lvUserData.get(i);
					if (!selectedUser.contains(user))
						selectedUser.add(user);
				}
			}

			// If nothing is ticked, a toast is shown and the screen stays open.
			if (selectedUser.size() > 0) {
				Intent data = new Intent();
				data.putExtra("User", selectedUser);
				data.putExtra("LLID", llID);
				setResult(Activity.RESULT_OK, data);
				finish();
			} else {
				UIHelper.ToastMessage(UserSelect.this, "\u672a\u9009\u4e2d\u4efb\u4f55\u7528\u6237");
			}
		}
	};

	/**
	 * 返回事件
	 */
	private void back() {
		// On the user screen, back hides OK, resets the title and returns to the department
		// screen; only on the department screen does it finish the activity.
		switch (curScreen) {
			case SCREEN_DEPT :
				finish();
				break;
			case SCREEN_USER :
				btnOk.setVisibility(View.GONE);
				mTitle.setText("\u7528\u6237\u5355\u4f4d\u9009\u62e9");
				curScreen = SCREEN_DEPT;
				mScrollLayout.scrollToScreen(curScreen);
				break;
		}
	}

	/**
	 * 监听返回--是否退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed; other keys return false without calling super.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			flag = true;
		}
		return flag;
	}
}
