/*
 * Holds a user's extra profile strings. data copies them from JSON, toString joins them into one
 * line, and writeToParcel with the Parcel constructor carries them between components in a fixed
 * field order. role has a getter but no setter, so only data or a parcel can change it.
 */
package com.obmevia.photo.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's extra profile ("profile"): company name, address, phone, web site, description and role ("1" a company).
 */
public class UserExtraInfo implements Parcelable {
	/**
	 * All six fields start empty, so the getters return empty text rather than null for keys the
	 * JSON lacked.
	 */
	private String name = "";
	private String addr = "";
	private String tel = "";
	private String web = "";
	private String des = "";
	private String role = "";

	public UserExtraInfo() {
	}

	/** Copies the keys that are present; the first bad value ends the copy. */
	public void data(JSONObject jsdata) {
		try {
			if (jsdata.has("name")) {
				name = jsdata.getString("name");
			}
			if (jsdata.has("addr")) {
				addr = jsdata.getString("addr");
			}
			if (jsdata.has("tel")) {
				tel = jsdata.getString("tel");
			}
			if (jsdata.has("web")) {
				web = jsdata.getString("web");
			}
			if (jsdata.has("des")) {
				des = jsdata.getString("des");
			}
			if (jsdata.has("role")) {
				role = jsdata.getString("role");
			}
		} catch (JSONException e) {
		}
	}

	@Override
	public String toString() {
		// Builds key=value pairs joined by semicolons. For example, name "A" and role "1" with the
		// rest empty gives name=A;addr=;tel=;web=;des=;role=1. Values are not escaped.
		return "name=" + name + ";addr=" + addr + ";tel=" + tel + ";web=" + web + ";des=" + des + ";role=" + role;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getWeb() {
		return web;
	}

	public void setWeb(String web) {
		this.web = web;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getRole() {
		return role;
	}

	/**
	 * Reads the six strings in the order writeToParcel writes them; the two lists must change
	 * together.
	 */
	protected UserExtraInfo(Parcel in) {
		name = in.readString();
		addr = in.readString();
		tel = in.readString();
		web = in.readString();
		des = in.readString();
		role = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(addr);
		dest.writeString(tel);
		dest.writeString(web);
		dest.writeString(des);
		dest.writeString(role);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Rebuilds UserExtraInfo objects and arrays from a Parcel through the protected constructor.
	 */
	public static final Creator<UserExtraInfo> CREATOR = new Creator<UserExtraInfo>() {
		@Override
		public UserExtraInfo createFromParcel(Parcel in) {
			return new UserExtraInfo(in);
		}

		@Override
		public UserExtraInfo[] newArray(int size) {
			return new UserExtraInfo[size];
		}
	};
}
