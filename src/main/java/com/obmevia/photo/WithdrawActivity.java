/*
 * Screen where the user enters an amount and an account; the amount is checked against the
 * application before a withdrawal request goes out. submitWithdraw fills a URL template with the
 * amount, the stored login from the "userInfo" preferences and the encoded account. It has the
 * application sign the URL and sends it as a GET with the application's cookie string.
 * progressDialog is opened before the request and dismissed first in both callbacks, so the two
 * methods share it. showResultDialog turns an integer code into a fixed message; this screen
 * itself uses code 4 for an amount over the limit and 3 for a network failure.
 */
package com.obmevia.photo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.DialogUtils;

import java.net.URLEncoder;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WithdrawActivity extends BaseActivity {
    private PhotoApplication app = null;
    private EditText valueInput = null;
    private EditText accountInput = null;
    private Button withdrawButton = null;
    /**
     * Set in submitWithdraw and closed from whichever request callback runs.
     */
    private AlertDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdraw_page);
        app = (PhotoApplication) getApplication();
        LinearLayout backbutton = (LinearLayout) findViewById(R.id.withdraw_return_btn);
        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        valueInput = (EditText) findViewById(R.id.withdraw_value);
        valueInput.requestFocus();
        accountInput = (EditText) findViewById(R.id.withdraw_account);
        withdrawButton = (Button) findViewById(R.id.withdraw_btn);
        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String moneystr = valueInput.getText().toString();
                String account = accountInput.getText().toString();
                // An empty amount does nothing, and text that Double.parseDouble rejects also
                // returns silently without any dialog.
                if (!moneystr.equals("")) {
                    double money;
                    try {
                        money = Double.parseDouble(moneystr);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // The parsed value only gates the request. An amount above app.getDistance()
                    // shows code 4; otherwise the raw text is sent unchanged. With a limit of 30,
                    // the input "50" is refused while "020" passes and goes out as "020".
                    if (money > app.getDistance()) {
                        showResultDialog(4);
                    } else {
                        submitWithdraw(account, moneystr);
                    }
                }
            }
        });
    }

    public void submitWithdraw(String account, String money) {
        // The dialog is shown before any other work so it is already up when either callback
        // dismisses it.
        progressDialog = DialogUtils.showUploadDialog(this, "正在处理...");
        // Each upper-case word is a placeholder for replaceAll below; a placeholder that is not
        // substituted stays in the URL as literal text.
        String url_template = "https://www.app-server.example/qz/wdnew.php?mo=MONEY&e=USERNAME&p=PASSWORD&ac=ACCOUNT&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        // replaceAll treats the placeholder as a regular expression and the amount as replacement
        // text; the amount is inserted without URL encoding.
        url_template = url_template.replaceAll("MONEY", money);


        SharedPreferences preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String username = preferences.getString("username", "");
        String password = preferences.getString("password", "");

        // Login fields are substituted only when both stored values are non-empty; if either is
        // missing, both USERNAME and PASSWORD stay as literal placeholders.
        if (!username.equals("") && !password.equals("")) {
            url_template = url_template.replaceAll("USERNAME", URLEncoder.encode(username));
            url_template = url_template.replaceAll("PASSWORD", URLEncoder.encode(password));
        }

        // The account is URL-encoded before substitution so characters such as spaces or '&'
        // cannot split the query string.
        String encodeAccount = URLEncoder.encode(account);
        url_template = url_template.replaceAll("ACCOUNT", encodeAccount);

        // The signed URL, not the template, is what gets requested.
        String url_real = app.buildSignedUrl(url_template);
        FinalHttp withdrawHttp = FinalHttpUtils.getFinalHttp(WithdrawActivity.this);
        String cookies = app.getCookieJson();
        // The application's cookie string is attached as a header on the FinalHttp instance before
        // the request starts.
        withdrawHttp.addHeader("Cookie", cookies);
        withdrawHttp.get(url_real, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                progressDialog.dismiss();
                String result = (String) o;
                // A purely numeric body is ignored with no dialog; only other bodies are parsed as
                // a JSON object.
                boolean isNumeric = StringUtils.isNumeric(result);
                try {
                    if (!isNumeric) {
                        // A body that is not a JSON object ends in one of the catch blocks below,
                        // so no dialog appears.
                        JSONObject respjson = (JSONObject) new JSONTokener(result).nextValue();
                        String stat = "";
                        if (respjson.has("stat")) {
                            stat = respjson.getString("stat");
                        }
                        String message = "";
                        if (respjson.has("message")) {
                            message = respjson.getString("message");
                        }
                        // Only stat "ok" counts as success. A missing stat stays "" and leads to
                        // the message, possibly empty, shown in a plain dialog.
                        if (stat.equals("ok")) {
                            // On success the finish action closes this screen, while share does
                            // nothing.
                            DialogUtils.showFinishDialog(WithdrawActivity.this, message, new DialogUtils.DialogActions() {
                                @Override
                                public void share() {

                                }

                                @Override
                                public void finish() {
                                    WithdrawActivity.this.finish();
                                }
                            });
                        } else {
                            DialogUtils.showMessageDialog(WithdrawActivity.this, message);
                        }
                    }
                } catch (JSONException e) {
                } catch (ClassCastException e) {
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                progressDialog.dismiss();
                // Any transport failure maps to code 3.
                showResultDialog(3);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The slide-in animation is applied on every start, including when the user returns to
        // this screen.
        overridePendingTransition(R.anim.in_from_right,
                R.anim.out_to_left);
    }

    @Override
    public void finish() {
        // Every close path, including the back button and the success dialog, goes through this
        // override and gets the exit animation.
        super.finish();
        overridePendingTransition(R.anim.out_to_left,
                R.anim.out_to_right);
    }

    /**
     * type selects both the message and the button behaviour. Only 1 also closes the screen on
     * confirm, and a value outside 1 to 6 leaves the layout's default text.
     */
    public void showResultDialog(int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dialog = builder.create();
        // show() comes before setContentView so that the alert_dialog layout replaces the content
        // the dialog installs when shown; finding alertbtn and alert_text depends on that layout
        // being in place.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.alert_dialog);
        Button confirm_btn = (Button) window.findViewById(R.id.alertbtn);
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (type == 1) {
                    WithdrawActivity.this.finish();
                }
            }
        });
        TextView hint = (TextView) window.findViewById(R.id.alert_text);
        if (type == 1) {
            hint.setText("提现申请已经提交成功。预计7-10个工作日到账。");
        }
        if (type == 2) {
            hint.setText("提现的最低额度为20元。");
        }
        if (type == 3) {
            hint.setText("网络故障，提交失败。");
        }
        if (type == 4) {
            hint.setText("提现金额超过你帐号里的余额。");
        }
        if (type == 5) {
            hint.setText("你发布的悬赏还未结算，暂时不能提现。");
        }
        if (type == 6) {
            hint.setText("提交失败。");
        }
    }
}
