/*
 * Shows the user's wallet: when the view is created it fetches account data over HTTP, then fills
 * in a balance label, two totals and a transaction list. loadAccount sends a GET with the
 * application's cookie. It checks that the reply is a JSON object with a balance field, then hands
 * either the raw reply or an empty string to onBalanceLoaded. onBalanceLoaded closes the loading
 * dialog and either shows an error message or calls parseAccountData, which rebuilds the income
 * and expense adapters. The two tab buttons swap which of those adapters the shared ListView
 * shows, so they change nothing until a load has created them.
 */
package com.obmevia.photo.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.RechargeActivity;
import com.obmevia.photo.WithdrawActivity;
import com.obmevia.photo.util.DisplayUtil;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.widget.DialogUtils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 钱包账户页面
 *
 */
public class AccountFragment extends Fragment {
	private Context context;
	private PhotoApplication app;

	/**
	 * Receive the recharge and award totals, each with "元" appended, at the end of
	 * parseAccountData.
	 */
	private TextView incomeText;
	private TextView expensesText;
	
	/**
	 * Null until the first successful load, then replaced with fresh instances on every load; the
	 * tab buttons and parseAccountData check for null before attaching them.
	 */
	private AccountListAdapter incomeAdapter = null;
	private AccountListAdapter expenseAdapter = null;
	
	/**
	 * Last reply text and the three amounts read from it; parseAccountData turns an empty amount
	 * into "0.00".
	 */
	private String json = "";
	private String balance = "";
	private String recharge = "";
	private String award = "";
	
	/**
	 * Chooses the adapter attached after a load: 1 means income, any other value means expenses.
	 * It starts at 1 and the tab buttons here do not change it, so a load always shows the income
	 * list.
	 */
	private int currentTab = 1;
	private TextView balanceText = null;
	private ListView infoList = null;
	private AlertDialog loadingDialog;
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// context and app must be set here because onCreateView, which runs after onCreate,
		// immediately uses both through initViews and loadAccount.
		context = getActivity();
		app = (PhotoApplication)getActivity().getApplication();
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_account, container, false);
		// Views are bound before loadAccount because its callback writes into balanceText,
		// incomeText, expensesText and infoList.
		initViews(view);
		loadAccount();
		return view;
	}
	
	private void initViews(View view) {
		RelativeLayout balanceLayout = (RelativeLayout)view.findViewById(R.id.balance_layout);
	    LayoutParams layoutParams = balanceLayout.getLayoutParams();
	    // Height is a fixed share of the display height, multiplied before dividing so integer
	    // division loses less; a 1340-pixel display gives 1340*155/670 = 310 pixels.
	    layoutParams.height = DisplayUtil.getDisplayheightPixels(context)*155/670;
	    balanceLayout.setLayoutParams(layoutParams);
	    
	    LinearLayout statisticsLayout = (LinearLayout)view.findViewById(R.id.statistics_layout);
		LayoutParams layoutParams1 = statisticsLayout.getLayoutParams();
		// Same scheme at 110/670; a 1340-pixel display gives 220 pixels.
		layoutParams1.height = DisplayUtil.getDisplayheightPixels(context)*110/670;
		statisticsLayout.setLayoutParams(layoutParams1);
		
		Button inmoney = (Button)view.findViewById(R.id.myaccount_inmoney);
		inmoney.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Started with startActivity, so no result comes back to this fragment and the
				// balance is not reloaded on return.
				intent.setClass(context, RechargeActivity.class);
				startActivity(intent);
			}
		});
		Button outmoney = (Button)view.findViewById(R.id.myaccount_outmoney);
		outmoney.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, WithdrawActivity.class);
				startActivity(intent);
			}
		});
		
		final Button inButton = (Button)view.findViewById(R.id.myaccount_in_btn);
		final Button outButton = (Button)view.findViewById(R.id.myaccount_out_btn);
		
		infoList = (ListView)view.findViewById(R.id.accout_infor_list);
		balanceText = (TextView)view.findViewById(R.id.myaccount_money);
		
		inButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Orange background with white text marks the selected tab; the other button goes
				// back to white with black text.
				inButton.setBackgroundColor(getResources().getColor(R.color.qiezi_orange));
				inButton.setTextColor(getResources().getColor(R.color.qiezi_white));
				outButton.setBackgroundColor(getResources().getColor(R.color.qiezi_white));
				outButton.setTextColor(getResources().getColor(R.color.qiezi_black));
				// The list switches only if a load has already built incomeAdapter.
				if(incomeAdapter != null){
					infoList.setAdapter(incomeAdapter);
				}
			}
		});

		outButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Mirror of the income handler, selecting the expense tab and expenseAdapter.
				outButton.setBackgroundColor(getResources().getColor(R.color.qiezi_orange));
				outButton.setTextColor(getResources().getColor(R.color.qiezi_white));
				inButton.setBackgroundColor(getResources().getColor(R.color.qiezi_white));
				inButton.setTextColor(getResources().getColor(R.color.qiezi_black));
				if(expenseAdapter != null){
					infoList.setAdapter(expenseAdapter);
				}
			}
		});
		incomeText=(TextView)view.findViewById(R.id.money_income);
		expensesText=(TextView)view.findViewById(R.id.money_expenses);
	}

	/**
	 * One row of the transaction list: a display label for the type, plus time and amount strings
	 * exactly as the server sent them.
	 */
	public class AccountEntry{
		public String type = "";
		public String time = "";
		public String money = "";
	}
	
	/**
	 * Adapter for list view
	 */
	public class AccountListAdapter extends ArrayAdapter<AccountEntry> {
		
		public AccountListAdapter(Context context) {
			// Resource id 0 because getView inflates account_item itself instead of using
			// ArrayAdapter's default row layout.
			super(context, 0);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row from the ListView is reused; only a null convertView needs a new
			// inflation.
			if(convertView == null)
				convertView = LayoutInflater.from(context).inflate(R.layout.account_item, null);
			
			TextView timeText = (TextView)convertView.findViewById(R.id.account_item_time);
			timeText.setText(getItem(position).time);
			
			TextView typeText = (TextView)convertView.findViewById(R.id.account_item_type);
			typeText.setText(getItem(position).type);
			
			TextView moneyText = (TextView)convertView.findViewById(R.id.account_item_money);
			moneyText.setText(getItem(position).money);
		
			return convertView;
		}
	}
	
	/**
	 * Each call shows a new loading dialog and issues one GET; both callbacks end in
	 * onBalanceLoaded, which dismisses the dialog.
	 */
	public void loadAccount() {
		// Start loading
		loadingDialog = DialogUtils.showUploadDialog(context, "正在加载账户信息...");
		
		String urlString = "https://www.bounty-service.example/qzxs/ua.php?u=USER_ID&a=4&b=0&s=1000&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		// The placeholder template is passed to app.buildSignedUrl, and its result is the address
		// actually requested.
		urlString = app.buildSignedUrl(urlString);
		
		FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(context);
		// Set cookie
		finalHttp.addHeader("Cookie", app.getCookieJson());
		
		finalHttp.get(urlString, new AjaxCallBack<Object>() {
			
			@Override
			public void onSuccess(Object response) {
				try{
					// A non-String response, or a top-level JSON value that is not an object,
					// throws ClassCastException, which takes the empty-string failure path.
					String jsonString = (String)response;
					JSONObject object = (JSONObject) new JSONTokener(jsonString).nextValue();
					// throws if the response has no balance field
					object.getString("balance");
					// The whole reply is passed on, not just the balance, because parseAccountData
					// also reads the totals and the list from it.
					onBalanceLoaded((String)response);
				}catch(JSONException | ClassCastException e){
					onBalanceLoaded("");
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNum, String errorMsg) { 
				// Network or HTTP failures take the same empty-string path as a malformed reply.
				onBalanceLoaded("");
			}
		});
	}

	public void onBalanceLoaded(String jString){
		if(loadingDialog != null)
			loadingDialog.dismiss();
		
		// An empty string is the failure signal from loadAccount; returning here leaves whatever
		// the screen already showed.
		if(jString.length() == 0) 
		{
			DialogUtils.showMessageDialog(context, "加载账户数据失败，请检查网络环境");
			return;
		}
		parseAccountData(jString);
	}
	
	private void parseAccountData(String jString){
		// New adapters on every call, so entries from an earlier load never pile up; the ListView
		// keeps its old adapter until setAdapter below.
		incomeAdapter = new AccountListAdapter(context);
		expenseAdapter = new AccountListAdapter(context);
		JSONObject object;
		this.json = jString;
		if(this.json.length()!=0){
			try {
				object = (JSONObject) new JSONTokener(this.json).nextValue();
				this.balance = object.getString("balance");
				// optString yields "" for a missing recharge or award, so an absent total shows as
				// "0.00" instead of aborting the parse.
				this.recharge = object.optString("recharge");
				this.award = object.optString("award");
				if (this.balance.equals("")) {
					this.balance = "0.00";
				}
				if (this.recharge.equals("")) {
					this.recharge = "0.00";
				}
				if (this.award.equals("")) {
					this.award = "0.00";
				}
				if (object.has("accountlist")) {
					JSONArray actionArray = object.getJSONArray("accountlist");
					// Each entry needs money, time and an integer type; a missing field throws
					// JSONException, the empty catch ends the loop, and entries already added stay
					// in their lists.
					for(int j = 0; j < actionArray.length(); j++)
					{
						JSONObject action = (JSONObject)actionArray.get(j);
						AccountEntry entry = new AccountEntry();
						entry.money = action.getString("money");
						entry.time = action.getString("time");
						int type = action.getInt("type");
						// Types 1 to 7 get fixed labels; any other number leaves type as the empty
						// string.
						if (type == 1) {
							entry.type = "充值";
						}
						if (type == 2) {
							entry.type = "获赏";
						}
						if (type == 3) {
							entry.type = "打赏";
						}
						if (type == 4) {
							entry.type = "提现";
						}
						if (type == 5) {
							entry.type = "佣金";
						}
						if (type == 6) {
							entry.type = "冻结准备金";
						}
						if (type == 7) {
							entry.type = "返还准备金";
						}

						// Types 3, 4 and 6 go to expenses and every other type, unknown ones
						// included, goes to income: type 4 becomes "提现" in expenseAdapter, while
						// type 8 lands in incomeAdapter with an empty label.
						if (type != 3 && type != 4 && type != 6) {
							incomeAdapter.add(entry);
						} else {
							expenseAdapter.add(entry);
						}

					}
				}
			} catch (JSONException | ClassCastException e) {
			}
		}
		//title
		this.balanceText.setText(this.balance);
		// The balance reaches app.setDistance as a double, parsed from the server's string or from
		// "0.00".
		app.setDistance(Double.parseDouble(this.balance));
		//header
		this.incomeText.setText(this.recharge+"元");
		this.expensesText.setText(this.award+"元");

		// Attach the freshly built adapter for the current tab.
		if(currentTab == 1){
			if(incomeAdapter != null){
				infoList.setAdapter(incomeAdapter);
			}
		}else{
			if(expenseAdapter != null){
				infoList.setAdapter(expenseAdapter);
			}
		}
	}
	
}
