/*
 * Gson fills the total points and a list of rules; with no setters every value comes from the
 * JSON, and an absent rule list stays null.
 */
package com.obmevia.photo.model;

import java.util.List;

/**
 * The points page (pointpage.php, gson): the user's points and the rules for earning them.
 */
public class IntegralBean {
	/**
	 * The user's total, separate from the point value of each rule.
	 */
	private int point;
	private List<RuleBean> rule;

	public int getPoint() {
		return point;
	}

	public List<RuleBean> getRule() {
		return rule;
	}

	/** A way to earn points: what to do, how often done of how often allowed, and the points. */
	public static class RuleBean {
		private String des;
		private int finish;
		private int require;
		private int point;

		public String getDes() {
			return des;
		}

		public int getFinish() {
			return finish;
		}

		public int getRequire() {
			return require;
		}

		public int getPoint() {
			return point;
		}
	}
}
