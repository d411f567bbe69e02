package com.obmevia.photo.utils;

import com.obmevia.photo.ui.main.MultipleItem;

/**
 * The task type number of a task type name, as the lists number their items.
 */
public class TypeUtils {

	public static int getType(String type) {
		if (type == null) return MultipleItem.TXT;
		switch (type) {
			case "videoxs":
				return MultipleItem.VIDEO;
			case "audioxs":
				return MultipleItem.AUDIO;
			case "topic":
				return MultipleItem.DAILY_RECOMMEND;
			case "teamxs":
				return MultipleItem.TEAM;
			default:
				return MultipleItem.TXT;
		}
	}
}
