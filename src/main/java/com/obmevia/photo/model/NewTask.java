package com.obmevia.photo.model;

import android.os.Parcel;
import android.os.Parcelable;

import net.tsz.afinal.annotation.sqlite.Table;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one task record that afinal's FinalDb maps to the table NewTask_Table, filled from a
 * server JSON object by data() and passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor move every field in one fixed order that must match
 * exactly, or values land in the wrong fields. Equality and the hash code rest on taskid alone, so
 * collections treat two tasks with the same taskid as one item whatever their other fields hold.
 */
@Table(name = "NewTask_Table")
public class NewTask implements Parcelable {

	/**
	 * data() never sets id; it arrives only through setId or a Parcel.
	 */
	private int id=0;
	/**
	 * Key for equals and hashCode; 0 until data() reads the taskid key.
	 */
	private int taskid=0;
	/**
	 * priority, category, joined and mine are not read by data(); they keep these defaults unless
	 * set through their setters or a Parcel.
	 */
	private int priority=0;
	/**
	 * String fields start as empty text so a new task, or one whose JSON lacks an optional key,
	 * returns "" from its getter rather than null.
	 */
	private String pubtime="";
	private String endtime="";
	private int concerncount=0;
	private String duration="";
	private String price="";
	private String subject="";
	private String description="";
	private String location="";
	private String city="";
	private String street="";
	private String category="";
	private int owner=0;
	private int joined=0;
	private int mine=0;
	private int level=0;
	private int amount=0;
	private String saved="";
	private String landscape="";
	private String portrait="";
	private String thumbnail="";
	private String original="";
	private String logo="";
	private String range="";
	private int stat=0;
	/**
	 * The JSON key is spelled longtitude as well, so a payload must use that spelling to fill this
	 * field.
	 */
	private String longtitude="";
	private String latitude="";
	private String sponsorname="";
	private String pubname="";
	private String sponsorface="";
	private String pubface="";
	private int sponsorid=0;
	private int pubid=0;
	private int heart=0;
	private int pv=0;
	/**
	 * Filled from the JSON key tasktype, not type.
	 */
	private String type="";
	private String topic="";
	private String operuri="";
	private String opertext="";
	
	/**
	 * para1 to para4 are copied from same-named optional JSON keys without any interpretation.
	 */
	private String para1="";
	private String para2="";
	private String para3="";
	private String para4="";

	public NewTask() {
	}
	/**
	 * Reads fields in exactly writeToParcel's order, which differs from declaration order: taskid
	 * comes after mine and sponsorface before sponsorname. Adding a field means adding its read
	 * and its write at the same position, or every later value shifts.
	 */
	protected NewTask(Parcel in) {
		id = in.readInt();
		priority=in.readInt();
		pubtime=in.readString();
		endtime=in.readString();
		concerncount=in.readInt();
		duration=in.readString();
		price=in.readString();
		subject=in.readString();
		description=in.readString();
		location=in.readString();
		city=in.readString();
		street=in.readString();
		category=in.readString();
		owner=in.readInt();
		joined=in.readInt();
		mine=in.readInt();
		taskid=in.readInt();
		level=in.readInt();
		amount=in.readInt();
		saved=in.readString();
		landscape=in.readString();
		portrait=in.readString();
		thumbnail=in.readString();
		original=in.readString();
		logo=in.readString();
		range=in.readString();
		stat=in.readInt();
		longtitude=in.readString();
		latitude=in.readString();
		sponsorface=in.readString();
		sponsorname=in.readString();
		sponsorid=in.readInt();
		
		pubface=in.readString();
		pubname=in.readString();
		pubid=in.readInt();
		
		heart=in.readInt();
		pv=in.readInt();
		type=in.readString();
		topic=in.readString();
		operuri=in.readString();
		opertext=in.readString();
		para1=in.readString();
		para2=in.readString();
		para3=in.readString();
		para4=in.readString();
	}

	/**
	 * Android uses this static CREATOR to rebuild tasks from a Parcel and to allocate arrays of
	 * them.
	 */
	public static final Creator<NewTask> CREATOR = new Creator<NewTask>() {
		@Override
		public NewTask createFromParcel(Parcel in) {
			return new NewTask(in);
		}

		@Override
		public NewTask[] newArray(int size) {
			return new NewTask[size];
		}
	};

	/**
	 * Ten keys are read with no has() check (taskid, concern, time, duration, price, subject,
	 * owner, location, description, saved), so each is required: if one is missing, the
	 * JSONException jumps to the empty catch and every field after it keeps its old value. For an
	 * object without price, only taskid, concerncount, pubtime and duration are set.
	 */
	public void data(JSONObject inforitemObject) {

		try {
			setTaskid(inforitemObject.getInt("taskid"));
			// The JSON key concern fills concerncount.
			setConcerncount(inforitemObject.getInt("concern"));
			// The JSON key time fills pubtime.
			setPubtime(inforitemObject.getString("time"));
			setDuration(inforitemObject.getString("duration"));
			setPrice(inforitemObject.getString("price"));
			setSubject(inforitemObject.getString("subject"));
			setOwner(inforitemObject.getInt("owner"));
			// logo is optional even though the keys around it are required.
			if(inforitemObject.has("logo")){
				setLogo(inforitemObject.getString("logo"));
			}
			// location, description and saved are still required, so a task lacking one also loses
			// every optional field below.
			setLocation(inforitemObject.getString("location"));
			setDescription(inforitemObject.getString("description"));
			setSaved(inforitemObject.getString("saved"));
			if(inforitemObject.has("landscape")){
				setLandscape(inforitemObject.getString("landscape"));
			}
			if(inforitemObject.has("portrait")){
			    setPortrait(inforitemObject.getString("portrait"));
			}
			if(inforitemObject.has("thumbnail")){
				setThumbnail(inforitemObject.getString("thumbnail"));
			}
			if(inforitemObject.has("original")){
				setOriginal(inforitemObject.getString("original"));
			}
			// From here on each key is read only when present, so an absent key leaves its field
			// unchanged; a present key whose value getInt cannot turn into a number still throws
			// and ends the method at that point.
			if(inforitemObject.has("amount")){
				setAmount(inforitemObject.getInt("amount"));
			}
			if(inforitemObject.has("endtime")){
				setEndtime(inforitemObject.getString("endtime"));
			}
			if(inforitemObject.has("city")){
				setCity(inforitemObject.getString("city"));
			}
			if(inforitemObject.has("street")){
				setStreet(inforitemObject.getString("street"));
			}
			if(inforitemObject.has("range")){
				setRange(inforitemObject.getString("range"));
			}
			if(inforitemObject.has("stat")){
				setStat(inforitemObject.getInt("stat"));
			}
			if(inforitemObject.has("level")){
				setLevel(inforitemObject.getInt("level"));
			}
			if(inforitemObject.has("longtitude")){
				setLongtitude(inforitemObject.getString("longtitude"));
			}
			if(inforitemObject.has("latitude")){
				setLatitude(inforitemObject.getString("latitude"));
			}
			if(inforitemObject.has("sponsorface")){
				setSponsorface(inforitemObject.getString("sponsorface"));
			}
			if(inforitemObject.has("sponsorname")){
				setSponsorname(inforitemObject.getString("sponsorname"));
			}
			if(inforitemObject.has("pubface")){
				setPubface(inforitemObject.getString("pubface"));
			}
			if(inforitemObject.has("pubname")){
				setPubname(inforitemObject.getString("pubname"));
			}
			if(inforitemObject.has("pubid")){
				setPubid(inforitemObject.getInt("pubid"));
			}
			if(inforitemObject.has("sponsorid")){
				setSponsorid(inforitemObject.getInt("sponsorid"));
			}
			if(inforitemObject.has("pv")){
				setPv(inforitemObject.getInt("pv"));
			}
			if(inforitemObject.has("tasktype")){
				setType(inforitemObject.getString("tasktype"));
			}
			if(inforitemObject.has("topic")){
				setTopic(inforitemObject.getString("topic"));
			}
			if(inforitemObject.has("operuri")){
				setOperuri(inforitemObject.getString("operuri"));
			}
			if(inforitemObject.has("opertext")){
				setOpertext(inforitemObject.getString("opertext"));
			}
			if(inforitemObject.has("para1")){
				setPara1(inforitemObject.getString("para1"));
			}
			if(inforitemObject.has("para2")){
				setPara2(inforitemObject.getString("para2"));
			}
			if(inforitemObject.has("para3")){
				setPara3(inforitemObject.getString("para3"));
			}
			if(inforitemObject.has("para4")){
				setPara4(inforitemObject.getString("para4"));
			}
			// heart is read last, so any failure above leaves it unset.
			if(inforitemObject.has("heart")){
				setHeart(inforitemObject.getInt("heart"));
			}
			
		} catch (JSONException e) {
		}
	}

	/**
	 * Changing taskid changes equals and hashCode, so a task should not be altered this way while
	 * it is a HashMap key or sits in a HashSet.
	 */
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

	public void setDescription(String description) {
		this.description = description;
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

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written into the Parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is a contract with the Parcel constructor; the two lists must stay in
		// step field by field.
		dest.writeInt(id);
		dest.writeInt(priority);
		dest.writeString(pubtime);
		dest.writeString(endtime);
		dest.writeInt(concerncount);
		dest.writeString(duration);
		dest.writeString(price);
		dest.writeString(subject);
		dest.writeString(description);
		dest.writeString(location);
		dest.writeString(city);
		dest.writeString(street);
		dest.writeString(category);
		dest.writeInt(owner);
		dest.writeInt(joined);
		dest.writeInt(mine);
		// taskid is written after mine, the same slot where the constructor reads it.
		dest.writeInt(taskid);
		dest.writeInt(level);
		dest.writeInt(amount);
		
		dest.writeString(saved);
		dest.writeString(landscape);
		dest.writeString(portrait);
		dest.writeString(thumbnail);
		
		dest.writeString(original);
		dest.writeString(logo);
		dest.writeString(range);
		dest.writeInt(stat);
		
		
		dest.writeString(longtitude);
		dest.writeString(latitude);
		dest.writeString(sponsorface);
		dest.writeString(sponsorname);
		dest.writeInt(sponsorid);
		
		dest.writeString(pubface);
		dest.writeString(pubname);
		dest.writeInt(pubid);
		
		dest.writeInt(heart);
		dest.writeInt(pv);
		dest.writeString(type);
		dest.writeString(topic);
		dest.writeString(operuri);
		dest.writeString(opertext);
		dest.writeString(para1);
		dest.writeString(para2);
		dest.writeString(para3);
		dest.writeString(para4);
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
	public void setSponsorname(String sponsorname) {
		this.sponsorname = sponsorname;
	}
	public String getSponsorname() {
		return sponsorname;
	}
	public void setPubname(String pubname) {
		this.pubname = pubname;
	}
	public String getPubname() {
		return pubname;
	}

	public void setPara1(String para1) {
		this.para1 = para1;
	}
	public String getPara1() {
		return para1;
	}
	public void setPara2(String para2) {
		this.para2 = para2;
	}
	public String getPara2() {
		return para2;
	}

	public void setPara3(String para3) {
		this.para3 = para3;
	}
	public String getPara3() {
		return para3;
	}

	public void setPara4(String para4) {
		this.para4 = para4;
	}
	public String getPara4() {
		return para4;
	}
	public void setSponsorid(int sponsorid) {
		this.sponsorid = sponsorid;
	}
	public int getSponsorid() {
		return sponsorid;
	}
	public void setPubid(int pubid) {
		this.pubid = pubid;
	}
	public int getPubid() {
		return pubid;
	}
	public void setPv(int pv) {
		this.pv = pv;
	}
	public int getPv() {
		return pv;
	}

	public void setHeart(int heart) {
		this.heart = heart;
	}
	public int getHeart() {
		return heart;
	}
	
	
	public String getSponsorface() {
		return sponsorface;
	}
	public void setSponsorface(String sponsorface) {
		this.sponsorface = sponsorface;
	}
	
	public String getPubface() {
		return pubface;
	}
	public void setPubface(String pubface) {
		this.pubface = pubface;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	public String getTopic() {
		return topic;
	}
	public void setTopic(String topic) {
		this.topic = topic;
	}
	public String getOperuri() {
		return operuri;
	}
	public void setOperuri(String operuri) {
		this.operuri = operuri;
	}
	public String getOpertext() {
		return opertext;
	}
	public void setOpertext(String opertext) {
		this.opertext = opertext;
	}
	@Override
	public boolean equals(Object o) {
		// Comparing getClass rejects subclasses as well as other types, so equality stays
		// symmetric.
		if(o ==null || getClass() != o.getClass()) return false;
		NewTask task = (NewTask)o;
		// Both branches reduce to taskid == task.taskid, so any two tasks whose taskid is 0, such
		// as ones never filled by data(), count as equal and contains-based deduplication keeps
		// only the first.
		return(taskid == 0) ? (task.taskid == 0) : taskid == task.taskid;
	}
	@Override
	public int hashCode() {
		// Returns taskid itself, matching equals: equal tasks always share a hash.
		return taskid;
	}
}
