/*
 * Sends feedback text entered by the user to the "api/app/feedback" endpoint in a background task
 * and reports the outcome. The click handler checks the text, shows a blocking progress dialog and
 * starts ReadHttpPost. ReadHttpPost posts with the shared header params and, on the main thread,
 * reads result.status from the reply. It closes the dialog on every path and either finishes the
 * activity or re-enables the send button.
 */
package com.velvovel.lssypt;

import com.velvovel.lssypt.util.ConfigUtil;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.velvovel.base.util.HttpUtils;
import com.velvovel.lssypt.app.BaseActivity;
import com.velvovel.lssypt.util.LoadUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFeedbackActivity extends BaseActivity{
	
	Button btnSave;
	EditText etContent;
	private ProgressDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_feedback);
		init_view();
	}
	
	
	private void init_view(){
		etContent = (EditText) findViewById(R.id.settings_feedback);
		btnSave = (Button) findViewById(R.id.settings_feedbackbtn);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				// The button is disabled first so repeat taps cannot start a second request. Every
				// failure path turns it back on.
				btnSave.setEnabled(false);			
				String yj = etContent.getText().toString().trim();
				// Text made only of spaces trims to an empty string and is rejected like empty
				// input.
				if("".equals(yj)){
					Toast.makeText(SettingsFeedbackActivity.this,"内容不能空",Toast.LENGTH_SHORT).show();	
					btnSave.setEnabled(true);	
				}else{
					createProgressDialog();
					Map<String, String> params = new HashMap<String, String>();
					params.put("feedbackContent", yj);
					new ReadHttpPost().
					execute(ConfigUtil.HttpUrlPreFix_Base + "api/app/feedback", LoadUtil.getHeaderParams(SettingsFeedbackActivity.this), params);
				}
			}
		});
	}
	
	private void createProgressDialog() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("请您稍等...");
		// The dialog cannot be dismissed by back or by touch, so only onPostExecute closes it.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
	}
	
	
	class ReadHttpPost extends AsyncTask<Object, Object, Object>{
		@SuppressWarnings("unchecked")
		@Override
		protected Object doInBackground(Object... params) {
			return HttpUtils.sendPostMessage(params[0].toString(), "UTF-8", (Map<String, String>)params[1], (Map<String, String>)params[2]);
		}

		@Override
		protected void onCancelled(Object result) {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// A null result counts as a request error: the button is re-enabled and the activity
			// stays open.
			if(result == null){
				mProgressDialog.cancel();
				Toast.makeText(SettingsFeedbackActivity.this,"服务器请求出错",Toast.LENGTH_SHORT).show();	
				btnSave.setEnabled(true);	
				return;
			}
			try {
				JSONObject jsonResult = new JSONObject(result.toString());
				if (jsonResult.has("result") && jsonResult.isNull("result") == false) {
					JSONObject jsonObject = jsonResult.getJSONObject("result");
					if(jsonObject.has("status") && jsonObject.isNull("status") == false){
						String status = jsonObject.getString("status");
						// Only status "0" or a status starting with "-", such as "-1", counts as
						// failure. Any other status, or a reply without result or status, falls
						// through to "操作完成" and closes the screen.
						if ("0".equals(status) || status.startsWith("-")) {
							mProgressDialog.cancel();
							Toast.makeText(SettingsFeedbackActivity.this,"操作失败",Toast.LENGTH_SHORT).show();	
							btnSave.setEnabled(true);	
							return;	
						} 
					}
				}
				mProgressDialog.cancel();
				Toast.makeText(SettingsFeedbackActivity.this,"操作完成",Toast.LENGTH_SHORT).show();	
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
				mProgressDialog.cancel();
				Toast.makeText(SettingsFeedbackActivity.this,"服务器请求出错",Toast.LENGTH_SHORT).show();	
				btnSave.setEnabled(true);	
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
