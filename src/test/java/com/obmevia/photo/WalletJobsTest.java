package com.obmevia.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alipay.sdk.app.PayTask;
import com.obmevia.photo.account.AwardActivity;
import com.obmevia.photo.account.ExpendActivity;
import com.obmevia.photo.account.IncomeActivity;
import com.obmevia.photo.moments.QieziMomentsTaskDetailActivity2;
import com.obmevia.photo.sharepage.ShareActivity;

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
	public void unpaid() throws Exception {
		AppRun.settle();
		PayTask.setNextResult(null); // billing answers unpaid again for whoever comes next
	}

	/** The balance that the wallet screen shows once the server has answered. */
	private static double balance(final XuanShangActivity wallet) throws Exception {
		assertTrue(AppRun.waitFor(() -> AppRun.text(wallet, R.id.balance).startsWith("￥"), 10000));
		return Double.parseDouble(AppRun.text(wallet, R.id.balance).substring(1));
	}

	@Test
	public void walletShowsServerBalanceAndIncome() throws Exception {
		AppRun.login("13800000001", "123456");
		XuanShangActivity wallet = AppRun.open("channel://account", XuanShangActivity.class);
		assertTrue(balance(wallet) > 0);
		AppRun.screenshot(wallet, "wallet-account");

		wallet.findViewById(R.id.account_fragment_in_btn).performClick();
		final IncomeActivity income = AppRun.next(IncomeActivity.class);
		final ListView list = (ListView) income.findViewById(R.id.listView);
		assertTrue(AppRun.waitFor(() -> AppRun.rows(list).contains("2026-12-01 12:00"), 10000));
		assertTrue(AppRun.rows(list), AppRun.rows(list).contains("充值"));
		AppRun.screenshot(income, "wallet-income");

		wallet.findViewById(R.id.account_fragment_allmoney_btn).performClick();
		final AwardActivity awards = AppRun.next(AwardActivity.class);
		assertTrue(AppRun.waitFor(() -> AppRun.text(awards, R.id.award).length() > 0, 10000));
	}

	@Test
	public void withdrawLowersServerBalanceShownInWallet() throws Exception {
		AppRun.login("13800000002", "123456");
		XuanShangActivity wallet = AppRun.open("channel://account", XuanShangActivity.class);
		double before = balance(wallet);
		wallet.findViewById(R.id.account_fragment_withdraw_btn).performClick();
		final WithdrawActivity withdraw = AppRun.next(WithdrawActivity.class);
		((EditText) withdraw.findViewById(R.id.withdraw_value)).setText("1");
		((EditText) withdraw.findViewById(R.id.withdraw_account)).setText("bob@pay.example.com");
		withdraw.findViewById(R.id.withdraw_btn).performClick();
		assertTrue(AppRun.waitFor(() -> AppRun.dialogText().contains("提现申请已提交"), 10000));
		AppRun.screenshotDialog("withdraw-done");
		ShadowDialog.getLatestDialog().findViewById(R.id.alertbtn).performClick();
		assertTrue(withdraw.isFinishing());

		XuanShangActivity again = AppRun.open("channel://account", XuanShangActivity.class);
		assertEquals(before - 1, balance(again), 0.001);
		again.findViewById(R.id.account_fragment_out_btn).performClick();
		final ListView spent = (ListView) AppRun.next(ExpendActivity.class).findViewById(R.id.listView);
		assertTrue(AppRun.waitFor(() -> AppRun.rows(spent).contains("提现到bob@pay.example.com"), 10000));
	}

	@Test
	public void withdrawOverBalanceIsRefused() throws Exception {
		AppRun.login("13800000003", "654321");
		XuanShangActivity wallet = AppRun.open("channel://account", XuanShangActivity.class);
		double before = balance(wallet);
		wallet.findViewById(R.id.account_fragment_withdraw_btn).performClick();
		WithdrawActivity withdraw = AppRun.next(WithdrawActivity.class);
		((EditText) withdraw.findViewById(R.id.withdraw_value)).setText(String.valueOf((int) before + 1));
		withdraw.findViewById(R.id.withdraw_btn).performClick();
		assertEquals("提现金额超过你帐号里的余额。", AppRun.dialogText());
		AppRun.screenshotDialog("withdraw-refused");
		assertEquals(before, balance(AppRun.open("channel://account", XuanShangActivity.class)), 0.001);
	}

	@Test
	public void alipayRechargeStaysUnpaidAndCreditsNothing() throws Exception {
		AppRun.login("13800000001", "123456");
		XuanShangActivity wallet = AppRun.open("channel://account", XuanShangActivity.class);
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
		assertEquals(before, balance(AppRun.open("channel://account", XuanShangActivity.class)), 0.001);
	}

	@Test
	public void paidAlipayResultIsCheckedWithServerWhichSaysUnpaid() throws Exception {
		AppRun.login("13800000001", "123456");
		XuanShangActivity wallet = AppRun.open("channel://account", XuanShangActivity.class);
		double before = balance(wallet);
		wallet.findViewById(R.id.account_fragment_charge_btn).performClick();
		final RechargeActivity2 recharge = AppRun.next(RechargeActivity2.class);
		((EditText) recharge.findViewById(R.id.recharge_value)).setText("10");
		PayTask.setNextResult("resultStatus={9000};memo={};result={success=\"true\"}");
		recharge.findViewById(R.id.recharge_btn).performClick();
		assertTrue(AppRun.waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(recharge.isFinishing());
		assertEquals(before, balance(AppRun.open("channel://account", XuanShangActivity.class)), 0.001);
	}

	@Test
	public void oldRechargeWithoutWechatOpensBankPayPage() throws Exception {
		AppRun.login("13800000002", "123456");
		final MyaccountActivity account = Robolectric.buildActivity(MyaccountActivity.class).setup().get();
		assertTrue(AppRun.waitFor(() -> AppRun.text(account, R.id.myaccount_money).length() > 0, 10000));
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
		AppRun.login("13800000002", "123456");
		final QieziMomentsTaskDetailActivity2 task = AppRun.open("mintakshow://103", QieziMomentsTaskDetailActivity2.class);
		assertTrue(AppRun.waitFor(() -> task.findViewById(R.id.moments_item_share_num) != null
				&& AppRun.text(task, R.id.moments_item_share_num).length() > 0, 10000));
		String count = AppRun.text(task, R.id.moments_item_share_num);
		AppRun.screenshot(task, "share-task");
		task.findViewById(R.id.moments_item_share_btn).performClick();
		PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(sheet.isShowing());
		GridView platforms = (GridView) sheet.getContentView().findViewById(R.id.share_gridview);
		assertEquals(8, platforms.getAdapter().getCount());
		platforms.performItemClick(null, 0, 0); // WeChat: the stand-in shares nothing, no result comes
		assertFalse(sheet.isShowing());
		AppRun.idleFor(500);

		final QieziMomentsTaskDetailActivity2 again = AppRun.open("mintakshow://103", QieziMomentsTaskDetailActivity2.class);
		assertTrue(AppRun.waitFor(() -> again.findViewById(R.id.moments_item_share_num) != null
				&& AppRun.text(again, R.id.moments_item_share_num).length() > 0, 10000));
		assertEquals(count, AppRun.text(again, R.id.moments_item_share_num));

		ShareActivity sheet2 = AppRun.open("sharewebpageall://早餐&/&晒早餐&/&seed/task103.jpg&/&www.example/web/mintask.php?tid=103&/&1",
				ShareActivity.class);
		AppRun.screenshot(sheet2, "share-sheet");
		((GridView) sheet2.findViewById(R.id.share_gridview)).performItemClick(null, 1, 1);
		assertTrue(sheet2.isFinishing());
	}

	@Test
	public void rechargeOfNothingIsRefusedAndWalletNeedsLogin() throws Exception {
		final XuanShangActivity wallet = AppRun.open("channel://account", XuanShangActivity.class);
		assertTrue(AppRun.waitFor(() -> AppRun.dialogText().equals("加载账户数据失败，请检查网络环境"), 10000));

		AppRun.login("13800000003", "654321");
		wallet.findViewById(R.id.account_fragment_charge_btn).performClick();
		RechargeActivity2 recharge = AppRun.next(RechargeActivity2.class);
		((EditText) recharge.findViewById(R.id.recharge_value)).setText("0");
		recharge.findViewById(R.id.recharge_btn).performClick();
		assertEquals("充值金额必须大于0", AppRun.dialogText());
	}
}
