/*
 * Binds a list of Duty records to list rows, filling date, weekday, group leader and group member
 * text views in a layout resource chosen by the caller. Row views are reused through a
 * ListItemView holder kept in the view's tag, and each Duty is also attached to its date view's
 * tag.
 */
package cc.welnoro.deptoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.welnoro.deptoa.bean.Duty;
import cc.welnoro.moa.R;

import java.util.List;

/**
 * 自定义listview
 * 
 */
public class ListViewDutyAdapter extends BaseAdapter {

    private Context context;// 运行上下文
    private List<Duty> listItems;// 数据集合
    private LayoutInflater listContainer;// 视图容器
    private int itemViewResource;// 自定义项视图源

    static class ListItemView { // 自定义控件集合
        public TextView dutyDate;
        public TextView dutyWeek;
        public TextView groupLeader;
        public TextView groupMember;
    }
 
	/**
	 * 实例化Adapter
	 * @param context
	 * @param data
	 * @param resource
	 */
    public ListViewDutyAdapter(Context context, List<Duty> data, int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.itemViewResource = resource;
		this.listItems = data;
    }

    @Override
    public int getCount() {
        // Size of the list given to the constructor, which is kept by reference, not copied.
        return listItems.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Returns null for every position; the Duty behind a row is reachable from the date view's
        // tag instead.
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

        // A new row is inflated and its four text views looked up once; a recycled row gets the
        // same holder back from its tag, avoiding repeated findViewById.
        if (convertView == null) {
            // 获取list_item布局文件的视图
            convertView = listContainer.inflate(itemViewResource, null);

            listItemView = new ListItemView();
            // 获取控件对象
            listItemView.dutyDate = (TextView) convertView.findViewById(R.id.duty_listitem_dutydate);
            listItemView.dutyWeek = (TextView) convertView.findViewById(R.id.duty_listitem_dutyweek);
            listItemView.groupLeader = (TextView) convertView.findViewById(R.id.duty_listitem_groupleader);
            listItemView.groupMember = (TextView) convertView.findViewById(R.id.duty_listitem_groupmember);

            // 设置控件集到convertView
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        // 设置文字
        Duty duty = listItems.get(position);
        
        listItemView.dutyDate.setText(duty.getDutyDate());
        // Stores the Duty on the view so whoever handles the row can read it back, as getItem
        // gives nothing.
        listItemView.dutyDate.setTag(duty);
        listItemView.dutyWeek.setText(duty.getDutyWeek());
        listItemView.groupLeader.setText(duty.getGroupLeader());
        listItemView.groupMember.setText(duty.getGroupMember());

        return convertView;
    }
}
