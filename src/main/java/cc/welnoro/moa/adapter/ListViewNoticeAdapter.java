/*
 * Binds Notice objects to list rows showing title, author, publication date and a flag image.
 * getView inflates the row layout only when the list passes no view to reuse, and keeps the
 * looked-up child views in a ListItemView holder attached as the row's tag. It then fills each
 * field from the Notice at that position, showing the flag only when the notice's status is 0.
 */
package cc.welnoro.moa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.welnoro.moa.R;
import cc.welnoro.moa.bean.Notice;

import java.util.List;

public class ListViewNoticeAdapter extends BaseAdapter {
    private Context context;
    private int itemViewResource;
    private List<Notice> listItems;
    private LayoutInflater listContainer;

    public ListViewNoticeAdapter(Context context, List<Notice> data, int resource) {
        this.context = context;
        listContainer = LayoutInflater.from(context);
        itemViewResource = resource;
        listItems = data;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ListItemView listItemView = null;
        if (convertView == null) {
            convertView = listContainer.inflate(this.itemViewResource, null);
            listItemView = new ListItemView();
            listItemView.title = (TextView) convertView.findViewById(R.id.notice_listitem_title);
            listItemView.author = (TextView) convertView.findViewById(R.id.notice_listitem_author);
            listItemView.date = (TextView) convertView.findViewById(R.id.notice_listitem_date);
            listItemView.flag = (ImageView) convertView.findViewById(R.id.notice_listitem_flag);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        // position indexes the caller's own list directly, so the list must not shrink between
        // getCount and getView.
        Notice mNotice = listItems.get(position);
        listItemView.title.setText(mNotice.getTitle());
        // The Notice rides on the title view's tag, as getItem returns null and cannot hand it
        // out.
        listItemView.title.setTag(mNotice);
        listItemView.author.setText(mNotice.getAuthor());
        listItemView.date.setText(mNotice.getPubDate());
        // The flag is hidden first on every bind because recycled rows keep their last visibility.
        // Otherwise a row that showed a status-0 notice would stay flagged when reused for a
        // notice with another status.
        listItemView.flag.setVisibility(View.GONE);
        if (mNotice.getStatus() == 0) {
            listItemView.flag.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    static class ListItemView {
        public TextView author;
        public TextView count;
        public TextView date;
        public ImageView flag;
        public TextView title;
    }
}
