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

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 27-29: publishing a bounty task, a 快赏 task and a 求赏 post, from the main page's publish panel. */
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

	/** Picks the gallery in the shown photo menu and answers the gallery with a small JPEG made here. */
	static void pickFromGallery(Activity form, int menuButton) throws Exception {
		android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(menuButton).performClick();
		AppRun.idleFor(10);
		SelectPhotoActivity select = AppRun.next(SelectPhotoActivity.class);
		Intent pick = shadowOf(select).getNextStartedActivityForResult().intent;
		java.io.File jpg = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "door.jpg");
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
		b.eraseColor(0xffcc3333);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(jpg)) {
			b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(select).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(jpg)));
		back(form, select);
	}

	static TextView dialogText(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("dialog", d);
		return (TextView) d.getWindow().findViewById(id);
	}

	static boolean shows(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text) && v.isShown())
			return true;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				if (shows(((android.view.ViewGroup) v).getChildAt(i), text))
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
			pickFromGallery(form, R.id.capturelocal);
		}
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
		form.findViewById(R.id.publish_task_button).performClick();
		dialogText(R.id.alert_share_btn).performClick();
		return form;
	}

	@Test
	public void publishBountyTaskShowsInMyListAndTakesBalance() throws Exception {
		MainPageActivity3 main = startLoggedIn("13800000001", "123456");
		double before = ask("ua.php").getDouble("balance");
		PublishPanelActivity panel = panel(main);
		PublishTaskActivity3 form = publishBounty(panel, "Red door", "3", false);
		assertTrue(AppRun.waitFor(() -> dialogText(R.id.title).getText().toString().contains("悬赏发布成功"), 5000));
		shot(ShadowDialog.getLatestDialog(), "27-published");
		assertEquals(before - 6, ask("ua.php").getDouble("balance"), 0.001);
		dialogText(R.id.button2).performClick();
		back(panel, form);
		Activity mine = AppRun.next(MinePublishTaskActivity.class);
		assertTrue(AppRun.waitFor(() -> shows(mine.getWindow().getDecorView(), "Red door"), 5000));
		AppRun.screenshot(mine, "27-my-bounties");
	}

	@Test
	public void bountyOverBalanceShowsRechargeMessageAndPublishesNothing() throws Exception {
		MainPageActivity3 main = startLoggedIn("carol@example.com", "654321");
		double before = ask("ua.php").getDouble("balance");
		PublishTaskActivity3 form = publishBounty(panel(main), "Too dear", "100", false);
		assertTrue(AppRun.waitFor(() -> dialogText(R.id.alert_text).getText().toString().contains("余额不足"), 5000));
		shot(ShadowDialog.getLatestDialog(), "27-recharge");
		assertEquals(before, ask("ua.php").getDouble("balance"), 0.001);
		assertTrue(!ask("tasklist.php?f=2").toString().contains("Too dear"));
		dialogText(R.id.alertbtn).performClick();
		assertTrue(form.isFinishing());
	}

	/** With a cover the form posts the picture (multipart tnn.php); the list shows the task with the uploaded cover. */
	@Test
	public void bountyWithCoverIsPostedWithThePicture() throws Exception {
		MainPageActivity3 main = startLoggedIn("13800000002", "123456");
		double before = ask("ua.php").getDouble("balance");
		publishBounty(panel(main), "Blue gate", "2", true);
		assertTrue(AppRun.waitFor(() -> dialogText(R.id.title).getText().toString().contains("悬赏发布成功"), 5000));
		assertEquals(before - 4, ask("ua.php").getDouble("balance"), 0.001);
		JSONObject task = ask("tasklist.php?f=2").getJSONArray("tasklist").getJSONObject(0);
		assertEquals("Blue gate", task.getString("subject"));
		assertTrue(task.getString("logo").startsWith("up/"));
	}
}
