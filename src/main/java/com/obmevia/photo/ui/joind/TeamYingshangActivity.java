/*
 * Builds a publish screen where the user attaches a photo or a video, types text, and sends both
 * as a multipart POST. Intent extras choose the mode. When isFirst is true, a row of invite slots
 * is built and the post creates a new entry with the chosen member ids. Otherwise the invite
 * groups are hidden and the post goes to a second endpoint with yid and a slot position. A popup
 * starts the camera, image picker or video picker; onActivityResult stores the chosen media in
 * imgPath or txtVideoPath and txtVideoAlbumPath and previews it in func_img, and both publish
 * methods read those three fields.
 */
package com.obmevia.photo.ui.joind;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obmevia.photo.QZApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.Follow;
import com.obmevia.photo.model.ResultModel;
import com.obmevia.photo.service.callback.DialogCallback;
import com.obmevia.photo.ui.base.BaseActivity;
import com.obmevia.photo.utils.BitmapUtils;
import com.obmevia.photo.utils.FileUtil;
import com.obmevia.photo.utils.FileUtils;
import com.obmevia.photo.utils.ScreenUtil;
import com.obmevia.photo.utils.TipsUtil;
import com.obmevia.photo.widget.album.AlbumActivity;
import com.obmevia.photo.widget.CircleImageView;
import com.obmevia.photo.widget.popupwindow.BasePopupWindow;
import com.obmevia.photo.widget.topbar.SimpleTBListener;
import com.obmevia.photo.widget.topbar.TopBar;
import com.jph.takephoto.model.TImage;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class TeamYingshangActivity extends BaseActivity {

    private TextView capture;
    private TopBar bar;
    private EditText content_et;
    private ImageView func_img, test, all_img, invite_img;
    /**
     * imgPath is the photo to upload, txtVideoPath the video file and txtVideoAlbumPath a JPEG
     * cover taken from that video; each publish method adds a file[] part for each of these that
     * is not empty.
     */
    private String imgPath, txtVideoPath, txtVideoAlbumPath;
    private BasePopupWindow mPhotoPopupWnd;
    /**
     * The four request codes only need to be distinct, so onActivityResult can tell the camera,
     * image picker, video picker and invite screen results apart.
     */
    private static final int REQUEST_TAKE_PHOTO = 101;
    private static final int REQUEST_PHOTO_ALBUM = 102;
    private static final int REQUEST_SELECT_VIDEO = 103;
    private static final int REQUEST_INVITE_SET = 411;
    private FrameLayout local, video;
    /**
     * Defaults to -1 when the extra is absent, and initData treats -1 as a reason to close the
     * screen.
     */
    private int relation_id;
    /**
     * When true, firstPublish sends an empty relation_uid even if members were picked in the
     * invite screen.
     */
    private boolean isAll = false;
    /**
     * Sent as the site parameter in secondPublish; in the second mode initData closes the screen
     * unless it lies between 2 and 9.
     */
    private int selectPosition;
    /**
     * The number of invite slots is team_size minus one, so a team_size of 4 gives three slots.
     */
    private int team_size;
    private RelativeLayout invite_gp, all_gp;
    private LinearLayout invite_ll;
    private ImageView video_icon;
    /**
     * Invite slot views in display order; the invite result fills them by index.
     */
    private List<ImageView> imgs = new ArrayList<>();
    /**
     * Members picked in the invite screen, replaced as a whole by each result; their uid values
     * form relation_uid.
     */
    private List<Follow> follows = new ArrayList<>();
    /**
     * Defaults to true when the extra is absent, so a caller must pass false to get the second
     * mode.
     */
    private boolean isFirst;
    private int yid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_ys);
        // initView must run first because initData writes into func_img, video_icon and the invite
        // groups that it looks up; the popup is built last since it is only needed on a click.
        initView();
        initData();
        initPhtotPopupWnd();
    }

    private void initData() {
        // All state comes from extras; a caller may pass a photo path, a video path, or a video
        // path plus cover to open with media already attached.
        imgPath = getIntent().getStringExtra("imgPath");
        relation_id = getIntent().getIntExtra("relation_id", -1);
        selectPosition = getIntent().getIntExtra("selectPosition", 0);
        team_size = getIntent().getIntExtra("team_size", 0);
        yid = getIntent().getIntExtra("yid", 0);
        isFirst = getIntent().getBooleanExtra("isFirst", true);
        txtVideoAlbumPath = getIntent().getStringExtra("txtVideoAlbumPath");
        txtVideoPath = getIntent().getStringExtra("txtVideoPath");

        // A missing relation_id or a team size below one closes the screen.
        if (relation_id == -1 || team_size < 1) {
            finish();
        }

        if (!TextUtils.isEmpty(imgPath)) {
            Glide.with(mContext)
                    .load(imgPath)
                    .into(func_img);
        }
        // A video with a cover shows the cover and the play icon. A video without a cover shows
        // the icon over a plain background colour. Because this runs after the photo load, a cover
        // replaces a photo preview when both are passed in.
        if (!TextUtils.isEmpty(txtVideoAlbumPath) && !TextUtils.isEmpty(txtVideoPath)) {
            Glide.with(mContext)
                    .load(txtVideoAlbumPath)
                    .into(func_img);
            video_icon.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(txtVideoPath)) {
            video_icon.setVisibility(View.VISIBLE);
            func_img.setBackgroundColor(ContextCompat.getColor(mContext, R.color.textBlack2));
        }
        // In the first mode the invite slots are built. In the second mode the yid and position
        // must be valid and the invite and all-members groups are hidden, since members are not
        // chosen there.
        if (isFirst) {
            createAddImg();
        } else {
            if (selectPosition < 2 || selectPosition > 9 || yid == 0) {
                finish();
            }
            invite_gp.setVisibility(View.GONE);
            all_gp.setVisibility(View.GONE);
        }
    }

    /**
     * Adds team_size minus one round 25dp images with 2dp side margins to invite_ll. Every slot
     * opens the same invite screen with team_size, so any slot leads to a choice for the whole
     * row. With a team_size of 1 the loop adds nothing.
     */
    private void createAddImg() {
        for (int i = 0; i < team_size - 1; i++) {
            CircleImageView imageView = new CircleImageView(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.dip2px(mContext, 25), ScreenUtil.dip2px(mContext, 25));
            params.leftMargin = ScreenUtil.dip2px(mContext, 2);
            params.rightMargin = ScreenUtil.dip2px(mContext, 2);
            imageView.setLayoutParams(params);
            imageView.setImageResource(R.mipmap.team_invite_add);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen list comes back in onActivityResult under REQUEST_INVITE_SET.
                    startActivityForResult(new Intent(mContext, TeamInviteSetActivity.class).putExtra("team_size", team_size), REQUEST_INVITE_SET);
                }
            });
            imgs.add(imageView);
            invite_ll.addView(imageView);
        }
    }

    private void initView() {
        test = findViewById(R.id.test);
        bar = findViewById(R.id.top_bar);
        // The top bar back button just closes the screen without saving anything.
        bar.setTbListener(new SimpleTBListener() {
            @Override
            public void onRetBtnClick() {
                super.onRetBtnClick();
                finish();
            }
        });
        content_et = findViewById(R.id.content_et);
        func_img = findViewById(R.id.func_btn);
        invite_gp = findViewById(R.id.team_invite_gp);
        invite_img = findViewById(R.id.team_invite_img);
        invite_ll = findViewById(R.id.team_invite_ll);
        all_gp = findViewById(R.id.team_all_gp);
        all_img = findViewById(R.id.team_all_img);
        video_icon = findViewById(R.id.video_icon);

        // A tap opens the media popup only while nothing is attached; to replace media the user
        // first long-presses to clear it.
        func_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(imgPath) || !TextUtils.isEmpty(txtVideoPath)) return;
                mPhotoPopupWnd.showAtLocation(v, Gravity.CENTER, 0, 0);
            }
        });
        // A long press drops all three paths and restores the placeholder icon and hidden play
        // icon. Returning true consumes the event so the click listener does not also run.
        func_img.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                imgPath = null;
                txtVideoPath = null;
                txtVideoAlbumPath = null;
                func_img.setImageResource(R.drawable.yingshang_func_icon);
                video_icon.setVisibility(View.GONE);
                return true;
            }
        });
        // This and the next listener act as a two-way choice: they set isAll and swap the chosen
        // and unchosen icons. isAll is read only by firstPublish.
        invite_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAll = false;
                all_img.setImageResource(R.mipmap.team_unchose);
                invite_img.setImageResource(R.mipmap.team_chose);
            }
        });

        all_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAll = true;
                all_img.setImageResource(R.mipmap.team_chose);
                invite_img.setImageResource(R.mipmap.team_unchose);
            }
        });
        // One publish button serves both modes and picks the request by isFirst.
        findViewById(R.id.pub_btn_publish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFirst) {
                    firstPublish();
                } else {
                    secondPublish();
                }
            }
        });
    }

    private void initPhtotPopupWnd() {
        View headPopView = LayoutInflater.from(this)
                .inflate(R.layout.func_popup_view, null, false);
        // The popup content is inflated once here and reused for every tap on func_img.
        mPhotoPopupWnd = new BasePopupWindow(this);
        mPhotoPopupWnd.setContentView(headPopView);

        TextView view = headPopView.findViewById(R.id.take_video);
        TextView view1 = headPopView.findViewById(R.id.take_audio);
        capture = headPopView.findViewById(R.id.capture);
        local = headPopView.findViewById(R.id.local);
        video = headPopView.findViewById(R.id.video);
        capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera entry asks for camera and storage access together; the Boolean is
                // true only when every permission was granted.
                RxPermissions rxPermissions = new RxPermissions(TeamYingshangActivity.this);
                rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                if (aBoolean) {
                                    // photo_mode 1 opens AlbumActivity for a camera shot. The
                                    // popup is dismissed only when access was granted, so on
                                    // refusal it stays open and a toast asks the user to grant
                                    // access in settings.
                                    startActivityForResult(new Intent(mContext, AlbumActivity.class)
                                            .putExtra("photo_mode", 1), REQUEST_TAKE_PHOTO);
                                    mPhotoPopupWnd.dismiss();
                                } else {
                                    TipsUtil.showToast(mContext, "您没有授权该权限，请在设置中打开授权");
                                }
                            }
                        });
            }
        });
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other two entries, the video entry closes the popup before asking for
                // permission.
                mPhotoPopupWnd.dismiss();
                RxPermissions rxPermissions = new RxPermissions(TeamYingshangActivity.this);
                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                if (aBoolean) {
                                    // Opens a picker limited to video; its result comes back as a
                                    // list of Uris under REQUEST_SELECT_VIDEO.
                                    Matisse.from(TeamYingshangActivity.this)
                                            .choose(MimeType.ofVideo(), false)
                                            .showSingleMediaType(true)
                                            .imageEngine(new GlideEngine())
                                            .forResult(REQUEST_SELECT_VIDEO);
                                } else {
                                    TipsUtil.showToast(mContext, "您没有授权该权限，请在设置中打开授权");
                                }
                            }
                        });
            }
        });

        local.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RxPermissions rxPermissions = new RxPermissions(TeamYingshangActivity.this);
                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                // Opens a picker limited to images with at most one selection; the
                                // result comes back under REQUEST_PHOTO_ALBUM.
                                if (aBoolean) {
                                    // 打开相册
                                    Matisse.from(TeamYingshangActivity.this)
                                            .choose(MimeType.ofImage(), false)
                                            .showSingleMediaType(true)
                                            .maxSelectable(1)
                                            .imageEngine(new GlideEngine())
                                            .forResult(REQUEST_PHOTO_ALBUM);
                                    mPhotoPopupWnd.dismiss();
                                } else {
                                    TipsUtil.showToast(mContext, "您没有授权该权限，请在设置中打开授权");
                                }
                            }
                        });

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so whatever was attached before stays in place.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_TAKE_PHOTO:
                    // The camera result is a list of TImage under images; only the first
                    // compressed path is kept. The video paths are left as they are.
                    ArrayList<TImage> image = (ArrayList<TImage>) data.getSerializableExtra("images");
                    if (image != null && image.size() > 0) {
                        imgPath = image.get(0).getCompressPath();
                        if (!TextUtils.isEmpty(imgPath)) {
                            Glide.with(mContext)
                                    .load(imgPath)
                                    .into(func_img);
                        }
                    }
                    break;
                case REQUEST_PHOTO_ALBUM:
                    if (data != null) {
                        List<String> strings = Matisse.obtainPathResult(data);
                        if (strings != null && strings.size() > 0) {

                            // Compressed copies go into a qzxs folder under the app's external
                            // DCIM directory, which is created on first use.
                            String path = mContext.getExternalFilesDir(Environment.DIRECTORY_DCIM) + "/qzxs";// 存放照片的文件夹
                            final File file = new File(path);
                            if (!file.exists()) {
                                file.mkdirs();// 创建文件夹
                            }
                            // Luban runs in the background and leaves images under the 200 KB
                            // threshold uncompressed. imgPath is set only later, inside imageCrop
                            // from onSuccess, so a publish tapped before compression ends has no
                            // image to send.
                            Luban.with(this)
                                    .load(strings.get(0)) // 传人要压缩的图片
                                    .ignoreBy(200) // 忽略不压缩图片的大小
                                    .setTargetDir(file.getAbsolutePath()) // 设置压缩后文件存储位置
                                    .setCompressListener(new OnCompressListener() { //设置回调
                                        @Override
                                        public void onStart() {
                                            // 压缩开始前调用
                                            Log.e("s1", "onstart: ");
                                        }

                                        @Override
                                        public void onSuccess(File file) {
                                            // imageCrop also stores the new path in imgPath and
                                            // updates the preview; here the returned path is only
                                            // logged.
                                            String s1 = imageCrop(BitmapFactory.decodeFile(file.getAbsolutePath()), 350);
                                            Log.e("s1", "onSuccess: " + s1);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // 当压缩过程出现问题时调用
                                            Log.e("s1", "onSuccess: " + e.getMessage());
                                        }
                                    })
                                    .launch();    //启动压缩
                        }
                    }
                    break;
                case REQUEST_SELECT_VIDEO:
                    // Only the first chosen Uri is used.
                    List<Uri> uris = Matisse.obtainResult(data);
                    Uri uri = uris.get(0);
                    if (uri != null) {
                        String s = uri.toString();
                        String videoPath = null;
                        // A file Uri gives the video path directly. Only txtVideoPath is set in
                        // this branch: no cover is made and the preview is not refreshed here.
                        if (s.startsWith("file://")) {
                            txtVideoPath = uri.getPath();
                        } else {
                            ContentResolver cr = mContext.getContentResolver();
                            String path = mContext.getExternalFilesDir(Environment.DIRECTORY_DCIM) + "/qzxs";// 存放照片的文件夹
                            final File file = new File(path);
                            if (!file.exists()) {
                                file.mkdirs();// 创建文件夹
                            }

                            // For a content Uri the MediaStore row is read. Its DATA column gives
                            // the file path, and the Uri string stands in when that column is
                            // null.
                            Cursor cursor = cr.query(uri, null, null, null, null);
                            if (cursor != null) {
                                if (cursor.moveToFirst()) {
                                    int video_id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                                    String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                                    videoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));    //视频路径
                                    if (videoPath == null) {
                                        videoPath = uri.toString();
                                    }
                                    int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));    //时长（毫秒）
                                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));    //文件大小（byte)

                                    String img_path = videoPath;

                                    int img_id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));    //视频id
                                    Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, img_id,
                                            MediaStore.Video.Thumbnails.MICRO_KIND, null);
                                    ThumbnailUtils.createVideoThumbnail(img_path, MediaStore.Images.Thumbnails.MICRO_KIND);
                                    // The cover file name is the temp directory plus the current
                                    // time in milliseconds plus .jpg. getFrameAtTime with no
                                    // argument lets the retriever pick a frame from the video.
                                    txtVideoAlbumPath = FileUtils.getTempPath() + System.currentTimeMillis() + ".jpg";
                                    MediaMetadataRetriever media = new MediaMetadataRetriever();
                                    media.setDataSource(mContext, uri);
                                    Bitmap bitmap2 = media.getFrameAtTime();
                                    BitmapUtils.saveSmallBitmap2SDCard(bitmap2, txtVideoAlbumPath); // 提取视频一帧作为视频封面
                                    // The video path is set only after the cover is saved, so both
                                    // are filled together when a row is found.
                                    txtVideoPath = videoPath;
                                }
                                cursor.close();
                            }
                            // Clearing imgPath means only the video and its cover are uploaded for
                            // this choice.
                            imgPath = null;
                            if (!TextUtils.isEmpty(txtVideoAlbumPath)&& !TextUtils.isEmpty(txtVideoPath)) {
                                Glide.with(mContext)
                                        .load(txtVideoAlbumPath)
                                        .into(func_img);
                                video_icon.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;
                case REQUEST_INVITE_SET:
                    if (data != null) {
                        // Slot i shows the avatar of member i, and leftover slots go back to the
                        // add icon. For example, three slots and one member give an avatar in slot
                        // 0 and add icons in slots 1 and 2.
                        follows = data.getParcelableArrayListExtra("list");

                        for (int i = 0; i < imgs.size(); i++) {
                            if (i < follows.size()) {
                                Follow follow = follows.get(i);
                                Glide.with(mContext)
                                        .load("http://oss-cn-hangzhou.aliyuncs.com/app-pic/" + follow.face)
                                        .into(imgs.get(i));
                            } else {
                                Glide.with(mContext)
                                        .load(R.mipmap.team_invite_add)
                                        .into(imgs.get(i));
                            }

                        }
                    }
                    break;
            }
        }
    }

    /**
     * Crops the largest centred square, resizes it to 350 by 350, writes it as a quality-100 JPEG
     * and returns that file's path. It also sets imgPath and refreshes the preview, so calling it
     * replaces any photo already attached.
     */
    public String imageCrop(Bitmap bitmap, int imgWidth) {

        int w = bitmap.getWidth(); // 得到图片的宽，高
        int h = bitmap.getHeight();
        int retX;
        int retY;
        // For an 800 by 600 bitmap, retX is (800 - 600) / 2 = 100 and the side becomes 600, so
        // columns 100 to 699 are kept. A portrait bitmap is trimmed top and bottom the same way.
        if (w > h) {
            retX = (w - h) / 2;
            retY = 0;
            w = h;
        } else {
            retX = 0;
            retY = (h - w) / 2;
            h = w;
        }
        Bitmap b = Bitmap.createBitmap(bitmap, retX, retY, w, h, null, false);

        b = BitmapUtils.resizeImage(b, 350, 350);

        // The output goes to a qzxs folder at the external storage root, a different place from
        // the DCIM folder used for Luban's output.
        File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/qzxs");
        if (!PHOTO_DIR.exists()) {
            PHOTO_DIR.mkdirs();// 创建照片的存储目录
        }
        // The file name comes from FileUtil.getTime(); a file with the same name is deleted first
        // so createNewFile starts from an empty file.
        File avaterFile = new File(PHOTO_DIR, FileUtil.getTime() + ".jpg");
        if (avaterFile.exists()) {
            avaterFile.delete();
        }
        try {
            avaterFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(avaterFile);
            b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            imgPath = avaterFile.getAbsolutePath();
            if (!TextUtils.isEmpty(imgPath)) {
                Glide.with(mContext)
                        .load(imgPath)
                        .into(func_img);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return avaterFile.getAbsolutePath();
    }


    /**
     * Member ids are joined with a comma after each one and the last comma is cut off. For uids 5
     * and 9 the buffer is 5,9, and relation_uid becomes 5,9. It stays empty when nobody was picked
     * or when isAll is set.
     */
    private void firstPublish() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < follows.size(); i++) {
            int id = follows.get(i).uid;
            buffer.append(id + ",");
        }
        String reStr = buffer.toString();
        String relation_uid = "";
        if (!TextUtils.isEmpty(reStr) && !isAll) {
            relation_uid = reStr.substring(0, reStr.length() - 1);
        }
        // The same text is sent as title, abstract and txt; relation_id comes from the intent and
        // tag(this) ties the request to this screen.
        PostRequest<ResultModel<String>> request = OkGo.<ResultModel<String>>post("https://api.photoapp.example/app/createinfor.php")
                .tag(this)
                .params("type", "ys")
                .params("perm", 1)
                .params("title", content_et.getText().toString())
                .params("abstract", content_et.getText().toString())
                .params("txt", content_et.getText().toString())
                .params("relation_id", relation_id)
                .params("relation_uid", relation_uid)
                .params("draw", 1);
        // At least one photo or video is required; otherwise a toast is shown and nothing is sent.
        if (TextUtils.isEmpty(imgPath) && TextUtils.isEmpty(txtVideoPath)) {
            TipsUtil.showToast(mContext, "请添加一个上传文件");
        } else {
            // file[] is repeated as a multi-value field, in the order photo, then video, then
            // cover, and the cover is sent only with a video.
            if (!TextUtils.isEmpty(imgPath)) {
                request.params("file[]", new File(imgPath));
            }
            if (!TextUtils.isEmpty(txtVideoPath)) {
                request.params("file[]", new File(txtVideoPath)); // 视频文件
                if (!TextUtils.isEmpty(txtVideoAlbumPath)) {
                    request.params("file[]", new File(txtVideoAlbumPath)); // 视频封面
                }
            }
            // DialogCallback shows a progress dialog with the uploading text while the request
            // runs.
            request.execute(new DialogCallback<ResultModel<String>>(this, "正在上传...") {
                @Override
                public void onError(Response<ResultModel<String>> response) {
                    // Code -1 is shown as a timeout; the generic code and message toast follows in
                    // every error case.
                    if (response.code() == -1) {
                        TipsUtil.showToast(mContext, "请求超时！");
                    }
                    TipsUtil.showToast(mContext, response.code() + response.message());
                }

                @Override
                public void onSuccess(Response<ResultModel<String>> response) {
                    // On success the server message is shown, an application-wide flag is set, the
                    // returned draw value is stored on the application object, and the screen
                    // closes.
                    TipsUtil.showToast(mContext, response.body().msg);
                    QZApplication.getInstance().isBackFromYingShangActivuty = true;
                    mApp.draw = response.body().draw;
                    finish();
                }
            });
        }
    }

    /**
     * Uses the same attachment rules and callbacks as firstPublish, but posts to the team endpoint
     * with yid and site in place of relation_id, relation_uid, type and title.
     */
    public void secondPublish() {
        PostRequest<ResultModel<String>> request = OkGo.<ResultModel<String>>post("https://api.photoapp.example/app/teamys.php")
                .tag(this)
                .params("perm", 1)
                .params("draw", 1)
                .params("txt", content_et.getText().toString())
                .params("yid", yid)
                .params("site", selectPosition);
        // As in firstPublish, a photo or video is required before any request is made.
        if (TextUtils.isEmpty(imgPath) && TextUtils.isEmpty(txtVideoPath)) {
            TipsUtil.showToast(mContext, "请添加一个上传文件");
        } else {
            if (!TextUtils.isEmpty(imgPath)) {
                request.params("file[]", new File(imgPath));
            }
            if (!TextUtils.isEmpty(txtVideoPath)) {
                request.params("file[]", new File(txtVideoPath)); // 视频文件
                if (!TextUtils.isEmpty(txtVideoAlbumPath)) {
                    request.params("file[]", new File(txtVideoAlbumPath)); // 视频封面
                }
            }
            request.execute(new DialogCallback<ResultModel<String>>(this, "正在上传...") {
                @Override
                public void onError(Response<ResultModel<String>> response) {
                    if (response.code() == -1) {
                        TipsUtil.showToast(mContext, "请求超时！");
                    }
                    TipsUtil.showToast(mContext, response.code() + response.message());
                }

                @Override
                public void onSuccess(Response<ResultModel<String>> response) {
                    TipsUtil.showToast(mContext, response.body().msg);
                    QZApplication.getInstance().isBackFromYingShangActivuty = true;
                    mApp.draw = response.body().draw;
                    finish();
                }
            });
        }
    }
}
