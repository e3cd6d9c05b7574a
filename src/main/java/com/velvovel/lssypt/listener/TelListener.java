/*
 * Shows a small text overlay naming the caller while the phone rings, looked up by number in the
 * local contact and group tables. onCallStateChanged adds the overlay on RINGING and removes it on
 * IDLE, and wm doubles as the marker that an overlay is on screen. getContactInfo opens the shared
 * DBManager, collects up to 20 matching contact rows into mData and closes the database again. It
 * then builds the label from the first row only.
 */
package com.velvovel.lssypt.listener;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.widget.TextView;

import com.velvovel.base.util.DBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TelListener extends PhoneStateListener {
	private WindowManager wm;
	private TextView tv;
	
	/**
	 * Cleared and refilled on every lookup, and only its first entry is read afterwards.
	 */
	List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();   
    DBManager dbm = DBManager.getInstance();
	private Context context;
	public TelListener(Context context){
		this.context = context;
	}
	
	@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				if (wm != null) {
					wm.removeView(tv);
				}
				wm = (WindowManager) context.getApplicationContext().getSystemService(
						Context.WINDOW_SERVICE);
				WindowManager.LayoutParams params = new WindowManager.LayoutParams();
				params.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
				// The overlay never takes key focus, and touches outside it pass to the windows
				// behind, so the call screen stays usable.
				params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
				params.format = PixelFormat.RGBA_8888;
				params.width = WindowManager.LayoutParams.WRAP_CONTENT;
				params.height = WindowManager.LayoutParams.WRAP_CONTENT;
				tv = new TextView(context);
				tv.setText("來自："+getContactInfo(incomingNumber));
				tv.setTextSize(16);
				// A second RINGING before IDLE first removes the view added by the earlier one.
				wm.addView(tv, params);
			} else if (state == TelephonyManager.CALL_STATE_IDLE) {
				if(wm !=null){
					wm.removeView(tv);
					// Clearing wm marks that no overlay is shown, so a later IDLE or RINGING does
					// not try to remove the same view again.
					wm = null;
				}
			}
		}
	private String getContactInfo(String incomingNumber){
		String info = "未知";
		mData.clear();
		String sql = "select c.UserCode,c.RealName,c.Post,c.FGZW,p.GroupCode,p.GroupName,p.ParentId from PContactCard c left join PGroupMember g on g.UserCode=c.UserCode left join PGroup p on p.GroupCode=g.GroupCode";
		// The one incoming number is bound three times and matched against mobile, vMobile and
		// office phone.
		sql += " where (c.Mobile = ?"+
			" or c.vMobile = ? " +
			" or c.officeTel = ?)";
		// A contact in several groups gives one row per group, and the OrderFlag ordering decides
		// which of them comes first and so names the caller.
		sql += " order by g.OrderFlag "
				+ "limit 20 "
				+ "offset 0";
			
		try {
			dbm.openDatabase();
			Cursor cursor = dbm.queryTheCursor(sql,
					new String[] { incomingNumber,incomingNumber,incomingNumber });
			while (cursor.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("key", cursor.getString(cursor.getColumnIndex("userCode")));
				map.put("name", cursor.getString(cursor.getColumnIndex("realName")));
				map.put("post", cursor.getString(cursor.getColumnIndex("post")));
				map.put("groupCode", cursor.getString(cursor.getColumnIndex("groupCode")));
				map.put("groupName", cursor.getString(cursor.getColumnIndex("groupName")));
				map.put("parentId", String.valueOf(cursor.getLong(cursor.getColumnIndex("parentId"))));
				mData.add(map);
			}
			cursor.close();
		} catch (Exception e) {
				e.printStackTrace();
		} finally {
			// The database is closed whether the query succeeds or fails.
			dbm.closeDB();
		}
		if(mData.size()>0){
			Map<String, Object> obj = mData.get(0);
			Object groupName = obj.get("groupName");
			// For a first row with groupName "G1" and name "N1", the label is "G1 N1". With no
			// group, the left join gives a null groupName and the label is just "N1".
			info = (groupName != null ? groupName+" " : "")+obj.get("name");
		}
		return info;
	}
}
