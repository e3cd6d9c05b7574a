/*
 * ListView with a pull-to-refresh header as row 0. The header starts hidden by negative top
 * padding; onTouchEvent records where a downward pull starts at the top of the list, moves between
 * DONE, PULL_TO_REFRESH and RELEASE_TO_REFRESH as the finger moves, and on release enters
 * REFRESHING and calls the listener. changeHeaderViewByState maps each state to padding, arrow,
 * spinner and text, and the caller ends a refresh with onRefreshComplete, which returns to DONE.
 */
package cc.welnoro.moa.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.welnoro.moa.R;

/**
 * 下拉刷新列表：列表的第0行是刷新头部（pull_to_refresh_head），下拉超过头部高度后松开即刷新。
 * 使用者把自己的滚动监听中的事件转给 onScroll/onScrollStateChanged，刷新完成后调用 onRefreshComplete。
 */
public class PullToRefreshListView extends ListView {

	/** 刷新监听 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * Header states; only a pull beyond the header height reaches RELEASE_TO_REFRESH.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** 手指移动距离与头部移动距离之比 */
	private static final int RATIO = 2;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	/**
	 * Natural header height, measured once in init; it is both the hiding offset and the release
	 * threshold.
	 */
	private int headContentHeight;

	private int state = DONE;
	/**
	 * True once startY holds the start of the current pull.
	 */
	private boolean isRecored;
	private int startY;
	private OnRefreshListener refreshListener;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		headView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_head, this, false);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

		// Measured with UNSPECIFIED specs before any layout to get the header's own height.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		// Negative top padding equal to its height hides the header.
		headView.setPadding(0, -headContentHeight, 0, 0);
		// Added as not selectable, so the header never counts as a clickable item.
		addHeaderView(headView, null, false);
		changeHeaderViewByState();
	}

	/** 转发自使用者的滚动监听（是否在顶部由 isAtTop 从列表本身读出） */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/** 列表在最顶部：收起的头部（高度为0）可能已不算可见行，此时第一行数据的顶边在列表顶端 */
	private boolean isAtTop() {
		int first = getFirstVisiblePosition();
		// True for an empty list, a visible header, or a collapsed header that no longer counts as
		// a visible row with the first data row at the top padding.
		return getChildCount() == 0 || first == 0 || (first == 1 && getChildAt(0).getTop() >= getListPaddingTop());
	}

	/** 转发自使用者的滚动监听 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull is only recorded if it begins at the top of the list.
			if (isAtTop() && !isRecored) {
				isRecored = true;
				startY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();
			// A drag that starts lower down starts counting once the list reaches the top.
			if (!isRecored && isAtTop()) {
				isRecored = true;
				startY = tempY;
			}
			if (state != REFRESHING && isRecored) {
				// With a 60 px header, moving 150 px gives 75 and RELEASE_TO_REFRESH; 80 px gives
				// 40 and PULL_TO_REFRESH.
				int distance = (tempY - startY) / RATIO;
				int old = state;
				if (distance >= headContentHeight) {
					state = RELEASE_TO_REFRESH;
				} else if (distance > 0) {
					state = PULL_TO_REFRESH;
				} else {
					state = DONE;
				}
				// Arrow and text are updated only when the state actually changes.
				if (old != state) {
					changeHeaderViewByState();
				}
				if (state != DONE) {
					// Padding tracks the finger: at distance 40 with a 60 px header it is -20,
					// showing 40 px of header.
					headView.setPadding(0, distance - headContentHeight, 0, 0);
					// Keeps the header row in view while it is pulled.
					setSelection(0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing beyond the threshold starts a refresh; a shorter pull snaps the header
			// back.
			if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				changeHeaderViewByState();
				onRefresh();
			} else if (state == PULL_TO_REFRESH) {
				state = DONE;
				changeHeaderViewByState();
			}
			// Cleared so the next gesture records a new start point.
			isRecored = false;
			break;
		}
		// The list's own scrolling still gets every event.
		return super.onTouchEvent(event);
	}

	/** 头部按当前状态显示 */
	private void changeHeaderViewByState() {
		switch (state) {
		case PULL_TO_REFRESH:
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			arrowImageView.setRotation(state == RELEASE_TO_REFRESH ? 180 : 0);
			tipsTextview.setText(state == RELEASE_TO_REFRESH ? R.string.pull_to_refresh_release_label
					: R.string.pull_to_refresh_pull_label);
			break;
		case REFRESHING:
			// Zero padding shows the whole header while refreshing.
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextview.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		case DONE:
		default:
			headView.setPadding(0, -headContentHeight, 0, 0);
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText(R.string.pull_to_refresh_pull_label);
			break;
		}
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/** 代码触发一次刷新（显示刷新中的头部） */
	public void clickRefresh() {
		// Scrolls to the top so the refreshing header is visible.
		setSelection(0);
		state = REFRESHING;
		changeHeaderViewByState();
		onRefresh();
	}

	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/** 刷新完成，显示最后更新时间 */
	public void onRefreshComplete(String lastUpdated) {
		lastUpdatedTextView.setText(lastUpdated);
		onRefreshComplete();
	}

	/** 刷新完成，收起头部 */
	public void onRefreshComplete() {
		state = DONE;
		changeHeaderViewByState();
	}
}
