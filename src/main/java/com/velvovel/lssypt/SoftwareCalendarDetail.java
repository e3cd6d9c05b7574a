/*
 * Shows one calendar event received as the "calendarEvent" extra and saves the user's changes to
 * its date, time, subject, memo and reminder. initView splits the event's start string by fixed
 * character positions into startDString and startTString. The date and time pickers overwrite
 * these two strings, and modify sends them back joined by a space, together with the other fields,
 * to "api/calendar/doSaveEvent". The reminder switch only shows or hides the alert-time row.
 * Tapping that row opens a single-choice list whose confirmed index is mapped through
 * Alert_Time_int into alert_time_value, in minutes. When the save reply arrives, the progress
 * dialog closes; the screen then returns, except when the reply is not valid JSON.
 */
package com.velvovel.lssypt;

import com.velvovel.lssypt.util.ConfigUtil;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cc.welnoro.moa.common.StringUtils;

import com.velvovel.http.Ajax;
import com.velvovel.lssypt.app.BaseActivity;
import com.velvovel.lssypt.bean.CalendarEvent;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日程详情界面
 *
 * @类名：SoftwareCalendarDetail.java
 */
public class SoftwareCalendarDetail extends BaseActivity implements
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, View.OnClickListener {

    /**
     * Dialog ids passed to showDialog by onClick and matched in onCreateDialog.
     */
    public static final int DIALOG_DATE = 0;
    public static final int DIALOG_TIME = 1;
    /**
     * Labels line up by index with Alert_Time_int; for example, index 6 "1天前" pairs with 24 * 60 =
     * 1440 minutes.
     */
    public static final String[] Alert_Time = {"事件发生时", "5分钟前", "15分钟前", "30分钟前",
            "1小时前", "2小时前", "1天前", "2天前", "1周前"};
    public static final int[] Alert_Time_int = {0, 5, 15, 30, 60, 120, 24 * 60, 2 * 24 * 60, 7 * 24 * 60};
    /**
     * Minutes sent as alertAheadMinute; it stays 0 unless initView finds a matching stored value
     * or the user confirms a choice.
     */
    public int alert_time_value = 0;
    /**
     * Index picked in the reminder list; the confirm button reads it, and cancel resets it to 0.
     */
    public int alert_time_selected = 0;
    // 选择开始日期datepicker
    private DatePickerDialog ddlg;
    // 选择开始时间timepicker
    private TimePickerDialog tdlg;
    // 开始日期
    private TextView startDate;
    // 开始时间
    private TextView startTime;

    // 事件主题
    private EditText subjectText;
    //事件备注
    private EditText memoText;

    // 进度条控件
    private ProgressDialog mProgressDialog;

    // 修改按钮
    private TextView modifyButton;
    private TextView tv_alert_time;
    private RelativeLayout alert_time_field;
    private Switch switch_alert;

    //开始时间
    private String startDString;
    //开始时分
    private String startTString;

    enum STATE {
        STATE_VIEW, STATE_MODIFY
    }

    STATE st = STATE.STATE_VIEW;

    // 传递过来的值
    private CalendarEvent origin;

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_detail);

        // 获取传递过来的信息
        Intent intent = getIntent();
        // 获取Bundle对象
        Bundle bundle = intent.getExtras();
        // 取出bundle中的数据
        origin = (CalendarEvent) bundle.get("calendarEvent");

        // 得到控件
        startDate = (TextView) findViewById(R.id.start_plan_date_tv_modify);
        startTime = (TextView) findViewById(R.id.start_plan_time_tv_modify);
        subjectText = (EditText) findViewById(R.id.plan_subject_tv_modify);
        memoText = (EditText) findViewById(R.id.calendar_content_modify);
        modifyButton = (TextView) findViewById(R.id.calendar_modifybtn);
        alert_time_field = (RelativeLayout) findViewById(R.id.alert_time_field);
        tv_alert_time = (TextView) findViewById(R.id.alert_time);
        switch_alert = (Switch) findViewById(R.id.switch_alert);

        // Must run after the views are found and origin is read, because initView uses both.
        initView();

        getActionBar().setTitle("日程详情");

        // 设置修改按钮事件
        modifyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 点击修改按钮后开启进程，保存修改过的内容
                modify();
            }
        });
        // The switch changes only visibility; modify reads its checked state directly when saving.
        switch_alert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    alert_time_field.setVisibility(View.VISIBLE);
                } else {
                    alert_time_field.setVisibility(View.GONE);
                }
            }
        });

        alert_time_field.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        SoftwareCalendarDetail.this);
                builder.setIcon(R.drawable.icon);
                builder.setTitle("提醒时间");
                //    指定下拉列表的显示数据
                //    设置一个下拉的列表选择项
                builder.setSingleChoiceItems(SoftwareCalendarAddActivity.Alert_Time, 0,
                        new DialogInterface.OnClickListener() {
                            // Only records the index; the label and minutes change when the user
                            // confirms.
                            public void onClick(DialogInterface dialog, int which) {
                                alert_time_selected = which;
                            }
                        });
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Converts the chosen index into minutes and a label; for example, index 3
                        // gives 30 and "30分钟前".
                        alert_time_value = Alert_Time_int[alert_time_selected];
                        tv_alert_time.setText(Alert_Time[alert_time_selected]);

                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling keeps the earlier alert_time_value and label and only resets
                        // the pending index.
                        alert_time_selected = 0;
                    }
                });
                builder.show();
            }
        });

    }

    private void initView() {
        //分解ｓｔａｒｔ
        String startd = origin.getStartDate();
        // Requires a start string of at least 16 characters, with the date in characters 0–9 and
        // HH:mm in 11–15; a shorter string throws StringIndexOutOfBoundsException.
        startDString = startd.substring(0, 10);
        startTString = startd.substring(11, 16);
        startDate.setText(startDString);
        startTime.setText(startTString);
        startDate.setOnClickListener(this);
        startTime.setOnClickListener(this);
        subjectText.setText(origin.getSubject());
        memoText.setText(origin.getMemo());
        // The reminder row stays hidden unless the stored flag converts to true.
        boolean b_alert = StringUtils.toBool(origin.getIsAlert());
        String tmp_alert_time = origin.getAlertAlertMinuter();
        //设置提醒时间
        if (b_alert) {
            switch_alert.setChecked(true);
            alert_time_field.setVisibility(View.VISIBLE);
            // Only a value equal to an Alert_Time_int entry sets the label and alert_time_value;
            // for example, "45" matches none and the value stays 0.
            if(!"".equals(tmp_alert_time)){
                int alertvalue = StringUtils.toInt(tmp_alert_time, 0);
                for (int i = 0; i < Alert_Time_int.length; i++) {
                    if (alertvalue == Alert_Time_int[i]) {
                        tv_alert_time.setText(Alert_Time[i]);
                        alert_time_value = alertvalue;
                        break;
                    }
                }
            }

        }
    }

    /**
     * 修改信息
     *
     * @return void
     */
    private void modify() {
        // Read at click time, so any edits made since initView are what gets sent.
        String subject = subjectText.getText().toString();
        String memo = memoText.getText().toString();
        Log.i("calendar", "" + switch_alert.isChecked());
        // Sends the bearer token of AppJcxy.PUSER; isAlert is sent as "true" or "false", and
        // startDate as the date, a space, then HH:mm.
        new Ajax()
                .setUrl(ConfigUtil.HttpUrlPreFix_Base + "api/calendar/doSaveEvent")
                .setHeader("authorization", "Bearer " + AppJcxy.PUSER.getBearerToken())
                .addParam("id", origin.getId())
                .addParam("subject", subject)
                .addParam("memo", memo)
                .addParam("isAlert", switch_alert.isChecked() + "")
                .addParam("alertAheadMinute", alert_time_value + "")
                .addParam("startDate", startDString + " " + startTString)
                .ajax(new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        // On a transport failure the error is shown and the screen closes,
                        // discarding the edits.
                        Toast.makeText(SoftwareCalendarDetail.this, "服务器请求出错",
                                Toast.LENGTH_SHORT).show();
                        mProgressDialog.cancel();
                        onBackPressed();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        String jsonstr = new String(responseBody);
                        try {
                            // Reads result.status and result.message; the server's message is
                            // shown whatever status it reports, and the screen then closes.
                            JSONObject o = new JSONObject(jsonstr).getJSONObject("result");
                            String status = o.getString("status");
                            String message = o.getString("message");
                            Toast.makeText(SoftwareCalendarDetail.this, message, Toast.LENGTH_SHORT).show();
                            mProgressDialog.cancel();
                            onBackPressed();
                        } catch (JSONException e) {
                            // Malformed JSON keeps the screen open, so the user's edits stay on
                            // it.
                            e.printStackTrace();
                            Toast.makeText(SoftwareCalendarDetail.this, "服务器请求出错",
                                    Toast.LENGTH_SHORT).show();
                            mProgressDialog.cancel();
                        }
                    }
                });
        // The response callbacks cancel mProgressDialog, which this call assigns and shows.
        createProgressDialog();
    }

    /*
     * 设置可编辑和不可编辑状态
     */
    private void setTextEditable(boolean res) {

        // Enables or disables the four editable fields together.
        startDate.setEnabled(res);
        startTime.setEnabled(res);
        subjectText.setEnabled(res);
        memoText.setEnabled(res);
    }

    /**
     * 创建进度条对话框
     *
     * @return void
     */
    private void createProgressDialog() {
        // Non-cancelable by the back key or an outside touch, so only the save callbacks close it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("请您稍等...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    @Override
    public void onTimeSet(TimePicker arg0, int h, int m) {
        // Pads single digits; h = 9 and m = 5 give "09:05", h = 14 gives "14".
        startTString = (h > 9 ? h : "0" + h) + ":" + (m > 9 ? m : "0" + m);
        startTime.setText(startTString);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // DatePicker months are 0-based, so 1 is added before padding; month 0 and day 7 give
        // "-01-07".
        startDString = year + "-" + (month + 1 > 9 ? month + 1 : "0" + (month + 1))
                + "-" + (day > 9 ? day : "0" + day);
        startDate.setText(startDString);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_plan_date_tv_modify:
                showDialog(DIALOG_DATE);
                break;
            case R.id.start_plan_time_tv_modify:
                showDialog(DIALOG_TIME);
                break;
            default:
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Initial picker values come from origin's start string, not from the edited startDString
        // or startTString.
        String startd = origin.getStartDate();
        // Fixed positions: year 0–3, month 5–6, day 8–9, hour 11–12, minute 14–15.
        String year = startd.substring(0, 4);
        String month = startd.substring(5, 7);
        String day = startd.substring(8, 10);
        String hour = startd.substring(11, 13);
        String min = startd.substring(14, 16);
        Dialog dlg = null;
        switch (id) {
            case DIALOG_DATE:
                // DatePickerDialog的月份从0开始
                dlg = new DatePickerDialog(this, this, Integer.parseInt(year),
                        Integer.parseInt(month) - 1, Integer.parseInt(day));
                break;
            case DIALOG_TIME:
                // The final true shows the picker in 24-hour mode, which matches the HH:mm
                // strings.
                dlg = new TimePickerDialog(this, this, Integer.parseInt(hour),
                        Integer.parseInt(min), true);
                break;
            // Any other id returns null, so no dialog is created.
            default:
                break;
        }
        return dlg;
    }

}
