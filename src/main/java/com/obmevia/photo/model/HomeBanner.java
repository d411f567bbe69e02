/*
 * Holds three strings set through setters; each starts empty, so a banner built but never filled
 * reads back as empty strings rather than null.
 */
package com.obmevia.photo.model;

/**
 * A banner of a home page: image, title and the link it opens.
 */
public class HomeBanner {
	private String banner = "";
	private String title = "";
	private String uri = "";

	public String getBanner() {
		return banner;
	}

	public void setBanner(String banner) {
		this.banner = banner;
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
}
