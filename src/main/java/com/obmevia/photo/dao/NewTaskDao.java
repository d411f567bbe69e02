/*
 * Wraps an ORMLite Dao for NewTask rows keyed by Integer, obtained once in the constructor from
 * the shared DatabaseHelper. Each operation catches SQLException and prints it, so callers never
 * see the exception: writes silently do nothing, and the list queries return null when the query
 * fails. NewTaskManger uses the queryBuilder pass-through for its filtered queries.
 */
package com.obmevia.photo.dao;

import android.content.Context;

import com.obmevia.photo.model.NewTask;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class NewTaskDao {
	private Context context;
	private DatabaseHelper helper=null;
	private Dao<NewTask,Integer> userDaoOpe=null;
	/**
	 * If getHelper or getDao throws, userDaoOpe stays null, so each later method throws
	 * NullPointerException instead of printing a trace.
	 */
	public NewTaskDao(Context context) {
		this.context = context;
		try {
			helper=DatabaseHelper.getHelper(context);
			userDaoOpe=helper.getDao(NewTask.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void add(NewTask user){
		try {
			userDaoOpe.create(user);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void delete(NewTask user){
		try {
			userDaoOpe.delete(user);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void delete(List<NewTask> deleteLists){
		try {
			userDaoOpe.delete(deleteLists);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public List<NewTask> queryAll(){
		List<NewTask> list = null;
		try {
			list = userDaoOpe.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public List<NewTask> queryByUserId(String userid){
		List<NewTask> list = null;
		try {
			// Filters on the taskid column, not a user id, so callers pass a task id as text.
			list = userDaoOpe.queryForEq("taskid", userid);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Writes user's fields to the row found by its current id, then ORMLite updateId gives that row the new id value.
	 */
	public void update(NewTask user,int id){
		try {
			userDaoOpe.update(user);
			userDaoOpe.updateId(user, id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	public QueryBuilder<NewTask,Integer> queryBuilder(){
		return userDaoOpe.queryBuilder();
	}
	
}
