/*
 * Lets a user who forgot their password prove they own a mobile number. One button asks the server
 * to text a verification code, and the other sends the number and code to be checked. Both
 * requests share one Ajax instance, and this activity receives both results, telling them apart by
 * the integer tag passed to ajax(). Each button is disabled and grayed while its request is
 * pending and is restored on failure. A sent code starts a Handler countdown that keeps the code
 * button locked, and a verified code opens ResetPassActivity with the number and closes this
 * screen.
 */
package com.velvovel.lssypt;

import com.velvovel.lssypt.util.ConfigUtil;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.velvovel.http.Ajax;
import com.velvovel.widget.util.StringUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassActivity extends Activity implements Ajax.OnAjaxListenerWithTag{
	/**
	 * Tags passed to ajax() come back in onSuccess and onFailure, where they select the matching
	 * branch.
	 */
	private final static int AJAX_AUTH_CODE = 0;
    private final static int AJAX_VALID_PASS = 1;
    private Ajax ajax;
	private Button btn_forget;
	private Button btn_forget_get_code;
	private EditText edt_forget_mobile;
	private EditText edt_forget_mobile_code;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar bar = this.getActionBar();
		// Shows the up arrow, whose android.R.id.home click is handled in onOptionsItemSelected.
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setBackgroundDrawable(this.getBaseContext().getResources().getDrawable(R.drawable.MessageActionBar));
		setContentView(R.layout.forget_pass);
		edt_forget_mobile = (EditText) findViewById(R.id.forget_mobile);
		edt_forget_mobile_code = (EditText) findViewById(R.id.forget_mobile_code);
		btn_forget_get_code = (Button) findViewById(R.id.btn_forget_get_code);
		btn_forget = (Button) findViewById(R.id.btn_forget);
		ajax = new Ajax();
        // Must be set before any request so that both listener callbacks reach this activity.
        ajax.setOnAjaxListenerWithTag(this);
		
		btn_forget_get_code.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				String mobile = edt_forget_mobile.getText().toString();
				// Only emptiness is checked here; the number is sent as typed.
				if (StringUtil.isNullOrEmpty(mobile)) {
					Toast.makeText(ForgetPassActivity.this, "请输入手机", Toast.LENGTH_SHORT)
					.show();
				} else {
	
					ajax.setUrl(ConfigUtil.HttpUrlPreFix_Base + "dologin.do?method=sendyzm")
	                .addParam("mobile", mobile)
	                .ajax(AJAX_AUTH_CODE);		
					// Stays locked until the send fails, the server rejects it, or the countdown
					// reaches zero.
					btn_forget_get_code.setClickable(false);
					btn_forget_get_code.setBackgroundResource(R.color.gray);
				}
			}
		});
		
		btn_forget.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				validpass();
			}
		});
	}

	private void validpass() {
        // Disabled first so a second tap cannot send a duplicate request; every path that does not
        // leave the screen re-enables it.
        btn_forget.setClickable(false);
        btn_forget.setBackgroundResource(R.color.gray);

        String mobile = edt_forget_mobile.getText().toString();
        String forget_mobile_code = edt_forget_mobile_code.getText().toString();
        // Only an empty code is rejected locally; the mobile field is sent without any check.
        if (StringUtil.isNullOrEmpty(forget_mobile_code)) {
            Toast.makeText(this, "请输入手机格式", Toast.LENGTH_SHORT).show();
            btn_forget.setClickable(true);
            btn_forget.setBackgroundColor(Color.parseColor("#5CACEE"));
        } else {
            ajax.setUrl(ConfigUtil.HttpUrlPreFix_Base + "dologin.do?method=forgetpassword")
                    .addParam("mobile", mobile)
                    .addParam("yzm", forget_mobile_code)
                    .ajax(AJAX_VALID_PASS);
        }
    }
	
	
	
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        boolean result = false;

	        switch (item.getItemId()) {
	            case android.R.id.home:
	                // The up arrow just closes this screen; any other item returns false.
	                finish();
	                result = true;

	                break;
	        }

	        return result;
	    }

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
			Throwable error, int tag) {
		 // A null body becomes an empty string, so the error toast below never shows the text
		 // null.
		 String content = responseBody == null ? "" : new String(responseBody);
		 switch (tag) {
	        case AJAX_AUTH_CODE:{
	        	Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
	        	btn_forget_get_code.setClickable(true);
	        	btn_forget_get_code.setBackgroundResource(R.color.green);
	            break;
	        }
	        case AJAX_VALID_PASS:{
	        	  Toast.makeText(this, "错误："+content, Toast.LENGTH_SHORT).show();
                  btn_forget.setClickable(true);
                  btn_forget.setBackgroundColor(Color.parseColor("#5CACEE"));
	            break;
	        }
		 }
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			byte[] responseBody, int tag) {
		String content = new String(responseBody);
		 switch (tag) {
	        case AJAX_AUTH_CODE:{
	        	boolean sended = false;
	        	try {
					// Expects a body shaped like {"result":{"status":"1"}}; any other status, a
					// missing key or unparsable JSON leaves sended false.
					JSONObject resultObj = new JSONObject(content);
					if(resultObj.has("result")){
						JSONObject jsonObj = resultObj.optJSONObject("result");  
						if(jsonObj.has("status")){
							String status = jsonObj.getString("status");
							if("1".equals(status)){
								sended = true;
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
	        	if(sended){
	        		// Reset to 60 on each successful send; posting with zero delay shows "60s" at
	        		// once.
	        		syms = 60;
	                handler.postDelayed(run, 0);
	        	}else{
	        		Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
	        		btn_forget_get_code.setClickable(true);
	        		btn_forget_get_code.setBackgroundResource(R.color.green);
	        	}
	            break;
	        }
	        case AJAX_VALID_PASS:{
	        	boolean canreset = false;
	        	// This default is kept when the body lacks result or status or fails to parse; a
	        	// status other than "1" replaces it with the server's message, or with an empty
	        	// string if there is no message.
	        	String error = "错误";
	        	try {
					JSONObject resultObj = new JSONObject(content);
					if(resultObj.has("result")){
						JSONObject jsonObj = resultObj.optJSONObject("result");  
						if(jsonObj.has("status")){
							String status = jsonObj.getString("status");
							if("1".equals(status)){
								canreset = true;
							}else{
								error = jsonObj.optString("message");
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
	        	if(canreset){
	        		Intent intent = new Intent(this,ResetPassActivity.class);
                    // The number is read from the field again when the reply arrives, not when the
                    // request was sent.
                    intent.putExtra("mobile", edt_forget_mobile.getText().toString());
                    startActivity(intent);
                    finish();
	        	}else{
	        		 Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
	               btn_forget.setClickable(true);
                   btn_forget.setBackgroundColor(Color.parseColor("#5CACEE"));
	        	}
	            break;
	        }
		 }
	}

    @Override
    protected void onDestroy() {
        // Drops any pending countdown tick so it cannot touch the button after the activity is
        // destroyed.
        handler.removeCallbacks(run);
        super.onDestroy();
    }
	Handler handler = new Handler();
    /**
     * Seconds left in the countdown; onSuccess sets it and run counts it down.
     */
    int  syms = 60;
    // Counts down once per second until the code can be requested again
    Runnable run = new Runnable() {
    	@Override
    	public void run() {
    		// Trace from 60: the first tick shows "60s" and leaves 59. The tick that shows "1s"
    		// leaves 0, and the next tick, about 60 seconds after the first, unlocks the button
    		// and restores its label.
    		if (syms==0) {
    			handler.removeCallbacks(this);
                btn_forget_get_code.setClickable(true);
                btn_forget_get_code.setBackgroundResource(R.color.green);
                btn_forget_get_code.setText("获取验证码");
    		}else {
    			btn_forget_get_code.setText(new StringBuilder().append(syms).append("s").toString()); 
    			// Rescheduled before the decrement, so each tick shows the current value and then
    			// lowers it for the next tick.
    			handler.postDelayed(this, 1000);
    			--syms;
    		}			
    	}
    };
}
