/*
 * Lets the user take a photo with the camera or pick one from the gallery for a task, writes a
 * shrunk and rotated JPEG copy to external storage, uploads that copy and hands the server reply
 * back to the calling screen. onCreate reads the intent extras, prepares the folder and a
 * timestamped file name, then opens the photo source. onActivityResult passes the chosen path to
 * uploadPhoto, which calls compressPhoto and then starts PhotoUploadUtils with the handler. The
 * handler turns the reply into a dialog or toast and ends with returnResult. compressPhoto must
 * run before the upload URL is built, because its EXIF read fills the phoneModel, photoDateTime
 * and captureSource fields appended there.
 */
package com.obmevia.photo.moments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.model.NewTask;
import com.obmevia.photo.model.SerializableMap;
import com.obmevia.photo.util.CameraUtil;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.FileUtils;
import com.obmevia.photo.util.PhotoUploadUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.DialogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MomentsCaptureActivity extends BaseActivity {

    /**
     * 1 opens the camera and 2 opens the gallery. onActivityResult matches the same values 1 and 2
     * as request codes.
     */
    private int sourceType;
    /**
     * Timestamped name. The camera writes to imageDir plus this name, and the compressed copy uses
     * the same name with an "s" prefix.
     */
    private String imageFileName;
    /**
     * 任务id
     */
    private int taskId;
    private String imageDir;
    private NewTask task = null;
    private PhotoApplication app = null;
    private AlertDialog progressDialog = null;
    private Context mContext;
    private String url = "";
    /**
     * The last uncompressed path passed to uploadPhoto, kept so the replace confirmation for code
     * 2001 can compress and upload it again.
     */
    private String sourcePath = "";
    /**
     * "willhelp" switches the upload to a POST with extraMap. "comment" and "willhelp" also
     * replace the finish dialog with a toast.
     */
    private String from ="";
    private SerializableMap extraMap;

    /** 照片处理回调 */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if(progressDialog != null)
                progressDialog.dismiss();

            final String result = (String) msg.obj;
            String delImgPath = msg.getData().getString("delImgPath");
            // Runs before the switch, so the file named in "delImgPath" is deleted whatever the
            // outcome.
            deleteTempFile(delImgPath);
            switch (msg.what) {
                case 11:
                    progressDialog.dismiss();
                    break;
                case 1:
                    // Only a non-numeric reply is parsed as JSON here; a numeric one ends this
                    // case with no further step.
                    if (!StringUtils.isNumeric(result)) {
                        try {
                            // nextValue can yield a non-object value, hence the ClassCastException
                            // catch. Both catches re-post the raw reply as what 2, so it goes
                            // through the failure-code mapping below.
                            JSONObject objs = (JSONObject) new JSONTokener(result).nextValue();
                            String msgs;

                            if(objs.has("stat"))
                                objs.getString("stat");

                            // A reply without "msg" falls back to the default upload-failed text.
                            if(objs.has("msg"))
                                msgs = objs.getString("msg");
                            else
                                msgs = "照片上传失败，照片已存在手机相册中，下次可以直接从相册上传。";

                            if (msgs.equals("")) {
                                msgs = "";
                            }

                            // A null or any other "from" shows a finish dialog whose finish action
                            // returns the result. "comment" or "willhelp" shows a short toast and
                            // returns at once.
                            if(StringUtils.isEmpty(from) || !(from.equals("comment")||from.equals("willhelp"))){
                                DialogUtils.showFinishDialog(MomentsCaptureActivity.this, msgs, new DialogUtils.DialogActions() {
                                    @Override
                                    public void finish() {
                                        returnResult(result);
                                    }

                                    @Override
                                    public void share() {
                                    }
                                });
                            }else{
                                Toast.makeText(mContext,msgs,Toast.LENGTH_SHORT).show();
                                returnResult(result);
                            }

                        } catch (JSONException e) {
                            handler.obtainMessage(2, result).sendToTarget();
                        } catch (ClassCastException ex) {
                            handler.obtainMessage(2, result).sendToTarget();
                        }
                    }
                    break;
                case 2:
                    // The default text covers any code not listed below; 1001 and 2010 get their
                    // own messages.
                    String resultStr = "照片上传失败，照片已存在手机相册中，下次可以直接从相册上传。";

                    if (result.equals("1001"))
                        resultStr = "感谢您的参与，此悬赏的照片已征集完成。";
                    else if (result.equals("2010"))
                        resultStr = "同一个手机，同一个任务，不能上传多张照片。";
                    else if (result.equals("2001")) {
                        // For 2001 the user may replace the earlier photo. Confirming re-runs
                        // uploadPhoto on the remembered sourcePath with "&re=1" added to the field
                        // url. The break skips the finish dialog, so the activity stays open.
                        DialogUtils.showHadPicDialog(MomentsCaptureActivity.this,
                                "已经上传过照片，是否需要替换。替换照片需要重新审核，已累计的票数将被清零。", new DialogUtils.DialogActions() {
                                    @Override
                                    public void finish() {
                                        String u = url + "&re=1";
                                        uploadPhoto(sourcePath, imageDir + "s" + imageFileName, u);
                                    }

                                    @Override
                                    public void share() {

                                    }
                                });
                        break;
                    }

                    DialogUtils.showFinishDialog(MomentsCaptureActivity.this, resultStr, new DialogUtils.DialogActions() {
                        @Override
                        public void finish() {
                            returnResult(result);
                        }

                        @Override
                        public void share() {

                        }
                    });
                    break;
            }
            // Returning false means the Handler's own handleMessage also runs, and that method
            // does nothing here.
            return false;
        }

    });
    /**
     * Stay "un" until readExifRotation reads EXIF successfully. They are sent as pinm, pind and
     * pins on the non-POST upload.
     */
    public String phoneModel = "un";
    public String photoDateTime = "un";
    public String captureSource = "un";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();
        openPhotoSource();
    }


    /**
     * 初始化数据
     */
    private void initData() {
        app = (PhotoApplication) getApplication();
        mContext = this;
        // Missing extras default to 0, which openPhotoSource rejects.
        taskId = getIntent().getIntExtra("taskid", 0);
        sourceType = getIntent().getIntExtra("photosource", 0);
        from = getIntent().getStringExtra("from");
        url = getIntent().getStringExtra("url");

        if(url == null || url.equals("")){
            // Only TASK_ID is substituted; the other placeholders stay in the string as they are.
            url = "https://www.photo-tasks.example/app/tap.php?u=USER_ID&t=TASK_ID&tt=PHOTO_TITLE&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
            url = url.replaceAll("TASK_ID", "" + taskId);
        }
        extraMap =(SerializableMap) getIntent().getExtras().get("map");
        task = app.getTaskManager().findTaskById(taskId);
        if (task == null) {
        }
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            showToastAndFinish("SD卡故障，无法进行照相上传");
        }
        // "hh" is the 12-hour clock, so a shot at 14:05:09 gives the time digits 020509.
        imageFileName = DateFormat.format("yyyyMMddhhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";

        imageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/eggplant/";
        Log.v("mImagePath", imageDir);
        File folder = new File(imageDir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    /**
     * 打开照相机或相册
     */
    private void openPhotoSource() {
        // Zero means the extra was absent.
        if (taskId == 0 || sourceType == 0) {
            showToastAndFinish("传人参数不正确");
        }
        switch (sourceType) {
            case 2:
                CameraUtil.openPhotos(this, sourceType);
                break;
            case 1:
                // The empty target file is created before the camera is launched with it.
                File file = new File(imageDir + imageFileName);
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    showToastAndFinish("sd卡不可使用");
                }
                CameraUtil.openCamera(this, sourceType, file);
                break;
        }
    }

    /**
     * 打开照相 (1)或相册后(2)回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK finishes without a toast, because the message is empty.
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                case 1:
                    uploadPhoto(imageDir + imageFileName, imageDir +"s"+ imageFileName, url);

                    break;
                case 2:
                    // The gallery result is resolved from its returned URI to a file path.
                    uploadPhoto(CameraUtil.getPhotoPathByLocalUri(MomentsCaptureActivity.this, data), imageDir +"s"+ imageFileName,url);
                    break;
            }
        else {
            showToastAndFinish("");
        }
    }

    /**
     * 上传图片
     */
    private void uploadPhoto(final String path, final String targetImagePath, final String url) {
        // 压缩 STEP 1
        sourcePath = path;
        // Returns false for an empty path or a file error, which leads to the "sd卡错误" finish.
        Boolean complete = compressPhoto(path, targetImagePath);
        String u = url;
        if (complete) { // 压缩完毕, 上传照片 STEP 2
            // For "willhelp" the compressed file path goes into the form map, which is sent by
            // POST.
            if(!StringUtils.isEmpty(from)&&from.equals("willhelp")){
                extraMap.getMap().put("file",imageDir +"s"+ imageFileName);
                new PhotoUploadUtils(this, handler, taskId, "POST", extraMap.getMap()).execute(u);
            }else{
                // URLEncoder.encode(String) uses the platform default charset.
                u += "&pinm=" + URLEncoder.encode(phoneModel) + "&pind=" + URLEncoder.encode(photoDateTime) +
                        "&pins=" + URLEncoder.encode(captureSource);
                new PhotoUploadUtils(this, imageDir +"s"+ imageFileName, handler, taskId).execute(u);
            }
            // Shown after the task starts; the handler dismisses it when a message arrives.
            progressDialog = DialogUtils.showUploadDialog(this, "正在上传照片...");
        } else {
            showToastAndFinish("sd卡错误");
        }
    }

    public Boolean compressPhoto(String path, String targetImagePath) {
        if (path.equals(""))
            return false;

        float rotate = readExifRotation(path);
        int width = DisplayUtil.getDisplayWidthPixels(this);
        int height = DisplayUtil.getDisplayheightPixels(this);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        // Ceiling ratios of the raw size to the screen size. For example, a 4000x3000 image on a
        // 1080x1920 screen gives srcHeight ceil(3000/1920)=2 and srcWidth ceil(4000/1080)=4, so
        // inSampleSize is 4.
        int srcHeight = (int) Math.ceil((float)opts.outHeight / (float) height);
        int srcWidth = (int) Math.ceil((float) opts.outWidth / (float) width);
        Log.i("cap", "heith:" + srcHeight);
        Log.i("cap", "width:" + srcWidth);

        // Select the longer side to scale, because it has longer scaling.
        if (srcHeight > 1 && srcWidth > 1) {
            if (srcHeight > srcWidth) {
                opts.inSampleSize = srcHeight;
            } else {
                opts.inSampleSize = srcWidth;
            }
        }

        opts.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(path, opts);
        int bitheight = opts.outHeight;
        int bitwidth = opts.outWidth;
        // Swaps the sides so bitheight is the longer one and is compared with the screen height.
        if (bitheight < bitwidth) {
            int temp = bitheight;
            bitheight = bitwidth;
            bitwidth = temp;
        }
        // If either side exceeds the screen, the smaller factor is used for both sides to keep the
        // aspect ratio; otherwise the scale is 1 and the image is never enlarged. For example, a
        // decoded 1000x750 image gives 1920/1000=1.92 and 1080/750=1.44, so the scale is 1.
        float heih = height / (float) bitheight;
        float widt = width / (float) bitwidth;
        if (heih < 1 || widt < 1) {
            if (heih < widt) {
                widt = heih;
            } else {
                heih = widt;
            }
        } else {
            heih = 1;
            widt = 1;
        }
        File file =new File(targetImagePath);
        try {
            file.createNewFile();
        } catch (IOException e) {
            return false;
        }
        FileOutputStream out;
        try {
            out = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            return false;
        }
        // The scale is applied first and the rotation after it; the createBitmap call filters the
        // result.
        Matrix m = new Matrix();
        m.postScale(widt, heih);
        if (rotate != 0)
            m.postRotate(rotate);
        // The copy is drawn only when decoding reported positive dimensions.
        if (opts.outWidth > 0 && opts.outHeight > 0) {
            Bitmap sizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, opts.outWidth, opts.outHeight, m, true);
            sizedBitmap.compress(Bitmap.CompressFormat.JPEG, 72, out);
        }

        try {
            out.flush();
            out.close();
        } catch (IOException e) {
            return false;
        }

        return true;
    }

    /**
     * Returns 90, 180 or 270 for the matching EXIF orientation, and 0 for any other orientation or
     * when EXIF cannot be read. As a side effect it sets the three capture fields, which keep "un"
     * when EXIF is unreadable.
     */
    public float readExifRotation(String path) {
        float rotate = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
        }
        if (exif != null) {
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (ori != -1) {
                switch (ori) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotate = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotate = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotate = 270;
                        break;
                }
            }
            phoneModel = exif.getAttribute(ExifInterface.TAG_MODEL);
            if(phoneModel == null)
                phoneModel ="none";
            photoDateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
            if(photoDateTime == null)
                photoDateTime ="none";
            captureSource = "none";
            // Matches only when "creenshot_" appears after the first character of the path.
            if(path.indexOf("creenshot_") > 0)
                captureSource = "screen";
        }


        return rotate;
    }
    /**
     * 提示并关闭当前页
     */
    public void showToastAndFinish(String msg) {
        // An empty message finishes the activity without a toast.
        if (!msg.equals(""))
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * 删除临时文件
     */
    private void deleteTempFile(String path) {
        FileUtils.deleteFile(path);
    }

    /**
     * Sends the raw reply and the task id back with RESULT_OK, then closes the activity.
     */
    private void returnResult(String result){
        Intent intent = new Intent();
        intent.putExtra("result", result);
        intent.putExtra("taskid", taskId);
        setResult(RESULT_OK, intent);
        finish();
    }
}
