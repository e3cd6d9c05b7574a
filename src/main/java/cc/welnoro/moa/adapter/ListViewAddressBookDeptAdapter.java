/*
 * Binds a list of AddressBookDeptList.Dept entries to list rows, each showing the department's
 * groupName in one TextView. getView inflates the row layout only when no recycled view is
 * offered. It keeps the TextView in a ListItemView holder stored as the row's tag, and on reuse
 * reads the holder back instead of searching the layout again.
 */
package cc.welnoro.moa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.welnoro.moa.R;
import cc.welnoro.moa.bean.AddressBookDeptList;

import java.util.List;

public class ListViewAddressBookDeptAdapter extends BaseAdapter {

    private Context context;
    private int itemViewResource;
    private List<AddressBookDeptList.Dept> listItems;
    private LayoutInflater listContainer;

    /**
     * The list is held by reference, not copied. The resource must name a layout containing
     * addressbook_dept_listitem_name.
     */
    public ListViewAddressBookDeptAdapter(Context context, List<AddressBookDeptList.Dept> data, int resource) {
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
            listItemView.groupName = (TextView) convertView.findViewById(R.id.addressbook_dept_listitem_name);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        AddressBookDeptList.Dept dept = listItems.get(position);
        listItemView.groupName.setText(dept.groupName);
        // The Dept is attached to the name view so code holding the row can recover it. getItem
        // returns null and offers no such route.
        listItemView.groupName.setTag(dept);

        return convertView;
    }

    public static class ListItemView {
        public TextView groupName;
    }
}
