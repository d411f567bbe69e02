/*
 * Fills an id and title from a JSON object and compares entries by id alone, so two entries with
 * one id but different titles are equal.
 */
package com.obmevia.photo.moments;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A 求赏 type of the type list: {id, title}. Equal by id.
 */
public class QiushangType {
	private int id;
	private String title;

	/**
	 * A missing key keeps the field's earlier value; a JSONException, such as a non-numeric id,
	 * stops reading and leaves the title as it was.
	 */
	public void data(JSONObject data) {
		try {
			if (data.has("id"))
				id = data.getInt("id");
			if (data.has("title"))
				title = data.getString("title");
		} catch (JSONException e) {
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || getClass() != o.getClass())
			return false;
		return id == ((QiushangType) o).id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
