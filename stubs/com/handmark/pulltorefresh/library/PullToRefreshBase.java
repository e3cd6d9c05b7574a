/*
 * Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh), which no registry serves: a small
 * working replacement with only the members the app calls. A vertical layout holding a scrollable view with a
 * message row above and below it: dragging down while the view shows its start (or up while it shows its end),
 * past a threshold, and letting go starts a refresh (the row says so, the listener runs) until
 * onRefreshComplete().
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which pulls are allowed; while refreshing, which one started it. */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final T refreshableView;
    private final TextView startRow;
    private final TextView endRow;
    private final int touchSlop;
    private final int threshold;
    /**
     * The mode starts as PULL_FROM_START, which is also the library's default; setMode here only
     * stores the new mode and leaves both rows as they are, while the library also adds or removes
     * its loading layouts for the mode.
     */
    private Mode mode = Mode.PULL_FROM_START;
    private volatile Mode currentMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private CharSequence lastUpdatedLabel;
    private boolean refreshing;
    private boolean pulling;
    private float downY;

    private final ILoadingLayout loadingLayoutProxy = new ILoadingLayout() {
        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            // The label is only stored here and shows as a second line of the row's text from the
            // next pull on, while the library sets it on its loading layouts at once.
            lastUpdatedLabel = label;
        }
    };

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        startRow = messageRow(context);
        endRow = messageRow(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(startRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(endRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private static TextView messageRow(Context context) {
        TextView row = new TextView(context);
        row.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setVisibility(GONE);
        return row;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the view shows its very start, so a pull down may begin. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the view shows its very end, so a pull up may begin. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    /** The pull that started the current (or last) refresh. */
    public final Mode getCurrentMode() {
        return currentMode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.onRefreshListener = listener;
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return loadingLayoutProxy;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /**
     * The rows are hidden at once here, while the library scrolls its header back out with an
     * animation.
     */
    public final void onRefreshComplete() {
        refreshing = false;
        startRow.setVisibility(GONE);
        endRow.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing) {
            pulling = startsPull(ev.getY() - downY);
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && !refreshing) {
                    pulling = startsPull(dy);
                }
                if (pulling) {
                    // These texts are fixed here, while the library takes its pull, release and
                    // refreshing labels from its string resources. Here the row also appears
                    // whole, while the library's header scrolls in with the finger.
                    showRow(Math.abs(dy) >= threshold ? "松开刷新" : currentMode == Mode.PULL_FROM_START ? "下拉刷新" : "上拉加载更多");
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy) >= threshold) {
                        refreshing = true;
                        showRow("正在载入...");
                        if (onRefreshListener != null) {
                            onRefreshListener.onRefresh(this);
                        }
                    } else {
                        onRefreshComplete();
                    }
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private boolean startsPull(float dy) {
        if (dy > touchSlop && mode.allowsStart() && isReadyForPullStart()) {
            currentMode = Mode.PULL_FROM_START;
            return true;
        }
        if (dy < -touchSlop && mode.allowsEnd() && isReadyForPullEnd()) {
            currentMode = Mode.PULL_FROM_END;
            return true;
        }
        return false;
    }

    private void showRow(String message) {
        TextView row = currentMode == Mode.PULL_FROM_START ? startRow : endRow;
        row.setText(lastUpdatedLabel == null ? message : message + "\n" + lastUpdatedLabel);
        row.setVisibility(VISIBLE);
    }
}
