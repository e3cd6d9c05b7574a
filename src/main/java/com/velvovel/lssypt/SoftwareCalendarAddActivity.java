/*
 * Collects a start time, subject, memo and optional reminder for the day passed in under
 * MAIN_ACTIVITY_CLICK_DATE, and posts them as a new calendar event. The time picker starts at the
 * current hour and minute in 24-hour mode. The save handler joins the day with the zero-padded
 * time, rejects an empty subject, sends the request and shows a blocking progress dialog until a
 * callback cancels it. The reminder switch only shows or hides the lead-time row, whose dialog
 * picks an index into the parallel arrays Alert_Time and Alert_Time_int.
 */
package com.velvovel.lssypt;

import com.velvovel.lssypt.util.ConfigUtil;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.velvovel.http.Ajax;
import com.velvovel.lssypt.app.BaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Arrays;
import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SoftwareCalendarAddActivity extends BaseActivity {

	private TimePicker timePicker;
	private TextView dateText;
	private EditText subjectText;
	private EditText memoText;
	private TextView saveButton;
	private String date;
	private ProgressDialog mProgressDialog;
	private RelativeLayout alert_time_field;
	private TextView tv_alert_time;
	private Switch switch_alert;
	/**
	 * Labels for the reminder choices, at the same indices as the minute values below.
	 */
	public final static String [] Alert_Time = {"事件发生时","5分钟前","15分钟前","30分钟前","1小时前","2小时前","1天前","2天前","1周前"};
	/**
	 * Lead times in minutes; index 6 gives 24*60 = 1440. The values are in ascending order, which
	 * lets binarySearch find the index of a stored value.
	 */
	public final static int [] Alert_Time_int = {0,5,15,30,60,120,24*60,2*24*60,7*24 *60};
	/**
	 * Confirmed lead time in minutes, sent as alertAheadMinute whether or not the switch is on.
	 */
	public int alert_time_value = 0;
	/**
	 * Index picked in the dialog that has not yet been confirmed.
	 */
	public int alert_time_selected = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.software_calendar_add);
		// getExtras() is read without a check, so the caller must supply this extra;
		// SoftwareCalendarActivity sets it from the selected day.
		date = this.getIntent().getExtras()
				.getString(SoftwareCalendarActivity.MAIN_ACTIVITY_CLICK_DATE);
		this.getActionBar().setTitle("添加日程");
		dateText = (TextView) findViewById(R.id.start_plan_date_tv);
		timePicker = (TimePicker) findViewById(R.id.start_plan_time_tv);
		subjectText = (EditText) findViewById(R.id.plan_subject_tv);
		memoText = (EditText) findViewById(R.id.calendar_content);
		saveButton = (TextView) findViewById(R.id.calendar_savebtn);
		alert_time_field = (RelativeLayout)findViewById(R.id.alert_time_field);
		tv_alert_time = (TextView)findViewById(R.id.alert_time);
		switch_alert = (Switch)findViewById(R.id.switch_alert);
		Calendar c = Calendar.getInstance();

		timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
		timePicker.setIs24HourView(true);
		dateText.setText(date);

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// Disabled at once so repeated taps cannot send duplicate events; it is enabled
				// again after an empty subject, a failed request or a reply that cannot be parsed.
				saveButton.setEnabled(false);
				// For hour 9 and minute 5 this appends " 09:05" to the day, giving the yyyy-MM-dd
				// HH:mm form from which the calendar screen reads the time.
				String startDate = new StringBuilder().append(date)
						.append(" ")
						.append((timePicker.getCurrentHour() > 9 ? timePicker.getCurrentHour() : "0"+timePicker.getCurrentHour()))
						.append(":")
						.append((timePicker.getCurrentMinute() > 9 ? timePicker.getCurrentMinute() : "0"+timePicker.getCurrentMinute()))
						.toString();
				final String subject = subjectText.getText().toString();
				final String memo = memoText.getText().toString();

				if ("".equals(subject)) {
					Toast.makeText(SoftwareCalendarAddActivity.this,
							"日程主题不能为空", Toast.LENGTH_SHORT).show();
					saveButton.setEnabled(true);
				} else {

					new Ajax()
							.setUrl(ConfigUtil.HttpUrlPreFix_Base + "api/calendar/doSaveEvent")
							.setHeader("authorization","Bearer " + AppJcxy.PUSER.getBearerToken())
							.addParam("startDate", startDate)
							.addParam("subject", subject)
							.addParam("memo", memo)
							.addParam("isAlert", switch_alert.isChecked()+"")
							.addParam("alertAheadMinute", alert_time_value+"")
							.ajax(new AsyncHttpResponseHandler() {
								@Override
								public void onFailure(int arg0, Header[] arg1,
										byte[] arg2, Throwable arg3) {
									Toast.makeText(SoftwareCalendarAddActivity.this,
											"服务器请求出错", Toast.LENGTH_SHORT).show();
									saveButton.setEnabled(true);
									mProgressDialog.cancel();
									// After a failed request the screen still closes and returns
									// to the calendar.
									onBackPressed();
								}

								@Override
								public void onSuccess(int arg0, Header[] arg1,
										byte[] responseBody) {
									String jsonstr = new String(responseBody);
									try {
										JSONObject rs = new JSONObject(jsonstr);
										JSONObject result = rs
												.getJSONObject("result");
										String status = result
												.getString("status");
										String message = result
												.getString("message");

										Toast.makeText(
												SoftwareCalendarAddActivity.this,
												message, Toast.LENGTH_SHORT)
												.show();
										mProgressDialog.cancel();
										
										// Any reply that parses shows the server message and
										// closes the screen, whatever its status.
										onBackPressed();

									
									} catch (JSONException e) {
										e.printStackTrace();
										mProgressDialog.cancel();
										saveButton.setEnabled(true);
									}
								}

							});

					createProgressDialog();

				}

			}
		});

		switch_alert.setOnCheckedChangeListener(new  CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if(isChecked) {
					alert_time_field.setVisibility(View.VISIBLE);
				}else {
					alert_time_field.setVisibility(View.GONE);
				}
				
			}
			
		});
		
		alert_time_field.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(SoftwareCalendarAddActivity.this);
				builder.setIcon(R.drawable.icon);
				builder.setTitle("提醒时间");
				//    设置一个下拉的列表选择项
				builder.setSingleChoiceItems(Alert_Time, 0, new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface arg0, int which) {
						 // Only records the tapped index; the minute value is applied when the
						 // user confirms.
						 alert_time_selected = which;
						
					}
					
				});
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int which) {
				        	alert_time_value = Alert_Time_int[alert_time_selected];
				        	tv_alert_time.setText(Alert_Time[alert_time_selected]);
				        }
				    });
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int which) {
				        	// Cancel resets the pending index to the one that matches the
				        	// confirmed minutes, so 60 gives index 4.
				        	alert_time_selected = Arrays.binarySearch(Alert_Time_int, alert_time_value);
				        }
				    });
				builder.show();
			}
		});
	}

	private void createProgressDialog() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("请您稍等...");
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
	}
}
