package com.asai.helpers;

import com.google.gson.Gson;

public class Translator {

	private static final Gson gson = new Gson();

	public static Object DeserializeJSON(String json, Class<?> type) {
		return gson.fromJson(json, type);
	}
}
