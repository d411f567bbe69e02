/*
 * Collects UserInfo2 entries page by page from JSON responses and keeps the most recent "begin"
 * value. readData appends one page, clear empties the list before a fresh load, and getmList
 * returns the live list.
 */
package com.obmevia.photo.mine.model;

import com.obmevia.photo.mine.data.UserInfo2;
import com.obmevia.photo.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FollowManager {
	
	private List<UserInfo2> mList = new ArrayList<UserInfo2>();
	private int begin;
	
	public void clear(){
		if (mList != null) {
			mList.clear();
		}
	}
	
	/**
	 * Returns the number of "list" entries including skipped duplicates. Returns 0 when
	 * StringUtils.isNumeric accepts the input or the JSON is malformed or not made of objects, and
	 * entries added before a failure stay.
	 */
	public int readData(String jsonString) {
		if (StringUtils.isNumeric(jsonString)) {
			return 0;
		}

		try {
			JSONObject infor = null;
			JSONTokener jsonParser = new JSONTokener(jsonString);
			infor = (JSONObject) jsonParser.nextValue();
			// Stored before the array is read, so it changes even when "list" is missing.
			begin = infor.getInt("begin");
			JSONArray tasklist = infor.getJSONArray("list");
			// 去重，跟前面的内容
			for (int i = 0; i < tasklist.length(); i++) {
				JSONObject obj = (JSONObject) tasklist.get(i);
				UserInfo2 model =  new UserInfo2();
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

	public int getBegin() {
		return begin;
	}

	public List<UserInfo2> getmList() {
		return mList;
	}
}
