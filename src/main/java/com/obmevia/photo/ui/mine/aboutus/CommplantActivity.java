/*
 * Shows a complaint form whose submit button posts the typed text to the server as the "text"
 * parameter. Empty input stays on the screen with a toast. Otherwise the server's reply is shown
 * as a toast and the screen closes. The top bar's back button also closes it.
 */
package com.obmevia.photo.ui.mine.aboutus;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.obmevia.photo.R;
import com.obmevia.photo.model.ComplainBean;
import com.obmevia.photo.service.callback.JsonCallback;
import com.obmevia.photo.ui.base.BaseActivity;
import com.obmevia.photo.utils.TipsUtil;
import com.obmevia.photo.widget.topbar.SimpleTBListener;
import com.obmevia.photo.widget.topbar.TopBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

/**
 * @description 投诉
 */
public class CommplantActivity extends BaseActivity {
    private EditText content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commplant);
        TopBar tb = (TopBar) findViewById(R.id.bar);
        content = (EditText) findViewById(R.id.commplant_content);
        tb.setTbListener(new SimpleTBListener() {
            @Override
            public void onRetBtnClick() {
                super.onRetBtnClick();
                finish();
            }
        });
        findViewById(R.id.commplant_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String con = content.getText().toString();
                // TextUtils.isEmpty only tests for null or zero length, so input made only of
                // spaces is still sent.
                if (TextUtils.isEmpty(con)){
                    TipsUtil.showToast(mContext ,"请填写投诉具体内容");
                }else {
                    OkGo.<ComplainBean>post("https://photo-server.example/app/complain.php")
                            .params("text", con)//
                            .execute(new JsonCallback<ComplainBean>() {
                                @Override
                                public void onSuccess(Response<ComplainBean> response) {
                                    // A successful reply with a body shows the server's msg field.
                                    // Otherwise the HTTP code and message are joined into one
                                    // toast, for example 500 followed by its reason text.
                                    if (response.isSuccessful() && response.body()!= null){
                                        TipsUtil.showToast(mContext , response.body().msg);
                                    }else {
                                        TipsUtil.showToast(mContext , response.code() + response.message());
                                    }
                                    // The screen closes after either toast; in this class finish
                                    // is reached only through onSuccess.
                                    finish();
                                }
                            });

                }
            }
        });
    }

}
