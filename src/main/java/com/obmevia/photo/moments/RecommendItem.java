/*
 * Gives Topic a concrete subclass with its own Parcelable CREATOR, so an unparcelled item comes
 * back as a RecommendItem; all fields and the parcel reading stay in Topic.
 */
package com.obmevia.photo.moments;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A recommended topic (sbrecom.php "list", a moment's "topic"): a Topic under its own name.
 */
public class RecommendItem extends Topic {

	public RecommendItem() {
	}

	protected RecommendItem(Parcel source) {
		super(source);
	}

	public static final Parcelable.Creator<RecommendItem> CREATOR = new Parcelable.Creator<RecommendItem>() {
		public RecommendItem createFromParcel(Parcel source) {
			return new RecommendItem(source);
		}

		public RecommendItem[] newArray(int size) {
			return new RecommendItem[size];
		}
	};
}
