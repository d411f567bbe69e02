/*
 * Shows one photo-contest task as a scrolling list. Its header rows hold a banner with a search
 * box, the task description and, for a logged-in user, a card for that user's own photo, followed
 * by the task's photo grid. initData takes the task from the local task store; when that fails,
 * loadTask fetches it and then calls loadTaskPage. loadTaskPage clears the task's cached DYJPic
 * rows, fetches the photo page and passes the user's own photo to buildPhotoList, which rebuilds
 * every header view. Search, voting and opening the capture page use signed GET requests or local
 * FinalDb queries. The Handler reaches header views that exist only after buildPhotoList has run.
 */
package com.obmevia.photo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.model.DYJPic;
import com.obmevia.photo.model.DYJTask;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.ImageUtils;
import com.obmevia.photo.widget.AccountDialogs;
import com.obmevia.photo.widget.RefreshListView;
import com.obmevia.photo.widget.TaskPhotoGrid;
import com.obmevia.photo.widget.TaskPopupManager;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TaskDYJActivity extends BaseActivity {
    /**
     * Builds the capture popup; showCaptureMenu sets its task id on each call.
     */
    private TaskPopupManager capturePopupBuilder;
    /**
     * Grid helper kept from the latest buildPhotoList; its setupList supplies the list view that
     * is shown.
     */
    private TaskPhotoGrid photoGridAdapter;

    private RefreshListView photoListView;
    private LinearLayout photoList;
    /**
     * Header views inflated by the create*Header methods. They are null until buildPhotoList runs,
     * and both the handler and onResume read them.
     */
    private View bannerView, customView, passedView, descView;
    private ImageView captureButton, bannerImage, returnButton, leftImage, rightImage,
            rightRankImage, rightVoteImage;
    private RelativeLayout rightMaskLayout;
    private TextView priceText, titleText, areaText, startTimeText,
            endTimeText, pvText, ruleText, shareTaskText,
            leftMaskText, rightIdText, rightNumText;
    private EditText searchInput;
    private PopupWindow capturePopup;

    /**
     * taskid is 0 when the intent has no id; halfWidth sizes the grid and the photo cards; myRank
     * comes from the myrank field of the photo response; selectedPhotoId is 0 until the
     * passed-photo image is tapped.
     */
    private int systemColor, taskid, screenHeight, halfWidth, myRank, selectedPhotoId, loginState;
    /**
     * Time of the last search accepted. Both search listeners share it, and createBannerHeader
     * resets it, so a search sent within one second of a list rebuild is swallowed.
     */
    private long mLastTime;
    private DYJTask task;
    private PhotoApplication app;
    private AccountDialogs photoLoader;
    private Context mContext;
    private String uri, taskUrl;
    /**
     * Set when the passed-photo header is built. Message 7 uses it to choose which header's vote
     * count to update.
     */
    private boolean passedPhotoShown = false;
    /**
     * Routes work to the UI thread. The message code in what picks the action, and obj, arg1, arg2
     * and the data bundle carry its arguments.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent i;
            switch (msg.what) {
                case 5:
                    if (msg.obj != null) {
                    }
                    break;
                case 8:
                    // Rebuilds the page from the current task; it does nothing while task is still
                    // null.
                    loadTaskPage();
                    break;
                case 3: // show a photo
                    // obj holds the task id as an Integer, arg1 the photo id and arg2 the sold
                    // value. position, single and flag are forwarded only when the sender put them
                    // in the data bundle.
                    if (msg.obj != null) {
                        i = new Intent();
                        i.setClass(TaskDYJActivity.this, DYJPhotoShowActivity.class);

                        i.putExtra("taskid", (Integer) msg.obj);
                        i.putExtra("sold", Integer.valueOf(msg.arg2));
                        i.putExtra("pid", Integer.valueOf(msg.arg1));
                        Bundle extra = msg.getData();
                        if(extra.containsKey("position")){
                            i.putExtra("position", extra.getInt("position"));
                        }
                        if(extra.containsKey("single")){
                            i.putExtra("single", extra.getInt("single"));
                        }
                        if(extra.containsKey("flag")){
                            i.putExtra("flag", extra.getInt("flag"));
                        }
                        // Request code 1 goes to onActivityResult, which leaves the page as it is
                        // for this code.
                        TaskDYJActivity.this.startActivityForResult(i, 1);
                    }
                    break;
                case 1: // open the capture page with photo source 1
                    // obj holds the task id. Request code 2 makes onActivityResult reload the page
                    // when the capture page returns RESULT_OK.
                    if (msg.obj != null) {
                        i = new Intent();
                        i.setClass(TaskDYJActivity.this, TaskDYJCaptureActivity.class);
                        i.putExtra("taskid", (Integer) msg.obj);
                        i.putExtra("photosource", 1);
                        TaskDYJActivity.this.startActivityForResult(i, 2);
                        // dismiss assumes showCaptureMenu has already created capturePopup.
                        TaskDYJActivity.this.capturePopup.dismiss();
                    }
                    break;
                case 2: // open the capture page with photo source 2
                    if (msg.obj != null) {
                        i = new Intent();
                        i.setClass(TaskDYJActivity.this, TaskDYJCaptureActivity.class);
                        i.putExtra("taskid", (Integer) msg.obj);
                        i.putExtra("photosource", 2);
                        TaskDYJActivity.this.startActivityForResult(i, 2);
                        // Same as case 1, but with photo source 2.
                        TaskDYJActivity.this.capturePopup.dismiss();
                    }
                    break;
                case 6://passed photo header
                    if (msg.obj != null) {
                        // Fills the avatar on the passed-photo header. passedView must already be
                        // inflated by createPassedHeader.
                        ImageView userImage = (ImageView) passedView.findViewById(R.id.header_custom_pass_head);
                        Bitmap bitmap = (Bitmap) msg.obj;
                        userImage.setImageBitmap(bitmap);
                    }
                    break;
                case 7://updated vote count
                    if (msg.obj != null) {
                        // vote() posts the new count here. The passed header shows the user's own
                        // photo's count, and the custom header shows the right-hand featured
                        // photo's count.
                        if(passedPhotoShown) {
                            TextView ticketText = (TextView) passedView.findViewById(R.id.header_custom_pass_num_l);
                            ticketText.setText("" + msg.obj);
                        }else{
                            TextView ticketText = (TextView) customView.findViewById(R.id.header_custom_num_r);
                            ticketText.setText("" + msg.obj);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view has to be set before any findViewById, and photoList before initData,
        // because loadTask calls showLoading, which writes into photoList.
        this.setContentView(R.layout.photo_page_dyj);
        mContext = TaskDYJActivity.this;
        photoList = (LinearLayout) findViewById(R.id.photo_list);
        captureButton = (ImageView) findViewById(R.id.capturen_btn);
        // Stays hidden until loadTaskPage finds the task open, with stat 0 or 1.
        captureButton.setVisibility(View.GONE);

        bindBannerListeners();
        initData();

        captureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            // A user index of 0 means nobody is logged in, so the login page opens instead of the
            // capture menu.
            loginState = app.getUserIndex();
            if(loginState == 0){
                    Intent loginIntent = new Intent(TaskDYJActivity.this, LoginActivity.class);
                    EggPlantUtils.showLoginPage(mContext, loginIntent);
            }else{
                // task is non-null here, because only loadTaskPage makes the button visible and it
                // does so only when task exists.
                showCaptureMenu(task.getTaskid());
            }
            }
        });
        // When initData had to start loadTask, task is still null and this call does nothing; the
        // network callback calls loadTaskPage again once the task is stored.
        loadTaskPage();
    }

    /**
     * Creates the popup on first use and reuses it afterward. Only the builder's task id is
     * refreshed on each call, before the popup is shown.
     */
    private void showCaptureMenu(int taskid) {
        capturePopupBuilder.setTaskid(taskid);
        if (capturePopup == null)
            capturePopup = capturePopupBuilder.getCapturePopup();
        // The capture button's view provides the window token; the popup is anchored to the bottom
        // of that window.
        capturePopup.showAtLocation((View) findViewById(R.id.capturen_btn), Gravity.BOTTOM, 0, 0);
        capturePopup.update();
    }

    private void initData() {
        app = (PhotoApplication) getApplication();
        Intent inc = getIntent();
        // When the caller passes no colour, it defaults to rgb(245, 95, 107).
        systemColor = inc.getIntExtra("syscolor", Color.rgb(245, 95, 107));
        uri = inc.getStringExtra("uri");

        Bundle ext = inc.getExtras();
        // Assumes the intent carries extras; getExtras returns null otherwise.
        taskid = ext.getInt("taskid", 0);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // For example, a 1080 × 1920 display gives halfWidth 540 and screenHeight 1920.
        halfWidth = dm.widthPixels / 2;
        screenHeight = dm.heightPixels;
        photoLoader = new AccountDialogs(this, app);

        capturePopupBuilder = new TaskPopupManager(this, app);
        // Only TASK_ID is filled in here. The other upper-case tokens reach app.buildSignedUrl
        // unchanged each time the URL is used.
        taskUrl = "https://www.server.example/api/dyjtd.php?t=TASK_ID&b=0&s=16&r=1&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        taskUrl = taskUrl.replaceAll("TASK_ID", "" + taskid);

        // With a taskid of 0 there is no local lookup, so the loadTask call below runs with id 0.
        if (taskid != 0) {

            task = app.getDyjTaskDb().getTaskByTaskid(taskid);
        }
        if (task == null) {
            loadTask(taskid);
        }
    }

    /**
     * Binds the return button and search box in the activity layout itself. createBannerHeader
     * later points the same fields at the copies inside the list header.
     */
    private void bindBannerListeners() {
        // Starts the one-second search window from the moment the page opens.
        mLastTime = System.currentTimeMillis();
        returnButton = (ImageView) findViewById(R.id.header_banner_return);
        returnButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchInput = (EditText) findViewById(R.id.header_banner_search);
        searchInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The box holds the placeholder text while unfocused: it is cleared on focus and
                // put back if the user leaves it empty.
                if (hasFocus) {
                    ((EditText) v).setText("");
                } else {
                    if ("".equals(((EditText) v).getText().toString())) {
                        ((EditText) v).setText("搜索ID");
                    }
                }
            }

        });

        searchInput.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                /* ignore repeated search actions within one second */
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    // For example, if the last accepted search was at 10 000 ms and this one comes
                    // at 10 600 ms, the gap of 600 is under 1000, so the action is consumed and
                    // mLastTime stays the same.
                    long mNowTime = System.currentTimeMillis();
                    long intervalTime = mNowTime - mLastTime;
                    if (intervalTime < 1000L) {
                        return true;
                    }

                    mLastTime = mNowTime;

                    InputMethodManager imm = (InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // getCurrentFocus is assumed non-null; the search box that fired the action
                    // normally holds focus.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    if (!v.getText().toString().equals("")) {
                        int sid;
                        try {
                            // Text that is not an integer, such as the placeholder, shows the
                            // not-found toast and consumes the action.
                            sid = Integer.parseInt(v.getText().toString());
                        } catch (NumberFormatException e) {
                            Toast.makeText(TaskDYJActivity.this, "您搜索的ID不存在。", Toast.LENGTH_LONG).show();
                            return true;
                        }
                        String searchUrl = "https://www.server.example/api/dyjsearch.php?t=TASK_ID&s=PHOTO_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
                        searchUrl = searchUrl.replaceAll("TASK_ID", "" + taskid)
                                .replaceAll("PHOTO_ID", "" + sid);
                        searchUrl = app.buildSignedUrl(searchUrl);

                        FinalHttp fh = FinalHttpUtils.getFinalHttp(TaskDYJActivity.this);
                        fh.addHeader("Cookie", app.getCookieJson());

                        final int pid = sid;
                        // This listener asks the server for the photo. The banner header's
                        // listener only looks in the local database.
                        fh.get(searchUrl, new AjaxCallBack<Object>() {
                            @Override
                            public void onLoading(long count, long current) {
                            }
                            @Override
                            public void onSuccess(Object t) {
                                // Becomes true if any returned photo was not already cached. It is
                                // passed on as needDelete to the photo viewer.
                                boolean newedit = false;
                                FinalDb taskDb = FinalDb.create(TaskDYJActivity.this);
                                try {
                                    JSONObject mainObject = (JSONObject) new JSONTokener((String) t).nextValue();
                                    ArrayList<DYJPic> photoList = new ArrayList<DYJPic>();

                                    JSONArray photoArray = mainObject.getJSONArray("photolist");
                                    JSONObject curJson;
                                    DYJPic curPhoto;
                                    for (int i = 0; i < photoArray.length(); i++) {
                                        curJson = (JSONObject) photoArray.get(i);
                                        curPhoto = new DYJPic();
                                        curPhoto.data(curJson, taskid, 0);

                                        // Upsert keyed on photoid alone: a new id is saved, and an
                                        // existing id is overwritten in place.
                                        List<DYJPic> tempList = taskDb.findAllByWhere(DYJPic.class, "photoid=" + curPhoto.getPhotoid());
                                        if (tempList.size() == 0) {
                                            taskDb.save(curPhoto);
                                            newedit = true;
                                        } else {
                                            taskDb.update(curPhoto, "photoid=" + curPhoto.getPhotoid());
                                        }
                                    }

                                    // An empty photolist means the server has no such ID, so the
                                    // not-found toast shows instead of the viewer.
                                    if (photoArray.length() > 0) {
                                        Intent photoIntent = new Intent();
                                        photoIntent.setClass(TaskDYJActivity.this, DYJPhotoShowActivity.class);
                                        photoIntent.putExtra("taskid", taskid);
                                        photoIntent.putExtra("sold", 0);
                                        photoIntent.putExtra("pid", pid);
                                        photoIntent.putExtra("single", 1);
                                        photoIntent.putExtra("needDelete", newedit);
                                        TaskDYJActivity.this.startActivity(photoIntent);
                                    } else {
                                        Toast toast = Toast.makeText(TaskDYJActivity.this, "您搜索的ID不存在。", Toast.LENGTH_LONG);
                                        toast.show();
                                    }
                                } catch (JSONException e) {

                                } catch (ClassCastException e) {

                                }
                            }

                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onFailure(Throwable t, int errorNo, String strMsg) {
                                Toast toast = Toast.makeText(TaskDYJActivity.this, "网络不给力！", Toast.LENGTH_LONG);
                                toast.show();
                            }
                        });
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * load the task from the server and show its page
     */
    public void loadTask(int taskid_) {
        // Replaces the list area with a spinner until loadTaskPage rebuilds it.
        showLoading();

        // A final copy, so the callback can look the task up after the request ends.
        final int taskid = taskid_;
        String taskUrltmp = "https://www.server.example/api/getdyj.php?t=TASK_ID&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        taskUrltmp = taskUrltmp.replaceAll("TASK_ID", "" + taskid_);

        taskUrltmp = app.buildSignedUrl(taskUrltmp);

        FinalHttp fh = FinalHttpUtils.getFinalHttp(TaskDYJActivity.this);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(taskUrltmp, new AjaxCallBack<Object>() {
            @Override
            public void onLoading(long count, long current) {
            }

            @Override
            public void onSuccess(Object t) {
                // Stores the tasks parsed from the response in the task store, then reads this
                // task back. If it is still absent, loadTaskPage does nothing and the spinner
                // stays.
                app.getDyjTaskDb().readtask((String) t, 0, 100);
                task = app.getDyjTaskDb().getTaskByTaskid(taskid);
                loadTaskPage();
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Toast toast = Toast.makeText(TaskDYJActivity.this, "网络不给力！", Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    /**
     * load task data into page
     */
    private void loadTaskPage() {
        if(task != null){
            // Uploads are offered only for stat 0 or 1.
            if (task.getStat() == 1 || task.getStat() == 0) {
                captureButton.setVisibility(View.VISIBLE);
            }

            FinalDb taskDb = FinalDb.create(this);
            // Drops every cached photo row for this task before the fetch. The local searches, the
            // featured photo and the vote counts then reflect only this page's response.
            taskDb.deleteByWhere(DYJPic.class, "taskid=" + taskid);

            showLoading();

            // taskUrl keeps its tokens and is signed again on each call, not once in initData.
            String photoUrltmp = taskUrl;
            photoUrltmp = app.buildSignedUrl(photoUrltmp);
            FinalHttp fh = FinalHttpUtils.getFinalHttp(TaskDYJActivity.this);
            fh.addHeader("Cookie", app.getCookieJson());
            fh.get(photoUrltmp, new AjaxCallBack<Object>() {
                @Override
                public void onLoading(long count, long current) {
                }

                @Override
                public void onSuccess(Object t) {

                    // A separate grid with flag 0 that only parses the response. The grid shown on
                    // screen is created in buildPhotoList.
                    TaskPhotoGrid photoGrid = new TaskPhotoGrid(TaskDYJActivity.this, app, halfWidth, task.getTaskid(), 0);
                    photoGrid.loadJsonPhotos((String) t, 0);

                    DYJPic myPhoto = new DYJPic();
                    try {
                        JSONObject mainObject = (JSONObject) new JSONTokener((String) t).nextValue();
                        JSONArray photoArray = mainObject.getJSONArray("myphotolist");
                        JSONObject curJson;
                        // Only the first entry of myphotolist is used, and myrank is read only
                        // when that entry exists. Otherwise myPhoto stays as constructed and
                        // myRank keeps its earlier value.
                        if (photoArray.length() > 0) {
                            curJson = (JSONObject) photoArray.get(0);
                            myPhoto.data(curJson, taskid, 0);
                            myRank = mainObject.getInt("myrank");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    buildPhotoList(myPhoto);
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    // On failure the headers are still rebuilt, with an empty own-photo, so the
                    // spinner is replaced.
                    DYJPic myPhoto = new DYJPic();
                    buildPhotoList(myPhoto);

                    Toast toast = Toast.makeText(TaskDYJActivity.this, "网络不给力！", Toast.LENGTH_LONG);
                    toast.show();
                }
            });
        }

    }

    /**
     * Shows a fresh ProgressBar in place of the list. The cast works because LinearLayout.addView
     * gives the child LinearLayout.LayoutParams.
     */
    public void showLoading() {
        ProgressBar pb = new ProgressBar(this);
        if (photoList != null) {
            photoList.removeAllViews();
            photoList.addView(pb);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pb.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = 100;
            params.gravity = Gravity.CENTER;
            pb.setLayoutParams(params);
        }
    }

    private void buildPhotoList(DYJPic myPhoto) {
        if (photoList != null) {
            photoList.removeAllViews();
            // flag is 1 only when the user has a photo that has not passed. For example, photoid 0
            // gives 0; photoid 42 with stat 1 gives 0; photoid 42 with stat 0 or 2 gives 1.
            int flag = 1;
            if (myPhoto.getPhotoid() == 0)
                flag = 0;
            else if(myPhoto.getStat() == 1)
                flag = 0;
            photoGridAdapter = new TaskPhotoGrid(TaskDYJActivity.this, app, halfWidth, task.getTaskid(), flag);

            photoListView = new RefreshListView(TaskDYJActivity.this);

            // Header order is fixed: banner, description, then at most one own-photo card.
            photoListView.addHeaderView(createBannerHeader());
            photoListView.addHeaderView(createDescHeader());
            // The own-photo card appears only for a logged-in user with a photo. Stat 0 and 2 use
            // the custom card, stat 1 the passed card, and other stat values add no card.
            if (app.getUserIndex() != 0) {
                if (myPhoto.getPhotoid() != 0 && (myPhoto.getStat() == 0
                )) {
                    photoListView.addHeaderView(createCustomHeader(myPhoto));
                } else if (myPhoto.getPhotoid() != 0 && (myPhoto.getStat() == 2
                )) {
                    photoListView.addHeaderView(createCustomHeader(myPhoto));
                } else if (myPhoto.getPhotoid() != 0 && myPhoto.getStat() == 1) {
                    passedPhotoShown = true;
                    photoListView.addHeaderView(createPassedHeader(myPhoto));
                }
            }
            // setupList returns the list to display, so the field is reassigned from its result.
            photoListView = photoGridAdapter.setupList(photoListView);
            photoListView.setBackgroundColor(0xffeef1eb);

            photoList.addView(photoListView);
        }
    }

    private View createBannerHeader() {
        // Restarts the search window, so a search typed within one second of a rebuild is ignored.
        mLastTime = System.currentTimeMillis();
        bannerView = getLayoutInflater().inflate(R.layout.photo_page_dyj_header_banner, null);
        RelativeLayout rl = (RelativeLayout) bannerView.findViewById(R.id.header_banner);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl.getLayoutParams();
        // Scales the banner to the screen height. For example, 1920 px gives 1920 × 547 / 1920 =
        // 547, and 1280 px gives 700 160 / 1920 = 364 after integer division.
        params.height = screenHeight * 547 / 1920;
        rl.setLayoutParams(params);
        bannerImage = (ImageView) bannerView.findViewById(R.id.header_banner_iv);
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.defaultpng)
                .showImageForEmptyUri(R.drawable.defaultpng)
                .showImageOnFail(R.drawable.defaultpng)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // An empty banner URL shows the default drawable directly rather than going through the
        // loader.
        if (!task.getBanner().equals("")) {
            ImageLoader.getInstance().displayImage(task.getBanner(), bannerImage, options);
        } else {
            bannerImage.setImageResource(R.drawable.defaultpng);
        }

        bannerImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Rebinds the shared fields to the header's own views, replacing the ones bound in
        // bindBannerListeners.
        returnButton = (ImageView) bannerView.findViewById(R.id.header_banner_return);
        returnButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchInput = (EditText) bannerView.findViewById(R.id.header_banner_search);
        searchInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ((EditText) v).setText("");
                } else {
                    if ("".equals(((EditText) v).getText().toString())) {
                        ((EditText) v).setText("搜索ID");
                    }
                }
            }

        });

        searchInput.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            	/* ignore repeated search actions within one second */
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    long mNowTime = System.currentTimeMillis();
                    long intervalTime = mNowTime - mLastTime;
                    // Same one-second rule as the activity-level search box, sharing the same
                    // mLastTime.
                    if (intervalTime < 1000L) {
                        return true;
                    }

                    mLastTime = mNowTime;
                    
                    InputMethodManager imm = (InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    if (!v.getText().toString().equals("")) {
                        ArrayList<DYJPic> photoList = new ArrayList<DYJPic>();

                        FinalDb taskDb = FinalDb.create(TaskDYJActivity.this);
                        int sid;
                        try {
                            sid = Integer.parseInt(v.getText().toString());
                        } catch (NumberFormatException e) {
                            Toast.makeText(TaskDYJActivity.this, "您搜索的ID不存在。", Toast.LENGTH_LONG).show();
                            return true;
                        }
                        // Searches only the rows cached by the latest loadTaskPage for this task.
                        // An ID outside that page shows the not-found toast even if the server has
                        // it.
                        List<DYJPic> tempList = taskDb.findAllByWhere(DYJPic.class, "taskid = " + taskid
                                + " and photoid = " + sid);

                        if (tempList.size() > 0) {
                            Intent i = new Intent();
                            i.setClass(TaskDYJActivity.this, DYJPhotoShowActivity.class);
                            i.putExtra("taskid", taskid);
                            i.putExtra("sold", 0);
                            i.putExtra("pid", Integer.parseInt(v.getText().toString()));
                            i.putExtra("single", 1);
                            TaskDYJActivity.this.startActivity(i);
                        } else {
                            Toast toast = Toast.makeText(TaskDYJActivity.this, "您搜索的ID不存在。", Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        return bannerView;
    }

    private View createDescHeader() {
        descView = getLayoutInflater().inflate(R.layout.photo_page_dyj_header_desc, null);
        priceText = (TextView) descView.findViewById(R.id.header_desc_total_money);
        // Each field is copied from task as it stands, so task must be non-null before
        // buildPhotoList runs.
        priceText.setText("" + task.getPrice());
        titleText = (TextView) descView.findViewById(R.id.header_desc_title);
        titleText.setText(task.getTitle());
        areaText = (TextView) descView.findViewById(R.id.header_desc_area);
        areaText.setText(task.getSite());
        startTimeText = (TextView) descView.findViewById(R.id.header_desc_start);
        // Strips a midnight time part, so a value of the form "<date> 00:00:00" shows only the
        // date part.
        startTimeText.setText(task.getStarttime().replace("00:00:00", ""));
        endTimeText = (TextView) descView.findViewById(R.id.header_desc_end);
        endTimeText.setText(task.getEndtime().replace("00:00:00", ""));
        pvText = (TextView) descView.findViewById(R.id.header_desc_pvtime);
        // The view count is shown with a unit suffix.
        pvText.setText(task.getPv() + "次");
        ruleText = (TextView) descView.findViewById(R.id.header_desc_rule);
        ruleText.setText(task.getDes());
        shareTaskText = (TextView) descView.findViewById(R.id.header_desc_share_task);
        // setFlags replaces all of the paint's flags with the underline flag.
        shareTaskText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        shareTaskText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTask();
            }
        });

        return descView;
    }

    private View createCustomHeader(DYJPic myPhoto) {
        customView = getLayoutInflater().inflate(R.layout.photo_page_dyj_header_custom, null);
        LinearLayout ll = (LinearLayout) customView.findViewById(R.id.header_custom);
        ViewGroup.LayoutParams params = ll.getLayoutParams();
        // Card height is 57/50 of half the screen width. For example, halfWidth 540 gives 30 780 /
        // 50 = 615 px after integer division.
        params.height = halfWidth * 57 / 50;
        ll.setLayoutParams(params);
        leftImage = (ImageView) customView.findViewById(R.id.header_custom_iv_l);

        ImageLoader.getInstance().displayImage("http://" + OssConfig.ossBucketHost + "/" + myPhoto.getThumbnail(), leftImage);
        leftMaskText = (TextView) customView.findViewById(R.id.header_custom_mask_l);

        // The mask text reflects review state: one label for stat 0 and another for stat 2.
        if (myPhoto.getStat() == 0) {
            leftMaskText.setText("审核中");
        } else if (myPhoto.getStat() == 2) {
            leftMaskText.setText("审核不通过");
        }

        FinalDb taskDb = FinalDb.create(this);
        // The right half features the first passed (stat 1) photo of the task, ordered by row id,
        // taken from the rows cached by the latest photo fetch. If there is none, the right half
        // keeps its layout defaults.
        List<DYJPic> tempList = taskDb.findAllByWhere(DYJPic.class, "stat = 1 and taskid=" + taskid, "id");
        if (tempList.size() > 0) {
            final DYJPic selectedPhoto = tempList.get(0);
            rightImage = (ImageView) customView.findViewById(R.id.header_custom_iv_r);
            rightRankImage = (ImageView) customView.findViewById(R.id.header_custom_rank_r);
            rightMaskLayout = (RelativeLayout) customView.findViewById(R.id.header_custom_mask_r);

            rightIdText = (TextView) customView.findViewById(R.id.header_custom_id_r);
            rightNumText = (TextView) customView.findViewById(R.id.header_custom_num_r);
            rightVoteImage = (ImageView) customView.findViewById(R.id.header_custom_vote_r);
            ImageLoader.getInstance().displayImage("http://" + OssConfig.ossBucketHost + "/" + selectedPhoto.getThumbnail(), rightImage);
            rightImage.setTag("http://" + OssConfig.ossBucketHost + "/" + selectedPhoto.getOriginal());
            final int pid = selectedPhoto.getPhotoid();

            rightImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.setClass(TaskDYJActivity.this, DYJPhotoShowActivity.class);
                    i.putExtra("taskid", taskid);
                    i.putExtra("sold", 0);
                    i.putExtra("pid", pid);
                    i.putExtra("single", 1);
                    // Request code 0 has no branch in onActivityResult.
                    TaskDYJActivity.this.startActivityForResult(i, 0);
                }
            });

            // The rank badge appears only for rankid 1.
            if (selectedPhoto.getRankid() == 1) {
                rightRankImage.setVisibility(View.VISIBLE);
                rightRankImage.setImageResource(R.drawable.rank_no1);
            } else {
                rightRankImage.setVisibility(View.GONE);
            }

            rightIdText.setText("ID: " + selectedPhoto.getPhotoid());
            rightNumText.setText("" + selectedPhoto.getTicket());

            rightVoteImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The vote count returned arrives as handler message 7 and lands in
                    // header_custom_num_r while passedPhotoShown is false.
                    vote(taskid, pid);
                }
            });
        }
        return customView;
    }

    private View createPassedHeader(DYJPic myPhoto) {
        passedView = getLayoutInflater().inflate(R.layout.photo_page_dyj_header_custom_passed, null);
        LinearLayout ll = (LinearLayout) passedView.findViewById(R.id.header_custom_pass);
        ViewGroup.LayoutParams params = ll.getLayoutParams();
        // Same 57/50 sizing as the custom card.
        params.height = halfWidth * 57 / 50;
        ll.setLayoutParams(params);
        final ImageView leftImage = (ImageView) passedView.findViewById(R.id.header_custom_pass_iv_l);
        final TextView leftText = (TextView) passedView.findViewById(R.id.header_custom_pass_id_l);
        final TextView leftNumText = (TextView) passedView.findViewById(R.id.header_custom_pass_num_l);
        final ImageView leftVoteImage = (ImageView) passedView.findViewById(R.id.header_custom_pass_vote_l);

        ImageLoader.getInstance().displayImage("http://" + OssConfig.ossBucketHost + "/" + myPhoto.getThumbnail(), leftImage);
        leftImage.setTag("http://" + OssConfig.ossBucketHost + "/" + myPhoto.getOriginal());
        final int pid = myPhoto.getPhotoid();
        leftImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the photo opened, so onResume can refresh its vote count from the local
                // database on return.
                selectedPhotoId = pid;
                Intent i = new Intent();
                i.setClass(TaskDYJActivity.this, DYJPhotoShowActivity.class);
                i.putExtra("taskid", taskid);
                i.putExtra("sold", 0);
                i.putExtra("pid", pid);
                i.putExtra("single", 1);
                TaskDYJActivity.this.startActivity(i);
            }
        });
        leftText.setText("ID: " + myPhoto.getPhotoid());
        leftNumText.setText("" + myPhoto.getTicket());
        leftVoteImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                vote(taskid, pid);
            }
        });

        final ImageView userHead = (ImageView) passedView.findViewById(R.id.header_custom_pass_head);
        // The head path is loaded only when it is non-empty and not the literal text "null". The
        // handler goes along with it, and the handler's case 6 fills header_custom_pass_head.
        if (myPhoto.getUserhead() != null && myPhoto.getUserhead().length() > 0 &&!myPhoto.getUserhead().equals("null")) {
            new ImageUtils().getCircleHeader("http://" + OssConfig.ossBucketHost + "/" + myPhoto.getUserhead(), handler);
        } else {
            userHead.setImageResource(R.drawable.dyj_userhead_icon);
        }
        // The uid stored in the tag is read back in the click handler. It is cast to Integer
        // there, so getUid must give an int.
        userHead.setTag(myPhoto.getUid());

        userHead.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(TaskDYJActivity.this, SpaceActivity6.class);
                i.putExtra("uid", (Integer)v.getTag());
                i.putExtra("flag", 1);
                TaskDYJActivity.this.startActivity(i);
            }
        });

        TextView userName = (TextView) passedView.findViewById(R.id.header_custom_pass_name);
        ImageView userShare = (ImageView) passedView.findViewById(R.id.header_custom_pass_share);
        TextView fansNum = (TextView) passedView.findViewById(R.id.header_custom_pass_num);
        TextView rankNum = (TextView) passedView.findViewById(R.id.header_custom_pass_rank);

        userName.setText(myPhoto.getUsername());
        userShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareVote(taskid, pid);
            }
        });
        // Shows the photo's ticket count here as well as beside the image.
        fansNum.setText("" + myPhoto.getTicket());
        rankNum.setText("" + myRank);
        return passedView;
    }

    /**
     * Builds a share sheet pointing at a vote page for this photo. The title and text invite
     * votes, and the task logo is used as the image.
     */
    private void shareVote(int taskid, int pid) {
        String webUrl = "http://www.portal.example/app/dyj/vote/" + taskid + "/" + pid;
        OnekeyShare oks = new OnekeyShare();
        oks.setAddress("");
        oks.setTitle("请帮我投投票吧！");
        oks.setTitleUrl(webUrl);
        oks.setText("各位亲，本人参加了示例应用的'" + task.getTitle() + "'活动，劳驾一下你的手指，给投上一票。");
        oks.setImageUrl(task.getLogo());
        oks.setUrl(webUrl);
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("http://www.portal.example/wap/index.html");
        oks.setVenueName("Southeast in China");
        oks.setVenueDescription("This is a beautiful place!");
        oks.setLatitude(23.122620f);
        oks.setLongitude(113.372340f);
        oks.setSilent(false);
        // The customizer appends the URL to the text for the platforms it names.
        oks.setShareContentCustomizeCallback(new ShareTextCustomizer());
        oks.show(TaskDYJActivity.this);
    }

    /**
     * Builds a share sheet for the task itself, using the same fixed site, venue and coordinates
     * as shareVote.
     */
    private void shareTask() {
        String webUrl = "http://www.portal.example/app/dyj/share/" + taskid;
        OnekeyShare oks = new OnekeyShare();
        oks.setAddress("");
        oks.setTitle("邀请您参与：" + task.getTitle());
        oks.setTitleUrl(webUrl);
        oks.setText(task.getTitle());
        oks.setImageUrl(task.getLogo());
        oks.setUrl(webUrl);
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("http://www.portal.example/wap/index.html");
        oks.setVenueName("Southeast in China");
        oks.setVenueDescription("This is a beautiful place!");
        oks.setLatitude(23.122620f);
        oks.setLongitude(113.372340f);
        oks.setSilent(false);
        oks.setShareContentCustomizeCallback(new ShareTextCustomizer());
        oks.show(TaskDYJActivity.this);
    }

    /**
     * Sends one vote request. The response's stat field picks the outcome: a missing stat is
     * treated as -1 and shows nothing; 0 and 2 show the server's infor message; 1 also stores the
     * new count and updates the visible count.
     */
    private void vote(int taskid, int pid) {

        String voteUrl = "https://www.server.example/api/dyjvote.php?t=TASK_ID&s=PHOTO_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        voteUrl = voteUrl.replaceAll("TASK_ID", "" + taskid);
        voteUrl = voteUrl.replaceAll("PHOTO_ID", "" + pid);
        voteUrl = app.buildSignedUrl(voteUrl);

        final int photoId = pid;
        final int taskId = taskid;
        FinalHttp fh = FinalHttpUtils.getFinalHttp(TaskDYJActivity.this);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(voteUrl, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                try {
                    String responseStr = (String) t;
                    JSONObject mainObject = (JSONObject) new JSONTokener(responseStr).nextValue();
                    int resStat = mainObject.has("stat") ? mainObject.getInt("stat") : -1;
                    String votes = "";
                    String infor = "";

                    switch (resStat) {
                        case -1:
                            break;
                        case 0:
                            infor = mainObject.has("infor") ? mainObject.getString("infor") : "";
                            showAlert(infor);
                            break;
                        case 1:
                            votes = mainObject.has("votes") ? mainObject.getString("votes") : "0";
                            // update the photo list database
                            FinalDb taskDb = FinalDb.create(TaskDYJActivity.this);
                            List<DYJPic> tempList = taskDb.findAllByWhere(DYJPic.class, "taskid = " + taskId
                                    + " and photoid = " + photoId);
                            if (tempList.size() > 0) {
                                DYJPic tp = tempList.get(0);
                                // votes must parse as an integer. The cached row is updated, so
                                // onResume and later card builds show the new count.
                                tp.setTicket(Integer.parseInt(votes));
                                taskDb.update(tp, "taskid = " + taskId
                                        + " and photoid = " + photoId);
                            }
                            // The handler updates the count on whichever own-photo card is shown.
                            Message m = handler.obtainMessage();
                            m.what = 7;
                            m.obj = votes;
                            handler.sendMessage(m);
                            infor = mainObject.has("infor") ? mainObject.getString("infor") : "";
                            showAlert(infor);
                            break;
                        case 2:
                            infor = mainObject.has("infor") ? mainObject.getString("infor") : "";
                            showAlert(infor);
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            }
        });
    }

    public void showAlert(String infor) {
        // setContentView comes after show(), because the dialog installs its own layout when first
        // shown and would replace a custom one set earlier.
        final AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.show();
        Window window = alert.getWindow();
        window.setContentView(R.layout.alert_dialog);
        Button button = (Button) window.findViewById(R.id.alertbtn);
        button.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
        TextView alert_text = (TextView) window.findViewById(R.id.alert_text);
        alert_text.setText(infor);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // On a press outside the focused EditText, focus is cleared and the keyboard hidden before
        // normal dispatch, so taps elsewhere still reach their targets.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
        
            View v = getCurrentFocus();
            if (isOutsideEditText(v, ev)) {
            
                v.clearFocus();
                
                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (im != null) {
                    im.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }

        // For other actions this matches Activity.dispatchTouchEvent, which adds only
        // onUserInteraction, and that only on ACTION_DOWN.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }

        return onTouchEvent(ev);
    }

    /**
     * Returns true only when v is an EditText and the event lies outside its bounds in window
     * coordinates. A null or non-EditText view gives false.
     */
    public boolean isOutsideEditText(View v, MotionEvent ev) {

        boolean result = false;
        
        if (v != null && v instanceof EditText) {

            int[] layoutLocation = {0, 0};
            
            v.getLocationInWindow(layoutLocation);
            int left = layoutLocation[0];
            int top = layoutLocation[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The comparisons are strict, so a touch exactly on an edge counts as outside. For
            // example, with left 0 and width 300, x 0 and x 300 are both outside.
            if (!(ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom)) {
                // click outside EditText
                result = true;
            }
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_CANCELED:
                break;
            case RESULT_OK:
                if (requestCode == 1) {
                    int position = data.getIntExtra("position", -1);
                }
                // A successful return from the capture page, request 2, rebuilds the whole page,
                // so a new upload appears.
                if (requestCode == 2) {
                    loadTaskPage();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // Syncs the app's menu selection with the uri the page was opened with, when one was
        // given.
        if (uri != null && !uri.equals("")) {
            EggPlantUtils.setMenuIndex(app, uri);
        }

        // selectedPhotoId is set only by the passed-header click, so passedView exists whenever
        // this branch runs. The count is re-read so votes cast in the viewer show here.
        if (taskid != 0 && selectedPhotoId != 0) {
            FinalDb taskDb = FinalDb.create(this);
            List<DYJPic> tempList = taskDb.findAllByWhere(DYJPic.class, "stat = 1 and taskid=" + taskid
                    + " and photoid=" + selectedPhotoId, "id");
            if (tempList.size() > 0) {
                DYJPic selectedPhoto = tempList.get(0);
                TextView leftNumText = (TextView) passedView.findViewById(R.id.header_custom_pass_num_l);
                leftNumText.setText("" + selectedPhoto.getTicket());
            }
        }
        super.onResume();
    }

    /**
     * Adds the share URL to the text for Sina Weibo, short message and Tencent Weibo. Every other
     * platform keeps the text unchanged.
     */
    public class ShareTextCustomizer implements ShareContentCustomizeCallback {
        @Override
        public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
            if (SinaWeibo.NAME.equals(platform.getName())) {
                paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
            }
            if (platform.getName().equals("ShortMessage")) {
                paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
            }
            if (platform.getName().equals("TencentWeibo")) {
                paramsToShare.setText(paramsToShare.getText() + paramsToShare.getUrl());
            }
        }
    }
}
