package com.melsadex.join.homed.database;

/**
 * A row of table_dataview: one item (id) of one kind (dbHelper.DataType name) that a user has
 * viewed, and when. Callers only test whether the row exists.
 */
public class DataViewInfo {
	private String name;
	private String userid;
	private String id;
	private String time;

	public void setName(String name) {
		this.name = name;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
