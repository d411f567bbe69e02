/*
 * Shows the user's list of information messages. On creation it clears app.extraC, puts a spinner
 * in the list container, and requests the first page from the server with the session cookie. On
 * success, NewInforManager parses the reply and the list is built with status 1; on failure, it is
 * built with status 0. Opening and closing use slide animations.
 */
package com.obmevia.photo;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.obmevia.photo.model.NewInforManager;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.widget.InforListBuilder;
import com.obmevia.photo.widget.PhotoDialogHolder;
import com.obmevia.photo.widget.RefreshListView;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class MessageActivity extends Activity {

    private PhotoApplication app = null;
    private LinearLayout returnButton = null;
    private NewInforManager inforManager;
    private LinearLayout inforListView;
    private PhotoDialogHolder inforPanel = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myinfor_page);

        // 初始化全局变量
        app = (PhotoApplication) this.getApplication();
        // Cleared each time this screen is created.
        app.extraC = "";

        inforManager = new NewInforManager();

        inforListView = (LinearLayout) findViewById(R.id.mymessage_infor_list);
        inforListView.removeAllViews();

        // The spinner stays until showResult replaces it from one of the HTTP callbacks.
        showLoading();

        returnButton = (LinearLayout) findViewById(R.id.mymessage_return_btn);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 处理消息参数
        String url = "https://www.app-service.example/qz/il.php?b=0&s=16&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        // 生成签名的url
        url = app.buildSignedUrl(url);
        FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
        fh.addHeader("Cookie",app.getCookieJson());

        fh.get(url, new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable arg0, int arg1, String arg2) {
                // 读取失败!
                showResult(0);
            }
            @Override
            public void onSuccess(Object obj) {
                String str = (String) obj;
                // Parsing must happen before showResult, because the list builder reads its rows
                // from inforManager.
                inforManager.readInfor(str);
                // 切换视图
                showResult(1);
            }
            @Override
            public void onStart() {
            }
            @Override
            public void onLoading(long count, long current) {
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart, so the slide-in animation also applies when the screen returns to the
        // foreground.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.out_to_left, R.anim.out_to_right);
    }

    // 进度框
    public void showLoading() {
        ProgressBar progressBar = new ProgressBar(this);
        inforListView.removeAllViews();
        inforListView.addView(progressBar);
        // The cast works only after addView, because that is when LinearLayout gives the child its
        // LinearLayout.LayoutParams.
        LinearLayout.LayoutParams bar = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
        bar.height = LinearLayout.LayoutParams.MATCH_PARENT;
        bar.width = 100;
        bar.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(bar);
    }

    // 切换结果显示
    public void showResult(int dataStatus) {
        // flagB is reset to 0 each time a result is shown, whether the load succeeded or failed.
        app.flagB = 0;

        inforListView.removeAllViews();
        // dataStatus is 0 after a failed request and 1 after a successful one; the builder
        // receives it along with the parsed manager.
        InforListBuilder listBuilder = new InforListBuilder(this, app, dataStatus, inforManager);
        RefreshListView listView = listBuilder.buildListView();
        inforListView.addView(listView);
    }

}
