/*
 * Models one photo for the photo lists: data fills it from a JSON object, FinalDb keeps it as a
 * row and Android passes it between components as a Parcelable. Identity rests on photoid alone
 * through equals and hashCode, so collections treat two NewPic objects with the same photoid as
 * one, whatever else differs. The Parcel constructor and writeToParcel share one field order,
 * which must stay in step.
 */
package com.obmevia.photo.model;

import android.os.Parcel;
import android.os.Parcelable;

import net.tsz.afinal.annotation.sqlite.Table;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A photo taken for a task, as the photo lists show it; stored with FinalDb, equal when the photo id is.
 */
@Table(name = "NewPic_Table")
public class NewPic implements Parcelable {
	/**
	 * Row id; data never sets it, only setId or the Parcel constructor does.
	 */
	private int id;
	private int photoid;
	private int taskid;
	private int owner;
	private int categoryid;
	private String nick = "";
	private String header = "";
	private String thumbnail = "";
	private String original = "";
	private String landscape = "";
	private String location = "";
	private String time = "";
	private String price = "";
	private int praise;
	private String click = "";
	private int sold;
	/**
	 * sold comes from the JSON, while soldflag comes only from the caller, through data or
	 * setSoldflag, and has no getter here.
	 */
	private int soldflag;
	private int width;
	private int height;
	private String sharepic = "";
	private String sharetitle = "";
	private String shareurl = "";

	public NewPic() {
	}

	/** Copies the keys that are present; the first bad value ends the copy. */
	public void data(JSONObject jsdata, int soldflag) {
		// Assigned before the try, so the caller's flag is kept even when the JSON copy stops
		// early.
		this.soldflag = soldflag;
		// Keys are read in field order: with {"photoid":"7","taskid":"t"} photoid becomes 7
		// through coercion, taskid throws, and owner through shareurl keep their old values.
		try {
			if (jsdata.has("photoid")) {
				photoid = jsdata.getInt("photoid");
			}
			if (jsdata.has("taskid")) {
				taskid = jsdata.getInt("taskid");
			}
			if (jsdata.has("owner")) {
				owner = jsdata.getInt("owner");
			}
			if (jsdata.has("categoryid")) {
				categoryid = jsdata.getInt("categoryid");
			}
			if (jsdata.has("nick")) {
				nick = jsdata.getString("nick");
			}
			if (jsdata.has("header")) {
				header = jsdata.getString("header");
			}
			if (jsdata.has("thumbnail")) {
				thumbnail = jsdata.getString("thumbnail");
			}
			if (jsdata.has("original")) {
				original = jsdata.getString("original");
			}
			if (jsdata.has("landscape")) {
				landscape = jsdata.getString("landscape");
			}
			if (jsdata.has("location")) {
				location = jsdata.getString("location");
			}
			if (jsdata.has("time")) {
				time = jsdata.getString("time");
			}
			if (jsdata.has("price")) {
				price = jsdata.getString("price");
			}
			if (jsdata.has("praise")) {
				praise = jsdata.getInt("praise");
			}
			if (jsdata.has("click")) {
				click = jsdata.getString("click");
			}
			if (jsdata.has("sold")) {
				sold = jsdata.getInt("sold");
			}
			if (jsdata.has("width")) {
				width = jsdata.getInt("width");
			}
			if (jsdata.has("height")) {
				height = jsdata.getInt("height");
			}
			if (jsdata.has("sharepic")) {
				sharepic = jsdata.getString("sharepic");
			}
			if (jsdata.has("sharetitle")) {
				sharetitle = jsdata.getString("sharetitle");
			}
			if (jsdata.has("shareurl")) {
				shareurl = jsdata.getString("shareurl");
			}
		} catch (JSONException e) {
		}
	}

	@Override
	public boolean equals(Object o) {
		// instanceof also rejects null. A NewPic read without a photoid keeps 0 and so equals
		// every other NewPic without one.
		return o instanceof NewPic && ((NewPic) o).photoid == photoid;
	}

	@Override
	public int hashCode() {
		// Returning photoid keeps hashCode consistent with equals, since equal photo ids give
		// equal hashes.
		return photoid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPhotoid() {
		return photoid;
	}

	public int getTaskid() {
		return taskid;
	}

	public void setTaskid(int taskid) {
		this.taskid = taskid;
	}

	public int getOwner() {
		return owner;
	}

	public int getCategoryid() {
		return categoryid;
	}

	public void setCategoryid(int categoryid) {
		this.categoryid = categoryid;
	}

	public String getNick() {
		return nick;
	}

	public String getHeader() {
		return header;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getOriginal() {
		return original;
	}

	public String getLandscape() {
		return landscape;
	}

	public String getLocation() {
		return location;
	}

	public String getTime() {
		return time;
	}

	public String getPrice() {
		return price;
	}

	public int getPraise() {
		return praise;
	}

	public void setPraise(int praise) {
		this.praise = praise;
	}

	public String getClick() {
		return click;
	}

	public int getSold() {
		return sold;
	}

	public void setSoldflag(int soldflag) {
		this.soldflag = soldflag;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public String getSharepic() {
		return sharepic;
	}

	public String getSharetitle() {
		return sharetitle;
	}

	public String getShareurl() {
		return shareurl;
	}

	/**
	 * Reads the fields in writeToParcel's order; id and soldflag travel as well, so a copy keeps
	 * its row id and flag.
	 */
	protected NewPic(Parcel in) {
		id = in.readInt();
		photoid = in.readInt();
		taskid = in.readInt();
		owner = in.readInt();
		categoryid = in.readInt();
		nick = in.readString();
		header = in.readString();
		thumbnail = in.readString();
		original = in.readString();
		landscape = in.readString();
		location = in.readString();
		time = in.readString();
		price = in.readString();
		praise = in.readInt();
		click = in.readString();
		sold = in.readInt();
		soldflag = in.readInt();
		width = in.readInt();
		height = in.readInt();
		sharepic = in.readString();
		sharetitle = in.readString();
		shareurl = in.readString();
	}

	/**
	 * Changing the order or count of fields here without the same change in the constructor shifts
	 * every later field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(photoid);
		dest.writeInt(taskid);
		dest.writeInt(owner);
		dest.writeInt(categoryid);
		dest.writeString(nick);
		dest.writeString(header);
		dest.writeString(thumbnail);
		dest.writeString(original);
		dest.writeString(landscape);
		dest.writeString(location);
		dest.writeString(time);
		dest.writeString(price);
		dest.writeInt(praise);
		dest.writeString(click);
		dest.writeInt(sold);
		dest.writeInt(soldflag);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeString(sharepic);
		dest.writeString(sharetitle);
		dest.writeString(shareurl);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android finds this static field to rebuild a NewPic from a Parcel; newArray returns an array
	 * of null slots.
	 */
	public static final Creator<NewPic> CREATOR = new Creator<NewPic>() {
		@Override
		public NewPic createFromParcel(Parcel in) {
			return new NewPic(in);
		}

		@Override
		public NewPic[] newArray(int size) {
			return new NewPic[size];
		}
	};
}
