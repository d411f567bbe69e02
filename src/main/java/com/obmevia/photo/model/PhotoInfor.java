/*
 * Builds one photo's details from a JSON object in its constructor and keeps them in public
 * fields. tbmp is never filled from JSON.
 */
package com.obmevia.photo.model;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoInfor {

	public int photoid = 0;
	public String time = "";
	public String landscape = "";
	public String portrait = "";
	public String thumbnail = "";
	public String original = "";
	public int sold = 0;
	public int click = 0;
	public int praise = 0;
	public String title = "";
	public String price = "";
	public int width = 0;
	public int height = 0;
	public String owner = "";
	public String location = "";
	public String keyword = "";
	public String category = "";
	public Bitmap tbmp = null;

	public PhotoInfor(JSONObject jdata) {
		// All keys are required, and the first missing or non-numeric one ends parsing, so fields
		// read after it keep their defaults. The int fields come first, so a bad sold leaves every
		// string field empty.
		try {
			photoid = jdata.getInt("photoid");
			sold = jdata.getInt("sold");
			click = jdata.getInt("click");
			praise = jdata.getInt("praise");
			width = jdata.getInt("width");
			height = jdata.getInt("height");
			time = jdata.getString("time");
			landscape = jdata.getString("landscape");
			portrait = jdata.getString("portrait");
			thumbnail = jdata.getString("thumbnail");
			original = jdata.getString("original");
			title = jdata.getString("title");
			price = jdata.getString("price");
			owner = jdata.getString("owner");
			location = jdata.getString("location");
			keyword = jdata.getString("keyword");
			category = jdata.getString("category");
		} catch (JSONException e) {
		}
	}

	/**
	 * No separators are added: photoid 5 and time t give "photoid5timet...".
	 */
	public String toString() {
		return "photoid" + photoid + "time" + time + "thumbnail" + thumbnail
				+ "price" + price + "title" + title;
	}
}
