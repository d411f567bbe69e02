/*
 * Generic Gson response envelope holding status, message, a draw value, and several lists of the
 * element type T, with the JSON key set read into datas. It also holds search strings, banner, ad,
 * icon and tips lists, user info and personal messages.
 */
package com.obmevia.photo.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResultModel<T> {
    public float draw;
    public String stat, msg;
    public List<T> list, feed, useroper, userfeed;
    @SerializedName("set")
    public List<T> datas;
    public List<String> hotsearch, mysearch;
    public List<UserBean> set2;
    public List<T> relation;
    @SerializedName("banner")
    public List<ADBean> bannerList;
    @SerializedName("ad")
    public List<ADBean> adList;
    @SerializedName("icon")
    public List<ADBean> iconList;
    @SerializedName("tips")
    public List<TipBean> tipBean;
    public LoginUserBean.UserInfor userinfor;
    //消息接口
    public List<PersonMessage> personmessage;
}
