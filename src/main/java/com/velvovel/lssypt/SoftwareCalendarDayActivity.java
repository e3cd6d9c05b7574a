/*
 * Shows the calendar events for the single date passed in the "date" extra, and lets the user
 * open, add or delete them. onCreate shows a blocking progress dialog and starts a worker thread
 * running runnable, which fetches that day's events over HTTP into mData through getmData. handle
 * then binds mData to the list on the main thread, closes the dialog, and shows a toast if the
 * fetch failed. Tapping a row opens SoftwareCalendarAddActivity with that event's data.
 * Long-pressing a row asks for confirmation, and ReadHttpPost then sends a delete for the stored
 * id and removes the row at delIndex once the server reply counts as a success.
 */
package com.velvovel.lssypt;

import com.velvovel.lssypt.util.ConfigUtil;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.velvovel.base.util.HttpUtils;
import com.velvovel.lssypt.app.BaseActivity;
import com.velvovel.lssypt.util.LoadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日程安排详情界面
 *
 * @类名: SoftwareCalendarDayActivity.java
 */
public class SoftwareCalendarDayActivity extends BaseActivity {
    /**
     * Holds the live instance of this screen for other code; onDestroy clears it only while it
     * still points at this one.
     */
    public static Activity instance = null;
    /**
     * Each row map holds "key" (event id), "value" (subject) and "memo"; getmData fills it on the
     * worker thread, and the adapter and click listeners read it on the main thread.
     */
    ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
    SimpleAdapter adapter;
    // ListView列表控件
    private ListView lvView;
    // 日程ID
    private String id;
    // 删除的行
    private int delIndex;
    /**
     * Replaced by every createProgressDialog call, so each cancel() acts on the most recently
     * shown dialog.
     */
    private ProgressDialog mProgressDialog;
    // 日程日期
    private String noteDate;

    /**
     * Created on the main thread, so handleMessage runs there and may touch views; what == 1 means
     * the fetch succeeded.
     */
    @SuppressLint("HandlerLeak")
    Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 设置数据列表自定义样式
            set_ListView_Adapter();
            // Closes the dialog shown in onCreate; the list is still bound first, so after a
            // failed fetch it shows whatever mData holds.
            mProgressDialog.cancel();
            // Message.what starts at 0 and is set to 1 only on success, so every failed fetch
            // reaches this toast.
            if (msg.what != 1) {
                Toast.makeText(SoftwareCalendarDayActivity.this, "服务器请求出错",
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Runs off the main thread because getmData does blocking network I/O; the result
            // travels back to the UI only through handle.
            Message message = new Message();
            if (getmData()) {
                message.what = 1;
            }
            handle.sendMessage(message);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.software_calendar_day);
        // 获取传递过来的信息
        Intent intent = getIntent();
        // 获取Bundle对象
        Bundle bundle = intent.getExtras();
        // 取出bundle中的数据
        noteDate = bundle.getString("date");
        // The title shows the date string exactly as it was received.
        ActionBar ac = getActionBar();
        ac.setTitle(noteDate);
        instance = this;
        // The dialog is shown before the thread starts, so it already exists when handle cancels
        // it.
        createProgressDialog();
        new Thread(runnable).start();
    }

    @Override
    protected void onDestroy() {
        // A newer instance may already have replaced the static reference, so it is cleared only
        // when it still refers to this activity.
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * @方法名: onOptionsItemSelected
     * @返回类型: boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen; item_add opens the add screen with an empty "key", which marks a
        // new event, and the date preset to noteDate.
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                result = true;
                break;
            case R.id.item_add:
                Intent intent = new Intent();
                intent.setClass(this, SoftwareCalendarAddActivity.class);
                Bundle bundle = new Bundle();
                // 不传递ID
                bundle.putString("key", "");
                bundle.putString(SoftwareCalendarActivity.MAIN_ACTIVITY_CLICK_DATE, noteDate);
                bundle.putString("title", "日程安排添加");
                intent.putExtras(bundle);
                startActivity(intent);
                result = true;
                break;

            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * 设置数据列表样式
     *
     * @return void
     */
    private void set_ListView_Adapter() {
        // 实例化自定义数据列表Adapter
        adapter = new SimpleAdapter(this, mData,
                android.R.layout.simple_list_item_1, new String[]{"key",
                "value"}, new int[]{android.R.id.text2,
                android.R.id.text1});

        // 加载布局视图里的ListView
        lvView = (ListView) findViewById(R.id.calendar_day_list);
        // 数据列表绑定自定义Adapter
        lvView.setAdapter(adapter);

        // 设置点击事件
        lvView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 获取数据元
                Map<String, Object> item = mData.get(position);
                // Reads the row by list position; memo is "" rather than null when the server sent
                // null, because getmData substitutes it.
                String key = (String) item.get("key");
                String subject = (String) item.get("value");
                String memo=(String)item.get("memo");
                // 进入日程安排详情
                Intent intent = new Intent();
                intent.setClass(SoftwareCalendarDayActivity.this,
                        SoftwareCalendarAddActivity.class);
                Bundle bundle = new Bundle();
                // Opens the same screen as the add menu item, but with this event's id, subject
                // and memo and a detail title.
                bundle.putString("key", key);
                bundle.putString("subject", subject);
                bundle.putString("memo",memo);
                bundle.putString(SoftwareCalendarActivity.MAIN_ACTIVITY_CLICK_DATE, noteDate);
                bundle.putString("title", "日程安排详情");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // listView长按事件监听
        lvView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @SuppressWarnings("unchecked")
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long rowid) {
                // The adapter item at a position is the mData map at that same position, so "key"
                // is the event id.
                HashMap<String, String> map = (HashMap<String, String>) lvView
                        .getItemAtPosition(position);
                id = map.get("key");
                // Remembered so onPostExecute removes the same row after the delete returns; this
                // holds only while mData is not reloaded in between.
                delIndex = position;
                DeleteDialog();
                return false;
            }

        });
    }

    /**
     * 删除日程弹出框
     *
     * @return void
     */
    private void DeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定删除？");
        builder.setTitle("提示");
        builder.setPositiveButton("确定",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The URL is the base prefix plus "api/calendar/rcap/" plus the
                        // long-pressed id; doInBackground reads only the first two arguments, the
                        // URL and the header map.
                        new ReadHttpPost().execute(ConfigUtil.HttpUrlPreFix_Base + "api/calendar/rcap/" + id, LoadUtil.getHeaderParams(SoftwareCalendarDayActivity.this), null);
                        dialog.dismiss();
                        // The task's onPostExecute runs later on the main thread, after this click
                        // handler returns, so this dialog exists by the time it is cancelled
                        // there.
                        createProgressDialog();
                    }
                });

        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    /**
     * 加载当天的日程数据
     *
     * @return boolean
     */
    private boolean getmData() {
        try {
            // Blocking GET for the date in noteDate, sent with the login headers from LoadUtil.
            String result = HttpUtils.sendGetMessage(
                    ConfigUtil.HttpUrlPreFix_Base + "api/calendar/rcap/date?date="
                            + noteDate, "UTF-8", LoadUtil.getHeaderParams(this));
            // 创建一个JSON对象
            JSONObject json = new JSONObject(result);
            // The response must be a JSON object containing an "F2CalendarEvent" array; otherwise
            // a JSONException goes to the catch below and the method returns false.
            JSONArray array = json.getJSONArray("F2CalendarEvent");
            // Old rows are cleared only after the array is parsed, so a failed request keeps the
            // previous list; a failure partway through the loop leaves a partial one.
            mData.clear();
            for (int i = 0; i < array.length(); i++) {
                // 创建新map
                JSONObject obj = array.getJSONObject(i);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("key", obj.getString("id"));
                map.put("value", obj.getString("subject"));
                // A JSON null memo becomes "" so later String reads never see null.
                map.put("memo", obj.isNull("memo")?"":obj.getString("memo"));
                mData.add(map);
            }
        } catch (Exception e) {
            // Any failure, whether network, null response or bad JSON, is reported only as false,
            // which makes the handler show its error toast.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 创建进度条对话框
     *
     * @return void
     */
    private void createProgressDialog() {
        // Non-cancelable by the back key or an outside touch, so the user waits until a callback
        // closes it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("请您稍等...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    /**
     * 线程删除ID信息
     *
     * @类名：ReadHttpPost.java
     */
    class ReadHttpPost extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... params) {
            // params[0] is the URL and params[1] the header map; the returned response string, or
            // null, goes to onPostExecute.
            return HttpUtils.sendDeleteMessage(params[0].toString(), "UTF-8",
                    (Map<String, String>) params[1]);

        }

        @Override
        protected void onCancelled(Object result) {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // A null response is treated as a failed request, and the row stays in the list.
            if (result == null) {
                Toast.makeText(SoftwareCalendarDayActivity.this, "服务器请求出错",
                        Toast.LENGTH_SHORT).show();
                mProgressDialog.cancel();
            } else {
                try {
                    JSONObject res = new JSONObject(result.toString());
                    // Failure is detected only when result.status is "0" or starts with "-" (for
                    // example "-1"); a reply without result or status counts as success.
                    if (res.has("result") && !res.isNull("result")) {
                        JSONObject mres = res.getJSONObject("result");
                        if (mres.has("status") && !mres.isNull("status")) {
                            String status = mres.getString("status");
                            if ("0".equals(status) || status.startsWith("-")) {
                                Toast.makeText(SoftwareCalendarDayActivity.this, "操作失败",
                                        Toast.LENGTH_SHORT).show();
                                mProgressDialog.cancel();
                                return;
                            }
                        }
                    }
                    mProgressDialog.cancel();
                    // Drops the long-pressed row locally and redraws the list instead of
                    // refetching the day.
                    mData.remove(delIndex);
                    adapter.notifyDataSetChanged();
                    Toast.makeText(SoftwareCalendarDayActivity.this, "操作完成",
                            Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    // On an unparsable reply the dialog closes and the row is kept.
                    e.printStackTrace();
                    mProgressDialog.cancel();
                    Toast.makeText(SoftwareCalendarDayActivity.this, "服务器请求出错",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
        }
    }

}
