/*
 * Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh), which no registry serves: a small
 * working replacement with only the members the app calls. A ListView that refreshes by a pull down at its
 * start or a pull up at its end (see PullToRefreshBase), and tells when its last row comes into view.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new ListView(context);
        list.setId(android.R.id.list);
        return list;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    /** The listener runs each time the last row comes into view. */
    public void setOnLastItemVisibleListener(final OnLastItemVisibleListener listener) {
        getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean lastVisible;

            @Override
            public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
                boolean visible = totalCount > 0 && first + visibleCount >= totalCount;
                if (visible && !lastVisible && listener != null) {
                    listener.onLastItemVisible();
                }
                lastVisible = visible;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        View first = list.getChildAt(0);
        return list.getCount() == 0 || (list.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= list.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        View last = list.getChildAt(list.getChildCount() - 1);
        return list.getCount() == 0 || (list.getLastVisiblePosition() == list.getCount() - 1 && last != null
                && last.getBottom() <= list.getHeight() - list.getPaddingBottom());
    }
}
