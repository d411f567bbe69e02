/*
 * Holds the server addresses the app talks to as string constants: two bare host names, an
 * object-storage path and many request URLs. Most URLs are full query strings in which uppercase
 * tokens such as USER_ID, TASK_ID, BEGIN or STEP mark where a value belongs. Nearly all of them
 * end with the same device and location tail, lo, la, l, i, d, m, o and v. This class never
 * replaces those tokens or encodes values, so a token left untouched is sent as literal text. Any
 * value holding &, = or spaces must be URL-encoded before it goes in, or it ends or splits its
 * parameter. Nothing here changes at run time.
 */
package com.obmevia.photo;

/**
 * Every field is a constant expression built only from literals and other constants of this class.
 * javac therefore folds each one into a single string and copies it into every class that reads
 * it. After editing a value here, recompile every class that uses it, or that class keeps the old
 * text. The class holds no instance state and has only the default constructor. A few URLs, such
 * as sysurl, adurl, crashurl, showsponneradurl and companyurl, lack the device tail. puburl and
 * newpuburl place pc between l and i, so the tail there is not one contiguous piece.
 */
public class AppSetting {
    /**
     * 站点名称
     */
    public static final String sitename = "www.photo-app.example";
    public static final String oldsitename = "www.photo-legacy.example";
    /**
     * 阿里云域名
     */
    public static final String aliyunsitename = "oss.aliyuncs.com/photo-app-pic";

    /**
     * 检查版本接口
     */
    public static final String versionurl ="https://www.photo-app.example/qzxs/naver.php?v=APPVERSION"
            + "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 获取系统信息接口
     */
    public static final String sysurl = "https://www.photo-app.example/qzxs/getsys.php";

    /**
     * 获取广告接口
     */
    public static final String adurl = "https://www.photo-app.example/qzxs/getad.php";

    /**
     * 获取引导页方式和路径接口
     */
    public final static String layouturl = "https://www.photo-app.example/layout.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 登录接口
     */
    public final static String newloginurl = "https://www.photo-app.example/newul.php?e=" + "E_MAIL"
            + "&p=" + "PASSWORD"+ "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 登录接口
     */
    public final static String loginurl = "https://www.photo-app.example/qzxs/newul.php?e=" + "E_MAIL"
            + "&p=" + "PASSWORD"+ "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 登出接口
     */
    public final static String logouturl = "https://www.photo-app.example/qzxs/uq.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    
    /**
     * 注册接口
     */
    public final static String newregisterurl = "https://www.photo-app.example/nur.php?e=" + "E_MAIL"
            + "&p=" + "PASSWORD" + "&n=NICKNAME" + "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 注册接口
     */
    public final static String registerurl = "https://www.photo-app.example/qzxs/nur.php?e=" + "E_MAIL"
            + "&p=" + "PASSWORD" + "&n=NICKNAME" + "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 账户相关信息接口
     */
    public final static String accounturl = "https://www.photo-app.example/qzxs/nug.php?u=" + "USER_ID"
            + "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 获取账户信息
     */
    public final static String getAccountInfo = "https://www.photo-app.example/qz60/newua.php?a=" + "ACCOUNT"
            + "&b=" + "BEGIN" + "&s=1000" + "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 第三方注册接口
     */
    public final static String thirdregisterurl = "https://www.photo-app.example/qzxs/nurww.php?e=" + "E_MAIL"
            + "&p=" + "PASSWORD" + "&n=NICKNAME" + "&f=" + "HEADERIMAGE"
            + "&sex="+ "SEX" + "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 忘记密码接口
     */
    public final static String forgeturl = "https://www.photo-app.example/qzxs/up.php?e=" + "E_MAIL"
            + "&t=0" + "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 获取首页信息接口
     */
    public final static String gethomepageurl = "https://www.photo-app.example/qzxs20/androidfront.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 获取首页头图广告接口
     */
    public final static String bannerurl = "https://www.photo-app.example/qzxs/getbanner?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 刷新token接口
     */
    public final static String regettokenurl="https://www.photo-app.example/qzxs/ntoken.php?old=" + "OLD_TOKEN"
            + "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 上传用户头像接口
     */
    public final static String newheaderurl = "https://www.photo-app.example/qzxs/nuf.php?f=" + "FILENAME"+ "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 用户信息修改接口：昵称
     */
    public final static String newmodifynameurl = "https://www.photo-app.example/qzxs/nud.php?u=" + "USER_ID" + "&n=NICK_NAME"
            + "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * 用户信息修改接口：邮箱
     */
    public final static String newmodifyemailurl = "https://www.photo-app.example/qzxs/nud.php?u=" + "USER_ID" + "&email=EMAIL"
            + "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 用户信息修改接口：密码
     */
    public final static String newmodifypassurl = "https://www.photo-app.example/qzxs/nud.php?u=" + "USER_ID" + "&po=PASSWORD_OLD"
            + "&pn=PASSWORD_NEW"+ "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 用户信息修改接口：性别
     */
    public final static String newmodifysexurl = "https://www.photo-app.example/qzxs/nud.php?u=" + "USER_ID" + "&se=XINBIE"
            + "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 用户信息修改接口：手机号
     */
    public final static String newmodifyphoneurl = "https://www.photo-app.example/qzxs/nud.php?u=" + "USER_ID" + "&b=MOBILE"
            + "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 获取用户相关数据
     */
    public final static String getuserinfourl = "https://www.photo-app.example/qzxs/ulist.php?ids=" + "USER_IDS"
            + "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 获取明细接口
     */
    public final static String moneyurl = "https://www.photo-app.example/qzxs/ua.php?u=" + "USER_ID" + "&a=4&b=0&s=1000"
            + "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 提现接口
     */
    public final static String withdrawurl ="https://www.photo-app.example/qzxs/wdnew.php?mo=MONEY"
            + "&e=USERNAME"+"&p=PASSWORD"+"&ac=ACCOUNT"+ "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 图片列表接口（f=0）
     */
    public final static String newpicurl = "https://www.photo-app.example/qzxs/fl.php?u=" + "USER_ID"
            + "&f=0&c=0&b=0&s=21"+ "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 充值接口
     */
    public final static String rechargeurl = "https://" + AppSetting.oldsitename + "/umb.php?b=" + "BANK"
            + "&p=MONEY"+"&ue=USER_EMAIL"+"&up=USER_PASSWORD"+ "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 任务分类接口
     */
    public final static String typeurl = "https://www.photo-app.example/qzxs/cl.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 获取图片列表接口
     */
    public final static String picurl = "https://www.photo-app.example/flc.php?u=" + "USER_ID"+ "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 我的销售图片接口
     */
    public final static String soldpicurl = "https://www.photo-app.example/qzxs/fl.php?u=" + "USER_ID"
            + "&f=1&c=0&b=0&s=21"+ "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 图片列表接口（f=2）
     */
    public final static String mypicurl = "https://www.photo-app.example/qzxs/fl.php?u=" + "USER_ID"
            + "&f=2&c=0&b=0&s=21"+ "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 图片列表接口（f=3）
     */
    public final static String mysoldpicurl = "https://www.photo-app.example/qzxs/fl.php?u=" + "USER_ID"
            + "&f=3&c=0&b=0&s=21"+ "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 获取任务列表接口
     */
    public final static String taskurl = "https://www.photo-app.example/qzxs/tl.php?u=" + "USER_ID"
            + "&f=1&c=0&b=0&s=32"+ "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 任务上传图片接口
     */
    public final static String taskpicurl = "https://www.photo-app.example/qzxs/tap.php?u=" + "USER_ID"
            + "&t=" + "TASK_ID" + "&tt="+"PHOTO_TITLE"+ "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 任务上传漫画接口
     */
    public final static String taskmhurl = "https://www.photo-app.example/qzxs/comictap.php?u=" + "USER_ID"
            + "&t=" + "TASK_ID" + "&tt="+"PHOTO_TITLE"+ "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 获取任务信息
     */
    public final static String tasklogurl = "https://www.photo-app.example/qzxs/ti.php?u=" + "USER_ID"
            + "&f=1&c=0&b=0&s=16" + "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 获取任务详情接口
     */
    public final static String mytaskpicurl = "https://www.photo-app.example/qzxs/td.php?"+ "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 获取我的参与任务接口
     */
    public final static String myjointaskurl = "https://www.photo-app.example/qzxs/tl.php?u=" + "USER_ID"
            + "&f=3&c=0&b=0&s=16"+ "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 获取我的正在进行任务接口
     */
    public final static String mystarttaskurl = "https://www.photo-app.example/qzxs/tl.php?u=" + "USER_ID"
            + "&f=2&c=0&b=0&s=16"+ "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 获取我发布的APP类型的任务
     */
    public final static String myapptaskurl="https://www.photo-app.example/qzxs/tl.php?u=" + "USER_ID" + "&f=4&c=0&b=0&s=16"
            + "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 获取我购买的APP类型任务
     */
    public final static String mybuypicurl = "https://www.photo-app.example/qzxs/fl.php?u=" + "USER_ID"
            + "&f=4&c=0&b=0&s=21"+ "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 获取消息列表
     */
    public final static String getletterlisturl = "https://www.photo-app.example/qzxs/pl.php?b=0&s=16"
            + "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 发送消息
     */
    public final static String sendletterurl = "https://www.photo-app.example/qzxs/sm.php?touid=" + "TUSER_ID"
            + "&message=" + "MSG_CONT"
            + "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 获取通知列表
     */
    public final static String myinforurl = "https://www.photo-app.example/qzxs/il.php?b=0&s=16"
            + "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 获取指定通知内容
     */
    public final static String myinforurl1 = "https://www.photo-app.example/qzxs/il1.php?b=0&s=16&nid=" + "NOTEID"
            + "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 获取我的聊天列表
     */
    public final static String getchatlisturl = "https://www.photo-app.example/qzxs/pml.php?touid=" + "TOUSER_ID"
            + "&b=0&s=16"+ "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 获取任务赏金赞助者
     */
    public final static String getrewardsheadurl = "https://www.photo-app.example/qzxs/tu.php?t=" + "TASK_ID"
            + "&b=0&s=300"+ "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 点赞
     */
    public final static String zanurl ="https://www.photo-app.example/qzxs/fr.php?u=" + "USER_ID"
            + "&p="+"PHOTO_ID"+ "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 删除
     */
    public final static String delurl = "https://www.photo-app.example/qzxs/fc.php?u=" + "USER_ID"
            + "&p=" + "PHOTO_ID" + "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 举报
     */
    public final static String reporturl = "https://www.photo-app.example/qzxs/fcp.php?p=" + "PHOTO_ID"
            + "&r=3&ct=" + "SOURCE"
            + "&s=3"+ "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 收藏
     */
    public final static String collecturl = "https://www.photo-app.example/qzxs/ts.php?u=" + "USER_ID"
            + "&t=" + "TASK_ID" + "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 查询未读信息数量
     */
    public final static String getunreadinfourl = "https://www.photo-app.example/qzxs/icount.php?&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 获取评论列表
     */
    public final static String getcommentlisturl = "https://www.photo-app.example/qzxs/cd.php?tid=" + "TASK_ID"
            + "&sort=SORT_ID"
            + "&b=0&s=16"+ "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 评论接口
     */
    public final static String sendcommenturl = "https://www.photo-app.example/qzxs/sc.php?tid=" + "TASK_ID"
            + "&com=" + "COMMENT_TEXT"+ "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 建议接口
     */
    public final static String adviseurl = "https://www.photo-app.example/qzxs/uc.php?c=" + "COMMENTS"
            + "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 错误日志发送接口
     */
    public final static String crashurl = "https://www.photo-app.example/system/sd.php";

    /**
     * Same address as crashurl. The two are separate constants, so editing one leaves the other
     * unchanged. Like crashurl it has no query string and no tokens to fill, unlike most entries
     * in this class.
     */
    public final static String crashkurl = "https://www.photo-app.example/system/sd.php";

    ///////////////////////////////////////////////APP任务接口//////////////////////////////////////////////////////
    /**
     *  获取任务列表接口
     */
    public final static String gettasklisturl = "https://www.photo-app.example/qzxs20/tl.php?u=" + "USER_ID"
            + "&f=1&c=0&b=0&s=32"+ "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     *  获取某个任务的详情接口
     */
    public final static String gettaskpicurl = "https://www.photo-app.example/qzxs/td.php?u=" + "USER_ID"
            + "&t=" + "TASK_ID" + "&f=" + "PHOTO_FILTER" + "&b=0&s=21"+ "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 图片列表接口（f=0）
     */
    public final static String newurl = "https://www.photo-app.example/qzxs/fl.php?u=" + "USER_ID"
            + "&f=0&c=0&b=0&s=21"+ "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 检查 token 接口
     */
    public final static String checktokenurl = "https://www.photo-app.example/qzxs/imto.php?touid=" + "TOUSER_ID"
            + "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 获取单个任务接口
     */
    public final static String retaskurl = "https://www.photo-app.example/qzxs/tl.php?t=" + "TASK_ID" + "&f=1&c=0&b=0&s=1"
            + "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 心跳接口
     */
    public final static String heartbeaturl = "https://www.photo-app.example/system/sh.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 心跳接口
     */
    public final static String newheartbeaturl = "https://www.photo-app.example/qzxs/heart.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 追梦任务信息
     */
    public final static String dreamtasklogurl = "https://www.photo-app.example/qzxs/dti.php?u=" + "USER_ID"
            + "&f=1&c=0&b=0&s=16"+ "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 追梦任务列表
     */
    public final static String newdreamtaskurl = "https://www.photo-app.example/qzxs/ndtl.php?u=" + "USER_ID"
            + "&b=0&s=16"+ "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 点赞集接口
     */
    public final static String dyjurl = "https://www.photo-app.example/qzxs/getdyj.php?b=0&s=16" + "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 点赞集搜索接口
     */
    public final static String dyjsearchurl = "https://www.photo-app.example/qzxs/dyjsearch.php?t=" + "TASK_ID"
            + "&s="+"PHOTO_ID"+ "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 点赞集获取单个任务接口
     */
    public final static String dyjsingleurl = "https://www.photo-app.example/qzxs/getdyj.php?t="+"TASK_ID"
            +"&b=0&s=16"+ "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 点赞集上传图片接口
     */
    public final static String dyjtaskpicurl = "https://www.photo-app.example/qzxs/dyjtap.php?u="+"USER_ID"
            + "&t=" + "TASK_ID" + "&tt=" + "PHOTO_TITLE" + "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 点赞集排行列表接口
     */
    public final static String dyjlisturl = "https://www.photo-app.example/qzxs/dyjtd.php?t=" + "TASK_ID"
            + "&b=0&s=16&r=1" + "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 点赞集投票接口
     */
    public final static String voteurl = "https://www.photo-app.example/qzxs/dyjvote.php?t="+"TASK_ID"
            +"&s="+"PHOTO_ID"+"&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 发任务接口
     */
    public final static String puburl = "https://www.photo-app.example/qzxs/tn.php?u=" + "USER_ID"
            + "&s=" + "TASK_SUBJECT"
            + "&r=" + "DESCRIPTION" + "&g=" + "TASKGOAL" + "&t=" + "CATEGORY_ID" + "&z=2" + "&tc=" + "CITY"
            + "&ts=" + "STREET" + "&range=" + "RANGE"
            + "&cnn=" + "CONTRACT"
            + "&pl=" + "ACCEPT_LOCATION" + "&po=" + "ACCEPT_LONGTITUDE" + "&pa=" + "ACCEPT_LATITUDE"
            + "&bt=" + "BEGIN_TIME" + "&a=" + "DURATION"
            + "&c=" + "PRICE" + "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION" +
            "&pc=" + "PHOTO_AMOUNT" + "&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 发任务接口
     */
    public final static String newpuburl = "https://www.photo-app.example/qzxs/ntnn.php?u=" + "USER_ID"
            + "&s=" + "TASK_SUBJECT"
            + "&r=" + "DESCRIPTION" + "&g=" + "TASKGOAL" + "&t=" + "CATEGORY_ID" + "&z=2" + "&tc=" + "CITY"
            + "&ts=" + "STREET" + "&range="+"RANGE"
            + "&cnn=" + "CONTRACT"
            + "&thank="+"THANK_WORD"
            + "&pl=" + "ACCEPT_LOCATION"+"&po=" + "ACCEPT_LONGTITUDE"
            + "&pa=" + "ACCEPT_LATITUDE" + "&bt=" + "BEGIN_TIME" + "&a=" + "DURATION"
            + "&c=" + "PRICE" + "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION"
             + "&pc=" + "PHOTO_AMOUNT" + "&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 显示任务广告接口
     */
    public final static String showsponneradurl = "https://www.photo-app.example/qzxs/taskad.php?t=" + "TASK_ID";

    /**
     * 添加赞助任务
     */
    public final static String newsponortaskurl = "https://www.photo-app.example/qzxs/nzz.php?sid=" + "DREAM_ID"
            + "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 获取用户空间信息
     */
    public final static String newspaceurl = "https://www.photo-app.example/qzxs/usp.php?u=" + "USER_ID" + "&b=0&s=32"
            + "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 获取用户空间任务列表
     */
    public final static String newspacetaskurl = "https://www.photo-app.example/qzxs/uspt.php?u="+"USER_ID"
            +"&b=0&s=16"+ "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 修改昵称
     */
    public final static String modifynameurl = "https://www.photo-app.example/qzxs/ud.php?u=" + "USER_ID" + "&n=NICK_NAME"
            + "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 修改密码
     */
    public final static String modifypassurl = "https://www.photo-app.example/qzxs/ud.php?u=" + "USER_ID" + "&po=PASSWORD_OLD"
            + "&pn=PASSWORD_NEW"+ "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 修改邮箱
     */
    public final static String modifyemailurl = "https://www.photo-app.example/qzxs/ud.php?u=" + "USER_ID" + "&email=EMAIL"
            + "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 修改手机号
     */
    public final static String modifyphoneurl = "https://www.photo-app.example/qzxs/ud.php?u=" + "USER_ID" + "&b=MOBILE"
            + "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 获取商家信息
     */
    public final static String companyurl = "https://www.photo-app.example/qzxs/getseller.php?u=OWNER";

    /**
     * 提交任务广告文字
     */
    public final static String newadtaskurl = "https://www.photo-app.example/qzxs/nad.php?tid=" + "TASK_ID" + "&adtext=ADTEXT"
            + "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 上传录制视频
     */
    public final static String videotapurl = "https://www.photo-app.example/qzxs/videotap.php?u=" + "USER_ID" + "&period=" + "TIME_DURATION"
            + "&t=" + "TASK_ID" + "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * Only the target user is in the query, in the to parameter, filled from the USER_ID token,
     * followed by the device tail. The message text is not part of this URL, whereas sendletterurl
     * carries it in message through MSG_CONT.
     */
    public final static String sendRongMsgToQieZi = "https://www.photo-app.example/qzxs/sendmsg.php?to=" + "USER_ID"+"&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 获取系统信息
     */
    public final static String getSysInfo = "https://www.photo-app.example/qzxs20/syn.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 查看任务头部广告
     */
    public static final String taskHeaderAd = "http://" + AppSetting.oldsitename + "/qzxs20/taskheaderad.php?t="
            + "TASK_ID" + "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * 查看任务底部广告
     */
    public static final String taskInfoAd = "http://" + AppSetting.oldsitename + "/qzxs20/taskad.php?t="
            + "TASK_ID"+ "&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * tid takes TASK_ID and tuid takes TUSER_ID, the same two tokens that shareNotification and
     * qiushangShare use. Both values must be supplied for any of these three strings.
     */
    public final static String qieziMomentsUploadPhoto = "https://www.photo-app.example/qzq/mtap.php?tid="
            +"TASK_ID"+"&tuid="+"TUSER_ID"+"&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Paged listing under the qz60 path: b takes BEGIN, s takes STEP and type takes TYPE_ID. Older
     * lists fix the window, as getletterlisturl does with b=0&s=16. Here both come from tokens and
     * must be filled on every call, or the words BEGIN and STEP are sent as they are.
     */
    public final static String getQieziMomentsContent = "https://www.photo-app.example/qz60/tml.php?b="
            +"BEGIN"+"&s="+"STEP"+"&type="+"TYPE_ID"+"&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Puts the USER_ID token into a parameter named idol, not into u as most per-user URLs here
     * do. The unfollow URL below has the same query and differs only in its script, cat.php
     * instead of at.php.
     */
    public final static String qieziMomentsFollow = "https://www.photo-app.example/qzq/at.php?idol="
            +"USER_ID"+"&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Mirror of qieziMomentsFollow with the same idol parameter. If that parameter name or token
     * changes, update both constants together.
     */
    public final static String qieziMomentsUnFollow = "https://www.photo-app.example/qzq/cat.php?idol="
            +"USER_ID"+"&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Carries only tid from TASK_ID. Which user gives the praise is not in the query, unlike
     * zanurl, which passes USER_ID in u.
     */
    public final static String qieziMomentsPraise = "https://www.photo-app.example/qzq/praise.php?tid="
            +"TASK_ID"+"&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * The comment list and the praise list below share one shape, tid from TASK_ID plus the b and
     * s window from BEGIN and STEP. Only the script differs, mdpl.php here and mpl.php below.
     */
    public final static String qieziMomentsGetComment = "https://www.photo-app.example/qzq/mdpl.php?tid="
            +"TASK_ID"+"&b="+"BEGIN"+"&s="+"STEP"+"&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Uses the same token set as qieziMomentsGetComment, so both can be filled with identical
     * values.
     */
    public final static String qieziMomentsGetPraise = "https://www.photo-app.example/qzq/mpl.php?tid="
            +"TASK_ID"+"&b="+"BEGIN"+"&s="+"STEP"+"&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * The comment text travels in the URL itself, in com through the COMMENT token. The token is
     * COMMENT here but COMMENT_TEXT in sendcommenturl, so code that fills one does not fill the
     * other.
     */
    public final static String qieziMomentsPubComment = "https://www.photo-app.example/qzq/pmd.php?tid="
            +"TASK_ID"+"&com="+"COMMENT"+"&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Targets one comment, not an entry: did takes COMMENT_ID, and no tid is sent.
     */
    public final static String qieziMomentsCommentPraise = "https://www.photo-app.example/qzq/mdpraise.php?did="
            +"COMMENT_ID"+"&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * awds takes the AWARDS token as one query value alongside tid. qiushangAward at the end of
     * this class uses a differently named parameter and token for its award value.
     */
    public final static String qieziMomentsAward = "https://www.photo-app.example/qzq/mad.php?tid="
            +"TASK_ID"+"&awds="+"AWARDS"+"&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Fetches by tid alone, with no paging, from the qz60 path rather than qzq. Entries in this
     * block mix the two paths, so check each one instead of assuming a shared prefix.
     */
    public final static String qieziMomentsGetMineSingleTask = "https://www.photo-app.example/qz60/mti.php?tid="
            +"TASK_ID"+"&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Fills five parameters: r from CONTENT, a from PRICE, type from TYPE, eid from EVENTID and
     * site from PLACE. The letters differ from puburl, where a carries DURATION and c carries
     * PRICE, so values cannot be matched across the two by parameter name.
     */
    public final static String qieziMomentsPublishTask = "https://www.photo-app.example/qzq/pmt.php?r="
            +"CONTENT"+"&a="+"PRICE"+"&type="+"TYPE"+"&eid="+"EVENTID"+"&site="+"PLACE"+"&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Only tid is in the query, unlike qieziMomentsPubComment, which carries the text in com. This
     * string holds nothing of the picture itself.
     */
    public final static String uploadPicComment = "https://www.photo-app.example/qzq/pmpd.php?tid="
            +"TASK_ID"+"&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Names no user and has no token besides the device tail, unlike the mineSpace entries, which
     * pass u.
     */
    public final static String resetSpaceBg = "https://www.photo-app.example/qzq/ubacknormal.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Same bare form as resetSpaceBg. Only the script name, uback.php versus ubacknormal.php,
     * tells the two requests apart.
     */
    public final static String uploadSpaceBg = "https://www.photo-app.example/qzq/uback.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * TUSER_ID is a separate token from USER_ID. Filling only USER_ID leaves tuid holding the
     * literal word TUSER_ID.
     */
    public final static String shareNotification = "https://www.photo-app.example/qzq/mshare.php?tid="
            +"TASK_ID"+"&tuid="+"TUSER_ID"+"&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * The three mineSpace URLs key on u from USER_ID. This one and mineSpacePhoto add the BEGIN
     * and STEP window, while mineSpaceInfo has none.
     */
    public final static String mineSpaceTask = "https://www.photo-app.example/qzq/utask.php?u="
            +"USER_ID"+"&b="+"BEGIN"+"&s="+"STEP"+"&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Same token set as mineSpaceTask, but served from the qz60 path instead of qzq.
     */
    public final static String mineSpacePhoto = "https://www.photo-app.example/qz60/uphoto.php?u="
            +"USER_ID"+"&b="+"BEGIN"+"&s="+"STEP"+"&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Single-record request: only u from USER_ID, with no paging pair.
     */
    public final static String mineSpaceInfo = "https://www.photo-app.example/qzq/uinfor.php?u="
            +"USER_ID"+"&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Paged by BEGIN and STEP only, with no user parameter, unlike mineSpaceTask, which also
     * passes u.
     */
    public final static String mineShangbaPublishTask = "https://www.photo-app.example/qzq/sbtask.php?b="
            +"BEGIN"+"&s="+"STEP"+"&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Same paging-only form as mineShangbaPublishTask. The two differ only in their script,
     * sbpic.php versus sbtask.php.
     */
    public final static String mineShangbaAwardPhoto = "https://www.photo-app.example/qzq/sbpic.php?b="
            +"BEGIN"+"&s="+"STEP"+"&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Carries the target, tid from TASK_ID and pids from PHOTO_ID, together with a b and s window
     * from BEGIN and STEP. Paging values are therefore needed for this request too. The parameter
     * is pids while the token is the singular PHOTO_ID.
     */
    public final static String awardPhotoDel = "https://www.photo-app.example/qzq/mdp.php?tid="
            +"TASK_ID"+"&pids="+"PHOTO_ID"+"&b="+"BEGIN"+"&s="+"STEP"+"&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * f takes the FOLLOW token, followed by the BEGIN and STEP window and a search term from
     * CONTENT. Even with no search term, CONTENT has to be replaced, or the word CONTENT itself is
     * sent as the term.
     */
    public final static String getFollowList = "https://www.photo-app.example/qzq/ufollow.php?f="
            +"FOLLOW"+"&b="+"BEGIN"+"&s="+"STEP"+"&search="+"CONTENT"+"&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Adds uid from USER_ID in front of the same f, b, s and search sequence as getFollowList. The
     * user parameter is named uid here, while most per-user URLs in this class use u.
     */
    public final static String getOtherFollowList = "https://www.photo-app.example/qzq//otherfollow.php?uid="
            +"USER_ID"+"&f="+"FOLLOW"+"&b="+"BEGIN"+"&s="+"STEP"+"&search="+"CONTENT"+"&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * Opens the qiushang block, all served under qz60. This entry has no token at all, only the
     * device tail.
     */
    public final static String qiushangType = "https://www.photo-app.example/qz60/sclass.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * type, des and class take PIC_TYPE, PIC_DESC and PIC_CLASS. des is free text placed in the
     * query, so it needs URL encoding before its token is swapped in.
     */
    public final static String qiushangPublish = "https://www.photo-app.example/qz60/stap.php?type="
            +"PIC_TYPE"+"&des="+"PIC_DESC"+"&class="+"PIC_CLASS"+"&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * type takes LIST_TYPE here, a different token from PIC_TYPE in qiushangPublish, even though
     * both fill a parameter named type.
     */
    public final static String qiushangList = "https://www.photo-app.example/qz60/spl.php?type="
            +"LIST_TYPE"+"&b="+"BEGIN"+"&s="+"STEP"+"&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Single entry by tid from TASK_ID, with no paging.
     */
    public final static String qiushangDetail = "https://www.photo-app.example/qz60/spi.php?tid="
            +"TASK_ID"+"&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Same tid and tuid pair as shareNotification, but aimed at sshare.php under qz60 instead of
     * mshare.php under qzq.
     */
    public final static String qiushangShare = "https://www.photo-app.example/qz60/sshare.php?tid="
            +"TASK_ID"+"&tuid="+"TUSER_ID"+"&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Paged the same way as qieziMomentsGetComment: tid plus BEGIN and STEP.
     */
    public final static String qiushangCommentList = "https://www.photo-app.example/qz60/scl.php?tid="
            +"TASK_ID"+"&b="+"BEGIN"+"&s="+"STEP"+"&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Text goes in com through the COMMENT token, matching qieziMomentsPubComment. The picture
     * variant below sends only tid.
     */
    public final static String qiushangPubTextComment = "https://www.photo-app.example/qz60/scom.php?tid="
            +"TASK_ID"+"&com="+"COMMENT"+"&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Only tid is in the query, the same form as uploadPicComment in the other block.
     */
    public final static String qiushangPubPicComment = "https://www.photo-app.example/qz60/scomp.php?tid="
            +"TASK_ID"+"&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Only tid, the same form as qieziMomentsPraise.
     */
    public final static String qiushangPraise = "https://www.photo-app.example/qz60/spraise.php?tid="
            +"TASK_ID"+"&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Paged by tid, BEGIN and STEP, like the other list URLs in this block.
     */
    public final static String qiushangAwardList = "https://www.photo-app.example/qz60/sal.php?tid="
            +"TASK_ID"+"&b="+"BEGIN"+"&s="+"STEP"+"&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * awd takes a single AWARD token, while qieziMomentsAward uses awds with AWARDS. Moving a
     * request between the two blocks means changing both the parameter name and the token.
     */
    public final static String qiushangAward = "https://www.photo-app.example/qz60/sad.php?tid="
            +"TASK_ID"+"&awd="+"AWARD"+"&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
}
