/*
 * Shows one level of an organisation tree as a contact picker. It loads the sub-groups and users
 * of the current groupCode from the server. Tapping a group restarts this activity for that group.
 * Tapping a user adds or removes their userCode in the static MessageMenuActivity.ListContacts,
 * which is shared across these screens. The OK button shows the selection count and opens a
 * private chat for one user or a discussion for several, then clears the list.
 */
package com.velvovel.lssypt;

import com.velvovel.lssypt.util.ConfigUtil;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.velvovel.base.util.HttpUtils;
import com.velvovel.http.Ajax;
import com.velvovel.lssypt.app.BaseOtherActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageContactsActivity extends BaseOtherActivity {

    private ListView lvView;
    private ListView lvUser;

    /**
     * Group rows: each map holds "key" = groupCode and "value" = groupName; the response refills
     * this same list so its adapter sees the new rows.
     */
    ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
    /**
     * Group whose contents are shown, taken from the "groupCode" extra or DEFAULT_GROUPCODE.
     */
    private String groupCode;
    /**
     * Used when the activity is launched without a "groupCode" extra.
     */
    public static final String DEFAULT_GROUPCODE = "584971736898863713";
    /**
     * User rows: each map holds "key" = userCode and "value" = realName.
     */
    ArrayList<Map<String, Object>> pUser = new ArrayList<Map<String, Object>>();

    private TextView btnOk;
    /**
     * Created on the main thread in setActionBarOnClick; the OK button posts the chat start
     * through it.
     */
    private Handler mHandler;
    /**
     * Loading...
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_contacts); // activity 布局文件
        setActionBarLayout(R.layout.message_contacts_actionbar); // titlebar 布局文件
        setActionBarOnClick();
        // groupCode must be set before set_ListView_Adapter, because the request sends it.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("groupCode")) {
            groupCode = bundle.getString("groupCode");
        } else {
            groupCode = DEFAULT_GROUPCODE;
        }
        set_ListView_Adapter();
    }

    /**
     * Replaces the action bar content with the inflated layout, which fills the bar in both
     * directions; without an action bar the call does nothing.
     */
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
        // The count covers every userCode in the shared list, so picks made on earlier screens are
        // included; this code clears the list only after a chat starts. Two picks show "确定(2)".
        btnOk.setText("确定(" + MessageMenuActivity.ListContacts.size() + ")");
        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // One selected user opens a private chat with an empty title; two or more open a
                // discussion titled "讨论组"; zero does nothing. The list is cleared inside the
                // posted task, right after the chat call.
                if (MessageMenuActivity.ListContacts.size() == 1) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            RongIM.getInstance().startPrivateChat(
                                    MessageContactsActivity.this, MessageMenuActivity.ListContacts.get(0),
                                    "");
                            MessageMenuActivity.ListContacts.clear();
                        }

                    });
                } else if (MessageMenuActivity.ListContacts.size() > 1) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            RongIM.getInstance().createDiscussionChat(MessageContactsActivity.this,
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
                        backToMenuActivity();
                    }
                });

        this.findViewById(R.id.rc_title_layout).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        backToMenuActivity();
                    }
                });
        TextView textView = (TextView) this.findViewById(R.id.message_title);
        textView.setText("通讯录");
    }

    /**
     * Returns by starting MessageMenuActivity and finishing this screen, not by popping the back
     * stack.
     */
    private void backToMenuActivity() {
        Intent intent = new Intent();
        intent.setClass(this, MessageMenuActivity.class);
        startActivity(intent);
        finish();
    }

    private void set_ListView_Adapter() {
        // The request is asynchronous, so both adapters are built over lists that are still empty,
        // and rows appear only when notifyDataChange runs.
        getmData(null);
        // Both row layouts contain only text1, so only "value" (the name) is displayed; the text2
        // binding for "key" finds no view.
        SimpleAdapter adapter = new SimpleAdapter(this, mData,
                android.R.layout.simple_list_item_1, new String[]{"key", "value"}, new int[]{
                android.R.id.text2, android.R.id.text1});
        SimpleAdapter lvUserAdapter = new SimpleAdapter(this, pUser,
                android.R.layout.simple_list_item_single_choice, new String[]{"key", "value"}, new int[]{
                android.R.id.text2, android.R.id.text1});
        lvView = (ListView) findViewById(R.id.contacts_lvcontacts);
        lvUser = (ListView) findViewById(R.id.contacts_lvpuser);
        lvView.setAdapter(adapter);
        lvUser.setAdapter(lvUserAdapter);
        lvUser.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // isItemChecked already reflects this tap: a checked row adds its userCode if it
                // is absent, and an unchecked row removes it, so the shared list never holds
                // duplicates.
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
        lvView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A group tap opens a fresh instance for that groupCode and finishes this one; the
                // selection carries over through the shared list.
                HashMap<String, String> map = (HashMap) lvView.getItemAtPosition(position);
                String key = map.get("key");
                String s = map.get("value");
                Intent intent = new Intent();
                intent.setClass(MessageContactsActivity.this, MessageContactsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("groupCode", key);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        });

    }

    private void notifyDataChange() {
        // Setting the same adapter again makes each list rebuild from its refilled backing list.
        lvView.setAdapter(lvView.getAdapter());
        lvUser.setAdapter(lvUser.getAdapter());
    }

    private void getmData(String userCode) {
        // The request carries the current user's bearer token, a Json-Agent header, the app user
        // agent and the groupCode parameter.
        String url = ConfigUtil.HttpUrlPreFix_Base + "api/user/groupAndUser";
        Log.i("jcxy", url);
        new Ajax()
                .setUrl(url)
                .setMethod(1)
                .setHeader("authorization",
                        "Bearer " + AppJcxy.PUSER.getBearerToken()).setHeader("Json-Agent", "1")
                .setHeader("user-Agent", HttpUtils.getUserAgent((AppJcxy) getApplication()))
                .addParam("groupCode", groupCode).ajax(new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] arg1, byte[] responseBody, Throwable e) {
                // Logs the response body, or the exception when there is no body, then closes the
                // loading dialog.
                Log.i("jcxy", responseBody != null ? new String(responseBody) : String.valueOf(e));
                mProgressDialog.cancel();
            }

            @Override
            public void onSuccess(int statusCode, Header[] arg1, byte[] responseBody) {
                // Both lists are cleared first so a reload replaces the rows; if parsing then
                // fails, they keep whatever rows were added before the error.
                pUser.clear();
                mData.clear();
                try {
                    // Expects an object with "PUser" and "PGroup" arrays; a missing array throws
                    // JSONException, which the catch below handles by closing the dialog.
                    JSONObject jsonstr = new JSONObject(new String(responseBody));
                    JSONArray userArray = jsonstr.getJSONArray("PUser");
                    JSONArray groupArray = jsonstr.getJSONArray("PGroup");
                    int i;
                    for (i = 0; i < userArray.length(); i++) {
                        JSONObject obj = userArray.getJSONObject(i);
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("key", obj.getString("userCode"));
                        map.put("value", obj.getString("realName"));
                        // org.json returns the text "null" for a JSON null, so an entry such as
                        // {"userCode":"u1","realName":null} is skipped.
                        if (!"null".equals(obj.getString("realName"))) {
                            pUser.add(map);
                        }
                    }

                    for (i = 0; i < groupArray.length(); i++) {
                        JSONObject obj = groupArray.getJSONObject(i);
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("key", obj.getString("groupCode"));
                        map.put("value", obj.getString("groupName"));
                        if (!"null".equals(obj.getString("groupName"))) {
                            mData.add(map);
                        }
                    }
                    // The rows are redrawn before the dialog closes.
                    notifyDataChange();
                    mProgressDialog.cancel();
                } catch (JSONException e) {
                    e.printStackTrace();
                    mProgressDialog.cancel();
                }
                Log.i("jcxy", new String(responseBody));
            }
        });

        // The dialog is shown after the request is issued, and each callback cancels it.
        createProgressDialog();
    }

    private void createProgressDialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("请您稍等...");
        // The dialog cannot be dismissed by the user; only the response callbacks close it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }
}
