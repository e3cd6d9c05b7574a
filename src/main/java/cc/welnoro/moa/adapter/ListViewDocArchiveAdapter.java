/*
 * Shows a list of DocArchive documents as rows with title, bracketed number, author, publication
 * date and a flag image. getView builds a ListItemView holder the first time a row layout is
 * inflated and keeps it as the view's tag, so recycled rows skip the findViewById lookups. Each
 * bind sets every field afresh and decides the flag from the publication date through
 * StringUtils.isToday.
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
import cc.welnoro.moa.bean.DocArchive;
import cc.welnoro.moa.common.StringUtils;

import java.util.List;

public class ListViewDocArchiveAdapter extends BaseAdapter {

    private Context context;
    private int itemViewResource;
    private List<DocArchive> listItems;
    private LayoutInflater listContainer;

    public ListViewDocArchiveAdapter(Context context, List<DocArchive> data, int resource) {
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
        // A null convertView means there is no row to recycle, so the layout is inflated and its
        // five child views are looked up once here.
        if (convertView == null) {
            convertView = listContainer.inflate(this.itemViewResource, null);
            listItemView = new ListItemView();
            listItemView.title = (TextView) convertView.findViewById(R.id.docs_listitem_title);
            listItemView.no = (TextView) convertView.findViewById(R.id.docs_listitem_no);
            listItemView.author = (TextView) convertView.findViewById(R.id.docs_listitem_author);
            listItemView.date = (TextView) convertView.findViewById(R.id.docs_listitem_date);
            listItemView.flag = (ImageView) convertView.findViewById(R.id.docs_listitem_flag);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        DocArchive mDocArchive = listItems.get(position);
        listItemView.title.setText(mDocArchive.getTitle());
        // The DocArchive is kept on the title view's tag so code holding the row can recover it.
        // getItem returns null and gives no such access.
        listItemView.title.setTag(mDocArchive);
        // The number is wrapped in square brackets: a value of 12 shows as [12].
        listItemView.no.setText("[" + mDocArchive.getNo() + "]");
        listItemView.author.setText(mDocArchive.getAuthor());
        listItemView.date.setText(mDocArchive.getPubDate());
        // Both branches set visibility, which matters because rows are recycled. Without the GONE
        // branch, a row once flagged would keep its flag when rebound to a document not dated
        // today.
        if (StringUtils.isToday(mDocArchive.getPubDate())) {
            listItemView.flag.setVisibility(View.VISIBLE);
        } else {
            listItemView.flag.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class ListItemView {
        public TextView author;
        public TextView count;
        public TextView date;
        public ImageView flag;
        public TextView no;
        public TextView title;
    }
}
