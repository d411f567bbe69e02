/*
 * Lists reward tasks from the server for a goal chosen in a drop-down popup, and links to the
 * account, publishing and task detail screens. onCreate wires the header controls and calls
 * loadTasks, which puts up a spinner, requests tasks for goalId, passes the response to the app's
 * DreamTaskDb with readtask and then has showTaskList build the list through DreamTaskHelper.
 * Choosing an entry in showTypeWindow sets goalId and reloads. The account control goes through
 * loadAccount and openAccount, the publish icon starts a DeepLinkIntent, and the handler turns
 * what=100 messages into DreamTaskActivity2.
 */
package com.obmevia.photo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.model.DreamTask;
import com.obmevia.photo.model.DreamTaskDb;
import com.obmevia.photo.model.Goal;
import com.obmevia.photo.model.GoalDb;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.widget.AccountDialogs;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.DreamTaskHelper;
import com.obmevia.photo.widget.PhotoDialogHolder;
import com.obmevia.photo.widget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DreamTaskListActivity2 extends BaseActivity {

    /**
     * Application object, cast in onCreate; it provides the task database, URL builders, cookie
     * header and login state.
     */
    private PhotoApplication app = null;
    private LinearLayout contentList;

    private int halfWidth = 0;

    private DreamTaskDb taskDb;

    /**
     * Goal filter appended as the goal query parameter; 0 selects all goals, any other value is
     * the gid of a Goal chosen in the popup.
     */
    private int goalId = 0;

    private Context mContext;

    /**
     * The popup built by the latest showTypeWindow call, kept so entry listeners can dismiss it.
     */
    private PopupWindow typePopup;

    private PhotoDialogHolder emptyView = null;
    /**
     * Set by loadAccount and closed in openAccount, which every outcome of the account request
     * reaches.
     */
    private AlertDialog loadingDialog = null;

    public AccountDialogs taskHelper = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dream_task_show2);

        mContext = this;
        app = (PhotoApplication) getApplication();

        taskHelper = new AccountDialogs(this, app);

        contentList = (LinearLayout) findViewById(R.id.dream_task_content_list);

        taskDb = app.getDreamTaskDb();

        // Starts the asynchronous load before the listeners are attached; the list is filled in
        // later by the callback.
        loadTasks();

        LinearLayout pub = (LinearLayout) findViewById(R.id.dream_task_return_btn);
        pub.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LinearLayout rename = (LinearLayout) findViewById(R.id.dream_task_select);
        rename.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        //个人账户
        TextView account = (TextView) findViewById(R.id.dream_task_account);
        account.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // User index 0 counts as logged out and leads to the login page rather than the
                // account request.
                if (app.getUserIndex() == 0) {
                    Intent intent = new Intent(DreamTaskListActivity2.this, LoginActivity.class);
                    EggPlantUtils.showLoginPage(mContext, intent);
                } else {
                    loadAccount();
                }

            }
        });

        //发表创意
        ImageView login = (ImageView) findViewById(R.id.dream_task_pub_icon);

        login.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Publishing uses the same logged-out check as the account control.
                if (app.getUserIndex() == 0) {
                    Intent intent = new Intent(DreamTaskListActivity2.this, LoginActivity.class);
                    EggPlantUtils.showLoginPage(mContext, intent);
                } else {
                    DeepLinkIntent intent = new DeepLinkIntent(DreamTaskListActivity2.this, "pubtask://dream");
                    intent.putExtra("title", "发布创意悬赏");
                    // The intent is started only when its handled flag is true; otherwise the tap
                    // does nothing.
                    if (intent.handled) startActivity(intent);
                }

            }
        });

    }

    /**
     * Puts a single centered spinner, 100 pixels wide and full height, in place of the list.
     */
    public void showProgress() {
        ProgressBar bar = new ProgressBar(this);
        contentList.removeAllViews();
        contentList.addView(bar);
        // The cast only works after addView, because a view without a parent has null layout
        // params; adding it to the LinearLayout supplies LinearLayout params.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bar
                .getLayoutParams();
        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        params.width = 100;
        params.gravity = Gravity.CENTER;
        bar.setLayoutParams(params);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including the return control, plays this exit animation pair.
        overridePendingTransition(R.anim.out_to_left, R.anim.out_to_right);
    }

    /**
     * Clears the list, shows the spinner and resets the type icon before sending the request.
     */
    public void loadTasks() {
        contentList.removeAllViews();
        taskDb.clearnewtask();
        showProgress();
        ((ImageView) findViewById(R.id.dream_task_icon))
                .setImageResource(R.drawable.v4type);

        //网络请求
        String url = app.buildCityUrl("https://www.reward-app.example/app/ndtl.php?u=USER_ID&b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");

        // goalId 7 yields &goal=7; goalId 0 yields &goal=0 for the full list.
        url += "&goal=" + goalId;
        FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
        // The app's cookie value is sent as the Cookie header on each request.
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(url, new AjaxCallBack<Object>() {

            @Override
            public void onSuccess(Object response) {
                String jsonstr = (String) response;

                // The response is stored in the shared DreamTaskDb first, so the list showTaskList
                // builds reflects this load.
                app.getDreamTaskDb().readtask(jsonstr, 0, 0);
                showTaskList();
            }

            @Override
            public void onLoading(long count, long current) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(Throwable t, final int errorNo,
                                  final String strMsg) {
                // Failure only shows a toast; the spinner remains until a later load succeeds.
                Toast.makeText(DreamTaskListActivity2.this, "网络不给力！", Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Replaces the spinner with a new RefreshListView from DreamTaskHelper for the current goalId.
     */
    public void showTaskList() {
        contentList.removeAllViews();
        DreamTaskHelper helper = new DreamTaskHelper(this, app, halfWidth, goalId);
        RefreshListView list = helper.createTaskList();
        contentList.addView(list);
    }

    public void showTypeWindow(View view) {
        // Each call inflates a fresh full-screen popup with an all-goals entry first and then one
        // entry per Goal from GoalDb.
        LinearLayout content = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dream_type_dialog, null);

        typePopup = new PopupWindow(this);
        // A non-null background drawable lets outside touches and the back key dismiss the popup
        // on older platform versions.
        typePopup.setBackgroundDrawable(new BitmapDrawable());

        typePopup.setFocusable(true);
        typePopup.setTouchable(true);
        typePopup.setOutsideTouchable(true);

        typePopup.setContentView(content);

        typePopup.setWidth(LayoutParams.MATCH_PARENT);
        typePopup.setHeight(LayoutParams.MATCH_PARENT);

        LinearLayout typelist = (LinearLayout) content.findViewById(R.id.dream_type_list);
        TextView item00 = new TextView(this);
        item00.setText("全部悬赏");
        item00.setTextColor(Color.WHITE);
        item00.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        item00.setPadding(0, 20, 0, 20);
        item00.setGravity(Gravity.CENTER_HORIZONTAL);
        typelist.addView(item00);
        // Green marks the entry matching the active filter; the others stay white.
        if (goalId == 0) item00.setTextColor(0xff90d225);
        item00.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (typePopup != null) {
                    typePopup.dismiss();
                    // goalId is reset to 0 before loadTasks so the reload is unfiltered.
                    goalId = 0;
                    loadTasks();
                    ((TextView) findViewById(R.id.dream_task_title)).setText("赞助—创意悬赏");
                }

            }
        });

        TextView item1 = new TextView(this);
        List<Goal> goals = new ArrayList<Goal>();
        GoalDb goalDb = new GoalDb(this);
        goals = goalDb.getGoal();
        for (int i = 0; i < goals.size(); i++) {
            item1 = new TextView(this);
            item1.setText(goals.get(i).getTitle());
            item1.setTextColor(Color.WHITE);
            item1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            item1.setPadding(0, 20, 0, 20);
            item1.setGravity(Gravity.CENTER_HORIZONTAL);
            typelist.addView(item1);
            // The gid is stored as a boxed Integer tag and cast back on click; tapping a goal with
            // gid 2 sets goalId to 2 and reloads with &goal=2.
            item1.setTag(goals.get(i).getGid());

            if (goalId == goals.get(i).getGid()) item1.setTextColor(0xff90d225);
            item1.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (typePopup != null) {
                        typePopup.dismiss();
                        int gid = (Integer) v.getTag();

                        goalId = gid;
                        loadTasks();
                        ((TextView) findViewById(R.id.dream_task_title)).setText("赞助—" + ((TextView) v).getText());
                    }

                }
            });
        }


        typePopup.showAsDropDown(view);
        typePopup.update();

        // Closing the popup in any way restores the closed type icon.
        typePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                ((ImageView) findViewById(R.id.dream_task_icon)).setImageResource(R.drawable.v4type);
            }
        });

        // The popup is normally showing right after showAsDropDown, so the icon switches to its
        // open image.
        if (typePopup.isShowing())
            ((ImageView) findViewById(R.id.dream_task_icon)).setImageResource(R.drawable.v4type1);
        else
            ((ImageView) findViewById(R.id.dream_task_icon)).setImageResource(R.drawable.v4type);
    }

    /////////////////////////////////////////////////////账户数据///////////////////////////
    public void loadAccount() {
        // Kept in loadingDialog so openAccount can close it.
        loadingDialog = DialogUtils.showUploadDialog(this, "正在加载账户信息...");
        String url = app.buildSignedUrl("https://www.reward-app.example/app/ua.php?u=USER_ID&a=4&b=0&s=1000&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
        FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
        fh.addHeader("Cookie", app.getCookieJson());
        fh.get(url, new AjaxCallBack<Object>() {

            @Override
            public void onSuccess(Object response) {
                try {
                    String jsonstr = (String) response;
                    JSONTokener jsonParser = new JSONTokener(jsonstr);
                    // The response must be a JSON object containing balance; an array fails the
                    // cast and a missing key throws JSONException, and both lead to the failure
                    // dialog.
                    JSONObject data = (JSONObject) jsonParser.nextValue();
                    String balance = data.getString("balance");
                    // The original response text, not the parsed object, is passed on.
                    openAccount((String) response);
                } catch (JSONException | ClassCastException e) {
                    openAccount("");
                }
            }

            @Override
            public void onFailure(Throwable t, final int errorNo, final String strMsg) {
                openAccount("");
            }
        });
    }

    /**
     * An empty argument marks a failed load and shows a dialog with no-op actions; otherwise the
     * raw account JSON is passed to MyaccountActivity with flag 1 and no animation.
     */
    public void openAccount(String account) {
        if (loadingDialog != null) loadingDialog.dismiss();
        if (account.length() == 0) {
            DialogUtils.showFinishDialog(DreamTaskListActivity2.this, "加载账户数据失败，请检查网络环境", new DialogUtils.DialogActions() {

                @Override
                public void share() {
                }

                @Override
                public void finish() {
                }
            });
        } else {
            Intent intent = new Intent();
            intent.setClass(DreamTaskListActivity2.this, MyaccountActivity.class);
            intent.putExtra("account", account);
            intent.putExtra("flag", 1);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    /**
     * A what=100 message must hold a DreamTask in obj; its task id opens DreamTaskActivity2, and
     * other what values are ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 100:  //进入详细界面
                    Intent intent = new Intent();
                    intent.setClass(DreamTaskListActivity2.this, DreamTaskActivity2.class);
                    DreamTask task = (DreamTask) msg.obj;
                    intent.putExtra("taskid", task.getTaskid());
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    break;
            }
        }
    };

}
