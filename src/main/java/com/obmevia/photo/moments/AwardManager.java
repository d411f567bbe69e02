/*
 * Collects Participant entries parsed from JSON responses into one list that persists across
 * calls, and records the latest "begin" value. Each readData call appends to the same list, so
 * callers call clear() to start fresh. getList hands back that live list itself.
 */
package com.obmevia.photo.moments;

import com.obmevia.photo.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AwardManager {

	public AwardManager() {
	}

	/**
	 * Kept across readData calls and returned directly by getList, so outside changes to the
	 * returned list affect this manager.
	 */
	private List<Participant> mList = new ArrayList<Participant>();
	private int begin;

	public void clear() {
		if (mList != null) {
			mList.clear();
		}
	}

	/**
	 * Parses an object with "begin" and an "mList" array. Returns how many entries the response
	 * held, counting ones skipped as already present (by Participant.equals). Returns 0 for numeric
	 * input, malformed JSON or wrong value types.
	 */
	public int readData(String jsonString) {
		if (!StringUtils.isNumeric(jsonString)) {
			try {
				JSONTokener jsonParser = new JSONTokener(jsonString);
				JSONObject infor = (JSONObject) jsonParser.nextValue();
				// begin is stored before the array is read, so a response whose list key is
				// missing still updates begin while returning 0.
				begin = infor.getInt("begin");

				JSONArray tasklist = infor.getJSONArray("mList");
				for (int i = 0; i < tasklist.length(); i++) {
					// A non-object entry throws ClassCastException; entries added before it stay
					// in the list.
					JSONObject obj = (JSONObject) tasklist.get(i);
					Participant award = new Participant();
					award.data(obj);
					if (!mList.contains(award)) {
						mList.add(award);
					}
				}

				return tasklist.length();
			} catch (JSONException e) {
				return 0;
			} catch (ClassCastException e1) {
				return 0;
			}
		} else {
			return 0;
		}
	}

	/**
	 * Same as readData(String) except the array key is given by listname; passing "mList" behaves
	 * identically.
	 */
	public int readData(String jsonString, String listname) {
		if (!StringUtils.isNumeric(jsonString)) {
			try {
				JSONTokener jsonParser = new JSONTokener(jsonString);
				JSONObject infor = (JSONObject) jsonParser.nextValue();
				begin = infor.getInt("begin");

				JSONArray tasklist = infor.getJSONArray(listname);
				for (int i = 0; i < tasklist.length(); i++) {
					JSONObject obj = (JSONObject) tasklist.get(i);
					Participant award = new Participant();
					award.data(obj);
					if (!mList.contains(award)) {
						mList.add(award);
					}
				}
				return tasklist.length();
			} catch (JSONException e) {
				return 0;
			} catch (ClassCastException e1) {
				return 0;
			}

		} else {
			return 0;
		}

	}

	public int getBegin() {
		return begin;
	}

	public List<Participant> getList() {
		return mList;
	}

}
