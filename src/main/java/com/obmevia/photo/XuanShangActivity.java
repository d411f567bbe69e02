/*
 * Container screen whose content is decided by the "type" intent extra. For xs, ks and qs it sets
 * a title, a publish button and a rules popup, then hosts a XuanShangFragment. The other known
 * types host a list fragment for the current user or another fragment, and anything else gets an
 * empty Fragment. Publishing requires a nonzero user index, and otherwise the login page opens
 * instead. A publish started here uses request code 101; when it returns RESULT_OK,
 * onActivityResult asks the hosted XuanShangFragment to reload.
 */
package com.obmevia.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.photo.fragment.AccountFragment4;
import com.obmevia.photo.fragment.HomeRBFragment;
import com.obmevia.photo.mine.MineAwardPhotoFragment;
import com.obmevia.photo.mine.MinePubTaskFragment2;
import com.obmevia.photo.mine.MineQiuShangFragment;
import com.obmevia.photo.mine.MineShangbaFragment;
import com.obmevia.photo.popup.PopupContent;
import com.obmevia.photo.popup.RulePopup;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.DeepLinkIntent;

public class XuanShangActivity extends BaseActivity {
    private PhotoApplication app;
    private Context mContext;
    /**
     * The fragment in R.id.content: either newly added or, after recreation, the one the fragment
     * manager restored; result handling reaches it through this field.
     */
    private Fragment fragment;
    /**
     * Created once per activity and reused by every rule-button click.
     */
    private RulePopup rulePopup;
    private PopupContent ruleInfo;
    private RelativeLayout pubLayout;

    boolean touchEnabled = true;
    /**
     * Y position of the last ACTION_DOWN, in pixels, compared against later move events.
     */
    float touchStartY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xuan_shang);
        app = PhotoApplication.getInstance();
        mContext = this;
        rulePopup = new RulePopup(this);
        LinearLayout back_btn = (LinearLayout) findViewById(R.id.cancel_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView pageTitle = (TextView) findViewById(R.id.title);
        LinearLayout ruleBtn = (LinearLayout) findViewById(R.id.rule_btn);
        // "type" is required because the branches below call equals on it directly; "title" is
        // optional and, when non-empty, overrides the type-derived title.
        String type = getIntent().getStringExtra("type");
        String title = getIntent().getStringExtra("title");
        if (!StringUtils.isEmpty(title)) {
            pageTitle.setText(title);
        } else {
            // With no title extra, xs, qs and ks map to fixed titles, and any other type leaves
            // title null.
            if (type.equals("xs")) {
                title = "悬赏";
            } else if (type.equals("qs")) {
                title = "求赏";
            } else if (type.equals("ks")) {
                title = "快赏";
            }
            pageTitle.setText(title);
        }
        pubLayout = (RelativeLayout) findViewById(R.id.pub_btn);
        TextView pubTxt = (TextView) findViewById(R.id.pub_name);
        // The three publish branches differ only in label, deep-link target and rules text. Each
        // one only wires listeners, and nothing is published until a click.
        if (type.equals("xs")) {
            pubLayout.setVisibility(View.VISIBLE);
            pubTxt.setText("发悬赏");
            pubLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A user index of 0 is treated as logged out, and the click is routed to
                    // LoginActivity through EggPlantUtils instead of publishing.
                    if (app.getUserIndex() == 0) { //未登陆
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);
                    } else { //已登陆
                        // The deep link intent is started only when its handled flag is set, with
                        // request code 101, which onActivityResult checks; otherwise the click has
                        // no effect.
                        DeepLinkIntent intent = new DeepLinkIntent(mContext, "pubtask://normal");
                        if (intent.handled) {
                            startActivityForResult(intent, 101);
                        }
                    }
                }
            });
            ruleBtn.setVisibility(View.VISIBLE);
            ruleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fresh PopupContent is built on each click and shown anchored to ruleBtn
                    // with the xs rules text.
                    ruleInfo = new PopupContent();
                    ruleInfo.setWelcome("悬赏规则");
                    ruleInfo.setButton1Text(getResources().getString(R.string.rule_xs_txt));
                    rulePopup.showHighlightedTail(ruleBtn, ruleInfo);
                }
            });
        } else if (type.equals("ks")) {
            pubLayout.setVisibility(View.VISIBLE);
            pubTxt.setText("发快赏");
            pubLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (app.getUserIndex() == 0) { //未登陆
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);
                    } else { //已登陆
                        // Same flow as the xs branch with its own deep-link target, still under
                        // request code 101.
                        DeepLinkIntent intent = new DeepLinkIntent(mContext, "momentspublishtask://0/0/0");
                        if (intent.handled) {
                            startActivityForResult(intent, 101);
                        }
                    }
                }
            });
            ruleBtn.setVisibility(View.VISIBLE);
            ruleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ruleInfo = new PopupContent();
                    ruleInfo.setWelcome("快赏规则");
                    ruleInfo.setButton1Text(getResources().getString(R.string.rule_sb_txt));
                    rulePopup.showHighlightedTail(ruleBtn, ruleInfo);
                }
            });
        } else if (type.equals("qs")) {
            pubLayout.setVisibility(View.VISIBLE);
            pubTxt.setText("发求赏");
            pubLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (app.getUserIndex() == 0) { //未登陆
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        EggPlantUtils.showLoginPage(mContext, intent);
                    } else { //已登陆
                        // Same flow again for qs, also under request code 101 so the reload in
                        // onActivityResult applies.
                        DeepLinkIntent intent = new DeepLinkIntent(mContext, "qiushangpublishtask://0/0/0");
                        if (intent.handled) {
                            startActivityForResult(intent, 101);
                        }
                    }
                }
            });
            ruleBtn.setVisibility(View.VISIBLE);
            ruleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ruleInfo = new PopupContent();
                    ruleInfo.setWelcome("求赏规则");
                    ruleInfo.setButton1Text(getResources().getString(R.string.rule_qs_txt));
                    rulePopup.showHighlightedTail(ruleBtn, ruleInfo);
                }
            });
        } else {
            // Types without a publish flow hide both header buttons.
            pubLayout.setVisibility(View.GONE);
            ruleBtn.setVisibility(View.GONE);
        }

        // The mine types pass 10, the current user index and true; rb and account pass "0";
        // unknown types get an empty Fragment.
        if (type.equals("xs") || type.equals("ks") || type.equals("qs")) {
            fragment = XuanShangFragment.newInstance(type);
        } else if(type.equals("rb")){
            fragment = HomeRBFragment.newInstance(type, "0");
        } else if(type.equals("account")){
            fragment = AccountFragment4.newInstance(type, "0");
        } else if(type.equals("mineqs")){
            fragment = MineQiuShangFragment.newInstanceNoHead(10, PhotoApplication.getInstance().getUserIndex(), true);
        } else if(type.equals("minexs")){
            fragment = MinePubTaskFragment2.newInstanceNoHead(10, PhotoApplication.getInstance().getUserIndex(), true);
        } else if(type.equals("minesb")){
            fragment = MineShangbaFragment.newInstanceWithFlag(10, PhotoApplication.getInstance().getUserIndex(), true);
        } else if(type.equals("minehs")){
            fragment = MineAwardPhotoFragment.newInstance(10, PhotoApplication.getInstance().getUserIndex(), true);
        } else {
            fragment = new Fragment();
        }
        // On recreation the manager has already put the old fragment back into R.id.content, so
        // that one replaces the freshly built instance in the field. Adding the new one as well
        // would stack a second fragment in the same container. The new fragment is added only on a
        // first start or when nothing was restored.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.content);
        if (savedInstanceState != null && restored != null) {
            fragment = restored;
        } else {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.content, fragment);
            transaction.commit();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Each move is compared with the Y position recorded at the start of the touch. The event
        // is always passed on to the normal dispatch afterwards, so child views still receive it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getY();
                break;


            case MotionEvent.ACTION_MOVE:
                float disY = event.getY() - touchStartY;
                Log.i("onTouchEvent", event.getY() + "---" + touchStartY);
                // A move more than 50 pixels from the start in either direction calls onSwipeDown,
                // and does so on every move event past that distance. Starting at 200, a move to
                // 260 (disY 60) triggers it and one to 180 (disY -20) does not.
                if (disY > 50 || disY < -50) {
                    onSwipeDown();
                }
                break;

        }
        return super.dispatchTouchEvent(event);
    }

    private void onSwipeDown() {
    }

    public void refresh() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from request 101 is handled. Results with other codes, and
        // results while another fragment type is hosted, go only to super.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 101) {
                if (fragment instanceof XuanShangFragment) {
                    ((XuanShangFragment) fragment).reloadData();
                }
            }
        }
    }
}
