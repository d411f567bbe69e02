/*
 * Lets the user share into a task in two stages: a check, then a publish. checkTask posts the
 * typed value as "url". When the reply says "ok", the type field is locked, the title and image
 * are unlocked, the returned title is filled in, and the returned image is downloaded into the
 * temp file at imagePath. The image can be replaced through a picker popup: TaskPopupManager
 * messages the handler, which starts SelectPhotoActivity, and onActivityResult shows the chosen
 * picture. publishTask posts the title, the typed value and the image file. The publishing flag
 * blocks a second submit while a request is pending, and finish() deletes whatever file imagePath
 * names.
 */
package com.obmevia.photo.sharetask;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.SelectPhotoActivity;
import com.obmevia.photo.util.BitmapUtils;
import com.obmevia.photo.util.FileUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.TaskPopupManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLEncoder;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

// 分享模式
public class TaskSharePublishActivity extends BaseActivity {

    private EditText typeInput, titleInput;
    private ImageView typeButton;
    // 图片
    private ImageView imageView;
    private String imagePath; // 图片的路径
    private Uri imageUri;

    /**
     * Set by both checkTask and publishTask, and cleared only in dismissProgress. The publish
     * button ignores taps while either request is in flight.
     */
    private boolean publishing = false;

    private TaskPopupManager pickerHelper;
    private String rootPath;
    private PopupWindow popupWindow;
    private Context mContext;

    private AlertDialog progressDialog;
    private PhotoApplication app;

    private int taskId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_share_publish);
        app = PhotoApplication.getInstance();
        mContext = this;

        taskId = getIntent().getIntExtra("taskid", 0);
        rootPath = FileUtils.getRootPath();

        // The handler passed here is how the popup's menu choices come back to this activity.
        pickerHelper = new TaskPopupManager(mContext, app, handler);

        initViews();
    }

    private void initViews() {

        LinearLayout backButton = (LinearLayout) findViewById(R.id.qiushang_publish_task_return_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView publishButton = (TextView) findViewById(R.id.qiushang_publish_task_publish);
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!publishing) {
                    publishTask();
                }
            }
        });

        typeInput = (EditText) findViewById(R.id.qiushang_publish_task_type);
        typeButton = (ImageView) findViewById(R.id.qiushang_publish_task_type_img);
        typeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkTask();
            }
        });

        titleInput = (EditText) findViewById(R.id.qiushang_publish_task_title);

        imageView = (ImageView) findViewById(R.id.qiushang_publish_task_img);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicker("100");
            }
        });

        // Title and image stay locked until checkTask gets an "ok" reply and showTaskData unlocks
        // them.
        titleInput.setEnabled(false);
        imageView.setEnabled(false);
    }

    //验证
    private void checkTask() {

        // A new temp file name is made on each check from the current time in milliseconds. For
        // example, 12345 gives rootPath + "/12345.jpg". showTaskData saves the downloaded image
        // there.
        imagePath = rootPath + "/" + String.valueOf(System.currentTimeMillis()) + ".jpg";

        // 显示提示框
        publishing = true;
        progressDialog = DialogUtils.showUploadDialogOnce(mContext, "正在验证...");

        // Only TASK_ID is filled in here; the typed value travels in the POST body rather than in
        // the query.
        String urlstr = "https://www.app-server.example/share/sharecheck.php?u=USER_ID&t=TASK_ID&tt=PHOTO_TITLE&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                .replace("TASK_ID", "" + taskId);
        urlstr = app.buildSignedUrl(urlstr);

        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(this);

        // 设置参数
        finalHttp.addHeader("Cookie", app.getCookieJson());

        AjaxParams params = new AjaxParams();
        params.put("url", typeInput.getText().toString());

        finalHttp.post(urlstr, params, new AjaxCallBack<Object>() {

            @Override
            public void onSuccess(Object o) {

                dismissProgress();

                Log.v("SingleTask", (String) o);

                // A purely numeric reply is skipped without any feedback. Anything else is parsed
                // as a JSON object.
                boolean isint = StringUtils.isNumeric((String) o);

                try {
                    if (!isint) {
                        Object jsonObject = new JSONTokener((String) o).nextValue();
                        JSONObject task = (JSONObject) jsonObject;
                        // Keys absent from the reply stay empty. A reply with no "stat" therefore
                        // counts as a failure and shows its "msg", or an empty message.
                        String success = "";
                        String message = "";
                        String title = "";
                        String imageName = "";
                        if (task.has("stat")) {
                            success = task.getString("stat");
                        }
                        if (task.has("msg")) {
                            message = task.getString("msg");
                        }
                        if (task.has("title")) {
                            title = task.getString("title");
                        }
                        if (task.has("img")) {
                            imageName = task.getString("img");
                        }
                        if (success.equals("ok")) {
                            // A reply that fails to parse or is not a JSON object is caught below
                            // and leaves the screen unchanged.
                            showTaskData(title,imageName);
                        } else {
                            // 提示
                            DialogUtils.showMessageDialog(mContext, message);
                        }
                    }

                } catch (JSONException e) {
                } catch (ClassCastException e) {
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {

                dismissProgress();
                showToast("网络不给力！");
            }

        });
    }

    private void showTaskData(String title, String image) {
        // After a successful check the type field and its button are locked, so the checked value
        // is the one publish sends.
        typeInput.setEnabled(false);
        typeButton.setEnabled(false);

        titleInput.setEnabled(true);
        imageView.setEnabled(true);

        // 显示标题
        titleInput.setText(title);

        // 显示图片
        if (!StringUtils.isEmpty(image)) {
            // The image key is joined to the OSS bucket host over plain http. The bitmap is saved
            // to imagePath before it is shown, so the saved file can later be uploaded by
            // publishTask.
            ImageLoader.getInstance().loadImage("http://" + OssConfig.ossBucketHost + "/" + image, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String uri, View view) {
                }

                @Override
                public void onLoadingFailed(String uri, View view,
                                            FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
                    BitmapUtils.saveBitmap2SDCard(bitmap, imagePath); // 保存
                    imageView.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadingCancelled(String uri, View view) {
                }
            });

            Log.v("SingleTask", "http://" + OssConfig.ossBucketHost + "/"
                    + image);
        } else {
            // With no image key, the add-picture placeholder is shown.
            imageView.setImageResource(R.drawable.add_pic_blod);
        }
    }

    // 发布
    private void publishTask() {

        publishing = true;
        //显示对话框
        progressDialog = DialogUtils.showUploadDialogOnce(mContext, "正在发布...");

        String urlstr = "https://www.app-server.example/share/sharepub.php?u=USER_ID&t=TASK_ID&tt=PHOTO_TITLE&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                .replace("TASK_ID", "" + taskId);
        // The title is substituted after signing, acting on buildSignedUrl's output. URLEncoder
        // form-encodes it, so "a b" is sent as "a+b".
        urlstr = app.buildSignedUrl(urlstr)
                .replace("PHOTO_TITLE", URLEncoder.encode(titleInput.getText().toString()));

        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(this);
        // Uploads get 60000 ms (60 s) and no retries, so a failed publish is not sent twice.
        finalHttp.configTimeout(60000);
        finalHttp.configRequestExecutionRetryCount(0);

        // 设置参数
        finalHttp.addHeader("Cookie", app.getCookieJson());

        AjaxParams params = new AjaxParams();
        // The type input is posted as "url", and the picture at imagePath, once there is one, as
        // "file".
        params.put("url", typeInput.getText().toString());
        // imagePath is set by every check, but the file may not exist, for example if the image
        // never finished downloading. Opening it then throws, and the post goes out without a
        // "file" part.
        if (!StringUtils.isEmpty(imagePath)) {
            try {
                params.put("file", new File(imagePath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        finalHttp.post(urlstr, params, new AjaxCallBack<Object>() {

            @Override
            public void onSuccess(Object o) {

                dismissProgress();

                Log.v("SingleTask", (String) o);

                boolean isint = StringUtils.isNumeric((String) o);

                try {
                    if (!isint) {
                        Object jsonObject = new JSONTokener((String) o).nextValue();
                        JSONObject task = (JSONObject) jsonObject;
                        String success = "";
                        String message = "";
                        if (task.has("stat")) {
                            success = task.getString("stat");
                        }
                        if (task.has("msg")) {
                            message = task.getString("msg");
                        }

                        if (success.equals("ok")) {
                            // 提示
                            DialogUtils.showFinishDialog(mContext, message, new DialogUtils.DialogActions() {
                                @Override
                                public void finish() {
                                    finishWithResult();
                                }

                                @Override
                                public void share() {

                                }
                            });
                        } else {
                            // 提示
                            DialogUtils.showMessageDialog(mContext, message);
                        }
                    }

                } catch (JSONException e) {
                } catch (ClassCastException e) {
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {

                dismissProgress();
                showToast("网络不给力！");
            }
        });
    }

    //打开相册
    private void openGallery() {
        Intent intent = new Intent(mContext, SelectPhotoActivity.class);
        intent.putExtra("type", 1);
        // Gallery and camera share request code 1, so onActivityResult treats both the same way.
        startActivityForResult(intent, 1);
    }

    // 打开相机
    private void openCamera() {
        Intent intent = new Intent(mContext, SelectPhotoActivity.class);
        intent.putExtra("type", 2);
        startActivityForResult(intent, 1);
    }

    private void showPicker(String flag) {
        if (flag.equals("100")) {
            // Only "100" is passed in this activity. A flag matching none of the branches leaves
            // popupWindow as it was, and that window is shown again if it exists.
            popupWindow = pickerHelper.getCapturePopup();
        } else if (flag.equals("110")) {
            popupWindow = pickerHelper.getCapturePopupMenu3();
        } else if (flag.equals("111")) {
            popupWindow = pickerHelper.getCapturePopupMenu2();
        } else if (flag.equals("10")) {
            popupWindow = pickerHelper.getCapturePopupMenu4();
        }

        if (popupWindow != null) {
            // Shown at (0, 0) in the window that holds typeInput; update() then applies the
            // popup's current state.
            popupWindow.showAtLocation(typeInput, Gravity.NO_GRAVITY,
                    0, 0);
            // 刷新状态
            popupWindow.update();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Bundle returnBundle = data.getExtras();
            switch (requestCode) {
                case 1:
                    // The returned URI is decoded and displayed at once.
                    imageUri = data.getData();
                    /* 将Bitmap设定到ImageView */
                    if (imageUri != null) {
                        Bitmap bitmap = decodeUri(imageUri);
                        imageView.setImageBitmap(bitmap);
                    }
                    // imagePath switches to the URI's path only when the picker returned no
                    // "uPath" extra. Otherwise the earlier path is kept and will be used by
                    // publishTask.
                    if (StringUtils.isEmpty(data.getStringExtra("uPath"))) {
                        imagePath = imageUri.getPath();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    private Bitmap decodeUri(Uri selectedImage) {

        Bitmap bitmap = null;
        try {
            // Decodes at full size from the content resolver. If the stream can't be opened, this
            // returns null.
            bitmap = BitmapFactory.decodeStream(getContentResolver()
                    .openInputStream(selectedImage));

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        publishing = false;
        // The shared upload-dialog slot in DialogUtils is reset together with the publishing flag.
        DialogUtils.uploadDialog = null;
    }

    private void finishWithResult() {
        setResult(RESULT_OK);
        // 关闭当前页面
        finish();
    }

    // 关闭页面前删除图片
    @Override
    public void finish() {
        // Runs on every close, whether from the back button or after a publish, and removes the
        // file at whatever path imagePath holds.
        FileUtils.deleteFile(imagePath);
        super.finish();
    }

    /**
     * Messages come from TaskPopupManager: 1 opens the gallery, 2 the camera, and 5 and 6 only
     * close the popup. Each case dismisses popupWindow, which showPicker set before the popup
     * appeared.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1: { // 打开相册
                    openGallery();
                    // 隐藏窗口
                    popupWindow.dismiss();
                    break;
                }
                case 2: {
                    openCamera();
                    popupWindow.dismiss();
                    break;
                }
                case 5: {

                    if (msg.obj != null) {

                    }

                    // 隐藏窗口
                    popupWindow.dismiss();
                    break;
                }
                case 6: {

                    if (msg.obj != null) {

                    }

                    // 隐藏窗口
                    popupWindow.dismiss();
                    break;
                }
                default: {
                    break;
                }
            }
            return false;
        }
    });
}
