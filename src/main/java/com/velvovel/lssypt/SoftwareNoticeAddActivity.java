/*
 * Collects a title, body and recipients for a new notice, posts them to the server, then reopens
 * the notice list. Recipients are chosen in the department and branch screens, which write into
 * the static ListContacts and ListName lists that onCreate resets. When those screens finish,
 * onActivityResult copies the lists into the code text view and the name field. The save button
 * sends the form through ReadHttpPost and stays disabled until the request fails, when it is
 * re-enabled, or succeeds, when goBack replaces the list screen.
 */
package com.velvovel.lssypt;

import com.velvovel.lssypt.util.ConfigUtil;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velvovel.base.util.HttpUtils;
import com.velvovel.lssypt.app.BaseActivity;
import com.velvovel.lssypt.util.LoadUtil;
import com.velvovel.lssypt.util.ToolUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SoftwareNoticeAddActivity extends BaseActivity {

    private ProgressDialog mProgressDialog;
    /**
     * Shared with the picker screens: ListContacts holds chosen user codes and ListName the
     * matching names, added and removed in pairs by the branch screen.
     */
    public static ArrayList<String> ListName;
    public static ArrayList<String> ListContacts;

    TextView tvSendTo;
    EditText etSendTo, etTitle, etContent;
    Button btnSave;

    /**
     * "1" is sent when no recipient codes are chosen, "2" when there are some; recomputed on every
     * save.
     */
    String type = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.software_notice_add);
        ListContacts = new ArrayList<String>();
        ListName = new ArrayList<String>();
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //用来显示在发送到Textview
        tvSendTo.setText(ToolUtils.listToString(ListContacts));

        // With no names chosen the field shows the whole-institution label, and the empty code
        // list makes the post use type 1.
        if (SoftwareNoticeAddActivity.ListName.size() > 0)
            etSendTo.setText(ToolUtils.listToString(ListName));
        else
            etSendTo.setText("通知全院");
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initView() {

        tvSendTo = (TextView) findViewById(R.id.notice_sendto);

        etSendTo = (EditText) findViewById(R.id.notice_sendtoname);
        etSendTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(SoftwareNoticeAddActivity.this, SoftwareNoticeDeptActivity.class);
                // Request code 1 is never checked; onActivityResult refreshes the fields for any
                // result.
                startActivityForResult(intent, 1);
            }
        });
        etTitle = (EditText) findViewById(R.id.notice_title);
        etContent = (EditText) findViewById(R.id.notice_content);
        btnSave = (Button) findViewById(R.id.notice_btnsave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Disabled first so repeated taps cannot send the notice twice; each failure path
                // below re-enables it.
                btnSave.setEnabled(false);
                String title, content, sendTo;
                title = etTitle.getText().toString();
                content = etContent.getText().toString();
                if (!"".equals(title) && !"".equals(content)) {
                    sendTo = tvSendTo.getText().toString();
                    // "".endsWith(sendTo) is true only when sendTo is empty, so an empty code list
                    // selects type 1.
                    if ("".endsWith(sendTo)) {
                        type = "1";
                    } else {
                        type = "2";
                    }
                    createProgressDialog();
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("sendToType", type);
                    params.put("title", title);
                    params.put("content", content);
                    params.put("sendTo", sendTo);
                    // Arguments are positional: url, header map and form map, read back as
                    // params[0], params[1] and params[2] in doInBackground.
                    new ReadHttpPost().execute(ConfigUtil.HttpUrlPreFix_Base + "api/oa/notice",
                            LoadUtil.getHeaderParams(SoftwareNoticeAddActivity.this), params);
                } else {
                    Toast.makeText(SoftwareNoticeAddActivity.this, "字段不能空", Toast.LENGTH_SHORT).show();
                    btnSave.setEnabled(true);
                }
            }
        });
    }

    class ReadHttpPost extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... params) {
            // A null return is treated by onPostExecute as a request failure.
            return HttpUtils.sendPostMessage(params[0].toString(), "UTF-8", (Map<String, String>) params[1],
                    (Map<String, String>) params[2]);
        }

        @Override
        protected void onCancelled(Object result) {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (result == null) {
                mProgressDialog.cancel();
                Toast.makeText(SoftwareNoticeAddActivity.this,"服务器请求出错", Toast.LENGTH_SHORT).show();
                btnSave.setEnabled(true);
            } else {
                try {
                    JSONObject jsonResult = new JSONObject(result.toString());
                    // Only an explicit status of "0" or a negative value counts as failure; a
                    // reply without result or status, or with any other status, is taken as
                    // success. E.g. status "-1" fails and "1" succeeds. The result value is read
                    // as a string and parsed again, so it may arrive as a nested object or as JSON
                    // text.
                    if (jsonResult.has("result")) {
                        JSONObject jsonObject = new JSONObject(jsonResult.getString("result"));
                        if (jsonObject.has("status")) {
                            String status = jsonObject.getString("status");
                            if (status != null) {
                                if ("0".equals(status) || status.startsWith("-")) {
                                    mProgressDialog.cancel();
                                    Toast.makeText(SoftwareNoticeAddActivity.this,"操作失败", Toast.LENGTH_SHORT).show();
                                    btnSave.setEnabled(true);
                                    return;
                                }
                            }
                        }
                    }
                    mProgressDialog.cancel();
                    Toast.makeText(SoftwareNoticeAddActivity.this, "操作完成", Toast.LENGTH_SHORT).show();
                    goBack();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // 响应无法解析时关闭等待框，允许重新提交
                    mProgressDialog.cancel();
                    Toast.makeText(SoftwareNoticeAddActivity.this,"服务器请求出错", Toast.LENGTH_SHORT).show();
                    btnSave.setEnabled(true);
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

    private void goBack() {
        // Finishing the old list and starting a new one makes the list load again from page 1 so
        // the new notice appears; this form then closes.
        if (SoftwareNoticeActivity.instance != null)
            SoftwareNoticeActivity.instance.finish();
        Intent intent = new Intent();
        intent.setClass(this, SoftwareNoticeActivity.class);
        startActivity(intent);
        finish();
    }

    private void createProgressDialog() {
        mProgressDialog = new ProgressDialog(SoftwareNoticeAddActivity.this);
        mProgressDialog.setMessage("请您稍等...");
        mProgressDialog.setCancelable(false);//不响应返回键
        mProgressDialog.setCanceledOnTouchOutside(false);//不响应点击界面
        mProgressDialog.show();
    }
}
