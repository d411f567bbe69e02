package com.obmevia.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.obmevia.photo.account.AwardActivity;
import com.obmevia.photo.account.ExpendActivity;
import com.obmevia.photo.account.IncomeActivity;
import com.obmevia.photo.moments.QieziMomentsTaskDetailActivity2;
import com.obmevia.photo.sharepage.ShareActivity;
import com.obmevia.photo.widget.DeepLinkIntent;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 40-43: wallet, recharge, withdraw, share; run from the app's own login and links. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalletJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		AppRun.server();
	}

	@After
	public void unpaid() {
		PayTask.setNextResult(null); // billing answers unpaid again for whoever comes next
	}

	/** Logs in through the app's login screen, as a user would. */
	private static PhotoApplication login(String user, String password) throws Exception {
		final PhotoApplication app = (PhotoApplication) RuntimeEnvironment.getApplication();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_email)).setText(user);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.loginbtn).performClick();
		assertTrue("logged in", AppRun.waitFor(() -> login.isFinishing(), 10000));
		shadowOf(app).clearNextStartedActivities();
		return app;
	}

	/** Opens a link the way the app's menus do: DeepLinkIntent, then the started screen. */
	private static <T extends Activity> T open(String uri, Class<T> type) {
		DeepLinkIntent link = new DeepLinkIntent(RuntimeEnvironment.getApplication(), uri);
		assertTrue(uri, link.handled);
		link.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		RuntimeEnvironment.getApplication().startActivity(link);
		return AppRun.next(type);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of the app's alert dialog (DialogUtils / showResultDialog) now showing, or "". */
	private static String alert() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing() || d.findViewById(R.id.alert_text) == null) return "";
		return ((TextView) d.findViewById(R.id.alert_text)).getText().toString();
	}

	/** Saves a PNG of the dialog now showing (dialogs have their own window). */
	private static void screenshotDialog(String name) throws Exception {
		View view = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(Math.max(view.getWidth(), 1),
				Math.max(view.getHeight(), 1), android.graphics.Bitmap.Config.ARGB_8888);
		view.draw(new android.graphics.Canvas(bitmap));
		java.io.File dir = new java.io.File(System.getProperty("screens", "target/screens"));
		dir.mkdirs();
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(dir, name + ".png"))) {
			bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The text of every row the list's adapter makes. */
	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		if (list.getAdapter() == null) return "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			collect(list.getAdapter().getView(i, null, list), sb);
		}
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
		}
	}

	/** The balance that the wallet screen shows once the server has answered. */
	private static double balance(final XuanShangActivity wallet) throws Exception {
		assertTrue(AppRun.waitFor(() -> text(wallet, R.id.balance).startsWith("￥"), 10000));
		return Double.parseDouble(text(wallet, R.id.balance).substring(1));
	}

	@Test
	public void walletShowsServerBalanceAndIncome() throws Exception {
		login("13800000001", "123456");
		XuanShangActivity wallet = open("channel://account", XuanShangActivity.class);
		assertTrue(balance(wallet) > 0);
		AppRun.screenshot(wallet, "wallet-account");

		wallet.findViewById(R.id.account_fragment_in_btn).performClick();
		final IncomeActivity income = AppRun.next(IncomeActivity.class);
		final ListView list = (ListView) income.findViewById(R.id.listView);
		assertTrue(AppRun.waitFor(() -> rows(list).contains("2026-12-01 12:00"), 10000));
		assertTrue(rows(list), rows(list).contains("充值"));
		AppRun.screenshot(income, "wallet-income");

		wallet.findViewById(R.id.account_fragment_allmoney_btn).performClick();
		final AwardActivity awards = AppRun.next(AwardActivity.class);
		assertTrue(AppRun.waitFor(() -> text(awards, R.id.award).length() > 0, 10000));
	}

	@Test
	public void withdrawLowersServerBalanceShownInWallet() throws Exception {
		login("13800000002", "123456");
		XuanShangActivity wallet = open("channel://account", XuanShangActivity.class);
		double before = balance(wallet);
		wallet.findViewById(R.id.account_fragment_withdraw_btn).performClick();
		final WithdrawActivity withdraw = AppRun.next(WithdrawActivity.class);
		((EditText) withdraw.findViewById(R.id.withdraw_value)).setText("1");
		((EditText) withdraw.findViewById(R.id.withdraw_account)).setText("bob@pay.example.com");
		withdraw.findViewById(R.id.withdraw_btn).performClick();
		assertTrue(AppRun.waitFor(() -> alert().contains("提现申请已提交"), 10000));
		screenshotDialog("withdraw-done");
		ShadowDialog.getLatestDialog().findViewById(R.id.alertbtn).performClick();
		assertTrue(withdraw.isFinishing());

		XuanShangActivity again = open("channel://account", XuanShangActivity.class);
		assertEquals(before - 1, balance(again), 0.001);
		again.findViewById(R.id.account_fragment_out_btn).performClick();
		final ListView spent = (ListView) AppRun.next(ExpendActivity.class).findViewById(R.id.listView);
		assertTrue(AppRun.waitFor(() -> rows(spent).contains("提现到bob@pay.example.com"), 10000));
	}

	@Test
	public void withdrawOverBalanceIsRefused() throws Exception {
		login("13800000003", "654321");
		XuanShangActivity wallet = open("channel://account", XuanShangActivity.class);
		double before = balance(wallet);
		wallet.findViewById(R.id.account_fragment_withdraw_btn).performClick();
		WithdrawActivity withdraw = AppRun.next(WithdrawActivity.class);
		((EditText) withdraw.findViewById(R.id.withdraw_value)).setText(String.valueOf((int) before + 1));
		withdraw.findViewById(R.id.withdraw_btn).performClick();
		assertEquals("提现金额超过你帐号里的余额。", alert());
		screenshotDialog("withdraw-refused");
		assertEquals(before, balance(open("channel://account", XuanShangActivity.class)), 0.001);
	}

	@Test
	public void alipayRechargeStaysUnpaidAndCreditsNothing() throws Exception {
		login("13800000001", "123456");
		XuanShangActivity wallet = open("channel://account", XuanShangActivity.class);
		double before = balance(wallet);
		wallet.findViewById(R.id.account_fragment_charge_btn).performClick();
		final RechargeActivity2 recharge = AppRun.next(RechargeActivity2.class);
		assertFalse("WeChat is not installed: its option is greyed out",
				recharge.findViewById(R.id.wechatpay_select_btn).isEnabled());
		AppRun.screenshot(recharge, "recharge");

		((EditText) recharge.findViewById(R.id.recharge_value)).setText("10");
		recharge.findViewById(R.id.recharge_btn).performClick();
		assertTrue(AppRun.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertFalse(recharge.isFinishing());
		assertEquals(before, balance(open("channel://account", XuanShangActivity.class)), 0.001);
	}

	@Test
	public void paidAlipayResultIsCheckedWithServerWhichSaysUnpaid() throws Exception {
		login("13800000001", "123456");
		XuanShangActivity wallet = open("channel://account", XuanShangActivity.class);
		double before = balance(wallet);
		wallet.findViewById(R.id.account_fragment_charge_btn).performClick();
		final RechargeActivity2 recharge = AppRun.next(RechargeActivity2.class);
		((EditText) recharge.findViewById(R.id.recharge_value)).setText("10");
		PayTask.setNextResult("resultStatus={9000};memo={};result={success=\"true\"}");
		recharge.findViewById(R.id.recharge_btn).performClick();
		assertTrue(AppRun.waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(recharge.isFinishing());
		assertEquals(before, balance(open("channel://account", XuanShangActivity.class)), 0.001);
	}

	@Test
	public void oldRechargeWithoutWechatOpensBankPayPage() throws Exception {
		login("13800000002", "123456");
		final MyaccountActivity account = Robolectric.buildActivity(MyaccountActivity.class).setup().get();
		assertTrue(AppRun.waitFor(() -> text(account, R.id.myaccount_money).length() > 0, 10000));
		AppRun.screenshot(account, "myaccount");
		account.findViewById(R.id.myaccount_inmoney).performClick();
		RechargeActivity recharge = AppRun.next(RechargeActivity.class);
		((EditText) recharge.findViewById(R.id.recharge_value)).setText("10");
		recharge.findViewById(R.id.recharge_btn).performClick();
		PayActivity pay = AppRun.next(PayActivity.class);
		String url = shadowOf((WebView) pay.findViewById(R.id.pay_page_web)).getLastLoadedUrl();
		assertTrue(url, url.contains("/umb.php?b=0&p=10&ue=13800000002"));
	}

	@Test
	public void shareSheetSharesNothingAndShareCountStays() throws Exception {
		login("13800000002", "123456");
		final QieziMomentsTaskDetailActivity2 task = open("mintakshow://103", QieziMomentsTaskDetailActivity2.class);
		assertTrue(AppRun.waitFor(() -> task.findViewById(R.id.moments_item_share_num) != null
				&& text(task, R.id.moments_item_share_num).length() > 0, 10000));
		String count = text(task, R.id.moments_item_share_num);
		AppRun.screenshot(task, "share-task");
		task.findViewById(R.id.moments_item_share_btn).performClick();
		PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(sheet.isShowing());
		GridView platforms = (GridView) sheet.getContentView().findViewById(R.id.share_gridview);
		assertEquals(8, platforms.getAdapter().getCount());
		platforms.performItemClick(null, 0, 0); // WeChat: the stand-in shares nothing, no result comes
		assertFalse(sheet.isShowing());
		AppRun.idleFor(500);

		final QieziMomentsTaskDetailActivity2 again = open("mintakshow://103", QieziMomentsTaskDetailActivity2.class);
		assertTrue(AppRun.waitFor(() -> again.findViewById(R.id.moments_item_share_num) != null
				&& text(again, R.id.moments_item_share_num).length() > 0, 10000));
		assertEquals(count, text(again, R.id.moments_item_share_num));

		ShareActivity sheet2 = open("sharewebpageall://早餐&/&晒早餐&/&seed/task103.jpg&/&www.example/web/mintask.php?tid=103&/&1",
				ShareActivity.class);
		AppRun.screenshot(sheet2, "share-sheet");
		((GridView) sheet2.findViewById(R.id.share_gridview)).performItemClick(null, 1, 1);
		assertTrue(sheet2.isFinishing());
	}

	@Test
	public void rechargeOfNothingIsRefusedAndWalletNeedsLogin() throws Exception {
		final XuanShangActivity wallet = open("channel://account", XuanShangActivity.class);
		assertTrue(AppRun.waitFor(() -> alert().equals("加载账户数据失败，请检查网络环境"), 10000));

		login("13800000003", "654321");
		wallet.findViewById(R.id.account_fragment_charge_btn).performClick();
		RechargeActivity2 recharge = AppRun.next(RechargeActivity2.class);
		((EditText) recharge.findViewById(R.id.recharge_value)).setText("0");
		recharge.findViewById(R.id.recharge_btn).performClick();
		assertEquals("充值金额必须大于0", alert());
	}
}
