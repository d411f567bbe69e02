/*
 * Lets the user photograph or pick an image for one task, writes a scaled and rotated JPEG copy
 * under the external storage folder, and uploads that copy as a multipart POST. onCreate picks the
 * camera or the gallery from the "photosource" extra. onActivityResult gets the image and calls
 * compressImage, which calls getExifRotation to fill model, dateTime and imageSource before the
 * upload URL is built and UploadTask is started. UploadTask posts simagePath in the background
 * and, on the main thread, treats a non-numeric reply as success and a numeric reply as an error
 * code. The buttons of each result dialog post messages to handler, which finishes the activity
 * with RESULT_OK, offers sharing, or uploads again with a replace flag.
 */
package com.obmevia.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.obmevia.photo.model.NewTask;
import com.obmevia.photo.util.HttpUtils;
import com.obmevia.photo.widget.DialogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TaskCaptureActivity extends BaseActivity {
    private PhotoApplication app = null;
    /**
     * Full-size source image. The camera path sets it before launching and the gallery path sets
     * it from the content query on return. While it is empty, compressImage returns false.
     */
    private String imagePath = "";
    /**
     * Destination of the scaled JPEG: the same timestamp name with an "s" prefix. This file, not
     * imagePath, is what gets uploaded.
     */
    private String simagePath = "";
    private final String IMAGE_TYPE = "image/*";
    /**
     * Matches the literal 2 checked in onActivityResult. The camera uses the literal 1.
     */
    private final int pickRequestCode = 2;
    private final int confirmRequestCode = 3;

    private AlertDialog uploadDialog = null;
    private int taskid = 0;

    private Bitmap bitmap = null;
    /**
     * A value of 1 launches the camera; any other value opens the gallery.
     */
    private int photoSource = 1;
    /**
     * These defaults apply only until onCreate reads the display metrics. compressImage uses them
     * as the target box.
     */
    private int screenWidth = 1080;
    private int screenHeight = 1920;
    private NewTask task = null;

    /**
     * Stays "un" until getExifRotation overwrites it. It is sent as pinm, pind and pins in every
     * upload URL.
     */
    public String model = "un";
    public String dateTime = "un";
    public String imageSource = "un";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before any content view is set, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        app = ((PhotoApplication) this.getApplication());

        Bundle extras = this.getIntent().getExtras();
        // getInt returns 0 when the key is absent. The launching intent must carry extras at all.
        taskid = extras.getInt("taskid");

        // showShareDialog later reads price, subject, description, logo and id from this object.
        task = app.getTaskManager().findTaskById(taskid);

        photoSource = extras.getInt("photosource");
        // The picker is launched before the display metrics are read. That is harmless, because
        // compression runs only after the result comes back, by which time screenWidth and
        // screenHeight are set.
        if (photoSource == 1) {
            openCamera();
        } else {
            openGallery();
        }

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;
        screenHeight = metric.heightPixels;
    }

    public void openGallery() {
        DateFormat df = new DateFormat();
        // The name is a 14-digit timestamp plus ".jpg". The scaled copy reuses it with an "s"
        // prefix.
        CharSequence str = df.format("yyyyMMddhhmmss", Calendar.getInstance(Locale.CHINA));
        String fn = str.toString() + ".jpg";
        String sd = Environment.getExternalStorageDirectory().getAbsolutePath() + "/eggplant/";
        File fd = new File(sd);
        // The result of mkdirs is ignored, so an existing folder is fine.
        fd.mkdirs();

        // Only the output path is fixed here. imagePath is resolved from the picked content URI in
        // onActivityResult.
        simagePath = sd + "s" + fn;

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        this.startActivityForResult(intent, pickRequestCode);
    }

    public void openCamera() {
        DateFormat df = new DateFormat();
        CharSequence str = df.format("yyyyMMddhhmmss", Calendar.getInstance(Locale.CHINA));
        String fn = str.toString() + ".jpg";
        // Without mounted storage there is nowhere to write, so a toast is shown and the activity
        // finishes.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            showSdCardError();
        } else {
            String sd = Environment.getExternalStorageDirectory().getAbsolutePath() + "/eggplant/";
            File fd = new File(sd);
            fd.mkdirs();
            imagePath = sd + fn;
            simagePath = sd + "s" + fn;

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File out = new File(imagePath);
            try {
                // Creates the empty target file first. If that fails, showSdCardError ends the
                // activity and the camera is never started.
                out.createNewFile();
            } catch (IOException e) {
                showSdCardError();
                return;
            }

            intent.putExtra("return-data", false);
            // EXTRA_OUTPUT makes the camera write the full image to imagePath. For this request
            // the returned Intent is never read.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true);

            // Request code 1 selects the camera branch in onActivityResult.
            this.startActivityForResult(intent, 1);
        }
    }

    // Scales the photo at imagePath down to the screen size, applies the EXIF rotation
    // and writes it as JPEG to simagePath.
    public Boolean compressImage() {
        // Callers treat false as a storage failure and call showSdCardError.
        if (imagePath.equals("")) return false;

        // Reading EXIF here also sets model, dateTime and imageSource, which the caller appends to
        // the URL right after this returns true.
        float rotation = getExifRotation(imagePath);

        int dstWidth = screenWidth;
        int dstHeight = screenHeight;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Bounds-only decode: it fills outWidth and outHeight without allocating pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, opts);
        // Each ratio is rounded up. Example: a 4000x3000 image on a 1080x1920 screen gives heith =
        // ceil(3000/1920) = 2 and width = ceil(4000/1080) = 4, so inSampleSize is 4 and the decode
        // comes out near 1000x750. Subsampling happens only when both ratios exceed 1.
        int heith = (int) Math.ceil(opts.outHeight / (float) dstHeight);
        int width = (int) Math.ceil(opts.outWidth / (float) dstWidth);
        Log.i("cap", "heith:" + heith);
        Log.i("cap", "width:" + width);
        if (heith > 1 && width > 1) {
            if (heith > width) {
                opts.inSampleSize = heith;
            } else {
                opts.inSampleSize = width;
            }

        }

        opts.inJustDecodeBounds = false;
        // After this decode, opts.outWidth and opts.outHeight hold the subsampled size, not the
        // file's size.
        Bitmap tb = BitmapFactory.decodeFile(imagePath, opts);
        {
            int dh = opts.outHeight;
            int dw = opts.outWidth;

            // Swaps so that dh is the longer side, to compare against the portrait screen box.
            if (dh < dw) {
                dh = opts.outWidth;
                dw = opts.outHeight;
            }

            // The image is only ever scaled down. For 1000x750: h = 1920/1000 = 1.92 and w =
            // 1080/750 = 1.44, so the scale stays 1. For 3000x2000: h = 0.64 and w = 0.54, so the
            // scale is 0.54.
            float h = (float) dstHeight / dh;
            float w = (float) dstWidth / dw;
            float scale = 1;
            if (h < 1 || w < 1) {
                scale = h < w ? h : w;
            }

            File fo = new File(simagePath);
            try {
                // createNewFile returns false if the file already exists. The stream below
                // truncates and overwrites it anyway.
                fo.createNewFile();
            } catch (IOException e) {
                return false;
            }
            FileOutputStream os;
            try {
                os = new FileOutputStream(fo);
            } catch (FileNotFoundException e) {
                return false;
            }

            Matrix matrix = new Matrix();
            // Scale is applied first, then the EXIF rotation, and createBitmap filters the result.
            matrix.postScale(scale, scale);
            if (rotation != 0) {
                matrix.postRotate(rotation);
            }
            // If the decode reported no size, nothing is written and the output file stays empty.
            if (opts.outWidth > 0 && opts.outHeight > 0) {
                Bitmap b = Bitmap.createBitmap(tb, 0, 0, opts.outWidth, opts.outHeight, matrix, true);
                // JPEG quality is 72.
                b.compress(Bitmap.CompressFormat.JPEG, 72, os);
            }
            try {
                os.flush();
                os.close();
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }

    public void showSdCardError() {
        // The shared failure path for storage, decode and gallery-query errors. It always finishes
        // the activity.
        Toast toast = Toast.makeText(getApplicationContext(),
                "SD卡故障，无法进行照相上传", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checks resultCode first. A cancel from either the camera or the gallery closes the
        // activity.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == 1) {
                    if (compressImage()) {
                        // Only the camera branch asks the media scanner to index the scaled copy.
                        scanFile(simagePath, this);
                        // Only TASK_ID is replaced here. The rest of the template passes unchanged
                        // to UploadTask, which hands it to app.buildSignedUrl.
                        String url = "https://upload.photo-tasks.example/qz/tap.php?u=USER_ID&t=TASK_ID&tt=PHOTO_TITLE&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

                        url = url.replaceAll("TASK_ID", "" + taskid);
                        // The one-argument URLEncoder.encode uses the platform default charset.
                        url = url + "&pinm=" + URLEncoder.encode(model)
                                + "&pind=" + URLEncoder.encode(dateTime)
                                + "&pins=" + URLEncoder.encode(imageSource);
                        new UploadTask().execute(url);
                        // Stored so that onPostExecute can dismiss it.
                        this.uploadDialog = DialogUtils.showUploadDialog(this, "正在上传照片...");
                    } else {
                        showSdCardError();
                    }
                }
                if (requestCode == 2) {
                    getContentResolver();
                    try {
                        // Resolves the picked URI to a file path through the DATA column. A null
                        // Intent, a null cursor or a missing column throws, and the catch below
                        // turns that into showSdCardError.
                        Uri ImageUri = data.getData();
                        String[] pro = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(ImageUri, pro, null, null, null);
                        int col = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        imagePath = cursor.getString(col);
                        cursor.close();
                        if (compressImage()) {
                            String url = "https://upload.photo-tasks.example/qz/tap.php?u=USER_ID&t=TASK_ID&tt=PHOTO_TITLE&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
                            url = url.replaceAll("TASK_ID", "" + taskid);
                            url = url + "&pinm=" + URLEncoder.encode(model)
                                    + "&pind=" + URLEncoder.encode(dateTime)
                                    + "&pins=" + URLEncoder.encode(imageSource);
                            new UploadTask().execute(url);
                            this.uploadDialog = DialogUtils.showUploadDialog(this, "正在上传照片...");
                        } else {
                            showSdCardError();
                        }
                    } catch (Exception e) {
                        showSdCardError();
                    }
                }
                break;
            case Activity.RESULT_CANCELED:
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Sends a single multipart part named "file" built from bottomImage, with the application's
     * cookie string as the Cookie header. Returns the body as UTF-8, or "" when there is no
     * entity. Network exceptions propagate to the caller.
     */
    public String post(String bottomImage, String url) throws ClientProtocolException, IOException {
        HttpClient httpclient = HttpUtils.getCustomClient(this);
        httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

        HttpPost httppost = new HttpPost(url);
        String cookie = this.app.getCookieJson();
        httppost.addHeader("Cookie", cookie);
        File file1 = new File(bottomImage);
        FileBody bin1 = new FileBody(file1);

        MultipartEntity entity = new MultipartEntity();

        entity.addPart("file", bin1);


        httppost.setEntity(entity);
        System.out.println("executing request " + httppost.getRequestLine());
        HttpResponse response = httpclient.execute(httppost);
        HttpEntity resEntity = response.getEntity();
        System.out.println(response.getStatusLine());

        String tempStr = "";
        if (resEntity != null) {
            tempStr = EntityUtils.toString(resEntity, "utf-8");
        }
        if (resEntity != null) {
            // Releases the entity after it has been read, before the connection manager is shut
            // down.
            resEntity.consumeContent();
        }

        // Shutting down the manager makes this client unusable, so each call builds a new one.
        httpclient.getConnectionManager().shutdown();
        return tempStr;
    }

    /**
     * "[0-9]*" also matches the empty string. So "2010" and "" are numeric, while "{...}" is not.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    /**
     * Runs the upload off the main thread. The returned string alone decides which dialog appears.
     */
    private class UploadTask extends AsyncTask<String, Void, String> {
        public UploadTask() {
        }

        @Override
        protected String doInBackground(String... weiboer) {
            String upResult = "";
            try {
                // Always posts simagePath, whatever the URL argument is.
                String url = app.buildSignedUrl(weiboer[0]);
                upResult = post(simagePath,
                        url);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return upResult;
        }

        @Override
        protected void onPostExecute(String result) {
            if (TaskCaptureActivity.this.uploadDialog != null) {
                TaskCaptureActivity.this.uploadDialog.dismiss();
            }
            // Any non-numeric reply counts as success. A reply that is not a JSON object is
            // silently ignored, and the success dialog still appears.
            if (isNumeric(result) == false) {
                try {
                    JSONTokener jst = new JSONTokener(result);
                    JSONObject json2 = (JSONObject) jst.nextValue();
                    if (json2.has("landscape")) {
                        String pname = json2.getString("landscape");
                        // Stores the reply's "landscape" value against this taskid.
                        app.getTaskManager().savecapture(taskid, pname);
                    }
                } catch (JSONException | ClassCastException e) {

                }
                // finish() posts message 2, which leads to finishWithResult. share() opens the
                // share sheet and then calls this.finish(), which is the DialogActions finish
                // above, so message 2 is posted as well.
                DialogUtils.showShareOkDialog(TaskCaptureActivity.this,
                        "照片上传成功,立即将此悬赏分享给好友吧！",
                        new DialogUtils.DialogActions() {
                            @Override
                            public void finish() {
                                Message msg = handler.obtainMessage();
                                msg.what = 2;
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void share() {
                                showShareDialog();
                                this.finish();
                            }
                        });
            } else {
                // The default failure text is used for every code not handled below. Codes 1001
                // and 2010 swap in their own messages.
                String str = "照片上传失败，照片已存在手机相册中，下次可以直接从相册上传。";

                if (result.equals("1001")) {
                    str = "感谢您的参与，此悬赏的照片已征集完成。";

                } else if (result.equals("2010")) {
                    str = "同一个手机，同一个任务，不能上传多张照片。";
                } else if (result.equals("2001")) {
                    // Code 2001 offers replacement. finish() posts message 3, which makes handler
                    // compress and upload again with re=1. share() posts message 2 to close. The
                    // early return skips the finish dialog.
                    DialogUtils.showHadPicDialog(TaskCaptureActivity.this,
                            "已经上传过照片，是否需要替换。" +
                                    "替换照片需要重新审核，已累计的票数将被清零。",
                            new DialogUtils.DialogActions() {
                                @Override
                                public void finish() {
                                    Message msg = handler.obtainMessage();
                                    msg.what = 3;
                                    handler.sendMessage(msg);
                                }

                                @Override
                                public void share() {
                                    Message msg = handler.obtainMessage();
                                    msg.what = 2;
                                    handler.sendMessage(msg);
                                }
                            });
                    return;
                }
                // Only this dialog's finish() is wired, and it posts message 2.
                DialogUtils.showFinishDialog(TaskCaptureActivity.this, str,
                        new DialogUtils.DialogActions() {
                            @Override
                            public void finish() {
                                Message msg = handler.obtainMessage();
                                msg.what = 2;
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void share() {
                            }
                        });
            }
        }
    }

    /**
     * Builds the share content from the task loaded in onCreate, so task must be non-null. The
     * venue fields are fixed values. ShareResultListener closes the activity whatever the outcome.
     */
    public void showShareDialog() {
        OnekeyShare oks = new OnekeyShare();
        oks.setAddress("");
        oks.setTitle("悬赏" + task.getPrice() + "元：" + task.getSubject());
        oks.setTitleUrl("http://www.photo-tasks.example/wap/index.html?tid=" + task.getTaskid());
        oks.setText("悬赏" + task.getPrice() + "元：" + task.getDescription() + " 来自茄子悬赏 www.photo-tasks.example" +
                "share/wxpage/" + task.getTaskid());

        // The image is the task's logo, served from the OssConfig bucket host.
        oks.setImageUrl("http://" + OssConfig.ossBucketHost + "/" + task.getLogo());
        oks.setUrl("http://www.photo-tasks.example/wap/index.html?tid=" + task.getTaskid());
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("http://www.photo-tasks.example");

        oks.setVenueName("Southeast in China");
        oks.setVenueDescription("This is a beautiful place!");
        oks.setLatitude(23.12262f);
        oks.setLongitude(113.37234f);
        oks.setSilent(false);
        oks.setCallback(new ShareResultListener());
        oks.setShareContentCustomizeCallback(new ShareContentCustomizer());
        oks.show(this);
    }

    /**
     * For the SinaWeibo.NAME and "ShortMessage" platforms, the share URL is appended to the text.
     * Other platforms get the text unchanged.
     */
    public class ShareContentCustomizer implements ShareContentCustomizeCallback {
        @Override
        public void onShare(Platform platform, Platform.ShareParams params) {
            if (SinaWeibo.NAME.equals(platform.getName())) {
                params.setText(params.getText() + params.getUrl());
            }

            if (platform.getName().equals("ShortMessage")) {

                params.setText(params.getText() + params.getUrl());
            }
        }
    }

    /**
     * Every outcome calls plain finish(), so no RESULT_OK is set on this path.
     */
    public class ShareResultListener implements PlatformActionListener {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            finish();
        }

        @Override
        public void onCancel(Platform platform, int i) {
            finish();
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            finish();
        }
    }

    /**
     * Reached through message 2, which the finish path of every upload-result dialog posts,
     * including the failure ones.
     */
    public void finishWithResult() {
        this.setResult(Activity.RESULT_OK);
        this.finish();
    }

    /**
     * Created when the activity is constructed, so messages run on the main thread. Code 2
     * finishes with a result, 1 shows a prompt to share, and 3 re-uploads as a replacement.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    finishWithResult();
                    break;
                case 1:
                    DialogUtils.showFinishDialog(TaskCaptureActivity.this, "将这个悬赏分享给朋友。", new DialogUtils.DialogActions() {
                        @Override
                        public void finish() {
                            showShareDialog();
                        }

                        @Override
                        public void share() {
                        }
                    });

                    break;
                case 3:
                    // Re-reads imagePath and its EXIF data, and overwrites simagePath with a fresh
                    // scaled copy before uploading again.
                    if (compressImage()) {
                        scanFile(simagePath, TaskCaptureActivity.this);
                        String url = "https://upload.photo-tasks.example/qz/tap.php?u=USER_ID&t=TASK_ID&tt=PHOTO_TITLE&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
                        url = url.replaceAll("TASK_ID", "" + taskid);
                        url = url + "&pinm=" + URLEncoder.encode(model)
                                + "&pind=" + URLEncoder.encode(dateTime)
                                + "&pins=" + URLEncoder.encode(imageSource)
                                + "&re=1";

                        new UploadTask().execute(url);
                        uploadDialog = DialogUtils.showUploadDialog(TaskCaptureActivity.this, "正在上传照片...");
                    } else {
                        showSdCardError();
                    }

                    break;
                default:
                    break;
            }
        }
    };

    // Returns the rotation from the EXIF orientation and records the camera model,
    // the capture time and whether the file looks like a screenshot.
    public float getExifRotation(String imgpath) {
        float d = 0;
        try {
            ExifInterface exif = null;
            exif = new ExifInterface(imgpath);
            if (exif != null) {
                // Returns -1 when the tag is missing, leaving the rotation at 0. Normal, flipped
                // and transposed orientations also map to 0.
                int rotate = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
                if (rotate == -1) {
                } else {
                    switch (rotate) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            d = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            d = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            d = 270;
                            break;
                    }
                }

                // A missing tag becomes "none", so "un" remains only if opening the file threw.
                model = exif.getAttribute(ExifInterface.TAG_MODEL);
                if (model == null) model = "none";
                dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
                if (dateTime == null) dateTime = "none";
                // The fragment matches both "Screenshot_" and "screenshot_". Because the match
                // must be at an index above 0, something must precede it, which any full path
                // provides.
                int printStart = imgpath.indexOf("creenshot_");
                imageSource = "none";
                if (printStart > 0) imageSource = "screen";
            }
        } catch (IOException e) {

        }
        return d;
    }

    /**
     * Broadcasts a request for the media scanner to index the file so it appears in the gallery.
     * It works with any Context.
     */
    public static void scanFile(String imgpath, Context ctx) {
        Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri u = Uri.fromFile(new File(imgpath));
        i.setData(u);
        ctx.sendBroadcast(i);
    }

}
