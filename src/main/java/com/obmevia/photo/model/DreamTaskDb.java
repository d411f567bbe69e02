/*
 * Stores dream tasks parsed from a JSON response in the DreamTask table through afinal FinalDb and
 * reads them back. readtask() inserts or updates each task by taskid and records the response's
 * begin value. getTask() and clearnewtask() both act only on rows with stat 0: the first lists
 * them and the second deletes them. Each method creates its own FinalDb from the stored context.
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

public class DreamTaskDb {

	private PhotoApplication app = null;
	private Context context = null;

	public DreamTaskDb(Context context, PhotoApplication app) {
		this.context = context;
		this.app = app;
	}

	public void init() {

	}

	/**
	 * Keeps its old value when parsing fails before "begin" is read.
	 */
	public int begin = 0;

	public void clearnewtask() {
		FinalDb db = FinalDb.create(context);
		// Rows with any stat other than 0 survive this clear.
		db.deleteByWhere(DreamTask.class, "stat=0");
	}

	/**
	 * Expects {"begin":int, "tasklist":[...]}. Unlike DYJTaskDb, begin is required here, and its
	 * absence ends the method before any task is stored. An existing row with the same taskid is
	 * updated; otherwise the record goes to db.save. statOrNot and page are not read.
	 */
	public void readtask(String in, int statOrNot, int page) {
		FinalDb db = FinalDb.create(context);
		try {
			JSONObject rootJson = (JSONObject) new JSONTokener(in).nextValue();
			begin = rootJson.getInt("begin");
			JSONArray tasklist = rootJson.getJSONArray("tasklist");
			List<DreamTask> t = new ArrayList<DreamTask>();
			for (int j = 0; j < tasklist.length(); j++) {
				// A non-object element throws ClassCastException and ends the loop; tasks stored
				// before it stay stored.
				JSONObject dataJson = (JSONObject) tasklist.get(j);
				DreamTask data = new DreamTask();
				// data() swallows its own errors, so an element missing required keys is still
				// stored with only the fields read before the failure. Elements lacking "taskid"
				// all carry taskid 0 and keep updating that same row.
				data.data(dataJson);
				final List<DreamTask> tt = db.findAllByWhere(DreamTask.class, "taskid="
						+ data.getTaskid());
				if (tt.size() == 0) {
					db.save(data);
				} else {
					db.update(data, "taskid=" + data.getTaskid());
				}
			}
		} catch (JSONException e) {

		} catch (ClassCastException e) {

		}
		return;
	}

	public List<DreamTask> getTask() {
		FinalDb db = FinalDb.create(context);
		List<DreamTask> mytasks = new ArrayList<DreamTask>();
		// Higher level comes first, and ties are broken by pubtime descending.
		final List<DreamTask> tt = db.findAllByWhere(DreamTask.class, "stat=0",
				"level desc, pubtime desc");
		return tt;
	}

	/**
	 * Returns the first row whose taskid matches, or null when none does.
	 */
	public DreamTask getTaskByTaskid(int taskid) {
		FinalDb db = FinalDb.create(context);
		final List<DreamTask> allTask = db.findAll(DreamTask.class);
		final List<DreamTask> getTask = db.findAllByWhere(DreamTask.class, "taskid="
				+ taskid);
		if (getTask.size() > 0) {
			DreamTask dt = getTask.get(0);
			int id = dt.getTaskid();
			return dt;
		}
		return null;
	}
}
