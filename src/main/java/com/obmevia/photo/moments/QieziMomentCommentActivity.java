/*
 * Lets the user comment on a moment, identified by the "taskid" extra, with typed text, a picture
 * or a bundled emoji image, and hands the server's answer back to the caller. Text is sent by
 * publishComment as a signed GET request. The picture button opens a popup whose choices arrive at
 * uploadHandler and start deep-link upload screens with request code 1. The emoji button expands a
 * panel whose taps also reach uploadHandler, which copies the asset to a local folder and uploads
 * it, with the outcome delivered to handler. The successful routes end in finishWithResult, which
 * stores the response under "result" and closes with a slide-out animation.
 */
package com.obmevia.photo.moments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class QieziMomentCommentActivity extends BaseActivity{

    private Button btnCancel;
    private Button sendButton;
    private EditText etContent;
    private ImageView selectPicButton;
    private ImageView selectEggplantButton;
    private PhotoApplication app;
    private RelativeLayout panelLayout;
    /**
     * Built in onCreate with uploadHandler, so a tapped emoji comes back as a message with what 7
     * and the asset file name in obj.
     */
    private PagedIconGrid emojiPanel;
    /**
     * Read from the "taskid" extra; 0 means the extra was absent and onCreate calls finish.
     */
    private int taskId;
    /**
     * Set only when an emoji upload starts; handler dismisses it when any upload message arrives.
     */
    private AlertDialog progressDialog;

    private Context mContext;

    /**
     * Filled in onCreate from the properties file in key order "1", "2", and so on, then passed to
     * emojiPanel.
     */
    private List<String> commentPicNames = new ArrayList<>();
    /**
     * Cached from panelLayout so expandPanel and collapsePanel change only the height of this same
     * params object and reapply it.
     */
    private RelativeLayout.LayoutParams panelLayoutParams;
    private int panelHeight;
    private String emojiDirPath;

    /**
     * Receives choices from the popup built by popupFactory and from emojiPanel; each case does
     * nothing unless msg.obj is non-null.
     */
    private Handler uploadHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:// 相机拍摄
                    if (msg.obj != null) {
                        DeepLinkIntent intent = new DeepLinkIntent(QieziMomentCommentActivity.this, "uploadmomentscapture://" + taskId);
                        // The screen is started only when the deep link was resolved; otherwise
                        // nothing happens apart from closing the popup.
                        if (intent.handled) {
                            intent.putExtra("from","comment");
                            // Only TASK_ID is substituted here, so for taskId 42 the query starts
                            // "tid=42" and the other placeholders stay as literal text.
                            intent.putExtra("url",
                                    "https://www.photo-rewards.example/api/pmpd.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replace("TASK_ID", taskId + ""));
                            // Request code 1 is what onActivityResult checks to close this screen
                            // once the upload screen reports RESULT_OK.
                            QieziMomentCommentActivity.this.startActivityForResult(intent, 1);
                        }
                    }
                    // Runs even when msg.obj is null, so the popup closes whatever the message
                    // carried.
                    popupWindow.dismiss();
                    break;
                case 2:// 本地照片
                    if (msg.obj != null) {
                        DeepLinkIntent intent = new DeepLinkIntent(QieziMomentCommentActivity.this, "uploadmomentalbum://" + taskId);
                        if (intent.handled) {
                            intent.putExtra("from","comment");
                            intent.putExtra("url",
                                    "https://www.photo-rewards.example/api/pmpd.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replace("TASK_ID", taskId + ""));
                            // Same request code 1 as the other upload routes, so every upload
                            // screen ends this activity the same way.
                            QieziMomentCommentActivity.this.startActivityForResult(intent, 1);
                        }
                    }
                    popupWindow.dismiss();
                    break;
                case 5://照片投稿
                    if (msg.obj != null) {
                        DeepLinkIntent intent = new DeepLinkIntent(QieziMomentCommentActivity.this, "upoad1pic://" + taskId);
                        if (intent.handled) {
                            intent.putExtra("from","comment");
                            intent.putExtra("url",
                                    "https://www.photo-rewards.example/api/pmpd.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replace("TASK_ID", taskId + ""));
                            QieziMomentCommentActivity.this.startActivityForResult(intent, 1);
                        }
                    }
                    popupWindow.dismiss();
                    break;
                case 6://漫画投稿
                    if (msg.obj != null) {
                        DeepLinkIntent intent = new DeepLinkIntent(QieziMomentCommentActivity.this, "uploadcartoon://" + taskId);
                        if (intent.handled) {
                            intent.putExtra("from","comment");
                            intent.putExtra("url",
                                    "https://www.photo-rewards.example/api/pmpd.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replace("TASK_ID", taskId + ""));
                            QieziMomentCommentActivity.this.startActivityForResult(intent, 1);
                        }
                    }
                    popupWindow.dismiss();
                    break;
                case 7://表情回调
                    if (msg.obj != null) {
                        // Unlike the popup cases, this one leaves popupWindow alone, since the
                        // emoji panel is not inside it.
                        String commnetPicFileName = (String) msg.obj;
                        //将表情保存到本地
                        String commentImgPath = FileUtils.AssetFileAsBitmapToSD(mContext,commnetPicFileName,emojiDirPath);
                        //上传到服务器
                        new PhotoUploadUtils(mContext,commentImgPath,handler,taskId).execute("https://www.photo-rewards.example/api/pmpd.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION".replace("TASK_ID",taskId+""));
                        // Kept in the field so handler can dismiss it when the upload reports
                        // back.
                        progressDialog = DialogUtils.showUploadDialog(mContext,"正在上传...");
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });
    private FrameLayout guideMask;
    private PopupWindow popupWindow;
    private TaskPopupManager popupFactory;
    private ImageView guideTipImage;
    private ImageView guideOkImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qiezi_moment_comment);
        app = (PhotoApplication) getApplication();
        mContext = this;
        taskId = getIntent().getIntExtra("taskid",0);
        // Given uploadHandler so that menu choices in the popups it builds arrive as messages with
        // what 1, 2, 5 or 6.
        popupFactory = new TaskPopupManager(this,app,uploadHandler);
        // Height of the expanded emoji panel in pixels; on a screen with density 3, 200 dp gives
        // about 600 px.
        panelHeight = DisplayUtil.dip2px(this,200);
        if (taskId == 0){
            finish();
        }
        initView();

        try {
            // 加载默认表情包配置属性
            Properties emojiConfig = new Properties();
            emojiConfig.load(this.getAssets().open("commentPic.properties"));
            // The keys are read as consecutive numbers from 1 up to the entry count; with 12
            // entries that is "1" to "12". A missing number yields null from getProperty, and that
            // null is added to the list.
            for (int i = 1; i <= emojiConfig.size(); i++) {
                String pairKey = "";
                if (i < 10) {
                    pairKey = emojiConfig.getProperty("" + i);
                } else {
                    pairKey = emojiConfig.getProperty("" + i);
                }
                commentPicNames.add(pairKey);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        emojiPanel = new PagedIconGrid(this, uploadHandler);
        emojiPanel.setItems(commentPicNames);
        // 表情图片暂时保存在本地的路径
        emojiDirPath = FileUtils.getRootPath() + "emoji";
        File emojiDir = new File(emojiDirPath);
        if (!emojiDir.exists()) {
            emojiDir.mkdirs();
        }
    }

    private void initView() {
        initGuideViews();
        setupGuideLayout();
        etContent = (EditText) findViewById(R.id.moments_comment_et);
        // Focus goes to the text box first, so typing is the default mode when the screen opens.
        etContent.requestFocus();
        etContent.setFocusable(true);
        etContent.setFocusableInTouchMode(true);
        etContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping back into the text box hides the emoji panel by setting its height to 0.
                collapsePanel();
            }
        });
        sendButton = (Button) findViewById(R.id.moments_comment_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishComment();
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
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) etContent
                        .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden first so the popup is not drawn under it.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                showPopup();
            }
        });
        selectEggplantButton = (ImageView) findViewById(R.id.moments_comment_select_eggplant);
        selectEggplantButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) etContent
                        .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard before expanding, so the emoji panel takes the space the
                // keyboard used.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                expandPanel();
            }
        });
        final LinearLayout alphaPanel = (LinearLayout) findViewById(R.id.alpha_panel);
        // A tap on the translucent area outside the comment form closes the screen, the same as
        // cancel.
        alphaPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        panelLayout = (RelativeLayout) findViewById(R.id.button_viewpager_page);
        panelLayoutParams = (RelativeLayout.LayoutParams) panelLayout.getLayoutParams();
    }

    private void initGuideViews() {
        guideMask =  (FrameLayout)findViewById(R.id.home_mask);
        guideMask.setOnClickListener(new View.OnClickListener() {
            // The empty listener makes the mask consume taps, so the controls under the guide
            // cannot be used while it shows.
            @Override
            public void onClick(View v) {
            }
        });
        guideTipImage =  (ImageView) findViewById(R.id.home_tip);
        guideOkImage =  (ImageView)findViewById(R.id.home_ok);
    }

    private void setupGuideLayout() {

        FrameLayout.LayoutParams tipParams = (FrameLayout.LayoutParams) guideTipImage.getLayoutParams();
        FrameLayout.LayoutParams okParams = (FrameLayout.LayoutParams) guideOkImage.getLayoutParams();

        // Margins are fractions of the display size; a 1920 px tall screen gives a top margin of
        // 1920 × 0.1171875 = 225 px.
        tipParams.topMargin = (int) (DisplayUtil.getDisplayheightPixels(this) *0.1171875f);
        // On a 1080 px wide screen this left margin is about 494 px.
        tipParams.leftMargin = (int) (DisplayUtil.getDisplayWidthPixels(this)*0.45740741f);
        okParams.topMargin = (int)(DisplayUtil.getDisplayheightPixels(this) *0.25260416f);
        okParams.leftMargin = (int)(DisplayUtil.getDisplayWidthPixels(this) *0.42592594f);
        guideTipImage.setImageResource(R.drawable.new_user_guide_comment_emoji);
        guideTipImage.setLayoutParams(tipParams);
        guideOkImage.setLayoutParams(okParams);
        guideOkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideMask.setVisibility(View.GONE);
                // commit writes the flag at once, so the guide stays hidden on the next visit even
                // if the app exits right after.
                getSharedPreferences("Setting",MODE_PRIVATE).edit().putBoolean("guide_comment",true).commit();
            }
        });
        // False until the OK image has been tapped, so a first visit shows the guide and later
        // visits do not.
        boolean showGuide = getSharedPreferences("Setting",MODE_PRIVATE).getBoolean("guide_comment",false);
        if (!showGuide){
            guideMask.setVisibility(View.VISIBLE);
        }else {
            guideMask.setVisibility(View.GONE);
        }
    }

    private void expandPanel() {
        panelLayoutParams.height = panelHeight;
        panelLayout.setLayoutParams(panelLayoutParams);
    }
    private void collapsePanel(){
        panelLayoutParams.height = 0;
        panelLayout.setLayoutParams(panelLayoutParams);
    }

    private void showPopup() {
        // Created once and reused; later taps only show the existing window again.
        if (popupWindow == null) {
            // 按配置创建popupWindow
            if ("111".equals("100")) {
                popupWindow = popupFactory.getCapturePopup();
            } else if ("111".equals("110")) {
                popupWindow = popupFactory.getCapturePopupMenu3();
            } else if ("111".equals("111")) {
                popupWindow = popupFactory.getCapturePopupMenu2();
            } else if ("111".equals("10")) {
                popupWindow = popupFactory.getCapturePopupMenu4();
            }
        }
        if (popupWindow != null) {
            // Anchored to the text box with offset 0,0; update refreshes the window after showing.
            popupWindow.showAtLocation(etContent, Gravity.NO_GRAVITY, 0, 0);
            popupWindow.update();
        }
    }

    private void publishComment() {
        // Only non-empty text is sent; an empty box shows a message dialog instead.
        String contentText = etContent.getText().toString();
        if(contentText!=null && !contentText.equals("")){
            try {
                // Encoding keeps spaces and symbols from breaking the query: "hi there" becomes
                // "hi+there". If encoding throws, the raw text is used.
                contentText = URLEncoder.encode(contentText,"UTF-8");
                Log.v("publishComment","contentText:"+contentText);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String commentUrlStr = "https://www.photo-rewards.example/api/pmd.php?tid=TASK_ID&com=COMMENT&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
                    .replace("TASK_ID", taskId + "").replace("COMMENT",contentText);
            String commentUrl = app.buildSignedUrl(commentUrlStr);
            FinalHttp http = FinalHttpUtils.getFinalHttp(QieziMomentCommentActivity.this);
            // The cookie header from the application is added before the request is made.
            http.addHeader("Cookie", app.getCookieJson());
            http.get(commentUrl, new net.tsz.afinal.http.AjaxCallBack<Object>() {

                @Override
                public void onSuccess(Object o) {
                    // The body is cast to String and returned to the caller unchanged under
                    // "result".
                    finishWithResult((String) o);
                }

                @Override
                public void onFailure(Throwable e, int errorNo, String strMsg) {
                    // On failure a toast is shown and the screen stays open, so the user can try
                    // again.
                    Toast.makeText(QieziMomentCommentActivity.this, "网络不给力！", Toast.LENGTH_LONG).show();
                }
            });
        }else{
            DialogUtils.showMessageDialog(this, "请输入内容！");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed upload screen leaves this activity open.
        if (resultCode == RESULT_OK){
            switch (requestCode){
                case 1:
                    // The upload screens return nothing this screen reads, so the caller gets an
                    // empty result.
                    finishWithResult("");
                    break;
                default:
                    break;
            }
        }
    }

    private void finishWithResult(String resposeStr) {
        // Every path that reports success comes through here, so the caller always finds the
        // response under the "result" extra.
        Intent intent = new Intent();
        intent.putExtra("result",resposeStr);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Applied on each close path, including cancel, the outside tap and finishWithResult, so
        // the screen always slides out downward.
        overridePendingTransition(R.anim.nothing,R.anim.out_to_bottom);
    }
    /**
     * Receives the outcome of the emoji upload started in uploadHandler. The progress dialog is
     * dismissed and the temporary file named by "delImgPath" is deleted before the result is
     * examined.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            String responeStr = (String) msg.obj;
            Bundle bundle = msg.getData();
            FileUtils.deleteFile(bundle.getString("delImgPath"));
            switch (msg.what) {
                case 1:
                    // A plain number is not parsed here; such a reply with what 1 closes nothing
                    // and shows nothing.
                    if (!StringUtils.isNumeric(responeStr)) {
                        try {
                            // Only a JSON object passes the cast; any other value throws
                            // ClassCastException, and that and JSONException are swallowed so the
                            // screen stays open.
                            JSONObject obj = (JSONObject) new JSONTokener(responeStr).nextValue();
                            String success = "";
                            if (obj.has("stat")) {
                                obj.getString("stat");
                            }
                            if (obj.has("msg")) {
                                success = obj.getString("msg");
                            } else {
                                success = "照片上传失败，照片已存在手机相册中，下次可以直接从相册上传。";
                            }
                            if (success.equals("")) {
                                success = "";
                            }
                            Toast.makeText(mContext, success, Toast.LENGTH_SHORT).show();
                            // After the toast, the raw JSON string is returned to the caller.
                            finishWithResult(responeStr);
                        } catch (JSONException e) {
                        } catch (ClassCastException e) {
                        }
                    }
                    break;
                case 2:
                    // Starts from the generic failure text and swaps it for the message that
                    // matches the returned code.
                    String success = "照片上传失败，照片已存在手机相册中，下次可以直接从相册上传。";
                    final String result = responeStr;
                    if (result.equals("1001")) {
                        success = "感谢您的参与，此悬赏的照片已征集完成。";
                    } else if (result.equals("2010")) {
                        success = "同一个手机，同一个任务，不能上传多张照片。";
                    } else if (result.equals("2001")){
                        // For "2001" a replace prompt with empty actions is shown, and the break
                        // skips the finish dialog, so the screen stays open.
                        DialogUtils.showHadPicDialog(mContext, "已经上传过照片，是否需要替换。替换照片需要重新审核，已累计的票数将被清零。", new DialogUtils.DialogActions() {
                            @Override
                            public void finish() {
                            }

                            @Override
                            public void share() {
                            }
                        });
                        break;
                    }
                    DialogUtils.showFinishDialog(mContext, success, new DialogUtils.DialogActions() {
                        @Override
                        public void finish() {
                            // The activity closes only when the user confirms the dialog,
                            // returning the code string as the result.
                            finishWithResult(result);
                        }

                        @Override
                        public void share() {
                        }
                    });
                    break;
                case 11:
                    // progressDialog was already dismissed at the top of handleMessage, so this
                    // only repeats that.
                    progressDialog.dismiss();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

}
