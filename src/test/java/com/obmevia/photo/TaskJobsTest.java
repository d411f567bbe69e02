package com.obmevia.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obmevia.photo.manhua4panel.TaskManHuaActivity4;
import com.obmevia.photo.pic.TaskPictureActivity4;
import com.obmevia.photo.sharetask.TaskShareVideoActivity;
import com.obmevia.photo.shortvideo.TaskShortVideoActivity;
import com.obmevia.photo.tuya.TaskTuyaActivity4;

import org.junit.After;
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

	@After
	public void settle() throws Exception {
		AppRun.settle();
	}

	/** The texts of the dialog shown last. */
	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null || d.getWindow() == null ? "" : AppRun.texts(d.getWindow().getDecorView());
	}

	@Test
	public void job17_photoTaskShowsDetailAndParticipants() throws Exception {
		AppRun.login("13800000002", "123456");
		final TaskPictureActivity4 a = AppRun.open("taskshow://0/101/1", TaskPictureActivity4.class);
		assertTrue(AppRun.waitFor(() -> AppRun.text(a, R.id.task_pic_infor_info_title).equals("拍一张城市夜景")
				&& AppRun.text(a, R.id.task_pic_infor_info_rewards_info).contains("人参加"), 8000));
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
			final Activity a = AppRun.open("taskshow://0/102/" + t[0], (Class<? extends Activity>) t[1]);
			assertTrue(t[1] + " shows the task", AppRun.waitFor(() -> AppRun.texts(AppRun.decor(a)).contains("四格漫画：我的周末"), 8000));
			AppRun.screenshot(a, "job17-type" + t[0]);
		}
	}

	@Test
	public void job25_pastTaskListOpensThePastTask() throws Exception {
		// a bounty that has all its photos is past
		int tid = EntryJobsTest.newTask("拍一片落叶", 1);
		String carol = AppRun.backend("/api/newul.php?e=13800000003&p=654321", null);
		EntryJobsTest.backendUpload("/qz/tap.php?t=" + tid, carol);
		final TaskHistoryListActivity list = AppRun.open("tasklist://10", TaskHistoryListActivity.class);
		assertTrue(AppRun.waitFor(() -> AppRun.text(list, R.id.photo_row_title_1).equals("拍一片落叶"), 8000));
		AppRun.screenshot(list, "job25-list");
		assertTrue(list.findViewById(R.id.photo_row_1).performClick());
		AppRun.idleFor(100);
		final TaskHistoryActivity past = AppRun.next(TaskHistoryActivity.class);
		assertTrue(AppRun.waitFor(() -> AppRun.texts(AppRun.decor(past)).contains("拍一片落叶"), 8000));
		AppRun.screenshot(past, "job25-task");
	}

	@Test
	public void job26_ownerSetsTheTaskAdText() throws Exception {
		AppRun.login("13800000002", "123456");
		final TaskTietuActivity task = AppRun.open("taskshow://0/101/7", TaskTietuActivity.class);
		assertTrue(AppRun.waitFor(() -> task.findViewById(R.id.task_infor_adweb_area).hasOnClickListeners(), 8000));
		assertTrue(task.findViewById(R.id.task_infor_adweb_area).performClick());
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((TextView) popup.findViewById(R.id.pub_ad_text_input)).setText("夜景摄影器材八折");
		assertTrue(popup.findViewById(R.id.pub_ad_ok_btn).performClick());
		assertTrue(AppRun.waitFor(() -> dialogText().contains("设置成功"), 8000));
		AppRun.screenshot(task, "job26-ad");
		AppRun.screenshotDialog("job26-ad-dialog");

		// only the owner can: for another user the ad area takes no taps
		AppRun.login("13800000001", "123456");
		final TaskTietuActivity other = AppRun.open("taskshow://0/101/7", TaskTietuActivity.class);
		assertTrue(AppRun.waitFor(() -> AppRun.texts(AppRun.decor(other)).contains("拍一张城市夜景"), 8000));
		assertFalse(other.findViewById(R.id.task_infor_adweb_area).hasOnClickListeners());
	}

	@Test
	public void job26_sellerShowsContactAndBounties() throws Exception {
		// as the task list's ad banner opens it, with the ad's owner
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompanyActivity.class).putExtra("owner", 2);
		final CompanyActivity seller = Robolectric.buildActivity(CompanyActivity.class, intent).setup().get();
		assertTrue(AppRun.waitFor(() -> AppRun.text(seller, R.id.company_infor_phone).contains("13800000002")
				&& AppRun.texts(AppRun.decor(seller)).contains("拍一张城市夜景"), 8000));
		AppRun.screenshot(seller, "job26-seller");
	}
}
