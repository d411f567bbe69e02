/*
 * Builds a one-frame comic from a chosen emoji picture and caption bubbles, then renders the frame
 * into a JPEG to save, share, preview or upload. onCreate loads emoji asset paths from a
 * properties file and passes them to a picker activity; the picker's result sizes the picture and
 * places a bubble through showKomaImage and placeKomaText. Each export method redraws the
 * frameLayout1 view onto a fixed-size canvas and writes the bitmap through BitmapExporter. An
 * upload needs a picked picture and text in the first bubble, reads EXIF fields of the exported
 * file into the query, and starts a task that reports back through handler, which deletes the
 * temporary file and shows the server reply before returnResult closes the screen.
 */
package com.obmevia.photo.manhua4panel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.util.FileUtils;
import com.obmevia.photo.util.PhotoPublisUtils;
import com.obmevia.photo.util.PhotoUploadUtils;
import com.obmevia.photo.util.SYSFiled;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.DialogUtils.DialogActions;
import com.obmevia.photo.widget.DeepLinkIntent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 单格漫画制作界面
 * 
 * @see Activity
 * 
 */
public class Manhua1PicActivity extends Activity {
  private PhotoApplication app;
  private Context mContext;
  /**
   * previewImage and shareImage set these three fields together; onActivityResult deletes the file
   * and its media-store entry only for request code 300, then clears the flag.
   */
  private File tempImageFile;
  private Uri tempImageUri;
  private boolean hasTempImage;
  /**
   * Holds whichever dialog is current: the upload progress dialog or a save-finish dialog; handler
   * dismisses it when it is not null.
   */
  private AlertDialog progressDialog;

  /**
   * Defaults to 0 when the extra is absent; it goes into the upload URL, the share link and the
   * returned result.
   */
  private int taskid;
  /**
   * When empty, the upload uses the built-in comictap query with PhotoPublisUtils; otherwise this
   * URL plus the pin parameters goes to PhotoUploadUtils.
   */
  private String uploadUrl;
  /**
   * These three fields are filled by readExifOrientation and fall back to "none"; it must run
   * before an upload URL is built, because the values are URL-encoded into it.
   */
  private String deviceModel;
  private String photoDateTime;
  private String photoSource;
  /**
   * Holds the values of keys "1", "2", … up to the number of entries in emoji.properties, in
   * numeric order; a missing key adds null.
   */
  private List<String> emojiList = new ArrayList<String>();
  /**
   * getStringExtra returns null when the extra is absent, so this may be null after onCreate;
   * handler checks it with StringUtils.isEmpty before comparing.
   */
  private String from = "";

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.mh1pic_main_right);
    app = (PhotoApplication) getApplication();
    mContext = this;

    taskid = getIntent().getIntExtra("taskid", 0);
    uploadUrl = getIntent().getStringExtra("url");
    from = getIntent().getStringExtra("from");

    // 表情
    try {
      // Keys are read as consecutive integers from 1, so a file with 3 entries yields the values
      // of "1", "2" and "3"; an IOException leaves the list empty or partly filled.
      Properties properties = new Properties();
      properties.load(getAssets().open("emoji.properties"));
      for (int i = 1; i <= properties.size(); i++) {
        String ii = "";
        if (i < 10)
          ii = properties.getProperty(i + "");
        else
          ii = properties.getProperty(i + "");
        emojiList.add(ii);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    ImageButton return_btn = (ImageButton) findViewById(R.id.return_btn);
    return_btn.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        Manhua1PicActivity.this.finish();
      }
    });
    LinearLayout upload_btn = (LinearLayout) findViewById(R.id.uploadButton);
    upload_btn.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        // hasKomaImage is set by any successful picker result, so an upload is refused until a
        // picture has been chosen.
        if (!hasKomaImage) {
          DialogUtils.showMessageDialog(Manhua1PicActivity.this, "您还未添加任何茄子表情！");
        } else {
          // Only the first bubble's text is required before upload.
          TextView tv1 = (TextView) findViewById(R.id.output_autofit1);
          if (StringUtils.isEmpty(tv1.getText().toString()) || tv1.getText().toString().equals("")){
            DialogUtils.showMessageDialog(Manhua1PicActivity.this, "请输入文字！");
          } else {
            if(StringUtils.isEmpty(uploadUrl)){
              // Captures exactly 300x200; readExifOrientation is called only for the three pin
              // fields it sets, and its returned rotation is not used here.
              String imgPath = captureImage().getPath();
              readExifOrientation(imgPath);
              String uploadUrl = "https://www.photo-reward.example/api/comictap.php?u=USER_ID&t=TASK_ID&tt=PHOTO_TITLE&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
              // Only TASK_ID is substituted; the other uppercase placeholders are passed on
              // unchanged to PhotoPublisUtils.
              uploadUrl = uploadUrl.replaceAll("TASK_ID", taskid+"");
              uploadUrl += "&pinm="+URLEncoder.encode(deviceModel);
              uploadUrl += "&pind="+URLEncoder.encode(photoDateTime);
              uploadUrl += "&pins="+URLEncoder.encode(photoSource);
              PhotoPublisUtils pTask = new PhotoPublisUtils(Manhua1PicActivity.this, imgPath, handler,taskid);
              pTask.execute(new String[] { uploadUrl });
            } else {
                // This branch uploads the 330x330 padded capture instead of the plain 300x200 one.
                String imgPath = captureUploadImage().getPath();
                readExifOrientation(imgPath);
                String _uploadUrl = uploadUrl + "&pinm="+URLEncoder.encode(deviceModel);
                _uploadUrl += "&pind="+URLEncoder.encode(photoDateTime);
                _uploadUrl += "&pins="+URLEncoder.encode(photoSource);
                PhotoUploadUtils pTask = new PhotoUploadUtils(Manhua1PicActivity.this, imgPath, handler,taskid);
                pTask.execute(new String[] { _uploadUrl });
              }
            // Shown after the task starts; handler dismisses it when the task posts its result.
            progressDialog = DialogUtils.showUploadDialog(Manhua1PicActivity.this, "");
          }
        }
      }
    });
    LinearLayout share_btn = (LinearLayout) findViewById(R.id.shareButton);
    share_btn.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        shareImage();
      }
    });
    LinearLayout save_btn = (LinearLayout) findViewById(R.id.saveButton);
    save_btn.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        // makeWatermarkedImage runs on the UI thread, so the progress dialog is shown and
        // dismissed around that synchronous call.
        progressDialog = DialogUtils.showUploadDialog(Manhua1PicActivity.this, "");
        final File imageFile = makeWatermarkedImage();
        progressDialog.dismiss();
        if (imageFile.exists()) {
          progressDialog = DialogUtils.showFinishDialog(Manhua1PicActivity.this, "", new DialogActions() {
            public void finish() {
              progressDialog.dismiss();
              // The media scan runs only when the user closes the finish dialog and the file
              // exists.
              SYSFiled.scanFileAsync(Manhua1PicActivity.this, imageFile.getPath());
            }

            public void share() {
            }
          });
        } else {
          progressDialog = DialogUtils.showFinishDialog(Manhua1PicActivity.this, "", new DialogActions() {
            public void finish() {
              progressDialog.dismiss();
            }

            public void share() {
            }
          });
        }
      }
    });
    LinearLayout view_btn = (LinearLayout) findViewById(R.id.viewButton);
    view_btn.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        previewImage();
      }
    });

    final TextView textView1 = (TextView) findViewById(R.id.output_autofit1);
    // 1.点击输入文字，弹出输入文字的对话框。
    ImageButton ib1 = (ImageButton) findViewById(R.id.inputKoma1Text);
    // Each of the four text buttons opens the same input dialog for its own bubble,
    // output_autofit1 to output_autofit4.
    ib1.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        TextView tv1 = (TextView) findViewById(R.id.output_autofit1);
        showTextDialog(tv1);
      }
    });
    ImageButton ib2 = (ImageButton) findViewById(R.id.inputKoma2Text);
    ib2.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        TextView tv2 = (TextView) findViewById(R.id.output_autofit2);
        showTextDialog(tv2);
      }
    });
    ImageButton ib3 = (ImageButton) findViewById(R.id.inputKoma3Text);
    ib3.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        TextView tv3 = (TextView) findViewById(R.id.output_autofit3);
        showTextDialog(tv3);
      }
    });
    ImageButton ib4 = (ImageButton) findViewById(R.id.inputKoma4Text);
    ib4.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        TextView tv4 = (TextView) findViewById(R.id.output_autofit4);
        showTextDialog(tv4);
      }
    });

    // 2.点击选择表情图片，跳入表情选择画面。
    ImageButton ibImg1 = (ImageButton) findViewById(R.id.selectKoma1Image);
    // Request codes 1 to 4 match the bubble number; onActivityResult uses them to choose the
    // ImageView and TextView to fill.
    ibImg1.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Intent intent = new Intent(Manhua1PicActivity.this, ChoiceImageActivity.class);
        intent.putStringArrayListExtra("emojiList", (ArrayList<String>) emojiList);
        startActivityForResult(intent, 1);
      }
    });
    ImageButton ibImg2 = (ImageButton) findViewById(R.id.selectKoma2Image);
    ibImg2.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Intent intent = new Intent(Manhua1PicActivity.this, ChoiceImageActivity.class);
        intent.putStringArrayListExtra("emojiList", (ArrayList<String>) emojiList);
        startActivityForResult(intent, 2);
      }
    });
    ImageButton ibImg3 = (ImageButton) findViewById(R.id.selectKoma3Image);
    ibImg3.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Intent intent = new Intent(Manhua1PicActivity.this, ChoiceImageActivity.class);
        intent.putStringArrayListExtra("emojiList", (ArrayList<String>) emojiList);
        startActivityForResult(intent, 3);
      }
    });
    ImageButton ibImg4 = (ImageButton) findViewById(R.id.selectKoma4Image);
    ibImg4.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Intent intent = new Intent(Manhua1PicActivity.this, ChoiceImageActivity.class);
        intent.putStringArrayListExtra("emojiList", (ArrayList<String>) emojiList);
        startActivityForResult(intent, 4);
      }
    });
  }

  /**
   * Writes the watermarked JPEG, registers it in the media store, and records both as temporary;
   * request code 300 makes onActivityResult remove them when PreviewActivity returns.
   */
  private void previewImage() {
    File imgFile = makeWatermarkedImage();
    Uri uri = BitmapExporter.insertImageToMediaStore(getContentResolver(), imgFile);

    hasTempImage = true;
    tempImageFile = imgFile;
    tempImageUri = uri;

    Intent intent = new Intent();
    intent.putExtra("imgPath", imgFile.getPath());
    intent.setClass(this, PreviewActivity.class);
    startActivityForResult(intent, 300);
  }

  private void shareImage() {
    File imgFile = makeWatermarkedImage();
    Uri uri = BitmapExporter.insertImageToMediaStore(getContentResolver(), imgFile);

    hasTempImage = true;
    tempImageFile = imgFile;
    tempImageUri = uri;

    new DeepLinkIntent(this, "shareImage://" + taskid + "&/&" + imgFile.getPath());
  }

  /**
   * Scales the frame to 300x200 on a 300x220 black bitmap, leaving a 20-pixel strip at the bottom
   * for the caption; a 600x400 frame gives rates 0.5 and 0.5. The frame must already be laid out,
   * since its size is the divisor.
   */
  private File makeWatermarkedImage() {
    float x_rate = 300f / findViewById(R.id.frameLayout1).getWidth();
    float y_rate = 200f / findViewById(R.id.frameLayout1).getHeight();
    Bitmap bitmap = Bitmap.createBitmap(300, 220, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.BLACK);
    Canvas canvas = new Canvas(bitmap);
    RelativeLayout v1 = (RelativeLayout) findViewById(R.id.frameLayout1);
    Matrix matrix1 = new Matrix();
    matrix1.postScale(x_rate, y_rate);
    canvas.setMatrix( matrix1 );
    v1.draw(canvas);

    // Resets to identity so the caption is drawn at its own pixel size and position rather than
    // scaled with the frame.
    canvas.setMatrix( new Matrix() );
    Paint p = new Paint();
    p.setAntiAlias(true); //去掉锯齿   
    p.setColor(Color.BLACK);  
    p.setTextSize(14f); 
    p.setColor(Color.WHITE);
    String type = "来自APP “示例应用”";
    // White 14-pixel text on the black strip, with its baseline at y 212, inside rows 200 to 219.
    canvas.drawText(type, 180f, 212f, p);

    return BitmapExporter.saveJpegUnique(bitmap, "");
  }

  /**
   * Scales the frame to 300x200 and shifts it by (15, 65) on a 330x330 white bitmap, which centres
   * it: 15+300+15 = 330 across and 65+200+65 = 330 down.
   */
  private File captureUploadImage() {
    float x_rate = 300f / findViewById(R.id.frameLayout1).getWidth();
    float y_rate = 200f / findViewById(R.id.frameLayout1).getHeight();
    Bitmap bitmap = Bitmap.createBitmap(330, 330, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.WHITE);
    Canvas canvas = new Canvas(bitmap);
    RelativeLayout v1 = (RelativeLayout) findViewById(R.id.frameLayout1);

    Matrix matrix1 = new Matrix();
    matrix1.postScale(x_rate, y_rate);
    matrix1.postTranslate(15, 65);
    canvas.setMatrix( matrix1 );
    v1.draw(canvas);

    return BitmapExporter.saveJpegUnique(bitmap, "");
  }
  
  /**
   * Same scaling as the other exports, but the bitmap is exactly 300x200 with a white background
   * and no caption or padding.
   */
  private File captureImage() {
    float x_rate = 300f / findViewById(R.id.frameLayout1).getWidth();
    float y_rate = 200f / findViewById(R.id.frameLayout1).getHeight();
    Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.WHITE);
    Canvas canvas = new Canvas(bitmap);
    RelativeLayout v1 = (RelativeLayout) findViewById(R.id.frameLayout1);

    Matrix matrix1 = new Matrix();
    matrix1.postScale(x_rate, y_rate);
    canvas.setMatrix( matrix1 );
    v1.draw(canvas);
    
    return BitmapExporter.saveJpegUnique(bitmap, "");
  }

  /**
   * Cleanup of the preview file runs first, whatever the result code; then a successful picker
   * result fills the bubble matching request codes 1 to 4.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 300 && hasTempImage) {
      tempImageFile.delete();
      tempImageFile = null;
      BitmapExporter.deleteImageFromMediaStore(getContentResolver(), tempImageUri);
      hasTempImage = false;
    }

    switch (resultCode) {
    case RESULT_OK:
      hasKomaImage = true;
      if (1 == requestCode) { // Koma 1
        showKomaImage(R.id.koma1, data);
        placeKomaText(R.id.output_autofit1, data);
      } else if (2 == requestCode) { // Koma 2
        showKomaImage(R.id.koma2, data);
        placeKomaText(R.id.output_autofit2, data);
      } else if (3 == requestCode) { // Koma 3
        showKomaImage(R.id.koma3, data);
        placeKomaText(R.id.output_autofit3, data);
      } else if (4 == requestCode) { // Koma 4
        showKomaImage(R.id.koma4, data);
        placeKomaText(R.id.output_autofit4, data);
      }
      break;
    default:
      break;
    }
  }

  /**
   * 根据 path 加载图片
   * 
   * @param path : 相对地址
   * @return bitmap
   */
  private Bitmap loadAssetBitmap(String path) {
    // Returns null when the asset cannot be opened; decodeStream may also return null for
    // undecodable data, and the ImageView then shows nothing.
    AssetManager am = getResources().getAssets();
    Bitmap img = null;
    try {
      // 通过AssetManager打开图片文件获得InputStream对象
      InputStream is = am.open(path);
      // 从InputStream对象中解析出图片并赋给Bitmap
      img = BitmapFactory.decodeStream(is);
      // 关闭InputStream
      is.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return img;
  }

  /**
   * 显示表情图片
   * 
   * @param resId : 展示表情图片的ImageView的ID
   * @param data : Intent 用户选中的表情信息
   */
  private void showKomaImage(int resId, Intent data) {
    ImageView iv = (ImageView) findViewById(resId);
    // Concatenating with "" turns a missing extra into the string "null" instead of a null path.
    String myPic = "" + data.getExtras().getString("imgPath");

    int toWidth = findViewById(R.id.frameLayout1).getWidth();
    // Sizes the picture by frameLayout1 whatever resId is, keeping a 300:198 ratio; a
    // 600-pixel-wide frame gives a height of 396.
    int toHeight = 198 * toWidth / 300;

    // 对相框的KimageView进行大小设定
    RelativeLayout.LayoutParams ivLayoutParams = (RelativeLayout.LayoutParams) iv
        .getLayoutParams();
    ivLayoutParams.width = toWidth;
    ivLayoutParams.height = toHeight;
    iv.setLayoutParams(ivLayoutParams);

    Bitmap bm = loadAssetBitmap(myPic);
    iv.setImageBitmap(bm);
  }

  private boolean hasKomaImage = false;
  private int[] komaFrameIds = { R.id.frameLayout1, R.id.frameLayout2, R.id.frameLayout3,
      R.id.frameLayout4, };

  /**
   * 按选中的表情设定气泡的位置、大小和文字颜色，并显示气泡
   * 
   * @param resId : 展示文字的 TextView 的 ID
   * @param data : Intent 气泡的位置、大小和文字颜色信息
   */
  private void placeKomaText(int resId, final Intent data) {
    final View frameLayout = findViewById(R.id.frameLayout1);
    int realFrameWidth = frameLayout.getWidth();
    int realFrameHeight = frameLayout.getHeight();
    final TextView textView = (TextView) findViewById(resId);
    // Tapping the placed bubble also reopens the text dialog, the same as its input button.
    textView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showTextDialog(textView);
      }
    });

    RelativeLayout.LayoutParams tvLayoutParams = (RelativeLayout.LayoutParams) textView
        .getLayoutParams();
    // The picker supplies positions in a 300x198 reference frame, scaled here to the real frame
    // with integer division; tvMarginLeft 30 on a 600-pixel frame gives 60, tvMarginTop 20 on a
    // 396-pixel frame gives 40.
    tvLayoutParams.leftMargin = (data.getExtras().getInt("tvMarginLeft") * realFrameWidth) / 300;
    tvLayoutParams.topMargin = (data.getExtras().getInt("tvMarginTop") * realFrameHeight) / 198;
    tvLayoutParams.width = (data.getExtras().getInt("tvWidth") * realFrameWidth) / 300;
    tvLayoutParams.height = (data.getExtras().getInt("tvHeight") * realFrameHeight) / 198;
    textView.setLayoutParams(tvLayoutParams);

    // A textColor of 0 gives black text and any other value gives white; a missing extra reads as
    // 0, so it gives black.
    if (0 == data.getExtras().getInt("textColor")) {
      textView.setTextColor(Color.BLACK);
    } else {
      textView.setTextColor(Color.WHITE);
    }

    // The bubble becomes visible only once it has been positioned.
    textView.setVisibility(View.VISIBLE);
  }

  /**
   * 显示文字设定画面主对话框
   * 
   * @param textView 气泡
   */
  private void showTextDialog(final TextView textView) {
    // Initial Dialog
    LayoutInflater inflater = LayoutInflater.from(this);
    // Prefills the edit box with the bubble's current text so an edit starts from what is shown.
    final View dialogView = inflater.inflate(R.layout.mh4_input_text_dialog, null);

    String textViewStr = textView.getText().toString();
    if (null != textViewStr && !textViewStr.equals("")) {
      ((EditText) dialogView.findViewById(R.id.text)).setText(textViewStr);
    }

    final AlertDialog dialog = new AlertDialog.Builder(this)//
        .setView(dialogView)//
        .setInverseBackgroundForced(true)// 反色效果
        .create();

    // 对话框中的确定按钮
    ((ImageView) dialogView.findViewById(R.id.mh_dialog_ok))//
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            int inputTextLength = ((EditText) dialogView.findViewById(R.id.text)).getText().toString().length();
            // Longer text gets a smaller size: 7 characters or fewer give 22, 10 give 19, 20 give
            // 17, and 21 or more give 15.
            if (inputTextLength <= 7) {
              textView.setTextSize(22.0f);
            } else if (7 < inputTextLength && inputTextLength <= 14) {
              textView.setTextSize(19.0f);
            } else if (14 < inputTextLength && inputTextLength <= 20) {
              textView.setTextSize(17.0f);
            } else if (20 < inputTextLength) {
              textView.setTextSize(15.0f);
            }
            // The bubble changes only on OK; cancel dismisses without touching it.
            textView.setText(((EditText) dialogView.findViewById(R.id.text)).getText().toString());
            dialog.dismiss();
          }
        });

    // 对话框中的取消按钮
    ((ImageView) dialogView.findViewById(R.id.mh_dialog_cancel))//
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dialog.dismiss();
          }
        });
    dialog.show();
  }

  /**
   * 删除已上传的临时图片
   * 
   * @param resPath 需要删除的图片路径
   */
  private void deleteCachedImage(String resPath) {
    // Deletes the temporary image whose path the upload task puts in the message bundle.
    FileUtils.deleteFile(resPath);
  }
  
  /**
   * Created in a field initializer on the main thread, so it takes that thread's Looper and its
   * dialogs run on the UI thread.
   */
  private Handler handler = new Handler(new Handler.Callback() {
    public boolean handleMessage(Message msg) {
      if(progressDialog != null)
        progressDialog.dismiss();
      final String result = (String) msg.obj;
      Bundle map = msg.getData();
      String delImgPath = map.getString("delImgPath");
      // Every message deletes the temporary image first, before what is checked.
      deleteCachedImage(delImgPath);

      // what 1 carries a JSON reply, what 2 a numeric error code, and what 11 only closes the
      // progress dialog.
      switch (msg.what) {
        case 1:
          String message = "照片上传失败，照片已存在手机相册中，下次可以直接从相册上传。";
          // A purely numeric reply for what 1 shows nothing and does not close the screen.
          if (StringUtils.isNumeric(result)) {
          } else {
            try {
              // A reply that does not parse as a JSON object ends in one of the catch blocks, with
              // no dialog.
              JSONObject jsonObject = (JSONObject) new JSONTokener(result).nextValue();
              String stat = "";
              if (jsonObject.has("stat"))
                stat = jsonObject.getString("stat");
              if (jsonObject.has("msg"))
                message  = jsonObject.getString("msg");
              if (message.equals(""))
                message  = "";
              // Unless the caller passed from "comment", the message goes in a dialog and the
              // result is returned when it is closed; for "comment" a toast shows and the result
              // is returned at once.
              if (StringUtils.isEmpty(from) || !from.equals("comment")){
                DialogUtils.showFinishDialog(mContext, message, new DialogActions() {
                  public void finish() {
                    returnResult(result);
                  }
                  @Override
                  public void share() {
                  }
                });
              } else {
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                returnResult(result);
              }
            } catch (ClassCastException e) {
            } catch (JSONException e) {
            }
          }
          break;
        case 2:
          String tc = "照片上传失败，照片已存在手机相册中，下次可以直接从相册上传。";
          // 1001 and 2010 replace the default failure text; any other code keeps it.
          if (result.equals("1001")) {
            tc = "感谢您的参与，此悬赏的照片已征集完成。";
          }else if (result.equals("2010")) {
             tc = "同一个手机，同一个任务，不能上传多张照片。";
          }else if (result.equals("2001")) {
            // Code 2001 shows the replace prompt and returns early, so the screen stays open and
            // no result is returned.
            DialogUtils.showHadPicDialog(mContext, "已经上传过照片，是否需要替换。替换照片需要重新审核，已累计的票数将被清零。",
                new DialogActions() {
                  public void finish() {
                  }
    
                  @Override
                  public void share() {
                  }
                });
              return false;          
          }
          DialogUtils.showFinishDialog(mContext, tc, new DialogActions() {
            public void finish() {
              returnResult(result);
            }

            @Override
            public void share() {
            }
          });

          break;
        case 11:
          // Unlike the top of this method, this call does not check progressDialog for null.
          progressDialog.dismiss();
          break;
      }
      return false;
    }
  });
  
  /**
   * Returns the EXIF rotation in degrees, 0 when absent, and as a side effect sets deviceModel,
   * photoDateTime and photoSource.
   */
  public float readExifOrientation(String filePath) {
    ExifInterface exif = null;
    try {
      exif = new ExifInterface(filePath);
    } catch (IOException e) {
      // An unreadable file sets all three pin fields to "none" and yields a rotation of 0.
      deviceModel = photoDateTime = photoSource = "none";
    }
    float imageRotation = 0;
    if (exif != null) {

      // -1 marks a missing orientation tag; normal or other tag values leave the rotation at 0.
      int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
      if (orientation != -1) {

        switch (orientation) {
        case ExifInterface.ORIENTATION_ROTATE_90:
          imageRotation = 90.0f;
          break;
        case ExifInterface.ORIENTATION_ROTATE_180:
          imageRotation = 180.0f;
          break;
        case ExifInterface.ORIENTATION_ROTATE_270:
          imageRotation = 270.0f;
          break;
        default:
          break;
        }
      }
      // Missing model or date attributes become "none" so URLEncoder.encode never receives null.
      deviceModel = exif.getAttribute(ExifInterface.TAG_MODEL);
      if(deviceModel==null)
        deviceModel = "none";
      photoDateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
      if(photoDateTime==null)
        photoDateTime = "none";
      photoSource = "none";
      // indexOf > 0 needs the text after the path's first character, so "/sdcard/Screenshot_1.jpg"
      // is marked "screen".
      if (filePath.indexOf("creenshot_") > 0){
        photoSource = "screen";
      }      
    }
    return imageRotation;
  }
  
  /**
   * Hands the raw server reply and the task id back to the caller with RESULT_OK, then closes the
   * screen.
   */
  private void returnResult(String result) {
    Intent intent = new Intent();
    intent.putExtra("result", result);
    intent.putExtra("taskid", taskid);
    setResult(Activity.RESULT_OK, intent);

    finish();
  }
  /**
   * Every close, including the return button and returnResult, goes through here and plays the
   * same exit animation.
   */
  @Override
    public void finish() {
    super.finish();
    overridePendingTransition(R.anim.out_to_left, R.anim.out_to_right);
  }
}
