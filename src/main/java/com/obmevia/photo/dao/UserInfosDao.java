/*
 * Gets the shared DatabaseHelper and its UserInfos DAO once, at construction. add inserts a row,
 * the two queries read rows back, and update rewrites the row chosen by id. Every instance goes
 * through the one helper from getHelper.
 */
package com.obmevia.photo.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.obmevia.photo.model.UserInfos;

import java.sql.SQLException;
import java.util.List;

/**
 * Wraps the ORMLite DAO for the chat users (UserInfos rows). Like NewTaskDao, every method prints
 * a SQLException and returns normally.
 */
public class UserInfosDao {
	private Context context;
	private DatabaseHelper helper = null;
	private Dao<UserInfos, Integer> userDaoOpe = null;

	public UserInfosDao(Context context) {
		this.context = context;
		try {
			helper = DatabaseHelper.getHelper(context);
			userDaoOpe = helper.getDao(UserInfos.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void add(UserInfos user) {
		try {
			// Inserts a new row each time, even when a row with the same userid already exists.
			userDaoOpe.create(user);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/** Returns null when the query fails. */
	public List<UserInfos> queryAll() {
		List<UserInfos> list = null;
		try {
			// An empty table gives an empty list. Only a SQLException gives null, so callers have
			// to handle both results.
			list = userDaoOpe.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/** Matches the "userid" column. Returns null when the query fails. */
	public List<UserInfos> queryByUserId(String userid) {
		List<UserInfos> list = null;
		try {
			// A user id with no rows gives an empty list rather than null.
			list = userDaoOpe.queryForEq("userid", userid);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/** Writes the user's values into the row whose id is given. */
	public void update(UserInfos user, int id) {
		try {
			// ORMLite's update goes by the object's id, so setting it first aims the write at the
			// given row. The object keeps the new id even if the update fails.
			user.setId(id);
			userDaoOpe.update(user);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
