/*
 * Holds one task parsed from a JSON object: the scalar fields first, then each concernlist entry
 * as a photoinfor. Reads run in order and stop at the first JSONException, so later fields keep
 * their defaults. toString joins names and values without separators.
 */
package com.obmevia.photo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskInfor {

  public  int taskid = 0;
  public  String pubtime = "";
  public  String duration = "";
  public  String price = "";
  public  String subject = "";
  public  int concerncount = 0;
  public  List<photoinfor> plist = new ArrayList<photoinfor>();
  
  public class photoinfor{
	public int photoid=0;
	public String landscape="";
	public String portrait="";
	public String thumbnail="";
	public String original="";
	/**
	 * The same rule applies here: a missing "portrait" leaves portrait, thumbnail and original
	 * empty but keeps photoid and landscape.
	 */
	public photoinfor(JSONObject data){
	  try{
		photoid=data.getInt("photoid");
		landscape=data.getString("landscape");
		portrait=data.getString("portrait");
		thumbnail=data.getString("thumbnail");
		original=data.getString("original");
		
	  }catch(JSONException e){		  
	  }
	}
  }
  
  public TaskInfor(JSONObject data){
	try {
      // If "price" is missing, price, subject, concerncount and plist all stay at their defaults.
      taskid = data.getInt("taskid");
      pubtime = data.getString("time");
      duration = data.getString("duration");
      price = data.getString("price");
      subject = data.getString("subject");
	  concerncount = data.getInt("concern");
      JSONArray photolist=data.getJSONArray("concernlist");
      for(int i=0;i<photolist.length();i++){
    	  JSONObject onephoto = (JSONObject) photolist.get(i);
          plist.add(new photoinfor(onephoto));
      }
	} catch (JSONException e) {
	}
  }

  @Override
  public String toString() {
	StringBuffer b=new StringBuffer();
	b.append("taskid").append(taskid)
	.append("pubtime").append(pubtime)
	.append("duration").append(duration)
	.append("price").append(price)
	.append("subject").append(subject)
	.append("concerncount").append(concerncount);
    return b.toString();
  }
}
