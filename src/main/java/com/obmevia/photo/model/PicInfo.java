/*
 * Holds the two strings of one picture. HomeRecommend.read builds it through data from a JSON
 * object, and it travels inside HomeRecommend's Parcel. The Parcel constructor reads face and then
 * thumb, the order writeToParcel writes them.
 */
package com.obmevia.photo.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A picture of a recommended task: its thumbnail and the taker's face.
 */
public class PicInfo implements Parcelable {
	private String face = "";
	private String thumb = "";

	public PicInfo() {
	}

	/** Copies the keys that are present; the first bad value ends the copy. */
	public void data(JSONObject jsdata) {
		// A missing key keeps the empty default, so after data alone neither getter returns null;
		// a bad face value stops the copy before thumb is read.
		try {
			if (jsdata.has("face")) {
				face = jsdata.getString("face");
			}
			if (jsdata.has("thumb")) {
				thumb = jsdata.getString("thumb");
			}
		} catch (JSONException e) {
		}
	}

	public String getFace() {
		return face;
	}

	public String getThumb() {
		return thumb;
	}

	protected PicInfo(Parcel in) {
		face = in.readString();
		thumb = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(face);
		dest.writeString(thumb);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<PicInfo> CREATOR = new Creator<PicInfo>() {
		@Override
		public PicInfo createFromParcel(Parcel in) {
			return new PicInfo(in);
		}

		@Override
		public PicInfo[] newArray(int size) {
			return new PicInfo[size];
		}
	};
}
