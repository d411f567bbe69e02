/*
 * Lets the user change their nickname. onCreate reads the current value from the "content" extra
 * and shows it in the EditText. The OK button sends the typed text to modifyuser.php only when it
 * is non-empty and differs from the current nick. nick is updated before the request, and
 * previousNick keeps the old value so the callback can put it back when the request does not
 * succeed. On an ok-type stat the screen returns nick with RESULT_OK and closes.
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
import com.obmevia.photo.utils.TipsUtil;
import com.obmevia.photo.widget.dialog.TipDialog;
import com.obmevia.photo.widget.topbar.SimpleTBListener;
import com.obmevia.photo.widget.topbar.TopBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

/**
 * Function：昵称设置
 */
public class NickSetActivity extends BaseActivity {
    /**
     * Holds the value being submitted while a request is in flight, and the confirmed value once
     * it has been accepted.
     */
    private String nick;
    /**
     * The nickname held before the latest request, put back when that request does not succeed.
     */
    private String previousNick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nick_set);

        nick = getIntent().getStringExtra("content");
        TopBar topBar = findViewById(R.id.top_bar);
        topBar.setTbListener(new SimpleTBListener() {
            @Override
            public void onRetBtnClick() {
                finish();
            }
        });

        final EditText nickEt = findViewById(R.id.nickname_et);
        Button okBtn = findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickStr = nickEt.getText().toString();
                // With no current nick, any non-empty input is sent: nick null and input "Ann"
                // gives previousNick null and nick "Ann". The else branch sends only a changed
                // value, so an input equal to nick sends nothing. Empty input never sends. When
                // both are empty, the isEmpty check stops evaluation before nick.equals runs.
                if (TextUtils.isEmpty(nick) && !TextUtils.isEmpty(nickStr)) {
                    previousNick = nick;
                    nick = nickEt.getText().toString();
                    changeData();
                } else if(!TextUtils.isEmpty(nickStr) && !nick.equals(nickStr)){
                    previousNick = nick;
                    nick = nickEt.getText().toString();
                    changeData();
                }
            }
        });
        if (!TextUtils.isEmpty(nick)) {
            nickEt.setText(nick);
        }
    }

    private void changeData() {
        // nick is read when the request is built, so the value assigned in the click handler is
        // the one posted. The request is tagged with this activity.
        OkGo.<ResultModel>post("https://photo-app.example/api/modifyuser.php")
                .tag(this)
                .params("nick", nick)
                .execute(new DialogCallback<ResultModel>(this) {
                    @Override
                    public void onSuccess(Response<ResultModel> response) {
                        // The four stats "ok" to "ok3" are handled the same way: the server msg is
                        // shown as a toast and the screen finishes with the new value.
                        switch (response.body().stat) {
                            case "ok":
                            case "ok1":
                            case "ok2":
                            case "ok3":
                                TipsUtil.showToast(mContext, response.body().msg);
                                finishForResult();
                                break;

                            // Restores the earlier nick, so the next click compares against the
                            // value held before this attempt, then shows the server msg in a
                            // dialog.
                            case "error":
                                nick = previousNick;
                                new TipDialog(mContext, response.body().msg).show();
                                break;

                            // Any other stat restores the earlier nick without showing anything.
                            default:
                                nick = previousNick;
                                break;
                        }
                    }

                    @Override
                    public void onError(Response<ResultModel> response) {
                        nick = previousNick;
                        TipsUtil.showToast(mContext, response.message());
                    }
                });
    }

    /**
     * Uses the same "content" key that onCreate reads, so the caller receives the saved nickname
     * under its own key.
     */
    private void finishForResult() {
        Intent intent = new Intent();
        intent.putExtra("content", nick);
        setResult(RESULT_OK, intent);
        finish();
    }
}
