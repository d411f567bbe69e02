/*
 * Carries one entry, with its text fields and a list of Pic objects, between Android components as
 * a Parcelable. writeToParcel and the parcel constructor handle the fields in the same order, and
 * the pictures travel as a typed list rebuilt through Pic.CREATOR. Two entries are equal when
 * their wid values match, and toString prints every field except wid, followed by each picture.
 */
package com.obmevia.photo.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class XiaoXinyuan implements Parcelable {
    public String des;

    public String uid;

    public String wid;

    public String time;

    public String award;

    public String face;

    public String nick;

    public List<Pic> pics = new ArrayList<Pic>();
    public XiaoXinyuan() {}
    /**
     * Reads in exactly the order writeToParcel writes; changing one side alone puts every later
     * value into the wrong field.
     */
    protected XiaoXinyuan(Parcel in) {
        des = in.readString();
        uid = in.readString();
        wid = in.readString();
        time = in.readString();
        award = in.readString();
        face = in.readString();
        nick = in.readString();
        pics = in.createTypedArrayList(Pic.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(des);
        dest.writeString(uid);
        dest.writeString(wid);
        dest.writeString(time);
        dest.writeString(award);
        dest.writeString(face);
        dest.writeString(nick);
        dest.writeTypedList(pics);
    }

    public static final Creator<XiaoXinyuan> CREATOR = new Creator<XiaoXinyuan>() {
        @Override
        public XiaoXinyuan createFromParcel(Parcel in) {
            return new XiaoXinyuan(in);
        }

        @Override
        public XiaoXinyuan[] newArray(int size) {
            return new XiaoXinyuan[size];
        }
    };

    /**
     * Compare two XiaoXinyuan via wid to check if they are equal or not.
     */
    @Override
    public boolean equals(Object obj) {
        boolean rc = false;
        // Objects of different runtime classes, subclasses included, never compare equal; two null
        // wids count as equal.
        if (obj != null && getClass() == obj.getClass()) {
            XiaoXinyuan cobj = (XiaoXinyuan) obj;
            rc = wid == null ? cobj.wid == null : wid.equals(cobj.wid);
        }

        return rc;
    }

    /**
     * Generate a string represents a XiaoXinyuan obj.
     */
    @Override
    public String toString() {
        // wid is left out here, and each picture's text is appended with no separator.
        String rc = "des=>" + des + ";" +
                "uid=>" + uid + ";" +
                "time=>" + time + ";" +
                "award=>" + award + ";" +
                "face=>" + face + ";" +
                "nick=>" + nick + ";" +
                "pics=>";
        Iterator<Pic> iterator = pics.iterator();
        while (iterator.hasNext()) {
            rc += iterator.next().toString();
        }
        return rc;
    }
}
