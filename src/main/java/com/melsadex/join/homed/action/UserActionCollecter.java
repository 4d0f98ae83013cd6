/*
 * Stores action strings as rows of the SQLite table "records" through one writable database opened
 * when the object is built. getInstance lazily creates a shared instance, and closeDB closes its
 * database and drops it so the next getInstance opens a fresh one. addAction inserts a row and
 * reports the table's new size, getActions reads back stored content values, and clear deletes
 * every row.
 */
package com.melsadex.join.homed.action;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class UserActionCollecter {
	private UserActionDB sqliteHelper;
	private SQLiteDatabase database;
	private Context ctx;
	
	private static UserActionCollecter mUserActionCollection=null;
	public UserActionCollecter(Context c) {
		sqliteHelper = new UserActionDB(c);
		database = sqliteHelper.getWritableDatabase();
		ctx = c;
	}
	public static UserActionCollecter getInstance(Context c){
		if(mUserActionCollection==null){
			mUserActionCollection = new UserActionCollecter(c);
		}
		return mUserActionCollection;
	}
	public void closeDB(){
		if(database!=null)
			database.close();
		// Dropping the shared instance after closing stops later getInstance calls from handing
		// out an object whose database is closed.
		mUserActionCollection = null;
	}

	public boolean clear() {
		String sql = "DELETE FROM records";
		try {
			database.execSQL(sql);
			return true;
		} catch (SQLException e) {
			return false;
		}
	}

	public int addAction(String str) {
		// Stays -1 only when the insert returns -1 or the cursor is null.
		int count = -1;
		ContentValues cv = new ContentValues();
		cv.put("content", str);
		long row = database.insertOrThrow("records",
				null, cv);
		if (row != -1) {
			// Counts every row after the insert, so 5 stored rows plus this one returns 6.
			String sql = "select * from records";
			Cursor c = database.rawQuery(sql, null);
			if (c != null) {
				count = c.getCount();
				c.close();
			}
		}
		return count;
	}

	public List<String> getActions(int num) {
		List<String> list = new ArrayList<String>();
		// With no ORDER BY, which rows the limit keeps is unspecified; a negative num means no
		// limit in SQLite.
		String sql = "select * from records"
				+ " limit " + num;
		Cursor c = database.rawQuery(sql, null);
		while (c != null && c.moveToNext()) {
			list.add(c.getString(c.getColumnIndexOrThrow("content")));
		}
		if (c != null) {
			c.close();
		}
		return list;
	}
}
