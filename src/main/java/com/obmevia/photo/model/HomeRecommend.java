/*
 * Turns one JSON object of the home feed into a card model and carries it between Android
 * components as a Parcelable. read copies each key that is present in a fixed order, building
 * PicInfo items for piclist and plain strings for plist. The Parcel constructor and writeToParcel
 * must keep one identical field order, because the Parcel holds no keys. Scalar fields start as ""
 * or 0, so read never leaves a null behind for a missing key.
 */
package com.obmevia.photo.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A recommended task or advert of the home feed: its card text, price, publisher and pictures.
 */
public class HomeRecommend implements Parcelable {
	private int id;
	private String type = "";
	private String title = "";
	private String des = "";
	private String logo = "";
	private String uri = "";
	private String price = "";
	private String pv = "";
	private String focus = "";
	private String award = "";
	private String photo = "";
	private int media;
	private int pcount;
	private int show;
	private String vip = "";
	private String pubUid = "";
	private String pubName = "";
	private String pubFace = "";
	private String pubDate = "";
	/**
	 * Both lists are created with the object, so the Parcel constructor can fill them with
	 * readList and read can clear and refill them.
	 */
	private List<PicInfo> piclist = new ArrayList<PicInfo>();
	private List<String> plist = new ArrayList<String>();

	public HomeRecommend() {
	}

	/** Copies the keys that are present; the first bad value ends the copy. */
	public void read(JSONObject jsdata) {
		// Android's org.json coerces values where it can: {"id":"12","price":5} sets id to 12 and
		// price to "5". {"id":"x"} throws at the first key, so title and every later field keep
		// their old values.
		try {
			if (jsdata.has("id")) {
				id = jsdata.getInt("id");
			}
			if (jsdata.has("type")) {
				type = jsdata.getString("type");
			}
			if (jsdata.has("title")) {
				title = jsdata.getString("title");
			}
			if (jsdata.has("des")) {
				des = jsdata.getString("des");
			}
			if (jsdata.has("logo")) {
				logo = jsdata.getString("logo");
			}
			if (jsdata.has("uri")) {
				uri = jsdata.getString("uri");
			}
			if (jsdata.has("price")) {
				price = jsdata.getString("price");
			}
			if (jsdata.has("pv")) {
				pv = jsdata.getString("pv");
			}
			if (jsdata.has("focus")) {
				focus = jsdata.getString("focus");
			}
			if (jsdata.has("award")) {
				award = jsdata.getString("award");
			}
			if (jsdata.has("photo")) {
				photo = jsdata.getString("photo");
			}
			if (jsdata.has("media")) {
				media = jsdata.getInt("media");
			}
			if (jsdata.has("pcount")) {
				pcount = jsdata.getInt("pcount");
			}
			if (jsdata.has("show")) {
				show = jsdata.getInt("show");
			}
			if (jsdata.has("vip")) {
				vip = jsdata.getString("vip");
			}
			if (jsdata.has("pubuid")) {
				pubUid = jsdata.getString("pubuid");
			}
			if (jsdata.has("pubname")) {
				pubName = jsdata.getString("pubname");
			}
			if (jsdata.has("pubface")) {
				pubFace = jsdata.getString("pubface");
			}
			if (jsdata.has("pubdate")) {
				pubDate = jsdata.getString("pubdate");
			}
			if (jsdata.has("piclist")) {
				JSONArray array = jsdata.getJSONArray("piclist");
				// Clearing first makes a second read replace the pictures rather than append to
				// them; if an element is not an object, getJSONObject throws and the items added
				// before it stay in the list.
				piclist.clear();
				for (int i = 0; i < array.length(); i++) {
					PicInfo item = new PicInfo();
					item.data(array.getJSONObject(i));
					piclist.add(item);
				}
			}
			if (jsdata.has("plist")) {
				JSONArray array = jsdata.getJSONArray("plist");
				plist.clear();
				for (int i = 0; i < array.length(); i++) {
					// getString coerces non-string elements, so a number in plist is stored as its
					// text.
					plist.add(array.getString(i));
				}
			}
		} catch (JSONException e) {
		}
	}

	public int getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPv() {
		return pv;
	}

	public void setPv(String pv) {
		this.pv = pv;
	}

	public String getFocus() {
		return focus;
	}

	public void setFocus(String focus) {
		this.focus = focus;
	}

	public String getAward() {
		return award;
	}

	public String getPhoto() {
		return photo;
	}

	public int getMedia() {
		return media;
	}

	public int getPcount() {
		return pcount;
	}

	public int getShow() {
		return show;
	}

	public String getVip() {
		return vip;
	}

	public String getPubUid() {
		return pubUid;
	}

	public String getPubName() {
		return pubName;
	}

	public String getPubFace() {
		return pubFace;
	}

	public String getPubDate() {
		return pubDate;
	}

	public List<PicInfo> getPiclist() {
		return piclist;
	}

	public List<String> getPlist() {
		return plist;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. readList appends into the
	 * lists the field initialisers left empty, and uses this class's loader to rebuild each
	 * PicInfo through its CREATOR.
	 */
	protected HomeRecommend(Parcel in) {
		id = in.readInt();
		type = in.readString();
		title = in.readString();
		des = in.readString();
		logo = in.readString();
		uri = in.readString();
		price = in.readString();
		pv = in.readString();
		focus = in.readString();
		award = in.readString();
		photo = in.readString();
		media = in.readInt();
		pcount = in.readInt();
		show = in.readInt();
		vip = in.readString();
		pubUid = in.readString();
		pubName = in.readString();
		pubFace = in.readString();
		pubDate = in.readString();
		in.readList(piclist, getClass().getClassLoader());
		in.readList(plist, getClass().getClassLoader());
	}

	/**
	 * Any field added here must be read at the same position in the Parcel constructor, or every
	 * later field shifts.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(type);
		dest.writeString(title);
		dest.writeString(des);
		dest.writeString(logo);
		dest.writeString(uri);
		dest.writeString(price);
		dest.writeString(pv);
		dest.writeString(focus);
		dest.writeString(award);
		dest.writeString(photo);
		dest.writeInt(media);
		dest.writeInt(pcount);
		dest.writeInt(show);
		dest.writeString(vip);
		dest.writeString(pubUid);
		dest.writeString(pubName);
		dest.writeString(pubFace);
		dest.writeString(pubDate);
		dest.writeList(piclist);
		dest.writeList(plist);
	}

	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}

	/**
	 * Android looks up this static field to rebuild objects from a Parcel; newArray only sizes the
	 * array and leaves its slots null.
	 */
	public static final Creator<HomeRecommend> CREATOR = new Creator<HomeRecommend>() {
		@Override
		public HomeRecommend createFromParcel(Parcel in) {
			return new HomeRecommend(in);
		}

		@Override
		public HomeRecommend[] newArray(int size) {
			return new HomeRecommend[size];
		}
	};
}
