/*
 * Lets the user add an amount as a reward to the relation_id passed in the intent, shows the
 * account balance and links to TopUpActivity. onCreate reads the extra, binds the views and sets
 * the listeners before loading the balance, so the views exist when a reply arrives. The add
 * button checks the typed amount and posts it, and on stat "ok" the screen returns RESULT_OK and
 * closes. Coming back from top-up with result code 6 on request 3 reloads the balance.
 */
package com.obmevia.photo.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obmevia.photo.R;
import com.obmevia.photo.ui.base.BaseActivity;
import com.obmevia.photo.ui.mine.account.TopUpActivity;
import com.obmevia.photo.utils.TipsUtil;
import com.obmevia.photo.widget.topbar.TopBar;
import com.obmevia.photo.widget.topbar.TopBarListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PayRewardActivity extends BaseActivity {
    private TopBar topBar;
    private Button add;
    private EditText et;
    private TextView money, pay;

    String relation_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_reward);
        // getStringExtra returns null when the extra is absent, replacing the "" default; add
        // sends the value as it is.
        relation_id = getIntent().getStringExtra("relation_id");
        init();
        initEvent();
        initData();
    }

    private void init() {
        topBar = (TopBar) findViewById(R.id.pay_reward_topbar);
        add = (Button) findViewById(R.id.pay_reward_add);
        et = (EditText) findViewById(R.id.pay_reward_et);
        money = (TextView) findViewById(R.id.pay_reward_money);
        pay = (TextView) findViewById(R.id.pay_reward_pay);
    }

    private void initEvent() {
        topBar.setTbListener(new TopBarListener() {
            @Override
            public void onRetBtnClick() {
                finish();
            }

            @Override
            public void onDoneBtnClick() {

            }

            @Override
            public void onCancelBtnClick() {

            }

            @Override
            public void onRightBtnClick() {

            }
        });

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 3 is matched in onActivityResult to reload the balance when top-up
                // returns result 6.
                startActivityForResult(new Intent(mContext, TopUpActivity.class), 3);
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trace: "" shows the enter-amount prompt; "abc" fails parsing and counts as 0,
                // and "-5" is at most 0, so both show the invalid-amount toast; "12.50" parses to
                // 12.5, and the trimmed text "12.50", not the float, is what gets sent.
                String s = et.getText().toString().trim();
                if (TextUtils.isEmpty(s)) {
                    TipsUtil.showToast(mContext, "请输入金额");
                } else {
                    // non-numeric input such as "." counts as an invalid amount
                    float amount;
                    try {
                        amount = Float.valueOf(s);
                    } catch (NumberFormatException e) {
                        amount = 0;
                    }
                    if (amount <= 0) {
                        TipsUtil.showToast(mContext, "请输入正确的金额");
                    } else {
                        if (s.equals(".")) {
                            s = "0";
                        }
                        add(s);
                    }
                }
            }
        });
    }

    private void initData() {
        OkGo.<String>post("https://api.photo-app.example/app/getsum.php")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Only a successful HTTP reply is parsed; getString throws JSONException
                        // when stat or sum is missing, which is caught and leaves the balance text
                        // unchanged.
                        if (response.isSuccessful()) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                String stat = jsonObject.getString("stat");
                                String sum = jsonObject.getString("sum");
                                // Any stat other than "ok", or an empty sum, shows a balance of 0.
                                if (stat.equals("ok") && !TextUtils.isEmpty(sum)) {
                                    money.setText("当前账户余额:" + sum + "￥");
                                } else {
                                    money.setText("当前账户余额:" + "0￥");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * relation_weight carries the text the user typed. The reply's msg is shown whatever the stat,
     * and only stat "ok" sets RESULT_OK and finishes so the caller can react. A missing msg key
     * throws before the stat check, so no toast is shown and the screen stays open.
     */
    private void add(String money) {
        OkGo.<String>post("https://api.photo-app.example/app/createrelation.php")
                .params("relation_type", "addaward")
                .params("relation_id", relation_id)
                .params("relation_weight", money)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.isSuccessful()) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                String stat = jsonObject.getString("stat");
                                String msg = jsonObject.getString("msg");
                                TipsUtil.showToast(mContext, msg);
                                if (stat.equals("ok")) {
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request or result code, including a cancelled top-up, leaves the shown balance
        // as it is.
        if (requestCode == 3 && resultCode == 6) {
            initData();
        }
    }
}
