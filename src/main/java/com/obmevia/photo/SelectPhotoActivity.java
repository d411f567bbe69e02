/*
 * Launches the system camera or gallery according to the integer "type" extra, then downscales and
 * EXIF-rotates the chosen image and re-encodes it as a JPEG in the public DCIM directory,
 * returning that file's Uri to the caller. onCreate reads "type" and "size" and starts one
 * external activity, and onActivityResult continues with request code 1 for the camera or 4 for
 * the gallery. Both paths lead to saveScaledImage, which sets resultUri, and then to
 * deliverResult, which sends resultUri and an optional GIF path back. photoUri is shared between
 * takePicture and saveScaledImage, and getExifRotation fills the public cameraModel, exifDateTime
 * and imageSource fields as a side effect.
 */
package com.obmevia.photo;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.obmevia.photo.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SelectPhotoActivity extends Activity
{

    private static final String TAG = SelectPhotoActivity.class.getSimpleName();

    /**
     * File Uri the camera writes into; saveScaledImage uses its path when it is given an empty
     * source path, so it must be set before request code 1 returns.
     */
    private Uri photoUri;
    /**
     * Uri of the scaled JPEG created by saveScaledImage; deliverResult sends it as the result
     * data.
     */
    private Uri resultUri;
    /**
     * Timestamp base name; takePicture uses it to name the capture file.
     */
    private String filename;
    /**
     * Request mode from the "type" extra: 1 opens the camera, 2 the gallery, and any other value
     * finishes immediately.
     */
    private int type = 0;
    /**
     * Square edge length from the "size" extra; zero keeps the 1080x1920 bounds and skips
     * cropping, while a nonzero value sets both bounds and crops to a centered square.
     */
    private int size = 0;
    private int targetWidth = 1080;
    private int targetHeight = 1920;
    /**
     * These three fields are overwritten by getExifRotation, with "none" for an absent tag; they
     * keep their initial value when the file's EXIF cannot be opened.
     */
    public String cameraModel = "un";
    public String exifDateTime = "un";
    public String imageSource = "un";
    // 需要返回的 GIF 路径
    private String gifPath;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photo);
        // Missing extras default to 0, which for type falls into the error branch below.
        type = getIntent().getIntExtra("type", 0);
        size = getIntent().getIntExtra("size", 0);
        // Any nonzero size, e.g. 500, replaces both bounds, giving a 500x500 box.
        if (size != 0)
        {
            targetWidth = size;
            targetHeight = size;
        }
        if (type == 1)
        {
            takePicture();
        }
        else if (type == 2)
        {
            pickImage();
        }
        else
        {
            Toast.makeText(this, "参数错误", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * 生成图片的 file 并调起系统拍照
     */
    private void takePicture()
    {
        // The name has only second resolution, so two captures within one second map to the same
        // file; that is why an existing file is deleted first.
        filename = generateTimeStamp();
        File newDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

        /////////////////////////////////尝试删除同名文件//////////////////////////////
        File file = new File(newDir, filename + ".jpg");
        try
        {
            if (file.exists())
            {
                file.delete();
            }
            // The empty file exists before the camera app runs and receives its Uri as
            // EXTRA_OUTPUT; on IOException nothing is launched and the activity stays open.
            file.createNewFile();
            photoUri = Uri.fromFile(file);
            Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // Request code 1 is matched in onActivityResult.
            startActivityForResult(imageCaptureIntent, 1);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 调取系统相册浏览
     */
    private void pickImage()
    {
        filename = generateTimeStamp();
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        i.setType("image/*");
        // Request code 4 is matched in onActivityResult.
        startActivityForResult(i, 4);
    }

    /**
     * 生成以时间戳命名的文件名
     * @return String 时间戳
     */
    private String generateTimeStamp()
    {
        // Gives a 14-digit local-time string with second resolution.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 拍照 / 系统照片选择回调
     * @param requestCode RequestCode
     * @param resultCode ResultCode
     * @param data 数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any result code other than RESULT_OK, including a cancel, finishes without setting a
        // result.
        super.onActivityResult(requestCode, resultCode, data);
        // check error
        if (resultCode == RESULT_OK)
        {
            // check code
            switch (requestCode)
            {
                // take from camera
                case 1:
                    Log.d(TAG, "TAKE_BIG_PICTURE: data = " + data);
                    // 插入到 摄像机对应的相册中
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mediaScanIntent.setData(photoUri);
                    sendBroadcast(mediaScanIntent);
                    // An empty path makes saveScaledImage use photoUri's path.
                    if (saveScaledImage(""))
                    {
                        deliverResult();
                    }
                    else
                    {
                        finish();
                    }
                    break;
                // pick from photo (Gallery)
                case 4:
                    try
                    {
                        String originImgPath = "";
                        if (data.getData() != null)
                        {
                            // 获取到图片数据
                            Uri imgUri;
                            if (data.getData() != null)
                            {
                                imgUri = data.getData();
                            }
                            else
                            {
                                imgUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            }
                            String[] proj = {MediaStore.Images.Media.DATA};
                            Cursor cursor = getContentResolver().query(imgUri, proj, null, null, null);
                            if (cursor != null)
                            {
                                if (cursor.moveToFirst())
                                {
                                    int columnIndex = cursor.getColumnIndex(proj[0]);
                                    originImgPath = cursor.getString(columnIndex);
                                }
                                cursor.close();
                            }
                            // 如果获取失败, 试着另一种方法
                            else
                            {
                                originImgPath = data.getDataString();
                                if (originImgPath != null && originImgPath.startsWith("file://"))
                                {
                                    originImgPath = originImgPath.replace("file://", "");
                                }
                            }
                        }
                        // A GIF under 500 KiB (512000 bytes) is also returned unmodified through
                        // the uPath extra; the scaled JPEG is still produced either way.
                        if (originImgPath.endsWith(".gif"))
                        {
                            if (getFileSize(originImgPath) < 500 * 1024)
                            {
                                gifPath = originImgPath;
                            }
                        }
                        if (saveScaledImage(originImgPath))
                        {
                            deliverResult();
                        }
                        else
                        {
                            finish();
                        }
                    }
                    catch (Exception e)
                    {
                        // Any exception during lookup or scaling finishes without a result.
                        Log.e(TAG, "pick image failed", e);
                        finish();
                    }
                    break;
                // 图片裁剪回调
                case 3:
                    Log.d(TAG, "CROP_BIG_PICTURE: data = " + data);
                    // return if no uri
                    if (photoUri == null)
                    {
                        return;
                    }
                    // return result to caller
                    deliverResult();
                    break;
            }
        }
        else
        {
            finish();
        }
    }

    /**
     * 拿到文件大小(bytes)
     * @param path 文件路径
     * @return 文件大小
     */
    private long getFileSize(String path)
    {
        // Reads the byte count from FileInputStream.available(); returns 0 when the file does not
        // exist or an IOException occurs.
        long size = 0;
        File gifFile = new File(path);
        try
        {
            if (gifFile.exists())
            {
                FileInputStream fis = new FileInputStream(gifFile);
                size = fis.available();
            }
            else
            {
                Log.e("获取文件大小", "文件不存在!");
            }
            return size;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 方法：缩放并保存图片
     * 根据指定参数进行裁剪
     * @param originImg    原始图片路径
     */
    public Boolean saveScaledImage(String originImg)
    {
        boolean rv = true;
        // An empty path selects the camera case: the capture file behind photoUri is used.
        if (StringUtils.isEmpty(originImg))
        {
            originImg = photoUri.getPath();
        }
        if (originImg.equals(""))
        {
            return false;
        }
        // Rotation is read before decoding; the call also updates the EXIF-derived public fields.
        float rotate = this.getExifRotation(originImg);
        int width = targetWidth;
        int height = targetHeight;
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // First pass decodes bounds only, filling outWidth and outHeight without allocating
        // pixels.
        newOpts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(originImg, newOpts);
        int heightRatio = (int) Math.ceil(newOpts.outHeight / (float) height);
        int widthRatio = (int) Math.ceil(newOpts.outWidth / (float) width);
        Log.i("cap", "heith:" + heightRatio);
        Log.i("cap", "width:" + widthRatio);
        // Subsampling happens only when both ratios exceed 1, taking the larger; e.g. 4000x3000
        // against 1080x1920 gives height ratio 2 and width ratio 4, so inSampleSize is 4. If only
        // one side is oversized, the full image is decoded and the Matrix scale below shrinks it.
        if (heightRatio > 1 && widthRatio > 1)
        {
            if (heightRatio > widthRatio)
            {
                newOpts.inSampleSize = heightRatio;
            }
            else
            {
                newOpts.inSampleSize = widthRatio;
            }
        }
        newOpts.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(originImg, newOpts);
        // Normalizes so oh is the longer edge, checked against the height bound; e.g. a decoded
        // 1000x750 gives oh 1000 and ow 750.
        int oh = newOpts.outHeight;
        int ow = newOpts.outWidth;
        if (oh < ow)
        {
            oh = newOpts.outWidth;
            ow = newOpts.outHeight;
        }
        float scaleHeight = 1.0f;
        float scaleWidth = 1.0f;
        float scale = 1.0f;
        scaleHeight = height / (float) oh;
        scaleWidth = width / (float) ow;
        // Scale only shrinks: with bounds 1080x1920 and 1000x750 the factors are 1.92 and 1.44, so
        // scale stays 1; with size 500 they are 0.5 and about 0.667, so scale is 0.5.
        if (scaleHeight < 1 || scaleWidth < 1)
        {
            scale = scaleHeight < scaleWidth ? scaleHeight : scaleWidth;
        }
        File newDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Output gets an s prefix and its own timestamp, so it is a separate file from the capture
        // file.
        File file = new File(newDir, "s" + generateTimeStamp() + ".jpg");
        try
        {
            if (file.exists())
            {
                file.delete();
            }
            file.createNewFile();
            resultUri = Uri.fromFile(file);
        }
        catch (IOException e)
        {
            return false;
        }
        FileOutputStream outputStream;
        try
        {
            outputStream = new FileOutputStream(file);
        }
        catch (FileNotFoundException e)
        {
            return false;
        }
        Matrix matrix = new Matrix();
        // Scale is applied before rotation; createBitmap sizes the output from the transformed
        // source rectangle.
        matrix.postScale(scale, scale);
        if (rotate != 0)
        {
            matrix.postRotate(rotate);
        }
        Bitmap resizedBitmap = null;
        // With a size set, the largest centered square is cut from the decoded bitmap; e.g.
        // 1000x750 gives x offset (1000-750)/2 = 125 and a 750x750 square, which scale 0.5 turns
        // into 375x375.
        if (size > 0)
        {
            if (rotate != 90)
            {
                if (newOpts.outWidth > newOpts.outHeight)
                {
                    resizedBitmap = Bitmap.createBitmap(bitmap, (newOpts.outWidth - newOpts.outHeight) / 2, 0, newOpts.outHeight, newOpts.outHeight, matrix, true);
                }
                else
                {
                    resizedBitmap = Bitmap.createBitmap(bitmap, 0, (newOpts.outHeight - newOpts.outWidth) / 2, newOpts.outWidth, newOpts.outWidth, matrix, true);
                }
            }
            else
            {
                if (newOpts.outWidth > newOpts.outHeight)
                {
                    resizedBitmap = Bitmap.createBitmap(bitmap, (newOpts.outWidth - newOpts.outHeight) / 2, 0, newOpts.outHeight, newOpts.outHeight, matrix, true);
                }
                else
                {
                    resizedBitmap = Bitmap.createBitmap(bitmap, 0, (newOpts.outHeight - newOpts.outWidth) / 2, newOpts.outWidth, newOpts.outWidth, matrix, true);
                }
            }
        }
        else
        {
            // Without a size, the whole bitmap is transformed; non-positive dimensions skip the
            // call, leaving resizedBitmap null.
            if (newOpts.outWidth > 0 && newOpts.outHeight > 0)
            {
                resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, newOpts.outWidth, newOpts.outHeight, matrix, true);
            }
        }
        // Closes the stream and reports failure; the empty output file stays on disk.
        if (resizedBitmap == null)
        {
            try
            {
                outputStream.close();
            }
            catch (IOException e)
            {
            }
            return false;
        }
        // JPEG quality 72; both bitmaps are recycled right after encoding, so neither may be used
        // afterwards.
        resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 72, outputStream);
        bitmap.recycle();
        resizedBitmap.recycle();
        try
        {
            outputStream.flush();
            outputStream.close();
        }
        catch (IOException e)
        {
            return false;
        }
        return rv;
    }

    /**
     * 获取图片的角度信息
     * @param filePath 文件路径
     * @return 旋转角度
     */
    public float getExifRotation(String filePath)
    {
        // Only the 90, 180 and 270 EXIF orientations map to a rotation; missing, normal and
        // mirrored values give 0.
        float result = 0;
        ExifInterface exif = null;
        try
        {
            exif = new ExifInterface(filePath);
        }
        catch (IOException e)
        {
        }
        if (exif != null)
        {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1)
            {
                switch (orientation)
                {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        result = 90.0f;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        result = 180.0f;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        result = 270.0f;
                        break;
                }
            }
            cameraModel = exif.getAttribute(ExifInterface.TAG_MODEL);
            if (cameraModel == null)
            {
                cameraModel = "none";
            }
            exifDateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
            if (exifDateTime == null)
            {
                exifDateTime = "none";
            }
            imageSource = "none";
            // indexOf > 0 requires the substring to start after the first character, which any
            // absolute path satisfies.
            if (filePath.indexOf("creenshot_") > 0)
            {
                imageSource = "screen";
            }
        }
        return result;
    }

    /**
     * 抛出结果中断当前页面
     */
    private void deliverResult()
    {
        Intent result = new Intent();
        // uPath is added only when a GIF under the size limit was picked from the gallery; the
        // data Uri carries the scaled JPEG from saveScaledImage.
        if (!StringUtils.isEmpty(gifPath))
        {
            result.putExtra("uPath", gifPath);
        }
        result.setData(resultUri);
        setResult(RESULT_OK, result);
        finish();
    }
}
