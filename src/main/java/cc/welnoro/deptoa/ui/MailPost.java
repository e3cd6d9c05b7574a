/*
 * Composes and sends a mail, keeping the unsent title, body and chosen spinner position in
 * application properties so they reappear when the screen is opened again. The intent extra "Type"
 * picks the mode: 1 is a reply, which hides the address spinner and shows a text field filled from
 * the "Email" extra. On submit, the title and body are checked, a Mail is built and posted on a
 * worker thread. The outcome comes back to the UI thread through a Handler, which dismisses the
 * progress dialog, shows a toast and, on success, clears the drafts and finishes.
 */
package cc.welnoro.deptoa.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import cc.welnoro.deptoa.DeptAppContext;
import cc.welnoro.deptoa.bean.Mail;
import cc.welnoro.deptoa.common.DeptUIHelper;
import cc.welnoro.moa.AppContext;
import cc.welnoro.moa.AppException;
import cc.welnoro.moa.R;
import cc.welnoro.moa.bean.Result;
import cc.welnoro.moa.common.StringUtils;
import cc.welnoro.moa.ui.BaseActivity;

/**
 * 发邮件界面
 */
public class MailPost extends BaseActivity {
    
    private ImageView mBack;
    private Button mSubmit;
    private EditText mTitle;
    private EditText mContent;
    private Spinner mAddress;
    private EditText mAddressGet;
    private InputMethodManager imm;
    private ProgressDialog mProgress;
    
    private int type;
    private String email;
    private Mail mail;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_post);
        this.initView();
    }
    
    private void initView(){
        // Any value other than 1, including the default 0 when the extra is absent, means a new
        // mail whose receiver is picked from the spinner.
        type = getIntent().getIntExtra("Type", 0);
        email = getIntent().getStringExtra("Email");
        imm = ( InputMethodManager )getSystemService( Context.INPUT_METHOD_SERVICE );
        mBack = (ImageView) this.findViewById(R.id.mail_post_back);
        mSubmit = (Button) this.findViewById(R.id.mail_post_submit);
        mTitle = (EditText) this.findViewById(R.id.mail_post_title);
        mContent = (EditText) this.findViewById(R.id.mail_post_content);
        mAddress = (Spinner) this.findViewById(R.id.mail_post_address);
        mAddressGet = (EditText) this.findViewById(R.id.mail_post_address_get);
        mBack.setOnClickListener(DeptUIHelper.finish(this));
        mSubmit.setOnClickListener(submitClickListener);
        mAddress.setOnItemSelectedListener(addressSelectedListener);
        // These keys are the same ones read back just below and removed after a successful send,
        // so all three places must use the same strings.
        mTitle.addTextChangedListener(DeptUIHelper.getTextWatcher(this, "temp_post_title"));
        mContent.addTextChangedListener(DeptUIHelper.getTextWatcher(this, "temp_post_content"));
        //显示上次未发送的内容
        DeptUIHelper.showTempEditContent(this,mTitle,"temp_post_title");
        DeptUIHelper.showTempEditContent(this,mContent,"temp_post_content");
        // The saved position is stored as a string, and 0 is passed as the fallback, so with no
        // saved value the first spinner item is selected.
        String addressIndex = ((AppContext)getApplication()).getProperty("temp_post_address");
        mAddress.setSelection(StringUtils.toInt(addressIndex,0));
        // Reply mode runs after the spinner selection is restored, but submit then reads only
        // mAddressGet, so the restored position has no effect on a reply.
        if(type == 1){ //回复
        	mAddress.setVisibility(View.GONE);
        	mAddressGet.setVisibility(View.VISIBLE);
        	mAddressGet.setText(email);
        }
    }
    
    //地址选择
    private AdapterView.OnItemSelectedListener addressSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			((AppContext)getApplication()).setProperty("temp_post_address", position + "");
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
    };
    
    //提交
    private View.OnClickListener submitClickListener = new View.OnClickListener(){
        @Override
        public void onClick(final View v) {

			// 隐藏软键盘
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

			//获取发件主题
			String title = mTitle.getText().toString();
			// Both checks return before the progress dialog is created, so a rejected submit
			// leaves nothing to dismiss.
			if(StringUtils.isEmpty(title)){
				DeptUIHelper.ToastMessage(v.getContext(), "请输入标题");
				return;
			}
			//获取邮件内容
			String content = mContent.getText().toString();
			if(StringUtils.isEmpty(content)){
				DeptUIHelper.ToastMessage(v.getContext(), "请输入邮件内容");
				return;
			}
			
			final DeptAppContext ac = (DeptAppContext)getApplication();
			// The last two arguments make the dialog indeterminate and cancelable; cancelling only
			// hides it, and the worker thread still runs and the handler still acts on its result.
			mProgress = ProgressDialog.show(v.getContext(), null, "发送中···", true,true);
			// Kept in a field so the anonymous worker thread below can read it.
			mail = new Mail();
			mail.setAuthor(ac.getLoginUser());
			mail.setTitle(title);
			mail.setBody(content);
			// In reply mode the receiver is whatever text is in the field; otherwise it is the
			// toString of the selected spinner item.
			mail.setReceiver(type == 1 ? mAddressGet.getText().toString() : mAddress.getSelectedItem().toString());
			
			// Created inside onClick, which runs on the main thread, so handleMessage runs there
			// too. what 1 carries a Result; -1 carries an AppException.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if(mProgress!=null) mProgress.dismiss();
					if(msg.what == 1){
						Result res = (Result)msg.obj;
				    	DeptUIHelper.ToastMessage(MailPost.this, res.getMessage());
				    	if(res.OK()){
				    		if(res.getTodoNumTip() != null) //发布成功广播待办事宜
				    			DeptUIHelper.sendBroadCast(MailPost.this, res.getTodoNumTip());
				    		// The saved address position is not removed here, so the last chosen
				    		// address stays selected for the next mail.
				    		ac.removeProperty("temp_post_title", "temp_post_catalog", "temp_post_content");					    		
				    		finish();
				    	}
					}else{
						((AppException)msg.obj).makeToast(MailPost.this);
					}					    			
				}
			};
			// The network call runs off the UI thread. Both a Result and a caught AppException are
			// posted, so either outcome reaches the handler and dismisses the dialog.
			new Thread(){
				@Override
				public void run() {
					Message msg = new Message();
					try {
						Result res = ac.mailPost(mail);
						msg.what = 1;
						msg.obj = res;
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					handler.sendMessage(msg);
				}
			}.start();
        }
    };
}
