/*
 * Gson model of a login response: status, message, the UserInfor record, recommended templates,
 * and tips and ad lists renamed from their JSON keys. ischange and faceFrom start at false and 0
 * unless the JSON or later code sets them. ResultModel reuses the static nested UserInfor.
 */
package com.obmevia.photo.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LoginUserBean {
    public String stat, msg;
    public UserInfor userinfor;
    public List<Templete> recomment;
    public boolean ischange = false;

    @SerializedName("tips")
    public List<TipBean> tipBean;
    @SerializedName("ad")
    public List<ADBean> adList;

    public int faceFrom = 0;
    public static class UserInfor {
        public String face, nickname, personxs, token, mobile, location;
        public int role, fans, follow, idlos, sex;
        public int uid;
    }

    public static class Templete {
        public String text;//描述
        public int templet;//模板ID
    }
}
