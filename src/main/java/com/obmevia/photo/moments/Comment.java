/*
 * Holds one comment record: data fills it from a server JSON object, CommentAdapter reads it
 * through the getters to draw a row, and writeToParcel with the protected Parcel constructor lets
 * it travel through CREATOR. Equality is decided by commentId alone, which CommentListResponse
 * relies on to skip comments it already holds. The praised flag is not among the JSON keys read;
 * it changes only through setPraised or unparcelling.
 */
package com.obmevia.photo.moments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment implements Parcelable {

    /**
     * 评论id
     */
    private int commentId;
    /**
     * 用户id
     */
    private int userId;
    /**
     * 头像
     */
    private String face;
    /**
     * 昵称
     */
    private String nickname;
    /**
     * 发布时间
     */
    private String time;
    /**
     * 内容
     */
    private String content;
    /**
     * 点赞数
     */
    private int praise;
    /**
     * 是否已赞
     */
    private int praised;
    /**
     * 内容类型，1：文本；2：图片；
     */
    private int type;
    /**
     * 是否会员，0：非会员，1：会员
     */
    private int vip;

    /**
     * Leaves every field at its default (0 or null) until data or the setters run;
     * CommentListResponse builds each comment this way before calling data.
     */
    public Comment() {
    }

    /**
     * Copies only the keys that are present, so absent keys keep whatever the field held before.
     * If a present value can't be converted, for example uid given as the text "abc", getInt
     * throws, the exception is swallowed, and fields already copied stay set while the later keys
     * are skipped.
     */
    public void data(JSONObject json) {
        try {
            if (json.has("id")) {
                setCommentId(json.getInt("id"));
            }
            if (json.has("uid")) {
                setUserId(json.getInt("uid"));
            }
            if (json.has("face")) {
                setFace(json.getString("face"));
            }
            if (json.has("vip")) {
                setVip(json.getInt("vip"));
            }
            if (json.has("nickname")) {
                setNickname(json.getString("nickname"));
            }
            if (json.has("time")) {
                setTime(json.getString("time"));
            }
            if (json.has("content")) {
                setContent(json.getString("content"));
            }
            if (json.has("praise")) {
                setPraise(json.getInt("praise"));
            }
            if (json.has("type")) {
                setType(json.getInt("type"));
            }
        } catch (JSONException e) {
        }
    }

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPraise() {
        return praise;
    }

    public void setPraise(int praise) {
        this.praise = praise;
    }

    public int getPraised() {
        return praised;
    }

    public void setPraised(int praised) {
        this.praised = praised;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (this.getClass() != o.getClass()) {
            return false;
        }
        Comment temp = (Comment) o;
        // Both branches reduce to comparing the ids, so two comments that both lack an id (0)
        // count as equal; together with the class check above, only objects of exactly the same
        // class can match.
        boolean flag = (commentId == 0 ? temp.commentId == 0 : commentId == temp.commentId);

        return flag;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The write order is a contract with the Parcel constructor below: the ten values, ints and
     * strings interleaved, must be read back in exactly this order or fields shift into one
     * another.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(commentId);
        dest.writeInt(userId);
        dest.writeString(face);
        dest.writeString(nickname);
        dest.writeString(time);
        dest.writeString(content);
        dest.writeInt(praise);
        dest.writeInt(praised);
        dest.writeInt(type);
        dest.writeInt(vip);
    }

    /**
     * Needed by Parcelable; createFromParcel and newArray just delegate to the two helper methods,
     * which build a comment from the parcel and allocate an empty array.
     */
    public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
        public Comment createFromParcel(Parcel source) {
            return readParcel(source);
        }

        public Comment[] newArray(int size) {
            return newArrayOf(size);
        }

        public Comment readParcel(Parcel source) {
            return new Comment(source);
        }

        public Comment[] newArrayOf(int size) {
            return new Comment[size];
        }

    };

    protected Comment(Parcel in) {
        this.commentId = in.readInt();
        this.userId = in.readInt();
        this.face = in.readString();
        this.nickname = in.readString();
        this.time = in.readString();
        this.content = in.readString();
        this.praise = in.readInt();
        this.praised = in.readInt();
        this.type = in.readInt();
        this.vip = in.readInt();
    }
}
