/*
 * Holds one moment post with its author, counts, photos, comments and related topics, filled from
 * server JSON by data() and passed between components as a Parcelable. data() reads each key only
 * if it is present, so absent keys keep earlier values or defaults, and each nested array becomes
 * a list through its element type's own data method. The parcel carries a subset of the fields:
 * awarded, photoList, discussList, totalCount and discussTotal are not written. An item rebuilt
 * from a parcel therefore has null lists, totalCount 0 and discussTotal "0". Equality is by taskId
 * alone.
 */
package com.obmevia.photo.moments;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题瞬间
 */
public class MomentsItem implements Parcelable {
	private String subject;
	private String des;
	private String face;
	private String nickname;
	private String time; 		//创建时间
	private String award; 		//价格
	private String awarded; 		//是否已获奖
	private int taskId; //id
	private String praise; 		//点赞的人数
	private String discussCount; 			//评论的人数
	private int userId;
	private String follow;
	/**
	 * Defaults kept when the JSON lacks "share" or "pictype"; the parcel constructor overwrites
	 * them with whatever was written, which may be null.
	 */
	private String share = "0";
	private String picType = "";
	private List<MomentPhoto> photoList;
	private List<Comment> discussList; // 评论列表
	private List<RecommendItem> topic;
	/**
	 * Set only through setTotalCount; neither data() nor the parcel touches it.
	 */
	private int totalCount;
	private int vip;
	/**
	 * Filled from the same "discusscount" key as discussCount, so after data() the two hold the
	 * same text.
	 */
	private String discussTotal = "0";
	private String uri;
	
	/**
	 * The assignments run in order inside one try, so a JSONException, such as getInt on a
	 * non-numeric "id", stops parsing there and keeps only the fields set before it. The argument
	 * must not be null.
	 */
	public void data(JSONObject jsonObject) {

		try {

			if (jsonObject.has("subject"))
				this.setSubject(jsonObject.getString("subject"));
			
			if (jsonObject.has("des"))
				this.setDes(jsonObject.getString("des"));
			
			if (jsonObject.has("face"))
				this.setFace(jsonObject.getString("face"));
			
			if (jsonObject.has("nickname"))
				this.setNickname(jsonObject.getString("nickname"));
			
			if (jsonObject.has("time"))
				this.setTime(jsonObject.getString("time"));
			
			if (jsonObject.has("award"))
				this.setAward(jsonObject.getString("award"));
			
			if (jsonObject.has("awarded"))
				this.setAwarded(jsonObject.getString("awarded"));
			
			// The JSON key "id" becomes taskId, the only field equals() compares.
			if (jsonObject.has("id"))
				this.setTaskId(jsonObject.getInt("id"));
			
			if (jsonObject.has("vip"))
				this.setVip(jsonObject.getInt("vip"));
			
			if (jsonObject.has("praise"))
				this.setPraise(jsonObject.getString("praise"));

			if (jsonObject.has("discusscount"))
				this.setDiscussCount(jsonObject.getString("discusscount"));
			
			if (jsonObject.has("uid"))
				this.setUserId(jsonObject.getInt("uid"));
			
			if (jsonObject.has("focus"))
				this.setFollow(jsonObject.getString("focus"));
			
			if (jsonObject.has("discusscount"))
				this.setDiscussTotal(jsonObject.getString("discusscount"));
			
			if (jsonObject.has("share"))
				this.setShare(jsonObject.getString("share"));
			
			if (jsonObject.has("pictype"))
				this.setPicType(jsonObject.getString("pictype"));
			
			// Each list is replaced only when its key is present. Elements are cast to JSONObject,
			// so a non-object element raises ClassCastException, which the JSONException catch
			// does not handle.
			if(jsonObject.has("photolist")){
				photoList = new ArrayList<MomentPhoto>();
				
				JSONArray ja = jsonObject.getJSONArray("photolist");
				for (int i = 0; i < ja.length(); i++) {
					MomentPhoto photoItem = new MomentPhoto();
					photoItem.data((JSONObject) ja.get(i));
					// Entries equal to one already added under MomentPhoto.equals are dropped, so
					// the list can be shorter than the JSON array.
					if (!photoList.contains(photoItem)) {
						photoList.add(photoItem);
					}
				}
			}
			
			if(jsonObject.has("discusslist")){
				discussList = new ArrayList<Comment>();
				
				JSONArray ja = jsonObject.getJSONArray("discusslist");
				for (int i = 0; i < ja.length(); i++) {
					Comment commentItem = new Comment();
					commentItem.data((JSONObject) ja.get(i));
					discussList.add(commentItem);
				}
			}
			
			// The topic entries are the only nested list that is kept through parceling.
			if (jsonObject.has("topic")) {
				topic = new ArrayList<RecommendItem>();

				JSONArray ja = jsonObject.getJSONArray("topic");
				for (int i = 0; i < ja.length(); i++) {
					RecommendItem recommendItem = new RecommendItem();
					recommendItem.data((JSONObject) ja.get(i));
					topic.add(recommendItem);
				}
			}
			
			if (jsonObject.has("uri"))
				this.setUri(jsonObject.getString("uri"));
			
		} catch (JSONException e) {

		}
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || getClass() != o.getClass())
			return false;

		MomentsItem item = (MomentsItem) o;

		// Items are equal exactly when their taskId values match, so list lookups treat two posts
		// with the same id as one, whatever their other fields hold.
		boolean res = this.getTaskId() == 0 ? item.getTaskId() == 0 : this
				.getTaskId() == item.getTaskId();

		return res;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAward() {
		return award;
	}

	public void setAward(String award) {
		this.award = award;
	}

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public String getPraise() {
		return praise;
	}

	public void setPraise(String praise) {
		this.praise = praise;
	}

	public String getDiscussCount() {
		return discussCount;
	}

	public void setDiscussCount(String discussCount) {
		this.discussCount = discussCount;
	}

	public List<MomentPhoto> getPhotoList() {
		return photoList;
	}

	public void setPhotoList(List<MomentPhoto> photoList) {
		this.photoList = photoList;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getFollow() {
		return follow;
	}

	public void setFollow(String follow) {
		this.follow = follow;
	}

	public String getAwarded() {
		return awarded;
	}

	public void setAwarded(String awarded) {
		this.awarded = awarded;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public String getDiscussTotal() {
		return discussTotal;
	}

	public void setDiscussTotal(String discussTotal) {
		this.discussTotal = discussTotal;
	}

	public String getShare() {
		return share;
	}

	public void setShare(String share) {
		this.share = share;
	}

	public String getPicType() {
		return picType;
	}

	public void setPicType(String picType) {
		this.picType = picType;
	}

	public List<Comment> getDiscussList() {
		return discussList;
	}

	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public List<RecommendItem> getTopic() {
		return topic;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the reads in MomentsItem(Parcel) field by field; adding or
		// moving one write shifts every later read.
		dest.writeString(this.subject);
		dest.writeString(this.des);
		dest.writeString(this.face);
		dest.writeString(this.nickname);
		dest.writeString(this.time);
		dest.writeString(this.award);
		dest.writeInt(this.taskId);
		dest.writeString(this.praise);
		dest.writeString(this.discussCount);
		dest.writeInt(this.userId);
		dest.writeString(this.follow);
		dest.writeString(this.share);
		dest.writeString(this.picType);
		dest.writeInt(this.vip);
		// A null topic list is written as length -1 and read back as null by createTypedArrayList.
		dest.writeTypedList(this.topic);
		dest.writeString(this.uri);
	}

	public MomentsItem() {
	}

	public MomentsItem(Parcel in) {
		this.subject = in.readString();
		this.des = in.readString();
		this.face = in.readString();
		this.nickname = in.readString();
		this.time = in.readString();
		this.award = in.readString();
		this.taskId = in.readInt();
		this.praise = in.readString();
		this.discussCount = in.readString();
		this.userId = in.readInt();
		this.follow = in.readString();
		this.share = in.readString();
		this.picType = in.readString();
		this.vip = in.readInt();
		// RecommendItem.CREATOR rebuilds each topic entry from the typed list written above.
		this.topic = in.createTypedArrayList(RecommendItem.CREATOR);
		this.uri = in.readString();

	}

	/**
	 * The platform uses this to rebuild items from a Parcel through the Parcel constructor.
	 */
	public static final Creator<MomentsItem> CREATOR = new Creator<MomentsItem>() {
		public MomentsItem createFromParcel(Parcel source) {
			return new MomentsItem(source);
		}

		public MomentsItem[] newArray(int size) {
			return new MomentsItem[size];
		}
	};
}
