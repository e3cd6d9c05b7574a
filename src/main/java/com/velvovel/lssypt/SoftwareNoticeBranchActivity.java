/*
 * Lists the contacts of one group, read from the local database, and lets the user tick them as
 * notice recipients. The group id and name arrive as extras from the department screen. Ticking or
 * unticking a row adds or removes its user code and name in the static lists of
 * SoftwareNoticeAddActivity, and the button label shows their size. Confirming sets RESULT_OK and
 * finishes; because the department screen started this one with FLAG_ACTIVITY_FORWARD_RESULT, that
 * result reaches the new-notice form. Going back reopens the department screen instead, keeping
 * the forwarded result chain.
 */
package com.velvovel.lssypt;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.velvovel.base.util.DBManager;
import com.velvovel.lssypt.base.BaseOtherActivity;
import com.velvovel.lssypt.bean.PContactCard;
import com.velvovel.lssypt.db.DBPContactCard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SoftwareNoticeBranchActivity extends BaseOtherActivity {


    private TextView btnOk;
    private String BranchID, BranchName;
    private ListView lvUser;
    ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pw_multiplechoice_listview);
        // Requires the BranchID and BranchName extras from SoftwareNoticeDeptActivity; the bundle
        // is read without a null check.
        Bundle bundle = getIntent().getExtras();
        BranchID = bundle.getString("BranchID");
        BranchName = bundle.getString("BranchName");
        setActionBarLayout(R.layout.message_contacts_actionbar);
        setActionBarOnClick();
        set_ListView_Adapter();
    }

    /**
     * 设置ActionBar的自定义View
     *
     * @param layoutId 自定义的layout文件ID
     */
    public void setActionBarLayout(int layoutId) {
        // When there is no action bar the custom view is not installed.
        ActionBar actionBar = getActionBar();
        if (null != actionBar) {

            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            LayoutInflater inflater = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The custom view replaces the home icon and fills the whole bar; its views are looked
            // up in setActionBarOnClick, so that method must run after this one.
            View v = inflater.inflate(layoutId, null);
            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);

            actionBar.setCustomView(v, layout);
        }
    }

    /**
     * 设置ActionBar自定义View的点击事件
     */
    private void setActionBarOnClick() {
        btnOk = (TextView) findViewById(R.id.btnOK);
        // Starts with the count chosen on earlier visits, since the static lists persist until the
        // new-notice form is recreated.
        btnOk.setText("确定(" + SoftwareNoticeAddActivity.ListContacts.size() + ")");
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(SoftwareNoticeBranchActivity.this, SoftwareNoticeAddActivity.class);
                // Because this screen carries a forwarded result, RESULT_OK goes to
                // SoftwareNoticeAddActivity, whose onActivityResult then reads the static lists.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        findViewById(R.id.rc_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                goBack();
            }
        });
        findViewById(R.id.rc_title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                goBack();
            }
        });
        ((TextView) findViewById(R.id.message_title)).setText(BranchName);
    }

    /**
     * Back and title return to the department list rather than the form;
     * FLAG_ACTIVITY_FORWARD_RESULT hands this screen's pending result to the new department screen
     * so the form still receives it.
     */
    private void goBack() {
        Intent intent = new Intent();
        intent.setClass(this, SoftwareNoticeDeptActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }

    private void set_ListView_Adapter() {
        // Loaded synchronously on the main thread before the adapter is built; after a database
        // error mData stays empty.
        getmData();
        SimpleAdapter mAdapter = new SimpleAdapter(this,
                mData,
                android.R.layout.simple_list_item_single_choice,
                new String[]{"key", "value"},
                new int[]{android.R.id.text2, android.R.id.text1});
        lvUser = (ListView) findViewById(R.id.pw_lv_multipleChoice);
        lvUser.setAdapter(mAdapter);
        lvUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long thisid) {
                @SuppressWarnings("unchecked")
                HashMap<String, String> map = (HashMap<String, String>) lvUser.getItemAtPosition(position);
                String key = map.get("key");
                String value = map.get("value");
                // Whether the row is ticked comes from the list's check state after the click. A
                // code already in the list is not added again, and removal happens only when it is
                // present, so the lists change together. E.g. ticking code A takes the label from
                // 确定(0) to 确定(1), and unticking it returns to 确定(0).
                if (lvUser.isItemChecked(position)) {
                    if (!SoftwareNoticeAddActivity.ListContacts.contains(key)) {
                        SoftwareNoticeAddActivity.ListName.add(value);
                        SoftwareNoticeAddActivity.ListContacts.add(key);
                        btnOk.setText("确定(" + SoftwareNoticeAddActivity.ListContacts.size() + ")");
                    }
                } else {
                    if (SoftwareNoticeAddActivity.ListContacts.contains(key)) {
                        SoftwareNoticeAddActivity.ListName.remove(value);
                        SoftwareNoticeAddActivity.ListContacts.remove(key);
                        btnOk.setText("确定(" + SoftwareNoticeAddActivity.ListContacts.size() + ")");
                    }
                }
            }
        });
    }

    /**
     * 获取数据
     */
    private void getmData() {
        DBPContactCard db = new DBPContactCard();
        List<PContactCard> list = new ArrayList<PContactCard>();
        DBManager dbm = DBManager.getInstance();
        try {
            dbm.openDatabase();
            list = db.getListByGroup(BranchID, dbm);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            // Runs on every path, including the early return after an error, so the database is
            // always closed.
            dbm.closeDB();
        }
        mData.clear();
        PContactCard item;
        // Each contact becomes a row whose key is the user code and whose value is the real name,
        // the two strings the click handler copies into the shared lists.
        for (int i = 0; i < list.size(); i++) {
            item = list.get(i);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("key", item.getUserCode());
            map.put("value", item.getRealName());
            mData.add(map);
        }
    }
}
