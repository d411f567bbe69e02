/*
 * JSON helpers on gson: one shared Gson serializes objects, and a pretty-printing Gson indents
 * text.
 */
package com.obmevia.photo.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * Objects to JSON text (gson), and JSON text made readable.
 */
public class Convert {
	/**
	 * A Gson instance can be shared across threads.
	 */
	private static final Gson gson = new Gson();

	public static String toJson(Object src) {
		return gson.toJson(src);
	}

	/** Indents JSON text; text that is not JSON comes back as it is. */
	public static String formatJson(String json) {
		if (json == null) return "";
		try {
			JsonElement element = JsonParser.parseString(json);
			// Bare values such as "42" or "true" come back unchanged, as does text that fails to
			// parse.
			if (!element.isJsonObject() && !element.isJsonArray()) return json;
			return new GsonBuilder().setPrettyPrinting().create().toJson(element);
		} catch (Exception e) {
			return json;
		}
	}
}
