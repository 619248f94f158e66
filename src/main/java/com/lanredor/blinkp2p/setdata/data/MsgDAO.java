/*
 * Keeps a SQLite database with one table of transfer records: time, sender, action, receiver and
 * path, all stored as text. The table is created on the first open, and onUpgrade leaves the
 * schema as it is.
 */
package com.lanredor.blinkp2p.setdata.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 传输记录
 */
public class MsgDAO extends SQLiteOpenHelper {

	public MsgDAO(Context context) {
		super(context, "msg.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE msg (id INTEGER PRIMARY KEY AUTOINCREMENT, time TEXT, sender TEXT, action TEXT, receiver TEXT, path TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Values are bound as parameters instead of joined into the SQL text. from and to go into the
	 * sender and receiver columns.
	 */
	public void insertdb(String time, String from, String action, String to, String path) {
		getWritableDatabase().execSQL(
				"INSERT INTO msg (time, sender, action, receiver, path) VALUES (?, ?, ?, ?, ?)",
				new Object[] { time, from, action, to, path });
	}
}
