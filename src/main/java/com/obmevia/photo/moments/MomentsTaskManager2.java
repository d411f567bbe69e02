/*
 * Holds an in-memory list of NewTask built from paged JSON: readData appends tasks not already
 * held (equality is by taskId), clear empties the list before a reload, and begin keeps the
 * server's "begin" value.
 */
package com.obmevia.photo.moments;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MomentsTaskManager2 {
	private int begin;
	private List<NewTask> taskList = new ArrayList<NewTask>();

	public void clear() {
		if(taskList!=null) taskList.clear();
	}

	/**
	 * Returns the array length, not the number added: 16 entries with 3 already held adds 13 and
	 * returns 16. On an error it returns 0, and tasks appended before the error remain.
	 */
	public int readData(String jsonString) {
		int highLight = 0;
		try {
			JSONTokener jsonParser = new JSONTokener(jsonString);
			JSONObject infor = (JSONObject) jsonParser.nextValue();

			begin = infor.getInt("begin");
			JSONArray tasklist = infor.getJSONArray("tasklist");

			for (int i = 0; i < tasklist.length(); i++) {
				JSONObject onetask = (JSONObject) tasklist.get(i);
				
				NewTask thetask = new NewTask();

				thetask.data(onetask);
				if(!taskList.contains(thetask)){
					taskList.add(thetask);
				}
			}

			highLight = tasklist.length();
		} catch (JSONException e) {
		} catch (ClassCastException e) {
		}

		return highLight;
	}
	
	public int getBegin(){
		return begin;
	}

	public List<NewTask> getTaskList() {
		return taskList;
	}
	
}
