/*
 * Keeps the publish-task form's fields as one FinalDb row, set field by field through setters and
 * read through getters. Strings start empty and numbers at 0, so a fresh object stands for an
 * empty form. detailcheck, priceid, area and stat have setters but no getters in this class.
 */
package com.obmevia.photo.model;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * What the user has typed so far on the publish-task form, kept with FinalDb so that it survives leaving the form.
 */
@Table(name = "PubTaskInfor_Table")
public class PubTaskInfor {
	/**
	 * Row id, assigned only through setId.
	 */
	private int id;
	private String title = "";
	private String des = "";
	private String detail = "";
	private boolean detailcheck;
	private int categoryid;
	private int mode;
	private int photocount;
	/**
	 * priceid and pricestr are set independently; nothing here keeps them matching each other.
	 */
	private int priceid;
	private String pricestr = "";
	/**
	 * The dates are plain strings; no format is checked or parsed here.
	 */
	private String startdate = "";
	private String enddate = "";
	private String city = "";
	private String area = "";
	private String addr = "";
	private String range = "";
	private String contract = "";
	/**
	 * Stored as given, with no range check.
	 */
	private int cpoint1;
	private int cpoint2;
	/**
	 * Holds a path string only; no file is opened or checked here.
	 */
	private String simagePath = "";
	/**
	 * topics and topicTitles are two separate strings; this class neither splits them nor keeps
	 * them the same length.
	 */
	private String topics = "";
	private String topicTitles = "";
	private int stat;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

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

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void setDetailcheck(boolean detailcheck) {
		this.detailcheck = detailcheck;
	}

	public int getCategoryid() {
		return categoryid;
	}

	public void setCategoryid(int categoryid) {
		this.categoryid = categoryid;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getPhotocount() {
		return photocount;
	}

	public void setPhotocount(int photocount) {
		this.photocount = photocount;
	}

	public void setPriceid(int priceid) {
		this.priceid = priceid;
	}

	public String getPricestr() {
		return pricestr;
	}

	public void setPricestr(String pricestr) {
		this.pricestr = pricestr;
	}

	public String getStartdate() {
		return startdate;
	}

	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}

	public String getEnddate() {
		return enddate;
	}

	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public String getContract() {
		return contract;
	}

	public void setContract(String contract) {
		this.contract = contract;
	}

	public int getCpoint1() {
		return cpoint1;
	}

	public void setCpoint1(int cpoint1) {
		this.cpoint1 = cpoint1;
	}

	public int getCpoint2() {
		return cpoint2;
	}

	public void setCpoint2(int cpoint2) {
		this.cpoint2 = cpoint2;
	}

	public String getSimagePath() {
		return simagePath;
	}

	public void setSimagePath(String simagePath) {
		this.simagePath = simagePath;
	}

	public String getTopics() {
		return topics;
	}

	public void setTopics(String topics) {
		this.topics = topics;
	}

	public String getTopicTitles() {
		return topicTitles;
	}

	public void setTopicTitles(String topicTitles) {
		this.topicTitles = topicTitles;
	}

	public void setStat(int stat) {
		this.stat = stat;
	}
}
