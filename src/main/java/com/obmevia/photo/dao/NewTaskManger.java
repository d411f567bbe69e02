/*
 * Keeps a local NewTask table in step with paged JSON task lists and serves filtered, sorted views
 * of it. readtask parses a response, records its begin cursor, and inserts or updates each task
 * matched by taskid through NewTaskDao. The list getters build ORMLite queries on stat, priority,
 * heart, mine, joined and saved, and return an empty list if the query throws.
 */
package com.obmevia.photo.dao;

import android.content.Context;

import com.obmevia.photo.QZApplication;
import com.obmevia.photo.model.NewTask;
import com.obmevia.photo.util.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NewTaskManger {
	private Context mContext;
	private QZApplication mApp;
	private NewTaskDao ntdb;
	/**
	 * Paging cursor read from the "begin" key of the last parsed response; it stays 0 until
	 * readtask succeeds.
	 */
	public int begin;

	public NewTaskManger(Context ct, QZApplication app) {
		mContext = ct;
		mApp = app;
		ntdb = new NewTaskDao(ct);
		begin = 0;
	}

	/**
	 * Removes every task whose stat is 0 or 1; rows with any other stat are kept.
	 */
	public void clearnewtask() {
		try {
			List<NewTask> deleteTask = ntdb.queryBuilder().where()
					.eq("stat", 0).or().eq("stat", 1).query();
			ntdb.delete(deleteTask);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void readtask(String result, int start,int flag) {

		// A purely numeric result is skipped, leaving both the table and begin unchanged.
		boolean numeric = StringUtils.isNumeric(result);
		if (!numeric) {
			// Any JSON, cast or SQL error silently ends the loop, and tasks already written stay
			// in the table.
			try {
				JSONTokener jsonParser = new JSONTokener(result);
				JSONObject infor = (JSONObject) jsonParser.nextValue();
				begin = infor.getInt("begin");
				JSONArray tasklist = infor.getJSONArray("tasklist");
				List<NewTask> mTask = new ArrayList<>();
				for (int i = 0; i < tasklist.length(); i++) {
					JSONObject onetask = (JSONObject) tasklist.get(i);
					NewTask thetask = new NewTask();
					thetask.data(onetask);
					// Flag 0 numbers a page from start, so start 20 gives 20, 21, 22; every other
					// flag adds 10000, which puts those rows outside the priority-below-10000
					// filters in getTaskByPri.
					if (flag == 0)
						thetask.setPriority(start + i);
					else
						thetask.setPriority(start + i + 10000);
					if(flag == 2)
						thetask.setJoined(1);
					if (flag == 1)
						thetask.setMine(1);
					if(flag == 100)
						thetask.setPriority(start + 10000 + i);
					List<NewTask> ttask = ntdb.queryBuilder().where()
							.eq("taskid", thetask.getTaskid()).query();
					if (ttask.size() == 0) {
						ntdb.add(thetask);
					} else {
						// Carries the stored row id so that update matches the existing row;
						// update then gives that row the taskid as its id.
						thetask.setId(ttask.get(0).getId());
						if (flag == 0)
							ntdb.update(thetask, thetask.getTaskid());
						else {
							// For flags other than 0 the stored priority is kept, so seeing a task
							// again on a later page does not reorder it.
							thetask.setPriority(ttask.get(0).getPriority());
							ntdb.update(thetask, thetask.getTaskid());
						}
					}
				}
			} catch (JSONException | ClassCastException | SQLException e) {
			}

		}
	}

	public List<NewTask> getTaskByPri(int sort) {
		List<NewTask> taskList = new ArrayList<>();
		try {
			// Sort 6 returns stat 0 rows with level above 0 in any priority range. Sort 10 returns
			// stat 1 rows, and every other value returns stat 0 rows; both are limited to priority
			// below 10000 and heart 0. All results are ascending by priority.
			if (sort == 6)
				taskList = ntdb.queryBuilder().orderBy("priority", true)
						.where().eq("stat", 0).and().gt("level", 0).query();
			else if (sort == 10)
				taskList = ntdb.queryBuilder().orderBy("priority", true)
						.where().eq("stat", 1).and().lt("priority", 10000).and().eq("heart", 0)
						.query();
			else
				taskList = ntdb.queryBuilder().orderBy("priority", true)
						.where().eq("stat", 0).and().lt("priority", 10000).and().eq("heart", 0).query();
			
			for (int i = 0; i < taskList.size(); i++){
				NewTask task = taskList.get(i);
				int id = task.getTaskid();
				taskList.set(i, task);
			}
		} catch (SQLException e) {
		}
		return taskList;
	}

	public NewTask getTaskByTaskid(int tid) {
		NewTask task=null;
		List<NewTask> taskList=ntdb.queryByUserId(""+tid);
		if(taskList.size()>0) {
			task=taskList.get(0);
			int id=task.getTaskid();
		}
		return task;
	}

	public List<NewTask> getTask() {
		List<NewTask> taskList = new ArrayList<>();
		try {
			taskList = ntdb.queryBuilder().orderBy("level", false).
					orderBy("pubtime",false).
					where().eq("stat", 0).query();
			for (int i = 0; i < taskList.size(); i++){
				NewTask task = taskList.get(i);
				int id = task.getTaskid();
				taskList.set(i, task);
			}
		} catch (SQLException e) {
		}
		return taskList;
	}

	public List<NewTask> getUserTask(int uid) {
		List<NewTask> taskList=new ArrayList<>();
		try {
			if (uid > 10000000)
				uid -= 10000000;
			// Selects the rows that readtask flagged as mine (flag 1), newest pubtime first.
			taskList=ntdb.queryBuilder()
					.orderBy("pubtime", false)
					.where()
					.eq("mine",1)
					.query();
			for (int i = 0; i < taskList.size(); i++){
				NewTask task = taskList.get(i);
				int id = task.getTaskid();
				taskList.set(i, task);
			}
		} catch (SQLException e) {
		}
		return taskList;
	}
	public List<NewTask> getJoinTask() {
		List<NewTask> taskList=new ArrayList<>();
		try {
			taskList = ntdb.queryBuilder().where()
					.eq("joined", 1).query();
			for (int i = 0; i < taskList.size(); i++){
				NewTask task = taskList.get(i);
				int id = task.getTaskid();
				taskList.set(i, task);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return taskList;
	}
	public List<NewTask> getAppTask() {
		List<NewTask> taskList=new ArrayList<>();
		try {
			taskList = ntdb.queryBuilder().where()
					.eq("saved", true).query();
			for (int i = 0; i < taskList.size(); i++){
				NewTask task = taskList.get(i);
				int id = task.getTaskid();
				taskList.set(i, task);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return taskList;
	}

	public void changeSaved(int tid) {
		List<NewTask> taskList=new ArrayList<>();
		taskList=ntdb.queryByUserId(""+tid);
		if(taskList.size()>0) {
			NewTask ta=taskList.get(0);
			// Marks the first matching task as saved and writes it back, keeping tid as its row
			// id.
			ta.setSaved("True");
			ntdb.update(ta, tid);
		}
	}

	public void savecapture(int tid, String lan) {
		List<NewTask> taskList=new ArrayList<>();
		taskList=ntdb.queryByUserId(""+tid);
		if(taskList.size()>0) {
			NewTask ta=taskList.get(0);
			// Fills the landscape only when it is empty, so an existing value is never
			// overwritten.
			if(ta.getLandscape().equals("")) {
				ta.setLandscape(lan);
				ntdb.update(ta, tid);
			}
		}
	}
}
