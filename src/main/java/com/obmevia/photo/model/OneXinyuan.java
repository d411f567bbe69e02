/*
 * Carries ten public fields between Android components as a Parcelable, with equality and hashing
 * based on hid alone and a text form listing every field. Its only constructor reads from a
 * Parcel, so instances are built through CREATOR.
 */
package com.obmevia.photo.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OneXinyuan implements Parcelable {
	public String hid;
	public String des;
	public int type;
	public String uid;
	public String time;
	public String attachment;
	public String award;
	public String face;
	public String cover;
	public String nick;
	
	/**
	 * Reads in the same order writeToParcel writes: nine strings and one int, with type third.
	 */
	protected OneXinyuan(Parcel in) {
		hid = in.readString();
		des = in.readString();
		type = in.readInt();
		uid = in.readString();
		time = in.readString();
		attachment = in.readString();
		award = in.readString();
		face = in.readString();
		cover = in.readString();
		nick = in.readString();
	}

	public static final Creator<OneXinyuan> CREATOR = new Creator<OneXinyuan>() {
		@Override
		public OneXinyuan createFromParcel(Parcel in) {
			return new OneXinyuan(in);
		}

		@Override
		public OneXinyuan[] newArray(int size) {
			return new OneXinyuan[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(hid);
		dest.writeString(des);
		dest.writeInt(type);
		dest.writeString(uid);
		dest.writeString(time);
		dest.writeString(attachment);
		dest.writeString(award);
		dest.writeString(face);
		dest.writeString(cover);
		dest.writeString(nick);
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || getClass() != o.getClass())
			return false;
		OneXinyuan xinyuan = (OneXinyuan) o;
		// Two objects with a null hid are equal, and other fields are ignored, so entries with the
		// same hid but different des compare equal.
		return hid == null ? xinyuan.hid == null : hid.equals(xinyuan.hid);
	}

	@Override
	public int hashCode() {
		// A null hid hashes to 0, consistent with equals treating null hids as equal.
		return hid == null ? 0 : hid.hashCode();
	}
	
	@Override
	public String toString() {
		// Joins fields as name=>value pairs separated by semicolons, for example
		// hid=>7;des=>x;type=>2 and so on, with null fields printed as null.
		return "hid=>" + hid + ";des=>" + des + ";type=>" + type + ";uid=>" +
				uid + ";time=>" + time + ";attachment=>" + attachment + ";award=>" +
				award + ";face=>" + face + ";cover=>" + cover + ";nick=>" + nick;
	}
}
