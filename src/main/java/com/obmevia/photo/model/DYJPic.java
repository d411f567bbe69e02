/*
 * Holds one picture entry tied to a task and a rank. data fills it from JSON, FinalDb stores it in
 * DYJPic_Table, and it can be written to and read from a Parcel. DYJPicDb builds one per photolist
 * entry and upserts it by photoid, and writeToParcel and CREATOR must move all thirteen fields in
 * the same order.
 */
package com.obmevia.photo.model;

import android.os.Parcel;
import android.os.Parcelable;

import net.tsz.afinal.annotation.sqlite.Table;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述: DYJ图片
 */

@Table(name="DYJPic_Table")
public class DYJPic implements Parcelable{

    /**
     * Set only through setId and CREATOR, never by data.
     */
    private int id;
    private int taskid;
    private int photoid;
    private int uid;
    private String username;
    private String userhead;
    private String time;
    private String thumbnail;
    private String original;
    private String location;
    private int ticket;
    private int stat;
    /**
     * Defaults to 0, and data changes it only for a positive rank.
     */
    private int rankid = 0;

    /**
     * taskid is set from the argument before any key is read, so it holds even when parsing fails.
     * Each key is optional, and an absent one leaves its field as it was. A wrongly typed value
     * throws, and the swallowed exception skips every later key; for example, a non-numeric uid
     * leaves username through stat unset and rankid untouched.
     */
    public void data(JSONObject temp1, int taskid, int rankid) {
        try {
            setTaskid(taskid);
            if (temp1.has("photoid")) {
                setPhotoid(temp1.getInt("photoid"));
            }
            if (temp1.has("uid")) {
                setUid(temp1.getInt("uid"));
            }
            if (temp1.has("username")) {
                setUsername(temp1.getString("username"));
            }
            if (temp1.has("userhead")) {
                setUserhead(temp1.getString("userhead"));
            }
            if (temp1.has("time")) {
                setTime(temp1.getString("time"));
            }
            if (temp1.has("thumbnail")) {
                setThumbnail(temp1.getString("thumbnail"));
            }
            if (temp1.has("original")) {
                setOriginal(temp1.getString("original"));
            }
            if (temp1.has("location")) {
                setLocation(temp1.getString("location"));
            }
            if (temp1.has("ticket")) {
                setTicket(temp1.getInt("ticket"));
            }
            if (temp1.has("stat")) {
                setStat(temp1.getInt("stat"));
            }
            // A rankid of 0 or less is ignored and the current value is kept. DYJPicDb passes the
            // array index, so index 0 keeps the default 0 and index 3 sets 3, which makes 0 both
            // the first rank and the unset value.
            if (rankid > 0) {
                setRankid(rankid);
            }
        } catch (JSONException e) {

        }
    }

    public int getRankid() {
        return rankid;
    }

    public void setRankid(int rankid) {
        this.rankid = rankid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTaskid() {
        return taskid;
    }

    public void setTaskid(int taskid) {
        this.taskid = taskid;
    }

    public int getPhotoid() {
        return photoid;
    }

    public void setPhotoid(int photoid) {
        this.photoid = photoid;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserhead() {
        return userhead;
    }

    public void setUserhead(String userhead) {
        this.userhead = userhead;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getTicket() {
        return ticket;
    }

    public void setTicket(int ticket) {
        this.ticket = ticket;
    }

    public int getStat() {
        return stat;
    }

    public void setStat(int stat) {
        this.stat = stat;
    }

    @Override
    public int describeContents() {
        // The object carries no file descriptors or other special contents, so this returns 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // same order as CREATOR reads
        parcel.writeInt(id);
        parcel.writeInt(taskid);
        parcel.writeInt(photoid);
        parcel.writeInt(uid);
        parcel.writeString(username);
        parcel.writeString(userhead);
        parcel.writeString(time);
        parcel.writeString(thumbnail);
        parcel.writeString(original);
        parcel.writeString(location);
        parcel.writeInt(ticket);
        parcel.writeInt(stat);
        parcel.writeInt(rankid);
    }
    /**
     * Builds a fresh object and applies each read through its setter, matching writeToParcel's
     * order field for field. rankid is set directly here, so a 0 read from the Parcel is kept
     * rather than filtered as in data.
     */
    public static final Parcelable.Creator<DYJPic> CREATOR = new Parcelable.Creator<DYJPic>() {
        public DYJPic createFromParcel(Parcel source) {
            DYJPic mDYJPic = new DYJPic();
            mDYJPic.setId(source.readInt());
            mDYJPic.setTaskid(source.readInt());
            mDYJPic.setPhotoid(source.readInt());
            mDYJPic.setUid(source.readInt());
            mDYJPic.setUsername(source.readString());
            mDYJPic.setUserhead(source.readString());
            mDYJPic.setTime(source.readString());
            mDYJPic.setThumbnail(source.readString());
            mDYJPic.setOriginal(source.readString());
            mDYJPic.setLocation(source.readString());
            mDYJPic.setTicket(source.readInt());
            mDYJPic.setStat(source.readInt());
            mDYJPic.setRankid(source.readInt());
            return mDYJPic;
        }

        public DYJPic[] newArray(int size) {
            return new DYJPic[size];
        }
    };
}
