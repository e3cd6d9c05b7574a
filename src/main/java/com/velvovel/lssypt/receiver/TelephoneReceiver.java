/*
 * Shows a half-transparent green overlay at the top of the screen with contact details for an
 * incoming call, and removes it when the call is answered or ends. On each broadcast it reads the
 * current call state from TelephonyManager. When the phone is ringing, getContactInfo looks the
 * number up in the local contact database and fills mData, and text rows are built from those
 * results. The flag isOA, the WindowManager and the layout are static, so a later broadcast can
 * remove the overlay that an earlier one added. The overlay is attached only when the lookup
 * returns at least one row.
 */
package com.velvovel.lssypt.receiver;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvovel.base.util.DBManager;
import com.velvovel.lssypt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TelephoneReceiver extends BroadcastReceiver {
	/**
	 * True while an overlay is attached. It is static so the value survives across broadcasts,
	 * which may each get a new receiver object.
	 */
	private static boolean isOA=false;
	
	private static WindowManager wm;

	private static LinearLayout layout;
	
	DBManager dbm;
	
	/**
	 * Rows from the latest lookup, at most 5, in group order; it is cleared at the start of each
	 * lookup.
	 */
	List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

	@Override
	public void onReceive(Context context, Intent intent) {
		intent.getAction();
		// The number comes from the "incoming_number" extra, while the call state is read from
		// TelephonyManager rather than from the intent.
		String phoneNumber = intent.getStringExtra("incoming_number");

		TelephonyManager telephony = (TelephonyManager) context
				.getSystemService(Service.TELEPHONY_SERVICE);
		int state = telephony.getCallState();

		switch (state) {
		case TelephonyManager.CALL_STATE_RINGING: {
			if (isOA) {
				// The overlay for this call is already shown.
				break;
			}

			// Kept statically so the OFFHOOK or IDLE broadcast can remove the view through the
			// same WindowManager that added it.
			wm = (WindowManager) context.getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);
			getContactInfo(phoneNumber);
			layout = new LinearLayout(context);
			WindowManager.LayoutParams lparams = new WindowManager.LayoutParams();
			// A system overlay window is drawn above other apps, including the incoming-call
			// screen.
			lparams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
			lparams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE // 该Window不会获取焦点，窗口外的触屏事件传给后面的窗口
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			lparams.format = 1;
			lparams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			lparams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			lparams.gravity = Gravity.TOP;
			// alpha applies to the whole window, so the green background and the text are both
			// drawn at half opacity.
			lparams.alpha = 0.5f;
			// 设置悬浮窗口背景颜色为绿色
			layout.setBackgroundColor(context.getApplicationContext()
					.getResources().getColor(R.color.green));
			// 设置悬浮窗口内边距
			layout.setPadding(0, 8, 0, 8);
			layout.setOrientation(LinearLayout.VERTICAL);

			// With no matching contact nothing is attached and isOA stays false, so the later
			// state change has nothing to remove.
			if (mData.size() > 0) {
				isOA=true;
				// The layout is chosen by the length of the number. A number of 11 characters is
				// treated as a mobile: one line shows the first row's group with its vMobile in
				// brackets, and a larger line shows that contact's name.
				if (phoneNumber.length() == 11) {
					Map<String, Object> obj = mData.get(0);
					// The bracketed number is added only when vMobile is present and non-empty; a
					// contact in no group shows no group name.
					String firstLine = obj.get("groupName")
							+ ((obj.get("vMobile") != null && !obj.get(
									"vMobile").equals("")) ? ("("
									+ (String) obj.get("vMobile") + ")") : "");

					String secondLine = (String) obj.get("name");

					TextView tv = new TextView(context);
					LayoutParams tv_lparams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					tv.setLayoutParams(tv_lparams);
					tv.setGravity(Gravity.CENTER_HORIZONTAL
							| Gravity.CENTER_VERTICAL);
					tv.setText(firstLine);
					tv.setTextSize(16);
					tv.setTextColor(context.getApplicationContext()
							.getResources().getColor(R.color.white));
					layout.addView(tv);

					TextView tv2 = new TextView(context);
					LayoutParams tv_lparams2 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					tv2.setLayoutParams(tv_lparams2);
					tv2.setGravity(Gravity.CENTER_HORIZONTAL
							| Gravity.CENTER_VERTICAL);
					tv2.setText(secondLine);
					tv2.setTextSize(18);
					tv2.setTextColor(context.getApplicationContext()
							.getResources().getColor(R.color.white));
					layout.addView(tv2);

					Log.i("phone", phoneNumber);
				} else if (phoneNumber.length() == 8) {
					Map<String, Object> obj = mData.get(0);
					String firstLine = obj.get("groupName")
							+ ((obj.get("vOfficeTel") != null && !obj.get(
									"vOfficeTel").equals("")) ? ("("
									+ (String) obj.get("vOfficeTel") + ")")
									: "");

					TextView tv = new TextView(context);
					LayoutParams tv_lparams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					tv.setLayoutParams(tv_lparams);
					tv.setGravity(Gravity.CENTER_HORIZONTAL
							| Gravity.CENTER_VERTICAL);
					tv.setText(firstLine);
					tv.setTextSize(16);
					tv.setTextColor(context.getApplicationContext()
							.getResources().getColor(R.color.white));
					layout.addView(tv);

					for (int i = 0; i < mData.size(); i++) {
						Map<String, Object> obji = mData.get(i);
						String name = (String) obji.get("name");

						TextView tvi = new TextView(context);
						LayoutParams tvi_lparams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						tvi.setLayoutParams(tvi_lparams);
						tvi.setGravity(Gravity.CENTER_HORIZONTAL
								| Gravity.CENTER_VERTICAL);
						tvi.setText(name);
						tvi.setTextSize(16);
						tvi.setTextColor(context.getApplicationContext()
								.getResources().getColor(R.color.white));
						layout.addView(tvi);
					}
				} else {
					// Any other length is compared with the first row's vMobile. An exact match
					// uses the mobile layout; otherwise the office layout lists all names.
					Map<String, Object> obj = mData.get(0);
					String vMobile = (String) obj.get("vMobile");
					// If the first row has no vMobile, equals() returns false and the office
					// layout is used.
					if (phoneNumber.equals(vMobile)) {
						Map<String, Object> objt = mData.get(0);

						String firstLine = objt.get("groupName")
								+ ((objt.get("vMobile") != null && !obj.get(
										"vMobile").equals("")) ? ("("
										+ (String) objt.get("vMobile") + ")")
										: "");
						String secondLine = (String) objt.get("name");
						TextView tv = new TextView(context);
						LayoutParams tv_lparams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						tv.setLayoutParams(tv_lparams);
						tv.setGravity(Gravity.CENTER_HORIZONTAL
								| Gravity.CENTER_VERTICAL);
						tv.setText(firstLine);
						tv.setTextSize(16);
						tv.setTextColor(context.getApplicationContext()
								.getResources().getColor(R.color.white));
						layout.addView(tv);

						TextView tv2 = new TextView(context);
						LayoutParams tv_lparams2 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						tv2.setLayoutParams(tv_lparams2);
						tv2.setGravity(Gravity.CENTER_HORIZONTAL
								| Gravity.CENTER_VERTICAL);
						tv2.setText(secondLine);
						tv2.setTextSize(18);
						tv2.setTextColor(context.getApplicationContext()
								.getResources().getColor(R.color.white));
						layout.addView(tv2);
					} else {
						Map<String, Object> objt = mData.get(0);
						String firstLine = objt.get("groupName")
								+ ((objt.get("vOfficeTel") != null && !obj.get(
										"vOfficeTel").equals("")) ? ("("
										+ (String) objt.get("vOfficeTel") + ")")
										: "");

						TextView tv = new TextView(context);
						LayoutParams tv_lparams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						tv.setLayoutParams(tv_lparams);
						tv.setGravity(Gravity.CENTER_HORIZONTAL
								| Gravity.CENTER_VERTICAL);
						tv.setText(firstLine);
						tv.setTextSize(16);
						tv.setTextColor(context.getApplicationContext()
								.getResources().getColor(R.color.white));
						layout.addView(tv);

						for (int i = 0; i < mData.size(); i++) {
							Map<String, Object> obji = mData.get(i);
							String name = (String) obji.get("name");

							TextView tvi = new TextView(context);
							LayoutParams tvi_lparams = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							tvi.setLayoutParams(tvi_lparams);
							tvi.setGravity(Gravity.CENTER_HORIZONTAL
									| Gravity.CENTER_VERTICAL);
							tvi.setText(name);
							tvi.setTextSize(16);
							tvi.setTextColor(context.getApplicationContext()
									.getResources().getColor(R.color.white));
							layout.addView(tvi);
						}
					}
				}
				// The same layout is detached later by the OFFHOOK or IDLE case, which reads it
				// from the static field.
				wm.addView(layout, lparams);
			}

			break;
		}
		case TelephonyManager.CALL_STATE_OFFHOOK:{
			// Answering the call removes the overlay. The isOA check avoids removing a view that
			// was never added, for example when the number matched no contact.
			if(isOA){
			// remove any previous view if exists
				layout.removeAllViews();
				wm.removeView(layout);
				// Clearing layout and isOA lets the next ringing broadcast build a fresh overlay.
				layout = null;
				isOA=false;
			}
			break;
		}
		// IDLE covers a call that ends or is rejected without being answered, so the overlay is
		// also removed in that case.
		case TelephonyManager.CALL_STATE_IDLE: {
			Log.i("Jcxy", "拨号监听");
			if(isOA){
			// remove any previous view if exists
				layout.removeAllViews();
				wm.removeView(layout);
				layout = null;
				isOA=false;
			}
			break;
		}
		default:
			break;

		}
	}

	/**
	 * Fills mData with up to 5 contacts whose Mobile, vMobile, officeTel or vOfficeTel equals the
	 * number. The left joins keep contacts that belong to no group, with null group columns.
	 * Results are ordered by the membership's OrderFlag. A contact that belongs to several groups
	 * can appear once per group, and each appearance adds its own name row in the office layout.
	 */
	private void getContactInfo(String incomingNumber) {
		mData.clear();
		
		/************** 按号码查找联系人 **********/
		String sql =  "select c.Mobile,c.vMobile,c.officeTel,c.UserCode,c.vOfficeTel,c.RealName,c.Post,c.FGZW,p.GroupCode,p.GroupName,p.ParentId from PContactCard c left join PGroupMember g on g.UserCode=c.UserCode left join PGroup p on p.GroupCode=g.GroupCode";
		sql += " where (c.Mobile = ? or c.vMobile = ?  or c.officeTel = ? or c.vOfficeTel = ?)";
		// The limit of 5 also caps the number of name rows the office layout can show.
		sql += " order by g.OrderFlag limit 5 offset 0";
		Cursor c;
		try {
			dbm = DBManager.getInstance();
			dbm.openDatabase();
			// The same number is bound to all four placeholders, so a match on any one of the four
			// phone columns returns the row.
			c = dbm.queryTheCursor(sql,new String[]{incomingNumber,incomingNumber,incomingNumber,incomingNumber});
			while (c.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("name", c.getString(c.getColumnIndex("realName")));
				map.put("post", c.getString(c.getColumnIndex("post")));
				map.put("groupCode", c.getString(c.getColumnIndex("groupCode")));
				// A contact in no group has no group name; it is kept as "" so that the overlay shows
				// none rather than the text "null".
				String groupName = c.getString(c.getColumnIndex("groupName"));
				map.put("groupName", groupName != null ? groupName : "");
				map.put("Mobile", c.getString(c.getColumnIndex("mobile")));
				map.put("vMobile", c.getString(c.getColumnIndex("vMobile")));
				map.put("officeTel", c.getString(c.getColumnIndex("officeTel")));
				map.put("vOfficeTel",
						c.getString(c.getColumnIndex("vOfficeTel")));
				mData.add(map);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// closeDB runs whether or not the query succeeded.
			dbm.closeDB();
		}
	}

}
