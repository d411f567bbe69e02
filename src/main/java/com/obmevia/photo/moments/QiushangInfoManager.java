/*
 * Parses a JSON page of QiushangInfo items and appends them to a list that grows across calls
 * until clear empties it. Each readData records the "begin" value from the reply for the next
 * request and returns how many entries the reply listed.
 */
package com.obmevia.photo.moments;

import com.obmevia.photo.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class QiushangInfoManager {
	/**
	 * Created once and reused; clear empties it in place so references handed out by getList stay
	 * valid.
	 */
	private List<QiushangInfo> mList = new ArrayList<QiushangInfo>();
	private int begin;
	
	public QiushangInfoManager(){
	}
	public void clear(){
		if(mList!=null){
			mList.clear();
		}
	}
	
	/**
	 * A purely numeric reply is treated as carrying no data and returns 0 without parsing. Items
	 * equal to one already held are skipped, yet the return value counts every entry in "piclist",
	 * duplicates included. A JSON or cast error returns 0, but items added before the error stay
	 * in the list.
	 */
	public int readData(String jsonString) {
		if(StringUtils.isNumeric(jsonString)){
			return 0;
		}
		try {
			JSONTokener jsonParser = new JSONTokener(jsonString);
			JSONObject infor = (JSONObject) jsonParser.nextValue();
			// Set before the array is read, so it is updated even if reading "piclist" later
			// fails.
			begin = infor.getInt("begin");
			JSONArray tasklist = infor.getJSONArray("piclist");

			for (int i = 0; i < tasklist.length(); i++) {
				JSONObject onetask = (JSONObject) tasklist.get(i);
				QiushangInfo thetask = new QiushangInfo();
				thetask.data(onetask);
				if (!mList.contains(thetask)) {
					mList.add(thetask);
				}
			}
			return tasklist.length();

		} catch (JSONException ex) {
		} catch (ClassCastException ex) {
		}
		return 0;
	}

	public int getBegin() {
		return begin;
	}

	public List<QiushangInfo> getList(){
		return mList;
	}
}
