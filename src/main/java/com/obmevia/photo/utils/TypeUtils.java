package com.obmevia.photo.utils;

/**
 * The task type number of a task type name, as the lists number their items.
 */
public class TypeUtils {

	public static int getType(String type) {
		if (type == null) return 1;
		switch (type) {
			case "videoxs":
				return 2;
			case "audioxs":
				return 3;
			case "topic":
				return 4;
			case "teamxs":
				return 5;
			default:
				return 1;
		}
	}
}
