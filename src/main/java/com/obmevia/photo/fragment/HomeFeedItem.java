/*
 * Represents one home feed entry whose type code decides which payload is filled: a
 * recommendation, a Moment2, a Moment task, user info or an ad. read takes the type and channel
 * URI first and then chooses the payload by type. readTaskData builds a task entry directly from
 * task data. Writing to and reading from a Parcel must keep the same field order, and equals
 * compares only id and type.
 */
package com.obmevia.photo.fragment;

import android.os.Parcel;
import android.os.Parcelable;

import com.obmevia.photo.model.AdInfo;
import com.obmevia.photo.model.HomeRecommend;
import com.obmevia.photo.model.TJUserInfo;
import com.obmevia.photo.moments.Moment;
import com.obmevia.photo.moments.Moment2;
import com.obmevia.photo.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFeedItem implements Parcelable {
	/**
	 * Taken from the payload after parsing. It stays 0 for tj and ad entries, which are read from
	 * top-level fields.
	 */
	private int id;
	private String type = "";
	private String extraText = "";
	private String extraInfo = "";
	private String channelUri = "";
	private HomeRecommend homeRecommend;
	private Moment2 momentsItem;
	private Moment taskItem;
	private TJUserInfo userInfo;
	private AdInfo adInfo;

	/**
	 * Routes the raw Creator's Object-typed methods to typed helpers that build items from a
	 * parcel.
	 */
	public static final Parcelable.Creator<HomeFeedItem> CREATOR = new Creator() {
		public HomeFeedItem newFromParcel(Parcel source) {
			return new HomeFeedItem(source);
		}

		public HomeFeedItem[] newArray2(int size) {
			return new HomeFeedItem[size];
		}

		@Override
		public Object[] newArray(int size) {
			return newArray2(size);
		}

		@Override
		public Object createFromParcel(Parcel source) {
			return newFromParcel(source);
		}
	};

	/**
	 * Reads fields in exactly the order writeToParcel writes them: id, type, channel URI, the five
	 * payloads, then extraText and extraInfo. Changing one side without the other misreads every
	 * field that follows.
	 */
	protected HomeFeedItem(Parcel in) {
		this.id = in.readInt();
		this.type = in.readString();
		this.channelUri = in.readString();
		this.homeRecommend = (HomeRecommend) in.readParcelable(HomeRecommend.class
				.getClassLoader());
		this.momentsItem = (Moment2) in.readParcelable(Moment2.class
				.getClassLoader());
		this.taskItem = (Moment) in.readParcelable(Moment.class
				.getClassLoader());
		this.userInfo = (TJUserInfo) in.readParcelable(TJUserInfo.class
				.getClassLoader());
		this.adInfo = (AdInfo) in.readParcelable(AdInfo.class
				.getClassLoader());
		this.extraText = in.readString();
		this.extraInfo = in.readString();
	}

	public HomeFeedItem() {

	}
	
	public void readTaskData(JSONObject data){
		this.setType("sb");
		taskItem = new Moment();
		taskItem.data(data);
		this.setChannelUri("mintakshow://" + taskItem.getTaskId());
		this.setId(taskItem.getTaskId());
	}
	
	public void read(JSONObject object) {
		try {
			if(object.has("type"))
				this.setType(object.getString("type"));
			if(object.has("channeluri"))
				this.setChannelUri(object.getString("channeluri"));
			
			// tj and ad entries read their payload from the top-level object, while every other
			// type needs a nested infor object.
			if (this.type.equals("tj") || this.type.equals("ad")) {
				if(!StringUtils.isEmpty(type) && type.equals("tj")){
					userInfo = new TJUserInfo();
					userInfo.readData(object);
				}else if(!StringUtils.isEmpty(type) && type.equals("ad")){
					adInfo = new AdInfo();
					adInfo.data(object);
				}
			} else if (object.has("infor")) {
				JSONObject data = object.getJSONObject("infor");
				if(!StringUtils.isEmpty(type) && type.equals("xs")){
					homeRecommend = new HomeRecommend();
					homeRecommend.read(data);
					this.setId(homeRecommend.getId());
				}else if(!StringUtils.isEmpty(type) && type.equals("ad")){
					homeRecommend = new HomeRecommend();
					homeRecommend.read(data);
					this.setId(homeRecommend.getId());
				}else if (!StringUtils.isEmpty(type) && type.equals("qs")) {
					momentsItem = new Moment2();
					momentsItem.data(data);
					this.setId(momentsItem.getId());
				}else if(!StringUtils.isEmpty(type) && type.equals("sb")){
					taskItem = new Moment();
					taskItem.data(data);
					this.setId(taskItem.getTaskId());
				}
			}

		} catch (JSONException e) {

		}
	}

	@Override
	public boolean equals(Object arg0) {
		if (arg0 == null || getClass() != arg0.getClass()) {
			return false;
		}
		boolean equal = false;
		HomeFeedItem temp = (HomeFeedItem) arg0;
		// Items match on id and type together, so (7, qs) equals another (7, qs) but not (7, sb).
		// All other fields are ignored.
		if ((id == 0 ? (temp.id == 0) : (id == temp.id))
				&& type.equals(temp.type)) {
			equal = true;
		}
		return equal;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public HomeRecommend getHomeRecommend() {
		return homeRecommend;
	}

	public Moment2 getMomentsItem() {
		return momentsItem;
	}

	public Moment getTaskItem() {
		return taskItem;
	}

	public TJUserInfo getUserInfo() {
		return userInfo;
	}

	public AdInfo getAdInfo() {
		return adInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public String getExtraText() {
		return extraText;
	}

	public void setExtraText(String extraText) {
		this.extraText = extraText;
	}

	public String getChannelUri() {
		return channelUri;
	}

	public void setChannelUri(String channelUri) {
		this.channelUri = channelUri;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must mirror the Parcel constructor. Null payloads are written as null
		// parcelables and read back as null.
		dest.writeInt(this.id);
		dest.writeString(this.type);
		dest.writeString(this.channelUri);
		dest.writeParcelable(this.homeRecommend, flags);
		dest.writeParcelable(this.momentsItem, flags);
		dest.writeParcelable(this.taskItem, flags);
		dest.writeParcelable(this.userInfo, flags);
		dest.writeParcelable(this.adInfo, flags);
		dest.writeString(this.extraText);
		dest.writeString(this.extraInfo);
	}
}
