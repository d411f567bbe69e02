/*
 * Holds one space photo for FinalDb storage and for passing as a Parcelable. fillData copies JSON
 * keys in and derives date from time. The Parcel constructor must read the twelve fields in
 * exactly the order writeToParcel writes them. The fields are public, so callers may also set them
 * directly.
 */
package com.obmevia.photo.model;

import android.os.Parcel;
import android.os.Parcelable;

import net.tsz.afinal.annotation.sqlite.Table;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A photo of the user's space, stored with FinalDb. Like SpaceTask, date is the day part of time
 * and datesame is left for the list to set.
 */
@Table(name = "SpacePic_Table")
public class SpacePic implements Parcelable {
	public int id = 0;
	public int seq = 0;//列表中的序号
	public int pid = 0;
	public int tid = 0;
	public String title = "";
	public String des = "";
	public String thumbnail = "";
	public String original = "";
	public String price = "";
	public String time = "";
	public String date = "";
	/**
	 * fillData never reads this field; it only survives round trips through writeToParcel and the
	 * Parcel constructor.
	 */
	public int datesame = 0;

	/** Copies the keys that are present; seq is the photo's place in the whole list. */
	public void fillData(JSONObject jdata, int seq) {
		this.seq = seq;
		// A JSONException ends the copy at that key; fields already copied keep their new values
		// and the rest keep their old ones.
		try {
			if (jdata.has("pid")) {
				pid = jdata.getInt("pid");
			}
			if (jdata.has("tid")) {
				tid = jdata.getInt("tid");
			}
			if (jdata.has("title")) {
				title = jdata.getString("title");
			}
			if (jdata.has("des")) {
				des = jdata.getString("des");
			}
			if (jdata.has("thumbnail")) {
				thumbnail = jdata.getString("thumbnail");
			}
			if (jdata.has("original")) {
				original = jdata.getString("original");
			}
			if (jdata.has("price")) {
				price = jdata.getString("price");
			}
			if (jdata.has("time")) {
				time = jdata.getString("time");
				// date is the text before the first space, so a time of "X Y" gives "X"; a time
				// with no space gives the whole string.
				date = time.split(" ")[0];
			}
		} catch (JSONException e) {
		}
	}

	public int getPid() {
		return pid;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getOriginal() {
		return original;
	}

	public String getPrice() {
		return price;
	}

	public String getDate() {
		return date;
	}

	public SpacePic() {
	}

	/**
	 * Reads in the same order writeToParcel writes; moving or adding a field on one side only
	 * would shift every later value.
	 */
	protected SpacePic(Parcel in) {
		id = in.readInt();
		seq = in.readInt();
		pid = in.readInt();
		tid = in.readInt();
		title = in.readString();
		des = in.readString();
		thumbnail = in.readString();
		original = in.readString();
		price = in.readString();
		time = in.readString();
		date = in.readString();
		datesame = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(seq);
		dest.writeInt(pid);
		dest.writeInt(tid);
		dest.writeString(title);
		dest.writeString(des);
		dest.writeString(thumbnail);
		dest.writeString(original);
		dest.writeString(price);
		dest.writeString(time);
		dest.writeString(date);
		dest.writeInt(datesame);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android uses this CREATOR to rebuild SpacePic objects and arrays from a Parcel.
	 */
	public static final Creator<SpacePic> CREATOR = new Creator<SpacePic>() {
		@Override
		public SpacePic createFromParcel(Parcel in) {
			return new SpacePic(in);
		}

		@Override
		public SpacePic[] newArray(int size) {
			return new SpacePic[size];
		}
	};
}
