/*
 * Gson model of an item with a LabelBean; JSON "abstract" is read into summary.
 */
package com.obmevia.photo.model;

import com.google.gson.annotations.SerializedName;

public class InfoBean {
    public int iid, uid, perm;
    public String type, title, created, txt;
    @SerializedName("abstract")
    public String summary;
    public LabelBean label;
}
