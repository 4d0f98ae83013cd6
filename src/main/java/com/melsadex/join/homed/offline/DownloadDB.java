/*
 * Stores one row per download in a SQLite table keyed by a unique content id, with the URL column
 * indexed. On creation it builds the table and the index. On any version change it rebuilds the
 * table in four steps that must run in this order: rename the old table, create the new schema,
 * copy the rows across, then drop the renamed copy.
 */
package com.melsadex.join.homed.offline;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DownloadDB extends SQLiteOpenHelper{
	
	/**
	 * Raising this number makes the open helper call onUpgrade the next time an older database is
	 * opened.
	 */
	private static final int DATABASE_VERSION = 2;  
	private static final String _ID="id";
    private static final String DATABASE_NAME = "download.db";  
    public static final String TABLE_NAME = "records";
    public static final String CONTENT_ID="content_id";
    public static final String TYPE="type";
    public static final String URL="url";
    public static final String STATUS="status";
    public static final String FILE="file";
    public static final String FILE_SIZE="file_size";
    public static final String CONTENT_JSON="content_json";
    public static final String PLAY_TIME="play_time";
    public static final String FILE_PATH="fiile_path";
    

	public DownloadDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE " + TABLE_NAME + " (" + _ID+ " INTEGER PRIMARY KEY AUTOINCREMENT, " 
		                +CONTENT_ID+ " TEXT NOT NULL unique, "
	                    +TYPE  + " INTEGER, " 
	                    +URL + " TEXT NOT NULL, " 
	                    +STATUS+" INTEGER, "
                        +FILE + " TEXT NOT NULL, " 
			            +FILE_SIZE+" INTEGER, "
	                    +CONTENT_JSON + " TEXT, " 
			            +PLAY_TIME + " INTEGER, "
	                    +FILE_PATH + " TEXT" +
	                    			");";
		db.execSQL(sql);
		Log.d("abcdef", "create new table success");
		// The index name is fixed, so reName must drop it before onCreate runs again during an
		// upgrade; otherwise this statement would hit the name that already exists.
		db.execSQL("CREATE INDEX " + "url_index ON " + TABLE_NAME + String.format("(%s)", URL));
		Log.d("abcdef", "create new index success");
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		reName(db);
		onCreate(db);
		copyData(db);
		dropOldTable(db);
	}

	public void reName(SQLiteDatabase db) {
		// The index is dropped before the rename so the new table can take the same index name.
		db.execSQL("DROP INDEX url_index");
		Log.d("abcdef", "drop old index success");		
		//重命名表
		String sql = "ALTER TABLE " + TABLE_NAME + " RENAME TO " + " temp_" + TABLE_NAME;
		db.execSQL(sql);
		Log.d("abcdef", "rename success");
	}

	public void copyData(SQLiteDatabase db) {
		// Only these eight columns are carried over, so play_time and the file path column start
		// empty in copied rows; ids are copied as they were.
		String sql = "INSERT INTO " + TABLE_NAME
				+ "(id, content_id, url, type, status, file_size, file, content_json) SELECT id, content_id, url, type, status, file_size, file, content_json FROM temp_"
				+ TABLE_NAME;
		db.execSQL(sql);
		Log.d("abcdef", "copydata success");
	}

	public void dropOldTable(SQLiteDatabase db) {
		String sql = "DROP TABLE temp_" + TABLE_NAME;
		db.execSQL(sql);
		Log.d("abcdef", "dropOldData success");
	}

}
