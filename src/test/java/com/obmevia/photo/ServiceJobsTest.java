package com.obmevia.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.obmevia.photo.pic.TaskPictureActivity2;
import com.obmevia.photo.pic.TaskPictureShowActivity;

import java.net.URLEncoder;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Section 5: what the system starts: BootReceiver, HeartService's heartbeat, the location fix. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServiceJobsTest {
	private HeartService heart;

	@BeforeClass
	public static void server() throws Exception {
		AppRun.server();
	}

	@After
	public void stop() throws Exception {
		AppRun.settle();
		LocationClient.setFix(null);
		if (heart != null) {
			// the service's own Timer (60 s, then every 300 s) would outlive the test
			java.lang.reflect.Field f = HeartService.class.getDeclaredField("timer");
			f.setAccessible(true);
			((java.util.Timer) f.get(heart)).cancel();
		}
	}

	/** The system's boot broadcast reaches BootReceiver, which starts HeartService. */
	private HeartService boot(PhotoApplication app) {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppRun.idleFor(100);
		Intent started;
		do {
			started = shadowOf(app).getNextStartedService(); // the app's own start runs PrepareService first
			assertNotNull("BootReceiver started HeartService", started);
		} while (!started.getComponent().getClassName().equals(HeartService.class.getName()));
		heart = Robolectric.buildService(HeartService.class, started).create().startCommand(0, 1).get();
		return heart;
	}

	private static NotificationManager notices() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static Intent target(Notification n) {
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	@Test
	public void heartbeatShowsTaskNoteNewsAndMessageNotifications() throws Exception {
		String nick = "h" + (System.nanoTime() % 100000000L);
		String cookie = AppRun.backend("/api/nur.php?e=" + nick + "%40example.com&p=123456&n=" + nick, null);
		AppRun.backend("/api/at.php?idol=1", cookie);
		AppRun.backend("/api/pmd.php?tid=103&com=" + URLEncoder.encode("早餐真好看", "UTF-8"), cookie);

		PhotoApplication app = AppRun.login("13800000001", "123456");
		boot(app).sendHeartbeat(); // what the service's timer runs every 300 s
		assertTrue(AppRun.waitFor(() -> shadowOf(notices()).size() >= 3, 10000));

		Notification news = shadowOf(notices()).getNotification(1000);
		assertEquals(nick + "关注了你", shadowOf(news).getContentText().toString());
		assertEquals(WelcomeActivity2.class.getName(), target(news).getComponent().getClassName());

		Notification message = null;
		Notification note = null;
		for (Notification n : shadowOf(notices()).getAllNotifications()) {
			Intent t = target(n);
			if (t.getComponent() != null && t.getComponent().getClassName().equals(MessageActivity.class.getName())) message = n;
			else if (t.hasExtra("taskid")) note = n;
		}
		assertNotNull("new-task note", note);
		assertTrue(target(note).getIntExtra("taskid", 0) > 0);
		assertNotNull("message notification", message);
		assertEquals(nick + "评论了你：早餐真好看", shadowOf(message).getContentText().toString());

		final MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, target(message)).setup().get();
		assertTrue(AppRun.waitFor(() -> AppRun.texts(messages.findViewById(R.id.mymessage_infor_list)).contains("早餐真好看"), 10000));
		AppRun.screenshot(messages, "heart-message");
	}

	@Test
	public void locationFixNearOpenTaskNotifiesAndOpensIt() throws Exception {
		final PhotoApplication app = (PhotoApplication) RuntimeEnvironment.getApplication();
		Intent prepare = shadowOf(app).getNextStartedService();
		Robolectric.buildService(PrepareService.class, prepare).create().startCommand(0, 1);
		assertTrue("system settings loaded", AppRun.waitFor(() -> app.autoNotify != 0, 10000));
		boot(app).fetchTasks(); // the open tasks, as the service's timer fetches them
		assertTrue(AppRun.waitFor(() -> app.getTaskManager().findTaskById(101) != null, 10000));

		BDLocation fix = new BDLocation();
		fix.setLatitude(31.2310);
		fix.setLongitude(121.4740);
		fix.setCity("上海");
		LocationClient.setFix(fix);
		assertTrue(AppRun.waitFor(() -> shadowOf(notices()).getNotification(101) != null, 10000));
		Notification n = shadowOf(notices()).getNotification(101);
		assertEquals("悬赏 2 元     拍一张城市夜景", shadowOf(n).getContentTitle().toString());
		assertEquals(1, shadowOf(notices()).size());

		Intent open = target(n);
		assertEquals(TaskPictureActivity2.class.getName(), open.getComponent().getClassName());
		TaskPictureActivity2 task = Robolectric.buildActivity(TaskPictureActivity2.class, open).setup().get();
		assertEquals("拍一张城市夜景", ((TextView) task.findViewById(R.id.task_pic_infor_info_title)).getText().toString());
		AppRun.screenshot(task, "location-task");

		// its photos tab: an entry photo opens in the gallery with its owner
		task.findViewById(R.id.task_pic_infor_top_bar_btn2).performClick();
		assertTrue(AppRun.waitFor(() -> task.findViewById(R.id.task_pic_infor_item_l) != null, 10000));
		task.findViewById(R.id.task_pic_infor_item_l).performClick();
		AppRun.idleFor(10);
		TaskPictureShowActivity show = AppRun.next(TaskPictureShowActivity.class);
		assertTrue(AppRun.waitFor(() -> !AppRun.text(show, R.id.task_pic_show_bottom_bar_name).isEmpty(), 5000));
		AppRun.screenshot(show, "location-photo");
	}
}
