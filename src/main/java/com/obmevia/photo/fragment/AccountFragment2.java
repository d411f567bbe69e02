/*
 * Wallet screen that fetches account data when its view is created, whenever it is shown again
 * after being hidden, and after the recharge screen returns RESULT_OK. loadAccount sends a signed
 * GET with the application's cookie and checks the reply for a JSON object with a balance field.
 * It hands the raw reply, or an empty string, to onBalanceLoaded, which closes the loading dialog
 * and either shows an error or calls parseAccountData. That parse rebuilds the income and expense
 * adapters and fills the balance and collected-award labels. Two tab areas switch the shared
 * ListView between those adapters and record the choice in currentTab, which later reloads honour.
 */
package com.obmevia.photo.fragment;

import android.app.Activity;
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
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.RechargeActivity;
import com.obmevia.photo.WithdrawActivity;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.widget.DialogUtils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AccountFragment2 extends Fragment {
	private Context context;
	private PhotoApplication app;

	/**
	 * Tab labels; orange text marks the active tab and light gray the other.
	 */
	private TextView inText;
	private TextView outText;
	
	/**
	 * Null until the first successful load, then replaced on every load.
	 */
	private AccountListAdapter incomeAdapter = null;
	private AccountListAdapter expenseAdapter = null;
	
	private String json = "";
	private String balance = "";
	private String recharge = "";
	private String award = "";
	
	/**
	 * 1 shows income and any other value shows expenses; the tab areas set it and parseAccountData
	 * reads it, so a reload keeps the tab the user chose.
	 */
	private int currentTab = 1;
	private TextView balanceText = null;
	/**
	 * Receives the award total followed by "元".
	 */
	private TextView collectedText;
	private ListView infoList = null;
	private AlertDialog loadingDialog;
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = getActivity();
		app = (PhotoApplication)getActivity().getApplication();
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_account2, container, false);
		// Views are bound before loadAccount because its callback writes into balanceText,
		// collectedText and infoList.
		initViews(view);
		loadAccount();
		return view;
	}
	
	private void initViews(View view) {
		RelativeLayout chargeBtn = (RelativeLayout)view.findViewById(R.id.account_fragment_charge_btn);
		chargeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, RechargeActivity.class);
				// Request code 0 routes the recharge result to onActivityResult, which reloads the
				// account on RESULT_OK.
				startActivityForResult(intent,0);
			}
		});
		
		RelativeLayout extractBtn = (RelativeLayout)view.findViewById(R.id.account_fragment_withdraw_btn);
		extractBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, WithdrawActivity.class);
				// Started without a result, so returning from withdrawal triggers no reload here.
				startActivity(intent);
			}
		});
		
		RelativeLayout inBtn = (RelativeLayout)view.findViewById(R.id.account_fragment_in_btn);
		RelativeLayout outBtn = (RelativeLayout)view.findViewById(R.id.account_fragment_out_btn);
		
		infoList = (ListView)view.findViewById(R.id.accout_infor_list);
		balanceText = (TextView)view.findViewById(R.id.account_fragment_left_money);
		inText=(TextView)view.findViewById(R.id.account_fragment_in_text);
		outText=(TextView)view.findViewById(R.id.account_fragment_out_text);
		
		inBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Text colours and currentTab mark the active tab. The list changes only after a load has
				// created the adapters.
				currentTab = 1;
				inText.setTextColor(getResources().getColor(R.color.qiezi_orange));
				outText.setTextColor(getResources().getColor(R.color.qiezi_lightgray));
				if(incomeAdapter != null){
					infoList.setAdapter(incomeAdapter);
				}
			}
		});

		outBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Value 2 makes later reloads attach the expense list.
				currentTab = 2;
				inText.setTextColor(getResources().getColor(R.color.qiezi_lightgray));
				outText.setTextColor(getResources().getColor(R.color.qiezi_orange));
				if(expenseAdapter != null){
					infoList.setAdapter(expenseAdapter);
				}
			}
		});
		collectedText=(TextView)view.findViewById(R.id.account_fragment_get_money);
	}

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
			// Resource id 0 because getView inflates account_item itself.
			super(context, 0);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused; only a null convertView needs a new inflation.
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
	 * Called from onCreateView, onActivityResult and onHiddenChanged; each call opens a new
	 * loading dialog and stores it in loadingDialog for onBalanceLoaded to dismiss.
	 */
	public void loadAccount() {
		// Start loading
		loadingDialog = DialogUtils.showUploadDialog(context, "正在加载账户信息...");
		
		String urlString = "https://www.bounty-service.example/qzxs/ua.php?u=USER_ID&a=4&b=0&s=1000&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		// The placeholder template goes through app.buildSignedUrl, whose result is the address
		// actually requested.
		urlString = app.buildSignedUrl(urlString);
		
		FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(context);
		// Set cookie
		finalHttp.addHeader("Cookie", app.getCookieJson());
		
		finalHttp.get(urlString, new AjaxCallBack<Object>() {
			
			@Override
			public void onSuccess(Object response) {
				try{
					// A non-String response or a non-object JSON value throws ClassCastException
					// and takes the empty-string path.
					String jsonString = (String)response;
					JSONObject object = (JSONObject) new JSONTokener(jsonString).nextValue();
					// throws if the response has no balance field
					object.getString("balance");
					// The raw reply is forwarded because parseAccountData reads the totals and the
					// list as well as the balance.
					onBalanceLoaded((String)response);
				}catch(JSONException | ClassCastException e){
					onBalanceLoaded("");
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNum, String errorMsg) { 
				// Network or HTTP failures share the empty-string path with malformed replies.
				onBalanceLoaded("");
			}
		});
	}

	public void onBalanceLoaded(String jString){
		if(loadingDialog != null)
			loadingDialog.dismiss();
		
		// Empty string means failure: show the error and leave the screen as it was.
		if(jString.length() == 0) 
		{
			DialogUtils.showMessageDialog(context, "加载账户数据失败，请检查网络环境");
			return;
		}
		parseAccountData(jString);
	}
	
	private void parseAccountData(String jString){
		// Fresh adapters each call so earlier entries never accumulate.
		incomeAdapter = new AccountListAdapter(context);
		expenseAdapter = new AccountListAdapter(context);
		JSONObject object;
		this.json = jString;
		if(this.json.length()!=0){
			try {
				object = (JSONObject) new JSONTokener(this.json).nextValue();
				this.balance = object.getString("balance");
				if (this.balance.equals("")) {
					this.balance = "0.00";
				}
				// recharge and award use getString, so a reply missing either throws here: balance
				// is already set, the catch ends parsing, both lists stay empty, and recharge and
				// award keep their previous values.
				this.recharge = object.getString("recharge");
				this.award = object.getString("award");
				if (this.recharge.equals("")) {
					this.recharge = "0.00";
				}
				if (this.award.equals("")) {
					this.award = "0.00";
				}
				if (object.has("accountlist")) {
					JSONArray actionArray = object.getJSONArray("accountlist");
					// Each entry needs money, time and an integer type; a missing field ends the
					// loop through the catch, and entries already added stay in their lists.
					for(int j = 0; j < actionArray.length(); j++)
					{
						JSONObject action = (JSONObject)actionArray.get(j);
						AccountEntry entry = new AccountEntry();
						entry.money = action.getString("money");
						entry.time = action.getString("time");
						int type = action.getInt("type");
						// Types 1 to 7 get fixed labels; any other number keeps an empty label.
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

						// Types 3, 4 and 6 go to expenses and all others go to income; for
						// example, type 6 becomes "冻结准备金" in expenseAdapter and type 5 becomes
						// "佣金" in incomeAdapter.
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
		this.balanceText.setText(this.balance+"元");
		// app.setDistance receives the balance parsed as a double, from the server's string or
		// "0.00".
		app.setDistance(Double.parseDouble(this.balance));
		//header
		this.collectedText.setText(this.award+"元");

		// After the user picks the expense tab, a reload triggered by onHiddenChanged attaches the
		// new expenseAdapter instead of income.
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
	
	@Override
	  public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Only request code 0, the recharge screen, with RESULT_OK triggers a reload; cancelled
	    // recharges and other codes are ignored.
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
