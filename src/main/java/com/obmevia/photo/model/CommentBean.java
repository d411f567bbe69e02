/*
 * Gson model whose JSON "abstract" key, a reserved Java word, is read into summary; the other
 * fields match their JSON keys.
 */
package com.obmevia.photo.model;

import com.google.gson.annotations.SerializedName;

public class CommentBean{
    public int theiid,uid,iid,perm,sex,vip;
    public String title,txt,type,created,nick,face;
    @SerializedName("abstract")
    public String summary;

    public int ipid,answeruid_pl,subjectiid_pl;
    public String answername;
}
