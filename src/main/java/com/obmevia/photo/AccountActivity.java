/*
 * Shows the user's account: a balance, an award total and two lists of transactions split by
 * direction. onCreate wires the buttons, then loadAccount fetches the account JSON with a cookie
 * header. The callback checks that a balance is present and hands either the raw text or an empty
 * string to showAccountData. That method closes the loading dialog and either reports failure or
 * calls parseAccount. parseAccount rebuilds both adapters, fills the text views and attaches one
 * adapter to the shared list; the two tab buttons later swap which adapter that list shows.
 */
package com.obmevia.photo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.widget.DialogUtils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AccountActivity extends BaseActivity  {	
	
	private PhotoApplication app;
	private Context context;
	private AlertDialog loadingDialog;
	private AccountAdapter inAdapter = null;
	private AccountAdapter outAdapter = null;
	private String rawJson = "";
	/**
	 * Amount strings as sent by the server; parseAccount turns an empty value into "0.00" before
	 * it is displayed.
	 */
	private String balance = "";
	private String recharge = "";
	private String award = "";
	/**
	 * Picks the list that parseAccount attaches after a load: 1 means the income adapter, and any
	 * other value means the outgoing one.
	 */
	private int tabIndex = 1;
	private TextView balanceText = null;
	private TextView awardText ;
	private TextView inTabText;
	private TextView outTabText;
	private ListView infoList = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		
		context = this;
		app = (PhotoApplication) getApplication();
		
		initViews();
		loadAccount();
	}

	private void initViews() {
		
		LinearLayout backBtn = (LinearLayout) findViewById(R.id.task_pic_infor_top_bar_return);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		RelativeLayout chargeBtn = (RelativeLayout) findViewById(R.id.account_fragment_charge_btn);
		chargeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent();
				intent.setClass(context, RechargeActivity.class);
				startActivity(intent);
			}
		});
		
		RelativeLayout withdrawBtn = (RelativeLayout) findViewById(R.id.account_fragment_withdraw_btn);
		withdrawBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, WithdrawActivity.class);
				startActivity(intent);
			}
		});
		
		RelativeLayout inTab = (RelativeLayout) findViewById(R.id.account_fragment_in_btn);
		RelativeLayout outTab = (RelativeLayout) findViewById(R.id.account_fragment_out_btn);
		infoList = (ListView) findViewById(R.id.accout_infor_list);
		balanceText = (TextView) findViewById(R.id.account_fragment_left_money);
		inTabText = (TextView) findViewById(R.id.account_fragment_in_text);
		outTabText = (TextView) findViewById(R.id.account_fragment_out_text);		
		
		
		// Each tab only recolours the two labels and swaps the list's adapter; before the first
		// successful parse the adapter is null and the list keeps what it already shows.
		inTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				inTabText.setTextColor(getResources().getColor(R.color.qiezi_orange));
				outTabText.setTextColor(getResources().getColor(R.color.qiezi_lightgray));
				if (inAdapter != null) {
					infoList.setAdapter(inAdapter);
				}
				
			}
		});
		
		outTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				inTabText.setTextColor(getResources().getColor(R.color.qiezi_lightgray));
				outTabText.setTextColor(getResources().getColor(R.color.qiezi_orange));
				if (outAdapter != null) {
					infoList.setAdapter(outAdapter);
				}
				
			}
		});
		
		awardText = (TextView) findViewById(R.id.account_fragment_get_money);
		
	}
	public void loadAccount() {
		// The dialog is kept in a field so that showAccountData can dismiss it on every outcome,
		// success or failure.
		loadingDialog = DialogUtils.showUploadDialog(context, "正在加载账户信息...");
		String url = app.buildSignedUrl("https://www.photo-service.example/qzxs/ua.php?u=USER_ID&a=4&b=0&s=1000&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
		FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(context);
		finalHttp.addHeader("Cookie", app.getCookieJson());
		finalHttp.get(url, new AjaxCallBack<Object>(){			
			@Override
			public void onSuccess(Object o) {
				try {
					// A body that is not a JSON object, such as an array, fails the cast and lands
					// in the ClassCastException branch. One without a balance key throws
					// JSONException. Both report failure with an empty string.
					JSONObject jsonobj = (JSONObject) new JSONTokener((String)o).nextValue();
					// only accept a response that carries a balance
					jsonobj.getString("balance");
					// The raw text, not the parsed object, is passed on, so parseAccount parses it
					// a second time.
					showAccountData((String)o);
				} catch (JSONException e) {
					showAccountData("");
				} catch (ClassCastException e){
					showAccountData("");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				showAccountData("");
			}
		});
		
	}
	/**
	 * An empty string is the failure signal from loadAccount: it shows an error dialog and leaves
	 * the views as they were.
	 */
	public void showAccountData(String str) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		if (str.length() == 0) {
			DialogUtils.showMessageDialog(context, "加载账户数据失败，请检查网络环境");
			return;
		} else {
			parseAccount(str);
		}
	}
	private void parseAccount(String jsonStr){
		// Fresh adapters are made on every parse, so a reload replaces the rows instead of
		// appending to the old ones.
		inAdapter = new AccountAdapter(context);
		outAdapter = new AccountAdapter(context);
		
		rawJson = jsonStr;
		if (rawJson.length() != 0){
			try {
				JSONObject jsonobj = (JSONObject) new JSONTokener(rawJson).nextValue();
				balance = jsonobj.getString("balance");
				recharge = jsonobj.getString("recharge");
				award = jsonobj.getString("award");
				// Empty values become "0.00" so the text reads as a number and parseDouble below
				// gets a numeric string.
				if (balance.equals("")){
					balance = "0.00";
				}
				if (recharge.equals("")){
					recharge = "0.00";
				}
				if (award.equals("")){
					award = "0.00";
				}
				if (jsonobj.has("accountlist")){
					JSONArray array = jsonobj.getJSONArray("accountlist");
					for(int i = 0; i < array.length(); i++){
						JSONObject obj = (JSONObject)array.get(i);
						AccountItem item = new AccountItem();
						item.amount = obj.getString("money");
						item.time = obj.getString("time");
						// Codes 1 to 7 each get a label, and any other code keeps the item's empty
						// default label. Example: code 6 gets its label and goes to the outgoing
						// list; code 9 shows a blank label in the income list.
						int type = obj.getInt("type");
						if (type == 1){
							item.type = "充值";
						}
						if (type == 2){
							item.type = "获赏";
						}
						if (type == 3){
							item.type = "打赏";
						}
						if (type == 4){
							item.type = "提现";
						}
						if (type == 5){
							item.type = "佣金";
						}
						if (type == 6){
							item.type = "冻结准备金";
						}
						if (type == 7){
							item.type = "返还准备金";
						}
						// Codes 3, 4 and 6 count as money going out; every other code, unknown
						// ones included, goes to the income list.
						if (type == 3 || type == 4 || type == 6){
							outAdapter.add(item);
						}else{
							inAdapter.add(item);
						}
					}
				}				
			} catch (JSONException e) {
			} catch (ClassCastException e){
			}
		}			
		// This runs even after a caught parse error, showing the amounts set so far; rows added
		// before the error stay in the adapters.
		balanceText.setText(balance + "元");
		// The parsed balance is also handed to the application object through setDistance.
		app.setDistance(Double.parseDouble(balance));
		awardText.setText(award + "元");
		if (tabIndex == 1){
			if (inAdapter != null) {
				infoList.setAdapter(inAdapter);
			}
		}else{
			if (outAdapter != null) {
				infoList.setAdapter(outAdapter);
			}
		}
	}
	
	/**
	 * One row of the transaction list; the fields default to empty strings, so an unset label
	 * displays as blank.
	 */
	public class AccountItem {
		public String type = "";
		public String time = "";
		public String amount = "";
	}
	public class AccountAdapter extends ArrayAdapter<AccountItem> {
		
		/**
		 * Resource id 0 is passed because getView inflates its own row layout and never relies on
		 * the default text view.
		 */
		public AccountAdapter(Context context) {
			super(context, 0);
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			
			// Recycled rows are reused as they are, and all three text fields are overwritten
			// below, so no text from an earlier item survives. The inflater uses the activity's
			// context field.
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.account_item, null);
			}
			TextView time = (TextView)view.findViewById(R.id.account_item_time);
			time.setText(getItem(position).time);
			TextView type = (TextView)view.findViewById(R.id.account_item_type);
			type.setText(getItem(position).type);
			TextView amount = (TextView)view.findViewById(R.id.account_item_money);
			amount.setText(getItem(position).amount);	
									
			return view;
		}
	}
}
