/*
 * Wraps one String-to-String map in a Serializable type; getMap returns the live map, and setMap
 * replaces the reference.
 */
package com.obmevia.photo.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A string map that can travel in an Intent as one Serializable extra.
 */
public class SerializableMap implements Serializable {
	private Map<String, String> map = new HashMap<String, String>();

	public Map<String, String> getMap() {
		return map;
	}

	public void setMap(Map<String, String> map) {
		this.map = map;
	}
}
