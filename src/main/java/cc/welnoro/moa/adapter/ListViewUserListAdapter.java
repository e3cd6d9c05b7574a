/*
 * Shows UserList.User entries as rows with a name and a checkbox, pre-checking users whose id
 * appears in a comma-separated string given at construction. The constructor splits that string,
 * and initCbList records per list position whether the user matched, also setting that user's opt
 * to true. getView takes the checked state from the public cbList map on every bind. A checkbox
 * change not written into cbList is therefore overwritten when the row is recycled.
 */
package cc.welnoro.moa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cc.welnoro.moa.R;
import cc.welnoro.moa.bean.UserList;

import java.util.HashMap;
import java.util.List;

public class ListViewUserListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Keyed by list position, not user id, and filled once by initCbList with one entry per item.
     */
    public HashMap<Integer, Boolean> cbList;
    private int itemViewResource;
    private List<UserList.User> listItems;
    private LayoutInflater listContainer;
    private String[] usernames;

    public ListViewUserListAdapter(Context context, List<UserList.User> data, int resource, String username) {
        this.context = context;
        listContainer = LayoutInflater.from(context);
        itemViewResource = resource;
        listItems = data;
        // username must not be null; splitting "7,12" on commas yields the strings "7" and "12",
        // matched against User.id.
        usernames = username.split(",");
        initCbList();
    }

    private void initCbList() {
        cbList = new HashMap<>();
        for (int i = 0; i < listItems.size(); i++) {
            cbList.put(i, false);
            for (int j = 0; j < usernames.length; j++) {
                // With user ids 3 and 7 and usernames "7" and "12", position 0 stays false and
                // position 1 becomes true. The break stops at the first match, so repeated ids
                // change nothing, and opt is only ever set to true here.
                if (listItems.get(i).id.equals(usernames[j])) {
                    cbList.put(i, true);
                    listItems.get(i).opt = true;
                    break;
                }
            }
        }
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
            listItemView.name = (TextView) convertView.findViewById(R.id.userlist_listitem_name);
            listItemView.cb = (CheckBox) convertView.findViewById(R.id.userlist_listitem_cb);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        UserList.User user = listItems.get(position);
        listItemView.name.setText(user.name);
        listItemView.name.setTag(user);
        // Every position needs a cbList entry because the Boolean is unboxed. Entries exist only
        // for items present when initCbList ran.
        listItemView.cb.setChecked(cbList.get(position));

        return convertView;
    }

    public static class ListItemView {
        public CheckBox cb;
        public TextView name;
    }
}
