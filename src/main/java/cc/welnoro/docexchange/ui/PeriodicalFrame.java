/*
 * Shows periodicals in a pull-to-refresh list split into four catalogs, chosen by buttons, and
 * opens a tapped item's PDF. Each load runs appContext.getPeriodicalList on a background thread
 * and posts a Message to the list handler: what holds the item count or -1, obj holds the list or
 * exception, and arg1 holds the action (1 first load, 2 pull refresh, 3 load more, 4 catalog
 * switch). The handler merges data through handleLvData, then sets footer text and a load state
 * kept in the list's tag (1 more available, 2 loading, 3 full, 4 empty). initView must run before
 * initData, which creates the handler the listeners later use.
 */
package cc.welnoro.docexchange.ui;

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
import cc.welnoro.docexchange.adapter.ListViewPeriodicalAdapter;
import cc.welnoro.docexchange.bean.Periodical;
import cc.welnoro.docexchange.bean.PeriodicalList;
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

public class PeriodicalFrame extends BaseActivity{

	private Button framebtn_Periodical_zwxx;
	private Button framebtn_Periodical_zbxx;
	private Button framebtn_Periodical_jjxx;
	private Button framebtn_Periodical_yjxx;

	private DocExchangeAppContext appContext;// 全局Context

	private ImageView mHeadHome;
	private ProgressBar mHeadProgress;
	private ImageButton mHead_search;

	private PullToRefreshListView lvPeriodical;
	private ListViewPeriodicalAdapter lvPeriodicalAdapter;
	private List<Periodical> lvPeriodicalData = new ArrayList<Periodical>();
	private View lvPeriodical_footer;
	private TextView lvPeriodical_foot_more;
	private ProgressBar lvPeriodical_foot_progress;
	private Handler lvPeriodicalHandler;
	/**
	 * Items counted for the current catalog: actions 1, 2 and 4 reset it to the first page's
	 * count, and each load-more page adds its count; dividing it by 20 gives the next page index.
	 */
	private int lvPeriodicalSumData;
	/**
	 * Catalog key for every load; results that finish after the user picked another catalog are
	 * dropped.
	 */
	private String curPeriodicalCatalog = "zwxx";

	private boolean isNeedAngent = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_periodical);

		this.appContext = (DocExchangeAppContext)this.getApplication();

		// Any positive app id turns on the flag passed to showPDF when an item is opened.
		if (this.appContext.curAppID > 0)
		{
			this.isNeedAngent = true;
		}
		//检查网络
		if(!this.appContext.isNetworkConnected())
			UIHelper.ToastMessage(this,R.string.network_not_connected);
		
		this.initView();
		this.initData();
	}
	
	/**
	 * 初始化视图控件
	 */
	private void initView() {
		// head
		this.mHeadHome = (ImageView) findViewById(R.id.periodical_head_home);// 返回首页
		this.mHeadProgress = (ProgressBar) findViewById(R.id.periodical_head_progress);// 加载进度
		this.mHead_search = (ImageButton) findViewById(R.id.periodical_head_search);// 搜索按钮

		this.framebtn_Periodical_zwxx = (Button) this.findViewById(R.id.frame_btn_periodical_zwxx);
		this.framebtn_Periodical_zbxx = (Button) this.findViewById(R.id.frame_btn_periodical_zbxx);
		this.framebtn_Periodical_jjxx = (Button) this.findViewById(R.id.frame_btn_periodical_jjxx);
		this.framebtn_Periodical_yjxx = (Button) this.findViewById(R.id.frame_btn_periodical_yjxx);
		
		// zwxx is the starting catalog, so its button starts disabled to mark it as selected.
		framebtn_Periodical_zwxx.setEnabled(false);
 
		this.mHeadHome.setOnClickListener(UIHelper.finish(this));
		this.mHead_search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UIHelper.showSearch(v.getContext(),5);
			}
		});

		this.framebtn_Periodical_zwxx.setOnClickListener(this.framePeriodicalBtnClick(framebtn_Periodical_zwxx, "zwxx"));
		this.framebtn_Periodical_zbxx.setOnClickListener(this.framePeriodicalBtnClick(framebtn_Periodical_zbxx, "zbxx"));
		this.framebtn_Periodical_jjxx.setOnClickListener(this.framePeriodicalBtnClick(framebtn_Periodical_jjxx, "jjxx"));
		this.framebtn_Periodical_yjxx.setOnClickListener(this.framePeriodicalBtnClick(framebtn_Periodical_yjxx, "yjxx"));

		/**
		 * PeriodicalList
		 */
		this.lvPeriodicalAdapter = new ListViewPeriodicalAdapter(this,this.lvPeriodicalData, R.layout.periodical_listitem);
		this.lvPeriodical_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		this.lvPeriodical_foot_more = (TextView) this.lvPeriodical_footer.findViewById(R.id.listview_foot_more);
		this.lvPeriodical_foot_progress = (ProgressBar) this.lvPeriodical_footer.findViewById(R.id.listview_foot_progress);
		this.lvPeriodical = (PullToRefreshListView) this.findViewById(R.id.periodical_listview);
		this.lvPeriodical.addFooterView(this.lvPeriodical_footer);// 添加底部视图
															// 必须在setAdapter前
		this.lvPeriodical.setAdapter(this.lvPeriodicalAdapter);
		this.lvPeriodical.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// 点击头部、底部栏无效
				if (position == 0 || view == PeriodicalFrame.this.lvPeriodical_footer)return;

				Periodical periodical = null;

				// 判断是否是TextView
				if (view instanceof TextView) {
					periodical = (Periodical) view.getTag();
				} else {
					TextView tv = (TextView) view.findViewById(R.id.periodical_listitem_title);
					periodical = (Periodical) tv.getTag();
				}
				if (periodical == null) return;

				// 打开期刊PDF
				UIHelper.showPDF(view.getContext(),periodical.getPdfUrl(),isNeedAngent);
			}
		});
 
		this.lvPeriodical.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				lvPeriodical.onScrollStateChanged(view, scrollState);

				// 数据为空--不用继续下面代码了
				if (lvPeriodicalData.isEmpty())return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				// Any exception while locating the footer counts as not scrolled to the end.
				try {
					if (view.getPositionForView(lvPeriodical_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				// Only state 1 starts a load; switching to 2 at once stops repeated scroll events
				// from sending more requests while one is in flight.
				int lvDataState = StringUtils.toInt(lvPeriodical.getTag());
				if (scrollEnd && lvDataState == 1) {
					lvPeriodical.setTag(2);
					lvPeriodical_foot_more.setText(R.string.load_ing);
					lvPeriodical_foot_progress.setVisibility(View.VISIBLE);
					// 当前pageIndex
					int pageIndex = lvPeriodicalSumData / 20;
					loadLvPeriodicalData(curPeriodicalCatalog, pageIndex, lvPeriodicalHandler, 3);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvPeriodical.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		
		this.lvPeriodical.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				loadLvPeriodicalData(curPeriodicalCatalog, 0,lvPeriodicalHandler, 2);
			}
		});
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {

		// The page size 20 must match the divisor used in the scroll listener to compute the next
		// page.
		lvPeriodicalHandler = this.getLvHandler(this.lvPeriodical,this.lvPeriodicalAdapter,this.lvPeriodical_foot_more,this.lvPeriodical_foot_progress,20);
		if (this.lvPeriodicalData.isEmpty()) {
			this.loadLvPeriodicalData(curPeriodicalCatalog, 0, lvPeriodicalHandler,1);
		}
	}
	
	/**
	 * listview处理handler
	 * 
	 * @param lv
	 * @param adapter
	 * @param more
	 * @param progress
	 * @param pageSize
	 */
	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize) {
		// The Handler is built on the UI thread during onCreate, so handleMessage runs there and
		// can touch views and the shared list.
		return new Handler() {
			public void handleMessage(Message msg) {
				// A count below pageSize marks the last page (state 3, "full"); exactly pageSize
				// means more may follow (state 1). For example 12 items gives state 3, 20 gives
				// state 1; a count above pageSize changes neither.
				if (msg.what >= 0) {
					TodoNumTip todoNumTip = handleLvData(msg.what, msg.obj,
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

					if (todoNumTip != null) {
						UIHelper.sendBroadCast(lv.getContext(), todoNumTip);
					}
				} else if (msg.what == -1) {
					// 有异常--显示加载出错 & 弹出错误消息
					lv.setTag(1);
					// After an error the state returns to 1 so a later scroll to the bottom
					// retries.
					more.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(PeriodicalFrame.this);
				}
				// An empty adapter overrides the earlier state, even after an error, and shows the
				// empty text.
				if (adapter.getCount() == 0) {
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(ProgressBar.GONE);
				mHeadProgress.setVisibility(ProgressBar.GONE);
				// A pull refresh ends the header with an update time; a catalog switch ends it
				// without text; both jump back to the top.
				if (msg.arg1 == 2) {
					lv.onRefreshComplete(getString(R.string.pull_to_refresh_update)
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
	 * 统一更新listview数据的方法
	 * 
	 * @param what
	 * @param obj
	 * @param objtype
	 * @param actiontype
	 */
	private TodoNumTip handleLvData(int what, Object obj, int objtype,int actiontype) {
		// Actions 1, 2 and 4 replace the list with the fetched page; action 3 appends to it. The
		// returned tip is broadcast by the handler when not null.
		TodoNumTip todoNumTip = null;
		switch (actiontype) {
		case 1:
		case 2:
		case 4: {
			int newdata = 0;// 新加载数据-只有刷新动作才会使用到
			PeriodicalList ilist = (PeriodicalList) obj;
			todoNumTip = ilist.getTodoNumTip();
			
			// A replacing load restarts the count at the first page's size.
			lvPeriodicalSumData = what;
			// 判断有用数据下载用于提示更新的显示
			if (actiontype == 2) {
				// 统计新数据条数
				if (lvPeriodicalData.size() > 0) {
					// Counts fetched items whose id is not already listed; with listed ids 1, 2, 3
					// and fetched 0, 1, 2 this gives 1. With an empty list every fetched item
					// counts.
					for (Periodical periodical1 : ilist.getPeriodicallist()) {
						boolean b = false;
						for (Periodical periodical2 : lvPeriodicalData) {
							if (periodical1.getId() == periodical2.getId()) {
								b = true;
								break;
							}
						}
						if (!b)newdata++;
					}
				} else {
					newdata = what;
				}
			}
			// 数据处理
			lvPeriodicalData.clear();// 先清除原有数据
			lvPeriodicalData.addAll(ilist.getPeriodicallist());
			// 提示新加载数据
			if (actiontype == 2) {
				if (newdata > 0) {
					// The new-data toast uses the app's sound setting; the no-new-data toast is
					// always silent.
					NewDataToast.makeText(
							PeriodicalFrame.this,
							getString(R.string.new_data_toast_message,
									newdata), appContext.isAppSound())
							.show();
				} else {
					NewDataToast.makeText(PeriodicalFrame.this,
							getString(R.string.new_data_toast_none), false)
							.show(); // 没有新数据
				}
			}
			break;
		}
		case 3: {
			PeriodicalList list = (PeriodicalList) obj;
			todoNumTip = list.getTodoNumTip();
			// 加载底部动态
			lvPeriodicalSumData += what;
			if (lvPeriodicalData.size() > 0) {
				for (Periodical periodical1 : list.getPeriodicallist()) {
					boolean b = false;
					for (Periodical periodical2 : lvPeriodicalData) {
						if (periodical1.getId() == periodical2.getId()) {
							b = true;
							break;
						}
					}
					// An item is appended only when its id is not yet listed, so overlapping pages
					// add no duplicates.
					if (!b)lvPeriodicalData.add(periodical1);
				}
			} else {
				lvPeriodicalData.addAll(list.getPeriodicallist());
			}
			break;
		}
		}
		
		return todoNumTip;
	}
	
	/**
	 * 线程加载期刊数据
	 * 
	 * @param catalog
	 * @param pageIndex
	 * @param handler
	 * @param action
	 */
	private void loadLvPeriodicalData(final String catalog, final int pageIndex, final Handler handler, final int action) {
		// The header spinner shown here is hidden by the handler when the result arrives.
		this.mHeadProgress.setVisibility(ProgressBar.VISIBLE);
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				// Pull refresh and load more ask getPeriodicalList with isRefresh true; first load
				// and catalog switch pass false.
				if (action == 2|| action == 3)
				{
					isRefresh = true;
				}
				try {
					PeriodicalList list = appContext.getPeriodicalList(catalog, pageIndex, isRefresh);
					// On success what is the item count and obj the list; on AppException what is
					// -1 and obj the exception, which the handler turns into a toast.
					msg.what = list.getCount();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// arg1 tells the handler which action produced the result; arg2 reaches
				// handleLvData as objtype. The catalog check before sending compares references,
				// which matches because each catalog key is the same string literal passed through
				// unchanged.
				msg.arg1 = action;
				msg.arg2 = 0;
				// 只处理当前分类的结果
				if (curPeriodicalCatalog == catalog)
					handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 期刊分类切换按钮
	 * 
	 * @param btn
	 * @param catalog
	 */
	private View.OnClickListener framePeriodicalBtnClick(final Button btn,final String catalog) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				// Only the clicked button ends up disabled, marking it as the selected catalog;
				// the other three are enabled.
				if (btn == framebtn_Periodical_zwxx) {
					framebtn_Periodical_zwxx.setEnabled(false);
				} else {
					framebtn_Periodical_zwxx.setEnabled(true);
				}
				if (btn == framebtn_Periodical_zbxx) {
					framebtn_Periodical_zbxx.setEnabled(false);
				} else {
					framebtn_Periodical_zbxx.setEnabled(true);
				}
				if (btn == framebtn_Periodical_jjxx) {
					framebtn_Periodical_jjxx.setEnabled(false);
				} else {
					framebtn_Periodical_jjxx.setEnabled(true);
				}
				if (btn == framebtn_Periodical_yjxx) {
					framebtn_Periodical_yjxx.setEnabled(false);
				} else {
					framebtn_Periodical_yjxx.setEnabled(true);
				}
				// The catalog changes before the new load starts, so pending results for the old
				// catalog are dropped; the list is cleared and redrawn, then page 0 loads with
				// action 4.
				curPeriodicalCatalog = catalog;
				lvPeriodicalData.clear();
				lvPeriodicalAdapter.notifyDataSetChanged();
				lvPeriodical_foot_more.setText(R.string.load_ing);
				lvPeriodical_foot_progress.setVisibility(ProgressBar.VISIBLE);
				loadLvPeriodicalData(curPeriodicalCatalog, 0,lvPeriodicalHandler, 4);
			}
		};
	}
}
