/*
 * Builds the home screen at runtime from page-view records. Each record of type "button" becomes a
 * PercentIconTextView placed by percentage coordinates in a PercentLayout sized to the screen
 * height minus the status bar. Some buttons ask for login while the user index is 0 and otherwise
 * open the deep link held in the clicked view's tag. A main-thread Handler takes message 1 from
 * the version check to show the update dialog, and message 2 from a scheduled task to flip the ad
 * banner page. onStart starts the banner rotation and onStop shuts it down, while onResume redraws
 * the login tile and can attach an ad banner.
 */
package com.obmevia.photo;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.obmevia.photo.model.PageView;
import com.obmevia.photo.model.PageViewDb;
import com.obmevia.photo.model.UserInfos;
import com.obmevia.photo.model.UserInfosDb;
import com.obmevia.photo.util.FinalHttpUtils;
import com.obmevia.photo.util.SysBackgroundColor;
import com.obmevia.photo.widget.AccountDialogs;
import com.obmevia.photo.widget.AccountDialogs.LoginCallback;
import com.obmevia.photo.widget.AdBannerView;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.widget.PercentIconTextView;
import com.obmevia.photo.widget.PercentLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FirstPageActivity extends Activity {
	/**
	 * Assigned at the end of onCreate on the main thread, so the version-check callback and
	 * PageSwitchTask both deliver their messages to the main thread through it.
	 */
	public Handler handler;
	private PhotoApplication app = null;

	private ImageView iconView = null;
	public AccountDialogs accountHelper = null;
	private AlertDialog alertDialog = null;
	private int direction = 1;
	/**
	 * Full display size in pixels, taken before the status bar is subtracted; button sizes are
	 * computed as percentages of these values.
	 */
	public int height = 0;
	public int width = 0;
	private View placeholderView = null;
	private PageViewDb pageViewDb = null;
	private AdBannerView adHelper = null;
	private PercentLayout pageLayout = null;
	private List<Map<String, String>> pageItems = new ArrayList<Map<String, String>>();
	private int pageCounter = 0;
	/**
	 * Holds one child at a time: loginText while the user index is 0, mineIcon otherwise; it stays
	 * null unless a record named "inforbtn" exists.
	 */
	private LinearLayout loginLayout;
	private TextView loginText;
	private ImageView mineIcon;
	private UserInfosDb userInfosDb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (PhotoApplication) getApplication();
		ShareSDK.initSDK(this);

		// 判断服务是否已经启动
		if (!this.isServiceRunning(FirstPageActivity.this, "com.obmevia.photo.HeartService")) {
			Intent mIntent = new Intent(FirstPageActivity.this, com.obmevia.photo.HeartService.class);
			startService(mIntent);
		}

		accountHelper = new AccountDialogs(this, app);
		userInfosDb = new UserInfosDb(FirstPageActivity.this, app);
		// Both calls send asynchronous HTTP requests; checkAppVersion's callback posts to handler,
		// which is assigned later in this method.
		fetchUserInfo();
		checkAppVersion();

		// draw the page based on passed parameters
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		height = metrics.heightPixels;
		width = metrics.widthPixels;
		// Subtracting the status bar makes layout percentages refer to the usable area, e.g. 1920
		// px tall with a 72 px bar gives 1848 px.
		pageLayout = new PercentLayout(this, width, height - app.statusBarHeight);
		this.setContentView(pageLayout);

		// add icons and ad
		pageViewDb = new PageViewDb(FirstPageActivity.this);
		List<PageView> views = pageViewDb.getPageView();
		// Falls back to the local page-view source when the stored list is empty.
		if (views.size() < 1) {
			pageViewDb.getPageViewfromLocal();
		}

		// Indexed by each record's butid, so the order of this array decides which icon a stored
		// record shows; it has 55 entries, indices 0 to 54.
		int iconIds[] = new int[] { R.drawable.v4new, R.drawable.v4near, R.drawable.v4theme, R.drawable.v4xiaoxiao,
				R.drawable.v4game, R.drawable.v4joy, R.drawable.v4moive, R.drawable.v4eshop, R.drawable.v5task,
				R.drawable.v5dream, R.drawable.v5mine, R.drawable.v5account, R.drawable.v5sponor, R.drawable.v5history,
				R.drawable.v4manhua, R.drawable.v4audio, R.drawable.v4tuya, R.drawable.v4eshop2, R.drawable.v4near2,
				R.drawable.v4gaobige, R.drawable.v4gaobige2, R.drawable.v4card, R.drawable.v4card2,
				R.drawable.v4screenshot, R.drawable.v4screenshot2, R.drawable.v4audio2, R.drawable.v4video,
				R.drawable.v4video2, R.drawable.v4manhua2, R.drawable.v4tuya2, R.drawable.v4wenyi, R.drawable.v4wenyi2,
				R.drawable.v4recorment, R.drawable.v4recorment2, R.drawable.v4xiaoxiao2, R.drawable.v4moive2,
				R.drawable.v4game2, R.drawable.v4enjoy2, R.drawable.v4capture2, R.drawable.v4capture,
				R.drawable.v4theme2, R.drawable.v4highest2, R.drawable.v4highest, R.drawable.v4higtestpv2,
				R.drawable.v4higtestpv, R.drawable.v4new2, R.drawable.v4history, R.drawable.v4history2,
				R.drawable.v4read, R.drawable.v4read2, R.drawable.emoment, R.drawable.v4daily, R.drawable.v4daily2,
				R.drawable.v4stick, R.drawable.v4stick2 };

		adHelper = new AdBannerView(FirstPageActivity.this, app);
		for (int i = 0; i < views.size(); i++) {
			PageView view = views.get(i);
			if (view.getType().equals("button")) {
				// An out-of-range id falls back to index 3, e.g. butid 60 shows v4xiaoxiao.
				if (view.getButid() > iconIds.length - 1)
					view.setButid(3);
				// Colours arrive as strings; Color.parseColor throws IllegalArgumentException on
				// one it cannot parse, which ends onCreate.
				PercentIconTextView btn = new PercentIconTextView(this, width, height, view.getButw(), view.getButh(),
						iconIds[view.getButid()], view.getButtitle(), Color.parseColor(view.getButbakcolor()),
						Color.parseColor(view.getButtextcolor()), view.getButuri());

				// Margin order expected by addPercentViewWithPadding is left, top, right, bottom.
				int[] margin = new int[] { view.getMarginleft(), view.getMargintop(), view.getMarginright(),
						view.getMarginbottom() };
				pageLayout.addPercentViewWithPadding(btn, view.getSitex(), view.getSitey(), view.getWidth(), view.getHeight(),
						margin);

				String[] us = btn.info.uri.split("://");
				if (us.length > 1) {
					us[1] = us[1].replaceAll("", "");
					if (us[0].equals("qzweb")) {
						String[] uaddrs = us[1].split("&/&");
						if (uaddrs[0].equals("2")) {
							btn.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// User index 0 means logged out: the login dialog is shown,
									// and on success the login tile is rebuilt.
									if (app.getUserIndex() == 0) {
										accountHelper.notifyOnDismiss = true;
										accountHelper.showLoginDialog(v, new LoginCallback() {

											@Override
											public void onSuccess() {
												// Clears the tile before adding so it never holds
												// both loginText and mineIcon.
												loginLayout.removeAllViews();
												if (app.getUserIndex() == 0) {
													loginLayout.addView(loginText);
												} else {
													loginLayout.addView(mineIcon);
												}
											}

										});
									} else {
										// The target is read from the clicked view's tag, not from
										// uaddrs, and is started only when DeepLinkIntent marks it
										// handled.
										String uaddr = (String) v.getTag();
										DeepLinkIntent intent = new DeepLinkIntent(FirstPageActivity.this, uaddr);
										if (intent.handled)
											FirstPageActivity.this.startActivity(intent);
									}
								}
							});
						}
					}
				}

				// A view keeps one click listener, so for these names this listener replaces any
				// qzweb one set above; unlike that one, it also calls
				// SysBackgroundColor.setCurColor before starting the link.
				if (view.getViewname().equals("accountbtn") || view.getViewname().equals("pubbtn")
						|| view.getViewname().equals("dreambtn")) {
					btn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (app.getUserIndex() == 0) {
								accountHelper.notifyOnDismiss = true;
								accountHelper.showLoginDialog(v, new LoginCallback() {

									@Override
									public void onSuccess() {
										loginLayout.removeAllViews();
										if (app.getUserIndex() == 0) {
											loginLayout.addView(loginText);
										} else {
											loginLayout.addView(mineIcon);
										}
									}

								});
							} else {
								String uaddr = (String) v.getTag();
								DeepLinkIntent intent = new DeepLinkIntent(FirstPageActivity.this, uaddr);
								SysBackgroundColor.setCurColor(app);
								if (intent.handled)
									FirstPageActivity.this.startActivity(intent);
							}
						}
					});
				} else if (view.getViewname().equals("inforbtn")) {
					// The info button drops its own children and hosts a centred vertical
					// LinearLayout that the login state fills.
					btn.removeAllViews();
					// Pixel sizes from percentages with integer division, e.g. width 1080 and butw
					// 10 give 108.
					int tipw = width * view.getButw() / 100;
					int tiph = height * view.getButh() / 100;
					this.loginLayout = new LinearLayout(FirstPageActivity.this);
					RelativeLayout.LayoutParams layoutparas = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					layoutparas.addRule(RelativeLayout.CENTER_IN_PARENT);
					this.loginLayout.setLayoutParams(layoutparas);
					this.loginLayout.setOrientation(LinearLayout.VERTICAL);
					btn.addView(this.loginLayout);

					loginText = new TextView(FirstPageActivity.this);
					ViewGroup.LayoutParams lp32 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					loginText.setLayoutParams(lp32);
					loginText.setGravity(Gravity.CENTER);
					loginText.setText("登录");
					loginText.setTextSize(dpToPx(8));
					loginText.setTextColor(this.getResources().getColor(R.color.mine_txt));

					mineIcon = new ImageView(FirstPageActivity.this);
					// Only a zero dimension is left to wrap content: butw 0 keeps the icon tiph
					// pixels tall, buth 0 keeps it tipw pixels wide, and with both non-zero
					// neither branch sets params.
					if (tipw == 0) {
						LinearLayout.LayoutParams lp31 = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT, tiph);
						lp31.gravity = Gravity.CENTER_HORIZONTAL;
						mineIcon.setLayoutParams(lp31);
					}

					if (tiph == 0) {
						LinearLayout.LayoutParams lp31 = new LinearLayout.LayoutParams(tipw,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						lp31.gravity = Gravity.CENTER_HORIZONTAL;
						mineIcon.setLayoutParams(lp31);
					}

					mineIcon.setImageResource(R.drawable.v5mine);
					// The listener is attached only when the page is built logged out; its body
					// re-checks the index because the user may log in afterwards.
					if (app.getUserIndex() == 0) {
						loginLayout.addView(loginText);

						btn.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (app.getUserIndex() == 0) {
									accountHelper.notifyOnDismiss = true;
									accountHelper.showLoginDialog(v, new LoginCallback() {

										@Override
										public void onSuccess() {
											loginLayout.removeAllViews();
											if (app.getUserIndex() == 0) {
												loginLayout.addView(loginText);
											} else {
												loginLayout.addView(mineIcon);
											}
										}

									});
								} else {
									String uaddr = (String) v.getTag();
									DeepLinkIntent intent = new DeepLinkIntent(FirstPageActivity.this, uaddr);
									SysBackgroundColor.setCurColor(app);
									if (intent.handled)
										FirstPageActivity.this.startActivity(intent);
								}
							}
						});
					} else {
						loginLayout.addView(mineIcon);
					}

				}

			}

		}

		// Message 1 shows the update dialog; message 2 moves the banner to page arg1.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					accountHelper.showUpdateDialog(new View(FirstPageActivity.this));
				}
				if (msg.what == 2) {
					// arg1 is the page counter taken by PageSwitchTask, which only grows.
					adHelper.viewPager.setCurrentItem(msg.arg1);
				}
			}

		};

	}

	/**
	 * Requests profile data only for a logged-in user with no cached UserInfos row, then stores
	 * nick and face through userInfosDb.
	 */
	private void fetchUserInfo() {

		SharedPreferences prefrences;
		prefrences = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String token = prefrences.getString("rongIM_token", "");

		if (app.getUserIndex() != 0) {

			List<UserInfos> userInfos = new ArrayList<UserInfos>();
			// The where clause is built from the numeric user index, e.g. userid='42'.
			userInfos = FinalDb.create(FirstPageActivity.this).findAllByWhere(UserInfos.class,
					"userid='" + app.getUserIndex() + "'");
			if (userInfos.size() == 0) {
				String preUrl = "https://www.photoapp.example/api/usp.php?u=USER_ID&b=0&s=32&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
				// USER_ID is replaced before signing, e.g. index 42 gives u=42.
				preUrl = preUrl.replaceAll("USER_ID", app.getUserIndex() + "");
				String url = app.buildSignedUrl(preUrl);
				FinalHttp fh = FinalHttpUtils.getFinalHttp(this);

				String cookie = app.getCookieJson();
				fh.addHeader("Cookie", cookie);
				fh.get(url, new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object s) {
						try {
							// A reply that is not a JSON object raises ClassCastException; it and
							// JSON errors are dropped, as are HTTP failures, so nothing is cached
							// and the request repeats the next time the activity is created.
							JSONObject jsonObj = (JSONObject) new JSONTokener((String) s).nextValue();
							String nick = jsonObj.getString("nick");
							String face = jsonObj.getString("face");

							userInfosDb.saveUserInfo(app.getUserIndex() + "", nick, face);

						} catch (JSONException e) {
						} catch (ClassCastException e) {

						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
					}
				});
			}

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK for request 15 is handled: an empty city is ignored and an unchanged city
		// leaves the label as it is.
		switch (resultCode) {
		case Activity.RESULT_OK:
			if (requestCode == 15) {
				Bundle b = data.getExtras();
				String mcity = b.getString("city");
				if (!mcity.equals("")) {
					if (!app.mcity.equals(mcity)) {
						app.mcity = mcity;
						TextView first_page_city = (TextView) findViewById(R.id.first_page_city);
						first_page_city.setText(mcity);
					}
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Applies the exit animation to every finish of this activity.
		this.overridePendingTransition(0, R.anim.first_page_dispear);

	}

	/**
	 * Checks whether a service with the given class name is running.
	 * 
	 * @param context
	 *            The Context
	 * @param serviceName
	 *            The full class name of the service
	 * @return True if the service is running, False otherwise
	 */
	public boolean isServiceRunning(Context context, String serviceName) {
		// Matches fully qualified class names against every entry getRunningServices returns.
		boolean isRunning = false;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Compares fully qualified class names, so serviceName must be the full name, e.g.
		// "com.obmevia.photo.HeartService".
		List<ActivityManager.RunningServiceInfo> rs = am.getRunningServices(Integer.MAX_VALUE);

		// An empty list returns false immediately.
		if (rs.size() <= 0) {
			return false;
		}

		for (int i = 0; i < rs.size(); i++) {
			if (rs.get(i).service.getClassName().equals(serviceName)) {

				isRunning = true;
				break;
			}
		}

		return isRunning;
	}

	/**
	 * Any difference from app.versionName, older as well as newer, sends message 1, e.g. server
	 * "2.1" or "1.9" against local "2.0".
	 */
	public void checkAppVersion() {

		String preurl = "https://www.photoapp.example/api/naver.php?v=APPVERSION&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";

		String url = app.buildSignedUrl(preurl);
		FinalHttp fh = FinalHttpUtils.getFinalHttp(this);

		fh.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object s) {
				try {
					JSONObject jsonObj = (JSONObject) new JSONTokener((String) s).nextValue();
					if (!jsonObj.getString("version").equals(app.versionName)) {
						Message msg = handler.obtainMessage();
						msg.what = 1;
						handler.sendMessage(msg);
					}

				} catch (JSONException e) {
				} catch (ClassCastException e) {

				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}

		});
	}

	/**
	 * Rounds to the nearest pixel, e.g. 8 dp at density 1.33 gives 10.64 + 0.5, truncated to 11.
	 */
	public int dpToPx(float dp) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		return (int) (dp * (displayMetrics.density) + 0.5f);
	}

	/**
	 * Runs on the scheduler thread; it takes the current page and increments it under a lock on
	 * the view pager, then posts the value it took, e.g. currentPage 0 sends arg1 0 and leaves 1.
	 */
	private class PageSwitchTask implements Runnable {

		@Override
		public void run() {
			synchronized (adHelper.viewPager) {
				Message msg = handler.obtainMessage();
				msg.what = 2;
				msg.arg1 = adHelper.currentPage;
				adHelper.currentPage++;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * A new executor is created in each onStart and shut down in onStop, so one rotation runs per
	 * visible period.
	 */
	private ScheduledExecutorService scheduler;

	@Override
	public void onStart() {
		// 当Activity显示出来后，每三秒切换一次图片显示
		super.onStart();
		scheduler = Executors.newSingleThreadScheduledExecutor();
		// First page switch after 4 seconds, then every 3 seconds at a fixed rate.
		scheduler.scheduleAtFixedRate(new PageSwitchTask(), 4, 3, TimeUnit.SECONDS);
	}

	@Override
	protected void onStop() {
		// 当Activity不可见的时候停止切换
		scheduler.shutdown();
		super.onStop();
	}

	@Override
	protected void onResume() {
		// 如果用户登录状态有变更，需要重绘界面
		if (loginLayout != null) {
			// Rebuilds the tile because the login state may have changed while another screen was
			// in front.
			loginLayout.removeAllViews();
			if (app.getUserIndex() == 0) {
				loginLayout.addView(loginText);
			} else {
				loginLayout.addView(mineIcon);
			}
		}

		// When the banner reports no ads, a new AdBannerView is attached at the first "adview"
		// record's position; the break stops after that one record.
		if (adHelper.getAdCount() == 0) {
			List<PageView> views = pageViewDb.getPageView();
			for (int i = 0; i < views.size(); i++) {
				PageView view = views.get(i);
				if (view.getViewname().equals("adview")) {
					adHelper = new AdBannerView(FirstPageActivity.this, app);
					pageLayout.addPercentView(adHelper.getRootView(), view.getSitex(), view.getSitey(), view.getWidth(),
							view.getHeight());
					break;
				}
			}

		}
		super.onResume();
	}
}
