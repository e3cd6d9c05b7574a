/*
 * Feeds a list of AddressBookList.User records into rows showing real name, mobile number and
 * department in three TextViews. getView inflates the row layout only when no recycled view is
 * given, stores the three views in a ListItemView holder set as the row's tag, and on reuse takes
 * them from that tag. Every call overwrites all three texts, so no value from an earlier row
 * survives recycling.
 */
package cc.welnoro.moa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.welnoro.moa.R;
import cc.welnoro.moa.bean.AddressBookList;

import java.util.List;

public class ListViewAddressBookUserAdapter extends BaseAdapter {
    private Context context;
    private int itemViewResource;
    private List<AddressBookList.User> listItems;
    private LayoutInflater listContainer;
    public String[] sections;

    /**
     * The list is kept by reference, not copied. The layout resource must contain the realname,
     * mobile and dept ids looked up in getView.
     */
    public ListViewAddressBookUserAdapter(Context context, List<AddressBookList.User> data, int resource) {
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
            listItemView.realName = (TextView) convertView.findViewById(R.id.addressbook_user_listitem_realname);
            listItemView.mobile = (TextView) convertView.findViewById(R.id.addressbook_user_listitem_mobile);
            listItemView.dept = (TextView) convertView.findViewById(R.id.addressbook_user_listitem_dept);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        AddressBookList.User user = listItems.get(position);
        listItemView.realName.setText(user.realname);
        // Only the real-name view carries the User as its tag, so code reaching a row must go
        // through that view to get the record.
        listItemView.realName.setTag(user);
        listItemView.mobile.setText(user.mobile);
        listItemView.dept.setText(user.dept);

        return convertView;
    }

    public static class ListItemView {
        public TextView alpha;
        public TextView dept;
        public TextView mobile;
        public TextView realName;
    }


}
