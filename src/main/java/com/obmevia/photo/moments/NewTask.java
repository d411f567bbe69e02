/*
 * Task entity filled from a JSON object by data(), compared by taskId, and passed between
 * components as a Parcelable. The Parcel constructor and writeToParcel must keep the same field
 * order, because Parcel reads values back by position.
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
 * 精选任务实体
 */
public class NewTask implements Parcelable {
	/**
	 * Not set by data(); only setId changes it.
	 */
	private int id;
	private String subject;// 任务主题
	private String des;// 描述
	private String face;// 头像
	private String nickname;// 昵称
	private String time;// 时间
	private String award;
	private String awarded;
	private int taskId; // 任务id
	private String praise; // 点赞数
	private String discusscount;// 评论数
	private List<MomentsTaskPhoto2> photolist;
	private int userId;//精选用户Id
	private int vip;
	/**
	 * Not parsed from JSON and not parcelled; only setPraised sets it.
	 */
	private int praised;

	private String follow;//关注状态
	private List<Comment> discussList;//最近评论列表数据
	
	/**
	 * Defaults to "0" until the JSON has "discusscount".
	 */
	private String commentNum = "0";
	private String shareNum = "0";

	private String pictype = "";

	public NewTask() {
		super();
	}

	/**
	 * Reads in the exact order writeToParcel writes. id, awarded, praised, photolist, discussList
	 * and commentNum are not carried, so after unparceling they hold their defaults (commentNum
	 * "0").
	 */
	public NewTask(Parcel in) {
		subject = in.readString();
		des = in.readString();
		face = in.readString();
		nickname = in.readString();
		time = in.readString();
		award = in.readString();
		taskId = in.readInt();
		praise = in.readString();
		discusscount = in.readString();
		userId = in.readInt();
		follow = in.readString();
		shareNum = in.readString();
		pictype = in.readString();
		vip = in.readInt();
	}
	


	/**
	 * Sets each field only when its key exists, so absent keys keep earlier values. The "id" key
	 * fills taskId, not id; "discusscount" fills both discusscount and commentNum; "uid", "focus"
	 * and "share" fill userId, follow and shareNum. A JSONException stops parsing at that key, and
	 * fields set before it stay.
	 */
	public void data(JSONObject data) {
		try {
			if (data.has("subject"))
				setSubject(data.getString("subject"));

			if (data.has("des"))
				setDes(data.getString("des"));

			if (data.has("face"))
				setFace(data.getString("face"));

			if (data.has("nickname"))
				setNickname(data.getString("nickname"));

			if (data.has("time"))
				setTime(data.getString("time"));

			if (data.has("award"))
				setAward(data.getString("award"));

			if (data.has("awarded"))
				setAwarded(data.getString("awarded"));

			if (data.has("id"))
				setTaskId(data.getInt("id"));

			if(data.has("vip"))
				setVip(data.getInt("vip"));
			
			if (data.has("praise"))
				setPraise(data.getString("praise"));

			if (data.has("discusscount"))
				setDiscusscount(data.getString("discusscount"));
			
			if (data.has("uid"))
				setUserId(data.getInt("uid"));
			
			if (data.has("focus"))
				setFollow(data.getString("focus"));
			
			if (data.has("discusscount"))
				setCommentNum(data.getString("discusscount"));
			
			if (data.has("share"))
				setShareNum(data.getString("share"));
			
			if (data.has("pictype"))
				setPictype(data.getString("pictype"));

			// The photo and comment lists are rebuilt fresh each time their key is present.
			if (data.has("photolist")) {
				photolist = new ArrayList<MomentsTaskPhoto2>();
				JSONArray arraylist = data.getJSONArray("photolist");
				for (int j = 0; j < arraylist.length(); j++) {
					JSONObject onedata = (JSONObject) arraylist.get(j);
					MomentsTaskPhoto2 photo = new MomentsTaskPhoto2();
					photo.data(onedata);
					
					// Duplicate photos are skipped using MomentsTaskPhoto2's equals; comments are
					// added without this check.
					if(!photolist.contains(photo)){
						photolist.add(photo);
					}
				}
			}
			
			if (data.has("discusslist")) {
				discussList = new ArrayList<>();
				JSONArray arraylist = data.getJSONArray("discusslist");
				for (int j = 0; j < arraylist.length(); j++) {
					JSONObject onedata = (JSONObject) arraylist.get(j);
					Comment comment = new Comment();
					comment.data(onedata);
					discussList.add(comment);
				}
			}

		} catch (JSONException e) {
		}
	}

	/**
	 * Two tasks are equal when they have the same class and taskId; the ternary reduces to taskId
	 * == other.taskId, so tasks without an "id" key all match at 0. MomentsTaskManager2 relies on
	 * this to skip repeats.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj == null || getClass() != obj.getClass()) {
			result = false;
		} else {
			NewTask other = (NewTask) obj;
			result = (taskId == 0 ? other.taskId == 0 : taskId == other.taskId);
		}
		return result;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public String getDiscusscount() {
		return discusscount;
	}

	public void setDiscusscount(String discusscount) {
		this.discusscount = discusscount;
	}

	public List<MomentsTaskPhoto2> getPhotolist() {
		return photolist;
	}

	public void setPhotolist(List<MomentsTaskPhoto2> photolist) {
		this.photolist = photolist;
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

	public int getPraised() {
		return praised;
	}

	public void setPraised(int praised) {
		this.praised = praised;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}

	public String getShareNum() {
		return shareNum;
	}

	public void setShareNum(String shareNum) {
		this.shareNum = shareNum;
	}

	public String getPictype() {
		return pictype;
	}

	public void setPictype(String pictype) {
		this.pictype = pictype;
	}

	public List<Comment> getDiscussList() {
		return discussList;
	}

	public void setDiscussList(List<Comment> discussList) {
		this.discussList = discussList;
	}

	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	/**
	 * 0 signals no special objects such as file descriptors in the parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel out, int flag) {
		out.writeString(subject);
		out.writeString(des);
		out.writeString(face);
		out.writeString(nickname);
		out.writeString(time);
		out.writeString(award);
		out.writeInt(taskId);
		out.writeString(praise);
		out.writeString(discusscount);
		out.writeInt(userId);
		out.writeString(follow);
		out.writeString(shareNum);
		out.writeString(pictype);
		out.writeInt(vip);
	}
	
	/**
	 * Parcelable requires this static CREATOR to rebuild tasks and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<NewTask> CREATOR = new Creator<NewTask>() {
		@Override
		public NewTask createFromParcel(Parcel source) {
			return new NewTask(source);
		}

		@Override
		public NewTask[] newArray(int size) {
			return new NewTask[size];
		}
	};
}
