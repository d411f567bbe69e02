/*
 * Hosts one fragment, chosen from the from intent extra, in a single container under a top bar
 * whose back button closes the activity. ss shows the channel pages, and xs retitles the bar and
 * shows the reward list. Any other value, or none, commits an empty transaction and leaves the
 * container blank.
 */
package com.obmevia.photo.ui.channel;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.obmevia.photo.R;
import com.obmevia.photo.ui.base.BaseActivity;
import com.obmevia.photo.ui.mine.offreward.OffrewardFragment;
import com.obmevia.photo.widget.topbar.TopBar;
import com.obmevia.photo.widget.topbar.TopBarListener;

/*
 * 我的页面：是一个壳，仅替换我的悬赏列表或者我的频道（喜欢和发布任务）
 */
public class MyChannelActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_channel);

        String from = getIntent().getStringExtra("from");//ss,xs
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        TopBar bar = (TopBar) findViewById(R.id.my_channel_topbar);
        // Only the return button acts; the other three callbacks do nothing.
        bar.setTbListener(new TopBarListener() {
            @Override
            public void onRetBtnClick() {
                finish();
            }

            @Override
            public void onDoneBtnClick() {

            }

            @Override
            public void onCancelBtnClick() {

            }

            @Override
            public void onRightBtnClick() {

            }
        });
        if (!TextUtils.isEmpty(from) && TextUtils.equals(from, "ss")) {
            fragmentTransaction.add(R.id.my_channel_farme, ChannelGroupFragment.newInstance());
        } else if (!TextUtils.isEmpty(from) && TextUtils.equals(from, "xs")) {
            bar.setTitleCenter("我的悬赏");
            fragmentTransaction.add(R.id.my_channel_farme, OffrewardFragment.newInstance());
        }
        fragmentTransaction.commit();
    }
}
