package com.melsadex.join.homed.database;

/**
 * Column names of the tables in db_offline.db that dbHelper reads and writes.
 */
public final class MetaData {

	private MetaData() {
	}

	/** taobao_search, table_search and table_search_product: one keyword per row. */
	public static final class SearchMataData {
		public static final String NAME = "name";
	}

	/** table_user (accounts that logged in on this phone) and table_image (picked pictures). */
	public static final class UserMataData {
		public static final String USERID = "userid";
		public static final String USERNAME = "username";
		public static final String PASSWORD = "password";
		public static final String HOMEID = "homeid";
		public static final String ICONURL = "iconurl";
		public static final String LASTLOGIN = "lastlogin";
		public static final String LOGINTYPE = "logintype";
		public static final String LOGINSTATE = "loginstate";
		public static final String LENGTH = "length";

		public static final String IMAGEID = "imageid";
		public static final String IMAGEPATH = "imagepath";
		public static final String THUMBNAILPATH = "thumbnailpath";
	}

	/** table_update: the last seen id and time of each kind of update, per user. */
	public static final class UpdateMataData {
		public static final String NAME = "name";
		public static final String USERID = "userid";
		public static final String ID = "id";
		public static final String TIME = "time";
		public static final String SHOWDOT = "showdot";
	}

	/** table_dataview: what a user has already viewed, per kind of data. */
	public static final class DataViewMataData {
		public static final String NAME = "name";
		public static final String USERID = "userid";
		public static final String ID = "id";
		public static final String TIME = "time";
	}
}
