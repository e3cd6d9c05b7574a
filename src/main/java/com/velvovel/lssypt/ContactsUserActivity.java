/*
 * Shows one contact's detail card and its call, SMS, chat and frequent-contact actions. onCreate
 * takes the user and branch fields from the intent extras, titles the action bar and loads the
 * PContactCard from the local database between an open and close of the shared DBManager. Only
 * when a card is found does it fill the views and wire the buttons; otherwise it shows a toast and
 * leaves the screen unfilled. The frequent-contact toggle keeps its state in isFrequent, which
 * starts from a local table query and flips only after the server answers status "1". After each
 * flip LoadUtil refreshes the local list. The Volley queue made for the avatar is stopped in
 * onDestroy.
 */
package com.velvovel.lssypt;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.velvovel.base.util.BitmapCache;
import com.velvovel.base.util.DBManager;
import com.velvovel.http.Ajax;
import com.velvovel.lssypt.app.BaseActivity;
import com.velvovel.lssypt.app.CallMenu3Dialog;
import com.velvovel.lssypt.bean.OaOftenContact;
import com.velvovel.lssypt.bean.PContactCard;
import com.velvovel.lssypt.db.DBOaOftenContact;
import com.velvovel.lssypt.db.DBPContactCard;
import com.velvovel.lssypt.util.ConfigUtil;
import com.velvovel.lssypt.util.LoadUtil;
import com.velvovel.lssypt.util.SIMCallUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import io.rong.imkit.RongIM;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsUserActivity extends BaseActivity {
    /**
     * UserID, RealName, DeptID and DeptName are copied from the UserID, RealName, BranchID and
     * BranchName extras in onCreate.
     */
    private String UserID;
    private String RealName;
    private String DeptID;
    private String DeptName;
    /**
     * Created in set_Rong_Click; chat launches are posted to it instead of run inside the click.
     */
    private Handler mHandler;
    /**
     * Stays null when the lookup finds nothing or throws, and every listener below dereferences
     * it, so they are wired only after onCreate's null check.
     */
    private PContactCard contactCard;
    /**
     * The star icon and its label are always changed together with isFrequent, so the three stay
     * in step.
     */
    private ImageView imgView;
    private TextView tv;
    /**
     * True when the card appears in the local frequent-contact table; it decides whether a click
     * calls doDeleteOften or doSaveOften.
     */
    private boolean isFrequent = false;
    /**
     * Set only in initView, so it is still null when the card was not found; onDestroy checks for
     * that.
     */
    private RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_userinfo);
        DBPContactCard db = new DBPContactCard();

        // These views are looked up before the database work so set_Add_Click can set their
        // initial state.
        imgView=(ImageView)findViewById(R.id.image_contacts_add);
        tv=(TextView)findViewById(R.id.txt_contacts_addcy);

        // 先去数据库查询数据是否存在
        DBManager dbm = DBManager.getInstance();
        // Any exception here, such as missing extras or no action bar, is only printed and leaves
        // contactCard null, which the check below turns into a toast.
        try {
            dbm.openDatabase();
            Bundle bundle = this.getIntent().getExtras();
            this.UserID = bundle.getString("UserID");
            this.RealName = bundle.getString("RealName");
            this.DeptID = bundle.getString("BranchID");
            this.DeptName = bundle.getString("BranchName");
            //标题
            ActionBar actionBar = getActionBar();
            actionBar.setTitle(this.RealName);
            this.contactCard = db.getItemByUser(this.UserID, dbm);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally keeps every openDatabase paired with a closeDB even when the
            // lookup throws.
            dbm.closeDB();
        }
        if(this.contactCard==null)
        {
            Toast.makeText(this, "用户信息不存在", Toast.LENGTH_SHORT).show();
        }else
        {
            // initView runs first because it creates mQueue and fills the text views; the listener
            // setup only reads contactCard.
            this.initView();
            this.set_Rong_Click();
            this.set_Mob_Click();
            this.set_Mess_Click();
            this.set_Add_Click();
        }
    }

    @Override
    protected void onDestroy() {
        if (mQueue != null) {
            mQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Reads the current frequent state from the local table, then wires one button that asks the
     * server to delete or save the contact according to that state.
     */
    private void set_Add_Click() {
        final DBOaOftenContact dbOften=new DBOaOftenContact();

        DBManager dbm=DBManager.getInstance();
        dbm.openDatabase();
        Map<String, Object> conditions = new HashMap<String, Object>();
        // Filters the frequent-contact rows on contactId equal to this card's id.
        conditions.put("contactId", contactCard.getId());

        List<OaOftenContact> list=dbOften.query(conditions,dbm);
        dbm.closeDB();
        // Any matching row counts, so a single row or duplicates both mean frequent and an empty
        // list means not frequent.
        if(list.size()>0){
            isFrequent=true;
            imgView.setImageResource(R.drawable.contacts_add_star);
            tv.setText("取消常用");

        }else {
            isFrequent=false;
            imgView.setImageResource(R.drawable.contacts_plus_star);
            tv.setText("添加常用");
        }

        this.findViewById(R.id.contacts_user_btn_addcy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isFrequent==true){
                    // Sends the card id to doDeleteOften with the bearer token from AppJcxy.PUSER;
                    // the local state changes only in onSuccess.
                    new Ajax()
                            .setUrl(ConfigUtil.HttpUrlPreFix_Base + "api/user/doDeleteOften")
                            .setHeader("authorization", "Bearer " + AppJcxy.PUSER.getBearerToken())
                            .addParam("contactId",contactCard.getId()+"")
                            .ajax(new AsyncHttpResponseHandler() {
                                // Nothing is changed on failure, so the icon and isFrequent keep
                                // their old values and another tap sends the same request again.
                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    if (responseBody != null) {
                                        String jsonstr = new String(responseBody);
                                    }
                                }
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    // The body is expected to be JSON shaped like
                                    // {"result":{"status":"1"}}; a missing key throws
                                    // JSONException, which is caught and leaves the UI unchanged.
                                    String jsonstr = new String(responseBody);
                                    try {
                                        JSONObject object =new JSONObject(jsonstr);
                                        String result=object.getJSONObject("result").getString("status");
                                        // Any status other than "1" leaves the contact marked as
                                        // frequent.
                                        if(result.equals("1")){
                                            // Reloads the local frequent list so the next query in
                                            // set_Add_Click agrees with the server.
                                            LoadUtil.LoadOftenContact(getBaseContext());
                                            isFrequent=false;
                                            imgView.setImageResource(R.drawable.contacts_plus_star);
                                            tv.setText("添加常用");
                                        }
                                    }  catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }else{
                    // Same request shape as the delete branch but to doSaveOften; this path also
                    // logs the failure cause.
                    new Ajax()
                            .setUrl(ConfigUtil.HttpUrlPreFix_Base + "api/user/doSaveOften")
                            .setHeader("authorization", "Bearer " + AppJcxy.PUSER.getBearerToken())
                            .addParam("contactId",contactCard.getId()+"")
                            .ajax(new AsyncHttpResponseHandler() {
                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    if (responseBody != null) {
                                        String jsonstr = new String(responseBody);
                                    }
                                    error.printStackTrace();
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    String jsonstr = new String(responseBody);
                                    try {
                                        JSONObject object=new JSONObject(jsonstr);
                                        String result=object.getJSONObject("result").getString("status");;
                                        // 如果做了修改
                                        if(result.equals("1")){
                                            // Unlike removal, a successful add also shows a toast
                                            // after the icon and label switch to the starred
                                            // state.
                                            isFrequent=true;
                                            imgView.setImageResource(R.drawable.contacts_add_star);
                                            tv.setText("取消常用");

                                            LoadUtil.LoadOftenContact(getBaseContext());
                                            Toast.makeText(ContactsUserActivity.this, "添加成功！", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }

            }
        });
    }

    /**
     * Fills the header from the extras and the card. The avatar is a NetworkImageView fed by an
     * ImageLoader over mQueue with a new BitmapCache, and it shows icon_user both while loading
     * and when the load fails.
     */
    private void initView() {
        //头像
        NetworkImageView ivHead = (NetworkImageView) findViewById(R.id.contacts_user_img);
        String imgUrl = ConfigUtil.getHeadImgUrlByUserId(UserID);
        ivHead.setDefaultImageResId(R.drawable.icon_user);
        ivHead.setErrorImageResId(R.drawable.icon_user);
        mQueue = Volley.newRequestQueue(this);
        ImageLoader imageLoader = new ImageLoader(mQueue, new BitmapCache());
        ivHead.setImageUrl(imgUrl, imageLoader);
        // The view's tag keeps the URL that was requested.
        ivHead.setTag(imgUrl);
        // Tapping the avatar opens SettingsHeadActivity for the same UserID.
        ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContactsUserActivity.this, SettingsHeadActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("UserID", UserID);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        //用户名
        TextView tvRealName = (TextView) findViewById(R.id.contacts_user_tvRealName);
        tvRealName.setText(RealName);
        //机构
        TextView tvDept = (TextView) findViewById(R.id.contacts_user_tvDept);
        tvDept.setText(this.DeptName);
        //手机
        TextView tvMobile = (TextView) findViewById(R.id.contacts_user_tvMobile);
        // Mobile, short mobile and office number all come from the card; the buttons in
        // set_Mob_Click dial these same three values.
        tvMobile.setText(this.contactCard.getMobile());
        TextView tvVMobile = (TextView) findViewById(R.id.contacts_user_tvVMobile);
        tvVMobile.setText(this.contactCard.getVMobile());
        //办公电话
        TextView tvTel = (TextView) findViewById(R.id.contacts_user_tvTel);
        tvTel.setText(this.contactCard.getOfficeTel());
    }

    //聊天
    private void set_Rong_Click() {
        // Made on the thread running onCreate, so posted runnables run on that thread's looper
        // after the click handler returns.
        mHandler = new Handler();
        this.findViewById(R.id.contacts_user_btnRong).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Starts a RongIM private chat with the shown user and an empty title;
                        // btnRong1 below does exactly the same.
                        RongIM.getInstance().startPrivateChat(ContactsUserActivity.this, UserID, "");
                    }
                });
            }
        });
        this.findViewById(R.id.contacts_user_btnRong1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        RongIM.getInstance().startPrivateChat(ContactsUserActivity.this, UserID, "");
                    }
                });
            }
        });
    }

    //拨打
    private void set_Mob_Click() {
        // Each of the first three buttons dials one number through SIMCallUtil; btnTell opens
        // CallMenu3Dialog with all three as call1, call2 and call3.
        this.findViewById(R.id.contacts_user_btnMob).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SIMCallUtil.phoneCall(ContactsUserActivity.this, contactCard.getMobile());
            }
        });
        this.findViewById(R.id.contacts_user_btnvMob).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SIMCallUtil.phoneCall(ContactsUserActivity.this, contactCard.getVMobile());
            }
        });
        this.findViewById(R.id.contacts_user_llTel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SIMCallUtil.phoneCall(ContactsUserActivity.this, contactCard.getOfficeTel());
            }
        });
        this.findViewById(R.id.contacts_user_btnTell).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContactsUserActivity.this, CallMenu3Dialog.class);
                Bundle bundle = new Bundle();
                bundle.putString("call1", contactCard.getMobile());
                bundle.putString("call2", contactCard.getVMobile());
                bundle.putString("call3", contactCard.getOfficeTel());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    //短信
    private void set_Mess_Click() {
        this.findViewById(R.id.contacts_user_btnMess).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SMS goes only to the main mobile number, not to the short mobile or office
                // number.
                SIMCallUtil.phoneSms(ContactsUserActivity.this, contactCard.getMobile());
            }
        });
    }


}
