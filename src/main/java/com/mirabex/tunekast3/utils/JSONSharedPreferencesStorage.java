package com.mirabex.tunekast3.utils;

import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Objects kept as JSON strings in SharedPreferences.
 */
public class JSONSharedPreferencesStorage {

	/**
	 * The object parsed from the JSON stored at key, or null when nothing is stored there.
	 */
	public static Object get(String key, Class<?> type, SharedPreferences preferences) {
		String json = preferences.getString(key, null);
		return json == null ? null : new Gson().fromJson(json, type);
	}
}
