/*
 * Lets the user enter a recharge amount in whole units, pick Alipay or WeChat, and pay through the
 * chosen SDK. submitRecharge checks the amount, converts it to cents, and calls createAlipayOrder
 * or createWechatOrder, which ask the server for order data. For Alipay, PayTask runs on a worker
 * thread, and its result comes back through payHandler to verifyAlipayResult. For WeChat, a
 * request goes out through wxApi; a "wechat_receiver" broadcast then reaches WechatReceiver, which
 * reads the trade number saved in the "pay" preferences and calls queryWechatOrder. The shared
 * progressDialog is shown at submit and dismissed on the failure and final-response paths.
 */
package com.obmevia.photo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.obmevia.photo.model.AliPayResult;
import com.obmevia.photo.model.PayInfo;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.DialogUtils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RechargeActivity2 extends BaseActivity {

	private LinearLayout returnBtn;
	private EditText amountInput;
	private FrameLayout alipaySelectBtn;
	private ImageView alipaySelectIcon;
	private ImageView alipayIcon;
	private FrameLayout wechatSelectBtn;
	private ImageView wechatSelectIcon;
	private ImageView wechatIcon;
	private TextView wechatName;
	private Button rechargeBtn;
	
	private com.tencent.b.a.g.a_2 wxApi;
	private ProgressDialog progressDialog;
	/**
	 * True selects Alipay and false selects WeChat. It starts true in onCreate, submitRecharge
	 * branches on it, and updatePaymentSelection shows it in the icons.
	 */
	private boolean alipaySelected;
	private boolean wechatAvailable;
	/**
	 * Trade number of the last WeChat order. It is also saved under "tradeno" in the "pay"
	 * preferences so WechatReceiver can read it back after the WeChat client returns.
	 */
	private String tradeNo;
	private PhotoApplication app = null;
	private Context mContext;
	private WechatReceiver wechatReceiver;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge2);
		app = PhotoApplication.getInstance();
		mContext = this;
		// wxApi must exist before initViews, which queries wxApi.st() to set wechatAvailable.
		wxApi = com.tencent.b.a.g.d.a(mContext, "YOUR_WECHAT_APP_ID", false);
		wxApi.dy("YOUR_WECHAT_APP_ID");
		alipaySelected = true;
		wechatAvailable = true;
		
		initViews();
		
		// Registered here and unregistered in onDestroy. The two calls must stay paired, since
		// unregistering a receiver that was never registered throws IllegalArgumentException.
		wechatReceiver = new WechatReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("wechat_receiver");
		registerReceiver(wechatReceiver, filter);
	}

	private void initViews() {
		returnBtn = (LinearLayout) findViewById(R.id.recharge_return_btn);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		amountInput = (EditText) findViewById(R.id.recharge_value);
		alipaySelectBtn = (FrameLayout) findViewById(R.id.alipay_select_btn);
		alipayIcon = (ImageView) findViewById(R.id.alipay_icon);
		alipaySelectIcon = (ImageView) findViewById(R.id.alipay_select_icon);
		wechatSelectBtn = (FrameLayout) findViewById(R.id.wechatpay_select_btn);
		wechatIcon = (ImageView) findViewById(R.id.wechatpay_icon);
		wechatName = (TextView) findViewById(R.id.wechatpay_name);
		wechatSelectIcon = (ImageView) findViewById(R.id.wechatpay_select_icon);
		rechargeBtn = (Button) findViewById(R.id.recharge_btn);
		
		// 如果没安装微信，微信支付按钮不可用
		if (!wxApi.st()) {
			wechatAvailable = false;
		} else {
			wechatAvailable = true;
		}
		// Runs only once, so availability is not checked again while the activity lives. A
		// disabled wechatSelectBtn takes no clicks, which leaves alipaySelected true.
		updateWechatState();
		
		alipaySelectBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alipaySelected = true;
				updatePaymentSelection();
			}
		});
		
		wechatSelectBtn.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				alipaySelected = false;
				updatePaymentSelection();
			}
		});
		
		rechargeBtn.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				submitRecharge();
			}
		});
		
		// Built once and reused: submitRecharge shows it and each end of the payment flow
		// dismisses it. The back key can cancel it, but a touch outside cannot.
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("处理中...");
	}
	
	/**
	 * Switches the WeChat row between its enabled and greyed-out look based on wechatAvailable. It
	 * also resets wechatSelectIcon, replacing any selection tick shown there.
	 */
	private void updateWechatState() {
		if (wechatAvailable) {
			wechatSelectBtn.setEnabled(true);
			wechatIcon.setImageResource(R.drawable.wechatpay_s_icon);
			wechatSelectIcon.setImageResource(R.drawable.select_n_icon);
			wechatName.setTextColor(getResources().getColor(R.color.qiezi_black));
		} else {
			wechatSelectBtn.setEnabled(false);
			wechatIcon.setImageResource(R.drawable.wechatpay_n_icon);
			wechatSelectIcon.setImageResource(R.drawable.select_u_icon);
			wechatName.setTextColor(getResources().getColor(R.color.qiezi_darkwhite));
		}
	}
	
	/**
	 * Exactly one of the two tick icons shows select_icon, chosen by alipaySelected.
	 */
	private void updatePaymentSelection() {
		if (alipaySelected) {
			alipaySelectIcon.setImageResource(R.drawable.select_icon);
			wechatSelectIcon.setImageResource(R.drawable.select_n_icon);
		} else {
			alipaySelectIcon.setImageResource(R.drawable.select_n_icon);
			wechatSelectIcon.setImageResource(R.drawable.select_icon);
		}
	}
	
	private void submitRecharge() {
		// Shown before validation, so every early return below must dismiss it.
		progressDialog.show();
		String valuestr = amountInput.getText().toString();
		// Empty text or the exact string "0" stops here with a message.
		if (StringUtils.isEmpty(valuestr) || valuestr.equals("0")) {
			DialogUtils.showMessageDialog(mContext, "充值金额必须大于0");
			progressDialog.dismiss();
			return;
		}
		int value;
		try {
			value = Integer.parseInt(valuestr);
			// Rejects amounts whose cent value would overflow an int. Integer.MAX_VALUE / 100 is
			// 21474836, so "21474837" is refused while "21474836" becomes 2147483600 cents.
			if (value > Integer.MAX_VALUE / 100 || value < Integer.MIN_VALUE / 100) {
				throw new NumberFormatException();
			}
		} catch (NumberFormatException e) {
			DialogUtils.showMessageDialog(mContext, "请输入有效的充值金额");
			progressDialog.dismiss();
			return;
		}
		// Converts whole units to cents: input "25" becomes 2500 and is passed on as the string
		// "2500".
		value *= 100;
		
		if (alipaySelected) {
			createAlipayOrder("" + value);
		} else {
			createWechatOrder("" + value);
		}
	}
	
	/**
	 * Create Alipay order
	 * @param price: amount in cents
	 */
	public void createAlipayOrder(String price) {
		if (price == null || price.equals("")) {
			return;
		}
		
		// The literal arg1 is replaced with the cent amount after the first buildSignedUrl call.
		// The result then passes through buildSignedUrl a second time to form the request URL.
		String urlString = app.buildSignedUrl("https://www.app-server.example/bmj/alidd.php?money=arg1&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
		urlString = urlString.replace("arg1", price);
		String url = app.buildSignedUrl(urlString);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		// Each request carries app.getCookieJson() as its Cookie header.
		fh.addHeader("Cookie", app.getCookieJson());
		
		fh.get(url, new AjaxCallBack<Object>() {
			
				@Override
				public void onSuccess(Object arg0) {
					try {
						// The response must be a JSON object string with the keys stat, msg and
						// infor. A missing key throws JSONException, and the callback ends with
						// only a stack trace.
						JSONObject jsonObject = new JSONObject((String)arg0);
						String stat = jsonObject.getString("stat");
						String msg = jsonObject.getString("msg");
						String infor = jsonObject.getString("infor");
						
						// Only stat "ok" goes on to payment, with infor as the order string; any
						// other stat ends the callback here.
						if (stat.equals("ok")) {
							startAlipayPay(infor);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (ClassCastException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					progressDialog.dismiss();
				}
		});
	}
	
	private void startAlipayPay(final String orderInfo) {
		Runnable payRunnable = new Runnable() {
			
			@Override
			public void run() {
				// PayTask needs an Activity, so mContext is cast; onCreate sets it to this
				// activity.
				PayTask alipay = new PayTask((Activity)mContext);
				// pay blocks until the Alipay flow finishes, which is why it runs on payThread
				// rather than on the UI thread.
				String result = alipay.pay(orderInfo, true);
				
				Message msg = new Message();
				msg.obj = result;
				// Hands the raw result string to payHandler, which was created on the activity's
				// thread, so the UI work in handleMessage runs there.
				payHandler.sendMessage(msg);
			}
		};
		
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	/**
	 * Created along with the activity instance. handleMessage expects msg.obj to be the String
	 * sent from startAlipayPay.
	 */
	private Handler payHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			AliPayResult result = new AliPayResult((String)msg.obj);
			String resultStatus = result.getResult();
			String verifyString = result.getResultStatus();
		
			// The branch is chosen from getResultStatus(). "9000" posts the getResult() string to
			// the server for checking and keeps the dialog up, "8000" shows the pending toast, and
			// any other value shows the failure toast.
			if (TextUtils.equals(verifyString, "9000")) {
				verifyAlipayResult(resultStatus);
			} else {
				progressDialog.dismiss();
				if (TextUtils.equals(verifyString, "8000")) {
					Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
				}
			}
			
			return false;
		}
	});
	
	/**
	 * Verify the result of payment 
	 * @param result: the result string returned by Alipay
	 */
	private void verifyAlipayResult(String result) {
		// An empty or null result posts nothing.
		if (result == null || result.equals("")) {
			return;
		}
		String urlString = app.buildSignedUrl("https://www.app-server.example/bmj/aliyz.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
		String url = app.buildSignedUrl(urlString);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		
		AjaxParams params = new AjaxParams();
		// The Alipay result is sent as the form field "result" in the POST body rather than in the
		// URL.
		params.put("result", result);
		
		fh.post(url, params, new AjaxCallBack<Object>(){   
            @Override  
            public void onSuccess(Object t) {
                progressDialog.dismiss();
            	try {
            		JSONTokener jsonParser = new JSONTokener((String)t); 
	            	JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
	            	String stat = jsonObject.getString("stat");
	            	String msg = jsonObject.getString("msg");
					
	            	// The server's msg is shown whatever stat holds. The activity then finishes
	            	// with RESULT_OK through the overridden finish.
	            	Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
					finish();
            	} catch (JSONException e) {
					e.printStackTrace();
				} catch (ClassCastException e) {
					e.printStackTrace();
				}
             } 
            
            @Override
            public void onFailure(Throwable t, int errorNo,String strMsg) {
            	progressDialog.dismiss();
            }
        }); 
		// Clears the stored trade number as soon as the request is queued, without waiting for its
		// response.
		SharedPreferences sp = getSharedPreferences("pay", Context.MODE_PRIVATE);
		sp.edit().putString("tradeno", "").commit();
	}

	/**
	 * Create WeChat order 
	 * @param price: amount of the payment in cents
	 */
	public void createWechatOrder(String price) {
		if (price == null || price.equals("")) {
			return;
		}
		
		String urlString = app.buildSignedUrl("https://www.app-server.example/qz/wxdd.php?money=arg1&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
		urlString = urlString.replace("arg1", price);
		String url = app.buildSignedUrl(urlString);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		
		fh.get(url, new AjaxCallBack<Object>() {
			
				@Override
				public void onSuccess(Object arg0) {
					try {
						// PayInfo.read fills the fields that sendWechatPayRequest copies into the
						// request. tradeno is saved before that request goes out, so it is still
						// stored when WechatReceiver fires.
						JSONObject jsonObject = new JSONObject((String)arg0);
						
						PayInfo info = new PayInfo();
						info.read(jsonObject);
						
						tradeNo = info.tradeno;
						SharedPreferences sp = getSharedPreferences("pay", Context.MODE_PRIVATE);
						// commit() writes synchronously, so the value is stored before
						// sendWechatPayRequest hands control to WeChat.
						sp.edit().putString("tradeno", tradeNo).commit();
						
						sendWechatPayRequest(info);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (ClassCastException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					progressDialog.dismiss();
				}
			});
	}

	/**
	 * Query WeChat order
	 * @param tradeNumber the trade number of the order to query
	 */
	public void queryWechatOrder(String tradeNumber) {
		if (tradeNumber == null || tradeNumber.equals("")) {
			return;
		}
		
		String urlString = app.buildSignedUrl("https://www.app-server.example/qz/wxcx.php?tn=arg1&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
		urlString = urlString.replace("arg1", tradeNumber);
		String url = app.buildSignedUrl(urlString);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.addHeader("Cookie", app.getCookieJson());
		
		fh.get(url, new AjaxCallBack<Object>(){  
	         
            @Override  
            public void onSuccess(Object t) { 
                // Handled like verifyAlipayResult: dismiss the dialog, show the server msg, then
                // finish.
                progressDialog.dismiss();
            	try {
        			JSONTokener jsonParser = new JSONTokener((String)t); 
	            	JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
	            	
	            	String stat = jsonObject.getString("stat");
	            	String msg = jsonObject.getString("msg");
					
	            	Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
					finish();
            	} catch (JSONException e) {
					e.printStackTrace();
				} catch (ClassCastException e) {
					e.printStackTrace();
				}
             }
            
            @Override
            public void onFailure(Throwable t, int errorNo,String strMsg) {
            	progressDialog.dismiss();
            } 
        });
		// Clears the saved trade number so a later broadcast does not query the same order again.
		SharedPreferences sp = getSharedPreferences("pay", Context.MODE_PRIVATE);
		sp.edit().putString("tradeno", "").commit();
	}
	
	private void sendWechatPayRequest(PayInfo info) {
        // Copies each PayInfo field one-to-one into the request object before wxApi.b sends it.
        com.tencent.b.a.f.a_2 req	= new com.tencent.b.a.f.a_2();
        req.aEP 			= info.appid;
        req.aEQ 		= info.partnerid;
        req.aER 				= info.prepayid;
        req.aEU 			= info.package_str;
        req.aES 			= info.nonce_str;
        req.aET 			= info.timestamp;
        req.sign 			= info.sign;
        wxApi.b( req );
	}
	
	@Override
	public void finish() {
		// Every exit, including the return button, reports RESULT_OK to the caller.
		setResult(RESULT_OK);
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wechatReceiver);
	}
	
	/**
	 * A non-static inner class, so it can reach the activity's preferences, progressDialog and
	 * queryWechatOrder.
	 */
	public class WechatReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing errCode extra defaults to -3 and takes the failure branch; only 0 counts
			// as success.
			int errorCode = intent.getIntExtra("errCode", -3);
			if (errorCode == 0) {
				SharedPreferences sp = getSharedPreferences("pay", Context.MODE_PRIVATE);
				tradeNo = sp.getString("tradeno", "");
				// An empty stored trade number skips the query.
				if (!StringUtils.isEmpty(tradeNo)) {
					queryWechatOrder(tradeNo);
				}
			} else {
				progressDialog.dismiss();
				Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
			}
		}
		
	}

}
