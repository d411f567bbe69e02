/*
 * Shows the reward requests of a single topic by reading the topic id and title from the intent
 * and hosting a QsLabelFragment for that id. It also wires back, publish and rule buttons in its
 * bars. The rule button opens a popup anchored to itself; the popup's heading and rule text are
 * prepared once in onCreate. Publishing follows the same path as the home screen: user index 0
 * goes to the login page, other users start the publish deep link with request code 10, and a
 * RESULT_OK for that code refreshes the label fragment.
 */
package com.obmevia.photo.moments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

/**
 * 求赏的每个标签页
 */
public class QsLabelActivity extends BaseActivity {

    /**
     * Built once in onCreate and reused on every rule display.
     */
    private RulePopup rulePopup;
    private PopupContent ruleContent;

    /**
     * Defaults to 0 when the intent has no "topicid"; it is handed to the fragment as a string.
     */
    private int topicId; //标签id
    private Fragment labelFragment; //标签页面fragment
    private String title; //标签名称

    private PhotoApplication app;
    private Context mContext;

    // 顶部栏
    private RelativeLayout topBar;

    private RelativeLayout publishButton; //发布按钮
    private LinearLayout ruleShowButton; //规则详情按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qs_label);

        app = PhotoApplication.getInstance();
        mContext = this;

        topicId = getIntent().getIntExtra("topicid", 0);
        title = getIntent().getStringExtra("title");

        rulePopup = new RulePopup(this);
        ruleContent = new PopupContent();
        ruleContent.setWelcome("求赏规则");
        // The popup's button1 text slot carries the full rule description from string resources.
        ruleContent.setButton1Text(getResources().getString(R.string.rule_qs_txt));

        initView();
    }

    private void initView() {
        topBar = (RelativeLayout) findViewById(R.id.task_pic_infor_top_bar);
        LinearLayout topReturnView = (LinearLayout) topBar.findViewById(R.id.task_pic_infor_top_bar_return);

        topReturnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleView = (TextView) topBar.findViewById(R.id.title);
        // Without a title, the layout's default title text stays.
        if (!StringUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        // 隐藏分享按钮
        LinearLayout topShareView = (LinearLayout) topBar.findViewById(R.id.task_pic_infor_top_bar_share);
        // The shared top bar layout includes a share button that this screen does not use.
        topShareView.setVisibility(View.GONE);

        // A fragment restored after a configuration change is reused. Only a fresh start adds a
        // new QsLabelFragment, with 0 as its first argument and the topic id as a string, e.g. id
        // 42 becomes "42".
        labelFragment = getSupportFragmentManager().findFragmentById(R.id.label_content);
        if (labelFragment == null) {
            labelFragment = QsLabelFragment.newInstance(0, "" + topicId);
            android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.add(R.id.label_content, labelFragment);
            transaction.commit();
        }

        publishButton = (RelativeLayout) findViewById(R.id.pub_qiushang);
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user index of 0 is treated as logged out, so the login page opens instead of
                // the publish screen.
                if (app.getUserIndex() == 0) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    EggPlantUtils.showLoginPage(mContext, intent);
                } else {
                    // Request code 10 must match the case in onActivityResult for the list to
                    // refresh after publishing; nothing starts if the deep link did not resolve.
                    DeepLinkIntent deepLinkIntent = new DeepLinkIntent(mContext, "qiushangpublishtask://0/0/0");
                    if (deepLinkIntent.handled) {
                        startActivityForResult(deepLinkIntent, 10);
                    }
                }
            }
        });

        ruleShowButton = (LinearLayout) findViewById(R.id.rule_show);
        ruleShowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRules();
            }
        });
    }

    private void showRules() {
        // Anchoring to the rule button places the popup next to it.
        rulePopup.showHighlightedTail(ruleShowButton, ruleContent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK together with request code 10 triggers a refresh.
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10:
                    refreshFragment();
                    break;
            }
        }
    }

    /**
     * The cast holds because initView always creates or restores a QsLabelFragment here.
     */
    private void refreshFragment() {
        ((QsLabelFragment)labelFragment).update();
    }

    @Override
    public void finish() {
        super.finish();
        // Exit slides to the right, like the home screen.
        overridePendingTransition(R.anim.nothing, R.anim.out_to_right);
    }
}
