package com.obmevia.photo.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * When a task's notification was last shown; one row per task id (FinalDb and ORMLite).
 */
@Table(name = "Note_Table")
@DatabaseTable(tableName = "Note_Table")
public class Note {
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private int tid;
	@DatabaseField
	private long lasttime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public long getLasttime() {
		return lasttime;
	}

	public void setLasttime(long lasttime) {
		this.lasttime = lasttime;
	}
}
