/*
 * A field-only bean that gson fills from the award reply by matching field names. The fields must
 * therefore keep the reply's key names, and missing keys leave null or 0.
 */
package com.obmevia.photo.model;

import java.util.List;

/**
 * The answer to an award request (gson): stat "ok1".."ok3" or "error", a message, the suggested
 * award amounts (award_ai), the amount left (award_left) and ready-made comments.
 */
public class AwardBean {
	private String stat;
	private String msg;
	private List<Double> award_ai;
	private double award_left;
	private List<String> award_comment;

	public String getStat() {
		return stat;
	}

	public String getMsg() {
		return msg;
	}

	public List<Double> getAward_ai() {
		return award_ai;
	}

	public double getAward_left() {
		return award_left;
	}

	public List<String> getAward_comment() {
		return award_comment;
	}
}
