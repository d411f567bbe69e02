/*
 * Overrides newItem so that the inherited readList builds TopicItems, and readData fixes the array
 * key to "list".
 */
package com.obmevia.photo.moments;

/**
 * Reads {"list":[{id, title}]} into TopicItems, skipping ids already held.
 */
public class TopicListParser extends RecommendStore<TopicItem> {

	@Override
	protected TopicItem newItem() {
		return new TopicItem();
	}

	public int readData(String json) {
		return readList(json, "list");
	}
}
