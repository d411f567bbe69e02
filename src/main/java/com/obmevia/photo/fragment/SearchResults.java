/*
 * Collects search results across pages parsed from JSON text, skipping items it already holds, and
 * remembers the most recent begin offset.
 */
package com.obmevia.photo.fragment;

import com.obmevia.photo.model.SearchInfo;
import com.obmevia.photo.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SearchResults {
	private List<SearchInfo> mList;
	/**
	 * Updated only when a page has a begin key. Otherwise it keeps the previous page's value.
	 */
	private int begin;
	
	public SearchResults(){
		mList = new ArrayList<SearchInfo>();
	}
	
	public void clear(){
		if(mList != null){
			mList.clear();
		}
	}
	
	/**
	 * Returns how many items the page listed, including repeats that were skipped, so a list of 10
	 * with 3 repeats adds 7 and returns 10. Numeric input, a missing list or malformed JSON
	 * returns 0.
	 */
	public int readData(String str){
		if(StringUtils.isNumeric(str)){
			return 0;
		}
		JSONTokener jsonParser = new JSONTokener(str);
		JSONObject tempJson = null;
		try {
			tempJson = (JSONObject)jsonParser.nextValue();
			if(tempJson.has("begin")){
				begin = tempJson.getInt("begin");
			}
			JSONArray jsonArray = tempJson.getJSONArray("list");
			for(int i = 0;i < jsonArray.length();i++){
				JSONObject itemObject = (JSONObject) jsonArray.get(i);
				SearchInfo item = new SearchInfo();
				item.data(itemObject);
				// Repeats are found through SearchInfo.equals, checked against everything
				// collected so far.
				if(!mList.contains(item)){
					mList.add(item);
				}
			}
			return jsonArray.length();
		} catch (JSONException e) {
		} catch(ClassCastException ce){
			return 0;
		}
		return 0;
	}

	public List<SearchInfo> getmList() {
		return mList;
	}
	
	
}
