package com.melsadex.join.homed.database;

/**
 * One product search keyword kept in table_search_product.
 */
public class SearchProductData {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
