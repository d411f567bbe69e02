/*
 * Mutable pair of a name and its sort letters; both start empty, so the getters return null only
 * after a setter stores null.
 */
package com.obmevia.photo.model;

/**
 * A city of the city list with the letter it sorts under.
 */
public class SortModel {
	private String name = "";
	private String sortLetters = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
