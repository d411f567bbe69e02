/*
 * Drives the app's background work under Robolectric against the test server: the start service
 * loading settings, the boot broadcast starting HeartService, the heartbeat turning server news
 * into notifications, and a location fix near an open task raising one. heartService() finds the
 * HeartService start request among the queued started services and builds the service from it, so
 * a test must first cause that start, through AppRun.start or a broadcast. After each test
 * AppRun.settle runs and the faked location fix is cleared, so a fix set in one test is not seen
 * by the next.
 */
package com.obmevia.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.obmevia.photo.moments.QieziMomentCommentActivity;
import com.obmevia.photo.moments.QieziMomentsTaskDetailActivity2;
import com.obmevia.photo.pic.TaskPictureActivity2;
import com.obmevia.photo.pic.TaskPictureShowActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start service, and what the system starts: BootReceiver, HeartService's heartbeat, the location fix. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class ServiceJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		// Runs once before any test in the class, so every test talks to the same server.
		AppRun.server();
	}

	@After
	public void stop() throws Exception {
		AppRun.settle();
		// setFix is static on LocationClient, so a fix left here would still be there in the next
		// test.
		LocationClient.setFix(null);
	}

	/** The heart service as the system runs it, from the Intent that the app (or a receiver) asked to start it with. */
	private static HeartService heartService() {
		Intent started;
		// Each call consumes one queued start request; requests for other services, such as the
		// start service, are skipped and dropped until one names HeartService.
		do {
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			// An empty queue fails here with a message, instead of a NullPointerException on the
			// next line.
			assertNotNull("HeartService started", started);
		} while (!started.getComponent().getClassName().equals(HeartService.class.getName()));
		// Robolectric's startCommand takes the flags (0) and the start id (1), so the service
		// receives the Intent that was really queued.
		return Robolectric.buildService(HeartService.class, started).create().startCommand(0, 1).get();
	}

	private static NotificationManager notices() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** What a tap on the notification opens: the Intent the app put into it. */
	private static Intent target(Notification n) {
		// The shadow gives back the Intent wrapped inside the PendingIntent, which is what a tap
		// would deliver.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	@Test
	public void startServiceLoadsTheSettingsAndStopsItself() throws Exception {
		AppRun.start();
		TaskJobsTest.runStartService();
		// A nonzero autoNotify is taken as proof that the start service fetched and stored the
		// settings.
		assertTrue("system settings loaded", PhotoApplication.getInstance().autoNotify != 0);
	}

	@Test
	public void bootStartsTheHeartService() throws Exception {
		AppRun.start();
		// Clearing the queue leaves only the starts the boot broadcast causes for heartService()
		// to find.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Lets the receiver run and queue its service start before the queue is read.
		AppRun.idleFor(100);
		assertNotNull(heartService());
	}

	@Test
	public void heartbeatShowsNewsAndMessageNotifications() throws Exception {
		// a new user follows the 快赏 task's owner and comments on her task, from the 快赏 list
		MainPageActivity3 main = AppRun.start();
		String nick = TaskJobsTest.register(main);
		TaskJobsTest.homeTab(main, "快赏");
		android.view.View row = TaskJobsTest.scrollTo(main.findViewById(R.id.viewpager), "快来晒早餐");
		// Climbs from the matched text view to the row that sits directly in the ListView, so that
		// row's follow and comment buttons can be found by id.
		while (!(row.getParent() instanceof android.widget.ListView)) {
			row = (android.view.View) row.getParent();
		}
		TaskJobsTest.tapOn(row.findViewById(R.id.moments_item_btn_follow));
		TaskJobsTest.tapOn(row.findViewById(R.id.moments_item_comment_btn));
		QieziMomentsTaskDetailActivity2 detail = AppRun.next(QieziMomentsTaskDetailActivity2.class);
		TaskJobsTest.tapOn(detail.findViewById(R.id.moments_task_detail_bottom_comment));
		QieziMomentCommentActivity comment = AppRun.next(QieziMomentCommentActivity.class);
		((EditText) comment.findViewById(R.id.moments_comment_et)).setText("早餐真好看");
		AppRun.tap(comment.findViewById(R.id.moments_comment_send));
		AppRun.settle();

		// the owner's app: the heart service the main page started, at its timer's beat
		AppRun.login("13800000001", "123456");
		// Calls the beat directly instead of waiting for the service's timer.
		heartService().sendHeartbeat();
		// Two notifications are expected, one for the follow and one for the comment.
		assertTrue(AppRun.waitFor(() -> shadowOf(notices()).size() >= 2, 10000));
		// The follow notice is read back by its notification id, 1000.
		Notification news = shadowOf(notices()).getNotification(1000);
		assertEquals(nick + "关注了你", shadowOf(news).getContentText().toString());
		assertEquals(WelcomeActivity2.class.getName(), target(news).getComponent().getClassName());
		Notification message = null;
		for (Notification n : shadowOf(notices()).getAllNotifications()) {
			// Some content intents carry no explicit component, hence the null check before
			// comparing class names.
			if (target(n).getComponent() != null && target(n).getComponent().getClassName().equals(MessageActivity.class.getName())) {
				message = n;
			}
		}
		assertNotNull("message notification", message);
		assertEquals(nick + "评论了你：早餐真好看", shadowOf(message).getContentText().toString());

		// tapping it opens the messages with the comment
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, target(message)).setup().get();
		assertTrue(TaskJobsTest.shows(messages, "早餐真好看"));
		AppRun.screenshot(messages, "heart-message");
	}

	@Test
	public void locationFixNearOpenTaskNotifiesAndOpensIt() throws Exception {
		AppRun.start();
		TaskJobsTest.runStartService();
		heartService().fetchTasks(); // the open tasks, as the service's timer fetches them every 2 h
		// fetchTasks works asynchronously; the test waits until the task manager holds task 101.
		assertTrue(AppRun.waitFor(() -> PhotoApplication.getInstance().getTaskManager().findTaskById(101) != null, 10000));

		// the device's location comes near task 101
		BDLocation fix = new BDLocation();
		fix.setLatitude(31.2310);
		fix.setLongitude(121.4740);
		fix.setCity("上海");
		// From here the faked client hands this fix to the app, as a real location update would.
		LocationClient.setFix(fix);
		// The notification is posted with the task's id, 101, as its id.
		assertTrue(AppRun.waitFor(() -> shadowOf(notices()).getNotification(101) != null, 10000));
		Notification notification = shadowOf(notices()).getNotification(101);
		assertEquals("悬赏 2 元     拍一张城市夜景", shadowOf(notification).getContentTitle().toString());
		// Only the task near the fix is notified; no other open task is.
		assertEquals(1, shadowOf(notices()).size());

		// tapping it opens the task; its photos tab, an entry photo in the gallery with its owner
		Intent open = target(notification);
		assertEquals(TaskPictureActivity2.class.getName(), open.getComponent().getClassName());
		TaskPictureActivity2 task = Robolectric.buildActivity(TaskPictureActivity2.class, open).setup().get();
		assertTrue(TaskJobsTest.shows(task, "拍一张城市夜景"));
		AppRun.screenshot(task, "location-task");
		// The second top-bar button switches to the photos tab, whose first item only appears once
		// the photos have loaded.
		AppRun.tap(task.findViewById(R.id.task_pic_infor_top_bar_btn2));
		assertTrue(AppRun.waitFor(() -> task.findViewById(R.id.task_pic_infor_item_l) != null, 10000));
		TaskJobsTest.tapOn(task.findViewById(R.id.task_pic_infor_item_l));
		// Lets the tap's activity start be processed before AppRun.next reads it.
		AppRun.idleFor(10);
		TaskPictureShowActivity show = AppRun.next(TaskPictureShowActivity.class);
		// The owner's name is filled in after a load, so the test waits for it instead of reading
		// the label at once.
		assertTrue(AppRun.waitFor(() -> !AppRun.text(show, R.id.task_pic_show_bottom_bar_name).isEmpty(), 5000));
		AppRun.screenshot(show, "location-photo");
	}
}
