package com.obmevia.photo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class User implements Parcelable {

    /**
     * The id of this user.
     */
    public int id;

    /**
     * The nick of this user.
     */
    public String nick;

    /**
     * The face url of this user.
     */
    public String face;

    /**
     * The sex of this user.
     */
    public String sex;

    /**
     * The task count.
     */
    public String taskcount;

    /**
     * The photo count.
     */
    public String photocount;
    
    public String qscount;

    public String sbcount;

    /**
     * The user fans count number.
     */
    public String fanscount;

    public String idolcount;

    /**
     * Whether this user is followed.
     */
    public String follow;

    /**
     * The http url to background image.
     */
    public String background;

    /**
     * Whether this user is a vip user.
     */
    public String vip;

    /**
     * The extra profile information.
     */
    @SerializedName("profile")
    public UserExtraInfo ueInfo;
    
    /**
     * Read order must match writeToParcel exactly. photocount comes before taskcount here, unlike
     * the field declaration order.
     */
    protected User(Parcel in) {
        id = in.readInt();
        nick = in.readString();
        face = in.readString();
        sex = in.readString();
        photocount = in.readString();
        taskcount = in.readString();
        qscount = in.readString();
        sbcount = in.readString();
        fanscount = in.readString();
        idolcount = in.readString();
        follow = in.readString();
        background = in.readString();
        vip = in.readString();
        // Uses UserExtraInfo's class loader so the nested Parcelable can be created.
        ueInfo = in.readParcelable(UserExtraInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(nick);
        dest.writeString(face);
        dest.writeString(sex);
        dest.writeString(photocount);
        dest.writeString(taskcount);
        dest.writeString(qscount);
        dest.writeString(sbcount);
        dest.writeString(fanscount);
        dest.writeString(idolcount);
        dest.writeString(follow);
        dest.writeString(background);
        dest.writeString(vip);
        // Written last, after the thirteen plain fields, to match the reader.
        dest.writeParcelable(ueInfo, flags);
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * Generate a string represents this object.
     */
    @Override
    public String toString() {
        // Null fields, including ueInfo, print as "null".
        return "id=>" + id + ";" + "nick=>" + nick + ";" + "face=>" + face + ";" + "sex=>" + sex + ";" + "photocount=>"
                + photocount + ";" + "taskcount=>" + taskcount + ";" + "qscount=>" + qscount + ";" + "sbcount=>" + sbcount + ";" + "fanscount=>" + fanscount + ";" + "idolcount=>" + idolcount + ";" + "follow=>" + follow + ";" + "background=>" + background + ";" + "vip=>" + vip
                + ";" + "ueInfo=>" + ueInfo;
    }
}
