/*
 * Shows the moments home screen: it picks the topic list, hosts one QzqShangbaFragment2 for those
 * topics in R.id.qs_home_content, and lets a signed-in user open the publish screen. A cached tab
 * file, when present and not empty, overrides the topics passed in the intent. After a successful
 * publish result the hosted fragment is told to update, which in turn refreshes its current page.
 */
package com.obmevia.photo.moments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.LoginActivity;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.FileUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.DeepLinkIntent;

import java.util.List;

public class SbHomeActivity extends BaseActivity {


    private Context mContext;
    private PhotoApplication app;
    private List<Topic> topicList;
    private QzqShangbaFragment2 fragment;
    private int typeIndex;
    private TopicList topicStore;

    private void loadTopics(String json) {

        // Clears before reading so that topics from an earlier read are not kept alongside the new
        // ones.
        topicStore.clear();
        topicStore.readList(json, "typelist");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sb_home);
        app = PhotoApplication.getInstance();
        mContext = this;
        typeIndex = getIntent().getIntExtra("type", 0);
        topicList = getIntent().getParcelableArrayListExtra("qstype");
        topicStore = new TopicList();

        String tablistCache = FileUtils.readFile(this, "homepagetab.json");
        if (!StringUtils.isEmpty(tablistCache)) {

            loadTopics(tablistCache);
            topicList = topicStore.getTopics();
        }

        // Calls finish when neither the cache nor the intent supplied any topics.
        if (topicList.size() == 0) finish();
        initView();

        // After recreation the manager already holds the restored fragment, so looking it up first
        // and checking isAdded avoids adding a second copy on top of it.
        fragment = (QzqShangbaFragment2) getSupportFragmentManager().findFragmentById(R.id.qs_home_content);
        if (fragment == null) {
            fragment = QzqShangbaFragment2.newInstance(typeIndex, topicList);
        }
        if (!fragment.isAdded()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.qs_home_content, fragment);
            transaction.commit();
        }

    }

    private void initView() {
        LinearLayout backBtn = (LinearLayout) findViewById(R.id.moments_return_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView publishBtn = (TextView) findViewById(R.id.moments_publish);
        publishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a user index of 0, the login page is shown instead of the publish screen.
                if (app.getUserIndex() == 0) {
                    Intent loginIntent = new Intent(mContext, LoginActivity.class);
                    EggPlantUtils.showLoginPage(mContext, loginIntent);
                } else {
                    // Starts the publish screen only when the deep link resolved; request code 2
                    // is what onActivityResult checks before refreshing the list.
                    DeepLinkIntent intent = new DeepLinkIntent(mContext, "momentspublishtask://0/0/0");
                    if (intent.handled) {
                        startActivityForResult(intent, 2);
                    }
                }
            }
        });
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

    private void refreshFragment() {
        fragment.update();
    }


    /**
     * Applies the exit animation on every finish, including the one from the back-button listener.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.nothing, R.anim.out_to_right);
    }

}
