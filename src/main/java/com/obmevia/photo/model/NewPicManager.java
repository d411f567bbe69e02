/*
 * Keeps an in-memory list of NewPic items built from paged JSON payloads and hands out either the
 * whole list or a window around a position. readData reads begin and dcount, then only the first
 * entry of tasklist and its concernlist, appending items not already present.
 */
package com.obmevia.photo.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NewPicManager {
	private List<NewPic> mList=new ArrayList<NewPic>();
	/**
	 * begin and dcount are overwritten by each successful readData; only begin has a getter here.
	 */
	private int begin;
	private int dcount;
	
	public void clear(){
		if(mList != null){
			mList.clear();
		}
	}
	
	public int readData(String data){
		try { 
			JSONTokener jsonParser = new JSONTokener(data); 
			JSONObject person = (JSONObject) jsonParser.nextValue(); 
			JSONArray photolist=null;
			begin = person.getInt("begin"); 
			dcount=person.getInt("dcount");
			JSONArray tasklist = person.getJSONArray("tasklist"); 
			if(tasklist.length()>0){
				JSONObject concerndata=(JSONObject) tasklist.get(0);
				photolist= concerndata.getJSONArray("concernlist");
				for (int i = 0; i < photolist.length(); i++) { 
					JSONObject picitemObject = (JSONObject) photolist.get(i); 
					NewPic picitem=new NewPic();
					picitem.data(picitemObject, 0);
					if(!mList.contains(picitem)){
						mList.add(picitem);
					}
				}
				// Returns the concernlist length, not the number added: 10 items of which 3 are
				// already listed returns 10 while the list grows by 7.
				return photolist.length();
			}	
		} catch (JSONException e) { 
			//abnormal 
		}catch (ClassCastException ccex) { 
			//data error
		}
		// Reached when tasklist is empty or parsing fails.
		return 0;
	}
	
	public int getBegin(){
		return begin;
	}
	
	public List<NewPic> getmList(){
		return mList;
	}
	
	/**
	 * Above 200 items, returns a copy of up to 100 items on each side of position: with 500 items,
	 * position 50 gives indices 0 to 149 and position 450 gives 350 to 499. At 200 or fewer the
	 * live list itself is returned.
	 */
	public  List<NewPic> getList(int position){
		int nlength = mList.size();
		if(nlength > 200) {
			int nmin = (position - 100) > 0 ? position - 100: 0;
			int nmax = (position + 100) < nlength ? position + 100 : nlength;
			try {
				return new ArrayList<NewPic>(mList.subList(nmin, nmax));
			}catch(Exception e) {
				e.printStackTrace();
				return mList;
			}
		}
		return mList;
	}
}
