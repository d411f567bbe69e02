package com.obmevia.photo.moments;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reads {"list":[{id, title}]} into TopicItems, skipping ids already held.
 */
public class TopicListParser {
	private List<TopicItem> topics = new ArrayList<TopicItem>();

	public void clear() {
		topics.clear();
	}

	public int readData(String json) {
		try {
			JSONObject results = (JSONObject) new JSONTokener(json).nextValue();
			JSONArray array = results.getJSONArray("list");
			for (int i = 0; i < array.length(); i++) {
				TopicItem item = new TopicItem();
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

	public List<TopicItem> getTopics() {
		return topics;
	}
}
