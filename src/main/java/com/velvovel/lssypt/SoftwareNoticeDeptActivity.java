/*
 * Lists the groups that DBPGroup returns for the group code of AppJcxy.PUSER, as the first step in
 * choosing notice recipients. Picking a group opens SoftwareNoticeBranchActivity for it and closes
 * this screen, forwarding the result that SoftwareNoticeAddActivity is waiting for. The OK, back
 * and title controls instead end this screen with RESULT_OK. Either way the form refreshes its
 * recipient fields from the static lists that the branch screen fills.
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
import com.velvovel.lssypt.bean.PGroup;
import com.velvovel.lssypt.db.DBPGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新的消息通知选择部门
 */
public class SoftwareNoticeDeptActivity extends BaseOtherActivity {

    private ListView lvView;
    ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_contacts);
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
        ActionBar actionBar = getActionBar();
        if (null != actionBar) {

            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            LayoutInflater inflater = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Must run before setActionBarOnClick, which looks up views inside this custom bar.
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
        TextView btnOk = (TextView) findViewById(R.id.btnOK);
        // Shows how many contacts are already chosen; this screen changes no choices, so the count
        // only moves after visiting a group.
        btnOk.setText("确定(" + SoftwareNoticeAddActivity.ListContacts.size() + ")");
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                goBack();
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
        ((TextView) findViewById(R.id.message_title)).setText("选择通知对象");
    }

    /**
     * Confirm, back and title all finish here with RESULT_OK, so the form refreshes its fields
     * whichever of these controls is used.
     */
    private void goBack() {
        Intent intent = new Intent();
        intent.setClass(this, SoftwareNoticeAddActivity.class);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void set_ListView_Adapter() {
        // Data loads synchronously on the main thread before the adapter is created.
        getmData(null);
        SimpleAdapter mAdapter = new SimpleAdapter(this, mData, android.R.layout.simple_list_item_1,
                new String[]{"key", "value"}, new int[]{android.R.id.text2, android.R.id.text1});
        lvView = (ListView) findViewById(R.id.contacts_lvcontacts);
        lvView.setAdapter(mAdapter);
        lvView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long thisid) {
                @SuppressWarnings("unchecked")
                HashMap<String, String> map = (HashMap<String, String>) lvView
                        .getItemAtPosition(position);
                String key = map.get("key");
                String value = map.get("value");
                Intent intent = new Intent();
                intent.setClass(SoftwareNoticeDeptActivity.this,
                        SoftwareNoticeBranchActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("BranchID", key);
                bundle.putString("BranchName", value);
                intent.putExtras(bundle);
                // This flag, together with finishing this screen, sends the branch screen's
                // setResult straight to the form that started this one.
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                SoftwareNoticeDeptActivity.this.startActivity(intent);
                finish();
            }
        });
    }

    /**
     * 获取部门数据
     */
    private void getmData(String search) {
        DBManager dbm = DBManager.getInstance();
        DBPGroup db = new DBPGroup();
        List<PGroup> list = new ArrayList<PGroup>();
        try {
            dbm.openDatabase();
            // An error leaves mData empty; the finally block closes the database on every path.
            list = db.getListPGroups(AppJcxy.PUSER.getGroupCode(), dbm);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            dbm.closeDB();
        }
        mData.clear();
        PGroup item;
        for (int i = 0; i < list.size(); i++) {
            item = list.get(i);
            // Groups with parentId 0 are left out; only groups with a non-zero parent are listed.
            if (item.getParentId() != 0) {
                Map<String, Object> map = new HashMap<String, Object>();
                // The key carries the group code that becomes BranchID for the branch screen, and
                // the value the name shown in the row and used there as the title.
                map.put("key", item.getGroupCode());
                map.put("value", item.getGroupName());
                mData.add(map);
            }
        }
    }
}
