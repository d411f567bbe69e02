/*
 * A plain bean that afinal's FinalDb maps onto AdInfor_Table, one private field per column. Text
 * fields start as empty strings and numbers as 0, so a row built from a partial advert keeps those
 * defaults.
 */
package com.obmevia.photo.model;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * A start-page advert from getad.php "adlist", stored with FinalDb.
 */
@Table(name = "AdInfor_Table")
public class AdInfor {
	private int id;
	private String title = "";
	private String androidimage = "";
	private String appleimage = "";
	private String startdate = "";
	private String enddate = "";
	private int site;
	private int ratio;
	private int nid;
	private int owner;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAndroidimage() {
		return androidimage;
	}

	public void setAndroidimage(String androidimage) {
		this.androidimage = androidimage;
	}

	public void setAppleimage(String appleimage) {
		this.appleimage = appleimage;
	}

	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}

	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}

	public void setSite(int site) {
		this.site = site;
	}

	public void setRatio(int ratio) {
		this.ratio = ratio;
	}

	public int getNid() {
		return nid;
	}

	public void setNid(int nid) {
		this.nid = nid;
	}

	public int getOwner() {
		return owner;
	}

	public void setOwner(int owner) {
		this.owner = owner;
	}
}
