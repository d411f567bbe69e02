/*
 * Shows one short-video task: it fetches the task by id, hosts a list fragment of its entries,
 * shows a first-run guide overlay, and wires the share, publish, rule and join buttons. init reads
 * "taskid" and "type" from the launching intent and, since task starts null, goes through
 * loadTask; on success the task is looked up in the application's task manager, setupContent
 * builds the views and the list fragment, and bindActions attaches the buttons only when the task
 * was found. The record page and the publish flow both use request code 1, and onActivityResult
 * reloads the list whenever either returns RESULT_OK.
 */
package com.obmevia.photo.shortvideo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.LoginActivity;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.popup.PopupContent;
import com.obmevia.photo.popup.RulePopup;
import com.obmevia.photo.model.NewTask;
import com.obmevia.photo.sharepage.SharePopup;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.ShareUtils;
import com.obmevia.photo.widget.AccountDialogs;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.DeepLinkIntent;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class TaskShortVideoActivity extends BaseActivity {

    /**
     * Read as an int extra with default 0, then used both for the task request and as the list
     * fragment's argument.
     */
    private int taskid;
    private String type;
    /**
     * Set only from the network response and left null when findTaskById finds nothing; every
     * button handler in bindActions dereferences it, so bindActions is only called with a non-null
     * task.
     */
    private NewTask task;
    private PhotoApplication app;


    private FrameLayout maskView;
    private SharePopup loadingDialog;
    private RulePopup rulePopup;
    private PopupContent ruleInfo;
    private RelativeLayout topBar;
    private TextView publishButton;
    private RelativeLayout joinButton;
    private LinearLayout ruleButton;
    private Context mContext;
    private Fragment listFragment;
    private ImageView tipImage;
    private ImageView okImage;
    public AccountDialogs pageMenu = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_picture4);
        init();
    }

    private void init() {
        mContext=this;
        app=PhotoApplication.getInstance();
        pageMenu = new AccountDialogs(this, app);
        loadingDialog = new SharePopup(this);
        rulePopup = new RulePopup(this);
        ruleInfo = new PopupContent();
        ruleInfo.setWelcome("悬赏规则");
        ruleInfo.setButton1Text(getResources().getString(
                R.string.rule_xs_txt));
        taskid=getIntent().getIntExtra("taskid", 0);
        type=getIntent().getStringExtra("type");
        // A freshly created activity has no task yet, so this branch always starts the network
        // load first.
        if (task==null) {
            loadTask(taskid);
        }else {
            setupContent();
            bindActions();
        }

    }
    //加载悬赏详情
    public void loadTask(final int tid){
        // The uppercase placeholders stay in the template for app.buildSignedUrl to process, and
        // the task id is appended after that call, e.g. taskid 57 adds "&t=57" to the end of its
        // result.
        String urltemp= "https://www.photo-tasks.example/qz/tl.php?u=USER_ID&f=1&c=0&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        String urlreplace =app.buildSignedUrl(urltemp) +"&t="+tid;//TASKID设置检索参数
        FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(urlreplace,new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                // The raw response text is handed to the shared task manager, which is then
                // searched by the same tid.
                app.getTaskManager().readtask((String) t, 0, 100);
                task=app.getTaskManager().findTaskById(tid);
                // Runs even when the task is missing, so the back button and the entry list still
                // appear; only the action buttons stay unbound.
                setupContent();
                if (task != null) {
                    bindActions();
                }
            }

            @Override
            public void onFailure(Throwable t, int strMsg, String errorMsg) {
                // On failure nothing else runs, so setupContent is never reached and the back
                // button and list are not set up.
                Toast.makeText(mContext, "网络不给力！", Toast.LENGTH_LONG).show();
            }

        });
    }

    /**
     * Must run before bindActions, which looks up the share button inside the topBar assigned
     * here.
     */
    private void setupContent() {
        // Order matters: setupGuideOverlay reads the layout params of tipImage and okImage, which
        // initMaskViews assigns.
        initMaskViews();
        setupGuideOverlay();
        topBar= (RelativeLayout) findViewById(R.id.task_pic_infor_top_bar);
        LinearLayout topReturn= (LinearLayout) topBar.findViewById(R.id.task_pic_infor_top_bar_return);
        topReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Checks for an existing fragment first so an activity restored by the fragment manager
        // does not add a second list; commitAllowingStateLoss lets this run from the network
        // callback even after state was saved.
        listFragment = getSupportFragmentManager().findFragmentById(R.id.task_pic4_layout_content);
        if (listFragment == null) {
            listFragment= TaskShortVideoListFragment.newInstance(type,taskid);//加载列表
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.task_pic4_layout_content,listFragment);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * 初始化蒙层，显示指导
     */
    private void initMaskViews() {

        maskView = (FrameLayout) findViewById(R.id.home_mask);
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 拦截点击，防止穿透到蒙层下的视图
            }
        });
        tipImage = (ImageView) findViewById(R.id.home_tip);
        okImage = (ImageView) findViewById(R.id.home_ok);
    }

    //设置Tip Overlay的相对位置
    private void setupGuideOverlay() {
        // Both images are placed by fixed fractions of the screen size; on a 1280x720 screen the
        // tip gets topMargin (int)(1280*0.79322916)=1015 and leftMargin (int)(720*0.6203704)=446,
        // and the OK image 1153 and 441.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tipImage.getLayoutParams();
        FrameLayout.LayoutParams okParams = (FrameLayout.LayoutParams) okImage.getLayoutParams();
        float deviceHeight = DisplayUtil.getDisplayheightPixels(this);
        float deviceWidth = DisplayUtil.getDisplayWidthPixels(this);
        // set tip image params
        params.topMargin = (int) (deviceHeight * 0.79322916F);
        params.leftMargin = (int) (deviceWidth * 0.6203704F);

        // set ok image params
        okParams.topMargin = (int) (deviceHeight * 0.9010417F);
        okParams.leftMargin = (int) (deviceWidth * 0.61296296F);

        tipImage.setImageResource(R.drawable.new_user_guide_xs_detail_rule);
        tipImage.setLayoutParams(params);
        okImage.setLayoutParams(okParams);

        // click ok image to dismiss
        okImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maskView.setVisibility(View.GONE);
                // Persisting the flag in "Setting" keeps the overlay hidden on every later visit,
                // since the check below reads the same key.
                SharedPreferences settings = getSharedPreferences(
                        "Setting", Context.MODE_PRIVATE);
                settings.edit().putBoolean("guide_xs_detail_rule", true).commit();
            }
        });

        SharedPreferences settings = getSharedPreferences(
                "Setting", Context.MODE_PRIVATE);

        // A missing key reads as false, so the overlay is visible on the first visit only.
        Boolean guideHasShown = settings.getBoolean("guide_xs_detail_rule",
                false);
        if (guideHasShown) {
            maskView.setVisibility(View.GONE);
        } else {
            maskView.setVisibility(View.VISIBLE);
        }
    }

    private void bindActions() {
        LinearLayout sharebutton= (LinearLayout) topBar.findViewById(R.id.task_pic_infor_top_bar_share);
        sharebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares subject, description, the logo URL formed as OssConfig.ossBucketHost +
                // "/" + logo, and the task id converted to text.
                ShareUtils.shareTaskPic(mContext, new String[]{
                        task.getSubject(), task.getDescription(), OssConfig.ossBucketHost + "/" + task.getLogo(),task.getTaskid()+""},null);
            }
        });
        publishButton= (TextView) findViewById(R.id.pub_task);//发布悬赏按钮
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started only when the deep link resolved; it shares request code 1 with the
                // record page, so a successful publish also reloads the list.
                DeepLinkIntent dli = new DeepLinkIntent(mContext, "pubtask://"+"shortvideo");
                if(dli.handled)
                    startActivityForResult(dli,1);
            }
        });
        joinButton= (RelativeLayout) findViewById(R.id.join_task);//参赛按钮
        ruleButton= (LinearLayout) findViewById(R.id.rule_show);//规则按钮
        ruleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRuleDialog();
            }
        });
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order region, quota, login, and each failed check shows a message
                // and stops.
                final String cityname = app.getCity();
                final String trange = task.getRange();
                final String rcity = task.getCity();
                // Any range other than "全国" restricts by city; an empty app city means no location
                // is known, otherwise the app city must contain the task city as a substring, e.g.
                // "杭州市" contains "杭州".
                if(!trange.equals("全国")){
                    if (cityname.equals("")) {
                        DialogUtils.showMessageDialog(mContext, "此悬赏限制拍照地点，请允许app获取您的地理位置!");
                        return;
                    }
                    if (!cityname.contains(rcity)) {
                        DialogUtils.showMessageDialog(mContext, "此悬赏限仅限于" + rcity + "拍照!");
                        return;
                    }
                }
                // Blocks only when stat is 0 and the requested amount is reached, e.g. amount 10
                // with concerncount 10; any other stat skips this check.
                if (task.getStat()==0&&task.getAmount() <= task.getConcerncount()) {
                    DialogUtils.showMessageDialog(mContext, "照片数量已满足要求!");
                    return;
                }
                // A user index of 0 is treated as signed out and routed to the login page instead
                // of recording.
                if(app.getUserIndex()==0){//未登录则转登录页
                    Intent in=new Intent(mContext, LoginActivity.class);
                    EggPlantUtils.showLoginPage(mContext, in);
                }else{
                    openRecordPage(task.getTaskid());
                }
            }
        });
    }
    private void openRecordPage(int tid){
        Intent intent=new Intent(TaskShortVideoActivity.this, TaskShortVideoRecordActivity.class);
        // The id is put as a String here, unlike the int extra this activity reads for itself.
        intent.putExtra("taskid", tid+"");
        startActivityForResult(intent,1);
    }
    // 显示规则
    private void showRuleDialog() {
        rulePopup.showCentered(ruleButton, ruleInfo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // loadingDialog is created in init, so after onCreate it is dismissed on every resume.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
         if(resultCode==RESULT_OK)
         {
            switch (requestCode){
                case 1:
                 ((TaskShortVideoListFragment)listFragment).reload();//成功返回后，更新列表
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so the closing screen slides out to the right.
        overridePendingTransition(R.anim.nothing, R.anim.out_to_right);
    }
}
