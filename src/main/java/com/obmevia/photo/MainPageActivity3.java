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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.obmevia.photo.fragment.FaXianFragment;
import com.obmevia.photo.fragment.HomeFragment5;
import com.obmevia.photo.fragment.MessageFragment;
import com.obmevia.photo.fragment.WoDeFragment;
import com.obmevia.photo.model.UserInfos;
import com.obmevia.photo.model.UserInfosDb;
import com.obmevia.photo.receiver.BatteryReceiver;
import com.obmevia.photo.util.EggPlantUtils;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.RongIMUtils;
import com.obmevia.photo.util.SharedPrefUtils;
import com.obmevia.photo.util.StringUtils;
import com.obmevia.photo.widget.AccountDialogs;
import com.obmevia.photo.widget.CallbackHandler;
import com.obmevia.photo.widget.DialogUtils;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Main tab container. Five bottom tabs switch among cached fragments, and the "qieba" button opens
 * the publish panel. Fragments are hidden and shown rather than replaced, so each tab keeps its
 * view state while another tab is in front.
 */
@SuppressWarnings("deprecation")
public class MainPageActivity3 extends BaseActivity implements
		View.OnClickListener {
	private ImageView homeTabImage;
	private ImageView messageTabImage;
	private ImageView accountTabImage;
	private ImageView mineTabImage;
	private ImageView ksTabImage;

	private TextView homeTabText;
	private TextView messageTabText;
	private TextView accountTabText;
	private TextView mineTabText;
	private TextView ksTabText;

	private ImageView qiebaTabImage;

	private ImageView messageTipImage;
	private TextView mineTipText;

	private FrameLayout homeMask;// home mask
	private ImageView homeTipImage;// home tip image
	private ImageView homeOkImage;// home ok image
	private ImageView homeArrowImage;// home arrow image

	private UserInfosDb userInfosDb;

	private Fragment currentFragment;
	private HomeFragment5 homeFragment;
	private MessageFragment messageFragment;
	private FaXianFragment faXianFragment;
	private WoDeFragment woDeFragment;
	

	private RefreshReceiver refreshReceiver;
	private PhotoApplication app;
	private Context mContext;

	public AccountDialogs popupWindow = null;

	/**
	 * Message 1 shows the update dialog, which needs popupWindow created in onCreate. Message 101
	 * shows the IM error dialog.
	 */
	private CallbackHandler messageHandler = new CallbackHandler(
			new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					if (msg.what == 1) {
						popupWindow.showUpdateDialog(new View(
								MainPageActivity3.this));
					}
					if (msg.what == 101) {
						DialogUtils.showMessageDialog(
								MainPageActivity3.this, "IM通讯错误,请稍后重试");
					}
					return false;
				}

			});
	public RongIM.OnReceiveUnreadCountChangedListener unreadCountListener = new RongIM.OnReceiveUnreadCountChangedListener() {

		@Override
		public void onMessageIncreased(int count) {
			// Zero hides the unread dot; any other count shows it.
			if (count == 0)
				messageTipImage.setVisibility(View.GONE);
			else
				messageTipImage.setVisibility(View.VISIBLE);
		}

	};

	private BatteryReceiver batteryReceiver = new BatteryReceiver();

	/**
	 * Order matters. app, popupWindow and userInfosDb must exist before initRongIM and
	 * checkVersion, whose callbacks use them. The tab views must be bound before initData and
	 * onResume touch messageTipImage. showHomeFragment runs last so currentFragment is set before
	 * any tab click can reach switchFragment.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_page_4);

		app = (PhotoApplication) getApplication();
		mContext = MainPageActivity3.this;
		app.pendingState = 1;
		popupWindow = new AccountDialogs(this, app);
		userInfosDb = new UserInfosDb(this, app);
		CrashHandler.getInstance().init(MainPageActivity3.this);

		// 初始化融云IM
		initRongIM();
		connectRongIM();

		// Starts HeartService only if it is not already listed as running.
		if (!isServiceRunning(this, "com.obmevia.photo.HeartService")) {
			startService(new Intent(MainPageActivity3.this, HeartService.class));
		}
		ShareSDK.initSDK(MainPageActivity3.this);
		checkVersion();

		initBottomTabs();
		initData();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.updateUI");
		refreshReceiver = new RefreshReceiver();
		registerReceiver(refreshReceiver, intentFilter);
		// 电池信息监控
		registerReceiver(batteryReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		showHomeFragment();
	}

	private void initBottomTabs() {
		initHomeMask();
		LinearLayout homeTabLayout = (LinearLayout) findViewById(R.id.main_page_btn_home);
		RelativeLayout messageTabLayout = (RelativeLayout) findViewById(R.id.main_page_btn_message);
		LinearLayout accountTabLayout = (LinearLayout) findViewById(R.id.main_page_btn_account);
		RelativeLayout mineTabLayout = (RelativeLayout) findViewById(R.id.main_page_btn_mine);
		LinearLayout ksTabLayout = (LinearLayout) findViewById(R.id.main_page_btn_ks);
		RelativeLayout qiebaTabLayout = (RelativeLayout) findViewById(R.id.main_page_btn_qieba);

		homeTabLayout.setOnClickListener(this);
		messageTabLayout.setOnClickListener(this);
		accountTabLayout.setOnClickListener(this);
		mineTabLayout.setOnClickListener(this);
		ksTabLayout.setOnClickListener(this);
		qiebaTabLayout.setOnClickListener(this);

		homeTabImage = (ImageView) findViewById(R.id.main_page_btn_home_img);
		messageTabImage = (ImageView) findViewById(R.id.main_page_btn_message_img);
		accountTabImage = (ImageView) findViewById(R.id.main_page_btn_account_img);
		mineTabImage = (ImageView) findViewById(R.id.main_page_btn_mine_img);
		ksTabImage = (ImageView) findViewById(R.id.main_page_btn_ks_img);

		homeTabText = (TextView) findViewById(R.id.main_page_btn_home_text);
		messageTabText = (TextView) findViewById(R.id.main_page_btn_message_text);
		accountTabText = (TextView) findViewById(R.id.main_page_btn_account_text);
		mineTabText = (TextView) findViewById(R.id.main_page_btn_mine_text);
		ksTabText = (TextView) findViewById(R.id.main_page_btn_ks_text);

		qiebaTabImage = (ImageView) findViewById(R.id.main_page_btn_qieba_img);

		// Home is the initially selected tab, so its label starts highlighted.
		homeTabText.setTextColor(getResources().getColor(R.color.qiezi_orange));

		messageTipImage = (ImageView) findViewById(R.id.main_page_btn_message_tip);
		mineTipText = (TextView) findViewById(R.id.main_page_btn_mine_tip);
	}

	/**
	 * 初始化home mask
	 */
	private void initHomeMask() {
		homeMask = (FrameLayout) findViewById(R.id.home_mask);
		homeMask.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// swallow clicks so they don't reach the views beneath the mask
			}
		});
		homeTipImage = (ImageView) findViewById(R.id.home_tip);
		homeOkImage = (ImageView) findViewById(R.id.home_ok);
		homeArrowImage = (ImageView) findViewById(R.id.home_arrow);
	}

	private void initData() {
		final Conversation.ConversationType[] conversationTypes = {
				Conversation.ConversationType.PRIVATE,
				Conversation.ConversationType.DISCUSSION,
				Conversation.ConversationType.GROUP,
				Conversation.ConversationType.SYSTEM,
				Conversation.ConversationType.APP_PUBLIC_SERVICE,
				Conversation.ConversationType.PUBLIC_SERVICE };
		// The unread-count listener is registered 500 ms later on the main thread. Its callback
		// writes to messageTipImage, bound earlier in initBottomTabs.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				RongIM.getInstance().setOnReceiveUnreadCountChangedListener(
						unreadCountListener, conversationTypes);
			}
		}, 500);
	}

	private void showHomeFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (homeFragment == null) {
			homeFragment = HomeFragment5.newInstance();
		}

		// Adds home only when no fragment is current yet, so a repeated call never adds it twice.
		if (currentFragment == null) {
			ft.add(R.id.main_page_content, homeFragment);
			ft.commit();
			currentFragment = homeFragment;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// An extraC of "" or "0" means nothing unread.
		if (app.extraC.equals("") || app.extraC.equals("0")) {
			messageTipImage.setVisibility(View.GONE);
		} else {
			messageTipImage.setVisibility(View.VISIBLE);
		}
		refreshMessageTip();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void selectHomeTab() {
		if (homeFragment == null)
			homeFragment = HomeFragment5.newInstance();

		homeTabImage.setImageResource(R.drawable.main_page_btn_home_s);
		messageTabImage.setImageResource(R.drawable.main_page_btn_message_n);
		accountTabImage.setImageResource(R.drawable.main_page_btn_faxian_n);
		mineTabImage.setImageResource(R.drawable.main_page_btn_mine_n);

		ksTabImage.setImageResource(R.drawable.main_page_btn_ks_n);

		homeTabText.setTextColor(getResources().getColor(R.color.qiezi_orange));
		messageTabText.setTextColor(getResources()
				.getColor(R.color.qiezi_black));
		accountTabText
				.setTextColor(getResources().getColor(R.color.qiezi_black));
		mineTabText.setTextColor(getResources().getColor(R.color.qiezi_black));

		ksTabText.setTextColor(getResources().getColor(R.color.qiezi_black));

		qiebaTabImage.setImageResource(R.drawable.icon_func);

		switchFragment(homeFragment);
		// Refreshes home content every time this method is used to return to home.
		homeFragment.refreshCurrentFragment();
	}

	/**
	 * Hides the current fragment and adds the target on first use, or shows it if it was already
	 * added. Requires currentFragment to be non-null, which showHomeFragment guarantees during
	 * onCreate. Passing the fragment that is already current does nothing.
	 */
	public void switchFragment(Fragment targetFragment) {
		if (currentFragment != targetFragment) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			if (!targetFragment.isAdded()) {
				ft.hide(currentFragment)
						.add(R.id.main_page_content, targetFragment).commit();
			} else {
				ft.hide(currentFragment).show(targetFragment).commit();
			}

			currentFragment = targetFragment;
		}
	}

	@Override
	public void onClick(View view) {
		// A user index of 0 means no login. Every tab, including the publish button, then opens
		// the login page instead of switching.
		if (app.getUserIndex() == 0) {
			Intent intent = new Intent(MainPageActivity3.this,
					LoginActivity.class);
			EggPlantUtils.showLoginPage(mContext, intent);
		} else {
			switch (view.getId()) {

			case R.id.main_page_btn_home:
				if (homeFragment == null) {
					homeFragment = HomeFragment5.newInstance();
				}
				homeFragment.setUserVisibleHint(true);
				homeTabImage.setImageResource(R.drawable.main_page_btn_home_s);
				messageTabImage
						.setImageResource(R.drawable.main_page_btn_message_n);
				accountTabImage
						.setImageResource(R.drawable.main_page_btn_faxian_n);
				mineTabImage.setImageResource(R.drawable.main_page_btn_mine_n);

				ksTabImage.setImageResource(R.drawable.main_page_btn_ks_n);

				homeTabText.setTextColor(getResources().getColor(
						R.color.qiezi_orange));
				messageTabText.setTextColor(getResources().getColor(
						R.color.qiezi_black));
				accountTabText.setTextColor(getResources().getColor(
						R.color.qiezi_black));
				mineTabText.setTextColor(getResources().getColor(
						R.color.qiezi_black));

				ksTabText.setTextColor(getResources().getColor(
						R.color.qiezi_black));

				qiebaTabImage.setImageResource(R.drawable.icon_func);

				switchFragment(homeFragment);
				// pendingState records the selected tab: 1 home, 2 message, 3 discover, 4 mine.
				app.pendingState = 1;
				break;
			case R.id.main_page_btn_message:
				// The message tab is shown only when the IM connection is ready. Otherwise it
				// connects first and switches only from the success callback.
				if (!app.ready) {// 判断与融云IM的联接
					this.connectRongIMAndShowMessage();
				} else {
					if (messageFragment == null)
						messageFragment = new MessageFragment();
					homeTabImage
							.setImageResource(R.drawable.main_page_btn_home_n);
					messageTabImage
							.setImageResource(R.drawable.main_page_btn_message_s);
					accountTabImage
							.setImageResource(R.drawable.main_page_btn_faxian_n);
					mineTabImage.setImageResource(R.drawable.main_page_btn_mine_n);

					ksTabImage.setImageResource(R.drawable.main_page_btn_ks_n);

					homeTabText.setTextColor(getResources().getColor(
							R.color.qiezi_black));
					messageTabText.setTextColor(getResources().getColor(
							R.color.qiezi_orange));
					accountTabText.setTextColor(getResources().getColor(
							R.color.qiezi_black));
					mineTabText.setTextColor(getResources().getColor(
							R.color.qiezi_black));

					ksTabText.setTextColor(getResources().getColor(
							R.color.qiezi_black));

					qiebaTabImage.setImageResource(R.drawable.icon_func);

					switchFragment(messageFragment);
					app.pendingState = 2;
				}
				break;

			case R.id.main_page_btn_account:
				if (faXianFragment == null) {
					faXianFragment = new FaXianFragment();
				}
				faXianFragment.setUserVisibleHint(true);
				homeTabImage.setImageResource(R.drawable.main_page_btn_home_n);
				messageTabImage
						.setImageResource(R.drawable.main_page_btn_message_n);
				accountTabImage
						.setImageResource(R.drawable.main_page_btn_faxian_s);
				mineTabImage.setImageResource(R.drawable.main_page_btn_mine_n);

				ksTabImage.setImageResource(R.drawable.main_page_btn_ks_n);

				homeTabText.setTextColor(getResources().getColor(
						R.color.qiezi_black));
				messageTabText.setTextColor(getResources().getColor(
						R.color.qiezi_black));
				accountTabText.setTextColor(getResources().getColor(
						R.color.qiezi_orange));
				mineTabText.setTextColor(getResources().getColor(
						R.color.qiezi_black));

				ksTabText.setTextColor(getResources().getColor(
						R.color.qiezi_black));

				qiebaTabImage.setImageResource(R.drawable.icon_func);

				switchFragment(faXianFragment);
				app.pendingState = 3;
				break;

			case R.id.main_page_btn_mine:
				if (woDeFragment == null)
					woDeFragment = new WoDeFragment();
				homeTabImage.setImageResource(R.drawable.main_page_btn_home_n);
				messageTabImage
						.setImageResource(R.drawable.main_page_btn_message_n);
				accountTabImage
						.setImageResource(R.drawable.main_page_btn_faxian_n);
				mineTabImage.setImageResource(R.drawable.main_page_btn_mine_s);

				ksTabImage.setImageResource(R.drawable.main_page_btn_ks_n);

				homeTabText.setTextColor(getResources().getColor(
						R.color.qiezi_black));
				messageTabText.setTextColor(getResources().getColor(
						R.color.qiezi_black));
				accountTabText.setTextColor(getResources().getColor(
						R.color.qiezi_black));
				mineTabText.setTextColor(getResources().getColor(
						R.color.qiezi_orange));

				ksTabText.setTextColor(getResources().getColor(
						R.color.qiezi_black));

				qiebaTabImage.setImageResource(R.drawable.icon_func);

				switchFragment(woDeFragment);
				app.pendingState = 4;
				// Opening the mine tab merges the fan count and clears its badge.
				this.syncFansCount();
				break;

			case R.id.main_page_btn_ks:
				// This tab has no action.
				break;

			case R.id.main_page_btn_qieba:
				Intent intentPub = new Intent(this, PublishPanelActivity.class);
				// Request code 10; onActivityResult only defers to the superclass.
				startActivityForResult(intentPub, 10);
				overridePendingTransition(R.anim.in_from_bottom, R.anim.nothing);
				break;
			}
		}
	}

	/**
	 * An empty stored token skips the connect, and app.ready keeps its previous value. The
	 * callbacks only update app.ready and report errors.
	 */
	private void connectRongIM() {
		SharedPreferences sp = this.getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		String token = sp.getString("rongIM_token", "");
		if (!token.equals("")) {
			RongIM.connect(token, new RongIMClient.ConnectCallback() {
				@Override
				public void onTokenIncorrect() {
					app.ready = false;
					RongIMUtils
							.regetToken(app, MainPageActivity3.this, token);
					// The error dialog is posted through messageHandler as message 101 instead of
					// being shown directly from the callback.
					messageHandler.obtainMessage(101).sendToTarget();
				}

				@Override
				public void onSuccess(String userId) {
					app.ready = true;
				}

				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					app.ready = false;
					Toast.makeText(MainPageActivity3.this, "IM通讯错误,请稍后重试",
							Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * Same connect as connectRongIM, but on success it also selects the message tab.
	 */
	private void connectRongIMAndShowMessage() {
		SharedPreferences sp = this.getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		String token = sp.getString("rongIM_token", "");
		if (!token.equals("")) {
			RongIM.connect(token, new RongIMClient.ConnectCallback() {
				@Override
				public void onSuccess(String userId) {
					app.ready = true;

					if (messageFragment == null) {
						messageFragment = new MessageFragment();
					}
					homeTabImage
							.setImageResource(R.drawable.main_page_btn_home_n);
					messageTabImage
							.setImageResource(R.drawable.main_page_btn_message_s);
					accountTabImage
							.setImageResource(R.drawable.main_page_btn_faxian_n);
					mineTabImage.setImageResource(R.drawable.main_page_btn_mine_n);
					homeTabText.setTextColor(getResources().getColor(
							R.color.qiezi_black));
					messageTabText.setTextColor(getResources().getColor(
							R.color.qiezi_orange));
					accountTabText.setTextColor(getResources().getColor(
							R.color.qiezi_black));
					mineTabText.setTextColor(getResources().getColor(
							R.color.qiezi_black));

					qiebaTabImage.setImageResource(R.drawable.icon_func);

					switchFragment(messageFragment);
				}

				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					app.ready = false;
					Toast.makeText(MainPageActivity3.this, "IM通讯错误,请稍后重试",
							Toast.LENGTH_LONG).show();
				}

				@Override
				public void onTokenIncorrect() {
					app.ready = false;
					RongIMUtils
							.regetToken(app, MainPageActivity3.this, token);
					messageHandler.obtainMessage(101).sendToTarget();
				}

			});
		}
	}

	@SuppressWarnings("deprecation")
	private void initRongIM() {
		List<UserInfos> userList = new ArrayList<UserInfos>();
		userList = FinalDb.create(MainPageActivity3.this)
				.findAll(UserInfos.class);
		StringBuilder userIds = new StringBuilder();
		for (UserInfos userInfo : userList) {
			userIds.append(userInfo.getUserid()).append(",");
		}

		if (app.getUserIndex() != 0) {
			userIds.append(app.getUserIndex());
		} else {
			if (userIds.length() > 0) {
				userIds.deleteCharAt(userIds.length() - 1);
			}
		}

		// userIds is comma-joined. Stored users 12 and 34 with user index 7 give "12,34,7". With
		// index 0 the trailing comma is dropped, giving "12,34". With no stored users and index 0
		// it is empty.
		String serviceUrl = "https://www.photo-service.example/api/ulist.php?ids=USER_IDS&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
				.replaceAll("USER_IDS", userIds.toString());
		String url = app.buildSignedUrl(serviceUrl);
		FinalHttp finalHttp = FinalHttpUtils.getFinalHttp(this);
		finalHttp.addHeader("Cookie", app.getCookieJson());
		finalHttp.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				final String content = (String) t;
				// Parsing and DB writes run off the UI thread. A JSON or cast error stops the loop
				// silently, and entries saved before the bad one stay saved. A missing uid,
				// nickname or face is stored as an empty string, and a nickname that fails to
				// decode is stored empty.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							JSONTokener jsonTokener = new JSONTokener(content);
							JSONObject jsonObject = (JSONObject) jsonTokener
									.nextValue();
							JSONArray chatArray = jsonObject.getJSONArray("list");
							for (int i = 0; i < chatArray.length(); i++) {
								JSONObject chatObject = (JSONObject) chatArray
										.get(i);
								String userId = "";
								if (chatObject.has("uid")) {
									userId = chatObject.getString("uid");
								}
								String llUserNick = "";
								if (chatObject.has("usNickName")) {
									try {
										llUserNick = URLDecoder.decode(
												chatObject.getString("usNickName"),
												"UTF-8");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									} catch (IllegalArgumentException e) {
										e.printStackTrace();
									}
								}
								String llUserPortrait = "";
								if (chatObject.has("usFace")) {
									llUserPortrait = chatObject
											.getString("usFace");
								}
								userInfosDb.saveUserInfo(userId, llUserNick,
										llUserPortrait);
							}
						} catch (JSONException e) {

						} catch (ClassCastException e) {
						}
					}
				}).start();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {

			}
		});

		RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {

			@Override
			public UserInfo getUserInfo(final String userId) {
				UserInfo user = null;
				List<UserInfos> userList = new ArrayList<UserInfos>();
				userList = FinalDb.create(MainPageActivity3.this)
						.findAllByWhere(UserInfos.class,
								"userid='" + String.valueOf(userId).replace("'", "''") + "'");
				// On a cache miss this returns null at once and fetches the profile
				// asynchronously. Only later lookups of the same id find it in the local DB.
				if (userList.size() == 0) {
					String serviceUrl = "https://www.photo-service.example/api/usp.php?u=USER_ID&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
							.replaceAll("USER_ID", "" + userId);
					String url = app.buildSignedUrl(serviceUrl);
					FinalHttp finalHttp = FinalHttpUtils
							.getFinalHttp(MainPageActivity3.this);
					finalHttp.addHeader("Cookie", app.getCookieJson());
					finalHttp.get(url, new AjaxCallBack<Object>() {

						@Override
						public void onSuccess(Object t) {
							try {
								JSONTokener jsonTokener = new JSONTokener(
										(String) t);
								JSONObject jsonObject = (JSONObject) jsonTokener
										.nextValue();
								String uNick = jsonObject.getString("nick");
								String uFace = jsonObject.getString("face");
								userInfosDb.saveUserInfo(userId, uNick, uFace);
							} catch (JSONException e) {

							} catch (ClassCastException e) {
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {

						}
					});
					user = null;
				} else {
					UserInfos userInfo = userList.get(0);
					user = new UserInfo(userInfo.getUserid(),
							userInfo.getUsername(),
							Uri.parse(userInfo.getPortrait().contains("http://") ? userInfo
									.getPortrait() : "http://static.photo-service.example/"
									+ userInfo.getPortrait()));
				}

				return user;
			}

		}, true);

		// Private conversations offer only the image and camera input extensions.
		InputProvider.ExtendProvider[] provider = {
				new ImageInputProvider(RongContext.getInstance()),
				new CameraInputProvider(RongContext.getInstance()),
		};
		RongIM.resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, provider);

		RongIM.getInstance().setSendMessageListener(
				new RongIM.OnSendMessageListener() {

					@Override
					public io.rong.imlib.model.Message onSend(io.rong.imlib.model.Message message) {

						return message;
					}

					// Every sent message is mirrored to the server, whatever its sent status,
					// including FAILED. Text and rich messages send their text, images their
					// remote URI and voice its URI. Any other type sends an empty msg. The
					// error-code branches take no action.
					@Override
					public boolean onSent(io.rong.imlib.model.Message message,
							RongIM.SentMessageErrorCode sentMessageErrorCode) {
						if (message.getSentStatus() == io.rong.imlib.model.Message.SentStatus.FAILED) {
							if ((sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_CHATROOM)) {
								// 不在聊天室
							} else if ((sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_DISCUSSION)) {
								// 不在讨论组
							} else if ((sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_GROUP)) {
								// 不在群组
							} else if ((sentMessageErrorCode == RongIM.SentMessageErrorCode.REJECTED_BY_BLACKLIST)) {
								// 你在他的黑名单中
							}
						}
						MessageContent messageContent = message.getContent();
						String messageText = "";
						if (messageContent instanceof TextMessage) {
							messageText = ((TextMessage) messageContent)
									.getContent();
						} else if (messageContent instanceof ImageMessage) {
							Uri remoteUri = ((ImageMessage) messageContent)
									.getRemoteUri();
							messageText = remoteUri != null ? remoteUri.toString() : "";
						} else if (messageContent instanceof VoiceMessage) {
							messageText = ((VoiceMessage) messageContent)
									.getUri().toString();
						} else if (messageContent instanceof RichContentMessage) {
							messageText = ((RichContentMessage) messageContent)
									.getContent();
						} else {
							messageText = "";
						}

						String serviceUrl = "https://www.photo-service.example/api/sendmsg.php?to=USER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
								.replace("USER_ID", message.getTargetId());
						String url = app.buildSignedUrl(serviceUrl);
						FinalHttp finalHttp = FinalHttpUtils
								.getFinalHttp(MainPageActivity3.this);
						finalHttp.addHeader("Cookie", app.getCookieJson());
						AjaxParams ap = new AjaxParams();
						ap.put("msg", messageText);
						finalHttp.post(url, ap, new AjaxCallBack<Object>() {

							@Override
							public void onSuccess(Object t) {

							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
							}
						});

						// Returning false leaves the IM kit's default handling in place.
						return false;
					}
				});
	}

	/**
	 * Matches the full class name. An empty running-service list returns false.
	 */
	public boolean isServiceRunning(Context mContext, String className) {
		boolean IsRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(Integer.MAX_VALUE);
		if (serviceList.size() <= 0) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className) == true) {
				IsRunning = true;
				break;
			}
		}

		return IsRunning;
	}

	public void checkVersion() {
		String serviceUrl = "https://www.photo-service.example/api/naver.php?v=APPVERSION&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
		String url = app.buildSignedUrl(serviceUrl);
		FinalHttpUtils.getFinalHttp(this).get(url,
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						try {
							JSONTokener jsonTokener = new JSONTokener(
									(String) t);
							JSONObject jsonObject = (JSONObject) jsonTokener
									.nextValue();
							String version = jsonObject.getString("version");
							// Any difference from versionName triggers the dialog, not only a
							// newer version. The request goes through messageHandler as message 1.
							if (!version.equals(app.versionName)) {
								Message msg = messageHandler.obtainMessage();
								msg.what = 1;
								messageHandler.sendMessage(msg);
							}
						} catch (JSONException e) {

						} catch (ClassCastException e) {
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {

					}
				});
	}

	private long lastBackPressTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Two back presses within 2000 ms exit. A press at t=0 shows the toast, and a second
			// at t=1500 exits. A second at t=2500 shows the toast again and restarts the window.
			// Because lastBackPressTime starts at 0, the first press always shows the toast.
			if (System.currentTimeMillis() - lastBackPressTime > 2000) {
				Toast.makeText(this, "再点一次退出", Toast.LENGTH_LONG).show();
				lastBackPressTime = System.currentTimeMillis();
			} else {
				finish();
				// Ends the whole process, not just this activity.
				System.exit(0);
			}
			// Consuming the key keeps the default back handling from finishing the activity on the
			// first press.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Skipping super means the fragment manager saves no state. After recreation no fragments are
	 * restored, and onCreate adds a fresh home fragment.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// instance state is not saved
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(MainPageActivity3.this);
		// Both receivers registered in onCreate must be unregistered here, or the activity leaks
		// them.
		unregisterReceiver(refreshReceiver);
		unregisterReceiver(batteryReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Refreshes the mine badge whenever an "action.updateUI" broadcast arrives.
	 */
	private class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			MainPageActivity3.this.refreshMessageTip();
		}

	}

	/**
	 * 刷新“我的”标签上的提示数字
	 */
	private void refreshMessageTip() {
		// zoomLevel must be a numeric string, because parseInt throws otherwise. "0" hides the
		// badge, "42" shows "42" and "150" shows "99+".
		if (!app.zoomLevel.equals("0")) {
			mineTipText.setVisibility(View.VISIBLE);
			if (Integer.parseInt(app.zoomLevel) > 99) {
				mineTipText.setText("99+");
			} else {
				mineTipText.setText(app.zoomLevel);
			}
		} else {
			mineTipText.setVisibility(View.GONE);
		}
	}

	/**
	 * 同步粉丝数量
	 */
	private void syncFansCount() {
		String fans = app.sortOrder;
		String originFans = SharedPrefUtils.readSysInfo(app, "fans");

		// Stores the larger of the current and stored fan counts. Current "30" against stored "25"
		// saves "30", and current "20" keeps "25". The stored value must also parse as an integer.
		// The badge count is then reset to "0".
		if (!StringUtils.isEmpty(fans) && StringUtils.isNumeric(fans)) {
			int fansInt = Integer.parseInt(fans);
			int originFansInt = Integer.parseInt(originFans);
			Map<String, String> map = new HashMap<String, String>();
			map.put("fans", fansInt <= originFansInt ? originFans : fans);
			SharedPrefUtils.saveSysInfo(app, map);
			app.zoomLevel = "0";
		}

		this.refreshMessageTip();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (app.pendingState == 1) {
		} else if (app.pendingState != 5) {

		}
		return super.dispatchTouchEvent(ev);
	}
}
