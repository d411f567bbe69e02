/*
 * Holds one button's data through setters; the icon may come as an index or a URL, and nothing
 * here decides which one a caller should use.
 */
package com.obmevia.photo.model;

/**
 * A button of a home page: its icon (by index or URL), text, link and order.
 */
public class HomeButton {
	private int imageindex;
	private String imageurl = "";
	private String text = "";
	private String uri = "";
	/**
	 * Written only by setOrder; this class has no getter for it.
	 */
	private int order;

	public int getImageindex() {
		return imageindex;
	}

	public void setImageindex(int imageindex) {
		this.imageindex = imageindex;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public void setOrder(int order) {
		this.order = order;
	}
}
