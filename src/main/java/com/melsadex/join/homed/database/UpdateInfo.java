package com.melsadex.join.homed.database;

/**
 * A row of table_update: for one kind of update (dbHelper.UpdateType name) and user, the last id
 * and time seen, and whether a red dot is shown for it (show_dot 1).
 */
public class UpdateInfo {
	private String name;
	private String userid;
	private String id;
	private String time;
	private int show_dot;

	public void setName(String name) {
		this.name = name;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getShow_dot() {
		return show_dot;
	}

	public void setShow_dot(int show_dot) {
		this.show_dot = show_dot;
	}
}
