/*
 * Holds a recommended user read from JSON and passed as a Parcelable. Identity is the uid alone,
 * so lists and sets treat two copies with the same uid as the same user even if nick, face or
 * focus differ.
 */
package com.obmevia.photo.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A recommended user of the home feed; "focus" is "yes" once followed. Equal when the uid is.
 */
public class UserInfo implements Parcelable {
	private int uid;
	private String nick = "";
	private String face = "";
	private String focus = "";

	public UserInfo() {
	}

	/** Copies the keys that are present; the first bad value ends the copy. */
	public void readData(JSONObject jsdata) {
		try {
			if (jsdata.has("uid")) {
				uid = jsdata.getInt("uid");
			}
			if (jsdata.has("nick")) {
				nick = jsdata.getString("nick");
			}
			if (jsdata.has("face")) {
				face = jsdata.getString("face");
			}
			if (jsdata.has("focus")) {
				focus = jsdata.getString("focus");
			}
		} catch (JSONException e) {
		}
	}

	@Override
	public boolean equals(Object o) {
		// Only uid is compared; a user parsed without a uid key keeps uid 0 and equals every other
		// such user.
		return o instanceof UserInfo && ((UserInfo) o).uid == uid;
	}

	@Override
	public int hashCode() {
		// Returns the uid so that hashing agrees with equals.
		return uid;
	}

	public int getUid() {
		return uid;
	}

	public String getNick() {
		return nick;
	}

	public String getFace() {
		return face;
	}

	public String getFocus() {
		return focus;
	}

	/**
	 * The only setter, letting the focus state change without reparsing.
	 */
	public void setFocus(String focus) {
		this.focus = focus;
	}

	/**
	 * The read order must match writeToParcel: uid, nick, face, focus.
	 */
	protected UserInfo(Parcel in) {
		uid = in.readInt();
		nick = in.readString();
		face = in.readString();
		focus = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(uid);
		dest.writeString(nick);
		dest.writeString(face);
		dest.writeString(focus);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
		@Override
		public UserInfo createFromParcel(Parcel in) {
			return new UserInfo(in);
		}

		@Override
		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}
	};
}
