/*
 * Holds a topic's id, title and description, filled from JSON by data(), through the two-argument
 * constructor, or from a Parcel. The id can come from "id" or "topicid"; because "topicid" is read
 * second, it wins, so {"id":3,"topicid":7} gives id 7. equals compares id alone, which TopicList
 * uses to skip duplicates. writeToParcel and the Parcel constructor use the same order: id, title,
 * des.
 */
package com.obmevia.photo.moments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Topic implements Parcelable {

  private int id;
  private String title;
  private String des;

  public Topic() {

  }

  public Topic(int id, String title) {
    this.id = id;
    this.title = title;
  }

  public void data(JSONObject data) {
    try {
      if (data.has("id")) {
        setId(data.getInt("id"));
      }
      if (data.has("topicid")) {
        setId(data.getInt("topicid"));
      }
      if (data.has("title")) {
        setTitle(data.getString("title"));
      }
      if (data.has("des")) {
        setDes(data.getString("des"));
      }
    } catch (JSONException e) {
      // Unlike the other models, a parse failure is printed here. Fields set before the failing
      // key are kept.
      e.printStackTrace();
    }
  }

  @Override
  public boolean equals(Object o) {
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Topic topic = (Topic) o;
    return (id == topic.id);
  }

  public static final Parcelable.Creator<Topic> CREATOR = new Parcelable.Creator<Topic>() {
    public Topic createFromParcel(final Parcel source) {
      return new Topic(source);
    }

    public Topic[] newArray(final int size) {
      return new Topic[size];
    }
  };

  protected Topic(final Parcel source) {
    id = source.readInt();
    title = source.readString();
    des = source.readString();
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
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

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(id);
    dest.writeString(title);
    dest.writeString(des);
  }
}
