/*
 * Holds one participant record: data fills the fields from a JSON object, the getters and setters
 * expose them, and the Parcelable members let the record travel between Android components.
 * writeToParcel and the Parcel constructor must keep the same field order, two ints then six
 * strings, or values land in the wrong fields. Equality looks only at id, so list lookups such as
 * contains treat two records with the same id as the same participant.
 */
package com.obmevia.photo.moments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Participant implements Parcelable {

    private int id;
    private int uid;
    private String face;
    private String nickname;
    private String money;
    private String award;
    private String vip;
    private String time;

    /**
     * Copies each key that is present, and a missing key leaves its field unchanged. If a value
     * has the wrong type, getInt or getString throws and the catch ends the copy at that field.
     * Fields set before that point keep their new values, so for a bad "face" value the id and uid
     * are already set.
     */
    public void data(JSONObject json) {

        try {
            if (json.has("id")) setId(json.getInt("id"));

            if (json.has("uid")) setUid(json.getInt("uid"));

            if (json.has("face")) setFace(json.getString("face"));

            if (json.has("nickname")) setNickname(json.getString("nickname"));

            if (json.has("money")) setMoney(json.getString("money"));

            if (json.has("award")) setAward(json.getString("award"));

            if (json.has("vip")) setVip(json.getString("vip"));

            if (json.has("time")) setTime(json.getString("time"));

        } catch (JSONException e) {
        }
    }

    public void setId(int id) {
        this.id = id;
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

    public void setFace(final String face) {
        this.face = face;
    }

    public void setMoney(final String money) {
        this.money = money;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(final String nickname) {
        this.nickname = nickname;
    }

    public String getAward() {
        return award;
    }

    public void setAward(final String award) {
        this.award = award;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(final String vip) {
        this.vip = vip;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }


    public Participant() {

    }

    @Override
    public boolean equals(final Object o) {
        // Compares class and id only, so records whose nickname or other fields differ are still
        // equal when their ids match.
        if (o == null || getClass() != o.getClass()) return false;

        final Participant that = (Participant) o;

        return id == that.id;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.uid);
        dest.writeString(this.face);
        dest.writeString(this.nickname);
        dest.writeString(this.money);
        dest.writeString(this.award);
        dest.writeString(this.vip);
        dest.writeString(this.time);
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    protected Participant(Parcel pin) {
        this.id = pin.readInt();
        this.uid = pin.readInt();
        this.face = pin.readString();
        this.nickname = pin.readString();
        this.money = pin.readString();
        this.award = pin.readString();
        this.vip = pin.readString();
        this.time = pin.readString();
    }

    public static final Creator<Participant> CREATOR = new Creator<Participant>() {
        public Participant createFromParcel(Parcel pin) {
            return new Participant(pin);
        }

        public Participant[] newArray(int size) {
            return new Participant[size];
        }
    };
}
