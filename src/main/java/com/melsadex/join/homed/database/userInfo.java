package com.melsadex.join.homed.database;

/**
 * A row of table_user: an account that logged in on this phone. pwd is kept only when the user
 * asked to remember it ("" otherwise), and length is the length of that password. state is 1
 * while the account is logged in and 0 after it logged out.
 */
public class userInfo {
	private String username;
	private String userid;
	private String pwd;
	private String lastlogin;
	private String homeID;
	private String iconURL;
	private int logintype;
	private int state;
	private int length;

	public userInfo() {
	}

	public userInfo(String username, String userid, String pwd, String lastlogin, String homeID,
			String iconURL, int logintype, int state, int length) {
		this.username = username;
		this.userid = userid;
		this.pwd = pwd;
		this.lastlogin = lastlogin;
		this.homeID = homeID;
		this.iconURL = iconURL;
		this.logintype = logintype;
		this.state = state;
		this.length = length;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getLastlogin() {
		return lastlogin;
	}

	public void setLastlogin(String lastlogin) {
		this.lastlogin = lastlogin;
	}

	public String getHomeID() {
		return homeID;
	}

	public void setHomeID(String homeID) {
		this.homeID = homeID;
	}

	public String getIconURL() {
		return iconURL;
	}

	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}

	public int getLogintype() {
		return logintype;
	}

	public void setLogintype(int logintype) {
		this.logintype = logintype;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}
}
