/*
 * Parses JSON text into the requested class using one shared Gson.
 */
package com.asai.helpers;

import com.google.gson.Gson;

public class Translator {

	private static final Gson gson = new Gson();

	public static <T> T DeserializeJSON(String json, Class<T> type) {
		return gson.fromJson(json, type);
	}
}
