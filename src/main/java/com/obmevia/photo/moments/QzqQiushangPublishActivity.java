/*
 * Collects a category, a text description and one picture, then publishes them as a reward request
 * through a multipart upload. The incoming "type" extra decides the flow: 0 lets the user choose a
 * category through QzqQiushangTypeSelectAvtivity, while any other value fixes the category and
 * getData only fetches the category list to show its title. Tapping the picture opens a popup
 * whose handler messages start SelectPhotoActivity, and onActivityResult stores the returned Uri
 * or upload path. publishTask validates, builds the request URL and hands it to PubTask, which
 * calls post off the main thread and reports the server's stat and msg.
 */
package com.obmevia.photo.moments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.SelectPhotoActivity;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.HttpUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.PopWindow;
import com.obmevia.photo.widget.tipsdialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 发布圈子求赏
 *
 */
public class QzqQiushangPublishActivity extends BaseActivity {
    /**
     * 去选择求赏类型
     */
    public static final int GOTO_QIUSHANG_TYPE_PAGE = 0;

    /**
     * Request code for SelectPhotoActivity, told apart from GOTO_QIUSHANG_TYPE_PAGE in
     * onActivityResult, so the two values must stay distinct.
     */
    private static final int GOTO_SELECT_PICTURE = 1;

    private RelativeLayout typeLayout;
    private TextView typeText;

    private PhotoApplication app;
    private EditText content;
    private ImageView picture;
    private ImageView picDel;

    private PopWindow pWndUtil;

    private Uri imageUri;

    private Context mContext;

    /**
     * Category id, where 0 means none chosen yet and blocks publishing. Read from the intent, then
     * possibly replaced by the category picker's result.
     */
    private int type;

    private QiushangTypeManager mQiushangTypeManager;

    private PopupWindow captureWindow;

    /**
     * True only when the screen opened with type 0; otherwise taps on typeLayout do nothing.
     */
    private boolean canSelectPicType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qzq_qiushang_publish);

        app = PhotoApplication.getInstance();
        mContext = this;

        // The popup helper posts its button choices to captureHandler, which is already set here
        // because field initialisers run before onCreate.
        pWndUtil = new PopWindow(mContext, app, captureHandler);

        mQiushangTypeManager = new QiushangTypeManager();

        type = getIntent().getIntExtra("type",0);

        initViews();

        if(type == 0) {
            canSelectPicType = true;
        }else{
            canSelectPicType = false;
        }

        // With a fixed category no picker result supplies its title, so the title is looked up
        // from the server's list; getData runs after initViews, so typeText is bound when the
        // callback fires.
        if(!canSelectPicType)
            getData();
    }

    private void getData() {
        String getQieziMomentsContentListUrl = "https://www.app-server.example/qz60/sclass.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

        getQieziMomentsContentListUrl = app.changeurl(getQieziMomentsContentListUrl);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(mContext);
        fh.addHeader("Cookie", app.getCookiestr());

        fh.get(getQieziMomentsContentListUrl, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                // Cleared first so a repeated fetch does not add to the previous list. Each type
                // whose id equals the current type sets the text, so with duplicate ids the last
                // one wins; with no match the text stays as it was.
                mQiushangTypeManager.clear();
                mQiushangTypeManager.readData((String) t);

                for(QiushangType qstype : mQiushangTypeManager.getTaskTypeList()){
                    if (qstype.getId() == type){
                        typeText.setText(qstype.getTitle());
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Toast.makeText(mContext, "网络不给力！",
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    private void initViews(){
        LinearLayout returnBtn = (LinearLayout)findViewById(R.id.qiushang_publish_task_return_btn);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView publishBtn = (TextView)findViewById(R.id.qiushang_publish_task_publish);
        publishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isPublishing ignores further taps while a PubTask is running; onPostExecute
                // clears it again.
                if(!isPublishing)
                    publishTask();
            }
        });

        content = (EditText) findViewById(R.id.qiushang_publish_task_content);

        picture = (ImageView)findViewById(R.id.qiushang_publish_task_pic);
        picture.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Only the "100" popup variant is requested from this screen.
                showCaptureWindow("100");
            }

        });

        picDel = (ImageView)findViewById(R.id.qiushang_publish_task_pic_del);
        picDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePicture();
            }
        });

        typeLayout = (RelativeLayout)findViewById(R.id.qiushang_publish_task_type_layout);
        typeText = (TextView)findViewById(R.id.qiushang_publish_task_type);

        typeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPublishType();
            }
        });
    }

    /**
     * Upload path returned by SelectPhotoActivity in the "uPath" extra; when it is not empty,
     * PubTask sends it instead of imageUri.
     */
    private String upLoadImage;
    private String taskContent;
    private boolean isPublishing = false;
    /**
     * Substituted for PIC_TYPE; this class only ever assigns it 0.
     */
    private int pictype;
    private void publishTask(){
        if(type == 0) {
            tipsdialog.showmessage(mContext, "请选择分类");
            return;
        }

        // A picture is required from either source; deletePicture clears both together.
        if(imageUri== null&&StringUtils.isEmpty(upLoadImage)) {
            tipsdialog.showmessage(mContext, "请上传图片");
            return;
        }

        isPublishing = true;

        // The placeholders are replaced by plain string substitution, and the remaining upper-case
        // tokens are passed to app.changeurl unchanged. For example pictype 0, type 3 and the
        // description "a b" give type=0, class=3 and des=a+b.
        String url = "https://www.app-server.example/qz60/stap.php?type=PIC_TYPE&des=PIC_DESC&class=PIC_CLASS&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        url = url.replace("PIC_TYPE", pictype+"");
        url = url.replace("PIC_CLASS", type+"");
        taskContent = content.getText().toString();
        String qiushangContent = taskContent;
        try {
            // UTF-8 is supported on every Java platform, so the fallback to the unencoded text is
            // not reached in practice.
            qiushangContent = URLEncoder.encode(qiushangContent, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        url = url.replace("PIC_DESC", qiushangContent);
        url = app.changeurl(url);

        PubTask task = new PubTask();
        task.execute(url);

        // Kept in a field so that onPostExecute can dismiss it.
        dialog = tipsdialog.upDialog(mContext, "正在发布求赏...");
    }

    private AlertDialog dialog;

    /**
     * 发布任务到服务器
     */
    private class PubTask extends AsyncTask<String, Void, String> {
        public PubTask(){

        }
        @Override
        protected String doInBackground(String... params) {
            String res = "";
            String newurl = params[0];
            try {
                // An empty upload path means the picture arrived only as a Uri, whose path is then
                // used as a file path; otherwise the uPath value is sent.
                if(StringUtils.isEmpty(upLoadImage)) {
                    res = post(imageUri.getPath(), app.changeurl(newurl));
                }else{
                    res = post(upLoadImage, app.changeurl(newurl));
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            isPublishing = false;

            String stat = "";
            String msg = "";

            // An empty result, for example after an exception in doInBackground, shows a network
            // message. A numeric result skips parsing and shows nothing, for example "20" from post
            // when the file is absent. Results that are not JSON objects end in the silent
            // catches below.
            if (StringUtils.isEmpty(result)) {
                Toast.makeText(mContext, "网络不给力！",
                        Toast.LENGTH_LONG).show();
                return;
            }
            boolean numeric = StringUtils.isNumeric(result);
            try {
                if (!numeric) {
                    JSONTokener jsonParser = new JSONTokener(
                            result);
                    JSONObject infor = (JSONObject) jsonParser
                            .nextValue();

                    if (infor.has("stat"))
                        stat = infor.getString("stat");
                    if (infor.has("msg"))
                        msg = infor.getString("msg");
                    if (infor.has("tid"))
                        infor.getString("tid");

                    // "error" shows the server's msg; "ok" shows msg in a dialog whose finish
                    // callback closes this screen with RESULT_OK; any other stat shows nothing.
                    if (stat.equals("error")) {
                        tipsdialog.showmessage(mContext, msg);
                    } else if (stat.equals("ok")) {
                        /**
                         * 对话框
                         */
                        tipsdialog.getDialog(mContext, msg, new tipsdialog.AlertListener() {
                            @Override
                            public void finish() {
                                finishForResult();
                            }

                            @Override
                            public void share() {

                            }
                        });
                    }
                }
            } catch (JSONException e) {

            } catch (ClassCastException e) {
            }
        }
    }

    /**
     * Uploads one file as the multipart part named "file" to urlServer with the session cookie.
     * Returns the response body decoded as UTF-8, or an empty string when the response has no
     * entity; exceptions reach PubTask's catches.
     */
    public String post(String pathToOurFile, String urlServer)
            throws ClientProtocolException, IOException {
        HttpClient httpclient = HttpUtils.getCustomClient(this);
        httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
                HttpVersion.HTTP_1_1);
        HttpPost httppost = new HttpPost(urlServer);
        httppost.addHeader("Cookie", app.getCookiestr());

        File file = new File(pathToOurFile);
        // Checked before the body is built, so no request is sent for a missing file.
        if (!file.exists()) {
            return "20"; // 文件不存在
        }

        ContentBody cbFile = new FileBody(file);
        MultipartEntity mpEntity = new MultipartEntity();
        mpEntity.addPart("file", cbFile);
        httppost.setEntity(mpEntity);
        System.out.println("executing request " + httppost.getRequestLine());
        HttpResponse response = httpclient.execute(httppost);
        HttpEntity resEntity = response.getEntity();

        System.out.println(response.getStatusLine());
        String res = "";
        if (resEntity != null) {
            res = EntityUtils.toString(resEntity, "utf-8");
        }
        if (resEntity != null) {
            // The body has already been read into res, so releasing the entity and shutting down
            // the connection manager loses nothing; a new client is obtained on every call.
            resEntity.consumeContent();
        }

        httpclient.getConnectionManager().shutdown();

        return res;
    }

    private void selectPublishType(){
        if(canSelectPicType){
            Intent i = new Intent(this,QzqQiushangTypeSelectAvtivity.class);
            i.putExtra("type", type);
            startActivityForResult(i, GOTO_QIUSHANG_TYPE_PAGE);
        }
    }

    /**
     * Dispatches popup choices: 1 and 2 open SelectPhotoActivity in its two modes, while 5 and 6
     * only close the popup. Each case expects captureWindow to have been set by showCaptureWindow.
     * Returning false lets the Handler's own handleMessage run afterwards.
     */
    private Handler captureHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 1:

                    selectPicture();

                    captureWindow.dismiss();
                    break; // 拍摄
                case 2:
                    pickPicture();
                    captureWindow.dismiss();
                    break; // 选照片

                case 5:
                    if (null != msg.obj) {
                    }

                    captureWindow.dismiss();

                    break;
                case 6:
                    if (null != msg.obj) {
                    }

                    captureWindow.dismiss();

                    break;

            }

            return false;
        }
    });


    private void selectPicture(){
        Intent intent = new Intent(mContext, SelectPhotoActivity.class);
        // Mode 1 serves the capture option and mode 2 in pickPicture serves choosing an existing
        // photo; both results come back under GOTO_SELECT_PICTURE.
        intent.putExtra("type",1);
        startActivityForResult(intent, GOTO_SELECT_PICTURE);
    }

    private void pickPicture(){
        Intent intent = new Intent(mContext, SelectPhotoActivity.class);
        intent.putExtra("type",2);
        startActivityForResult(intent, GOTO_SELECT_PICTURE);
    }

    private void showCaptureWindow(String tpictype) {
        // An unmatched code leaves captureWindow as the previously shown popup, or null on first
        // use, in which case nothing is displayed.
        if (tpictype.equals("100")) {
            captureWindow = pWndUtil.getCapturWnd1();
        } else if (tpictype.equals("110")) {
            captureWindow = pWndUtil.getMomentsCapturWndWithMH();
        } else if (tpictype.equals("111")) {
            captureWindow = pWndUtil.getMomentsCapturWnd();
        } else if (tpictype.equals("10")) {
            captureWindow = pWndUtil.getMomentsMHWnd();
        }
        // 显示窗口
        if (captureWindow != null) {
            // Shown in the content field's window with no gravity at offset 0,0.
            captureWindow.showAtLocation(content, Gravity.NO_GRAVITY, 0, 0);
            // 如果窗口存在，则更新
            captureWindow.update();
        }
    }

    private void deletePicture(){
        picture.setImageResource(R.drawable.add_pic_blod);
        imageUri = null;
        upLoadImage = null;
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results change nothing, so the previous category and picture stay in place.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case GOTO_QIUSHANG_TYPE_PAGE:
                    // The picker returns the chosen id and its display text; a missing id resets
                    // type to 0, which publishTask then rejects.
                    type = data.getIntExtra("type",0);
                    final String text = data.getStringExtra("typeText");
                    typeText.setText(text);
                    break;
                case GOTO_SELECT_PICTURE:
                    // Both sources are overwritten on every successful pick, so a result without a
                    // Uri or without a uPath clears that source.
                    imageUri = data.getData();
                    if (imageUri != null) {
                        Bitmap bitmap = decodeUriAsBitmap(imageUri);  //decode bitmap
                        picture.setImageBitmap(bitmap);
                    }

                    upLoadImage = data.getStringExtra("uPath");
                    pictype = 0;
                    break;
            }
        }

    }

    /**
     * Decodes the full-size image through the content resolver. Returns null when the stream
     * cannot be opened or decoding fails, and setImageBitmap(null) then shows no preview.
     */
    private Bitmap decodeUriAsBitmap(Uri uri){
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    private void finishForResult(){
        // RESULT_OK tells the calling screen that a request was published.
        setResult(RESULT_OK);
        finish();
    }
}
