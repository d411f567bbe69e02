/*
 * Parses a channel listing JSON object into ChannelItem entries, and keeps the declared itemcount
 * apart from the parsed list.
 */
package com.obmevia.photo.fragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelList {
	private int itemCount;
	private List<ChannelItem> list;
	
	public ChannelList(){
		list = new ArrayList<ChannelItem>();
	}
	
	public void read(JSONObject object){
		try {
			if(object.has("itemcount")){
				this.setItemCount(object.getInt("itemcount"));
			}
			if (object.has("list")) {
				JSONArray listArray = object.getJSONArray("list");
				// Items are appended, so calling read twice on one instance joins both lists.
				// itemCount is never checked against the list size.
				for(int i = 0;i < listArray.length();i++){
					JSONObject item = listArray.getJSONObject(i);
					ChannelItem channelItem = new ChannelItem();
					channelItem.read(item);
					list.add(channelItem);
				}
			}
		} catch (JSONException e) {
			// A bad element ends the loop, and items added before it stay in the list.
			e.printStackTrace();
		}
	}

	public List<ChannelItem> getList() {
		return list;
	}
	
	public int getItemCount() {
		return itemCount;
	}
	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}
}
