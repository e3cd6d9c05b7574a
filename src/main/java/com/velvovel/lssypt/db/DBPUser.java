package com.velvovel.lssypt.db;

import android.database.Cursor;

import com.velvovel.base.util.DBManager;
import com.velvovel.lssypt.bean.PUser;

/**
 * PContactCard / PGroup DB Access.
 */
public class DBPUser {

	public PUser getUserByUserID(String userid, DBManager dbm) {
		// Left joins keep the contact even without a group; groupCode and groupName then read as
		// null. A user in several groups yields several rows, and only the first is used.
		String sql = "select c.RealName,g.GroupCode,p.GroupName,c.Mobile,c.vMobile,c.officeTel from PContactCard c left join PGroupMember g on g.UserCode=c.UserCode left join PGroup p on p.GroupCode=g.GroupCode where c.UserCode=?";
		Cursor cursor = dbm.queryTheCursor(sql, new String[] { userid });
		// Unlike getRongUserByUserID there is no count check: with no matching contact the reads
		// throw, which callers catch to keep the values they have; the cursor is closed either way.
		PUser item = new PUser();
		try {
		cursor.moveToFirst();
		// Column lookups use lower-case names while the SQL selects RealName, GroupCode and so on;
		// this relies on SQLite matching column names without regard to case.
		item.setGroupCode(cursor.getString(cursor.getColumnIndex("groupCode")));
		item.setGroupName(cursor.getString(cursor.getColumnIndex("groupName")));
		item.setRealName(cursor.getString(cursor.getColumnIndex("realName")));
		item.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
		item.setVMobile(cursor.getString(cursor.getColumnIndex("vMobile")));
		item.setOfficeTel(cursor.getString(cursor.getColumnIndex("officeTel")));
		} finally {
		cursor.close();
		}
		return item;
	}

	public PUser getRongGroupByGroupID(String groupid, DBManager dbm) {
		String sql = "select GroupCode,GroupName from PGroup where GroupCode=?";
		Cursor cursor = dbm.queryTheCursor(sql, new String[] { groupid });
		// Expects the group to exist; there is no count check before reading, and the cursor is
		// closed when the reads throw.
		PUser item = new PUser();
		try {
		cursor.moveToFirst();
		item.setGroupCode(cursor.getString(cursor.getColumnIndex("groupCode")));
		item.setGroupName(cursor.getString(cursor.getColumnIndex("groupName")));
		} finally {
		cursor.close();
		}
		return item;
	}

	public PUser getRongUserByUserID(String userId, DBManager dbm) {
		PUser item = new PUser();
		item.setUserCode(userId);
		// IDs beginning with "XT" get a fixed display name and never touch the database, so dbm is
		// not used for them.
		if (userId.indexOf("XT") == 0) {
			item.setRealName("系统消息");
		} else {
			String sql = "select UserCode,RealName from PContactCard where UserCode=?";
			Cursor cursor = dbm.queryTheCursor(sql, new String[] { userId });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				item.setRealName(cursor.getString(cursor
						.getColumnIndex("realName")));
			} else {
				// An unknown contact gets an empty name rather than null, so callers can show it
				// directly.
				item.setRealName("");
			}
			cursor.close();
		}
		return item;
	}
}
