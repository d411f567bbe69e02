/*
 * Collects Moment objects parsed from server JSON into one list that grows across calls; readData
 * expects begin and tasklist keys, while readDataFrom takes the list key from the caller and
 * treats begin as optional.
 */
package com.obmevia.photo.moments;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TaskListResponse {
	/**
	 * 起始位置
     */
	private int begin;
	
	/**
	 * 作品列表
     */
	private List<Moment> tasks;

	public TaskListResponse() {
		tasks = new ArrayList<Moment>();
	}
	
	public void clear(){
		if (tasks != null) {
			tasks.clear();
		}
	}
	
	/**
	 * Any JSON error or a non-object value stops parsing and returns 0, but moments added before
	 * the failure stay in the list.
	 */
	public int readData(String params) {
		int size = 0;
		
		try {
			JSONObject json = (JSONObject) new JSONTokener(params).nextValue();
			begin = json.getInt("begin");

			JSONArray array = json.getJSONArray("tasklist");
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = (JSONObject) array.get(i);
				Moment task = new Moment();
				task.data(obj);

				// Duplicate detection depends on Moment's equals; the returned size counts every
				// array entry, skipped ones included.
				if (!tasks.contains(task)) {
					tasks.add(task);
				}
			}
			size = array.length();
		} catch (JSONException e) {
		} catch (ClassCastException e) {
		}
		
		return size;
	}
	
	/**
	 * 按指定键读取列表数据，begin可选
     */
	public int readDataFrom(String params, String key) {
		int size = 0;
		try {
			JSONObject json = (JSONObject) new JSONTokener(params).nextValue();

			// When begin is missing the previous value is kept, so getBegin may reflect an earlier
			// response.
			if (json.has("begin")) {
				begin = json.getInt("begin");
			}

			JSONArray array = json.getJSONArray(key);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = (JSONObject) array.get(i);
				Moment task = new Moment();
				task.data(obj);

				if (!tasks.contains(task)) {
					tasks.add(task);
				}
			}
			size = array.length();
		} catch (JSONException e) {
		} catch (ClassCastException e) {
		}
		return size;
	}

	public int getBegin() {
		return begin;
	}
	
	public List<Moment> getTasks() {
		return tasks;
	}
}
