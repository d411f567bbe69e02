/*
 * Read-only Gson target: sum and the SetBean list have getters but no setters, so their values
 * come only from parsing.
 */
package com.obmevia.photo.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The sign-in page (signpage.php, gson): the days signed this month and the total.
 */
public class SignDataBean {
	private int sum;
	private List<SetBean> set;

	public int getSum() {
		return sum;
	}

	public List<SetBean> getSet() {
		return set;
	}

	/** A day signed: its day of month and how many days in a row it ends. */
	public static class SetBean {
		private String date;
		/**
		 * The JSON key continue is a Java keyword, so SerializedName binds it to continueX.
		 */
		@SerializedName("continue")
		private int continueX;

		public String getDate() {
			return date;
		}

		public int getContinueX() {
			return continueX;
		}
	}
}
