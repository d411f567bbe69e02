/*
 * Collects NewTask entries page by page from a JSON response's "tasklist" and keeps its last
 * "begin" value. readData appends a page, clear resets the list before a reload, and getmList
 * returns the live list.
 */
package com.obmevia.photo.mine.model;

import com.obmevia.photo.model.NewTask;
import com.obmevia.photo.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MineTaskManager {

	private List<NewTask> mList = new ArrayList<NewTask>();
	private int begin;
	
	public void clear(){
		if (mList != null) {
			mList.clear();
		}
	}
	
	/**
	 * Returns the size of "tasklist", counting duplicates that contains kept out. Returns 0 for
	 * input StringUtils.isNumeric accepts or for malformed or non-object JSON, and tasks added
	 * before the failure stay.
	 */
	public int readData(String jsonString) {
		if (StringUtils.isNumeric(jsonString)) {
			return 0;
		}

		try {
			JSONObject infor = null;
			JSONTokener jsonParser = new JSONTokener(jsonString);
			infor = (JSONObject) jsonParser.nextValue();
			// Assigned before "tasklist" is read, so begin updates even when the array is missing.
			begin = infor.getInt("begin");
			JSONArray tasklist = infor.getJSONArray("tasklist");
			// 去重，跟前面的内容
			for (int i = 0; i < tasklist.length(); i++) {
				JSONObject obj = (JSONObject) tasklist.get(i);
				NewTask model =  new NewTask();
				model.data(obj);
				if (!mList.contains(model)) {
					mList.add(model);
				}
			}
			return tasklist.length();
		} catch (JSONException e) {
			return 0;
		} catch (ClassCastException e) {
			return 0;
		}
	}

	public List<NewTask> getmList() {
		return mList;
	}

	public int getBegin() {
		return begin;
	}
}
