/*
 * Keeps an in-memory list of MomentType read from the "typelist" array, skipping entries equal to
 * ones already held; clear empties it before a reload.
 */
package com.obmevia.photo.moments;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 精选任务-任务类型
 */
public class MomentsTaskTypeManager {
	private List<MomentType> taskTypeList = new ArrayList<MomentType>();

	public void clear() {
		if (taskTypeList != null)
			taskTypeList.clear();
	}

	/**
	 * Returns the typelist length including skipped duplicates, or 0 when the key is missing or
	 * the text is not a JSON object.
	 */
	public int readData(String jsonString) {
		int highLight = 0;
		try {
			JSONTokener jsonParser = new JSONTokener(jsonString);
			JSONObject infor = (JSONObject) jsonParser.nextValue();

			JSONArray tasklist = infor.getJSONArray("typelist");

			for (int i = 0; i < tasklist.length(); i++) {
				JSONObject onetask = (JSONObject) tasklist.get(i);
			
				MomentType thetask = new MomentType();

				thetask.data(onetask);
				
				if (!taskTypeList.contains(thetask)) {
					taskTypeList.add(thetask);
				}
			}

			highLight = tasklist.length();
		} catch (JSONException e) {
		} catch (ClassCastException e) {
		}

		return highLight;
	}

	public List<MomentType> getTaskTypeList() {
		return taskTypeList;
	}

}
