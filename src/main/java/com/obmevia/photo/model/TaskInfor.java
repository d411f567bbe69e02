package com.obmevia.photo.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a task summary and its concernlist photos from JSON into public fields, for display or
 * for printing through toString. Keys are read in order, and a missing or mistyped key stops
 * parsing at that point, leaving the remaining fields at their defaults.
 */
public class TaskInfor {
	public int taskid =0;
	public String pubtime="";
	public String duration="";
	public String price="";
	public String subject="";
	public int concerncount=0;		
	public String description="";
	public String location="";
	public String category="";
	public String owner = "";
	public List<photoinfor> plist = new ArrayList<photoinfor>();
	private int id;
	public static class photoinfor {
		public int photoid=0;
		public String landscape="";
		public String portrait="";
		public String thumbnail="";
		public String original="";
		
		/**
		 * All five keys are required; a missing one stops parsing here, so later fields stay
		 * empty.
		 */
		public photoinfor(JSONObject photoinfor) {
			try{
				this.photoid = photoinfor.getInt("photoid");
				this.landscape = photoinfor.getString("landscape");
				this.portrait = photoinfor.getString("portrait");
				this.thumbnail = photoinfor.getString("thumbnail");
				this.original = photoinfor.getString("original");
			} catch(JSONException ex) {				
			}
		}
	} 
	
	public TaskInfor(JSONObject taskinfor){
		try{
			this.taskid = taskinfor.getInt("taskid");
			id = this.taskid;
			this.pubtime=taskinfor.getString("time");
			this.duration=taskinfor.getString("duration");
			this.price=taskinfor.getString("price");
			this.subject = taskinfor.getString("subject");
			this.concerncount = taskinfor.getInt("concern");
			JSONArray multitasks = null;
			multitasks = taskinfor.getJSONArray("concernlist");
			for(int i = 0; i < multitasks.length(); i++) {
				JSONObject  photoinfor =(JSONObject) multitasks.get(i);
				plist.add(new photoinfor(photoinfor));
			}
		} catch(JSONException ex){
		}
	}		
	
	
	@Override
	public String toString(){
		// Labels are joined to values with no separators, so taskid 7 with pubtime x prints as
		// taskid7pubtimex and so on.
		return "taskid"+taskid+
		"pubtime"+pubtime+
		"duration"+duration+
		"price"+price+
		"subject"+subject+
		"concerncount"+concerncount;
	}	
}
