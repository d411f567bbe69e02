package com.obmevia.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obmevia.photo.manhua4panel.TaskManHuaActivity4;
import com.obmevia.photo.pic.TaskPictureActivity4;
import com.obmevia.photo.sharetask.TaskShareVideoActivity;
import com.obmevia.photo.shortvideo.TaskShortVideoActivity;
import com.obmevia.photo.tuya.TaskTuyaActivity4;
import com.obmevia.photo.widget.DeepLinkIntent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 17, 25, 26: viewing a task (taskshow://), past tasks, the owner's ad text, the seller. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		AppRun.server();
	}

	/** Logs in through the app's login screen, as a user would. */
	static void login(String user, String password) throws Exception {
		final PhotoApplication app = (PhotoApplication) RuntimeEnvironment.getApplication();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_email)).setText(user);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		assertTrue(login.findViewById(R.id.loginbtn).performClick());
		assertTrue("login", AppRun.waitFor(() -> app.getUserIndex() != 0 && login.isFinishing(), 8000));
	}

	/** Opens a scheme:// link the way the app does, and shows the screen it names. */
	static <T extends Activity> T open(String link, Class<T> type) {
		DeepLinkIntent intent = new DeepLinkIntent(RuntimeEnvironment.getApplication(), link);
		assertTrue(link, intent.handled);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The texts of the dialog shown last. */
	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null || d.getWindow() == null ? "" : texts(d.getWindow().getDecorView());
	}

	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	static String text(Activity a, int id) {
		View v = a.findViewById(id);
		return v instanceof TextView ? ((TextView) v).getText().toString() : "";
	}

	@Test
	public void job17_photoTaskShowsDetailAndParticipants() throws Exception {
		login("13800000002", "123456");
		final TaskPictureActivity4 a = open("taskshow://0/101/1", TaskPictureActivity4.class);
		assertTrue(AppRun.waitFor(() -> text(a, R.id.task_pic_infor_info_title).equals("拍一张城市夜景")
				&& text(a, R.id.task_pic_infor_info_rewards_info).contains("人参加"), 8000));
		AppRun.screenshot(a, "job17-task");
	}

	@Test
	public void job17_eachTaskTypeOpensItsScreenWithTheTask() throws Exception {
		Object[][] types = { { "2", TaskManHuaActivity4.class }, { "3", TaskTuyaActivity4.class },
				{ "7", TaskTietuActivity.class }, { "4", TaskAudioActivity2.class },
				{ "5", TaskShortVideoActivity.class }, { "8", TaskShareVideoActivity.class } };
		for (Object[] t : types) {
			@SuppressWarnings("unchecked")
			final Activity a = open("taskshow://0/102/" + t[0], (Class<? extends Activity>) t[1]);
			assertTrue(t[1] + " shows the task", AppRun.waitFor(() -> texts(a.getWindow().getDecorView()).contains("四格漫画：我的周末"), 8000));
			AppRun.screenshot(a, "job17-type" + t[0]);
		}
	}

	@Test
	public void job25_pastTaskListOpensThePastTask() throws Exception {
		final TaskHistoryListActivity list = open("tasklist://10", TaskHistoryListActivity.class);
		assertTrue(AppRun.waitFor(() -> list.findViewById(R.id.photo_row_1) != null
				&& texts(list.getWindow().getDecorView()).contains("拍一张城市夜景"), 8000));
		AppRun.screenshot(list, "job25-list");
		View first = list.findViewById(R.id.photo_row_1);
		final String title = text(list, R.id.photo_row_title_1);
		assertTrue(first.performClick());
		final TaskHistoryActivity past = AppRun.next(TaskHistoryActivity.class);
		assertTrue(AppRun.waitFor(() -> texts(past.getWindow().getDecorView()).contains(title), 8000));
		AppRun.screenshot(past, "job25-task");
	}
}
