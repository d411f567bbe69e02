/*
 * Collects SpacePic entries, filled by fillData, page by page from a JSON response's "list" and
 * keeps its last "begin" value. readData appends a page, clear empties the list for a reload, and
 * getmList returns the live list.
 */
package com.obmevia.photo.mine.model;

import com.obmevia.photo.model.SpacePic;
import com.obmevia.photo.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MineSbPhotoManager {

	private List<SpacePic> mList = new ArrayList<SpacePic>();
	private int begin;
	
	public void clear(){
		if (mList != null) {
			mList.clear();
		}
	}
	
	/**
	 * Returns how many entries the page had, duplicates included. Returns 0 when
	 * StringUtils.isNumeric accepts the input or the JSON is malformed or not objects, and
	 * anything added before the failure is kept.
	 */
	public int readData(String jsonString) {
		if (StringUtils.isNumeric(jsonString)) {
			return 0;
		}

		try {
			JSONObject infor = null;
			JSONTokener jsonParser = new JSONTokener(jsonString);
			infor = (JSONObject) jsonParser.nextValue();
			// Written before the array lookup, so begin changes even if "list" is absent.
			begin = infor.getInt("begin");
			JSONArray tasklist = infor.getJSONArray("list");
			
			for (int i = 0; i < tasklist.length(); i++) {
				JSONObject obj = (JSONObject) tasklist.get(i);
				SpacePic model =  new SpacePic();
				model.fillData(obj,0);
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
	
	public List<SpacePic> getmList() {
		return mList;
	}

	public int getBegin() {
		return begin;
	}
}
