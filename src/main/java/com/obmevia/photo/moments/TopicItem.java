/*
 * Concrete Topic subclass with its own Parcelable CREATOR, so unparcelling yields a TopicItem;
 * TopicListParser creates these when it reads its list.
 */
package com.obmevia.photo.moments;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A topic/type the publish screen can pick: a Topic under its own name.
 */
public class TopicItem extends Topic {

	public TopicItem() {
	}

	protected TopicItem(Parcel source) {
		super(source);
	}

	public static final Parcelable.Creator<TopicItem> CREATOR = new Parcelable.Creator<TopicItem>() {
		public TopicItem createFromParcel(Parcel source) {
			return new TopicItem(source);
		}

		public TopicItem[] newArray(int size) {
			return new TopicItem[size];
		}
	};
}
