/*
 * Builds an about screen whose rows each open another screen, open an external web page, or run a
 * version check. The version label and the check both use mApp.newver. The check sends a GET
 * through OkGo with a progress-dialog callback, then parses the reply as a JSON object. It either
 * opens an APK download link or reports that the app is current. mContext is set in onCreate
 * before any listener can fire, so the click handlers and the response callback can rely on it.
 */
package com.obmevia.photo.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.photo.R;
import com.obmevia.photo.service.callback.StringDialogCallback;
import com.obmevia.photo.ui.base.BaseActivity;
import com.obmevia.photo.ui.mine.aboutus.AgreementActivity;
import com.obmevia.photo.ui.mine.aboutus.CommplantActivity;
import com.obmevia.photo.ui.mine.aboutus.FeedbackActivity;
import com.obmevia.photo.ui.mine.aboutus.GuideInfoActivity;
import com.obmevia.photo.ui.mine.aboutus.IntroductionActivity;
import com.obmevia.photo.ui.mine.aboutus.PrivacyPolicyActivity;
import com.obmevia.photo.utils.TipsUtil;
import com.obmevia.photo.widget.topbar.SimpleTBListener;
import com.obmevia.photo.widget.topbar.TopBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AboutUsActivity extends BaseActivity {

    /**
     * Holds this activity once onCreate sets it, and serves as the Context for every intent and
     * toast here, including those inside the network callback.
     */
    private Context mContext;
    TextView currentVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        this.mContext = this;

        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        // Set topBar's click listener
        topBar.setTbListener(new SimpleTBListener() {
            @Override
            public void onRetBtnClick() {
                AboutUsActivity.this.finish();
            }
        });

        RelativeLayout rl1 = (RelativeLayout) findViewById(R.id.about_us_feedback_rl);
        RelativeLayout rl2 = (RelativeLayout) findViewById(R.id.about_us_guide_rl);
        RelativeLayout rl3 = (RelativeLayout) findViewById(R.id.about_us_introduction_rl);
        RelativeLayout rl4 = (RelativeLayout) findViewById(R.id.about_us_agreement_clause_rl);
        RelativeLayout rl5 = (RelativeLayout) findViewById(R.id.about_us_new_version_rl);
        RelativeLayout rl6 = (RelativeLayout) findViewById(R.id.about_us_website_rl);

        currentVersion = (TextView) findViewById(R.id.about_current_version);
        // Shows the same mApp.newver string that checkverson compares the server reply against, so
        // the label and the check agree on what the current version is.
        currentVersion.setText("版本: "+mApp.newver);

        findViewById(R.id.about_us_privacy_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, PrivacyPolicyActivity.class));
            }
        });

        findViewById(R.id.about_us_commplant_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, CommplantActivity.class));
            }
        });

        // Set RL's click listener
        rl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, FeedbackActivity.class));
            }
        });
        rl2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, GuideInfoActivity.class));
            }
        });
        rl3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, IntroductionActivity.class));
            }
        });

        rl4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, AgreementActivity.class));
            }
        });

        rl5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkverson();
            }
        });

        rl6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // An implicit VIEW intent with an http URI lets the system choose a browser;
                // startActivity throws ActivityNotFoundException if nothing can handle it.
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("http://www.photoapp.example");
                intent.setData(content_url);
                startActivity(intent);
            }
        });
    }

    /**
     * Returns as soon as the request is queued; the outcome arrives later in onSuccess, while the
     * StringDialogCallback shows a progress message meanwhile.
     */
    public void checkverson(){
        // The template URL goes through mApp.changeurl first, and the request is sent to whatever
        // string that returns.
        String url = mApp.changeurl("https://api.photoapp.example/qz/naver.php?v=APPVERSION&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
        // Tagging with this activity lets OkGo cancel the request by that tag.
        OkGo.<String>get(url)
                .tag(this)
                .execute(new StringDialogCallback(this, "正在检查版本...") {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONTokener jsonParser = new JSONTokener(response.body());
                            // nextValue returns whatever JSON type the body starts with, and the
                            // cast here assumes a JSON object.
                            JSONObject data = (JSONObject) jsonParser.nextValue();
                            // getString throws JSONException when the key is absent, which sends
                            // control to the "no version info" toast below.
                            String version = data.getString("version");
                            // This is plain string inequality, not an ordering. With newver "1.2",
                            // a reply of "1.3" or "1.1" both lead to the download page, and only
                            // an exact "1.2" reports the app as up to date.
                            if (!version.equals(mApp.newver)){
                                TipsUtil.showToast(mContext,"发现新版本："+version);
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse("https://www.photoapp.example/download/photo.apk");
                                intent.setData(content_url);
                                startActivity(intent);
                            }else{
                                TipsUtil.showToast(mContext,"已是最新版本");
                            }
                        } catch (JSONException e) {
                            // Reached when the body is not valid JSON or has no version key.
                            TipsUtil.showToast(mContext,"未检测到版本信息");
                        } catch (ClassCastException e){

                        }
                    }
                });
    }
}
