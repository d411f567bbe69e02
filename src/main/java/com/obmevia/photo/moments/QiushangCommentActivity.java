/*
 * Runs a screen for commenting on the task whose id arrives in the "taskid" intent extra. A text
 * comment is URL-encoded and sent by GET with the app's cookie header, and the server reply
 * becomes the activity result. An emoji chosen from a grid built from commentPics.properties is
 * copied from assets to local storage and uploaded by PhotoUploadUtils, whose outcome arrives in
 * handler. The picture button opens a popup; its choices reach messageHandler, which starts
 * deep-link screens with request code 1, and an OK result from them closes this screen. Closing
 * with a result goes through finishWithResult, and a one-time guide overlay stays up until its OK
 * image is tapped.
 */
package com.obmevia.photo.moments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.FileUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.PhotoUploadUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.TaskPopupManager;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class QiushangCommentActivity extends BaseActivity {

    /**
     * Comment text; its content is URL-encoded before sending, and it also anchors the picture
     * popup.
     */
    private EditText etContent;
    private Button sendButton;
    private ImageView selectPicButton;
    private ImageView selectEggplantButton;
    private Button btnCancel;
    /**
     * Built on first use by showSelectPopup and then reused, so its menu items stay the same while
     * the activity lives.
     */
    private PopupWindow selectPopup;
    private PhotoApplication app;
    /**
     * Set when an emoji upload starts in messageHandler and dismissed by handler when the upload
     * reports back.
     */
    private AlertDialog progressDialog;

    private Context mContext;
    /**
     * Defaults to 0 when the extra is absent; 0 makes onCreate close the screen.
     */
    private int taskId;

    /**
     * Pixel height of the expanded emoji panel; the collapsed height is 0.
     */
    private int panelHeight;
    private RelativeLayout panelLayout;
    /**
     * The same params object is changed and re-applied by showEmojiPanel and hideEmojiPanel, so
     * initView must run before either.
     */
    private android.widget.RelativeLayout.LayoutParams panelLayoutParams;
    private PagedIconGrid emojiAdapter;

    private FrameLayout guideMask;
    private ImageView guideTipImage;
    private ImageView guideOkImage;

    private TaskPopupManager popupHelper;

    /**
     * Field initializers run before onCreate, so messageHandler and commentPics are already built
     * here even though they are declared lower in the class.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qiezi_moment_comment);

        app = (PhotoApplication) getApplication();
        mContext = this;
        taskId = getIntent().getIntExtra("taskid", 0);
        // The popup manager gets messageHandler, so the menu choices it produces arrive in
        // messageHandler's cases.
        popupHelper = new TaskPopupManager(this, app, messageHandler);

        // 200dp converted to pixels, for example 600 px on a screen with density 3.0.
        panelHeight = DisplayUtil.dip2px(this, 200.0F);

        if (taskId == 0) {
            finish();
        }

        // The views must be looked up before the panel and popup code can use the fields they
        // fill.
        initView();

        // load emoji list
        try {
            Properties permission = new Properties();
            permission.load(getAssets().open("commentPic.properties"));
            int i;
            // Keys are read as the numbers 1 up to the entry count, so a file with 3 entries is
            // read as "1", "2", "3", and the list keeps that order.
            for (i = 1; i <= permission.size(); i++) {
                String url;
                if (i < 10)
                    url = permission.getProperty("" + i);
                else
                    url = permission.getProperty("" + i);

                commentPics.add(url);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        // The grid posts its selections to messageHandler; case 7 there treats msg.obj as the
        // chosen asset path.
        emojiAdapter = new PagedIconGrid(this, messageHandler);
        emojiAdapter.setItems(commentPics);

        // Target directory for emoji images copied out of the assets before upload; mkdirs also
        // creates any missing parent directories.
        emojiPath = FileUtils.getRootPath() + "emoji";
        File emojiDir = new File(emojiPath);

        if (!emojiDir.exists()) {
            emojiDir.mkdirs();
        }

    }

    // view定义
    private void initView() {
        initGuideViews();
        layoutGuideViews();
        etContent = (EditText) findViewById(R.id.moments_comment_et);
        // Focusing the text field first makes it the current focus, which the picture and emoji
        // buttons use to hide the keyboard.
        etContent.requestFocus();
        etContent.setFocusable(true);
        etContent.setFocusableInTouchMode(true);
        etContent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the text field collapses the emoji panel back to height 0 while typing.
                hideEmojiPanel();
            }
        });
        sendButton = (Button) findViewById(R.id.moments_comment_send);
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sending does not close the screen; only a successful reply does.
                sendComment();
            }
        });
        btnCancel = (Button) findViewById(R.id.moments_comment_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        selectPicButton = (ImageView) findViewById(R.id.moments_comment_select_pic);
        selectPicButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the popup is shown over the window.
                InputMethodManager imm = (InputMethodManager) etContent.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

                showSelectPopup();
            }
        });

        selectEggplantButton = (ImageView) findViewById(R.id.moments_comment_select_eggplant);
        selectEggplantButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) etContent.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before the panel is expanded to panelHeight.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);

                showEmojiPanel();
            }
        });

        // dismiss当前panel
        LinearLayout alphaPanel = (LinearLayout) findViewById(R.id.alpha_panel);
        // Tapping the translucent area closes the screen without setting a result.
        alphaPanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 选择面板的layout
        panelLayout = (RelativeLayout) findViewById(R.id.button_viewpager_page);
        // Kept so the panel height can be switched between 0 and panelHeight without looking the
        // view up again.
        panelLayoutParams = (RelativeLayout.LayoutParams) panelLayout.getLayoutParams();

    }

    private void initGuideViews() {
        // tip and can click
        guideMask = (FrameLayout) findViewById(R.id.home_mask);
        // An empty listener makes the mask consume taps, so views underneath get no clicks while
        // the guide is visible.
        guideMask.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // tip image
        guideTipImage = (ImageView) findViewById(R.id.home_tip);

        // ok
        guideOkImage = (ImageView) findViewById(R.id.home_ok);

    }

    /**
     * Places the tip and OK images as fractions of the screen size and decides from preferences
     * whether the guide is shown.
     */
    private void layoutGuideViews() {
        FrameLayout.LayoutParams tipLayoutParam = (FrameLayout.LayoutParams) guideTipImage
                .getLayoutParams();
        FrameLayout.LayoutParams okLayoutParam = (FrameLayout.LayoutParams) guideOkImage
                .getLayoutParams();

        // Margins scale with the screen; for example, a 1920 px tall display gives a top margin of
        // 1920 * 0.1171875 = 225 px.
        tipLayoutParam.topMargin = (int) (DisplayUtil.getDisplayheightPixels(this) * 0.1171875F);
        tipLayoutParam.leftMargin = (int) (DisplayUtil.getDisplayWidthPixels(this) * 0.45740741F);

        okLayoutParam.topMargin = (int) (DisplayUtil.getDisplayheightPixels(this) * 0.25260416F);
        okLayoutParam.leftMargin = (int) (DisplayUtil.getDisplayWidthPixels(this) * 0.42592594F);

        guideTipImage.setImageResource(R.drawable.new_user_guide_comment_emoji);
        guideTipImage.setLayoutParams(tipLayoutParam);
        guideOkImage.setLayoutParams(okLayoutParam);
        // The OK tap both hides the mask and stores the flag, so the guide is not shown on later
        // visits.
        guideOkImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                guideMask.setVisibility(View.GONE);
                SharedPreferences preferences = getSharedPreferences("Setting",
                        Activity.MODE_PRIVATE);
                Editor editor = preferences.edit();
                editor.putBoolean("guide_comment", true);
                // commit writes the flag synchronously before the listener returns.
                editor.commit();
            }
        });

        // local to know if i had show
        SharedPreferences setting = getSharedPreferences("Setting", Activity.MODE_PRIVATE);
        // A missing flag reads as false, so the guide appears on the first visit.
        if (!setting.getBoolean("guide_comment", false))
            guideMask.setVisibility(View.VISIBLE);
        else
            guideMask.setVisibility(View.GONE);
    }

    // layout
    private void showEmojiPanel() {
        // Showing and hiding only change the height, so the panel keeps its contents between uses.
        panelLayoutParams.height = panelHeight;
        panelLayout.setLayoutParams(panelLayoutParams);
    }

    private void hideEmojiPanel() {
        panelLayoutParams.height = 0;
        panelLayout.setLayoutParams(panelLayoutParams);
    }

    private void showSelectPopup() {
        // The popup is chosen only once; later calls skip straight to showing the stored instance.
        if (selectPopup == null) {
            String hasPermission = "111";

            // The getter is picked by the code string; with "111" the chain reaches
            // getCapturePopupMenu2, and a string matching no branch leaves selectPopup null so
            // nothing is shown.
            if (hasPermission.equals("100")) {
                selectPopup = popupHelper.getCapturePopup();
            } else
                if (hasPermission.equals("110")) {
                    selectPopup = popupHelper.getCapturePopupMenu3();
                } else
                    if (hasPermission.equals("111")) {
                        selectPopup = popupHelper.getCapturePopupMenu2();
                    } else
                        if (hasPermission.equals("10")) {
                            selectPopup = popupHelper.getCapturePopupMenu4();

                        }
        }

        if (selectPopup != null) {

            // NO_GRAVITY with offsets 0, 0 places the popup at the window's top-left; etContent
            // only supplies the window token.
            selectPopup.showAtLocation(etContent, Gravity.NO_GRAVITY, 0, 0);
            selectPopup.update();
        }

    }

    private void sendComment() {
        String contentText = etContent.getText().toString();
        // 检查内容空
        if (contentText == null || contentText.equals("")) {
            DialogUtils.showMessageDialog(QiushangCommentActivity.this, "请输入内容！");
            return;
        }

        // 上传评论
        try {
            // Encoding keeps the comment intact as a query value; for example "a b&c" becomes
            // "a+b%26c".
            contentText = URLEncoder.encode(contentText, "UTF-8");
            Log.v("publishComment", "contentText:" + contentText);
        } catch (UnsupportedEncodingException e1) {
            // If encoding failed, the raw text would be inserted into the URL unchanged.
            e1.printStackTrace();
        }
        // Only TASK_ID and COMMENT are replaced here; with taskId 42 the query starts tid=42, and
        // the URL then passes through app.buildSignedUrl.
        String url = "https://www.app-backend.example/qz/scom.php?tid=TASK_ID&com=COMMENT&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                .replace("TASK_ID", "" + taskId).replace("COMMENT", contentText);
        url = app.buildSignedUrl(url);
        FinalHttp fh = FinalHttpUtils.getFinalHttp(QiushangCommentActivity.this);
        // The cookie header from the application is attached before the request is sent.
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(url, new AjaxCallBack<Object>() {

            @Override
            public void onSuccess(Object t) {
                // The reply body is cast to String and returned to the caller as the "result"
                // extra.
                finishWithResult((String) t);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // A failed request only shows a toast; the screen stays open with the text, so the
                // user can send again.
                Toast.makeText(QiushangCommentActivity.this, "网络不给力！", Toast.LENGTH_LONG).show();
            }
        });

    }

    // -----------
    // ACTIVITY RESULT
    // -----------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code is ignored and the screen stays open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request code 1 is what every deep-link launch in messageHandler uses, so an OK
                // from any of them closes this screen with an empty result.
                case 1:
                    finishWithResult("");

                    break;
            }
        }
    }

    // 表情相关
    private String emojiPath;// 表情保存目录

    // 表情包
    private List<String> commentPics = new ArrayList<String>();

    /**
     * Receives choices from the emoji grid and the popup manager; case 7 uploads an emoji
     * directly, while cases 1, 2, 5 and 6 each start a different deep-link screen for the task.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 7:
                    if (msg.obj != null) {
                        String path = (String) msg.obj;
                        // The asset is written as a file under emojiPath, and the returned path is
                        // what gets uploaded; handler deletes the file named in delImgPath later.
                        path = FileUtils.AssetFileAsBitmapToSD(mContext, path, emojiPath);

                        // The uploader reports to handler, not to messageHandler, so the upload
                        // result goes through handler's cases 1, 2 and 11.
                        PhotoUploadUtils uploader = new PhotoUploadUtils(mContext, path, handler,
                                taskId);
                        String url = "https://www.app-backend.example/qz60/scomp.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                                .replace("TASK_ID", "" + taskId);
                        uploader.execute(url);

                        // The dialog is shown after execute starts; handler dismisses it on every
                        // message it receives.
                        progressDialog = DialogUtils.showUploadDialog(mContext, "正在上传...");
                    }
                    break;

                case 1:
                    if (msg.obj != null) {
                        DeepLinkIntent j = new DeepLinkIntent(QiushangCommentActivity.this,
                                "uploadmomentscapture" + "://" + taskId);
                        // The screen is started only when the deep link was handled; otherwise
                        // nothing opens and only the popup is dismissed.
                        if (j.handled) {
                            j.putExtra("from", "comment");
                            String url = "https://www.app-backend.example/qz60/scomp.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                                    .replace("TASK_ID", "" + taskId);
                            // The target screen receives the upload URL with only TASK_ID filled
                            // in, plus from=comment.
                            j.putExtra("url", url);

                            // 调用拍照界面
                            startActivityForResult(j, 1);
                        }
                    }

                    // Dismissed whether or not a screen was started, so the popup closes after any
                    // choice.
                    selectPopup.dismiss();
                    break;
                case 2:
                    if (msg.obj != null) {
                        // Same flow as case 1, but using the "uploadmomentalbum" deep link.
                        DeepLinkIntent i = new DeepLinkIntent(QiushangCommentActivity.this,
                                "uploadmomentalbum" + "://" + taskId);
                        if (i.handled) {
                            i.putExtra("from", "comment");
                            String url = "https://www.app-backend.example/qz60/scomp.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                                    .replace("TASK_ID", "" + taskId);
                            i.putExtra("url", url);

                            startActivityForResult(i, 1);
                        }
                    }

                    selectPopup.dismiss();
                    break;
                case 5:
                    if (msg.obj != null) {
                        // Same flow as case 1, but using the "upoad1pic" deep link spelled as it
                        // stands.
                        DeepLinkIntent i = new DeepLinkIntent(QiushangCommentActivity.this,
                                "upoad1pic" + "://" + taskId);
                        if (i.handled) {
                            i.putExtra("from", "comment");
                            String url = "https://www.app-backend.example/qz60/scomp.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                                    .replace("TASK_ID", "" + taskId);
                            i.putExtra("url", url);
                            startActivityForResult(i, 1);
                        }
                    }

                    selectPopup.dismiss();
                    break;
                case 6:
                    if (msg.obj != null) {
                        // Same flow as case 1, but using the "uploadcartoon" deep link.
                        DeepLinkIntent i = new DeepLinkIntent(QiushangCommentActivity.this,
                                "uploadcartoon" + "://" + taskId);
                        if (i.handled) {
                            i.putExtra("from", "comment");
                            String url = "https://www.app-backend.example/qz60/scomp.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                                    .replace("TASK_ID", "" + taskId);
                            i.putExtra("url", url);

                            startActivityForResult(i, 1);
                        }
                    }

                    selectPopup.dismiss();
                    break;

                default:
                    break;

            }
            // Returning false lets the Handler's own handleMessage run after this callback as
            // well.
            return false;
        }

    });

    /**
     * Receives the outcome of an emoji upload started by messageHandler's case 7.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // The upload dialog is closed first, whatever the message type.
            if (progressDialog != null)
                progressDialog.dismiss();
            String result = (String) msg.obj;

            Bundle bundle = msg.getData();
            String delImgPath = bundle.getString("delImgPath");
            // The file copied to emojiPath for this upload is removed once the uploader has
            // reported back.
            FileUtils.deleteFile(delImgPath);

            switch (msg.what) {

                case 1:
                    // In case 1 a non-numeric reply is parsed as a JSON object; a numeric reply in
                    // this case does nothing beyond closing the dialog.
                    if (!StringUtils.isNumeric(result)) {
                        try {
                            JSONObject rootJson = (JSONObject) new JSONTokener(result).nextValue();
                            if (rootJson.has("stat")) {
                                rootJson.getString("stat");
                            }

                            String msgString = "";
                            // The server's "msg" is shown when present; otherwise the default
                            // upload-failure text is used.
                            if (rootJson.has("msg")) {
                                msgString = rootJson.getString("msg");
                            } else {
                                msgString = "照片上传失败，照片已存在手机相册中，下次可以直接从相册上传。";
                            }

                            if (msgString.equals(""))
                                msgString = "";
                            Toast.makeText(QiushangCommentActivity.this, msgString, Toast.LENGTH_SHORT)
                                    .show();

                            // After the toast, the screen closes and returns the raw JSON reply as
                            // the result.
                            finishWithResult(result);
                        } catch (JSONException | ClassCastException e) {
                        }

                    }

                    break;

                case 2:
                    String text = "照片上传失败，照片已存在手机相册中，下次可以直接从相册上传。";
                    // "1001" shows a message that this task's photo collection is complete, and
                    // the screen closes when that dialog finishes.
                    if (result.equals("1001")) {
                        text = "感谢您的参与，此悬赏的照片已征集完成。";
                        DialogUtils.showFinishDialog(QiushangCommentActivity.this, text,
                                new DialogUtils.DialogActions() {

                                    @Override
                                    public void share() {

                                    }

                                    @Override
                                    public void finish() {
                                        finishWithResult(result);
                                    }

                                });
                    } else
                        if (result.equals("2010")) {
                            text = "同一个手机，同一个任务，不能上传多张照片。";
                            DialogUtils.showFinishDialog(QiushangCommentActivity.this, text,
                                    new DialogUtils.DialogActions() {

                                        @Override
                                        public void share() {

                                        }

                                        @Override
                                        public void finish() {
                                            finishWithResult(result);
                                        }

                                    });
                        } else
                            if (result.equals("2001")) {
                                DialogUtils.showHadPicDialog(QiushangCommentActivity.this,
                                        "已经上传过照片，是否需要替换。替换照片需要重新审核，已累计的票数将被清零。", new DialogUtils.DialogActions() {

                                            @Override
                                            public void share() {

                                            }

                                            @Override
                                            public void finish() {
                                            }

                                        });
                            } else {
                                // Any other code shows the default upload-failure text and closes
                                // the screen when the dialog finishes.
                                DialogUtils.showFinishDialog(QiushangCommentActivity.this, text,
                                        new DialogUtils.DialogActions() {

                                            @Override
                                            public void share() {

                                            }

                                            @Override
                                            public void finish() {
                                                finishWithResult(result);
                                            }

                                        });
                            }
                    break;

                case 11:
                    progressDialog.dismiss();
                    break;
            }

            return false;
        }
    });

    // finish with result
    private void finishWithResult(String result) {
        // The caller reads the reply from the "result" extra, and the result code is always
        // RESULT_OK.
        Intent data = new Intent();
        data.putExtra("result", result);
        setResult(RESULT_OK, data);

        finish();
    }

    @Override
    public void finish() {
        // The exit animation is set after super.finish, so every way of closing, including cancel
        // and tapping outside, slides out toward the bottom.
        super.finish();
        // 动画
        this.overridePendingTransition(R.anim.nothing, R.anim.out_to_bottom);
    }

}
