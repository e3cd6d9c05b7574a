/*
 * Shares one SQLite database through a lazily created singleton that counts opens. Each
 * openDatabase call must be paired with a closeDB call. The file is opened on the first open and
 * closed when the count returns to zero. Queries run against whichever handle is currently open.
 */
package com.velvovel.base.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.util.concurrent.atomic.AtomicInteger;

public class DBManager {
	/**
	 * Environment.getDataDirectory() is usually /data, which gives /data/data/com.velvovel.lssypt.
	 */
	public static final String DB_PATH = "/data"
			+ Environment.getDataDirectory().getAbsolutePath()
			+ "/com.velvovel.lssypt";
	public static final String DB_NAME = "jcxy.db";
	private SQLiteDatabase db;

	private static DBManager instance;

	private AtomicInteger dbOpenCount = new AtomicInteger();

	public static synchronized DBManager getInstance() {
		if (instance == null) {
			synchronized (DBManager.class) {
				if (instance == null) {
					instance = new DBManager();
				}
			}
		}
		return instance;
	}

	public SQLiteDatabase getDatabase() {
		return db;
	}

	public synchronized SQLiteDatabase openDatabase() {
		// Only the call that takes the count from 0 to 1 opens the file. Later callers get the
		// same handle.
		if (this.dbOpenCount.incrementAndGet() == 1) {
			String databaseFilename = DB_PATH + "/" + DB_NAME;
			db = SQLiteDatabase.openOrCreateDatabase(databaseFilename, null);
		}
		return db;
	}

	public synchronized void closeDB() {
		if (this.dbOpenCount.decrementAndGet() == 0) {
			db.close();
			db = null;
		}
	}

	/**
	 * Needs an open database. After the last closeDB, db is null and this call throws.
	 */
	public Cursor queryTheCursor(String sql, String[] selectionArgs) {
		return db.rawQuery(sql, selectionArgs);
	}

	public Cursor queryTheCursor(String sql, String[] args, int pageIndex,
			int pagesize) {
		// Appends limit and offset, with pageIndex counted from zero. For example, pageIndex 2
		// with pagesize 10 gives limit 10 offset 20, which is rows 21 to 30.
		String temp = sql + " limit " + pagesize + " offset "
				+ (pageIndex * pagesize);
		return queryTheCursor(temp, args);
	}
}
