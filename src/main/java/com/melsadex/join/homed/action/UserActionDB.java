/*
 * Opens the app-private SQLite file useraction.db and, on its first open, creates one table whose
 * rows each hold a single non-null text record.
 */
package com.melsadex.join.homed.action;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite helper for the "records" table where UserActionCollecter keeps user action strings
 * until UserActionPoster has sent them.
 */
public class UserActionDB extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "useraction.db";
	private static final String TABLE_NAME = "records";
	private static final String CONTENT = "content";

	public UserActionDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The AUTOINCREMENT id rises with each insert and is not reused, so it orders the rows by
		// when they were added.
		db.execSQL("CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ CONTENT + " TEXT NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
