/*
 * Checks the typed account and sends a password reset request for it. forgetcheck lets through
 * only text that CommentUtils accepts as an email or a phone, and passes it to doForget. doForget
 * fills a query template, sends a GET through OkGo tagged with this activity, and shows the
 * server's answer in a toast.
 */
package com.obmevia.photo.ui.mine.login;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obmevia.photo.R;
import com.obmevia.photo.service.callback.StringDialogCallback;
import com.obmevia.photo.ui.base.BaseActivity;
import com.obmevia.photo.utils.CommentUtils;
import com.obmevia.photo.utils.TipsUtil;
import com.obmevia.photo.widget.topbar.SimpleTBListener;
import com.obmevia.photo.widget.topbar.TopBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ForgotActivity extends BaseActivity {
    private static final String TAG = "ForgotActivity";
    private EditText nickEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot);
        TopBar topBar=findViewById(R.id.top_bar);
        topBar.setTbListener(new SimpleTBListener(){
            @Override
            public void onRetBtnClick() {
                finish();
            }
        });
        nickEt=findViewById(R.id.user_account_et);
        Button okBtn=findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgetcheck();
            }
        });
    }
    //用户名须为邮箱或手机号
    public void forgetcheck() {
        String username=nickEt.getText().toString();
        // Input that fails both checks never reaches the network; the user only sees a toast.
        if (CommentUtils.checkEmail(username)||CommentUtils.checkPhone(username)) {
            doForget(username);
        } else {
            TipsUtil.showToast(mContext,"请输入合法的用户名");
        }
    }

    private void doForget(String username){
        String url="https://api.example/app/up.php?e=E_MAIL&t=0&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        // 手机号找回时 t=1
        if(!CommentUtils.checkEmail(username)&&CommentUtils.checkPhone(username)){
            url=url.replaceAll("t=0","t=1");
        }
        // The template goes through mApp.changeurl before E_MAIL is replaced, so the username
        // itself never passes through that call.
        url=mApp.changeurl(url);
        try {
            // The username is URL-encoded so characters such as @ or + cannot break the query
            // string.
            url=url.replaceAll("E_MAIL", URLEncoder.encode(username, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.e(TAG, "doForget: "+url );
        OkGo.<String>get(url).tag(this).execute(new StringDialogCallback(this) {
            @Override
            public void onSuccess(Response<String> response) {
                // Only a body of exactly "0" counts as success; any other text is logged and shown
                // as a failure.
                if(response.body().equals("0")){
                    TipsUtil.showToast(mContext,"请求成功，请注意查收新密码！");
                }else {
                    TipsUtil.showToast(mContext,"请求失败！");
                    Log.i(TAG, "onSuccess: "+response);
                }
            }
        });
    }

}
