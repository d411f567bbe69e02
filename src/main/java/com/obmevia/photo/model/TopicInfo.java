package com.obmevia.photo.model;

/**
 * A topic shown at the head of a topic page.
 */
public class TopicInfo {
	private String title = "";
	private String des = "";
	private String logo = "";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}
}
