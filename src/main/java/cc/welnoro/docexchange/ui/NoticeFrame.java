/*
 * Paged notice list with pull-to-refresh and load-more on scroll. Every load runs on a worker
 * thread that posts the page, or the AppException, to the one list handler. The handler merges the
 * page into lvNoticeData, sets the list state kept in the list view's tag and updates the footer
 * text. The tag values are 1 for more available, 2 for loading, 3 for all loaded and 4 for empty,
 * and the scroll listener starts a page load only in state 1. A RESULT_OK reply to request 9 that
 * carries a list position sets that notice's status to 1.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.welnoro.docexchange.DocExchangeAppContext;
import cc.welnoro.docexchange.common.DocExchangeUIHelper;
import cc.welnoro.moa.AppException;
import cc.welnoro.moa.R;
import cc.welnoro.moa.adapter.ListViewNoticeAdapter;
import cc.welnoro.moa.bean.Notice;
import cc.welnoro.moa.bean.NoticeList;
import com.velvovel.lssypt.bean.TodoNumTip;
import cc.welnoro.moa.common.StringUtils;
import cc.welnoro.moa.common.UIHelper;
import cc.welnoro.moa.ui.BaseActivity;
import cc.welnoro.moa.widget.NewDataToast;
import cc.welnoro.moa.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 通知公告列表：下拉刷新、滚动到底部加载下一页，未签收的通知带标记；点击打开通知详情，签收后去掉标记
 * （extra IsNeedAngent）
 */
public class NoticeFrame extends BaseActivity{

	private DocExchangeAppContext appContext;// 全局Context

	/**
	 * Read once from the IsNeedAngent extra and passed to every list load and to the detail
	 * screen; in AppContext it also selects a separate cache key prefix.
	 */
	private boolean isNeedAngent = false;

	private ImageView mHeadHome;
	private ProgressBar mHeadProgress;
	private ImageButton mHead_search;

	private PullToRefreshListView lvNotice;
	private ListViewNoticeAdapter lvNoticeAdapter;
	private List<Notice> lvNoticeData = new ArrayList<Notice>();
	private View lvNotice_footer;
	private TextView lvNotice_foot_more;
	private ProgressBar lvNotice_foot_progress;
	private Handler lvNoticeHandler;
	/**
	 * Count of notices received since the last first load or refresh, summed over appended pages,
	 * duplicates included; divided by 20 it gives the next page index.
	 */
	private int lvNoticeSumData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_notice);

		this.appContext = (DocExchangeAppContext)this.getApplication();
		this.isNeedAngent = getIntent().getBooleanExtra("IsNeedAngent", false);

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
		this.mHeadHome = (ImageView) findViewById(R.id.notice_head_home);// 返回首页
		this.mHeadProgress = (ProgressBar) findViewById(R.id.notice_head_progress);// 加载进度
		this.mHead_search = (ImageButton) findViewById(R.id.notice_head_search);// 搜索按钮

		this.mHeadHome.setOnClickListener(UIHelper.finish(this));
		this.mHead_search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UIHelper.showSearch(v.getContext(),0);
			}
		});

		this.lvNoticeAdapter = new ListViewNoticeAdapter(this,this.lvNoticeData, R.layout.notice_listitem);
		this.lvNotice_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		this.lvNotice_foot_more = (TextView) this.lvNotice_footer.findViewById(R.id.listview_foot_more);
		this.lvNotice_foot_progress = (ProgressBar) this.lvNotice_footer.findViewById(R.id.listview_foot_progress);
		this.lvNotice = (PullToRefreshListView) this.findViewById(R.id.frame_listview_notice);
		this.lvNotice.addFooterView(this.lvNotice_footer);// 添加底部视图 必须在setAdapter前
		this.lvNotice.setAdapter(this.lvNoticeAdapter);
		this.lvNotice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// 点击头部、底部栏无效
				if (position == 0 || view == NoticeFrame.this.lvNotice_footer)return;

				// The Notice is read from the tag of the row's title TextView, which is either the
				// row itself or a child with id notice_listitem_title; a row without a tag does
				// nothing.
				Notice notice = null;
				// 判断是否是TextView
				if (view instanceof TextView) {
					notice = (Notice) view.getTag();
				} else {
					TextView tv = (TextView) view.findViewById(R.id.notice_listitem_title);
					notice = (Notice) tv.getTag();
				}
				if (notice == null) return;

				// 打开通知详情，未签收的通知在详情里自动签收
				DocExchangeUIHelper.showNoticeDetail(NoticeFrame.this, isNeedAngent, notice.getId(), notice.getStatus(), position);
			}
		});

		this.lvNotice.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded first so the pull-to-refresh list keeps tracking scroll state for its
				// header.
				lvNotice.onScrollStateChanged(view, scrollState);

				// 数据为空--不用继续下面代码了
				if (lvNoticeData.isEmpty())return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					// The footer counts as reached when it is the last visible row; any exception
					// from the lookup is treated as not at the end.
					if (view.getPositionForView(lvNotice_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				// 列表状态：1 可加载更多，2 加载中
				int lvDataState = StringUtils.toInt(lvNotice.getTag());
				// Setting tag 2 before the load starts keeps later scroll events from starting a
				// second load until the handler sets the state again.
				if (scrollEnd && lvDataState == 1) {
					lvNotice.setTag(2);
					lvNotice_foot_more.setText(R.string.load_ing);
					lvNotice_foot_progress.setVisibility(View.VISIBLE);
					// 当前pageIndex
					int pageIndex = lvNoticeSumData / 20;
					// Example: after a first page of 20, lvNoticeSumData is 20 and page 1 is
					// requested; after a second full page it is 40, and page 2 follows.
					loadLvNoticeData(pageIndex, lvNoticeHandler, 3);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lvNotice.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});

		this.lvNotice.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				loadLvNoticeData(0,lvNoticeHandler, 2);
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The page size of 20 here must match the 20 used for the page index and by
		// AppContext.getNoticeList, because a full page of that size is what signals that more may
		// follow.
		lvNoticeHandler = this.getLvHandler(this.lvNotice,this.lvNoticeAdapter,this.lvNotice_foot_more,this.lvNotice_foot_progress,20);
		// Loads only when nothing is shown yet, as action 1, which may be served from the cache.
		if (this.lvNoticeData.isEmpty()) {
			this.loadLvNoticeData(0, lvNoticeHandler,1);
		}
	}

	/**
	 * listview处理handler
	 */
	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize) {
		return new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what >= 0) {
					TodoNumTip todoNumTip = handleLvData(msg.what, msg.obj, msg.arg1);
					// Example with pageSize 20: a page of 20 sets state 1 and the load-more text,
					// while a page of 7 sets state 3 and the full text.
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
					// The state goes back to 1 so that scrolling to the footer again retries the
					// failed page.
					more.setText(R.string.load_error);
					((AppException) msg.obj).makeToast(NoticeFrame.this);
				}
				// Checked after either branch, so an adapter reporting zero rows always ends in
				// state 4 with the empty text, even after an error.
				if (adapter.getCount() == 0) {
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(ProgressBar.GONE);
				mHeadProgress.setVisibility(ProgressBar.GONE);
				// Only a pull-to-refresh (action 2) closes the refresh header with a time stamp
				// and scrolls back to the top.
				if (msg.arg1 == 2) {
					lv.onRefreshComplete(getString(R.string.pull_to_refresh_update)
							+ new Date().toLocaleString());
					lv.setSelection(0);
				}
			}
		};
	}

	/**
	 * 统一更新listview数据的方法：1 首次加载、2 刷新替换整页，3 追加下一页（跳过已有的通知）
	 */
	private TodoNumTip handleLvData(int what, Object obj, int actiontype) {
		NoticeList list = (NoticeList) obj;
		// Appending skips each notice whose id is already shown, so overlapping pages do not
		// duplicate rows, while the count still grows by the full page size.
		if (actiontype == 3) {
			lvNoticeSumData += what;
			for (Notice notice1 : list.getNoticelist()) {
				boolean b = false;
				for (Notice notice2 : lvNoticeData) {
					if (notice1.getId() == notice2.getId()) {
						b = true;
						break;
					}
				}
				if (!b)lvNoticeData.add(notice1);
			}
			return list.getTodoNumTip();
		}
		int newdata = 0;// 新加载数据-只有刷新动作才会使用到
		// Counts the ids not in the current list before that list is replaced. Example: shown ids
		// 1, 2, 3 and a refreshed page 4, 1, 2 give one new notice.
		for (Notice notice1 : list.getNoticelist()) {
			boolean b = false;
			for (Notice notice2 : lvNoticeData) {
				if (notice1.getId() == notice2.getId()) {
					b = true;
					break;
				}
			}
			if (!b)newdata++;
		}
		lvNoticeSumData = what;
		lvNoticeData.clear();// 先清除原有数据
		lvNoticeData.addAll(list.getNoticelist());
		// 提示新加载数据
		if (actiontype == 2) {
			if (newdata > 0) {
				// The new-data toast plays a sound only when the app sound setting is on; the
				// toast for no new data is always silent.
				NewDataToast.makeText(this, getString(R.string.new_data_toast_message, newdata), appContext.isAppSound()).show();
			} else {
				NewDataToast.makeText(this, getString(R.string.new_data_toast_none), false).show();
			}
		}
		return list.getTodoNumTip();
	}

	/**
	 * 线程加载通知数据
	 */
	private void loadLvNoticeData(final int pageIndex, final Handler handler, final int action) {
		this.mHeadProgress.setVisibility(ProgressBar.VISIBLE);
		new Thread() {
			public void run() {
				Message msg = new Message();
				// 刷新与翻页从服务器读取，首次加载可用缓存
				boolean isRefresh = action == 2 || action == 3;
				try {
					NoticeList list = appContext.getNoticeList(pageIndex, isRefresh, isNeedAngent);
					msg.what = list.getNoticelist().size();
					msg.obj = list;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 通知详情签收后返回所在行：去掉该行的未签收标记
		if (requestCode == 9 && resultCode == RESULT_OK) {
			// The position counts the pull-to-refresh header as row 0, so one is subtracted to
			// index lvNoticeData; rows out of range are ignored.
			int row = data.getIntExtra("position", 0) - 1;
			if (row >= 0 && row < lvNoticeData.size()) {
				lvNoticeData.get(row).setStatus(1);
				lvNoticeAdapter.notifyDataSetChanged();
			}
		}
	}
}
