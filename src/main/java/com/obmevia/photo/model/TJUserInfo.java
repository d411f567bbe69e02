/*
 * Carries a response made of stat, infor, site and a list of UserInfo. readData parses it from
 * JSON, and it is passed between components as a Parcelable. The parcel constructor reads the
 * fields in exactly the order writeToParcel writes them, so both must change together.
 */
package com.obmevia.photo.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TJUserInfo implements Parcelable {
	private int stat;
	private String infor;
	private int site;
	private List<UserInfo> users;//推荐博主列表


	/**
	 * The list starts empty so readData can append to it; the parcel constructor replaces it
	 * instead.
	 */
	public TJUserInfo() {
		users = new ArrayList<UserInfo>();
	}
	public void readData(JSONObject jsdata) {
		try {
			if (jsdata.has("stat")) {
				setStat(jsdata.getInt("stat"));
			}
			if (jsdata.has("infor")) {
				setInfor(jsdata.getString("infor"));
			}
			if (jsdata.has("site")) {
				setSite(jsdata.getInt("site"));
			}
			// Users are appended rather than replaced, so repeated calls accumulate. A user that
			// users.contains reports as present, by UserInfo's equals, is skipped.
			if (jsdata.has("users")) {
				JSONArray userarray = jsdata.getJSONArray("users");
				for(int i=0;i<userarray.length();i++) {
					UserInfo suserinfo = new UserInfo();
					suserinfo.readData(userarray.getJSONObject(i));
					if (!users.contains(suserinfo)) {
						users.add(suserinfo);
					}
				}
			}
		} catch (JSONException e) {
		}
	}

	protected TJUserInfo(Parcel in) {
		stat = in.readInt();
		infor = in.readString();
		site = in.readInt();
		users = in.createTypedArrayList(UserInfo.CREATOR);
	}

	/**
	 * Rebuilds instances through the protected parcel constructor.
	 */
	public static final Creator<TJUserInfo> CREATOR = new Creator<TJUserInfo>() {
		@Override
		public TJUserInfo createFromParcel(Parcel in) {
			return new TJUserInfo(in);
		}

		@Override
		public TJUserInfo[] newArray(int size) {
			return new TJUserInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(stat);
		dest.writeString(infor);
		dest.writeInt(site);
		dest.writeTypedList(users);
	}

	public int getStat() {
		return stat;
	}

	public void setStat(int stat) {
		this.stat = stat;
	}

	public String getInfor() {
		return infor;
	}

	public void setInfor(String infor) {
		this.infor = infor;
	}

	public int getSite() {
		return site;
	}

	public void setSite(int site) {
		this.site = site;
	}

	/**
	 * Returns the live list, so changes the caller makes show up here.
	 */
	public List<UserInfo> getUsers() {
		return users;
	}

	public void setUsers(List<UserInfo> users) {
		this.users = users;
	}
}
