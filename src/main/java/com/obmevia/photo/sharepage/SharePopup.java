/*
 * Shows the share platform grid as a full-screen popup and runs a one-key share through ShareSDK's
 * OnekeyShare. The caller sets the content array, an optional site URL and a result listener, then
 * calls initViews before showing the popup. Tapping a tile shares to that platform and dismisses
 * the popup, while cancel or the backdrop only dismisses it. share is public and can also run
 * without the popup, silently or with a custom content appender.
 */
package com.obmevia.photo.sharepage;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.yixin.friends.Yixin;

import com.obmevia.photo.R;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.DeepLinkIntent;

public class SharePopup extends PopupWindow {
    private Context context;
    private PlatformActionListener callback;
    /**
     * Optional link prefix; when it is empty, links fall back to a fixed task page whose tid query
     * takes the id.
     */
    private String siteUrl;
    /**
     * Expected order: [0] title, [1] text, [2] image address without a scheme, [3] id appended to
     * the links; share reads all four.
     */
    private String[] shareContent;

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public void setShareContent(String[] shareContent) {
        this.shareContent = shareContent;
    }

    public SharePopup(Context context) {
        this.context = context;
    }

    public void setPlatformActionListener(PlatformActionListener callback) {
        this.callback = callback;
    }

    /**
     * Builds and installs the content view; it must run before the popup is shown, and calling it
     * again replaces the view and its listeners.
     */
    public void initViews() {
        View contentView = LayoutInflater.from(context)
                .inflate(R.layout.share_layout, null);
        GridView gridview = contentView.findViewById(R.id.share_gridview);
        gridview.setAdapter(new ShareAdapter(context));
        ((TextView) contentView.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // 设置PopupWindow的View
        this.setContentView(contentView);
        // 设置PopupWindow的宽和高
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置PopupWindow可获得焦点
        this.setFocusable(true);
        // 设置PopupWindow的动画
        this.setAnimationStyle(R.style.AnimBottom);
        // 设置PopupWindow的背景
        this.setBackgroundDrawable(new ColorDrawable(0x55000000));
        // 设置子项点击监听器
        gridview.setOnItemClickListener(new ItemClickListener(this));

        LinearLayout alhpa = (LinearLayout) contentView.findViewById(R.id.alpha_panel);
        alhpa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    /**
     * PopupWindow的子项GridView的点击监听器
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {
        private PopupWindow popupWindow;

        public ItemClickListener(PopupWindow popupWin) {
            this.popupWindow = popupWin;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Item taps always share non-silently with the default content customizer, because the
            // appender passed is null.
            share(false, getPlatformName(position), null);
            popupWindow.dismiss();
        }

    }


    public void share(boolean silent, String platformName, DeepLinkIntent.ShareContentAppender listener) {
        // The SDK is initialised on each call, so share also works when the popup was never shown.
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        oks.setAddress("");
        // 标题，过长时截断
        String title = shareContent[0].length() > 140 ? shareContent[0].substring(0, 139) : shareContent[0];
        // Text longer than 140 characters is cut to its first 139, so a 150-character title
        // becomes 139 while one of exactly 140 is kept whole; the share text below uses the same
        // rule.
        oks.setTitle(title);
        // 标题链接
        if (!StringUtils.isEmpty(siteUrl)) {
            // The title link and the page link are built the same way, as siteUrl followed by the
            // id in shareContent[3].
            oks.setTitleUrl(siteUrl + shareContent[3]);
        } else {
            oks.setTitleUrl("http://www.bounty-app.example/web/mintask.php?tid=" + shareContent[3]);
        }
        // 分享文本，过长时截断
        String text = shareContent[1].length() > 140 ? shareContent[1].substring(0, 139) : shareContent[1];
        oks.setText(text);
        // 设置分享图片网络链接
        oks.setImageUrl("http://" + shareContent[2]);
        // 分享链接
        if (!StringUtils.isEmpty(siteUrl)) {
            oks.setUrl(siteUrl + shareContent[3]);
        } else {
            oks.setUrl("http://www.bounty-app.example/web/mintask.php?tid=" + shareContent[3]);
        }
        // 网站名称
        oks.setSite(context.getString(R.string.app_name));
        // 网站地址
        oks.setSiteUrl("http://www.bounty-app.example/wap/index.html");


        // 场所名称
        oks.setVenueName("样例APP");
        // 场所描述
        oks.setVenueDescription("This is a beautiful place!");
        //纬度
        oks.setLatitude(39.12262f);
        //经度
        oks.setLongitude(140.37234f);
        // 设置静默分享
        oks.setSilent(silent);

        // A null name leaves no platform preset on OnekeyShare; getPlatformName never returns
        // null, so popup taps always preset one, even an empty name.
        if (platformName != null) {
            oks.setPlatform(platformName);
        }

        // 授权时禁用SSO
        oks.disableSSOWhenAuthorize();

        // 定制内容分享信息
        if (listener == null) {
            // The default customizer adjusts content per platform: SinaWeibo gets the URL appended
            // to its text only when its client is not valid, the WechatMoments title becomes the
            // text, and ShortMessage and TencentWeibo always get the URL appended. A caller's
            // appender replaces all of these rules.
            oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

                @Override
                public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                    // 定制微博分享内容
                    if (SinaWeibo.NAME.equals(platform.getName())) {
                        if (!platform.isClientValid()) {
                            paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
                        }
                    }

                    if (WechatMoments.NAME.equals(platform.getName())) {
                        paramsToShare.setTitle(paramsToShare.getText());
                    }
                    // 短信文本后附加链接
                    if (platform.getName().equals("ShortMessage")) {
                        paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
                    }

                    // 腾讯微博文本后附加链接
                    if (platform.getName().equals("TencentWeibo")) {
                        paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
                    }
                }
            });
        } else {
            oks.setShareContentCustomizeCallback(listener);
        }

        // 分享结果回调
        oks.setCallback(callback);

        // The result listener is attached just before showing, so setPlatformActionListener must
        // be called before share for it to receive results.
        oks.show(context);
    }


    /**
     * 根据索引获取分享平台名称
     */
    private String getPlatformName(int position) {
        // Uses the same position mapping as ShareActivity and the ShareAdapter order; an unknown
        // position yields an empty name rather than null.
        String value = "";
        switch (position) {
            case 0:
                value = Wechat.NAME;
                break;
            case 1:
                value = WechatMoments.NAME;
                break;
            case 2:
                value = SinaWeibo.NAME;
                break;
            case 3:
                value = "QQ";
                break;
            case 4:
                value = QZone.NAME;
                break;
            case 5:
                value = Email.NAME;
                break;
            case 6:
                value = Yixin.NAME;
                break;
            case 7:
                value = ShortMessage.NAME;
                break;
        }

        return value;
    }

}
