/*
 * Holds one moments task, filled from a server JSON object by data() or rebuilt from a Parcel, and
 * marked as an afinal table. writeToParcel and the Parcel constructor must list the same eleven
 * fields in the same order. id, photolistId and vip are never carried through a Parcel, so they
 * read 0 after a round trip. data() maps JSON keys onto fields, with "id", "uid" and "focus"
 * renamed on the way.
 */
package com.obmevia.photo.moments;

import android.os.Parcel;
import android.os.Parcelable;

import net.tsz.afinal.annotation.sqlite.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "MomentTask_Table")
public class MomentsTask implements Parcelable {

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order here must mirror the read order in MomentsTask(Parcel); adding a field means
	 * adding it at the same position in both.
	 */
	@Override
	public void writeToParcel(Parcel outParcel, int flags) {
		outParcel.writeString(subject);
		outParcel.writeString(des);
		outParcel.writeString(face);
		outParcel.writeString(nickname);
		outParcel.writeString(time);
		outParcel.writeString(award);
		outParcel.writeInt(taskId);
		outParcel.writeString(praise);
		outParcel.writeString(discusscount);

		outParcel.writeInt(userId);
		outParcel.writeString(follow);

	}

	/**
	 * Separate from taskId: data() puts the JSON "id" into taskId, while this field is changed
	 * only through setId.
	 */
	private int id;
	private int taskId;

	private String subject;// 主题
	private String des;// 详情

	private String face;
	private String nickname;

	private String time;

	private String award;

	private String praise;
	/**
	 * Like vip, never set by data() or the Parcel constructor; only its setter changes it.
	 */
	private int photolistId;
	private String discusscount;

	private int userId;
	private String follow;
	private int vip;

	/**
	 * Android needs this static CREATOR to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<MomentsTask> CREATOR = new Parcelable.Creator<MomentsTask>() {
		public MomentsTask createFromParcel(Parcel in) {
			return new MomentsTask(in);
		}

		public MomentsTask[] newArray(int size) {
			return new MomentsTask[size];
		}
	};

	public MomentsTask() {
	}

	public MomentsTask(Parcel in) {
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

	}

	/**
	 * Only keys present in the object overwrite fields, so a partial object keeps earlier values.
	 * A JSONException ends parsing silently at the failing key: for
	 * {"subject":"a","id":"x","praise":"5"}, subject is set, getInt on "x" throws, and praise
	 * stays unchanged.
	 */
	public void data(JSONObject data) {
		try {
			if (data.has("subject")) {
				setSubject(data.getString("subject"));
			}
			if (data.has("des")) {
				setDes(data.getString("des"));
			}
			if (data.has("face")) {
				setFace(data.getString("face"));
			}
			if (data.has("nickname")) {
				setNickname(data.getString("nickname"));
			}
			if (data.has("time")) {
				setTime(data.getString("time"));
			}
			if (data.has("award")) {
				setAward(data.getString("award"));
			}
			// The JSON "id" goes into taskId, not into id.
			if (data.has("id")) {
				setTaskId(data.getInt("id"));
			}
			if (data.has("praise")) {
				setPraise(data.getString("praise"));
			}

			if (data.has("discusscount")) {
				setDiscusscount(data.getString("discusscount"));
			}
			if (data.has("uid")) {
				setUserId(data.getInt("uid"));
			}
			// The JSON key "focus" fills the follow field.
			if (data.has("focus")) {
				setFollow(data.getString("focus"));
			}

		} catch (JSONException e) {
		}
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

	public int getPhotolistId() {
		return photolistId;
	}

	public void setPhotolistId(int photolistId) {
		this.photolistId = photolistId;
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

	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

}
