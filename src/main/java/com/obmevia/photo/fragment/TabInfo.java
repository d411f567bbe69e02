/*
 * Holds one tab's fields as parseJson reads them; absent keys become empty strings or 0 through
 * optString and optInt.
 */
package com.obmevia.photo.fragment;

import org.json.JSONObject;

/** One home tab of the "tablist" answer: its key, title and type. */
public class TabInfo {
	private String tabKey = "";
	private String title = "";
	private int type;

	public void parseJson(JSONObject json) {
		tabKey = json.optString("tabkey");
		title = json.optString("title");
		type = json.optInt("type");
	}

	public String getTabKey() {
		return tabKey;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}
}
