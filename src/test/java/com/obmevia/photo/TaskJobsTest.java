package com.obmevia.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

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

	/** Saves a PNG of the dialog shown last (its own window, which an activity screenshot leaves out). */
	static void dialogShot(String name) throws Exception {
		View v = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		File dir = new File(System.getProperty("screens", "target/screens"));
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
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
		assertTrue(a.findViewById(R.id.task_pic_infor_info_save_btn).performClick());
		assertTrue(AppRun.waitFor(() -> dialogText().contains("收藏成功"), 8000));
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
		// a bounty that has all its photos is past
		int tid = EntryJobsTest.newTask("拍一片落叶", 1);
		String carol = EntryJobsTest.backend("/api/newul.php?e=13800000003&p=654321", null);
		EntryJobsTest.backendUpload("/qz/tap.php?t=" + tid, carol);
		final TaskHistoryListActivity list = open("tasklist://10", TaskHistoryListActivity.class);
		assertTrue(AppRun.waitFor(() -> text(list, R.id.photo_row_title_1).equals("拍一片落叶"), 8000));
		AppRun.screenshot(list, "job25-list");
		assertTrue(list.findViewById(R.id.photo_row_1).performClick());
		AppRun.idleFor(100);
		final TaskHistoryActivity past = AppRun.next(TaskHistoryActivity.class);
		assertTrue(AppRun.waitFor(() -> texts(past.getWindow().getDecorView()).contains("拍一片落叶"), 8000));
		AppRun.screenshot(past, "job25-task");
	}

	@Test
	public void job26_ownerSetsTheTaskAdText() throws Exception {
		login("13800000002", "123456");
		final TaskTietuActivity task = open("taskshow://0/101/7", TaskTietuActivity.class);
		assertTrue(AppRun.waitFor(() -> task.findViewById(R.id.task_infor_adweb_area).hasOnClickListeners(), 8000));
		assertTrue(task.findViewById(R.id.task_infor_adweb_area).performClick());
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((TextView) popup.findViewById(R.id.pub_ad_text_input)).setText("夜景摄影器材八折");
		assertTrue(popup.findViewById(R.id.pub_ad_ok_btn).performClick());
		assertTrue(AppRun.waitFor(() -> dialogText().contains("设置成功"), 8000));
		AppRun.screenshot(task, "job26-ad");
		dialogShot("job26-ad-dialog");

		// only the owner can: for another user the ad area takes no taps
		login("13800000001", "123456");
		final TaskTietuActivity other = open("taskshow://0/101/7", TaskTietuActivity.class);
		assertTrue(AppRun.waitFor(() -> texts(other.getWindow().getDecorView()).contains("拍一张城市夜景"), 8000));
		assertFalse(other.findViewById(R.id.task_infor_adweb_area).hasOnClickListeners());
	}

	@Test
	public void job26_sellerShowsContactAndBounties() throws Exception {
		// as the task list's ad banner opens it, with the ad's owner
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompanyActivity.class).putExtra("owner", 2);
		final CompanyActivity seller = Robolectric.buildActivity(CompanyActivity.class, intent).setup().get();
		assertTrue(AppRun.waitFor(() -> text(seller, R.id.company_infor_phone).contains("13800000002")
				&& texts(seller.getWindow().getDecorView()).contains("拍一张城市夜景"), 8000));
		AppRun.screenshot(seller, "job26-seller");
	}
}
