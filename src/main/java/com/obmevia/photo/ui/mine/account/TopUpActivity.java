/*
 * Runs the account top-up screen: the user picks Alipay or WeChat Pay and enters a whole amount.
 * The chosen path asks the server for an order, hands it to the payment SDK, then asks the server
 * to verify the outcome before closing. On the Alipay path the SDK call runs on a worker thread,
 * and its result comes back through aliPayHandler, which triggers checkAliPay. On the WeChat path
 * the trade number is stored in the "pay" preferences and the WeChat app is launched with a
 * PayReq. The outcome arrives later as a "wechat_receiver" broadcast, which WechatReceiver turns
 * into a checkWeChatPay call using the stored number. payMode, set by the two option rows, decides
 * which path showPay takes, and both verify calls clear the stored trade number.
 */
package com.obmevia.photo.ui.mine.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.obmevia.photo.QZApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.service.callback.StringDialogCallback;
import com.obmevia.photo.utils.ScreenUtil;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.utils.TipsUtil;
import com.obmevia.photo.widget.topbar.SimpleTBListener;
import com.obmevia.photo.widget.topbar.TopBar;
import com.lzy.okgo.OkGo;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TopUpActivity extends AppCompatActivity {

    private QZApplication mApp;
    private Context mContext;

    /**
     * Selected payment channel, as read by showPay: 1 means Alipay and 2 means WeChat Pay. It
     * starts at 2, but onCreate forces 1 when WeChat is not installed.
     */
    private int payMode = 2;

    private IWXAPI api;
    private boolean isWechatInstalled;

    /**
     * Amount from the "money" extra, 0 when the extra is absent; it is only used to prefill the
     * input when positive.
     */
    private int money;
    private EditText moneyEt;

    /**
     * Trade number of the latest WeChat order; set when the order arrives and set again from
     * preferences in WechatReceiver.
     */
    private String wechatTradeNo;
    private WechatReceiver wechatReceiver;

    /**
     * Built during construction on the main thread, so it delivers the results posted by the
     * Alipay worker thread back to the UI thread, where toasts and the verify request can run.
     */
    private Handler aliPayHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            Log.i("RechargeByWeChat", "aliPayHandler:" + (String) msg.obj);

            // AliPayResult parses the raw SDK string. A status of 9000 is sent to the server for
            // checking, 8000 only shows a pending notice, and any other status shows a failure
            // toast with nothing sent.
            AliPayResult payResult = new AliPayResult((String) msg.obj);
            String resultInfo = payResult.getResult();// 同步返回需要验证的信息
            String resultStatus = payResult.getResultStatus();
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                // 交给服务端校验支付结果
                checkAliPay(resultInfo);
            } else if (TextUtils.equals(resultStatus, "8000")) {
                Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
            }

            return false;
        }

    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //隐藏StatusBar
        ScreenUtil.hideStatusBar(this);

        // On API 23 and up the layout extends under the status bar and the bar uses dark icons. On
        // API 21 and 22, which lack light-bar icons, the bar is instead painted with the theme's
        // background color.
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else if (Build.VERSION.SDK_INT >= 21) {
            TypedArray array = getTheme().obtainStyledAttributes(new int[] {
                    android.R.attr.colorBackground, android.R.attr.textColorPrimary});
            // Falls back to the literal color when the theme defines no colorBackground; the typed
            // array is recycled once the color has been read.
            int backgroundColor = array.getColor(0, 0xD8D8D8);
            array.recycle();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(backgroundColor);
        }

        this.setContentView(R.layout.activity_top_up);

        money = getIntent().getIntExtra("money", 0);

        mApp = QZApplication.getInstance();
        mContext = this;

        // The API object is registered before the install check and kept in a field, because
        // realPayByWeChat sends the payment request through it.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        if (api.isWXAppInstalled()) {
            isWechatInstalled = true;
        } else {
            isWechatInstalled = false;
        }

        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setTbListener(new SimpleTBListener(){
            @Override
            public void onRetBtnClick() {
                finish();
            }
        });

        RelativeLayout alipayRl = (RelativeLayout) findViewById(R.id.top_up_alipay_rl);
        RelativeLayout wechatpayRl = (RelativeLayout) findViewById(R.id.top_up_wechatpay_rl);
        final ImageView aliPayBtn = (ImageView) findViewById(R.id.top_up_alipay_select);
        final ImageView weChatPayBtn = (ImageView) findViewById(R.id.top_up_wechatpay_select);
        // Each option row sets payMode and swaps the two selection icons, so exactly one of them
        // appears selected.
        alipayRl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                payMode = 1;
                aliPayBtn.setImageResource(R.drawable.select_circle_s);
                weChatPayBtn.setImageResource(R.drawable.select_circle_n);
            }

        });
        wechatpayRl.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                payMode = 2;
                aliPayBtn.setImageResource(R.drawable.select_circle_n);
                weChatPayBtn.setImageResource(R.drawable.select_circle_s);
            }

        });

        // Without WeChat installed, its row stops taking clicks and the mode falls back to Alipay,
        // so the icon setup below shows Alipay selected.
        if (!isWechatInstalled) {
            wechatpayRl.setEnabled(false);
            payMode = 1;
        }

        if (payMode == 1) {
            //支付宝支付
            aliPayBtn.setImageResource(R.drawable.select_circle_s);
            weChatPayBtn.setImageResource(R.drawable.select_circle_n);
        } else {
            aliPayBtn.setImageResource(R.drawable.select_circle_n);
            weChatPayBtn.setImageResource(R.drawable.select_circle_s);
        }

        moneyEt = (EditText) findViewById(R.id.money_et);
        // A zero or missing extra leaves the field empty, so the user must type an amount.
        if (money > 0) {
            moneyEt.setText(money + "");
        }

        Button okBtn = (Button) findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPay();
            }

        });

        // Registered here and unregistered in onDestroy, so WeChat results are only received while
        // this screen exists.
        wechatReceiver = new WechatReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("wechat_receiver");
        this.registerReceiver(wechatReceiver, filter);

    }

    /**
     * Validates the typed amount, scales it by 100, and passes it as a string to the path chosen
     * by payMode.
     */
    private void showPay() {
        String value = moneyEt.getText().toString();
        // Empty text, or the exact string "0", is rejected before any parsing.
        if (StringUtils.isEmpty(value) || value.equals("0")) {
            TipsUtil.showToast(mContext, "充值金额必须大于0");
        } else {
            int realValue;
            try {
                realValue = Integer.parseInt(value);
                // Bounds the value so the later multiplication by 100 cannot overflow an int. For
                // example, 21474836 passes, while 21474837 is rejected with the same toast as
                // non-numeric text such as "abc".
                if (realValue > Integer.MAX_VALUE / 100 || realValue < Integer.MIN_VALUE / 100) {
                    throw new NumberFormatException();
                }
            } catch (NumberFormatException e) {
                TipsUtil.showToast(mContext, "请输入有效的充值金额");
                return;
            }
            // For example, a typed "25" becomes 2500 and is sent as "2500".
            realValue *= 100;
            if (payMode == 1) {
                //支付宝支付
                showPayByAliPay(realValue + "");
            } else if (payMode == 2) {
                //微信支付
                showpayByWeChat(realValue + "");
            }
        }
    }

    /**
     * Requests an Alipay order for the scaled amount. The URL first goes through the application's
     * changeurl, then arg1 is replaced with the value.
     */
    public void showPayByAliPay(String value) {
        String url = "https://api.photo-app.example/bmj/alidd.php?money=arg1&lo=LONGTITUDE&la=LATITUDE&" +
                "l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

        // A null or empty value sends no request.
        if (value != null && !value.equals("")) {
            url = mApp.changeurl(url).replace("arg1", value);

            Log.i("RechargeByWeChat", url);

            OkGo.<String>get(url)//
                    .tag(this)//
                    .execute(new StringDialogCallback(
                            this,
                            "支付中...") {

                        @Override
                        public void onSuccess(com.lzy.okgo.model.Response<String> response) {

                            Log.i("RechargeByWeChat", response.body());

                            try {
                                // Only a stat of "ok" continues to the SDK, with the order string
                                // taken from "infor". Any other stat, a missing key or unparsable
                                // JSON ends the flow without a message.
                                JSONObject infor = new JSONObject(response.body());
                                String stat = infor.getString("stat");
                                infor.getString("msg");
                                String order = infor.getString("infor");

                                if (stat.equals("ok")) {
                                    //成功返回order信息
                                    realPayByAliPay(order);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (ClassCastException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(com.lzy.okgo.model.Response<String> response) {

                        }
                    });

        }
    }

    /**
     * PayTask.pay blocks until the user leaves the Alipay screen, so it runs on a new thread. Its
     * result string is posted to aliPayHandler rather than touching the UI from this thread.
     */
    private void realPayByAliPay(final String orderInfo) {
        Log.i("RechargeByWeChat", "realPayByAliPay-start:" + orderInfo);

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(TopUpActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(orderInfo, true);

                Message msg = new Message();
                msg.obj = result;
                aliPayHandler.sendMessage(msg);
            }
        };

        // 在子线程中调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    /**
     * Posts the SDK's result string as the "result" parameter so the server can verify the
     * payment.
     */
    private void checkAliPay(final String value) {
        String url = "https://api.photo-app.example/bmj/aliyz.php?lo=LONGTITUDE&la=LATITUDE&" +
                "l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

        if (value != null && !value.equals("")) {

            OkGo.<String>post(mApp.changeurl(url))//
                    .tag(this)//
                    .params("result", value)
                    .execute(new StringDialogCallback(
                            TopUpActivity.this,
                            "支付中...") {

                        @Override
                        public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                            try {
                                JSONTokener jsonParser = new JSONTokener(response.body());
                                JSONObject infor = (JSONObject) jsonParser.nextValue();

                                infor.getString("stat");
                                // Whatever stat the server returns, its msg is shown and the
                                // screen closes. A reply that is not a JSON object reaches the
                                // ClassCastException branch and leaves the screen open.
                                String msg = infor.getString("msg");

                                TipsUtil.showToast(mContext, msg);


                                Intent intent = new Intent();
                                setResult(6, intent);

                                finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (ClassCastException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(com.lzy.okgo.model.Response<String> response) {

                        }
                    });

            // Runs as soon as the request is queued, not after its reply, clearing the stored
            // trade number.
            getSharedPreferences("pay", Context.MODE_PRIVATE).edit().putString("tradeno", "").commit();

        }
    }

    /**
     * Asks the server about the WeChat trade whose number replaces arg1 in the query URL.
     * WechatReceiver calls this after a successful WeChat result.
     */
    public void checkWeChatPay(String value) {

        Log.i("RechargeByWeChat", "checkWeChatPay-start");

        String url = "https://api.photo-app.example/app/wxcxnew.php?tn=arg1&lo=LONGTITUDE&la=LATITUDE&" +
                "l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

        if (value != null && !value.equals("")) {
            url = mApp.changeurl(url).replace("arg1", value);

            OkGo.<String>get(url)//
                    .tag(this)//
                    .execute(new StringDialogCallback(
                            TopUpActivity.this,
                            "支付中...") {

                        @Override
                        public void onSuccess(com.lzy.okgo.model.Response<String> response) {

                            Log.i("RechargeByWeChat", response.body());

                            try {

                                JSONTokener jsonParser = new JSONTokener(response.body());
                                JSONObject infor = (JSONObject) jsonParser.nextValue();

                                infor.getString("stat");
                                // As with the Alipay check, any stat leads to the message toast
                                // and closing the screen.
                                String msg = infor.getString("msg");

                                TipsUtil.showToast(mContext, msg);

                                Intent intent = new Intent();
                                setResult(6, intent);

                                finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (ClassCastException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(com.lzy.okgo.model.Response<String> response) {

                        }
                    });

            // Cleared as soon as the request is queued, so a repeated success broadcast finds an
            // empty number and sends no second check.
            getSharedPreferences("pay", Context.MODE_PRIVATE).edit().putString("tradeno", "").commit();

            Log.i("RechargeByWeChat", "checkWeChatPay-end");

        }
    }

    /**
     * Requests a WeChat prepay order for the scaled amount and, on success, opens WeChat with it.
     */
    public void showpayByWeChat(String value) {
        String url = "https://api.photo-app.example/app/wxddnew.php?money=arg1&lo=LONGTITUDE&la=LATITUDE&" +
                "l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

        if (value != null && !value.equals("")) {
            url = mApp.changeurl(url).replace("arg1", value);

            OkGo.<String>get(url)//
                    .tag(this)//
                    .execute(new StringDialogCallback(
                            TopUpActivity.this,
                            "支付中...") {

                        @Override
                        public void onSuccess(com.lzy.okgo.model.Response<String> response) {

                            Log.i("RechargeByWeChat", response.body());

                            try {
                                JSONObject infor = new JSONObject(response.body());
                                // PayInfo.read fills the order fields from the JSON. The trade
                                // number is committed to preferences before WeChat opens, so
                                // WechatReceiver can read it when the result broadcast comes back.
                                PayInfo payInfo = new PayInfo();
                                payInfo.read(infor);

                                wechatTradeNo = payInfo.tradeno;
                                getSharedPreferences("pay", Context.MODE_PRIVATE).edit().putString("tradeno", wechatTradeNo).commit();

                                realPayByWeChat(payInfo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (ClassCastException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(com.lzy.okgo.model.Response<String> response) {
                            // A failed order request is only logged; the user sees no message.
                            Log.i("RechargeByWeChat", response.message());
                        }
                    });

        }

    }

    /**
     * Copies the server's order fields one to one into a PayReq and sends it through the
     * registered API, which opens the WeChat app. The outcome is not returned here; it arrives
     * later by broadcast.
     */
    private void realPayByWeChat(PayInfo payInfo) {
        PayReq request = new PayReq();

        //应用的唯一标识
        request.appId = payInfo.appid;
        //商户号
        request.partnerId = payInfo.partnerid;
        //预支付交易会话ID
        request.prepayId = payInfo.prepayid;
        request.packageValue = payInfo.package_str;
        //随机字符串
        request.nonceStr = payInfo.nonce_str;
        //时间戳
        request.timeStamp = payInfo.timestamp;
        //签名
        request.sign = payInfo.sign;

        api.sendReq(request);
    }

    /**
     * Sets RESULT_OK immediately before closing on every path that calls finish, including the top
     * bar's back button and the verify callbacks.
     */
    @Override
    public void finish() {
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wechatReceiver);
    }


    /**
     * Handles the "wechat_receiver" broadcast carrying WeChat's errCode. A missing extra defaults
     * to -3, which is not ERR_OK and so counts as a failure.
     */
    public class WechatReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            int errCode = intent.getIntExtra("errCode", -3);

            if (errCode == BaseResp.ErrCode.ERR_OK) {
                // The number is read from preferences rather than the field, and an empty value
                // skips the check.
                wechatTradeNo = getSharedPreferences("pay", Context.MODE_PRIVATE).getString("tradeno", "");
                if (!StringUtils.isEmpty(wechatTradeNo)) {
                    checkWeChatPay(wechatTradeNo);
                }
            } else {
                Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
            }
        }

    }

}
