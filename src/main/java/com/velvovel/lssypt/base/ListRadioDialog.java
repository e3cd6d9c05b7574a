/*
 * Shows a single-choice list of key/value rows in an AlertDialog and, when the confirm button is
 * pressed, writes the chosen key and value into widgets the caller passes in. The constructor only
 * stores the rows and the starting selection. Each listRatioDialog call inflates the list, binds
 * it, checks the row whose key matches the starting key, and shows the dialog. While the dialog is
 * open, onItemClick keeps initKey and initValue in step with the tapped row, and the confirm
 * handler reads those two fields once when pressed. Cancel closes the dialog and leaves the
 * widgets unchanged.
 */
package com.velvovel.lssypt.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.velvovel.lssypt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 单选框提示框
 */
public class ListRadioDialog implements OnItemClickListener {
    private Activity activity;// 宿主Activity
    /**
     * Holds the pending selection. It starts as the caller's initial key, is replaced by the key
     * of a checked row in onItemClick, and becomes an empty string when the tapped row ends up
     * unchecked.
     */
    private String initKey;
    /**
     * Paired with initKey. initListSelect never changes it, so if no row is tapped, confirm writes
     * back the caller's initial value unchanged.
     */
    private String initValue;
    /**
     * Each map is read through its "key" and "value" entries, both by the adapter and by the casts
     * in onItemClick and initListSelect.
     */
    ArrayList<Map<String, Object>> mData; // 列表数据
    private String title;
    /**
     * Reassigned on every listRatioDialog call. onItemClick and initListSelect work on whichever
     * list was built most recently.
     */
    private ListView lvView;
    private AlertDialog ad;

    /**
     * Stores the references as given. Nothing is inflated or shown until one of the
     * listRatioDialog overloads runs.
     */
    public ListRadioDialog(Activity activity, String title,
                           ArrayList<Map<String, Object>> mData, String initKey, String initValue) {
        this.activity = activity;
        this.title = title;
        this.mData = mData;
        this.initKey = initKey;
        this.initValue = initValue;
    }

    /**
     * 单选提示框
     *
     * @param tvKey   存储key的控件
     * @param etValue 存储value的控件
     */
    public AlertDialog listRatioDialog(final TextView tvKey,
                                       final EditText etValue) {
        // Builds the dialog and shows it at once, so the returned AlertDialog is already on
        // screen.
        LayoutInflater inflater = this.activity.getLayoutInflater();
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.pw_listradio_dialog, null);
        lvView = (ListView) layout.findViewById(R.id.pw_listradio);
        lvView.setOnItemClickListener(this);
        // The from and to arrays pair up by index: "key" is bound to text2 and "value" to text1 of
        // the platform single-choice row layout.
        SimpleAdapter simplead = new SimpleAdapter(this.activity, mData,
                android.R.layout.simple_list_item_single_choice, new String[]{
                "key", "value"}, new int[]{android.R.id.text2,
                android.R.id.text1});
        lvView.setAdapter(simplead);
        // This must come after setAdapter, because initListSelect reads rows back through
        // lvView.getItemAtPosition.
        initListSelect();
        // The handlers capture the widgets and read the fields only at click time. For example,
        // starting key "01" followed by a tap on the row with key "03" writes "03" and that row's
        // value.
        ad = new AlertDialog.Builder(this.activity)
                .setTitle(this.title)
                .setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        tvKey.setText(initKey);
                        etValue.setText(initValue);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    // Has no body. The dialog still closes, and the target widgets keep their
                    // current text.
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
        return ad;
    }

    /**
     * Follows the same flow as the two-widget overload but writes back only the value. The key is
     * still used to preselect the row.
     */
    public AlertDialog listRatioDialog(final EditText etValue) {
        LayoutInflater inflater = this.activity.getLayoutInflater();
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.pw_listradio_dialog, null);
        lvView = (ListView) layout.findViewById(R.id.pw_listradio);
        lvView.setOnItemClickListener(this);
        SimpleAdapter simplead = new SimpleAdapter(this.activity, mData,
                android.R.layout.simple_list_item_single_choice, new String[]{
                "key", "value"}, new int[]{android.R.id.text2,
                android.R.id.text1});
        lvView.setAdapter(simplead);
        initListSelect();
        ad = new AlertDialog.Builder(this.activity)
                .setTitle(this.title)
                .setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        etValue.setText(initValue);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
        return ad;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long arg3) {
        // The row object is the mData map at that position. A checked row makes its pair the
        // pending selection; otherwise both fields are cleared, and confirming then writes empty
        // text.
        HashMap<String, String> hashMap = (HashMap<String, String>) lvView
                .getItemAtPosition(position);
        if (lvView.isItemChecked(position)) {
            initKey = hashMap.get("key");
            initValue = hashMap.get("value");
        } else {
            initKey = "";
            initValue = "";
        }
    }

    /**
     * 设置listView选中行
     */
    private void initListSelect() {
        // An empty initKey means no row is preselected. Otherwise each row whose "key" equals
        // initKey is passed to setItemChecked. For example, with keys "01", "02", "03" and initKey
        // "02", position 1 is checked.
        if (!"".equals(initKey)) {
            for (int i = 0; i < mData.size(); i++) {
                @SuppressWarnings("unchecked")
                HashMap<String, String> hashMap = (HashMap<String, String>) lvView
                        .getItemAtPosition(i);
                if (initKey.equals(hashMap.get("key"))) {
                    lvView.setItemChecked(i, true);
                }
            }
        }
    }
}
