/*
 * Binds a list of notice maps to rows of the software_notice_list layout. Each map is read for
 * "key", "adduser", "addtime" and "content". Inflated rows keep a ViewHolder in their tag, so the
 * five child views are looked up once per row view and reused when the list recycles it. Each
 * row's view button starts SoftwareNoticeDetailActivity, passing the notice key as NoticeID and
 * the content text as Title.
 */
package com.velvovel.lssypt.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvovel.lssypt.R;
import com.velvovel.lssypt.SoftwareNoticeDetailActivity;

import java.util.ArrayList;
import java.util.Map;

public class NoticeAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    /**
     * Stored as given, not copied. getCount and getView read it on every call.
     */
    private ArrayList<Map<String, Object>> data;
    private Context context;

    public NoticeAdapter(Context context, ArrayList<Map<String, Object>> data) {
        this.data = data;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public Object getItem(int position) {
        return this.data.get(position);
    }

    /**
     * Returns the position itself as the id, so an id follows the row's place in the list rather
     * than the notice.
     */
    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // When there is no recycled view, the row is inflated and its children cached in the tag.
        // Otherwise the holder from the tag is reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.software_notice_list, null);
            viewHolder.txtKey = (TextView) convertView.findViewById(R.id.software_notice_key);
            viewHolder.txtAddUser = (TextView) convertView.findViewById(R.id.software_notice_adduser);
            viewHolder.txtAddTime = (TextView) convertView.findViewById(R.id.software_notice_addtime);
            viewHolder.txtContent = (TextView) convertView.findViewById(R.id.software_notice_content);
            viewHolder.btnView = (TextView) convertView.findViewById(R.id.software_notice_btnview);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // These are final so the click listener below keeps this row's values. The "content" entry
        // is used both as the displayed text and as the Title extra.
        final String key = (String) this.data.get(position).get("key");
        final String title = (String) this.data.get(position).get("content");
        viewHolder.txtKey.setText(key);
        viewHolder.txtAddUser.setText((String) this.data.get(position).get("adduser"));
        viewHolder.txtAddTime.setText((String) this.data.get(position).get("addtime"));
        viewHolder.txtContent.setText(title);
        // A fresh listener is set on every bind and replaces the one left by the row this view
        // showed before. A recycled view therefore opens the notice it currently displays.
        viewHolder.btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, SoftwareNoticeDetailActivity.class);
                Bundle bl = new Bundle();
                bl.putString("NoticeID", key);
                bl.putString("Title", title);
                intent.putExtras(bl);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Caches one row's child views. It is stored in the row view's tag by getView.
     */
    private class ViewHolder {
        TextView txtKey;
        TextView txtAddUser;
        TextView txtAddTime;
        TextView txtContent;
        TextView btnView;
    }
}
