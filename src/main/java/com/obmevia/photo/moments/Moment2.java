/*
 * Models one moment in a feed, filled either by data() from a server JSON object or from a Parcel
 * through CREATOR, and written back by writeToParcel. data() copies only the keys that are
 * present, so absent keys leave earlier values in place. Nested arrays become Comment,
 * Participant, Photo and Topic lists by passing each element to that type's own data(). The Parcel
 * constructor and writeToParcel must keep the same field order. equals compares only id, which
 * MomentPage relies on to skip moments it already holds.
 */
package com.obmevia.photo.moments;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Moment2 implements Parcelable {

  private String des;
  private int uid;
  private String face;
  private String nickname;
  /**
   * Filled from the JSON key "focus", not "follow".
   */
  private String follow;
  private String time;
  private int id;
  private String praise;
  private String share;

  private String pic;
  /**
   * Filled from the JSON key "thum".
   */
  private String thumb;
  private int width;
  private int height;

  private int discussCount;
  /**
   * The lists stay null until their JSON key appears or a parcel supplies them.
   */
  private List<Comment> discussList;
  private int awardCount;
  private List<Participant> awardList;

  /**
   * data() never sets viewCount or replyCount; they change only through their setters or a parcel.
   */
  private int viewCount;
  private int replyCount;

  private int vip;

  private int albumCount;
  private List<Photo> albumList;

  private String type;
  private String title;
  private List<Topic> topic;
  private int mode;

  private int picType;
  private String url;
  private String uri;

  private List<Photo> piclist;

  /**
   * Any JSONException, such as "uid" holding non-numeric text, stops parsing at that key. Fields
   * read before it keep their new values, later keys are skipped, and the exception is swallowed.
   */
  public void data(JSONObject content) {

    try {
      if (content.has("des")) {
        setDes(content.getString("des"));
      }
      if (content.has("uid")) {
        setUid(content.getInt("uid"));
      }
      if (content.has("face")) {
        setFace(content.getString("face"));
      }
      if (content.has("nickname")) {
        setNickname(content.getString("nickname"));
      }
      if (content.has("focus")) {
        setFollow(content.getString("focus"));
      }
      if (content.has("time")) {
        setTime(content.getString("time"));
      }
      if (content.has("id")) {
        setId(content.getInt("id"));
      }
      if (content.has("vip")) {
        setVip(content.getInt("vip"));
      }
      if (content.has("praise")) {
        setPraise(content.getString("praise"));
      }
      if (content.has("share")) {
        setShare(content.getString("share"));
      }
      if (content.has("pic")) {
        setPic(content.getString("pic"));
      }
      if (content.has("thum")) {
        setThumb(content.getString("thum"));
      }

      if (content.has("width")) {
        setWidth(content.getInt("width"));
      }
      if (content.has("height")) {
        setHeight(content.getInt("height"));
      }

      if (content.has("discusscount")) {
        setDiscussCount(content.getInt("discusscount"));
      }

      if (content.has("discusslist")) {
        // A fresh list replaces any earlier one, so calling data() again replaces the comments
        // rather than appending to them.
        discussList = new ArrayList<Comment>();
        JSONArray array = content.getJSONArray("discusslist");
        for (int i = 0; i < array.length(); i++) {
          // The cast assumes each array element is an object. A ClassCastException is not caught
          // here and reaches the caller.
          JSONObject object = (JSONObject) array.get(i);
          Comment comment = new Comment();
          comment.data(object);
          discussList.add(comment);
        }
      }

      if (content.has("awardcount")) {
        setAwardCount(content.getInt("awardcount"));
      }

      if (content.has("awardlist")) {
        awardList = new ArrayList<Participant>();
        JSONArray array = content.getJSONArray("awardlist");
        for (int i = 0; i < array.length(); i++) {
          JSONObject object = (JSONObject) array.get(i);
          Participant participant = new Participant();
          participant.data(object);
          awardList.add(participant);
        }
      }

      if (content.has("albumcount")) {
        setAlbumCount(content.getInt("albumcount"));
      }

      if (content.has("albumlist")) {
        albumList = new ArrayList<Photo>();
        JSONArray array = content.getJSONArray("albumlist");
        for (int i = 0; i < array.length(); i++) {
          JSONObject object = (JSONObject) array.get(i);
          Photo photo = new Photo();
          photo.data(object);
          albumList.add(photo);
        }
      }

      if (content.has("type")) {
        setType(content.getString("type"));
      }

      if (content.has("title")) {
        setTitle(content.getString("title"));
      }

      if (content.has("topic")) {
        topic = new ArrayList<Topic>();
        JSONArray array = content.getJSONArray("topic");
        for (int i = 0; i < array.length(); i++) {
          JSONObject object = (JSONObject) array.get(i);
          Topic topicItem = new Topic();
          topicItem.data(object);
          topic.add(topicItem);
        }
      }

      if (content.has("mode")) {
        setMode(content.getInt("mode"));
      }

      if (content.has("url")) {
        setUrl(content.getString("url"));
      }

      if (content.has("uri")) {
        setUri(content.getString("uri"));
      }

      if (content.has("pictype")) {
        setPicType(content.getInt("pictype"));
      }

      // "piclist" fills its own list, separate from albumList, though both hold Photo.
      if (content.has("piclist")) {
        piclist = new ArrayList<Photo>();
        JSONArray array = content.getJSONArray("piclist");
        for (int i = 0; i < array.length(); i++) {
          JSONObject object = (JSONObject) array.get(i);
          Photo photo = new Photo();
          photo.data(object);
          piclist.add(photo);
        }
      }
    } catch (JSONException e) {

    }
  }

  /**
   * All fields start at null or 0 until data() or the setters run.
   */
  public Moment2() {

  }

  public String getDes() {
    return des;
  }

  public void setDes(String des) {
    this.des = des;
  }

  public int getUid() {
    return uid;
  }

  public void setUid(int uid) {
    this.uid = uid;
  }

  public String getFace() {
    return face;
  }

  public void setFace(String face) {
    this.face = face;
  }

  public String getNickname() {
    return nickname;
  }

  public void setNickname(String nickname) {
    this.nickname = nickname;
  }

  public String getFollow() {
    return follow;
  }

  public void setFollow(String follow) {
    this.follow = follow;
  }

  public String getTime() {
    return time;
  }

  public void setTime(String time) {
    this.time = time;
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getPraise() {
    return praise;
  }

  public void setPraise(String praise) {
    this.praise = praise;
  }

  public String getShare() {
    return share;
  }

  public void setShare(String share) {
    this.share = share;
  }

  public String getPic() {
    return pic;
  }

  public void setPic(String pic) {
    this.pic = pic;
  }

  public String getThumb() {
    return thumb;
  }

  public void setThumb(String thumb) {
    this.thumb = thumb;
  }

  public int getDiscussCount() {
    return discussCount;
  }

  public void setDiscussCount(int discussCount) {
    this.discussCount = discussCount;
  }

  public List<Comment> getDiscussList() {
    return discussList;
  }

  public int getAwardCount() {
    return awardCount;
  }

  public void setAwardCount(int awardCount) {
    this.awardCount = awardCount;
  }

  public List<Participant> getAwardList() {
    return awardList;
  }

  public int getViewCount() {
    return viewCount;
  }

  public void setViewCount(int viewCount) {
    this.viewCount = viewCount;
  }

  public int getReplyCount() {
    return replyCount;
  }

  public void setReplyCount(int replyCount) {
    this.replyCount = replyCount;
  }

  public int getVip() {
    return vip;
  }

  public void setVip(int vip) {
    this.vip = vip;
  }

  public int getWidth() {
    return width;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public int getHeight() {
    return height;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public int getAlbumCount() {
    return albumCount;
  }

  public void setAlbumCount(int albumCount) {
    this.albumCount = albumCount;
  }

  public List<Photo> getAlbumList() {
    return albumList;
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

  public List<Topic> getTopic() {
    return topic;
  }

  public int getMode() {
    return mode;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getUri() {
    return uri;
  }

  public void setUri(String uri) {
    this.uri = uri;
  }

  public int getPicType() {
    return picType;
  }

  public void setPicType(int picType) {
    this.picType = picType;
  }

  public List<Photo> getPiclist() {
    return piclist;
  }

  @Override
  public boolean equals(Object o) {
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Moment2 moment = (Moment2) o;
    // Both branches reduce to id == moment.id. For example, ids 5 and 5 match, and two moments
    // with id 0 also match, so moments without an id count as duplicates.
    return (id == 0 ? moment.id == 0 : id == moment.id);
  }

  public static final Parcelable.Creator<Moment2> CREATOR = new Parcelable.Creator<Moment2>() {
    public Moment2 createFromParcel(final Parcel source) {
      return new Moment2(source);
    }

    public Moment2[] newArray(final int size) {
      return new Moment2[size];
    }
  };

  /**
   * Reads must follow writeToParcel exactly. replyCount comes before viewCount, and thumb comes
   * after width and height; swapping any two same-typed reads would silently put values into the
   * wrong fields.
   */
  protected Moment2(final Parcel source) {
    des = source.readString();
    uid = source.readInt();
    face = source.readString();
    nickname = source.readString();
    follow = source.readString();
    time = source.readString();
    id = source.readInt();
    praise = source.readString();
    share = source.readString();

    pic = source.readString();

    discussCount = source.readInt();

    // createTypedArrayList returns null when a null list was written, so a list that was null
    // before parceling is null again afterwards.
    discussList = source.createTypedArrayList(Comment.CREATOR);

    awardCount = source.readInt();

    awardList = source.createTypedArrayList(Participant.CREATOR);

    replyCount = source.readInt();
    viewCount = source.readInt();

    vip = source.readInt();

    width = source.readInt();
    height = source.readInt();

    thumb = source.readString();

    albumCount = source.readInt();

    albumList = source.createTypedArrayList(Photo.CREATOR);

    type = source.readString();
    title = source.readString();

    topic = source.createTypedArrayList(Topic.CREATOR);

    mode = source.readInt();

    url = source.readString();
    uri = source.readString();

    picType = source.readInt();

    piclist = source.createTypedArrayList(Photo.CREATOR);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Writes fields in the order the Parcel constructor reads them; adding a field means adding it
   * at the same point in both methods.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(des);
    dest.writeInt(uid);
    dest.writeString(face);
    dest.writeString(nickname);
    dest.writeString(follow);
    dest.writeString(time);

    dest.writeInt(id);

    dest.writeString(praise);
    dest.writeString(share);

    dest.writeString(pic);

    dest.writeInt(discussCount);
    dest.writeTypedList(discussList);

    dest.writeInt(awardCount);

    dest.writeTypedList(awardList);

    dest.writeInt(replyCount);
    dest.writeInt(viewCount);
    dest.writeInt(vip);

    dest.writeInt(width);
    dest.writeInt(height);

    dest.writeString(thumb);

    dest.writeInt(albumCount);

    dest.writeTypedList(albumList);

    dest.writeString(type);
    dest.writeString(title);

    dest.writeTypedList(topic);

    dest.writeInt(mode);

    dest.writeString(url);
    dest.writeString(uri);

    dest.writeInt(picType);

    dest.writeTypedList(piclist);
  }
}
