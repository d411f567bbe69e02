/*
 * A bean that gson fills from the follow, fan and black list replies and that travels between
 * screens as a Parcelable, carrying the hadSelected choice with it.
 */
package com.obmevia.photo.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user in the follow, fan and black lists (gson bean); hadSelected marks a user picked in a
 * list; eachother is 1 when both follow each other.
 */
public class Follow implements Parcelable {
	public int uid;
	public String nick;
	public String face;
	public int sex;
	public int vip;
	public int eachother;
	public boolean hadSelected;

	public Follow() {
	}

	protected Follow(Parcel in) {
		// Fields are read in the order writeToParcel writes them, so the two methods must change
		// together.
		uid = in.readInt();
		nick = in.readString();
		face = in.readString();
		sex = in.readInt();
		vip = in.readInt();
		eachother = in.readInt();
		// The boolean travels as one byte, 1 for true, as writeToParcel writes it.
		hadSelected = in.readByte() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(uid);
		dest.writeString(nick);
		dest.writeString(face);
		dest.writeInt(sex);
		dest.writeInt(vip);
		dest.writeInt(eachother);
		dest.writeByte((byte) (hadSelected ? 1 : 0));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Unmarshalling finds this creator by the name CREATOR.
	 */
	public static final Creator<Follow> CREATOR = new Creator<Follow>() {
		@Override
		public Follow createFromParcel(Parcel in) {
			return new Follow(in);
		}

		@Override
		public Follow[] newArray(int size) {
			return new Follow[size];
		}
	};
}
