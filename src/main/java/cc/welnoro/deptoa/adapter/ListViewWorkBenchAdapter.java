/*
 * Binds WorkBench items to list rows, showing a title optionally prefixed with the task type, the
 * process definition name, a status and a date. The catalog set by setCatalog decides how a row
 * looks. Catalog 0 shows the item's date, colours the title by priority and, in edit mode, shows a
 * checkbox whose ticks are written back into the items; the other catalogs only toggle the status
 * view. Rows are recycled through a holder kept in the view's tag, and changes made through the
 * setters apply to rows bound afterwards.
 */
package cc.welnoro.deptoa.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cc.welnoro.deptoa.bean.WorkBench;
import cc.welnoro.moa.R;
import cc.welnoro.moa.common.StringUtils;

import java.util.List;

/**
 * 自定义listview
 * 
 */
public class ListViewWorkBenchAdapter extends BaseAdapter {

    /**
     * Read in getView; values 0 to 4 have explicit handling, and it stays 0 until setCatalog is
     * called.
     */
    private int catalog;

    /**
     * Checkbox mode, honoured only when catalog is 0.
     */
    private boolean isEditMode = false;

    private Context context;// 运行上下文
    private List<WorkBench> listItems;// 数据集合
    private LayoutInflater listContainer;// 视图容器
    private int itemViewResource;// 自定义项视图源

    static class ListItemView { // 自定义控件集合
        public TextView title;
        public TextView procdef;
        public TextView status;
        public TextView date;
        public CheckBox chb;
    }

	/**
	 * 实例化Adapter
	 * 
	 * @param context
	 * @param data
	 * @param resource
	 */
    public ListViewWorkBenchAdapter(Context context, List<WorkBench> data, int resource) {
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
    public Object getItem(int position) {
        // Returns the real item, while getItemId gives 0 for every row.
        return listItems.get(position);
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    public void setCatalog(int catalog) {
		this.catalog = catalog;
	}

    public void setEditMode(boolean isEdit) {
		this.isEditMode = isEdit;
	}

    /**
     * ListView Item设置
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 自定义视图
        ListItemView listItemView = null;

        if (convertView == null) {
            // 获取list_item布局文件的视图
            convertView = listContainer.inflate(itemViewResource, null);

            listItemView = new ListItemView();
            // 获取控件对象
            listItemView.title = (TextView) convertView.findViewById(R.id.workbench_subframe_listitem_title);
            listItemView.procdef = (TextView) convertView.findViewById(R.id.workbench_subframe_listitem_procdef);
            listItemView.status = (TextView) convertView.findViewById(R.id.workbench_subframe_listitem_status);
            listItemView.date = (TextView) convertView.findViewById(R.id.workbench_subframe_listitem_date);
            listItemView.chb = (CheckBox) convertView.findViewById(R.id.workbench_subframe_listitem_cb);

            // 设置控件集到convertView
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        // 设置文字
        WorkBench workbench = listItems.get(position);

        String title = workbench.getTitle();
        // Example: task type name Urgent and title Report give [Urgent]Report; a type name
        // StringUtils.isEmpty treats as empty leaves the title unchanged.
        if (!StringUtils.isEmpty(workbench.getTaskTypeName()))
        	title = "[" + workbench.getTaskTypeName()+ "]" + title;
        listItemView.title.setText(title);
        listItemView.title.setTag(workbench);
        listItemView.procdef.setText(workbench.getProcDefIDName());
        listItemView.status.setText(workbench.getStatus());
        // Add time is shown by default; catalog 0 replaces it with getDate below.
        listItemView.date.setText(workbench.getAddTime());
        
        // A catalog outside 0 to 4 leaves the status view with whatever visibility the reused row
        // had.
        switch (catalog) {
		case 0:
			listItemView.status.setVisibility(View.VISIBLE);

			listItemView.date.setText(workbench.getDate());
			
			// Only a priority string equal to 30 turns the title red; both colours are set because
			// recycled rows keep their previous colour.
			if ("30".equals(workbench.getPriority()))
				listItemView.title.setTextColor(Color.RED);
			else
				listItemView.title.setTextColor(Color.BLACK);

			if (isEditMode) {
				listItemView.chb.setVisibility(View.VISIBLE);
				// A new listener is set on each bind so a recycled checkbox updates the current
				// position; the tick is then set from the item, so a reused row shows its own state.
				listItemView.chb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Writes through the position captured when the row was bound, so the
						// item's checked flag follows the box.
						listItems.get(position).setCheckedStatus(isChecked);
					}
				});
				// Called after the new listener is attached, so any change callback it fires
				// updates this row's item, not the item the recycled view showed before.
				listItemView.chb.setChecked(workbench.isCheckedStatus());
			} else {
				listItemView.chb.setVisibility(View.GONE);
			}
			break;
		case 1:
			listItemView.status.setVisibility(View.VISIBLE);
			break;
		case 2:
			listItemView.status.setVisibility(View.VISIBLE);
			break;
		case 3:
			listItemView.status.setVisibility(View.GONE);
			break;
		case 4:
			listItemView.status.setVisibility(View.VISIBLE);
			break;
		}

        return convertView;
    }
}
