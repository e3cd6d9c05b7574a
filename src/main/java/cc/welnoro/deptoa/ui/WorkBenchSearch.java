/*
 * Runs a keyword search over workbench items and shows paged results in a pull-to-refresh list. A
 * search button click or an Enter/Search key stores the query and calls loadLvSearchResultList,
 * which fetches a page from AppContext on a background thread and posts the result, tagged with
 * its action, to a main-thread Handler built by getLvHandler. That handler merges items through
 * handleLvData, then sets the list's tag to record whether more pages exist, are loading, are
 * exhausted or none matched. The scroll listener reads that tag and lvSearchResultSumData to
 * request the next 20-item page, and pull-to-refresh reloads page 0 with the same query and
 * catalog.
 */
package cc.welnoro.deptoa.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.welnoro.deptoa.adapter.ListViewWorkBenchAdapter;
import cc.welnoro.deptoa.bean.WorkBench;
import cc.welnoro.deptoa.bean.WorkBenchList;
import cc.welnoro.deptoa.common.DeptUIHelper;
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

public class WorkBenchSearch extends BaseActivity {
	/**
	 * Indices into searchTitle; index 4 has no named constant here.
	 */
	public static final int SEARCH_TYPE_WDDB = 0;
	public static final int SEARCH_TYPE_WDYB = 1;
	public static final int SEARCH_TYPE_WDZB = 2;
	public static final int SEARCH_TYPE_YBJD = 3;
	public static final int SEARCH_TYPE_WDSC = 5;
	public static final String[] searchTitle = { "我的待办搜索", "我的已办搜索", "我的主办搜索", "已办结的搜索", "被代办的搜索", "我的收藏搜索" };
												
	/**
	 * Index into searchTitle, read from the Type extra and defaulting to 0.
	 */
	private int type;

	private InputMethodManager imm;

	private ImageView mBack;
	private TextView mHeadTitle;
	private Button mSearchBtn;
	private EditText mSearchEditer;
	private ProgressBar mProgressbar;

	private AppContext appContext;

	private PullToRefreshListView lvSearchResult;
	private TextView lvSearchResult_foot_more;
	private ProgressBar lvSearchResult_foot_progress;
	private View lvSearchResult_footer;
	/**
	 * Running total of items fetched, used to compute the next page index; actions 1, 2 and 4
	 * replace it and action 3 adds to it.
	 */
	private int lvSearchResultSumData;
	private ListViewWorkBenchAdapter lvSearchResultAdapter;
	/**
	 * Passed to the adapter at construction; handleLvData clears and refills this same object
	 * rather than replacing it.
	 */
	private List<WorkBench> lvWorkBenchData = new ArrayList<WorkBench>();

	/**
	 * Created in initData; the paging and refresh listeners read this field only when they fire,
	 * after it is set.
	 */
	private Handler lvSearchResultHandler;

	/**
	 * Last submitted query; only the search button and key listener set it, so paging and
	 * pull-to-refresh repeat the previous search.
	 */
	private String curSearchContent = "";
	
	/**
	 * Catalog sent with each search; initView overwrites this default with the Catalog extra,
	 * which is null when the intent lacks it.
	 */
	private String WorkbenchType="WDDB";
	private final static int DATA_LOAD_ING = 1;
	private final static int DATA_LOAD_COMPLETE = 2;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.search);
		this.appContext = (AppContext) this.getApplication();

		// initView reads the intent extras, and initData comes last because its handler captures
		// the list, adapter and footer views made by initSearchResultListView.
		this.initView();
		this.initSearchResultListView();
		this.initData();
	}

	/**
	 * Disables the search button and shows the spinner while a load runs, and reverses both when
	 * it ends; other values do nothing.
	 */
	private void headButtonSwitch(int whichStyle) {
		switch (whichStyle) {
		case DATA_LOAD_ING:
			this.mSearchBtn.setClickable(false);
			this.mProgressbar.setVisibility(View.VISIBLE);
			break;
		case DATA_LOAD_COMPLETE:
			this.mSearchBtn.setClickable(true);
			this.mProgressbar.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	private void initView() {
		this.type = this.getIntent().getIntExtra("Type", 0);
		this.WorkbenchType = this.getIntent().getStringExtra("Catalog");
		this.imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);// 软键盘管理类

		this.mHeadTitle = ((TextView) this.findViewById(R.id.search_head_title));
		this.mBack = (ImageView) this.findViewById(R.id.search_back);
		this.mSearchBtn = ((Button) this.findViewById(R.id.search_btn));
		this.mSearchEditer = ((EditText) this.findViewById(R.id.search_editer));
		this.mProgressbar = ((ProgressBar) this.findViewById(R.id.search_progress));

		// A Type outside 0..5 fails this lookup. Only negative values fall back to the generic
		// title.
		if (this.type >= 0)
			this.mHeadTitle.setText(searchTitle[this.type]);
		else {
			this.mHeadTitle.setText("搜索");
		}
		this.mBack.setOnClickListener(UIHelper.finish(this));
		this.mSearchBtn.setOnClickListener(this.searchBtnOnClickListener);
		this.mSearchEditer.setOnKeyListener(this.searchOnKeyListener);
		// Shows the soft keyboard while the editor has focus and hides it on loss, so calling
		// clearFocus before a search also dismisses the keyboard.
		this.mSearchEditer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					WorkBenchSearch.this.imm.showSoftInput(v, 0);
				else
					WorkBenchSearch.this.imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
	}

	/**
	 * Builds the adapter, attaches the footer that doubles as the load-more indicator, and wires
	 * item clicks, end-of-list paging and pull-to-refresh.
	 */
	private void initSearchResultListView() {
		this.lvSearchResultAdapter = new ListViewWorkBenchAdapter(this, this.lvWorkBenchData,
				R.layout.workbench_subframe_listitem);

		this.lvSearchResult_footer = this.getLayoutInflater().inflate(R.layout.listview_footer, null);
		this.lvSearchResult_foot_more = ((TextView) this.lvSearchResult_footer.findViewById(R.id.listview_foot_more));
		this.lvSearchResult_foot_progress = ((ProgressBar) this.lvSearchResult_footer
				.findViewById(R.id.listview_foot_progress));

		this.lvSearchResult = ((PullToRefreshListView) this.findViewById(R.id.search_docarchive_listview));
		this.lvSearchResult.addFooterView(this.lvSearchResult_footer);
		this.lvSearchResult.setAdapter(this.lvSearchResultAdapter);
		this.lvSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 点击头部和底部栏无效
				if ((position == 0) || (view == WorkBenchSearch.this.lvSearchResult_footer))
					return;

				WorkBench workbench = null;

				// Either the row view itself or its title TextView carries the WorkBench as its
				// tag; rows without one are ignored.
				if (view instanceof TextView) {
					workbench = (WorkBench) view.getTag();
				} else {
					TextView tv = (TextView) view.findViewById(R.id.workbench_subframe_listitem_title);
					workbench = (WorkBench) tv.getTag();
				}
				if (workbench == null)
					return;
				String procDefID = workbench.getProcDefID();
				String procInstID = workbench.getProcInstID();
				DeptUIHelper.showWorkBenchDetail(view.getContext(), procDefID, procInstID);
			}
		});
		this.lvSearchResult.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwards the event so the pull-to-refresh list keeps its own scroll handling.
				WorkBenchSearch.this.lvSearchResult.onScrollStateChanged(view, scrollState);

				// Nothing to page while no results are shown.
				if (WorkBenchSearch.this.lvWorkBenchData.isEmpty()) {
					return;
				}

				boolean scrollEnd = false;
				try {
					// The end counts as reached only when the footer is the last visible row; a
					// failed lookup is treated as not at the end.
					if (view.getPositionForView(WorkBenchSearch.this.lvSearchResult_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				// list tag 1: more data available, 2: loading
				int lvDataState = StringUtils
						.toInt(WorkBenchSearch.this.lvSearchResult.getTag());
				if ((scrollEnd) && (lvDataState == 1)) {
					// Tag 2 blocks repeat requests until the handler sets a new state.
					WorkBenchSearch.this.lvSearchResult.setTag(Integer.valueOf(2));
					WorkBenchSearch.this.lvSearchResult_foot_more.setText(R.string.load_ing);
					WorkBenchSearch.this.lvSearchResult_foot_progress
							.setVisibility(View.VISIBLE);
					// Pages hold 20 items, so 40 items fetched gives page index 2, the third page
					// after pages 0 and 1.
					int pageIndex = WorkBenchSearch.this.lvSearchResultSumData / 20;
					WorkBenchSearch.this.loadLvSearchResultList(pageIndex,
							WorkBenchSearch.this.lvSearchResultHandler, 3);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				WorkBenchSearch.this.lvSearchResult.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		this.lvSearchResult.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Reloads the first page with action 2, which replaces the shown data.
				WorkBenchSearch.this.loadLvSearchResultList(0,
						WorkBenchSearch.this.lvSearchResultHandler, 2);
			}
		});
	}

	private void initData() {
		this.lvSearchResultHandler = this.getLvHandler(this.lvSearchResult, this.lvSearchResultAdapter,
				this.lvSearchResult_foot_more, this.lvSearchResult_foot_progress, 20);
	}

	/**
	 * The Handler is created on the main thread in initData, so handleMessage runs there although
	 * messages come from the loader thread. msg.what holds the item count or -1 on failure, arg1
	 * the action and arg2 the object type.
	 */
	@SuppressLint("HandlerLeak")
	private Handler getLvHandler(final PullToRefreshListView lv, final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize) {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// list tag 1: more, 3: full, 4: empty
				if (msg.what >= 0) {
					WorkBenchSearch.this.handleLvData(msg.what, msg.obj,
							msg.arg2, msg.arg1);

					// A short page means the last page was reached (tag 3), and exactly pageSize
					// means more may follow (tag 1); for example, 12 items with pageSize 20 gives
					// tag 3 and the load_full text.
					if (msg.what < pageSize) {
						lv.setTag(Integer.valueOf(3));
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					} else if (msg.what == pageSize) {
						lv.setTag(Integer.valueOf(1));
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}

				} else if (msg.what == -1) {
					// Tag 1 after an error lets the next scroll to the end retry the load.
					lv.setTag(Integer.valueOf(1));
					more.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(WorkBenchSearch.this);
				}
				// An empty adapter overrides the earlier state with tag 4, which stops paging.
				if (adapter.getCount() == 0) {
					lv.setTag(Integer.valueOf(4));
					more.setText(R.string.load_empty);
				}
				// Runs after success and failure alike, so the search button is re-enabled after
				// every response.
				progress.setVisibility(View.GONE);
				WorkBenchSearch.this.headButtonSwitch(DATA_LOAD_COMPLETE);
				// action 2: pull refresh, 4: catalog change
				if (msg.arg1 == 2) {
					// Ends the pull animation and stamps the refresh time; both refresh actions
					// then scroll back to the top.
					lv.onRefreshComplete(WorkBenchSearch.this.getString(
							R.string.pull_to_refresh_update)
							+ new Date().toLocaleString());
					lv.setSelection(0);
				} else if (msg.arg1 == 4) {
					lv.onRefreshComplete();
					lv.setSelection(0);
				}
			}
		};
	}

	/**
	 * Merges a result page into lvWorkBenchData and returns the tip object carried by the list, or
	 * null when the object type is not 5. Actions 1, 2 and 4 replace the data and action 3
	 * appends.
	 */
	private TodoNumTip handleLvData(int what, Object obj, int objtype, int actiontype) {
		TodoNumTip todoNumTip = null;

		int newdata = 0;
		// action 1: init, 2: refresh, 3: scroll, 4: catalog change
		switch (actiontype) {
		case 1:
		case 2:
		case 4:
			switch (objtype) {
			case 5:
				WorkBenchList dlist = (WorkBenchList) obj;
				todoNumTip = dlist.getTodoNumTip();
				this.lvSearchResultSumData = what;
				// On pull-to-refresh, counts fetched items whose id is not already listed, to
				// report how many are new; with an empty list the whole count is new. Example: 20
				// fetched with 17 already listed gives newdata 3.
				if (actiontype == 2) {
					if (this.lvWorkBenchData.size() > 0) {
						for (WorkBench docs1 : dlist.getWorkBenchlist()) {
							boolean b = false;
							for (WorkBench docs2 : this.lvWorkBenchData) {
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
				// Replacement comes after the count because the comparison needs the old items.
				this.lvWorkBenchData.clear();
				this.lvWorkBenchData.addAll(dlist.getWorkBenchlist());
				break;
			default:
				break;
			}
			// The new-item toast plays sound only when the app setting allows it; the no-new-data
			// toast is silent.
			if (actiontype == 2) {
				if (newdata > 0)
					NewDataToast
							.makeText(
									this,
									this.getString(R.string.new_data_toast_message,
											Integer.valueOf(newdata)),
									this.appContext.isAppSound()).show();
				else {
					NewDataToast.makeText(this,
							this.getString(R.string.new_data_toast_none), false)
							.show();
				}
			}
			break;
		case 3:
			switch (objtype) {
			case 5:
				WorkBenchList dlist = (WorkBenchList) obj;
				todoNumTip = dlist.getTodoNumTip();
				// Adds the full page count even when duplicate items are skipped below, so the
				// next page index follows pages fetched rather than the list length.
				this.lvSearchResultSumData += what;
				// Appends only items whose id is not already listed, so overlapping pages do not
				// repeat rows.
				if (this.lvWorkBenchData.size() > 0) {
					for (WorkBench docs1 : dlist.getWorkBenchlist()) {
						boolean b = false;
						for (WorkBench docs2 : this.lvWorkBenchData) {
							if (docs1.getId() == docs2.getId()) {
								b = true;
								break;
							}
						}
						if (!b)
							this.lvWorkBenchData.add(docs1);
					}
				} else {
					this.lvWorkBenchData.addAll(dlist.getWorkBenchlist());
				}
				break;
			}
		}

		return todoNumTip;
	}

	private View.OnClickListener searchBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clearing focus hides the keyboard through the focus listener before the query is
			// fetched as a new search (action 1).
			WorkBenchSearch.this.mSearchEditer.clearFocus();
			WorkBenchSearch.this.curSearchContent = WorkBenchSearch.this.mSearchEditer.getText()
					.toString();

			WorkBenchSearch.this.loadLvSearchResultList(0, WorkBenchSearch.this.lvSearchResultHandler,
					1);
		}
	};

	private View.OnKeyListener searchOnKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Other keys pass through to the editor.
			if ((keyCode != KeyEvent.KEYCODE_ENTER) && (keyCode != KeyEvent.KEYCODE_SEARCH))
				return false;
			// the tag makes only every other key event start a search
			if (v.getTag() == null) {
				v.setTag(Integer.valueOf(1));
				WorkBenchSearch.this.mSearchEditer.clearFocus();
				WorkBenchSearch.this.curSearchContent = WorkBenchSearch.this.mSearchEditer
						.getText().toString();
				WorkBenchSearch.this.loadLvSearchResultList(0,
						WorkBenchSearch.this.lvSearchResultHandler,
						1);
			} else {
				v.setTag(null);
			}
			// Enter and Search are consumed on both toggled events, so the editor does not receive
			// them.
			return true;
		}
	};

	/**
	 * Shared loader where action 1 is a new search, 2 a pull refresh and 3 the next page. A blank
	 * query stops here with a toast, and a blank pull refresh must end the refresh animation
	 * itself because no handler message will follow.
	 */
	private void loadLvSearchResultList(final int pageIndex, final Handler handler, final int action) {
		if (StringUtils.isEmpty(curSearchContent)) {
			UIHelper.ToastMessage(this, "请输入搜索内容");
			if (action == 2)
				lvSearchResult.onRefreshComplete();
			return;
		}
		headButtonSwitch(DATA_LOAD_ING);
		lvSearchResult.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				boolean isRefresh = true;
				if ((action == 2)
						|| (action == 3))
					isRefresh = true;
				try {
					WorkBenchList list = WorkBenchSearch.this.appContext.getSearchResultList(
							WorkBenchSearch.this.curSearchContent, pageIndex, isRefresh,
							WorkBenchSearch.this.WorkbenchType);
					// what carries the page's item count, which the handler compares with the page
					// size of 20.
					msg.what = list.getWorkBenchCount();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					// Failure is reported as what -1 with the exception as obj, which the handler
					// shows as a toast.
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				// Object type 5 selects the WorkBenchList branch in handleLvData.
				msg.arg2 = 5;
				handler.sendMessage(msg);
			}
		}.start();
	}
}
