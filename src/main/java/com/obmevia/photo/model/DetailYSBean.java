/*
 * Gson model of a detailed item response that combines the item fields, its attachments, the
 * ys_set entries with their count, and author fields such as nick, face and vip. The JSON keys
 * abstract, award_ai, ys_set and ys_set_count are renamed through SerializedName, and
 * RecXSBean.getRecXSBeanFromDetailYSBean copies most of these fields.
 */
package com.obmevia.photo.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DetailYSBean {
    public int iid;
    public String type;
    public int uid;
    public String audiofile_xs;
    public String title;
    @SerializedName("abstract")
    public String summery;
    public String created;
    public int perm;
    public String recomment_xs;
    public String source_xs;
    public String templetfile_xs;
    public String txt;
    public String templet_xs;
    public int ixid;
    public double award_left;
    public int theiid;
    public String award_xs;
    public String videofile_xs;
    @SerializedName("award_ai")
    public List<Double> aiList;
    public List<RecXSBean> attachment_set;

    @SerializedName("ys_set_count")
    public int ysCount;
    @SerializedName("ys_set")
    public List<YSBean> ysList;

    public String face;
    public int vip, sex;
    public String nick;

    public int team_size;
    public int follow;

}
