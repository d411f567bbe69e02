/*
 * Lets the user change their password through three fields: old, new and repeat. A click sends the
 * old and new passwords only when new equals repeat, new differs from old, and
 * CommentUtils.checkPwd accepts new; if any check fails, nothing happens. changeData posts both
 * values to modifyuser.php. "ok" to "ok3" show a toast and finish with the new password in the
 * "content" extra, and "error" shows the server msg in a dialog.
 */
package com.obmevia.photo.ui.mine.setting;

import android.content.Intent;
import android.os.Bundle;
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
 * Function：重设密码
 */
public class ResetPwdActivity extends BaseActivity {
    /**
     * The accepted new password, stored so finishForResult can return it once the request
     * completes.
     */
    private String newp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);

        TopBar topBar = findViewById(R.id.top_bar);
        topBar.setTbListener(new SimpleTBListener() {
            @Override
            public void onRetBtnClick() {
                finish();
            }
        });

        final EditText oldPwdEt = findViewById(R.id.old_pwd_et);
        final EditText newPwdEt = findViewById(R.id.new_pwd_et);
        final EditText reNewPwdEt = findViewById(R.id.re_new_pwd_et);
        Button okBtn = findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldpStr = oldPwdEt.getText().toString();
                String newpStr = newPwdEt.getText().toString();
                String repStr = reNewPwdEt.getText().toString();

                // Example: old "xyz", new "abc123" and repeat "abc123" pass the first two checks
                // and are sent if checkPwd accepts "abc123". A repeat of "abc124", or an old value
                // equal to the new one, stops here.
                if (newpStr.equals(repStr)) {
                    if (!oldpStr.equals(newpStr)) {
                        if (CommentUtils.checkPwd(newpStr)) {
                            // Set before the request because changeData's newp parameter shadows
                            // this field, and finishForResult reads the field.
                            newp = newpStr;
                            changeData(oldpStr, newpStr);
                        }
                    }
                }
            }
        });
    }

    /**
     * Inside this method newp is the parameter, not the field; the click handler passes the same
     * string it just stored in the field, so the two match.
     */
    private void changeData(String oldp, String newp) {
        OkGo.<ResultModel>post("https://photo-app.example/api/modifyuser.php")
                .tag(this)
                .params("oldp", oldp)
                .params("newp", newp)
                .execute(new DialogCallback<ResultModel>(this) {
                    @Override
                    public void onSuccess(Response<ResultModel> response) {
                        switch (response.body().stat) {
                            case "ok":
                            case "ok1":
                            case "ok2":
                            case "ok3":
                                TipsUtil.showToast(mContext, response.body().msg);
                                finishForResult();
                                break;

                            case "error":
                                new TipDialog(mContext, response.body().msg).show();
                                break;
                        }
                    }
                });
    }

    /**
     * Returns the new password under the "content" key.
     */
    private void finishForResult() {
        Intent intent = new Intent();
        intent.putExtra("content", newp);
        setResult(RESULT_OK, intent);
        finish();
    }
}
