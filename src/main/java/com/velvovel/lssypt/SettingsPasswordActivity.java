/*
 * Lets the logged-in user set a new password. The two fields are checked first; then a request
 * carrying newPassword and the user's bearer token goes to the change-password endpoint. The save
 * button is disabled on tap and re-enabled on each path that keeps the screen open, while a modal
 * progress dialog covers the request. The JSON reply decides the outcome, and on success the
 * activity finishes. ReadHttpPost is an AsyncTask form of the same reply handling that posts
 * through HttpUtils.
 */
package com.velvovel.lssypt;

import com.velvovel.lssypt.util.ConfigUtil;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.velvovel.base.util.HttpUtils;
import com.velvovel.http.Ajax;
import com.velvovel.lssypt.app.BaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsPasswordActivity extends BaseActivity {

	EditText etPass1,etPass2;
	Button btnSave;
	private ProgressDialog mProgressDialog;
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_password);
		
		init_view();
	}

	private void init_view(){
		etPass1 = (EditText)findViewById(R.id.settings_user_pass1);
		etPass2 = (EditText)findViewById(R.id.settings_user_pass2);
		btnSave = (Button)findViewById(R.id.settings_user_btnsave);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Disabled first so a second tap cannot start another request; each validation or
				// failure branch below turns it back on.
				btnSave.setEnabled(false);
				// Both values are trimmed, so leading or trailing spaces are not part of the
				// password sent or compared.
				String pass1 = etPass1.getText().toString().trim();
				String pass2 = etPass2.getText().toString().trim();
				if("".equals(pass1) || "".equals(pass1)){
					Toast.makeText(SettingsPasswordActivity.this, "密码不能空", Toast.LENGTH_SHORT).show();
					btnSave.setEnabled(true);
				}else if(!pass1.equals(pass2)){ 
					Toast.makeText(SettingsPasswordActivity.this, "两次密码不一致", Toast.LENGTH_SHORT).show();
					btnSave.setEnabled(true);
				}else{
					//开始修改
					createProgressDialog() ;
					// The dialog is created just before the request, so mProgressDialog is set by
					// the time either callback cancels it.
					new Ajax()
						.setUrl(ConfigUtil.HttpUrlPreFix_Base + "api/auth/changePassword")
						.setHeader("authorization", "Bearer "+AppJcxy.PUSER.getBearerToken())
						.addParam("newPassword", pass1)
						.ajax(new AsyncHttpResponseHandler() {
							
							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
								// Reply rule: a status of "0", or any status starting with "-", is
								// a failure, e.g. {"result":{"status":"-1"}}. Any other status, or
								// a reply with no result or status such as {}, counts as success.
								// A body that is not JSON throws JSONException and is reported as
								// a failure.
								String result=new String(responseBody);
								try{
									JSONObject jsonResult = new JSONObject(result.toString());
			    					if(jsonResult.has("result") && !jsonResult.isNull("result")){
										JSONObject  jsonObject=jsonResult.getJSONObject("result");
										if(jsonObject.has("status") && !jsonObject.isNull("status")){
											String status=jsonObject.getString("status");
											if("0".equals(status) || status.startsWith("-")){
												mProgressDialog.cancel() ;
												Toast.makeText(SettingsPasswordActivity.this, "密码修改失败", Toast.LENGTH_SHORT).show();
												btnSave.setEnabled(true);
												return;
											}
										}
			    					}
			    				}catch(JSONException e){
			    					e.printStackTrace(); 
			    					mProgressDialog.cancel() ;
			    					Toast.makeText(SettingsPasswordActivity.this, "密码修改失败", Toast.LENGTH_SHORT).show();
			    					btnSave.setEnabled(true);
			    					return;
			    				}
								//任务执行结束
								mProgressDialog.cancel() ;
								Toast.makeText(SettingsPasswordActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
								finish();
							}
							
							// Called for transport errors and non-2xx replies; the screen stays
							// open so the user can try again.
							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
								//任务执行结束
								mProgressDialog.cancel() ;
								Toast.makeText(SettingsPasswordActivity.this, "服务器请求出错", Toast.LENGTH_SHORT).show();
								btnSave.setEnabled(true);
							}
						});
				}
				
			}
		});
		
	}
	
	/**
	 * Not cancelable and ignores outside taps, so the user cannot dismiss it; the response
	 * callbacks close it.
	 */
	private void createProgressDialog() {
		//进度条
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("请您稍等...");
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show() ;
	}
	
	/**
	 * Expects params[0] to be the URL and params[1] a Map<String, String> of fields; a null result
	 * from HttpUtils is treated as a request error.
	 */
	class ReadHttpPost extends AsyncTask<Object, Object, Object> {
		@Override
		protected void onCancelled(Object result) {
			super.onCancelled();
		}
		@Override
		protected Object doInBackground(Object... params) {			
			return HttpUtils.sendPostMessage(params[0].toString(), "UTF-8", (Map<String, String>)params[1]);
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if(null==result){
				//任务执行结束
				mProgressDialog.cancel() ;
				Toast.makeText(SettingsPasswordActivity.this, "服务器请求出错", Toast.LENGTH_SHORT).show();
				btnSave.setEnabled(true);
			}else{
				try{
					JSONObject jsonResult = new JSONObject(result.toString());
					if(jsonResult.has("result") && !jsonResult.isNull("result")){
						JSONObject  jsonObject=jsonResult.getJSONObject("result");
						if(jsonObject.has("status") && !jsonObject.isNull("status")){
							String status=jsonObject.getString("status");
							// Same status rule as the Ajax callback: "0" or a leading "-" fails,
							// and anything else succeeds.
							if("0".equals(status) || status.startsWith("-")){
								mProgressDialog.cancel() ;
								Toast.makeText(SettingsPasswordActivity.this, "密码修改失败", Toast.LENGTH_SHORT).show();
								btnSave.setEnabled(true);
								return;
							}
						}
					}
					//任务执行结束
					mProgressDialog.cancel() ;
					Toast.makeText(SettingsPasswordActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
					finish();
				}catch(JSONException e){
					e.printStackTrace(); 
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
