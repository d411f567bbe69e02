/*
 * Shows the account balance and opens the recharge, withdraw, income, expense and award screens
 * from five buttons. onCreateView inflates the layout, wires the buttons, then calls loadBalance,
 * which opens a loading dialog and requests the balance over HTTP. A successful parse, a parse
 * error and a request failure all end in showBalance, which closes the dialog and either shows the
 * amount or an error dialog. The balance is fetched again when the fragment is shown after being
 * hidden and when the recharge screen returns RESULT_OK, so onCreate must have set mContext and
 * app before any of these run.
 */
package com.obmevia.photo.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.RechargeActivity2;
import com.obmevia.photo.WithdrawActivity;
import com.obmevia.photo.account.AwardActivity;
import com.obmevia.photo.account.ExpendActivity;
import com.obmevia.photo.account.IncomeActivity;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.DialogUtils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AccountFragment4 extends Fragment implements View.OnClickListener {
    private String firstArg;
    private String secondArg;
    private Context mContext;
    private PhotoApplication app;
    private AlertDialog loadingDialog;
    private TextView balanceView;
    private RelativeLayout chargeButton;
    private RelativeLayout withdrawButton;
    private RelativeLayout allMoneyButton;
    private RelativeLayout incomeButton;
    private RelativeLayout expendButton;

    /**
     * Packs the two strings into the argument bundle under "param1" and "param2", the keys
     * onCreate reads back; passing them through setArguments lets them survive the framework
     * re-creating the fragment.
     */
    public static AccountFragment4 newInstance(String param1, String param2) {
        AccountFragment4 fragment = new AccountFragment4();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the no-arg constructor instead of
        // newInstance, and both fields then stay null.
        if (this.getArguments() != null) {
            this.firstArg = this.getArguments().getString("param1");
            this.secondArg = this.getArguments().getString("param2");
        }

        // mContext and app are cached from the host activity here, so loadBalance, showBalance and
        // onClick all depend on onCreate having run first.
        this.mContext = this.getActivity();
        this.app = (PhotoApplication)this.getActivity().getApplication();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account4, container, false);
        this.initViews(view);
        this.loadBalance();
        return view;
    }

    private void initViews(View v) {
        this.balanceView = (TextView)v.findViewById(R.id.balance);
        this.chargeButton = (RelativeLayout)v.findViewById(R.id.account_fragment_charge_btn);
        this.withdrawButton = (RelativeLayout)v.findViewById(R.id.account_fragment_withdraw_btn);
        this.allMoneyButton = (RelativeLayout)v.findViewById(R.id.account_fragment_allmoney_btn);
        this.incomeButton = (RelativeLayout)v.findViewById(R.id.account_fragment_in_btn);
        this.expendButton = (RelativeLayout)v.findViewById(R.id.account_fragment_out_btn);
        this.chargeButton.setOnClickListener(this);
        this.withdrawButton.setOnClickListener(this);
        this.allMoneyButton.setOnClickListener(this);
        this.incomeButton.setOnClickListener(this);
        this.expendButton.setOnClickListener(this);
    }

    /**
     * Each call opens a new loading dialog and stores it in loadingDialog, replacing the reference
     * to any earlier one, so showBalance dismisses only the latest.
     */
    public void loadBalance() {
        this.loadingDialog = DialogUtils.showUploadDialog(this.mContext, "正在加载账户信息...");
        String url = "https://www.photo-service.example/api/newua.php?a=ACCOUNT&b=BEGIN&s=1000&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
        // The replace calls set b to 0 and change s from 1000 to 0 before buildSignedUrl produces
        // the URL that is actually requested; the other upper-case placeholders reach
        // buildSignedUrl unchanged.
        String url1 = this.app.buildSignedUrl(url.replace("BEGIN", "0").replace("s=1000", "s=0"));
        FinalHttp filhttp = FinalHttpUtils.getFinalHttp(this.mContext);
        // The application's cookie JSON is sent as the Cookie header on the shared client before
        // the GET.
        filhttp.addHeader("Cookie", this.app.getCookieJson());
        filhttp.get(url1, new AjaxCallBack<Object>() {
            public void onSuccess(Object arg0) {
                try {
                    String body = (String)arg0;
                    // nextValue returns whatever JSON value the body starts with, so an array or
                    // bare value makes the cast throw ClassCastException; a body such as {"ok":1}
                    // without "balance" makes getString throw JSONException. Both are caught
                    // below.
                    JSONObject json = (JSONObject)(new JSONTokener(body)).nextValue();
                    String balance = json.getString("balance");
                    AccountFragment4.this.showBalance(balance);
                } catch (JSONException e) {
                    // An empty string sends showBalance into its error branch, which shows the
                    // network error dialog.
                    AccountFragment4.this.showBalance("");
                } catch (ClassCastException e) {
                    AccountFragment4.this.showBalance("");
                }
            }

            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // On request failure the literal text "null" is passed to showBalance, not an
                // empty string.
                AccountFragment4.this.showBalance("null");
            }
        });
    }

    /**
     * Dismisses the loading dialog before anything else, whatever the input. For "12.50" it sets
     * the text to "￥12.50" and passes 12.5 to app.setDistance, so a non-empty balance must parse
     * as a double.
     */
    public void showBalance(String balance) {
        if(this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }

        if(StringUtils.isEmpty(balance)) {
            DialogUtils.showMessageDialog(this.mContext, "加载账户数据失败，请检查网络环境");
        } else {
            this.balanceView.setText("￥" + balance);
            this.app.setDistance(Double.parseDouble(balance));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("RechargeByWeChat", "onActivityResult:");
        // -1 is Activity.RESULT_OK; only request code 0, used for the recharge screen in onClick,
        // triggers a reload, so a completed top-up shows at once.
        if(resultCode == -1) {
            switch(requestCode) {
            case 0:
                this.loadBalance();
            default:
            }
        }

    }

    /**
     * Called when a show or hide transaction toggles this fragment; reloading when it becomes
     * visible picks up changes made while it was hidden.
     */
    public void onHiddenChanged(boolean hidden) {
        if(!hidden) {
            this.loadBalance();
        }

    }

    public void onClick(View v) {
        Intent i = new Intent();
        switch(v.getId()) {
        case R.id.account_fragment_charge_btn:
            i.setClass(this.mContext, RechargeActivity2.class);
            // Started for result with request code 0 so that onActivityResult reloads the balance
            // after a successful recharge; the other screens are started without a result and
            // cause no reload on return.
            this.startActivityForResult(i, 0);
            break;
        case R.id.account_fragment_withdraw_btn:
            i.setClass(this.mContext, WithdrawActivity.class);
            this.startActivity(i);
            break;
        case R.id.account_fragment_in_btn:
            i.setClass(this.mContext, IncomeActivity.class);
            this.startActivity(i);
            break;
        case R.id.account_fragment_out_btn:
            i.setClass(this.mContext, ExpendActivity.class);
            this.startActivity(i);
            break;
        case R.id.account_fragment_allmoney_btn:
            i.setClass(this.mContext, AwardActivity.class);
            this.startActivity(i);
        }

    }
}
