/*
 * Shows each FolderList.Folder's name in a one-text-view row, recycling rows through a holder kept
 * in the view's tag and storing each Folder on that view's tag so a row handler can get it back.
 */
package cc.welnoro.deptoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.welnoro.deptoa.bean.FolderList;
import cc.welnoro.moa.R;

import java.util.List;

/**
 * 自定义listview
 * 
 */
public class ListViewNetDiskFolderAdapter extends BaseAdapter {

    private Context context;// 运行上下文
    private List<FolderList.Folder> listItems;// 数据集合
    private LayoutInflater listContainer;// 视图容器
    private int itemViewResource;// 自定义项视图源

    /**
     * Public static holder for the single name view, so code outside the adapter can cast a row's
     * tag to it.
     */
    static public class ListItemView { // 自定义控件集合
        public TextView name;
    }
 
	public ListViewNetDiskFolderAdapter(Context context, List<FolderList.Folder> data, int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.itemViewResource = resource;
		this.listItems = data;
	}

    @Override
    public int getCount() {
        // Size of the list passed to the constructor, kept by reference rather than copied.
        return listItems.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Always null; the Folder is reached through the name view's tag instead.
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

        if (convertView == null) {
            // 获取list_item布局文件的视图
            convertView = listContainer.inflate(itemViewResource, null);

            listItemView = new ListItemView();
            // 获取控件对象
            listItemView.name = (TextView) convertView.findViewById(R.id.netdisk_folder_listitem_name);
                        
            // 设置控件集到convertView
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        // 设置文字
        FolderList.Folder folder = listItems.get(position);
        
        listItemView.name.setText(folder.name);
        // Replacing the tag on each bind keeps a reused row tied to the folder it now shows.
        listItemView.name.setTag(folder);

        return convertView;
    }
}
