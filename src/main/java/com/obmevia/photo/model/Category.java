/*
 * Holds one category that data() fills from JSON and that FinalDb stores in Category_Table; caid
 * and caption come from the JSON, and id is not read from it.
 */
package com.obmevia.photo.model;

import net.tsz.afinal.annotation.sqlite.Table;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A photo category (caid, caption), stored with FinalDb.
 */
@Table(name = "Category_Table")
public class Category {
	private int id;
	private int caid;
	private String caption = "";

	/** Copies the keys that are present; the first bad value ends the copy. */
	public void data(JSONObject jsdata) {
		try {
			// For example, {"caid":"x","caption":"A"} stops at caid, so caption keeps its previous
			// value.
			if (jsdata.has("caid")) {
				caid = jsdata.getInt("caid");
			}
			if (jsdata.has("caption")) {
				caption = jsdata.getString("caption");
			}
		} catch (JSONException e) {
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCaid() {
		return caid;
	}

	public void setCaid(int caid) {
		this.caid = caid;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}
}
