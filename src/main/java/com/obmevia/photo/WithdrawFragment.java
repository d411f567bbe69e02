/*
 * Shows a withdrawal form, checks the amount the user enters, and sends a withdrawal request over
 * HTTP. A valid amount goes to withdrawAccount, which adds the account and amount to the request
 * URL and sends it with the app's cookie. The server's reply, or a failed request, is mapped to a
 * numbered message that alert shows in a dialog. The return button, and OK on the success dialog,
 * post a message to MainActivity's handler; which screen it asks for depends on whether a user id
 * is set.
 */
package com.obmevia.photo;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.net.URLEncoder;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class WithdrawFragment extends Fragment {

	private PhotoApplication app = null;

	private EditText withdrawvalue = null;
	private EditText withdrawaccount = null;
	private Button withdrawbtn = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.withdraw_page, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up through the activity here, so the layout from onCreateView must
		// already be attached to it.
		app = (PhotoApplication) getActivity().getApplication();
		ImageButton returnbtn = (ImageButton) getActivity().findViewById(
				R.id.withdraw_return_btn);
		returnbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Message msg = ((MainActivity) getActivity()).handler
						.obtainMessage();
				// A user id of 0 means no one is logged in, so the login screen is asked for
				// instead of the account screen.
				if (app.getuserid() != 0)
					msg.what = MainActivity.SHOWACCOUNT1;
				else
					msg.what = MainActivity.SHOWACCOUNTLOGIN;
				((MainActivity) getActivity()).handler.sendMessage(msg);

			}
		});

		withdrawvalue = (EditText) getActivity()
				.findViewById(R.id.withdraw_value);
		withdrawaccount = (EditText) getActivity().findViewById(
				R.id.withdraw_account);
		withdrawbtn = (Button) getActivity().findViewById(R.id.withdraw_btn);
		withdrawbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String value = withdrawvalue.getText().toString();
				String account = withdrawaccount.getText().toString();

				double amount;
				// Text that is not a number gets the same minimum-amount message as an amount
				// below 10.
				try {
					amount = Double.parseDouble(value);
				} catch (NumberFormatException e) {
					alert(2);
					return;
				}
				// For example, "9.5" gives alert 2, and "15" with a balance of 12 gives alert 4.
				if (amount < 10)
					alert(2);
				else {
					if (amount > app.getBalance())
						alert(4);
					else {
						// The original text is sent, not the parsed amount, so "15.0" stays "15.0"
						// in the URL.
						withdrawAccount(account, value);
					}
				}
			}
		});

	}

	public void withdrawAccount(String account, String value) {
		String url = "https://www.bounty-app.example/wd.php?p=MONEY&ac=ACCOUNT&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		url = url.replaceAll("MONEY", value);
		// Only the account is URL-encoded; the amount is already known to parse as a double.
		url = url.replaceAll("ACCOUNT", URLEncoder.encode(account));
		url = app.changeurl(url);
		FinalHttp fh = new FinalHttp();
		fh.addHeader("Cookie", app.getCookiestr());
		fh.get(url, new AjaxCallBack() {

			public void onLoading(long count, long current) {
				
			}

			@Override
			public void onSuccess(Object t) {
				String res = (String) t;
				// A reply of "0" means success and "301" gives the unsettled-bounty message; any
				// other reply, or a failed request, gives the network-failure message.
				if (res.equals("0"))
					alert(1);
				else {
					if (res.equals("301"))
						alert(5);
					else
						alert(3);
				}
			}

			public void onStart() {
				
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				alert(3);
			}
		});
	}

	/**
	 * Each index from 1 to 6 picks one message; any other index leaves the text as the layout sets
	 * it.
	 */
	public void alert(int index) {
		Builder builder = new Builder(getActivity());
		final AlertDialog dialog = builder.create();
		final int theindex = index;
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.alert_dialog);
		Button ok = (Button) window.findViewById(R.id.alertbtn);

		ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// Only the success dialog moves on to the account or login screen when OK is
				// pressed.
				if (theindex == 1) {
					Message msg = ((MainActivity) getActivity()).handler
							.obtainMessage();
					if (app.getuserid() != 0)
						msg.what = MainActivity.SHOWACCOUNT1;
					else
						msg.what = MainActivity.SHOWACCOUNTLOGIN;
					((MainActivity) getActivity()).handler.sendMessage(msg);
				}
			}
		});

		TextView infor = (TextView) window.findViewById(R.id.alert_text);
		if (index == 1) {
			infor.setText("提现申请已经提交成功。3个工作日内到账。");
		}

		if (index == 2) {
			infor.setText("提现的最低额度为10元。");
		}

		if (index == 3) {
			infor.setText("网络故障，提交失败。");
		}

		if (index == 4) {
			infor.setText("提现金额超过你帐号里的余额。");
		}

		if (index == 5) {
			infor.setText("你发布的悬赏还未结算，暂时不能提现。");
		}

		if (index == 6) {
			infor.setText("提交失败。");
		}

	}
}
