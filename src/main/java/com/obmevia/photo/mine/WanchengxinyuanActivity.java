/*
 * Screen for completing a wish named by the wid extra. The user either types a text reply, which
 * is posted to the server as type 6, or picks one of six attachment rows, each opening another
 * screen that carries a serialized parameter map. Row taps go through onClick, which turns each
 * view id into a message code, and the handler turns that code into a launch for result with
 * request code 1. A successful text post, or RESULT_OK from a launched screen, closes this screen
 * with RESULT_OK and a result extra. Every close plays the slide-out animation.
 */
package com.obmevia.photo.mine;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.photo.BaseActivity;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.model.SerializableMap;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 *	完成心愿
 */
public class WanchengxinyuanActivity extends BaseActivity implements View.OnClickListener{
	private Context mContext;
	private PhotoApplication app;
	/**
	 * Wish id from the launching intent; it is sent with the text post and goes into every
	 * parameter map and deep-link address.
	 */
	private String wid;
	private EditText etContent;
	private ImageView funcButton;
	private ImageView keyboardButton;
	private TextView sendButton;
	private LinearLayout funcPanel;
	private List<String> items = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wanchengxinyuan);
		app = (PhotoApplication) getApplication();
		mContext = this;
		wid = this.getIntent().getStringExtra("wid");
		// finish() does not return from onCreate, so initView still runs when wid is empty or
		// missing; the screen then closes.
		if (StringUtils.isEmpty(wid)) {
			finish();
		}
		initView();
	}

	private void initView(){
		etContent = (EditText) findViewById(R.id.moments_comment_et);
		etContent.requestFocus();
		etContent.setFocusable(true);
		etContent.setFocusableInTouchMode(true);
		etContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showKeyboard();
			}
		});
		// Swaps the send and function buttons on each edit: empty text shows the function button,
		// any text shows send. It fires only on later edits, after sendButton and funcButton are
		// assigned below.
		etContent.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {
				if(s.toString().equals("")){
					sendButton.setVisibility(View.GONE);
					funcButton.setVisibility(View.VISIBLE);
				}else{
					sendButton.setVisibility(View.VISIBLE);
					funcButton.setVisibility(View.GONE);
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
		sendButton = (TextView) findViewById(R.id.moments_comment_send);
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendComment();
			}
		});
		keyboardButton = (ImageView) findViewById(R.id.keyboard_btn);
		keyboardButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showKeyboard();
			}
		});
		funcButton = (ImageView) findViewById(R.id.func_btn);
		funcButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFuncPanel();
			}
		});
		// Tapping this panel closes the screen without setting a result.
		FrameLayout alphaPanel = (FrameLayout) findViewById(R.id.alpha_panel);
		alphaPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		funcPanel = (LinearLayout) findViewById(R.id.func_panel);
		LinearLayout xiangce = (LinearLayout) findViewById(R.id.xiangce);
		LinearLayout paizhao = (LinearLayout) findViewById(R.id.paizhao);
		LinearLayout tuya = (LinearLayout) findViewById(R.id.tuya);
		LinearLayout sige = (LinearLayout) findViewById(R.id.sige);
		LinearLayout shipin = (LinearLayout) findViewById(R.id.shipin);
		LinearLayout lianjie = (LinearLayout) findViewById(R.id.lianjie);
		xiangce.setOnClickListener(this);
		paizhao.setOnClickListener(this);
		tuya.setOnClickListener(this);
		sige.setOnClickListener(this);
		shipin.setOnClickListener(this);
		lianjie.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xiangce:
			handler.sendEmptyMessage(1);
			break;
		case R.id.paizhao:
			handler.sendEmptyMessage(2);
			break;
		case R.id.sige:
			handler.sendEmptyMessage(3);
			break;
		case R.id.tuya:
			handler.sendEmptyMessage(4);
			break;
		case R.id.shipin:
			handler.sendEmptyMessage(5);
			break;
		case R.id.lianjie:
			handler.sendEmptyMessage(6);
			break;
		default:
			break;
		}
	}
	
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			DeepLinkIntent deepLinkIntent;
			switch (msg.what) {
			case 1: // 相册
				// App link请求
				deepLinkIntent = new DeepLinkIntent(mContext, "uploadmomentalbum://" + wid);
				if (deepLinkIntent.handled) {
					deepLinkIntent.putExtra("from", "willhelp");
					deepLinkIntent.putExtra("url", "https://www.wish-app.example/api/willhelp.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
					// Album and camera share type 1; the description, file and cover entries stay
					// empty.
					deepLinkIntent.putExtras(buildParamsBundle("1","","",""));
					startActivityForResult(deepLinkIntent, 1);
				}
				break;
			case 2: // 拍照
				deepLinkIntent = new DeepLinkIntent(mContext, "uploadmomentscapture://" + wid);
				if (deepLinkIntent.handled) {
					deepLinkIntent.putExtra("from", "willhelp");
					deepLinkIntent.putExtra("url", "https://www.wish-app.example/api/willhelp.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
					deepLinkIntent.putExtras(buildParamsBundle("1","","",""));
					startActivityForResult(deepLinkIntent, 1);
				}
				break;
			case 3: // 四格
				deepLinkIntent = new DeepLinkIntent(mContext, "upoad4pic://" + wid);
				if (deepLinkIntent.handled) {
					deepLinkIntent.putExtra("from", "willhelp");
					deepLinkIntent.putExtra("url", "https://www.wish-app.example/api/willhelp.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
					deepLinkIntent.putExtras(buildParamsBundle("3","","",""));
					startActivityForResult(deepLinkIntent, 1);
				}
				break;
			case 4: // 涂鸦
				deepLinkIntent = new DeepLinkIntent(mContext, "uploadcartoon://" + wid);
				if (deepLinkIntent.handled) {
					deepLinkIntent.putExtra("from", "willhelp");
					deepLinkIntent.putExtra("url", "https://www.wish-app.example/api/willhelp.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
					deepLinkIntent.putExtras(buildParamsBundle("2","","",""));
					startActivityForResult(deepLinkIntent, 1);
				}
				break;
			case 5: // 视频
				deepLinkIntent = new DeepLinkIntent(mContext, WillRecordActivity.class);
				deepLinkIntent.putExtra("url", "https://www.wish-app.example/api/willhelp.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
				deepLinkIntent.putExtras(buildParamsBundle("4","","",""));
				startActivityForResult(deepLinkIntent, 1);
				break;
			case 6: // 链接
				deepLinkIntent = new DeepLinkIntent(mContext, "uploadlink://" + wid);
				if (deepLinkIntent.handled) {
					deepLinkIntent.putExtra("from", "willhelp");
					deepLinkIntent.putExtra("url", "https://www.wish-app.example/api/willhelp.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
					deepLinkIntent.putExtras(buildParamsBundle("5","","",""));
					startActivityForResult(deepLinkIntent, 1);
				}
				break;
			default:
				break;
			}
			return false;
		}
	});

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showFuncPanel() {
		// Hides the soft keyboard first, then shows the keyboard button in place of the function
		// and send buttons while the panel slides in.
		InputMethodManager inputManager = (InputMethodManager) etContent.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		keyboardButton.setVisibility(View.VISIBLE);
		funcButton.setVisibility(View.GONE);
		sendButton.setVisibility(View.GONE);
		// translationY runs from the panel's height to 0, so the panel rises from one panel height
		// below into place over 200 ms, after a 200 ms delay.
		ObjectAnimator animator = ObjectAnimator.ofFloat(funcPanel, "translationY", funcPanel.getHeight(), 0).setDuration(200);
		animator.setInterpolator(new AccelerateInterpolator());
		animator.setStartDelay(200);
		animator.start();
		// Visibility is switched on in the start callback rather than here, so the panel appears
		// as the slide begins.
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				funcPanel.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Reverse of showFuncPanel: it hides the panel at once with no animation, asks for the soft
	 * keyboard on the input field, and makes the same send/function choice as the text watcher.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showKeyboard() {
		funcPanel.setVisibility(View.GONE);
		InputMethodManager inputManager = (InputMethodManager) etContent.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(etContent, 0);
		keyboardButton.setVisibility(View.GONE);
		if (etContent.getText().toString().equals("")) {
			funcButton.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.GONE);
		} else {
			funcButton.setVisibility(View.GONE);
			sendButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Posts the typed text as a type 6 entry with the wid to a signed address, with the
	 * application's cookie string as the Cookie header. Empty text shows a dialog and sends
	 * nothing.
	 */
	private void sendComment() {
		String content = etContent.getText().toString();
		if (null != content && !content.equals("")) {
			String url = app.buildSignedUrl("https://www.wish-app.example/api/willhelp.php?lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION");
			FinalHttp fHttp = FinalHttpUtils.getFinalHttp(this);
			fHttp.addHeader("Cookie", app.getCookieJson());
			AjaxParams params = new AjaxParams();
			params.put("wid", wid);
			params.put("type", "6");
			params.put("des", content);
			fHttp.post(url, params, new AjaxCallBack<Object>() {
				
				public void onSuccess(Object data) {
					try {
						JSONObject jsonObject = (JSONObject) new JSONTokener((String) data)
								.nextValue();
						String stat = "";
						String msg = "";
						if (jsonObject.has("stat"))
							stat = jsonObject.getString("stat");
						if (jsonObject.has("msg")) {
							msg = jsonObject.getString("msg");
						}
						// The raw response body is shown as a toast whatever stat holds. Only a
						// stat of ok closes the screen, passing that body back as the result. A
						// body that is not valid JSON is caught and only logged, so the screen
						// stays open.
						Toast.makeText(WanchengxinyuanActivity.this, (String) data, Toast.LENGTH_LONG).show();
						if (stat.equals("ok")) {
							returnResult((String) data);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// A network failure leaves the screen and the typed text as they are.
					Toast.makeText(WanchengxinyuanActivity.this, "网络不给力！", Toast.LENGTH_LONG).show();
				}
			});
		} else {
			DialogUtils.showMessageDialog(this, "请输入内容！");
		}
	}
	
	/**
	 * Packs wid plus the four arguments into a map with the keys wid, type, des, file and cover.
	 * The map is wrapped in a SerializableMap stored under map, so a target screen reads all five
	 * from one extra.
	 */
	private Bundle buildParamsBundle(String type,String description,String url,String cover){
		Map<String, String> map = new HashMap<String, String>();
		map.put("wid", wid);
		map.put("type", type);
		map.put("des", description);
		map.put("file", url);
		map.put("cover", cover);
		SerializableMap myMap = new SerializableMap();
		myMap.setMap(map);
		Bundle bundle = new Bundle();
		bundle.putSerializable("map", myMap);
		return bundle;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK for request code 1, which every launch above uses, is passed on. The
		// caller then gets an empty result string, unlike the text post, which returns the server
		// body.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				returnResult("");
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Sets RESULT_OK with the given text in the result extra and closes; finish below adds the
	 * exit animation.
	 */
	private void returnResult(String result) {
		Intent intent = new Intent();
		intent.putExtra("result", result);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish, so every close, including the early one in onCreate and the
		// alpha panel tap, uses the out_to_bottom exit animation.
		overridePendingTransition(R.anim.nothing, R.anim.out_to_bottom);
	}
}
