/*
 * Parses the named array of a JSON object into Topic subclasses and adds them to one list across
 * calls. Items come from newItem(), which subclasses override to choose the element class. Repeats
 * are found with contains(), so they depend on the item type's equals.
 */
package com.obmevia.photo.moments;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Keeps the recommended topics read from a named list of a JSON answer; repeated ids are skipped.
 * The items are RecommendItems (callers take them as Topics or RecommendItems); TopicListParser
 * reads TopicItems instead.
 */
public class RecommendStore<T extends Topic> {
	/**
	 * Kept across readList calls and emptied only by clear(), so reading later pages appends to
	 * it.
	 */
	private List<T> topics = new ArrayList<T>();

	public void clear() {
		topics.clear();
	}

	/** Returns the length of the array, or 0 when the answer can't be read. */
	public int readList(String json, String listName) {
		try {
			JSONObject results = (JSONObject) new JSONTokener(json).nextValue();
			JSONArray array = results.getJSONArray(listName);
			// Every element must be a JSON object; any other element throws ClassCastException,
			// the method returns 0, and items added before it stay in the list.
			for (int i = 0; i < array.length(); i++) {
				T item = newItem();
				item.data((JSONObject) array.get(i));
				if (!topics.contains(item)) {
					topics.add(item);
				}
			}
			// Counts raw elements, repeats included: a page of 10 whose 3 ids were already held
			// returns 10 but adds 7.
			return array.length();
		} catch (JSONException e) {
		} catch (ClassCastException e) {
		}
		return 0;
	}

	@SuppressWarnings("unchecked")
	protected T newItem() {
		// This unchecked cast holds only when T is RecommendItem or one of its supertypes; a
		// subclass with another T overrides this method, as TopicListParser does.
		return (T) new RecommendItem();
	}

	public List<T> getTopics() {
		return topics;
	}
}
