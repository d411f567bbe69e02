/*
 * Holds the server endpoints as interface constants, which are implicitly public static final.
 * Most entries are built by appending a path to BASE_URL, so changing BASE_URL moves all of those
 * together.
 */
package com.obmevia.photo.service;

public interface BaseAPI {
    String BASE_URL="https://photo-app.example";
     String LOGIN= BASE_URL+"/api/login.php";
     String REGISTER= BASE_URL+"/api/register.php";
     String REGISTER_WX= BASE_URL+"/api/registerwx.php";
     String LOGIN_WX= BASE_URL+"/api/loginwx.php";
     String ACCOUNT= BASE_URL+"/api/account.php";
     /**
      * Already carries a query parameter, so any further parameter must be appended with & rather
      * than ?.
      */
     String FRONTPAGE= BASE_URL+"/api/frontpage.php?bk=1";
     String GETSUM= BASE_URL+"/api/getsum.php";
     String REPORT= BASE_URL+"/api/report.php";
     /**
      * Absolute and not built from BASE_URL, so it does not move when BASE_URL changes; callers
      * append a file name to it.
      */
     String PIC_PREFIX= "http://oss-cn-hangzhou.aliyuncs.com/photo-pic/";
     /**
      * Ends with "xsid=", so callers append an id, e.g. SHARE_URI + 42 puts 42 as the xsid value.
      */
     String SHARE_URI= BASE_URL+"/web/newwap/xuanshang.php?xsid=";
     String NODIFY_USER= BASE_URL+"/api/modifyuser.php";
     String GET_SET= BASE_URL+"/api/getset.php";
     String CREATE_INFOR= BASE_URL+"/api/createinfor.php";
     String CREATE_RELATION= BASE_URL+"/api/createrelation.php";
     String GET_FEED= BASE_URL+"/api/getfeed.php";
     String WITHDRAW= BASE_URL+"/api/withdraw.php";
     String GET_INFOR= BASE_URL+"/api/getinfor.php";
     String GET_SPACE= BASE_URL+"/api/getspace.php";
     String GET_INTEGRAL= BASE_URL + "/api/pointpage.php";
     String GET_SIGN= BASE_URL + "/api/signpage.php";
     String POST_SIGN= BASE_URL + "/api/sign.php";
     String GET_USERRELATION= BASE_URL + "/api/getuserrelation.php";
     String COMPLAIN= BASE_URL + "/api/complain.php";
     String TEAM_YS= BASE_URL + "/api/teamys.php";
}
