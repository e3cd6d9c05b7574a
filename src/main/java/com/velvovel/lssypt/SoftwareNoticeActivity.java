/*
 * Shows a paged list of notices fetched from the server in a pull-to-refresh list, with a menu
 * entry that opens the form for a new notice. onCreate shows a blocking progress dialog and starts
 * a plain thread that loads the first page through getmData. The handler then builds the list and
 * adapter on the main thread and closes the dialog. Later pulls run GetDataTask, which calls the
 * same getmData. Both paths share the paging counters pageNumber, nowNumber, totalPage and
 * totalRow, and parsed rows are handed to the main thread, the only place mData is changed.
 */
package com.velvovel.lssypt;

import com.velvovel.lssypt.util.ConfigUtil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velvovel.base.util.HttpUtils;
import com.velvovel.lssypt.app.BaseActivity;
import com.velvovel.lssypt.base.NoticeAdapter;
import com.velvovel.lssypt.util.LoadUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SoftwareNoticeActivity extends BaseActivity {

    private ProgressDialog mProgressDialog;
    /**
     * Points at the live list screen so the new-notice form can finish it before opening a fresh
     * one; set in onCreate and cleared in onDestroy.
     */
    public static Activity instance;
    private NoticeAdapter adapter;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Paging state: pageNumber is the page last requested, and 0 means the next load starts over
     * at page 1 and replaces the list. nowNumber is the last page the server confirmed, and
     * totalPage and totalRow are the server's totals. totalPage starts at 1 so the first request,
     * for page 1, is allowed.
     */
    private int pageSize = 30, pageNumber = 0, totalRow = 0, totalPage = 1, nowNumber = 0;

    ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

    /**
     * Used both to parse publishDate and to format it back; text that does not start in this
     * pattern throws ParseException and that row gets no addtime.
     */
    @SuppressLint("SimpleDateFormat")
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pw_pulltorefresh_listview);
        instance = this;
        createProgressDialog();
        new Thread(runnable).start();//访问线程
    }

    @Override
    protected void onDestroy() {
        // Clears the reference only if it still points at this screen, so destroying an older
        // instance after a newer one has started leaves the newer reference intact.
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.notice, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for handled ids; unknown ids return false so the framework keeps looking for
        // a handler.
        boolean flag = true;
        switch (item.getItemId()) {
            case android.R.id.home: // 后退
                finish();
                break;
            case R.id.notice_add: // 新建公告
                Intent intent = new Intent();
                intent.setClass(this, SoftwareNoticeAddActivity.class);
                startActivity(intent);
                break;
            default:
                flag = false;
                break;
        }
        return flag;
    }

    /**
     * Called once, from the handler after the first load, so until then the list has no adapter.
     */
    private void set_ListView_Adapter() {

        //初始化控件
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pw_lv_pulltorefresh);
        //设置刷新模式
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        // 设置下拉刷新监听器
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Do work to refresh the list here.
                new GetDataTask().execute();
            }
        });

        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // When every row the server counted is already in the adapter there is nothing
                // left to page, e.g. totalRow 30 with 30 rows loaded shows the toast.
                if (totalRow == adapter.getCount())
                    Toast.makeText(SoftwareNoticeActivity.this, "没有更多数据!", Toast.LENGTH_SHORT).show();
            }
        });
        adapter = new NoticeAdapter(this, mData);
        mPullRefreshListView.setAdapter(adapter);
    }

    private class GetDataTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // A pull from the top resets to 0 so getmData clears the list and requests page 1
            // again; a pull from the bottom keeps the counter and fetches the next page.
            if (mPullRefreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
                pageNumber = 0;
            return getmData();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On failure pageNumber is rolled back to the last page the server confirmed, undoing
            // getmData's increment. E.g. with totalPage 3 and nowNumber 3, a pull up makes
            // pageNumber 4, getmData returns false, and pageNumber returns to 3.
            if (result)
                adapter.notifyDataSetChanged();
            else
                pageNumber = nowNumber;

            // Call onRefreshComplete when the list has been refreshed.
            mPullRefreshListView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }

    Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A failed first load resets pageNumber to 0 so the next pull starts over at page 1;
            // the list is set up and the dialog closed either way.
            if (msg.what != 1) // 访问不成功
                pageNumber = 0;
            set_ListView_Adapter();
            mProgressDialog.cancel();
        }
    };

    Runnable runnable = new Runnable() {
        public void run() {
            // what stays 0 unless getmData succeeds, and the handler reacts to that value.
            Message message = new Message();

            if (getmData()) { // 数据读取成功
                message.what = 1;
            }
            handle.sendMessage(message);
        }
    };

    private boolean getmData() {
        String json;
        boolean flag = true;
        // Loading page 1 (pageNumber still 0) replaces the current rows; any later page is
        // appended.
        if (pageNumber == 0)
            flag = true;
        else
            flag = false;
        pageNumber++;
        // Stops before asking for a page past the last one; pageNumber is left incremented and the
        // caller restores it.
        if (pageNumber > totalPage) {
            return false;
        } else {
            // E.g. the first load sends ?pageSize=30&pageNumber=1.
            String param = "?pageSize=" + this.pageSize + "&pageNumber=" + this.pageNumber;
            try {
                json = HttpUtils.sendGetMessage(ConfigUtil.HttpUrlPreFix_Base + "api/oa/notice/list" + param,
                        "UTF-8", LoadUtil.getHeaderParams(this));
                JSONObject obj = new JSONObject(json);
                JSONObject objItem = obj.getJSONObject("F2Notice");
                JSONArray array = objItem.getJSONArray("list");
                // 列表数据只在主线程改动并随即通知适配器（此方法在子线程运行）
                final ArrayList<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
                // Copied into a final local so the main-thread runnable below can read it.
                final boolean clear = flag;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj1 = array.getJSONObject(i);
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("key", obj1.get("id"));
                    map.put("adduser", obj1.get("publishUser"));
                    try {
                        // If parsing fails the row is still added, only without addtime.
                        map.put("addtime", sdf.format(sdf.parse(obj1.getString("publishDate"))));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    map.put("content", obj1.get("title"));
                    rows.add(map);
                }
                // On the first load the adapter may not exist yet, hence the null check;
                // set_ListView_Adapter later wraps the already filled mData.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (clear)
                            mData.clear();
                        mData.addAll(rows);
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                });
                // Counters come from the server's reply rather than being computed here. An empty
                // result resets everything so the next load starts again at page 1 with one
                // allowed page.
                String strRow = objItem.getString("totalRow");
                totalRow = Integer.parseInt(strRow);
                if (totalRow == 0) {
                    pageNumber = 0;
                    totalPage = 1;
                    nowNumber = 0;
                } else {
                    String strNumber = objItem.getString("pageNumber");
                    // pageNumber takes the page number the server reports, and nowNumber keeps it
                    // as the fallback GetDataTask restores on failure.
                    pageNumber = Integer.parseInt(strNumber);
                    nowNumber = pageNumber;
                    String strPage = objItem.getString("totalPage");
                    totalPage = Integer.parseInt(strPage);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Shown at once and closed only by the handler's cancel, since back and outside touches are
     * ignored.
     */
    private void createProgressDialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("请您稍等...");
        mProgressDialog.setCancelable(false);//不响应返回键
        mProgressDialog.setCanceledOnTouchOutside(false);//不响应点击界面
        mProgressDialog.show();

    }
}
