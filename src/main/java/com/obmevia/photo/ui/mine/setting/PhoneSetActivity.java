/*
 * Lets the user change their phone number, following the same flow as the nickname screen. The
 * typed number is sent only when CommentUtils.checkPhone accepts it and it differs from the
 * current txt, or txt is empty. On a rollback, txt is read again from the launching intent's
 * "content" extra rather than from a saved previous value, so it returns to the number the screen
 * opened with. An ok-type stat returns txt with RESULT_OK and closes the screen.
 */
package com.obmevia.photo.ui.mine.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obmevia.photo.R;
import com.obmevia.photo.model.ResultModel;
import com.obmevia.photo.service.callback.DialogCallback;
import com.obmevia.photo.ui.base.BaseActivity;
import com.obmevia.photo.utils.CommentUtils;
import com.obmevia.photo.utils.TipsUtil;
import com.obmevia.photo.widget.dialog.TipDialog;
import com.obmevia.photo.widget.topbar.SimpleTBListener;
import com.obmevia.photo.widget.topbar.TopBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

/**
 * Function：电话设置
 */
public class PhoneSetActivity extends BaseActivity {
    /**
     * Current phone number, updated to the typed value before each request.
     */
    private String txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_set);

        txt = getIntent().getStringExtra("content");
        TopBar topBar = findViewById(R.id.top_bar);
        topBar.setTbListener(new SimpleTBListener() {
            @Override
            public void onRetBtnClick() {
                finish();
            }
        });

        final EditText phoneEt = findViewById(R.id.phone_et);
        Button okBtn = findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tempStr = phoneEt.getText().toString();
                // Input that fails checkPhone is ignored silently. When txt is empty, any valid
                // number is sent. Otherwise only a number different from txt is sent, so
                // resubmitting the same number does nothing.
                if (CommentUtils.checkPhone(tempStr)) {
                    if(TextUtils.isEmpty(txt)){
                        txt = tempStr;
                        changeData();
                    } else if(!txt.equals(tempStr)) {
                        txt = tempStr;
                        changeData();
                    }
                }
            }
        });
        if (!TextUtils.isEmpty(txt)) {
            phoneEt.setText(txt);
        }
    }

    private void changeData() {
        // Posts the value under the "mobile" key; txt is read when the request is built.
        OkGo.<ResultModel>post("https://photo-app.example/api/modifyuser.php")
                .tag(this)
                .params("mobile", txt)
                .execute(new DialogCallback<ResultModel>(this) {
                    @Override
                    public void onSuccess(Response<ResultModel> response) {
                        // "ok" through "ok3" show the server msg as a toast and finish with the
                        // new number.
                        switch (response.body().stat) {
                            case "ok":
                            case "ok1":
                            case "ok2":
                            case "ok3":
                                TipsUtil.showToast(mContext, response.body().msg);
                                finishForResult();
                                break;

                            // Resets txt to the extra the screen was opened with, then shows the
                            // server msg in a dialog.
                            case "error":
                                txt = getIntent().getStringExtra("content");
                                new TipDialog(mContext, response.body().msg).show();
                                break;
                        }
                    }

                    @Override
                    public void onError(Response<ResultModel> response) {
                        // The base callback's error handling runs first; txt is then reset to the
                        // value the screen was opened with.
                        super.onError(response);
                        txt = getIntent().getStringExtra("content");
                    }
                });
    }

    /**
     * Returns the number under the same "content" key that onCreate reads.
     */
    private void finishForResult() {
        Intent intent = new Intent();
        intent.putExtra("content", txt);
        setResult(RESULT_OK, intent);
        finish();
    }
}
