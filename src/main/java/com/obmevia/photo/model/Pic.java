/*
 * Models one photo row. Callers fill it through data, passing taskid, soldflag and cover
 * themselves, while the rest comes from the JSON. It is a FinalDb row and a Parcelable, and the
 * Parcel constructor and writeToParcel share one field order. toString gives a short line of four
 * fields.
 */
package com.obmevia.photo.model;

import android.os.Parcel;
import android.os.Parcelable;

import net.tsz.afinal.annotation.sqlite.Table;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A photo of a task or of a category cover (cover 2), stored with FinalDb.
 */
@Table(name = "Pic_Table")
public class Pic implements Parcelable {
	private int id;
	private int photoid;
	private int taskid;
	private int soldflag;
	private int cover;
	private int categoryid;
	private String category = "";
	private String thumbnail = "";
	private String original = "";
	private String location = "";
	private String price = "";
	private int praise;
	private String time = "";
	/**
	 * The only public field: it is read from JSON and carried through the Parcel, and it has no
	 * getter or setter.
	 */
	public String image = "";

	public Pic() {
	}

	/** Copies the keys that are present; the first bad value ends the copy. */
	public void data(JSONObject jsdata, int taskid, int soldflag, int cover) {
		// The three arguments are assigned before the try, so they hold even when the JSON copy
		// stops early, and no JSON key can overwrite them.
		this.taskid = taskid;
		this.soldflag = soldflag;
		this.cover = cover;
		// Example: {"photoid":3,"categoryid":"c","thumbnail":"t.jpg"} sets photoid to 3, then
		// categoryid throws, so thumbnail and every later field keep their old values.
		try {
			if (jsdata.has("photoid")) {
				photoid = jsdata.getInt("photoid");
			}
			if (jsdata.has("categoryid")) {
				categoryid = jsdata.getInt("categoryid");
			}
			if (jsdata.has("category")) {
				category = jsdata.getString("category");
			}
			if (jsdata.has("thumbnail")) {
				thumbnail = jsdata.getString("thumbnail");
			}
			if (jsdata.has("original")) {
				original = jsdata.getString("original");
			}
			if (jsdata.has("location")) {
				location = jsdata.getString("location");
			}
			if (jsdata.has("price")) {
				price = jsdata.getString("price");
			}
			if (jsdata.has("praise")) {
				praise = jsdata.getInt("praise");
			}
			if (jsdata.has("time")) {
				time = jsdata.getString("time");
			}
			if (jsdata.has("image")) {
				image = jsdata.getString("image");
			}
		} catch (JSONException e) {
		}
	}

	@Override
	public String toString() {
		// Example: photoid 3, taskid 9, category "a" and thumbnail "b.jpg" give
		// photoid=3;taskid=9;category=a;thumbnail=b.jpg.
		return "photoid=" + photoid + ";taskid=" + taskid + ";category=" + category + ";thumbnail=" + thumbnail;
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

	public int getSoldflag() {
		return soldflag;
	}

	public void setSoldflag(int soldflag) {
		this.soldflag = soldflag;
	}

	public int getCover() {
		return cover;
	}

	public void setCover(int cover) {
		this.cover = cover;
	}

	public int getCategoryid() {
		return categoryid;
	}

	public String getCategory() {
		return category;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getOriginal() {
		return original;
	}

	public String getLocation() {
		return location;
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

	public String getTime() {
		return time;
	}

	/**
	 * Reads the fields in writeToParcel's order, with image last; any new field must go at the
	 * same position in both methods.
	 */
	protected Pic(Parcel in) {
		id = in.readInt();
		photoid = in.readInt();
		taskid = in.readInt();
		soldflag = in.readInt();
		cover = in.readInt();
		categoryid = in.readInt();
		category = in.readString();
		thumbnail = in.readString();
		original = in.readString();
		location = in.readString();
		price = in.readString();
		praise = in.readInt();
		time = in.readString();
		image = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(photoid);
		dest.writeInt(taskid);
		dest.writeInt(soldflag);
		dest.writeInt(cover);
		dest.writeInt(categoryid);
		dest.writeString(category);
		dest.writeString(thumbnail);
		dest.writeString(original);
		dest.writeString(location);
		dest.writeString(price);
		dest.writeInt(praise);
		dest.writeString(time);
		dest.writeString(image);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android finds this static field to rebuild a Pic from a Parcel; newArray leaves every slot
	 * null.
	 */
	public static final Creator<Pic> CREATOR = new Creator<Pic>() {
		@Override
		public Pic createFromParcel(Parcel in) {
			return new Pic(in);
		}

		@Override
		public Pic[] newArray(int size) {
			return new Pic[size];
		}
	};
}
