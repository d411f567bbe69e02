/*
 * Holds one photo of a task's photo list. data copies the JSON keys in, stopping at the first bad
 * value. Equality and hashing use photoid alone, which lets Moment drop repeats. The Parcel
 * constructor reads the eleven fields in the order writeToParcel writes them.
 */
package com.obmevia.photo.moments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快赏任务下的一张应赏照片 (an item of a moment's "photolist").
 * A photo with photoid -1 is the "add" placeholder the lists append themselves.
 */
public class MomentPhoto implements Parcelable {
	/**
	 * The identity key for equals and hashCode; it stays 0 until data finds a photoid key.
	 */
	private int photoid;
	private int taskid;
	private int uid;
	/**
	 * award and price start as "0"; the other strings stay null when their keys are missing.
	 */
	private String award = "0";
	private String price = "0";
	private String face;
	private String nick;
	private String location;
	private String original;
	private String thumb;
	private String url;

	public MomentPhoto() {
	}

	public void data(JSONObject json) {
		try {
			if (json.has("photoid"))
				setPhotoid(json.getInt("photoid"));
			if (json.has("taskid"))
				setTaskid(json.getInt("taskid"));
			if (json.has("uid"))
				setUid(json.getInt("uid"));
			if (json.has("award"))
				award = json.getString("award");
			if (json.has("price"))
				price = json.getString("price");
			if (json.has("face"))
				face = json.getString("face");
			// The JSON key is nickname, but the field and its getter are nick.
			if (json.has("nickname"))
				nick = json.getString("nickname");
			if (json.has("location"))
				location = json.getString("location");
			if (json.has("original"))
				original = json.getString("original");
			if (json.has("thumb"))
				thumb = json.getString("thumb");
			if (json.has("url"))
				url = json.getString("url");
		} catch (JSONException e) {
		}
	}

	@Override
	public boolean equals(Object o) {
		// getClass is compared, so a MomentsTaskPhoto2 never equals a MomentPhoto, even with the
		// same photoid.
		if (o == null || getClass() != o.getClass())
			return false;
		return photoid == ((MomentPhoto) o).photoid;
	}

	@Override
	public int hashCode() {
		// Returns photoid so that hashing agrees with equals.
		return photoid;
	}

	public int getPhotoid() {
		return photoid;
	}

	public void setPhotoid(int photoid) {
		this.photoid = photoid;
	}

	public int getTaskid() {
		return taskid;
	}

	public void setTaskid(int taskid) {
		this.taskid = taskid;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getAward() {
		return award;
	}

	public String getPrice() {
		return price;
	}

	public String getFace() {
		return face;
	}

	public String getNick() {
		return nick;
	}

	public String getLocation() {
		return location;
	}

	public String getOriginal() {
		return original;
	}

	public String getThumb() {
		return thumb;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes only MomentPhoto's own fields, so a subclass such as MomentsTaskPhoto2 loses its
		// extra fields here and comes back as a MomentPhoto through CREATOR.
		dest.writeInt(photoid);
		dest.writeInt(taskid);
		dest.writeInt(uid);
		dest.writeString(award);
		dest.writeString(price);
		dest.writeString(face);
		dest.writeString(nick);
		dest.writeString(location);
		dest.writeString(original);
		dest.writeString(thumb);
		dest.writeString(url);
	}

	/**
	 * Reads in the order writeToParcel writes; the two must change together.
	 */
	protected MomentPhoto(Parcel in) {
		photoid = in.readInt();
		taskid = in.readInt();
		uid = in.readInt();
		award = in.readString();
		price = in.readString();
		face = in.readString();
		nick = in.readString();
		location = in.readString();
		original = in.readString();
		thumb = in.readString();
		url = in.readString();
	}

	/**
	 * Moment's createTypedArrayList uses this CREATOR to rebuild each photo.
	 */
	public static final Creator<MomentPhoto> CREATOR = new Creator<MomentPhoto>() {
		public MomentPhoto createFromParcel(Parcel source) {
			return new MomentPhoto(source);
		}

		public MomentPhoto[] newArray(int size) {
			return new MomentPhoto[size];
		}
	};
}
