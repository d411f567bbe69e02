/*
 * Holds one user's profile fields, filled from a JSON object by data and written to and read from
 * a Parcel. The Parcel constructor and writeToParcel move the eight fields in one fixed order.
 * Equality is by userId alone, which is what lets UserInfoList drop repeated users.
 */
package com.obmevia.photo.mine.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @文件名 UserInfo2
 * @功能描述 用户信息
 */
public class UserInfo2 implements Parcelable {
    private int userId;//用户id
    private String nick;//用户昵称
    private String face;//用户头像
    private int sex;//用户性别
    /**
     * Starts at 1 and is never read from JSON; only the Parcel constructor changes it.
     */
    private int followed = 1;//用户是否已被关注
    private int eachOther;//互相关注标志
    private String nickname;//显示的昵称
    private int vip;//vip标记

    public UserInfo2() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering one side without the
     * other shifts every later value.
     */
    protected UserInfo2(Parcel in) {
        userId = in.readInt();
        nick = in.readString();
        face = in.readString();
        sex = in.readInt();
        followed = in.readInt();
        eachOther = in.readInt();
        nickname = in.readString();
        vip = in.readInt();
    }

    /**
     * Each key is optional, and an absent one leaves its field unchanged. A value of the wrong
     * type throws inside the try and is swallowed, so fields later in the sequence stay unset; for
     * example a non-numeric sex leaves eachOther, vip and nickname untouched.
     */
    public void data(JSONObject item) {
        try {
            if (item.has("uid")) {
                setUserId(item.getInt("uid"));
            }
            if (item.has("face")) {
                setFace(item.getString("face"));
            }
            if (item.has("nick")) {
                setNick(item.getString("nick"));
            }
            if (item.has("sex")) {
                setSex(item.getInt("sex"));
            }
            if (item.has("eachother")) {
                setEachOther(item.getInt("eachother"));
            }
            if (item.has("vip")) {
                setVip(item.getInt("vip"));
            }
            if (item.has("nickname")) {
                setNickname(item.getString("nickname"));
            }
        } catch (JSONException e) {
        }
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getFollowed() {
        return followed;
    }

    public int getEachOther() {
        return eachOther;
    }

    public void setEachOther(int eachOther) {
        this.eachOther = eachOther;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && this.getClass() == obj.getClass()) {
            UserInfo2 other = (UserInfo2) obj;
            // Both branches come down to comparing userId, so two users that both lack a uid (0)
            // count as equal.
            return userId == 0 ? other.userId == 0 : userId == other.userId;
        }
        return false;
    }

    @Override
    public int describeContents() {
        // The object carries no special contents such as file descriptors, so this returns 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userId);
        dest.writeString(nick);
        dest.writeString(face);
        dest.writeInt(sex);
        dest.writeInt(followed);
        dest.writeInt(eachOther);
        dest.writeString(nickname);
        dest.writeInt(vip);
    }

    /**
     * Rebuilds each instance through the Parcel constructor.
     */
    public static final Creator<UserInfo2> CREATOR = new Creator<UserInfo2>() {
        @Override
        public UserInfo2 createFromParcel(Parcel in) {
            return new UserInfo2(in);
        }

        @Override
        public UserInfo2[] newArray(int size) {
            return new UserInfo2[size];
        }
    };

}
