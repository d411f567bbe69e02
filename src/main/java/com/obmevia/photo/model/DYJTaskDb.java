/*
 * Loads task records from a JSON response into the local DYJTask table through afinal FinalDb and
 * reads them back by taskid or in full. Each method creates its own FinalDb from the stored
 * context, so no database handle is kept between calls. readtask() also stores the response's
 * begin value in the public begin field for callers to read; clearnewtask() deletes every row.
 */
package com.obmevia.photo.model;

import android.content.Context;

import com.obmevia.photo.PhotoApplication;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DYJTaskDb {

	private PhotoApplication app = null;
	private Context context = null;

	public DYJTaskDb(Context context, PhotoApplication app) {
		this.context = context;
		this.app = app;
	}

	public void init() {

	}

	/**
	 * Keeps its previous value when a response lacks "begin" or fails to parse before that key is
	 * read.
	 */
	public int begin = 0;

	public void clearnewtask() {
		FinalDb db = FinalDb.create(context);
		db.deleteAll(DYJTask.class);
	}

	/**
	 * Expects an object holding an optional "begin" and a "dyjlist" array, and parses each element
	 * with DYJTask.data. A row sharing its taskid is updated; otherwise the record is saved.
	 * statOrNot is not read, and both page branches issue the same update. A non-object element
	 * throws ClassCastException and ends the loop, but elements stored before it stay stored.
	 */
	public void readtask(String in, int statOrNot, int page) {
		FinalDb db = FinalDb.create(context);
		try {
			JSONObject rootJson = (JSONObject) new JSONTokener(in).nextValue();
			if (rootJson.has("begin"))
				begin = rootJson.getInt("begin");
			JSONArray tasklist = rootJson.getJSONArray("dyjlist");
			List<DYJTask> t = new ArrayList<DYJTask>();
			for (int j = 0; j < tasklist.length(); j++) {
				JSONObject dataJson = (JSONObject) tasklist.get(j);
				DYJTask data = new DYJTask();
				data.data(dataJson);
				// While the table has no rows, every element goes to db.save without a taskid lookup.
				final List<DYJTask> tt = db.findAll(DYJTask.class);
				if (tt.size() > 0) {
					final List<DYJTask> dbTask = db.findAllByWhere(DYJTask.class, "taskid="
							+ data.getTaskid());
					if (dbTask.size() == 0) {
						db.save(data);
					} else {
						if (page == 0)
							db.update(data, "taskid=" + data.getTaskid());
						else {
							db.update(data, "taskid=" + data.getTaskid());
						}
					}
				} else {
					db.save(data);
				}
			}
		} catch (JSONException e) {

		} catch (ClassCastException e) {

		}
		return;
	}

	/**
	 * Returns the first row whose taskid matches, or null when none does.
	 */
	public DYJTask getTaskByTaskid(int taskid) {
		FinalDb db = FinalDb.create(context);
		List<DYJTask> allTask = db.findAll(DYJTask.class);
		final List<DYJTask> getTask = db.findAllByWhere(DYJTask.class, "taskid=" + taskid);
		if (getTask.size() > 0) {
			DYJTask nt = getTask.get(0);
			int id = nt.getTaskid();
			return nt;
		}
		return null;
	}

	public List<DYJTask> getTask() {
		FinalDb db = FinalDb.create(context);
		List<DYJTask> mytasks = new ArrayList<DYJTask>();
		final List<DYJTask> tt = db.findAllByWhere(DYJTask.class, "");
		for (int i = 0; i < tt.size(); i++) {
			DYJTask nt = tt.get(i);
			int taskid = nt.getTaskid();
			tt.set(i, nt);
		}
		return tt;
	}

	/**
	 * Writes the first matching row back unchanged over every row with that taskid.
	 */
	public void changeSaved(int taskid) {
		FinalDb db = FinalDb.create(context);
		List<DYJTask> mytasks = new ArrayList<DYJTask>();
		final List<DYJTask> getTask = db.findAllByWhere(DYJTask.class, "taskid=" + taskid);
		if (getTask.size() > 0) {
			DYJTask nt = getTask.get(0);
			db.update(nt, "taskid=" + taskid);
		}
	}

	public void savecapture(int taskid, String saved) {
		FinalDb db = FinalDb.create(context);
		List<DYJTask> mytasks = new ArrayList<DYJTask>();
		final List<DYJTask> getTask = db.findAllByWhere(DYJTask.class, "taskid=" + taskid);
		if (getTask.size() > 0) {
			DYJTask nt = getTask.get(0);
		}
	}
}
