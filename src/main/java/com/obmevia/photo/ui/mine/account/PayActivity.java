/*
 * Payment screen: sets up a top bar whose back button closes it, finds the page's WebView and
 * reads a "money" amount from the launching intent's extras.
 */
package com.obmevia.photo.ui.mine.account;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;

import com.obmevia.photo.QZApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.ui.base.BaseActivity;
import com.obmevia.photo.widget.topbar.SimpleTBListener;
import com.obmevia.photo.widget.topbar.TopBar;

public class PayActivity extends BaseActivity {

    private WebView payweb = null;
    private SharedPreferences sp;
    private QZApplication app = null;
    private long money = 0l;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = QZApplication.getInstance();
        setContentView(R.layout.pay_page);
        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setTbListener(new SimpleTBListener(){
            public void onRetBtnClick() {
                finish();
            }
        });
        payweb = (WebView) findViewById(R.id.pay_page_web);
        Bundle b = new Bundle();
        b = getIntent().getExtras();
        // Extras may be absent. money keeps its default of 0 unless a non-zero long is passed,
        // because getLong also returns 0 when the key is missing.
        if (b != null) {
            if (b.getLong("money", 0l) != 0l) {
                money = b.getLong("money");
            }
        }
    }
}
