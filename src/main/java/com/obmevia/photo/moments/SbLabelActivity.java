/*
 * Shows the items for one topic: the topic id and title come from the intent, a SbLabelFragment
 * for that topic fills R.id.label_content, and the bottom bar opens the publish screen for a
 * signed-in user. A rules link shows a popup whose content is built once in onCreate. A successful
 * publish result makes the fragment update.
 */
package com.obmevia.photo.moments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.LoginActivity;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.popup.PopupContent;
import com.obmevia.photo.popup.RulePopup;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.DeepLinkIntent;

public class SbLabelActivity extends BaseActivity {
    private int topicId;
    private String title;

    private RelativeLayout topBar;
    private RelativeLayout publishBar;
    private SbLabelFragment labelFragment;
    private LinearLayout ruleShow;
    private Context mContext;
    private PhotoApplication app;
    private RulePopup popupHelper;
    private PopupContent ruleInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sb_label);

        app = PhotoApplication.getInstance();
        mContext = this;
        // A missing "topicid" extra becomes 0 and is passed on to the fragment unchanged.
        topicId = getIntent().getIntExtra("topicid", 0);
        title = getIntent().getStringExtra("title");

        // The popup helper and its content are created before initView, so they exist before any
        // tap on the rules link can reach showRules.
        popupHelper = new RulePopup(this);
        ruleInfo = new PopupContent();
        ruleInfo.setWelcome("快赏规则");
        ruleInfo.setButton1Text(getResources().getString(R.string.rule_sb_txt));

        initView();
    }

    private void initView() {
        topBar = (RelativeLayout) findViewById(R.id.task_pic_infor_top_bar);

        LinearLayout returnBtn = (LinearLayout) topBar.findViewById(R.id.task_pic_infor_top_bar_return);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleCaption = (TextView) topBar.findViewById(R.id.title);
        // When StringUtils reports the title as empty, the caption keeps the text from the layout.
        if (!StringUtils.isEmpty(title)) {
            titleCaption.setText(title);
        }

        LinearLayout shareBtn = (LinearLayout) topBar.findViewById(R.id.task_pic_infor_top_bar_share);
        // The share button of the top bar is hidden on this screen.
        shareBtn.setVisibility(View.GONE);

        publishBar = (RelativeLayout) findViewById(R.id.pub_qiushang);
        publishBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // User index 0 sends the user to the login page. Otherwise the publish deep link
                // starts with request code 2, but only if the link was handled.
                if (app.getUserIndex() == 0) {
                    Intent loginIntent = new Intent(mContext, LoginActivity.class);
                    EggPlantUtils.showLoginPage(mContext, loginIntent);
                } else {
                    DeepLinkIntent intent = new DeepLinkIntent(mContext, "momentspublishtask://0/0/0");
                    if (intent.handled) {
                        startActivityForResult(intent, 2);
                    }
                }
            }
        });
        ruleShow = (LinearLayout) findViewById(R.id.rule_show);
        ruleShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRules();
            }
        });

        // Reusing a fragment restored by the manager and checking isAdded prevents a second
        // SbLabelFragment from being stacked in the container after recreation.
        labelFragment = (SbLabelFragment) getSupportFragmentManager().findFragmentById(R.id.label_content);
        if (labelFragment == null) {
            labelFragment = SbLabelFragment.newInstance(0, topicId);
        }
        if (!labelFragment.isAdded()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.label_content, labelFragment);
            transaction.commit();

        }
    }

    /**
     * Anchors the rules popup to the rules link.
     */
    private void showRules() {
        popupHelper.showHighlighted(ruleShow, ruleInfo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2:
                    refreshFragment();
                    break;
            }
        }
    }

    /**
     * Relies on labelFragment being set in initView, which runs in onCreate before any result can
     * arrive.
     */
    private void refreshFragment() {
        labelFragment.update();
    }



    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.nothing, R.anim.out_to_right);
    }
}
