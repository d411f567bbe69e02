/*
 * Collects NewPic entries page by page from JSON responses under "photolist" and keeps the last
 * "begin" value. readData appends a page, clear resets the list for a fresh load, and getmList
 * gives the live list.
 */
package com.obmevia.photo.mine.model;

import com.obmevia.photo.model.NewPic;
import com.obmevia.photo.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MinePhotoManager {

	private List<NewPic> mList = new ArrayList<NewPic>();
	private int begin;
	
	public void clear(){
		if (mList != null) {
			mList.clear();
		}
	}
	
	/**
	 * Returns the entry count including duplicates that contains rejected. Returns 0 for input
	 * StringUtils.isNumeric accepts, or for malformed or non-object JSON, and items added before
	 * that point remain.
	 */
	public int readData(String jsonString) {
		if (StringUtils.isNumeric(jsonString)) {
			return 0;
		}

		try {
			JSONObject infor = null;
			JSONTokener jsonParser = new JSONTokener(jsonString);
			infor = (JSONObject) jsonParser.nextValue();
			// Set before "photolist" is read, so a response without it still updates begin.
			begin = infor.getInt("begin");
			JSONArray tasklist = infor.getJSONArray("photolist");
			
			for (int i = 0; i < tasklist.length(); i++) {
				JSONObject obj = (JSONObject) tasklist.get(i);
				NewPic model =  new NewPic();
				model.data(obj,0);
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
	
	public List<NewPic> getmList() {
		return mList;
	}

	public int getBegin() {
		return begin;
	}
}
