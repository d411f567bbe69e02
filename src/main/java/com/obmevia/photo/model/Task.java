/*
 * Holds one task record, fills it from a server JSON object, and rebuilds it from a parcel; the
 * table mapping lets TaskDb store it and find, update and pair it with Pic rows by taskid. data()
 * copies required keys directly and optional keys only when present, then turns each concernlist
 * element into a Pic in the public pics list. The priority, mine and joined values are never read
 * from JSON; TaskDb sets them after calling data().
 */
package com.obmevia.photo.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.sqlite.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps the class to the FinalDb table Task_Table, whose columns TaskDb queries by field names such
 * as stat, priority, level and taskid.
 */
@Table(name = "Task_Table")
public class Task  implements Parcelable {
	
	/**
	 * Rebuilds a Task by reading the parcel strictly in sequence, so moving or dropping one read
	 * shifts every later value into the wrong field. Pics are not read, so a Task from a parcel
	 * always starts with an empty pics list.
	 */
	public static final Creator<Task> CREATOR = new Creator<Task>() {
        @Override
        public Task createFromParcel(Parcel in) {
            Task feedinfor = new Task();
            feedinfor.setId(in.readInt());
            feedinfor.setPriority(in.readInt());           
            feedinfor.setPubtime(in.readString());
            feedinfor.setEndtime(in.readString());
            feedinfor.setConcerncount(in.readInt());
            feedinfor.setDuration(in.readString());
            feedinfor.setPrice(in.readString());
            feedinfor.setSubject(in.readString());
            feedinfor.setDescription(in.readString());
            feedinfor.setLocation(in.readString());
            feedinfor.setCity(in.readString());
            feedinfor.setStreet(in.readString());
            feedinfor.setCategory(in.readString());
            feedinfor.setOwner(in.readInt());
            feedinfor.setJoined(in.readInt());
            feedinfor.setMine(in.readInt());
            feedinfor.setTaskid(in.readInt());
            feedinfor.setLevel(in.readInt());
            feedinfor.setAmount(in.readInt());
            feedinfor.setSaved(in.readString());
            feedinfor.setLandscape(in.readString());
            feedinfor.setPortrait(in.readString());
            feedinfor.setThumbnail(in.readString());
            feedinfor.setOriginal(in.readString());
            feedinfor.setLogo(in.readString());
            feedinfor.setRange(in.readString());
            feedinfor.setStat(in.readInt());
            feedinfor.setLongtitude(in.readString());
            feedinfor.setLatitude(in.readString());
            return feedinfor;
        }

        @Override
        public Task[] newArray(int size) {
            return new Task[size];
        }
    };

	/**
	 * data() never sets this id; TaskDb matches rows by taskid instead.
	 */
	private int id=0;	
	private int taskid = 0;
	/**
	 * Sort key set by TaskDb.readtask: a page offset plus the index, with 10000 added for non-zero
	 * types, so values below 10000 mark the main list.
	 */
	private int priority=0;
	private String pubtime = "";
	private String endtime = "";
	private int concerncount = 0;
	private String duration = "";
	private String price = "";
	private String subject = "";
	private String description = "";
	private String location = "";
	private String city = "";
	private String street = "";
	private String category = "";
	private int owner = 0;
	/**
	 * joined and mine are 0/1 flags that readtask sets for types 2 and 1, and that TaskDb selects
	 * with joined=1 and mine=1.
	 */
	private int joined = 0;
	private int mine = 0;
	private int level = 0;
	private int amount = 0;
	/**
	 * Stored as text; TaskDb treats a task as saved only when this is exactly True.
	 */
	private String saved = ""; 
	private String landscape = "";
	private String portrait = "";
	private String thumbnail = "";
	private String original = "";
	private String logo = "";
	private String range = "";
	/**
	 * TaskDb lists rows with stat=0 as current tasks, and clearnewtask deletes them.
	 */
	private int stat = 0;
	
	private String longtitude = "";
	private String latitude = "";
	
	/**
	 * data() fills this with every concernlist entry, but TaskDb's read methods replace it with
	 * only the stored cover pictures.
	 */
	public List<Pic> pics = new ArrayList<Pic>();
	
	public Task() {
		
	}
	
	/**
	 * A missing or mistyped required key throws a JSONException, which the empty catch below
	 * swallows. Fields assigned before the failing key keep their new values, the rest keep what
	 * they held, and no pics are added. The concern key fills concerncount and the time key fills
	 * pubtime.
	 */
	public void data(JSONObject taskinfor) {
		try {
			this.setTaskid(taskinfor.getInt("taskid"));
			this.setConcerncount(taskinfor.getInt("concern"));
			this.setPubtime(taskinfor.getString("time"));
			this.setDuration(taskinfor.getString("duration"));
			this.setPrice(taskinfor.getString("price"));
			this.setSubject(taskinfor.getString("subject"));
			this.setOwner(taskinfor.getInt("owner"));
			// Optional keys here and below are copied only when present, so an absent key leaves
			// its field at the default "" or 0.
			if(taskinfor.has("logo")) {
				this.setLogo(taskinfor.getString("logo"));
			}			
			this.setLocation(taskinfor.getString("location"));
			this.setDescription(taskinfor.getString("description"));			
			this.setSaved(taskinfor.getString("saved"));
			
			if(taskinfor.has("landscape")) {
				this.setLandscape(taskinfor.getString("landscape"));
			}
			
			if(taskinfor.has("portrait")) {
				this.setPortrait(taskinfor.getString("portrait"));
			}
			
			if(taskinfor.has("thumbnail")) {
				this.setThumbnail(taskinfor.getString("thumbnail"));
			}
			
			if(taskinfor.has("original")) {
				this.setOriginal(taskinfor.getString("original"));
			}
			
			if(taskinfor.has("amount")) {
				this.setAmount(taskinfor.getInt("amount"));
			}
			
			if(taskinfor.has("endtime")) {
				this.setEndtime(taskinfor.getString("endtime"));
			}
			
			if(taskinfor.has("city")) {
				this.setCity(taskinfor.getString("city"));
			}
			
			if(taskinfor.has("street")) {
				this.setStreet(taskinfor.getString("street"));
			}
			
			if(taskinfor.has("range")) {
				this.setRange(taskinfor.getString("range"));
			}
			
			if(taskinfor.has("stat")) {
				this.setStat(taskinfor.getInt("stat"));
			}
			
			if(taskinfor.has("level")) {
				this.setLevel(taskinfor.getInt("level"));
			}
			
			if(taskinfor.has("longtitude")) {
				this.setLongtitude(taskinfor.getString("longtitude"));
			}
			if(taskinfor.has("latitude")) {
				this.setLatitude(taskinfor.getString("latitude"));
			}
			JSONArray multitasks = null;
			
			
			// concernlist is required, but it is read last, so a missing array loses only the pics
			// and not the scalar fields already set.
			multitasks = taskinfor.getJSONArray("concernlist");
			
			for(int i = 0; i < multitasks.length(); i++) {
				// A non-object element throws ClassCastException, which this method does not
				// catch; pics added before that element stay in the list.
				JSONObject phinfor = (JSONObject) multitasks.get(i);
				Pic pp = new Pic(); 
				// Each Pic gets the taskid read again from the same JSON object, so every entry in
				// this list is built against this task.
				pp.data(phinfor, taskinfor.getInt("taskid"), 1, 1);
				pics.add(pp);
			}
		} catch(JSONException e) {
			
		}
	}
	
	public void setTaskid(int findid) {
		this.taskid = findid;
	}
	public int getTaskid() {
		return this.taskid;
	}
	
	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	public int getPriority() {
		return this.priority;
	}
	
	public void setConcerncount(int concerncount) {
		this.concerncount = concerncount;
	}
	
	public int getConcerncount() {
		return this.concerncount;
	}
	
	public void setPubtime(String pubtime) {
		this.pubtime = pubtime;
	}
	
	public String getPubtime() {
		return this.pubtime;
	}
	
	public void setDuration(String duration) {
		this.duration = duration;
	}
	
	
	public String getDuration() {
		return this.duration;
	}
	
	public void setPrice(String price) {
		this.price = price;
	}
	
	public String getPrice() {
		return this.price;
	}
	
	public void setSubject(String subject) {
		this.subject = subject;
	}
	
	public String getSubject() {
		return this.subject;
	}
	
	public void setSaved(String salved) {
		this.saved = salved;
	}
	
	public String getSaved() {
		return this.saved;
	}
	
	public void setLandscape(String ls){
		this.landscape = ls;
	}
	
	public String getLandscape() {
		return this.landscape;
	}
	
	public void setPortrait(String pt){
		this.portrait = pt;
	}
	
	public String getPortrait() {
		return this.portrait;
	}
	
	public void setThumbnail(String tn){
		this.thumbnail = tn;
	}
	
	public String getThumbnail() {
		return this.thumbnail;
	}
	
	public void setOriginal(String ol){
		this.original = ol;
	}
	
	public String getOriginal() {
		return this.original;
	}
	
	public void setLogo(String logo){
		this.logo = logo;
	}
	
	public String getLogo() {
		return this.logo;
	}
	
	public void setDescription(String description){
		this.description = description;
	}
	
	public String getDescription() {
		return this.description;
	}
	
	public void setLocation(String location){
		this.location = location;
	}
	
	public String getLocation() {
		return this.location;
	}
	
	public void setCategory(String category){
		this.category = category;
	}
	
	public String getCategory() {
		return this.category;
	}
	
	public void setOwner(int owner){
		this.owner = owner;
	}
	
	public int getOwner() {
		return this.owner;
	}
	
	public void setJoined(int joined){
		this.joined = joined;
	}
	
	public int getJoined() {
		return this.joined;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public int getMine() {
		return mine;
	}

	public void setMine(int mine) {
		this.mine = mine;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
	
	public void setAmount(int amount) {
		this.amount = amount;
	}
	
	public int getAmount() {
		return this.amount;
	}
	
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	
	public String getEndtime() {
		return this.endtime;
	}
	
	public void setCity(String city){
		this.city = city;
	}
	
	public String getCity() {
		return this.city;
	}
	
	public void setStreet(String street){
		this.street = street;
	}
	
	public String getStreet() {
		return this.street;
	}
	
	public void setRange(String range){
		this.range = range;
	}
	
	public String getRange() {
		return this.range;
	}
	
	public void setStat(int stat) {
		this.stat = stat;
	}
	
	public int getStat() {
		return this.stat;
	}
	
	public void setLongtitude(String longtitude) {
		this.longtitude = longtitude;
	}
	
	public String getLongtitude() {
		return this.longtitude;
	}
	
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	
	public String getLatitude() {
		return this.latitude;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel arg0, int arg1) {
		
	}
}
