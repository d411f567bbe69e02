/*
 * Builds one search result from a JSON object through data, then exposes it only through getters;
 * every string starts empty and vip starts at 0.
 */
package com.obmevia.photo.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One search result: a task, topic or user, with the link it opens.
 */
public class SearchInfo {
	private String title = "";
	private String des = "";
	private String pic = "";
	private String type = "";
	private String uri = "";
	private int vip;

	/** Copies the keys that are present; the first bad value ends the copy. */
	public void data(JSONObject jsdata) {
		// vip is read last, so a bad vip leaves the strings already set. A bad title stops the
		// copy before des, pic, type, uri and vip are read.
		try {
			if (jsdata.has("title")) {
				title = jsdata.getString("title");
			}
			if (jsdata.has("des")) {
				des = jsdata.getString("des");
			}
			if (jsdata.has("pic")) {
				pic = jsdata.getString("pic");
			}
			if (jsdata.has("type")) {
				type = jsdata.getString("type");
			}
			if (jsdata.has("uri")) {
				uri = jsdata.getString("uri");
			}
			if (jsdata.has("vip")) {
				vip = jsdata.getInt("vip");
			}
		} catch (JSONException e) {
		}
	}

	public String getTitle() {
		return title;
	}

	public String getDes() {
		return des;
	}

	public String getPic() {
		return pic;
	}

	public String getType() {
		return type;
	}

	public String getUri() {
		return uri;
	}

	public int getVip() {
		return vip;
	}
}
