package com.obmevia.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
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
import com.obmevia.photo.widget.DeepLinkIntent;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 27-29 and 24: publishing a bounty, a 快赏 task and a 求赏 post from the main page's publish panel; sponsoring a creative bounty. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		AppRun.server();
	}

	/** The app up (its preload service run), the main page, then the login page it opens, filled in. */
	static MainPageActivity3 startLoggedIn(String user, String password) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent prepare = shadowOf(app).getNextStartedService();
		Robolectric.buildService(PrepareService.class, prepare).create().startCommand(0, 1);
		MainPageActivity3 main = Robolectric.buildActivity(MainPageActivity3.class).setup().get();
		AppRun.idleFor(500);
		main.findViewById(R.id.main_page_btn_qieba).performClick();
		final LoginActivity login = AppRun.next(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_email)).setText(user);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.loginbtn).performClick();
		assertTrue("login", AppRun.waitFor(() -> login.isFinishing(), 5000));
		return main;
	}

	/** Opens a row of the publish form, fills the input screen it starts and hands its answer back. */
	static void fill(Activity form, int row, Class<? extends Activity> input, String text) throws Exception {
		form.findViewById(row).performClick();
		Activity sub = AppRun.next(input);
		((EditText) sub.findViewById(R.id.publish_task_input_field)).setText(text);
		sub.findViewById(R.id.publish_task_input_button).performClick();
		back(form, sub);
	}

	static void back(Activity form, Activity sub) throws Exception {
		assertTrue(AppRun.waitFor(() -> sub.isFinishing(), 2000));
		shadowOf(form).receiveResult(sub.getIntent(), shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
	}

	/** The form's topic button, the topic list from the server, its first topic, done. */
	static void pickFirstTopic(Activity form) throws Exception {
		form.findViewById(R.id.topic_btn).performClick();
		TopicSelectActivity topics = AppRun.next(TopicSelectActivity.class);
		android.widget.GridView grid = (android.widget.GridView) topics.findViewById(R.id.topic_select_list);
		assertTrue(AppRun.waitFor(() -> grid.getAdapter().getCount() > 0, 5000));
		grid.performItemClick(null, 0, 0);
		topics.findViewById(R.id.topic_select_done).performClick();
		back(form, topics);
	}

	/** Taps a button of the shown photo menu and answers the camera or gallery it opens with a small JPEG made here. */
	static void pickPhoto(Activity form, int menuButton) throws Exception {
		android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(menuButton).performClick();
		AppRun.idleFor(10);
		SelectPhotoActivity select = AppRun.next(SelectPhotoActivity.class);
		Intent asked = shadowOf(select).getNextStartedActivityForResult().intent;
		android.net.Uri out = asked.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		java.io.File jpg = out != null ? new java.io.File(out.getPath())
				: new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "door.jpg");
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
		b.eraseColor(0xffcc3333);
		try (java.io.FileOutputStream o = new java.io.FileOutputStream(jpg)) {
			b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, o);
		}
		shadowOf(select).receiveResult(asked, Activity.RESULT_OK, out != null ? new Intent() : new Intent().setData(android.net.Uri.fromFile(jpg)));
		back(form, select);
	}

	/** The first list on the activity's screen, once it is there. */
	static ListView list(Activity a) throws Exception {
		ListView[] l = new ListView[1];
		assertTrue(AppRun.waitFor(() -> (l[0] = firstList(a.getWindow().getDecorView())) != null, 5000));
		return l[0];
	}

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

	/** Whether the dialog shown last holds the text. */
	static boolean dialogSays(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && shows(d.getWindow().getDecorView(), text);
	}

	static TextView dialogText(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("dialog", d);
		return (TextView) d.getWindow().findViewById(id);
	}

	static boolean shows(View v, String text) {
		return v.isShown() && holds(v, text);
	}

	/** Whether a visible text view in the tree holds the text. */
	static boolean holds(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return false;
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text))
			return true;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				if (holds(((android.view.ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	/** A PNG of a dialog's window, beside the activity screenshots. */
	static void shot(Dialog d, String name) throws Exception {
		View view = d.getWindow().getDecorView();
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
				android.graphics.Bitmap.Config.ARGB_8888);
		view.draw(new android.graphics.Canvas(b));
		java.io.File dir = new java.io.File(System.getProperty("screens", "target/screens"));
		dir.mkdirs();
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(dir, name + ".png"))) {
			b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The server's answer to a script, asked with the app's own cookie. */
	static JSONObject ask(String script) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(AppRun.server().baseUrl() + "/app/" + script).openConnection();
		c.setRequestProperty("Cookie", PhotoApplication.getInstance().getCookieJson());
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	static PublishPanelActivity panel(MainPageActivity3 main) {
		main.findViewById(R.id.main_page_btn_qieba).performClick();
		return AppRun.next(PublishPanelActivity.class);
	}

	/** Fills the bounty form: title, description, first goal, 2 元 x count, and taps publish, then 发布 in the confirm. */
	static PublishTaskActivity3 publishBounty(PublishPanelActivity panel, String title, String count, boolean cover) throws Exception {
		panel.findViewById(R.id.pub_task).performClick();
		PublishTaskActivity3 form = AppRun.next(PublishTaskActivity3.class);
		if (cover) {
			form.findViewById(R.id.publish_task_pic).performClick();
			pickPhoto(form, R.id.capturelocal);
			pickFirstTopic(form);
		}
		fillBounty(form, title, count);
		form.findViewById(R.id.publish_task_button).performClick();
		dialogText(R.id.alert_share_btn).performClick();
		return form;
	}

	/** Title, description, the first goal from the server's list, 2 元 a picture, the count. */
	static void fillBounty(PublishTaskActivity3 form, String title, String count) throws Exception {
		fill(form, R.id.publish_task_title_layout, PublishTaskTitleActivity.class, title);
		((EditText) form.findViewById(R.id.publish_task_content)).setText("Shoot a red door");
		form.findViewById(R.id.publish_task_goal).performClick();
		PublishTaskGoalActivity goal = AppRun.next(PublishTaskGoalActivity.class);
		ListView goals = (ListView) goal.findViewById(R.id.publish_task_input_list);
		assertTrue(goals.getAdapter().getCount() > 0);
		goals.performItemClick(goals.getAdapter().getView(0, null, goals), 0, 0);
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
		assertTrue(AppRun.waitFor(() -> dialogSays("悬赏发布成功"), 5000));
		shot(ShadowDialog.getLatestDialog(), "27-published");
		assertEquals(before - 6, ask("ua.php").getDouble("balance"), 0.001);
		dialogText(R.id.button2).performClick();
		back(panel, form);
		Activity mine = AppRun.next(MinePublishTaskActivity.class);
		MomentsJobsTest.row(list(mine), "Red door");
		AppRun.screenshot(mine, "27-my-bounties");
	}

	@Test
	public void bountyOverBalanceShowsRechargeMessageAndPublishesNothing() throws Exception {
		MainPageActivity3 main = startLoggedIn("carol@example.com", "654321");
		double before = ask("ua.php").getDouble("balance");
		PublishTaskActivity3 form = publishBounty(panel(main), "Too dear", "100", false);
		assertTrue(AppRun.waitFor(() -> dialogSays("余额不足"), 5000));
		shot(ShadowDialog.getLatestDialog(), "27-recharge");
		assertEquals(before, ask("ua.php").getDouble("balance"), 0.001);
		assertTrue(!ask("tasklist.php?f=2").toString().contains("Too dear"));
		dialogText(R.id.alertbtn).performClick();
		assertTrue(form.isFinishing());
	}

	/** With a cover the form posts the picture (multipart tnn.php); the server's list has the task with that cover and the chosen topic. */
	@Test
	public void bountyWithCoverIsPostedWithThePicture() throws Exception {
		MainPageActivity3 main = startLoggedIn("13800000002", "123456");
		double before = ask("ua.php").getDouble("balance");
		publishBounty(panel(main), "Blue gate", "2", true);
		assertTrue(AppRun.waitFor(() -> dialogSays("悬赏发布成功"), 5000));
		assertEquals(before - 4, ask("ua.php").getDouble("balance"), 0.001);
		JSONObject task = ask("tasklist.php?f=2").getJSONArray("tasklist").getJSONObject(0);
		assertEquals("Blue gate", task.getString("subject"));
		assertTrue(task.getString("logo").startsWith("up/"));
		assertEquals("夜景", task.getJSONArray("topic").getJSONObject(0).getString("title"));
	}

	@Test
	public void publishMomentTaskShowsInMyMomentTasks() throws Exception {
		MainPageActivity3 main = startLoggedIn("13800000001", "123456");
		PublishPanelActivity panel = panel(main);
		panel.findViewById(R.id.pub_sb).performClick();
		QieziMomentsPublishTaskActivity form = AppRun.next(QieziMomentsPublishTaskActivity.class);
		((EditText) form.findViewById(R.id.moments_publish_task_content)).setText("Sunset over the bay");
		AppRun.screenshot(form, "28-publish-moment");
		form.findViewById(R.id.moments_publish_task_publish).performClick();
		back(panel, form);
		XuanShangActivity mine = AppRun.next(XuanShangActivity.class);
		MomentsJobsTest.row(list(mine), "Sunset over the bay");
		AppRun.screenshot(mine, "28-my-moment-tasks");
	}

	/** A paid 快赏 link (type/money/event) offers the server's recommended texts and takes the money from the balance; over the balance it shows the recharge message. */
	@Test
	public void paidMomentTaskIsChargedAndRefusedOverBalance() throws Exception {
		MainPageActivity3 main = startLoggedIn("13800000001", "123456");
		double before = ask("ua.php").getDouble("balance");
		main.startActivity(new DeepLinkIntent(main, "momentspublishtask://1/3/0"));
		QieziMomentsPublishTaskActivity2 paid = AppRun.next(QieziMomentsPublishTaskActivity2.class);
		android.view.ViewGroup recommended = (android.view.ViewGroup) paid.findViewById(R.id.moments_publish_task_recomment_layout);
		assertTrue(AppRun.waitFor(() -> holds(recommended, "快来晒早餐"), 5000));
		for (int i = 0; i < recommended.getChildCount(); i++)
			if (holds(recommended.getChildAt(i), "快来晒早餐"))
				recommended.getChildAt(i).performClick();
		assertEquals("快来晒早餐，赏金平分", ((EditText) paid.findViewById(R.id.moments_publish_task_content)).getText().toString());
		paid.findViewById(R.id.moments_publish_task_publish).performClick();
		assertTrue(AppRun.waitFor(() -> paid.isFinishing(), 5000));
		assertEquals(before - 3, ask("ua.php").getDouble("balance"), 0.001);

		main.startActivity(new DeepLinkIntent(main, "momentspublishtask://1/100000/0"));
		QieziMomentsPublishTaskActivity2 dear = AppRun.next(QieziMomentsPublishTaskActivity2.class);
		((EditText) dear.findViewById(R.id.moments_publish_task_content)).setText("Dear sunrise");
		dear.findViewById(R.id.moments_publish_task_publish).performClick();
		assertTrue(AppRun.waitFor(() -> dialogSays("余额不足"), 5000));
		shot(ShadowDialog.getLatestDialog(), "28-recharge");
		assertTrue(!dear.isFinishing());
		assertEquals(before - 3, ask("ua.php").getDouble("balance"), 0.001);
		assertTrue(!ask("ussb.php?u=1").toString().contains("Dear sunrise"));
	}

	@Test
	public void publishQiushangPostUploadsPicturesAndShowsInMyPosts() throws Exception {
		MainPageActivity3 main = startLoggedIn("13800000002", "123456");
		PublishPanelActivity panel = panel(main);
		panel.findViewById(R.id.pub_qs).performClick();
		QzqQiushangPublishActivity5 form = AppRun.next(QzqQiushangPublishActivity5.class);
		form.findViewById(R.id.qiushang_publish_task_title_layout).performClick();
		Activity title = AppRun.next(PublishQSTitleActivity.class);
		((EditText) title.findViewById(R.id.publish_task_input_field)).setText("雪后的老街");
		title.findViewById(R.id.publish_task_input_button).performClick();
		back(form, title);
		pickFirstTopic(form);
		android.widget.GridView pictures = (android.widget.GridView) form.findViewById(R.id.qiushang_publish_task_pictures);
		for (int i = 0; i < 5; i++) {
			int add = pictures.getAdapter().getCount() - 1;
			pictures.getAdapter().getView(add, null, pictures).findViewById(R.id.qiushang_publish_task_pic).performClick();
			AppRun.idleFor(10);
			pickPhoto(form, R.id.capturecapture);
		}
		AppRun.screenshot(form, "29-publish-qiushang");
		form.findViewById(R.id.qiushang_publish_task_publish).performClick();
		assertTrue(AppRun.waitFor(() -> form.isFinishing(), 10000));
		back(panel, form);
		XuanShangActivity mine = AppRun.next(XuanShangActivity.class);
		MomentsJobsTest.row(list(mine), "雪后的老街");
		AppRun.screenshot(mine, "29-my-qiushang");
	}

	/** Test data: registers a fresh account (password pw) at the server; its session cookie. */
	static String register(String account) throws Exception {
		HttpURLConnection reg = (HttpURLConnection) new URL(AppRun.server().baseUrl() + "/api/nur.php?e=" + account + "&p=pw&n=x").openConnection();
		return reg.getHeaderField("Set-Cookie").split(";")[0];
	}

	/** Test data: a fresh account (registered at the server) publishes a creative bounty with a cover; its title. */
	static String dreamByNewUser(String title, String price, int count) throws Exception {
		String base = AppRun.server().baseUrl();
		String cookie = register("d" + System.nanoTime() + "@example.com");
		HttpURLConnection up = (HttpURLConnection) new URL(base + "/api30/ntnn.php?s=" + title + "&r=idea&c=" + price + "&pc=" + count + "&a=30").openConnection();
		up.setDoOutput(true);
		up.setRequestProperty("Cookie", cookie);
		up.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
		try (java.io.OutputStream o = up.getOutputStream()) {
			o.write(("--b0\r\nContent-Disposition: form-data; name=\"file\"; filename=\"c.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes());
			o.write(new byte[] { (byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9 });
			o.write("\r\n--b0--\r\n".getBytes());
		}
		try (InputStream in = up.getInputStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).startsWith("{\"TaskID\""));
		}
		return title;
	}

	/** The dream list (a server link), its row for the title, then the sponsor button and 赞助 in the confirm. */
	static DreamTaskActivity2 sponsor(MainPageActivity3 main, String title) throws Exception {
		main.startActivity(new DeepLinkIntent(main, "dreamtasklist://0"));
		DreamTaskListActivity2 dreams = AppRun.next(DreamTaskListActivity2.class);
		android.view.ViewGroup content = (android.view.ViewGroup) dreams.findViewById(R.id.dream_task_content_list);
		assertTrue(AppRun.waitFor(() -> content.getChildAt(0) instanceof ListView, 5000));
		ListView list = (ListView) content.getChildAt(0);
		View row = MomentsJobsTest.row(list, title);
		AppRun.screenshot(dreams, "24-dreams");
		row.performClick();
		AppRun.idleFor(10);
		DreamTaskActivity2 dream = AppRun.next(DreamTaskActivity2.class);
		assertTrue(shows(dream.getWindow().getDecorView(), title));
		dream.findViewById(R.id.dream_task_sponor_btn).performClick();
		dialogText(R.id.alert_share_btn).performClick();
		return dream;
	}

	@Test
	public void sponsorDreamBountyPaysItsFund() throws Exception {
		String title = dreamByNewUser("RiverIdea", "1.5", 4);
		MainPageActivity3 main = startLoggedIn("13800000001", "123456");
		double before = ask("ua.php").getDouble("balance");
		DreamTaskActivity2 dream = sponsor(main, title);
		assertTrue(AppRun.waitFor(() -> dialogSays("感谢你赞助悬赏"), 5000));
		shot(ShadowDialog.getLatestDialog(), "24-sponsored");
		assertEquals(before - 6, ask("ua.php").getDouble("balance"), 0.001);
	}

	@Test
	public void sponsorOverBalanceAsksToRecharge() throws Exception {
		String title = dreamByNewUser("HillIdea", "2", 100);
		MainPageActivity3 main = startLoggedIn("13800000003", "654321");
		double before = ask("ua.php").getDouble("balance");
		sponsor(main, title);
		assertTrue(AppRun.waitFor(() -> dialogSays("资金不足"), 5000));
		assertEquals(before, ask("ua.php").getDouble("balance"), 0.001);
	}

	/** A creative bounty from the dream list's publish button: days, thanks and the required cover; its sponsor pays, not the publisher. */
	@Test
	public void publishCreativeBountyShowsInDreamList() throws Exception {
		MainPageActivity3 main = startLoggedIn("13800000002", "123456");
		double before = ask("ua.php").getDouble("balance");
		main.startActivity(new DeepLinkIntent(main, "dreamtasklist://0"));
		DreamTaskListActivity2 dreams = AppRun.next(DreamTaskListActivity2.class);
		dreams.findViewById(R.id.dream_task_pub_icon).performClick();
		PublishTaskActivity3 form = AppRun.next(PublishTaskActivity3.class);
		fillBounty(form, "Moon idea", "5");
		fill(form, R.id.publish_task_day, PublishTaskDayActivity.class, "20");
		form.findViewById(R.id.publish_task_thanks).performClick();
		Activity thanks = AppRun.next(PublishTaskThankActivity.class);
		((EditText) thanks.findViewById(R.id.publish_task_input_area)).setText("Thanks, sponsor");
		thanks.findViewById(R.id.publish_task_input_button).performClick();
		back(form, thanks);
		form.findViewById(R.id.publish_task_button).performClick();
		assertTrue(dialogSays("封面"));
		dialogText(R.id.alertbtn).performClick();
		form.findViewById(R.id.publish_task_pic).performClick();
		pickPhoto(form, R.id.capturelocal);
		AppRun.screenshot(form, "27-creative-form");
		form.findViewById(R.id.publish_task_button).performClick();
		assertTrue(AppRun.waitFor(() -> dialogSays("创意悬赏发布成功"), 5000));
		assertEquals(before, ask("ua.php").getDouble("balance"), 0.001);
		main.startActivity(new DeepLinkIntent(main, "dreamtasklist://0"));
		android.view.ViewGroup content = (android.view.ViewGroup) AppRun.next(DreamTaskListActivity2.class).findViewById(R.id.dream_task_content_list);
		assertTrue(AppRun.waitFor(() -> content.getChildAt(0) instanceof ListView, 5000));
		MomentsJobsTest.row((ListView) content.getChildAt(0), "Moon idea");
		assertTrue(ask("ndtl.php").toString().contains("\"thank\":\"Thanks, sponsor\""));
	}

	/** Each publish form checks its input first: an empty bounty, an empty 快赏, a 求赏 with a non-Chinese title or under 5 pictures; nothing reaches the server. */
	@Test
	public void publishFormsRefuseIncompleteInput() throws Exception {
		MainPageActivity3 main = startLoggedIn("13800000003", "654321");
		int tasks = ask("tasklist.php?f=2").getJSONArray("tasklist").length();
		int posts = ask("myqs.php").getJSONArray("list").length();
		PublishPanelActivity panel = panel(main);
		panel.findViewById(R.id.pub_task).performClick();
		PublishTaskActivity3 bounty = AppRun.next(PublishTaskActivity3.class);
		bounty.findViewById(R.id.publish_task_button).performClick();
		assertTrue(dialogSays("悬赏标题不能为空"));

		panel.findViewById(R.id.pub_sb).performClick();
		QieziMomentsPublishTaskActivity moment = AppRun.next(QieziMomentsPublishTaskActivity.class);
		moment.findViewById(R.id.moments_publish_task_publish).performClick();
		assertTrue(dialogSays("请输入悬赏内容"));

		panel.findViewById(R.id.pub_qs).performClick();
		QzqQiushangPublishActivity5 qs = AppRun.next(QzqQiushangPublishActivity5.class);
		qs.findViewById(R.id.qiushang_publish_task_title_layout).performClick();
		Activity title = AppRun.next(PublishQSTitleActivity.class);
		((EditText) title.findViewById(R.id.publish_task_input_field)).setText("Snow park");
		title.findViewById(R.id.publish_task_input_button).performClick();
		back(qs, title);
		qs.findViewById(R.id.qiushang_publish_task_publish).performClick();
		assertTrue(dialogSays("请输入中文标题"));
		qs.findViewById(R.id.qiushang_publish_task_title_layout).performClick();
		title = AppRun.next(PublishQSTitleActivity.class);
		((EditText) title.findViewById(R.id.publish_task_input_field)).setText("雪后的公园");
		title.findViewById(R.id.publish_task_input_button).performClick();
		back(qs, title);
		pickFirstTopic(qs);
		android.widget.GridView pictures = (android.widget.GridView) qs.findViewById(R.id.qiushang_publish_task_pictures);
		pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.qiushang_publish_task_pic).performClick();
		AppRun.idleFor(10);
		pickPhoto(qs, R.id.capturecapture);
		qs.findViewById(R.id.qiushang_publish_task_publish).performClick();
		assertTrue(dialogSays("至少上传5张图片"));

		assertEquals(tasks, ask("tasklist.php?f=2").getJSONArray("tasklist").length());
		assertEquals(posts, ask("myqs.php").getJSONArray("list").length());
	}
}
