/*
 * Holds one message read from JSON and kept as a FinalDb row. read fills the numeric fields and
 * content but never touches id or uname, so those two come only through setters. uname has a
 * setter and no getter here.
 */
package com.obmevia.photo.model;

import net.tsz.afinal.annotation.sqlite.Table;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message of the user's message list, stored with FinalDb and tagged with the user name.
 */
@Table(name = "NewInfor_Table")
public class NewInfor {
	private int id;
	private int iid;
	private int created;
	private int stat;
	private int tid;
	private int type;
	private String content = "";
	private String uname = "";

	/** Copies the keys that are present; the first bad value ends the copy. */
	public void read(JSONObject jsdata) {
		// getInt accepts numeric strings, so "created":"1500" reads as 1500. A value like "abc"
		// throws there, and stat, tid, type and content keep their previous values.
		try {
			if (jsdata.has("iid")) {
				iid = jsdata.getInt("iid");
			}
			if (jsdata.has("created")) {
				created = jsdata.getInt("created");
			}
			if (jsdata.has("stat")) {
				stat = jsdata.getInt("stat");
			}
			if (jsdata.has("tid")) {
				tid = jsdata.getInt("tid");
			}
			if (jsdata.has("type")) {
				type = jsdata.getInt("type");
			}
			if (jsdata.has("content")) {
				content = jsdata.getString("content");
			}
		} catch (JSONException e) {
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIid() {
		return iid;
	}

	public void setIid(int iid) {
		this.iid = iid;
	}

	public int getCreated() {
		return created;
	}

	public void setCreated(int created) {
		this.created = created;
	}

	public int getStat() {
		return stat;
	}

	public void setStat(int stat) {
		this.stat = stat;
	}

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}
}
