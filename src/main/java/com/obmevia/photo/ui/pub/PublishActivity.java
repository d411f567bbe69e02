/*
 * Builds a posting screen where the user writes text and can attach album images, a camera photo
 * or video, or a recorded MP3, then picks a reward amount and sends everything as one multipart
 * POST. Attachments enter upData through compressImgs/createPic, createVideo and createAudio; each
 * of these also adds a removable FujianLayout row to fujianGp and calls checkState, which hides
 * the attach buttons while anything is attached. The two text watchers, the amount boxes and the
 * attachment creators all end in checkMoney. It enables the publish button only when the amount
 * group is visible, the amount is above zero and there is text or an attachment. publishTask reads
 * upData, picks the post type from the file paths, and on success may forward a returned message
 * to privateUid before finishing.
 */
package com.obmevia.photo.ui.pub;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.czt.mp3recorder.MP3Recorder;
import com.obmevia.photo.R;
import com.obmevia.photo.model.ResultModel;
import com.obmevia.photo.service.callback.DialogCallback;
import com.obmevia.photo.ui.base.BaseActivity;
import com.obmevia.photo.ui.mine.account.TopUpActivity;
import com.obmevia.photo.utils.FileUtils;
import com.obmevia.photo.utils.RongIMUtils;
import com.obmevia.photo.utils.TipsUtil;
import com.obmevia.photo.widget.FujianLayout;
import com.obmevia.photo.widget.dialog.QzProgressDialog;
import com.obmevia.photo.widget.topbar.SimpleTBListener;
import com.obmevia.photo.widget.topbar.TopBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class PublishActivity extends BaseActivity {
    /**
     * Request codes passed to the album picker and the camera screen, and matched in
     * onActivityResult to tell the two results apart.
     */
    private static final int REQUEST_PHOTO_ALBUM = 0X65;
    private static final int REQUEST_TAKE_PHOTO = 0X66;

    private TopBar bar;
    private TextView pubTv;
    private EditText contentEt; //内容
    private LinearLayout fujianGp; //附件组
    private LinearLayout func; //功能组
    private ImageView recordImg; //语音按钮
    private ImageView selectImg; //图片按钮
    private ImageView takePhotoImg;//拍照按钮
    private LinearLayout setMoneyGp; //设置金额组
    private FrameLayout recordGp; //语音录制按钮
    private ImageView record; //开始录制语音按钮
    private FrameLayout voiceGp;
    private ImageView voice;//语音音轨
    private TextView hintTv;

    /**
     * Amount sent as award_xs. Zero means none chosen, and checkMoney keeps publish disabled while
     * it is zero. It is set by onSelectMoneyClick to a preset value or by the custom-amount
     * watcher to the typed integer.
     */
    private int selectMoney =0;
    private FrameLayout selectMoneyBox5;
    private FrameLayout selectMoneyBox10;
    private FrameLayout selectMoneyBox20;
    private FrameLayout selectMoneyBox50;
    private FrameLayout selectMoneyBox100;
    private FrameLayout selectMoneyBox200;
    private FrameLayout selectMoneyBox500;
    private FrameLayout selectMoneyBox1000;

    private TextView money5Tv;
    private TextView money10Tv;
    private TextView money20Tv;
    private TextView money50Tv;
    private TextView money100Tv;
    private TextView money200Tv;
    private TextView money500Tv;
    private TextView money1000Tv;

    private EditText setMoney;
    private FrameLayout smOther;

    private TextWatcher contentWatcher;//监听输入框状态
    private TextWatcher setMOneyWatcher;//监听输入框状态

    /**
     * Paths waiting for upload. Images add one compressed path each; a video replaces the list
     * with [videoPath, firstFrame]; audio replaces it with [mp3 path, seconds as text]. The video
     * and audio rows are built with this same list reference.
     */
    private ArrayList<String> upData;//待上传文件集合

    /**
     * Currently highlighted amount box and its text view, both null when nothing is chosen. After
     * a custom amount is typed they point to smOther and setMoney.
     */
    private FrameLayout lastSm;
    private TextView lastM;

    /**
     * True while the record panel is open; while true, the content watcher will not show the
     * amount group. It is cleared by choseRecordImg, by checkState once something is attached, and
     * by the recorder's noneVolume callback.
     */
    private boolean recordTag;

    private QzProgressDialog dialog;

    /**
     * Value of the "perm" extra, default 1. A value of 4 changes the title, and 3 or 4 add
     * relation_uid to the request.
     */
    private int visiblePerm;

    /**
     * Value of the "uid" extra, default 0. It is sent as relation_uid and is also the target id
     * when a returned message is forwarded.
     */
    private int privateUid;

    /**
     * MP3 path, created on the first recording and reused by every later recording in this
     * activity.
     */
    String mFileName;

    /**
     * Created lazily in startRecording and bound to mFileName; stopped in stopRecording and
     * onStop.
     */
    private MP3Recorder mRecorder2 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        // Extras are read before initView because initView checks visiblePerm to set the title.
        visiblePerm = getIntent().getIntExtra("perm",1);
        privateUid = getIntent().getIntExtra("uid",0);
        // initView must run before initEvent, which attaches listeners to the views it finds.
        initView();
        initDialog();
        initEvent();
    }

    private void initDialog() {
        // Shown only while compressImgs runs; touches outside it are ignored so the user cannot
        // dismiss it mid-compression.
        dialog = new QzProgressDialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);//无法通过点击其他区域关闭
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("正在压缩资源...");
    }

    private void initView() {
        // Created here, before any listener that can add to it is attached.
        upData = new ArrayList<>();
        bar = (TopBar) findViewById(R.id.bar);
        pubTv = (TextView) findViewById(R.id.publish_pub);
        contentEt = (EditText) findViewById(R.id.publish_content);
        fujianGp = (LinearLayout) findViewById(R.id.publish_fujian_gp);
        func = (LinearLayout) findViewById(R.id.publish_func);
        recordImg = (ImageView) findViewById(R.id.publish_record);
        selectImg = (ImageView) findViewById(R.id.publish_select_photo);
        takePhotoImg = (ImageView) findViewById(R.id.publish_takephoto);
        setMoneyGp = (LinearLayout) findViewById(R.id.publish_setmoney_gp);
        recordGp = (FrameLayout) findViewById(R.id.publish_record_Gp);
        hintTv = (TextView) findViewById(R.id.pub_record_hint);
        record = (ImageView) findViewById(R.id.pub_record);
        voiceGp = (FrameLayout) findViewById(R.id.pub_voice_gp);
        voice = (ImageView) findViewById(R.id.pub_voice);

        selectMoneyBox5 = (FrameLayout) findViewById(R.id.select_money5);
        selectMoneyBox10 = (FrameLayout) findViewById(R.id.select_money10);
        selectMoneyBox20 = (FrameLayout) findViewById(R.id.select_money20);
        selectMoneyBox50 = (FrameLayout) findViewById(R.id.select_money50);
        selectMoneyBox100 = (FrameLayout) findViewById(R.id.select_money100);
        selectMoneyBox200 = (FrameLayout) findViewById(R.id.select_money200);
        selectMoneyBox500 = (FrameLayout) findViewById(R.id.select_money500);
        selectMoneyBox1000 = (FrameLayout) findViewById(R.id.select_money1000);
        smOther = (FrameLayout) findViewById(R.id.select_money_other);

        // One listener class serves all nine boxes by switching on the view id; smOther hits its
        // default branch, so a tap there only re-runs checkMoney.
        selectMoneyBox5.setOnClickListener(new onSelectMoneyClick());
        selectMoneyBox10.setOnClickListener(new onSelectMoneyClick());
        selectMoneyBox20.setOnClickListener(new onSelectMoneyClick());
        selectMoneyBox50.setOnClickListener(new onSelectMoneyClick());
        selectMoneyBox100.setOnClickListener(new onSelectMoneyClick());
        selectMoneyBox200.setOnClickListener(new onSelectMoneyClick());
        selectMoneyBox500.setOnClickListener(new onSelectMoneyClick());
        selectMoneyBox1000.setOnClickListener(new onSelectMoneyClick());
        smOther.setOnClickListener(new onSelectMoneyClick());

        money5Tv = (TextView) findViewById(R.id.money5);
        money10Tv = (TextView) findViewById(R.id.money10);
        money20Tv = (TextView) findViewById(R.id.money20);
        money50Tv = (TextView) findViewById(R.id.money50);
        money100Tv = (TextView) findViewById(R.id.money100);
        money200Tv = (TextView) findViewById(R.id.money200);
        money500Tv = (TextView) findViewById(R.id.money500);
        money1000Tv = (TextView) findViewById(R.id.money1000);

        setMoney = (EditText) findViewById(R.id.tv_setmoney);

        // Publish starts disabled; only checkMoney turns it on or off.
        pubTv.setClickable(false);

        if (visiblePerm == 4) {
            bar.setTitleCenter("发布私赏");
        }
    }

    /**
     * Toggles the highlight among the amount boxes and returns whether the given box ends up
     * selected; the caller then stores the preset value. Clearing setMoney first fires
     * setMOneyWatcher, which zeroes selectMoney and un-highlights smOther before the pair below is
     * compared. Example: tap 10 and the first branch returns true, so the amount becomes 10. Tap
     * 10 again and the second branch returns false with the amount back at 0.
     */
    private boolean selectMoney(FrameLayout box, TextView tv) {
        setMoney.setText("");
        // Nothing highlighted yet: highlight this box and remember it.
        if (lastSm == null && lastM == null) {
            box.setBackgroundResource(R.drawable.publish_enable);
            tv.setTextColor(getResources().getColor(R.color.btnWhite));
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.select_money, 0);
            lastSm = box;
            lastM = tv;
            return true;
        } else if (lastSm == box && lastM == tv) {
            box.setBackgroundResource(R.drawable.shadow_select_money);
            tv.setTextColor(getResources().getColor(R.color.tv_yellow));
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.unselect_money, 0);
            lastSm = null;
            lastM = null;
            selectMoney =0;
            return false;
        } else if (lastM != null && lastSm != null) {
            lastSm.setBackgroundResource(R.drawable.shadow_select_money);
            lastM.setTextColor(getResources().getColor(R.color.tv_yellow));
            lastM.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.unselect_money, 0);
            box.setBackgroundResource(R.drawable.publish_enable);
            tv.setTextColor(getResources().getColor(R.color.btnWhite));
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.select_money, 0);
            lastSm = box;
            lastM = tv;
            return true;
        }
        else {
            // Reached only if exactly one of lastSm and lastM is null; both are cleared and no
            // selection is reported.
            lastSm = null;
            lastM = null;
            selectMoney = 0;
            return false;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initEvent() {
        // The back button closes the screen without publishing.
        bar.setTbListener(new SimpleTBListener() {
            @Override
            public void onRetBtnClick() {
                finish();
            }
        });

        pubTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishTask();
            }
        });

        findViewById(R.id.publish_takephoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera screen needs camera, audio and storage permission; RxPermissions
                // emits true only when all three are granted.
                new RxPermissions(PublishActivity.this).request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                if (aBoolean) {
                                    startActivityForResult(new Intent(mContext,CameraActivity.class),REQUEST_TAKE_PHOTO);
                                } else {
                                    TipsUtil.showToast(mContext,"请打开相机权限");
                                }
                            }
                        });
            }
        });

        contentWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // More than five characters shows the amount group unless record mode is on; five
                // or fewer hides it. For example, "hello" keeps it hidden and "hello!" shows it.
                // Because of this, shortening the text can hide the group that an attachment had
                // shown.
                if (s.length() > 5) {
                    //设置金额显示
                    if (!recordTag) {
                        setMoneyGp.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    setMoneyGp.setVisibility(View.GONE);
                }
                // Runs after the visibility change so the publish button reflects the new group
                // state.
                checkMoney();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        setMOneyWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Custom amount: non-empty text is parsed as a decimal integer.
                if (s.length() > 0) { // 当发现内容改变的时候
                    int m = Integer.parseInt(s.toString());

                    // A positive value makes smOther/setMoney the selection, so a preset highlight
                    // is replaced by the custom box.
                    if (m > 0) {
                        selectMoney = m;
                        // If a preset box was highlighted, restore its plain look before pointing
                        // the pair at the custom box.
                        if (lastSm != null && lastSm != smOther) {
                            smOther.setBackgroundResource(R.drawable.publish_enable);
                            setMoney.setTextColor(getResources().getColor(R.color.head_white));
                            setMoney.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.select_money, 0);
                            lastSm.setBackgroundResource(R.drawable.shadow_select_money);
                            lastM.setTextColor(getResources().getColor(R.color.tv_yellow));
                            lastM.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.unselect_money, 0);
                            lastSm = smOther;
                            lastM = setMoney;
                        } else {
                            smOther.setBackgroundResource(R.drawable.publish_enable);
                            setMoney.setTextColor(getResources().getColor(R.color.head_white));
                            setMoney.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.select_money, 0);
                            lastSm = smOther;
                            lastM = setMoney;
                        }
                    } else{
                        selectMoney = 0;
                        smOther.setBackgroundResource(R.drawable.shadow_select_money);
                        setMoney.setTextColor(getResources().getColor(R.color.tv_yellow));
                        setMoney.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.unselect_money, 0);
                    }
                }
                else {

                    // Empty text, which also comes from selectMoney clearing the field, zeroes the
                    // amount the same way.
                    selectMoney = 0;
                    smOther.setBackgroundResource(R.drawable.shadow_select_money);
                    setMoney.setTextColor(getResources().getColor(R.color.tv_yellow));
                    setMoney.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.unselect_money, 0);
                }
                // Every edit re-evaluates the publish button.
                checkMoney();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        };

        // Both watchers stay attached for the activity's life and are removed in onDestroy.
        contentEt.addTextChangedListener(contentWatcher);
        setMoney.addTextChangedListener(setMOneyWatcher);


        recordImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choseRecordImg();
            }
        });

        selectImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album picker needs only storage permission.
                new RxPermissions(PublishActivity.this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                if (aBoolean) {
                                    // Opens the Matisse image picker for up to four images in
                                    // portrait; the chosen paths come back under
                                    // REQUEST_PHOTO_ALBUM.
                                    Matisse.from(PublishActivity.this)
                                            .choose(MimeType.ofImage())
                                            .showSingleMediaType(true)
                                            .captureStrategy(new CaptureStrategy(true, "com.obmevia.qiezisocial.fileprovider"))
                                            .maxSelectable(4)
                                            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                                            .theme(R.style.Matisse_Dracula)
                                            .imageEngine(new GlideEngine())
                                            .forResult(REQUEST_PHOTO_ALBUM);
                                } else {
                                    TipsUtil.showToast(mContext,"权限申请失败，请在设置中打开相关权限");
                                }
                            }
                        });
            }
        });

        // Press and hold to record: pressing starts the recorder and lifting stops it. Returning
        // true consumes the gesture so the release event reaches this listener.
        record.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startRecording();
                        break;
                    case MotionEvent.ACTION_UP:
                        stopRecording();
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Builds a multipart POST in which the typed text is sent as title, abstract and txt. The
     * request is sent only if the local check further down passes.
     */
    private void publishTask() {
        String title = contentEt.getText().toString();
        boolean txtxsHasVideo = false;
        // The type stays "txtxs" unless an attachment changes it below.
        String type = "txtxs";
        PostRequest<ResultModel<String>> request = OkGo.<ResultModel<String>>post("https://api.photo-app.example/app/createinfor.php")
                .tag(this)
                .params("title",title)
                .params("abstract",title)
                .params("txt",title)
                .params("perm",visiblePerm)
                .params("templet_xs",0)
                .params("award_xs",selectMoney)
                .params("relation_id","");

        // relation_uid is added only for perm values 3 and 4.
        if (visiblePerm == 4 || visiblePerm == 3) {
            request.params("relation_uid",privateUid);
        }
        // Paths are sorted by substring, not by suffix. Entries matching none of the three forms
        // are skipped, such as the duration text stored after an MP3 path.
        if (upData.size() > 0) {
            for (String d : upData) {
                if (d.contains(".mp3")) {
                    type = "audioxs";
                    request.params("file[]",new File(d));
                } else if (d.contains(".mp4")) {
                    if (!TextUtils.isEmpty(title)) {
                        txtxsHasVideo = true;
                    }else {
                        type = "videoxs";
                    }
                    request.params("file[]",new File(d));
                } else if (d.contains(".jpg")) {
                    request.params("file[]",new File(d));
                }
            }
        }
        request.params("type",type);

        // A "txtxs" post with empty text is stopped here unless it carries a video. For example,
        // images with no text stop here, while an MP3 alone passes because its type became
        // "audioxs".
        if (type.equals("txtxs") && TextUtils.isEmpty(title) && !txtxsHasVideo) {
            TipsUtil.showToast(mContext,"请填写悬赏内容");
        } else {
            request.execute(new DialogCallback<ResultModel<String>>(this) {
                @Override
                public void onError(Response<ResultModel<String>> response) {
                    TipsUtil.showToast(mContext, response.message());
                }

                @Override
                public void onSuccess(Response<ResultModel<String>> response) {
                    // The server message is shown on both success paths.
                    TipsUtil.showToast(mContext,response.body().msg);
                    // If the message contains the insufficient-amount phrase, the top-up screen
                    // opens with the chosen amount and this screen stays open.
                    if (response.body().msg.contains("金额不足")) {
                        startActivityForResult(new Intent(mContext,TopUpActivity.class).putExtra("money",selectMoney),1);
                    } else {
                        // Otherwise the first personmessage entry, if any, is sent to privateUid
                        // as a text id. The callbacks only log, and finish runs without waiting
                        // for the send.
                        if (response.body().personmessage != null && response.body().personmessage.size() > 0) {
                            RongIMUtils.sendMessage(response.body().personmessage.get(0), "" + privateUid, new IRongCallback.ISendMessageCallback() {
                                @Override
                                public void onAttached(Message message) {
                                    Log.i("RongIMClient", "onAttached");
                                }
                                @Override
                                public void onSuccess(Message message) {
                                    Log.i("RongIMClient", "onSuccess");
                                }
                                @Override
                                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                                    Log.i("RongIMClient", "onError");
                                }
                            });
                        }
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Toggles record mode. Closing clears recordTag; opening sets it only once the permission
     * callback below reports the permission as granted.
     */
    private void choseRecordImg() {
      if (recordTag) {
          // Closing record mode restores the normal input state.
          initRecord();
          recordTag = false;
      } else {
          new RxPermissions(this).request(Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                  .subscribe(new Action1<Boolean>() {
                      @Override
                      public void call(Boolean aBoolean) {
                          if (aBoolean) {
                              recordTag = true;
                              recordGp.setVisibility(View.VISIBLE);
                              recordImg.setImageResource(R.mipmap.publish_record_enable);
                              // Clearing the text fires contentWatcher with length 0, which hides
                              // the amount group while recording.
                              contentEt.setText("");
                              contentEt.setEnabled(false);
                          } else {
                              TipsUtil.showToast(mContext,"请打开语音录制权限");
                          }
                      }
                  });
      }
    }

    /**
     * Resets only the record UI; callers clear recordTag themselves.
     */
    private void initRecord() {
        recordGp.setVisibility(View.GONE);
        recordImg.setImageResource(R.mipmap.publish_record_unenable);
        contentEt.setEnabled(true);
    }

    /**
     * Hides the attach buttons while anything is attached and forces record mode off; with nothing
     * attached it shows them again.
     */
    private void checkState() {
        if (upData.size() > 0) {
            func.setVisibility(View.GONE);
            if (recordTag) {
                initRecord();
                recordTag = false;
            }
        } else {
            func.setVisibility(View.VISIBLE);
        }
    }

    private void checkMoney() {
        // Example: the group is visible, the amount is 20 and the text is "hello world", so
        // publish is enabled. With the amount at 0, or the group hidden, it is disabled whatever
        // else is present.
        if (setMoneyGp.getVisibility() == View.VISIBLE && selectMoney > 0 &&
                (contentEt.getText().toString().length()>0 || upData.size()>0)) {
            pubTv.setBackgroundResource(R.drawable.publish_enable);
            pubTv.setClickable(true);
        } else{
            pubTv.setBackgroundResource(R.drawable.publish_unable);
            pubTv.setClickable(false);
        }
    }

    private void startRecording() {
        // The path is fixed on the first press, so later recordings write to the same file.
        if(TextUtils.isEmpty(mFileName)) {
            mFileName = FileUtils.getTempFilePath(mContext)+System.currentTimeMillis()+".mp3";
        }
        Toast.makeText(this,"开始录音", Toast.LENGTH_SHORT).show();

        // The recorder and its listener are built once and reused on later presses.
        if (mRecorder2 == null) {
            mRecorder2 = new MP3Recorder(new File(mFileName));
            mRecorder2.setVolumeChangeListener(new MP3Recorder.VolumeChangeListener() {
                @Override
                public void currentVolume(final int volume) {
                    // Each callback posts its view work to the voice view so it runs on the UI
                    // thread.
                    voice.post(new Runnable() {
                        @Override
                        public void run() {
                            Drawable d = voice.getDrawable();
                            // Volumes above 10 set the drawable level to volume times 50; for
                            // example, 40 gives 2000 within the drawable's 0 to 10000 level range.
                            // Lower volumes leave the level unchanged.
                            if (volume > 10) {
                                d.setLevel(volume * 50);
                            }
                        }
                    });
                }

                @Override
                public void noneVolume() {
                    // Treated as the end of a recording. If the file exists, the recorder's total
                    // time is divided by 1000 and truncated, so 3500 becomes 3. Record mode is
                    // then closed and the audio is attached.
                    voice.post(new Runnable() {
                        @Override
                        public void run() {
                            voiceGp.setVisibility(View.GONE);
                            if (mFileName != null && mRecorder2 != null) {
                                File file = new File(mFileName);
                                if (file.exists()) {
                                    float time = mRecorder2.getTotalTime() *1.0f / 1000;
                                    recordTag = false;
                                    initRecord();
                                    createAudio(mFileName, (int) time);
                                }
                            }
                        }
                    });
                }
            });
        }

        // Start failures are printed and swallowed; the volume track is shown only if start
        // returns normally.
        try{
            mRecorder2.start();
            voiceGp.setVisibility(View.VISIBLE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stops only a recording in progress, but hides the volume track in every case.
     */
    private void stopRecording() {
        if (mRecorder2 != null && mRecorder2.isRecording()) {
            mRecorder2.stop();
        }
        voiceGp.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and other request codes are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_PHOTO_ALBUM) {
                List<String> img = Matisse.obtainPathResult(data);
                if (img != null && img.size() > 0) {
                    // A new album pick replaces the pending path list before the new images are
                    // compressed.
                    upData.clear();
                    compressImgs(img);
                }
            } else if (requestCode == REQUEST_TAKE_PHOTO) {
                // The camera screen reports either "pic" with one path or "video" with a video
                // path and its first-frame path.
                if (data != null) {
                    String type = data.getStringExtra("type");
                    if (TextUtils.equals(type,"pic")) {
                        String pic = data.getStringExtra("pic");
                        createPic(pic);
                    } else if (TextUtils.equals(type,"video")) {
                        String videoPath = data.getStringExtra("videoPath");
                        String firstFrame = data.getStringExtra("firstFrame");
                        createVideo(videoPath,firstFrame);
                    }
                }
            }
        }
    }

    /**
     * Luban compresses each picked image into the temp folder and leaves files under 100 KB
     * uncompressed. Each success attaches the result through createPic. The counter hides the
     * dialog once every image has succeeded; for example, with three images it closes after the
     * third success. Any error hides it at once.
     */
    public void compressImgs(final List<String> img) {
        Luban.with(mContext)
                .load(img)
                .ignoreBy(100)                                  // 忽略不压缩图片的大小
                .setTargetDir(FileUtils.getTempFilePath(mContext))                        // 设置压缩后文件存储位置
                .setCompressListener(new OnCompressListener() { //设置回调
                    int index = 0;
                    @Override
                    public void onStart() {
                        dialog.show();
                    }

                    @Override
                    public void onSuccess(File file) {
                        index++;
                        createPic(file.getAbsolutePath());

                        if (index == img.size()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        index++;
                        dialog.dismiss();
                    }
                }).launch();
    }

    /**
     * Appends one image path and a removable row; deleting that row removes its view and that one
     * path, then re-checks the attach buttons.
     */
    void createPic(String path) {
        upData.add(path);
        FujianLayout<String> fujian = new FujianLayout<String>(mContext,113,path);
        fujian.setDelectListener(new FujianLayout.DelectListener() {
            @Override
            public void fujianDelect(String imgPath, View img) {
                fujianGp.removeView(img);
                if (!TextUtils.isEmpty(imgPath)) {
                    upData.remove(imgPath);
                }
                checkState();
            }
        });
        fujianGp.addView(fujian);
        checkState();
    }

    /**
     * Replaces all pending paths with the video and its first frame. It shows the amount group
     * without needing text. Deleting clears everything and hides the group again.
     */
    void createVideo(String videoPath,String firstFrame) {
        upData.clear();
        upData.add(videoPath);
        upData.add(firstFrame);
        // Types 114 and 115 receive the whole upData list; images pass a single path with 113.
        FujianLayout<ArrayList<String>> fujian = new FujianLayout<ArrayList<String>>(mContext,114,upData);
        fujian.setDelectListener(new FujianLayout.DelectListener() {
            @Override
            public void fujianDelect(String imgPath, View img) {
                fujianGp.removeView(img);
                upData.clear();
                setMoneyGp.setVisibility(View.GONE);
                checkState();
                checkMoney();
            }
        });
        fujianGp.addView(fujian);
        checkState();
        setMoneyGp.setVisibility(View.VISIBLE);
        checkMoney();
    }

    /**
     * Replaces all pending paths with the MP3 and its duration, with negative durations clamped to
     * 0. Text is cleared and locked while audio is attached, and unlocked again when its row is
     * deleted.
     */
    private void createAudio(String mFileName,int time) {
        upData.clear();
        time = time < 0 ? 0 : time;
        upData.add(mFileName);
        upData.add(time+"");
        FujianLayout<ArrayList<String>> fujian = new FujianLayout<ArrayList<String>>(mContext,115,upData);
        fujian.setDelectListener(new FujianLayout.DelectListener() {
            @Override
            public void fujianDelect(String imgPath, View img) {
                fujianGp.removeView(img);
                upData.clear();
                contentEt.setEnabled(true);
                setMoneyGp.setVisibility(View.GONE);
                checkState();
                checkMoney();
            }
        });
        fujianGp.addView(fujian);
        checkState();
        // Clearing the text fires contentWatcher, which hides the amount group, so the group must
        // be shown again afterwards, not before.
        contentEt.setText("");
        contentEt.setEnabled(false);
        setMoneyGp.setVisibility(View.VISIBLE);
        checkMoney();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mRecorder2 != null && mRecorder2.isRecording()) {
            mRecorder2.stop();
        }
    }

    @Override
    protected void onDestroy() {
        contentEt.removeTextChangedListener(contentWatcher);
        setMoney.removeTextChangedListener(setMOneyWatcher);
        super.onDestroy();
    }

    /**
     * Maps each preset box id to its amount. The amount is written only when selectMoney reports
     * the box as selected, because a deselect has already zeroed it.
     */
    class onSelectMoneyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.select_money5:
                    if (selectMoney(selectMoneyBox5, money5Tv)) {
                        selectMoney = 5;
                    }
                    break;
                case R.id.select_money10:
                    if (selectMoney(selectMoneyBox10, money10Tv)) {
                        selectMoney = 10;
                    }
                    break;
                case R.id.select_money20:
                    if (selectMoney(selectMoneyBox20, money20Tv)) {
                        selectMoney = 20;
                    }
                    break;
                case R.id.select_money50:
                    if (selectMoney(selectMoneyBox50, money50Tv)) {
                        selectMoney = 50;
                    }
                    break;
                case R.id.select_money100:
                    if (selectMoney(selectMoneyBox100, money100Tv)) {
                        selectMoney = 100;
                    }
                    break;
                case R.id.select_money200:
                    if (selectMoney(selectMoneyBox200, money200Tv)) {
                        selectMoney = 200;
                    }
                    break;
                case R.id.select_money500:
                    if (selectMoney(selectMoneyBox500, money500Tv)) {
                        selectMoney = 500;
                    }
                    break;
                case R.id.select_money1000:
                    if (selectMoney(selectMoneyBox1000, money1000Tv)) {
                        selectMoney = 1000;
                    }
                    break;
                // The custom box lands here; its amount comes from the typed text instead.
                default:
                    break;
            }
            // Runs after every tap so the publish button follows the new amount.
            checkMoney();
        }
    }
}
