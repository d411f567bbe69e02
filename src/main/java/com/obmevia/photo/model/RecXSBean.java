/*
 * Parcelable, Gson-mapped record for one item, holding its author fields, award figures, and
 * nested infor_set and attachment_set lists of the same type. It can be filled from a
 * DetailYSBean. It crosses Android component boundaries through writeToParcel and the Parcel
 * constructor, which must handle every field in the same order. Equality depends only on iid, so
 * list lookups treat two items with the same iid as one.
 */
package com.obmevia.photo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RecXSBean implements Parcelable {
    public int iid;
    public int uid;
    public String created;
    public String title;
    @SerializedName("abstract")
    public String summery;
    public String txt;
    public String type;
    public int perm;
    public int ixid;
    public int theiid;
    public String award_xs;
    public String videofile_xs;
    public String audiofile_xs;
    public String templetfile_xs;
    public String templet_xs;
    public String source_xs;
    public String recomment_xs;

    public int follow;

    public float award_left;
    public int unaward_count;
    public int ys_count;

    public int feedcount;
    public int sex, vip;
    public String nick, face;
    public String nids;
    /**
     * Nested beans of the same type, parcelled recursively through CREATOR.
     */
    public List<RecXSBean> infor_set;

    public int atid;
    public String attachment_file;
    public List<RecXSBean> attachment_set;

    /*--------------------------以下为其他Bean转换--------------------------*/
    public RecXSBean() {

    }

    /**
     * Copies the matching fields from the detail response, including summery, and copies ysCount
     * into ys_count. award_left, unaward_count, feedcount, nids, infor_set, atid and
     * attachment_file keep their current values. attachment_set is shared with the source list,
     * not copied.
     */
    public void getRecXSBeanFromDetailYSBean(DetailYSBean detailYSBean) {
        this.iid = detailYSBean.iid;
        this.uid = detailYSBean.uid;
        this.created = detailYSBean.created;
        this.title = detailYSBean.title;
        this.summery = detailYSBean.summery;
        this.txt = detailYSBean.txt;
        this.type = detailYSBean.type;
        this.perm = detailYSBean.perm;
        this.ixid = detailYSBean.ixid;
        this.theiid = detailYSBean.theiid;
        this.award_xs = detailYSBean.award_xs;
        this.videofile_xs = detailYSBean.videofile_xs;
        this.audiofile_xs = detailYSBean.audiofile_xs;
        this.templetfile_xs = detailYSBean.templetfile_xs;
        this.templet_xs = detailYSBean.templet_xs;
        this.source_xs = detailYSBean.source_xs;
        this.recomment_xs = detailYSBean.recomment_xs;
        this.nick = detailYSBean.nick;
        this.face = detailYSBean.face;
        this.sex = detailYSBean.sex;
        this.vip = detailYSBean.vip;
        this.ys_count = detailYSBean.ysCount;
        this.attachment_set = detailYSBean.attachment_set;
        this.follow = detailYSBean.follow;
    }

    /*--------------------------以下为Parcelable接口实现--------------------------*/

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them; adding or moving a field
     * on only one side shifts every later read onto the wrong value.
     */
    protected RecXSBean(Parcel in) {
        iid = in.readInt();
        uid = in.readInt();
        created = in.readString();
        title = in.readString();
        summery = in.readString();
        txt = in.readString();
        type = in.readString();
        perm = in.readInt();
        ixid = in.readInt();
        theiid = in.readInt();
        award_xs = in.readString();
        videofile_xs = in.readString();
        audiofile_xs = in.readString();
        templetfile_xs = in.readString();
        templet_xs = in.readString();
        source_xs = in.readString();
        recomment_xs = in.readString();
        nick = in.readString();
        face = in.readString();
        sex = in.readInt();
        vip = in.readInt();
        award_left = in.readFloat();
        unaward_count = in.readInt();
        feedcount = in.readInt();
        ys_count = in.readInt();
        nids = in.readString();
        // Each nested list is rebuilt with this class's CREATOR, so the recursion follows the same
        // layout; a null list written by writeTypedList comes back as null.
        infor_set = in.createTypedArrayList(CREATOR);
        atid = in.readInt();
        attachment_file = in.readString();
        attachment_set = in.createTypedArrayList(CREATOR);
        follow = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(iid);
        dest.writeInt(uid);
        dest.writeString(created);
        dest.writeString(title);
        dest.writeString(summery);
        dest.writeString(txt);
        dest.writeString(type);
        dest.writeInt(perm);
        dest.writeInt(ixid);
        dest.writeInt(theiid);
        dest.writeString(award_xs);
        dest.writeString(videofile_xs);
        dest.writeString(audiofile_xs);
        dest.writeString(templetfile_xs);
        dest.writeString(templet_xs);
        dest.writeString(source_xs);
        dest.writeString(recomment_xs);
        dest.writeString(nick);
        dest.writeString(face);
        dest.writeInt(sex);
        dest.writeInt(vip);
        dest.writeFloat(award_left);
        dest.writeInt(unaward_count);
        dest.writeInt(feedcount);
        dest.writeInt(ys_count);
        dest.writeString(nids);
        dest.writeTypedList(infor_set);
        dest.writeInt(atid);
        dest.writeString(attachment_file);
        dest.writeTypedList(attachment_set);
        dest.writeInt(follow);
    }

    /**
     * Required static factory that Parcel uses to rebuild single beans and arrays of them.
     */
    public static final Creator<RecXSBean> CREATOR = new Creator<RecXSBean>() {
        @Override
        public RecXSBean createFromParcel(Parcel in) {
            return new RecXSBean(in);
        }

        @Override
        public RecXSBean[] newArray(int size) {
            return new RecXSBean[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RecXSBean entity = (RecXSBean) o;
        // Compares by iid alone: beans with iid 7 are equal whatever their titles, and any two
        // beans with iid 0 are also equal. A subclass instance is never equal, because getClass
        // must match.
        return iid == 0 ? entity.iid == 0 : this.iid == entity.iid;
    }

}
