/*
 * Shows a swipeable gallery of the photos stored locally for one task, starting on the photo whose
 * id came in the intent. The bottom bar is rebound on each selection with that photo's owner
 * avatar and nick, and its like, message and avatar-tap actions. Each gallery page binds the
 * image, the location and a report button. Like and report send signed GET requests with the app
 * cookie. Chat sends an unsigned GET and, if the server answers ok, opens a private conversation,
 * connecting the messaging client first when the app is not ready. The list plist is shared by the
 * adapter, the selection listener and sharing, so it must be loaded before setupGallery runs.
 */
package com.obmevia.photo.pic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.NewPic;
import com.obmevia.photo.model.UserInfosDb;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.RongIMUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.AccountDialogs;
import com.obmevia.photo.widget.CircleImageView;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.UGallery;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Everything reads plist by gallery position, so positions and plist indexes must stay in step.
 */
public class TaskPictureShowActivity extends BaseActivity{
    private UGallery gallery;
    /**
     * Intent extras default to 0; a taskid of 0 skips the database load and leaves plist empty, so
     * the gallery shows nothing.
     */
    private int taskid;
    /**
     * Used once, to find the starting index; it is not updated as the user swipes.
     */
    private int photoid;
    /**
     * Wraps the actions that need a signed-in user: it shows a login dialog and runs the given
     * callback on success.
     */
    public AccountDialogs loginGuard = null;
    /**
     * Index of the first item to show; it stays 0 when no photo id matches.
     */
    private int num = 0;
    /**
     * Starts empty and is replaced wholesale in onCreate; the adapter captures no copy, so
     * getCount always reflects this field.
     */
    private List<NewPic> plist=new ArrayList<NewPic>();
    /**
     * Set only by vote; the vote callbacks dismiss it on both success and failure.
     */
    private AlertDialog progressDialog = null;
    private PhotoApplication app;
    private UserInfosDb userInfosDb;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_pic_show);
        app = (PhotoApplication) this.getApplication();
        loginGuard = new AccountDialogs(this, app);
        taskid=getIntent().getIntExtra("taskid",0);
        photoid=getIntent().getIntExtra("photoid",0);
        userInfosDb=new UserInfosDb(this,app);
        initView();
        if (taskid !=0) {
            // The where clause is built by concatenating the int, so it matches NewPic rows whose
            // taskid column equals the extra.
            plist = FinalDb.create(this).findAllByWhere(NewPic.class, "taskid=" + taskid);
        }
        // Must come after the load, because the adapter count and the starting-index search both
        // read plist.
        setupGallery();
    }

    /**
     * 初始化UI
     */
    private void initView() {
        gallery=(UGallery)findViewById(R.id.gallery1);
        RelativeLayout topBar=(RelativeLayout)findViewById(R.id.task_pic_show_top_bar);
        RelativeLayout.LayoutParams topBarParams=(RelativeLayout.LayoutParams)topBar.getLayoutParams();
        // Sizes are scaled from a 1920-pixel reference height with integer division; for example,
        // a 1280-pixel-high screen gives 1280*124/1920 = 82, with the fraction dropped.
        topBarParams.height= DisplayUtil.getDisplayheightPixels(this)* 124/1920;
        topBar.setLayoutParams(topBarParams);
        LinearLayout backBtn=(LinearLayout) findViewById(R.id.task_pic_show_top_bar_return);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskPictureShowActivity.this.finish();
            }
        });
        ImageView shareBtn=(ImageView)findViewById(R.id.task_pic_show_top_bar_share);
        RelativeLayout.LayoutParams shareBtnParams=(RelativeLayout.LayoutParams)shareBtn.getLayoutParams();
        shareBtnParams.height=DisplayUtil.getDisplayheightPixels(this)*45/1920;
        // Widths and margins scale from a 1080-pixel reference width and heights from 1920; on a
        // 720x1280 screen the icon becomes 30x30 and its margins 21 and 32.
        shareBtnParams.width=DisplayUtil.getDisplayWidthPixels(this)*45/1080;
        shareBtnParams.leftMargin=DisplayUtil.getDisplayWidthPixels(this)*32/1080;
        shareBtnParams.rightMargin=DisplayUtil.getDisplayWidthPixels(this)*48/1080;
        shareBtn.setLayoutParams(shareBtnParams);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePicture();
            }
        });
        //底部
        RelativeLayout bottomBar=(RelativeLayout)findViewById(R.id.task_pic_show_bottom_bar);
        RelativeLayout.LayoutParams bottomBarParams=(RelativeLayout.LayoutParams)bottomBar.getLayoutParams();
        bottomBarParams.height=DisplayUtil.getDisplayheightPixels(this)*120/1920;
        bottomBar.setLayoutParams(bottomBarParams);
        CircleImageView headerImg=(CircleImageView)findViewById(R.id.task_pic_show_bottom_bar_header);
        RelativeLayout.LayoutParams headerImgParams=(RelativeLayout.LayoutParams)headerImg.getLayoutParams();
        headerImgParams.height=DisplayUtil.getDisplayheightPixels(this)*104/1920;
        // Both sides are derived from the screen height, so the avatar stays square whatever the
        // aspect ratio.
        headerImgParams.width=DisplayUtil.getDisplayheightPixels(this)*104/1920;
        headerImg.setLayoutParams(headerImgParams);
    }


    /**
     * Attaches the adapter, installs the per-selection binding of the bottom bar, then moves the
     * gallery to the photo requested by photoid.
     */
    public void setupGallery() {
        PicAdapter picAdapter=new PicAdapter(this);
        gallery.setAdapter(picAdapter);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, View view, final int position, long id) {
                // The bottom-bar views are looked up again and their click listeners replaced on
                // every selection, so each button always acts on the photo currently selected.
                CircleImageView headerImg=(CircleImageView)findViewById(R.id.task_pic_show_bottom_bar_header);
                // An empty header string shows the default avatar drawable instead of loading an
                // image.
                if (!plist.get(position).getHeader().equals("")) {
                    BitmapDisplayConfig action=new BitmapDisplayConfig();
                    action.setAnimationType(0);
                    AnimationSet set = new AnimationSet(true);
                    AlphaAnimation animation = new AlphaAnimation(0.5f, 1.0f);
                    animation.setDuration(300);
                    set.addAnimation(animation);
                    action.setAnimation(set);
                    // Loads the header value exactly as stored; the base-prefixed form built below
                    // is used only for chat.
                    ImageLoader.getInstance().displayImage(plist.get(position).getHeader(), headerImg);
                }else{
                    headerImg.setImageResource(R.drawable.task_pic_infor_header_default);
                }
                TextView headerName=(TextView)findViewById(R.id.task_pic_show_bottom_bar_name);
                headerName.setText(plist.get(position).getNick());
                // Copied into finals so the click handlers keep the values of the photo that was
                // selected when they were attached.
                final int photoId=plist.get(position).getPhotoid();
                final int ownerId = plist.get(position).getOwner();
                final String nick = plist.get(position).getNick();
                String headerUrl = plist.get(position).getHeader();
                if(!headerUrl.contains("http://")) {
                    headerUrl = "http://www.photo-site.example/" + headerUrl;
                }
                final String avatar = headerUrl;
                ImageView likeBtn=(ImageView)findViewById(R.id.task_pic_show_bottom_bar_likeicon);
                likeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A user index of 0 is routed through the login dialog, and the vote runs
                        // only from its success callback; any other index votes at once.
                        if(app.getUserIndex()==0){
                            loginGuard.showLoginDialog(v, new AccountDialogs.LoginCallback() {
                                @Override
                                public void onSuccess() {
                                    vote(photoId);
                                }
                            });
                            return;
                        }else{
                            vote(photoId);
                        }
                    }
                });
                ImageView msgBtn=(ImageView)findViewById(R.id.task_pic_show_bottom_bar_lettericon);
                msgBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same gate as the like button: chat starts immediately or only after a
                        // successful login.
                        if(app.getUserIndex()==0){
                            loginGuard.showLoginDialog(v, new AccountDialogs.LoginCallback() {
                                @Override
                                public void onSuccess() {
                                    startChat(photoId, ownerId, nick, avatar);
                                }
                            });
                            return;
                        }else{
                            startChat(photoId,ownerId, nick, avatar);
                        }
                    }
                });
                headerImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds a deep link from the owner id and starts it only when
                        // DeepLinkIntent reports it as handled; otherwise the tap does nothing.
                        String url = "qzspace://" + ownerId;
                        DeepLinkIntent intent = new DeepLinkIntent(TaskPictureShowActivity.this, url);
                        if (intent.handled) {
                            startActivity(intent);
                        }
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //设置当前选中的位置
        for(int i=0;i<plist.size();i++){
            if(photoid==plist.get(i).getPhotoid()){
                num=i;
                break;
            }
        }
        gallery.setSelection(num);
    }

    /**
     * Sends a vote for one photo and reports the server's answer in a dialog.
     */
    private void vote(int pid) {
        progressDialog = DialogUtils.showUploadDialog(this, "正在处理...");
        // Only the PHOTO_ID token is substituted here; the remaining tokens are passed on to
        // app.buildSignedUrl as they are.
        String voteUrl = "https://api.photo-site.example/qzxs/fr.php?u=USER_ID&p=PHOTO_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        // replaceAll takes a regex, but the token has no special characters, so it acts as a
        // literal replacement.
        voteUrl = voteUrl.replaceAll("PHOTO_ID", pid+"");
        String signedUrl = app.buildSignedUrl(voteUrl);

        FinalHttp http = FinalHttpUtils.getFinalHttp(this);
        http.addHeader("Cookie", app.getCookieJson());
        http.get(signedUrl, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                Log.v("TaskPictureShowActivity", (String) result);
                // The progress dialog is dismissed before the body is examined, so it closes even
                // on the early returns below.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // These defaults hold when the response lacks the keys.
                String stat = "error";
                String message = "投票失败。";
                // A purely numeric body ends handling with no message shown.
                if (StringUtils.isNumeric((String) result)) {
                    return;
                }
                JSONObject listResult = null;
                try {
                    JSONTokener jsonParser = new JSONTokener((String) result);
                    listResult = (JSONObject) jsonParser.nextValue();
                    if (listResult.has("stat")) {
                        stat = listResult.getString("stat");
                    }
                    if (listResult.has("message")) {
                        message = listResult.getString("message");
                    }
                    if (listResult.has("count")) {
                        // The count value is read but not kept.
                        listResult.getString("count");
                    }
                    // Only a stat of "ok" shows a dialog; any other stat, or a JSONException, ends
                    // silently.
                    if (stat.equals("ok")) {
                        DialogUtils.showMessageDialog(TaskPictureShowActivity.this, message);
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // On transport failure the library's message is shown as a short toast.
                Toast.makeText(TaskPictureShowActivity.this, strMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Asks the server to allow messaging the photo owner and, on "ok", opens a private
     * conversation keyed by the owner id as a string.
     */
    private void startChat(int pid, int userId, String nickname, String avatar) {
        String url = "https://api.photo-site.example/qzxs/imto.php?touid=TOUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        url = url.replaceAll("TOUSER_ID", userId+"");
        FinalHttp http = FinalHttpUtils.getFinalHttp(this);
        http.addHeader("Cookie", app.getCookieJson());
        http.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                // A numeric body is treated like the vote case and ends handling quietly.
                if (StringUtils.isNumeric((String) result)) {
                    return;
                }

                JSONObject listResult = null;
                try {
                    JSONTokener jsonParser = new JSONTokener((String) result);
                    listResult = (JSONObject) jsonParser.nextValue();
                    String stat = "error";
                    if (listResult.has("stat")) {
                        stat = listResult.getString("stat");
                    }
                    if (stat.equals("ok")) {
                        // save to db
                        userInfosDb.saveUserInfo("" + userId, nickname, avatar);
                        // app.ready is shared, app-wide connection state: when it is true the chat
                        // opens directly; otherwise a reconnect is attempted with the token saved
                        // in the "userInfo" preferences.
                        if (app.ready) {
                            RongIM.getInstance().startConversation(TaskPictureShowActivity.this, Conversation.ConversationType.PRIVATE, "" + userId, nickname);
                        } else {
                            SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                            final String connToken = sp.getString("rongIM_token", "");
                            // With no stored token, nothing further happens and no chat opens.
                            if (!connToken.equals("")) {
                                RongIM.connect(connToken, new RongIMClient.ConnectCallback() {
                                    @Override
                                    public void onTokenIncorrect() {
                                        // A rejected token clears the ready flag and hands the
                                        // token to RongIMUtils.regetToken; no conversation is
                                        // opened on this path.
                                        app.ready = false;
                                        RongIMUtils.regetToken(app, TaskPictureShowActivity.this, connToken);
                                    }

                                    @Override
                                    public void onSuccess(String userid) {
                                        // Marks the client ready, so later chats skip the
                                        // reconnect, then opens the conversation that was
                                        // requested.
                                        app.ready = true;
                                        RongIM.getInstance().startConversation(TaskPictureShowActivity.this, Conversation.ConversationType.PRIVATE, "" + userId, nickname);
                                    }

                                    @Override
                                    public void onError(RongIMClient.ErrorCode errorCode) {
                                        // Any connection error only clears the flag; the user gets
                                        // no message.
                                        app.ready = false;
                                    }
                                });
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(TaskPictureShowActivity.this, strMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Adapter over plist: the count tracks the list, and getItem returns the position rather than
     * the NewPic.
     */
    public class PicAdapter extends BaseAdapter {
        private Context mContext;

        public PicAdapter(Context mContext) {
            this.mContext = mContext;
        }

        public int getCount() {
            return plist.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A holder is created once per newly inflated page and stored as its tag; recycled
            // pages reuse it.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.task_pic_show_item, null);
                holder = createHolder(convertView, 0);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Rebinding on every call replaces the image and the report listener of a recycled
            // page with the current photo's.
            bindItemView(holder, plist.get(position));
            return convertView;
        }

        private ViewHolder createHolder(View convertView, int position) {
            ViewHolder holder=new ViewHolder();
            holder.img=(ImageView)convertView.findViewById(R.id.task_pic_show_item_img);
            holder.footerMask=(ImageView)convertView.findViewById(R.id.task_pic_show_item_footer_mask);
            holder.reportIcon=(ImageView)convertView.findViewById(R.id.task_pic_show_item_footer_reporticon);
            holder.addressText=(TextView)convertView.findViewById(R.id.task_pic_show_item_footer_address);
            return holder;
        }

        class ViewHolder{
            ImageView img;
            ImageView footerMask;
            ImageView reportIcon;
            TextView addressText;
        }
    }

    /**
     * The image URL is the OSS bucket host plus the photo's original path; appending "" to the
     * location means a null location displays as the text "null".
     */
    private void bindItemView(PicAdapter.ViewHolder holder, NewPic photo) {
        String uri = "http://"+OssConfig.ossBucketHost+"/" + photo.getOriginal();
        ImageLoader.getInstance().displayImage(uri, holder.img);
        holder.addressText.setText(photo.getLocation() + "");

        // The id is captured as a string at bind time, so the report button reports the photo this
        // page was last bound to.
        String photoid = photo.getPhotoid() + "";
        holder.reportIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportPhoto(photoid);
            }
        });
    }

    /**
     * Sends a signed report for one photo; any successful response, whatever its body, shows the
     * confirmation, and failures are ignored.
     */
    private void reportPhoto(String photoid) {
        String url = "https://api.photo-site.example/qz/fcp.php?p=PHOTO_ID&r=3&ct=SOURCE&s=3&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        url = url.replaceAll("PHOTO_ID", photoid);
        FinalHttp http = FinalHttpUtils.getFinalHttp(this);
        String signedUrl = app.buildSignedUrl(url);
        http.addHeader("Cookie", app.getCookieJson());
        http.get(signedUrl, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object result) {
                // The confirmation is routed through mHandler, which posts it to the looper of the
                // thread that created the activity.
                mHandler.obtainMessage(2).sendToTarget();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {

            }
        });
    }

    /**
     * Only message code 2, which reportPhoto's success sends, triggers a dialog; other codes are
     * ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 2:
                    DialogUtils.showMessageDialog(TaskPictureShowActivity.this, "举报成功");
                break;
            }
        }
    };

    /**
     * Shares the currently selected photo through OnekeyShare.
     */
    public void sharePicture () {
        NewPic photo = null;
        // A negative position, as when nothing is selected, leaves photo null, so no share is
        // shown.
        if ( gallery.getSelectedItemPosition() >= 0 ) {
            photo = plist.get(gallery.getSelectedItemPosition());
        }
        if ( photo == null ) {
            return;
        }
        OnekeyShare oks = new OnekeyShare();
        oks.setAddress("");
        // An empty price picks the title without an amount; the share text below follows the same
        // rule.
        if (!photo.getPrice().equals("")) {
            oks.setTitle("拍了张照片，在 '拍拍乐' 获得"+photo.getPrice()+"元");
        }else {
            oks.setTitle("在 '拍拍乐'拍了张照片");
        }
        // titleUrl是标题的网络链接
        oks.setTitleUrl("http://www.photo-site.example/wap/index.html");
        // text是分享文本
        if(!photo.getPrice().equals(""))
            oks.setText("拍了张照片, ，在 '拍拍乐' 获得"+photo.getPrice()+"元, 来自拍拍乐 www.photo-site.example");
        else
            oks.setText("在 '拍拍乐'拍了张照片, 来自拍拍乐 www.photo-site.example");

        // imageUrl是图片的网络路径
        oks.setImageUrl("http://"+OssConfig.ossBucketHost+"/" + photo.getOriginal());

        oks.setUrl("http://www.photo-site.example/wap/index.html");
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://www.photo-site.example");

        // The venue and the coordinates below are fixed values, not taken from the photo.
        oks.setVenueName("Southeast in China");
        oks.setVenueDescription("This is a beautiful place!");
        // latitude是纬度数据
        oks.setLatitude(23.122620f);
        // longitude是经度数据
        oks.setLongitude(113.372340f);

        oks.setSilent(false);
        // Opens the share UI in non-silent mode over this activity.
        oks.show(this);
    }
}
