package com.obmevia.photo;

import static com.obmevia.photo.TaskJobsTest.dialogText;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Dialog;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsSpinner;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obmevia.photo.moments.GifShowActivity;
import com.obmevia.photo.moments.MomentsCaptureActivity;
import com.obmevia.photo.moments.PublishLinkActivity;
import com.obmevia.photo.moments.QsGrallaryShowActivity;
import com.obmevia.photo.moments.QsShowActivity;
import com.obmevia.photo.pic.TaskPictureActivity4;
import com.obmevia.photo.sharetask.TaskSharePublishActivity;
import com.obmevia.photo.sharetask.TaskShareVideoActivity;
import com.obmevia.photo.widget.DeepLinkIntent;
import com.obmevia.photo.tietu.TieTuActivity;
import com.obmevia.photo.tuya.TaskTuyaActivity4;
import com.obmevia.photo.tuya.TuyaActivity;
import com.obmevia.photo.pic.TaskPictureRewardsAvtivity;
import com.obmevia.photo.pic.TaskPictureShowActivity2;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Jobs 18-23: looking at entries, voting, reporting, and taking part with a photo, doodle, sticker, audio, link or share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EntryJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		AppRun.server();
	}

	@Before
	public void sdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void settle() throws Exception {
		AppRun.settle();
	}

	/** An entry sent straight to the backend (multipart, as the app sends it), for test data. */
	static String backendUpload(String pathAndQuery, String cookie) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(AppRun.server().baseUrl() + pathAndQuery).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Cookie", cookie);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
		c.getOutputStream().write(("--b0\r\nContent-Disposition: form-data; name=\"file\"; filename=\"e.jpg\"\r\n"
				+ "Content-Type: image/jpeg\r\n\r\njpeg\r\n--b0--\r\n").getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The cookie of a user of these tests' own, who publishes their tasks free, so no seeded balance changes. */
	static String publisher() throws Exception {
		String cookie = AppRun.backend("/api/nur.php?e=jobs.publisher%40example.com&p=123456&n=publisher", null);
		return cookie.startsWith("PHPSESSID=") ? cookie : AppRun.backend("/api/newul.php?e=jobs.publisher%40example.com&p=123456", null);
	}

	/** A fresh photo bounty asking for the given number of photos; answers its id. */
	static int newTask(String title, int count) throws Exception {
		String body = AppRun.backend("/api/tn.php?s=" + URLEncoder.encode(title, "UTF-8") + "&r=x&c=0&pc=" + count + "&a=3", publisher());
		return Integer.parseInt(body.replaceAll("\\D+", " ").trim().split(" ")[0]);
	}

	/** A fresh 快赏 (moment) task; answers its id. */
	static int newMomentTask(String text) throws Exception {
		String body = AppRun.backend("/qz/pmt.php?a=0&r=" + URLEncoder.encode(text, "UTF-8"), publisher());
		return Integer.parseInt(body.replaceAll(".*\"tid\":(\\d+).*", "$1"));
	}

	static boolean dialogShows(String text) throws Exception {
		return AppRun.waitFor(() -> dialogText().contains(text), 8000);
	}

	@Test
	public void job19_joinButtonTakesAPhotoAndUploadsIt() throws Exception {
		int tid = newTask("拍一朵花", 2);
		AppRun.login("13800000001", "123456");
		final TaskPictureActivity4 task = AppRun.open("taskshow://0/" + tid + "/1", TaskPictureActivity4.class);
		assertTrue(AppRun.waitFor(() -> task.findViewById(R.id.join_task).hasOnClickListeners(), 8000));
		task.findViewById(R.id.join_task).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.getContentView().findViewById(R.id.capturecapture).performClick());
		AppRun.idleFor(100);
		CustomerCaptureActivity capture = AppRun.next(CustomerCaptureActivity.class);
		AppRun.takePhoto(capture);
		assertTrue(dialogShows("将这个悬赏分享给朋友"));
		AppRun.screenshotDialog("job19-uploaded");
	}

	@Test
	public void uploadAnswersShowTheirMessages() throws Exception {
		int tid = newTask("只要一张", 1);
		AppRun.login("13800000001", "123456");
		TaskCaptureActivity first = AppRun.open("uploadcapture://" + tid, TaskCaptureActivity.class);
		AppRun.takePhoto(first);
		assertTrue(dialogShows("照片上传成功"));

		// the same user again: 2001, offered a replacement, which uploads again with re=1
		TaskCaptureActivity again = AppRun.open("uploadcapture://" + tid, TaskCaptureActivity.class);
		AppRun.takePhoto(again);
		assertTrue(dialogShows("已经上传过照片，是否需要替换"));
		AppRun.screenshotDialog("job19-2001");
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.getWindow().findViewById(R.id.alertbtn_goon).performClick());
		assertTrue(dialogShows("照片上传成功"));

		// another user: the bounty is full, 1001
		AppRun.login("13800000003", "654321");
		TaskCaptureActivity full = AppRun.open("uploadcapture://" + tid, TaskCaptureActivity.class);
		AppRun.takePhoto(full);
		assertTrue(dialogShows("此悬赏的照片已征集完成"));
		AppRun.screenshotDialog("job19-1001");
	}

	@Test
	public void fullBounty_joinRefusedOnTheTaskPage() throws Exception {
		int tid = newTask("一张就够", 1);
		backendUpload("/qz/tap.php?t=" + tid, AppRun.backend("/api/newul.php?e=13800000003&p=654321", null));
		AppRun.login("13800000001", "123456");
		final TaskPictureActivity4 task = AppRun.open("taskshow://0/" + tid + "/1", TaskPictureActivity4.class);
		assertTrue(AppRun.waitFor(() -> AppRun.text(task, R.id.task_pic_infor_info_count).equals("1（数量已经满足要求）"), 8000));
		assertTrue(task.findViewById(R.id.join_task).performClick());
		assertTrue(dialogShows("照片数量已满足要求!"));
		assertTrue(shadowOf(task).getNextStartedActivity() == null);
	}

	@Test
	public void job18_entryPhotoVotedAndReported() throws Exception {
		AppRun.login("13800000002", "123456");
		final TaskPictureActivity4 task = AppRun.open("taskshow://0/101/1", TaskPictureActivity4.class);
		assertTrue(AppRun.waitFor(() -> task.findViewById(R.id.task_pic_infor_item_l) != null
				&& task.findViewById(R.id.task_pic_infor_item_l).getVisibility() == View.VISIBLE, 8000));
		// the first photo: its page is bound though the pager reports no page change for it
		assertTrue(task.findViewById(R.id.task_pic_infor_item_l).performClick());
		AppRun.idleFor(100);
		final TaskPictureShowActivity2 show = AppRun.next(TaskPictureShowActivity2.class);
		assertTrue(show.findViewById(R.id.task_pic_show_bottom_bar_likeicon).performClick());
		assertTrue(dialogShows("投票成功"));
		AppRun.screenshot(show, "job18-photo");
		ShadowDialog.getLatestDialog().dismiss();
		View report = show.findViewById(R.id.task_pic_show_item_footer_reporticon);
		assertTrue(report.performClick());
		assertTrue(dialogShows("举报成功"));
	}

	@Test
	public void job20_doodleDrawnAndUploaded() throws Exception {
		int tid = newTask("画一只猫", 3);
		AppRun.login("13800000001", "123456");
		final TaskTuyaActivity4 task = AppRun.open("taskshow://0/" + tid + "/3", TaskTuyaActivity4.class);
		assertTrue(AppRun.waitFor(() -> task.findViewById(R.id.join_task).hasOnClickListeners(), 8000));
		assertTrue(task.findViewById(R.id.join_task).performClick());
		TuyaActivity tuya = AppRun.next(TuyaActivity.class);
		View pad = tuya.findViewById(R.id.tuya_touch_view);
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 40, 0));
		AppRun.screenshot(tuya, "job20-doodle");
		assertTrue(tuya.findViewById(R.id.uploadButton).performClick());
		assertTrue(dialogShows("照片上传成功"));
	}

	@Test
	public void job20_stickerPictureUploaded() throws Exception {
		int tid = newTask("给猫贴个帽子", 3);
		AppRun.login("13800000001", "123456");
		final TaskTietuActivity task = AppRun.open("taskshow://0/" + tid + "/7", TaskTietuActivity.class);
		assertTrue(AppRun.waitFor(() -> task.findViewById(R.id.capturen_btn).getVisibility() == View.VISIBLE
				&& AppRun.texts(AppRun.decor(task)).contains("给猫贴个帽子"), 8000));
		assertTrue(task.findViewById(R.id.capturen_btn).performClick());
		TieTuActivity sticker = AppRun.next(TieTuActivity.class);
		assertTrue(sticker.findViewById(R.id.uploadButton).performClick());
		assertTrue(dialogShows("照片上传成功"));
	}

	@Test
	public void job21_momentTaskEntryUploadedToMtap() throws Exception {
		int tid = newMomentTask("晒晒晚饭");
		AppRun.login("13800000002", "123456");
		// as the 快赏 list's capture menu does: the link, and the task's mtap upload address
		DeepLinkIntent link = new DeepLinkIntent(RuntimeEnvironment.getApplication(), "uploadmomentscapture://" + tid);
		link.putExtra("url", "https://www.app-host.example/api/mtap.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
				.replace("TASK_ID", "" + tid).replace("TUSER_ID", "1"));
		MomentsCaptureActivity capture = Robolectric.buildActivity(MomentsCaptureActivity.class, link).setup().get();
		AppRun.takePhoto(capture);
		assertTrue(dialogShows("上传成功"));
		assertTrue(AppRun.backend("/qz/mti.php?t=" + tid, null).contains("up/"));
	}

	@Test
	public void job22_shareTaskLinkCheckedAndPublished() throws Exception {
		int tid = newTask("分享一个视频", 3);
		AppRun.login("13800000001", "123456");
		final TaskShareVideoActivity task = AppRun.open("taskshow://0/" + tid + "/8", TaskShareVideoActivity.class);
		assertTrue(AppRun.waitFor(() -> task.findViewById(R.id.join_task).hasOnClickListeners(), 8000));
		assertTrue(task.findViewById(R.id.join_task).performClick());
		final TaskSharePublishActivity publish = AppRun.next(TaskSharePublishActivity.class);
		((EditText) publish.findViewById(R.id.qiushang_publish_task_type)).setText("http://v.example/abc");
		assertTrue(publish.findViewById(R.id.qiushang_publish_task_type_img).performClick());
		assertTrue(AppRun.waitFor(() -> publish.findViewById(R.id.qiushang_publish_task_title).isEnabled(), 8000));
		assertTrue(publish.findViewById(R.id.qiushang_publish_task_publish).performClick());
		assertTrue(dialogShows("上传成功"));
		AppRun.screenshot(publish, "job22-share");
	}

	/** Robolectric's AbsSpinner.setSelection tells the listener at once, with no view; on a device it comes after layout. */
	@Implements(AbsSpinner.class)
	public static class ShadowSpinnerAsDevice extends ShadowAbsSpinner {
		@RealObject
		AbsSpinner real;

		@Implementation
		protected void setSelection(int position) {
			reflector(SpinnerDirect.class, real).setSelection(position);
		}
	}

	/** The same for a Gallery: its shadow is picked anew, not the one kept from tests before that ran without this shadow. */
	@Implements(android.widget.Gallery.class)
	public static class ShadowGalleryAsDevice extends ShadowSpinnerAsDevice {
	}

	@ForType(AbsSpinner.class)
	interface SpinnerDirect {
		@Direct
		void setSelection(int position);
	}

	@Test
	@Config(shadows = { ShadowSpinnerAsDevice.class, ShadowGalleryAsDevice.class })
	public void job23_bigWinnerVotedAndEntered() throws Exception {
		AppRun.login("13800000001", "123456");
		final TaskDYJActivity contest = AppRun.open("taskshow://101/105/1", TaskDYJActivity.class);
		// the photos come below the contest's banner and rules: scroll down to them
		assertTrue(AppRun.waitFor(() -> {
			ListView list = listIn(AppRun.decor(contest));
			if (list != null && list.getCount() > list.getHeaderViewsCount()) list.setSelection(list.getHeaderViewsCount());
			return contest.findViewById(R.id.photo_list_vote_l) != null;
		}, 8000));
		assertTrue(contest.findViewById(R.id.capturen_btn).getVisibility() == View.VISIBLE);
		AppRun.screenshot(contest, "job23-contest");
		assertTrue(contest.findViewById(R.id.photo_list_vote_l).performClick());
		assertTrue(dialogShows("投票成功"));
		ShadowDialog.getLatestDialog().dismiss();

		// the photo page: a second vote on the same photo is refused
		assertTrue(contest.findViewById(R.id.photo_list_iv_l).performClick());
		AppRun.idleFor(100);
		final DYJPhotoShowActivity photo = AppRun.next(DYJPhotoShowActivity.class);
		assertTrue(AppRun.waitFor(() -> photo.findViewById(R.id.photo_show_vote).hasOnClickListeners(), 8000));
		assertTrue(photo.findViewById(R.id.photo_show_vote).performClick());
		assertTrue(dialogShows("已经投过票了"));
		AppRun.screenshot(photo, "job23-photo");

		// taking part: the capture menu, the camera, the upload to dyjtap
		assertTrue(contest.findViewById(R.id.capturen_btn).performClick());
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.getContentView().findViewById(R.id.capturecapture).performClick());
		AppRun.idleFor(100);
		TaskDYJCaptureActivity capture = AppRun.next(TaskDYJCaptureActivity.class);
		AppRun.takePhoto(capture);
		assertTrue(dialogShows("照片上传成功"));
	}

	@Test
	public void job22_audioRecordedAndUploaded() throws Exception {
		int tid = newTask("录一段鸟叫", 3);
		// the device's player: every recording lasts 3 s
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		AppRun.login("13800000001", "123456");
		final TaskAudioActivity2 task = AppRun.open("taskshow://0/" + tid + "/4", TaskAudioActivity2.class);
		assertTrue(AppRun.waitFor(() -> task.findViewById(R.id.bottom_bar_audio).getVisibility() == View.VISIBLE
				&& AppRun.texts(AppRun.decor(task)).contains("录一段鸟叫"), 8000));
		assertTrue(task.findViewById(R.id.bottom_audio_btn).performClick());
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertTrue(popup.findViewById(R.id.audio_record_btn).performClick());
		AppRun.idleFor(1000);
		assertTrue(popup.findViewById(R.id.audio_record_btn).performClick());
		AppRun.idleFor(100);
		assertTrue(popup.findViewById(R.id.audio_upload_btn).performClick());
		assertTrue(dialogShows("上传成功"));
		AppRun.screenshot(task, "job22-audio");
	}

	@Test
	public void job22_linkSentForMomentTask() throws Exception {
		int tid = newMomentTask("推荐一首歌");
		AppRun.login("13800000002", "123456");
		// as the 快赏 list's menu does: the link screen, and the task's link upload address
		DeepLinkIntent link = new DeepLinkIntent(RuntimeEnvironment.getApplication(), "uploadlink://" + tid + "&/&1");
		assertTrue(link.handled);
		link.putExtra("url", "http://app-host.example/share/sbshare.php?tid=TASK_ID&tuid=TUSER_ID&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION"
				.replace("TASK_ID", "" + tid).replace("TUSER_ID", "1"));
		PublishLinkActivity publish = Robolectric.buildActivity(PublishLinkActivity.class, link).setup().get();
		((EditText) publish.findViewById(R.id.publish_task_input_link)).setText("http://music.example/song/1");
		assertTrue(publish.findViewById(R.id.publish_ok).performClick());
		assertTrue(dialogShows("上传成功"));
		AppRun.screenshot(publish, "job22-link");
	}

	@Test
	public void job18_participantsListed() throws Exception {
		final TaskPictureActivity4 task = AppRun.open("taskshow://0/101/1", TaskPictureActivity4.class);
		assertTrue(AppRun.waitFor(() -> AppRun.text(task, R.id.task_pic_infor_info_rewards_info).contains("人参加"), 8000));
		assertTrue(task.findViewById(R.id.task_pic_infor_info_rewards_info).performClick());
		final TaskPictureRewardsAvtivity people = AppRun.next(TaskPictureRewardsAvtivity.class);
		// the two who took part, one avatar each
		assertTrue(AppRun.waitFor(() -> people.findViewById(R.id.task_pic_rewards_item2) != null
				&& people.findViewById(R.id.task_pic_rewards_item2).getVisibility() == View.VISIBLE, 8000));
		AppRun.screenshot(people, "job18-participants");
	}

	@Test
	public void job18_postPhotosReportedAndStoryShown() throws Exception {
		AppRun.login("13800000002", "123456");
		final QsGrallaryShowActivity story = AppRun.open("storyshow://204", QsGrallaryShowActivity.class);
		assertTrue(AppRun.waitFor(() -> AppRun.text(story, R.id.title).equals("求赏：雪后的公园")
				&& AppRun.text(story, R.id.page).matches("1/[1-9][0-9]*"), 8000));
		AppRun.screenshot(story, "job18-story");
		QsShowActivity photo = AppRun.open("photoshow://204&/&seed/p204.jpg&/&2", QsShowActivity.class);
		assertTrue(photo.findViewById(R.id.report).performClick());
		assertTrue(dialogShows("举报成功"));
		ShadowDialog.getLatestDialog().dismiss();
		GifShowActivity gif = AppRun.open("photoshow://204&/&seed/p204.jpg&/&1", GifShowActivity.class);
		assertTrue(gif.findViewById(R.id.report).performClick());
		assertTrue(dialogShows("举报成功"));
	}

	@Test
	public void notLoggedIn_joinAndVoteOpenTheLoginScreen() throws Exception {
		final TaskPictureActivity4 task = AppRun.open("taskshow://0/101/1", TaskPictureActivity4.class);
		assertTrue(AppRun.waitFor(() -> task.findViewById(R.id.task_pic_infor_item_m) != null
				&& task.findViewById(R.id.join_task).hasOnClickListeners(), 8000));
		assertTrue(task.findViewById(R.id.join_task).performClick());
		AppRun.next(LoginActivity.class);
		assertTrue(task.findViewById(R.id.task_pic_infor_item_m).performClick());
		AppRun.idleFor(100);
		TaskPictureShowActivity2 show = AppRun.next(TaskPictureShowActivity2.class);
		assertTrue(show.findViewById(R.id.task_pic_show_bottom_bar_likeicon).performClick());
		AppRun.next(LoginActivity.class);
	}

	static ListView listIn(View v) {
		if (v instanceof ListView) return (ListView) v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				ListView l = listIn(((android.view.ViewGroup) v).getChildAt(i));
				if (l != null) return l;
			}
		return null;
	}
}
