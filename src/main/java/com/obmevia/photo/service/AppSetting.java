package com.obmevia.photo.service;

/**
 * Several tokens are substrings of other tokens: OS sits inside OS_VERSION, USER_ID inside
 * USER_IDS, TUSER_ID and TOUSER_ID, TYPE inside PIC_TYPE, HOT_TYPE and others, and COMMENT inside
 * COMMENT_TEXT and COMMENT_ID. Filling a template by plain text replacement therefore needs the
 * longer token first. Replacing OS with "android" before OS_VERSION turns "v=OS_VERSION" into
 * "v=android_VERSION", and the version value can no longer be inserted.
 */
public class AppSetting {

    public static final String sitename = "api.photoapp.example";

    /**
     * Unlike every other field this one is not final, and no template in this class reads it.
     * Reassigning it at runtime changes what later readers see and leaves every sitename-based
     * address unchanged. Its value is a host followed by a path segment, not a bare host like
     * sitename.
     */
    public static  String aliyunsitename = "oss-cn-hangzhou.aliyuncs.com/example-bucket";

    /**
     * E_MAIL and PASSWORD travel in the query string next to the device keys. newloginurl further
     * down has the same query but sits at the site root instead of under /qz/.
     */
    public static final String loginurl = "https://"+sitename+"/qz/newul.php?e=E_MAIL&p=PASSWORD&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Carries no user token, only the eight device keys, as does newheartbeaturl on the next line.
     */
    public static final String logouturl  = "https://"+sitename+"/qz/uq.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String newheartbeaturl = "https://"+sitename+"/qz/heart.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * tid and sort take tokens, but paging is written into the string as b=0&s=16. Elsewhere b and
     * s take the BEGIN and STEP tokens, so this template always sends the same b and s, and a
     * caller cannot change them without editing the string.
     */
    public static final String getcommentlisturl = "https://"+sitename+"/qzxs/cd.php?tid=TASK_ID&sort=SORT_ID&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * One of the few templates without the device keys; TASK_ID is its only token.
     */
    public static final String showsponneradurl = "https://"+sitename+"/qzxs/taskad.php?t=TASK_ID";

    public static final String storyInfoUrl = "https://"+sitename+"/qz/albumdetail.php?pid=PICID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Uses the same u, t and tt keys with USER_ID, TASK_ID and PHOTO_TITLE as taskpicurl,
     * taskmhurl, dyjtaskpicurl and the share templates, so one fill step for those three tokens
     * serves all of them.
     */
    public static final String taskShortVideoUrl = "https://"+sitename+"/qz/vtap.php?u=USER_ID&t=TASK_ID&tt=PHOTO_TITLE&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Paging here comes from tokens. With BEGIN=20 and STEP=10 the query reads b=20&s=10. TYPE_S
     * appears in no other template.
     */
    public static final String dailyBoolUrl = "https://"+sitename+"/qzxs20/dailybook.php?type=TYPE_S&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String dailyInfoUrl = "https://"+sitename+"/qzxs20/dailyinfor.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * TIME_DURATION contains DURATION, the token puburl uses for a. Code that replaces DURATION
     * across any template will also corrupt this one unless TIME_DURATION is filled first.
     */
    public static final String videotapurl = "https://"+sitename+"/qzxs/videotap.php?u=USER_ID&period=TIME_DURATION&t=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Same query as newregisterurl on the next line; only the path differs, /qz/nur.php here and
     * /nur.php at the root there.
     */
    public static final String registerurl = "https://"+sitename+"/qz/nur.php?e=E_MAIL&p=PASSWORD&n=NICKNAME&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String newregisterurl = "https://"+sitename+"/nur.php?e=E_MAIL&p=PASSWORD&n=NICKNAME&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Adds f=HEADERIMAGE and sex=SEX to the register query. Here f carries an image value, while
     * in the tasklist templates f is a fixed number.
     */
    public static final String thirdregisterurl = "https://"+sitename+"/qz/nurww.php?e=E_MAIL&p=PASSWORD&n=NICKNAME&f=HEADERIMAGE&sex=SEX&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * t is fixed at 0 here, while most templates put TASK_ID in t. The same key can carry
     * different meanings, so filling must go by token, never by key name.
     */
    public static final String forgeturl = "https://"+sitename+"/qz/up.php?e=E_MAIL&t=0&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * The query holds key v twice, first with APPVERSION and then with OS_VERSION from the shared
     * device suffix. Both tokens must be filled, and they stay in that order.
     */
    public static final String versionurl = "https://"+sitename+"/qz/naver.php?v=APPVERSION&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * Same device-only query as newheartbeaturl but under /system/ instead of /qz/.
     */
    public static final String heartbeaturl = "https://"+sitename+"/system/sh.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * Has no query at all, so none of the device tokens travel with it; crashkurl on the next line
     * holds exactly the same string.
     */
    public static final String crashurl = "https://"+sitename+"/system/sd.php";
    public static final String crashkurl = "https://"+sitename+"/system/sd.php";

    public static final String getunreadinfourl = "https://"+sitename+"/qz/icount.php?&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    public static final String getSysInfo = "https://"+sitename+"/qz/syn.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * USER_IDS begins with USER_ID. If USER_ID=42 is replaced first, the result is ids=42S, so
     * USER_IDS must be filled before USER_ID.
     */
    public static final String getuserinfourl = "https://"+sitename+"/qz/ulist.php?ids=USER_IDS&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String topicListUrl = "https://"+sitename+"/qz/topic.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String typeurl = "https://"+sitename+"/qz/cl.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * r=3 and s=3 are fixed in the string, so only PHOTO_ID and SOURCE vary apart from the device
     * keys. Here s does not hold a STEP token.
     */
    public static final String reporturl = "https://"+sitename+"/qz/fcp.php?p=PHOTO_ID&r=3&ct=SOURCE&s=3&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * p carries PHOTO_ID here and in delurl, but PASSWORD in loginurl and the register templates.
     */
    public static final String zanurl = "https://"+sitename+"/qzxs/fr.php?u=USER_ID&p=PHOTO_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String delurl = "https://"+sitename+"/qzxs/fc.php?u=USER_ID&p=PHOTO_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String accounturl = "https://"+sitename+"/qz/nug.php?u=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String collecturl = "https://"+sitename+"/qz/ts.php?u=USER_ID&t=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * f takes the PHOTO_FILTER token, but paging is fixed at b=0&s=21.
     */
    public static final String gettaskpicurl = "https://"+sitename+"/qz/taskdetail.php?u=USER_ID&t=TASK_ID&f=PHOTO_FILTER&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Shares tasklist.php with retaskurl, myjointaskurl, mystarttaskurl and myapptaskurl. This one
     * sends f=1 with s=32; the others send f=3, f=2 and f=4 with s=16, and retaskurl selects by
     * t=TASK_ID with s=1.
     */
    public static final String gettasklisturl = "https://"+sitename+"/qz/tasklist.php?u=USER_ID&f=1&c=0&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String myinforurl = "https://"+sitename+"/qz/il.php?b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Same script family as myinforurl but under /qzxs/, with an extra nid=NOTEID.
     */
    public static final String myinforurl1 = "https://"+sitename+"/qzxs/il1.php?b=0&s=16&nid=NOTEID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * COMMENTS is free text placed straight into the query. Under URL syntax any &, = or space in
     * it must be percent-encoded before insertion, or the value splits into extra parameters; the
     * same holds for MSG_CONT, COMMENT_TEXT, DESCRIPTION and the other text tokens.
     */
    public static final String adviseurl = "https://"+sitename+"/qzxs/uc.php?c=COMMENTS&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Reuses common letters with other meanings: s is TASK_SUBJECT, t is CATEGORY_ID, c is PRICE,
     * a is DURATION and po is ACCEPT_LONGTITUDE. ACCEPT_LOCATION, ACCEPT_LONGTITUDE and
     * ACCEPT_LATITUDE contain the device tokens, and BEGIN_TIME contains BEGIN, so the longer
     * tokens go first. Replacing LATITUDE with 30.2 first would leave pa=ACCEPT_30.2.
     */
    public static final String puburl = "https://"+sitename+"/qz/tn.php?topic=TOPICS&u=USER_ID&s=TASK_SUBJECT&r=DESCRIPTION&g=TASKGOAL&t=CATEGORY_ID&z=2&tc=CITY&ts=STREET&range=RANGE&cnn=CONTRACT&pl=ACCEPT_LOCATION&po=ACCEPT_LONGTITUDE&pa=ACCEPT_LATITUDE&bt=BEGIN_TIME&a=DURATION&c=PRICE&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&pc=PHOTO_AMOUNT&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Same token set as puburl plus thank=THANK_WORD, on a /qzxs30/ path; the ordering rule for
     * the ACCEPT_ tokens applies here too.
     */
    public static final String newpuburl = "https://"+sitename+"/qzxs30/ntnn.php?topic=TOPICS&u=USER_ID&s=TASK_SUBJECT&r=DESCRIPTION&g=TASKGOAL&t=CATEGORY_ID&z=2&tc=CITY&ts=STREET&range=RANGE&cnn=CONTRACT&thank=THANK_WORD&pl=ACCEPT_LOCATION&po=ACCEPT_LONGTITUDE&pa=ACCEPT_LATITUDE&bt=BEGIN_TIME&a=DURATION&c=PRICE&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&pc=PHOTO_AMOUNT&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Uses TOUSER_ID, while sendletterurl uses TUSER_ID; they are separate tokens and each needs
     * its own replacement.
     */
    public static final String getchatlisturl = "https://"+sitename+"/qzxs/pml.php?touid=TOUSER_ID&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String getletterlisturl = "https://"+sitename+"/qzxs/pl.php?b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * The text goes in key message, while m still carries MODAL from the device suffix.
     */
    public static final String sendletterurl = "https://"+sitename+"/qzxs/sm.php?touid=TUSER_ID&message=MSG_CONT&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String sendcommenturl = "https://"+sitename+"/qzxs/sc.php?tid=TASK_ID&com=COMMENT_TEXT&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String checktokenurl = "https://"+sitename+"/qzxs/imto.php?touid=TOUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String regettokenurl = "https://"+sitename+"/qzxs/ntoken.php?old=OLD_TOKEN&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * a=4, b=0 and s=1000 are all fixed; USER_ID is the only non-device token.
     */
    public static final String moneyurl = "https://"+sitename+"/qzxs/ua.php?u=USER_ID&a=4&b=0&s=1000&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String retaskurl = "https://"+sitename+"/qz/tasklist.php?t=TASK_ID&f=1&c=0&b=0&s=1&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Has only u=OWNER and no device keys; adurl and sysurl below have no query at all.
     */
    public static final String companyurl = "https://"+sitename+"/qzxs/getseller.php?u=OWNER";
    public static final String adurl = "https://"+sitename+"/qzxs/getad.php";
    public static final String sysurl = "https://"+sitename+"/qzxs40/getsys.php";
    public static final String bannerurl = "https://"+sitename+"/qzxs/getbanner?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * e carries USERNAME here, while the login and register templates use E_MAIL in e; mo=MONEY
     * and ac=ACCOUNT appear in no other template.
     */
    public static final String withdrawurl = "https://"+sitename+"/qz/wdnew.php?mo=MONEY&e=USERNAME&p=PASSWORD&ac=ACCOUNT&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Fixed at b=0 with a large s=300, the largest fixed s apart from the 1000 in moneyurl and
     * getAccountInfo.
     */
    public static final String getrewardsheadurl = "https://"+sitename+"/qz/tu.php?t=TASK_ID&b=0&s=300&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String dreamtasklogurl = "https://"+sitename+"/qzxs/dti.php?u=USER_ID&f=1&c=0&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final  String newdreamtaskurl = "https://"+sitename+"/qzxs/ndtl.php?u=USER_ID&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    public static final String tasklogurl = "https://"+sitename+"/qzxs/ti.php?u=USER_ID&f=1&c=0&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String taskpicurl = "https://"+sitename+"/qz/tap.php?u=USER_ID&t=TASK_ID&tt=PHOTO_TITLE&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String taskmhurl = "https://"+sitename+"/qz/comictap.php?u=USER_ID&t=TASK_ID&tt=PHOTO_TITLE&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String taskurl = "https://"+sitename+"/qz/tl.php?u=USER_ID&f=1&c=0&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * tasklist.php with f=3; compare f=2 in mystarttaskurl and f=4 in myapptaskurl, which are
     * otherwise identical.
     */
    public static final String myjointaskurl = "https://"+sitename+"/qz/tasklist.php?u=USER_ID&f=3&c=0&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String mystarttaskurl = "https://"+sitename+"/qz/tasklist.php?u=USER_ID&f=2&c=0&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String mytaskpicurl = "https://"+sitename+"/qzxs/td.php?&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * fl.php templates differ only in f: newpicurl sends 0, soldpicurl 1, mypicurl 2, mysoldpicurl
     * 3 and this one 4, all with b=0&s=21.
     */
    public static final String mybuypicurl = "https://"+sitename+"/qzxs/fl.php?u=USER_ID&f=4&c=0&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String myapptaskurl = "https://"+sitename+"/qz/tasklist.php?u=USER_ID&f=4&c=0&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String mysoldpicurl = "https://"+sitename+"/qzxs/fl.php?u=USER_ID&f=3&c=0&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String mypicurl = "https://"+sitename+"/qzxs/fl.php?u=USER_ID&f=2&c=0&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String newpicurl = "https://"+sitename+"/qzxs/fl.php?u=USER_ID&f=0&c=0&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String soldpicurl = "https://"+sitename+"/qzxs/fl.php?u=USER_ID&f=1&c=0&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Sits at the site root as /flc.php, not under /qz/ or /qzxs/.
     */
    public static final String picurl = "https://"+sitename+"/flc.php?u=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Holds exactly the same string as newpicurl.
     */
    public static final String newurl = "https://"+sitename+"/qzxs/fl.php?u=USER_ID&f=0&c=0&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * gethomepageurl_old on the next line has the same device-only query on a /qzxs20/ path.
     */
    public static final String gethomepageurl = "https://"+sitename+"/qzxs30/fpage.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String gethomepageurl_old = "https://"+sitename+"/qzxs20/androidfront.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
   /**
    * Holds exactly the same string as wanshangUrl.
    */
   public static final String gethomepageGZurl = "https://"+sitename+"/qz/myinfor.php?b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
     /**
      * PARA is the only non-device token, and gethomepageTJurl uses it the same way.
      */
     public static final String gethomepageVideourl= "https://"+sitename+"/qzxs20/androidvideo.php?para=PARA&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String gethomepageTJurl = "https://"+sitename+"/qzxs20/androidbw.php?para=PARA&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
     /**
      * Adds no=NUM_O to the para key used by the neighbouring home templates.
      */
     public static final String gethomepageBIRurl = "https://"+sitename+"/qz/xuanshang.php?para=PARA&no=NUM_O&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String layouturl = "https://"+sitename+"/layout.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * SEARCH_C is free text and needs the same percent-encoding as other text tokens.
     */
    public static final String searchUrl = "https://"+sitename+"/qz/search.php?keyword=SEARCH_C&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * BEGIN comes from a token, but s is fixed at 1000.
     */
    public static final String getAccountInfo = "https://"+sitename+"/qz/newua.php?a=ACCOUNT&b=BEGIN&s=1000&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    public static final String faxianUrl = "https://"+sitename+"/qz/discover.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * The token is USERID with no underscore, so a step that fills USER_ID leaves it untouched; it
     * needs its own replacement.
     */
    public static final String  otherQiuShang ="https://"+sitename+"/qz/usqs.php?u=USERID&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * The mineSpace templates share u=USER_ID with b=BEGIN&s=STEP and differ only in script;
     * mineSpaceInfo drops the paging keys.
     */
    public static final String mineSpacePhoto = "https://"+sitename+"/qz/uphoto.php?u=USER_ID&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String mineSpaceSBTask = "https://"+sitename+"/qz/ussb.php?u=USER_ID&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String mineSpaceTask = "https://"+sitename+"/qz/utask.php?u=USER_ID&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String mineSpaceInfo = "https://"+sitename+"/qz/uinfor.php?u=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * BEGIN is a token but s is fixed at 20, as in willDetailUrl and willListUrl.
     */
    public static final String ownWillListUrl = "https://"+sitename+"/qz/willown.php?b=BEGIN&s=20&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    public static final String uploadSpaceBg = "https://"+sitename+"/qz/uback.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Lives under /qzq/, unlike uploadSpaceBg under /qz/.
     */
    public static final String resetSpaceBg = "https://"+sitename+"/qzq/ubacknormal.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String wanshangUrl = "https://"+sitename+"/qz/myinfor.php?b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    public static final String myQiuShang = "https://"+sitename+"/qz/myqs.php?b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    public static final String newloginurl = "https://"+sitename+"/newul.php?e=E_MAIL&p=PASSWORD&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String newmodifynameurl = "https://"+sitename+"/qz/nud.php?u=USER_ID&n=NICK_NAME&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * The nud.php templates all use one script and differ only in which keys follow u. ud.php
     * below offers the same keys for name, password, phone and email.
     */
    public static final String newmodifypassurl = "https://"+sitename+"/qz/nud.php?u=USER_ID&po=PASSWORD_OLD&pn=PASSWORD_NEW&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String newmodifysexurl = "https://"+sitename+"/qz/nud.php?u=USER_ID&se=XINBIE&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * b here carries MOBILE, not a paging offset, as in newmodifyphoneurl.
     */
    public static final String modifyphoneurl = "https://"+sitename+"/qz/ud.php?u=USER_ID&b=MOBILE&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String newmodifyphoneurl = "https://"+sitename+"/qz/nud.php?u=USER_ID&b=MOBILE&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String modifyemailurl = "https://"+sitename+"/qz/ud.php?u=USER_ID&email=EMAIL&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String newmodifyemailurl = "https://"+sitename+"/qz/nud.php?u=USER_ID&email=EMAIL&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String modifypassurl = "https://"+sitename+"/qz/ud.php?u=USER_ID&po=PASSWORD_OLD&pn=PASSWORD_NEW&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String modifynameurl = "https://"+sitename+"/qz/ud.php?u=USER_ID&n=NICK_NAME&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * FILENAME is the only token besides the device keys.
     */
    public static final String newheaderurl = "https://"+sitename+"/qz/nuf.php?f=FILENAME&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    public static final String getTaskChannelListUrl = "https://"+sitename+"/qz/taskchannel.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * TOPIC_TYPE contains TYPE, and TOPIC_ID and TOPIC_TYPE share the TOPIC prefix, so longer
     * tokens must be filled first.
     */
    public static final String getTopicContentUrl = "https://"+sitename+"/qz/topicshow.php?toid=TOPIC_ID&type=TOPIC_TYPE&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * date=LAST_DATE is the only date-like token in this class; paging comes from BEGIN and STEP.
     */
    public static final String getHomeHotListUrl = "https://"+sitename+"/qz/hot.php?type=HOT_TYPE&date=LAST_DATE&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String getHomeShangBaListUrl = "https://"+sitename+"/qz/shangba.php?b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String getHomeQiuShangListUrl = "https://"+sitename+"/qz/qiushang.php?b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String getQieziMomentsContent = "https://"+sitename+"/qz/tml.php?b=BEGIN&s=STEP&type=TYPE_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * Fixed b=0&s=32, while newspacetaskurl on the next line uses s=16.
     */
    public static final String newspaceurl = "https://"+sitename+"/qz/usp.php?u=USER_ID&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String newspacetaskurl = "https://"+sitename+"/qzxs/uspt.php?u=USER_ID&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String newsponortaskurl = "https://"+sitename+"/qzxs/nzz.php?sid=DREAM_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String newadtaskurl = "https://"+sitename+"/qzxs/nad.php?tid=TASK_ID&adtext=ADTEXT&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * r=1 is fixed alongside t=TASK_ID and fixed paging.
     */
    public static final String dyjlisturl = "https://"+sitename+"/qzxs/dyjtd.php?t=TASK_ID&b=0&s=16&r=1&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String dyjurl = "https://"+sitename+"/qzxs/getdyj.php?b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Same script as dyjurl; only t=TASK_ID is added.
     */
    public static final String dyjsingleurl = "https://"+sitename+"/qzxs/getdyj.php?t=TASK_ID&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * s carries PHOTO_ID here and in voteurl, not STEP.
     */
    public static final String dyjsearchurl = "https://"+sitename+"/qzxs/dyjsearch.php?t=TASK_ID&s=PHOTO_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String voteurl = "https://"+sitename+"/qzxs/dyjvote.php?t=TASK_ID&s=PHOTO_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String dyjtaskpicurl = "https://"+sitename+"/qzxs/dyjtap.php?u=USER_ID&t=TASK_ID&tt=PHOTO_TITLE&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * Uses positional lowercase tokens: arg1 is topic, arg2 title and arg3 des. arg1 means
     * something else in each template: money in wechatPayUrl, tn in wechatCheckUrl, wid in
     * willDetailUrl and u in willListUrl.
     */
    public static final String qiushangVideoUpload = "https://"+sitename+"/qz/svtap.php?topic=arg1&title=arg2&des=arg3&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String wechatPayUrl = "https://"+sitename+"/qz/wxdd.php?money=arg1&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Same query as wechatPayUrl, on a /qiezi/ path.
     */
    public static final String wechatPayUrlnew = "https://"+sitename+"/qiezi/wxddnew.php?money=arg1&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String wechatCheckUrl = "https://"+sitename+"/qz/wxcx.php?tn=arg1&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String wechatCheckUrlnew = "https://"+sitename+"/qiezi/wxcxnew.php?tn=arg1&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String AliPayUrl = "https://"+sitename+"/bmj/alidd.php?money=arg1&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Carries no arg token, only the device keys.
     */
    public static final String AliPayCheckUrl = "https://"+sitename+"/bmj/aliyz.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String publishWill = "https://"+sitename+"/qz/willpub.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String willDetailUrl = "https://"+sitename+"/qz/willdetail.php?wid=arg1&b=BEGIN&s=20&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Three positional tokens in order: arg1 for wid, arg2 for hid, arg3 for aw.
     */
    public static final String awardWill = "https://"+sitename+"/qz/willpay.php?wid=arg1&hid=arg2&aw=arg3&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String willhelp = "https://"+sitename+"/qz/willhelp.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String willListUrl = "https://"+sitename+"/qz/willlist.php?u=arg1&b=BEGIN&s=20&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    //qiushang
    //type
    public static final String qiushangType = "https://"+sitename+"/qz60/sclass.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    //upload picture
    public static final String qiushangUploadPic = "https://"+sitename+"/qz/satap.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    //publish pic
    public static final String qiushangPublish = "https://"+sitename+"/qz60/stap.php?type=PIC_TYPE&des=PIC_DESC&class=PIC_CLASS&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Spells out its own http host instead of using sitename, so a sitename change leaves it where
     * it is; shangbaUploadWithLink and publishShareUrl2 do the same.
     */
    public static final String qiushangPublishWithLink = "http://share.photoapp.example/qzshare/qshare.php?topic=TOPIC_TYPES&qsmode=QS_MODE&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Same tid/tuid keys as shareNotification on the next line; only the script differs.
     */
    public static final String qiushangShare = "https://"+sitename+"/qz/sshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String shareNotification = "https://"+sitename+"/qz/mshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String shangbaUploadWithLink = "http://share.photoapp.example/qzshare/sbshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    //====================================share to other platform===========
    public static final String publishShareUrl = "https://"+sitename+"/qzshare/sharetap.php?u=USER_ID&t=TASK_ID&tt=PHOTO_TITLE&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Same u, t and tt tokens as publishShareUrl and checkShareUrl, on the separate share host.
     */
    public static final String publishShareUrl2 = "http://share.photoapp.example/qzshare/sharepub.php?u=USER_ID&t=TASK_ID&tt=PHOTO_TITLE&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String checkShareUrl = "https://"+sitename+"/qzshare/sharecheck.php?u=USER_ID&t=TASK_ID&tt=PHOTO_TITLE&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    //shangba
    public static final String qiushangPraise = "https://"+sitename+"/qz/spraise.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * COMMENT holds free text in the query; qiushangPubPicComment on the next line has only tid,
     * no content token.
     */
    public static final String qiushangPubTextComment = "https://"+sitename+"/qz/scom.php?tid=TASK_ID&com=COMMENT&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String qiushangPubPicComment = "https://"+sitename+"/qz60/scomp.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String qiushangCommentList = "https://"+sitename+"/qz/scl.php?tid=TASK_ID&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * AWARD is a prefix of AWARDS, used by qieziMomentsAward; code that fills both must replace
     * AWARDS first.
     */
    public static final String qiushangAward = "https://"+sitename+"/qz/sad.php?tid=TASK_ID&awd=AWARD&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * PIC_IDS fills plist; the second variant drops topic and adds des=PIC_DESC.
     */
    public static final String qiushangPublishMuti = "https://"+sitename+"/qz/sab.php?topic=TOPICS&title=TITLE_TEXT&type=PIC_TYPE&class=PIC_CLASS&plist=PIC_IDS&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String qiushangPublishMuti2 = "https://"+sitename+"/qz/smp.php?title=TITLE_TEXT&type=PIC_TYPE&des=PIC_DESC&class=PIC_CLASS&plist=PIC_IDS&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Same query as qiushangListold on the next line; only the script path differs.
     */
    public static final String qiushangList = "https://"+sitename+"/qz/nspl.php?type=LIST_TYPE&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String qiushangListold = "https://"+sitename+"/qz60/spl.php?type=LIST_TYPE&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String qiushangDetail = "https://"+sitename+"/qz/spi.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String qiushangAwardList = "https://"+sitename+"/qz/sal.php?tid=TASK_ID&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String mineShangbaAwardPhoto = "https://"+sitename+"/qzq/sbpic.php?b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String mineShangbaPublishTask = "https://"+sitename+"/qzq/sbtask.php?b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * arg1 fills times here and id in sbPublishrecommendSelectUrl.
     */
    public static final String sbPublishrecommendUrl = "https://"+sitename+"/qz/sbrecom.php?times=arg1&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String sbPublishrecommendSelectUrl = "https://"+sitename+"/qz/sbselect.php?id=arg1&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    //qieziMoments
    public static final String qieziMomentsPublishTask = "https://"+sitename+"/qz/pmt.php?topic=TOPICS&r=CONTENT&a=PRICE&type=TYPE&eid=EVENTID&site=PLACE&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Only tid and the device keys, unlike the publish template before it, which uses a=PRICE
     * where puburl uses a=DURATION.
     */
    public static final String qieziMomentsGetMineSingleTask = "https://"+sitename+"/qz/mti.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String qieziMomentsUploadPhoto = "https://"+sitename+"/qz/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String qieziMomentsPraise = "https://"+sitename+"/qz/praise.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Under /qzq/, while the praise action on the line before is under /qz/.
     */
    public static final String qieziMomentsGetPraise = "https://"+sitename+"/qzq/mpl.php?tid=TASK_ID&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String qieziMomentsPubComment = "https://"+sitename+"/qz/pmd.php?tid=TASK_ID&com=COMMENT&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String uploadPicComment = "https://"+sitename+"/qz/pmpd.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Both follow templates put USER_ID under the key idol; unfollow is under /qzq/, follow under
     * /qz/.
     */
    public static final String qieziMomentsUnFollow = "https://"+sitename+"/qzq/cat.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String qieziMomentsFollow = "https://"+sitename+"/qz/at.php?idol=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    public static final String qieziMomentsGetComment = "https://"+sitename+"/qz/mdpl.php?tid=TASK_ID&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * awds carries AWARDS, while qiushangAward sends awd=AWARD.
     */
    public static final String qieziMomentsAward = "https://"+sitename+"/qz/mad.php?tid=TASK_ID&awds=AWARDS&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * did carries COMMENT_ID, which contains COMMENT, so it must be filled before any COMMENT
     * replacement.
     */
    public static final String qieziMomentsCommentPraise = "https://"+sitename+"/qz/mdpraise.php?did=COMMENT_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * pids takes PHOTO_ID together with b=BEGIN&s=STEP paging.
     */
    public static final String awardPhotoDel = "https://"+sitename+"/qz/mdp.php?tid=TASK_ID&pids=PHOTO_ID&b=BEGIN&s=STEP&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    /**
     * to carries USER_ID; no other template uses the key to.
     */
    public static final String sendRongMsgToQieZi = "https://"+sitename+"/qz/sendmsg.php?to=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    //update user exter info
    public static final String updateUserExtraInfo = "https://"+sitename+"/qz/upm.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

    //personal info
    public static final String getFollowList = "https://"+sitename+"/qz/ufollow.php?f=FOLLOW&b=BEGIN&s=STEP&search=CONTENT&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    /**
     * Same as getFollowList plus uid=USER_ID. f takes FOLLOW and search takes CONTENT, free text
     * that needs percent-encoding.
     */
    public static final String getOtherFollowList = "https://"+sitename+"/qz/otherfollow.php?uid=USER_ID&f=FOLLOW&b=BEGIN&s=STEP&search=CONTENT&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

}
