/*
 * Shows one daily task: a DailyShowFragment displays the task's web page, while the activity
 * fetches the task details to fill the title bar and set up sharing. onCreate runs initData,
 * initView and loadTask in that order, because loadTask needs taskId and its response handler
 * writes to tvTitle and shareButton found by initView. The share button does nothing until a
 * response has been parsed, and then opens the shareUrl that response carried.
 */
package com.obmevia.photo.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.HomeRecommend;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.DeepLinkIntent;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DailyShowActivity extends BaseActivity {
    private Context mContext;
    private PhotoApplication app;
    private DailyShowFragment dailyShowFragment;
    private String taskId;
    private HomeRecommend recommend;
    private TextView tvTitle;
    private ImageView shareButton;
    private int type;
    /**
     * Stays an empty string unless the task response has a "share" key.
     */
    private String shareUrl = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_daily_show);
        this.initData();
        this.initView();
        this.loadTask();
    }

    private void initData() {
        this.app = PhotoApplication.getInstance();
        this.mContext = this;
        Intent intent = this.getIntent();
        this.taskId = intent.getStringExtra("taskid");
        this.type = intent.getIntExtra("type", 0);
    }

    private void loadTask() {
        String url = "https://www.photo-service.example/v20/dailyinfor.php?tid=TASK_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        // TASK_ID is replaced by the intent extra as given; the other placeholders reach
        // buildSignedUrl unchanged.
        url = url.replace("TASK_ID", this.taskId);
        String url1 = this.app.buildSignedUrl(url);
        FinalHttp filhttp = FinalHttpUtils.getFinalHttp(this.mContext);
        filhttp.addHeader("Cookie", this.app.getCookieJson());
        filhttp.get(url1, new AjaxCallBack<Object>() {
            public void onSuccess(Object arg0) {
                String data = (String)arg0;
                // A body made only of digits is not parsed, so nothing on screen changes; JSON
                // errors and a non-object body are caught and ignored in the same way, leaving the
                // title blank and the share button without a listener.
                if(!StringUtils.isNumeric(data)) {
                    try {
                        JSONObject json = (JSONObject)(new JSONTokener(data)).nextValue();
                        if(json.has("share")) {
                            DailyShowActivity.this.shareUrl = json.getString("share");
                        }

                        DailyShowActivity.this.recommend = new HomeRecommend();
                        // recommend is filled from the whole response object, and showContent
                        // reads its title.
                        DailyShowActivity.this.recommend.read(json);
                        DailyShowActivity.this.showContent();
                    } catch (JSONException e) {
                    } catch (ClassCastException e) {
                    }

                }
            }

            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Toast.makeText(DailyShowActivity.this.mContext, "网络不给力！", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showContent() {
        String bookName = this.recommend.getTitle();
        // Drops everything up to and including the first "】", e.g. "【Day 3】River walk" becomes
        // "River walk"; titles without it are shown whole.
        if(bookName.contains("】")) {
            int shareTitle = bookName.indexOf("】");
            bookName = bookName.substring(shareTitle + 1, bookName.length());
        }

        this.tvTitle.setText(bookName);
        this.recommend.getLogo();
        String url = "www.photo-share.example/share/awardshow.php?tid=" + this.taskId;
        // The listener is attached only after a successful parse, and it reads shareUrl when
        // clicked, not when attached.
        this.shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DeepLinkIntent intent = new DeepLinkIntent(DailyShowActivity.this.mContext, DailyShowActivity.this.shareUrl);
                if(intent.handled) {
                    DailyShowActivity.this.startActivity(intent);
                    DailyShowActivity.this.overridePendingTransition(R.anim.in_from_bottom, R.anim.nothing);
                }

            }
        });
    }

    private void initView() {
        LinearLayout returnButton = (LinearLayout)this.findViewById(R.id.moments_return_btn);
        returnButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DailyShowActivity.this.finish();
            }
        });
        this.tvTitle = (TextView)this.findViewById(R.id.moments_title);
        DailyShowFragment restored = (DailyShowFragment)this.getSupportFragmentManager().findFragmentById(R.id.qs_home_content);
        // Reuses a fragment the FragmentManager restored after re-creation; otherwise builds one
        // for this task's dailyshow page. The isAdded check then keeps a restored fragment from
        // being added a second time.
        this.dailyShowFragment = restored != null ? restored : DailyShowFragment.newInstance("www.photo-service.example/web/app/dailyshow.php?tid=" + this.taskId);
        if(!this.dailyShowFragment.isAdded()) {
            FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.qs_home_content, this.dailyShowFragment);
            fragmentTransaction.commit();
        }

        this.shareButton = (ImageView)this.findViewById(R.id.top_bar_share);
    }
}
