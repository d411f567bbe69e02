/*
 * Hosts the app's main screen, where five bottom tabs swap fragments inside one content container;
 * each fragment is created once, then only hidden and shown. onCreate runs the setup in order: it
 * configures RongIM (user-info provider, input extensions, send listener) and tries a first IM
 * connection with the token kept in the "userInfo" preferences. It then starts HeartService if it
 * is not found running, asks the server for the current version, binds the tab views, registers
 * the unread-count listener and two broadcast receivers, and shows the home tab. Login state,
 * cookies, the IM connection flag and badge values are read from the shared PhotoApplication, and
 * network callbacks reach the UI through the activity's handler.
 */
package com.obmevia.photo;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.obmevia.photo.fragment.AccountFragment3;
import com.obmevia.photo.fragment.HomeFragment;
import com.obmevia.photo.fragment.MessageFragment;
import com.obmevia.photo.fragment.MineFragment4;
import com.obmevia.photo.model.UserInfos;
import com.obmevia.photo.model.UserInfosDb;
import com.obmevia.photo.moments.QieziMomentsFragment2;
import com.obmevia.photo.receiver.BatteryReceiver;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.RongIMUtils;
import com.obmevia.photo.widget.UserMan;
import com.obmevia.photo.widget.tipsdialog;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MainPageActivity2 extends BaseActivity implements
		View.OnClickListener {
	private static final String LOG_TAG = "MainPageActivity2";

	/**
	 * Badge on the message tab; mCountListener and onResume both set its visibility, and whichever
	 * runs last wins.
	 */
	private ImageView messageTip;
	private ImageView accountImg;

	private HomeFragment homeFragment;
	private MessageFragment messageFragment;
	private AccountFragment3 accountFragment;
	private MineFragment4 mineFragment;
	/**
	 * The fragment now shown; it is null only until setDefaultFragment runs, and switchContent
	 * relies on it being non-null because it hides it.
	 */
	private Fragment curFragment;

	private QieziMomentsFragment2 qiebaFragment;
	private ImageView homeImg, messageImg, mineImg;
	private ImageView qiebaImg;
	private TextView mineTip;

	/**
	 * Kept so the handler can open the update window when getNewVersion finds a different version.
	 */
	public UserMan userM = null;
	private PhotoApplication app;
	private UserInfosDb userinfosDB;
	private UpdateUIBroadcastReceiver broadcastReceiver;
	/**
	 * Other components send this action to make the activity refresh the "mine" badge through
	 * UpdateUIBroadcastReceiver.
	 */
	public static final String ACTION_UPDATEUI = "action.updateUI";
	/**
	 * Created while the activity is being built, so its messages are handled on the main thread,
	 * where dialogs and views may be touched; it only reacts to codes 1 and 101.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1)// 获取新版本
			{
				// showUpdateWindow takes a View, so a new one bound to this activity is passed in;
				// what the window shows is decided inside UserMan.
				View view = new View(MainPageActivity2.this);
				userM.showUpdateWindow(view);
			}
			// 网络有问题或者IM服务器连接失败, token失效也会导致IM连接失败
			if (msg.what == 101) {
				tipsdialog.showmessage(MainPageActivity2.this, "IM通讯错误,请稍后重试");
			}

		}

	};
	/**
	 * Registered in initData; a count of 0 hides the message badge and any other count (for
	 * example 3) shows it.
	 */
	public RongIM.OnReceiveUnreadCountChangedListener mCountListener = new RongIM.OnReceiveUnreadCountChangedListener() {

		@Override
		public void onMessageIncreased(int count) {
			if (count == 0) {
				messageTip.setVisibility(View.GONE);

			} else {
				messageTip.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Registered for ACTION_BATTERY_CHANGED in onCreate and unregistered in onDestroy.
	 */
	private BatteryReceiver mBatteryReceiver = new BatteryReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_page_4);
		// app must be set before setRongIM and firstConnectRongIM, which read its user id, cookie
		// and connection flag.
		app = (PhotoApplication) getApplication();
		userM = new UserMan(this, app);
		userinfosDB = new UserInfosDb(this, app);
		// 初始化RongIM融云IM:
		setRongIM();
		// The result only updates app.isRongIMConnected; no tab changes here, and the message tab
		// checks the flag later.
		firstConnectRongIM();

		// 开启长连接服务
		if (!isServiceRunning(this, "com.obmevia.photo.HeartService")) {
			Intent intent = new Intent(this, HeartService.class);
			this.startService(intent);
		}
		// 分享模块注册SDK
		ShareSDK.initSDK(this);
		// 获取新版本信息
		getNewVersion();
		// 绑定界面id,并增加fragment点击事件
		initViews();
		// Must follow initViews, because the delayed listener registered here updates messageTip.
		initData();
		// 注册广播接受者,监听收到私信,更新消息提示
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_UPDATEUI);
		broadcastReceiver = new UpdateUIBroadcastReceiver();
		// Both receivers registered here are unregistered in onDestroy; registering one without
		// the other would make that unregister call fail.
		registerReceiver(broadcastReceiver, intentFilter);
		// 注册电池信息广播接收者
		registerReceiver(mBatteryReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		// 初始化fragment
		setDefaultFragment();

	}

	/**
	 * Every tab container gets this activity as its click listener, so all tab taps go through
	 * onClick; the casts must match the view types in main_page_4 or a ClassCastException is
	 * thrown.
	 */
	private void initViews() {
		LinearLayout homeBtn = (LinearLayout) this
				.findViewById(R.id.main_page_btn_home);
		RelativeLayout messageBtn = (RelativeLayout) this
				.findViewById(R.id.main_page_btn_message);
		LinearLayout accountBtn = (LinearLayout) this
				.findViewById(R.id.main_page_btn_account);
		RelativeLayout mineBtn = (RelativeLayout) this
				.findViewById(R.id.main_page_btn_mine);
		RelativeLayout qiebaBtn = (RelativeLayout) this
				.findViewById(R.id.main_page_btn_qieba);

		homeBtn.setOnClickListener(this);
		messageBtn.setOnClickListener(this);
		accountBtn.setOnClickListener(this);
		mineBtn.setOnClickListener(this);
		qiebaBtn.setOnClickListener(this);

		homeImg = (ImageView) this.findViewById(R.id.main_page_btn_home_img);
		messageImg = (ImageView) this
				.findViewById(R.id.main_page_btn_message_img);
		accountImg = (ImageView) this
				.findViewById(R.id.main_page_btn_account_img);
		mineImg = (ImageView) this.findViewById(R.id.main_page_btn_mine_img);
		qiebaImg = (ImageView) findViewById(R.id.main_page_btn_qieba_img);

		messageTip = (ImageView) this
				.findViewById(R.id.main_page_btn_message_tip);
		mineTip = (TextView) this.findViewById(R.id.main_page_btn_mine_tip);
	}

	private void initData() {
		// The unread-count listener is registered for these six conversation types.
		final Conversation.ConversationType[] conversationTypes = {
				Conversation.ConversationType.PRIVATE,
				Conversation.ConversationType.DISCUSSION,
				Conversation.ConversationType.GROUP,
				Conversation.ConversationType.SYSTEM,
				Conversation.ConversationType.APP_PUBLIC_SERVICE,
				Conversation.ConversationType.PUBLIC_SERVICE };
		// Registration runs 500 ms later on the main thread; by then initViews has bound
		// messageTip, which the listener changes.
		Handler mhandler = new Handler();
		mhandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				RongIM.getInstance().setOnReceiveUnreadCountChangedListener(
						mCountListener, conversationTypes);
			}
		}, 500);

	}

	private void setDefaultFragment() {
		Log.v(LOG_TAG, "setDefaultFragment");
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// onSaveInstanceState below does not call super, so no fragment state is saved, and a
		// recreated activity comes back here with curFragment null and adds a fresh home fragment.
		if (homeFragment == null) {
			homeFragment = new HomeFragment();
		}
		// 初始化fragment
		if (curFragment == null) {
			transaction.add(R.id.main_page_content, homeFragment);
			transaction.commit();

			curFragment = homeFragment;
			Log.v(LOG_TAG, "setDefaultFragment   new");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// "" or "0" hides the message badge and any other value, for example "2", shows it,
		// replacing what the count listener last set.
		if (app.extraC.equals("") || app.extraC.equals("0")) {
			messageTip.setVisibility(View.GONE);
		} else {
			messageTip.setVisibility(View.VISIBLE);
		}
		// Refreshes the "mine" badge from app.sortOrder each time the screen returns to the
		// foreground.
		showMineTip();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Lets other code select the home tab; it sets the same icons as a home-tab click but skips
	 * onClick's login check.
	 */
	public void gotoHomeFragment() {
		if (homeFragment == null) {
			homeFragment = new HomeFragment();
			Log.v(LOG_TAG, "HomeFragment   new");
		}

		homeImg.setImageResource(R.drawable.main_page_btn_home_s);
		messageImg.setImageResource(R.drawable.main_page_btn_message_n);
		accountImg.setImageResource(R.drawable.main_page_btn_account_n);
		mineImg.setImageResource(R.drawable.main_page_btn_mine_n);
		qiebaImg.setImageResource(R.drawable.main_page_btn_qieba_n);

		switchContent(homeFragment);
	}

	/**
	 * Same as gotoHomeFragment but for the moments tab, with its "_s" icon selected.
	 */
	public void gotoSBFragment() {
		if (qiebaFragment == null) {
			qiebaFragment = new QieziMomentsFragment2();
			Log.v(LOG_TAG, "HomeFragment   new");
		}

		homeImg.setImageResource(R.drawable.main_page_btn_home_n);
		messageImg.setImageResource(R.drawable.main_page_btn_message_n);
		accountImg.setImageResource(R.drawable.main_page_btn_account_n);
		mineImg.setImageResource(R.drawable.main_page_btn_mine_n);
		qiebaImg.setImageResource(R.drawable.main_page_btn_qieba_s);

		switchContent(qiebaFragment);
	}

	/**
	 * Fragments are never removed: the current one is hidden and the target is added or shown, so
	 * each tab keeps its views and state. For example, home to message the first time hides home
	 * and adds message; going back hides message and shows home. Choosing the current tab does
	 * nothing.
	 */
	public void switchContent(Fragment to) {
		if (curFragment != to) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			// A fragment instance can be added only once, and adding it again throws
			// IllegalStateException, so fragments already added are shown instead.
			if (!to.isAdded()) { // 先判断是否被add过
				transaction.hide(curFragment).add(R.id.main_page_content, to)
						.commit(); // 隐藏当前的fragment，add下一个到Activity中
			} else {
				transaction.hide(curFragment).show(to).commit(); // 隐藏当前的fragment，显示下一个
			}
			// commit runs later, but recording the target now means the next switch hides the
			// right fragment.
			curFragment = to;
		}
	}

	@Override
	public void onClick(View v) {

		// A user id of 0 means nobody is logged in: any tab tap opens LoginActivity, sliding it up
		// from the bottom, and the selected tab does not change.
		int userid = app.getuserid();
		if (userid == 0) {
			// 转到登录页面：
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_bottom, R.anim.nothing);
		} else {
			// Each branch creates its fragment on first use, marks only its own icon with the "_s"
			// drawable and the other four with "_n", then switches to it.
			switch (v.getId()) {
			case R.id.main_page_btn_home:
				if (homeFragment == null) {
					homeFragment = new HomeFragment();
					Log.v(LOG_TAG, "HomeFragment   new");
				}

				homeImg.setImageResource(R.drawable.main_page_btn_home_s);
				messageImg.setImageResource(R.drawable.main_page_btn_message_n);
				accountImg.setImageResource(R.drawable.main_page_btn_account_n);
				mineImg.setImageResource(R.drawable.main_page_btn_mine_n);
				qiebaImg.setImageResource(R.drawable.main_page_btn_qieba_n);

				switchContent(homeFragment);
				break;
			case R.id.main_page_btn_message:
				// Without an IM connection the tap only starts connectRongIM; the switch to the
				// message tab happens in its onSuccess callback.
				if (!app.isRongIMConnected) {
					connectRongIM();
					break;
				}

				if (messageFragment == null) {
					messageFragment = new MessageFragment();
					Log.v(LOG_TAG, "MessageFragment   new");
				}

				homeImg.setImageResource(R.drawable.main_page_btn_home_n);
				messageImg.setImageResource(R.drawable.main_page_btn_message_s);
				accountImg.setImageResource(R.drawable.main_page_btn_account_n);
				mineImg.setImageResource(R.drawable.main_page_btn_mine_n);
				qiebaImg.setImageResource(R.drawable.main_page_btn_qieba_n);

				switchContent(messageFragment);
				break;
			case R.id.main_page_btn_account:
				if (accountFragment == null) {
					accountFragment = new AccountFragment3();
					Log.v(LOG_TAG, "AccountFragment3   new");
				}

				homeImg.setImageResource(R.drawable.main_page_btn_home_n);
				messageImg.setImageResource(R.drawable.main_page_btn_message_n);
				accountImg.setImageResource(R.drawable.main_page_btn_account_s);
				mineImg.setImageResource(R.drawable.main_page_btn_mine_n);
				qiebaImg.setImageResource(R.drawable.main_page_btn_qieba_n);

				switchContent(accountFragment);
				break;

			case R.id.main_page_btn_mine:
				if (mineFragment == null) {
					mineFragment = new MineFragment4();
					Log.v(LOG_TAG, "MineFragment4   new");
				}

				homeImg.setImageResource(R.drawable.main_page_btn_home_n);
				messageImg.setImageResource(R.drawable.main_page_btn_message_n);
				accountImg.setImageResource(R.drawable.main_page_btn_account_n);
				mineImg.setImageResource(R.drawable.main_page_btn_mine_s);
				qiebaImg.setImageResource(R.drawable.main_page_btn_qieba_n);

				switchContent(mineFragment);
				break;
			// This branch is the only one that creates its fragment without logging.
			case R.id.main_page_btn_qieba:
				if (qiebaFragment == null) {
					qiebaFragment = new QieziMomentsFragment2();
				}

				homeImg.setImageResource(R.drawable.main_page_btn_home_n);
				messageImg.setImageResource(R.drawable.main_page_btn_message_n);
				accountImg.setImageResource(R.drawable.main_page_btn_account_n);
				mineImg.setImageResource(R.drawable.main_page_btn_mine_n);
				qiebaImg.setImageResource(R.drawable.main_page_btn_qieba_s);

				switchContent(qiebaFragment);
				break;

			default:

				break;
			}
		}

	}

	/*
	 * 初次connect服务器,更改isRongIMConnected状态
	 */
	private void firstConnectRongIM() {
		// Reads the stored IM token; an empty token skips the connection and leaves
		// app.isRongIMConnected as it was.
		SharedPreferences pref = getSharedPreferences("userInfo",
				MODE_PRIVATE);
		final String token = pref.getString("rongIM_token", "");
		if (token.equals("")) {

		} else {
			Log.v(LOG_TAG, "connect");
			RongIM.connect(token, new RongIMClient.ConnectCallback() {

				@Override
				public void onSuccess(String arg0) {
					Log.v(LOG_TAG, "onSuccess");
					// Success only sets the flag, so a later message tap goes straight to the tab.
					app.isRongIMConnected = true;
				}

				@Override
				public void onError(RongIMClient.ErrorCode arg0) {
					Log.v(LOG_TAG, "onError");
					// Both failure paths leave the flag false, so the next message-tab tap retries
					// through connectRongIM.
					app.isRongIMConnected = false;
					Toast.makeText(MainPageActivity2.this, "IM通讯错误,请稍后重试",
							Toast.LENGTH_LONG).show();
				}

				@Override
				public void onTokenIncorrect() {
					Log.v(LOG_TAG, "onTokenIncorrect");
					app.isRongIMConnected = false;
					// Asks RongIMUtils for a new token, passing the rejected one, then posts code
					// 101 so the handler shows the error dialog.
					RongIMUtils.regetToken(app, MainPageActivity2.this, token);
					handler.obtainMessage(101).sendToTarget();
				}
			});

		}

	}

	/*
	 * 点击私信时候,重新connect服务器,登录融云IM,跳转到私信fragment
	 */
	private void connectRongIM() {

		// Same connection as firstConnectRongIM, but on success it also selects the message tab,
		// finishing the tap that onClick deferred. With an empty token the tap does nothing at
		// all.
		SharedPreferences pref = getSharedPreferences("userInfo",
				MODE_PRIVATE);
		final String token = pref.getString("rongIM_token", "");
		if (token.equals("")) {

		} else {
			Log.v(LOG_TAG, "connect");
			RongIM.connect(token, new RongIMClient.ConnectCallback() {

				@Override
				public void onSuccess(String userid) {
					Log.v(LOG_TAG, "onSuccess");
					app.isRongIMConnected = true;
					if (messageFragment == null) {
						messageFragment = new MessageFragment();
					}

					homeImg.setImageResource(R.drawable.main_page_btn_home_n);
					messageImg.setImageResource(R.drawable.main_page_btn_message_s);
					accountImg.setImageResource(R.drawable.main_page_btn_account_n);
					mineImg.setImageResource(R.drawable.main_page_btn_mine_n);
					qiebaImg.setImageResource(R.drawable.main_page_btn_qieba_n);

					// Goes through switchContent like every other tab change, so the message
					// fragment is added once and shown on later taps.
					switchContent(messageFragment);
				}

				@Override
				public void onError(RongIMClient.ErrorCode arg0) {
					Log.v(LOG_TAG, "onError");
					app.isRongIMConnected = false;
					Toast.makeText(MainPageActivity2.this, "IM通讯错误,请稍后重试",
							Toast.LENGTH_LONG).show();
				}

				@Override
				public void onTokenIncorrect() {
					Log.v(LOG_TAG, "onTokenIncorrect");
					app.isRongIMConnected = false;
					RongIMUtils.regetToken(app, MainPageActivity2.this, token);
					handler.obtainMessage(101).sendToTarget();
				}
			});

		}
	}

	/**
	 * 初始化融云SDK
	 */
	private void setRongIM() {

		// 初始化RongIm:返回消息用户头像和用户昵称
		String url = "https://www.photo-app.example/qzxs/ulist.php?ids=USER_IDS&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		// 从本地数据库取出用户ID,再从服务器获取这些用户的信息
		List<UserInfos> userInfosList = new ArrayList<UserInfos>();
		// setRongIM starts by prefetching names and faces for every user saved in the local
		// UserInfos table, plus the logged-in user, so the provider below can answer from the
		// database.
		FinalDb db = FinalDb.create(this);
		// 从本地数据库取出用户ID
		userInfosList = db.findAll(UserInfos.class);
		// The ids are joined with commas. With stored ids 5 and 9 and user 12 logged in this gives
		// "5,9,12"; when logged out the trailing comma is dropped, giving "5,9", and with no
		// stored ids the list is "".
		StringBuilder sb = new StringBuilder();
		for (UserInfos ui : userInfosList) {
			sb.append(ui.getUserid()).append(",");
		}
		// 加上自己的 ID
		if (app.getuserid() != 0) {
			sb.append(app.getuserid());
		} else {
			if (sb.length() > 0)
				sb.deleteCharAt(sb.length() - 1);

		}
		url = url.replaceAll("USER_IDS", sb.toString());
		url = app.changeurl(url);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		// The session cookie from app is sent so the server can identify the caller.
		fh.addHeader("Cookie", app.getCookiestr());
		fh.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				try {

					// The reply must be a JSON object holding a "list" array; each entry's uid,
					// URL-encoded UTF-8 usNickName and usFace are saved, and a missing key is
					// saved as "".
					JSONTokener jsonParser = new JSONTokener((String) t);
					JSONObject json = (JSONObject) jsonParser.nextValue();
					JSONArray uList = json.getJSONArray("list");
					for (int i = 0; i < uList.length(); i++) {
						JSONObject user = (JSONObject) uList.get(i);
						String uid = "";
						String nick = "";
						String head = "";

						if (user.has("uid"))
							uid = user.getString("uid");
						if (user.has("usNickName"))
							try {
								// A bad encoding leaves nick as "" while the entry is still saved.
								nick = URLDecoder.decode(
										user.getString("usNickName"), "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							}

						if (user.has("usFace"))
							head = user.getString("usFace");
						userinfosDB.saveUserInfo(uid, nick, head);

					}

				} catch (JSONException | ClassCastException e) {
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}
		});

		// 设置用户信息提供者,本地没有时从服务器获取
		RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {

			@Override
			public UserInfo getUserInfo(String userId) {

				// RongIM asks this provider for a user by id; it answers from the local table and
				// falls back to the server.
				UserInfo info = null;
				// 从数据库取出用户信息
				List<UserInfos> userInfosList = new ArrayList<UserInfos>();
				FinalDb db = FinalDb.create(MainPageActivity2.this);
				// 转义单引号,避免拼接SQL注入
				userInfosList = db.findAllByWhere(UserInfos.class, "userid='"
						+ String.valueOf(userId).replace("'", "''") + "'");

				// On a cache miss the profile is fetched in the background and null is returned
				// now, so the saved row is only used on a later lookup of the same id.
				if (userInfosList.size() == 0) {// 取不到好友,访问服务器获取
					// 添加到数据库

					String url = "https://www.photo-app.example/qzxs/usp.php?u=USER_ID&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
					url = url.replaceAll("USER_ID", userId + "");
					url = app.changeurl(url);
					FinalHttp fh = FinalHttpUtils
							.getFinalHttp(MainPageActivity2.this);
					final String uid = userId;
					fh.addHeader("Cookie", app.getCookiestr());
					fh.get(url, new AjaxCallBack<Object>() {

						@Override
						public void onSuccess(Object t) {
							try {
								JSONTokener jsonParser = new JSONTokener(
										(String) t);
								JSONObject infor = (JSONObject) jsonParser
										.nextValue();

								// getString throws if "nick" or "face" is missing, and then
								// nothing is saved.
								String nick = infor.getString("nick");
								String head = infor.getString("face");
								userinfosDB.saveUserInfo(uid, nick, head);
							} catch (JSONException | ClassCastException e) {
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
						}

					});

					return null;

				} else {
					UserInfos userInfo = userInfosList.get(0);
					Log.v("RongIM", userInfo.getUserid() + "" + "---"
							+ userInfo.getUsername()
							+ "---"
							+ Uri.parse(userInfo.getPortrait().contains(
									"http://") ? userInfo.getPortrait()
									: ("http://www.photo-cdn.example/" + userInfo
											.getPortrait())));
					info = new UserInfo(userInfo.getUserid(),
							userInfo.getUsername(),
							Uri.parse(userInfo.getPortrait().contains(
									"http://") ? userInfo.getPortrait()
									: ("http://www.photo-cdn.example/" + userInfo
											.getPortrait())));

					return info;
				}
			}
		}, true);

		/**
		 * 插件设置
		 */
		InputProvider.ExtendProvider[] provider = new InputProvider.ExtendProvider[] {
				new ImageInputProvider(RongContext.getInstance()),
				new CameraInputProvider(RongContext.getInstance()) };
		// Private conversations get exactly these two input extensions, picking an image and
		// taking a photo.
		RongIM.resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, provider);
		/*
		 * 私信消息发送回调里,将消息内容提交到服务器
		 */
		RongIM.getInstance().setSendMessageListener(
				new RongIM.OnSendMessageListener() { // 发送消息的回调

					@Override
					public io.rong.imlib.model.Message onSend(
							io.rong.imlib.model.Message message) {

						// The message is returned unchanged, so it is sent as composed.
						return message;
					}

					@Override
					public boolean onSent(io.rong.imlib.model.Message message,
							RongIM.SentMessageErrorCode sentMessageErrorCode) {

						// The failure branches are empty, so a failed message still reaches the
						// server report below.
						if (message.getSentStatus() == io.rong.imlib.model.Message.SentStatus.FAILED) {

							if (sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_CHATROOM) {
								// 不在聊天室。

							} else if (sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_DISCUSSION) {
								// 不在讨论组。
							} else if (sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_GROUP) {
								// 不在群组
							} else if (sentMessageErrorCode == RongIM.SentMessageErrorCode.REJECTED_BY_BLACKLIST) {
								// 你在黑名单中
							}
						}

					
						// The text to report depends on the content type: plain text, the remote
						// image URI (or "" if there is none), the voice file URI, or the
						// rich-content text; any other type reports "".
						String msg = "";
						MessageContent messageContent = message.getContent();
						if (messageContent instanceof TextMessage) {// 文本消息
							TextMessage textMessage = (TextMessage) messageContent;
							msg = textMessage.getContent();
							Log.e("RongIM", "onSent-TextMessage:"
									+ textMessage.getContent());
						} else if (messageContent instanceof ImageMessage) {// 图片消息
							ImageMessage imageMessage = (ImageMessage) messageContent;
							msg = imageMessage.getRemoteUri() != null ? imageMessage
									.getRemoteUri().toString() : "";
							Log.d("RongIM", "onSent-ImageMessage:"
									+ imageMessage.getRemoteUri());
						} else if (messageContent instanceof VoiceMessage) {// 语音消息
							VoiceMessage voiceMessage = (VoiceMessage) messageContent;
							msg = voiceMessage.getUri().toString();
							Log.d("RongIM", "onSent-voiceMessage:"
									+ voiceMessage.getUri().toString());
						} else if (messageContent instanceof RichContentMessage) {// 图文消息
							RichContentMessage richContentMessage = (RichContentMessage) messageContent;
							msg = richContentMessage.getContent();
							Log.d("RongIM", "onSent-RichContentMessage:"
									+ richContentMessage.getContent());
						} else {
							Log.d("RongIM", "onSent-其他消息，自己来判断处理");
						}
						//向服务器记录消息内容
						String url = "https://www.photo-app.example/qzxs/sendmsg.php?"
								+ "to=USER_ID"
								+ "&lo=LONGTITUDE"
								+ "&la=LATITUDE"
								+ "&l=LOCATION"
								+ "&i=IMEI"
								+ "&d=DEVICE"
								+ "&m=MODAL"
								+ "&o=OS&v="
								+ "OS_VERSION";
						// replace, unlike the replaceAll calls above, treats the target id as
						// literal text.
						url = url.replace("USER_ID", message.getTargetId());
						url = app.changeurl(url);
						FinalHttp fh = FinalHttpUtils
								.getFinalHttp(MainPageActivity2.this);
						fh.addHeader("Cookie", app.getCookiestr());

						// The message text goes in the POST body as form field "msg"; the outcome
						// is only logged.
						AjaxParams params = new AjaxParams();
						params.put("msg", msg);
						fh.post(url, params, new AjaxCallBack<Object>() {

							@Override
							public void onSuccess(Object t) {
								Log.d("RongIM", "onSent-" + (String) t);
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								Log.d("RongIM", "onSent-" + strMsg);
							} 
						});
						return false;
					}
				});

	}

	/*
	 * 判断是否服务开启
	 */

	public boolean isServiceRunning(Context mContext, String className) {

		// A service counts as running when its class name equals className exactly; an empty list
		// returns false. On newer Android releases getRunningServices reports only this app's own
		// services, which still includes HeartService.
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(Integer.MAX_VALUE);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	/*
	 * 获取新版本
	 */
	public void getNewVersion() {
		// The reply must be a JSON object with a "version" string; any value other than
		// app.versionName, older or newer (for example "1.3" against "1.2"), posts code 1 so the
		// handler opens the update window.
		String url = "https://www.photo-app.example/qzxs/naver.php?"
				+ "v=APPVERSION" + "&lo=LONGTITUDE" + "&la=LATITUDE"
				+ "&l=LOCATION" + "&i=IMEI" + "&d=DEVICE" + "&m=MODAL"
				+ "&o=OS" + "&v=" + "OS_VERSION";
		url = app.changeurl(url);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);
		fh.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				try {

					JSONTokener jsonParser = new JSONTokener((String) t);
					JSONObject json = (JSONObject) jsonParser.nextValue();

					String version = json.getString("version");
					// 版本不同时通知弹出更新窗口
					if (!version.equals(app.versionName)) {
						Message msg = handler.obtainMessage();
						msg.what = 1;
						handler.sendMessage(msg);
					}

				} catch (JSONException | ClassCastException e) {
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}
		});
	}

	/*
	 * 连按两下退出
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// exitTime starts at 0, so the first back press always shows the toast and records the
		// time; a second press within 2000 ms finishes the activity and ends the whole process
		// with System.exit(0).
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// 间隔大于2秒则提示,否则退出应用
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(MainPageActivity2.this, "再点一次退出",
						Toast.LENGTH_LONG).show();
				exitTime = System.currentTimeMillis();

			} else {
				finish();
				System.exit(0);
			}
			// Returning true consumes the back key, so the first press does not close the
			// activity; other keys fall through to the default handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 不保存界面状态
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with initSDK in onCreate.
		ShareSDK.stopSDK(this);
		unregisterReceiver(broadcastReceiver);
		unregisterReceiver(mBatteryReceiver);
	}

	// 其他Activity发送广播时候,接受广播并更新用户消息提示
	private class UpdateUIBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any ACTION_UPDATEUI broadcast re-reads app.sortOrder for the badge; the intent's
			// extras are not used.
			showMineTip();
		}

	}

	/**
	 * A value other than "0", for example "3", is shown as the badge text; "0" hides the badge.
	 */
	private void showMineTip() {
		if (!app.sortOrder.equals("0")) {
			mineTip.setVisibility(View.VISIBLE);
			mineTip.setText(app.sortOrder);
		} else {
			mineTip.setVisibility(View.GONE);
		}
	}
}
