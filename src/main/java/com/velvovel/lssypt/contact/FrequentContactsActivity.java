/*
 * A standalone screen that lists frequent contacts from the local DBFrequent table. Rows are read
 * once in onCreate into mData and shown through UserAdapter; each row carries key (user code),
 * name and post. Tapping a row looks up the user's group and opens the user detail screen with
 * RealName, BranchName, BranchID and UserID. Back starts the main tab screen with the contacts tab
 * selected.
 */
package com.velvovel.lssypt.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velvovel.base.util.DBManager;
import com.velvovel.lssypt.ContactsUserActivity;
import com.velvovel.lssypt.MainTabActivity;
import com.velvovel.lssypt.R;
import com.velvovel.lssypt.app.BaseActivity;
import com.velvovel.lssypt.app.UserAdapter;
import com.velvovel.lssypt.bean.PContactCard;
import com.velvovel.lssypt.bean.PGroup;
import com.velvovel.lssypt.db.DBFrequent;
import com.velvovel.lssypt.db.DBPGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述:  常用联系人接口
 */
public class FrequentContactsActivity extends BaseActivity {
    
    private ListView lvUser;

    /**
     * Rows are keyed "key", "name" and "post"; the click handler reads the first two back from the
     * same maps.
     */
    ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_frequent);
        getActionBar().setTitle(R.string.cylxr);
        set_ListView_Adapter();
    }
    
    private void set_ListView_Adapter() {
        // The data is loaded only here, so changes made while this screen stays open do not appear
        // until it is created again.
        getmData();
        UserAdapter adapter = new UserAdapter(this, mData);
        lvUser = (ListView)findViewById(R.id.frequent_list);
        lvUser.setAdapter(adapter);
        
        lvUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                    long arg3) {
                // 显示key
                HashMap<String, String> map = (HashMap<String, String>) lvUser.getItemAtPosition(position);
                // key is the user code that the group lookup and the UserID extra both use.
                String key = map.get("key");
                String realName = map.get("name");
                // A new DBManager is created for this lookup, while getmData uses
                // DBManager.getInstance().
                DBManager dbm = new DBManager();
                try {
                    dbm.openDatabase();
                    DBPGroup dbPGroup = new DBPGroup();
                    // Uses the first group returned for the user; if none is returned, get(0)
                    // throws, the catch only logs it and no screen opens.
                    PGroup group = dbPGroup.getPGroupByUserCode(key, dbm).get(0);
                    Intent intent = new Intent();
                    intent.setClass(FrequentContactsActivity.this, ContactsUserActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("RealName", realName);
                    bundle.putString("BranchName", group.getGroupName());
                    bundle.putString("BranchID", group.getGroupCode());
                    bundle.putString("UserID", key);
                    intent.putExtras(bundle);
                    // The user screen is only started after the group lookup succeeds, because
                    // BranchName and BranchID come from it.
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dbm.closeDB();
                }
            }
        });
    }

    /**
     * Loads every stored frequent contact through DBFrequent.getListAll and rebuilds mData from
     * the result. On a database error it returns before clearing, so mData keeps its earlier rows;
     * the finally block still closes the database.
     */
    private void getmData() {
        DBManager dbm = DBManager.getInstance();
        DBFrequent db = new DBFrequent();
        List<PContactCard> list = new ArrayList<PContactCard>();
        try {
            dbm.openDatabase();
            list = db.getListAll(dbm);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            dbm.closeDB();
        }
        mData.clear();
        for (int i = 0; i < list.size(); i++) {
            PContactCard pt = list.get(i);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("key", pt.getUserCode());
            map.put("name", pt.getRealName());
            // post is not read in this class; it is carried in the row map for UserAdapter.
            map.put("post", pt.getPost());
            mData.add(map);
        }
    }
    
    @Override
    public void onBackPressed() {
        // Back does not finish this screen; it starts the main tab screen with tab_index
        // "contacts".
        Bundle bundle = new Bundle();
        bundle.putString("tab_index", "contacts");
        Intent intent = new Intent();
        intent.setClass(this, MainTabActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
