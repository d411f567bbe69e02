/*
 * Plain row of goal data filled through setters; title starts as an empty string, so getTitle
 * returns null only after setTitle was given null.
 */
package com.obmevia.photo.model;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * A task goal from getsys.php "goal", stored with FinalDb.
 */
@Table(name = "Goal_Table")
public class Goal {
	private int id;
	private int gid;
	private String title = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getGid() {
		return gid;
	}

	public void setGid(int gid) {
		this.gid = gid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
