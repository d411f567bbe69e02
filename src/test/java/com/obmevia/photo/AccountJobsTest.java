package com.obmevia.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obmevia.photo.mine.MineInfoActivity;
import com.obmevia.photo.mine.MineSettingActivity2;
import com.obmevia.photo.util.FileUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-6 and 37: auto-login, log in, third-party sign-in, register, reset password, update check, settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		AppRun.server();
	}

	@After
	public void settle() throws Exception {
		AppRun.settle();
	}

	private static PhotoApplication app() {
		return (PhotoApplication) RuntimeEnvironment.getApplication();
	}

	private static SharedPreferences userInfo() {
		return app().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	/** The text of the last message dialog (DialogUtils.showMessageDialog), or null. */
	private static String dialogText() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		TextView text = (TextView) dialog.getWindow().findViewById(R.id.alert_text);
		return text == null ? null : text.getText().toString();
	}

	/** Taps a view as a user can: it must be on the screen with a size. */
	private static void tap(View view) {
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("not shown: " + view, view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
		assertTrue(view.performClick());
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Types the account into the login screen, taps the login button and waits for an answer. */
	private static void tapLogin(LoginActivity login, String account, String password) throws Exception {
		type(login, R.id.login_email, account);
		type(login, R.id.login_password, password);
		tap(login.findViewById(R.id.loginbtn));
		AppRun.waitFor(() -> login.isFinishing() || dialogText() != null, 10000);
	}

	// ---------------------------------------------------------------- job 1

	@Test
	public void preloadAndAutoLoginFromSavedPassword() throws Exception {
		userInfo().edit().putString("username", "13800000002").putString("password", "123456").commit();
		Intent prepare = shadowOf(app()).getNextStartedService();
		assertEquals(PrepareService.class.getName(), prepare.getComponent().getClassName());
		PrepareService service = Robolectric.buildService(PrepareService.class, prepare).create().get();

		assertTrue(AppRun.waitFor(() -> shadowOf(service).isStoppedBySelf(), 10000));
		assertEquals(2, app().getUserIndex());
		assertTrue(app().getCookieJson().contains("PHPSESSID="));
		assertTrue(FileUtils.readFile(app(), "cookiestr.json").contains("PHPSESSID="));
		assertTrue(FileUtils.readFile(app(), "homepagetab.json").contains("picserver"));
	}

	@Test
	public void autoLoginWithStalePasswordStaysLoggedOut() throws Exception {
		userInfo().edit().putString("username", "13800000002").putString("password", "wrong1").commit();
		PrepareService service = Robolectric.buildService(PrepareService.class).create().get();
		assertTrue(AppRun.waitFor(() -> shadowOf(service).isStoppedBySelf(), 10000));
		assertEquals(0, app().getUserIndex());
	}

	// ---------------------------------------------------------------- job 2 and the login gate

	@Test
	public void loginGateOpensLoginAndPasswordLoginSetsUser() throws Exception {
		MainPageActivity3 main = Robolectric.buildActivity(MainPageActivity3.class).setup().get();
		shadowOf(app()).clearNextStartedActivities();
		tap(main.findViewById(R.id.main_page_btn_mine));
		LoginActivity login = AppRun.next(LoginActivity.class);

		type(login, R.id.login_email, "alice@example.com");
		type(login, R.id.login_password, "123456");
		AppRun.screenshot(login, "account-login");
		tap(login.findViewById(R.id.loginbtn));
		assertTrue(AppRun.waitFor(login::isFinishing, 10000));

		assertEquals(1, app().getUserIndex());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(app().getCookieJson().contains("PHPSESSID="));
		assertEquals(app().getCookieJson(), FileUtils.readFile(app(), "cookiestr.json"));
		assertEquals("alice@example.com", userInfo().getString("username", ""));
		assertEquals("小茄子", app().nickname);
	}

	@Test
	public void loginRefusesWrongPasswordBadFormatAndEmptyFields() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		tapLogin(login, "13800000001", "badpass");
		assertEquals("用户名或密码错误", dialogText());
		assertEquals(0, app().getUserIndex());
		assertFalse(login.isFinishing());

		tapLogin(login, "alice", "123456");
		assertEquals("用户名格式不正确！", dialogText());
		tapLogin(login, "", "123456");
		assertEquals("用户名不能为空！", dialogText());
		tapLogin(login, "13800000001", "");
		assertEquals("密码不能为空！", dialogText());
		assertEquals(0, app().getUserIndex());
	}

	// ---------------------------------------------------------------- job 3

	@Test
	public void weChatAndWeiboButtonsStartNoLogin() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		tap(login.findViewById(R.id.app_login_page_wxlogin_btn));
		tap(login.findViewById(R.id.app_login_page_sinalogin_btn));
		AppRun.waitFor(() -> false, 1000);
		assertEquals(0, app().getUserIndex());
		assertEquals("", app().getCookieJson());
		assertFalse(login.isFinishing());
	}

	// ---------------------------------------------------------------- job 4

	/** Opens register from the login screen, fills it in and taps register; returns the register screen. */
	private static RegisterActivity register(LoginActivity login, String account, String nick, String pass, String again)
			throws Exception {
		tap(login.findViewById(R.id.registerbtn));
		RegisterActivity reg = AppRun.next(RegisterActivity.class);
		type(reg, R.id.register_email, account);
		type(reg, R.id.register_nickname, nick);
		type(reg, R.id.register_password, pass);
		type(reg, R.id.register_repassword, again);
		tap(reg.findViewById(R.id.register_dialog_registerbtn));
		AppRun.waitFor(() -> reg.isFinishing() || dialogText() != null, 10000);
		return reg;
	}

	private static String newAccount() {
		return "u" + System.nanoTime() + "@mail.com";
	}

	@Test
	public void registerCreatesAccountAndLogsIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		String account = newAccount();
		RegisterActivity reg = register(login, account, "新人", "abc123", "abc123");
		assertTrue(reg.isFinishing());
		WebShowActivity3 terms = AppRun.next(WebShowActivity3.class);
		assertTrue(terms.getIntent().getStringExtra("url").endsWith("/registeruser.php"));
		assertTrue(app().getUserIndex() > 3);
		assertEquals(account, userInfo().getString("username", ""));
		assertTrue(app().getCookieJson().contains("PHPSESSID="));

		shadowOf(login).receiveResult(reg.getIntent(),
				Activity.RESULT_OK, shadowOf(reg).getResultIntent());
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	@Test
	public void registerRefusesTakenAccountAndMismatchedPasswords() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		RegisterActivity reg = register(login, "13800000003", "又一个", "abc123", "abc123");
		assertEquals("该账号已注册", dialogText());
		assertFalse(reg.isFinishing());
		assertEquals(0, app().getUserIndex());

		reg = register(login, newAccount(), "又一个", "abc123", "abc124");
		assertEquals("两次密码输入不匹配！", dialogText());
		assertEquals(0, app().getUserIndex());
	}

	// ---------------------------------------------------------------- job 5

	@Test
	public void forgotPasswordAsksServerForKnownAccountOnly() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		tap(login.findViewById(R.id.forgetpass));
		ForgotActivity forgot = AppRun.next(ForgotActivity.class);

		type(forgot, R.id.forget_email, "13800000001");
		tap(forgot.findViewById(R.id.forget_dialog_registerbtn));
		assertTrue(AppRun.waitFor(() -> dialogText() != null, 10000));
		assertEquals("请求成功，请注意查收新密码！", dialogText());
		AppRun.screenshot(forgot, "account-forgot");

		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		type(forgot, R.id.forget_email, "nobody@mail.com");
		tap(forgot.findViewById(R.id.forget_dialog_registerbtn));
		assertTrue(AppRun.waitFor(() -> dialogText() != null, 10000));
		assertEquals("请求失败！", dialogText());
	}

	// ---------------------------------------------------------------- job 6

	@Test
	public void updateCheckOffersDownloadWhenServerVersionDiffers() throws Exception {
		app().versionName = "v1.0.80";
		Robolectric.buildActivity(MainPageActivity3.class).setup();
		assertTrue(AppRun.waitFor(() -> shadowOf(app()).getLatestPopupWindow() != null, 10000));
		PopupWindow update = shadowOf(app()).getLatestPopupWindow();
		assertTrue(update.isShowing());
		shadowOf(app()).clearNextStartedActivities();
		tap(update.getContentView().findViewById(R.id.update_btn));
		Intent browser = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString().endsWith("/download/photo.apk"));
		assertFalse(update.isShowing());
	}

	// ---------------------------------------------------------------- job 37

	/** The activity that the app started last, with its controller (to pause and resume it). */
	private static <T extends Activity> ActivityController<T> started(Class<T> type) {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	private static View findMenuLabel(View view, String text) {
		if (view.getId() == R.id.item_label && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findMenuLabel(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Opens the mine tab of the main page and taps the menu item with this title. */
	private static ViewGroup tapMineMenu(MainPageActivity3 main, String title) throws Exception {
		View root = AppRun.decor(main);
		assertTrue(AppRun.waitFor(() -> findMenuLabel(root, title) != null, 5000));
		ViewGroup row = (ViewGroup) findMenuLabel(root, title).getParent();
		View item = row.getId() == R.id.item_layout ? row : row.findViewById(R.id.item_layout);
		tap(item);
		return row;
	}

	@Test
	public void settingsChangeNicknamePhoneAndPassword() throws Exception {
		String account = newAccount();
		register(Robolectric.buildActivity(LoginActivity.class).setup().get(), account, "旧名", "abc123", "abc123");
		assertTrue(app().getUserIndex() > 3);

		MainPageActivity3 main = Robolectric.buildActivity(MainPageActivity3.class).setup().get();
		tap(main.findViewById(R.id.main_page_btn_mine));
		shadowOf(app()).clearNextStartedActivities();
		tapMineMenu(main, "设置");
		ActivityController<MineInfoActivity> info = started(MineInfoActivity.class);

		tap(info.get().findViewById(R.id.setting_nickname_area));
		SettingNicknameActivity nick = AppRun.next(SettingNicknameActivity.class);
		type(nick, R.id.setting_nickname_input, "新名");
		tap(nick.findViewById(R.id.setting_nickname_button));
		assertTrue(AppRun.waitFor(nick::isFinishing, 10000));

		tap(info.get().findViewById(R.id.setting_mobile_area));
		SettingMobileActivity mobile = AppRun.next(SettingMobileActivity.class);
		type(mobile, R.id.setting_mobile_input, "13900000009");
		tap(mobile.findViewById(R.id.setting_mobile_button));
		assertTrue(AppRun.waitFor(mobile::isFinishing, 10000));
		info.pause().resume();
		assertEquals("新名", AppRun.text(info.get(), R.id.setting_nickname));
		assertEquals("13900000009", AppRun.text(info.get(), R.id.setting_mobile));
		shadowOf(Looper.getMainLooper()).idle();
		AppRun.screenshot(info.get(), "account-settings");

		tap(info.get().findViewById(R.id.setting_reset_area));
		SettingResetActivity reset = AppRun.next(SettingResetActivity.class);
		type(reset, R.id.setting_reset_editoldpass, "wrong1");
		type(reset, R.id.setting_reset_editnewpass1, "xyz789");
		type(reset, R.id.setting_reset_editnewpass2, "xyz789");
		tap(reset.findViewById(R.id.setting_reset_modify_password_ok_btn));
		assertTrue(AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
		assertEquals("由于网络问题，保存不成功。", ShadowToast.getTextOfLatestToast());
		assertFalse(reset.isFinishing());
		type(reset, R.id.setting_reset_editoldpass, "abc123");
		tap(reset.findViewById(R.id.setting_reset_modify_password_ok_btn));
		assertTrue(AppRun.waitFor(reset::isFinishing, 10000));

		app().nickname = "";
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		tapLogin(login, account, "abc123");
		assertEquals("用户名或密码错误", dialogText());
		tapLogin(login, account, "xyz789");
		assertTrue(login.isFinishing());
		assertEquals("新名", app().nickname);
	}

	@Test
	public void mineMenuAboutClearCacheShareAndLogout() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		tapLogin(login, "13800000003", "654321");
		assertEquals(3, app().getUserIndex());
		File cached = new File(app().getCacheDir(), "old.tmp");
		Files.write(cached.toPath(), new byte[3000]);

		MainPageActivity3 main = Robolectric.buildActivity(MainPageActivity3.class).setup().get();
		tap(main.findViewById(R.id.main_page_btn_mine));
		TextView size = (TextView) tapMineMenu(main, "清除缓存").findViewById(R.id.item_tip_txt);
		assertFalse(cached.exists());
		assertTrue(AppRun.waitFor(() -> size.getText().toString().endsWith("B"), 5000));
		AppRun.screenshot(main, "account-mine-menu");

		shadowOf(app()).clearNextStartedActivities();
		tapMineMenu(main, "分享给好友");
		assertNull(shadowOf(app()).getNextStartedActivity());

		tapMineMenu(main, "关于我们");
		AboutActivity about = AppRun.next(AboutActivity.class);
		tap(about.findViewById(R.id.about_update_area));
		assertTrue(AppRun.waitFor(() -> AppRun.text(about, R.id.about_version).equals("已是最新版本"), 10000));
		AppRun.screenshot(about, "account-about");

		tapMineMenu(main, "设置");
		MineInfoActivity info = AppRun.next(MineInfoActivity.class);
		tap(info.findViewById(R.id.setting_logout_btn));
		assertTrue(info.isFinishing());
		assertEquals(0, app().getUserIndex());
		assertEquals("", app().getCookieJson());
		assertFalse(userInfo().contains("password"));
	}

	@Test
	public void settingsMenuWhenLoggedOutOpensLoginButKeepsAbout() throws Exception {
		MineSettingActivity2 settings = Robolectric.buildActivity(MineSettingActivity2.class).setup().get();
		tap(settings.findViewById(R.id.mine_fragment_item12_layout));
		AppRun.next(LoginActivity.class);
		tap(settings.findViewById(R.id.mine_fragment_item1_layout));
		AppRun.next(LoginActivity.class);
		tap(settings.findViewById(R.id.mine_fragment_item8_layout));
		AppRun.next(AboutActivity.class);
	}
}
