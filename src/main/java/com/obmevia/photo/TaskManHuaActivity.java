/*
 * Shows a single photo reward task in three tabs that all draw into the shared pic_infor_list
 * area: the task details, the photos submitted for it, and the photos whose reward has been
 * claimed. onCreate looks the task up in the application's task manager by the taskid extra. If it
 * is not cached there, loadTaskPics stores a server response through readtask, and reloadTask then
 * repeats the lookup and draws the details. viewMode records which tab is showing and gates the
 * tab clicks and most drawing done in asynchronous callbacks, while task, company and taskUrl must
 * be filled in before the tabs can draw. Requests go through FinalHttp, most with the application
 * cookie and a URL passed through app.buildSignedUrl, and loadCompany reaches the UI again through
 * handler.
 */
package com.obmevia.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.obmevia.photo.manhua4panel.FourKomaActivity;
import com.obmevia.photo.model.Company;
import com.obmevia.photo.model.NewPic;
import com.obmevia.photo.model.NewTask;
import com.obmevia.photo.model.Pic;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.SysBackgroundColor;
import com.obmevia.photo.widget.AccountDialogs;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.PhotoListFactory;
import com.obmevia.photo.widget.RefreshListView;
import com.obmevia.photo.widget.TaskPopupManager;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TaskManHuaActivity extends Activity {

    /**
     * One third of the display width in pixels, taken once in onCreate. Photo lists get
     * thirdScreenWidth * 3 / 2 and the cover popup 2.5 times it; on a 1080-pixel-wide display that
     * is 360, so lists get 540 and the cover 900.
     */
    private int thirdScreenWidth = 0;
    private Button inforButton = null;
    private Button listButton = null;
    private Button soldButton = null;
    private ImageButton returnButton = null;
    /**
     * Tab click handlers refuse to switch while this is 0. showTaskInfo, showListPage and
     * showOwnedPicsPage each draw their content only when it matches their own mode, so it must be
     * set before calling them.
     */
    private int viewMode = 0;//0显示无数据界面、1显示悬赏、2显示应赏照片、3显示已领赏的照片
    /**
     * Task record from the application's task manager. It may stay null while viewMode is 0, and
     * most code below reads it without a null check once viewMode is non-zero.
     */
    private NewTask task = null;
    private PhotoApplication app = null;

    private RelativeLayout typeLayout = null;
    private FinalBitmap imageLoader;
    /**
     * Stays empty until a task is found. onCreate and reloadTask fill in TASK_ID here, and
     * showPicList signs it and uses it for both photo tabs.
     */
    private String taskUrl = "";
    /**
     * Upload dialog opened by submitAd and dismissed by either of its request callbacks.
     */
    private AlertDialog progressDialog = null;

    /**
     * Read from the userInfo preferences in onCreate; userId is refreshed from the application
     * each time the capture button is tapped.
     */
    public String username = "";
    public String password = "";
    public int userId = 0;

    /**
     * Filled by loadCompany when the server answers with anything other than "0"; while null,
     * showTaskInfo hides the related-task and company sections.
     */
    private Company company = null;
    /**
     * Raw taskid extra from the intent, kept for reloadTask, showPicList and submitAd.
     * Related-task rows launch this activity with the ID plus 10000000, and shareTaskById
     * subtracts the same offset.
     */
    private int tid = 0;
    private ImageView shareButton;

    /**
     * Optional title and text for shareTaskById. startShare resets both to empty, and empty means
     * fall back to the task subject and the shorter share URL.
     */
    public String sharetitle = "";
    public String shareText = "";

    /**
     * subjectPopup, adPopup and coverPopup are built on first use and reused afterwards.
     * loginPopup and registerPopup are only dismissed in showMessage, and resumePopup is dismissed
     * and cleared in onResume.
     */
    private PopupWindow loginPopup;
    private PopupWindow registerPopup;
    private PopupWindow adPopup;
    private PopupWindow subjectPopup;
    private PopupWindow resumePopup;
    private PopupWindow coverPopup;
    /**
     * Created in onCreate before any click listener can fire; showSharePopup gives it the current
     * task ID and asks it for the share popup.
     */
    private TaskPopupManager capturePopupFactory;
    private SharedPreferences userPrefs;
    private ImageView captureButton;
    /**
     * Accent colour from the syscolor extra, used for the capture button, the selected photo tab
     * and the publisher and sponsor names.
     */
    private int themeColor;

    /**
     * Released in onDestroy if set.
     */
    private Bitmap coverBitmap;
    private Bitmap promoBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photo_page);

        app = (PhotoApplication) getApplication();
        
        // Defaults to rgb(144, 210, 36) when the launching intent has no syscolor extra.
        themeColor = getIntent().getIntExtra("syscolor",Color.rgb(144, 210, 36));

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Integer division: a 1080-pixel width gives 360, and a 1081-pixel width also gives 360.
        thirdScreenWidth = metrics.widthPixels / 3;		
        
        // Must exist before the capture or apply buttons are tapped, since both open its login
        // dialog when no user is logged in.
        loginGuard = new AccountDialogs(this,app);

        RelativeLayout titlebar = (RelativeLayout) findViewById(R.id.title_bar);
        // The title bar takes the shared SysBackgroundColor value, while the buttons below use
        // themeColor from the intent.
        titlebar.setBackgroundColor(SysBackgroundColor.color);
        
        typeLayout = (RelativeLayout) findViewById(R.id.photo_type);
        typeLayout.setVisibility(View.GONE);

        inforButton = (Button) findViewById(R.id.photo_infor_btn);
        inforButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tab handler follows the same rule. With no task loaded it only shows a
                // toast; otherwise it sets viewMode first, because the drawing methods and their
                // network callbacks check viewMode before touching the layout.
                if (viewMode == 0) {
                    Toast.makeText(TaskManHuaActivity.this, "悬赏还未加载！", Toast.LENGTH_LONG).show();
                } else {
                    viewMode = 1;
                    showTaskInfo();
                }
            }
        });

        listButton = (Button) findViewById(R.id.photo_list_btn);
        listButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (viewMode == 0) {
                    Toast.makeText(TaskManHuaActivity.this, "悬赏还未加载！", Toast.LENGTH_LONG).show();
                } else {
                    viewMode = 2;
                    // Typeid 1 selects the submitted-photos branch in showPicList.
                    showPicList(1);
                }
            }
        });

        soldButton = (Button) findViewById(R.id.sold_pic_btn);
        soldButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (viewMode == 0) {
                    Toast.makeText(TaskManHuaActivity.this, "悬赏还未加载！", Toast.LENGTH_LONG).show();
                } else {
                    viewMode = 3;
                    // Typeid 2 takes the else branch in showPicList, which draws the
                    // claimed-reward photos tab.
                    showPicList(2);
                }
            }
        });

        returnButton = (ImageButton) findViewById(R.id.return_btn);
        returnButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        shareButton = (ImageView) findViewById(R.id.topbar_share_btn);
        shareButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads task directly. The share button is hidden by every showTaskInfo call,
                // including the one in onCreate, and only showListPage or showOwnedPicsPage make
                // it visible; both run after a task is loaded.
                startShare(task.getTaskid());
            }

        });

        TextView t = (TextView) findViewById(R.id.thetitle);
        t.setText("悬赏");

        // Gives 0 when the extra is missing, in which case no lookup is tried and task stays null.
        tid = getIntent().getIntExtra("taskid", 0);
        if (tid != 0) {
            task = app.getTaskManager().findTaskById(tid);
        }
        
        // A task already cached by the task manager is shown at once in mode 1; otherwise mode 0
        // waits for loadTaskPics below.
        if (task != null) {
            viewMode = 1;
        } else {
            viewMode = 0;
        }

        if(viewMode!=0){
        	// Only TASK_ID is replaced here. The other upper-case tokens remain in the string
        	// until showPicList passes it through app.buildSignedUrl.
        	taskUrl = "https://www.photo-tasks.example/qz/taskdetail.php?u=USER_ID&t=TASK_ID&f=PHOTO_FILTER&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
            taskUrl = taskUrl.replaceAll("TASK_ID", task.getTaskid() + "");
        }

        // Runs even in mode 0, where it only resets the tab styling and hides the share button;
        // the task details are drawn only in mode 1.
        showTaskInfo();

        if (viewMode >= 2) {
            viewMode = 2;
            showPicList(1);
        }

        if (viewMode == 0) {
            // Requests data for the missing tid. Its success callback passes the body to the task
            // manager and calls reloadTask, which switches to mode 1 and draws the details.
            loadTaskPics(tid);
        }
        
        TextView captureButtonText = (TextView) findViewById(R.id.capturen_btn_txt);
        ImageView captureButtonIcon = (ImageView) findViewById(R.id.capturen_btn_icon);
        captureButtonText.setVisibility(View.VISIBLE);
        // The text label is shown and the icon hidden.
        captureButtonIcon.setVisibility(View.GONE);
        captureButton = (ImageView) findViewById(R.id.capturen_btn);
        captureButton.setBackgroundColor(themeColor);
        if (viewMode != 0) {
            // The capture button stays visible only for a task with stat 0 whose amount exceeds
            // concerncount. For example, amount 10 with concerncount 10 hides it, and mode 0 hides
            // it until reloadTask.
            if (task.getStat() != 0) {
                captureButton.setVisibility(View.GONE);
            } else {
                if (task.getAmount() <= task.getConcerncount()) {
                    captureButton.setVisibility(View.GONE);
                }
            }
        } else {
            captureButton.setVisibility(View.GONE);
        }
         
        capturePopupFactory = new TaskPopupManager(this, app);
         
        captureButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                // A user index of 0 means nobody is logged in. When the login dialog reports
                // success through its callback, it continues straight to the four-panel screen, so
                // one tap covers both steps.
                userId = app.getUserIndex();
                if (userId == 0) {
                    loginGuard.showLoginDialog(v, new AccountDialogs.LoginCallback() {
						
						@Override
						public void onSuccess() {
							openFourKomaActivity(task.getTaskid());
						}
					});
                    return;
                }else{
                	openFourKomaActivity(task.getTaskid());
                }
            }
        });

        FinalDb fdb = FinalDb.create(this);
        if (viewMode != 0) {
            // Removes locally stored Pic rows with cover=0 for this task, leaving rows with any
            // other cover value. This is skipped in mode 0 because task is null; reloadTask does
            // the same once the task arrives.
            fdb.deleteByWhere(Pic.class, "cover=0 and taskid=" + task.getTaskid());
        }
        
        userPrefs = getSharedPreferences("userInfo", MODE_PRIVATE);
        username = userPrefs.getString("username", "");
        // Both values are empty strings when nothing has been saved yet.
        password = userPrefs.getString("password", "");
        
        // Sent on every opening, including mode 0, with the raw tid.
        loadTaskInfo(tid);
    }

    /**
     * Called from the loadTaskPics success callback after the response has been stored. It repeats
     * the onCreate lookup and, if the task now exists, performs the mode-1 setup that onCreate
     * skipped; if it is still missing, viewMode stays 0 and the loading bar stays on screen.
     */
    public void reloadTask() {
        if (tid != 0) {
            task = app.getTaskManager().findTaskById(tid);
            if (task != null) {
                viewMode = 1;
                FinalDb fdb = FinalDb.create(this);
                fdb.deleteByWhere(Pic.class, "cover=0 and taskid=" + task.getTaskid());
                // This only ever makes the button visible, using the same stat and amount test as
                // onCreate, which hid it for mode 0.
                if (task.getStat() == 0 && task.getAmount() > task.getConcerncount())
                    captureButton.setVisibility(View.VISIBLE);
                showTaskInfo();
                // Built after showTaskInfo because the details view does not use it; only the
                // photo tabs need it.
                taskUrl = "https://www.photo-tasks.example/qz/taskdetail.php?u=USER_ID&t=TASK_ID&f=PHOTO_FILTER&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
                taskUrl = taskUrl.replaceAll("TASK_ID", task.getTaskid() + "");
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit, including the return button, plays the out_to_left and out_to_right
        // animations after the activity is finished.
        this.overridePendingTransition(R.anim.out_to_left, R.anim.out_to_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // Closes a popup left open when the activity went to the background, and drops the
        // reference so it is not dismissed twice.
        if (resumePopup != null) {
            resumePopup.dismiss();
            resumePopup = null;
        }
    }

    /**
     * Launched both directly and from the login callback; the task ID passes through unchanged as
     * the taskid extra.
     */
    private void openFourKomaActivity(int taskid) {

        Intent intent = new Intent();
        intent.setClass(this, FourKomaActivity.class);
        intent.putExtra("taskid", taskid);
        startActivity(intent);
        this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    private void showSharePopup(final int taskid) {
        capturePopupFactory.setTaskid(taskid);
        // The popup is built once with the subject the task has at that moment and is reused
        // afterwards, while setTaskid is updated on every call.
        if (subjectPopup == null) subjectPopup = capturePopupFactory.getSharePopup(task.getSubject());
        // Anchored to the capture button's window at the bottom of the screen.
        subjectPopup.showAtLocation((View) findViewById(R.id.capturen_btn), Gravity.BOTTOM, 0, 0);
        subjectPopup.update();
    }

    /**
     * Share flow started from the share button on the details page. It needs a loaded task and
     * builds the OnekeyShare content from its subject, description and logo.
     */
    public void shareCurrentTask() {
        if (viewMode == 0) {
            Toast.makeText(TaskManHuaActivity.this, "悬赏还未加载！", Toast.LENGTH_LONG).show();
        } else {
            ShareContentCustomizeCallback scc = new ShareCustomizer();
            OnekeyShare oks = new OnekeyShare();

            oks.setAddress("");
            // task.getPrice() must parse as a float, otherwise Float.parseFloat throws
            // NumberFormatException here.
            if (Float.parseFloat(task.getPrice()) >= 5) {
                oks.setTitle(task.getSubject());
            } else {
                oks.setTitle(task.getSubject());
            }
            // The title link and the page link both carry the task ID as the tid query parameter.
            oks.setTitleUrl("http://www.share-page.example/wap/index.html?tid=" + task.getTaskid());
            if (Float.parseFloat(task.getPrice()) >= 5) {
                oks.setText(task.getDescription());
            } else {
                oks.setText(task.getDescription());
            }
            oks.setImageUrl("http://www.photo-tasks.example/" + task.getLogo());
            oks.setUrl("http://www.share-page.example/wap/index.html?tid=" + task.getTaskid());

            oks.setSite(this.getString(R.string.app_name));
            oks.setSiteUrl("http://www.share-page.example/wap/index.html");

            // Venue name, description and coordinates are fixed values, not taken from the task.
            oks.setVenueName("Southeast in China");
            oks.setVenueDescription("This is a beautiful place!");
            oks.setLatitude(23.122620f);
            oks.setLongitude(113.372340f);

            oks.setSilent(false);

            // Lets ShareCustomizer rewrite the text per platform just before sending.
            oks.setShareContentCustomizeCallback(scc);

            oks.show(this);
        }
    }

    /**
     * For SinaWeibo, ShortMessage and TencentWeibo, the share URL is appended straight after the
     * text with no separator; every other platform keeps the text unchanged.
     */
    public class ShareCustomizer implements ShareContentCustomizeCallback {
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

    /**
     * Entry point for the title-bar share button. Clearing sharetitle and shareText first means a
     * later shareTaskById call falls back to the task subject unless something sets them again.
     */
    public void startShare(int taskid) {
        sharetitle = "";
        shareText = "";
        showSharePopup(taskid);
    }

    public void shareTaskById(final int taskid) {
        // Reached through handler message 5 with an ID that carries the 10000000 offset; for
        // example, 10000123 becomes tid 123 in the share URLs. This local tid shadows the field of
        // the same name.
        int tid = taskid - 10000000;

        if (viewMode == 0) {
            Toast.makeText(TaskManHuaActivity.this, "悬赏还未加载！", Toast.LENGTH_LONG).show();
        } else {
            ShareContentCustomizeCallback scc = new TaskManHuaActivity.ShareCustomizer();
            OnekeyShare oks = new OnekeyShare();

            oks.setAddress("");
            if (this.sharetitle.equals("")) {
                oks.setTitle(task.getSubject());
            } else {
                oks.setTitle(this.sharetitle);
            }

            // Falls back to the subject, not the description that shareCurrentTask uses.
            if (shareText.equals("")) {
                oks.setText(task.getSubject());
            } else {
                oks.setText(shareText);
            }
            oks.setImageUrl("http://www.photo-tasks.example/" + task.getLogo());

            // URL shape is taskshow/<tid>/edit/<viewMode>, then the encoded title, then the
            // encoded text, each added only when set; the text is added only if a title exists.
            // The one-argument URLEncoder.encode uses the platform default charset.
            if (this.sharetitle.equals("")) {
                oks.setUrl("http://www.share-page.example/share/taskshow/" + tid + "/edit/" + viewMode);
                oks.setTitleUrl("http://www.share-page.example/share/taskshow/" + tid + "/edit/" + viewMode);
            } else {
                if (shareText.equals("")) {
                    oks.setUrl("http://www.share-page.example/share/taskshow/" + tid + "/edit/" + viewMode + "/" + java.net.URLEncoder.encode(this.sharetitle));
                    oks.setTitleUrl("http://www.share-page.example/share/taskshow/" + tid + "/edit/" + viewMode + "/" + java.net.URLEncoder.encode(this.sharetitle));
                } else {
                    oks.setUrl("http://www.share-page.example/share/taskshow/" + tid + "/edit/" + viewMode + "/" + java.net.URLEncoder.encode(this.sharetitle) + "/" + java.net.URLEncoder.encode(shareText));
                    oks.setTitleUrl("http://www.share-page.example/share/taskshow/" + tid + "/edit/" + viewMode + "/" + java.net.URLEncoder.encode(this.sharetitle) + "/" + java.net.URLEncoder.encode(shareText));
                }
            }

            oks.setSite(this.getString(R.string.app_name));
            oks.setSiteUrl("http://www.share-page.example");

            oks.setVenueName("Southeast in China");
            oks.setVenueDescription("This is a beautiful place!");
            oks.setLatitude(23.122620f);
            oks.setLongitude(113.372340f);

            oks.setSilent(false);

            oks.setShareContentCustomizeCallback(scc);

            oks.show(this);
        }
    }

    public void loadTaskInfo(final int taskid) {
    	
        String urlLink = "https://www.photo-tasks.example/qzxs/ti.php?u=USER_ID&f=1&c=0&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        // The t parameter is added after app.buildSignedUrl returns, so the signing call never
        // sees the task ID.
        urlLink = app.buildSignedUrl(urlLink)+"&t="+taskid;

        FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
        // The request carries the application's cookie JSON as its Cookie header, as the other
        // signed requests below do.
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(urlLink, new AjaxCallBack<Object>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long count, long current) {
            }

            @Override
            public void onSuccess(Object t) {
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            }
        });
    }

    /**
     * Used when the task is not cached: the list area is cleared and replaced by a spinner before
     * the request, and the response is handed to the task manager.
     */
    public void loadTaskPics(final int taskid) {
        LinearLayout picList = (LinearLayout) findViewById(R.id.pic_infor_list);
        picList.removeAllViews();
        showLoadingBar();

        String urlLink = "https://www.photo-tasks.example/qz/tl.php?u=USER_ID&f=1&c=0&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        urlLink = app.buildSignedUrl(urlLink)+"&t="+taskid;
         
        FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
        
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(urlLink, new AjaxCallBack<Object>() {

            @Override
            public void onStart() {}

            @Override
            public void onLoading(long count, long current) {}

            @Override
            public void onSuccess(Object t) {
                // readtask stores the response with the arguments 0 and 100 before reloadTask
                // looks the task up again, so the lookup depends on this call having finished.
                app.getTaskManager().readtask((String) t, 0, 100);

                reloadTask();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Shows only a toast. The spinner stays and viewMode stays 0, so the tabs keep
                // refusing clicks.
                Toast.makeText(TaskManHuaActivity.this, "网络不给力！", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shared loader for both photo tabs: typeid 1 is the submitted photos, and any other value the
     * claimed-reward photos. Both fetch the same taskUrl, parse it through PhotoListFactory and
     * then let showListPage or showOwnedPicsPage build the visible list.
     */
    public void showPicList(final int typeid) {
        FinalDb fdb = FinalDb.create(this);
        // Clears the NewPic rows stored for this task before the new response is parsed.
        fdb.deleteByWhere(NewPic.class, "taskid=" + this.tid);
        LinearLayout tmpLayout = (LinearLayout) findViewById(R.id.pic_infor_list);
        tmpLayout.removeAllViews();
        showLoadingBar();

        String url = "";

        url = taskUrl;

        // Tab styling is set here right away, so the highlight changes before the response
        // arrives.
        if (typeid == 1) {
            TextView t = (TextView) findViewById(R.id.thetitle);
            t.setText("应赏照片");

            listButton.setBackgroundColor(themeColor);
            listButton.setTextColor(this.getResources().getColor(R.color.btn_text_color_1));

            inforButton.setBackgroundColor(Color.TRANSPARENT);
            inforButton.setTextColor(Color.BLACK);

            soldButton.setBackgroundColor(Color.TRANSPARENT);
            soldButton.setTextColor(Color.BLACK);
        } else {
            TextView t = (TextView) findViewById(R.id.thetitle);
            t.setText("已领赏的照片");

            listButton.setBackgroundColor(Color.TRANSPARENT);
            listButton.setTextColor(Color.BLACK);

            inforButton.setBackgroundColor(Color.TRANSPARENT);
            inforButton.setTextColor(Color.BLACK);

            soldButton.setBackgroundResource(R.drawable.menuborder_rightbtn_bg);
            soldButton.setTextColor(this.getResources().getColor(R.color.btn_text_color_1));
        }

        // Signing happens on every call because the taskUrl field itself is never replaced by the
        // signed form.
        url = app.buildSignedUrl(url);
    	        
        FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(url, new AjaxCallBack<Object>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long count, long current) {
            }

            @Override
            public void onSuccess(Object t) {
            	// The width passed is half the screen, for example 540 on a 1080-pixel display.
            	// This instance only parses; the page method creates its own factory to build the
            	// list.
            	PhotoListFactory picListFactory = new PhotoListFactory(TaskManHuaActivity.this, app, (thirdScreenWidth * 3) / 2,task.getTaskid(),0,1);
            	picListFactory.parseTaskList((String)t, 0);            	
                // Passes 1 after a successful response and 0 after a failure as the page method's
                // typeid. Both page methods draw only if viewMode still matches, so a late
                // response after a tab switch changes nothing.
                if(typeid==1){
                	showListPage(1);
                }else{
                	showOwnedPicsPage(1);
                }
            	
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Toast.makeText(TaskManHuaActivity.this, "网络不给力！", Toast.LENGTH_LONG).show();
                if(typeid==1){
                	showListPage(0);
                }else{
                	showOwnedPicsPage(0);
                }
            }
        });
    }

    public void showLoadingBar(){
    	// Replaces whatever is in the shared list area with a single ProgressBar.
    	ProgressBar pb = new ProgressBar(this);
		
		LinearLayout tmpLayout = (LinearLayout) findViewById(R.id.pic_infor_list);
 		// 0xffffff has a zero alpha byte, so this colour is fully transparent rather than white.
 		tmpLayout.setBackgroundColor(0xffffff);
 		tmpLayout.removeAllViews();
 		tmpLayout.addView(pb);						
 		// addView on a LinearLayout gives the child LinearLayout.LayoutParams, which is why
 		// getLayoutParams is non-null and the cast below holds.
 		LayoutParams ll = pb.getLayoutParams();					
 		ll.height = LayoutParams.MATCH_PARENT;
 		// Full height and 100 pixels wide, centred by the gravity set next.
 		ll.width = 100;
 		((LinearLayout.LayoutParams) ll).gravity = Gravity.CENTER; 					
 		pb.setLayoutParams(ll); 		
    }
    
    /**
     * Always restyles the tabs so the details tab looks selected, and hides the share button.
     * Everything after that runs only in mode 1 and rebuilds the details page from scratch in the
     * shared list area.
     */
    public void showTaskInfo() {
        shareButton.setVisibility(View.GONE);

        inforButton.setBackgroundResource(R.drawable.menuborder_leftbtn_bg);
        inforButton.setTextColor(this.getResources().getColor(R.color.btn_text_color_1));

        listButton.setBackgroundColor(Color.TRANSPARENT);
        listButton.setTextColor(Color.BLACK);
        soldButton.setBackgroundColor(Color.TRANSPARENT);
        soldButton.setTextColor(Color.BLACK);

        if (viewMode == 1) {
            // loadCompany answers asynchronously through handler message 4, which calls this
            // method again to redraw with the company; until then the company sections are hidden.
            if (company == null) {
                loadCompany(task.getOwner());
            }

            LinearLayout tmpLayout = (LinearLayout) findViewById(R.id.pic_infor_list);
            tmpLayout.setBackgroundColor(0xffffff);
            // Clearing first means repeated calls, such as the redraw after loadCompany or
            // refreshAfterClaim, do not stack old details pages.
            tmpLayout.removeAllViews();

            TextView t = (TextView) findViewById(R.id.thetitle);
            t.setText("悬赏信息");

            View v = LayoutInflater.from(this).inflate(R.layout.task_infor, null);
            tmpLayout.addView(v);

            ImageView ivs = (ImageView) v.findViewById(R.id.task_infor_apply_stat);
            // The saved flag is a string, and only an exact "True" shows the saved icon;
            // claimTask's changeSaved call leads here through refreshAfterClaim.
            if (task.getSaved().equals("True")) {
                ivs.setImageResource(R.drawable.v3saved);
            } else {
                ivs.setImageResource(R.drawable.v3save);
            }
            
            ImageView cover = (ImageView) v.findViewById(R.id.task_infor_cover);

            if (!task.getLogo().equals("")) {
                // imageLoader is set only on this path, and the cover gets its click listener only
                // here, so showCoverPopup can rely on it being non-null.
                imageLoader = FinalBitmap.create(this); //加载工具
                imageLoader.configLoadingImage(R.drawable.first_page_loading);
                
                imageLoader.display(cover, "http://www.photo-tasks.example/" + task.getLogo());
                // The full image URL travels in the view tag so the click handler can pass it to
                // showCoverPopup.
                cover.setTag("http://www.photo-tasks.example/" + task.getLogo());

                cover.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String url = (String) v.getTag();
                        showCoverPopup(url);
                    }
                });
            } else {
                cover.setImageResource(R.drawable.defaultpng);
            }

            TextView status = (TextView) v.findViewById(R.id.task_infor_time);
            if (task.getStat() == 0) {//悬赏中
                // In stat 0 the days-left text is replaced by the quota message once concerncount
                // reaches amount. Stats other than 0, 1, 4 and 5 keep the layout's own text.
                status.setText("时间还剩" + getDuration(task.getEndtime()) + "天");
                if (task.getAmount() <= task.getConcerncount()) {
                    status.setText("照片数量已经满足要求");
                    status.setTextColor(Color.rgb(255, 0, 0));
                }
            }

            if (task.getStat() == 1) {//悬赏结束
                status.setText("悬赏已经结束");
            }

            if (task.getStat() == 4) {//审核中
                status.setText("审核中...");
            }

            if (task.getStat() == 5) {//悬赏停止 
                status.setText("悬赏已经停止");
            }

            status.getPaint().setFakeBoldText(false);

            WebView adWeb = (WebView) findViewById(R.id.task_infor_adweb);
            LinearLayout adbox = (LinearLayout) findViewById(R.id.task_infor_adweb_area);
            adWeb.setBackgroundColor(0);
            // A para1 of "normal" hides the ad area; any other value loads the task's ad page with
            // the task ID filled in.
            if(task.getPara1().equals("normal")){
            	adWeb.setVisibility(View.GONE);
            	adbox.setVisibility(View.GONE);
            }else{
            	String taskAdLink = "https://www.photo-tasks.example/qzxs/taskad.php?t=TASK_ID";
            	taskAdLink = taskAdLink.replaceAll("TASK_ID", task.getTaskid() + "");
                        	
            	adWeb.loadUrl(taskAdLink);
            }

            // Only the task owner can open the ad editor from the ad area.
            if (task.getOwner() == app.getUserIndex()) {
                adbox.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        addad(v);
                    }
                });
            }

            ImageView ivward = (ImageView) findViewById(R.id.task_infor_ward);
            // The ward image is animated in only for the owner when para1 is "sponor"; its click
            // listener below is attached for every viewer.
            if (task.getOwner() == app.getUserIndex() && task.getPara1().equals("sponor")) {
                animateShowView(ivward);
            }
            
            ivward.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    addad(v);
                }
            });

            TextView pv = (TextView) v.findViewById(R.id.task_infor_pv);
            pv.setText(task.getPv() + "次浏览");

            TextView price = (TextView) v.findViewById(R.id.task_infor_price);
            price.setText("￥" + task.getPrice());
            price.getPaint().setFakeBoldText(false);

            TextView title = (TextView) v.findViewById(R.id.task_infor_title);
            title.setText(task.getSubject());
            title.getPaint().setFakeBoldText(false);
            TextView mineTitle = (TextView) v.findViewById(R.id.bottom_btn_mine_title);
            mineTitle.setVisibility(View.GONE);

            TextView place = (TextView) v.findViewById(R.id.task_infor_place);
            // The place text is computed but the view stays hidden. A missing city or a missing
            // street both give the no-restriction text.
            place.setVisibility(View.GONE);
            if (task.getCity().equals("")) {
                place.setText("不限制拍照地点");
            } else {
                if (task.getStreet().equals("")) {
                    place.setText("不限制拍照地点");
                } else {
                    place.setText(task.getCity() + "  " + task.getStreet());
                }
            }
            place.getPaint().setFakeBoldText(false);
             
            TextView srequire = (TextView) v.findViewById(R.id.photo_row_title_2);
            srequire.setText("悬赏要求:");

            TextView description = (TextView) v.findViewById(R.id.task_infor_description);
            description.setText(task.getDescription());
            description.getPaint().setFakeBoldText(false);
            
            // replace link spans (except tel: links) with spans that open the in-app web view
            CharSequence html = description.getText();
            // Nothing is changed when the text is not Spannable. Otherwise every span is stripped
            // from a copy, and a LinkSpan is re-added over each URLSpan range except tel: links,
            // which therefore end up as plain text.
            if (html instanceof Spannable) {
                int end = html.length();
                Spannable sp = (Spannable) description.getText();
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(html);
                style.clearSpans();
                for (URLSpan url : urls) {
                    if(url.getURL().indexOf("tel:") >= 0 ){
                    	
                    }else{
                    	// EXCLUSIVE_INCLUSIVE lets text inserted at a span's end join the link.
                    	// Start and end come from the original text, which has the same characters
                    	// as the copy.
                    	style.setSpan(new LinkSpan(url.getURL()), sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                }
                description.setText(style);
            }

            TextView startTime = (TextView) v.findViewById(R.id.task_infor_starttime);
            // Removes every 00:00:00 occurrence, so a timestamp at midnight keeps only its date
            // and a trailing space.
            startTime.setText(task.getPubtime().replaceAll("00:00:00", ""));
            startTime.getPaint().setFakeBoldText(false);

            TextView pcount = (TextView) v.findViewById(R.id.task_infor_count);
            pcount.setText(task.getAmount() + "张");
            pcount.getPaint().setFakeBoldText(false);
            
            TextView pubname = (TextView) v.findViewById(R.id.task_infor_pubname);
            // The name is wrapped in u tags so it renders underlined, marking it as tappable.
            pubname.setText(Html.fromHtml("<u>"+task.getPubname()+ "</u>"));
            pubname.setTextColor(themeColor);
            LinearLayout pubnamewarp = (LinearLayout) v.findViewById(R.id.task_infor_pub_area);
            // The tag holds the publisher's user ID as an Integer; the click handler unboxes it
            // and opens SpaceActivity6 with flag 1. The sponsor area below works the same way.
            pubnamewarp.setTag(task.getPubid());
            pubnamewarp.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    int uid = (Integer) v.getTag();

                    Intent intent = new Intent();
                    intent.setClass(TaskManHuaActivity.this, SpaceActivity6.class);
                    intent.putExtra("uid", uid);
                    intent.putExtra("flag", 1);
                    startActivity(intent);
                }
            });

            TextView sponsorname = (TextView) v.findViewById(R.id.task_infor_sponsor);
            sponsorname.setText(Html.fromHtml("<u>"+task.getSponsorname()+ "</u>"));
            sponsorname.setTextColor(themeColor);
            LinearLayout sponsornamewarp = (LinearLayout) v.findViewById(R.id.task_infor_sponsor_area);
            sponsornamewarp.setTag(task.getSponsorid());
            sponsornamewarp.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    int uid = (Integer) v.getTag();

                    Intent intent = new Intent();
                    intent.setClass(TaskManHuaActivity.this, SpaceActivity6.class);
                    intent.putExtra("uid", uid);
                    intent.putExtra("flag", 1);
                    startActivity(intent);
                }
            });
            
            // Tasks with para1 "normal" show no sponsor line.
            if(task.getPara1().equals("normal")){
            	sponsornamewarp.setVisibility(View.GONE);
            }

            TextView tvad = (TextView) findViewById(R.id.task_infor_ad);
            tvad.requestFocusFromTouch();
            tvad.setText("示例公司，电话号码 0000000000  地址：示例市示例区示例路1号");

            Button apply = (Button) v.findViewById(R.id.task_infor_apply_btn);
            // The whole task is stored in the tag so the click handler can read the task ID
            // without touching the field.
            apply.setTag(task);
            apply.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    NewTask ntask = (NewTask) v.getTag();
                    
                    applyTask(v,ntask.getTaskid());                    
                }
            });

            LinearLayout rt = (LinearLayout) findViewById(R.id.task_infor_related_task);
            LinearLayout ci = (LinearLayout) findViewById(R.id.task_infor_company_infor); 
            if (company == null) {
                rt.setVisibility(View.GONE);
                ci.setVisibility(View.GONE);
            } else {
                // The related list is shown only when the company has two or more tasks. Each row
                // gets a label for category IDs 0 to 6, and any other ID keeps the layout text.
                if (company.task.size() <= 1) {
                    rt.setVisibility(View.GONE);
                } else {                    
                    rt.setVisibility(View.VISIBLE);
                    for (int i = 0; i < company.task.size(); i++) {
                        View rtv = View.inflate(this, R.layout.relate_task_item, null);
                        rt.addView(rtv);
                        TextView rtPrice = (TextView) rtv.findViewById(R.id.relate_task_price);
                        rtPrice.setText("￥" + company.task.get(i).getTaPrice());
                        TextView rtSubject = (TextView) rtv.findViewById(R.id.relate_task_subject);
                        rtSubject.setText(company.task.get(i).getTaSubject());
                        TextView rtGoal = (TextView) rtv.findViewById(R.id.relate_task_goal);
                        if (company.task.get(i).getTaCatID() == 0) {
                            rtGoal.setText(" ");
                        }
                        if (company.task.get(i).getTaCatID() == 1) {
                            rtGoal.setText("拍网页");
                        }
                        if (company.task.get(i).getTaCatID() == 2) {
                            rtGoal.setText("拍手写");
                        }
                        if (company.task.get(i).getTaCatID() == 3) {
                            rtGoal.setText("拍商品");
                        }
                        if (company.task.get(i).getTaCatID() == 4) {
                            rtGoal.setText("到店拍");
                        }
                        if (company.task.get(i).getTaCatID() == 5) {
                            rtGoal.setText("加关注");
                        }
                        if (company.task.get(i).getTaCatID() == 6) {
                            rtGoal.setText("朋友圈");
                        }
                        
                        // Row tags hold the related task ID. Tapping opens another instance of
                        // this activity with the ID plus 10000000 as its taskid extra, so 45
                        // becomes 10000045.
                        rtv.setTag(company.task.get(i).getTaID());
                        rtv.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                int rlTid = (Integer) v.getTag();
                                Intent intent = new Intent();
                                intent.setClass(TaskManHuaActivity.this, TaskManHuaActivity.class);
                                intent.putExtra("taskid", rlTid + 10000000);
                                startActivity(intent);
                            }
                        });
                    }
                }
                
                // An empty company name hides the whole company block; otherwise the website,
                // phone and address are filled in with their prefixes.
                if (company.getName().equals("")) {
                    ci.setVisibility(View.GONE);
                } else {
                	ci.setVisibility(View.VISIBLE);
                    RelativeLayout cweb = (RelativeLayout) findViewById(R.id.task_infor_company_infor_webbtn);
                    TextView cwebt = (TextView) v.findViewById(R.id.task_infor_company_infor_web);
                    cwebt.setText("网站：" + company.getWeb());
                    RelativeLayout cphone = (RelativeLayout) findViewById(R.id.task_infor_company_infor_phonebtn);
                    TextView cphonet = (TextView) v.findViewById(R.id.task_infor_company_infor_phone);
                    cphonet.setText("电话：" + company.getPhone());
                    TextView caddr = (TextView) v.findViewById(R.id.task_infor_company_infor_addr);
                    caddr.setText("地址：" + company.getAddr());
                }
            }

            Button shareBtn = (Button) findViewById(R.id.task_infor_share_btn);
            // The share button inside the details page uses shareCurrentTask, not the popup flow
            // of the title-bar button.
            shareBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    shareCurrentTask();
                }
            });
        }

    }

    public void animateShowView(ImageView v) {
        // Makes the view visible before starting the buttonshow animation so the animation is
        // drawn.
        v.setVisibility(View.VISIBLE);
        Animation myAnimation =
            AnimationUtils.loadAnimation(this, R.anim.buttonshow);
        v.startAnimation(myAnimation);
    }

    /**
     * Link span that opens its URL inside WebShowActivity through the url extra instead of handing
     * it to the system.
     */
    private class LinkSpan extends ClickableSpan {
        private String url;

        LinkSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            Intent i = new Intent();
            i.setClass(TaskManHuaActivity.this, WebShowActivity.class);
            i.putExtra("url", url);
            startActivity(i);
        }

    }

    /**
     * Builds the submitted-photos list after showPicList's request. It draws only while viewMode
     * is still 2, so a response that arrives after the user has switched tabs is dropped; the
     * share button is shown either way.
     */
    public void showListPage(final int typeid) {
        shareButton.setVisibility(View.VISIBLE);
        if (viewMode == 2) {
            LinearLayout tmpLayout;
            try{
            	tmpLayout = (LinearLayout) findViewById(R.id.pic_infor_list);
            }catch(java.lang.NullPointerException e){
               return;
            }
            tmpLayout.setBackgroundColor(Color.BLACK);
            tmpLayout.removeAllViews();
            TextView t = (TextView) findViewById(R.id.thetitle);
            t.setText("应赏照片");

            listButton.setBackgroundColor(themeColor);
            listButton.setTextColor(this.getResources().getColor(R.color.btn_text_color_1));

            inforButton.setBackgroundColor(Color.TRANSPARENT);
            inforButton.setTextColor(Color.BLACK);

            soldButton.setBackgroundColor(Color.TRANSPARENT);
            soldButton.setTextColor(Color.BLACK);
            
            app.getCookieJson();
            // A new factory builds the list view. The fifth argument is 0 here and 2 in
            // showOwnedPicsPage, and typeid is 1 after a successful load or 0 after a failure.
            PhotoListFactory picListFactory = new PhotoListFactory(TaskManHuaActivity.this, app, (thirdScreenWidth * 3) / 2,task.getTaskid(),0,typeid);
            RefreshListView listView = picListFactory.createListView();
            int n = picListFactory.getPhotoCount();
            // An empty list falls back to the transparent 0xffffff background instead of black.
            if(n==0)tmpLayout.setBackgroundColor(0xffffff);
            tmpLayout.addView(listView);
            
        }
    }

    public void loadCompany(int uid) {
    	// Fetches the task owner's company. Unlike the other requests, the URL is not signed and
    	// no Cookie header is added.
    	String url = "https://www.photo-tasks.example/qzxs/getseller.php?u=OWNER";		        
        url = url.replaceAll("OWNER", uid+"");        
         
        FinalHttpUtils.getFinalHttp(this).get(url, new AjaxCallBack<Object>() {

            @Override
            public void onStart() {}

            @Override
            public void onLoading(long count, long current) {}

            @Override
            public void onSuccess(Object t) {
                // A body of exactly "0" means no company and leaves company null. Anything else is
                // parsed, and message 4 makes handler redraw the details if mode 1 is still
                // showing.
                if(!((String)t).equals("0")){
                	company = new Company();
                	company.setData((String)t);
                	Message message = handler.obtainMessage();
                	message.what = 4;
                	handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            }
        });

    }

    public void showOwnedPicsPage(final int typeid) {//个人已拍照片
        shareButton.setVisibility(View.VISIBLE);
        // Same steps as showListPage, but for mode 3; the tab styling is left as showPicList set
        // it.
        if (viewMode == 3) {
            LinearLayout tmpLayout;
            try{
            	tmpLayout = (LinearLayout) findViewById(R.id.pic_infor_list);
            }catch(java.lang.NullPointerException e){
               return;
            }
            tmpLayout.setBackgroundColor(Color.BLACK);
            tmpLayout.removeAllViews();
            TextView t = (TextView) findViewById(R.id.thetitle);
            t.setText("已领赏的照片");
            app.getCookieJson();
            PhotoListFactory picListFactory = new PhotoListFactory(TaskManHuaActivity.this, app, (thirdScreenWidth * 3) / 2,task.getTaskid(),2,typeid);
            RefreshListView listView = picListFactory.createListView();
            int n = picListFactory.getPhotoCount();
            if(n==0)tmpLayout.setBackgroundColor(0xffffff);
            tmpLayout.addView(listView);
            
        }
    }
    
    public void applyTask(final View v,final int taskid){
        // Claiming needs a logged-in user. With user index 0 the login dialog opens, and its
        // success callback does nothing, so the user must tap apply again after logging in.
        if (app.getUserIndex() == 0) {
            loginGuard.showLoginDialog(v, new AccountDialogs.LoginCallback() {
				
				@Override
				public void onSuccess() {										
				}
			});                
            return;
        }
        
        claimTask(taskid);
    }
    
    public void claimTask(final int taskid) { //领取任务
        String urlLink = "https://www.photo-tasks.example/qz/ts.php?u=USER_ID&t=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        // Here TASK_ID is filled in before signing, so the signed URL already holds it, unlike in
        // loadTaskInfo and loadTaskPics.
        urlLink = urlLink.replaceAll("TASK_ID", taskid+"");
        urlLink = app.buildSignedUrl(urlLink);
                	
        FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(urlLink, new AjaxCallBack<Object>() {

            @Override
            public void onSuccess(Object t) {
                // An all-digit body, including an empty one, is not treated as success and nothing
                // happens. Any other body must be a JSON object with a sum field.
                if(!isNumeric(((String) t))){                    	                    	
                    try {                    	
                        // A JSONException from a missing sum and a ClassCastException from a
                        // non-object body are both caught below and produce no message.
                        JSONObject jo = (JSONObject) new JSONTokener((String) t).nextValue();
                        String sum = jo.getString("sum");
                        
                        // Order matters: the saved flag is changed and sum is stored before
                        // refreshAfterClaim and showMessage(13). The refreshed page reads the
                        // saved flag, and message 13 reads the stored sum back through
                        // getLayoutJson.
                        app.getTaskManager().changeSaved(taskid);

                        app.setLayoutJson(sum);
                        refreshAfterClaim();
                        showMessage(13);
                    } catch (JSONException e) {
                    } catch(ClassCastException e){
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            }
        });
    }
    
    public void refreshAfterClaim(){
    	// Redraws only when the details tab is showing. It looks the task up again so the page
    	// reflects the saved flag just changed in the task manager.
    	if(viewMode == 1) {
    		
    		task = app.getTaskManager().findTaskById(task.getTaskid());
    		
    		showTaskInfo();
        }
    }    
    
    /**
     * Returns whole days left until the end date, rounded up and clamped at 0. An end time 2.5
     * days ahead gives ceil(2.5) = 3; a past date, or one getTime could not parse and returned as
     * 0, gives 0.
     */
    public String getDuration(String edt){
    	long overDate = getTime(edt);
    	
    	long today=  System.currentTimeMillis();    	
    	
    	// 1000*60*60*24 = 86,400,000 ms per day fits in an int. The difference is divided as a
    	// double so Math.ceil sees the fraction.
    	int days= (int)Math.ceil((overDate-today)/(double)(1000*60*60*24));
    	if(days<=0)days=0;
    	return days+"";
    }
    
    /**
     * Parses a yyyy-MM-dd prefix in the default time zone and returns epoch milliseconds at
     * midnight. SimpleDateFormat.parse(String) ignores trailing text such as a time of day, and
     * unparseable input returns 0.
     */
    public long getTime(String user_time) 
	{ 
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	    
        try {
			Date d;
			d = sdf.parse(user_time);
			return d.getTime(); 
		} catch (ParseException e) {
			
			return 0;
		}
	}
    
    /**
     * Ad editor for the task owner. The popup and its listeners are created on the first call
     * only; later calls reopen that same popup, whose input still holds any earlier text.
     */
    public void addad(View v) {
    	
    	 View popupView = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.pub_ad, null);
         if (adPopup == null) {
	         adPopup = new PopupWindow(TaskManHuaActivity.this);
	         // 0x90000000 is black at about 56 percent opacity, dimming the screen behind the
	         // full-size popup.
	         ColorDrawable dw = new ColorDrawable(0x90000000);
	         adPopup.setBackgroundDrawable(dw);
	         // Focusable so the text input can receive the keyboard; outside touches dismiss the
	         // popup.
	         adPopup.setFocusable(true);
	         adPopup.setTouchable(true);
	         adPopup.setOutsideTouchable(true);
	         adPopup.setContentView(popupView);	         	         
	         adPopup.setWidth(LayoutParams.MATCH_PARENT);
	         adPopup.setHeight(LayoutParams.MATCH_PARENT);
		  	 	          
	         TextView t = (TextView) popupView.findViewById(R.id.pub_ad_title_text);
	         t.setText("添加广告");
	         
	         final TextView adContent = (TextView) popupView.findViewById(R.id.pub_ad_text_input);        
	         Button okBtn = (Button) popupView.findViewById(R.id.pub_ad_ok_btn);	          
	         okBtn.setText("确定"); 
	         okBtn.setOnClickListener(new OnClickListener(){
			
				@Override
				public void onClick(View v) {
					// The popup closes before the request is sent, and submitAd shows its own
					// progress dialog.
					adPopup.dismiss();
		              
					submitAd(adContent.getText().toString());
				}   	           	  
			});	 
	         
	         Button cancelBtn = (Button) popupView.findViewById(R.id.pub_ad_cancel_btn);	          
	         cancelBtn.setText("取消"); 
	         cancelBtn.setOnClickListener(new OnClickListener(){
			
				@Override
				public void onClick(View v) {
					adPopup.dismiss();     			
				}   	           	  
			});
	         
	         RadioButton radioPic = (RadioButton) popupView.findViewById(R.id.pub_ad_radio_pic);
	         // Both ad type choices are disabled, so only the text field is used.
	         radioPic.setEnabled(false);
	         	         
	         RadioButton radioLink = (RadioButton) popupView.findViewById(R.id.pub_ad_radio_link);
	         radioLink.setEnabled(false);
        }
         
        adPopup.showAtLocation(v, Gravity.CENTER, 0, 0);
        adPopup.update();
    }
    
    public void submitAd(String text){
        // Sends the ad text for tid under a progress dialog and shows the server's message in an
        // alert.
        progressDialog = DialogUtils.showUploadDialog(this,"正在处理...");
        
        String fileUrl = "https://www.photo-tasks.example/qzxs/nad.php?tid=TASK_ID&adtext=ADTEXT&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
      
        fileUrl = fileUrl.replaceAll("TASK_ID", tid+"");
        // URL encoding turns $ and backslash into %24 and %5C, so the replacement string cannot
        // trigger replaceAll group references. TASK_ID uses the intent tid, not task.getTaskid().
        fileUrl = fileUrl.replaceAll("ADTEXT", URLEncoder.encode(text));
        
        fileUrl = app.buildSignedUrl(fileUrl);
                        
        FinalHttp fh = FinalHttpUtils.getFinalHttp(this);	
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(fileUrl, new AjaxCallBack<Object>() {

            @Override
            public void onSuccess(Object t) {
                // The dialog is dismissed in both callbacks. Each optional field keeps its default
                // when absent from the response.
                if(progressDialog!=null) progressDialog.dismiss();
                
                String stat = "",message="";
                int code = 0;
                
                String info = (String) t;
                try {
                    JSONObject job = (JSONObject) new JSONTokener(info).nextValue();
                    if (job.has("stat")) stat = job.getString("stat");                                                   
                    if (job.has("message")) message = job.getString("message");                                                                           
                    if (job.has("code")) code = job.getInt("code");                                                                           
                    // Every outcome shows message in an alert; when parsing fails before message
                    // is read, the alert is empty.
                    if (stat.equals("ok")) {
                        showAlert(message);
                    } else {
                        if(code==10){
                        	showAlert(message);
                        }else{
                            showAlert(message);
                        }
                    }
                } catch (JSONException e) {
                	showAlert(message);
                } catch(ClassCastException e){
                	showAlert(message);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                if(progressDialog!=null) progressDialog.dismiss();
                // A network failure shows a short toast instead of an alert.
                Toast.makeText(TaskManHuaActivity.this, "网络不给力。", Toast.LENGTH_SHORT).show();
            }
        });    
        
    }
    
    /**
     * Full-screen viewer for the task cover. The popup is created once and reused, and tapping the
     * image area closes it.
     */
    public void showCoverPopup(String url){
        //查看悬赏主图
        if (coverPopup == null) {	
	        View FourKomaPopupView = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.task_cover_show, null);
	        coverPopup = new PopupWindow(this);

	        // A background drawable is set so that outside touches and the back key can dismiss
	        // the popup, which PopupWindow handles only when it has one.
	        coverPopup.setBackgroundDrawable(new BitmapDrawable());
	        coverPopup.setFocusable(true);
	        coverPopup.setOutsideTouchable(true);
	        coverPopup.setContentView(FourKomaPopupView);
	        coverPopup.setWidth(LayoutParams.MATCH_PARENT);
	        coverPopup.setHeight(LayoutParams.MATCH_PARENT);
	          
	        FourKomaPopupView.setOnClickListener(new OnClickListener() {
	              
	            @Override
	            public void onClick(View v) {
	                if (coverPopup != null) coverPopup.dismiss();
	            }
	        });
        }
        
        ImageView showCover = (ImageView) coverPopup.getContentView().findViewById(R.id.task_cover_show_cover);
        // imageLoader was set in showTaskInfo on the only path that attaches the cover click, so
        // it is non-null here. This call switches its loading image to v1publogo.
        imageLoader.configLoadingImage(R.drawable.v1publogo);
        imageLoader.display(showCover, url);
        // Shown 100 pixels above the bottom edge and centred horizontally.
        coverPopup.showAtLocation((View) findViewById(R.id.pic_infor_list), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
        coverPopup.update();
        
        LayoutParams lp = showCover.getLayoutParams();
        // The image is forced to a square 2.5 times thirdScreenWidth, for example 900 by 900 on a
        // 1080-pixel display, and FIT_XY stretches the picture to fill it.
        lp.height = (int)(thirdScreenWidth * 2.5);
	    lp.width = (int)(thirdScreenWidth * 2.5);	 
	    showCover.setLayoutParams(lp);
	    showCover.setScaleType(ScaleType.FIT_XY);
                
    }
     
    public void showAlert(String msg){
        final AlertDialog alert;
        alert = new AlertDialog.Builder(this).create();
        // The dialog is shown before its window content is replaced with alert_dialog. AlertDialog
        // installs its own content when it is first shown, which would overwrite an earlier
        // setContentView.
        alert.show();
        Window window = alert.getWindow();
        window.setContentView(R.layout.alert_dialog);
        
        Button mNo = (Button) window.findViewById(com.obmevia.photo.R.id.alertbtn);
        // 为按钮绑定事件监听器
        mNo.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                alert.dismiss();
            }
        });
        
        TextView msgView = (TextView) window.findViewById(com.obmevia.photo.R.id.alert_text);
        msgView.setText(msg);
    }
    
    /**
     * Same dialog as showAlert, with one of sixteen fixed texts chosen by msgid; any other ID
     * leaves the layout's default text. IDs 3 and 6 also close the register or login popup if one
     * is open, and 13 includes the total that claimTask stored through setLayoutJson.
     */
    public void showMessage(int msgid) {
        final AlertDialog alert;
        alert = new AlertDialog.Builder(this).create();
        alert.show();
        Window window = alert.getWindow();
        window.setContentView(R.layout.alert_dialog);
    
        Button mNo = (Button) window.findViewById(com.obmevia.photo.R.id.alertbtn);
        // 为按钮绑定事件监听器
        mNo.setOnClickListener(new View.OnClickListener() {
    
            @Override	
            public void onClick(View arg0) {
                alert.dismiss();
            }
        });
    
        TextView msg = (TextView) window.findViewById(com.obmevia.photo.R.id.alert_text);
        if (msgid == 1) msg.setText("用户名格式不正确。");
        if (msgid == 2) msg.setText("两次密码输入不一致。");
        if (msgid == 3) {
        	msg.setText("注册成功。");            
             
            if (registerPopup != null) registerPopup.dismiss();
             
        }
        if (msgid == 4) msg.setText("注册不成功。");
        if (msgid == 5) msg.setText("密码不能为空。");
        if (msgid == 6) {
            msg.setText("登录成功。");

            if (loginPopup != null) loginPopup.dismiss();
            
        }
        if (msgid == 7) msg.setText("登录失败，请检查用户名和密码。");
        if (msgid == 8) msg.setText("请查看您的邮箱或短信。");
        if (msgid == 9) msg.setText("重置密码失败，请检查用户名是否正确。");
        if (msgid == 10) msg.setText("该帐户已经注册。");
        if (msgid == 11) msg.setText("成功抢到任务。");
        if (msgid == 12) msg.setText("网络环境故障，请稍后再试。");
        if (msgid == 13) msg.setText("成功抢到任务。\n领取任务的总额已达 " + app.getLayoutJson() + " 元。");
        if (msgid == 14) msg.setText("系统忙，请稍后再试。");
        if (msgid == 15) msg.setText("请勾选“已阅读并同意《用户协议》”。");
        if (msgid == 16) msg.setText("你有新消息。");
    }
    
    /**
     * True only when the whole string is digits. [0-9]* also matches the empty string, so ""
     * counts as numeric, while "-1" and " 12" do not; a null argument throws NullPointerException.
     */
    public static boolean isNumeric(String str){ 
        Pattern pattern = Pattern.compile("[0-9]*"); 
        Matcher isNum = pattern.matcher(str);
        if( !isNum.matches() ) {
             return false; 
        } 
        return true; 
     }

    
    /**
     * Created in onCreate; shows the login dialog for the capture and apply buttons.
     */
    public AccountDialogs loginGuard;
	
    /**
     * Created while the activity is constructed on the main thread, so messages are handled there
     * and may touch views. Messages 1 and 2 open TaskCaptureActivity with photosource 1 or 2, 3
     * opens PhotoShowActivity with pid from arg1 and sold from arg2, 4 redraws details after
     * loadCompany, and 5 starts shareTaskById. obj must be an Integer for 1, 2, 3 and 5, and a
     * null obj skips the case.
     */
    public Handler handler = new Handler() {

		@Override
        public void handleMessage(Message msg) {
            // 这里可以进行UI操作
			List<String> text = new ArrayList<String>();
            Bundle b = new Bundle();
			switch (msg.what){
                case 1:
                    {
                        if (msg.obj != null){
                            Intent intent = new Intent();
                            intent.setClass(TaskManHuaActivity.this, TaskCaptureActivity.class);
                            intent.putExtra("taskid", (Integer) msg.obj);
                            intent.putExtra("photosource", 1);
                            startActivity(intent);
                        }
                    }
                    break;
                case 2:
                    {
                        if (msg.obj != null){
                            Intent intent = new Intent();
                            intent.setClass(TaskManHuaActivity.this, TaskCaptureActivity.class);
                            intent.putExtra("taskid", (Integer) msg.obj);
                            intent.putExtra("photosource", 2);
                            startActivity(intent);
                        }
                    }
                    break;
                case 3:
                    {
                        if (msg.obj != null){
                            Intent i = new Intent();
                            i.setClass(TaskManHuaActivity.this, PhotoShowActivity.class);
                            i.putExtra("taskid", (Integer) msg.obj);
                            i.putExtra("sold", Integer.valueOf(msg.arg2));
                            i.putExtra("pid", Integer.valueOf(msg.arg1));
                            startActivity(i);
                        }
                    }
                    break;
                case 4:
                    {
                        if(viewMode == 1){
                            showTaskInfo();
                        }
                    }
                    break;
                case 5:
                    {
                        if(msg.obj != null){
                            shareTaskById((Integer)msg.obj);
                        }
                    }
                    break;
                default:
                    break;
            }            
        }
    };

    @Override
    protected void onDestroy() {
        // Recycles the two bitmaps after the base class has run its teardown, and clears both
        // fields.
        super.onDestroy();
        if (coverBitmap != null) {
            coverBitmap.recycle();
            coverBitmap = null;
        }
        if (promoBitmap != null) {
            promoBitmap.recycle();
            promoBitmap = null;
        }
    }
}
