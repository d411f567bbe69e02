/*
 * Holds the text for a popup, a welcome string and up to four buttons each with a text and a URI,
 * filled from a JSON object by data. Every key is optional: a missing key leaves that field at its
 * earlier value, which is null on a fresh object. The popups in this package read the welcome and
 * first two buttons' getters.
 */
package com.obmevia.photo.popup;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupContent {
	private String welcome;
	private String button1Text;
	private String button1Uri;
	private String button2Text;
	private String button2Uri;
	private String button3Text;
	private String button3Uri;
	private String button4Text;
	private String button4Uri;

	/**
	 * Reads keys "welcome" and "select1" to "select4"; each select object may hold "text" and
	 * "uri". Calling it twice overwrites only the fields present in the second JSON.
	 */
	public void data(JSONObject entity) {
		// One try covers every key, so a JSONException (for example "select2" holding a string
		// instead of an object) stops parsing there: welcome and button 1 stay set, while buttons
		// 2 to 4 keep their earlier values.
		try {
			if (entity.has("welcome")) {
				this.setWelcome(entity.getString("welcome"));
			}
			if (entity.has("select1")) {
				JSONObject entity1 = entity.getJSONObject("select1");
				if (entity1.has("text")) {
					this.setButton1Text(entity1.getString("text"));
				}
				if (entity1.has("uri")) {
					this.setButton1Uri(entity1.getString("uri"));
				}
			}
			if (entity.has("select2")) {
				JSONObject entity1 = entity.getJSONObject("select2");
				if (entity1.has("text")) {
					this.setButton2Text(entity1.getString("text"));
				}
				if (entity1.has("uri")) {
					this.setButton2Uri(entity1.getString("uri"));
				}
			}
			if (entity.has("select3")) {
				JSONObject entity1 = entity.getJSONObject("select3");
				if (entity1.has("text")) {
					this.setButton3Text(entity1.getString("text"));
				}
				if (entity1.has("uri")) {
					// No setter exists for button 3's or button 4's URI, so data writes the field
					// directly.
					this.button3Uri = entity1.getString("uri");
				}
			}
			if (entity.has("select4")) {
				JSONObject entity1 = entity.getJSONObject("select4");
				if (entity1.has("text")) {
					this.setButton4Text(entity1.getString("text"));
				}
				if (entity1.has("uri")) {
					this.button4Uri = entity1.getString("uri");
				}
			}
		} catch (JSONException e) {
			// malformed content is ignored
		}
	}

	public String getWelcome() {
		return welcome;
	}

	public void setWelcome(String welcome) {
		this.welcome = welcome;
	}

	public String getButton1Text() {
		return button1Text;
	}

	public void setButton1Text(String button1Text) {
		this.button1Text = button1Text;
	}

	public String getButton1Uri() {
		return button1Uri;
	}

	public void setButton1Uri(String button1Uri) {
		this.button1Uri = button1Uri;
	}

	public String getButton2Text() {
		return button2Text;
	}

	public void setButton2Text(String button2Text) {
		this.button2Text = button2Text;
	}

	public String getButton2Uri() {
		return button2Uri;
	}

	public void setButton2Uri(String button2Uri) {
		this.button2Uri = button2Uri;
	}

	public String getButton3Text() {
		return button3Text;
	}

	public void setButton3Text(String button3Text) {
		this.button3Text = button3Text;
	}

	public String getButton3Uri() {
		return button3Uri;
	}

	public String getButton4Text() {
		return button4Text;
	}

	public void setButton4Text(String button4Text) {
		this.button4Text = button4Text;
	}

	public String getButton4Uri() {
		return button4Uri;
	}

}
