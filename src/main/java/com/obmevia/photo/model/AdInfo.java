/*
 * Holds one advert that data() fills from JSON and that travels between components as a
 * Parcelable. The parcel constructor reads the fields in exactly the order writeToParcel writes
 * them: site, img, pic, uri, width, height.
 */
package com.obmevia.photo.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An advert in a feed or list: image, size, link and the place (site) it goes.
 */
public class AdInfo implements Parcelable {
	private int site;
	private String img = "";
	private String pic = "";
	private String uri = "";
	/**
	 * width and height stay strings as they arrive; getString also accepts a JSON number there and
	 * returns its text.
	 */
	private String width = "";
	private String height = "";

	public AdInfo() {
	}

	/** Copies the keys that are present; the first bad value ends the copy. */
	public void data(JSONObject jsdata) {
		try {
			// For example, a "site" of "x" throws at once, so img and every later key keep their
			// defaults even when they are valid.
			if (jsdata.has("site")) {
				site = jsdata.getInt("site");
			}
			if (jsdata.has("img")) {
				img = jsdata.getString("img");
			}
			if (jsdata.has("pic")) {
				pic = jsdata.getString("pic");
			}
			if (jsdata.has("uri")) {
				uri = jsdata.getString("uri");
			}
			if (jsdata.has("width")) {
				width = jsdata.getString("width");
			}
			if (jsdata.has("height")) {
				height = jsdata.getString("height");
			}
		} catch (JSONException e) {
		}
	}

	public int getSite() {
		return site;
	}

	public String getImg() {
		return img;
	}

	public String getPic() {
		return pic;
	}

	public String getUri() {
		return uri;
	}

	public String getWidth() {
		return width;
	}

	public String getHeight() {
		return height;
	}

	/**
	 * Must read in the same order as writeToParcel, so a new field has to go in the same place in
	 * both.
	 */
	protected AdInfo(Parcel in) {
		site = in.readInt();
		img = in.readString();
		pic = in.readString();
		uri = in.readString();
		width = in.readString();
		height = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(site);
		dest.writeString(img);
		dest.writeString(pic);
		dest.writeString(uri);
		dest.writeString(width);
		dest.writeString(height);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Required by Parcelable; unmarshalling code finds it by the name CREATOR.
	 */
	public static final Creator<AdInfo> CREATOR = new Creator<AdInfo>() {
		@Override
		public AdInfo createFromParcel(Parcel in) {
			return new AdInfo(in);
		}

		@Override
		public AdInfo[] newArray(int size) {
			return new AdInfo[size];
		}
	};
}
