package com.obmevia.photo.moments;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Keeps the recommended topics read from a named list of a JSON answer; repeated ids are skipped.
 */
public class RecommendStore {
	private List<RecommendItem> topics = new ArrayList<RecommendItem>();

	public void clear() {
		topics.clear();
	}

	/** Returns the length of the array, or 0 when the answer can't be read. */
	public int readList(String json, String listName) {
		try {
			JSONObject results = (JSONObject) new JSONTokener(json).nextValue();
			JSONArray array = results.getJSONArray(listName);
			for (int i = 0; i < array.length(); i++) {
				RecommendItem item = new RecommendItem();
				item.data((JSONObject) array.get(i));
				if (!topics.contains(item)) {
					topics.add(item);
				}
			}
			return array.length();
		} catch (JSONException e) {
		} catch (ClassCastException e) {
		}
		return 0;
	}

	/** The items are RecommendItems, which are Topics; callers take them as either. */
	@SuppressWarnings("unchecked")
	public <T extends Topic> List<T> getTopics() {
		return (List<T>) topics;
	}
}
