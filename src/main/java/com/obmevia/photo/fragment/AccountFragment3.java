/*
 * Account home page showing the current balance in a header above a list of action entries.
 * onCreateView inflates that header, adds it to the ListView along with an AccountGridAdapter that
 * receives mHandler, and then calls loadAccount. Messages with what 1 carry a title string, and
 * mHandler opens the matching screen. Only the recharge screen is started for a result, so
 * returning from it with RESULT_OK reloads the balance, as does the fragment becoming visible
 * again. loadAccount pulls the balance field out of the JSON reply and hands it, or an empty
 * string on any failure, to onBalanceLoaded.
 */
package com.obmevia.photo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.RechargeActivity;
import com.obmevia.photo.WithdrawActivity;
import com.obmevia.photo.account.AwardActivity;
import com.obmevia.photo.account.ExpendActivity;
import com.obmevia.photo.account.IncomeActivity;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.widget.DialogUtils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 我的账户首页
 *
 */
public class AccountFragment3 extends Fragment {
	/**
	 * Read from the arguments under "param1" and "param2" when arguments exist; otherwise both
	 * stay null.
	 */
	private String firstArg;
	private String secondArg;

	private Context mContext;
	private PhotoApplication app;
	private TextView balanceText;
	private AlertDialog loadingDialog;

	/**
	 * Dispatches on the title in message.obj: each of the five known titles opens one screen, and
	 * any other title does nothing. Returning false lets the Handler's own handleMessage run as
	 * well.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			String titleString = (String)message.obj;
			switch (message.what) {
				case 1:
					if (titleString.equals("充值")) {
						Intent intent = new Intent();
						intent.setClass(mContext, RechargeActivity.class);
						// Request code 0 sends the recharge result to onActivityResult, which
						// reloads the balance on RESULT_OK.
						startActivityForResult(intent,0);
					}
					if (titleString.equals("提现")) {
						Intent intent = new Intent();
						intent.setClass(mContext, WithdrawActivity.class);
						startActivity(intent);
					}
					if (titleString.equals("收入")) {
						Intent intent = new Intent();
						intent.setClass(mContext, IncomeActivity.class);
						startActivity(intent);
					}
					if (titleString.equals("支出")) {
						Intent intent = new Intent();
						intent.setClass(mContext, ExpendActivity.class);
						startActivity(intent);
					}
					if (titleString.equals("累计收益")) {
						Intent intent = new Intent();
						intent.setClass(mContext, AwardActivity.class);
						startActivity(intent);
					}
					break;
			}
			return false;
		}
	});

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
			firstArg = getArguments().getString("param1");
			secondArg = getArguments().getString("param2");
		}
		mContext = getActivity();
		app = (PhotoApplication)getActivity().getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_account3, container, false);

        // Inflated without a parent because addHeaderView attaches it to the list.
        View headerView = inflater.inflate(R.layout.account3_header, null);
        setupList(view, headerView);
        loadAccount();
        return view;
    }

	private void setupList(View view, View headerView) {
		ListView listView = (ListView) view.findViewById(R.id.account_grid);
		// balanceText lives in the header, so it is bound here before loadAccount's callback
		// writes to it.
		balanceText = (TextView)headerView.findViewById(R.id.balance);
		listView.addHeaderView(headerView);
		listView.setAdapter(new AccountGridAdapter(mContext, mHandler));
    }

	public void loadAccount() {
		// Start loading
		loadingDialog = DialogUtils.showUploadDialog(mContext, "正在加载账户信息...");

		String urlDefnString = "https://www.bounty-service.example/qz/newua.php?a=ACCOUNT&b=BEGIN&s=1000&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		// The start offset becomes 0 and s=1000 becomes s=0 before the template is signed by
		// app.buildSignedUrl.
		urlDefnString = urlDefnString.replace("BEGIN", "0");
		urlDefnString = urlDefnString.replace("s=1000", "s=0");
		String urlString = app.buildSignedUrl(urlDefnString);

		FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(mContext);
		// Set cookie
		finalHttp.addHeader("Cookie", app.getCookieJson());

		finalHttp.get(urlString, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object response) {
				try{
					String jsonString = (String)response;
					JSONObject object = (JSONObject) new JSONTokener(jsonString).nextValue();
					// Only the balance string moves on; a missing field, a non-object reply or a
					// non-String response all become "" and show the error.
					String balance = object.getString("balance");
					onBalanceLoaded(balance);
				}catch(JSONException | ClassCastException e){
					onBalanceLoaded("");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNum, String errorMsg) {
				onBalanceLoaded("");
			}
		});
	}

	public void onBalanceLoaded(String balance){
		if(loadingDialog != null)
			loadingDialog.dismiss();

		// Empty means failure: the dialog is already closed, the error message is shown, and the
		// previous balance stays on screen.
		if(balance.length() == 0)
		{
			DialogUtils.showMessageDialog(mContext, "加载账户数据失败，请检查网络环境");
			return;
		}

		this.balanceText.setText(balance);
		// The label shows the raw string, while app.setDistance receives it parsed as a double.
		app.setDistance(Double.parseDouble(balance));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only code 0, the recharge screen, with RESULT_OK reloads the balance.
		switch (requestCode) {
			case 0:
				if (resultCode == Activity.RESULT_OK) {
					loadAccount();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Reload each time the fragment becomes visible again; hiding it does nothing.
		if(!hidden){
			loadAccount();
		}
	}
}
