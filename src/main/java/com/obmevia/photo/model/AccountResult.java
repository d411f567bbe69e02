/*
 * Gson model of an account response: status and balance figures as text, a list of AccountBean
 * entries, and tips and ad lists renamed from their JSON keys.
 */
package com.obmevia.photo.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AccountResult {

    public String stat, msg, balance, award, recharge;
    public int invite, inviteshow;
    public List<AccountBean> accountlist;
    @SerializedName("tips")
    public List<TipBean> tipBean;
    @SerializedName("ad")
    public List<ADBean> adList;

    public class AccountBean {
        public int accountid, tid, type;
        public String time, des, money;
    }
}
