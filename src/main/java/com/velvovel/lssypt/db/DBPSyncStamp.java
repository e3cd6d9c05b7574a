/*
 * Reads and writes the PSyncStamp table, which keeps one lastSyncTime value per syncName, through
 * the DBManager each method is given. None of the methods opens or closes the database, and the
 * class holds no state of its own.
 */
package com.velvovel.lssypt.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.velvovel.base.util.DBManager;
import com.velvovel.lssypt.bean.PSyncStamp;

/**
 * PSyncStamp Table DB Access.
 */
public class DBPSyncStamp {
	/**
	 * get lastSyncTime by AppName...
	 */
	public String getLastSyncTimeByAppName(String appName, DBManager dbm) {
		String strReturn = null;
		String sql = "select lastSyncTime from PSyncStamp where syncName=?";
		Cursor cursor = dbm.queryTheCursor(sql, new String[] { appName });
		// With no matching row the method returns null; with several rows, only the first row's
		// value is returned.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			strReturn = cursor.getString(0);
		}
		cursor.close();
		return strReturn;
	}

	/**
	 * insert PSyncStamp item...
	 */
	public void insert(PSyncStamp item, DBManager dbm) {
		// This is a positional insert with no column list, so the table must have exactly these
		// two columns, syncName then lastSyncTime. Nothing here checks whether that syncName
		// already exists.
		dbm.getDatabase().execSQL(
				"insert into PSyncStamp values(?,?)",
				new Object[] { item.getSyncName(), item.getLastSyncTime() });
	}

	/**
	 * update PSyncStamp item...
	 */
	public void update(PSyncStamp item, DBManager dbm) {
		ContentValues cv = new ContentValues();
		cv.put("lastSyncTime", item.getLastSyncTime());
		// Only lastSyncTime is changed, on rows whose syncName matches. If no row matches, nothing
		// is written, so the first stamp for a name has to go through insert.
		dbm.getDatabase().update("PSyncStamp", cv, "syncName = ?",
				new String[] { item.getSyncName() });
	}

	/**
	 * delete PSyncStamp item from table...
	 */
	public void delete(String syncName, DBManager dbm) {
		dbm.getDatabase().delete("PSyncStamp", "syncName = ?",
				new String[] { syncName });
	}

	/**
	 * delete table...
	 */
	public void delete(DBManager dbm) {
		// Removes every row but keeps the table itself.
		dbm.getDatabase().execSQL("delete from PSyncStamp");
	}
}
