/*
 * Shows one address-book contact passed in by the caller and lets the user act on its phone
 * numbers. initView reads the serialized user from the intent, fills six text views, and attaches
 * a listener to the parent row of each of the three number fields. Tapping a row opens a dialog
 * whose choice copies that number, dials it or opens an SMS composer for it.
 */
package cc.welnoro.moa.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.welnoro.moa.R;
import cc.welnoro.moa.bean.AddressBookList;
import cc.welnoro.moa.common.UIHelper;

public class AddressBookDetail extends BaseActivity {

    private ImageView mBack;
    private TextView realName;
    private TextView dept;
    private TextView mobile;
    private TextView vmobile;
    private TextView officeTel;
    private TextView email;

    private AddressBookList.User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addressbook_detail);

        initView();

    }

    private void initView() {

        Intent intent = getIntent();
        // The caller must put an AddressBookList.User under the key "User". If it is missing, user
        // is null and the first setText below throws NullPointerException.
        user = (AddressBookList.User) intent.getSerializableExtra("User");

        mBack = (ImageView) findViewById(R.id.addressbook_detail_back);
        realName = (TextView) findViewById(R.id.addressbook_realname);
        dept = (TextView) findViewById(R.id.addressbook_dept);
        mobile = (TextView) findViewById(R.id.addressbook_mobile);
        vmobile = (TextView) findViewById(R.id.addressbook_vmobile);
        officeTel = (TextView) findViewById(R.id.addressbook_officetel);
        email = (TextView) findViewById(R.id.addressbook_email);

        mBack.setOnClickListener(UIHelper.finish(AddressBookDetail.this));

        realName.setText(user.realname);
        dept.setText(user.dept);
        mobile.setText(user.mobile);
        vmobile.setText(user.vmobile);
        officeTel.setText(user.officeTel);
        // The listeners attached next read each number back from its view once, so every row keeps
        // the text set here even if the view changes later.
        email.setText(user.email);

        //点击号码所在行弹出操作菜单
        ((View) mobile.getParent()).setOnClickListener(callThePhoneNumber(mobile.getText().toString()));
        ((View) vmobile.getParent()).setOnClickListener(callThePhoneNumber(vmobile.getText().toString()));
        ((View) officeTel.getParent()).setOnClickListener(callThePhoneNumber(officeTel.getText().toString()));
    }

    /**
     * The dialog reports the tapped index as which, so this order decides the action in onClick
     * below: 0 copies, 1 calls and 2 sends a message.
     */
    private static final String[] items = {"复制", "拨打电话", "发短信"};

    /**
     * Holds the most recently shown dialog; each row tap builds a new one and replaces this
     * reference.
     */
    private Dialog doDialog;

    /**
     * Returns a listener bound to num, and every tap builds a fresh dialog for that number.
     */
    private View.OnClickListener callThePhoneNumber(final String num) {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(AddressBookDetail.this); //创建对话框
                builder.setTitle("请选择操作"); //设置标题
                builder.setItems(items, new DialogInterface.OnClickListener() {  //添加列表

                    public void onClick(DialogInterface dialog, int which) {//响应事件
                        switch (which) {
                            case 0:
                                dialog.dismiss();
                                // Uses the android.text ClipboardManager, which stores num as
                                // plain text.
                                ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                clip.setText(num);

                                UIHelper.ToastMessage(AddressBookDetail.this, "复制成功");
                                break;
                            case 1:
                                dialog.dismiss();
                                // ACTION_CALL places the call directly instead of opening the
                                // dialer, which on Android needs the CALL_PHONE permission. For
                                // example, num 12345 becomes the URI tel:12345.
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + num));
                                startActivity(intent);
                                break;
                            case 2:
                                dialog.dismiss();
                                // ACTION_SENDTO with an smsto: URI opens a messaging app addressed
                                // to num; it does not send anything by itself.
                                Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + num));
                                startActivity(i);
                                break;
                        }
                    }
                });

                doDialog = builder.create();   //生成dialog
                doDialog.show();

            }
        };


    }

}
