/*
 * Lists the users of one branch, read from the local contact database, as a picker. It uses the
 * same shared MessageMenuActivity.ListContacts selection and the same OK button behavior as the
 * online contact screen. The department and branch ids and names come from the launching intent.
 * Back passes the department back to MessageContactsDeptActivity so that screen can rebuild.
 */
package com.velvovel.lssypt;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.velvovel.base.util.DBManager;
import com.velvovel.lssypt.app.BaseOtherActivity;
import com.velvovel.lssypt.bean.PContactCard;
import com.velvovel.lssypt.db.DBPContactCard;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageContactsBranchActivity extends BaseOtherActivity {

    private ListView lvUser;
    /**
     * Rows with "key" = userCode and "value" = realName for the branch's users.
     */
    ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
    private String DeptID;
    private String DeptName;
    private String BranchID;
    private String BranchName;
    private TextView btnOk;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pw_multiplechoice_listview);
        Bundle bundle = getIntent().getExtras();
        // Expects the launching intent to carry all four extras; the department pair is only
        // stored to be sent back by goBack.
        DeptID = bundle.getString("DeptID");
        DeptName = bundle.getString("DeptName");
        BranchID = bundle.getString("BranchID");
        BranchName = bundle.getString("BranchName");
        // BranchName is read first because setActionBarOnClick puts it in the title.
        setActionBarLayout(R.layout.message_contacts_actionbar); // titlebar 布局文件
        setActionBarOnClick();
        set_ListView_Adapter();
    }

    public void setActionBarLayout(int layoutId) {
        ActionBar actionBar = getActionBar();
        if (null != actionBar) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(layoutId, null);
            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(v, layout);
        }
    }

    private void setActionBarOnClick() {
        mHandler = new Handler();
        btnOk = (TextView) findViewById(R.id.btnOK);
        // Shows the size of the shared selection, which includes users picked on other screens.
        btnOk.setText("确定(" + MessageMenuActivity.ListContacts.size() + ")");
        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A single user opens a private chat and several users open a discussion; the
                // shared list is cleared after the call.
                if (MessageMenuActivity.ListContacts.size() == 1) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            RongIM.getInstance().startPrivateChat(
                                    MessageContactsBranchActivity.this, MessageMenuActivity.ListContacts.get(0),
                                    "");
                            MessageMenuActivity.ListContacts.clear();
                        }

                    });
                } else if (MessageMenuActivity.ListContacts.size() > 1) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            RongIM.getInstance().createDiscussionChat(MessageContactsBranchActivity.this,
                                    MessageMenuActivity.ListContacts, "讨论组");
                            MessageMenuActivity.ListContacts.clear();
                        }

                    });
                }
            }
        });

        this.findViewById(R.id.rc_back).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goBack();
                    }
                });

        this.findViewById(R.id.rc_title_layout).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goBack();
                    }
                });
        TextView textView = (TextView) this.findViewById(R.id.message_title);
        textView.setText(BranchName);
    }

    /**
     * Reopens the department screen with its DeptID and DeptName, since that screen reads them
     * from its extras, then finishes this one.
     */
    private void goBack() {
        Intent intent = new Intent();
        intent.setClass(this, MessageContactsDeptActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("DeptID", DeptID);
        bundle.putString("DeptName", DeptName);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    private void set_ListView_Adapter() {
        // Unlike the server-backed screen, getmData is synchronous, so mData is filled before the
        // adapter is built.
        getmData();
        SimpleAdapter adapter = new SimpleAdapter(this, mData,
                android.R.layout.simple_list_item_single_choice, new String[]{"key", "value"}, new int[]{
                android.R.id.text2, android.R.id.text1});
        lvUser = (ListView) findViewById(R.id.pw_lv_multipleChoice);
        lvUser.setAdapter(adapter);
        lvUser.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The same check and uncheck toggle as the other picker, so re-selecting a user
                // does not duplicate them in the shared list.
                String key = (String) ((HashMap) lvUser.getItemAtPosition(position)).get("key");
                if (lvUser.isItemChecked(position)) {
                    if (!MessageMenuActivity.ListContacts.contains(key)) {
                        MessageMenuActivity.ListContacts.add(key);
                        btnOk.setText("确定(" + MessageMenuActivity.ListContacts.size() + ")");
                    }
                } else {
                    if (MessageMenuActivity.ListContacts.contains(key)) {
                        MessageMenuActivity.ListContacts.remove(key);
                        btnOk.setText("确定(" + MessageMenuActivity.ListContacts.size() + ")");
                    }
                }
            }

        });

    }

    private void getmData() {
        List<PContactCard> list = new ArrayList<PContactCard>();
        DBPContactCard db = new DBPContactCard();
        DBManager dbm = DBManager.getInstance();

        // The database is opened for this one query and closed in finally, which also runs when
        // the catch returns early.
        try {
            dbm.openDatabase();
            list = db.getListByGroup(BranchID, dbm);
        } catch (Exception e) {
            e.printStackTrace();
            // On a failed query the method returns before clearing, so mData keeps its earlier
            // rows, which is empty on the first load.
            return;
        } finally {
            dbm.closeDB();
        }

        // Each contact card becomes one row, in the order the query returned them.
        mData.clear();
        for (int i = 0; i < list.size(); i++) {
            PContactCard item = list.get(i);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("key", item.getUserCode());
            map.put("value", item.getRealName());
            mData.add(map);
        }
    }
}
