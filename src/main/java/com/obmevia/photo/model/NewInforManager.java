/*
 * Accumulates NewInfor items from successive JSON payloads in memory, skipping any item the list
 * already contains, and remembers each payload's begin value. clear empties the list and resets
 * begin to 0 together.
 */
package com.obmevia.photo.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NewInforManager {
	private List<NewInfor> mList=new ArrayList<NewInfor> ();
	public int begin=0;
	
	public List<NewInfor> getList(){
		return mList;
	}
	
	public void clear() {
		if(mList != null){
			mList.clear();
			begin=0;
		}
	}
	
	public void readInfor(String data) {
		try {
			JSONTokener jsonParser = new JSONTokener(data);
			JSONObject person = (JSONObject) jsonParser.nextValue();
			begin = person.getInt("begin");
			JSONArray infosss = person.getJSONArray("inforlist");
			for (int i = 0; i < infosss.length(); i++) {
				JSONObject inforitemObject = (JSONObject) infosss.get(i);
				NewInfor inforitem = new NewInfor();
				inforitem.read(inforitemObject);
				// contains relies on NewInfor.equals and scans the list once per item; a
				// JSONException ends the loop with earlier items kept.
				if(!mList.contains(inforitem)){
					mList.add(inforitem);
				}
			}
		} catch (JSONException e) {}
	}
}
