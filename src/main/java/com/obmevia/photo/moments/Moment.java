package com.obmevia.photo.moments;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快赏任务 (an item of tml.php "tasklist"): the task, its responding photos, comments and topics.
 * Same keys as MomentsItem; the photos are MomentPhoto.
 */
public class Moment implements Parcelable {
	private String subject;
	private String des;
	private String face;
	private String nickname;
	private String time;
	private String award;
	private String awarded;
	private int taskId;
	private String praise;
	private String discussCount;
	private int userId;
	private String follow;
	private String share = "0";
	private String picType = "";
	private List<MomentPhoto> photoList = new ArrayList<MomentPhoto>();
	private List<Comment> discussList;
	private List<Topic> topic;
	private int totalCount;
	private int vip;
	private String discussTotal = "0";
	private String uri;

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
			if (jsonObject.has("id"))
				this.setTaskId(jsonObject.getInt("id"));
			if (jsonObject.has("vip"))
				this.setVip(jsonObject.getInt("vip"));
			if (jsonObject.has("praise"))
				this.setPraise(jsonObject.getString("praise"));
			if (jsonObject.has("discusscount")) {
				this.setDiscussCount(jsonObject.getString("discusscount"));
				this.setDiscussTotal(jsonObject.getString("discusscount"));
			}
			if (jsonObject.has("uid"))
				this.setUserId(jsonObject.getInt("uid"));
			if (jsonObject.has("focus"))
				this.setFollow(jsonObject.getString("focus"));
			if (jsonObject.has("share"))
				this.setShare(jsonObject.getString("share"));
			if (jsonObject.has("pictype"))
				this.setPicType(jsonObject.getString("pictype"));

			if (jsonObject.has("photolist")) {
				photoList = new ArrayList<MomentPhoto>();
				JSONArray ja = jsonObject.getJSONArray("photolist");
				for (int i = 0; i < ja.length(); i++) {
					MomentPhoto photo = new MomentPhoto();
					photo.data((JSONObject) ja.get(i));
					if (!photoList.contains(photo)) {
						photoList.add(photo);
					}
				}
			}

			if (jsonObject.has("discusslist")) {
				discussList = new ArrayList<Comment>();
				JSONArray ja = jsonObject.getJSONArray("discusslist");
				for (int i = 0; i < ja.length(); i++) {
					Comment comment = new Comment();
					comment.data((JSONObject) ja.get(i));
					discussList.add(comment);
				}
			}

			if (jsonObject.has("topic")) {
				topic = new ArrayList<Topic>();
				JSONArray ja = jsonObject.getJSONArray("topic");
				for (int i = 0; i < ja.length(); i++) {
					Topic t = new Topic();
					t.data((JSONObject) ja.get(i));
					topic.add(t);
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
		return taskId == ((Moment) o).taskId;
	}

	@Override
	public int hashCode() {
		return taskId;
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

	/** The nickname shown in the reward request, the task owner's. */
	public String getRewardNick() {
		return nickname;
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

	public String getAwarded() {
		return awarded;
	}

	public void setAwarded(String awarded) {
		this.awarded = awarded;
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

	public String getPraiseCount() {
		return praise;
	}

	public String getDiscussCount() {
		return discussCount;
	}

	public void setDiscussCount(String discussCount) {
		this.discussCount = discussCount;
	}

	public String getCommentCount() {
		return discussCount;
	}

	public String getDiscussTotal() {
		return discussTotal;
	}

	public void setDiscussTotal(String discussTotal) {
		this.discussTotal = discussTotal;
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

	public String getFocus() {
		return follow;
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

	/** The capture state string the add-photo popup is chosen by: the task's pictype. */
	public String getTaskTag() {
		return picType;
	}

	public List<MomentPhoto> getPhotoList() {
		return photoList;
	}

	public void setPhotoList(List<MomentPhoto> photoList) {
		this.photoList = photoList;
	}

	public List<MomentPhoto> getPhotos() {
		return photoList;
	}

	/** The photos sent in response to the task. */
	public List<MomentPhoto> getResponseList() {
		return photoList;
	}

	public List<Comment> getDiscussList() {
		return discussList;
	}

	public List<Topic> getTopic() {
		return topic;
	}

	/** 1 once the current user has praised the task. */
	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getReplyCount() {
		return totalCount;
	}

	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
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
		dest.writeString(subject);
		dest.writeString(des);
		dest.writeString(face);
		dest.writeString(nickname);
		dest.writeString(time);
		dest.writeString(award);
		dest.writeString(awarded);
		dest.writeInt(taskId);
		dest.writeString(praise);
		dest.writeString(discussCount);
		dest.writeString(discussTotal);
		dest.writeInt(userId);
		dest.writeString(follow);
		dest.writeString(share);
		dest.writeString(picType);
		dest.writeInt(totalCount);
		dest.writeInt(vip);
		dest.writeString(uri);
		dest.writeTypedList(photoList);
		dest.writeTypedList(topic);
		dest.writeTypedList(discussList);
	}

	public Moment() {
	}

	protected Moment(Parcel in) {
		subject = in.readString();
		des = in.readString();
		face = in.readString();
		nickname = in.readString();
		time = in.readString();
		award = in.readString();
		awarded = in.readString();
		taskId = in.readInt();
		praise = in.readString();
		discussCount = in.readString();
		discussTotal = in.readString();
		userId = in.readInt();
		follow = in.readString();
		share = in.readString();
		picType = in.readString();
		totalCount = in.readInt();
		vip = in.readInt();
		uri = in.readString();
		photoList = in.createTypedArrayList(MomentPhoto.CREATOR);
		topic = in.createTypedArrayList(Topic.CREATOR);
		discussList = in.createTypedArrayList(Comment.CREATOR);
	}

	public static final Creator<Moment> CREATOR = new Creator<Moment>() {
		public Moment createFromParcel(Parcel source) {
			return new Moment(source);
		}

		public Moment[] newArray(int size) {
			return new Moment[size];
		}
	};
}
