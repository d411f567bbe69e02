/*
 * Shows the signed-in user's account: balance, recharge and award totals, and the account records
 * split into two lists. loadAccount opens a loading dialog and sends a signed GET with the app
 * cookie. Its callback passes either the raw response text or an empty string to onAccountLoaded,
 * which closes the dialog and then shows a failure dialog or calls parseAccount. parseAccount
 * fills the balance fields, builds one adapter per list, and attaches the list picked by
 * currentTab. The income and expense buttons only swap which adapter the ListView shows; the
 * recharge and withdraw buttons open another screen and close this one.
 */
package com.obmevia.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.widget.DialogUtils;
import com.obmevia.photo.widget.PhotoDialogHolder;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MyaccountActivity extends Activity {
	private PhotoApplication app = null;
	private Button rechargeButton = null;
	private Button withdrawButton = null;
	private Button incomeButton = null;
	private Button expenseButton = null;
	private TextView balanceText = null;
	private ListView infoList = null;
	private String accountJson = "";
	private String balance = "";
	private String rechargeTotal = "";
	private String awardTotal = "";
	private List<AccountRecord> allRecords = new ArrayList<AccountRecord>();
	private List<AccountRecord> recordBuffer = new ArrayList<AccountRecord>();
	private int currentTab = 1;
	private AccountAdapter incomeAdapter = null;
	private AccountAdapter expenseAdapter = null;
	private String firstPageFlag;
	private AlertDialog loadingDialog;
	private PhotoDialogHolder bottomBar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myaccount_page);
		app = (PhotoApplication) getApplication();

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int height = metric.heightPixels;
		int width = metric.widthPixels;

		RelativeLayout balance_layout = (RelativeLayout) findViewById(R.id.balance_layout);

		android.view.ViewGroup.LayoutParams layoutParams = balance_layout.getLayoutParams();
		// Panel heights scale with screen height, multiplying before the integer division. For
		// example, on a 1340 px tall screen the balance panel gets 1340 * 155 / 670 = 310 px, and
		// the statistics panel below gets 1340 * 110 / 670 = 220 px.
		layoutParams.height = height * 155 / 670;
		balance_layout.setLayoutParams(layoutParams);

		LinearLayout statistics_layout = (LinearLayout) findViewById(R.id.statistics_layout);

		android.view.ViewGroup.LayoutParams sLayoutParams = statistics_layout.getLayoutParams();
		sLayoutParams.height = height * 110 / 670;
		statistics_layout.setLayoutParams(sLayoutParams);

		Intent intent = getIntent();
		// The "flag" extra defaults to 0 when absent, and a missing "isFirstPage" extra is treated
		// as "0".
		int newTab = intent.getIntExtra("flag", 0);
		if (intent.hasExtra("isFirstPage")) {
			firstPageFlag = intent.getStringExtra("isFirstPage");
		} else {
			firstPageFlag = "0";
		}

		bottomBar = new PhotoDialogHolder(this, app, 1);

		FrameLayout panel = (FrameLayout) findViewById(R.id.myaccount_lauout);

		if (firstPageFlag.equals("1") || newTab != 0) {
		}

		loadAccount();

		ImageButton myaccount_return_btn = (ImageButton) findViewById(R.id.myaccount_return_btn);

		myaccount_return_btn.setImageResource(R.drawable.v1returnbtn);

		myaccount_return_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rechargeButton = (Button) findViewById(R.id.myaccount_inmoney);

		rechargeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent goRecharge = new Intent();
				goRecharge.setClass(MyaccountActivity.this, RechargeActivity.class);
				MyaccountActivity.this.startActivity(goRecharge);
				// Closing this screen means coming back needs a fresh launch, and that launch runs
				// onCreate and loadAccount again, so the balance is re-requested.
				MyaccountActivity.this.finish();
			}

		});

		withdrawButton = (Button) findViewById(R.id.myaccount_outmoney);

		withdrawButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent goWithdraw = new Intent();
				goWithdraw.setClass(MyaccountActivity.this, WithdrawActivity.class);
				MyaccountActivity.this.startActivity(goWithdraw);
				MyaccountActivity.this.finish();
			}
		});

		incomeButton = (Button) findViewById(R.id.myaccount_in_btn);

		expenseButton = (Button) findViewById(R.id.myaccount_out_btn);

		balanceText = (TextView) findViewById(R.id.myaccount_money);

		infoList = (ListView) findViewById(R.id.accout_infor_list);


		incomeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				incomeButton.setBackgroundColor(getResources().getColor(R.color.account_color));
				incomeButton.setTextColor(getResources().getColor(R.color.btn_text_color_1));
				expenseButton.setBackgroundColor(Color.TRANSPARENT);
				expenseButton.setTextColor(Color.BLACK);

				// The adapters stay null until parseAccount has run, so a tap before the response
				// arrives only changes the button colours.
				if (incomeAdapter != null) {
					infoList.setAdapter(incomeAdapter);
				}
			}
		});

		expenseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				expenseButton.setBackgroundColor(getResources().getColor(R.color.account_color));
				expenseButton.setTextColor(getResources().getColor(R.color.btn_text_color_1));
				incomeButton.setBackgroundColor(Color.TRANSPARENT);
				incomeButton.setTextColor(Color.BLACK);

				if (expenseAdapter != null) {
					infoList.setAdapter(expenseAdapter);
				}
			}
		});

		ImageView main_page = (ImageView)findViewById(R.id.myaccout_main_page_bottom_btn);

		main_page.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openMainPage();
			}
		});

		LinearLayout mine = (LinearLayout)findViewById(R.id.myaccout_bottom_btn_mine);

		mine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				app.selectedTab = 11;
				finish();
			}

		});
	}

	/*
	 * 请求账户信息，成功后显示余额和账户明细
	 */
	public void loadAccount() {
		// The dialog is kept in a field so that onAccountLoaded can dismiss it whether the request
		// succeeded or failed.
		loadingDialog = DialogUtils.showUploadDialog(this, "正在加载账户信息...");
		
		String url = app.buildSignedUrl("https://api.photo-reward.example/app/ua.php?u=USER_ID&a=4&b=0&s=1000&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
		
		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object obj) {
				try {
					// The response is parsed here only as a check. If it is not a String or its
					// top-level value is not an object, the ClassCastException ends up in the same
					// empty-string failure path as a network error.
					JSONObject jObject = (JSONObject)new JSONTokener((String)obj).nextValue();
					// 返回数据须含 balance 字段，否则按失败处理
					String balance = jObject.getString("balance");
					// The raw text is passed on rather than the parsed object, so parseAccount
					// parses it a second time.
					onAccountLoaded((String)obj);
				} catch (JSONException e) {
					onAccountLoaded("");
				} catch (ClassCastException e) {
					onAccountLoaded("");
				}
			}
			@Override
			public void onFailure(Throwable t, int errno, String strMsg) {
				onAccountLoaded("");
			}
		});
	}
	
	/**
	 * An empty string is the failure signal. Both dialog actions do nothing, so the screen keeps
	 * its default empty values after the dialog is closed.
	 */
	public void onAccountLoaded(String json) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		if (json.length() == 0) {
			DialogUtils.showFinishDialog(this, "加载账户数据失败，请检查网络环境", new DialogUtils.DialogActions() {
				@Override
				public void finish() {
				}
				@Override
				public void share() {
				}
			});
		} else {
			parseAccount(json);
		}
	}

	private void parseAccount(String json) {

		// Fresh adapters on every call keep a second load from appending duplicate records to the
		// old lists.
		incomeAdapter = new AccountAdapter(this);
		expenseAdapter = new AccountAdapter(this);
		accountJson = json;

		if (accountJson.length() != 0) {

			try {
				JSONObject jObject = (JSONObject) new JSONTokener(accountJson).nextValue();
				// Each getString throws if its key is missing, which jumps to the catch and keeps
				// the values assigned before it. For example, if "award" is absent, balance and
				// recharge are already set and awardTotal keeps its earlier value.
				balance = jObject.getString("balance");
				rechargeTotal = jObject.getString("recharge");
				awardTotal = jObject.getString("award");

				if (balance.equals("")) {
					balance = "0.00";
				}

				if (rechargeTotal.equals("")) {
					rechargeTotal = "0.00";
				}

				if (awardTotal.equals("")) {
					awardTotal = "0.00";
				}

				if (jObject.has("accountlist")) {

					JSONArray jArray = jObject.getJSONArray("accountlist");

					// A malformed item stops the loop at that item, and the records added before
					// it stay in their adapters.
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jitem = (JSONObject) jArray.get(i);
						AccountRecord ar = new AccountRecord();

						ar.money = jitem.getString("money");
						ar.time = jitem.getString("time");
						int mtype = jitem.getInt("type");

						// An unrecognised type code leaves the label as its default empty string.
						if (mtype == 1) {
							ar.type = "充值";
						}

						if (mtype == 2) {
							ar.type = "获赏";
						}

						if (mtype == 3) {
							ar.type = "打赏";
						}

						if (mtype == 4) {
							ar.type = "提现";
						}

						if (mtype == 5) {
							ar.type = "佣金";
						}
						if (mtype == 6) {
							ar.type = "冻结准备金";
						}
						if (mtype == 7) {
							ar.type = "返还准备金";
						}

						// Codes 3, 4 and 6 go to the expense list and everything else, unknown
						// codes included, goes to income. For example, type 4 is labelled "提现" and
						// listed under expense, while type 5 is labelled "佣金" and listed under
						// income.
						if (mtype == 3 || mtype == 4 || mtype == 6) {
							expenseAdapter.add(ar);
						} else {
							incomeAdapter.add(ar);
						}
					}
				}

			} catch (JSONException e) {

			} catch (ClassCastException e) {

			}
		}

		balanceText.setText(balance);
		// The balance text is handed to the application as a double through setDistance.
		app.setDistance(Double.parseDouble(balance));

		TextView income = (TextView) findViewById(R.id.money_income);
		// The income label shows the recharge total and the expense label shows the award total,
		// each with the 元 suffix.
		income.setText(rechargeTotal + "元");

		TextView expense = (TextView) findViewById(R.id.money_expenses);
		expense.setText(awardTotal + "元");

		// currentTab starts at 1, so the income list is shown after a load.
		if (currentTab == 1) {
			if (incomeAdapter != null) {
				infoList.setAdapter(incomeAdapter);
			}
		} else {
			if (expenseAdapter != null) {
				infoList.setAdapter(expenseAdapter);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void finish() {
		super.finish();
	}

	public void openMainPage() {
	}

	/**
	 * The resource id 0 given to the superclass is never used for inflation, because getView
	 * inflates account_item itself.
	 */
	public class AccountAdapter extends ArrayAdapter<AccountRecord> {
		public AccountAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row is reused and only its three texts are overwritten; a new row is
			// inflated without a parent.
			if (convertView == null)
				convertView = LayoutInflater.from(MyaccountActivity.this).inflate(R.layout.account_item, null);
			((TextView) convertView.findViewById(R.id.account_item_time)).setText(this.getItem(position).time);
			((TextView) convertView.findViewById(R.id.account_item_type)).setText(this.getItem(position).type);
			((TextView) convertView.findViewById(R.id.account_item_money)).setText(this.getItem(position).money);
			return convertView;
		}
	}

	/**
	 * Fields default to empty strings, so a record with an unmapped type shows a blank type cell.
	 */
	public class AccountRecord {	
		public String type = "";
		public String time = "";
		public String money = "";
	}
}
