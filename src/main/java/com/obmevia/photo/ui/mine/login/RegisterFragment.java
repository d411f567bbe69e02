/*
 * Collects a registration form, checks it locally, then posts the account, password and nickname
 * with OkGo and, on an "ok1" reply, treats the new user as logged in. onCreateView binds the views
 * and wires the listeners. The submit button calls registercheck, which first requires isChecked,
 * then runs the CommentUtils checks, and only then calls doRegister. On success the returned
 * LoginUserBean is stored on the QZApplication and the credentials and chat token are saved under
 * "userInfo" through StorageUtil. A MessageEvent(true) is then posted on EventBus and the host
 * activity is finished.
 */
package com.obmevia.photo.ui.mine.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevia.photo.QZApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.LoginUserBean;
import com.obmevia.photo.model.MessageEvent;
import com.obmevia.photo.service.callback.DialogCallback;
import com.obmevia.photo.ui.base.BaseFragment;
import com.obmevia.photo.ui.mine.aboutus.AgreementActivity;
import com.obmevia.photo.ui.mine.aboutus.PrivacyPolicyActivity;
import com.obmevia.photo.utils.CommentUtils;
import com.obmevia.photo.utils.StorageUtil;
import com.obmevia.photo.utils.TipsUtil;
import com.obmevia.photo.widget.dialog.TipDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class RegisterFragment extends BaseFragment {
    private Context mContext;
    private EditText usernameEt;
    private EditText nicknameEt;
    private EditText passwordEt;
    private EditText repasswordEt;
    private ImageView checkBox;
    private TextView useragreement;
    private Button loginBtn;

    /**
     * Agreement acceptance flag; it starts false, so the user must tap the checkbox image before
     * any request is sent. The image only mirrors this value, and nothing in this class saves it
     * across recreation.
     */
    private boolean isChecked = false;

    /**
     * The Bundle is empty and this class never reads arguments from it.
     */
    public static RegisterFragment newInstance() {
        Bundle bundle = new Bundle();
        RegisterFragment fragment = new RegisterFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured here because onCreate runs before onCreateView; the inflater, toasts and
        // intents below all use this context.
        mContext = getActivity();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Uses mContext rather than the supplied inflater; attachToRoot is false because the
        // fragment's container attaches the returned view itself.
        View root = LayoutInflater.from(mContext).inflate(R.layout.fragment_register, container, false);
        usernameEt = (EditText) root.findViewById(R.id.register_username_et);
        nicknameEt = (EditText) root.findViewById(R.id.register_nickname_et);
        passwordEt = (EditText) root.findViewById(R.id.register_pwd_et);
        repasswordEt = (EditText) root.findViewById(R.id.register_repwd_et);
        checkBox = (ImageView) root.findViewById(R.id.register_checkbox);
        useragreement = (TextView) root.findViewById(R.id.register_agreement_tv);
        // Despite its id, this button triggers registration, not login.
        loginBtn = (Button) root.findViewById(R.id.login_login_btn);


        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registercheck();

            }
        });

        // Each tap flips isChecked and swaps between the unchecked (_u) and checked (_s)
        // drawables, so the two always change together.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChecked) {
                    checkBox.setImageResource(R.drawable.login_checkbox_u);
                    isChecked = false;
                } else {
                    checkBox.setImageResource(R.drawable.login_checkbox_s);
                    isChecked = true;

                }
            }
        });

        // Opens the user agreement screen; the privacy link below works the same way with its own
        // activity.
        useragreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, AgreementActivity.class));
            }
        });

        root.findViewById(R.id.register_privacy_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, PrivacyPolicyActivity.class));
            }
        });
        return root;

    }

    /**
     * Checks run in a fixed order: agreement, username, password rule, password match. The first
     * failure shows a toast and stops, so no request is made. For example, a username of "abc"
     * that is neither an email nor a phone number is rejected before the password is looked at.
     */
    public void registercheck() {

        if (!isChecked) {
            TipsUtil.showToast(mContext, "请您阅读《用户协议》与《隐私政策》后并勾选同意按钮才能注册");
        } else {
            // Values are trimmed, so "secret " and "secret" count as equal passwords and are sent
            // without the trailing space.
            final String username = usernameEt.getText().toString().trim();
            final String nickname = nicknameEt.getText().toString().trim();
            final String password = passwordEt.getText().toString().trim();
            String repassword = repasswordEt.getText().toString().trim();
            // A username passes if either the email check or the phone check accepts it.
            if (!CommentUtils.checkEmail(username)&&!CommentUtils.checkPhone(username)) {
                TipsUtil.showToast(mContext, "请输入合法的用户名");
                return;
            }
            if (!CommentUtils.checkPwd(password)) {
                TipsUtil.showToast(mContext, "请输入合法的密码");
                return;
            }
            if (!password.equals(repassword)) {
                TipsUtil.showToast(mContext, "两次输入的密码必须一致");
                return;
            }

            doRegister(username, nickname, password);
        }


    }

    /**
     * Posts the form fields "account", "pass" and "nick". tag(this) labels the request with this
     * fragment so it can be cancelled by tag. DialogCallback is given a progress text while the
     * request runs.
     */
    private void doRegister(final String username, String nickname, final String password) {
        OkGo.<LoginUserBean>post("https://service.example/app/register.php")
                .tag(this)
                .params("account", username)
                .params("pass", password)
                .params("nick", nickname)
                .execute(new DialogCallback<LoginUserBean>(getActivity(), "注册中...") {
                    @Override
                    public void onSuccess(Response<LoginUserBean> response) {
                        // Only "ok1" and "error" change anything; every other stat value leaves
                        // the screen as it is.
                        switch (response.body().stat) {
                            case "ok1":

                                // Success path order: toast the server message, store the returned
                                // bean on the application with ischange set, and clear the
                                // chat-connected flag. Then save the login data, announce the
                                // login, and close the host activity.
                                TipsUtil.showToast(mContext, response.body().msg);
                                //保存用户信息
                                ((QZApplication) getActivity().getApplication()).loginUser = response.body();
                                ((QZApplication) getActivity().getApplication()).loginUser.ischange = true;
                                //保存融云的状态值,重置
                                mApp.isRongIMConnected = false;

                                //保存登录信息
                                Map<String, Object> map = new HashMap<>();
                                map.put("username", username);
                                map.put("password", password);
                                map.put("rongIM_token", response.body().userinfor.token);
                                // Saves username, password and rongIM_token together under the
                                // "userInfo" key, so all three are written in one call.
                                StorageUtil.SPSave(mContext, "userInfo", map);
                                //登录状态
                                EventBus.getDefault().post(new MessageEvent(true));
                                //回退
                                getActivity().finish();
                                break;
                            case "error":
                                // Server-side rejections are shown in a TipDialog, which stays on
                                // screen until dismissed, instead of a toast.
                                new TipDialog(mContext, response.body().msg).show();
                                break;
                            case "ok2":
                                break;
                            case "ok3":
                                break;
                        }
                    }

                    @Override
                    public void onError(Response<LoginUserBean> response) {
                        // Toasts the transport error message, then lets DialogCallback run its own
                        // error handling through super.
                        TipsUtil.showToast(mContext, response.message());

                        super.onError(response);
                    }
                });
    }
}
