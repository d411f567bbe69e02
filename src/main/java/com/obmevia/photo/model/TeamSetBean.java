/*
 * Gson-shaped record of one member: the fields are public, so they can be read or set directly as
 * well as through the getters; site and follow have no getters.
 */
package com.obmevia.photo.model;

import java.util.List;

/**
 * A member of a team entry (gson, "att_set"): who, whether they took part (stat 1) with what
 * (content), their text and place (site).
 */
public class TeamSetBean {
	public int uid;
	public int yid;
	public String name;
	public String face;
	public String txt;
	public int stat;
	public int site;
	public int follow;
	/**
	 * Only this list is private; it stays null when the parsed data has no content array.
	 */
	private List<ContentBean> content;

	public int getUid() {
		return uid;
	}

	public int getYid() {
		return yid;
	}

	public String getName() {
		return name;
	}

	public String getFace() {
		return face;
	}

	public String getTxt() {
		return txt;
	}

	public int getStat() {
		return stat;
	}

	public List<ContentBean> getContent() {
		return content;
	}

	/** A file of the entry: original, thumbnail and type (".gif", ".mp4", ...). */
	public static class ContentBean {
		private String org;
		private String thum;
		private String type;

		public String getOrg() {
			return org;
		}

		public String getThum() {
			return thum;
		}

		public String getType() {
			return type;
		}
	}
}
