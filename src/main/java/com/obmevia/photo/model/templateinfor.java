/*
 * Bean holding a type code and six parameter strings, para1 to para6, mapped by FinalDb. It has
 * the same para fields as Template, with type in place of the template's text fields.
 */
package com.obmevia.photo.model;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * The text the user typed into a content template, kept with FinalDb until the task is published.
 */
@Table(name = "templateinfor_Table")
public class templateinfor {
	private int id;
	/**
	 * type stays 0 until setType is called.
	 */
	private int type;
	/**
	 * The six strings start empty, so the getters return empty text, not null, until a setter
	 * stores null.
	 */
	private String para1 = "";
	private String para2 = "";
	private String para3 = "";
	private String para4 = "";
	private String para5 = "";
	private String para6 = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPara1() {
		return para1;
	}

	public void setPara1(String para1) {
		this.para1 = para1;
	}

	public String getPara2() {
		return para2;
	}

	public void setPara2(String para2) {
		this.para2 = para2;
	}

	public String getPara3() {
		return para3;
	}

	public void setPara3(String para3) {
		this.para3 = para3;
	}

	public String getPara4() {
		return para4;
	}

	public void setPara4(String para4) {
		this.para4 = para4;
	}

	public String getPara5() {
		return para5;
	}

	public void setPara5(String para5) {
		this.para5 = para5;
	}

	public String getPara6() {
		return para6;
	}

	public void setPara6(String para6) {
		this.para6 = para6;
	}
}
