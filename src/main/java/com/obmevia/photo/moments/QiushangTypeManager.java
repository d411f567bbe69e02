/*
 * Parses a JSON reply of QiushangType entries into a list that accumulates across calls until
 * clear empties it. Both readData variants share the same steps and differ only in the key of the
 * array they read; the optional "classcount" value is stored when present.
 */
package com.obmevia.photo.moments;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class QiushangTypeManager {
	private List<QiushangType> taskTypeList = new ArrayList<QiushangType>();
	/**
	 * Keeps its previous value when a reply has no "classcount" key.
	 */
	private int classcount;
	
	public QiushangTypeManager (){
		
	}
	public void clear(){
		if(taskTypeList!=null){
			taskTypeList.clear();
		}
	}
	
	/**
	 * Reads the array under "list", appending each entry not already held by the list's contains
	 * check. Returns the array length including skipped duplicates, or 0 on a JSON or cast error,
	 * with entries added before the error kept.
	 */
	public int readData(String jsonString) {
		try {
			JSONTokener jsonParser = new JSONTokener(jsonString);
			JSONObject infor = (JSONObject) jsonParser.nextValue();
			if(infor.has("classcount")){
				classcount = infor.getInt("classcount");
			}
			JSONArray tasklist = infor.getJSONArray("list");

			for (int i = 0; i < tasklist.length(); i++) {
				JSONObject onetask = (JSONObject) tasklist.get(i);
				QiushangType thetask = new QiushangType();
				thetask.data(onetask);
				if (!taskTypeList.contains(thetask)) {
					taskTypeList.add(thetask);
				}
			}
			return tasklist.length();
		} catch (JSONException ex) {
		} catch (ClassCastException ex) {
		}
		return 0;
	}
	/**
	 * Same as readData above except the array is read from the key given by listname.
	 */
	public int readData(String jsonString,String listname) {
		try {
			JSONTokener jsonParser = new JSONTokener(jsonString);
			JSONObject infor = (JSONObject) jsonParser.nextValue();
			if(infor.has("classcount")){
				classcount = infor.getInt("classcount");
			}
			JSONArray tasklist = infor.getJSONArray(listname);

			for (int i = 0; i < tasklist.length(); i++) {
				JSONObject onetask = (JSONObject) tasklist.get(i);
				QiushangType thetask = new QiushangType();
				thetask.data(onetask);
				if (!taskTypeList.contains(thetask)) {
					taskTypeList.add(thetask);
				}
			}
			return tasklist.length();
		} catch (JSONException ex) {
		} catch (ClassCastException ex) {
		}
		// A missing listname key raises JSONException, so this path also returns 0.
		return 0;
	}
	

	public List<QiushangType> getTaskTypeList(){
		return taskTypeList;
	}
	
}
