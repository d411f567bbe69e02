package com.obmevia.photo.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.obmevia.photo.QZApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.share.ShareContentCustomizeDemo;
import com.obmevia.photo.share.ShareUtils;
import com.obmevia.photo.ui.channel.ChannelActivity;
import com.obmevia.photo.ui.joind.YingShangActivity;
import com.obmevia.photo.ui.main.TaskDetailActivity;
import com.obmevia.photo.ui.main2.DiscoveryActivity;
import com.obmevia.photo.ui.main2.PubAwardActivity;
import com.obmevia.photo.ui.main2.WodeSpaceActivity;
import com.obmevia.photo.ui.mine.account.TopUpActivity;
import com.obmevia.photo.ui.web.WebGameShowActivity;
import com.obmevia.photo.ui.web.WebShowActivity;
import com.obmevia.photo.utils.StorageUtil;
import com.obmevia.photo.utils.TipsUtil;

import java.util.HashMap;

public class WrapIntent extends Intent {

    /**
     * Bare names here are compared with the text before "://", while the two constants that
     * contain "://" are compared with the whole link.
     */
    public static final String INNER_URI_QIEZI_WEB = "qzweb";
    public static final String INNER_URI_QIEZI_XS_PAGE = "xspage";
    public static final String INNER_URI_QIEZI_YS_PAGE="yspage";
    public static final String INNER_URI_QIEZI_XS_CHANNEL = "xschannel";
    public static final String INNER_URI_QIEZI_GAME_WEB = "qzgameweb";
    public static final String INNER_URI_QIEZI_SPACE = "space";
    public static final String INNER_URI_QIEZI_RECHARGE = "recharge"; //充值

    public static final String INNER_URI_SHARE_TASK = "sharecontent"; //分享内容
    public static final String INNER_URI_MINE = "mine";

    public static final String INNER_URI_DISCOVERY_HALL = "discovery://hall";

    public static final String INNER_URI_PUB_AWARD = "pubaward://pub";

    public static final String INNER_URI_PUB_PERSION = "pubperson";

    public static final String INNER_URI_SHARE = "share";

    public static final String INNER_URI_TEAM_INVITE = "invited";

    public WrapIntent(final Context context, String url) {
        String[] urilist = url.split("://");
        // Two separate if chains run in turn; this first one handles mine, pubperson and the two
        // full-string links, and none of its schemes match the second chain. The mine route sets
        // no target class, only an "index" extra, and is valid even without a payload.
        if (urilist[0].equals(INNER_URI_MINE)) {
            valid = true;
            if (urilist.length > 1) {
                String index = urilist[1].replaceAll("", "");
                this.putExtra("index", index);
            }
        }else if(urilist[0].equals(INNER_URI_PUB_PERSION)){
            setClass(context, PubAwardActivity.class);
            if (urilist.length > 1) {
                // Assumes a logged-in user whose user info is loaded; concatenating with "" turns
                // a null nickname into the text "null".
                String name=QZApplication.getInstance().loginUser.userinfor.nickname;
                String uid = urilist[1].replaceAll("", "");
                this.putExtra("uid",uid);
                this.putExtra("perm", 4);
                this.putExtra("nick", ""+name);
                valid = true;
            }
        }else if(url.equals(INNER_URI_DISCOVERY_HALL)){
            setClass(context, DiscoveryActivity.class);
            valid = true;
        }else if (url.equals(INNER_URI_PUB_AWARD)){
            setClass(context, PubAwardActivity.class);
            valid = true;
        }

        if (urilist[0].equals(INNER_URI_QIEZI_XS_CHANNEL)) {
            if (urilist.length > 1) {
                setClass(context, ChannelActivity.class);
                String index = urilist[1].replaceAll("", "");
                this.putExtra("channelid", index);
                valid = true;
            }
        } else if (urilist[0].equals(INNER_URI_QIEZI_WEB)) {
            if (urilist.length > 1) {
                String[] inf = urilist[1].replaceAll("", "").split("&/&");
                if (inf.length >= 2) {
                    if (inf[0].equals("0")) {
                        setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse("http://" + inf[1]);
                        setData(content_url);
                        valid = true;
                    } else {
                        setClass(context, WebShowActivity.class);
                        String mUrl = inf[1];
                        this.putExtra("url", mUrl);
                        this.putExtra("flag", inf[0]);
                        valid = true;
                    }
                }
            }
        } else if(urilist[0].equals(INNER_URI_QIEZI_GAME_WEB)) {
            //内部h5游戏
            if (urilist.length > 1) {
                // Same two-field layout as qzweb, but every flag goes to WebGameShowActivity; with
                // fewer than two fields, valid stays false.
                String[] inf = urilist[1].replaceAll("", "").split("&/&"); //游戏
                if(inf.length>=2){
                    setClass(context, WebGameShowActivity.class);
                    String mUrl = inf[1];
                    this.putExtra("url", mUrl);
                    this.putExtra("flag", inf[0]);
                    valid = true;
                }
            }
        }else if (urilist[0].equals(INNER_URI_QIEZI_XS_PAGE)) {
            if (urilist.length > 1) {
                String index = urilist[1].replaceAll("", "");
                setClass(context, TaskDetailActivity.class);
                WrapIntent.this.putExtra("taskid", index);
                valid = true;
            }
        }else if (urilist[0].equals(INNER_URI_QIEZI_YS_PAGE)) {
            if (urilist.length > 1) {
                String index = urilist[1].replaceAll("", "");
                setClass(context, YingShangActivity.class);
                WrapIntent.this.putExtra("taskid", index);
                valid = true;
            }
        }else if (urilist[0].equals(INNER_URI_QIEZI_SPACE)) {
            if (urilist.length > 1) {
                String index = urilist[1].replaceAll("", "");
                setClass(context, WodeSpaceActivity.class);
                WrapIntent.this.putExtra("uid", index);
                valid = true;
            }
        }else if (urilist[0].equals(INNER_URI_QIEZI_RECHARGE)){
            if (urilist.length > 1) {
                String solid = urilist[1].replaceAll("", "");
                // Only the exact payload "account" opens the top-up screen; any other recharge
                // payload leaves valid false.
                if(solid.equals("account")){
                    setClass(context, TopUpActivity.class);
                    valid = true;
                }
            }
        }else if (urilist[0].equals(INNER_URI_TEAM_INVITE)){
            if (urilist.length > 1) {
                String teamID = urilist[1].replaceAll("", "");
                // An empty team id is rejected; a non-empty one opens the task detail screen with
                // the id under "invited".
                if(!TextUtils.isEmpty(teamID)){
                    setClass(context, TaskDetailActivity.class);
                    WrapIntent.this.putExtra("invited", teamID);
                    valid = true;
                }
            }
        }else if(urilist[0].equals(INNER_URI_SHARE_TASK)){
            if(urilist.length>1){
                // Needs at least four "&/&"-separated fields, which are passed unchanged to
                // ShareUtils.shareTask; this route sets neither valid nor a target class.
                String[] inf=urilist[1].replaceAll("","").split("&/&");
                if(inf.length>=4){
                    ShareUtils.shareTask(context,inf,new ShareContentCustomizeDemo());
                }
            }
        }else if(urilist[0].equals(INNER_URI_SHARE)){
            // The stored "is_external" value defaults to "f" when it is unset; while it is "f",
            // the user only sees a toast and nothing is shared.
            String isCanShare = StorageUtil.getValue(context, "is_external","f");  //默认是false
            if (isCanShare.equals("f")) {  //表示没有读取外存的权限
                TipsUtil.showToast(context,"分享功能需要您的存储权限,请在手机设置中打开此权限");
            } else {
                if (urilist.length > 1) {
                    String[] inf = urilist[1].replaceAll("", "").split("&/&");
                    // A web share uses the layout type&/&image&/&title&/&description&/&link. Type
                    // "2" with fewer than five fields matches neither branch and does nothing. Any
                    // other type with at least two fields shares only the image in inf[1].
                    if (inf[0].equals("2") && inf.length >= 5) {
                        //分享网页
                        String imgUrl = null;
                        if(inf[1].startsWith("s.")){
                            imgUrl = "https://"+getString(inf[1], "s.");
                        }else {
                            imgUrl = "http://" + inf[1];
                        }
                        String shareUrl;
                        if(inf[4].startsWith("s.")){
                            shareUrl = "https://" + getString(inf[4],"s.");
                        }else {
                            shareUrl = "http://" + inf[4];
                        }
                        Log.e("share,share","WrapIntent: "+inf[2] + "   " + inf[3]);
                        // As on every share route, valid stays false; the share runs as a side
                        // effect of building the intent.
                        shareTask(context,inf[2], inf[3], imgUrl, shareUrl);
                    } else if (!inf[0].equals("2") && inf.length >= 2) {
                        String imgUrl = null;
                        if (inf[1].startsWith("s.")) {
                            imgUrl = "https://"+getString(inf[1], "s.");
                        } else {
                            imgUrl = "http://" + inf[1];
                        }
                        shareImg(context, imgUrl);
                    }
                }
            }
        }
    }

    /**
     * Removes only the first occurrence of prefix. Callers check startsWith() first; without a
     * match, indexOf returns -1 and substring throws. "s.example.com/a.png" gives
     * "example.com/a.png".
     */
    public String getString(String attr,String prefix){   //去掉attr中第一次出现的prefix
        int postion = attr.indexOf(prefix);
        int length = prefix.length();
        int Length = attr.length();
        return attr.substring(0, postion) + attr.substring(postion+length, Length);
    }

    //分享图片
    public void shareImg(final Context mContext, String path) {
        // ShareSDK is initialised before the platform lookup. The image URL is sent directly to
        // the Wechat platform with the image share type, and the listener shows success, failure
        // or cancellation as a toast on the given context.
        ShareSDK.initSDK(mContext);
        Wechat.ShareParams sp = new Wechat.ShareParams();
        sp.setImageUrl(path);
        sp.setShareType(Platform.SHARE_IMAGE);

        cn.sharesdk.framework.Platform plat = ShareSDK.getPlatform(Wechat.NAME);
        plat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                TipsUtil.showToast(mContext, "分享成功");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                TipsUtil.showToast(mContext, "分享失败");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                TipsUtil.showToast(mContext, "分享取消");
            }
        });
        // 执行分享
        plat.share(sp);
    }

    /**
     * Builds a OnekeyShare with a title, description, image and link, sets Wechat as its platform
     * with silent mode on, and then shows it; the customize callback adjusts the text for each
     * platform just before sending.
     */
    public void shareTask(final Context context,String title,String des,String imageUrl,String shareurl) {
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        oks.setAddress("");
        // Text longer than 140 characters is cut, so a 200-character title keeps its first 139
        // characters, while one of exactly 140 is kept whole.
        oks.setTitle(title.length()>140?title.substring(0,139):title);  //标题
        oks.setText(des.length()>140?des.substring(0,139):des);   //内容
        oks.setImageUrl(imageUrl);
        oks.setUrl(shareurl);   //访问url
        oks.setSite(context.getString(R.string.app_name));
        oks.setSiteUrl("http://www.photo-app.example/wap/index.html");
        oks.setVenueName("茄子悬赏APP");
        oks.setVenueDescription("This is a beautiful place!");
        oks.setLatitude(39.12262f);
        oks.setLongitude(140.37234f);
        oks.setSilent(true);
        oks.setPlatform(Wechat.NAME);
        oks.disableSSOWhenAuthorize();//在自动授权时禁用SSO方式
        // For Sina Weibo without its client, for SMS and for Tencent Weibo, the link is appended
        // to the text so it appears in the post. For WeChat Moments the text becomes the title,
        // and Wechat and QZone are left unchanged.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if (SinaWeibo.NAME.equals(platform.getName())) {
                    if (!platform.isClientValid()){
                        //没有微博客户端时把链接拼到内容后
                        String content = paramsToShare.getText() + paramsToShare.getUrl();
                        paramsToShare.setText(content);
                    }
                } else if (WechatMoments.NAME.equals(platform.getName())) {
                    //微信朋友圈用内容作标题
                    paramsToShare.setTitle(paramsToShare.getText());
                }else if (Wechat.NAME.equals(platform.getName()) || QZone.NAME.equals(platform.getName())){
                }else if(platform.getName().equals("ShortMessage")){
                    //短信
                    String content = paramsToShare.getText() + paramsToShare.getUrl();
                    paramsToShare.setText(content);
                }else if(platform.getName().equals("TencentWeibo")){
                    //腾讯微博
                    String content = paramsToShare.getText() + paramsToShare.getUrl();
                    paramsToShare.setText(content);
                }
            }
        });
        // Reports the share outcome to the user as a toast on the context passed in.
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                TipsUtil.showToast(context, "分享成功");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                TipsUtil.showToast(context, "分享失败");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                TipsUtil.showToast(context, "分享取消");
            }
        });
        // 启动分享GUI
        oks.show(context);
    }


    public static boolean checkIsInnerUrl(String url) {
        String[] urilist = url.split("://");
        if (urilist.length > 1 && (urilist[0].equals(INNER_URI_QIEZI_WEB) || urilist[0].equals(INNER_URI_QIEZI_GAME_WEB) ||
                urilist[0].equals(INNER_URI_QIEZI_XS_CHANNEL) || urilist[0].equals(INNER_URI_QIEZI_XS_PAGE) || urilist[0].equals(INNER_URI_QIEZI_YS_PAGE)
                || urilist[0].equals(INNER_URI_QIEZI_SPACE) || urilist[0].equals(INNER_URI_QIEZI_RECHARGE) || urilist[0].equals(INNER_URI_SHARE_TASK)
                ||urilist[0].equals(INNER_URI_MINE) || url.equals(INNER_URI_DISCOVERY_HALL) || url.equals(INNER_URI_PUB_AWARD)
                || urilist[0].equals(INNER_URI_PUB_PERSION) || urilist[0].equals(INNER_URI_SHARE) || urilist[0].equals(INNER_URI_TEAM_INVITE)))
            return true;
        else
            return false;
    }

    public static final Parcelable.Creator<WrapIntent> CREATOR = new Parcelable.Creator<WrapIntent>() {

        @Override
        public WrapIntent createFromParcel(Parcel source) {
            return null;
        }

        @Override
        public WrapIntent[] newArray(int size) {
            return new WrapIntent[0];
        }
    };

    /**
     * Field initializers run before the constructor body, so the true values set there are kept.
     * It is set to true only on routes that resolved a target or extras, and the share routes
     * leave it false.
     */
    public Boolean valid = false;
}
