/*
 * Wraps one word; name starts empty and is null only after setName(null).
 */
package com.obmevia.photo.model;

/**
 * A search word the server suggests.
 */
public class HotWord {
	private String name = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
