/*
 * Gson fills both fields; with no setters, an absent key leaves its field null.
 */
package com.obmevia.photo.model;

/**
 * The answer to a follow request (gson): stat ("ok1" when now followed) and a message.
 */
public class GuanZhuBean {
	private String stat;
	private String msg;

	public String getStat() {
		return stat;
	}

	public String getMsg() {
		return msg;
	}
}
