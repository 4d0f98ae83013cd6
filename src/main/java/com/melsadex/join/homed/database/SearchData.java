package com.melsadex.join.homed.database;

/**
 * One search keyword kept in table_search (or taobao_search).
 */
public class SearchData {
	private String name;

	public SearchData() {
	}

	public SearchData(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
