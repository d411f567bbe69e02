/*
 * An Android screen for composing a post tied to a task: text with inline emoji tags, plus either
 * one gallery video, one recorded video, one audio clip, or up to nine images. Media arrives by
 * three routes: gallery pickers answered in onActivityResult, extras read in onCreate and
 * onNewIntent, and tiles the user long-presses to remove. Each route redraws the tile strip in
 * funcLayout from shared fields (images, txtVideoPath, videoUri, audioUri) and the
 * isShowAdd/isShowVideo flags. A global layout listener watches the soft keyboard and places a
 * toolbar and an optional emoji pager over it. publishTask reads the same fields to build a
 * multipart request.
 */
package com.obmevia.photo.ui.joind;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.QZApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.RecXSBean;
import com.obmevia.photo.model.ResultModel;
import com.obmevia.photo.service.callback.DialogCallback;
import com.obmevia.photo.ui.base.BaseActivity;
import com.obmevia.photo.ui.main.EmojiRyAdapter;
import com.obmevia.photo.ui.main.TaskDetailActivity;
import com.obmevia.photo.ui.main2.PubAudioRecordActivity;
import com.obmevia.photo.ui.pub.CameraActivity;
import com.obmevia.photo.utils.BitmapUtils;
import com.obmevia.photo.utils.FileUtils;
import com.obmevia.photo.utils.ScreenUtil;
import com.obmevia.photo.utils.StorageUtil;
import com.obmevia.photo.utils.TipsUtil;
import com.obmevia.photo.widget.FlowLayout;
import com.obmevia.photo.widget.album.AlbumActivity;
import com.obmevia.photo.widget.imageloader.QZImageLoader;
import com.obmevia.photo.widget.popupwindow.BasePopupWindow;
import com.obmevia.photo.widget.topbar.SimpleTBListener;
import com.obmevia.photo.widget.topbar.TopBar;
import com.jph.takephoto.model.TImage;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;
import com.xiao.nicevideoplayer.TxVideoPlayerController;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.functions.Action1;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class YingShangActivity extends BaseActivity implements View.OnTouchListener {
    private static final String TAG = "YingShangActivity";

    /**
     * Holds this activity so that anonymous listeners can pass it wherever a Context is needed.
     */
    private Context mContext;
    /**
     * These three views live inside the popup inflated by initHeadPopupWnd, not in the activity
     * layout, so they stay null until that method runs.
     */
    private TextView capture;
    private FrameLayout local;
    private FrameLayout video;
    //发布权限
    private int visiblePerm = 1;
    /**
     * Read from the "from" extra; publishTask's success callback branches on it, 1 opening
     * TaskDetailActivity and 2 marking the application and finishing.
     */
    private int from;
    /**
     * Only present when the caller passed a "task" parcelable; its iid becomes taskId and it is
     * forwarded to TaskDetailActivity after publishing.
     */
    private RecXSBean recXSBean;
    private String taskId;
    //是否展示添加按钮
    private boolean isShowAdd;
    //是否展示视频
    private boolean isShowVideo = true;
    /**
     * Picked images in tile order; a tile's index into this list is what playPhoto and deletePhoto
     * receive, and publishTask uploads every entry.
     */
    private List<TImage> images = new ArrayList<>();

    /**
     * True while the toolbar shows the emoji icon, meaning the keyboard (not the emoji pager) is
     * the active input; set false once the pager replaces the keyboard.
     */
    boolean isEmoji = true;
    /**
     * Set true when the keyboard closes while the emoji pager is showing, so the next
     * keyboard-open pass knows to reset the toolbar icon.
     */
    boolean isJp = false;

    /**
     * Latest gap between screen height and the visible window bottom, stored by
     * showAViewOverKeyBoard so the emoji pager can be sized to match the keyboard.
     */
    int height = 0;
    /**
     * Emoji pager, created on the first switch to emoji input; while it is null the back key
     * simply closes the screen.
     */
    ViewPager vp;
    /**
     * Toolbar inflated from layout_pubtxt_edit and pinned just above the keyboard; it exists
     * before vp does, because only its icon click creates the pager.
     */
    LinearLayout view;
    /**
     * A recorded video passed in by extra; when set, publishTask uploads videoScreenshot and then
     * this file.
     */
    private String videoUri;
    private String videoScreenshot;
    /**
     * Audio file path from the "audio_path" extra; it is played through the same NiceVideoPlayer
     * as video.
     */
    private String audioUri;
    /**
     * One player serves the recorded video, the audio clip and the gallery video, so whichever of
     * addVideo, addAudio or playVideo ran last decides what it plays.
     */
    private NiceVideoPlayer ysPlayer;
    private RelativeLayout rl_root;
    /**
     * Path of a video chosen in the gallery picker (request 4); when non-empty, refreshFlowLayout
     * shows only that video's tile and hides every image tile.
     */
    private String txtVideoPath;
    //视频封面图片路径
    private String txtVideoAlbumPath;
    /**
     * Reads the task id from the parcelable bean or else from the "taskid" extra and closes the
     * screen when neither supplies one. It then wires the top bar, text box, keyboard watcher,
     * media button, visibility row and publish button, builds the media popup, and loads any video
     * or audio passed in. The player controller is set before addVideo and addAudio because both
     * call ysPlayer.setUp.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ying_shang);
        mContext = this;
        //1:从任务跳转 2：从首页跳转
        from = getIntent().getIntExtra("from",0);
        // The bean wins over the "taskid" extra; for example a bean with iid 57 gives taskId "57".
        recXSBean = getIntent().getParcelableExtra("task");
        if (recXSBean!=null) {
            taskId = recXSBean.iid+"";
        } else {
            taskId = getIntent().getStringExtra("taskid");
        }

        if (TextUtils.isEmpty(taskId)) {
            finish();
        }
        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        // Hides the soft keyboard before finishing, using the text box's window token.
        topBar.setTbListener(new SimpleTBListener(){
            @Override
            public void onRetBtnClick() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(contentEt.getWindowToken(), 0);
                finish();
            }
        });
        contentEt = (EditText) findViewById(R.id.content_et);
        rl_root = (RelativeLayout) findViewById(R.id.root_view);
        contentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int index = contentEt.getSelectionStart() - 1;
            }
        });
        contentEt.setOnTouchListener(this);
        // Runs on every layout pass of the window, which includes each time the keyboard opens or
        // closes, so showAViewOverKeyBoard must tolerate being called repeatedly with the same
        // height.
        contentEt.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //判断窗口可见区域大小
                Rect r = new Rect();
                //获取窗口可见区域
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                //获取屏幕的高度
                int screenHeight = getWindow().getDecorView().getRootView().getHeight();
                //计算被遮挡的高度
                int heightDifference = screenHeight - r.bottom;
                 // Example: a 2000 px root view whose visible frame ends at 1200 gives 800 px
                 // covered, the keyboard plus any navigation bar.
                 Log.e("Keyboard Size", "Size: " + heightDifference);
                 //显示自定义区域
                 showAViewOverKeyBoard(heightDifference);
            }
        });


        funcLayout = (FlowLayout) findViewById(R.id.func_layout);
        funcBtn = (ImageView) findViewById(R.id.func_btn);
        // Hides the video entry in the popup once images are present (isShowVideo false), so a
        // post does not mix images with a gallery video.
        funcBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowVideo) {
                    video.setVisibility(View.VISIBLE);
                } else {
                    video.setVisibility(View.GONE);
                }
                mFuncPopupWnd.showAtLocation(funcLayout, Gravity.CENTER,0,0);
            }
        });
        visibleSetLayout = (RelativeLayout) findViewById(R.id.visible_set_layout);
        // Opens the visibility picker with the current value; the choice comes back to
        // onActivityResult as request 2.
        visibleSetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,YsVisibleSetActivity.class);
                intent.putExtra("perm",visiblePerm);
                startActivityForResult(intent,2);
            }
        });
        visibleAllTv = (TextView) findViewById(R.id.visible_tv);
        publishBtn = (Button) findViewById(R.id.pub_btn_publish);
        // Uploads whatever media fields are set at the moment of the click.
        publishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishTask();
            }
        });

        // Must run before the media button or any tile is clicked, because those handlers show
        // mFuncPopupWnd and toggle the video view found inside it.
        initHeadPopupWnd();

        ysPlayer = (NiceVideoPlayer) findViewById(R.id.ys_video_player);
        TxVideoPlayerController controller = new TxVideoPlayerController(this);
        ysPlayer.setController(controller);


        // A recorded video arrives as a pair: the video path and its screenshot, which becomes the
        // tile image and the first uploaded file of the pair.
        videoUri = getIntent().getStringExtra("video_uri");
        videoScreenshot = getIntent().getStringExtra("video_screenshot");
        if (videoUri!=null) {
            addVideo();
        }

        audioUri = getIntent().getStringExtra("audio_path");
        if (audioUri!=null) {
            addAudio();
        }

    }

    /**
     * 是否是emoji表情
     * @param codePoint char类型
     * @return boolean
     */
    private static boolean isEmojiCharacter(char codePoint) {
        Log.e(TAG, "isEmojiCharacter: " + codePoint);
        // Returns true for a char outside the allowed set (0x0, tab, LF, CR, or 0x20 to 0xD7FF) or
        // inside 0xE000 to 0xFFFD. Examples: 'A' (0x41) is in the allowed range and not in the
        // upper range, so false; a surrogate half such as 0xD83D is outside every range in the
        // first group, so true; 0xE001 is true through the second range.
        return !((codePoint == 0x0) ||
                (codePoint == 0x9) ||
                (codePoint == 0xA) ||
                (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF))) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }

    /**
     * Handles intents delivered to a running instance of this activity; any of the video, audio or
     * images extras that are present are added in that order. With both video and audio present,
     * addAudio runs last and its tile replaces the video tile.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        videoUri = intent.getStringExtra("video_uri");
        videoScreenshot = intent.getStringExtra("video_screenshot");
        if (videoUri!=null) {
            addVideo();
        }

        audioUri = intent.getStringExtra("audio_path");
        if (audioUri!=null) {
            addAudio();
        }

        ArrayList<TImage> image = (ArrayList<TImage>) intent.getSerializableExtra("images");
        if (image!=null) {
            addPhoto(image);
        }
    }

    /**
     * Posts the text as title, abstract and body in one multipart request with type "ys", the
     * visibility value, taskId as relation_id and draw 1. Files are appended under the repeated
     * key "file[]" in a fixed order: gallery video then its cover, recorded-video screenshot then
     * video, audio, then each image. The request is tagged with this activity.
     */
    private void publishTask() {
        PostRequest<ResultModel<String>> request = OkGo.<ResultModel<String>>post("https://app.example/api/createinfor.php")
                .tag(this)
                .params("type","ys")//任务类型
                .params("perm",visiblePerm)
                .params("title",contentEt.getText().toString())
                .params("abstract",contentEt.getText().toString())
                .params("txt",contentEt.getText().toString())
                .params("relation_id",taskId)//关联主任务id
                .params("draw", 1);
        // The cover is appended only together with its video, so a cover never goes up on its own.
        if (!TextUtils.isEmpty(txtVideoPath)) {
            request.params("file[]",new File(txtVideoPath));
            if (!TextUtils.isEmpty(txtVideoAlbumPath)) {
                request.params("file[]",new File(txtVideoAlbumPath));
            }
        }
        // The screenshot path is used whenever videoUri is non-null, so the two extras must be
        // supplied together.
        if (videoUri!=null) {
            request.params("file[]",new File(videoScreenshot))
                    .params("file[]",new File(videoUri));
        }
        if (audioUri!=null) {
            request.params("file[]",new File(audioUri));
        }
         // A GIF is sent from its original path so the animation is kept; other images send the
         // JPEG produced in onActivityResult case 3 and stored as the compress path.
         if (images!=null&&images.size()>0) {
            for (TImage timage : images) {
                if (timage.getOriginalPath().contains(".gif")) {
                       request.params("file[]",new File(timage.getOriginalPath()));
                       } else {
                    request.params("file[]",new File(timage.getCompressPath()));
                }
            }
        }

        // For the private setting, taskId is also sent as relation_uid.
        if (visiblePerm == 4) {
            request.params("relation_uid",taskId);
        }

        // DialogCallback is given this activity as its context; on success the server's message is
        // shown as a toast before navigation.
        request.execute(new DialogCallback<ResultModel<String>>(this) {
            @Override
            public void onSuccess(Response<ResultModel<String>> response) {
                Log.e(TAG, "onSuccess: "+response.body().draw );
                TipsUtil.showToast(mContext, response.body().msg);
                // With from equal to 1, a new TaskDetailActivity is opened with the original bean
                // before finishing; other values of from besides 1 and 2 keep the screen open.
                if (YingShangActivity.this.from == 1) {
                    Intent intent = new Intent(mContext, TaskDetailActivity.class);
                    intent.putExtra("task", YingShangActivity.this.recXSBean);
                    startActivity(intent);
                    finish();
                } else
                if(YingShangActivity.this.from==2){
                    QZApplication.getInstance().isBackFromYingShangActivuty=true;
                    mApp.draw=response.body().draw;
                    finish();
                }


            }

            @Override
            public void onError(Response<ResultModel<String>> response) {
                // A code of -1 adds a timeout toast; the toast with the code and message is shown
                // in every case.
                if (response.code()==-1) {
                    TipsUtil.showToast(mContext, "请求超时！");
                }
                TipsUtil.showToast(mContext, response.code()+response.message());
            }
        });
    }

    /**
     * Strip of media tiles; rebuilt from scratch by addVideo, addAudio, deleteVideo, deleteAudio
     * and refreshFlowLayout.
     */
    private FlowLayout funcLayout;
    private ImageView funcBtn;
    private RelativeLayout visibleSetLayout;
    private TextView visibleAllTv;
    private Button publishBtn;
    private EditText contentEt;
    /**
     * Popup with the capture, local-image and video entries; shown centred over funcLayout by the
     * media button and the add tile.
     */
    private BasePopupWindow mFuncPopupWnd;
    /**
     * Inflates func_popup_view into mFuncPopupWnd and binds its three entries. Each entry asks for
     * permissions through RxPermissions and acts only when all requested permissions are granted;
     * otherwise it shows a toast telling the user to grant them in settings.
     */
    private void initHeadPopupWnd() {
        // 菜单窗口
        View headPopView = LayoutInflater.from(this).inflate(R.layout.func_popup_view, null, false);
        mFuncPopupWnd = new BasePopupWindow(this);
        mFuncPopupWnd.setContentView(headPopView);

        TextView  view1 = (TextView) headPopView.findViewById(R.id.take_video);

        TextView  view2 = (TextView) headPopView.findViewById(R.id.take_audio);

        capture = (TextView) headPopView.findViewById(R.id.capture);
        local = (FrameLayout) headPopView.findViewById(R.id.local);
        video = (FrameLayout) headPopView.findViewById(R.id.video);
        // Needs camera and storage; on grant it stores "is_external" as "t", opens AlbumActivity
        // in photo mode 1 with this class name as "over_activity_name", and closes the popup.
        capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RxPermissions rxPermissions = new RxPermissions(YingShangActivity.this); // where this is an Activity instance
                rxPermissions.request(Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)// ask single or multi
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                if (aBoolean) {
                                    StorageUtil.putValue(mContext,"is_external","t");
                                    startActivity(new Intent(mContext,AlbumActivity.class).putExtra("over_activity_name",YingShangActivity.class.getName()).putExtra("photo_mode",1));
                                    mFuncPopupWnd.dismiss();
                                } else {
                                    android.widget.Toast.makeText(YingShangActivity.this, "您没有授权该权限，请在设置中打开授权", android.widget.Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears isShowAdd before the picker opens, so the next rebuild that has no images
                // or non-MP4 images omits the add tile.
                isShowAdd=false;
                mFuncPopupWnd.dismiss();
                RxPermissions rxPermissions = new RxPermissions(YingShangActivity.this); // where this is an Activity instance
                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)// ask single or multi
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                if (aBoolean) {
                                    // Single-video picker answered in onActivityResult as request
                                    // 4.
                                    Matisse.from(YingShangActivity.this)
                                            .choose(MimeType.ofVideo(), false)
                                            .showSingleMediaType(true)
                                            //最多可选数量
                                            .maxSelectable(1)
                                            .imageEngine(new GlideEngine())
                                            .forResult(4);
                                } else {
                                    android.widget.Toast.makeText(YingShangActivity.this, "您没有授权该权限，请在设置中打开授权", android.widget.Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });
        local.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nine images is the cap; the popup closes without opening the picker.
                if (images.size() >= 9) {
                    TipsUtil.showToast(mContext, "最多只能选择9张图片");
                    mFuncPopupWnd.dismiss();
                    return;
                }
                RxPermissions rxPermissions = new RxPermissions(YingShangActivity.this); // where this is an Activity instance
                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)// ask single or multi
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                if (aBoolean) {
                                    // Allows only the remaining slots, e.g. with 4 images already
                                    // chosen up to 5 more; results come back as request 3.
                                    Matisse.from(YingShangActivity.this)
                                            .choose(MimeType.ofImage(), false)
                                            .showSingleMediaType(true)
                                            //最多可选数量
                                            .maxSelectable(9-images.size())
                                            .imageEngine(new GlideEngine())
                                            .forResult(3);
                                    mFuncPopupWnd.dismiss();
                                } else {
                                    android.widget.Toast.makeText(YingShangActivity.this, "您没有授权该权限，请在设置中打开授权", android.widget.Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });

    }

    /**
     * 拍摄
     */
    private void goRecord() {
        // Needs camera, microphone and storage permissions before opening CameraActivity, which is
        // given this class name as "to".
        RxPermissions rxPermissions = new RxPermissions(this); // where this is an Activity instance
        rxPermissions.request(Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)// ask single or multi
            .subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    if (aBoolean) {
                        startActivity(new Intent(mContext,CameraActivity.class).putExtra("to",YingShangActivity.class.getName()));
                    } else {
                        TipsUtil.showToast(mContext, "请打开相机权限");
                    }
                }
            });
    }

    /**
     * Opens the audio recorder with this class name, the task id and from set to 1.
     */
    private void goAudio() {
        startActivity(new Intent(mContext,PubAudioRecordActivity.class).putExtra("over_activity_name",YingShangActivity.class.getName()).putExtra("taskid",taskId).putExtra("from",1));
    }


    /**
     * 添加视频
     */
    private void addVideo() {
        // Replaces every tile with a single tile for the recorded video and loads it into the
        // player. Only the tiles are cleared; the images list and txtVideoPath are left as they
        // are. A tap plays the video and a long press removes it.
        funcLayout.removeAllViews();
        ysPlayer.setUp(videoUri, null);
        View item = LayoutInflater.from(mContext).inflate(R.layout.ys_media_item,funcLayout,false);
        ImageView itemImg = (ImageView) item.findViewById(R.id.item_img);
        QZImageLoader.display(mContext,videoScreenshot,itemImg);
        ImageView itemIcon = (ImageView) item.findViewById(R.id.item_icon);
        itemIcon.setImageResource(R.drawable.ys_item_video_icon);
        itemIcon.setVisibility(View.VISIBLE);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo();
            }
        });
        item.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                deleteVideo();
                return true;
            }
        });
        funcLayout.addView(item);
    }

    /**
     * Switches the player to full screen first when it is in normal or tiny-window mode.
     */
    private void playVideo() {
        // A gallery video is loaded and started only while the player is idle; a paused player is
        // resumed instead. With no gallery path and an idle player, nothing is started here.
        if (ysPlayer.isNormal() || ysPlayer.isTinyWindow()) {
            ysPlayer.enterFullScreen();
        }
        // 0: 空闲状态，4: 暂停状态
        if (!TextUtils.isEmpty(txtVideoPath)&&ysPlayer.getmCurrentState() == 0) {
            ysPlayer.setUp(txtVideoPath, null);
            ysPlayer.start();
        } else if (ysPlayer.getmCurrentState() == 4) {
            ysPlayer.restart();
        }
    }

    /**
     * 添加音频
     */
    private void addAudio(){
        // Same single-tile layout as addVideo, using the audio template image and icon; the audio
        // path is loaded into the shared video player.
        funcLayout.removeAllViews();
        ysPlayer.setUp(audioUri, null);
        View item = LayoutInflater.from(mContext).inflate(R.layout.ys_media_item,funcLayout,false);
        ImageView itemImg = (ImageView) item.findViewById(R.id.item_img);
        QZImageLoader.display(mContext,R.drawable.templete_audio_1,itemImg);
        ImageView itemIcon = (ImageView) item.findViewById(R.id.item_icon);
        itemIcon.setImageResource(R.drawable.ys_item_audio_icon);
        itemIcon.setVisibility(View.VISIBLE);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAduio();
            }
        });
        item.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                deleteAudio();
                return true;
            }
        });
        funcLayout.addView(item);
    }

    /**
     * Starts whatever source was last set on the shared player, which is the audio set by addAudio
     * unless another setUp ran later.
     */
    private void playAduio() {
        ysPlayer.start();
    }

    /**
     * Releases the player held by NiceVideoPlayerManager and clears both video fields, so
     * publishTask no longer sends them. The strip then shows one placeholder tile whose tap leads
     * back to recording through goRecord.
     */
    private void deleteVideo() {
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
        videoUri = null;
        videoScreenshot = null;
        funcLayout.removeAllViews();
        View item = LayoutInflater.from(mContext).inflate(R.layout.ys_media_item,funcLayout,false);
        ImageView itemImg = (ImageView) item.findViewById(R.id.item_img);
        itemImg.setImageResource(R.drawable.yingshang_func_icon);
        ImageView itemIcon = (ImageView) item.findViewById(R.id.item_icon);
        itemIcon.setVisibility(View.GONE);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goRecord();
            }
        });
        funcLayout.addView(item);
    }

    /**
     * Mirror of deleteVideo for audio: it releases the player, clears audioUri, and leaves a
     * placeholder tile that opens the audio recorder.
     */
    private void deleteAudio(){
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
        audioUri = null;
        funcLayout.removeAllViews();
        View item = LayoutInflater.from(mContext).inflate(R.layout.ys_media_item,funcLayout,false);
        ImageView itemImg = (ImageView) item.findViewById(R.id.item_img);
        itemImg.setImageResource(R.drawable.yingshang_func_icon);
        ImageView itemIcon = (ImageView) item.findViewById(R.id.item_icon);
        itemIcon.setVisibility(View.GONE);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goAudio();
            }
        });
        funcLayout.addView(item);
    }


    /**
     * 添加图片
     */
    private void addPhoto(ArrayList<TImage> images){
        // Appends the incoming images after any already held and rebuilds the strip; it does not
        // check the nine-image cap.
        for (TImage timage : images) {
            this.images.add(timage);
        }


        refreshFlowLayout();
    }

    /**
     * Rebuilds the whole strip from the current fields. A gallery video takes priority and shows
     * alone; otherwise there is one tile per image (a badge tile for a GIF) and, if there are
     * fewer than nine images and isShowAdd is set, a trailing add tile. It also recomputes the
     * flags that decide which popup entries appear.
     */
    private void refreshFlowLayout(){
        funcLayout.removeAllViews();
        //追加单独一个视频
        if (!TextUtils.isEmpty(txtVideoPath)) {
            // The popup is dismissed because the picked video fills the strip.
            funcLayout.addView(createVideoIcon());
            //布局状态、不再弹窗
            mFuncPopupWnd.dismiss();
        } else {

            for (int i = 0; i < images.size(); i++) {
                View item = LayoutInflater.from(mContext).inflate(R.layout.ys_media_item,funcLayout,false);
                ImageView itemImg = (ImageView) item.findViewById(R.id.item_img);
                QZImageLoader.displaySmall(mContext, images.get(i).getCompressPath(), itemImg);
                ImageView itemIcon = (ImageView) item.findViewById(R.id.item_icon);
                itemIcon.setVisibility(View.GONE);
                // Each tile captures its index at build time; this stays correct because every
                // removal calls refreshFlowLayout, which renumbers all tiles.
                final int position = i;
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playPhoto(position);
                    }
                });
                item.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        deletePhoto(position);
                        return true;
                    }
                });
                // Any image whose original path lacks ".mp4" turns the add tile on and hides the
                // video entry, e.g. a single JPEG makes isShowVideo false.
                if (!images.get(i).getOriginalPath().contains(".mp4")) {
                    isShowAdd=true;
                    if (images.size() >=1) {
                        isShowVideo = false;
                    }
                }
                // The tile inflated above is discarded for a GIF, and createGifIcon builds the one
                // that is added.
                if (images.get(i).getOriginalPath().contains(".gif")) {
                    funcLayout.addView(createGifIcon(i));

                } else {
                    funcLayout.addView(item);
                }

            }

            // With no images, both flags return to true, so the add tile and the video entry
            // reappear after the last image is deleted.
            if (images.size()==0||images==null) {
                isShowVideo=true;
                isShowAdd=true;
            }

           // Example: 8 images leave room, so the add tile can appear; at 9 it is not built at
           // all.
           if (images.size()<9) {
            View item = LayoutInflater.from(mContext).inflate(R.layout.ys_media_item,funcLayout,false);
            ImageView itemImg = (ImageView) item.findViewById(R.id.item_img);
            itemImg.setImageResource(R.drawable.yingshang_func_icon);
            ImageView itemIcon = (ImageView) item.findViewById(R.id.item_icon);
            itemIcon.setVisibility(View.GONE);

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isShowVideo) {
                        video.setVisibility(View.VISIBLE);
                    } else {
                        video.setVisibility(View.GONE);
                    }
                    mFuncPopupWnd.showAtLocation(funcLayout, Gravity.CENTER,0,0);
                }
            });
        // isShowAdd can still be false here after the video entry was tapped, because that handler
        // clears it and only a non-MP4 image or an empty list sets it again.
        if (isShowAdd) {
            funcLayout.addView(item);
        }

        }

        }
    }

    /**
     * Builds a 94 dp square tile for the gallery video: the saved cover, when one exists, fills it
     * with a play icon centred on top. A tap plays the video; a long press clears both the video
     * path and the cover path, releases the player and rebuilds the strip, which brings back the
     * image and add tiles.
     */
    private View createVideoIcon() {
        ViewGroup.LayoutParams Lps = new ViewGroup.LayoutParams(ScreenUtil.dip2px(mContext, 94),
                ScreenUtil.dip2px(mContext, 94));
        FrameLayout layout = new FrameLayout(mContext);
        layout.setLayoutParams(Lps);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo();
            }
        });
        layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                txtVideoPath = "";
                txtVideoAlbumPath = "";
                ysPlayer.release();
                refreshFlowLayout();
                return true;
            }
        });

        ImageView txtVideoIv = new ImageView(mContext);
        txtVideoIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ViewGroup.LayoutParams Lps1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        txtVideoIv.setLayoutParams(Lps1);
        if (!TextUtils.isEmpty(txtVideoAlbumPath)) {
            QZImageLoader.display(mContext,txtVideoAlbumPath,txtVideoIv);
        }
        layout.addView(txtVideoIv);

        ImageView txtVideoIcon = new ImageView(mContext);
        txtVideoIcon.setImageResource(R.drawable.pub_txt_video_small_icon);
        FrameLayout.LayoutParams Lps2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        Lps2.gravity = Gravity.CENTER;
        txtVideoIcon.setLayoutParams(Lps2);
        layout.addView(txtVideoIcon);
        return layout;
    }

    /**
     * Builds a 94 dp tile for the GIF at index i, showing its compressed image with a GIF badge;
     * tap and long press act on that index like a normal image tile.
     */
    private View createGifIcon(final int i) {
        ViewGroup.LayoutParams Lps = new ViewGroup.LayoutParams(ScreenUtil.dip2px(mContext, 94),
                ScreenUtil.dip2px(mContext, 94));
        FrameLayout layout = new FrameLayout(mContext);
        layout.setLayoutParams(Lps);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPhoto(i);
            }
        });
        layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                deletePhoto(i);
                return true;
            }
        });

        ImageView txtVideoIv = new ImageView(mContext);
        txtVideoIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ViewGroup.LayoutParams Lps1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        txtVideoIv.setLayoutParams(Lps1);

        QZImageLoader.display(mContext, images.get(i).getCompressPath(), txtVideoIv);
        layout.addView(txtVideoIv);



        ImageView txtVideoIcon = new ImageView(mContext);
        txtVideoIcon.setImageResource(R.drawable.gif);
        // The 40 by 10 dp badge sits at the bottom with a 45 dp left margin, so it spans 45 to 85
        // dp of the 94 dp width, 5 dp above the bottom edge.
        FrameLayout.LayoutParams Lps2 = new FrameLayout.LayoutParams( ScreenUtil.dip2px(mContext, 40),ScreenUtil.dip2px(mContext,10));
        Lps2.gravity = Gravity.BOTTOM;
        Lps2.leftMargin=ScreenUtil.dip2px(mContext,45);
        Lps2.bottomMargin=ScreenUtil.dip2px(mContext,5);
        txtVideoIcon.setLayoutParams(Lps2);
        layout.addView(txtVideoIcon);
        return layout;
    }

    /**
     * Hands the whole images list and the tapped index to PhotoPreviewActivity so it can open at
     * that image.
     */
    private void playPhoto(int i) {
        Intent intent = new Intent(mContext,PhotoPreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("IMAGE_INFO",(Serializable) images);
        bundle.putInt("CURRENT_ITEM",i);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Removing by index shifts later images down by one, and the rebuild gives every tile its new
     * index.
     */
    private void deletePhoto(int i) {
        images.remove(i);
        refreshFlowLayout();
    }

    /**
     * 判断文件是否是jpg格式的
     * @param file
     * @return
     */

    private boolean isJpgFile(File file){
        // Detects a JPEG by its first two bytes and its last two bytes rather than by file name.
        // Any exception returns false; so does a file shorter than four bytes, since read returns
        // -1 past the end.
        FileInputStream bin = null;
        try {
            bin = new FileInputStream(file);
            int size = 4 ;
            int[] b = new int[size];
            b[0] = bin.read();
            b[1] = bin.read();
            // After two reads the remaining count brings the stream to the last two bytes: a
            // 1000-byte file reports 998 available, skip(996) leaves the position at 998, and
            // bytes 998 and 999 are read.
            long length = bin.available();
            bin.skip(length-2);
            b[2]  = bin.read();
            b[3]  = bin.read();
            bin.close();

            // 文件头 FF D8，文件尾 FF D9
            if (b[0] == 0xFF && b[1] == 0xD8 && b[2] == 0xFF && b[3] == 0xD9) {
                return true;
            } else {
                return false;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Handles only RESULT_OK results: 3 for images from the picker, 4 for one video from the
     * picker, and 2 for the visibility setting. A cancelled or failed result changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK){

            switch (requestCode) {
                // Each picked image is compressed by Luban into the app's DCIM/qzxs folder, which
                // is created when missing.
                case 3:
                    List<String> strings = Matisse.obtainPathResult(data);
                    String dir = getExternalFilesDir(Environment.DIRECTORY_DCIM)+"/qzxs";
                    final File file = new File(dir);
                    if(!file.exists()) {
                        file.mkdirs();
                    }
                    if (strings != null&&strings.size()>0) {
                        for (int i=0;i<strings.size();i++) {
                            // The TImage keeps the picker path as its original path; ignoreBy(200)
                            // is Luban's size threshold below which a file is not compressed. Each
                            // compression finishes on its own callback, so images are added in
                            // completion order and the strip is rebuilt once per image.
                            final TImage img = TImage.of(strings.get(i), TImage.FromType.OTHER);

                            // 传入要压缩的图片
                            Luban.with(this).load(strings.get(i)).ignoreBy(200).
                                    // 设置压缩后文件存储位置
                                    setTargetDir(file.getAbsolutePath()).setCompressListener(new OnCompressListener() {
                                @Override
                                public void onStart() {
                                }
                                @Override
                                public void onSuccess(File file0) {
                                    Bitmap bitmap = BitmapFactory.decodeFile(file0.getAbsolutePath());
                                    // Output that fails the JPEG header and trailer check is
                                    // decoded and rewritten as a JPEG by createJpg, so every
                                    // non-GIF upload is a JPEG file.
                                    if (!isJpgFile(file0)) {

                                        String jpg = createJpg(bitmap);
                                        img.setCompressPath(jpg);
                                        images.add(img);
                                    } else {
                                        img.setCompressPath(file0.getPath());
                                        images.add(img);
                                    }


                                    refreshFlowLayout();
                                 }
                                // A failed compression adds nothing, so that image is left out
                                // without a message.
                                @Override
                                public void onError(Throwable e) {
                                }
                            }).launch();
                        }
                    }
                    break;
                case 4:
                    Uri uri = Matisse.obtainResult(data).get(0);
                    if (uri != null) {
                        if (uri.toString().startsWith("file://")) {
                            txtVideoPath = uri.getPath();
                            break;
                        }
                        // Content URIs are resolved through MediaStore; the first row supplies the
                        // file path in the DATA column, with the URI string used when that column
                        // is null.
                        ContentResolver cr = mContext.getContentResolver();
                        Cursor cursor = cr.query(uri, null, null,
                                null,
                                null);
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                final int video_id = cursor.getInt(cursor
                                        .getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                                final String title = cursor
                                        .getString(cursor
                                                .getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                                String file_path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                                if (file_path == null) {
                                    file_path = uri.toString();
                                }
                                int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                                String path = file_path;
                                int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));

                                Bitmap videoThumbnail = MediaStore.Video.Thumbnails
                                        .getThumbnail(cr, id,
                                                MediaStore.Video.Thumbnails.MICRO_KIND, null);

                                videoThumbnail = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);

                                txtVideoAlbumPath = FileUtils.getTempPath() + System.currentTimeMillis() + ".jpg";
                                // The cover is the frame MediaMetadataRetriever returns from the
                                // URI, saved as a small JPEG under a temporary name based on the
                                // current time; createVideoIcon shows it and publishTask uploads
                                // it.
                                MediaMetadataRetriever media = new MediaMetadataRetriever();
                                media.setDataSource(mContext, uri);
                                Bitmap frameAtTime = media.getFrameAtTime();
                                BitmapUtils.saveSmallBitmap2SDCard(frameAtTime, txtVideoAlbumPath);

                                // Setting the path before the rebuild is what makes
                                // refreshFlowLayout show the single video tile.
                                txtVideoPath = file_path;
                                refreshFlowLayout();
                            }
                            cursor.close();
                        }
                    }
                    break;
                case 2:
                    //设置发布权限
                    if (data != null) {
                        // Keeps the current value if the extra is missing; only 1 and 4 change the
                        // label, so any other value is stored without updating the text.
                        visiblePerm = data.getIntExtra("perm",visiblePerm);
                        if (visiblePerm == 1) {
                            visibleAllTv.setText("公开");
                        } else if (visiblePerm == 4) {
                            visibleAllTv.setText("私密");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to a file in DCIM/qzxs named after the current
     * time in milliseconds, replacing any file of that name. It returns the path even when writing
     * throws an IOException, which is only printed.
     */
    private String createJpg( Bitmap bmp) {
        File PHOTO_DIR = new File(getExternalFilesDir(Environment.DIRECTORY_DCIM)+"/qzxs");
        if (!PHOTO_DIR.exists()) {
            PHOTO_DIR.mkdirs();
        }

        File avaterFile = new File(PHOTO_DIR,System.currentTimeMillis()+".jpg");

        if (avaterFile.exists()) {
            avaterFile.delete();
        }
        try {
            avaterFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(avaterFile);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return avaterFile.getAbsolutePath();
    }

    /**
     * While the text box can scroll, stops its parent from taking the touch stream and gives it
     * back on ACTION_UP. It returns false so the EditText still receives the event for cursor
     * placement and scrolling.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (view.getId() == R.id.content_et) {
            if (canVerticalScroll(contentEt)) {
                //解决ScrollView里存在多个EditText可以滚动的问题
                view.getParent().requestDisallowInterceptTouchEvent(true);
                if (motionEvent.getAction() ==  MotionEvent.ACTION_UP) {
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                }

            }
        }
        return false;
    }

    // 如果返回值为true，说明该EditText可以垂直滑动，返回false则说明EditText不可滑动
    private boolean canVerticalScroll(EditText editText) {
        //滚动的距离
        int scrollY = editText.getScrollY();
        //控件内容的总高度
        int scrollRange = editText.getLayout().getHeight();
        //控件实际显示的高度
        int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
        //控件内容总高度与实际显示高度的差值
        final int scrollDifference = scrollRange - scrollExtent;

        // The difference is the text height minus the visible height inside padding: text 600 px
        // in a 300 px box with 20 px padding top and bottom gives 600 - 260 = 340. Text that fits
        // exactly returns false here.
        if (scrollDifference == 0) {
            return false;
        }

        // With a difference of 340, any scrollY below 339 or above 0 counts as scrollable. When
        // the text is shorter than the box the difference is negative, so scrollY 0 gives false.
        return (scrollY > 0) || (scrollY < scrollDifference - 1);
    }

    /**
     * Reads the covered height to decide whether the keyboard is open. When open, it creates the
     * toolbar above the keyboard once and shows it. When closed, it hides the toolbar unless the
     * emoji pager has replaced the keyboard.
     */
    private void showAViewOverKeyBoard(int heightDifference) {
        //弹出键盘
        height = heightDifference;
        // The covered height includes the navigation bar, so the keyboard counts as open only when
        // the gap is larger than that bar.
        if (heightDifference>ScreenUtil.getNavigationBarHeight(this)) {
            // Built once; the bottom margin below is set only at creation, from the height
            // measured at that moment.
            if (view == null) {
                view = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_pubtxt_edit,null,false);

                // Consumes every touch so that taps on the toolbar do not reach the views behind
                // it.
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                //绑定事件
                final ImageView img = (ImageView) view.findViewById(R.id.edit_img);
                img.setImageResource(R.mipmap.edit_emj);
                img.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The current icon records the mode: the emoji icon means the keyboard is
                        // active, so a tap hides the keyboard and opens the pager at the
                        // keyboard's height minus any navigation bar, e.g. 800 - 100 = 700 px.
                        if (img.getDrawable().getCurrent().getConstantState().equals(getResources().getDrawable(R.mipmap.edit_emj).getConstantState())) {
                            img.setImageResource(R.mipmap.edit_jianpan);
                            InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            //显示emoji
                            if (ScreenUtil.isNavigationBarShow(YingShangActivity.this)) {
                                showEmoji(height-ScreenUtil.getNavigationBarHeight(YingShangActivity.this));
                            } else {
                                showEmoji(height);
                            }



                            // From here on a keyboard-closed pass keeps the toolbar visible and
                            // sets isJp instead of hiding it.
                            isEmoji=false;
                        } else {
                            img.setImageResource(R.mipmap.edit_emj);
                            //显示键盘
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            // toggleSoftInput brings the keyboard back while the pager is hidden,
                            // returning to text input.
                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                            if (vp != null) {
                                vp.setVisibility(View.GONE);
                            }

                            isJp=false;
                            isEmoji=true;
                        }
                    }
                });
                RelativeLayout.LayoutParams loginlayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                loginlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // The margin lifts the toolbar to the keyboard's top edge: 800 px covered with a
                // 100 px navigation bar shown gives a 700 px margin.
                if (ScreenUtil.isNavigationBarShow(this)) {
                    loginlayoutParams.bottomMargin = heightDifference-ScreenUtil.getNavigationBarHeight(this);
                } else {
                    loginlayoutParams.bottomMargin = heightDifference;
                }

                rl_root.addView(view,loginlayoutParams);
            }
            // When the keyboard reopens after the pager had replaced it, the toolbar icon is reset
            // to the emoji icon.
            if (vp!=null) {
                if (isJp) {
                    if (vp.getVisibility()==View.VISIBLE&&!isEmoji) {
                        final ImageView img = (ImageView) view.findViewById(R.id.edit_img);
                        img.setImageResource(R.mipmap.edit_emj);
                    }
                }
            }
            view.setVisibility(View.VISIBLE);
        } else {
            if (view!=null) {
                // Toolbar hidden only in keyboard mode; in emoji mode the keyboard closing is
                // expected, and isJp records that it happened.
                if (isEmoji) {
                    view.setVisibility(View.GONE);
                } else {
                    isJp = true;
                }
            }
        }
    }

    /**
     * Takes over the back key on ACTION_DOWN only. Every other key, and every other action, goes
     * to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = true;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            //执行返回逻辑
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Without the pager, back closes the screen. With it, a visible pager or toolbar
                // is handled first, and the screen closes only when both are hidden.
                if (vp!=null) {
                    if (vp.getVisibility()==View.VISIBLE||view.getVisibility()==View.VISIBLE) {
                        final ImageView img = (ImageView) view.findViewById(R.id.edit_img);
                        // The keyboard icon means the pager is active, so back returns to keyboard
                        // input the same way the toolbar tap does; otherwise back hides both the
                        // pager and the toolbar.
                        if (img.getDrawable().getCurrent().getConstantState().equals(getResources().getDrawable(R.mipmap.edit_jianpan).getConstantState())) {
                            img.setImageResource(R.mipmap.edit_emj);
                            //显示键盘
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                            if (vp != null) {
                                vp.setVisibility(View.GONE);
                            }

                            isJp=false;
                            isEmoji=true;
                        } else {
                            vp.setVisibility(View.GONE);
                            view.setVisibility(View.GONE);
                        }
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }

            } else {
                b = super.onKeyDown(keyCode, event);
            }
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    /**
     * Shows the one-page emoji pager pinned to the bottom at the given height so it sits where the
     * keyboard was. A later call removes the old pager and builds a new one with the new height,
     * then stores it in the field, because the local variable in that branch shadows vp.
     */
    private void showEmoji(int height) {
        if (vp == null) {
            vp = new ViewPager(mContext);
            vp.setBackgroundColor(mContext.getResources().getColor(R.color.itemWhite));
            vp.setClickable(false);
            vp.setAdapter(new EmojiVpAdapter());
            RelativeLayout.LayoutParams loginlayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    height);
            loginlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rl_root.addView(vp,loginlayoutParams);




        } else {
            rl_root.removeView(vp);

            ViewPager  vp = new ViewPager(mContext);
            vp.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    height));
            vp.setBackgroundColor(mContext.getResources().getColor(R.color.itemWhite));
            vp.setClickable(false);
            vp.setAdapter(new EmojiVpAdapter());
            RelativeLayout.LayoutParams loginlayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    height);
            loginlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rl_root.addView(vp,loginlayoutParams);
            this.vp = vp;
        }

    }

    /**
     * One page: a seven-column grid of the 28 emoji, which fills four rows. A tap appends the
     * emoji's tag to the text box as an ImageSpan, so the stored text keeps the tag while the box
     * shows the picture.
     */
    class EmojiVpAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return 1;
        }



        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view==o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FrameLayout layout = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.emoji_item,null,false);
            RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.emoji_recycler);
            // Tags are numbered by array position, so "[qzxs3]" maps to image[3]; getTextImg
            // relies on the same numbering.
            recyclerView.setLayoutManager(new GridLayoutManager(mContext,7));
            HashMap<String,Integer> map = new HashMap<String,Integer>();
            int i = 0;
            while (i<image.length) {
                map.put("[qzxs"+i+"]",image[i]);
                i++;
            }


            EmojiRyAdapter emojiRyAdapter = new EmojiRyAdapter(mContext,map);
            emojiRyAdapter.setOnEmojiClicklisterner(new EmojiRyAdapter.OnEmojiClickListerner() {
                @Override
                public void OnEmojiClick(String s) {
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                    if (s!=null) {
                        spannableStringBuilder.append(s);
                        // Every tag in the clicked string gets a 20 dp image span over exactly its
                        // characters; a number with no image falls back to image[0].
                        String rexgString = "\\[qzxs\\d+\\]";
                  Pattern      compile = Pattern.compile(rexgString);
                        Matcher matcher = compile.matcher(s);
                        while (matcher.find()) {
                            String group = matcher.group();
                            int textImg = getTextImg(group);
                            if (textImg == 0) {
                                textImg = image[0];
                            }
                            spannableStringBuilder.setSpan(new ImageSpan(YingShangActivity.this,getSpanBitmap(textImg)),
                                    matcher.start(),matcher.end(),33);
                        }

                         // Appended at the end of the text, not at the cursor.
                         contentEt.append(spannableStringBuilder);
                    }
                }
            });
            recyclerView.setAdapter(emojiRyAdapter);
            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page view added in instantiateItem is never removed from the container here.
            super.destroyItem(container, position, object);
        }
    }
   /**
    * Emoji images indexed by tag number 0 to 27; the loop bound of 28 in getTextImg and the grid
    * in EmojiVpAdapter both assume these 28 entries.
    */
   private int[] image = {
            R.mipmap.emoji0,
            R.mipmap.emoji1,
            R.mipmap.emoji2,
            R.mipmap.emoji3,
            R.mipmap.emoji4,
            R.mipmap.emoji5,
            R.mipmap.emoji6,
            R.mipmap.emoji7,
            R.mipmap.emoji8,
            R.mipmap.emoji9,
            R.mipmap.emoji10,
            R.mipmap.emoji11,
            R.mipmap.emoji12,
            R.mipmap.emoji13,
            R.mipmap.emoji14,
            R.mipmap.emoji15,
            R.mipmap.emoji16,
            R.mipmap.emoji17,
            R.mipmap.emoji18,
            R.mipmap.emoji19,
            R.mipmap.emoji20,
            R.mipmap.emoji21,
            R.mipmap.emoji22,
            R.mipmap.emoji23,
            R.mipmap.emoji24,
            R.mipmap.emoji25,
            R.mipmap.emoji26,
            R.mipmap.emoji27};

    /**
     * Strips "[qzxs" and "]", parses the number and returns that image, or 0 when the number is
     * outside 0 to 27. Example: "[qzxs5]" becomes "5" and gives image[5]; "[qzxs40]" gives 0,
     * which the caller swaps for image[0].
     */
    private int getTextImg(String name) {
        String replace = name.replace("[qzxs", "");
        String replace1 = replace.replace("]", "");
        int i = Integer.parseInt(replace1);
        int result = 0;
        int j = 0;
        while (j<28) {
            if (i == j) {
                result = image[j];
            }
            j++;
        }


        return result;
    }

    /**
     * Decodes the resource and scales it to a 20 dp square so the emoji fits alongside the text.
     */
    private Bitmap getSpanBitmap(int ima) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), ima);
        return Bitmap.createScaledBitmap(bitmap, ScreenUtil.dip2px(mContext,20), ScreenUtil.dip2px(mContext,20), true);
    }
}
