/*
 * Wraps one SQLite database, opened through SQLiteHelper with the file name "db_offline.db" and
 * version 10, in a process-wide instance that callers reach through getInstance. Each group of
 * methods serves one table. Three search-history tables are keyed by name, the user table by user
 * id, the image table by path, the update table by type and user id, and the view-history table by
 * type, user id and id. Writes query the key first and then insert or update, so each key keeps
 * one row; reads copy cursor columns into plain item objects and close the cursor before
 * returning. After closeDB, the next getInstance call builds a new helper and connection.
 */
package com.melsadex.join.homed.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.melsadex.join.homed.photo.ImageItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public final class dbHelper {
	/**
	 * Shared instance; it stays null until the first getInstance call, and closeDB sets it back to
	 * null.
	 */
	private static dbHelper dbhelper =null;
	/**
	 * getInstance stores the application context here, but the constructor overwrites it with
	 * whatever context it is given, so a direct constructor call can leave a short-lived context
	 * in this static field.
	 */
	private static Context ctx =null;
	/**
	 * The single writable connection that every query and write in this class uses; the
	 * constructor opens it and closeDB closes it.
	 */
	private SQLiteDatabase database;
	private SQLiteHelper sqliteHelper;
	SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Builds the helper and opens a writable connection straight away, so any schema creation or
	 * upgrade the helper performs happens here, on the calling thread.
	 */
	public  dbHelper(Context ctx) {
		sqliteHelper =new SQLiteHelper(ctx,"db_offline.db", null, 10);
		database = sqliteHelper.getWritableDatabase();
		dbHelper.ctx = ctx;
	}

	/**
	 * Creates the instance on the first call from the application context; later calls ignore
	 * their argument and return the same object until closeDB clears it.
	 */
	public static  dbHelper getInstance(Context context) {
		
		if(dbhelper ==null)
		{
			ctx =context.getApplicationContext();
			dbhelper = new dbHelper(ctx);
		}
		return dbhelper;
		
	}
	
	/**
	 * Closes the connection and drops the shared instance; a reference fetched before this call
	 * still holds the closed connection and must not be used again, while getInstance will open a
	 * fresh one.
	 */
	public void closeDB() {
		if (database != null) {
			database.close();
		}
		if(dbhelper !=null)
		{
			dbhelper =null;
		}
	}
	
	
	/**
	 *   清空指定的表
	 *   table_name: 表名
	 *   @return  ture 成功清理标志
	 */
	public Boolean clear(String table_name)
	{
		// The table name is concatenated into the statement because SQLite placeholders cannot
		// stand for identifiers, so callers must pass an existing table name.
		String sql = "DELETE FROM " + table_name;
		try {
			database.execSQL(sql);
		} catch (SQLException e) {
			return false;
		}
		return true;
	}
	
		
	/*=========================   淘宝搜索历史表操作  ======================*/
	public void insertTaobaoSerach(SearchData item) {
		// Deleting any row with this name first means the lookup below normally finds nothing, so
		// the term is stored again as a new row rather than being updated in place.
		deleteTaobaoSearchData(item);
		String sql = "select * from " + "taobao_search" + " where "
				+ MetaData.SearchMataData.NAME + " = ?";
		Cursor c = database.rawQuery(sql, new String[] { String.valueOf(item.getName()) });
		ContentValues contentValues = getContentValues(item);
		// With no matching row a new row is inserted; otherwise every row carrying this name is
		// overwritten with the same single-column values.
		if (c.getCount() == 0) {
			database.insert("taobao_search", null, contentValues);
		} else {
			database.update("taobao_search", contentValues,
					MetaData.SearchMataData.NAME + "=?",
					new String[] { item.getName() });
		}
		if (c != null) {
			c.close();
		}
	}
	
	/**
	 * 删除一条历史记录
	 */
	public void deleteTaobaoSearchData(SearchData item) {
		// The select runs only to learn whether the name exists; when it does not, the method
		// returns without issuing a delete.
		String sql = "select * from " + "taobao_search" + " where "
				+ MetaData.SearchMataData.NAME + " = ?";
		Cursor c = database.rawQuery(sql, new String[] { String.valueOf(item.getName()) });
		if (c.getCount() == 0) {
			// The cursor must be closed on this early return too, because the close at the end is
			// skipped.
			c.close();
			return;
		}

		String where = MetaData.SearchMataData.NAME + "=?";
		// Removes every row with this name, not just one, so duplicate names disappear together.
		database.delete("taobao_search", where, new String[] { String.valueOf(item.getName()) });
		if (c != null) {
			c.close();
		}
	}
	
	/**
	 * 获取搜索记录条数
	 * 
	 * @return 搜索记录条数
	 */
	public long getTaobaoSearchDataCount() {
		// Remains 0 if the cursor comes back empty or null.
		long count = 0;
		// count(*) always yields exactly one row, so moveToFirst succeeds and column 0 holds the
		// total, for example 0 for an empty table.
		String sql = "select count(*) from " + "taobao_search";
		Cursor c = database.rawQuery(sql, null);
		if (c != null && c.moveToFirst()) {
			count = c.getLong(0);
		}
		if (c != null) {
			c.close();
		}
		return count;
	}
	
	public List<SearchData> getTaobaoSearchData(int limit,int offset) {
		// limit and offset are joined as ints, so they cannot carry SQL text; with limit 10 and
		// offset 20, the query skips 20 rows and returns at most 10.
		String sql = "select * from " + "taobao_search" + " desc limit "+limit+" offset "+offset;
		Cursor c = database.rawQuery(sql, null);
		List<SearchData> list = new ArrayList<SearchData>();
		// moveToNext starts before the first row, so each pass reads the next row and an empty
		// result leaves the list empty rather than null.
		while (c != null && c.moveToNext()) {
			SearchData item = new SearchData();
			// Only the name column is copied into each SearchData; getColumnIndexOrThrow throws if
			// the table has no such column.
			item.setName(c.getString(c
					.getColumnIndexOrThrow(MetaData.SearchMataData.NAME)));
		
			list.add(item);
		}

		if (c != null) {
			c.close();
		}
		return list;
	}
	
	/**
	 * 清理历史记录，清空历史记录
	 * 
	 * @return ture 成功清理标志
	 */
	public Boolean clearTaobaoSerachData() {
		// Empties only the taobao search table; the result follows the same false-on-SQLException
		// rule as clear(String).
		String sql = "DELETE FROM " + "taobao_search";
		try {
			database.execSQL(sql);
		} catch (SQLException e) {
			
			return false;
		}
		return true;
	}
	
	
	/*=========================   搜索历史表操作  ======================*/
	/**
	 * 清理历史记录，清空历史记录
	 * 
	 * @return ture 成功清理标志
	 */
	public Boolean clearSerachData() {
		// Empties only the general search table, returning false only when execSQL throws an
		// SQLException.
		String sql = "DELETE FROM " + "table_search";
		try {
			database.execSQL(sql);
		} catch (SQLException e) {
			
			return false;
		}
		return true;
	}
	
	/**
	 * 删除一条历史记录
	 */
	
	public void deleteSearchData(SearchData item) {
		// Same exists-then-delete shape as the taobao delete, but against the general search
		// table.
		String sql = "select * from " + "table_search" + " where "
				+ MetaData.SearchMataData.NAME + " = ?";
		Cursor c = database.rawQuery(sql, new String[] { String.valueOf(item.getName()) });
		if (c.getCount() == 0) {
			c.close();
			return;
		}

		String where = MetaData.SearchMataData.NAME + "=?";
		database.delete("table_search", where, new String[] { String.valueOf(item.getName()) });
		if (c != null) {
			c.close();
		}
	}
	
	/**
	 *  插入一条历史记录
	 *  
	 * @param item
	 */
	public void insertSerachData(SearchData item) {
		deleteSearchData(item); //如果存在则先删除然后插入
		// Because of the delete just above, this count is normally zero and the insert branch
		// runs.
		String sql = "select * from " + "table_search" + " where "
				+ MetaData.SearchMataData.NAME + " = ?";
		Cursor c = database.rawQuery(sql, new String[] { String.valueOf(item.getName()) });
		ContentValues contentValues = getContentValues(item);
		if (c.getCount() == 0) {
			database.insert("table_search", null, contentValues);
		} else {
			database.update("table_search", contentValues,
					MetaData.SearchMataData.NAME + "=?",
					new String[] { item.getName() });
		}
		if (c != null) {
			c.close();
		}
	}
	
	public List<SearchData> getAllSearchData(int limit,int offset) {
		// Pages the general search table the same way as the taobao reader, with limit and offset
		// given as plain ints.
		String sql = "select * from " + "table_search" + " desc limit "+limit+" offset "+offset;
		Cursor c = database.rawQuery(sql, null);
		List<SearchData> list = new ArrayList<SearchData>();
		while (c != null && c.moveToNext()) {
			SearchData item = new SearchData();
			item.setName(c.getString(c
					.getColumnIndexOrThrow(MetaData.SearchMataData.NAME)));
		
			list.add(item);
		}

		if (c != null) {
			c.close();
		}
		return list;
	}
	
	/**
	 * 获取搜索记录条数
	 * 
	 * @return 搜索记录条数
	 */
	public long getSearchDataCount() {
		long count = 0;
		// One count row is always returned, so the result is the table's row total.
		String sql = "select count(*) from " + "table_search";
		Cursor c = database.rawQuery(sql, null);
		if (c != null && c.moveToFirst()) {
			count = c.getLong(0);
		}
		if (c != null) {
			c.close();
		}
		return count;
	}
	
	/**
	 * Maps all nine user fields to their columns; insertUser passes this to both insert and
	 * update, so an update rewrites every column, including the password, from the item.
	 */
	private ContentValues getContentValues(userInfo item) {
		ContentValues values = new ContentValues();
		values.put(MetaData.UserMataData.USERID, item.getUserid());
		values.put(MetaData.UserMataData.USERNAME, item.getUsername());
		values.put(MetaData.UserMataData.PASSWORD, item.getPwd());
		values.put(MetaData.UserMataData.HOMEID, item.getHomeID());
		values.put(MetaData.UserMataData.ICONURL, item.getIconURL());
		values.put(MetaData.UserMataData.LASTLOGIN, item.getLastlogin());
		values.put(MetaData.UserMataData.LOGINTYPE, item.getLogintype());
		values.put(MetaData.UserMataData.LOGINSTATE, item.getState());
		// LENGTH, LOGINTYPE and LOGINSTATE are read back with getInt, so the values written here
		// must be numeric for the readers to restore them.
		values.put(MetaData.UserMataData.LENGTH, item.getLength());
		return values;
	}
	
	/**
	 * Search rows carry a single column, so the insert and update for both search tables write
	 * only NAME.
	 */
	private ContentValues getContentValues(SearchData item) {
		ContentValues values = new ContentValues();
		values.put(MetaData.SearchMataData.NAME, item.getName());
		return values;
	}
	
	/*=========================   产品搜索历史表操作  ======================*/
	/**
	 * 清理历史记录，清空历史记录
	 * 
	 * @return ture 成功清理标志
	 */
	public Boolean clearSerachProductData() {
		// Empties the product search table and reports false only when execSQL throws an
		// SQLException.
		String sql = "DELETE FROM " + "table_search_product";
		try {
			database.execSQL(sql);
		} catch (SQLException e) {
			
			return false;
		}
		return true;
	}
	
	/**
	 * 删除一条历史记录
	 */
	
	public void deleteSerachProductData(SearchProductData item) {
		// Product search rows use the same NAME column constant as the other search tables, so the
		// lookup and delete work the same way.
		String sql = "select * from " + "table_search_product" + " where "
				+ MetaData.SearchMataData.NAME + " = ?";
		Cursor c = database.rawQuery(sql, new String[] { String.valueOf(item.getName()) });
		if (c.getCount() == 0) {
			c.close();
			return;
		}

		String where = MetaData.SearchMataData.NAME + "=?";
		database.delete("table_search_product", where, new String[] { String.valueOf(item.getName()) });
		if (c != null) {
			c.close();
		}
	}
	
	/**
	 *  插入一条历史记录
	 *  
	 * @param item
	 */
	public void insertSerachProductData(SearchProductData item) {
		// Runs the product delete before the lookup, so an existing term ends up stored as a new
		// row.
		deleteSerachProductData(item); //如果存在则先删除然后插入
		String sql = "select * from " + "table_search_product" + " where "
				+ MetaData.SearchMataData.NAME + " = ?";
		Cursor c = database.rawQuery(sql, new String[] { String.valueOf(item.getName()) });
		ContentValues contentValues = getContentValues(item);
		if (c.getCount() == 0) {
			database.insert("table_search_product", null, contentValues);
		} else {
			database.update("table_search_product", contentValues,
					MetaData.SearchMataData.NAME + "=?",
					new String[] { item.getName() });
		}
		if (c != null) {
			c.close();
		}
	}
	
	public List<SearchProductData> getAllSerachProductData(int limit,int offset) {
		// Returns at most limit product names after skipping offset rows, each wrapped in a new
		// SearchProductData.
		String sql = "select * from " + "table_search_product" + " desc limit "+limit+" offset "+offset;
		Cursor c = database.rawQuery(sql, null);
		List<SearchProductData> list = new ArrayList<SearchProductData>();
		while (c != null && c.moveToNext()) {
			SearchProductData item = new SearchProductData();
			item.setName(c.getString(c
					.getColumnIndexOrThrow(MetaData.SearchMataData.NAME)));
		
			list.add(item);
		}

		if (c != null) {
			c.close();
		}
		return list;
	}
	
	/**
	 * 获取搜索记录条数
	 * 
	 * @return 搜索记录条数
	 */
	public long getSerachProductDataCount() {
		long count = 0;
		// count(*) gives exactly one row, so column 0 is the number of product search rows.
		String sql = "select count(*) from " + "table_search_product";
		Cursor c = database.rawQuery(sql, null);
		if (c != null && c.moveToFirst()) {
			count = c.getLong(0);
		}
		if (c != null) {
			c.close();
		}
		return count;
	}
	
	/**
	 * Same one-column mapping as the SearchData overload; overload resolution picks it from the
	 * item's declared type.
	 */
	private ContentValues getContentValues(SearchProductData item) {
		ContentValues values = new ContentValues();
		values.put(MetaData.SearchMataData.NAME, item.getName());
		return values;
	}
	
	
	/*=========================   用户表操作  ======================*/
	
	/**
	 * 插入用户信息
	 * @param item，  插入的用户信息
	 */
	public void insertUser(userInfo item) {
		System.out.println("=======insert========  ");
		// Keyed by user id: an existing row with that id is overwritten field by field, otherwise
		// a new row is added.
		String sql = "select * from " + "table_user" + " where "
				+ MetaData.UserMataData.USERID + " = ?";
		// The lookup binds the id through String.valueOf, while the update below passes
		// getUserid() as given, so both must resolve to the same string for the update to reach
		// the row found.
		Cursor c = database.rawQuery(sql, new String[] { String.valueOf(item.getUserid()) });
		ContentValues contentValues = getContentValues(item);
		if (c.getCount() == 0) {
			database.insert("table_user", null, contentValues);
		} else {
			database.update("table_user", contentValues,
					MetaData.UserMataData.USERID + "=?",
					new String[] { item.getUserid() });
		}
		if (c != null) {
			c.close();
		}
		
	}
	
	/**
	 *  删除一个用户 
	 *  根据用户号码
	 * @param userid
	 * @return 是否删除
	 */
	public Boolean deleteUser(String userid) {
		System.out.println("delete ---"+userid);
		// Checks for the row first so the return value tells whether anything was deleted: false
		// when no row had this id, true after the delete.
		String sql = "select * from " + "table_user" + " where "
				+ MetaData.UserMataData.USERID + " = ?";
		Cursor c = database.rawQuery(sql, new String[] { String.valueOf(userid) });
		if (c.getCount() == 0) {
			c.close();
			return false;
		}

		String where = MetaData.UserMataData.USERID + "=?";
		// Deletes every row with this user id, so duplicates would all be removed in one call.
		database.delete("table_user", where, new String[] { userid });
		if (c != null) {
			c.close();
		}
		return true;
	}
	
	/**
	 * 清理用户表，清空用户信息
	 * 
	 * @return ture 成功清理标志
	 */
	public Boolean clear() {
		// The no-argument clear empties only the user table, unlike the overload that takes a
		// table name.
		String sql = "DELETE FROM " + "table_user";
		try {
			database.execSQL(sql);
		} catch (SQLException e) {
			
			return false;
		}
		return true;
	}
	
	/**
	 * 获取一个用户信息,
	 * 根据用户号码
	 * 
	 * @return  User's information.
	 */
	public userInfo getUser(String userid) {
		// Stays null when no row matches, so callers must handle a null result.
		userInfo item = null;
		String sql = "select * from " + "table_user" + " where "
				+ MetaData.UserMataData.USERID + " = ?";
		Cursor c = database.rawQuery(sql, new String[] { String.valueOf(userid) });
		// Only the first matching row is read; if several rows shared an id, the rest would be
		// ignored.
		if (c != null && c.moveToNext()) {
			item = new userInfo();
			item.setUserid(c.getString(c
					.getColumnIndexOrThrow(MetaData.UserMataData.USERID)));
			item.setUsername(c.getString(c
					.getColumnIndexOrThrow(MetaData.UserMataData.USERNAME)));
			item.setLastlogin(c.getString(c
					.getColumnIndexOrThrow(MetaData.UserMataData.LASTLOGIN)));
			item.setHomeID(c.getString(c
					.getColumnIndexOrThrow(MetaData.UserMataData.HOMEID)));
			item.setIconURL(c.getString(c
					.getColumnIndexOrThrow(MetaData.UserMataData.ICONURL)));
			item.setPwd(c.getString(c
					.getColumnIndexOrThrow(MetaData.UserMataData.PASSWORD)));
			// The last three fields are read as ints and the rest as strings, matching how
			// getContentValues for userInfo stores them.
			item.setLogintype(c.getInt(c
					.getColumnIndexOrThrow(MetaData.UserMataData.LOGINTYPE)));
			item.setState(c.getInt(c
					.getColumnIndexOrThrow(MetaData.UserMataData.LOGINSTATE)));
			item.setLength(c.getInt(c
					.getColumnIndexOrThrow(MetaData.UserMataData.LENGTH)));
			
		}

		if (c != null) {
			c.close();
		}
		return item;
	}
	
	/**
	 * 获取一个用户信息,
	 * 根据用户名
	 * 
	 * @return  User's information.
	 */
	public userInfo getUserByName(String username) {
		// Username is not the key insertUser matches on, so several rows can share a name; this
		// returns the first one the cursor yields.
		userInfo item = null;
		String sql = "select * from " + "table_user" + " where "
				+ MetaData.UserMataData.USERNAME + " = ?";
		Cursor c = database.rawQuery(sql, new String[] { String.valueOf(username) });
		// A missing username leaves the item null, the same as getUser does for a missing id.
		if (c != null && c.moveToNext()) {
			item = new userInfo();
			item.setUserid(c.getString(c
					.getColumnIndexOrThrow(MetaData.UserMataData.USERID)));
			item.setUsername(c.getString(c
					.getColumnIndexOrThrow(MetaData.UserMataData.USERNAME)));
			item.setLastlogin(c.getString(c
					.getColumnIndexOrThrow(MetaData.UserMataData.LASTLOGIN)));
			item.setHomeID(c.getString(c
					.getColumnIndexOrThrow(MetaData.UserMataData.HOMEID)));
			item.setIconURL(c.getString(c
					.getColumnIndexOrThrow(MetaData.UserMataData.ICONURL)));
			item.setPwd(c.getString(c
					.getColumnIndexOrThrow(MetaData.UserMataData.PASSWORD)));
			item.setLogintype(c.getInt(c
					.getColumnIndexOrThrow(MetaData.UserMataData.LOGINTYPE)));
			item.setState(c.getInt(c
					.getColumnIndexOrThrow(MetaData.UserMataData.LOGINSTATE)));
			item.setLength(c.getInt(c
					.getColumnIndexOrThrow(MetaData.UserMataData.LENGTH)));
			
		}

		if (c != null) {
			c.close();
		}
		return item;
	}

	/**
	 * 获取全部用户的信息
	 * 
	 * @return 以列表方式返回 用户信息
	 */
	public List<userInfo> getAllUser() {
		// where(1=1) is always true, so every user row is returned; an empty table gives an empty
		// list rather than null.
		String sql = "select * from " + "table_user" + " where(1=1)";
		Cursor c = database.rawQuery(sql, null);
		List<userInfo> userList = new ArrayList<userInfo>();
		while (c != null && c.moveToNext()) {
			userInfo item = new userInfo();
			item.setUserid(c.getString(c
					.getColumnIndexOrThrow(MetaData.UserMataData.USERID)));
			item.setUsername(c.getString(c
					.getColumnIndexOrThrow(MetaData.UserMataData.USERNAME)));
			item.setLastlogin(c.getString(c
					.getColumnIndexOrThrow(MetaData.UserMataData.LASTLOGIN)));
			item.setHomeID(c.getString(c
					.getColumnIndexOrThrow(MetaData.UserMataData.HOMEID)));
			item.setIconURL(c.getString(c
					.getColumnIndexOrThrow(MetaData.UserMataData.ICONURL)));
			item.setPwd(c.getString(c
					.getColumnIndexOrThrow(MetaData.UserMataData.PASSWORD)));
			item.setLogintype(c.getInt(c
					.getColumnIndexOrThrow(MetaData.UserMataData.LOGINTYPE)));
			item.setState(c.getInt(c
					.getColumnIndexOrThrow(MetaData.UserMataData.LOGINSTATE)));
			item.setLength(c.getInt(c
					.getColumnIndexOrThrow(MetaData.UserMataData.LENGTH)));
			
			// Each row gets its own userInfo object, so changing one list element does not affect
			// the others.
			userList.add(item);
		}

		if (c != null) {
			c.close();
		}
		return userList;
	}
	
	/*=========================   相册图片操作  ======================*/
	
	private ContentValues getContentValues(ImageItem item) {
		ContentValues values = new ContentValues();
		// The image id comes straight from the field, while both paths come through getters.
		values.put(MetaData.UserMataData.IMAGEID, item.imageId);
		values.put(MetaData.UserMataData.IMAGEPATH, item.getImagePath());
		values.put(MetaData.UserMataData.THUMBNAILPATH, item.getThumbnailPath());
		return values;
	}
	
	/**
	 * 插入照片
	 * @param item，  插入的照片信息
	 */
	public void insertImage(ImageItem item) {
		// Keyed by the full image path: storing the same path twice updates the existing row
		// instead of adding another.
		String sql = "select * from " + "table_image" + " where "
				+ MetaData.UserMataData.IMAGEPATH + " = ?";
		Cursor c = database.rawQuery(sql, new String[] { String.valueOf(item.getImagePath()) });
		ContentValues contentValues = getContentValues(item);
		if (c.getCount() == 0) {
			database.insert("table_image", null, contentValues);
		} else {
			// The WHERE argument reads the imagePath field directly, while the lookup used
			// getImagePath(), so both must give the same string for the update to reach the row
			// found.
			database.update("table_image", contentValues,
					MetaData.UserMataData.IMAGEPATH + "=?",
					new String[] { item.imagePath });
		}
		if (c != null) {
			c.close();
		}
		
	}
	
	/**
	 *  删除一张照片
	 *  根据照片路径
	 * @param path
	 * @return 是否删除
	 */
	public Boolean deleteImage(String path) {
		// Returns false and deletes nothing when no row has this path; otherwise it deletes and
		// returns true.
		String sql = "select * from " + "table_image" + " where "
				+ MetaData.UserMataData.IMAGEPATH + " = ?";
		Cursor c = database.rawQuery(sql, new String[] { String.valueOf(path) });
		if (c.getCount() == 0) {
			c.close();
			return false;
		}

		String where = MetaData.UserMataData.IMAGEPATH + "=?";
		database.delete("table_image", where, new String[] { path });
		if (c != null) {
			c.close();
		}
		return true;
	}
	
	/**
	 * 获取一张照片信息,
	 * 根据照片路径
	 * 
	 * @return  照片信息
	 */
	public ImageItem getImage(String path) {
		ImageItem item = null;
		String sql = "select * from " + "table_image" + " where "
				+ MetaData.UserMataData.IMAGEPATH + " = ?";
		// Only the first matching row is read; if none matches, the method returns null.
		Cursor c = database.rawQuery(sql, new String[] { String.valueOf(path) });
		if (c != null && c.moveToNext()) {
			item = new ImageItem();
			item.setImageId(c.getString(c
					.getColumnIndexOrThrow(MetaData.UserMataData.IMAGEID)));
			item.setThumbnailPath(c.getString(c
					.getColumnIndexOrThrow(MetaData.UserMataData.THUMBNAILPATH)));
			item.setImagePath(c.getString(c
					.getColumnIndexOrThrow(MetaData.UserMataData.IMAGEPATH)));
			
			
		}

		if (c != null) {
			c.close();
		}
		return item;
	}
	
	/**
	 * 获取全部照片的信息
	 * 
	 * @return 以列表方式返回 照片地址信息
	 */
	public List<ImageItem> getAllImage() {
		// where(1=1) matches every image row; each row becomes a new ImageItem holding its id,
		// thumbnail path and image path.
		String sql = "select * from " + "table_image" + " where(1=1)";
		Cursor c = database.rawQuery(sql, null);
		List<ImageItem> imageList = new ArrayList<ImageItem>();
		while (c != null && c.moveToNext()) {
			ImageItem item = new ImageItem();
			item.setImageId(c.getString(c
					.getColumnIndexOrThrow(MetaData.UserMataData.IMAGEID)));
			item.setThumbnailPath(c.getString(c
					.getColumnIndexOrThrow(MetaData.UserMataData.THUMBNAILPATH)));
			item.setImagePath(c.getString(c
					.getColumnIndexOrThrow(MetaData.UserMataData.IMAGEPATH)));
			
			imageList.add(item);
		}

		if (c != null) {
			c.close();
		}
		return imageList;
	}

	public long getImageCount() {
		long count = 0;
		// count(*) always returns a single row, so column 0 is the number of stored images, 0 when
		// the table is empty.
		String sql = "select count(*) from " + "table_image";
		Cursor c = database.rawQuery(sql, null);
		if (c != null && c.moveToFirst()) {
			count = c.getLong(0);
		}
		if (c != null) {
			c.close();
		}
		return count;
	}

	/*=========================   更新操作  ======================*/
	/*更新类别枚举说明： UpdateVersion  版本更新
  	*					UpdateHistory  历史记录更新
  	*					UpdateFavorite  收藏更新
  	*					UpdateOrder  订单更新
  	*					UpdateDownload  下载更新
  	*					UpdateApplyRelevance 应用关联
  	*					UpdateMessage  消息更新
  	*/
	public enum UpdateType {
		/**
		 * Values are stored under their enum names, so renaming a constant would orphan rows
		 * already saved under the old name.
		 */
		UpdateVersion, UpdateHistory, UpdateFavorite, UpdateOrder, UpdateDownload, UpdateApplyRelevance,UpdateMessage
	}
	
	/**
	 * showDot is stored as an int, and both readers restore it with getInt.
	 */
	private ContentValues getContentValues(String name, String userid, String id, String time,int showDot) {
		ContentValues values = new ContentValues();
		values.put(MetaData.UpdateMataData.NAME, name);
		values.put(MetaData.UpdateMataData.USERID, userid);
		values.put(MetaData.UpdateMataData.ID, id);
		values.put(MetaData.UpdateMataData.TIME, time);
		values.put(MetaData.UpdateMataData.SHOWDOT,showDot);
		return values;
	}
	
	/**
	 * 插入数据时间
	 * @param name，  类别
	 * @param userid,  用户或应用id
	 * @param id,      id
	 * @param time     update 更新时间
	 * @param showDot  是否显示标记
	 */
	public void insertUpdate(UpdateType name, String userid, String id, String time,int showDot) {
		System.out.println("=======insert========  ");
		// One row per pair of type and user id: a second call for the same pair replaces that
		// row's id, time and showDot instead of adding a row.
		String sql = "select * from " + "table_update" + " where "
				+ MetaData.UpdateMataData.NAME + " = ? AND "
				+ MetaData.UpdateMataData.USERID + " = ? ";
		// name.toString() gives the constant's name, so UpdateType.UpdateOrder is matched and
		// stored as the text "UpdateOrder".
		Cursor c = database.rawQuery(sql, new String[] { name.toString(), String.valueOf(userid) });
		ContentValues contentValues = getContentValues(name.toString(), userid, id, time, showDot);
		if (c.getCount() == 0) {
			database.insert("table_update", null, contentValues);
		} else {
			database.update("table_update", contentValues,
					MetaData.UpdateMataData.NAME + "=? AND "
							+ MetaData.UpdateMataData.USERID + "=?",
					new String[] { name.toString(), userid });
		}
		if (c != null) {
			c.close();
		}
		
	}
	
	/**
	 * 获取一个更新数据
	 * 根据更新数据类别标志
	 * @param name; 更新的数据类别
	 * @return  所需更新数据类别的数据
	 */
	public UpdateInfo getUpdateDataByName(UpdateType name) {
		UpdateInfo item = null;
		// Filters by type only, so when several users have rows of this type, the first row the
		// cursor yields is returned, whoever it belongs to.
		String sql = "select * from " + "table_update" + " where "
				+ MetaData.UpdateMataData.NAME + " = ?";
		Cursor c = database.rawQuery(sql, new String[] { name.toString() });
		if (c != null && c.moveToNext()) {
			item = new UpdateInfo();
			item.setName(c.getString(c
					.getColumnIndexOrThrow(MetaData.UpdateMataData.NAME)));
			item.setUserid(c.getString(c
					.getColumnIndexOrThrow(MetaData.UpdateMataData.USERID)));
			item.setTime(c.getString(c
					.getColumnIndexOrThrow(MetaData.UpdateMataData.TIME)));
			item.setId(c.getString(c
					.getColumnIndexOrThrow(MetaData.UpdateMataData.ID)));
			item.setShow_dot(c.getInt(c
					.getColumnIndexOrThrow(MetaData.UpdateMataData.SHOWDOT)));
			
		}

		if (c != null) {
			c.close();
		}
		return item;
	}
	
	/**
	 * 获取一个更新数据
	 * 根据更新数据类别标志和用户id
	 * @param name; 更新的数据类别
	 * @return  所需更新数据类别的数据
	 */
	public UpdateInfo getUpdateDataByName(UpdateType name,String userid) {
		UpdateInfo item = null;
		// Uses the same type-and-user-id key that insertUpdate writes, so it finds the one row
		// that insertUpdate keeps for that pair.
		String sql = "select * from " + "table_update" + " where "
				+ MetaData.UpdateMataData.NAME + " = ? AND "
				+MetaData.UpdateMataData.USERID + " = ? ";
		Cursor c = database.rawQuery(sql, new String[] { name.toString(), String.valueOf(userid) });
		if (c != null && c.moveToNext()) {
			item = new UpdateInfo();
			item.setName(c.getString(c
					.getColumnIndexOrThrow(MetaData.UpdateMataData.NAME)));
			item.setUserid(c.getString(c
					.getColumnIndexOrThrow(MetaData.UpdateMataData.USERID)));
			item.setTime(c.getString(c
					.getColumnIndexOrThrow(MetaData.UpdateMataData.TIME)));
			item.setId(c.getString(c
					.getColumnIndexOrThrow(MetaData.UpdateMataData.ID)));
			item.setShow_dot(c.getInt(c
					.getColumnIndexOrThrow(MetaData.UpdateMataData.SHOWDOT)));
			
		}

		if (c != null) {
			c.close();
		}
		return item;
	}
	
	/*=========================   数据浏览操作  ======================*/
	/*数据浏览类别枚举说明： DataVod  		点播历史记录
  	*					DataBackTv  	回看节目浏览数据浏览
  	*					DataMusic 	音乐浏览历史记录
  	*					DataNews 		新闻浏览记录
  	*/
	public enum DataType {
		/**
		 * Like UpdateType, these are stored under their constant names, e.g. DataMusic as
		 * "DataMusic".
		 */
		DataVod, DataBackTv, DataMusic, DataNews
	}
	
	/**
	 * Same column layout as the update row minus showDot; the four-argument signature is what
	 * keeps it apart from the update overload.
	 */
	private ContentValues getContentValues(String name, String userid, String id, String time) {
		ContentValues values = new ContentValues();
		values.put(MetaData.DataViewMataData.NAME, name);
		values.put(MetaData.DataViewMataData.USERID, userid);
		values.put(MetaData.DataViewMataData.ID, id);
		values.put(MetaData.DataViewMataData.TIME, time);
		return values;
	}
	
	/**
	 * 插入数据时间
	 * @param name，  类别
	 * @param userid,  用户或应用id
	 * @param id,      id
	 * @param time     更新时间
	 */
	public void insertDataView(DataType name, String userid, String id, String time) {
		System.out.println("=======insert========  ");
		// Keyed by type, user id and id together, so for example DataVod for one user with ids "a"
		// and "b" gives two rows, and viewing "a" again only refreshes that row's time.
		String sql = "select * from " + "table_dataview" + " where "
				+ MetaData.DataViewMataData.NAME + " = ? AND "
				+ MetaData.DataViewMataData.USERID + " = ? AND "
				+MetaData.DataViewMataData.ID+" = ? ";
		Cursor c = database.rawQuery(sql,
				new String[] { name.toString(), String.valueOf(userid), String.valueOf(id) });
		ContentValues contentValues = getContentValues(name.toString(), userid, id, time);
		if (c.getCount() == 0) {
			database.insert("table_dataview", null, contentValues);
		} else {
			database.update("table_dataview", contentValues,
					MetaData.DataViewMataData.NAME + "=? AND "
							+ MetaData.DataViewMataData.USERID + "=? AND "
							+MetaData.DataViewMataData.ID+"=?",
					new String[] { name.toString(), userid,id });
		}
		if (c != null) {
			c.close();
		}
		
	}
	
	/**
	 * 获取一个数据浏览过的历史数据
	 * 根据浏览数据类别标志、用户id和id
	 * @param name; 浏览数据的数据类别
	 * @return  所需数据类别的历史数据
	 */
	public DataViewInfo getDataViewByName(DataType name,String userid,String id) {
		DataViewInfo item = null;
		// Uses the same three-column key that insertDataView writes, so a match is at most one row
		// kept by that method; null is returned when nothing matches.
		String sql = "select * from " + "table_dataview" + " where "
				+ MetaData.DataViewMataData.NAME + " = ? AND "
				+MetaData.DataViewMataData.USERID + " = ? AND "
				+MetaData.DataViewMataData.ID+" = ? ";
		Cursor c = database.rawQuery(sql,
				new String[] { name.toString(), String.valueOf(userid), String.valueOf(id) });
		if (c != null && c.moveToNext()) {
			item = new DataViewInfo();
			item.setName(c.getString(c
					.getColumnIndexOrThrow(MetaData.DataViewMataData.NAME)));
			item.setUserid(c.getString(c
					.getColumnIndexOrThrow(MetaData.DataViewMataData.USERID)));
			item.setTime(c.getString(c
					.getColumnIndexOrThrow(MetaData.DataViewMataData.TIME)));
			item.setId(c.getString(c
					.getColumnIndexOrThrow(MetaData.DataViewMataData.ID)));
			
		}

		if (c != null) {
			c.close();
		}
		return item;
	}
	
}
