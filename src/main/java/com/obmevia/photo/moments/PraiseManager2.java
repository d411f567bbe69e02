/*
 * Accumulates Praise2 entries parsed from JSON pages and keeps the begin value of the last page
 * read. readData appends entries not already present, and clear empties the list. getPariseList
 * hands out the same list object the manager keeps filling.
 */
package com.obmevia.photo.moments;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PraiseManager2 {
	private List<Praise2> pariseList;
	private int begin;
	
	public PraiseManager2() {
		pariseList = new ArrayList<Praise2>();
	}

	public void clear() {
		if(pariseList != null) {
			pariseList.clear();
		}

	}
	
	/**
	 * 解析json
	 * @param jsonString
	 */
	public int readData(String jsonString) {
      // Stays 0 if parsing fails; entries added before the failure stay in the list.
      int size=0;
	  try{
		 JSONTokener jsonParser = new JSONTokener(jsonString);
		 JSONObject infor = (JSONObject) jsonParser.nextValue();
		 begin = infor.getInt("begin");
		 JSONArray tasklist = infor.getJSONArray("list");
		 for (int i = 0; i < tasklist.length(); i++) {
			 JSONObject obj = (JSONObject) tasklist.get(i);
			 Praise2 praise = new Praise2();
			 praise.data(obj);
			 // Duplicate detection depends on Praise2.equals.
			 if (!pariseList.contains(praise)) {
				 pariseList.add(praise);
			 }
		 }
		 // Counts every entry in the page, skipped duplicates included.
		 size = tasklist.length();
	  } catch(JSONException e) {
	  } catch (ClassCastException e) {
	  }
	  return size;
	}

    public int getBegin() {
        return begin;
    }

    public List<Praise2> getPariseList() {
        return pariseList;
    }
}
