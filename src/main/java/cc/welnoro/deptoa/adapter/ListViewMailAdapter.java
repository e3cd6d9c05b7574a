/*
 * Binds Mail objects to list rows, showing title, author, a friendly publication time, an action
 * label and a marker for mails published today. Rows are recycled through a ListItemView holder
 * stored in the view's tag, and each Mail is attached to its title view's tag so row handlers can
 * recover it.
 */
package cc.welnoro.deptoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.welnoro.deptoa.bean.Mail;
import cc.welnoro.moa.R;
import cc.welnoro.moa.common.StringUtils;

import java.util.List;

/**
 * 自定义listview
 * 
 */
public class ListViewMailAdapter extends BaseAdapter {

    private Context context;// 运行上下文
    private List<Mail> listItems;// 数据集合
    private LayoutInflater listContainer;// 视图容器
    private int itemViewResource;// 自定义项视图源

    static class ListItemView { // 自定义控件集合
        public TextView title;
        public TextView author;
        public TextView count;
        public TextView date;
        public ImageView flag;
        public TextView action;
    }
 
	/**
	 * 实例化Adapter
	 * @param context
	 * @param data
	 * @param resource
	 */
    public ListViewMailAdapter(Context context, List<Mail> data, int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.itemViewResource = resource;
		this.listItems = data;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Always null; the Mail behind a row is kept on the title view's tag instead.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    /**
     * ListView Item设置
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 自定义视图
        ListItemView listItemView = null;

        // Only a freshly inflated row looks up its views; a recycled row gets the same holder back
        // from its tag.
        if (convertView == null) {
            // 获取list_item布局文件的视图
            convertView = listContainer.inflate(itemViewResource, null);

            listItemView = new ListItemView();
            // 获取控件对象
            listItemView.title = (TextView) convertView
            .findViewById(R.id.mail_listitem_title);
            listItemView.author = (TextView) convertView
            .findViewById(R.id.mail_listitem_author);
            listItemView.date = (TextView) convertView
            .findViewById(R.id.mail_listitem_date);
            listItemView.flag = (ImageView) convertView.findViewById(R.id.mail_listitem_flag);
            listItemView.action = (TextView) convertView.findViewById(R.id.mail_listitem_action);

            // 设置控件集到convertView
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        // 设置文字和图片
        Mail mail = listItems.get(position);
        
        listItemView.title.setText(mail.getTitle());
        listItemView.title.setTag(mail);
        listItemView.author.setText(mail.getAuthor());
        listItemView.date.setText(StringUtils.friendly_time(mail.getPubDate()));
        // The mail type's type number indexes the mail_action string array, so it must lie from 0
        // to the array length minus one or an ArrayIndexOutOfBoundsException is thrown; e.g. type
        // 2 shows the third label.
        listItemView.action.setText(convertView.getResources().getStringArray(R.array.mail_action)[mail.getMailType().type]);
        // Both branches set visibility because a recycled row may still show the flag of the mail
        // it displayed before.
        if (StringUtils.isToday(mail.getPubDate())) {
        	listItemView.flag.setVisibility(View.VISIBLE);
        } else {
        	listItemView.flag.setVisibility(View.GONE);
        }

        return convertView;
    }
}
