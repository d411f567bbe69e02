/*
 * Holds one dream-task record that data() fills from a server JSON object, that the afinal Table
 * annotation maps to DreamTask_Table, and that CREATOR rebuilds from a Parcel. Every String field
 * starts as an empty string and every int as 0, so an absent optional key leaves that default
 * rather than null. data() reads some keys unconditionally and others only when present. The first
 * read that fails ends the copy without any error reaching the caller.
 */
package com.obmevia.photo.model;

import android.os.Parcel;
import android.os.Parcelable;

import net.tsz.afinal.annotation.sqlite.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "DreamTask_Table")
public class DreamTask implements Parcelable {

	private int id = 0;
	/**
	 * data() never reads this field; only CREATOR and the setter change it, so records built from
	 * JSON keep 0.
	 */
	private int priority = 0;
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
	/**
	 * Never read from JSON by data(); only CREATOR and the setter set it.
	 */
	private String category = "";
	private int owner = 0;
	/**
	 * Like mine below, set only by CREATOR or the setter, never by data().
	 */
	private int joined = 0;
	private int mine = 0;
	private int taskid = 0;
	/**
	 * DreamTaskDb.getTask lists rows by this value in descending order, before pubtime.
	 */
	private int level = 0;
	private int amount = 0;
	private String saved = "";
	private String landscape = "";
	private String portrait = "";
	private String thumbnail = "";
	private String original = "";
	private String logo = "";
	private String range = "";
	/**
	 * DreamTaskDb selects and deletes rows with stat 0, and this default means a record whose JSON
	 * has no stat key falls in that group.
	 */
	private int stat = 0;
	private String longtitude = "";
	private String latitude = "";
	/**
	 * Filled only by data(); CREATOR does not read it, so a rebuilt object keeps "".
	 */
	private String thank = "";
	/**
	 * Also skipped by CREATOR, so a rebuilt object has pv 0 whatever the source held.
	 */
	private int pv = 0;
	private String pubname = "";
	private String pubhead = "";

	/**
	 * Reads id, priority, pubtime, endtime and concerncount, then the fields in declaration order
	 * from duration through latitude, then pubname and pubhead. thank and pv are not read. Any
	 * writer must match this exact order.
	 */
	public static final Parcelable.Creator<Task> CREATOR = new Parcelable.Creator() {

		@Override
		public DreamTask createFromParcel(Parcel source) {
			DreamTask task = new DreamTask();
			task.setId(source.readInt());
			task.setPriority(source.readInt());
			task.setPubtime(source.readString());
			task.setEndtime(source.readString());
			task.setConcerncount(source.readInt());
			task.setDuration(source.readString());
			task.setPrice(source.readString());
			task.setSubject(source.readString());
			task.setDescription(source.readString());
			task.setLocation(source.readString());
			task.setCity(source.readString());
			task.setStreet(source.readString());
			task.setCategory(source.readString());
			task.setOwner(source.readInt());
			task.setJoined(source.readInt());
			task.setMine(source.readInt());
			task.setTaskid(source.readInt());
			task.setLevel(source.readInt());
			task.setAmount(source.readInt());
			task.setSaved(source.readString());
			task.setLandscape(source.readString());
			task.setPortrait(source.readString());
			task.setThumbnail(source.readString());
			task.setOriginal(source.readString());
			task.setLogo(source.readString());
			task.setRange(source.readString());
			task.setStat(source.readInt());
			task.setLongtitude(source.readString());
			task.setLatitude(source.readString());
			task.setPubname(source.readString());
			task.setPubhead(source.readString());
			return task;
		}

		@Override
		public DreamTask[] newArray(int size) {
			return new DreamTask[size];
		}

	};

	/**
	 * Maps concern to concerncount, time to pubtime and des to description; the other keys match
	 * the field names. The keys read without a has() check are taskid, concern, time, duration,
	 * price, subject, owner, location, des and saved. When one of them is missing, a JSONException
	 * is caught and every later field is left alone. For example, an object lacking "saved" gets
	 * taskid through description set, but nothing from landscape to pubhead.
	 */
	public void data(JSONObject object) {
		try {
			setTaskid(object.getInt("taskid"));
			setConcerncount(object.getInt("concern"));
			setPubtime(object.getString("time"));
			setDuration(object.getString("duration"));
			setPrice(object.getString("price"));
			setSubject(object.getString("subject"));
			setOwner(object.getInt("owner"));
			// Logo is optional even though it sits between required keys, so a missing logo does
			// not stop location, des and saved from being read.
			if (object.has("logo")) {
				setLogo(object.getString("logo"));
			}
			setLocation(object.getString("location"));
			setDescription(object.getString("des"));
			setSaved(object.getString("saved"));
			if (object.has("landscape")) {
				setLandscape(object.getString("landscape"));
			}
			if (object.has("portrait")) {
				setPortrait(object.getString("portrait"));
			}
			if (object.has("thumbnail")) {
				setThumbnail(object.getString("thumbnail"));
			}
			if (object.has("original")) {
				setOriginal(object.getString("original"));
			}

			// From here on every key is checked first, so a missing optional key only leaves its
			// own field unchanged.
			if (object.has("amount")) {
				setAmount(object.getInt("amount"));
			}
			if (object.has("endtime")) {
				setEndtime(object.getString("endtime"));
			}
			if (object.has("city")) {
				setCity(object.getString("city"));
			}
			if (object.has("street")) {
				setStreet(object.getString("street"));
			}
			if (object.has("range")) {
				setRange(object.getString("range"));
			}
			if (object.has("stat")) {
				setStat(object.getInt("stat"));
			}
			if (object.has("level")) {
				setLevel(object.getInt("level"));
			}
			if (object.has("longtitude")) {
				setLongtitude(object.getString("longtitude"));
			}
			if (object.has("latitude")) {
				setLatitude(object.getString("latitude"));
			}
			if (object.has("pv")) {
				setPv(object.getInt("pv"));
			}
			if (object.has("thank")) {
				setThank(object.getString("thank"));
			}
			// Like the keys above, a wrong type here still throws, and the catch ends the copy at
			// that point.
			if (object.has("pubname"))
				setPubname(object.getString("pubname"));
			if (object.has("pubhead"))
				setPubhead(object.getString("pubhead"));

		} catch (JSONException e) {

		}
	}

	public void setTaskid(int taskid) {
		this.taskid = taskid;
	}

	public int getTaskid() {
		return taskid;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getPriority() {
		return priority;
	}

	public void setConcerncount(int concerncount) {
		this.concerncount = concerncount;
	}

	public int getConcerncount() {
		return concerncount;
	}

	public void setPubtime(String pubtime) {
		this.pubtime = pubtime;
	}

	public String getPubtime() {
		return pubtime;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getDuration() {
		return duration;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPrice() {
		return price;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSubject() {
		return subject;
	}

	public void setSaved(String saved) {
		this.saved = saved;
	}

	public String getSaved() {
		return saved;
	}

	public void setLandscape(String landscape) {
		this.landscape = landscape;
	}

	public String getLandscape() {
		return landscape;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setOriginal(String original) {
		this.original = original;
	}

	public String getOriginal() {
		return original;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getLogo() {
		return logo;
	}

	public void setDescription(String des) {
		this.description = des;
	}

	public String getDescription() {
		return description;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLocation() {
		return location;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCategory() {
		return category;
	}

	public void setOwner(int owner) {
		this.owner = owner;
	}

	public int getOwner() {
		return owner;
	}

	public void setJoined(int joined) {
		this.joined = joined;
	}

	public int getJoined() {
		return joined;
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
		return amount;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCity() {
		return city;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getStreet() {
		return street;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public String getRange() {
		return range;
	}

	public void setStat(int stat) {
		this.stat = stat;
	}

	public int getStat() {
		return stat;
	}

	public void setLongtitude(String longtitude) {
		this.longtitude = longtitude;
	}

	public String getLongtitude() {
		return longtitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setThank(String thank) {
		this.thank = thank;
	}

	public String getThank() {
		return thank;
	}

	public void setPv(int pv) {
		this.pv = pv;
	}

	public int getPv() {
		return pv;
	}

	public void setPubname(String pubname) {
		this.pubname = pubname;
	}

	public String getPubname() {
		return pubname;
	}

	public void setPubhead(String pubhead) {
		this.pubhead = pubhead;
	}

	public String getPubhead() {
		return pubhead;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

}
