/*
 * Withdrawal screen: it shows the balance from the "balance" extra and collects an account, an
 * account name and an amount. It then posts these, together with the stored login, to the withdraw
 * endpoint. The activity watches all three fields so the button's background shows whether every
 * field has text. The click handler repeats the empty check and compares the amount with the
 * balance before sending.
 */
package com.obmevia.photo.ui.mine.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obmevia.photo.R;
import com.obmevia.photo.model.ResultModel;
import com.obmevia.photo.service.callback.DialogCallback;
import com.obmevia.photo.ui.base.BaseActivity;
import com.obmevia.photo.utils.TipsUtil;
import com.obmevia.photo.widget.dialog.BaseDialog;
import com.obmevia.photo.widget.topbar.SimpleTBListener;
import com.obmevia.photo.widget.topbar.TopBar;
import com.lzy.okgo.OkGo;

/**
 * 提现Activity
 */

public class WithdrawActivity extends BaseActivity implements BaseDialog.OnBaseDialogItemClickListener, TextWatcher {

    /**
     * Balance text from the intent; null or empty is displayed as 0.00 and treated as 0 when
     * comparing.
     */
    private String balanceTxt;

    private EditText accountEt;
    private EditText accountNameEt;
    private EditText moneyEt;
    private Button okBtn;

    private BaseDialog ruleDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_withdraw);

        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setTbListener(new SimpleTBListener(){
            @Override
            public void onRetBtnClick() {
                finish();
            }
        });

        // The rule dialog is built once, with this activity as its item listener.
        ruleDialog = new BaseDialog(this, R.layout.dialog_withdraw_rule,null);
        ruleDialog.setOnBaseDialogItemClickListener(this);

        balanceTxt = getIntent().getStringExtra("balance");

        TextView textView = (TextView) findViewById(R.id.money_balance);
        if (TextUtils.isEmpty(balanceTxt)) {
            textView.setText("可用余额0.00元");
        } else {
            textView.setText("可用余额" + balanceTxt + "元");
        }

        accountEt = (EditText) findViewById(R.id.alipay_account_et);
        accountNameEt = (EditText) findViewById(R.id.alipay_account_name_et);
        moneyEt = (EditText) findViewById(R.id.money_et);
        accountEt.addTextChangedListener(this);
        accountNameEt.addTextChangedListener(this);
        moneyEt.addTextChangedListener(this);

        okBtn = (Button) findViewById(R.id.ok_btn);

        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String value = moneyEt.getText().toString();
                String account = accountEt.getText().toString();
                String accountname = accountNameEt.getText().toString();

                // Any empty field makes the click do nothing and show no message.
                if (account.equals("") || accountname.equals("") || value.equals("")) {

                } else {
                    Double balance;
                    double money;
                    try {
                        // Both values are parsed as doubles, so "12.5" is accepted, and text that
                        // fails to parse ends the click without a message. An amount equal to the
                        // balance passes; only a larger one is refused with a toast.
                        balance = TextUtils.isEmpty(balanceTxt) ? 0 : Double.parseDouble(balanceTxt);
                        money = Double.parseDouble(value);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    if (money > balance) {
                        TipsUtil.showToast(mContext, "提现金额超过你帐号里的余额。");
                    } else {
                        withdrawAccount(account, value, accountname);
                    }
                }
            }
        });

    }

    /**
     * Sends the amount text exactly as typed, unscaled, with the username and password kept in the
     * userInfo preferences. Missing entries are sent as empty strings.
     */
    public void withdrawAccount(String account, String value, String accountname) {

        final SharedPreferences sp = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String username = sp.getString("username", "");
        String passw = sp.getString("password", "");

        OkGo.<ResultModel>post("https://api.photo-app.example/app/withdraw.php")//
                .tag(this)//
                .params("mo", value)
                .params("ac", account)
                .params("na", accountname)
                .params("e", username)
                .params("p", passw)
                .execute(new DialogCallback<ResultModel>(this, "正在处理...") {

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<ResultModel> response) {
                        // Any of the four ok stats shows the server message and closes the screen.
                        // "error" shows the message and keeps the form, and any other stat does
                        // nothing.
                        switch (response.body().stat) {
                            case "ok":
                            case "ok1":
                            case "ok2":
                            case "ok3":
                                TipsUtil.showToast(mContext, response.body().msg);

                                finish();
                                break;
                            case "error":
                                TipsUtil.showToast(mContext, response.body().msg);
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<ResultModel> response) {
                        // The parent callback runs first, then the response message is shown.
                        super.onError(response);

                        TipsUtil.showToast(mContext, response.message());
                    }
                });
    }

    private void showRule() {
        ruleDialog.show();
    }

    @Override
    public void OnItemClick(BaseDialog dialog, View view) {
        view.getId();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Each edit in any of the three fields rechecks all of them.
     */
    @Override
    public void afterTextChanged(Editable s) {
        checkEnable();
    }

    /**
     * Only switches the button background between its two drawables. The button stays clickable,
     * which is why the click handler checks the fields again.
     */
    private void checkEnable() {
        String value = moneyEt.getText().toString();
        String account = accountEt.getText().toString();
        String accountname = accountNameEt.getText().toString();

        if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(account) && !TextUtils.isEmpty(accountname)) {
            okBtn.setBackgroundResource(R.drawable.withdraw_btn_e);
        } else {
            okBtn.setBackgroundResource(R.drawable.withdraw_btn_u);
        }
    }
}
