/*
 * Runs a registration form in two requests on one shared Ajax instance: a request for an SMS code
 * tagged AJAX_AUTH_CODE, then the form submission tagged AJAX_REGISTER. Both responses come back
 * through onSuccess or onFailure, which switch on the tag. Each button is disabled and greyed
 * while its request is pending and is re-enabled on failure. When a code is sent, a 60-second
 * countdown on the code button is driven by handler and run, and onDestroy removes it. When
 * registration succeeds, PUSER may be built from the response, and the app moves on to
 * AppInitActivity or AppLoginActivity.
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
import com.velvovel.lssypt.bean.PUser;
import com.velvovel.widget.util.StringUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AppRegisterActivity extends Activity implements Ajax.OnAjaxListenerWithTag {
    
    private EditText register_account;
    private EditText register_iccard;
    private EditText register_mobile;
    private EditText register_mobile_code;    
    private EditText register_password;
    private Button btn_get_code;
    private Button btn_register;
    private String registerCode = "";
    
    /**
     * A single instance serves both requests; its listener is set once in onCreate, and the tag
     * tells the responses apart.
     */
    private Ajax ajax = null;
    private static final int AJAX_AUTH_CODE = 0;
    private static final int AJAX_REGISTER = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The home-as-up arrow is handled in onOptionsItemSelected, where it finishes the
        // activity.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        ActionBar actionBar = getActionBar();
        actionBar.setBackgroundDrawable(getBaseContext().getResources().getDrawable(R.drawable.MessageActionBar));
        setContentView(R.layout.register);
        register_account = (EditText) findViewById(R.id.register_account);
        register_iccard = (EditText) findViewById(R.id.register_iccard);
        register_password = (EditText) findViewById(R.id.register_password);
        
        register_mobile = (EditText) findViewById(R.id.register_mobile);
        register_mobile_code = (EditText) findViewById(R.id.register_mobile_code);
        btn_get_code = (Button) findViewById(R.id.btn_get_code);
        btn_register = (Button) findViewById(R.id.btn_register);
        ajax = new Ajax();
        ajax.setOnAjaxListenerWithTag(this);

        View.OnClickListener listener = new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                String mobile = register_mobile.getText().toString();
                // The mobile number is only checked for emptiness before the code request is sent.
                if (StringUtil.isNullOrEmpty(mobile)) {
                    Toast.makeText(AppRegisterActivity.this, "请输入手机", Toast.LENGTH_SHORT).show();
                }else {
                    ajax.setUrl(ConfigUtil.HttpUrlPreFix_Base + "dologin.do?method=sendyzm")
                    .addParam("mobile",mobile)
                    .ajax(AJAX_AUTH_CODE);
                    // The button stays unclickable until the request fails or the countdown
                    // reaches zero.
                    btn_get_code.setClickable(false);
                    btn_get_code.setBackgroundResource(R.color.gray);
                }
            }
        };
        btn_get_code.setOnClickListener(listener);
        
        listener = new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                    doRegister();
            }
        };
        btn_register.setOnClickListener(listener);

    }
    /**
     * Fields are checked in a fixed order, and the first failure shows a toast and returns without
     * a request. The ID number is checked only for a length of 15 or 18, and a password of six
     * characters passes the length check.
     */
    private void doRegister() {
        String register_username = register_account.getText().toString();
        String register_idcard = register_iccard.getText().toString();        
        String register_pwd = register_password.getText().toString();   
        
        String mobile = register_mobile.getText().toString();
        String mobile_code = register_mobile_code.getText().toString();
        
        if (StringUtil.isNullOrEmpty(register_username)) {
            Toast.makeText(AppRegisterActivity.this, "请输入姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        
        if (StringUtil.isNullOrEmpty(register_idcard)) {
            Toast.makeText(AppRegisterActivity.this, "请输入身份证", Toast.LENGTH_SHORT).show();
            return;
        } 
        if (StringUtil.isNullOrEmpty(register_pwd)) {
            Toast.makeText(AppRegisterActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtil.isNullOrEmpty(mobile)) {
            Toast.makeText(AppRegisterActivity.this, "请输入手机", Toast.LENGTH_SHORT).show();
            return ;
        }
        if (StringUtil.isNullOrEmpty(mobile_code)) {
            Toast.makeText(AppRegisterActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return ;
        }
        if (register_idcard.length() != 18  && register_idcard.length() != 15) {
            Toast.makeText(AppRegisterActivity.this, "身份证格式错误", Toast.LENGTH_SHORT).show();
            return;
            
        }
        if (register_pwd.length() < 6) {
            Toast.makeText(AppRegisterActivity.this, "密码长度必须大于6", Toast.LENGTH_SHORT).show();
            return ;
        }
        // The button is disabled before sending, so a second tap cannot submit again until
        // onFailure or a failed onSuccess restores it.
        btn_register.setClickable(false);
        btn_register.setBackgroundResource(R.color.gray);
        ajax.setUrl(ConfigUtil.HttpUrlPreFix_Base + "dologin.do?method=regist")
        .addParam("username",register_username)
        .addParam("idcard",register_idcard)
        .addParam("usertype","ylfn")
        .addParam("yzm",mobile_code)
        .addParam("mobile",mobile)
        .addParam("password",register_pwd)
        .ajax(AJAX_REGISTER);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return false;
		}
	}

    @Override
    protected void onDestroy() {
        // Removes any pending countdown tick so that run does not update the button after the
        // activity is destroyed.
        handler.removeCallbacks(run);
        super.onDestroy();
    }
    @Override
    public void onFailure(int statusCode, Header[] headers,
            byte[] responseBody, Throwable error, int tag) {
        // A null body becomes an empty string, so the register error toast then shows only its
        // prefix.
        String result = responseBody == null ? "" : new String(responseBody);
        switch (tag) {
        case AJAX_AUTH_CODE:
            Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
            btn_get_code.setClickable(true);
            btn_get_code.setBackgroundResource(R.color.green);
            break;
        case AJAX_REGISTER:
            Toast.makeText(this, "错误："+result, Toast.LENGTH_SHORT).show();
            btn_register.setClickable(true);
            btn_register.setBackgroundColor(Color.parseColor("#5CACEE"));
            break;

        default:
            break;
        }
        
    }
    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody,
            int tag) {
        String result = new String(responseBody);
        switch (tag) {
        case AJAX_AUTH_CODE:
            boolean sended = false;
            try {
                JSONObject resultObj = new JSONObject(result);
                // Sending counts as done only when result.status equals the string "1". A missing
                // key or a JSONException leaves sended false, which shows the failure toast and
                // re-enables the button.
                if (resultObj.has("result")) {
                    JSONObject jsonObj = resultObj.optJSONObject("result");
                    if (jsonObj.has("status")) {
                        String status = jsonObj.getString("status");
                        if ("1".equals(status)) {
                            sended = true;
                        }
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (sended) {
            	// The counter is reset to 60 and the first tick is posted with no delay.
            	syms = 60;
            	handler.postDelayed(run, 0);
            }else {
                Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
                btn_get_code.setClickable(true);
                btn_get_code.setBackgroundResource(R.color.green);
            }
            break;

        case AJAX_REGISTER:
            boolean registerOK = false;
            // This default is replaced by the server message when status is present but is not
            // "1".
            String error = "错误";
            try {
                JSONObject resultObj = new JSONObject(result);
                if (resultObj.has("result")) {
                    JSONObject jsonObj = resultObj.optJSONObject("result");
                    if (jsonObj.has("status")) {
                        String status = jsonObj.getString("status");
                        if ("1".equals(status)) {
                            registerOK = true;
                        } else {
                            error = jsonObj.optString("message");
                        }
                    }

                }
                // An "entity" object on its own marks the registration as OK. PUSER is rebuilt
                // from its token and name fields, with autoLogin false and login true.
                if(resultObj.has("entity")){
                	JSONObject jsonObject = resultObj.optJSONObject("entity");
                	AppJcxy.PUSER = new PUser();
                	AppJcxy.PUSER.setAutoLogin(false);
                	AppJcxy.PUSER.setBearerToken(jsonObject.optString("bearerToken"));
                	AppJcxy.PUSER.setLogin(true);
                	AppJcxy.PUSER.setUserCode(jsonObject.optString("userCode"));
                	AppJcxy.PUSER.setUserName(jsonObject.optString("userName"));
                	AppJcxy.PUSER.setRealName(jsonObject.optString("realName"));
                	AppJcxy.PUSER.setRongcloudToken(jsonObject.optString("rongcloudToken"));
                	registerOK = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (registerOK) {
                Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show();
                Intent intent = null;
                // PUSER is static, so a value left by an earlier login also leads to
                // AppInitActivity; only a null PUSER goes back to the login screen.
                if(AppJcxy.PUSER!=null){
                	intent = new Intent(this, AppInitActivity.class);
                }else{
                	intent = new Intent(this, AppLoginActivity.class);
                }
				AppRegisterActivity.this.startActivity(intent);
				AppRegisterActivity.this.finish();
            } else {
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                btn_register.setClickable(true);
                btn_register.setBackgroundColor(Color.parseColor("#5CACEE"));
            }
            break;

        default:
            break;
        }
        
    }
    /**
     * Created when the field is initialised, on the main thread, so the countdown ticks run there.
     */
    Handler handler = new Handler();
    /**
     * Seconds still shown on the code button; reset to 60 on each successful send.
     */
    int syms=60;  
    // Counts the resend delay down on the code button once per second
    Runnable run = new Runnable() {  
        @Override  
        public void run() {  
        	// Trace: starting at 60, the ticks show "60s" down to "1s", decrementing after each
        	// post. The tick after "1s" finds 0 and restores the button, about 60 seconds after
        	// the first tick.
        	if(syms == 0){
        		handler.removeCallbacks(this);
        		btn_get_code.setClickable(true);
        		btn_get_code.setBackgroundResource(R.color.green);
        		btn_get_code.setText("获取验证码");
        	}else{
        		btn_get_code.setText(new StringBuilder(String.valueOf(syms)).append("s").toString()); 
            	handler.postDelayed(this, 1000);
                syms--;	
        	}
        }      
    }; 

}
