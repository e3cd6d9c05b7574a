/*
 * Fills list rows with the names of UserList.User entries, one TextView per row. getView inflates
 * the layout only when handed no recycled view, and caches the name view in a ListItemView holder
 * kept as the row's tag so later binds skip findViewById.
 */
package cc.welnoro.moa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.welnoro.moa.R;
import cc.welnoro.moa.bean.UserList;

import java.util.List;

public class ListViewUserDeptListAdapter extends BaseAdapter {

    private Context context;
    private int itemViewResource;
    private List<UserList.User> listItems;
    private LayoutInflater listContainer;

    public ListViewUserDeptListAdapter(Context context, List<UserList.User> data, int resource) {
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
        // The layout named by the constructor's resource id must hold userdept_listitem_name, or
        // findViewById gives null and the setText below throws.
        if (convertView == null) {
            convertView = listContainer.inflate(this.itemViewResource, null);
            listItemView = new ListItemView();
            listItemView.name = (TextView) convertView.findViewById(R.id.userdept_listitem_name);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        UserList.User user = listItems.get(position);
        listItemView.name.setText(user.name);
        // The User is stored on the name view's tag, since getItem returns null.
        listItemView.name.setTag(user);

        return convertView;
    }

    public static class ListItemView {
        public TextView name;
    }
}
