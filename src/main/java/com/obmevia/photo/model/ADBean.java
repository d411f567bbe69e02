/*
 * Gson-mapped entry for the ad, banner and icon lists in ResultModel and AccountResult; the
 * reserved-word JSON key "abstract" is read into summary.
 */
package com.obmevia.photo.model;

import com.google.gson.annotations.SerializedName;

public class ADBean {
    public int iaid, perm, iid, uid;
    public String type, title, nick, face, starttime_ad, endtime_ad, uri_ad,
            pic_ad, created, txt;
    public int vip, sex, stat_ad;
    public int theiid;
    @SerializedName("abstract")
    public String summary;
}
