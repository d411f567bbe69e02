/*
 * Represents one image, filled in two ways: from server JSON (id, order, thumb from "thum", org),
 * or through setters for a locally picked file (localPath, compressedPath, uri). writeToParcel and
 * the Parcel constructor carry all seven fields in the same order. equals compares only id, so
 * list lookups treat photos with the same id as one.
 */
package com.obmevia.photo.moments;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Photo implements Parcelable {

  private int id;

  private String localPath;
  private String compressedPath;
  private Uri uri;

  private String thumb;
  private String org;
  private int order;

  public Photo() {

  }

  /**
   * Only present keys are copied. A JSONException on any key stops parsing there and is swallowed,
   * keeping the fields already set.
   */
  public void data(JSONObject data) {
    try {
      if (data.has("id")) {
        setId(data.getInt("id"));
      }
      if (data.has("order")) {
        setOrder(data.getInt("order"));
      }
      if (data.has("thum")) {
        setThumb(data.getString("thum"));
      }

      if (data.has("org")) {
        setOrg(data.getString("org"));
      }
    } catch (JSONException e) {
    }
  }

  protected Photo(final Parcel source) {
    id = source.readInt();
    localPath = source.readString();
    compressedPath = source.readString();
    // Uri's class loader is passed so the parcel can rebuild the Uri.
    uri = source.readParcelable(Uri.class.getClassLoader());
    thumb = source.readString();
    org = source.readString();
    order = source.readInt();
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getLocalPath() {
    return localPath;
  }

  public void setLocalPath(String path) {
    this.localPath = path;
  }

  public String getCompressedPath() {
    return compressedPath;
  }

  public void setCompressedPath(String filePath) {
    this.compressedPath = filePath;
  }

  public void setUri(Uri uri) {
    this.uri = uri;
  }

  public String getThumb() {
    return thumb;
  }

  public void setThumb(String thumb) {
    this.thumb = thumb;
  }

  public String getOrg() {
    return org;
  }

  public void setOrg(String org) {
    this.org = org;
  }

  public int getOrder() {
    return order;
  }

  public void setOrder(int order) {
    this.order = order;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(id);
    dest.writeString(localPath);
    dest.writeString(compressedPath);
    dest.writeParcelable(uri, flags);
    dest.writeString(thumb);
    dest.writeString(org);
    dest.writeInt(order);
  }

  @Override
  public boolean equals(Object o) {
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Photo photo = (Photo) o;
    // Equal ids mean equal photos. Every photo with id 0 matches every other, and so does every
    // photo carrying the same marker id such as -1.
    return (id == 0 ? photo.id == 0 : id == photo.id);
  }

  public static final Creator<Photo> CREATOR = new Creator<Photo>() {
    public Photo createFromParcel(final Parcel source) {
      return new Photo(source);
    }

    public Photo[] newArray(final int size) {
      return new Photo[size];
    }
  };
}
