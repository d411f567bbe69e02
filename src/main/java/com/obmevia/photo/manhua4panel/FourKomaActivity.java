/*
 * Builds a four-panel comic from emoji pictures and captions, then uploads, publishes, saves,
 * shares or previews it as a JPEG. onCreate loads the emoji asset list and wires every button. The
 * four pick buttons open ChoiceImageActivity with request codes 1–4, and onActivityResult fills
 * the matching panel with an image and a caption box. renderComicImage and renderShareImage draw
 * the four frame layouts onto one bitmap. The upload branch picks PhotoUploadUtils or
 * PhotoPublisUtils by the "from" extra, and both report back through the shared handler, which
 * deletes the temp file and finishes.
 */
package com.obmevia.photo.manhua4panel;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.SerializableMap;
import com.obmevia.photo.util.FileUtils;
import com.obmevia.photo.util.PhotoPublisUtils;
import com.obmevia.photo.util.PhotoUploadUtils;
import com.obmevia.photo.util.SYSFiled;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.DialogUtils;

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

// 4コマ漫画クラス
public class FourKomaActivity extends Activity {

    /**
     * Asset paths of the selectable emoji, read from emoji.properties under keys "1", "2", … in
     * key order and passed whole to the chooser.
     */
    private List<String> emojiList = new ArrayList<String>();
    /**
     * Last "selection" value returned by the chooser; it is sent back on the next pick so the
     * chooser can start from that entry.
     */
    private int index;
    /**
     * Task id from the intent, defaulting to 0; it goes into the upload task, the publish URL and
     * the share deep link.
     */
    private int taskid; // task ID;
    private PhotoApplication app;
    /**
     * Endpoint passed to PhotoUploadUtils.execute; only the "willhelp" upload path reads it.
     */
    private String url = ""; // url for photo uploading
    /**
     * Selects the upload path in the upload click handler and whether the handler shows the
     * server's message; null or empty falls to the publish path.
     */
    private String from = ""; // "willhelp" or "comment"
    /**
     * One dialog slot shared by the upload, save and handler code; each new dialog replaces the
     * reference, and the handler dismisses whatever is held there.
     */
    private AlertDialog progressDialog;

    /**
     * Form fields for the "willhelp" upload; the click handler adds a "file" entry holding the
     * rendered image path before posting.
     */
    private SerializableMap extraMap;

    // for image meta-data
    private String photoDateTime;
    /**
     * Filled by readExifRotation, which must run before the publish URL is built because all three
     * values are URL-encoded into it.
     */
    private String deviceModel;
    /**
     * Becomes "screen" when the rendered file path contains "creenshot_" after its first
     * character; any other path gives "none".
     */
    private String imageSource; // none or screen.

    /**
     * Panel order used by both renderers: index 0 is drawn top-left, 1 top-right, 2 bottom-left, 3
     * bottom-right.
     */
    private int[] frameLayoutIds = { R.id.frameLayout1, R.id.frameLayout2, R.id.frameLayout3, R.id.frameLayout4 };

    /**
     * Set on any OK result from the chooser; the upload button refuses to render until it is true.
     */
    private boolean hasImageSelected = false;
    /**
     * Per-panel flags; while rendering, the ImageView of a panel whose flag is false is hidden so
     * only its background is drawn.
     */
    private boolean koma1Selected = false;
    private boolean koma2Selected = false;
    private boolean koma3Selected = false;
    private boolean koma4Selected = false;

    // For PreviewActivity temp file cleanup
    private File pendingFile;
    /**
     * Set by shareImage and openPreview; only the return of request code 300 clears it and deletes
     * pendingFile and the pendingUri media entry.
     */
    private boolean hasPendingFile;
    private android.net.Uri pendingUri;

    /**
     * Layout and listeners are set up once here; the panel sizes they depend on are read later,
     * when buttons are pressed after layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mh4_main_right);

        LinearLayout linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
        LinearLayout linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
        LinearLayout linearLayout3 = (LinearLayout) findViewById(R.id.linearLayout3);
        LinearLayout linearLayout4 = (LinearLayout) findViewById(R.id.linearLayout4);
        linearLayout1.setBackgroundColor(Color.BLACK);
        linearLayout2.setBackgroundColor(Color.BLACK);
        linearLayout3.setBackgroundColor(Color.BLACK);
        linearLayout4.setBackgroundColor(Color.BLACK);

        app = (PhotoApplication) getApplication();
        // Missing extras give taskid 0 and null for from and url; the code below treats a null
        // from like an empty one.
        taskid = getIntent().getIntExtra("taskid", 0);
        from = getIntent().getStringExtra("from");
        url = getIntent().getStringExtra("url");
        extraMap = (SerializableMap) getIntent().getExtras().get("map");

        // read imgPath list from the assets/emoji.properties
        try {
            Properties properties = new Properties();
            properties.load(getAssets().open("emoji.properties"));
            // Keys must be consecutive numbers from 1 to the number of entries; a missing number
            // adds null to the list at that position.
            for(int i = 1; i <= properties.size(); i++)
            {
                String name;
                if(i < 10) {
                    name = properties.getProperty("" + i);
                }
                else name = properties.getProperty("" + i);
                emojiList.add(name);
            }
        }
        catch(IOException exception) {
            // If the asset cannot be read, the list keeps whatever was added so far, possibly
            // nothing, and the chooser receives it as is.
            exception.printStackTrace();
        }

        //return button
        ImageButton return_btn = (ImageButton) findViewById(R.id.return_btn);
        // Closes without a result; the overridden finish adds the exit animation.
        return_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //upload button
        LinearLayout uploadBtn = (LinearLayout) findViewById(R.id.uploadButton);
        uploadBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Without a chosen emoji nothing is rendered; the dialog's callbacks do nothing,
                // so the user simply stays on the screen.
                if(!hasImageSelected) {
                    DialogUtils.showFinishDialog(FourKomaActivity.this, "您还未添加任何茄子表情！", new DialogUtils.DialogActions() {
                        @Override
                        public void finish() {

                        }
                        @Override
                        public void share() {

                        }
                    });

                }
                else {
                    // generate image, store it in temp file
                    File tempFile = renderComicImage();

                    // The panels are drawn into a new file first; readExifRotation is called on
                    // that file only to fill the three metadata fields used below.
                    String imagePath = tempFile.getPath();
                    readExifRotation(imagePath);

                    /// 「一起帮助」からくる場合
                    if (!StringUtils.isEmpty(from) && from.equals("willhelp")) {
                        // The rendered path travels as the "file" form field; the upload task
                        // posts the whole map to url and reports to the handler.
                        extraMap.getMap().put("file", imagePath);
                        PhotoUploadUtils uploadUtils = new PhotoUploadUtils(FourKomaActivity.this,
                                handler, taskid, "POST", extraMap.getMap());
                        uploadUtils.execute(url);
                    }
                    ////「コメントする」からくる場合
                    else {
                        // Only the TASK_ID placeholder is replaced here, with the numeric task id;
                        // the device model, date and source are appended as the pinm, pind and
                        // pins query parameters.
                        String preparePublishUrl = "https://www.app.example/qz/comictap.php?u=USER_ID&t=TASK_ID&tt=PHOTO_TITLE&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
                        preparePublishUrl = preparePublishUrl.replaceAll("TASK_ID", taskid + "");
                        preparePublishUrl = preparePublishUrl + "&pinm=" + URLEncoder.encode(deviceModel)
                                + "&pind=" + URLEncoder.encode(photoDateTime)
                                + "&pins=" + URLEncoder.encode(imageSource);

                        PhotoPublisUtils publishUtils = new PhotoPublisUtils(FourKomaActivity.this, imagePath, handler, taskid);
                        publishUtils.execute(new String[] { preparePublishUrl });
                    }

                    // Shown after the task starts; the handler dismisses it when the task reports
                    // back.
                    progressDialog = DialogUtils.showUploadDialog(FourKomaActivity.this, "");
                }
            }
        });

        //share button
        LinearLayout shareBtn = (LinearLayout) findViewById(R.id.shareButton);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                shareImage();
            }
        });

        //save button
        LinearLayout saveBtn = (LinearLayout) findViewById(R.id.saveButton);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rendering runs on the UI thread between showing and dismissing this dialog, so
                // the dialog is up only while the bitmap is drawn and written.
                progressDialog = DialogUtils.showUploadDialog(FourKomaActivity.this, "");
                final File savedFile = renderShareImage();
                progressDialog.dismiss();

                // Existence of the returned file decides between the two dialogs; on success,
                // closing the dialog passes the saved path to SYSFiled.scanFileAsync.
                if(savedFile.exists()) {
                    progressDialog = DialogUtils.showFinishDialog(FourKomaActivity.this, "", new DialogUtils.DialogActions() {
                        @Override
                        public void finish() {
                            progressDialog.dismiss();
                            SYSFiled.scanFileAsync(FourKomaActivity.this, savedFile.getPath());
                        }
                        @Override
                        public void share() {

                        }
                    });

                }
                else {
                    progressDialog = DialogUtils.showFinishDialog(FourKomaActivity.this, "", new DialogUtils.DialogActions() {
                        @Override
                        public void finish() {
                            progressDialog.dismiss();
                        }

                        @Override
                        public void share() {

                        }
                    });
                }

            }
        });

        //view button
        LinearLayout viewBtn = (LinearLayout) findViewById(R.id.viewButton);
        viewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPreview();
            }
        });

        // 入力テキストボタン
        final TextView outputText1 = (TextView) findViewById(R.id.output_autofit1);
        // Each caption button looks up its own panel's TextView at click time and opens the same
        // edit dialog for it.
        ImageButton inputText1Btn = (ImageButton) findViewById(R.id.inputKoma1Text);
        inputText1Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView outputText1 = (TextView) findViewById(R.id.output_autofit1);
                showTextEditDialog(outputText1);
            }
        });
        ImageButton inputText2Btn = (ImageButton) findViewById(R.id.inputKoma2Text);
        inputText2Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView outputText2 = (TextView) findViewById(R.id.output_autofit2);
                showTextEditDialog(outputText2);
            }
        });
        ImageButton inputText3Btn = (ImageButton) findViewById(R.id.inputKoma3Text);
        inputText3Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView outputText3 = (TextView) findViewById(R.id.output_autofit3);
                showTextEditDialog(outputText3);
            }
        });
        ImageButton inputText4Btn = (ImageButton) findViewById(R.id.inputKoma4Text);
        inputText4Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView outputText4 = (TextView) findViewById(R.id.output_autofit4);
                showTextEditDialog(outputText4);
            }
        });

        // 入力イメージボタン
        ImageButton inputImage1Btn = (ImageButton) findViewById(R.id.selectKoma1Image);

        // call ChoiceImageActivity to select image
        inputImage1Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 ties the result to panel 1; panels 2–4 use codes 2–4, and
                // onActivityResult maps each code back to its ImageView and caption.
                Intent intent = new Intent(FourKomaActivity.this, ChoiceImageActivity.class);
                intent.putStringArrayListExtra("emojiList", (ArrayList<String>) emojiList);

                intent.putExtra("selection", index);
                startActivityForResult(intent, 1);
            }
        });

        ImageButton selectKoma2Image = (ImageButton) findViewById(R.id.selectKoma2Image);
        selectKoma2Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FourKomaActivity.this, ChoiceImageActivity.class);
                intent.putStringArrayListExtra("emojiList", (ArrayList<String>) emojiList);

                intent.putExtra("selection", index);
                startActivityForResult(intent, 2);
            }
        });

        ImageButton selectKoma3Image = (ImageButton) findViewById(R.id.selectKoma3Image);
        selectKoma3Image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FourKomaActivity.this, ChoiceImageActivity.class);
                intent.putStringArrayListExtra("emojiList", (ArrayList<String>) emojiList);

                intent.putExtra("selection", index);
                startActivityForResult(intent, 3);
            }
        });

        ImageButton selectKoma4Image = (ImageButton) findViewById(R.id.selectKoma4Image);
        selectKoma4Image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(FourKomaActivity.this, ChoiceImageActivity.class);
                intent.putStringArrayListExtra("emojiList", (ArrayList<String>) emojiList);

                intent.putExtra("selection", index);
                startActivityForResult(intent, 4);
            }
        });
    }

    /**
     * Thin wrapper that the handler calls to remove the temp image after each upload result.
     */
    private void deleteImageFile(String delPath) {
        FileUtils.deleteFile(delPath);
    }

    /**
     * Handles two kinds of return, preview cleanup for request 300 and emoji picks for codes 1–4;
     * both checks run on every call.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // PreviewActivity released — clean up temp files
        if (requestCode == 300 && hasPendingFile) {
            // Cleanup runs whatever result code the preview returns, since the rendered file and
            // its media entry exist only for the preview or share.
            pendingFile.delete();
            pendingFile = null;
            BitmapExporter.deleteImageFromMediaStore(getContentResolver(), pendingUri);
            hasPendingFile = false;
        }

        // Case -1 equals RESULT_OK; any request returning OK marks an image as selected and reads
        // "selection", but only codes 1–4 change a panel.
        switch (resultCode) {
            case -1:
                hasImageSelected = true;
                index = data.getIntExtra("selection", 0);
                if (requestCode == 1) { // selected from ChoiceImageActivity
                    koma1Selected = true;
                    setKomaImage(R.id.koma1, data);
                    placeOutputText(R.id.output_autofit1, data);
                }
                else if (requestCode == 2) { // selected from ChoiceImageActivity
                    koma2Selected = true;
                    setKomaImage(R.id.koma2, data);
                    placeOutputText(R.id.output_autofit2, data);
                }
                else if (requestCode == 3) { // selected from ChoiceImageActivity
                    koma3Selected = true;
                    setKomaImage(R.id.koma3, data);
                    placeOutputText(R.id.output_autofit3, data);
                }
                else if (requestCode == 4) { // selected from ChoiceImageActivity
                    koma4Selected = true;
                    setKomaImage(R.id.koma4, data);
                    placeOutputText(R.id.output_autofit4, data);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 自定义漫画图片
     */
    private Bitmap loadAssetBitmap(String path) {
        // Returns null when the asset cannot be opened or the stream cannot be decoded, and the
        // caller then sets a null bitmap on the panel.
        Bitmap image = null;
        AssetManager am = getResources().getAssets();
        try {
            InputStream is = am.open(path);
            image = BitmapFactory.decodeStream(is);
            is.close();
        }
        catch (IOException exception) {
            exception.printStackTrace();
        }
        return image;
    }

    private void setKomaImage(int komaId, Intent data) {
        // Sizes the panel's ImageView to the frame and loads the chosen asset into it; a missing
        // "imgPath" extra becomes the string "null", so the asset load fails and the panel gets no
        // bitmap.
        ImageView stampIvResult = (ImageView) findViewById(komaId);

        // retrieve imgPath setup in ChoiceImgActivity. data is the return of Activity.
        String imgPath = "" + data.getExtras().getString("imgPath");

        // 4コマのフレームレイアウトのサイズ
        int frameWidth = findViewById(R.id.frameLayout1).getWidth();
        // Keeps the 300 by 198 proportion of the chooser's reference panel; a frame 450 px wide
        // gives 198 * 450 / 300 = 297 px. Before layout the width reads 0, giving a 0 by 0 image.
        int frameHeight = 198 * frameWidth / 300;

        // 画像のサイズをフレームに合わせる
        RelativeLayout.LayoutParams imageParam = (RelativeLayout.LayoutParams) stampIvResult.getLayoutParams();
        imageParam.width = frameWidth;
        imageParam.height = frameHeight;

        stampIvResult.setLayoutParams(imageParam);

        Bitmap image = loadAssetBitmap(imgPath);
        stampIvResult.setImageBitmap(image);
    }

    /**
     * Positions and sizes the caption box from coordinates the chooser gives on a 300 by 198
     * reference panel, then makes it tappable for editing.
     */
    private void placeOutputText(int outputId, Intent data) {
        int frameWidth = findViewById(R.id.frameLayout1).getWidth();
        int frameHeight = findViewById(R.id.frameLayout1).getHeight();

        final TextView outputText = (TextView) findViewById(outputId);

        outputText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTextEditDialog(outputText);
            }
        });

        // 4 panels have the same size, using the same xy scale factor
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) outputText.getLayoutParams();
        // Multiplication happens before integer division, so little precision is lost; on a 450 by
        // 297 frame, tvMarginLeft 30 becomes 45 and tvMarginTop 20 becomes 30.
        int marginLeft = data.getExtras().getInt("tvMarginLeft") * frameWidth / 300;
        int marginTop = data.getExtras().getInt("tvMarginTop") * frameHeight / 198;
        int width = data.getExtras().getInt("tvWidth") * frameWidth / 300;
        int height = data.getExtras().getInt("tvHeight") * frameHeight / 198;

        param.leftMargin = marginLeft;
        param.topMargin = marginTop;
        param.width = width;
        param.height = height;

        outputText.setLayoutParams(param);

        // 文字の色
        int textColor = data.getExtras().getInt("textColor");
        // Only two colours exist: textColor 0 gives black text, and any other value gives white.
        if (textColor == 0)
            outputText.setTextColor(Color.BLACK);
        else
            outputText.setTextColor(Color.WHITE);

        outputText.setVisibility(View.VISIBLE);
    }

    /**
     * 4コマを描画して画像ファイルに保存する
     */
    private File renderComicImage() {

        // Halves the scale so each panel fills one quarter of the output: half its width and half
        // its height.
        int level = 2; // 縮小画像サイズ

        // Frame size plus the 4 px gap maps onto 600 by 400; for a 450 px frame wScale = 600 / 454
        // ≈ 1.32, and after halving the second column starts at 454 * 0.66 ≈ 300 px.
        float wScale = 600f / (findViewById(R.id.frameLayout1).getWidth() + 4);
        float hScale = 400f / (findViewById(R.id.frameLayout1).getHeight() + 4);

        // Fixed 600 by 400 output whatever the screen size; the white fill shows through wherever
        // a panel draws nothing.
        Bitmap bmImage = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);

        bmImage.eraseColor(Color.WHITE); // 白で埋める
        Canvas canvas = new Canvas(bmImage);
        ImageView koma1View = (ImageView) findViewById(R.id.koma1);
        ImageView koma2View = (ImageView) findViewById(R.id.koma2);
        ImageView koma3View = (ImageView) findViewById(R.id.koma3);
        ImageView koma4View = (ImageView) findViewById(R.id.koma4);
        for (int koma_no = 0; koma_no < 4; koma_no++) {
            RelativeLayout layout = (RelativeLayout) findViewById(frameLayoutIds[koma_no]);
            Matrix matrix = new Matrix();
            if (koma_no == 0) {
                if (!koma1Selected) {
                    // Hiding the ImageView of an unpicked panel leaves only its background in the
                    // output; all four are made visible again after the loop.
                    koma1View.setVisibility(View.GONE);
                }
                matrix.reset();
                matrix.postTranslate(0,0);
            }
            if (koma_no == 1) {
                if (!koma2Selected) {
                    koma2View.setVisibility(View.GONE);
                }
                matrix.reset();
                // Translation is applied before postScale, so the offset of frame width plus 4 is
                // scaled too and lands at the midpoint of the output.
                matrix.postTranslate(layout.getWidth() + 4,0);
            }
            if (koma_no == 2) {
                if (!koma3Selected) {
                    koma3View.setVisibility(View.GONE);
                }
                matrix.reset();
                matrix.postTranslate(0,layout.getHeight() + 4);
            }
            if (koma_no == 3) {
                if (!koma4Selected) {
                    koma4View.setVisibility(View.GONE);
                }
                matrix.reset();
                matrix.postTranslate(layout.getWidth() + 4,layout.getHeight() + 4);
            }
            // The same halved scale applies to every panel because all four frames share the first
            // frame's size.
            matrix.postScale(wScale / level, hScale / level);

            canvas.setMatrix(matrix);
            layout.draw(canvas);
        }

        koma1View.setVisibility(View.VISIBLE);
        koma2View.setVisibility(View.VISIBLE);
        koma3View.setVisibility(View.VISIBLE);
        koma4View.setVisibility(View.VISIBLE);

        // Resetting the matrix lets the divider and border lines below use raw bitmap pixels
        // instead of the scaled panel coordinates.
        canvas.setMatrix(new Matrix());
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(2);

        // One horizontal and one vertical divider split the image into the four cells, with fixed
        // positions near the middle.
        canvas.drawLine(0, 198, 600, 198, paint);
        canvas.drawLine(298, 0, 298, 400, paint);

        //\u754c\u9650
        canvas.drawLine(0, 0, 600, 0, paint);
        // Border lines drawn on all four edges; with a stroke of 2, half of each edge line falls
        // outside the bitmap.
        canvas.drawLine(0, 0, 0, 400, paint);
        canvas.drawLine(600, 0, 600, 400, paint);
        canvas.drawLine(0, 400, 600, 400, paint);

        // The finished bitmap goes to BitmapExporter.saveJpegUnique, and the File it returns is
        // what the upload path reads.
        return BitmapExporter.saveJpegUnique(bmImage, "");
    }

    /**
     * 4コマと出典表示を描画して画像ファイルに保存する
     */
    private File renderShareImage() {

        // Same panel drawing as renderComicImage, but the bitmap is 40 px taller for a caption
        // strip, on a black background instead of white.
        int level = 2; // 縮小画像サイズ

        float wScale = 600f / (findViewById(R.id.frameLayout1).getWidth() + 4);
        float hScale = 400f / (findViewById(R.id.frameLayout1).getHeight() + 4);

        // Height 440 leaves rows 400 to 440 below the comic free for the attribution text.
        Bitmap bmImage = Bitmap.createBitmap(600, 440, Bitmap.Config.ARGB_8888);

        bmImage.eraseColor(Color.BLACK); // 黒で埋める
        Canvas canvas = new Canvas(bmImage);
        ImageView koma1View = (ImageView) findViewById(R.id.koma1);
        ImageView koma2View = (ImageView) findViewById(R.id.koma2);
        ImageView koma3View = (ImageView) findViewById(R.id.koma3);
        ImageView koma4View = (ImageView) findViewById(R.id.koma4);
        for (int koma_no = 0; koma_no < 4; koma_no++) {
            RelativeLayout layout = (RelativeLayout) findViewById(frameLayoutIds[koma_no]);
            Matrix matrix = new Matrix();
            if (koma_no == 0) {
                if (!koma1Selected) {
                    koma1View.setVisibility(View.GONE);
                }
                matrix.reset();
                matrix.postTranslate(0,0);
            }
            if (koma_no == 1) {
                if (!koma2Selected) {
                    koma2View.setVisibility(View.GONE);
                }
                matrix.reset();
                matrix.postTranslate(layout.getWidth() + 4,0);
            }
            if (koma_no == 2) {
                if (!koma3Selected) {
                    koma3View.setVisibility(View.GONE);
                }
                matrix.reset();
                matrix.postTranslate(0,layout.getHeight() + 4);
            }
            if (koma_no == 3) {
                if (!koma4Selected) {
                    koma4View.setVisibility(View.GONE);
                }
                matrix.reset();
                matrix.postTranslate(layout.getWidth() + 4,layout.getHeight() + 4);
            }
            matrix.postScale(wScale / level, hScale / level);

            canvas.setMatrix(matrix);
            layout.draw(canvas);
        }

        koma1View.setVisibility(View.VISIBLE);
        koma2View.setVisibility(View.VISIBLE);
        koma3View.setVisibility(View.VISIBLE);
        koma4View.setVisibility(View.VISIBLE);

        canvas.setMatrix(new Matrix());
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(2);

        canvas.drawLine(0, 198, 600, 198, paint);
        canvas.drawLine(298, 0, 298, 400, paint);

        //\u754c\u9650
        canvas.drawLine(0, 0, 600, 0, paint);
        canvas.drawLine(0, 0, 0, 400, paint);
        canvas.drawLine(600, 0, 600, 400, paint);
        canvas.drawLine(0, 400, 600, 400, paint);

        paint.setTextSize(34);
        paint.setColor(Color.WHITE);

        // Text starts at x = 300 because the Paint keeps its default left alignment, with its
        // baseline at y = 432 inside the bottom strip.
        canvas.drawText("来自APP “茄子悬赏”", 300, 432, paint);

        return BitmapExporter.saveJpegUnique(bmImage, "");
    }

    /**
     * Renders the share image, adds it to the media store and records both as pending, then starts
     * the deep link carrying the task id and file path joined by "&/&".
     */
    private void shareImage() {
        File tempFile = renderShareImage();
        android.net.Uri uri = BitmapExporter.insertImageToMediaStore(getContentResolver(), tempFile);
        hasPendingFile = true;
        pendingFile = tempFile;
        pendingUri = uri;
        new DeepLinkIntent(FourKomaActivity.this, "shareImage://" + taskid + "&/&" + tempFile.getPath());
    }

    /**
     * Renders the share image, registers it in the media store and opens PreviewActivity with
     * request 300, whose return triggers the temp-file cleanup.
     */
    private void openPreview() {
        File tempFile = renderShareImage();
        android.net.Uri uri = BitmapExporter.insertImageToMediaStore(getContentResolver(), tempFile);
        hasPendingFile = true;
        pendingFile = tempFile;
        pendingUri = uri;
        Intent intent = new Intent();
        intent.putExtra("imgPath", tempFile.getPath());
        intent.setClass(this, PreviewActivity.class);
        startActivityForResult(intent, 300);
    }

    /**
     * Edits one panel's caption in a dialog pre-filled with its current text; OK writes the text
     * back with a font size chosen by its length, and Cancel leaves the caption unchanged.
     */
    private void showTextEditDialog(final TextView outputText) {
        final View view = LayoutInflater.from(FourKomaActivity.this).inflate(R.layout.mh4_input_text_dialog, null);

        String inputText = outputText.getText().toString();
        if (inputText != null && !inputText.equals("")) {
            EditText text = (EditText) view.findViewById(R.id.text);
            text.setText(inputText);
        }
        final AlertDialog alertDialog = new AlertDialog.Builder(FourKomaActivity.this).setView(view).setInverseBackgroundForced(true).create();

        ImageView dialogOKBtn = (ImageView) view.findViewById(R.id.mh_dialog_ok);
        dialogOKBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText text = (EditText) view.findViewById(R.id.text);
                int length = text.getText().toString().length();
                // Longer captions get smaller text: up to 7 characters use 22, 8 to 14 use 19, 15
                // to 20 use 17, and more than 20 use 15; a 10-character caption gets 19.
                if (length <= 7) {
                    outputText.setTextSize(22);
                } else if ((7 < length) && (length <= 14)) {
                    outputText.setTextSize(19);
                } else if ((14 < length) && (length <= 20)) {
                    outputText.setTextSize(17);
                } else if (20 < length) {
                    outputText.setTextSize(15);
                }
                outputText.setText(((EditText) view.findViewById(R.id.text)).getText().toString());

                alertDialog.dismiss();
            }
        });

        ImageView dialogCancelBtn = (ImageView) view.findViewById(R.id.mh_dialog_cancel);
        dialogCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Receives the results of the upload and publish tasks; on every message it closes the
     * progress dialog and deletes the temp image named by "delImgPath" before acting on msg.what.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if(null != progressDialog) { // close the progress-bar
                progressDialog.dismiss();
            }

            Bundle bundle = null;
            String responseStr = "";
            // The raw server response text; it is parsed only for the comment flow.
            responseStr = (String) msg.obj; // review the response information
            bundle = msg.getData();
            String delImgPath = bundle.getString("delImgPath");

            deleteImageFile(delImgPath);

            switch (msg.what) {
                // Case 1 falls through to case 2, so both codes are handled as a finished upload.
                case 1:

                case 2:
                    // Only comment uploads whose reply is not purely numeric are parsed as JSON,
                    // and the "msg" field, or an empty string, is shown as a toast.
                    if(!StringUtils.isEmpty(from) && from.equals("comment") && !StringUtils.isNumeric(responseStr)) {
                        try {
                            JSONTokener jsonTokener = new JSONTokener(responseStr);
                            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                            String stat = jsonObject.has("stat") ? jsonObject.getString("stat") : "";
                            String msgString = jsonObject.has("msg") ? jsonObject.getString("msg") : "";
                            Toast.makeText(FourKomaActivity.this, msgString, Toast.LENGTH_SHORT).show();
                        }
                        catch (JSONException e) {
                        }
                        catch (ClassCastException e) {
                        }
                    }

                    // Both success codes close the screen with RESULT_OK, even when the JSON parse
                    // failed.
                    finishWithResult();

                    break;
                // Code 11 only closes the progress dialog and keeps the activity open.
                case 11:
                    if(progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }

        }
    };

    // Read exif information
    public float readExifRotation(String fileName){
        // Maps the EXIF orientation to 90, 180 or 270 degrees, with 0 for normal, absent or other
        // values. It also sets the three metadata fields, using "none" where a tag is missing; if
        // the file cannot be read, all three become "none" and 0 is returned.
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(fileName);
        } catch (IOException e) {
            deviceModel = photoDateTime = imageSource = "none";
        }
        float rotation=0;
        if(exif!=null) {
            int exifValue= exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (exifValue != -1) {
                switch (exifValue) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation=90f;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation=180f;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation=270f;
                        break;
                    case ExifInterface.ORIENTATION_NORMAL:
                    default:break;
                }
            }

            deviceModel = exif.getAttribute(ExifInterface.TAG_MODEL);
            if(deviceModel == null) {
                deviceModel = "none";
            }

            photoDateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
            if(photoDateTime == null) {
                photoDateTime = "none";
            }

            imageSource = "none";

            // A match at index 0 is not counted, so "/pics/Screenshot_1.jpg" gives "screen" but a
            // bare "creenshot_a.jpg" gives "none".
            int pos = fileName.indexOf("creenshot_");

            if(pos > 0) {
                imageSource = "screen";
            }
        }
        return rotation;
    }

    /**
     * Reports success to the caller before closing, so the caller can tell a completed upload from
     * a back press.
     */
    private void finishWithResult()
    {
        FourKomaActivity.this.setResult(RESULT_OK);
        finish();

    }

    /**
     * Each close goes through this override, so every exit, including the return button, plays the
     * same transition.
     */
    @Override
    public void finish() {

        // overridePendingTransition must follow super.finish to replace the default exit
        // animation.
        super.finish();

        // to animate the activity transfer
        overridePendingTransition(R.anim.out_to_left, R.anim.out_to_right);
    }
}
