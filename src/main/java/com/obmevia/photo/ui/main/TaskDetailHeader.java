/*
 * Builds the header of a task detail screen from a RecXSBean. setData picks one of three layouts
 * by bean.type (text/team card, audio player or video player), fills in the poster's name, avatar,
 * award and follow state, and on the first call adds any attachments. The constructor inflates the
 * layout and gives the shared NiceVideoPlayer a TxVideoPlayerController. The audio, video and
 * attachment paths cast getController() back to that type and reuse the same player. Attachments
 * become either one video tile that plays full screen or a row of photo thumbnails that open a
 * preview activity, and following a user posts a request through OkGo.
 */
package com.obmevia.photo.ui.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.photo.QZApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.GuanZhuBean;
import com.obmevia.photo.model.RecXSBean;
import com.obmevia.photo.ui.joind.PhotoPreviewActivity;
import com.obmevia.photo.utils.QZCommUtil;
import com.obmevia.photo.utils.ScreenUtil;
import com.obmevia.photo.utils.TempleteUtil;
import com.obmevia.photo.widget.FlowLayout;
import com.obmevia.photo.widget.WrapIntent;
import com.obmevia.photo.widget.base.QZTextView;
import com.obmevia.photo.widget.imageloader.QZImageLoader;
import com.obmevia.photo.widget.textview.ExpandTextView;
import com.obmevia.photo.widget.textview.http.HttpTextView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jph.takephoto.model.TImage;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;

import java.util.ArrayList;
import java.util.Map;

public class TaskDetailHeader extends FrameLayout {

    private FlowLayout picFlowLayout;
    private ExpandTextView fujianTv;
    private FrameLayout videoLayout;
    private NiceVideoPlayer videoPlayer;

    private HttpTextView content;
    private TextView award;
    private RelativeLayout userInfoRl;
    private ImageView head;
    private TextView name;
    private LinearLayout messageLl;
    private ImageView msgImg;
    private QZTextView msgTv;
    private TextView guanzhu;

    private FrameLayout videoPlayerGp;
    private ImageView coverImg;

    private FrameLayout audioLayer;
    private FrameLayout txtLayer;


    /**
     * Set at the end of setData. It guards refreshFlowLayout so a repeated setData call doesn't
     * add the attachment views again, since addPhoto appends without clearing.
     */
    private boolean hadSetData = false;

    /**
     * Only playVideo assigns this, so isVideoFullscreen reports the player state as of the last
     * tile tap.
     */
    private boolean fullScreen;

    /**
     * Type of the last bean passed to setData, exposed by getType; it is empty before the first
     * call.
     */
    private String type = "";

    public TaskDetailHeader(Context context) {
        this(context, null);
    }

    public TaskDetailHeader(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskDetailHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // With attachToRoot true, the inflated views become children of this FrameLayout, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.task_detail_header, this, true);

        videoPlayer = findViewById(R.id.video_player_layer);
        videoPlayerGp = findViewById(R.id.video_player_gp);
        coverImg = findViewById(R.id.cover_img);
        content = findViewById(R.id.task_txt);
        userInfoRl = findViewById(R.id.user_info_layout);
        head = findViewById(R.id.user_info_head);
        name = findViewById(R.id.user_info_name);
        award = findViewById(R.id.user_info_award);

        messageLl = findViewById(R.id.head_message_ll);
        msgImg = findViewById(R.id.head_message_img);
        msgTv = findViewById(R.id.head_message_info);

        guanzhu = findViewById(R.id.user_guanzhu);

        audioLayer = findViewById(R.id.audio_layer);
        txtLayer = findViewById(R.id.txt_layer);

        // Even an empty listener makes the text layer clickable, so taps on it are consumed here
        // instead of reaching the views beneath.
        txtLayer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        picFlowLayout = findViewById(R.id.user_info_flowlayout);
        fujianTv = findViewById(R.id.user_info_text_fujian);
        fujianTv.setContentTextColor(context.getResources().getColor(R.color.textBlack3));

        videoLayout = findViewById(R.id.user_info_videolayout);

        // This is the controller that setData and addVideo later cast back from getController(),
        // so the player must keep a TxVideoPlayerController.
        TxVideoPlayerController controller = new TxVideoPlayerController(context);
        videoPlayer.setController(controller);

    }

    /**
     * vis is a View visibility constant for the whole message row. uri is turned into a WrapIntent
     * only when the row is tapped and is started only if valid, and the icon is hidden when img is
     * null or empty.
     */
    public void updateMessage(int vis, String txt, String img, final String uri) {
        messageLl.setVisibility(vis);
        msgTv.setTextColor(getResources().getColor(R.color.textBlack));
        msgTv.setText(txt);

        messageLl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                WrapIntent wrapIntent = new WrapIntent(getContext(), uri);
                if (wrapIntent.valid) {
                    getContext().startActivity(wrapIntent);
                }
            }
        });

        if (TextUtils.isEmpty(img)) {
            msgImg.setVisibility(GONE);
        } else {
            msgImg.setVisibility(VISIBLE);
            QZImageLoader.displayCircle(getContext(), img, msgImg);
        }
    }

    String postUrl(String type) {
        String newUrl = "";
        if (type.contains("http://")) {

        }
        return newUrl;
    }


    /**
     * Each call re-binds the follow button, the type-specific layer, the award, the name and the
     * avatar, but attachments are read only on the first call. A follow tap calls followUser only
     * when isLogin reports true.
     */
    public void setData(final Context context, final RecXSBean bean) {

        this.type = bean.type;


        // follow 1 means the user is already followed; any other value shows the plain follow
        // label.
        if (bean.follow == 1) {//1 是  0否
            guanzhu.setText("已关注");
        } else {
            guanzhu.setText("关注");
        }

        guanzhu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (QZApplication.getInstance().isLogin(context)) {
                    followUser(bean);
                }
            }
        });

        switch (bean.type) {
            // For text tasks, the card background comes from a built-in template drawable when
            // templetfile_xs is empty, and from the uploaded file otherwise.
            case "txtxs": {
                videoPlayerGp.setVisibility(GONE);
                audioLayer.setVisibility(GONE);
                txtLayer.setVisibility(VISIBLE);
                content.setColor(getResources().getColor(R.color.textBlack));
                content.setUrlText(bean.title);

                if (TextUtils.isEmpty(bean.templetfile_xs)) {
                    coverImg.setImageResource(TempleteUtil.getDrawableId(bean.templet_xs));
                } else {
                    String url = "http://oss-cn-hangzhou.aliyuncs.com/sample-pic/" + bean.templetfile_xs;
                    QZImageLoader.displayTxtBg(getContext(), url, coverImg);
                }

                if (!hadSetData) {
                    refreshFlowLayout(bean);
                }

            }
            break;
            // Same layout and background rules as txtxs.
            case "teamxs": {
                videoPlayerGp.setVisibility(GONE);
                audioLayer.setVisibility(GONE);
                txtLayer.setVisibility(VISIBLE);
                content.setColor(getResources().getColor(R.color.textBlack));
                content.setUrlText(bean.title);

                if (TextUtils.isEmpty(bean.templetfile_xs)) {
                    coverImg.setImageResource(TempleteUtil.getDrawableId(bean.templet_xs));
                } else {
                    String url = "http://oss-cn-hangzhou.aliyuncs.com/sample-pic/" + bean.templetfile_xs;
                    QZImageLoader.displayTxtBg(getContext(), url, coverImg);
                }

                if (!hadSetData) {
                    refreshFlowLayout(bean);
                }

            }
            break;
            case "audioxs": {
                audioLayer.setVisibility(VISIBLE);
                txtLayer.setVisibility(GONE);
                // Audio reuses the video player with the audio file as its source. The playing
                // frame, with its animation, and the play button swap visibility as playback
                // starts and stops.
                videoPlayer.setUp("http://oss-cn-hangzhou.aliyuncs.com/sample-pic/" + bean.audiofile_xs, null);
                final FrameLayout playingFl = findViewById(R.id.item_audio_playing_fl);
                final ImageView playingIv = findViewById(R.id.item_audio_playing);
                final ImageView playBtn = findViewById(R.id.item_audio_play_btn);
                final TxVideoPlayerController controller = (TxVideoPlayerController) videoPlayer.getController();
                controller.setOnCompleteListener(new TxVideoPlayerController.OnCompleteListener() {
                    @Override
                    public void onComplete() {
                        playingFl.setVisibility(INVISIBLE);
                        playBtn.setVisibility(VISIBLE);
                        // Completion also releases the player, while onReset below only restores
                        // the controls.
                        videoPlayer.release();
                        // The playing image's drawable must be an AnimationDrawable for these
                        // casts to work.
                        AnimationDrawable ad = (AnimationDrawable) playingIv.getDrawable();
                        ad.stop();
                    }

                    @Override
                    public void onReset() {
                        playingFl.setVisibility(INVISIBLE);
                        playBtn.setVisibility(VISIBLE);

                        AnimationDrawable ad = (AnimationDrawable) playingIv.getDrawable();
                        ad.stop();
                    }
                });
                playingFl.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playingFl.setVisibility(INVISIBLE);
                        playBtn.setVisibility(VISIBLE);
                        //停住
                        videoPlayer.release();

                        AnimationDrawable ad = (AnimationDrawable) playingIv.getDrawable();
                        ad.stop();
                    }
                });

                playBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playingFl.setVisibility(VISIBLE);
                        playBtn.setVisibility(INVISIBLE);
                        videoPlayer.start();

                        AnimationDrawable ad = (AnimationDrawable) playingIv.getDrawable();
                        ad.start();
                    }
                });

            }
            break;
            case "videoxs": {
                videoPlayerGp.setVisibility(VISIBLE);
                audioLayer.setVisibility(GONE);
                txtLayer.setVisibility(GONE);

                // templetfile_xs may hold two names joined by the ^%^ separator. With two parts
                // the second is the cover, otherwise the first: "a.jpg^%^b.jpg" gives b.jpg, and
                // "a.jpg" gives a.jpg.
                String[] imgs=bean.templetfile_xs.split("\\^%\\^");
                if (imgs.length==2){
                    QZImageLoader.displayVideoAlbum(getContext(), "http://oss-cn-hangzhou.aliyuncs.com/sample-pic/" + imgs[1], videoPlayer.getController().imageView());
                }else {
                    QZImageLoader.displayVideoAlbum(getContext(), "http://oss-cn-hangzhou.aliyuncs.com/sample-pic/" + imgs[0], videoPlayer.getController().imageView());
                }
                videoPlayer.setUp("http://oss-cn-hangzhou.aliyuncs.com/sample-pic/" + bean.videofile_xs, null);
            }
            break;
        }

        award.setText("¥ "+bean.award_xs);
        name.setText(bean.nick);
        QZImageLoader.displayCircle(getContext(), "http://oss-cn-hangzhou.aliyuncs.com/sample-pic/" + bean.face, head);
        head.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WrapIntent intent = new WrapIntent(getContext(), "space://" + bean.uid);
                if (intent.valid) {
                    getContext().startActivity(intent);
                }
            }
        });

        // Marks the header as filled, so later calls skip refreshFlowLayout.
        hadSetData = true;

    }

    /**
     * Runs only when attachment_set has entries. The map from QZCommUtil.parseFuJian is read under
     * the keys "txt", "type", "pic" and "video" to choose what is shown.
     */
    private void refreshFlowLayout(RecXSBean bean) {
        if (bean.attachment_set != null && bean.attachment_set.size() > 0) {
            //用数据解析类读取附件结果
            Map<String, Object> attachmentMap = QZCommUtil.parseFuJian(bean.attachment_set);

            //文字类型的附件
            String txt = (String) attachmentMap.get("txt");
            if (!TextUtils.isEmpty(txt)) {
                fujianTv.setVisibility(VISIBLE);
                fujianTv.setText(txt);
                // When a text attachment is present, the main content text shrinks to 14sp.
                content.setTextSize(14f);
            }

            if (attachmentMap.get("type").equals("video")) {
                ArrayList<String> pics = (ArrayList<String>) attachmentMap.get("pic");
                String videoCover = "";
                if (pics.size() > 0) {
                    // Only the first part of the first picture entry becomes the video cover; with
                    // no pictures the cover stays empty.
                    String[] img = pics.get(0).split("\\^%\\^");
                    if (img.length >= 1) {
                        videoCover = "http://oss-cn-hangzhou.aliyuncs.com/sample-pic/" + img[0];
                    }
                }
                String videoPath = "http://oss-cn-hangzhou.aliyuncs.com/sample-pic/" + (String) attachmentMap.get("video");
                addVideo(videoCover, videoPath);
            } else if (attachmentMap.get("type").equals("pic")) {
                ArrayList<TImage> images = new ArrayList<>();
                ArrayList<String> pics = (ArrayList<String>) attachmentMap.get("pic");
                for (String s : pics) {
                    // Each picture entry must hold two parts: index 0 is the original used in the
                    // preview, and index 1 is the compressed copy shown as the thumbnail.
                    String[] img = s.split("\\^%\\^");
                    TImage tImage = TImage.of("http://oss-cn-hangzhou.aliyuncs.com/sample-pic/" + img[0], TImage.FromType.OTHER);//原图的地址
                    tImage.setCompressPath("http://oss-cn-hangzhou.aliyuncs.com/sample-pic/" + img[1]);//压缩地址
                    images.add(tImage);
                }
                addPhoto(images);
            }
        }
    }

    /**
     * Clears the flow layout, points the shared player at the attachment video and adds one
     * full-width tile, 94dp tall, to videoLayout. Tapping the tile plays the video full screen,
     * and leaving full screen pauses it through the mode listener.
     */
    private void addVideo(String videoCover, String videoPath) {
        picFlowLayout.removeAllViews();

        TxVideoPlayerController controller = (TxVideoPlayerController) videoPlayer.getController();
        controller.setOnModeChangeListener(new TxVideoPlayerController.OnModeChangeListener() {
            @Override
            public void onExitFullScreen() {
                videoPlayer.pause();
            }
        });

        videoPlayer.setUp(videoPath, null);

        int i = (ScreenUtil.getDisplayWidthPixels(getContext()) - ScreenUtil.dip2px(getContext(), 126)) / 5;
        ViewGroup.LayoutParams lps = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtil.dip2px(getContext(), 94));
        View item = LayoutInflater.from(getContext()).inflate(R.layout.detail_video_media_item, picFlowLayout, false);
        item.setLayoutParams(lps);
        ImageView itemImg = item.findViewById(R.id.item_img);
        QZImageLoader.displayTxtBg(getContext(), videoCover, itemImg);
        ImageView itemIcon = item.findViewById(R.id.item_icon);
        itemIcon.setImageResource(R.drawable.ys_item_video_icon);
        itemIcon.setVisibility(View.VISIBLE);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo(videoPlayer);
            }
        });
        videoLayout.addView(item);
        videoLayout.setVisibility(VISIBLE);
    }

    /**
     * Enters full screen from normal or tiny-window mode. It then starts playback when the state
     * is 0 (idle), restarts when it is 4 (paused), and leaves any other state alone before storing
     * isFullScreen.
     */
    private void playVideo(NiceVideoPlayer niceVideoPlayer) {
        if (videoPlayer.isNormal() || videoPlayer.isTinyWindow()) {
            videoPlayer.enterFullScreen();
        }
        // 0: idle, 4: paused
        if (videoPlayer.getmCurrentState() == 0) {
            videoPlayer.start();
        } else if (niceVideoPlayer.getmCurrentState() == 4) {
            videoPlayer.restart();

        }

        fullScreen = videoPlayer.isFullScreen();
        if (fullScreen) {
            Log.e("", "playVideo: 0");

        }


    }

    public boolean isVideoFullscreen() {
        return fullScreen;
    }

    /**
     * Appends one square thumbnail per image, with side (screen width − 28dp) / 5 using integer
     * division. For example, on a 1080px screen where 28dp is 84px, each tile is 996 / 5 = 199px.
     */
    private void addPhoto(final ArrayList<TImage> imgs) {
        int i = (ScreenUtil.getDisplayWidthPixels(getContext()) - ScreenUtil.dip2px(getContext(), 28)) / 5;
        for (int j = 0; j < imgs.size(); j++) {
            ViewGroup.LayoutParams lps = new ViewGroup.LayoutParams(i, i);
            View item = LayoutInflater.from(getContext()).inflate(R.layout.ys_media_item, picFlowLayout, false);
            item.setLayoutParams(lps);
            ImageView itemImg = item.findViewById(R.id.item_img);
            QZImageLoader.displaySmall(getContext(), imgs.get(j).getCompressPath(), itemImg);
            ImageView itemIcon = item.findViewById(R.id.item_icon);
            itemIcon.setVisibility(View.GONE);

            // Copied into a final local so each anonymous listener keeps its own index.
            final int position = j;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    playPhoto(imgs, position);
                }
            });

            picFlowLayout.addView(item);
        }
    }

    /**
     * Opens PhotoPreviewActivity on the tapped image. The whole list goes as a Serializable under
     * IMAGE_INFO, with the index under CURRENT_ITEM and preview mode 1.
     */
    private void playPhoto(ArrayList<TImage> imgs, int position) {
        Intent intent = new Intent(getContext(), PhotoPreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("IMAGE_INFO", imgs);
        bundle.putInt("CURRENT_ITEM", position);
        bundle.putInt("PREVIEW_MODE", 1);
        intent.putExtras(bundle);
        getContext().startActivity(intent);
    }

    public TextView getContent() {
        return content;
    }

    public TextView getAward() {
        return award;
    }

    /**
     * Uses the same "¥ " prefix as setData, so an update matches the first text.
     */
    public void setAwardTv(String award) {
        this.award.setText("¥ "+award);
    }

    public String getType() {
        return type;
    }

    /**
     * 关注用户
     */
    private void followUser(final RecXSBean bean) {
        String followUrl = "https://photo-app.example/api/createrelation.php";
        // Posts relation_type follow with the poster's uid as relation_id. Tagging the request
        // with this view lets OkGo cancel it by tag.
        PostRequest<String> request = OkGo.<String>post(followUrl).params("relation_type", "follow").params("relation_id", bean.uid);
        request.tag(this).execute(new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                // Empty or unparseable bodies are ignored, and the label changes only when stat
                // equals "ok1".
                if (body != null && !"".equals(body)) {
                    GuanZhuBean guanZhuBean;
                    try {
                        guanZhuBean = new Gson().fromJson(body, GuanZhuBean.class);
                    } catch (JsonSyntaxException e) {
                        return;
                    }
                    if (guanZhuBean != null && "ok1".equals(guanZhuBean.getStat())) {
                        guanzhu.setText("已关注");
                    }
                }
            }

        });
    }
}
