/*
 * Runs the wallet flows against the test server by tapping through the main screen. The account
 * tab's entry opens the wallet, and its buttons lead to the income, expense, award, withdraw and
 * recharge screens. Every balance is read from a freshly opened wallet, so each money check
 * compares what the server reports before and after. Payment results come from
 * PayTask.setNextResult, which the @After step resets after each test.
 */
package com.obmevia.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.InputType;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alipay.sdk.app.PayTask;
import com.obmevia.photo.account.AwardActivity;
import com.obmevia.photo.account.ExpendActivity;
import com.obmevia.photo.account.IncomeActivity;
import com.obmevia.photo.moments.QieziMomentsTaskDetailActivity2;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Wallet, recharge, withdraw, share; reached from the main tabs by taps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class WalletJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		AppRun.server();
	}

	@After
	public void unpaid() throws Exception {
		AppRun.settle();
		PayTask.setNextResult(null); // billing answers unpaid again for whoever comes next
	}

	/** The balance that the wallet screen shows once the server has answered. */
	private static double balance(final XuanShangActivity wallet) throws Exception {
		// Waits for the ￥ sign, then parses everything after it, so "￥12.50" gives 12.5. Any text
		// after the number would make parseDouble throw.
		assertTrue(AppRun.waitFor(() -> AppRun.text(wallet, R.id.balance).startsWith("￥"), 10000));
		return Double.parseDouble(AppRun.text(wallet, R.id.balance).substring(1));
	}

	/** The wallet as a user opens it: the 发现 tab's 我的钱包 entry (the server's discover list). */
	private static XuanShangActivity wallet(MainPageActivity3 main) throws Exception {
		AppRun.tap(main.findViewById(R.id.main_page_btn_account));
		// Settling before the search makes the list the tab reloads the one that gets searched.
		AppRun.settle(); // the tab loads its list anew
		assertTrue(AppRun.waitFor(() -> AppRun.text(AppRun.decor(main), "我的钱包") != null, 8000));
		AppRun.tap(AppRun.decor(main), "我的钱包");
		return AppRun.next(XuanShangActivity.class);
	}

	/** The main tabs, logged in through the login screen. */
	private static MainPageActivity3 start(String account, String password) throws Exception {
		MainPageActivity3 main = AppRun.start();
		// The login happens on the same main screen that the caller then keeps using.
		AppRun.login(main, account, password);
		return main;
	}

	@Test
	public void walletShowsServerBalanceAndIncome() throws Exception {
		XuanShangActivity wallet = wallet(start("13800000001", "123456"));
		// The first account's balance on the server must be above zero.
		assertTrue(balance(wallet) > 0);
		AppRun.screenshot(wallet, "wallet-account");

		AppRun.tap(wallet.findViewById(R.id.account_fragment_in_btn));
		IncomeActivity income = AppRun.next(IncomeActivity.class);
		AppRun.row(AppRun.decor(income), "2026-12-01 12:00");
		assertTrue(AppRun.rows((ListView) income.findViewById(R.id.listView)).contains("充值"));
		AppRun.screenshot(income, "wallet-income");

		// The awards button is tapped on the wallet, which is still open under the income screen.
		AppRun.tap(wallet.findViewById(R.id.account_fragment_allmoney_btn));
		AwardActivity awards = AppRun.next(AwardActivity.class);
		assertTrue(AppRun.waitFor(() -> AppRun.text(awards, R.id.award).length() > 0, 10000));
	}

	@Test
	public void withdrawLowersServerBalanceShownInWallet() throws Exception {
		MainPageActivity3 main = start("13800000002", "123456");
		XuanShangActivity wallet = wallet(main);
		double before = balance(wallet);
		AppRun.tap(wallet.findViewById(R.id.account_fragment_withdraw_btn));
		WithdrawActivity withdraw = AppRun.next(WithdrawActivity.class);
		// The input type must be exactly a decimal number with no other flags, so a signed input
		// type would fail.
		assertEquals("the amount box takes a decimal number only", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
				((EditText) withdraw.findViewById(R.id.withdraw_value)).getInputType());
		AppRun.type(withdraw.findViewById(R.id.withdraw_value), "1");
		AppRun.type(withdraw.findViewById(R.id.withdraw_account), "bob@pay.example.com");
		AppRun.tap(withdraw.findViewById(R.id.withdraw_btn));
		assertTrue(AppRun.waitFor(() -> AppRun.dialogText().contains("提现申请已提交"), 10000));
		AppRun.screenshotDialog("withdraw-done");
		// Tapping the dialog's button must finish the withdraw screen.
		AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.alertbtn));
		assertTrue(withdraw.isFinishing());

		XuanShangActivity again = wallet(main);
		// A new wallet fetches the balance again, so 50.0 before gives 49.0 after, compared within
		// 0.001.
		assertEquals(before - 1, balance(again), 0.001);
		AppRun.tap(again.findViewById(R.id.account_fragment_out_btn));
		// The expense list must hold a row for the withdrawal to the account typed above.
		AppRun.row(AppRun.decor(AppRun.next(ExpendActivity.class)), "提现到bob@pay.example.com");
	}

	@Test
	public void withdrawOverBalanceIsRefused() throws Exception {
		MainPageActivity3 main = start("13800000003", "654321");
		XuanShangActivity wallet = wallet(main);
		double before = balance(wallet);
		AppRun.tap(wallet.findViewById(R.id.account_fragment_withdraw_btn));
		WithdrawActivity withdraw = AppRun.next(WithdrawActivity.class);
		// Truncating and adding one always exceeds a positive balance: 25.8 gives 26.
		AppRun.type(withdraw.findViewById(R.id.withdraw_value), String.valueOf((int) before + 1));
		AppRun.tap(withdraw.findViewById(R.id.withdraw_btn));
		// The text is compared at once without polling, so the refusal must already show when the
		// tap returns.
		assertEquals("提现金额超过你帐号里的余额。", AppRun.dialogText());
		AppRun.screenshotDialog("withdraw-refused");
		assertEquals(before, balance(wallet(main)), 0.001);
	}

	@Test
	public void alipayRechargeStaysUnpaidAndCreditsNothing() throws Exception {
		MainPageActivity3 main = start("13800000001", "123456");
		XuanShangActivity wallet = wallet(main);
		double before = balance(wallet);
		AppRun.tap(wallet.findViewById(R.id.account_fragment_charge_btn));
		RechargeActivity2 recharge = AppRun.next(RechargeActivity2.class);
		assertFalse("WeChat is not installed: its option is greyed out",
				recharge.findViewById(R.id.wechatpay_select_btn).isEnabled());
		assertNotNull("支付宝, the starting choice, shows its selection mark", ((ImageView) recharge.findViewById(R.id.alipay_select_icon)).getDrawable());
		AppRun.screenshot(recharge, "recharge");

		// Zero is refused by the screen itself with a dialog, whose button is tapped to close it
		// before the next try.
		AppRun.type(recharge.findViewById(R.id.recharge_value), "0");
		AppRun.tap(recharge.findViewById(R.id.recharge_btn));
		assertEquals("充值金额必须大于0", AppRun.dialogText());
		AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.alertbtn));

		AppRun.type(recharge.findViewById(R.id.recharge_value), "10");
		// With no next result set, the payment answers unpaid: the failure toast shows, the screen
		// stays open and the balance doesn't move.
		AppRun.tap(recharge.findViewById(R.id.recharge_btn));
		assertTrue(AppRun.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertFalse(recharge.isFinishing());
		assertEquals(before, balance(wallet(main)), 0.001);
	}

	@Test
	public void paidAlipayResultIsCheckedWithServerWhichSaysUnpaid() throws Exception {
		MainPageActivity3 main = start("13800000001", "123456");
		XuanShangActivity wallet = wallet(main);
		double before = balance(wallet);
		AppRun.tap(wallet.findViewById(R.id.account_fragment_charge_btn));
		RechargeActivity2 recharge = AppRun.next(RechargeActivity2.class);
		AppRun.type(recharge.findViewById(R.id.recharge_value), "10");
		// This is status 9000 from the payment library. The server still reports the order unpaid,
		// so the screen closes with the unfinished toast and the balance stays the same.
		PayTask.setNextResult("resultStatus={9000};memo={};result={success=\"true\"}");
		AppRun.tap(recharge.findViewById(R.id.recharge_btn));
		assertTrue(AppRun.waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(recharge.isFinishing());
		assertEquals(before, balance(wallet(main)), 0.001);
	}

	/** An amount too large for the recharge asks for a valid one instead of closing the app. */
	@Test
	public void rechargeOfTooLargeAmountAsksForValidOne() throws Exception {
		XuanShangActivity wallet = wallet(start("13800000002", "123456"));
		AppRun.tap(wallet.findViewById(R.id.account_fragment_charge_btn));
		RechargeActivity2 recharge = AppRun.next(RechargeActivity2.class);
		// 30000000000 is larger than 2147483647, the largest int, and the screen must answer with
		// a dialog asking for a valid amount.
		AppRun.type(recharge.findViewById(R.id.recharge_value), "30000000000");
		AppRun.tap(recharge.findViewById(R.id.recharge_btn));
		assertEquals("请输入有效的充值金额", AppRun.dialogText());
	}

	/** The older wallet: home's button row, the creative bounties, their wallet link; its recharge without WeChat opens the bank pay page. */
	@Test
	public void oldRechargeWithoutWechatOpensBankPayPage() throws Exception {
		MainPageActivity3 main = start("13800000002", "123456");
		// The home button row may not be there yet, so this gives it up to 8000 ms before the tap.
		AppRun.waitFor(() -> main.findViewById(R.id.button_pub2) != null, 8000);
		AppRun.tap(main.findViewById(R.id.button_pub2));
		DreamTaskListActivity2 dreams = AppRun.next(DreamTaskListActivity2.class);
		AppRun.tap(dreams.findViewById(R.id.dream_task_account));
		// The account screen starts only after a delay, so the test waits until an activity is
		// queued before picking it up.
		assertTrue(AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
		MyaccountActivity account = AppRun.next(MyaccountActivity.class);
		assertTrue(AppRun.waitFor(() -> AppRun.text(account, R.id.myaccount_money).length() > 0, 10000));
		AppRun.screenshot(account, "myaccount");
		AppRun.tap(account.findViewById(R.id.myaccount_inmoney));
		RechargeActivity recharge = AppRun.next(RechargeActivity.class);
		AppRun.type(recharge.findViewById(R.id.recharge_value), "10");
		AppRun.tap(recharge.findViewById(R.id.recharge_btn));
		PayActivity pay = AppRun.next(PayActivity.class);
		String url = shadowOf((WebView) pay.findViewById(R.id.pay_page_web)).getLastLoadedUrl();
		// The pay page address must carry the amount typed, 10, and the logged-in account.
		assertTrue(url, url.contains("/umb.php?b=0&p=10&ue=13800000002"));
	}

	/** A 快赏 task's share button opens the share sheet with its platforms. */
	@Test
	public void shareSheetOpensWithItsPlatforms() throws Exception {
		MainPageActivity3 main = start("13800000002", "123456");
		// Switches the home tabs to the 快赏 list and idles 1000 ms while the pager moves.
		AppRun.tap(main.findViewById(R.id.home_fragment_tabs), "快赏");
		AppRun.idleFor(1000);
		AppRun.tap(AppRun.row(AppRun.decor(main), "快来晒早餐"), "快来晒早餐");
		QieziMomentsTaskDetailActivity2 task = AppRun.next(QieziMomentsTaskDetailActivity2.class);
		// The share count comes from the server, and the share button is tapped only after the
		// count shows.
		assertTrue(AppRun.waitFor(() -> task.findViewById(R.id.moments_item_share_num) != null
				&& AppRun.text(task, R.id.moments_item_share_num).length() > 0, 10000));
		AppRun.screenshot(task, "share-task");
		AppRun.tap(task.findViewById(R.id.moments_item_share_btn));
		PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(sheet.isShowing());
		GridView platforms = (GridView) sheet.getContentView().findViewById(R.id.share_gridview);
		// The sheet's grid must offer exactly eight platforms.
		assertEquals(8, platforms.getAdapter().getCount());
	}
}
