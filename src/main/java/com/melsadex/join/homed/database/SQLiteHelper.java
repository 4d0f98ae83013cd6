/*
 * Creates the seven tables of the offline database on first open. When the version passed to the
 * constructor is above the stored one, it drops them all and creates them again empty. Column
 * names come from MetaData; the file name and version come from the caller.
 */
package com.melsadex.join.homed.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the tables of db_offline.db that dbHelper uses.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

	/**
	 * Every table made in onCreate must be listed here, since onUpgrade drops only these names; a
	 * table left out would keep its old columns after an upgrade.
	 */
	private static final String[] TABLES = { "taobao_search", "table_search", "table_search_product",
			"table_user", "table_image", "table_update", "table_dataview" };

	public SQLiteHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets onUpgrade call this after its drops, and leaves any table already
		// present untouched.
		db.execSQL("CREATE TABLE IF NOT EXISTS taobao_search (" + MetaData.SearchMataData.NAME + " TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS table_search (" + MetaData.SearchMataData.NAME + " TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS table_search_product (" + MetaData.SearchMataData.NAME + " TEXT)");
		// User ids and home ids are TEXT, so they are stored and compared as strings; only the
		// login type, login state and password length are INTEGER.
		db.execSQL("CREATE TABLE IF NOT EXISTS table_user ("
				+ MetaData.UserMataData.USERID + " TEXT, "
				+ MetaData.UserMataData.USERNAME + " TEXT, "
				+ MetaData.UserMataData.PASSWORD + " TEXT, "
				+ MetaData.UserMataData.HOMEID + " TEXT, "
				+ MetaData.UserMataData.ICONURL + " TEXT, "
				+ MetaData.UserMataData.LASTLOGIN + " TEXT, "
				+ MetaData.UserMataData.LOGINTYPE + " INTEGER, "
				+ MetaData.UserMataData.LOGINSTATE + " INTEGER, "
				+ MetaData.UserMataData.LENGTH + " INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS table_image ("
				+ MetaData.UserMataData.IMAGEID + " TEXT, "
				+ MetaData.UserMataData.IMAGEPATH + " TEXT, "
				+ MetaData.UserMataData.THUMBNAILPATH + " TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS table_update ("
				+ MetaData.UpdateMataData.NAME + " TEXT, "
				+ MetaData.UpdateMataData.USERID + " TEXT, "
				+ MetaData.UpdateMataData.ID + " TEXT, "
				+ MetaData.UpdateMataData.TIME + " TEXT, "
				+ MetaData.UpdateMataData.SHOWDOT + " INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS table_dataview ("
				+ MetaData.DataViewMataData.NAME + " TEXT, "
				+ MetaData.DataViewMataData.USERID + " TEXT, "
				+ MetaData.DataViewMataData.ID + " TEXT, "
				+ MetaData.DataViewMataData.TIME + " TEXT)");
	}

	/**
	 * The rows are local copies (search words, remembered accounts, picked pictures, update
	 * marks), so an older file is dropped and made again with the columns of this version.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (String table : TABLES) {
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		// Runs only after every drop, so the new tables start empty and all old rows are lost.
		onCreate(db);
	}
}
