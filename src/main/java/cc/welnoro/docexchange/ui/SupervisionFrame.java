/*
 * Shows two paged lists, supervision projects and supervision tasks, in one screen with a
 * pull-to-refresh header and a load-state footer on each; two header buttons switch which list is
 * visible. Each load runs on a background thread that asks the application context for one page
 * and posts a Message to that list's Handler from getLvHandler. The Handler runs handleLvData to
 * merge the page into the shared backing list, then updates the footer text, refresh header and
 * the list's tag. The tag holds the list state (1 more, 2 loading, 3 all loaded, 4 empty). In each
 * Message, what carries the page count or -1, arg1 the action and arg2 the list type.
 */
package cc.welnoro.docexchange.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.welnoro.docexchange.DocExchangeAppContext;
import cc.welnoro.docexchange.adapter.ListViewSupervisionProjectAdapter;
import cc.welnoro.docexchange.adapter.ListViewSupervisionTaskAdapter;
import cc.welnoro.docexchange.bean.SupervisionProject;
import cc.welnoro.docexchange.bean.SupervisionProjectList;
import cc.welnoro.docexchange.bean.SupervisionTask;
import cc.welnoro.docexchange.bean.SupervisionTaskList;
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

public class SupervisionFrame extends BaseActivity{

	/**
	 * These values travel in msg.arg2 so that handleLvData knows which backing list and sum a
	 * result belongs to.
	 */
	private final static int LISTVIEW_DATATYPE_PROJECT = 0;
	private final static int LISTVIEW_DATATYPE_TASK = 1;
	
	private DocExchangeAppContext appContext;

	private ImageView wbHeadHome;
	private ProgressBar wbHeadProgress;

	private Button framebtn_supervision_task;
	private Button framebtn_supervision_project;

	private View lvSupervisionTask_footer;
	private View lvSupervisionProject_footer;
	private TextView lvSupervisionTask_foot_more;
	private TextView lvSupervisionProject_foot_more;
	private ProgressBar lvSupervisionTask_foot_progress;
	private ProgressBar lvSupervisionProject_foot_progress;
	private PullToRefreshListView lvSupervisionTask;
	private PullToRefreshListView lvSupervisionProject;
	private ListViewSupervisionTaskAdapter lvSupervisionTaskAdapter;
	private ListViewSupervisionProjectAdapter lvSupervisionProjectAdapter;
	/**
	 * The adapters hold these same list objects, so handleLvData always clears and refills them in
	 * place instead of replacing them, and the Handler then calls notifyDataSetChanged.
	 */
	private List<SupervisionTask> lvSupervisionTaskData = new ArrayList<SupervisionTask>();
	private List<SupervisionProject> lvSupervisionProjectData = new ArrayList<SupervisionProject>();
	private Handler lvSupervisionTaskHandler;
	private Handler lvSupervisionProjectHandler;
	/**
	 * These count the items loaded so far and give the next page index. Init, refresh and switch
	 * set them to the page count; a scroll load adds to them.
	 */
	private int lvSupervisionTaskSumData;
	private int lvSupervisionProjectSumData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_supervision);
		
		appContext = (DocExchangeAppContext) getApplication();
		// With no network only a toast is shown; the views are still built and the first load
		// still starts.
		if (!appContext.isNetworkConnected())
			UIHelper.ToastMessage(this, R.string.network_not_connected);
		
		// Both list views must exist before initData, because the Handlers it builds capture each
		// list, adapter, footer text and progress bar.
		initHeadView();
		initProjectView();
		initTaskView();
		initData();
	}
	
	private void initHeadView() {
		wbHeadHome = (ImageView) findViewById(R.id.supervision_head_home);
		wbHeadProgress = (ProgressBar) findViewById(R.id.supervision_head_progress);
		
		this.framebtn_supervision_project = (Button) findViewById(R.id.frame_btn_supervision_project);
		this.framebtn_supervision_task = (Button) findViewById(R.id.frame_btn_supervision_task);
		
		// Projects are the starting tab, so its button is disabled to mark it as selected.
		// initData loads only the project list at startup.
		this.framebtn_supervision_project.setEnabled(false);
		
		wbHeadHome.setOnClickListener(UIHelper.finish(this));

		framebtn_supervision_project.setOnClickListener(frameSupervisionBtnClick(framebtn_supervision_project));
		framebtn_supervision_task.setOnClickListener(frameSupervisionBtnClick(framebtn_supervision_task));
	}

	private void initTaskView() {
		lvSupervisionTaskAdapter = new ListViewSupervisionTaskAdapter(this,
				lvSupervisionTaskData, R.layout.supervisiontask_listitem);

		lvSupervisionTask_footer = getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		lvSupervisionTask_foot_more = (TextView) lvSupervisionTask_footer
				.findViewById(R.id.listview_foot_more);
		lvSupervisionTask_foot_progress = (ProgressBar) lvSupervisionTask_footer
				.findViewById(R.id.listview_foot_progress);

		lvSupervisionTask = (PullToRefreshListView) findViewById(R.id.supervisiontask_listview);
		lvSupervisionTask.addFooterView(lvSupervisionTask_footer);// 添加底部视图
																// 必须在setAdapter前
		lvSupervisionTask.setAdapter(lvSupervisionTaskAdapter);

		lvSupervisionTask.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 and the footer row carry no item and are ignored.
				if (position == 0 || view == lvSupervisionTask_footer)
					return;

				SupervisionTask supervision = null;

				// A row may be a bare TextView holding the item in its tag, or a layout whose
				// title TextView holds it.
				if (view instanceof TextView) {
					supervision = (SupervisionTask) view.getTag();
				} else {
					TextView tv = (TextView) view
							.findViewById(R.id.supervision_task_listitem_title);
					supervision = (SupervisionTask) tv.getTag();
				}
				if (supervision == null)
					return;
			}
		});

		lvSupervisionTask.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// The event is forwarded so the pull-to-refresh list can track scrolling
						// for its header.
						lvSupervisionTask.onScrollStateChanged(view, scrollState);

						if (lvSupervisionTaskData.isEmpty())
							return;

						boolean scrollEnd = false;
						try {
							// The footer counts as reached only when it is the last visible row;
							// any exception from the lookup is treated as not at the end.
							if (view.getPositionForView(lvSupervisionTask_footer) == view
									.getLastVisiblePosition())
								scrollEnd = true;
						} catch (Exception e) {
							scrollEnd = false;
						}

						// Only state 1 starts a load. Setting the tag to 2 first stops repeated
						// scroll events from starting a second load before the Handler sets a new
						// state.
						int lvDataState = StringUtils.toInt(lvSupervisionTask.getTag());
						// 1: 可加载更多 -> 2: 加载中
						if (scrollEnd && lvDataState == 1) {
							lvSupervisionTask.setTag(2);
							lvSupervisionTask_foot_more.setText(R.string.load_ing);
							lvSupervisionTask_foot_progress.setVisibility(View.VISIBLE);
							// Integer division by the page size of 20: with 20 items loaded this
							// asks for page 1, with 40 for page 2, and with 33 still for page 1.
							int pageIndex = lvSupervisionTaskSumData / 20;
							loadLvSupervisionTaskData(pageIndex, lvSupervisionTaskHandler,
									3);
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						lvSupervisionTask.onScroll(view, firstVisibleItem, visibleItemCount,
								totalItemCount);
					}
				});

		lvSupervisionTask.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull refresh always reloads page 0 with action 2, which replaces the list and
				// reports how many ids are new.
				loadLvSupervisionTaskData(0, lvSupervisionTaskHandler,
						2);
			}
		});
	}

	private void initProjectView() {
		lvSupervisionProjectAdapter = new ListViewSupervisionProjectAdapter(this,
				lvSupervisionProjectData, R.layout.supervisionproject_listitem);

		lvSupervisionProject_footer = getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		lvSupervisionProject_foot_more = (TextView) lvSupervisionProject_footer
				.findViewById(R.id.listview_foot_more);
		lvSupervisionProject_foot_progress = (ProgressBar) lvSupervisionProject_footer
				.findViewById(R.id.listview_foot_progress);

		// The project list is set up in the same way as the task list and uses the same footer
		// layout and state tag values.
		lvSupervisionProject = (PullToRefreshListView) findViewById(R.id.supervisionproject_listview);
		lvSupervisionProject.addFooterView(lvSupervisionProject_footer);// 添加底部视图
																// 必须在setAdapter前
		lvSupervisionProject.setAdapter(lvSupervisionProjectAdapter);

		lvSupervisionProject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0 || view == lvSupervisionProject_footer)
					return;

				SupervisionProject supervisionProject = null;

				if (view instanceof TextView) {
					supervisionProject = (SupervisionProject) view.getTag();
				} else {
					TextView tv = (TextView) view
							.findViewById(R.id.supervision_project_listitem_title);
					supervisionProject = (SupervisionProject) tv.getTag();
				}
				if (supervisionProject == null)
					return;
			}
		});

		lvSupervisionProject.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						lvSupervisionProject.onScrollStateChanged(view, scrollState);

						if (lvSupervisionProjectData.isEmpty())
							return;

						boolean scrollEnd = false;
						try {
							if (view.getPositionForView(lvSupervisionProject_footer) == view
									.getLastVisiblePosition())
								scrollEnd = true;
						} catch (Exception e) {
							scrollEnd = false;
						}

						// Same state rule as the task list: only state 1 starts a scroll load, and
						// the tag goes to 2 before the thread starts.
						int lvDataState = StringUtils.toInt(lvSupervisionProject.getTag());
						// 1: 可加载更多 -> 2: 加载中
						if (scrollEnd && lvDataState == 1) {
							lvSupervisionProject.setTag(2);
							lvSupervisionProject_foot_more.setText(R.string.load_ing);
							lvSupervisionProject_foot_progress.setVisibility(View.VISIBLE);
							int pageIndex = lvSupervisionProjectSumData / 20;
							loadLvSupervisionProjectData(pageIndex, lvSupervisionProjectHandler,
									3);
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						lvSupervisionProject.onScroll(view, firstVisibleItem, visibleItemCount,
								totalItemCount);
					}
				});

		lvSupervisionProject.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadLvSupervisionProjectData(0, lvSupervisionProjectHandler,
						2);
			}
		});
	}
	
	private void initData() {
		// Both Handlers get a page size of 20, the same divisor the scroll listeners use to work
		// out the page index. A full page means more may follow.
		lvSupervisionProjectHandler = this.getLvHandler(lvSupervisionProject,
				lvSupervisionProjectAdapter, lvSupervisionProject_foot_more,
				lvSupervisionProject_foot_progress, 20);
		lvSupervisionTaskHandler = this.getLvHandler(lvSupervisionTask,
				lvSupervisionTaskAdapter, lvSupervisionTask_foot_more,
				lvSupervisionTask_foot_progress, 20);

		// The task list is not loaded here; it first loads when the task button is clicked.
		if (lvSupervisionProjectData.isEmpty()) {
			loadLvSupervisionProjectData(0, lvSupervisionProjectHandler,
					1);
		}
	}
	
	// 列表状态: 1可加载更多 2加载中 3已全部加载 4无数据; 动作: 1初始化 2刷新 3滚动 4切换
	@SuppressLint("HandlerLeak")
	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize) {
		// The Handler is created on the UI thread in onCreate, so handleMessage and the list
		// mutations in handleLvData run there even though loads post from worker threads.
		return new Handler() {
			public void handleMessage(Message msg) {
				// For a result, a count below pageSize means the last page, so state 3 and "load
				// full". A count equal to pageSize means state 1, so another page can load, for
				// example 20 of 20.
				if (msg.what >= 0) {
					TodoNumTip todonum = handleLvData(msg.what, msg.obj,
							msg.arg2, msg.arg1);

					if (msg.what < pageSize) {
						lv.setTag(3);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					} else if (msg.what == pageSize) {
						lv.setTag(1);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}

					if (todonum != null) {
						UIHelper.sendBroadCast(lv.getContext(), todonum);
					}
				} else if (msg.what == -1) {
					// 有异常--显示加载出错 & 弹出错误消息
					lv.setTag(1);
					more.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(SupervisionFrame.this);
				}
				
				// This check runs after both the result and error paths, so an empty adapter
				// always ends in state 4 with the empty text.
				if (adapter.getCount() == 0) {
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				// Both the footer spinner and the head spinner are hidden whatever the outcome,
				// ending the loading shown by the load methods.
				progress.setVisibility(ProgressBar.GONE);
				wbHeadProgress.setVisibility(ProgressBar.GONE);
				// Refresh (2) closes the pull header with an updated-time label, and a tab switch
				// (4) closes it without one. Both jump to the top, while init (1) and scroll (3)
				// keep the position.
				if (msg.arg1 == 2) {
					lv.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
					lv.setSelection(0);
				} else if (msg.arg1 == 4) {
					lv.onRefreshComplete();
					lv.setSelection(0);
				}
			}
		};
	}

	private TodoNumTip handleLvData(int what, Object obj, int objtype,
			int actiontype) {
		TodoNumTip todoNumTip = null;
		switch (actiontype) {
		case 1:
		case 2:
		case 4:
			int newdata = 0;// 新数据条数
			switch (objtype) {// 项目or任务数据
			case LISTVIEW_DATATYPE_PROJECT:
				SupervisionProjectList splist = (SupervisionProjectList) obj;
				todoNumTip = splist.getTodoNumTip();
				lvSupervisionProjectSumData = what;
				// New items are counted before the clear below removes the old contents. Example:
				// old ids {1,2,3} and refreshed ids {2,3,4,5} give newdata 2, and the list becomes
				// {2,3,4,5}.
				if (actiontype == 2) {
					if (lvSupervisionProjectData.size() > 0) {
						for (SupervisionProject project1 : splist.getSupervisionProjectList()) {
							boolean b = false;
							for (SupervisionProject project2 : lvSupervisionProjectData) {
								if (project1.getId() == project2.getId()) {
									b = true;
									break;
								}
							}
							if (!b)
								newdata++;
						}
					} else {
						// With no earlier data every fetched item counts as new, so the page count
						// is used directly.
						newdata = what;
					}
				}
				lvSupervisionProjectData.clear();// 先清除原有数据
				lvSupervisionProjectData.addAll(splist.getSupervisionProjectList());
				break;
			case LISTVIEW_DATATYPE_TASK:
				SupervisionTaskList stlist = (SupervisionTaskList) obj;
				todoNumTip = stlist.getTodoNumTip();
				lvSupervisionTaskSumData = what;
				if (actiontype == 2) {
					if (lvSupervisionTaskData.size() > 0) {
						for (SupervisionTask task1 : stlist.getSupervisionTaskList()) {
							boolean b = false;
							for (SupervisionTask task2 : lvSupervisionTaskData) {
								if (task1.getId() == task2.getId()) {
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
				lvSupervisionTaskData.clear();// 先清除原有数据
				lvSupervisionTaskData.addAll(stlist.getSupervisionTaskList());
				break;
			}
			// Only a refresh shows a toast. Sound follows the app setting when there is new data,
			// and is off for the nothing-new toast.
			if (actiontype == 2) {
				if (newdata > 0) {
					NewDataToast.makeText(SupervisionFrame.this,
							getString(R.string.new_data_toast_message, newdata),
							appContext.isAppSound()).show();
				} else {
					NewDataToast.makeText(SupervisionFrame.this,
							getString(R.string.new_data_toast_none), false)
							.show();
				}
			}
			break;
		case 3:
			switch (objtype) {
			case LISTVIEW_DATATYPE_PROJECT:
				SupervisionProjectList stlist = (SupervisionProjectList) obj;
				todoNumTip = stlist.getTodoNumTip();
				// The sum grows by the page count even when some items are skipped as duplicates.
				// Example: 20 loaded plus a page of 13 gives 33.
				lvSupervisionProjectSumData += what;
				// Each fetched item is compared by id against every current item, which is
				// quadratic in list size. A fresh id is appended at the end.
				if (lvSupervisionProjectData.size() > 0) {
					for (SupervisionProject project1 : stlist.getSupervisionProjectList()) {
						boolean b = false;
						for (SupervisionProject project2 : lvSupervisionProjectData) {
							if (project1.getId() == project2.getId()) {
								b = true;
								break;
							}
						}
						if (!b)
							lvSupervisionProjectData.add(project1);
					}
				} else {
					// With an empty list there is nothing to compare against, so the whole page is
					// appended.
					lvSupervisionProjectData.addAll(stlist.getSupervisionProjectList());
				}
				break;
			case LISTVIEW_DATATYPE_TASK:
				SupervisionTaskList stlist1 = (SupervisionTaskList) obj;
				todoNumTip = stlist1.getTodoNumTip();
				lvSupervisionTaskSumData += what;
				if (lvSupervisionTaskData.size() > 0) {
					for (SupervisionTask task1 : stlist1.getSupervisionTaskList()) {
						boolean b = false;
						for (SupervisionTask task2 : lvSupervisionTaskData) {
							if (task1.getId() == task2.getId()) {
								b = true;
								break;
							}
						}
						if (!b)
							lvSupervisionTaskData.add(task1);
					}
				} else {
					lvSupervisionTaskData.addAll(stlist1.getSupervisionTaskList());
				}
				break;
			}
			break;
		}
		return todoNumTip;
	}
	
	/**
	 * Shows the head spinner, then fetches the page on a new thread. Refresh (2) and scroll (3)
	 * pass true as the second argument to the context, while init (1) and switch (4) pass false.
	 */
	private void loadLvSupervisionProjectData(final int pageIndex, final Handler handler, final int action) {
		wbHeadProgress.setVisibility(ProgressBar.VISIBLE);
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				if (action == 2
						|| action == 3) {
					isRefresh = true;
				}
				try {
					SupervisionProjectList list = appContext.getSupervisionProjectList(pageIndex,
							isRefresh);
					// On success what carries the page size and obj the list; on AppException what
					// is -1 and obj the exception, which the Handler casts back to show a toast.
					msg.what = list.getCount();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// arg1 and arg2 are set on both paths, so the Handler always knows the action and
				// the list type.
				msg.arg1 = action;
				msg.arg2 = LISTVIEW_DATATYPE_PROJECT;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Same flow as the project loader, but for tasks, and it tags the Message with the task type.
	 */
	private void loadLvSupervisionTaskData(final int pageIndex, final Handler handler, final int action) {
		wbHeadProgress.setVisibility(ProgressBar.VISIBLE);
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				if (action == 2
						|| action == 3) {
					isRefresh = true;
				}
				try {
					SupervisionTaskList list = appContext.getSupervisionTaskList(pageIndex,
							isRefresh);
					msg.what = list.getCount();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				msg.arg2 = LISTVIEW_DATATYPE_TASK;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * The clicked button is disabled and the other enabled, its list is shown and the other
	 * hidden, and page 0 is reloaded with action 4. That replaces the list contents and scrolls to
	 * the top.
	 */
	private View.OnClickListener frameSupervisionBtnClick(final Button btn) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				if (btn == framebtn_supervision_project) {
					framebtn_supervision_project.setEnabled(false);
					lvSupervisionProject.setVisibility(View.VISIBLE);
					lvSupervisionTask.setVisibility(View.GONE);
					loadLvSupervisionProjectData(0, lvSupervisionProjectHandler,
							4);
				} else {
					framebtn_supervision_project.setEnabled(true);
				}
				if (btn == framebtn_supervision_task) {
					framebtn_supervision_task.setEnabled(false);
					lvSupervisionProject.setVisibility(View.GONE);
					lvSupervisionTask.setVisibility(View.VISIBLE);
					loadLvSupervisionTaskData(0, lvSupervisionTaskHandler,
							4);
				} else {
					framebtn_supervision_task.setEnabled(true);
				}
			}
		};
	}
	
}
