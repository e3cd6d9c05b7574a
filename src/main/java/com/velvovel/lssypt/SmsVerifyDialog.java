/*
 * Runs a two-step SMS verification screen: one button asks the server to send an access code, and
 * the other submits the typed code to the same endpoint. Both requests carry the authorization
 * value taken from the launching intent as a header, and each runs in its own AsyncTask whose
 * onPostExecute works on the UI thread. Each reply is read from a JSON "result" object, where a
 * status of "0" or one starting with "-" counts as an error. The buttons are disabled while a
 * request runs, and the shared mProgressDialog is shown by createProgressDialog and closed by the
 * task's onPostExecute. A successful submit returns RESULT_OK to the caller and closes the screen.
 */
package com.velvovel.lssypt;

import com.velvovel.lssypt.util.ConfigUtil;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.velvovel.base.util.HttpUtils;
import com.velvovel.lssypt.app.BaseInitActivity;
import com.velvovel.lssypt.util.ToolUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsVerifyDialog extends BaseInitActivity {
	EditText etCode;
	Button btnSms,btnSave;
	 /**
	  * Holds whichever dialog createProgressDialog made last; each task's onPostExecute cancels
	  * this field, so a new call replaces the one it would close.
	  */
	 private ProgressDialog mProgressDialog;
	 String authorization;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_verify);
		// The launching intent must carry extras with an "authorization" string, because
		// getExtras() returns null when there are none.
		authorization=getIntent().getExtras().getString("authorization");
		btnSms=(Button)findViewById(R.id.sms_btnsms);
		btnSms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				// Stays disabled until ReadHttpGet.onPostExecute turns it back on, which blocks
				// repeated code requests while one is running.
				btnSms.setEnabled(false);
				createProgressDialog();
		    	String url=ConfigUtil.HttpUrlPreFix_Base + "api/auth/driverAccessCode";
			    Map header=new HashMap();
		    	header.put("authorization",authorization);
		        // The order of the arguments matters: doInBackground reads params[0] as the URL
		        // and params[1] as the header map.
		        new ReadHttpGet().execute(url,header);//传递参数
			}
		});
		
		etCode=(EditText)findViewById(R.id.sms_code);
		
		btnSave=(Button)findViewById(R.id.sms_btnsave);
		btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				btnSave.setEnabled(false);
				// Trimming makes input of only spaces count as empty, so "  " is rejected by the
				// check below and the button is enabled again.
				String code=etCode.getText().toString().trim();
				
				if ("".equals(code))
				{
					Toast.makeText(SmsVerifyDialog.this, "验证码不能空", Toast.LENGTH_SHORT).show();
					btnSave.setEnabled(true);
					return;
				}
				createProgressDialog();
		    	String url=ConfigUtil.HttpUrlPreFix_Base + "api/auth/driverAccessCode";
			    Map header=new HashMap();
		    	header.put("authorization",authorization);
		    	
		    	String version = "/"+AppJcxy.Version;//客户端版本号
				String release = "/"+Build.VERSION.RELEASE;//系统版本号
				String model = "/"+Build.MODEL;//手机型号
				String deviceId = "/"+new ToolUtils(SmsVerifyDialog.this).getDeviceId();//手机唯一标示，如：imei
				
		        
		    	// Every part carries its own leading slash, so version V, release R, model M and
		    	// device id D give "com.velvovel.lssypt/V/android/R/M/D".
		    	header.put("user-agent", "com.velvovel.lssypt"+version+"/android"+release+model+deviceId);
		    	Map post=new HashMap();
		    	post.put("code",code);
		        // Arguments are URL, headers and form fields, in the order
		        // ReadHttpPost.doInBackground indexes them.
		        new ReadHttpPost().execute(url,header,post);//传递参数
				
			}
		});
	}
	
	 class ReadHttpGet extends AsyncTask<Object,Object,Object> {

	        @Override
	        protected Object doInBackground(Object... params) {
	            return HttpUtils.sendGetMessage(params[0].toString(),
	                    "UTF-8", (Map) params[1]);
	        }

	        @Override
	        protected void onCancelled(Object result) {
	            super.onCancelled();
	        }

	        @Override
	        protected void onPostExecute(Object result) {
	            super.onPostExecute(result);
	            // A null result is treated as a failed request: the dialog closes, an error toast
	            // shows and the send button is enabled again.
	            if (result == null)
	            {
	            	mProgressDialog.cancel();
	            	Toast.makeText(SmsVerifyDialog.this, "服务器请求出错", Toast.LENGTH_SHORT).show();
	            	btnSms.setEnabled(true);
	            	
	            }
	            else
	            {
	
		            try {
		            	// Stays empty unless the server sends a message; a fallback text is chosen
		            	// below only when a status is present.
		            	String message="";
		                JSONObject jsonResult = new JSONObject(result.toString());
		                if(jsonResult.has("result") && !jsonResult.isNull("result")){
		                	JSONObject jsonObject = jsonResult.getJSONObject("result");
		                	 if(jsonObject.has("message") && !jsonObject.isNull("message")){
		                		 message=jsonObject.getString("message");
		                	 }
		                	 
		                	 if(jsonObject.has("status") && !jsonObject.isNull("status")){
		                		 String status=jsonObject.getString("status");
		                		 // For example, "0" or "-1" is an error, while "1" or "200" leads
		                		 // to the success fallback text.
		                		 if ("0".equals(status) || status.startsWith("-"))//错误信息
		                		 {
		                			 
		                			 if ("".equals(message)) message="获取短信验证码失败";
		                			 mProgressDialog.cancel();
		                			 Toast.makeText(SmsVerifyDialog.this, message, Toast.LENGTH_SHORT).show();
		                			 
		                			 btnSms.setEnabled(true);
		                			 return;
		                		 }
		                		 else
		                		 {
		                			 if ("".equals(message)) message="短信验证码已发到您手机";
		                		 }
		                	 
		                	 }
		                	
		                }
		                // Also reached when "result" or "status" is missing, in which case the
		                // toast may show an empty message.
		                mProgressDialog.cancel();
            			Toast.makeText(SmsVerifyDialog.this, message, Toast.LENGTH_SHORT).show();
		                
		            } catch (JSONException e) {
		                e.printStackTrace();
		                mProgressDialog.cancel();
		            }
		            btnSms.setEnabled(true);
	            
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
	 
	 /**
	  * Cannot be dismissed by back or an outside touch, so it stays until the task's onPostExecute
	  * cancels it.
	  */
	 private void createProgressDialog(){
			 mProgressDialog = new ProgressDialog(this);
			 mProgressDialog.setMessage("请您稍等...");
			 mProgressDialog.setCancelable(false);
			 mProgressDialog.setCanceledOnTouchOutside(false);
			 mProgressDialog.show();
	 }
	 
	 
	 class ReadHttpPost extends AsyncTask<Object,Object,Object> {

	        @Override
	        protected Object doInBackground(Object... params) {
	            return HttpUtils.sendPostMessage(params[0].toString(),
	                    "UTF-8", (Map) params[1],(Map) params[2]);
	        }

	        @Override
	        protected void onCancelled(Object result) {
	            super.onCancelled();
	        }

	        @Override
	        protected void onPostExecute(Object result) {
	            super.onPostExecute(result);
	            // Same handling as the GET task, but the save button is the one enabled again.
	            if (result == null)
	            {
	            	mProgressDialog.cancel();
	            	Toast.makeText(SmsVerifyDialog.this, "服务器请求出错", Toast.LENGTH_SHORT).show();
	            	btnSave.setEnabled(true);
	            	
	            }
	            else
	            {
	
		            try {
		            	
		                JSONObject jsonResult = new JSONObject(result.toString());
		                if(jsonResult.has("result") && !jsonResult.isNull("result")){
		                	JSONObject jsonObject = jsonResult.getJSONObject("result");
		                	
		                	 if(jsonObject.has("status") && !jsonObject.isNull("status")){
		                		 String status=jsonObject.getString("status");
		                		 // Same error rule as the code request; the server message is read
		                		 // only in this branch, with a fixed failure text as fallback.
		                		 if ("0".equals(status) || status.startsWith("-"))//错误信息
		                		 {
		                			 String message="";
		                			 if(jsonObject.has("message") && !jsonObject.isNull("message")){
				                		 message=jsonObject.getString("message");
				                	 }
		                			 if ("".equals(message)) message="登记备案失败";
		                			 mProgressDialog.cancel();
		                			 Toast.makeText(SmsVerifyDialog.this, message, Toast.LENGTH_SHORT).show();
		                			 btnSave.setEnabled(true);
		                			 return;
		                		 }
		                		
		                	 }
		                	
		                }
		                
		                // Any reply not flagged as an error counts as success, including one
		                // without a "result" object or a status.
		                mProgressDialog.cancel();
            			Toast.makeText(SmsVerifyDialog.this, "登记备案成功", Toast.LENGTH_SHORT).show();
            			// -1 is the value of Activity.RESULT_OK.
            			SmsVerifyDialog.this.setResult(-1);
            			SmsVerifyDialog.this.finish();
		            } catch (JSONException e) {
		                e.printStackTrace();
		                mProgressDialog.cancel();
		                // After a parse failure the screen stays open so the code can be sent
		                // again.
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
	 
	
	
	
}
