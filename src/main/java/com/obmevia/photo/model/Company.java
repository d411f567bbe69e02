/*
 * Parses the seller JSON into plain fields plus a list of Task objects built from the "task"
 * array; Task adds the category id to the AdStick fields. A JSON or cast error stops parsing where
 * it happens and keeps what was read so far.
 */
package com.obmevia.photo.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The seller behind a task (getseller.php): name, address, phone, web site and its other tasks.
 */
public class Company {
	private String name = "";
	private String addr = "";
	private String phone = "";
	private String web = "";
	/**
	 * Public and filled in place; setData clears it only when the reply contains a "task" array.
	 */
	public List<Task> task = new ArrayList<Task>();

	/** A task of the seller; taCatID is the task's category (1 web page ... 6 moments). */
	public static class Task extends AdStick {
		private int taCatID = 0;

		public int getTaCatID() {
			return taCatID;
		}
	}

	/** Reads the seller JSON; keys that are absent keep their values. */
	public void setData(String str) {
		try {
			// If the top-level value is not an object, a ClassCastException is thrown and caught
			// below; for example, "[]" leaves everything unchanged.
			JSONObject jsdata = (JSONObject) new JSONTokener(str).nextValue();
			if (jsdata.has("name")) {
				name = jsdata.getString("name");
			}
			if (jsdata.has("addr")) {
				addr = jsdata.getString("addr");
			}
			if (jsdata.has("phone")) {
				phone = jsdata.getString("phone");
			}
			if (jsdata.has("web")) {
				web = jsdata.getString("web");
			}
			if (jsdata.has("task")) {
				JSONArray array = jsdata.getJSONArray("task");
				// If an item fails partway through, the list holds only the tasks before it; for
				// example, a bad second item leaves one task.
				task.clear();
				for (int i = 0; i < array.length(); i++) {
					JSONObject one = array.getJSONObject(i);
					Task t = new Task();
					if (one.has("taID")) t.setTaID(one.getInt("taID"));
					if (one.has("taSubject")) t.setTaSubject(one.getString("taSubject"));
					if (one.has("taPrice")) t.setTaPrice(one.getString("taPrice"));
					// Set directly because Task has no setter for it; as the enclosing class,
					// Company can reach the private field.
					if (one.has("taCatID")) t.taCatID = one.getInt("taCatID");
					task.add(t);
				}
			}
		} catch (JSONException e) {
		} catch (ClassCastException e) {
		}
	}

	public String getName() {
		return name;
	}

	public String getAddr() {
		return addr;
	}

	public String getPhone() {
		return phone;
	}

	public String getWeb() {
		return web;
	}
}
