/*
 * Works like the plain single-choice dialog, but its negative button is a reset that clears the
 * target widgets to empty text instead of leaving them alone. A listRatioDialog call inflates the
 * list, binds the key/value maps, preselects the row matching the starting key, then shows the
 * dialog. onItemClick keeps initKey and initValue in step with the tapped row. Confirm copies
 * those fields into the caller's widgets, while reset ignores them and writes empty strings.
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
 * 单选框提示框 可清空数据
 */
public class ListRadioResetDialog implements OnItemClickListener {
    private Activity activity;// 宿主Activity
    private ListView lvView;
    /**
     * Pending selection key. It starts as the caller's key, is set from a checked row, and is
     * emptied when the tapped row ends up unchecked.
     */
    private String initKey;
    /**
     * Pending value, updated together with initKey. It stays as the caller's value if no row is
     * tapped.
     */
    private String initValue;
    private String title;
    private AlertDialog ad;
    /**
     * Each map supplies "key" and "value" entries, read by the adapter binding and by the casts in
     * onItemClick and initListSelect.
     */
    ArrayList<Map<String, Object>> mData; // 列表数据

    /**
     * Stores the references as given. Nothing is built until a listRatioDialog overload runs.
     */
    public ListRadioResetDialog(Activity activity, String title,
                                ArrayList<Map<String, Object>> mData, String initKey,
                                String initValue) {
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
        // Inflates, binds and shows the dialog in one call, so the returned dialog is already
        // visible.
        LayoutInflater inflater = this.activity.getLayoutInflater();
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.pw_listradio_dialog, null);
        lvView = (ListView) layout.findViewById(R.id.pw_listradio);
        lvView.setOnItemClickListener(this);
        // The arrays pair by index: "key" goes to text2 and "value" goes to text1.
        SimpleAdapter simplead = new SimpleAdapter(this.activity, mData,
                android.R.layout.simple_list_item_single_choice, new String[]{
                "key", "value"}, new int[]{android.R.id.text2,
                android.R.id.text1});
        lvView.setAdapter(simplead);
        // This must follow setAdapter, since preselection reads rows back through the ListView.
        initListSelect();
        // Confirm reads the fields when pressed, so it writes the last tapped pair, or the initial
        // pair if nothing was tapped.
        ad = new AlertDialog.Builder(this.activity)
                .setTitle(this.title)
                .setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        tvKey.setText(initKey);
                        etValue.setText(initValue);
                    }
                })
                .setNegativeButton("重置", new DialogInterface.OnClickListener() {
                    // Reset does not use initKey or initValue. It always empties both widgets,
                    // whatever row is checked.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        tvKey.setText("");
                        etValue.setText("");
                    }
                }).show();

        return ad;
    }

    /**
     * 单选提示框
     *
     * @param etValue 存储value的控件
     */
    public AlertDialog listRatioDialog(final EditText etValue) {
        // Has the same flow as the two-widget overload. Only the value widget is written or
        // cleared, and the key still drives the preselection.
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
                .setNegativeButton("重置", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Clears only the value widget. The fields keep whatever selection was
                        // pending.
                        etValue.setText("");
                    }
                }).show();

        return ad;
    }

    /**
     * 点击事件，得到选中值
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long arg3) {
        // The row object is the mData map at that position. A checked state stores its key and
        // value; an unchecked state stores empty strings, which confirm would then write.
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
        // An empty initKey skips preselection. Otherwise each row whose "key" equals initKey is
        // passed to setItemChecked. For example, initKey "B" over keys "A", "B" checks position 1.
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
