/*
 * Lists the device's own contacts, grouped by a first letter, with a letter bar for jumping
 * through the list. getData queries the contacts provider, then runs a second query per contact
 * for its phone numbers and joins them with commas. It derives a single sort letter from the
 * contact's sort_key and then sorts all rows with this class's compare. Touching a letter scrolls
 * to the first row with that letter. The context menu calls or texts the first number of the
 * pressed row.
 */
package com.velvovel.lssypt.contact;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velvovel.lssypt.MainTabActivity;
import com.velvovel.lssypt.R;
import com.velvovel.lssypt.app.BaseActivity;
import com.velvovel.lssypt.util.SIMCallUtil;
import com.velvovel.widget.list.LetterListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述: 手机通讯录
 */
public class PhoneContactsActivity extends BaseActivity implements Comparator, LetterListView.OnTouchingLetterChangedListener {
    private ListView contactsList;
    /**
     * Each row holds id, name, phone and sortKey. phone is every number followed by a comma, for
     * example "123,456,".
     */
    private ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
    //设置字母表
    private LetterListView letterListView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_contract_list);

        contactsList = (ListView) findViewById(R.id.contract_list);

        letterListView = (LetterListView) findViewById(R.id.ContactLetterListView);
        // This activity receives the letter-bar touches through onTouchingLetterChanged.
        letterListView.setOnTouchingLetterChangedListener(this);
        set_Adapter();
    }

    private void set_Adapter() {
        // Rows are loaded and sorted before the adapter is built, so the adapter sees them already
        // in letter order.
        getData();
        ContactsContractAdapter contactAdapter = new ContactsContractAdapter(mData, getBaseContext());
        contactsList.setAdapter(contactAdapter);

        contactsList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu conMenu, View view,
                                            ContextMenu.ContextMenuInfo info) {
                conMenu.setHeaderTitle("操作");// 标题
                // Ids 0 and 1 are the values onContextItemSelected switches on for call and text.
                conMenu.add(0, 0, 0, "电话");
                conMenu.add(0, 1, 0, "信息");
            }
        });
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case 0://打电话
                String phoneNumber = mData.get(info.position).get("phone").toString();
                // split(",")[0] takes the first number: "123,456," gives "123". A contact with no
                // numbers has phone "", which yields an empty number.
                SIMCallUtil.phoneCall(PhoneContactsActivity.this,phoneNumber.split(",")[0]);
                break;
            case 1://发短信
                Intent msg = new Intent(Intent.ACTION_SENDTO);
                // Opens a messaging app through an smsto: URI for the first number, with an empty
                // sms_body.
                msg.setData(Uri.parse("smsto:" + mData.get(info.position).get("phone").toString().split(",")[0]));
                msg.putExtra("sms_body", "");
                startActivity(msg);
                break;
        }
        return super.onContextItemSelected(item);
    }

    //获取手机联系人
    private void getData() {
        //联系人的Uri，也就是content://com.android.contacts/contacts
        Uri uri = Uri.parse("content://com.android.contacts/contacts");
        //根据Uri查询相应的ContentProvider，cursor为获取到的数据集
        ContentResolver reslover = getContentResolver();
        // Each row of the contacts table becomes one list row, in the order the provider returns
        // them.
        Cursor cursor = reslover.query(uri, null, null, null, null);
        while (cursor.moveToNext()) {
            //获取id
            String id = cursor.getString(cursor.getColumnIndex("_id"));
            //获取姓名
            String name = cursor.getString(cursor.getColumnIndex("display_name"));
            //获取sort_key
            String sortkey = cursor.getString(cursor.getColumnIndex("sort_key"));
            String sortKey = getSortKey(sortkey);
            //获取号码
            //查询phone表
            Cursor phone = reslover.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id=" + id, null, null);
            StringBuffer sb = new StringBuffer();
            while (phone.moveToNext()) {
                int phoneFieldColumnIndex = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                String phoneNumber = phone.getString(phoneFieldColumnIndex);
                // Every number is followed by a comma, so the joined string ends with one; callers
                // split on the comma and keep the first part.
                sb.append(phoneNumber + ",");
            }
            phone.close();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", id);
            map.put("name", name);
            map.put("phone", sb.toString());
            map.put("sortKey", sortKey);
            mData.add(map);
        }
        cursor.close();
        // Sorting after all rows are added makes getPosition's first match the start of that
        // letter's block.
        Collections.sort(mData, this);
    }

    //根据汉字获取声母
    private String getSortKey(String sortKeyString) {
        // Takes the first character of sort_key and upper-cases it. A to Z is returned as is and
        // anything else becomes "#": "zhang" gives "Z" and "1abc" gives "#". An empty sort_key
        // makes substring throw.
        String key = sortKeyString.substring(0, 1).toUpperCase();
        if (key.matches("[A-Z]")) {
            return key;
        }
        return "#";
    }


    @Override
    public void onBackPressed() {
        Bundle bundle = new Bundle();
        bundle.putString("tab_index", "contacts");
        Intent intent = new Intent();
        intent.setClass(this, MainTabActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        String str1 = (String) ((Map) obj1).get("sortKey");
        String str2 = (String) ((Map) obj2).get("sortKey");
        return str1.compareTo(str2);
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        //移动到listview指定位置
        int position = getPosition(s);
        // setSelection scrolls so that the found row is at the top of the list.
        contactsList.setSelection(position);
    }

    /**
     * Scans mData in order and returns the first index whose sortKey equals s. When no row has
     * that letter it returns 0, so the list jumps to the top.
     */
    private int getPosition(String s) {
        int length = mData.size();
        int position = 0;
        for (int i = 0; i < length; i++) {
            String key = mData.get(i).get("sortKey").toString();
            if (key.equals(s)) {
                position = i;
                break;
            }
        }
        return position;
    }
}
