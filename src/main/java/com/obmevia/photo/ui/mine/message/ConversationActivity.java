/*
 * Shows a one-to-one chat with the user named by the launch Uri's "targetId" query parameter, and
 * lets the user block or unblock that user or open a complaint screen. If the application's
 * isRongIMConnected flag is false, no layout is set; after a one-second background pause the
 * activity opens WelcomeActivity and finishes. Otherwise it installs a RongIM click listener,
 * builds the menu popup, binds the views, sets the title and loads the local block list. Blocking
 * follows a fixed chain: menu item, then a ConversationPopupWindow confirmation, then handler
 * message 1 or 2, then the RongIM call. On success that call updates blackList and rewrites the
 * "rong_blacklist" file.
 */
package com.obmevia.photo.ui.mine.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obmevia.photo.QZApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.dao.UserInfosDao;
import com.obmevia.photo.model.UserInfos;
import com.obmevia.photo.ui.base.BaseActivity;
import com.obmevia.photo.ui.joind.PhotoPreviewActivity;
import com.obmevia.photo.ui.main.WelcomeActivity;
import com.obmevia.photo.ui.mine.aboutus.CommplantActivity;
import com.obmevia.photo.ui.web.WeakHandler;
import com.obmevia.photo.utils.FileUtils;
import com.obmevia.photo.utils.ScreenUtil;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.utils.TipsUtil;
import com.obmevia.photo.widget.WrapIntent;
import com.obmevia.photo.widget.popupwindow.BasePopupWindow;
import com.obmevia.photo.widget.topbar.SimpleTBListener;
import com.obmevia.photo.widget.topbar.TopBar;
import com.jph.takephoto.model.TImage;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ConversationActivity extends BaseActivity {

    private Context  mContext;
    /**
     * Small anchored menu (block / complain); popupWindow below is the separate full-screen
     * confirmation.
     */
    private BasePopupWindow mPopupWindow;

    private LinearLayout rootView;
    private TopBar topBar;

    /**
     * Target user id read from the launch Uri; the title lookup and all block and unblock calls
     * use it.
     */
    private String touid;
    private QZApplication app;
    private ConversationPopupWindow popupWindow;
    /**
     * Receives the choice from ConversationPopupWindow: what 1 blocks and what 2 unblocks touid.
     * These codes must match the ones that class sends.
     */
    private WeakHandler mHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                //添加黑名单
                case 1:
                    addToBlackList();
                    break;
                case 2:
                    //移除黑名单
                    removeFromBlackList();
                    break;
            }
            return false;
        }
    });

    /**
     * Locally cached ids of blocked users. It is filled from the file in onCreate and rewritten
     * after each successful RongIM change. The menu uses it to decide between the block and the
     * unblock confirmation.
     */
    private List<String> blackList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = QZApplication.getInstance();
        mContext =ConversationActivity.this;
        popupWindow = new ConversationPopupWindow(this,mHandler);
        // Without a chat connection, the conversation UI is never built and the screen redirects
        // instead.
        if (!app.isRongIMConnected) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A one-second pause happens before the redirect; an interruption only
                        // logs and the redirect still happens.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Intent intent=new Intent(ConversationActivity.this,WelcomeActivity.class);
                    // CLEAR_TOP removes activities above an existing WelcomeActivity when it is
                    // brought forward.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }).start();

        }else {
            setContentView(R.layout.conversation);
            // The launching intent must carry a data Uri; touid is needed by setTitle and the
            // block calls that follow.
            touid = getIntent().getData().getQueryParameter("targetId");
            setRongIM();
            initPopupWnd();
            initViews();
            setTitle();
            //设置黑名单
            String blacklist = FileUtils.readFile(this, "rong_blacklist");
            if (blacklist!=null) {
                String[] blacklists = blacklist.split(",");
                if (blacklists!=null) {
                    for (String s : blacklists) {
                        blackList.add(s);
                    }
                }
            }

        }

    }

    /**
     * Registers click handling for the conversation view. Each callback's boolean is handed back
     * to RongIM; only the rich-content branch returns true, and only after opening its link.
     */
    private void setRongIM() {
        //设置会话点击事件
        RongIM.setConversationBehaviorListener(new RongIM.ConversationBehaviorListener() {
            @Override
            public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userinfo) {
                WrapIntent intent = new WrapIntent(ConversationActivity.this, "space://" + userinfo.getUserId());
                if (intent.valid) {
                    intent.putExtra("fromConv", true);
                    startActivity(intent);
                }
                return false;
            }

            @Override
            public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {

                return false;
            }

            @Override
            public boolean onMessageClick(Context context, View view, io.rong.imlib.model.Message message) {
                // Dispatches on content type. Location messages are only logged. Rich-content and
                // text messages open their extra as a link when it is non-empty and valid. Image
                // messages open a preview.
                if (message.getContent() instanceof LocationMessage) {
                    LocationMessage mRichContentMessage = (LocationMessage) message.getContent();
                    Log.i("Begavior", "extra:" + mRichContentMessage.getExtra());
                } else if (message.getContent() instanceof RichContentMessage) {
                    RichContentMessage mRichContentMessage = (RichContentMessage) message.getContent();
                    String extra = mRichContentMessage.getExtra();
                    Log.i("Begavior", "extra:" + mRichContentMessage.getExtra());
                    if (!TextUtils.isEmpty(extra)) {
                        WrapIntent i = new WrapIntent(mContext, extra);
                        if (i.valid) {
                            startActivity(i);
                            return true;
                        }
                    }
                } else if (message.getContent() instanceof ImageMessage) {
                    ImageMessage mRichContentMessage = (ImageMessage) message.getContent();
                    Log.i("Begavior", "extra:" + mRichContentMessage.getExtra());
                    Log.i("Begavior", "ThumUri:" + mRichContentMessage.getThumUri());
                    Log.i("Begavior", "LocalUri:" + mRichContentMessage.getLocalUri());
                    Log.i("Begavior", "RemoteUri:" + mRichContentMessage.getRemoteUri());
                    Intent previewIntent = new Intent(mContext, PhotoPreviewActivity.class);
                    Bundle b = new Bundle();
                    List<TImage> list = new ArrayList<TImage>();
                    // The preview gets a one-item list built from the remote Uri; CURRENT_ITEM 0
                    // points at that single item, and PREVIEW_MODE is set to 1.
                    TImage tImage = TImage.of(mRichContentMessage.getRemoteUri().toString(), TImage.FromType.OTHER);
                    list.add(tImage);
                    b.putSerializable("IMAGE_INFO", (Serializable) list); // 序列化
                    b.putInt("CURRENT_ITEM", 0); // 当前点击的图片的位置
                    b.putInt("PREVIEW_MODE", 1);
                    previewIntent.putExtras(b);
                    startActivity(previewIntent);
                } else if (message.getContent() instanceof TextMessage) {
                    TextMessage mTextMessage = (TextMessage) message.getContent();
                    Log.i("Begavior", "TextMessage:-------------Extra:" + mTextMessage.getExtra() + "-----Content:" + mTextMessage.getContent());
                    if (!StringUtils.isEmpty(mTextMessage.getExtra())) {
                        WrapIntent i = new WrapIntent(mContext, mTextMessage.getExtra());
                        if (i.valid) {
                            startActivity(i);
                            return false;
                        }
                    }
                }
                return false;
            }

            @Override
            public boolean onMessageLinkClick(Context context, String s) {
                return false;
            }

            @Override
            public boolean onMessageLongClick(Context context, View view, io.rong.imlib.model.Message message) {
                return false;
            }
        });
    }

    /**
     * Builds the 120dp-wide menu. Its block item picks the confirmation variant by whether touid
     * is already in blackList. The dialog is then centered over rootView, which initViews assigns
     * before any click can happen.
     */
    private void initPopupWnd() {
        View headPopView = LayoutInflater.from(this).inflate(R.layout.dialog_conversation_add_to_blacklist, null, false);
        mPopupWindow=new BasePopupWindow(this);
        mPopupWindow.setWndWidth(ScreenUtil.dip2px(this,120));
        mPopupWindow.showAnimMode=0;
        mPopupWindow.setContentView(headPopView);
        headPopView.findViewById(R.id.conversation_add_blacklist)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPopupWindow.dismiss();
                        // Not yet blocked shows the block prompt; otherwise the unblock prompt is
                        // shown.
                        if (!blackList.contains(touid)) {
                            //添加黑名单
                            popupWindow.addBlackListWindow();
                        }else {
                            //移除黑名单
                            popupWindow.removeBlackListWindow();
                        }
                        popupWindow.showAtLocation(rootView,
                                Gravity.CENTER,0,0);
                    }
                });
        // Complaint item: close the menu first, then open the complaint screen.
        headPopView.findViewById(R.id.conversation_complaint)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPopupWindow.dismiss();
                        startActivity(new Intent(mContext,CommplantActivity.class));
                    }
                });

    }

    /**
     * Binds the top bar, root layout and the menu trigger, and wires the back button to finish.
     */
    private void initViews() {

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        final FrameLayout fm = (FrameLayout) findViewById(R.id.add_to_blacklist);
        topBar = (TopBar) findViewById(R.id.top_bar);
        rootView = (LinearLayout) findViewById(R.id.mrootView);
        // Read once while the views are bound; the click handler below uses this captured value,
        // not a fresh measurement.
        final int  measuredHeight = topBar.getMeasuredHeight();
        fm.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Places the menu by absolute offsets. For example, on a 1080px-wide screen at
                // density 3, x = 1080 - 405 = 675px and y = measuredHeight + 180px.
                mPopupWindow.showAtLocation(fm,
                        Gravity.NO_GRAVITY,width - ScreenUtil.dip2px(mContext,135),measuredHeight+ScreenUtil.dip2px(mContext,60));
            }
        });


        topBar.setTbListener(new SimpleTBListener(){
            @Override
            public void onRetBtnClick() {
                finish();
            }
        });



    }

    /**
     * Blocks on the RongIM side first; the local list and the file change only in onSuccess. The
     * contains check keeps ids unique. An error only toasts, and local state stays as it was.
     */
    private void addToBlackList() {
        RongIM.getInstance().addToBlacklist(touid, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                TipsUtil.showToast(mContext,"添加成功！");
                if (!blackList.contains(touid)) {
                    blackList.add(touid);
                }
                //写入到黑名单列表
                saveBlackListToFile();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                TipsUtil.showToast(mContext,errorCode.getMessage());
            }
        });
    }

    /**
     * Mirror of addToBlackList: the local list and the file are updated only after RongIM confirms
     * the removal.
     */
    private void removeFromBlackList() {
        RongIM.getInstance().removeFromBlacklist(touid, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                TipsUtil.showToast(mContext,"移除成功！");
                if (blackList.contains(touid)) {
                    blackList.remove(touid);
                }
                //写入到黑名单列表
                saveBlackListToFile();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                TipsUtil.showToast(mContext,errorCode.getMessage());
            }
        });
    }

    /**
     * Joins the non-blank ids with commas and drops the trailing comma. For example ["u1","","u2"]
     * becomes "u1,u2", and an empty list passes "" to saveFile.
     */
    private void saveBlackListToFile() {
        StringBuilder sb = new StringBuilder();
        for (String s : blackList) {
            if (!TextUtils.isEmpty(s)) {
                sb.append(s).append(",");
            }
        }
        if (sb.length()>0) {
            sb.deleteCharAt(sb.length()-1);
        }

        FileUtils.saveFile(this, sb.toString(), "rong_blacklist");
    }



    /**
     * Looks up locally stored user info for touid and uses the first row's username as the title;
     * with no rows the title is left unchanged.
     */
    private void setTitle() {
        UserInfosDao usdao     = new UserInfosDao(mContext);
        List<UserInfos> userInfosList = usdao.queryByUserId(touid);
        if (userInfosList.size()!=0){
            topBar.setTitleCenter(userInfosList.get(0).getUsername());
        }

    }
}
