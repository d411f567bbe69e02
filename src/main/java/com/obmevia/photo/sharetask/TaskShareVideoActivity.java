/*
 * An Android screen that shows one share task, with a list fragment of its entries, a first-run
 * guide overlay and buttons to share, publish, view rules and join. onCreate reads the task id and
 * type from the intent and builds the helpers. It then fetches the task list from the server and
 * looks the task up by id. Content is shown whether or not the lookup succeeds, but click
 * listeners are bound only when the task is found. Publishing and joining start activities with
 * request code 1, and an OK result makes the list fragment reload.
 */
package com.obmevia.photo.sharetask;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.CustomerCaptureActivity;
import com.obmevia.photo.LoginActivity;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.NewTask;
import com.obmevia.photo.popup.PopupContent;
import com.obmevia.photo.popup.RulePopup;
import com.obmevia.photo.sharepage.SharePopup;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.ShareUtils;
import com.obmevia.photo.widget.AccountDialogs;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.TaskPopupManager;

import net.tsz.afinal.FinalHttp;

public class TaskShareVideoActivity extends BaseActivity {

    private Context mContext;
    private PhotoApplication app;
    /**
     * Created in init with this activity and the application instance.
     */
    public AccountDialogs shareHelper = null;
    private RelativeLayout topBar, joinTaskView;
    private FrameLayout maskView;
    private TextView pubTaskView;
    private ImageView homeTipView, homeOkView;
    private LinearLayout ruleShowView;
    private NewTask task;
    private SharePopup shareDialog;
    /**
     * Read from the "taskid" intent extra and 0 when the extra is absent; passed to the list
     * fragment and used as the lookup key after loading.
     */
    private int taskid;
    /**
     * Raw "type" intent extra, handed to the list fragment; the publish click maps "9" and "10" to
     * deep-link paths.
     */
    private String type;
    /**
     * Dismissed by messageHandler after a capture activity starts, but only when it is non-null.
     */
    private PopupWindow sharePopup;
    private RulePopup popupHelper;
    private PopupContent rulePopup;
    private TaskPopupManager taskHelper;
    /**
     * Either a fragment restored into the content container or a newly added
     * TaskShareVideoListFragment; onActivityResult casts it back to that class to reload it.
     */
    private Fragment listFragment;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_picture4);
        init();
    }
    
    /**
     * Helpers and the rule popup text are prepared before the task loads, so they exist by the
     * time listeners can open them.
     */
    private void init() {
        mContext = this;
        app = PhotoApplication.getInstance();
        shareHelper = new AccountDialogs(this,app);
        taskHelper = new TaskPopupManager(this, app, messageHandler);
        shareDialog = new SharePopup(this);
        popupHelper = new RulePopup(this);
        rulePopup = new PopupContent();
        rulePopup.setWelcome("悬赏规则");
        rulePopup.setButton1Text(getResources().getString(R.string.rule_xs_txt));
        taskid = getIntent().getIntExtra("taskid", 0);
        type = getIntent().getStringExtra("type");
        // task has not been assigned when init runs from onCreate, so this branch starts the
        // network load.
        if(null == task){
            loadTask(taskid);
        }
        else{
            showContent();
            bindListeners();
        }
    }
    
    /**
     * Requests the task list with the cookie JSON header, then reads the response into the
     * application's task manager and finds the task by taskId. On failure only a toast appears and
     * nothing is laid out.
     */
    public void loadTask(final int taskId) {
        String url = "https://www.api-server.example/qz/tl.php?u=USER_ID&f=1&c=0&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        // The task id is appended to the string buildSignedUrl returns, not to the template passed
        // in.
        url = app.buildSignedUrl(url) + "&t=" + taskId;
        FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(this);
        finalHttp.addHeader("Cookie", app.getCookieJson());
        finalHttp.get(url, new net.tsz.afinal.http.AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                app.getTaskManager().readtask((String) t, 0, 100);
                task = app.getTaskManager().findTaskById(taskId);
                // Called before the null check so the top bar, guide and list still appear when no
                // task matches the id.
                showContent();
                // Every listener in bindListeners reads fields of task, so they are attached only
                // when the lookup found it.
                if (task != null) {
                    bindListeners();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
            }
        });
    }
    
    /**
     * initGuideViews must run before setupGuide, because setupGuide uses the views it finds. A list
     * fragment restored by the fragment manager is reused; otherwise a new one is added. Either
     * becomes the listFragment reference that onActivityResult reloads.
     */
    private void showContent() {
        initGuideViews();
        setupGuide();
        topBar = (RelativeLayout) findViewById(R.id.task_pic_infor_top_bar);
        LinearLayout returnButton = (LinearLayout) topBar
                .findViewById(R.id.task_pic_infor_top_bar_return);
        returnButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listFragment = getSupportFragmentManager().findFragmentById(R.id.task_pic4_layout_content);
        if (listFragment == null) {
            listFragment = TaskShareVideoListFragment.newInstance(type, taskid);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.task_pic4_layout_content, listFragment);
            ft.commitAllowingStateLoss();
        }
    }
    
    /**
     * Must run before setupGuide, which reads the layout params of the views looked up here.
     */
    private void initGuideViews() {
        maskView = (FrameLayout) findViewById(R.id.home_mask);
        maskView.setOnClickListener(new View.OnClickListener() {          //拦截点击, 以免导致用户误触发了后面的按钮
            public void onClick(View v) {
            }
        });
        homeTipView = (ImageView) findViewById(R.id.home_tip);
        homeOkView = (ImageView) findViewById(R.id.home_ok);
    }
    
    /**
     * Places the tip and OK images at fixed fractions of the screen size. On a 1080-pixel-wide
     * screen the tip's left margin is (int)(1080 * 0.6203704) = 670, and on a 1920-pixel-tall
     * screen the OK image's top margin is (int)(1920 * 0.9010417) = 1730.
     */
    private void setupGuide() {
        FrameLayout.LayoutParams tipParams = (FrameLayout.LayoutParams) homeTipView.getLayoutParams();
        FrameLayout.LayoutParams okParams = (FrameLayout.LayoutParams) homeOkView.getLayoutParams();
        tipParams.topMargin = (int) (DisplayUtil.getDisplayheightPixels(this) * 0.79322916f);
        tipParams.leftMargin = (int) (DisplayUtil.getDisplayWidthPixels(this) * 0.6203704f);
        okParams.topMargin = (int) (DisplayUtil.getDisplayheightPixels(this) * 0.9010417f);
        okParams.leftMargin = (int) (DisplayUtil.getDisplayWidthPixels(this) * 0.61296296f);
        homeTipView.setImageResource(R.drawable.new_user_guide_xs_detail_rule);  //切换不同的新手指导
        homeTipView.setLayoutParams(tipParams);
        homeOkView.setLayoutParams(okParams);
        homeOkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maskView.setVisibility(View.GONE);
                // Tapping OK hides the mask and stores the flag with a synchronous commit, so the
                // guide is not shown on later visits.
                getSharedPreferences("Setting", Context.MODE_PRIVATE)
                        .edit().putBoolean("guide_xs_detail_rule", true).commit();
            }
        });
        // The mask is shown while the preference is missing or false; the default of false makes a
        // first visit show the guide.
        if(!getSharedPreferences("Setting", Context.MODE_PRIVATE)
           .getBoolean("guide_xs_detail_rule", false)) {          //切换不同的判断条件
            maskView.setVisibility(View.VISIBLE);
        } else {
            maskView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Requires topBar, which showContent sets, and a non-null task.
     */
    private void bindListeners() {
        LinearLayout shareButton = (LinearLayout) topBar
                .findViewById(R.id.task_pic_infor_top_bar_share);
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The array passes subject, description, a logo URL formed as bucket host + "/" +
                // logo, and the task id as text.
                ShareUtils.shareTaskPic(
                        mContext,
                        new String[] { task.getSubject(),
                                task.getDescription(),
                                com.obmevia.photo.OssConfig.ossBucketHost + "/" + task.getLogo(),
                                task.getTaskid()+"" }, null);
            }

        });
        pubTaskView = (TextView) findViewById(R.id.pub_task);
        pubTaskView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String type = "";
                if(TaskShareVideoActivity.this.type.equals("9")) {
                    type = "video";
                } else if (TaskShareVideoActivity.this.type.equals("10")) {
                    type = "audio";
                }
                DeepLinkIntent intent = new DeepLinkIntent(mContext, "pubtask://" + type);
                // The activity starts only when the deep link resolves; request code 1 makes a
                // successful publish reload the list.
                if(intent.handled) {
                    startActivityForResult(intent, 1);
                }
            }
        });
        joinTaskView = (RelativeLayout) findViewById(R.id.join_task);
        ruleShowView = (LinearLayout) findViewById(R.id.rule_show);
        ruleShowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRuleDialog();
            }
        });
        // Checks run in this order: location range, then quota, then login. The first failing
        // check shows a message and stops.
        joinTaskView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String currcity = app.getCity();
                String range = task.getRange();
                String tcity = task.getCity();
                // Any range other than this literal needs a known current city whose name contains
                // the task city as a substring. For example, a current city "Xcity" passes for
                // task city "X".
                if (!range.equals("全国")) {
                    if (currcity.equals("")) {
                        DialogUtils.showMessageDialog(mContext, "此悬赏限制拍照地点，请允许app获取您的地理位置!");
                        return;
                    }
                    if (!currcity.contains(tcity)) {
                        DialogUtils.showMessageDialog(mContext,
                                "此悬赏限仅限于" + tcity + "拍照!");

                        return;
                    }
                }
                // Only tasks with stat 0 are checked for quota. For example, amount 10 with
                // concerncount 10 blocks joining.
                if(task.getStat() == 0 && task.getAmount() <= task.getConcerncount()) {
                    DialogUtils.showMessageDialog(mContext, "照片数量已满足要求!");
                    return;
                }
                // A user index of 0 is treated as not logged in, so the login page opens instead
                // of publishing.
                if (app.getUserIndex() == 0) {
                    Intent loginIntent = new Intent(mContext, LoginActivity.class);
                    EggPlantUtils.showLoginPage(mContext, loginIntent);
                } else
                    startPublish(task.getTaskid());

            }
        });
    }
    
    private void showRuleDialog() {
        popupHelper.showCentered(ruleShowView, rulePopup);
    }
    
    /**
     * Uses request code 1, the same as the deep-link publish, so both reload the list on an OK
     * result.
     */
    private void startPublish(int taskid) {
        Intent intent = new Intent(TaskShareVideoActivity.this, TaskSharePublishActivity.class);
        intent.putExtra("taskid", taskid);
        startActivityForResult(intent, 1);
    }
    
    /**
     * Given to TaskPopupManager in init. Messages 1 and 2 open the capture screen for the Integer
     * task id in obj, with photosource 1 or 2. Messages with a null obj or any other what are
     * ignored, and false is always returned.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            Intent intent;
            switch (message.what) {
                case 1:
                    if (message.obj != null) {
                        intent = new Intent();
                        intent.setClass(mContext, CustomerCaptureActivity.class);
                        intent.putExtra("taskid", (Integer) message.obj);
                        intent.putExtra("photosource", 1);
                        startActivity(intent);
                        if (sharePopup != null) {
                            sharePopup.dismiss();
                        }
                    }
                    break;
                case 2:
                    if (message.obj != null) {
                        intent = new Intent();
                        intent.setClass(mContext, CustomerCaptureActivity.class);
                        intent.putExtra("taskid", (Integer) message.obj);
                        intent.putExtra("photosource", 2);
                        startActivity(intent);
                        if (sharePopup != null) {
                            sharePopup.dismiss();
                        }
                    }
                    break;
            }
            return false;
        }
    });
    
    @Override
    protected void onResume() {
        super.onResume();
        // Dismisses the share dialog each time the activity returns to the foreground.
        if (shareDialog != null)
            shareDialog.dismiss();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with request code 1 reloads the list; other results leave it
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    TaskShareVideoListFragment fragment = (TaskShareVideoListFragment) listFragment; 
                    fragment.reload();
                    break;
            }
        }
    }
    
    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the exit slides out to the right instead of using the default
        // transition.
        overridePendingTransition(R.anim.nothing, R.anim.out_to_right);
    }
}
