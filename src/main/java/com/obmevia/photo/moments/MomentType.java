/*
 * Holds one type id and title read from JSON; id is a string and is the only field that equals and
 * hashCode use.
 */
package com.obmevia.photo.moments;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A moment type of tml.php "typelist": {id, title}. Equal by id.
 */
public class MomentType {
	private String id;
	private String title;

	public void data(JSONObject data) {
		try {
			if (data.has("id"))
				id = data.getString("id");
			if (data.has("title"))
				title = data.getString("title");
		} catch (JSONException e) {
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || getClass() != o.getClass())
			return false;
		// Null-safe: two types that both lack an id are equal.
		return id == null ? ((MomentType) o).id == null : id.equals(((MomentType) o).id);
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0, which matches equals.
		return id == null ? 0 : id.hashCode();
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
