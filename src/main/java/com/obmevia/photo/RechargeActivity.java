/*
 * Lets the user enter an amount and top up an account by one of two routes, chosen on each tap. If
 * wxApi.st() returns true, requestAliPayOrder asks the server for an order string, payByAliPay
 * hands it to the Alipay SDK on a worker thread, and aliPayHandler gets the result on the main
 * thread and, on status "9000", sends it to checkAliPayResult for server checking. Otherwise
 * startPayActivity opens PayActivity, and this screen finishes when that returns. onNewIntent
 * handles a later intent carrying an "errCode" extra, reading a trade number saved under "tradeno"
 * in the "pay" preferences and passing it to checkWeChatPay.
 */
package com.obmevia.photo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.obmevia.photo.model.AliPayResult;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RechargeActivity extends BaseActivity {


	private PhotoApplication app = null;
	private Button rechargeButton = null;
	private EditText valueInput = null;
	private Context mContext;
	/**
	 * Set up in onCreate; its st() result picks the payment route in the recharge button listener.
	 */
	private com.tencent.b.a.g.a_2 wxApi ;
	private WebView payWebView = null;
	/**
	 * Filled in onNewIntent from the "pay" preferences; both check methods clear the stored copy.
	 */
	private String wechatTradeNo;
	private AlertDialog progressDialog = null;
	/**
	 * Built while the activity is constructed on the main thread, so this Handler is bound to the
	 * main looper and handleMessage runs there even though payByAliPay posts from a worker thread;
	 * that is what lets it show Toasts and start the follow-up request.
	 */
	private Handler aliPayHandler = new Handler(new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg) {
			android.util.Log.i("RechargeByWeChat", "aliPayHandler:" + (String) msg.obj);
			// msg.obj is the raw string returned by PayTask.pay; status and result are read from
			// it through AliPayResult.
			AliPayResult payResult = new AliPayResult((String) msg.obj);
            String resultInfo = payResult.getResult();// 同步返回需要验签的信息
            String resultStatus = payResult.getResultStatus();
            // resultStatus 为“9000”代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                checkAliPayResult(resultInfo);
            } else {
                // “8000”代表支付结果还在等待确认
                if (TextUtils.equals(resultStatus, "8000")) {
                    Toast.makeText(RechargeActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                } else {
                    // 其他值判断为支付失败
                    Toast.makeText(RechargeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                }
            }
			return false;
		}
		
	});
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_page);
		Log.i("RechargeByWeChat", "onCreate");
		app = (PhotoApplication) getApplication();
		mContext = this;
		wxApi = com.tencent.b.a.g.d.a(this, "YOUR_WECHAT_APP_ID", false);
		wxApi.dy("YOUR_WECHAT_APP_ID");
		LinearLayout returnButton = (LinearLayout) findViewById(R.id.recharge_return_btn);
		returnButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

		valueInput = (EditText) findViewById(R.id.recharge_value);
		
		rechargeButton = (Button) findViewById(R.id.recharge_btn);
		rechargeButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// The text goes unchecked to either route; each route does nothing for an empty
				// string.
				String money = valueInput.getText().toString();
				if (wxApi.st()) {
					requestAliPayOrder(money);
				}else{
					startPayActivity(money);
				}
			}
			
		});
		payWebView = (WebView) findViewById(R.id.payweb);
		payWebView.setVisibility(View.GONE);
	}
	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
		// setIntent makes getIntent() return this new intent instead of the one that first started
		// the activity.
		setIntent(intent);
		// -3 is the fallback when the intent has no "errCode", so such an intent does nothing. 0
		// means success; any other code shows a long toast with the code, for example "支付失败-2".
		int errCode = this.getIntent().getIntExtra("errCode", -3);
		Log.i("RechargeByWeChat", "errCode:" + errCode);
		if (errCode != -3) {
			if (errCode == 0) {	
				SharedPreferences prefs = getSharedPreferences("pay", 0);
			    wechatTradeNo = prefs.getString("tradeno", "");
			    Log.i("RechargeByWeChat", "wechatTradeNo:" + wechatTradeNo);
			    // An empty stored value, the default when nothing was saved or after a check
			    // cleared it, skips the server query.
			    if (!StringUtils.isEmpty(wechatTradeNo)) {
			    	checkWeChatPay(wechatTradeNo);
				}
		    } else {
		    	Toast.makeText(mContext, "支付失败" + errCode,1).show();
		    }	
		}
	}

	protected void onResume() {
		super.onResume();
		Log.i("RechargeByWeChat", "onResume");

	}

	public void startPayActivity(String money) {
		// money must parse as a long. Anything else, for example "10.5", only shows a message.
		if(money!=null&&!money.equals("")){
            Intent intent = new Intent();
            intent.setClass(this, PayActivity.class);
            long amount;
            try {
                amount = Long.parseLong(money);
            } catch (NumberFormatException e) {
                Toast.makeText(this, "请输入整数金额", Toast.LENGTH_SHORT).show();
                return;
            }
            intent.putExtra("money", amount);
            startActivityForResult(intent, 1000);
        }
		
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from PayActivity closes this screen, whatever its resultCode; finish then
        // reports RESULT_OK to this screen's own caller.
        if(requestCode==1000){      
            finish();
        }
    }
	@Override
	public void onStart() {
		super.onStart();
		// Runs each time the activity becomes visible again, not only on first launch.
		this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	public void finish() {
		// Set before super.finish so the caller sees RESULT_OK on every exit, including the return
		// button.
		setResult(RESULT_OK);
		super.finish();
		this.overridePendingTransition(R.anim.out_to_left, R.anim.out_to_right);
	}
	
	/**
	 * Every call in this class passes "", so these paths dismiss any dialog and finish; a
	 * non-empty account would instead open MyaccountActivity and leave this screen open.
	 */
	public void returnToAccount(String account) {
	    	if (progressDialog != null) {
				progressDialog.dismiss();
			}
	    	if (account.length() == 0) {
	    		finish();
	    	} else {
	    		Intent intent = new Intent();
		    	intent.setClass(this, MyaccountActivity.class);
		    	intent.putExtra("account", account);
				startActivity(intent);
	    	}
	    }

	public void requestAliPayOrder(String money) {
	    if ((money != null) && (!money.equals(""))) {
			   String urlStr = app.buildSignedUrl("https://www.service.example/bmj/alidd.php?money=arg1&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
			   // The raw amount text replaces "arg1" with no URL encoding; for example, "50" gives
			   // money=50.
			   urlStr = urlStr.replace("arg1", money);
			   urlStr = app.buildSignedUrl(urlStr);
			   android.util.Log.i("RechargeByWeChat", urlStr);
			   FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
			   // The application's cookie string is sent as a header on each request.
			   fh.addHeader("Cookie", this.app.getCookieJson());
			   fh.get(urlStr, new AjaxCallBack<Object>() {
				     // A failed order request is silent: no message appears and the screen stays
				     // open.
				     public void onFailure(Throwable t, int errorNo, String strMsg) {
				     }
				     public void onSuccess(Object t) {
				       android.util.Log.i("RechargeByWeChat", (String) t);
				       try {
				         JSONObject jsonobject = new JSONObject((String) t);
				         // getString throws JSONException when a key is missing, so a reply
				         // lacking "stat", "msg" or "infor" is logged and no payment starts. Only
				         // stat "ok" goes on; for example, stat "ok" with infor "X" calls
				         // payByAliPay("X").
				         String status = jsonobject.getString("stat");
				         jsonobject.getString("msg");
				         String paystring = jsonobject.getString("infor");
				         if (status.equals("ok")) {
				        	 payByAliPay(paystring);
				         }
				       } catch (JSONException e) {
				         e.printStackTrace();
				       }
					   catch (ClassCastException e) {
							e.printStackTrace();
						}
			        }
			   });
			}
		   }
    private void payByAliPay(
            final String payInfo) {

        android.util.Log.i("RechargeByWeChat", "realPayByAliPay-start:" + payInfo);
        // PayTask.pay blocks until the payment flow ends, so it runs on its own thread, and its
        // result goes back through aliPayHandler for work on the main thread.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(
                        RechargeActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo, true);

                // what stays 0; the handler does not check it, so any message on aliPayHandler is
                // treated as a pay result.
                Message msg = new Message();
                msg.obj = result;
                aliPayHandler.sendMessage(msg);
            }
        };

        // 异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
        
    }
    private void checkAliPayResult(String payResult) {
        android.util.Log.i("RechargeByWeChat", "checkWeChatPay-start:" + payResult);
        // The verification request is made only for a non-empty result.
        if ((payResult != null) && (!payResult.equals(""))) {
			   String urlStr = app.buildSignedUrl("https://www.service.example/bmj/aliyz.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");

			   urlStr = app.buildSignedUrl(urlStr);
			   FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
			   fh.addHeader("Cookie", this.app.getCookieJson());
			   AjaxParams params = new AjaxParams();
			   params.put("result", payResult);
			   // The reply is shown as a dialog titled with its "msg". A network failure goes to
			   // returnToAccount(""), which closes the screen.
			   fh.post(urlStr, new AjaxCallBack<Object>() {
				     public void onFailure(Throwable t, int errorNo, String strMsg) {
				       returnToAccount("");
				     }
				     public void onSuccess(Object t) {
				       try {
				         // nextValue is cast to JSONObject; a reply that is a JSON array or a bare
				         // string throws ClassCastException, which is caught and logged, so no
				         // dialog appears.
				         JSONObject jsonobject = (JSONObject) new JSONTokener((String) t).nextValue();
				         String status = jsonobject.getString("stat");
				         String msg = jsonobject.getString("msg");
				         AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				         builder.setTitle(msg);
				         builder.show();
				         
				       } catch (JSONException e) {
				         e.printStackTrace();
				       }
			        catch (ClassCastException e) {
					         e.printStackTrace();
				    }
				   }
			  
			   });
			   // The stored trade number is cleared as soon as the request is queued, before any
			   // reply, so a later onNewIntent with errCode 0 finds it empty and skips
			   // checkWeChatPay.
			   SharedPreferences prefs = getSharedPreferences(
						"pay", 0);
				prefs.edit().putString("tradeno", "").commit();
				android.util.Log.i("RechargeByWeChat", "checkWeChatPay-end");
		   
		   }
	   }
   public void checkWeChatPay(String tradeNo) {
       android.util.Log.i("RechargeByWeChat", "checkWeChatPay-start");
       if ((tradeNo != null) && (!tradeNo.equals(""))) {
			   String urlStr = app.buildSignedUrl("https://www.service.example/qz/wxcx.php?tn=arg1&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
			   // For tradeNo "123", arg1 becomes tn=123.
			   urlStr = urlStr.replace("arg1", tradeNo);
			   urlStr = app.buildSignedUrl(urlStr);
			   FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
			   fh.addHeader("Cookie", this.app.getCookieJson());
			   // As in checkAliPayResult, success shows "msg" as a dialog title, and failure
			   // closes the screen.
			   fh.get(urlStr, new AjaxCallBack<Object>() {
				     public void onFailure(Throwable t, int errorNo, String strMsg) {
				       returnToAccount("");
				     }
				     public void onSuccess(Object t) {
				       try {
				         // A reply that is not a JSON object, or lacks "stat" or "msg", is only
				         // logged and shows nothing.
				         JSONObject jsonobject = (JSONObject) new JSONTokener((String) t).nextValue();
				         String status = jsonobject.getString("stat");
				         String msg = jsonobject.getString("msg");
				         AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				         builder.setTitle(msg);
				         builder.show();
				         
				       } catch (JSONException e) {
				         e.printStackTrace();
				       }
			        catch (ClassCastException e) {
					         e.printStackTrace();
				    }
				   }
			  
			   });
				 // Cleared right after the query is queued, whether it later succeeds or fails, so
				 // the same trade number is not checked twice.
				 SharedPreferences prefs = getSharedPreferences(
							"pay", 0);
					prefs.edit().putString("tradeno", "").commit();
					android.util.Log.i("RechargeByWeChat", "checkWeChatPay-end");
				}
 } 
}
