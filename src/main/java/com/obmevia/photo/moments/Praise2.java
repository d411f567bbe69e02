/*
 * Holds one praising user read from JSON; equals and hashCode use the user id only, so one user
 * appears once in a set.
 */
package com.obmevia.photo.moments;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user who praised a moment task: {uid, nickname, face}. Equal by user id.
 */
public class Praise2 {
	private int userId;
	private String nick;
	private String face;

	public void data(JSONObject json) {
		try {
			if (json.has("uid"))
				userId = json.getInt("uid");
			if (json.has("nickname"))
				nick = json.getString("nickname");
			if (json.has("face"))
				face = json.getString("face");
		} catch (JSONException e) {
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || getClass() != o.getClass())
			return false;
		// A user parsed without a uid keeps 0 and equals every other such user.
		return userId == ((Praise2) o).userId;
	}

	@Override
	public int hashCode() {
		return userId;
	}

	public int getUserId() {
		return userId;
	}

	public String getNick() {
		return nick;
	}

	public String getFace() {
		return face;
	}
}
