/*
 * Parses JSON into a given class through one shared, reused Gson instance.
 */
package com.melsadex.join.homed.utils;

import com.google.gson.Gson;

public class GsonUtils {
	private static final Gson gson = new Gson();

	public static <T> T fromJson(String json, Class<T> clazz) {
		return gson.fromJson(json, clazz);
	}
}
