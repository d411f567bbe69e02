/*
 * Shows a grid of sharing platforms and shares a web page to the one tapped. The title, des, logo,
 * url and ishttp intent extras are read once in onCreate. Tapping an item hands them, with the
 * platform name chosen by grid position, to ShareUtils.shareWebPage and then closes the screen.
 * Tapping cancel or the alpha_panel background also closes it, and every close plays the exit
 * animation set in finish.
 */
package com.obmevia.photo.sharepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.yixin.friends.Yixin;

import com.obmevia.photo.R;
import com.obmevia.photo.util.ShareUtils;

/**
 * 分享 Activity
 */
public class ShareActivity extends Activity {

    private String title;
    private String des;
    private String logo;
    private String url;
    private String isHttp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_layout);

        this.readIntentExtras();
        this.initView();
    }

    /**
     * A missing extra leaves its field null, and the null is passed on unchanged when an item is
     * tapped.
     */
    private void readIntentExtras() {
        Intent intent = this.getIntent();
        title = intent.getStringExtra("title");
        des = intent.getStringExtra("des");
        logo = intent.getStringExtra("logo");
        url = intent.getStringExtra("url");
        isHttp = intent.getStringExtra("ishttp");
    }

    private void initView() {
        GridView gridview = findViewById(R.id.share_gridview);
        gridview.setAdapter(new ShareAdapter(this));
        TextView btnCancel = findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        gridview.setOnItemClickListener(new ShareItemClickListener());

        LinearLayout alhpa = findViewById(R.id.alpha_panel);
        alhpa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * GridView item点击监听事件
     */
    private class ShareItemClickListener implements AdapterView.OnItemClickListener {

        public ShareItemClickListener() {
            super();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // ShareUtils reads this array by index, so the order must stay title, description,
            // logo, url, ishttp value, platform name.
            ShareUtils.shareWebPage(ShareActivity.this, true, new String[]{
                    title, des, logo, url, isHttp, ShareActivity.this.getPlatformName(position)});
            finish();
        }
    }


    /**
     * 根据索引获取分享平台名称
     */
    private String getPlatformName(int position) {
        // Positions follow the order of ShareAdapter's titles and icons, so both must change
        // together. Position 3 uses the literal QQ rather than a constant, and any position
        // outside 0 to 7 gives an empty name.
        String value = "";
        switch (position) {
            case 0:
                value = Wechat.NAME;
                break;
            case 1:
                value = WechatMoments.NAME;
                break;
            case 2:
                value = SinaWeibo.NAME;
                break;
            case 3:
                value = "QQ";
                break;
            case 4:
                value = QZone.NAME;
                break;
            case 5:
                value = Email.NAME;
                break;
            case 6:
                value = Yixin.NAME;
                break;
            case 7:
                value = ShortMessage.NAME;
                break;
        }

        return value;
    }

    /**
     * Overridden so that every exit path (item tap, cancel or backdrop tap) uses the same
     * transition; overridePendingTransition must run right after super.finish to take effect.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.nothing, R.anim.out_to_bottom);
    }

}
