/*
 * Robolectric tests of publishing. The main page's publish panel opens the forms for bounties, 快赏
 * tasks and 求赏 posts, and the home page opens creative bounties to publish and sponsor. The static
 * helpers startLoggedIn, back, fill, pickPhoto, ask and dialogText are also used by the other test
 * classes. Robolectric does not return a finished activity's result to its caller, so every input
 * screen's result is handed back through back before the form goes on. Balances and server lists
 * are read with ask before and after each step, so each test checks that money and records change
 * only by the amounts expected.
 */
package com.obmevia.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.obmevia.photo.mine.MinePublishTaskActivity;
import com.obmevia.photo.moments.PublishQSTitleActivity;
import com.obmevia.photo.moments.QieziMomentsPublishTaskActivity;
import com.obmevia.photo.moments.QieziMomentsPublishTaskActivity2;
import com.obmevia.photo.moments.QzqQiushangPublishActivity5;
import com.obmevia.photo.moments.TopicSelectActivity;
import com.obmevia.photo.sharetask.TaskSharePublishActivity;
import com.obmevia.photo.sharetask.TaskShareVideoActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Publishing a bounty, a 快赏 task and a 求赏 post from the main page's publish panel; sponsoring a creative bounty. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class PublishJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		AppRun.server();
	}

	@After
	public void settle() throws Exception {
		AppRun.settle();
	}

	/** The app from its launcher to the main page, then the login page its publish button opens, filled in. */
	static MainPageActivity3 startLoggedIn(String user, String password) throws Exception {
		MainPageActivity3 main = AppRun.start();
		TaskJobsTest.runStartService();
		// Tapped while logged out, the publish button opens the login screen; the main activity,
		// not the publish panel, is what is returned.
		AppRun.tap(main.findViewById(R.id.main_page_btn_qieba));
		final LoginActivity login = AppRun.next(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_email)).setText(user);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		AppRun.tap(login.findViewById(R.id.loginbtn));
		// The login screen finishes only once the login has succeeded.
		assertTrue("login", AppRun.waitFor(() -> login.isFinishing(), 5000));
		return main;
	}

	/** Opens a row of the publish form, fills the input screen it starts and hands its answer back. */
	static void fill(Activity form, int row, Class<? extends Activity> input, String text) throws Exception {
		// tapOn starts the input screen for the tapped row; AppRun.next picks that screen up.
		TaskJobsTest.tapOn(form.findViewById(row));
		Activity sub = AppRun.next(input);
		((EditText) sub.findViewById(R.id.publish_task_input_field)).setText(text);
		AppRun.tap(sub.findViewById(R.id.publish_task_input_button));
		// Without this hand-back the form would never see the typed value.
		back(form, sub);
	}

	static void back(Activity form, Activity sub) throws Exception {
		// Waits for the sub-screen to finish, then passes its result code and data to the form
		// with the sub-screen's own starting intent; Robolectric matches that intent to the form's
		// request.
		assertTrue(AppRun.waitFor(() -> sub.isFinishing(), 2000));
		shadowOf(form).receiveResult(sub.getIntent(), shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
	}

	/** The form's topic button, the topic list from the server, its first topic, done. */
	static void pickFirstTopic(Activity form) throws Exception {
		TaskJobsTest.tapOn(form.findViewById(R.id.topic_btn));
		TopicSelectActivity topics = AppRun.next(TopicSelectActivity.class);
		// The first topic in the server's list is 夜景.
		TaskJobsTest.tapText(AppRun.decor(topics), "夜景");
		// The done button finishes the topic screen with the chosen topic as its result.
		AppRun.tap(topics.findViewById(R.id.topic_select_done));
		back(form, topics);
	}

	/** Taps a button of the shown photo menu and answers the camera or gallery it opens with a small JPEG made here. */
	static void pickPhoto(Activity form, int menuButton) throws Exception {
		// The menu must already be showing; it is taken as the latest popup the application's
		// shadow saw.
		android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		AppRun.tap(menu.getContentView().findViewById(menuButton));
		AppRun.idleFor(10);
		SelectPhotoActivity select = AppRun.next(SelectPhotoActivity.class);
		// The camera or gallery request that SelectPhotoActivity started is taken so it can be
		// answered.
		Intent asked = shadowOf(select).getNextStartedActivityForResult().intent;
		android.net.Uri out = asked.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		// A camera request names its output file in EXTRA_OUTPUT, and that file gets written. A
		// gallery request has none, so the JPEG goes into the cache directory and its file URI is
		// sent back as the result data instead.
		java.io.File jpg = out != null ? new java.io.File(out.getPath())
				: new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "door.jpg");
		// A plain 64 by 48 picture, filled with one colour, is enough for the form to accept and
		// upload it.
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xffcc3333);
		try (java.io.FileOutputStream os = new java.io.FileOutputStream(jpg)) {
			bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, os);
		}
		shadowOf(select).receiveResult(asked, Activity.RESULT_OK, out != null ? new Intent() : new Intent().setData(android.net.Uri.fromFile(jpg)));
		// SelectPhotoActivity finishes with the picture as its result, which is then handed back
		// to the form.
		back(form, select);
	}

	/**
	 * Depth-first, children in order: returns the first ListView found, or null when there is
	 * none.
	 */
	static ListView firstList(View v) {
		if (v instanceof ListView)
			return (ListView) v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				ListView l = firstList(((android.view.ViewGroup) v).getChildAt(i));
				if (l != null)
					return l;
			}
		return null;
	}

	static TextView dialogText(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("dialog", dialog);
		// Looks the id up in the latest dialog's window; buttons work too, since Button extends
		// TextView, but any other view type makes the cast fail.
		return (TextView) dialog.getWindow().findViewById(id);
	}

	/** The server's answer to a script, asked with the app's own cookie. */
	static JSONObject ask(String script) throws Exception {
		// The URL is the test server's base plus /app/ and the script with its query;
		// ask("ua.php") reads <base>/app/ua.php.
		HttpURLConnection connection = (HttpURLConnection) new URL(AppRun.server().baseUrl() + "/app/" + script).openConnection();
		// The app's current cookie is sent, so the answer is for whichever account the app is
		// logged in as at that moment.
		connection.setRequestProperty("Cookie", PhotoApplication.getInstance().getCookieJson());
		try (InputStream in = connection.getInputStream()) {
			// The whole body is read as UTF-8 and must be one JSON object; an error status makes
			// getInputStream throw instead.
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	static PublishPanelActivity panel(MainPageActivity3 main) {
		// Tapped while logged in, the same button opens the publish panel.
		AppRun.tap(main.findViewById(R.id.main_page_btn_qieba));
		PublishPanelActivity panel = AppRun.next(PublishPanelActivity.class);
		AppRun.idleFor(1000); // its buttons come in one after another
		return panel;
	}

	/** Fills the bounty form: title, description, first goal, 2 元 x count, and taps publish, then 发布 in the confirm. */
	static PublishTaskActivity3 publishBounty(PublishPanelActivity panel, String title, String count, boolean cover) throws Exception {
		AppRun.tap(panel.findViewById(R.id.pub_task));
		PublishTaskActivity3 form = AppRun.next(PublishTaskActivity3.class);
		// With a cover, the picture and the first topic are chosen before the text fields are
		// filled.
		if (cover) {
			TaskJobsTest.tapOn(form.findViewById(R.id.publish_task_pic));
			pickPhoto(form, R.id.capturelocal);
			pickFirstTopic(form);
		}
		fillBounty(form, title, count);
		// Publish shows a confirm dialog first, so nothing is sent until its button is tapped.
		TaskJobsTest.tapOn(form.findViewById(R.id.publish_task_button));
		AppRun.tap(dialogText(R.id.alert_share_btn));
		return form;
	}

	/** Title, description, the first goal from the server's list, 2 元 a picture, the count. */
	static void fillBounty(PublishTaskActivity3 form, String title, String count) throws Exception {
		fill(form, R.id.publish_task_title_layout, PublishTaskTitleActivity.class, title);
		((EditText) form.findViewById(R.id.publish_task_content)).setText("Shoot a red door");
		// The goal screen lists the server's goals; 广告宣传 is picked and handed back.
		TaskJobsTest.tapOn(form.findViewById(R.id.publish_task_goal));
		PublishTaskGoalActivity goal = AppRun.next(PublishTaskGoalActivity.class);
		TaskJobsTest.tapText(AppRun.decor(goal), "广告宣传");
		back(form, goal);
		fill(form, R.id.publish_task_price_layout, PublishTaskPriceActivity.class, "2");
		fill(form, R.id.publish_task_count_layout, PublishTaskCountActivity.class, count);
	}

	@Test
	public void publishBountyTaskShowsInMyListAndTakesBalance() throws Exception {
		MainPageActivity3 main = startLoggedIn("13800000001", "123456");
		double before = ask("ua.php").getDouble("balance");
		PublishPanelActivity panel = panel(main);
		PublishTaskActivity3 form = publishBounty(panel, "Red door", "3", false);
		assertTrue(TaskJobsTest.dialogShows("悬赏发布成功"));
		AppRun.screenshotDialog("published");
		// 2 元 for each of 3 pictures: the balance drops by 6, so 50 before gives 44.
		assertEquals(before - 6, ask("ua.php").getDouble("balance"), 0.001);
		// The success dialog's second button finishes the form and leads on to the user's own
		// bounty list.
		AppRun.tap(dialogText(R.id.button2));
		// The form's result goes back to the panel, which then opens MinePublishTaskActivity.
		back(panel, form);
		Activity mine = AppRun.next(MinePublishTaskActivity.class);
		assertTrue(TaskJobsTest.shows(mine, "Red door"));
		AppRun.screenshot(mine, "my-bounties");
	}

	@Test
	public void bountyOverBalanceShowsRechargeMessageAndPublishesNothing() throws Exception {
		// This account's balance cannot cover 2 元 for each of 100 pictures, which is 200.
		MainPageActivity3 main = startLoggedIn("carol@example.com", "654321");
		double before = ask("ua.php").getDouble("balance");
		PublishTaskActivity3 form = publishBounty(panel(main), "Too dear", "100", false);
		assertTrue(TaskJobsTest.dialogShows("余额不足"));
		AppRun.screenshotDialog("bounty-recharge");
		assertEquals(before, ask("ua.php").getDouble("balance"), 0.001);
		// The f=2 list must not contain the refused task.
		assertTrue(!ask("tasklist.php?f=2").toString().contains("Too dear"));
		AppRun.tap(dialogText(R.id.alertbtn));
		// Dismissing the message finishes the form.
		assertTrue(form.isFinishing());
	}

	/** With a cover the form posts the picture (multipart tnn.php); the server's list has the task with that cover and the chosen topic. */
	@Test
	public void bountyWithCoverIsPostedWithThePicture() throws Exception {
		MainPageActivity3 main = startLoggedIn("13800000002", "123456");
		double before = ask("ua.php").getDouble("balance");
		publishBounty(panel(main), "Blue gate", "2", true);
		assertTrue(TaskJobsTest.dialogShows("悬赏发布成功"));
		// 2 元 for each of 2 pictures: the balance drops by 4.
		assertEquals(before - 4, ask("ua.php").getDouble("balance"), 0.001);
		// The first entry of the list is taken as the task just published.
		JSONObject task = ask("tasklist.php?f=2").getJSONArray("tasklist").getJSONObject(0);
		assertEquals("Blue gate", task.getString("subject"));
		// A posted picture gives the task a logo path under up/.
		assertTrue(task.getString("logo").startsWith("up/"));
		assertEquals("夜景", task.getJSONArray("topic").getJSONObject(0).getString("title"));
	}

	@Test
	public void publishMomentTaskShowsInMyMomentTasks() throws Exception {
		MainPageActivity3 main = startLoggedIn("13800000001", "123456");
		PublishPanelActivity panel = panel(main);
		AppRun.tap(panel.findViewById(R.id.pub_sb));
		QieziMomentsPublishTaskActivity form = AppRun.next(QieziMomentsPublishTaskActivity.class);
		((EditText) form.findViewById(R.id.moments_publish_task_content)).setText("Sunset over the bay");
		AppRun.screenshot(form, "publish-moment");
		AppRun.tap(form.findViewById(R.id.moments_publish_task_publish));
		// The form's result goes back to the panel, which then opens the user's 快赏 list.
		back(panel, form);
		XuanShangActivity mine = AppRun.next(XuanShangActivity.class);
		assertTrue(TaskJobsTest.shows(mine, "Sunset over the bay"));
		AppRun.screenshot(mine, "my-moment-tasks");
	}

	/** The home page's 发快赏 button (a server link with type/money/event) offers the server's recommended texts and takes the money from the balance. */
	@Test
	public void paidMomentTaskFromTheHomeButtonIsCharged() throws Exception {
		MainPageActivity3 main = startLoggedIn("13800000001", "123456");
		double before = ask("ua.php").getDouble("balance");
		QieziMomentsPublishTaskActivity2 paid = paidMomentForm(main);
		android.view.ViewGroup recommended = (android.view.ViewGroup) paid.findViewById(R.id.moments_publish_task_recomment_layout);
		TaskJobsTest.tapText(recommended, "快来晒早餐");
		// Tapping a recommended text fills the content field with the whole text.
		assertEquals("快来晒早餐，赏金平分", ((EditText) paid.findViewById(R.id.moments_publish_task_content)).getText().toString());
		AppRun.tap(paid.findViewById(R.id.moments_publish_task_publish));
		assertTrue(AppRun.waitFor(() -> paid.isFinishing(), 5000));
		// The charged amount is 5, which the home button's link sets.
		assertEquals(before - 5, ask("ua.php").getDouble("balance"), 0.001);
	}

	/** Over the balance the paid form shows the recharge message and publishes nothing. */
	@Test
	public void paidMomentTaskOverBalanceShowsRechargeMessage() throws Exception {
		MainPageActivity3 main = AppRun.start();
		TaskJobsTest.register(main); // a new user has nothing on the account
		QieziMomentsPublishTaskActivity2 dear = paidMomentForm(main);
		((EditText) dear.findViewById(R.id.moments_publish_task_content)).setText("Dear sunrise");
		AppRun.tap(dear.findViewById(R.id.moments_publish_task_publish));
		assertTrue(TaskJobsTest.dialogShows("余额不足"));
		AppRun.screenshotDialog("moment-recharge");
		// The form stays open after the message, so the user can recharge and try again.
		assertTrue(!dear.isFinishing());
		// The backend is asked directly, so the check does not depend on the app's session.
		assertTrue(!AppRun.backend("/qz/shangba.php", null).contains("Dear sunrise"));
	}

	/** The home page's 发快赏 button: the paid 快赏 form it opens. */
	private static QieziMomentsPublishTaskActivity2 paidMomentForm(MainPageActivity3 main) throws Exception {
		TaskJobsTest.tapText(main.findViewById(R.id.viewpager), "发快赏");
		AppRun.idleFor(100);
		return AppRun.next(QieziMomentsPublishTaskActivity2.class);
	}

	@Test
	public void publishQiushangPostUploadsPicturesAndShowsInMyPosts() throws Exception {
		MainPageActivity3 main = startLoggedIn("13800000002", "123456");
		PublishPanelActivity panel = panel(main);
		AppRun.tap(panel.findViewById(R.id.pub_qs));
		QzqQiushangPublishActivity5 form = AppRun.next(QzqQiushangPublishActivity5.class);
		qiushangTitle(form, "雪后的老街");
		pickFirstTopic(form);
		// Five pictures, the least the 求赏 form accepts.
		for (int i = 0; i < 5; i++) {
			addPicture(form);
		}
		AppRun.screenshot(form, "publish-qiushang");
		TaskJobsTest.tapOn(form.findViewById(R.id.qiushang_publish_task_publish));
		// Up to 10000 ms, because five pictures are uploaded before the form finishes.
		assertTrue(AppRun.waitFor(() -> form.isFinishing(), 10000));
		back(panel, form);
		XuanShangActivity mine = AppRun.next(XuanShangActivity.class);
		assertTrue(TaskJobsTest.shows(mine, "雪后的老街"));
		AppRun.screenshot(mine, "my-qiushang");
	}

	/** The 求赏 form's title row, its input screen filled and handed back. */
	private static void qiushangTitle(QzqQiushangPublishActivity5 form, String text) throws Exception {
		TaskJobsTest.tapOn(form.findViewById(R.id.qiushang_publish_task_title_layout));
		Activity title = AppRun.next(PublishQSTitleActivity.class);
		((EditText) title.findViewById(R.id.publish_task_input_field)).setText(text);
		AppRun.tap(title.findViewById(R.id.publish_task_input_button));
		back(form, title);
	}

	/** The 求赏 form's add-picture cell (the last of its grid), then the camera. */
	private static void addPicture(QzqQiushangPublishActivity5 form) throws Exception {
		android.widget.GridView pictures = (android.widget.GridView) form.findViewById(R.id.qiushang_publish_task_pictures);
		// Scrolls the grid to its last item, trying up to 20 times with 100 ms each, because the
		// add cell is last and moves below the visible part as pictures are added.
		for (int i = 0; i < 20 && pictures.getLastVisiblePosition() != pictures.getAdapter().getCount() - 1; i++) {
			pictures.setSelection(pictures.getAdapter().getCount() - 1); // the grid scrolled to its end
			AppRun.idleFor(100);
		}
		// With the grid scrolled to its end, its last child shows the add cell.
		View add = pictures.getChildAt(pictures.getChildCount() - 1).findViewById(R.id.qiushang_publish_task_pic);
		TaskJobsTest.tapOn(add);
		AppRun.idleFor(10);
		pickPhoto(form, R.id.capturecapture);
	}

	/** The home page's 创意悬赏 button: the creative bounty list. */
	private static DreamTaskListActivity2 dreams(MainPageActivity3 main) throws Exception {
		AppRun.tap(main.findViewById(R.id.button_pub2));
		return AppRun.next(DreamTaskListActivity2.class);
	}

	/** The creative bounty list, its row for the title, then the sponsor button and 赞助 in the confirm. */
	static DreamTaskActivity2 sponsor(MainPageActivity3 main, String title) throws Exception {
		DreamTaskListActivity2 dreams = dreams(main);
		AppRun.screenshot(dreams, "dreams");
		// The row is found by its title inside the list and tapped.
		TaskJobsTest.tapText(dreams.findViewById(R.id.dream_task_content_list), title);
		AppRun.idleFor(10);
		DreamTaskActivity2 dream = AppRun.next(DreamTaskActivity2.class);
		assertTrue(TaskJobsTest.shows(dream, title));
		TaskJobsTest.tapOn(dream.findViewById(R.id.dream_task_sponor_btn));
		// The confirm's button sends the sponsoring; callers check the dialog that follows.
		AppRun.tap(dialogText(R.id.alert_share_btn));
		return dream;
	}

	/** A creative bounty from the list's publish button: days, thanks and the required cover; its sponsor pays, not the publisher. */
	@Test
	public void creativeBountyPublishedThenSponsored() throws Exception {
		MainPageActivity3 main = startLoggedIn("13800000002", "123456");
		double before = ask("ua.php").getDouble("balance");
		DreamTaskListActivity2 dreams = dreams(main);
		assertTrue(TaskJobsTest.shows(dreams, "创意悬赏：我心中的家乡")); // the list as the user sees it, loaded
		TaskJobsTest.tapOn(dreams.findViewById(R.id.dream_task_pub_icon));
		PublishTaskActivity3 form = AppRun.next(PublishTaskActivity3.class);
		fillBounty(form, "Moon idea", "5");
		// The days row uses the same input screen pattern as the other rows, through fill.
		fill(form, R.id.publish_task_day, PublishTaskDayActivity.class, "20");
		TaskJobsTest.tapOn(form.findViewById(R.id.publish_task_thanks));
		Activity thanks = AppRun.next(PublishTaskThankActivity.class);
		((EditText) thanks.findViewById(R.id.publish_task_input_area)).setText("Thanks, sponsor");
		AppRun.tap(thanks.findViewById(R.id.publish_task_input_button));
		back(form, thanks);
		TaskJobsTest.tapOn(form.findViewById(R.id.publish_task_button));
		// Without a cover the publish is refused by a dialog naming 封面; dismissing it lets the
		// cover be picked and publish be tapped again.
		assertTrue(TaskJobsTest.dialogShows("封面"));
		AppRun.tap(dialogText(R.id.alertbtn));
		TaskJobsTest.tapOn(form.findViewById(R.id.publish_task_pic));
		pickPhoto(form, R.id.capturelocal);
		AppRun.screenshot(form, "creative-form");
		TaskJobsTest.tapOn(form.findViewById(R.id.publish_task_button));
		assertTrue(TaskJobsTest.dialogShows("创意悬赏发布成功"));
		// The publisher's balance must not change; publishing a creative bounty costs them
		// nothing.
		assertEquals(before, ask("ua.php").getDouble("balance"), 0.001);
		// The server's list must carry the thanks text exactly as typed.
		assertTrue(ask("ndtl.php").toString().contains("\"thank\":\"Thanks, sponsor\""));

		// another user sponsors it: 2 元 x 5 from their balance
		AppRun.login("13800000001", "123456");
		double alice = ask("ua.php").getDouble("balance");
		sponsor(main, "Moon idea");
		assertTrue(TaskJobsTest.dialogShows("感谢你赞助悬赏"));
		AppRun.screenshotDialog("sponsored");
		// With 30 before, the sponsor's balance must read 20.
		assertEquals(alice - 10, ask("ua.php").getDouble("balance"), 0.001);
	}

	@Test
	public void sponsorOverBalanceAsksToRecharge() throws Exception {
		// This account's balance is too small to sponsor the listed creative bounty.
		MainPageActivity3 main = startLoggedIn("13800000003", "654321");
		double before = ask("ua.php").getDouble("balance");
		sponsor(main, "创意悬赏：我心中的家乡");
		assertTrue(TaskJobsTest.dialogShows("资金不足"));
		// A refused sponsoring must leave the balance as it was.
		assertEquals(before, ask("ua.php").getDouble("balance"), 0.001);
	}

	/** Once the app has loaded the creative bounty list, the home's 创意悬赏 banner (dreamshow://) opens that dream's own page. */
	@Test
	public void dreamBannerOpensTheDreamTheListLoaded() throws Exception {
		MainPageActivity3 main = startLoggedIn("13800000003", "654321");
		DreamTaskListActivity2 list = dreams(main);
		assertTrue(TaskJobsTest.shows(list, "我心中的家乡"));
		// The list is left by its return button, so main is shown again.
		AppRun.tap(list.findViewById(R.id.dream_task_return_btn));
		View home = AppRun.seen(AppRun.decor(main), R.id.list);
		// The home list is pulled down so that its banner loads again after the creative list has
		// been seen.
		assertTrue(AppRun.pullDown((android.support.v4.widget.SwipeRefreshLayout) home.getParent()));
		// Up to 15000 ms for the banner to reach the 创意悬赏 page.
		assertTrue(AppRun.waitFor(() -> AppRun.text(main, R.id.ad_banner_title).equals("创意悬赏"), 15000));
		// A short idle lets the banner page settle before it is tapped.
		AppRun.idleFor(500);
		AppRun.tap(TaskJobsTest.banner(main.findViewById(R.id.ad_banner_viewpager)));
		DreamTaskActivity dream = AppRun.next(DreamTaskActivity.class);
		assertTrue(TaskJobsTest.shows(dream, "我心中的家乡"));
		AppRun.screenshot(dream, "dream-banner");
	}

	/** Each publish form checks its input first: an empty bounty, an empty 快赏, a 求赏 with a non-Chinese title or under 5 pictures; nothing reaches the server. */
	@Test
	public void publishFormsRefuseIncompleteInput() throws Exception {
		MainPageActivity3 main = startLoggedIn("13800000003", "654321");
		// Both counts are taken first, so the check at the end shows that no refused form reached
		// the server.
		int tasks = ask("tasklist.php?f=2").getJSONArray("tasklist").length();
		int posts = ask("myqs.php").getJSONArray("list").length();
		PublishPanelActivity panel = panel(main);
		AppRun.tap(panel.findViewById(R.id.pub_task));
		PublishTaskActivity3 bounty = AppRun.next(PublishTaskActivity3.class);
		// Publish on an empty bounty form must be refused before the confirm dialog.
		TaskJobsTest.tapOn(bounty.findViewById(R.id.publish_task_button));
		assertTrue(TaskJobsTest.dialogShows("悬赏标题不能为空"));

		// The same panel opens each form in turn, and the earlier forms are left open.
		AppRun.tap(panel.findViewById(R.id.pub_sb));
		QieziMomentsPublishTaskActivity moment = AppRun.next(QieziMomentsPublishTaskActivity.class);
		AppRun.tap(moment.findViewById(R.id.moments_publish_task_publish));
		assertTrue(TaskJobsTest.dialogShows("请输入悬赏内容"));

		AppRun.tap(panel.findViewById(R.id.pub_qs));
		QzqQiushangPublishActivity5 qs = AppRun.next(QzqQiushangPublishActivity5.class);
		// A Latin title is given first, to be refused, then replaced by a Chinese one.
		qiushangTitle(qs, "Snow park");
		TaskJobsTest.tapOn(qs.findViewById(R.id.qiushang_publish_task_publish));
		assertTrue(TaskJobsTest.dialogShows("请输入中文标题"));
		qiushangTitle(qs, "雪后的公园");
		pickFirstTopic(qs);
		// Only one picture is added, so the 5-picture minimum is what refuses this try.
		addPicture(qs);
		TaskJobsTest.tapOn(qs.findViewById(R.id.qiushang_publish_task_publish));
		assertTrue(TaskJobsTest.dialogShows("至少上传5张图片"));

		assertEquals(tasks, ask("tasklist.php?f=2").getJSONArray("tasklist").length());
		assertEquals(posts, ask("myqs.php").getJSONArray("list").length());
	}

	/** The share task's link check answers the name of a picture; the form shows that picture, loaded from the server. */
	@Test
	public void shareTaskCheckShowsThePictureItNames() throws Exception {
		MainPageActivity3 main = AppRun.start();
		TaskJobsTest.register(main);
		TaskShareVideoActivity task = TaskJobsTest.openTask(main, "分享一个你喜欢的视频链接", TaskShareVideoActivity.class);
		View join = task.findViewById(R.id.join_task);
		// The join button gets its click listener only once the task has loaded.
		assertTrue(AppRun.waitFor(join::hasOnClickListeners, 8000));
		TaskJobsTest.tapOn(join);
		TaskSharePublishActivity publish = AppRun.next(TaskSharePublishActivity.class);
		AppRun.type(publish.findViewById(R.id.qiushang_publish_task_type), "http://v.example/abc");
		// The check button sends the typed link to the server; the name of a picture comes back.
		AppRun.tap(publish.findViewById(R.id.qiushang_publish_task_type_img));
		android.widget.ImageView picture = (android.widget.ImageView) publish.findViewById(R.id.qiushang_publish_task_img);
		// A BitmapDrawable in the view means the named picture was loaded from the server and set.
		assertTrue(AppRun.waitFor(() -> picture.getDrawable() instanceof android.graphics.drawable.BitmapDrawable, 8000));
		AppRun.screenshot(publish, "share-picture");
	}

	/** The share task's page, turned with the device, shows its list of entries once. */
	@Test
	public void shareTaskTurnedShowsItsListOnce() throws Exception {
		MainPageActivity3 main = AppRun.start();
		TaskShareVideoActivity task = TaskJobsTest.openTask(main, "分享一个你喜欢的视频链接", TaskShareVideoActivity.class);
		// The page has loaded before it is turned, so the list already exists.
		assertTrue(AppRun.waitFor(() -> task.findViewById(R.id.join_task).hasOnClickListeners(), 8000));
		TaskShareVideoActivity turned = AppRun.turn(task);
		// The turned activity is a new instance, so its own load is waited for.
		assertTrue(AppRun.waitFor(() -> turned.findViewById(R.id.join_task).hasOnClickListeners(), 8000));
		AppRun.settle();
		// Exactly one list may show after the turn, not one from each load.
		assertEquals(1, shownLists(AppRun.decor(turned)));
	}

	/** How many lists show under the view. */
	private static int shownLists(View v) {
		// A view that is not shown counts nothing, its children included; a ListView counts as one
		// without its insides being searched, so a list nested inside it is not counted again.
		if (!v.isShown())
			return 0;
		if (v instanceof ListView)
			return 1;
		int n = 0;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				n += shownLists(((android.view.ViewGroup) v).getChildAt(i));
		return n;
	}
}
