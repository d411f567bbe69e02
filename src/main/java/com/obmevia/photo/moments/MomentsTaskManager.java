/*
 * Parses a JSON page of tasks and writes each one into the FinalDb table for MomentsTask, updating
 * a row whose taskId already exists and saving a new row otherwise. clear and selectAllFromDb
 * delete or read the whole table, and begin keeps the page's "begin" value.
 */
package com.obmevia.photo.moments;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 持久化精选任务
 */
public class MomentsTaskManager   {
	private FinalDb db;

	public MomentsTaskManager(FinalDb pDb) {
		db = pDb;
	}

	public void clear() {
		db.deleteAll(MomentsTask.class);
	}

	public List<MomentsTask> selectAllFromDb() {
		return db.findAll(MomentsTask.class);
	}

	/**
	 * Returns the tasklist length, or 0 on a parse or cast error; begin is set before the array is
	 * read, and rows written before an error stay in the database.
	 */
	public int insertToDb(String jsonString) {
		int highLight = 0;
		try {
			JSONTokener jsonParser = new JSONTokener(jsonString);
			JSONObject infor = (JSONObject) jsonParser.nextValue();

			begin = infor.getInt("begin");
			JSONArray tasklist = infor.getJSONArray("tasklist");
			List<MomentsTask> achievements = new ArrayList<MomentsTask>();

			for (int i = 0; i < tasklist.length(); i++) {
				JSONObject onetask = (JSONObject) tasklist.get(i);

				JSONArray photolist;
				int photolistId = 0;

				if (onetask.has("photolist")) {
					photolist = onetask.getJSONArray("photolist");
				}

				MomentsTask thetask = new MomentsTask();

				thetask.data(onetask);
				thetask.setPhotolistId(photolistId);

				// Upsert keyed on taskId: save when no row matches, otherwise update that row.
				if (db.findAllByWhere(MomentsTask.class,
						"taskId=" + thetask.getTaskId()).size() == 0)
					db.save(thetask);
				else
					db.update(thetask, "taskId=" + thetask.getTaskId());
			}

			highLight = tasklist.length();
		} catch (JSONException e) {
		} catch (ClassCastException e) {
		}

		return highLight;
	}
	
	private int begin;
	
	public int getBegin(){
		return begin;
	}
}
