/*
 * Robolectric tests that drive the account flows through the real screens: automatic login by the
 * start service, login and its input checks, registration, password reset, the update offer, the
 * settings screen, and clearing the cache from the menu. Each test starts the app with
 * AppRun.start and acts by tapping and typing as a user would. It then checks what the screens
 * show and what the app and the backend server keep, such as the user index, the cookie file and
 * the nickname. The server starts once for the class, and AppRun.settle runs after each test.
 */
package com.obmevia.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obmevia.photo.mine.MineInfoActivity;
import com.obmevia.photo.util.FileUtils;


import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Auto-login, log in, register, reset password, update check, settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class AccountJobsTest {

	/**
	 * Must run before any activity is built, because it sets the system properties through which
	 * the app finds the server.
	 */
	@BeforeClass
	public static void server() throws Exception {
		AppRun.server();
	}

	@After
	public void settle() throws Exception {
		// Waits until the request threads are idle, so a late answer from this test cannot change
		// the state the next test starts from.
		AppRun.settle();
	}

	private static PhotoApplication app() {
		return (PhotoApplication) RuntimeEnvironment.getApplication();
	}

	/** The login screen, opened as a logged-out user opens it: a tap on a main tab. */
	private static LoginActivity loginScreen(MainPageActivity3 main) {
		// While the user is logged out, this tab starts LoginActivity instead of switching tabs.
		// next fails the test if any other screen was requested.
		AppRun.tap(main.findViewById(R.id.main_page_btn_mine));
		return AppRun.next(LoginActivity.class);
	}

	/** Types the account into the login screen, taps the login button and waits for an answer. */
	private static void tapLogin(LoginActivity login, String account, String password) throws Exception {
		AppRun.type(login.findViewById(R.id.login_email), account);
		AppRun.type(login.findViewById(R.id.login_password), password);
		AppRun.tap(login.findViewById(R.id.loginbtn));
		// Returns once the screen finishes (success) or any dialog shows a message (refusal). It
		// asserts neither outcome; the callers do.
		AppRun.waitFor(() -> login.isFinishing() || !AppRun.dialogText().isEmpty(), 10000);
	}

	/** Taps the item of the 我的 tab's menu with this title (the tab shows once logged in). */
	private static void tapMineMenu(MainPageActivity3 main, String title) throws Exception {
		// The menu list is filled only after the tab's data arrives, so both the list and the
		// item's text are awaited for up to 5 s.
		assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.item_list) != null
				&& AppRun.text(main.findViewById(R.id.item_list), title) != null, 5000));
		AppRun.tap(main.findViewById(R.id.item_list), title);
	}

	/** The nickname that the server keeps for the user. */
	private static String nick(int uid) throws Exception {
		// Asks the server directly, bypassing the app, so the check proves what the server stored
		// rather than what the app shows.
		return new org.json.JSONObject(AppRun.backend("/qz/uinfor.php?u=" + uid, null)).getString("nick");
	}

	// ---------------------------------------------------------------- auto-login

	/** A first run has nothing stored: the start service stops by itself; once the login stored the account, the service logs in with it. */
	@Test
	public void startServiceLogsInWithTheAccountTheLoginStored() throws Exception {
		// The app's start has already requested PrepareService. Robolectric only records service
		// starts, so the test builds the service itself from that same intent.
		Intent prepare = shadowOf(app()).getNextStartedService();
		assertEquals(PrepareService.class.getName(), prepare.getComponent().getClassName());
		PrepareService first = Robolectric.buildService(PrepareService.class, prepare).create().get();
		// With no stored account, the service stops itself and leaves the user index at 0, yet it
		// still writes the home tab file.
		assertTrue("the start service stops on a first run", AppRun.waitFor(() -> shadowOf(first).isStoppedBySelf(), 10000));
		assertEquals(0, app().getUserIndex());
		assertTrue(FileUtils.readFile(app(), "homepagetab.json").contains("picserver"));

		MainPageActivity3 main = AppRun.start();
		AppRun.login(main, "13800000002", "123456");
		// Holds the cookie of this manual login, to tell it apart from the service's own login
		// below.
		String manual = app().getCookieJson();

		// A second service built from the same intent now finds the stored account and logs in
		// with it. The result is user index 2, a session cookie different from the manual one, and
		// that same cookie saved in cookiestr.json.
		PrepareService next = Robolectric.buildService(PrepareService.class, prepare).create().get();
		assertTrue(AppRun.waitFor(() -> shadowOf(next).isStoppedBySelf(), 10000));
		assertEquals(2, app().getUserIndex());
		assertTrue(app().getCookieJson().contains("PHPSESSID="));
		assertNotEquals("the service logged in anew", manual, app().getCookieJson());
		assertEquals(app().getCookieJson(), FileUtils.readFile(app(), "cookiestr.json"));

		// Clearing the recorded starts means the null check below sees only what this tap
		// requested.
		shadowOf(app()).clearNextStartedActivities();
		AppRun.tap(main.findViewById(R.id.main_page_btn_mine));
		assertNull("no login screen once logged in", shadowOf(app()).getNextStartedActivity());
		// The tab shows the stored user's nickname once its data has loaded.
		assertTrue(AppRun.waitFor(() -> AppRun.text(main, R.id.item_space_name).equals("Bob"), 5000));
	}

	// ---------------------------------------------------------------- login and the login gate

	@Test
	public void loginGateOpensLoginAndPasswordLoginSetsUser() throws Exception {
		MainPageActivity3 main = AppRun.start();
		LoginActivity login = loginScreen(main);
		AppRun.screenshot(login, "account-login");
		tapLogin(login, "alice@example.com", "123456");
		// A successful login finishes the screen, sets user index 1 for this account and writes
		// the cookie to cookiestr.json.
		assertTrue(login.isFinishing());
		assertEquals(1, app().getUserIndex());
		assertEquals(app().getCookieJson(), FileUtils.readFile(app(), "cookiestr.json"));

		AppRun.tap(main.findViewById(R.id.main_page_btn_mine));
		// Now that a user is logged in, the tab opens in place and shows this account's nickname.
		assertTrue(AppRun.waitFor(() -> AppRun.text(main, R.id.item_space_name).equals("小茄子"), 5000));
		AppRun.screenshot(main, "account-mine");
	}

	@Test
	public void loginRefusesWrongPasswordBadFormatAndEmptyFields() throws Exception {
		LoginActivity login = loginScreen(AppRun.start());
		// With a wrong password, the server's refusal shows in a dialog, nobody is logged in, and
		// the screen stays open for another try.
		tapLogin(login, "13800000001", "badpass");
		assertEquals("用户名或密码错误", AppRun.dialogText());
		assertEquals(0, app().getUserIndex());
		assertFalse(login.isFinishing());

		// The next three attempts are stopped by the screen's own checks: an account text without
		// the expected format, an empty account and an empty password, each with its own dialog
		// message.
		tapLogin(login, "alice", "123456");
		assertEquals("用户名格式不正确！", AppRun.dialogText());
		tapLogin(login, "", "123456");
		assertEquals("用户名不能为空！", AppRun.dialogText());
		tapLogin(login, "13800000001", "");
		assertEquals("密码不能为空！", AppRun.dialogText());
		// None of the four attempts logged anyone in.
		assertEquals(0, app().getUserIndex());
	}

	// ---------------------------------------------------------------- register

	@Test
	public void registerCreatesAccountAndLogsIn() throws Exception {
		MainPageActivity3 main = AppRun.start();
		// AppRun.register creates a fresh account from the login screen and hands the register
		// result back to that screen.
		AppRun.register(main, "新人", "abc123");
		// After registering, the app opens a WebShowActivity3 whose url extra ends with the
		// registeruser path.
		WebShowActivity3 terms = AppRun.next(WebShowActivity3.class);
		assertTrue(terms.getIntent().getStringExtra("url").endsWith("/registeruser.php"));
		int uid = app().getUserIndex();
		// The new account's index is above 3, and the server keeps the nickname that was typed.
		assertTrue(uid > 3);
		assertEquals("新人", nick(uid));
		shadowOf(app()).clearNextStartedActivities();
		// Once the user has registered, the tab opens no login screen.
		AppRun.tap(main.findViewById(R.id.main_page_btn_mine));
		assertNull("no login screen once registered", shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void registerRefusesTakenAccountAndMismatchedPasswords() throws Exception {
		LoginActivity login = loginScreen(AppRun.start());
		AppRun.tap(login.findViewById(R.id.registerbtn));
		RegisterActivity reg = AppRun.next(RegisterActivity.class);
		// This account already exists, so the server refuses it and the register screen stays
		// open.
		AppRun.type(reg.findViewById(R.id.register_email), "13800000003");
		AppRun.type(reg.findViewById(R.id.register_nickname), "又一个");
		AppRun.type(reg.findViewById(R.id.register_password), "abc123");
		AppRun.type(reg.findViewById(R.id.register_repassword), "abc123");
		AppRun.tap(reg.findViewById(R.id.register_dialog_registerbtn));
		assertTrue(AppRun.waitFor(() -> AppRun.dialogText().equals("该账号已注册"), 10000));
		assertFalse(reg.isFinishing());

		// Only the account and the repeated password are retyped; the nickname and the password
		// keep their earlier values. The refusal therefore comes from the mismatch between abc123
		// and abc124, and the nanoTime suffix gives an account text not used before in this run.
		AppRun.type(reg.findViewById(R.id.register_email), "n" + System.nanoTime() + "@mail.com");
		AppRun.type(reg.findViewById(R.id.register_repassword), "abc124");
		AppRun.tap(reg.findViewById(R.id.register_dialog_registerbtn));
		assertTrue(AppRun.waitFor(() -> AppRun.dialogText().equals("两次密码输入不匹配！"), 10000));
		// Neither attempt logged anyone in.
		assertEquals(0, app().getUserIndex());
	}

	// ---------------------------------------------------------------- reset password

	@Test
	public void forgotPasswordAsksServerForKnownAccountOnly() throws Exception {
		LoginActivity login = loginScreen(AppRun.start());
		AppRun.tap(login.findViewById(R.id.forgetpass));
		ForgotActivity forgot = AppRun.next(ForgotActivity.class);

		// A known account gets the success message from the server.
		AppRun.type(forgot.findViewById(R.id.forget_email), "13800000001");
		AppRun.tap(forgot.findViewById(R.id.forget_dialog_registerbtn));
		assertTrue(AppRun.waitFor(() -> AppRun.dialogText().equals("请求成功，请注意查收新密码！"), 10000));
		AppRun.screenshot(forgot, "account-forgot");

		// Closes the success dialog with its button before the second request, as a user would.
		AppRun.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.alertbtn));
		// An unknown address gets the failure message.
		AppRun.type(forgot.findViewById(R.id.forget_email), "nobody@mail.com");
		AppRun.tap(forgot.findViewById(R.id.forget_dialog_registerbtn));
		assertTrue(AppRun.waitFor(() -> AppRun.dialogText().equals("请求失败！"), 10000));
	}

	// ---------------------------------------------------------------- update check

	/** At the start the app asks the server for its version (naver.php, from seed.json, not the app's) and offers the download; About asks again. */
	@Test
	public void updateCheckOffersDownloadWhenServerVersionDiffers() throws Exception {
		// The expected version is read from the server itself, so the test holds for whatever
		// version the server's data names.
		String server = new org.json.JSONObject(AppRun.backend("/api/naver.php", null)).getString("version");
		MainPageActivity3 main = AppRun.start();
		AppRun.login(main, "13800000003", "654321");
		// The update check runs at start; settle waits for its answer before the test looks for
		// the popup.
		AppRun.settle();
		// The offer is a PopupWindow, found as the one the app showed last.
		PopupWindow update = shadowOf(app()).getLatestPopupWindow();
		assertTrue("the download is offered", update != null && update.isShowing());
		shadowOf(app()).clearNextStartedActivities();
		// The update button asks the system to open the package download address and closes the
		// popup.
		AppRun.tap(update.getContentView().findViewById(R.id.update_btn));
		assertTrue(shadowOf(app()).getNextStartedActivity().getDataString().endsWith("/download/photo.apk"));
		assertFalse(update.isShowing());

		AppRun.tap(main.findViewById(R.id.main_page_btn_mine));
		tapMineMenu(main, "关于我们");
		AboutActivity about = AppRun.next(AboutActivity.class);
		// The first tap on the update area asks the server again and shows the new version in
		// about_version. The second tap then starts the download.
		AppRun.tap(about.findViewById(R.id.about_update_area));
		assertTrue(AppRun.waitFor(() -> AppRun.text(about, R.id.about_version).equals("发现新版本：" + server), 10000));
		AppRun.screenshot(about, "account-about");
		AppRun.tap(about.findViewById(R.id.about_update_area));
		assertTrue(shadowOf(app()).getNextStartedActivity().getDataString().endsWith("/download/photo.apk"));
	}

	// ---------------------------------------------------------------- settings

	@Test
	public void settingsChangeNicknamePhoneAndPassword() throws Exception {
		MainPageActivity3 main = AppRun.start();
		// A fresh account is used, so changing its nickname and password cannot affect the tests
		// that log in with the fixed accounts.
		String account = AppRun.register(main, "旧名", "abc123");
		int uid = app().getUserIndex();
		AppRun.tap(main.findViewById(R.id.main_page_btn_mine));
		tapMineMenu(main, "设置");
		MineInfoActivity info = AppRun.next(MineInfoActivity.class);

		AppRun.tap(info.findViewById(R.id.setting_nickname_area));
		SettingNicknameActivity nick = AppRun.next(SettingNicknameActivity.class);
		AppRun.type(nick.findViewById(R.id.setting_nickname_input), "新名");
		AppRun.tap(nick.findViewById(R.id.setting_nickname_button));
		// Each settings screen finishes only on success, so waiting for it to finish shows that
		// the server answered.
		assertTrue(AppRun.waitFor(nick::isFinishing, 10000));

		AppRun.tap(info.findViewById(R.id.setting_mobile_area));
		SettingMobileActivity mobile = AppRun.next(SettingMobileActivity.class);
		AppRun.type(mobile.findViewById(R.id.setting_mobile_input), "13900000009");
		AppRun.tap(mobile.findViewById(R.id.setting_mobile_button));
		assertTrue(AppRun.waitFor(mobile::isFinishing, 10000));
		// Pausing and resuming the settings screen shows the new nickname and mobile. The nickname
		// is also checked on the server.
		AppRun.comeBack(info);
		assertEquals("新名", AppRun.text(info, R.id.setting_nickname));
		assertEquals("13900000009", AppRun.text(info, R.id.setting_mobile));
		assertEquals("新名", nick(uid));
		AppRun.screenshot(info, "account-settings");

		AppRun.tap(info.findViewById(R.id.setting_reset_area));
		SettingResetActivity reset = AppRun.next(SettingResetActivity.class);
		// A wrong old password is refused with a toast, and the screen stays open. The new
		// passwords stay typed, so only the old password is retyped.
		AppRun.type(reset.findViewById(R.id.setting_reset_editoldpass), "wrong1");
		AppRun.type(reset.findViewById(R.id.setting_reset_editnewpass1), "xyz789");
		AppRun.type(reset.findViewById(R.id.setting_reset_editnewpass2), "xyz789");
		AppRun.tap(reset.findViewById(R.id.setting_reset_modify_password_ok_btn));
		assertTrue(AppRun.waitFor(() -> "由于网络问题，保存不成功。".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertFalse(reset.isFinishing());
		AppRun.type(reset.findViewById(R.id.setting_reset_editoldpass), "abc123");
		AppRun.tap(reset.findViewById(R.id.setting_reset_modify_password_ok_btn));
		assertTrue(AppRun.waitFor(reset::isFinishing, 10000));

		// By the time the tap returns, logout has finished the settings screen and cleared both
		// the user index and the cookie.
		AppRun.tap(info.findViewById(R.id.setting_logout_btn));
		assertTrue(info.isFinishing());
		assertEquals(0, app().getUserIndex());
		assertEquals("", app().getCookieJson());
		// Logging back in proves that the server changed the password: the old one is refused, and
		// the new one gives the same user index.
		LoginActivity login = loginScreen(main);
		tapLogin(login, account, "abc123");
		assertEquals("用户名或密码错误", AppRun.dialogText());
		tapLogin(login, account, "xyz789");
		assertTrue(login.isFinishing());
		assertEquals(uid, app().getUserIndex());
	}

	@Test
	public void mineMenuClearsCache() throws Exception {
		MainPageActivity3 main = AppRun.start();
		AppRun.login(main, "13800000003", "654321");
		AppRun.tap(main.findViewById(R.id.main_page_btn_mine));
		AppRun.settle(); // the pictures of the tabs shown so far are in the cache now
		// The tip label with the cache size sits in the item's row, not in the TextView that holds
		// the title. The walk therefore climbs the parents until one of them contains
		// item_tip_txt.
		View row = AppRun.text(main.findViewById(R.id.item_list), "清除缓存");
		while (row.findViewById(R.id.item_tip_txt) == null) {
			row = (View) row.getParent();
		}
		TextView size = (TextView) row.findViewById(R.id.item_tip_txt);
		// Before clearing, the cache folder has files and the label shows a size other than 0B.
		assertTrue(app().getCacheDir().list().length > 0);
		assertNotEquals("0B", size.getText().toString());
		// After clearing and settling, the folder is empty and the same label reads 0B.
		tapMineMenu(main, "清除缓存");
		AppRun.settle();
		assertEquals(0, app().getCacheDir().list().length);
		assertEquals("0B", size.getText().toString());
		AppRun.screenshot(main, "account-mine-menu");
	}
}
