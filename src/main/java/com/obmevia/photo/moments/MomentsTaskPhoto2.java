/*
 * Extends MomentPhoto with preAward, which data reads after the parent's keys.
 */
package com.obmevia.photo.moments;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A photo of a NewTask's "photolist": a MomentPhoto that also carries the award set aside for it
 * before the owner pays out ("preaward").
 */
public class MomentsTaskPhoto2 extends MomentPhoto {
	private String preAward = "0";

	@Override
	public void data(JSONObject json) {
		// Parent keys are read first; a failure there does not stop preaward from being read,
		// since each step has its own catch.
		super.data(json);
		try {
			if (json.has("preaward"))
				preAward = json.getString("preaward");
		} catch (JSONException e) {
		}
	}

	public String getPreAward() {
		return preAward;
	}
}
