/*
 * Plain stand-in for com.artifex.mupdf.ReaderView (the MuPDF page viewer, in the modified form the app
 * calls): shows one page view of its adapter at a time and reports each page it shows (zero-based) to
 * its OnViewChangedListener.
 */
package com.artifex.mupdf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class ReaderView extends FrameLayout {

    public interface OnViewChangedListener {
        void onViewChanged(View v, int position);
    }

    private Adapter adapter;
    private OnViewChangedListener listener;
    private int current = -1;

    public ReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        current = -1;
        setDisplayedViewIndex(0);
    }

    public void setOnViewChangedListener(OnViewChangedListener listener) {
        this.listener = listener;
    }

    public void setDisplayedViewIndex(int index) {
        if (adapter == null || index < 0 || index >= adapter.getCount() || index == current) {
            return;
        }
        current = index;
        View page = adapter.getView(index, getChildCount() > 0 ? getChildAt(0) : null, this);
        if (page.getParent() != this) {
            removeAllViews();
            addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (listener != null) {
            listener.onViewChanged(page, index);
        }
    }
}
