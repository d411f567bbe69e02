/*
 * Plain record of a chat user, mapped by both FinalDb and ORMLite, whose annotations name the same
 * table, UserInfos_Table.
 */
package com.obmevia.photo.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * A chat user kept on the device: user id, nickname and head image (FinalDb and ORMLite).
 */
@Table(name = "UserInfos_Table")
@DatabaseTable(tableName = "UserInfos_Table")
public class UserInfos {
	/**
	 * ORMLite fills this id when the row is created; a new object holds 0 until then.
	 */
	@DatabaseField(generatedId = true)
	private long id;
	@DatabaseField
	private String userid = "";
	@DatabaseField
	private String username = "";
	@DatabaseField
	private String portrait = "";

	public UserInfos() {
	}

	/**
	 * Sets the three text fields and leaves id at 0 for the generated id to replace.
	 */
	public UserInfos(String userid, String username, String portrait) {
		this.userid = userid;
		this.username = username;
		this.portrait = portrait;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}
}
