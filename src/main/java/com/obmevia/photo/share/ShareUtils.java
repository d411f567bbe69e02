/*
 * Builds and opens ShareSDK one-key share dialogs for links, local or downloaded images, reward
 * posts, tasks and the app itself. Each static method fills an OnekeyShare with title, text,
 * links, image and fixed site, venue and location fields, mostly read by position from a String
 * array inf, attaches a content-customize callback, then calls show. Most of the anonymous
 * callbacks append the share URL to the text for Sina Weibo, ShortMessage and TencentWeibo.
 * shareURLImage downloads a remote image, saves it to a fixed file and then hands off to
 * shareSDCardImage. The class holds no state, and several methods call ShareSDK.initSDK before
 * building the dialog.
 */
package com.obmevia.photo.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.obmevia.photo.R;
import com.obmevia.photo.service.AppSetting;
import com.obmevia.photo.sharepage.MyPlatformActionListener;
import com.obmevia.photo.sharepage.SharePopup;
import com.obmevia.photo.utils.BitmapUtils;
import com.obmevia.photo.utils.FileUtils;

import io.rong.imageloader.core.ImageLoader;
import io.rong.imageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;

/**
 * Stateless holder of static helpers; each call builds its own OnekeyShare, so nothing carries
 * over between shares.
 */
public class ShareUtils {

    public static void shareCustomerURL(final Context packageContext, final String[] inf) {
        OnekeyShare oks = new OnekeyShare();
        oks.setAddress("");
        oks.setTitle(inf[0]);
        oks.setTitleUrl("http://" + inf[3]); // 标题的超链接
        oks.setText(inf[2]);
        oks.setImageUrl("http://" + inf[1]);
        oks.setUrl("http://" + inf[3]);
        oks.setSite(packageContext.getString(R.string.app_name));
        oks.setSiteUrl("http://www.share.example/wap/index.html");
        // 启用地理位置
        oks.setVenueName("示例APP");
        oks.setVenueDescription("This is a beautiful place!");
        // 在微信、易信、微博、QQ和QQ空间使用，否则可以不提供
        oks.setLatitude(39.12262f);
        oks.setLongitude(140.37234f);
        oks.setSilent(false);
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, cn.sharesdk.framework.Platform.ShareParams paramsToShare) {
                // The constant is the receiver here, so a null platform name only fails this test,
                // while the two string-literal checks below call equals on the name itself.
                if (SinaWeibo.NAME.equals(platform.getName())) {
                    paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
                }
                if (platform.getName().equals("ShortMessage")) {
                    paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
                }

                if (platform.getName().equals("TencentWeibo")) {
                    paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
                }
            }
        });
        oks.show(packageContext);
    }

    /**
     * Shares a local image file whose path is inf[1], with a fixed caption and an empty title.
     * Only inf[1] is read, so inf needs at least two entries.
     */
    public static void shareCustomerImage(final Context packageContext, final String[] inf) {
        OnekeyShare oks = new OnekeyShare();
        oks.setAddress("");
        oks.setTitle("");
        oks.setTitleUrl(""); // 标题的超链接
        oks.setText("快来欣赏我的表情");
        oks.setImagePath(inf[1]);  //确保SDcard下面存在此张图片
        oks.setSite(packageContext.getString(R.string.app_name));
        oks.setSiteUrl("http://www.share.example");
        // 启用地理位置
        oks.setVenueName("Southeast in China");
        oks.setVenueDescription("This is a beautiful place!");
        // 在微信、易信、微博、QQ和QQ空间使用，否则可以不提供
        oks.setLatitude(23.12262f);
        oks.setLongitude(113.37234f);
        oks.setSilent(false);
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, cn.sharesdk.framework.Platform.ShareParams paramsToShare) {
                // Same per-platform rule as the URL share: the URL is appended to the text for
                // Sina Weibo, ShortMessage and TencentWeibo.
                if (SinaWeibo.NAME.equals(platform.getName())) {
                    paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
                }
                if (platform.getName().equals("ShortMessage")) {
                    paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
                }
                if (platform.getName().equals("TencentWeibo")) {
                    paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
                }
            }
        });
        oks.show(packageContext);
    }

    /**
     * Returns at once; the dialog opens only later, from the loader's completion callback. Only
     * completion is overridden, so a failed load opens no dialog and reports nothing to pa.
     */
    public static void shareURLImage(final Context packageContext, final String[] inf, final PlatformActionListener pa,
                                     final ShareContentCustomizeDemo scc) {
        //下载图片到本地，然后调用分享到微博就可以分享文字 + 图片
        String image = inf[1];
        if (!image.contains("http://") && !image.contains("https://")) {
            image = "http://" + image;
        }
        ImageLoader.getInstance().loadImage(image, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                // Makes sure the share folder under the app root path exists before the bitmap is
                // written into it.
                FileUtils.createDir(FileUtils.getRootPath() + "share");
                // Overwrites the caller's inf[1] in place, so after the load the array holds the
                // local file path instead of the remote address. Every call writes to the same
                // share/tmp.jpg, replacing the previous image.
                inf[1] = FileUtils.getRootPath() + "share/tmp.jpg";
                BitmapUtils.saveBitmap2SDCard(bitmap, inf[1]);
                // Passes the same array on, so inf[0] becomes the text and the saved file the
                // image of the local-image share.
                shareSDCardImage(packageContext, inf, pa, scc);
            }
        });

    }

    /**
     * inf[0] is the text and inf[1] a local image path. The caller's listener and customize
     * callback are attached exactly as given; unlike the upload and task shares, no default
     * callback is put in when scc is null.
     */
    public static void shareSDCardImage(final Context packageContext, final String[] inf, final PlatformActionListener pa,
                                        final ShareContentCustomizeDemo scc) {
        ShareSDK.initSDK(packageContext);
        OnekeyShare oks = new OnekeyShare();
        oks.setAddress("");
        oks.setTitle("");
        oks.setTitleUrl(""); // 标题的超链接
        oks.setText(inf[0]);
        oks.setImagePath(inf[1]);  //确保SDcard下面存在此张图片
        oks.setSite(packageContext.getString(R.string.app_name));
        oks.setSiteUrl("http://www.share.example");
        // 启用地理位置
        oks.setVenueName("Southeast in China");
        oks.setVenueDescription("This is a beautiful place!");
        // 在微信、易信、微博、QQ和QQ空间使用，否则可以不提供
        oks.setLatitude(23.12262f);
        oks.setLongitude(113.37234f);
        oks.setSilent(false);
        oks.setCallback(pa);
        oks.setShareContentCustomizeCallback(scc);
        oks.show(packageContext);
    }

    /**
     * Behaves like shareSDCardImage except that the text is fixed, so inf[0] is ignored and only
     * inf[1] is read.
     */
    public static void shareNativeImage(final Context packageContext, final String[] inf, final PlatformActionListener pa,
                                        final ShareContentCustomizeDemo scc) {
        ShareSDK.initSDK(packageContext);
        OnekeyShare oks = new OnekeyShare();
        oks.setAddress("");
        oks.setTitle("");
        oks.setTitleUrl(""); // 标题的超链接
        oks.setText("快来欣赏我的表情");
        oks.setImagePath(inf[1]);  //确保SDcard下面存在此张图片
        oks.setSite(packageContext.getString(R.string.app_name));
        oks.setSiteUrl("http://www.share.example");
        // 启用地理位置
        oks.setVenueName("Southeast in China");
        oks.setVenueDescription("This is a beautiful place!");
        // 在微信、易信、微博、QQ和QQ空间使用，否则可以不提供
        oks.setLatitude(23.12262f);
        oks.setLongitude(113.37234f);
        oks.setSilent(false);
        oks.setCallback(pa);
        oks.setShareContentCustomizeCallback(scc);
        oks.show(packageContext);
    }

    /**
     * Needs five entries: inf[0] title, inf[1] description, inf[2] image path on the
     * AppSetting.aliyunsitename host, inf[3] id used in the links, inf[4] reward amount. The log
     * line reads all five first, so a shorter array throws before any dialog is built.
     */
    public static void shareWhenUploadPic(final Context packageContext, final String[] inf, final ShareContentCustomizeDemo scc) {
        ShareSDK.initSDK(packageContext);
        Log.v("ShareUtils", inf[0] + ":" + inf[1] + ":" + inf[2] + ":" + inf[3] + ":" + inf[4]);
        OnekeyShare oks = new OnekeyShare();
        oks.setAddress("");
        // The amount is placed in front of the title: inf[4] = "5" and inf[0] = "cat" give
        // "悬赏5元：cat".
        oks.setTitle("悬赏" + inf[4] + "元：" + inf[0]);
        oks.setTitleUrl("http://www.share.example/wap/index.html?tid=" + inf[3]); // 标题的超链接
        oks.setText("悬赏" + inf[4] + "元：" + inf[1] + " 来自示例 www.share.example/app/wxpage/" + inf[3]);
        oks.setImageUrl("http://" + AppSetting.aliyunsitename + "/" + inf[2]);
        oks.setUrl("http://www.share.example/wap/index.html?tid=" + inf[3]);

        oks.setSite(packageContext.getString(R.string.app_name));
        oks.setSiteUrl("http://www.share.example");
        // 启用地理位置
        oks.setVenueName("Southeast in China");
        oks.setVenueDescription("This is a beautiful place!");
        // 在微信、易信、微博、QQ和QQ空间使用，否则可以不提供
        oks.setLatitude(23.12262f);
        oks.setLongitude(113.37234f);
        oks.setSilent(false);
        // A null scc falls back to the built-in callback that appends the URL to the text for the
        // three named platforms; a non-null one replaces it entirely.
        if (scc == null) {
            oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
                @Override
                public void onShare(Platform platform, cn.sharesdk.framework.Platform.ShareParams paramsToShare) {
                    if (SinaWeibo.NAME.equals(platform.getName())) {
                        paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
                    }
                    if (platform.getName().equals("ShortMessage")) {
                        paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
                    }
                    if (platform.getName().equals("TencentWeibo")) {
                        paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
                    }
                }
            });
        } else {
            oks.setShareContentCustomizeCallback(scc);
        }
        oks.show(packageContext);
    }

    /**
     * Reads inf[0] title, inf[1] text, inf[2] image without a scheme and inf[3] id for both links,
     * so inf needs at least four entries.
     */
    public static void shareTask(final Context packageContext, final String[] inf, final ShareContentCustomizeDemo scc) {

        ShareSDK.initSDK(packageContext);  //ShareSDK 在此初始化


        OnekeyShare oks = new OnekeyShare();

        oks.setAddress("");
        oks.setTitle(inf[0]);
        oks.setTitleUrl("http://www.share.example/wap/index.html?tid=" + inf[3]); // 标题的超链接
        oks.setText(inf[1]);
        oks.setImageUrl("http://" + inf[2]);
        oks.setUrl("http://www.share.example/wap/index.html?tid=" + inf[3]);
        oks.setSite(packageContext.getString(R.string.app_name));
        oks.setSiteUrl("http://www.share.example/wap/index.html");
        // 启用地理位置
        oks.setVenueName("示例APP");
        oks.setVenueDescription("This is a beautiful place!");
        // 在微信、易信、微博、QQ和QQ空间使用，否则可以不提供
        oks.setLatitude(39.12262f);
        oks.setLongitude(140.37234f);
        oks.setSilent(false);
        // Same fallback as the upload share: the default URL-appending callback is used only when
        // no scc is given.
        if (scc == null) {
            oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
                @Override
                public void onShare(Platform platform, cn.sharesdk.framework.Platform.ShareParams paramsToShare) {
                    if (SinaWeibo.NAME.equals(platform.getName())) {
                        paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
                    }
                    if (platform.getName().equals("ShortMessage")) {
                        paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
                    }
                    if (platform.getName().equals("TencentWeibo")) {
                        paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
                    }
                }
            });
        } else {
            oks.setShareContentCustomizeCallback(scc);
        }

        // 启动分享GUI
        oks.show(packageContext);

    }

    /**
     * Unlike shareTask, the callback is always the built-in one and no scc is consulted; the scc
     * argument is not used here.
     */
    public static void shareTaskPic(final Context packageContext, final String[] inf, final ShareContentCustomizeDemo scc) {
        ShareSDK.initSDK(packageContext);

        // 任务编号减去偏移量 10000000 后用于分享链接
        int tid = Integer.parseInt(inf[3]) - 10000000;
        OnekeyShare oks = new OnekeyShare();
        oks.setAddress("");
        oks.setTitle(inf[0]);
        oks.setText(inf[1]);
        oks.setImageUrl("http://" + inf[2]);
        oks.setUrl("http://www.share.example/share/awardshow.php?tid=" + tid);
        oks.setTitleUrl("http://www.share.example/share/awardshow.php?tid=" + tid); // 标题的超链接

        oks.setSite(packageContext.getString(R.string.app_name));
        oks.setSiteUrl("http://www.share.example");
        // 启用地理位置
        oks.setVenueName("Southeast in China");
        oks.setVenueDescription("This is a beautiful place!");
        // 在微信、易信、微博、QQ和QQ空间使用，否则可以不提供
        oks.setLatitude(23.12262f);
        oks.setLongitude(113.37234f);
        oks.setSilent(false);
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, cn.sharesdk.framework.Platform.ShareParams paramsToShare) {
                if (SinaWeibo.NAME.equals(platform.getName())) {
                    paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
                }
                if (platform.getName().equals("ShortMessage")) {
                    paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
                }
                if (platform.getName().equals("TencentWeibo")) {
                    paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
                }
            }
        });

        oks.show(packageContext);
    }

    /**
     * Shares the app itself with fixed promotional title and text; only the local image path comes
     * from the caller. No site URL is set here, unlike the other shares.
     */
    public static void shareApp(final Context context, final String shareimage) {
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        oks.setAddress("");
        oks.setTitle("悬赏   应赏   用赏传递快乐！");
        oks.setTitleUrl("http://www.share.example/wap/index.html"); // 标题的超链接
        oks.setText("【示例】晒照片  拍视频  涂鸦 漫画……好玩有赏金");
        oks.setImagePath(shareimage);  //确保SDcard下面存在此张图片
        oks.setUrl("http://www.share.example/wap/index.html");
        oks.setSite(context.getString(R.string.app_name));
        // 启用地理位置
        oks.setVenueName("Southeast in China");
        oks.setVenueDescription("This is a beautiful place!");
        // 在微信、易信、微博、QQ和QQ空间使用，否则可以不提供
        oks.setLatitude(23.12262f);
        oks.setLongitude(113.37234f);
        oks.setSilent(false);

        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, cn.sharesdk.framework.Platform.ShareParams paramsToShare) {
                if (SinaWeibo.NAME.equals(platform.getName())) {
                    paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
                }
                if (platform.getName().equals("ShortMessage")) {
                    paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
                }
                if (platform.getName().equals("TencentWeibo")) {
                    paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
                }
            }
        });
        oks.show(context);
    }

    /**
     * Uses the app's own SharePopup instead of the OnekeyShare dialog. The listener and content
     * are handed over before initViews runs, and the popup is shown last with gravity bottom and
     * centre-horizontal and zero offsets relative to root.
     */
    public static void shareTaskByCustomer(SharePopup share, View root, MyPlatformActionListener listener, String[] params) {
        share.setPlatformActionListener(listener);
        share.setShareContent(params);

        share.initViews();
        share.showAtLocation(root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    /**
     * Needs six entries: inf[0] title, inf[1] text, inf[2] image without a scheme, inf[3] link
     * without a scheme, inf[4] scheme flag and inf[5] an optional platform name. The dialog is
     * silent, and results are reported as toasts on context.
     */
    public static void shareWebPage(final Context context, boolean silent, String[] inf) {
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        oks.setAddress("");
        // Titles over 140 characters are cut to their first 139: a 150-character title becomes 139
        // characters, while one of exactly 140 is kept whole.
        oks.setTitle(inf[0].length() > 140 ? inf[0].substring(0, 139) : inf[0]); //weibo test for content length
        // Only the value "2" selects https; any other value, such as "1" or "", falls back to
        // http. inf[4] must not be null, since equals is called on it.
        if (inf[4].equals("2")) {
            oks.setTitleUrl("https://" + inf[3]); // 标题的超链接
        } else {
            oks.setTitleUrl("http://" + inf[3]); // 标题的超链接
        }
        // Same length rule as the title: text longer than 140 characters keeps its first 139.
        oks.setText(inf[1].length() > 140 ? inf[1].substring(0, 139) : inf[1]);
        oks.setImageUrl("http://" + inf[2]);
        if (inf[4].equals("2")) {
            oks.setUrl("https://" + inf[3]);
        } else {
            oks.setUrl("http://" + inf[3]);
        }
        oks.setSite(context.getString(R.string.app_name));
        oks.setSiteUrl("http://www.share.example/wap/index.html");
        oks.setVenueName("示例APP");
        oks.setVenueDescription("This is a beautiful place!");
        // 在微信、易信、微博、QQ和QQ空间使用，否则可以不提供
        oks.setLatitude(39.12262f);
        oks.setLongitude(140.37234f);
        oks.setSilent(true);
        // When a platform name is given, the share goes straight to that platform; a null inf[5]
        // leaves the choice to the user.
        if (inf[5] != null) {
            oks.setPlatform(inf[5]);
        }

        // Turns off single sign-on through an installed client app when the platform asks for
        // authorization.
        oks.disableSSOWhenAuthorize();
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, cn.sharesdk.framework.Platform.ShareParams paramsToShare) {
                // Sina Weibo gets the URL appended only when its client app is not valid; with a
                // valid client the text is left alone.
                if (SinaWeibo.NAME.equals(platform.getName()) && !platform.isClientValid()) {
                    paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
                }
                // For WeChat Moments the title is replaced by the text, so whatever was set as the
                // title is not what gets shown there.
                if (WechatMoments.NAME.equals(platform.getName())) {
                    paramsToShare.setTitle(paramsToShare.getText());
                }

                if (platform.getName().equals("ShortMessage")) {
                    paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
                }
                if (platform.getName().equals("TencentWeibo")) {
                    paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
                }
            }
        });
        // Each outcome shows a long toast on context: success, failure or cancel. The platform,
        // action code and result map are not read.
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Toast.makeText(context, "分享失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Toast.makeText(context, "分享取消", Toast.LENGTH_LONG).show();
            }
        });
        oks.show(context);

    }
}
