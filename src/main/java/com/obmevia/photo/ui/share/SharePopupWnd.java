/*
 * Shows a full-width popup with four social share buttons and one in-app button. A tap on a share
 * button maps it to a ShareSDK platform name, runs shareTask, which builds a OnekeyShare request
 * from the inf array and sends it to that one platform, then closes the popup. The in-app button,
 * for a logged-in user, opens FollowActivity with the item id instead of sharing. Callers should
 * set inf, with at least four entries, before a share button is tapped, and set any result
 * listener before that too. The isPersion flag hides the in-app button and replaces the shared
 * title with fixed text.
 */
package com.obmevia.photo.ui.share;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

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
import com.obmevia.photo.ui.mine.space.FollowActivity;
import com.obmevia.photo.widget.popupwindow.BasePopupWindow;

public class SharePopupWnd extends BasePopupWindow implements View.OnClickListener {
    private Context context;
    /**
     * Item id sent to FollowActivity as the "iid" extra; it stays 0 when the one-argument
     * constructor is used.
     */
    private int iid;
    private boolean isPersion;
    /**
     * Share content by index: 0 title, 1 text, 2 image URL, 3 link, which is used both as the
     * title link and as the shared URL.
     */
    private String[] inf;

    public void setInf(String[] inf) {
        this.inf = inf;
    }

    /**
     * Leaves isPersion false, so all five buttons show and the in-app button sends iid 0.
     */
    public SharePopupWnd(Context context) {
        super(context);

        this.context = context;
        setWndWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        View contentView = LayoutInflater.from(context).inflate(R.layout.share_pop_wnd, null, false);
        setContentView(contentView);
        LinearLayout momentsBtn = (LinearLayout) contentView.findViewById(R.id.share_moments);
        LinearLayout wechatBtn = (LinearLayout) contentView.findViewById(R.id.share_wechat);
        LinearLayout sinaBtn = (LinearLayout) contentView.findViewById(R.id.share_sina);
        LinearLayout qzoneBtn = (LinearLayout) contentView.findViewById(R.id.share_qzone);
        LinearLayout ownBtn = (LinearLayout) contentView.findViewById(R.id.share_own);
        momentsBtn.setOnClickListener(this);
        wechatBtn.setOnClickListener(this);
        sinaBtn.setOnClickListener(this);
        qzoneBtn.setOnClickListener(this);
        ownBtn.setOnClickListener(this);
    }

    public SharePopupWnd(Context context, int iid, boolean isPersion) {
        super(context);

        this.context = context;
        this.iid = iid;
        this.isPersion = isPersion;
        setWndWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        View contentView = LayoutInflater.from(context).inflate(R.layout.share_pop_wnd, null, false);
        setContentView(contentView);
        LinearLayout momentsBtn = (LinearLayout) contentView.findViewById(R.id.share_moments);
        LinearLayout wechatBtn = (LinearLayout) contentView.findViewById(R.id.share_wechat);
        LinearLayout sinaBtn = (LinearLayout) contentView.findViewById(R.id.share_sina);
        LinearLayout qzoneBtn = (LinearLayout) contentView.findViewById(R.id.share_qzone);
        LinearLayout ownBtn = (LinearLayout) contentView.findViewById(R.id.share_own);
        momentsBtn.setOnClickListener(this);
        wechatBtn.setOnClickListener(this);
        sinaBtn.setOnClickListener(this);
        qzoneBtn.setOnClickListener(this);
        ownBtn.setOnClickListener(this);
        if (isPersion) {//额外的，用于个人信息的悬赏
            ownBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        String platform = "";
        switch (v.getId()) {
            case R.id.share_moments:
                platform = WechatMoments.NAME;
                break;
            case R.id.share_wechat:
                platform = Wechat.NAME;
                break;
            case R.id.share_sina:
                platform = SinaWeibo.NAME;
                break;
            case R.id.share_qzone:
                platform = QZone.NAME;
                break;
            case R.id.share_own:
                // Without a login the tap does nothing and the popup stays open; the return skips
                // the share path either way.
                if (QZApplication.getInstance().isLogin(context)) {
                    //拥有者悬赏、关注
                    Intent intent = new Intent(context, FollowActivity.class);
                    intent.putExtra("uid", QZApplication.getInstance().loginUser.userinfor.uid);
                    intent.putExtra("type", 3);
                    intent.putExtra("from", 1);
                    intent.putExtra("iid", iid);
                    context.startActivity(intent);
                    dismiss();
                }
                return;
        }

        // Each share button either sets a platform name above or returns, so a named platform
        // reaches shareTask.
        shareTask(platform);
        dismiss();
    }

    public void shareTask(final String platform) {
        // Initialises the SDK on every share so each call is self-contained.
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        // The title and text below are cut to their first 139 characters only when longer than
        // 140, e.g. a 200-character text keeps 139 characters while a 140-character one passes
        // unchanged.
        oks.setAddress("");
        // title标题，在印象笔记、邮箱、信息、微信（包括好友和朋友圈）、人人网和QQ空间使用
        if (isPersion)
            oks.setTitle("这是一个私人悬赏");
        else oks.setTitle((inf[0].length() > 140) ? inf[0].substring(0, 139) : inf[0]);
        // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
        oks.setTitleUrl(inf[3]);
        // text是分享文本，所有平台都需要这个字段
        oks.setText((inf[1].length() > 140) ? inf[1].substring(0, 139) : inf[1]);

        // imageUrl是图片的网络路径，新浪微博、人人网、QQ空间、
        // 微信的两个平台、Linked-In支持此参数
        oks.setImageUrl(inf[2]);

        // The same inf[3] link also feeds the custom callback, which appends it to the text for
        // some platforms.
        oks.setUrl(inf[3]);

        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite(context.getString(R.string.app_name));

        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl("http://www.photo-share.example/wap/index.html");

        //=== 微信收藏 Start ====
        oks.setVenueName("示例悬赏APP");
        // The venue name, description and coordinates are fixed values, the same for every share.
        oks.setVenueDescription("This is a beautiful place!");
        // 设置地理位置纬度
        oks.setLatitude(39.12262f);
        // 设置地理位置经度
        oks.setLongitude(140.37234f);
        //=== 微信收藏 Done ====

        // 是否直接分享（true则直接分享）
        oks.setSilent(true);
        // With a platform set and silent mode on, the share goes straight to that platform instead
        // of showing a picker.
        if (platform != null) {
            oks.setPlatform(platform);
        }
        oks.disableSSOWhenAuthorize();
        // 自定义分享行为
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                //微信、QQ坚持自己原有设置
                if (SinaWeibo.NAME.equals(platform.getName())) {//新浪微博客户端不可用时把链接拼到正文
                    if (!platform.isClientValid()) {
                        paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
                    }

                } else if (WechatMoments.NAME.equals(platform.getName())) {
                    // The Moments title is replaced by the share text, so the text shows where the
                    // title would.
                    paramsToShare.setTitle(paramsToShare.getText());

                } else if (Wechat.NAME.equals(platform.getName()) || QZone.NAME.equals(platform.getName())) {

                } else if (platform.getName().equals("ShortMessage")) {//短信
                    // Appends the URL to the text the same way as for Sina Weibo, with no
                    // separator.
                    paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());

                } else if (platform.getName().equals("TencentWeibo")) {//腾讯微博把链接拼到正文
                    paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());

                }
            }
        });

        // A listener set after shareTask has started does not affect that share.
        if (platformActionListener != null) {
            oks.setCallback(platformActionListener);
        }
        // 启动分享GUI
        oks.show(context);
    }

    /**
     * Optional receiver of share results, passed to each OnekeyShare request that shareTask
     * builds.
     */
    private PlatformActionListener platformActionListener;

    public void setPlatformActionListener(PlatformActionListener platformActionListener) {
        this.platformActionListener = platformActionListener;
    }

}
