/*
 * Plain stand-in for com.artifex.mupdf.MuPDFPageAdapter (the MuPDF page adapter): one item per page of
 * the document; as no renderer is here, each page's view is a plain card naming the page and file.
 */
package com.artifex.mupdf;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;

public class MuPDFPageAdapter extends BaseAdapter {
    private final Context context;
    private final MuPDFCore core;

    public MuPDFPageAdapter(Context context, MuPDFCore core) {
        this.context = context;
        this.core = core;
    }

    @Override
    public int getCount() {
        return core.countPages();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView page = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        page.setGravity(Gravity.CENTER);
        page.setBackgroundColor(Color.WHITE);
        page.setTextColor(Color.DKGRAY);
        page.setText(new File(core.getPath()).getName() + "\n" + (position + 1) + " / " + getCount());
        return page;
    }
}
