/*
 * Builds a post from an award, a description, one of four fixed classes, an optional title, topics
 * and pictures, and sends it to a signed server URL. selectedPics holds the real pictures, and
 * displayPics mirrors it plus an id -1 placeholder for the grid adapter. Multi-photo picks are
 * shrunk on a background task into a full-size JPEG and a thumbnail on external storage. Submit
 * sends everything in one background request through UploadTask. A second path uploads pictures
 * one at a time through uploadNextPic and handler, then calls publishTask. Request paths end in
 * dismissLoading, and finish deletes the temporary files.
 */
package com.obmevia.photo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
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
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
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
import com.obmevia.photo.mine.MoreWillActivity;
import com.obmevia.photo.moments.Photo;
import com.obmevia.photo.moments.PublishPicAdapter;
import com.obmevia.photo.moments.PublishQSTitleActivity;
import com.obmevia.photo.moments.QSTypeSelectActivity;
import com.obmevia.photo.moments.TopicItem;
import com.obmevia.photo.moments.TopicListParser;
import com.obmevia.photo.moments.TopicSelectActivity;
import com.obmevia.photo.picker.SelectPhotoPickerActivity;
import com.obmevia.photo.popup.PopupContent;
import com.obmevia.photo.popup.RulePopup;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.FileUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.PhotoUploadUtil;
import com.obmevia.photo.util.PhotoUploadUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.TaskPopupManager;
import com.obmevia.photo.widget.EPTextView;
import com.obmevia.photo.widget.FlowLayout;
import com.obmevia.photo.widget.DialogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WillPublishActivity extends BaseActivity {
    /**
     * Request codes for startActivityForResult. Each screen opened here uses a distinct value so
     * onActivityResult can route the returned data: 0 for class, 1 for a single photo, 2 for the
     * title, 3 for multiple photos and 4 for topics.
     */
    private static final int REQUEST_SELECT_PHOTO = 1;
    private static final int REQUEST_SELECT_PHOTOS = 3;
    private static final int REQUEST_SELECT_TOPICS = 4;
    private static final int REQUEST_SELECT_TITLES = 2;
    private static final int REQUEST_SELECT_TYPES = 0;
    private Context mContext;
    private EditText linkEdit;
    private EditText awardEdit;
    private EditText contentEdit;
    private GridView picGrid;
    private TextView picCountTips;
    private RelativeLayout typeLayout;
    private TextView typeText;
    private TextView titleText;
    private RelativeLayout titleLayout;
    private LinearLayout type1Layout;
    private LinearLayout type2Layout;
    /**
     * Grid contents: the entries of selectedPics in order, then a placeholder Photo with id -1
     * whenever fewer than maxPicCount pictures are selected. It is cleared and refilled from
     * selectedPics after each change rather than edited in place.
     */
    private List<Photo> displayPics;
    /**
     * Pictures that are actually sent; the placeholder entry is never added here. Upload order and
     * the id list built by publishTask follow this list's order.
     */
    private List<Photo> selectedPics;
    private PublishPicAdapter picAdapter;
    /**
     * Sent as the PIC_TYPE query value by publishTask; only the single-photo selection sets it, to
     * 0.
     */
    private int picType;
    private String contentText;
    /**
     * Next local id for pictures added by ImageProcessTask. Starting at 1 keeps local ids apart
     * from the -1 placeholder, and the upload handler later overwrites each id with the server's
     * file id.
     */
    private int picIdSeq = 1;
    /**
     * Suffix appended after the second-resolution timestamp in generated file names, so files
     * created within the same second still get distinct names.
     */
    private int fileSeq = 0;
    /**
     * Bounds for full-size output: the shorter side is fitted to photoWidth and the longer side to
     * photoHeight, whatever the picture's orientation.
     */
    private int photoWidth = 1080;
    private int photoHeight = 1920;
    /**
     * Same bounds for thumbnails, a quarter of the full-size bounds on each side.
     */
    private int thumbWidth = 270;
    private int thumbHeight = 480;
    private FlowLayout topicLayout;
    private TextView topicButton;
    private List<TopicItem> selectedTopics;
    private AlertDialog processingDialog;
    private AlertDialog loadingDialog;
    private TopicListParser typeParser;
    /**
     * Class id, first from the launching intent's "type" extra (0 if absent) and later from the
     * class picker. It is sent as PIC_CLASS. The value 5 limits the multi-photo picker to GIFs and
     * makes uploadNextPic use preparePhoto.
     */
    private int type;
    private ImageView ruleArrow;
    private RulePopup contentRuleHelper;
    private PopupContent ruleInfo;
    private TaskPopupManager popupFactory;
    private PopupWindow publishPopup;
    private PhotoApplication app;
    private TextView moreButton;
    /**
     * Cap on selected pictures; the "/50" count labels, the placeholder checks and the grid height
     * calculation all assume this value.
     */
    private int maxPicCount = 50;
    private boolean isImageType;
    /**
     * While true, taps on the submit button are ignored; dismissLoading sets it back to false.
     */
    private boolean submitting = false;
    /**
     * Runs for any message from the rule popup and puts the arrow back to the down icon that the
     * rule toggle switched to up.
     */
    private Handler ruleHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            ruleArrow.setImageResource(R.drawable.rule_down);
            return false;
        }
    });
    /**
     * Messages from the picture grid adapter: what 1 opens the capture popup, and what 2 removes
     * the picture whose adapter position is in arg2.
     */
    private Handler picHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showPopup("100");
                    break;
                case 2:
                    removePic(msg.arg2);
                    break;
            }
            return false;
        }
    });
    /**
     * Messages from the capture popup. For what 1 and 2 a picker activity is started before the
     * popup is dismissed, while 5 and 6 only dismiss it.
     */
    private Handler popupHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    openPhotoSelect();
                    publishPopup.dismiss();
                    break;
                case 2:
                    openPhotoPicker();
                    publishPopup.dismiss();
                    break;
                case 5:
                    if (msg.obj != null) {
                    }
                    publishPopup.dismiss();
                    break;
                case 6:
                    if (msg.obj != null) {
                    }
                    publishPopup.dismiss();
                    break;
            }
            return false;
        }
    });
    /**
     * Receives the replies to single-picture uploads started by uploadNextPic. msg.obj is the
     * server's response text and index points at the picture just sent, so this handler and
     * uploadNextPic together walk selectedPics from index 0 to the end.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            String result = (String) msg.obj;
            String delImgPath = msg.getData().getString("delImgPath");
            switch (msg.what) {
                case 1:
                    // A purely numeric response is not parsed and leaves index and the loading
                    // dialog untouched.
                    if (!StringUtils.isNumeric(result)) {
                        String status = "";
                        String msgstr = "照片上传失败，照片已存在手机相册中，下次可以直接从相册上传。";
                        int fileId = -1;
                        try {

                            // nextValue returns whatever top-level JSON value the text holds; a
                            // value that is not an object throws ClassCastException on the cast,
                            // which is caught below together with parse errors.
                            JSONTokener jsonParser = new JSONTokener(result);
                            JSONObject obj = (JSONObject) jsonParser.nextValue();
                            if (obj.has("stat")) {
                                status = obj.getString("stat");
                            }
                            if (obj.has("msg")) {
                                msgstr = obj.getString("msg");
                            }
                            if (obj.has("fid")) {
                                fileId = obj.getInt("fid");
                            }
                            // On "ok" the picture at index takes the server's fid, or -1 if the
                            // reply has none, replacing its local id so publishTask sends server
                            // ids. After the last picture, index returns to 0 and the post itself
                            // is published.
                            if (status.equals("ok")) {
                                selectedPics.get(index).setId(fileId);
                                if (index < selectedPics.size() - 1) {
                                    index++;
                                    uploadNextPic();
                                } else {
                                    index = 0;
                                    publishTask();
                                }
                            } else {
                                dismissLoading();
                                // index is zero-based, so the number appended equals how many
                                // pictures the server accepted before this one; a failure on the
                                // third picture shows 2.
                                DialogUtils.showFinishDialog(mContext, msgstr + "已发送到第" + index + "张", new DialogUtils.DialogActions() {
                                    @Override
                                    public void finish() {

                                    }

                                    @Override
                                    public void share() {

                                    }
                                });
                            }
                        } catch (JSONException ex) {
                            // An unreadable reply ends the chain: the loading dialog closes and
                            // index stays at the failing picture.
                            dismissLoading();
                        } catch (ClassCastException ex) {
                            dismissLoading();
                        }
                    }
                    break;
                // Failure reported by the upload utility itself rather than by a server reply; the
                // chain stops at the current index, again shown zero-based.
                case 2:
                    dismissLoading();
                    DialogUtils.showFinishDialog(mContext, "照片上传失败，照片已存在手机相册中，下次可以直接从相册上传。第" + index + "张", new DialogUtils.DialogActions() {
                        @Override
                        public void finish() {

                        }

                        @Override
                        public void share() {

                        }
                    });
                    break;
                // what 11 only closes the loading dialog.
                case 11:
                    dismissLoading();
                    break;

            }
            return false;
        }
    });
    /**
     * Parses replies the same way as handler, but for a single request. The loading dialog closes
     * first for every message. Both "ok" and any other status end in a finish dialog showing the
     * server's msg, or the default upload-failed text when the reply has no msg.
     */
    private Handler resultHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            dismissLoading();
            String result = (String) msg.obj;
            Log.v("okHttpUtils", result);
            switch (msg.what) {
                case 1:
                    // Numeric replies and parse errors show nothing, since the loading dialog is
                    // already closed above.
                    if (!StringUtils.isNumeric(result)) {
                        String status = "";
                        String msgstr = "照片上传失败，照片已存在手机相册中，下次可以直接从相册上传。";
                        int fileId = -1;
                        try {
                            JSONTokener jsonParser = new JSONTokener(result);
                            JSONObject obj = (JSONObject) jsonParser.nextValue();
                            if (obj.has("stat")) {
                                status = obj.getString("stat");
                            }
                            if (obj.has("msg")) {
                                msgstr = obj.getString("msg");
                            }
                            if (obj.has("fid")) {
                                fileId = obj.getInt("fid");
                            }
                            if (status.equals("ok")) {
                                DialogUtils.showFinishDialog(mContext, msgstr, new DialogUtils.DialogActions() {
                                    @Override
                                    public void finish() {

                                    }

                                    @Override
                                    public void share() {

                                    }
                                });
                            } else {
                                DialogUtils.showFinishDialog(mContext, msgstr, new DialogUtils.DialogActions() {
                                    @Override
                                    public void finish() {

                                    }

                                    @Override
                                    public void share() {

                                    }
                                });
                            }

                        } catch (JSONException ex) {
                        } catch (ClassCastException ex) {
                        }
                    }
                    break;
                case 2:
                    DialogUtils.showFinishDialog(mContext, "照片上传失败，照片已存在手机相册中，下次可以直接从相册上传。第" + index + "张", new DialogUtils.DialogActions() {
                        @Override
                        public void finish() {

                        }

                        @Override
                        public void share() {

                        }
                    });
                    break;
                case 11:
                    dismissLoading();
                    break;
            }

            return false;
        }
    });
    /**
     * Shared end of the request paths in this class. It closes the current loading dialog if one
     * was created, re-enables the submit button and nulls the static DialogUtils.uploadDialog
     * reference.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        submitting = false;
        DialogUtils.uploadDialog = null;
    }

    /**
     * Position in selectedPics of the picture being uploaded by the uploadNextPic and handler
     * chain.
     */
    private int index = 0;
    /**
     * EXIF details of the last image that readExifRotation managed to open: "un" until then, and
     * "none" for a missing tag.
     */
    public String exifModel = "un";
    public String exifDateTime = "un";
    public String exifSource = "un";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the handler fields already exist when TaskPopupManager, RulePopup
        // and PublishPicAdapter receive them, and initViews must run before loadTypes, which
        // writes into typeText.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_will_publish);
        app = PhotoApplication.getInstance();
        mContext = this;
        popupFactory = new TaskPopupManager(mContext, app, popupHandler);
        contentRuleHelper = new RulePopup(mContext, ruleHandler);

        ruleInfo = new PopupContent();
        ruleInfo.setWelcome("求赏规则");
        ruleInfo.setButton1Text(getResources().getString(R.string.rule_qs_txt));
        typeParser = new TopicListParser();
        type = getIntent().getIntExtra("type", 0);
        picAdapter = new PublishPicAdapter(mContext, picHandler);
        selectedTopics = new ArrayList<>();
        initViews();
        // isImageType is true only for class 0.
        if (type == 0) {
            isImageType = true;
        } else {
            isImageType = false;
        }
        loadTypes();
    }

    /**
     * Reads the fixed class list of four entries with ids 0 to 3 and shows the title whose id
     * equals type. With no match, such as type 5, typeText keeps its current text.
     */
    private void loadTypes() {
        typeParser.clear();
        String typeJson = "{\n" +
                "    \"classcount\": 4,\n" +
                "    \"list\": [\n" +
                "        {\n" +
                "            \"id\": 0,\n" +
                "            \"title\": \"图片\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"id\": 1,\n" +
                "            \"title\": \"视频链接\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"id\": 2,\n" +
                "            \"title\": \"音乐链接\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"id\": 3,\n" +
                "            \"title\": \"文字链接\"\n" +
                "        }\n" +
                "    ]\n" +
                "}";
        typeParser.readData(typeJson);
        for (TopicItem topic : typeParser.getTopics()) {
            if (topic.getId() == type) {
                typeText.setText(topic.getTitle());
            }
        }
    }

    /**
     * Looks up the views and attaches click listeners. It also seeds the picture grid with only
     * the placeholder, so it must run before anything touches displayPics or selectedPics.
     */
    private void initViews() {
        LinearLayout backBtn = (LinearLayout) this.findViewById(R.id.qiushang_publish_task_return_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView submitBtn = (TextView) this.findViewById(R.id.qiushang_publish_task_publish);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while submitting is true are dropped.
                if (!submitting) {
                    submitPublish();
                }

            }
        });

        type1Layout = (LinearLayout) this.findViewById(R.id.layout_type_1);
        type2Layout = (LinearLayout) this.findViewById(R.id.layout_type_2);
        linkEdit = (EditText) this.findViewById(R.id.qiushang_publish_task_link);
        contentEdit = (EditText) this.findViewById(R.id.qiushang_publish_task_content);
        picGrid = (GridView) this.findViewById(R.id.qiushang_publish_task_pictures);
        picCountTips = (TextView) this.findViewById(R.id.qiushang_publish_task_pictures_tips);

        typeLayout = (RelativeLayout) this.findViewById(R.id.qiushang_publish_task_type_layout);
        typeText = (TextView) this.findViewById(R.id.qiushang_publish_task_type);

        typeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTypeSelect();
            }
        });

        titleLayout = (RelativeLayout) this.findViewById(R.id.qiushang_publish_task_title_layout);
        titleText = (TextView) this.findViewById(R.id.qiushang_publish_task_title_text);
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTitleSelect();
            }
        });

        displayPics = new ArrayList<>();
        selectedPics = new ArrayList<>();
        // Start state: no pictures, and a single placeholder with id -1 as the only grid item.
        Photo addPhoto = new Photo();
        addPhoto.setId(-1);
        displayPics.add(addPhoto);
        picAdapter.setList(displayPics);
        picGrid.setAdapter(picAdapter);

        topicLayout = (FlowLayout) this.findViewById(R.id.topic_layout);
        // Gaps between topic chips, converted from 10 dp and 5 dp to pixels.
        topicLayout.setHorizontalSpacing(DisplayUtil.dip2px(this, 10));
        topicLayout.setVerticalSpacing(DisplayUtil.dip2px(this, 5));
        topicButton = (TextView) this.findViewById(R.id.topic_btn);
        topicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTopicSelect();
            }
        });

        LinearLayout ruleToggle = (LinearLayout) this.findViewById(R.id.qiushang_publish_task_rule);
        ruleArrow = (ImageView) this.findViewById(R.id.qiushang_publish_task_rule_img);
        ruleToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow turns up here, and ruleHandler turns it down again when the popup
                // reports back.
                ruleArrow.setImageResource(R.drawable.rule_up);
                showRule();
            }
        });

        awardEdit = (EditText) this.findViewById(R.id.qiushang_publish_task_award);
        moreButton = (TextView) this.findViewById(R.id.qiushang_publish_task_more);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMoreWill();
            }
        });
    }

    private void openMoreWill() {
        Intent intent = new Intent(mContext, MoreWillActivity.class);
        startActivity(intent);
    }

    /**
     * Sends the whole post in one background request: each selected picture's compressed path, the
     * award as "aw" and the description as "des". The upper-case tokens in the query are not
     * replaced in this method; the URL only goes through app.buildSignedUrl. Single-photo picks
     * are sent from their picked path and multi-photo picks from their compressed copies.
     */
    private void submitPublish() {

        String uploadUrl = "https://www.app-host.example/qz/willpub.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        // The dialog is shown before the task starts, and UploadTask.onPostExecute closes it
        // through dismissLoading.
        loadingDialog = DialogUtils.showUploadDialogOnce(mContext, "正在发布小心愿...");
        uploadUrl = app.buildSignedUrl(uploadUrl);

        List<String> picPaths = new ArrayList<>();
        for (Photo pic : selectedPics) {
            picPaths.add(pic.getCompressedPath());
        }
        Map<String, String> params = new HashMap<>();
        params.put("aw", awardEdit.getText().toString());
        params.put("des", contentEdit.getText().toString());

        UploadTask task = new UploadTask(picPaths, params);
        task.execute(uploadUrl);

    }

    private void showRule() {
        contentRuleHelper.showHighlightedTail(contentEdit, ruleInfo);
    }

    /**
     * One step of the sequential upload. It reprocesses the picture at index, stores the new path
     * back on it and starts an upload whose reply arrives in handler, which calls this again for
     * the next index. A lone picture or class 5 goes through preparePhoto, where GIFs and very
     * tall images are copied unchanged; anything else goes through compressPhoto.
     */
    private void uploadNextPic() {
        if (index >= selectedPics.size()) {
            // all pictures uploaded.
            index = 0;
            publishTask();
        }
        String picPath = selectedPics.get(index).getCompressedPath();
        String retPath = "";
        if (selectedPics.size() == 1 || type == 5) {
            retPath = preparePhoto(picPath);
        } else {
            retPath = compressPhoto(picPath);
        }

        // Storing the generated path means clearTempFiles deletes this copy when the activity
        // finishes.
        selectedPics.get(index).setCompressedPath(retPath);
        String uploadUrl = "https://www.app-host.example/qz/satap.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        PhotoUploadUtils task = new PhotoUploadUtils(this, retPath, handler, 0);
        task.execute(uploadUrl);
        Log.i("upLoadPics", "uploadPath:" + retPath + "--url:" + uploadUrl);
        // The dialog counts from 1: while index is 2, it reports the third picture.
        loadingDialog = DialogUtils.showUploadDialogOnce(mContext, "正在上传第" + (index + 1) + "张照片...");

    }

    /**
     * Publishes the post once pictures carry ids. Picture ids and topic ids are joined with ";"
     * and the title is URL-encoded. The URL tokens are replaced before buildSignedUrl runs. The
     * description goes in the POST body as "des", and app.getCookieJson is sent as the Cookie
     * header.
     */
    private void publishTask() {
        loadingDialog = DialogUtils.showUploadDialogOnce(mContext, "正在发布求赏...");
        String picids = "";
        // Example: ids 12 and 15 build "12;15;", and the trailing separator is cut to give
        // "12;15". With no pictures the string stays empty.
        for (Photo pic : selectedPics) {
            picids += pic.getId() + ";";
        }
        if (picids.length() > 0) {
            picids = picids.substring(0, picids.length() - 1);
        }
        String title = titleText.getText().toString();
        try {
            // Encoding keeps spaces, "&" and non-ASCII title text from breaking the query string.
            // Java guarantees UTF-8, so the catch is not reached for this charset.
            title = URLEncoder.encode(title, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String topics = "";
        for (TopicItem topic : selectedTopics) {
            topics += topic.getId() + ";";
        }
        // Any non-empty join holds at least one digit plus ";", so a length above 1 cuts the
        // separator just as the picture-id test does.
        if (topics.length() > 1) {
            topics = topics.substring(0, topics.length() - 1);
        }
        Log.v("typeList", "topics:" + topics);

        String uploadUrl = "https://www.app-host.example/qz/sab.php?topic=TOPICS&title=TITLE_TEXT&type=PIC_TYPE&class=PIC_CLASS&plist=PIC_IDS&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        // Each token is swapped for its value. For example, class 2 with picType 0 gives "class=2"
        // and "type=0".
        uploadUrl = uploadUrl.replace("PIC_TYPE", picType + "").replace("PIC_CLASS", type + "").replace("PIC_IDS", picids).replace("TITLE_TEXT", title).replace("TOPICS", topics);
        Log.v("typeList", "url:" + uploadUrl);
        contentText = contentEdit.getText().toString();

        // buildSignedUrl runs on the fully substituted URL, after every token above has been
        // replaced.
        uploadUrl = app.buildSignedUrl(uploadUrl);
        Log.v("typeList", "url:" + uploadUrl);
        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(this);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        AjaxParams params = new AjaxParams();
        params.put("des", contentText);
        // Both callbacks close the loading dialog first. On "ok" the activity closes with
        // RESULT_OK, which deletes temporary files through finish, and the server's msg appears as
        // a toast. Any other status shows msg in a dialog; numeric or unparsable replies show
        // nothing.
        finalHttp.post(uploadUrl, params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                dismissLoading();
                Log.v("SingleTask", (String) o);
                boolean isNumeric = StringUtils.isNumeric((String) o);
                try {
                    if (!isNumeric) {
                        JSONTokener jsonParser = new JSONTokener((String) o);
                        JSONObject obj = (JSONObject) jsonParser.nextValue();
                        String status = "";
                        if (obj.has("stat")) {
                            status = obj.getString("stat");
                        }
                        String msg = "";
                        if (obj.has("msg")) {
                            msg = obj.getString("msg");
                        }
                        if (status.equals("ok")) {
                            finishWithResult();
                            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        } else {
                            DialogUtils.showMessageDialog(mContext, msg);
                        }
                    }
                } catch (JSONException ex) {
                } catch (ClassCastException ex) {
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                dismissLoading();
                showToast("网络不给力！");
            }
        });
    }

    private void openTypeSelect() {
        Intent i = new Intent(this, QSTypeSelectActivity.class);
        // The current class goes along, and the answer returns under request code 0 with "type"
        // and "typeText" extras.
        i.putExtra("type", type);
        startActivityForResult(i, REQUEST_SELECT_TYPES);
    }

    private void openTopicSelect() {
        Intent i = new Intent(this, TopicSelectActivity.class);
        // The raw cast holds because selectedTopics is always an ArrayList: either the one built
        // in onCreate or the list returned by getParcelableArrayListExtra.
        i.putParcelableArrayListExtra("types", (ArrayList) selectedTopics);
        startActivityForResult(i, REQUEST_SELECT_TOPICS);
    }

    private void openTitleSelect() {
        Intent i = new Intent(this, PublishQSTitleActivity.class);
        String subject = titleText.getText().toString();
        // The text "必填" counts as no title, so it is not passed on as a subject.
        if (!subject.equals("必填")) {
            i.putExtra("subject", subject);
        }
        startActivityForResult(i, REQUEST_SELECT_TITLES);
    }

    private void openPhotoSelect() {
        Intent intent = new Intent(mContext, SelectPhotoActivity.class);
        // The chosen photo comes back as a URI under request code 1.
        intent.putExtra("type", 1);
        startActivityForResult(intent, REQUEST_SELECT_PHOTO);
    }

    private void openPhotoPicker() {
        Intent intent = new Intent(mContext, SelectPhotoPickerActivity.class);
        // Only the free slots are requested: 12 selected pictures leave 38.
        intent.putExtra("maximgnum", maxPicCount - selectedPics.size());
        // Class 5 restricts the picker to GIFs, which preparePhoto later copies without
        // re-encoding.
        if (type == 5) {
            intent.putExtra("gifonly", true);
        }
        startActivityForResult(intent, REQUEST_SELECT_PHOTOS);
    }

    /**
     * Chooses a capture popup by flag string; this class only passes "100". An unknown flag keeps
     * the previously created popup. The popup appears at offset 0,0 in the window that holds
     * contentEdit.
     */
    private void showPopup(String flags) {
        if (flags.equals("100")) {
            publishPopup = popupFactory.getCapturePopup();
        } else if (flags.equals("110")) {
            publishPopup = popupFactory.getCapturePopupMenu3();
        } else if (flags.equals("111")) {
            publishPopup = popupFactory.getCapturePopupMenu2();
        } else if (flags.equals("10")) {
            publishPopup = popupFactory.getCapturePopupMenu4();
        }

        if (publishPopup != null) {
            publishPopup.showAtLocation(contentEdit, Gravity.NO_GRAVITY, 0, 0);
            publishPopup.update();
        }
    }

    /**
     * The adapter item is looked up twice, and the second lookup still works after the removal
     * because displayPics is only rebuilt afterwards. Removing from selectedPics by object works
     * only because the adapter holds the same Photo instances. This index parameter hides
     * the upload index field.
     */
    private void removePic(int index) {
        selectedPics.remove(picAdapter.getItem(index));
        deleteTempFile(((Photo) picAdapter.getItem(index)).getLocalPath());
        displayPics.clear();
        displayPics.addAll(selectedPics);
        Photo addPhoto = new Photo();
        addPhoto.setId(-1);
        displayPics.add(addPhoto);
        picAdapter.setList(displayPics);
        picAdapter.notifyDataSetChanged();
        // The label shows the count against the fixed cap of 50.
        picCountTips.setText(selectedPics.size() + "/50");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so data is only read after RESULT_OK.
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) { // 判断返回码
            case REQUEST_SELECT_TYPES:
                int selectedType = data.getIntExtra("type", 0);
                String typeValue = data.getStringExtra("typeText");
                typeText.setText(typeValue); // 填充类型数据
                // The title is cleared on every class selection, even when the class did not
                // change.
                titleText.setText("");
                // Class 3 uses the second input layout, and every other class uses the first.
                if (selectedType == 3) {
                    type2Layout.setVisibility(View.VISIBLE);
                    type1Layout.setVisibility(View.GONE);
                } else {
                    type1Layout.setVisibility(View.VISIBLE);
                    type2Layout.setVisibility(View.GONE);
                }
                // Only a real class change drops the selected pictures, leaving the grid with the
                // lone placeholder and the label at "0/50". The dropped files are not deleted
                // here, and finish only deletes files still in selectedPics.
                if (selectedType != type) {
                    // type changed, reset selected pictures
                    selectedPics.clear();
                    displayPics.clear();
                    displayPics.addAll(selectedPics);
                    if (displayPics.size() < maxPicCount) {
                        Photo addPhoto = new Photo();
                        // placeholder for picture selector;
                        addPhoto.setId(-1);
                        displayPics.add(addPhoto);
                    }
                    picAdapter.setList(displayPics);
                    picAdapter.notifyDataSetChanged();
                    picCountTips.setText(selectedPics.size() + "/50");
                }
                type = selectedType;
                break;
            case REQUEST_SELECT_TITLES:
                String subject = data.getExtras().getString("subject");
                // An empty subject leaves the current title in place.
                if (!subject.equals("")) {
                    titleText.setText(subject);
                }
                break;
            case REQUEST_SELECT_PHOTO:
                // A single picked photo sets picType to 0 and keeps the URI's path as both
                // compressed and local path, so submitPublish sends the picked file itself.
                picType = 0;
                Uri uri = data.getData(); // 获得图片的uri
                if (uri != null) {
                    String path = uri.getPath();
                    if (!StringUtils.isEmpty(path)) {
                        Log.v("PublishActivity", path);
                        Photo selectedPhoto = new Photo();
                        selectedPhoto.setUri(uri);
                        selectedPhoto.setCompressedPath(path);
                        selectedPhoto.setLocalPath(path);
                        selectedPics.add(selectedPhoto);

                        displayPics.clear();
                        displayPics.addAll(selectedPics);
                        if (displayPics.size() < maxPicCount) {
                            Photo addPhoto = new Photo();
                            // placeholder for picture selector;
                            addPhoto.setId(-1);
                            displayPics.add(addPhoto);
                        }
                        picAdapter.setList(displayPics);
                        picAdapter.notifyDataSetChanged();

                        picCountTips.setText(selectedPics.size() + "/50");
                    }
                }
                break;
            case REQUEST_SELECT_PHOTOS:
                if (data != null) {
                    List<String> imgpaths = data.getStringArrayListExtra("imgpaths");
                    processingDialog = DialogUtils.showUploadDialog(mContext, "正在处理图片...");
                    ImageProcessTask task = new ImageProcessTask();
                    // The list is the single element of a List array, matching params[0] in
                    // processImages; the processing dialog stays up until onPostExecute.
                    task.execute(new List[]{imgpaths});
                }
                break;
            case REQUEST_SELECT_TOPICS:
                // Replaces the whole topic list with what the picker returned, then rebuilds the
                // chips.
                selectedTopics = data.getParcelableArrayListExtra("types");
                refreshTopics();
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the first child of the flow layout, removes all others and adds one chip per selected
     * topic, so repeated calls never duplicate chips.
     */
    private void refreshTopics() {
        int count = topicLayout.getChildCount();
        if (count > 1) {
            topicLayout.removeViews(1, count - 1);
        }
        for (TopicItem topic : selectedTopics) {
            topicLayout.addView(createTopicView(topic));
        }
    }

    private EPTextView createTopicView(TopicItem topic) {
        EPTextView topicView = new EPTextView(mContext);
        topicView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Padding of 10 dp left and right and 5 dp top and bottom, converted to pixels.
        topicView.setPadding(DisplayUtil.dip2px(mContext, 10), DisplayUtil.dip2px(mContext, 5), DisplayUtil.dip2px(mContext, 10), DisplayUtil.dip2px(mContext, 5));
        topicView.setGravity(Gravity.CENTER);
        // getDimension already returns pixels, so the size is set in px units to avoid scaling it
        // a second time.
        topicView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_h3));
        topicView.setTextColor(getResources().getColor(R.color.qiezi_lightgray));
        topicView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_cornerrect_topic));
        topicView.setText("#" + topic.getTitle() + "#");
        return topicView;
    }

    /**
     * Every exit through finish, including finishWithResult and the back button, deletes the
     * temporary files first.
     */
    @Override
    public void finish() {
        clearTempFiles();
        super.finish();
    }

    /**
     * Writes a JPEG copy, rotated per the EXIF tag and fitted within 1080 by 1920 on the short and
     * long sides, at quality 72. It returns the copy's path, or "" for empty input or when the
     * file cannot be opened. The file is decoded twice: once for its bounds, then with a sample
     * size.
     */
    public String compressPhoto(String origin) {
        if (origin.equals("")) {
            return "";
        }
        float rotation = readExifRotation(origin);
        int standardWidth = photoWidth;
        int standardHeight = photoHeight;


        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;

        Bitmap bitmap;
        bitmap = BitmapFactory.decodeFile(origin, opts);

        float scale = 1.0f;
        float scale_a = 1.0f;
        float scale_b = 1.0f;

        // Sample factors per side, rounded up. A 4032-wide, 3024-high photo gives
        // ceil(3024/1920)=2 and ceil(4032/1080)=4. These compare raw width with photoWidth without
        // swapping for landscape, unlike the scale step below.
        int be_h = (int) Math.ceil((float) opts.outHeight / (float) standardHeight);
        int be_w = (int) Math.ceil((float) opts.outWidth / (float) standardWidth);
        Log.i("cap", "heith:" + be_h);
        Log.i("cap", "width:" + be_w);
        // If either side already fits, there is no subsampling; otherwise the larger factor is
        // used, which is 4 in the example above.
        if (be_h <= 1 || be_w <= 1) {
            be_h = be_w = 1;
        } else if (be_h > be_w) {
            be_w = be_h;
        } else {
            be_h = be_w;
        }
        // The decoder may round a non-power-of-two sample size down, and after this second decode
        // outWidth and outHeight report the size actually produced.
        opts.inSampleSize = be_w;
        opts.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(origin, opts);
        int height = opts.outHeight;
        int width = opts.outWidth;

        // After the swap, height is the longer side, so the longer side is checked against 1920
        // and the shorter against 1080.
        if (height < width) {
            height = opts.outWidth;
            width = opts.outHeight;
        }
        scale_a = ((float) standardHeight) / height;
        scale_b = ((float) standardWidth) / width;

        // Scale only ever shrinks: the smaller ratio is taken when either is below 1, otherwise 1.
        // A 3024 by 4032 portrait decoded with its sample of 3 rounded to 2 gives 1512 by 2016.
        // That yields 1920/2016≈0.95 and 1080/1512≈0.71, so about 1080 by 1440.
        if (scale_a < 1 || scale_b < 1) {
            scale = scale_a < scale_b ? scale_a : scale_b;
        }

        String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/eggplant/";
        FileUtils.createDir(storagePath);
        // The name is "s", then the second-resolution timestamp, then fileSeq, which keeps names
        // created within the same second apart.
        File imgFile = new File(storagePath, "s" + newFileStamp() + (fileSeq++) + ".jpg");
        String imgPath = "";
        try {
            // A leftover file with the same name is replaced.
            if (imgFile.exists()) {
                imgFile.delete();
            }
            imgFile.createNewFile();
            imgPath = imgFile.getPath();
        } catch (IOException e) {
            return imgPath; //prevent the situation that create image file failed.
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imgFile);
        } catch (FileNotFoundException e) {
            return "";  //prevent the saving failure.
        }

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale); /*长和宽放大缩小的比例*/
        // Rotation is applied after scaling; readExifRotation only returns 0, 90, 180 or 270.
        if (rotation != 0) {
            matrix.postRotate(rotation);
        }
        // After a failed decode no size is positive: nothing is written and the path of the empty
        // file is still returned.
        if (opts.outWidth > 0 && opts.outHeight > 0) {
            Bitmap resize = Bitmap.createBitmap(bitmap, 0, 0, opts.outWidth, opts.outHeight, matrix, true);
            resize.compress(Bitmap.CompressFormat.JPEG, 72, fos);
            bitmap.recycle();
            resize.recycle();
        }
        try {
            fos.flush();
            fos.close();
        } catch (IOException e) {
            imgPath = "";
        }
        return imgPath;
    }

    /**
     * Same steps as compressPhoto, with 270 by 480 bounds and JPEG quality 60. In ImageProcessTask
     * its output becomes the grid's local path. A 4032 by 3024 photo gives factors 7 and 15; if 15
     * is rounded to 8, it decodes to 504 by 378. Scale min(480/504, 270/378)≈0.71 then gives about
     * 360 by 270.
     */
    public String compressThumb(String origin) {
        if (origin.equals("")) {
            return "";
        }
        float rotation = readExifRotation(origin);
        int standardWidth = thumbWidth;
        int standardHeight = thumbHeight;


        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;

        Bitmap bitmap;
        bitmap = BitmapFactory.decodeFile(origin, opts);

        float scale = 1.0f;
        float scale_a = 1.0f;
        float scale_b = 1.0f;

        int be_h = (int) Math.ceil((float) opts.outHeight / (float) standardHeight);
        int be_w = (int) Math.ceil((float) opts.outWidth / (float) standardWidth);
        Log.i("cap", "heith:" + be_h);
        Log.i("cap", "width:" + be_w);
        if (be_h <= 1 || be_w <= 1) {
            be_h = be_w = 1;
        } else if (be_h > be_w) {
            be_w = be_h;
        } else {
            be_h = be_w;
        }
        opts.inSampleSize = be_w;
        opts.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(origin, opts);
        int height = opts.outHeight;
        int width = opts.outWidth;

        if (height < width) {
            height = opts.outWidth;
            width = opts.outHeight;
        }
        scale_a = ((float) standardHeight) / height;
        scale_b = ((float) standardWidth) / width;

        if (scale_a < 1 || scale_b < 1) {
            scale = scale_a < scale_b ? scale_a : scale_b;
        }

        String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/eggplant/";
        FileUtils.createDir(storagePath);
        File imgFile = new File(storagePath, "s" + newFileStamp() + (fileSeq++) + ".jpg");
        String imgPath = "";
        try {
            if (imgFile.exists()) {
                imgFile.delete();
            }
            imgFile.createNewFile();
            imgPath = imgFile.getPath();
        } catch (IOException e) {
            return imgPath; //prevent the situation that create image file failed.
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imgFile);
        } catch (FileNotFoundException e) {
            return "";  //prevent the saving failure.
        }

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale); /*长和宽放大缩小的比例*/
        if (rotation != 0) {
            matrix.postRotate(rotation);
        }
        if (opts.outWidth > 0 && opts.outHeight > 0) {
            Bitmap resize = Bitmap.createBitmap(bitmap, 0, 0, opts.outWidth, opts.outHeight, matrix, true);
            resize.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            bitmap.recycle();
            resize.recycle();
        }
        try {
            fos.flush();
            fos.close();
        } catch (IOException e) {
            imgPath = "";
        }
        return imgPath;
    }

    /**
     * Like compressPhoto, except GIFs and images taller than 16:9 are copied byte for byte instead
     * of re-encoded, and the copy's path is returned. Rotation is read for every non-GIF but only
     * applied when re-encoding.
     */
    public String preparePhoto(String origin) {
        if (origin.equals("")) {
            return "";
        } else if (origin.endsWith(".gif")) {
            // if gif image, then copy directly
            String imgPath = "";
            String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/eggplant/";

            // GIF copies keep the .gif extension.
            imgPath = storagePath + "s" + newFileStamp() + (fileSeq++) + ".gif";

            FileUtils.copySDFileTo(origin, imgPath);
            return imgPath;
        }
        float rotation = readExifRotation(origin);
        int standardWidth = photoWidth;
        int standardHeight = photoHeight;


        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;

        Bitmap bitmap;
        bitmap = BitmapFactory.decodeFile(origin, opts);

        // 1.7777778 is 16/9. A 1080-wide, 2400-high image gives about 2.22 and is copied unchanged
        // as .jpg.
        if ((float) opts.outHeight / (float) opts.outWidth > 1.7777778F) {
            // if the image is taller than 16:9, then copy directly
            String imgPath = "";
            String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/eggplant/";

            imgPath = storagePath + "s" + newFileStamp() + (fileSeq++) + ".jpg";

            FileUtils.copySDFileTo(origin, imgPath);
            return imgPath;
        }
        float scale = 1.0f;
        float scale_a = 1.0f;
        float scale_b = 1.0f;

        int be_h = (int) Math.ceil((float) opts.outHeight / (float) standardHeight);
        int be_w = (int) Math.ceil((float) opts.outWidth / (float) standardWidth);
        Log.i("cap", "heith:" + be_h);
        Log.i("cap", "width:" + be_w);
        if (be_h <= 1 || be_w <= 1) {
            be_h = be_w = 1;
        } else if (be_h > be_w) {
            be_w = be_h;
        } else {
            be_h = be_w;
        }
        opts.inSampleSize = be_w;
        opts.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(origin, opts);
        int height = opts.outHeight;
        int width = opts.outWidth;

        if (height < width) {
            height = opts.outWidth;
            width = opts.outHeight;
        }
        scale_a = ((float) standardHeight) / height;
        scale_b = ((float) standardWidth) / width;

        if (scale_a < 1 || scale_b < 1) {
            scale = scale_a < scale_b ? scale_a : scale_b;
        }

        String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/eggplant/";
        FileUtils.createDir(storagePath);
        File imgFile = new File(storagePath, "s" + newFileStamp() + (fileSeq++) + ".jpg");
        String imgPath = "";
        try {
            if (imgFile.exists()) {
                imgFile.delete();
            }
            imgFile.createNewFile();
            imgPath = imgFile.getPath();
        } catch (IOException e) {
            return imgPath; //prevent the situation that create image file failed.
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imgFile);
        } catch (FileNotFoundException e) {
            return "";  //prevent the saving failure.
        }

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale); /*长和宽放大缩小的比例*/
        if (rotation != 0) {
            matrix.postRotate(rotation);
        }
        if (opts.outWidth > 0 && opts.outHeight > 0) {
            Bitmap resize = Bitmap.createBitmap(bitmap, 0, 0, opts.outWidth, opts.outHeight, matrix, true);
            resize.compress(Bitmap.CompressFormat.JPEG, 72, fos);
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (resize != null) {
                resize.recycle();
            }
        }
        try {
            fos.flush();
            fos.close();
        } catch (IOException e) {
            imgPath = "";
        }
        return imgPath;
    }

    /**
     * Returns the degrees the EXIF orientation tag calls for: 90, 180 or 270, or 0 for anything
     * else, including a missing tag or an unreadable file. Each successful read also overwrites
     * the public exif fields with the camera model, capture time and a screenshot guess.
     */
    public float readExifRotation(String origin) {
        ExifInterface exif = null;
        float rotation = 0;
        try {
            exif = new ExifInterface(origin);
        } catch (IOException ex) {
        }
        if (exif != null) {
            // 读取图片中相机方向信息
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                default:
                    break;
            }

            this.exifModel = exif.getAttribute(ExifInterface.TAG_MODEL);
            if (exifModel == null) {
                exifModel = "none";
            }
            this.exifDateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
            if (exifDateTime == null) {
                exifDateTime = "none";
            }
            this.exifSource = "none";
            // indexOf > 0 needs the text after at least one character, so a path like
            // ".../Screenshot_1.png" is marked "screen". Leaving off the first letter matches both
            // "Screenshot_" and "screenshot_".
            if (origin.indexOf("creenshot_") > 0) {
                this.exifSource = "screen";
            }
        }

        return rotation;
    }

    /**
     * Fourteen digits, year through second. A new formatter per call means no SimpleDateFormat,
     * which is not thread-safe, is shared between ImageProcessTask's background thread and the UI
     * thread.
     */
    private String newFileStamp() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Deletes, on a separate thread, both the local and the compressed file of every picture still
     * in selectedPics. For a single-photo pick both paths are the picked file itself, so that file
     * is deleted too.
     */
    private void clearTempFiles() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Photo pic : selectedPics) {
                    deleteTempFile(pic.getLocalPath());
                    deleteTempFile(pic.getCompressedPath());
                }
            }
        }).start();
    }

    private void deleteTempFile(String filePath) {
        FileUtils.deleteFile(filePath);
    }

    private void finishWithResult() {
        // RESULT_OK tells the caller the post was accepted, and finish then clears the temporary
        // files.
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Raw AsyncTask that turns picker paths into Photo entries off the UI thread, then refreshes
     * the grid on it. doInBackground and onPostExecute(Object) only cast and forward to the typed
     * helpers below.
     */
    class ImageProcessTask extends AsyncTask {


        @Override
        protected Object doInBackground(Object[] params) {
            return processImages((List<String>[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onPostExecute((String) result);
        }

        /**
         * For each path, a thumbnail and a full-size copy are written. The Photo gets the next
         * local id, with the full-size copy as its compressed path and the thumbnail as its local
         * path. displayPics is rebuilt here, but the adapter only receives it in onPostExecute.
         * The return value is always null.
         */
        protected String processImages(List<String>... params) {
            for (String path : params[0]) {
                Log.v("imgpaths", path);
                String compressedThumb = compressThumb(path);
                String compressedPhoto = compressPhoto(path);
                // The emptiness test looks at the source path, after both copies have been made.
                if (!StringUtils.isEmpty(path)) {
                    Photo photo = new Photo();

                    photo.setId(picIdSeq++);
                    photo.setCompressedPath(compressedPhoto);
                    photo.setLocalPath(compressedThumb);
                    selectedPics.add(photo);
                }
            }
            displayPics.clear();
            displayPics.addAll(selectedPics);
            if (displayPics.size() < maxPicCount) {
                Photo addPhoto = new Photo();
                // placeholder for picture selector;
                addPhoto.setId(-1);
                displayPics.add(addPhoto);
            }
            return null;
        }

        protected void onPostExecute(String result) {
            if (processingDialog != null) {
                processingDialog.dismiss();
            }

            picAdapter.setList(displayPics);
            picAdapter.notifyDataSetChanged();

            picCountTips.setText(selectedPics.size() + "/50");

            LinearLayout.LayoutParams gridLayout = (LinearLayout.LayoutParams) picGrid.getLayoutParams();
            // Grid height from item count, four items per row, rounded up. Five pictures plus the
            // placeholder make 6 items, 2 rows and 172 dp. A full set of 50 has no placeholder and
            // needs 13 rows.
            int itemCount = (selectedPics.size() == maxPicCount) ? maxPicCount : selectedPics.size() + 1;
            gridLayout.height = (itemCount % 4 == 0 ? (itemCount / 4) : (itemCount / 4 + 1)) * DisplayUtil.dip2px(mContext, 86);
            /*向上取整*/
            picGrid.setLayoutParams(gridLayout);
        }

    }

    /**
     * Sends the paths and form fields in one blocking call on a background thread; the URL is the
     * single execute argument.
     */
    private class UploadTask extends AsyncTask<String, Void, String> {
        private List<String> picPaths;
        Map<String, String> params;

        public UploadTask(List<String> paths, Map<String, String> params) {
            picPaths = paths;
            this.params = params;
        }

        @Override
        protected String doInBackground(String... inputParams) {
            String httpUrl = inputParams[0];
            return PhotoUploadUtil.MyUploadMultiFileSync(httpUrl, picPaths, params);
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            // Handles the reply the same way as publishTask's onSuccess: on "ok" the activity
            // closes with a toast, another status shows a dialog, and numeric or unparsable
            // replies only reach the log below.
            dismissLoading();
            boolean isNumeric = StringUtils.isNumeric(result);
            if (!isNumeric) {
                try {
                    JSONTokener jsonParser = new JSONTokener(result);
                    JSONObject obj = (JSONObject) jsonParser.nextValue();
                    String status = "";
                    if (obj.has("stat")) {
                        status = obj.getString("stat");
                    }
                    String msg = "";
                    if (obj.has("msg")) {
                        msg = obj.getString("msg");
                    }
                    if (status.equals("ok")) {
                        finishWithResult();
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        DialogUtils.showMessageDialog(mContext, msg);
                    }

                } catch (JSONException ex) {
                } catch (ClassCastException ex) {
                }
            }
            Log.i("PhotoUploadUtil", result);
        }
    }
}
