/*
 * Backs a list of users that can receive an SMS reminder, showing each user's department and real
 * name next to a check box. Alongside the user list it keeps cbList, one state map per row built
 * once in the constructor, whose entries getView copies onto the recycled row views. A row's box
 * is enabled only when that user has a mobile number. Callers flip the "checked" entries in the
 * public cbList and refresh the list to change what the boxes show.
 */
package cc.welnoro.docexchange.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cc.welnoro.docexchange.bean.UrgeList;
import cc.welnoro.moa.R;
import cc.welnoro.moa.common.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListViewUrgeListAdapter extends BaseAdapter {
	
	private Context context;
    private LayoutInflater listContainer; // 视图容器
    private List<UrgeList.User> listItems; // 数据集合
    private int itemViewResource; // 自定义项视图源ID
    /**
     * One map per row, at the same index as listItems, holding the Boolean keys "checked" and
     * "enable"; getView reads both, so each map must keep both keys.
     */
    public ArrayList<HashMap<String, Boolean>> cbList; 

    public static class ListItemView { // 自定义控件集合
        public TextView name;
        public CheckBox cb; 
    }    

	public ListViewUrgeListAdapter(Context context, List<UrgeList.User> data,int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.itemViewResource = resource;
		this.listItems = data;
		initCbList();
	}
	
	/**
	 * Builds one state map per user: every row starts unchecked, and "enable" is false when the
	 * user's mobile is empty; for users with mobiles "138..." and "", rows 0 and 1 get enable true
	 * and false.
	 */
	private void initCbList(){
		cbList = new ArrayList<HashMap<String, Boolean>>();  
		// cbList is built only here, so its indexes match listItems only while that list keeps the
		// same size and order.
		for(int i=0;i<this.listItems.size();i++){
			HashMap<String, Boolean> map = new HashMap<String, Boolean>();  
		    map.put("checked", false);
		    map.put("enable", StringUtils.isEmpty(listItems.get(i).mobile)?false:true);
		    cbList.add(map);
		}
	}

	/**
	 * The row count comes from the user list; cbList is expected to have the same size.
	 */
	public int getCount() {
		return listItems.size();
	}

	/**
	 * getItem and getItemId return fixed values, so a selected user is read from the name view's
	 * tag that getView sets.
	 */
	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * ListView Item设置
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 自定义视图
		ListItemView  listItemView = null;
		// A null convertView means a new row: it is inflated and its views are found once and
		// cached in the tag; a recycled row reuses that cached holder.
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);

			listItemView = new ListItemView();
			// 获取控件对象
			listItemView.name = (TextView) convertView.findViewById(R.id.outdoc_urgelist_listitem_name);
			listItemView.cb = (CheckBox) convertView.findViewById(R.id.outdoc_urgelist_listitem_cb);

			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		
		UrgeList.User selectUser = listItems.get(position);
		// Shows department, a space, then real name; String.valueOf turns a null department into
		// the text "null".
		listItemView.name.setText(new StringBuilder(String.valueOf(selectUser.dept)).append(" ").append(selectUser.realname).toString());
		// The user object rides on the name view so a click handler can get it back from the row.
		listItemView.name.setTag(selectUser);
		// Both enabled and checked are set on every bind because a recycled row still carries the
		// previous row's box state.
		listItemView.cb.setEnabled(cbList.get(position).get("enable"));
		listItemView.cb.setChecked(cbList.get(position).get("checked"));
		return convertView;
	}
}
