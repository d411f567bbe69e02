/*
 * Holds one channel entry read from a JSON object: an icon index or icon URL, a title, a URI, and
 * an optional note with its image. read copies only the keys that are present, so keys that are
 * absent leave earlier values untouched.
 */
package com.obmevia.photo.fragment;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelItem {
	private int iconIndex;
	private String iconUrl;
	private String title;
	private String uri;
	private String note;
	private String noteImg;
	public void read(JSONObject object){
		try {
			// On a fresh object iconIndex stays 0 when the key is absent, because int fields
			// default to zero.
			if(object.has("iconindex")){
				this.setIconIndex(object.getInt("iconindex"));
			}
			if(object.has("iconurl"))
				this.setIconUrl(object.getString("iconurl"));
			if(object.has("title"))
				this.setTitle(object.getString("title"));
			if(object.has("uri"))
				this.setUri(object.getString("uri"));
			if(object.has("note"))
				setNote(object.getString("note"));
			if(object.has("noteimg"))
				setNoteImg(object.getString("noteimg"));
		} catch (JSONException e) {
			// A value of the wrong type stops parsing at that key. Fields set before it keep their
			// new values, and later keys are skipped.
			e.printStackTrace();
		}
	}
	public int getIconIndex() {
		return iconIndex;
	}
	public void setIconIndex(int iconIndex) {
		this.iconIndex = iconIndex;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUri() {
		return uri;
	}
	public void setUri(String uri) {
		this.uri = uri;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public String getNoteImg() {
		return noteImg;
	}
	public void setNoteImg(String noteImg) {
		this.noteImg = noteImg;
	}
}
