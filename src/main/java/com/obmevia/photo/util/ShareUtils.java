/*
 * Builds share requests for the ShareSDK one-key share panel from positional string arrays, then
 * shows them. Each method except shareTaskByCustomer creates a new OnekeyShare, fills title, text,
 * image, links and fixed site and venue fields from the array indexes it expects, installs a
 * content customizer, and calls show last. The built-in customizers append the link to the text
 * for SinaWeibo, ShortMessage and TencentWeibo; in shareWebPage, SinaWeibo gets the link only when
 * no valid client is found. shareURLImage downloads a remote image, saves it to a fixed local file
 * and hands off to shareSDCardImage. shareTaskByCustomer drives a SharePopup instead. Callers must
 * pass arrays long enough for every index the method reads.
 */
package com.obmevia.photo.util;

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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obmevia.photo.R;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.sharepage.ShareCallback;
import com.obmevia.photo.sharepage.SharePopup;
import com.obmevia.photo.widget.DeepLinkIntent;

import java.util.HashMap;

public class ShareUtils {

    public static void shareCustomerURL(Context context, final String[] urlInfos) {
        OnekeyShare oks = new OnekeyShare();

        oks.setAddress("");
        oks.setTitle(urlInfos[0]);
        oks.setTitleUrl("http://"+urlInfos[3]);
        oks.setText(urlInfos[2]);
        oks.setImageUrl("http://"+urlInfos[1]);
        oks.setUrl("http://"+urlInfos[3]);
        oks.setSite(context.getString(R.string.app_name));
        oks.setSiteUrl("http://www.picshare.example/wap/index.html");
        oks.setVenueName("乐图APP");
        oks.setVenueDescription("This is a beautiful place!");
        oks.setLatitude(39.12262f);
        oks.setLongitude(140.37234f);
        oks.setSilent(false);
        // Runs for the chosen platform before sending. For the three platforms matched by name,
        // the URL is appended right after the text with no separator, so text T and URL U become
        // TU.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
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
        // Called after every setter so the panel opens with the full configuration.
        oks.show(context);
    }

    /**
     * Shares a local image. Only picInfos[1], a file path, is read from the array, but it still
     * needs at least two elements; the title and title URL are empty and the text is fixed.
     */
    public static void shareCustomerImage(Context context, final String[] picInfos) {
        OnekeyShare oks = new OnekeyShare();

        oks.setAddress("");
        oks.setTitle("");
        oks.setTitleUrl("");
        oks.setText("快来欣赏我的表情");
        oks.setImagePath(picInfos[1]);

        oks.setSite(context.getString(R.string.app_name));
        oks.setSiteUrl("http://www.picshare.example");
        oks.setVenueName("Southeast in China");
        oks.setVenueDescription("This is a beautiful place!");
        oks.setLatitude(23.12262f);
        oks.setLongitude(113.37234f);
        oks.setSilent(false);
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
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
     * Downloads the image named by picInfos[1] asynchronously and then shares it from local
     * storage. The method returns before the download ends, and only onLoadingComplete is
     * overridden, so the share happens only after a successful load.
     */
    public static void shareURLImage(final Context context, final String[] picInfos,
                                     final PlatformActionListener platformActionListener,
                                     final DeepLinkIntent.ShareContentAppender shareContentAppender) {
        String imageUrl = picInfos[1];
        if (!imageUrl.contains("http://") && !imageUrl.contains("https://")) {
            imageUrl = "http://" + imageUrl;
        }
        ImageLoader.getInstance().loadImage(imageUrl, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Makes sure the share directory exists under the root path before the bitmap is
                // written into it.
                FileUtils.createDir(FileUtils.getRootPath() + "share");
                // Overwrites the caller's picInfos[1] with the local path, so the same array now
                // names the file that shareSDCardImage reads. Every call writes to the same
                // tmp.jpg and replaces the previous download.
                picInfos[1] = FileUtils.getRootPath() + "share/tmp.jpg";
                BitmapUtils.saveBitmap2SDCard(loadedImage, picInfos[1]);
                ShareUtils.shareSDCardImage(context, picInfos, platformActionListener, shareContentAppender);
            }
        });
    }

    /**
     * Shares a local image file: picInfos[0] becomes the text and picInfos[1] the path. The
     * listener gets completion, error or cancel, and the appender sets the content for each
     * platform.
     */
    public static void shareSDCardImage(Context context, final String[] picInfos,
                                        PlatformActionListener platformActionListener,
                                        DeepLinkIntent.ShareContentAppender shareContentAppender) {
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        oks.setAddress("");
        oks.setTitle("");
        oks.setTitleUrl("");
        oks.setText(picInfos[0]);
        oks.setImagePath(picInfos[1]);
        oks.setSite(context.getString(R.string.app_name));
        oks.setSiteUrl("http://www.picshare.example");
        oks.setVenueName("Southeast in China");
        oks.setVenueDescription("This is a beautiful place!");
        oks.setLatitude(23.12262f);
        oks.setLongitude(113.37234f);
        oks.setSilent(false);
        oks.setCallback(platformActionListener);
        oks.setShareContentCustomizeCallback(shareContentAppender);
        oks.show(context);
    }

    /**
     * Works like shareSDCardImage, except the text is a fixed string, picInfos[0] is not read, and
     * any ShareContentCustomizeCallback is accepted.
     */
    public static void shareNativeImage(Context context, final String[] picInfos,
                                        PlatformActionListener platformActionListener,
                                        ShareContentCustomizeCallback shareContentAppender) {
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();

        oks.setAddress("");
        oks.setTitle("");
        oks.setTitleUrl("");
        oks.setText("快来欣赏我的表情");
        oks.setImagePath(picInfos[1]);
        oks.setSite(context.getString(R.string.app_name));
        oks.setSiteUrl("http://www.picshare.example");
        oks.setVenueName("Southeast in China");
        oks.setVenueDescription("This is a beautiful place!");
        oks.setLatitude(23.12262f);
        oks.setLongitude(113.37234f);
        oks.setSilent(false);
        oks.setCallback(platformActionListener);
        oks.setShareContentCustomizeCallback(shareContentAppender);
        oks.show(context);
    }

    /**
     * Shares an uploaded task and needs at least five elements: [0] title part, [1] text part, [2]
     * an object key under the bucket host, [3] the tid added to both links, and [4] placed in the
     * prefix of both title and text.
     */
    public static void shareWhenUploadPic(Context context, final String[] taskInfos,
                                          DeepLinkIntent.ShareContentAppender shareContentAppender) {
        ShareSDK.initSDK(context);
        // Logs all five fields at verbose level. An array shorter than five throws
        // ArrayIndexOutOfBoundsException here, before anything is shown.
        Log.v("ShareUtils", taskInfos[0] + ":" + taskInfos[1] + ":"
                + taskInfos[2] + ":" + taskInfos[3] + ":" + taskInfos[4]);
        OnekeyShare oks = new OnekeyShare();

        oks.setAddress("");
        // The title and text share the same prefix built around taskInfos[4]. The text also ends
        // with a fixed source line that contains taskInfos[3].
        oks.setTitle("悬赏" + taskInfos[4] + "元：" + taskInfos[0]);
        oks.setTitleUrl("http://www.picshare.example/wap/index.html"
                + "?tid="+ taskInfos[3]);
        oks.setText("悬赏" + taskInfos[4] + "元：" + taskInfos[1]
                + " 来自乐图 www.picshare.exampleapp/wxpage/" + taskInfos[3]);
        oks.setImageUrl("http://" + OssConfig.ossBucketHost + "/" + taskInfos[2]);
        oks.setUrl("http://www.picshare.example/wap/index.html"
                + "?tid="+ taskInfos[3]);
        oks.setSite(context.getString(R.string.app_name));
        oks.setSiteUrl("http://www.picshare.example");
        oks.setVenueName("Southeast in China");
        oks.setVenueDescription("This is a beautiful place!");
        oks.setLatitude(23.12262f);
        oks.setLongitude(113.37234f);
        oks.setSilent(false);
        // A null appender falls back to the built-in customizer. Otherwise the caller's appender
        // replaces it completely and alone decides the text for each platform.
        if(shareContentAppender == null) {
            oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
                @Override
                public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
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
            oks.setShareContentCustomizeCallback(shareContentAppender);
        }
        oks.show(context);
    }

    public static void shareTask(Context context, final String[] taskInfos,
                                 ShareContentCustomizeCallback shareContentAppender) {
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();

        oks.setAddress("");
        oks.setTitle(taskInfos[0]);
        oks.setTitleUrl("http://www.picshare.example/wap/index.html"
                + "?tid="+ taskInfos[3]);
        oks.setText(taskInfos[1]);
        oks.setImageUrl("http://" + taskInfos[2]);
        oks.setUrl("http://www.picshare.example/wap/index.html"
                + "?tid="+ taskInfos[3]);
        oks.setSite(context.getString(R.string.app_name));
        oks.setSiteUrl("http://www.picshare.example/wap/index.html");
        oks.setVenueName("乐图APP");
        oks.setVenueDescription("This is a beautiful place!");
        oks.setLatitude(39.12262f);
        oks.setLongitude(140.37234f);
        oks.setSilent(false);
        if(shareContentAppender == null) {
            oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
                @Override
                public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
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
            oks.setShareContentCustomizeCallback(shareContentAppender);
        }
        oks.show(context);
    }

    /**
     * Shares a task picture. taskInfos[3] must parse as an int; otherwise parseInt throws
     * NumberFormatException before the panel is built.
     */
    public static void shareTaskPic(Context context, final String[] taskInfos,
                                    DeepLinkIntent.ShareContentAppender shareContentAppender) {
        ShareSDK.initSDK(context);
        int pid = Integer.parseInt(taskInfos[3]);
        // Subtracts a fixed offset before the id goes into both links. For example, 10000123
        // becomes 123, and values below 10000000 give a negative id.
        pid = pid - 10000000;
        OnekeyShare oks = new OnekeyShare();

        oks.setAddress("");
        oks.setTitle(taskInfos[0]);
        oks.setText(taskInfos[1]);
        oks.setImageUrl("http://" + taskInfos[2]);
        oks.setUrl("http://www.picshare.example/share/awardshow.php"
                + "?tid="+ pid);
        oks.setTitleUrl("http://www.picshare.example/share/awardshow.php"
                + "?tid="+ pid);
        oks.setSite(context.getString(R.string.app_name));
        oks.setSiteUrl("http://www.picshare.example");
        oks.setVenueName("Southeast in China");
        oks.setVenueDescription("This is a beautiful place!");
        oks.setLatitude(23.12262f);
        oks.setLongitude(113.37234f);
        oks.setSilent(false);
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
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
     * Shares the app itself with a fixed title and text and the local image at path. Unlike the
     * other OnekeyShare methods, it sets no site URL.
     */
    public static void shareApp(Context context, String path) {
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();

        oks.setAddress("");
        oks.setTitle("悬赏   应赏   用赏传递快乐！");
        oks.setTitleUrl("http://www.picshare.example/wap/index.html");
        oks.setText("【乐图】晒照片  拍视频  涂鸦 漫画……好玩有赏金");
        oks.setImagePath(path);

        oks.setUrl("http://www.picshare.example/wap/index.html");
        oks.setSite(context.getString(R.string.app_name));
        oks.setVenueName("Southeast in China");
        oks.setVenueDescription("This is a beautiful place!");
        oks.setLatitude(23.12262f);
        oks.setLongitude(113.37234f);
        oks.setSilent(false);
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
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
     * Configures the given SharePopup instead of OnekeyShare. The listener and content are set
     * before initViews, and the popup is then shown at the bottom center relative to v with no
     * offset.
     */
    public static void shareTaskByCustomer(SharePopup sp, View v, ShareCallback shareCallback, String[] tuple) {
        sp.setPlatformActionListener(shareCallback);
        sp.setShareContent(tuple);
        sp.initViews();
        sp.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Shares a web page in silent mode and needs six elements. It is sent to the platform named by
     * infos[5] when that is non-null. An infos[4] of exactly "2" selects https for the title URL
     * and URL; any other value selects http.
     */
    public static void shareWebPage(final Context context, boolean joinWeixin, final String[] infos) {
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();

        oks.setAddress("");
        // Titles longer than 140 characters are cut to their first 139. A 150-character title
        // keeps 139, and one of exactly 140 is kept whole; the text below is cut the same way.
        String title = infos[0].length() > 140 ? infos[0].substring(0, 139) : infos[0];
        oks.setTitle(title);

        if (infos[4].equals("2")) {
            oks.setTitleUrl("https://" + infos[3]);
        } else {
            oks.setTitleUrl("http://" + infos[3]);
        }

        String text = infos[1].length() > 140 ? infos[1].substring(0, 139) : infos[1];
        oks.setText(text);

        // Unlike the links, the image URL always uses http, whatever infos[4] holds.
        oks.setImageUrl("http://" + infos[2]);

        if (infos[4].equals("2")) {
            oks.setUrl("https://" + infos[3]);
        } else {
            oks.setUrl("http://" + infos[3]);
        }
        oks.setSite(context.getString(R.string.app_name));
        oks.setSiteUrl("http://www.picshare.example/wap/index.html");
        oks.setVenueName("乐图APP");
        oks.setVenueDescription("This is a beautiful place!");
        oks.setLatitude(39.12262f);
        oks.setLongitude(140.37234f);

        oks.setSilent(true);
        if (infos[5] != null) {
            oks.setPlatform(infos[5]);
        }
        // Authorization skips single sign-on through installed clients.
        oks.disableSSOWhenAuthorize();
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if (SinaWeibo.NAME.equals(platform.getName())) {
                    // For SinaWeibo the URL is appended only when isClientValid is false;
                    // otherwise the text is left unchanged.
                    boolean b = platform.isClientValid();
                    if (!b) {
                        paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
                    }
                }
                if (WechatMoments.NAME.equals(platform.getName())) {

                    // For WechatMoments the title is replaced by the text, which was already cut
                    // to length.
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

        // Reports each outcome as a long Toast on the caller's context; callers get no other
        // signal from this method.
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
