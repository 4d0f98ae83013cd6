package com.melsadex.join.homed.mobile.parent;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite helper for the "period" table: the login periods of a member that are switched off.
 * Periods that are on live only on the server (set_global_right); PeriodListActivity keeps the
 * ones switched off here, one row per period: user_id, start_time and end_time (minutes from
 * midnight) and weekday (the days string).
 */
public class PeriodDB extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "period.db";

	public PeriodDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE period (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "user_id TEXT NOT NULL, "
				+ "start_time INTEGER, "
				+ "end_time INTEGER, "
				+ "weekday TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
