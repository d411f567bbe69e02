/*
 * Hosts the reward-request home screen by building the list of topic tabs and handing it, with the
 * type to open first, to a QzqQiushangFragment. The tabs come from the "qstype" intent extra,
 * unless a local "homepagetab.json" file has content, in which case the parsed file replaces them.
 * Publishing sends logged-out users to the login page and otherwise starts the publish deep link
 * with request code 10. A RESULT_OK for that code makes the hosted fragment reload its current
 * page.
 */
package com.obmevia.photo.moments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

/**
 * 求赏home页
 */
public class QsHomeActivity extends BaseActivity {

    /**
     * Kept so that onActivityResult can ask it to refresh after a publish.
     */
    private QzqQiushangFragment qsFragment; //求赏Fragment
    /**
     * Id of the topic whose tab opens first; the fragment matches it against Topic ids, not page
     * positions.
     */
    private int selectedType; //选中的类型
    private List<Topic> qsTypes; //求赏类型
    /**
     * Holds the topics parsed from the local tab file.
     */
    private TopicList typeManager;

    private Context mContext;
    private PhotoApplication app;

    /**
     * The parser is cleared first so that a second call replaces the topics instead of appending;
     * the topic array is read under the "selltypelist" key.
     */
    private void parseTypes(String result) {
        typeManager.clear();
        typeManager.readList(result, "selltypelist");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qs_home);

        app = PhotoApplication.getInstance();

        mContext = this;

        selectedType = getIntent().getIntExtra("type", 0);
        qsTypes = getIntent().getParcelableArrayListExtra("qstype");
        typeManager = new TopicList();
        // A non-empty local file takes precedence over the topics passed in the intent.
        String content = FileUtils.readFile(QsHomeActivity.this, "homepagetab.json");
        if (!StringUtils.isEmpty(content)) {
            parseTypes(content);
            qsTypes = typeManager.getTopics();
        }

        // With no tabs there is nothing to show, so the screen closes.
        if (qsTypes.size() == 0) {
            finish();
        }

        initView();

        // After a configuration change the fragment manager has already restored the fragment into
        // the container, so it is reused rather than created a second time.
        qsFragment = (QzqQiushangFragment) getSupportFragmentManager().findFragmentById(R.id.qs_home_content);
        if (qsFragment == null) {
            qsFragment = QzqQiushangFragment.newInstance(selectedType, qsTypes);
        }
        // Adding only when not yet attached keeps a restored instance from being added twice.
        if (!qsFragment.isAdded()) {
            android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.add(R.id.qs_home_content, qsFragment);
            transaction.commit();
        }
    }

    private void initView() {
        LinearLayout qsHomeReturn = (LinearLayout) findViewById(R.id.moments_return_btn);
        qsHomeReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView qsHomePublish = (TextView) findViewById(R.id.moments_publish);
        qsHomePublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user index of 0 is treated as logged out and leads to the login page.
                if (app.getUserIndex() == 0) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    EggPlantUtils.showLoginPage(mContext, intent);
                } else {
                    // The intent is started only if the deep link resolved, and request code 10 is
                    // what onActivityResult checks to refresh.
                    DeepLinkIntent deepLinkIntent = new DeepLinkIntent(mContext, "qiushangpublishtask://0/0/0");
                    if (deepLinkIntent.handled) {
                        startActivityForResult(deepLinkIntent, 10);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful publish refreshes; cancelled results and other request codes are
        // ignored.
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10:
                    refreshFragment();
                    break;
            }
        }
    }

    private void refreshFragment() {
        qsFragment.update();
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit animation with a slide out to the right.
        overridePendingTransition(R.anim.nothing, R.anim.out_to_right);
    }
}
