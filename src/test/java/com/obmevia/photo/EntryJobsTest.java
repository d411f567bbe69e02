package com.obmevia.photo;

import static com.obmevia.photo.TaskJobsTest.dialogShows;
import static com.obmevia.photo.TaskJobsTest.openTask;
import static com.obmevia.photo.TaskJobsTest.popup;
import static com.obmevia.photo.TaskJobsTest.shows;
import static com.obmevia.photo.TaskJobsTest.tapOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsSpinner;
import android.widget.EditText;
import android.widget.ListView;

import com.obmevia.photo.manhua4panel.ChoiceImageActivity;
import com.obmevia.photo.manhua4panel.FourKomaActivity;
import com.obmevia.photo.manhua4panel.TaskManHuaActivity4;
import com.obmevia.photo.moments.MomentsCaptureActivity;
import com.obmevia.photo.moments.PublishLinkActivity;
import com.obmevia.photo.pic.TaskPictureActivity4;
import com.obmevia.photo.pic.TaskPictureRewardsAvtivity;
import com.obmevia.photo.pic.TaskPictureShowActivity2;
import com.obmevia.photo.sharetask.TaskSharePublishActivity;
import com.obmevia.photo.sharetask.TaskShareVideoActivity;
import com.obmevia.photo.tietu.TieTuActivity;
import com.obmevia.photo.tuya.TaskTuyaActivity4;
import com.obmevia.photo.tuya.TuyaActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Looking at entries, voting, reporting, and taking part with a photo, comic, doodle, sticker, audio, link or share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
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

	/** The task page's join button, once the task is in, tapped. */
	private static void join(Activity task) throws Exception {
		View join = task.findViewById(R.id.join_task);
		assertTrue(AppRun.waitFor(join::hasOnClickListeners, 8000));
		tapOn(join);
	}

	/** Join, the capture menu's camera, the photo taken: the upload's answer shows. */
	private static void joinWithPhoto(Activity task) throws Exception {
		join(task);
		AppRun.tap(popup().findViewById(R.id.capturecapture));
		AppRun.idleFor(100);
		AppRun.takePhoto(AppRun.next(CustomerCaptureActivity.class));
	}

	@Test
	public void joinTakesAPhotoAndUploadsIt_aSecondOneReplacesIt() throws Exception {
		MainPageActivity3 main = AppRun.start();
		TaskJobsTest.register(main);
		TaskPictureActivity4 task = openTask(main, "在你的城市拍一张夜景照片", TaskPictureActivity4.class);
		joinWithPhoto(task);
		assertTrue(dialogShows("将这个悬赏分享给朋友"));
		AppRun.screenshotDialog("photo-uploaded");
		ShadowDialog.getLatestDialog().dismiss();

		// the same user again: the server answers 2001, the app offers to replace the photo and uploads it with re=1
		joinWithPhoto(task);
		assertTrue(dialogShows("已经上传过照片，是否需要替换"));
		AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.alertbtn_goon));
		assertTrue(dialogShows("将这个悬赏分享给朋友"));
	}

	@Test
	public void fullBounty_uploadRefusedOnceItsPhotosAreIn() throws Exception {
		// a bounty for one photo, published through the panel, opened from the publisher's list
		MainPageActivity3 main = PublishJobsTest.startLoggedIn("13800000002", "123456");
		PublishPanelActivity panel = PublishJobsTest.panel(main);
		PublishTaskActivity3 form = PublishJobsTest.publishBounty(panel, "一片落叶就够", "1", false);
		assertTrue(dialogShows("悬赏发布成功"));
		AppRun.tap(PublishJobsTest.dialogText(R.id.button2));
		PublishJobsTest.back(panel, form);
		Activity mine = AppRun.next(com.obmevia.photo.mine.MinePublishTaskActivity.class);
		TaskJobsTest.tapText(AppRun.decor(mine), "一片落叶就够");
		AppRun.idleFor(100);
		TaskPictureActivity4 task = AppRun.next(TaskPictureActivity4.class);
		TaskJobsTest.dismissTip(AppRun.decor(task));
		// one user takes the only place; the next, on the page as it was loaded, is told the photos are in (1001)
		AppRun.login("13800000004", "123456");
		joinWithPhoto(task);
		assertTrue(dialogShows("将这个悬赏分享给朋友"));
		ShadowDialog.getLatestDialog().dismiss();
		AppRun.login("13800000005", "123456");
		joinWithPhoto(task);
		assertTrue(dialogShows("此悬赏的照片已征集完成"));
		AppRun.screenshotDialog("bounty-full");
	}

	@Test
	public void entryPhotoVotedOnceAndReported() throws Exception {
		MainPageActivity3 main = AppRun.start();
		TaskJobsTest.register(main);
		TaskPictureActivity4 task = openTask(main, "在你的城市拍一张夜景照片", TaskPictureActivity4.class);
		assertTrue(AppRun.waitFor(() -> task.findViewById(R.id.task_pic_infor_item_l) != null, 8000));
		tapOn(task.findViewById(R.id.task_pic_infor_item_l));
		AppRun.idleFor(100);
		TaskPictureShowActivity2 show = AppRun.next(TaskPictureShowActivity2.class);
		int before = votes(201);
		AppRun.tap(show.findViewById(R.id.task_pic_show_bottom_bar_likeicon));
		assertTrue(dialogShows("投票成功"));
		AppRun.screenshot(show, "entry-photo");
		ShadowDialog.getLatestDialog().dismiss();
		// one vote a user: the second is refused, and the app says nothing
		AppRun.tap(show.findViewById(R.id.task_pic_show_bottom_bar_likeicon));
		AppRun.settle();
		assertTrue(!TaskJobsTest.dialogText().contains("投票成功"));
		assertEquals(before + 1, votes(201));
		AppRun.tap(show.findViewById(R.id.task_pic_show_item_footer_reporticon));
		assertTrue(dialogShows("举报成功"));
	}

	/** The votes of an entry photo of task 101, as the server has them. */
	private static int votes(int pid) throws Exception {
		org.json.JSONArray photos = new org.json.JSONObject(AppRun.backend("/qz/tl.php?t=101", null))
				.getJSONArray("tasklist").getJSONObject(0).getJSONArray("photolist");
		for (int i = 0; i < photos.length(); i++) {
			if (photos.getJSONObject(i).getInt("pid") == pid) {
				return photos.getJSONObject(i).getInt("votes");
			}
		}
		throw new AssertionError("no photo " + pid);
	}

	@Test
	public void participantsListed() throws Exception {
		TaskPictureActivity4 task = openTask(AppRun.start(), "在你的城市拍一张夜景照片", TaskPictureActivity4.class);
		assertTrue(AppRun.waitFor(() -> AppRun.text(task, R.id.task_pic_infor_info_rewards_info).contains("人参加"), 8000));
		tapOn(task.findViewById(R.id.task_pic_infor_info_rewards_info));
		TaskPictureRewardsAvtivity people = AppRun.next(TaskPictureRewardsAvtivity.class);
		// the two who took part, one avatar each
		assertTrue(AppRun.waitFor(() -> people.findViewById(R.id.task_pic_rewards_item2) != null
				&& people.findViewById(R.id.task_pic_rewards_item2).isShown(), 8000));
		AppRun.screenshot(people, "participants");
	}

	@Test
	public void notLoggedIn_joinAndVoteOpenTheLoginScreen() throws Exception {
		TaskPictureActivity4 task = openTask(AppRun.start(), "在你的城市拍一张夜景照片", TaskPictureActivity4.class);
		join(task);
		AppRun.next(LoginActivity.class);
		assertTrue(AppRun.waitFor(() -> task.findViewById(R.id.task_pic_infor_item_l) != null, 8000));
		tapOn(task.findViewById(R.id.task_pic_infor_item_l));
		AppRun.idleFor(100);
		TaskPictureShowActivity2 show = AppRun.next(TaskPictureShowActivity2.class);
		AppRun.tap(show.findViewById(R.id.task_pic_show_bottom_bar_likeicon));
		AppRun.next(LoginActivity.class);
	}

	@Test
	public void comicMadeWithAStickerAndUploaded() throws Exception {
		MainPageActivity3 main = AppRun.start();
		String nick = TaskJobsTest.register(main);
		TaskManHuaActivity4 task = openTask(main, "画一个四格漫画", TaskManHuaActivity4.class);
		join(task);
		FourKomaActivity comic = AppRun.next(FourKomaActivity.class);
		AppRun.tap(comic.findViewById(R.id.selectKoma1Image));
		ChoiceImageActivity stickers = AppRun.next(ChoiceImageActivity.class);
		ListView list = (ListView) stickers.findViewById(R.id.choiceImageList);
		assertTrue(AppRun.waitFor(() -> list.getChildCount() > 0, 8000));
		AppRun.screenshot(stickers, "comic-stickers");
		AppRun.tap(list.getChildAt(0).findViewById(R.id.column1));
		PublishJobsTest.back(comic, stickers);
		AppRun.screenshot(comic, "comic");
		AppRun.tap(comic.findViewById(R.id.uploadButton));
		assertTrue(dialogShows("上传成功"));
		// the comic is an entry of the task, by the new user
		assertTrue(AppRun.backend("/qz/tu.php?t=102", null).contains(nick));
	}

	@Test
	public void doodleDrawnAndUploaded() throws Exception {
		MainPageActivity3 main = AppRun.start();
		TaskJobsTest.register(main);
		TaskTuyaActivity4 task = openTask(main, "用涂鸦画一只猫", TaskTuyaActivity4.class);
		join(task);
		TuyaActivity tuya = AppRun.next(TuyaActivity.class);
		View pad = tuya.findViewById(R.id.tuya_touch_view);
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 40, 0));
		AppRun.screenshot(tuya, "doodle");
		AppRun.tap(tuya.findViewById(R.id.uploadButton));
		assertTrue(dialogShows("照片上传成功"));
	}

	@Test
	public void stickerPictureUploaded() throws Exception {
		MainPageActivity3 main = AppRun.start();
		TaskJobsTest.register(main);
		TaskTietuActivity task = openTask(main, "给照片里的猫贴一顶帽子", TaskTietuActivity.class);
		assertTrue(shows(task, "贴图：给猫戴帽子"));
		tapOn(task.findViewById(R.id.capturen_btn));
		TieTuActivity sticker = AppRun.next(TieTuActivity.class);
		tapOn(sticker.findViewById(R.id.uploadButton));
		assertTrue(dialogShows("照片上传成功"));
	}

	/** A short-video bounty's join on a device without the video encoder: the recorder says so and closes on OK, and the app goes on. */
	@Test
	public void videoRecorderSaysTheDeviceCannotRecord() throws Exception {
		MainPageActivity3 main = AppRun.start();
		TaskJobsTest.register(main);
		com.obmevia.photo.shortvideo.TaskShortVideoActivity task = openTask(main, "拍一分钟街头短视频",
				com.obmevia.photo.shortvideo.TaskShortVideoActivity.class);
		join(task);
		Activity recorder = AppRun.next(com.obmevia.photo.shortvideo.TaskShortVideoRecordActivity.class);
		android.app.AlertDialog unsupported = null; // shown before the screen's progress dialog is made
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d instanceof android.app.AlertDialog && "您的设备不支持视频录制！".equals(String.valueOf(shadowOf((android.app.AlertDialog) d).getMessage()))) {
				unsupported = (android.app.AlertDialog) d;
			}
		}
		assertNotNull(unsupported);
		AppRun.tap(unsupported.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
		assertTrue(recorder.isFinishing());
		task.finish();
		openTask(main, "给照片里的猫贴一顶帽子", com.obmevia.photo.TaskTietuActivity.class);
	}

	/** The 快赏 tab of the main page, its row of the task with this text, and the row's add-picture slot tapped: the menu it opens. */
	static View momentMenu(MainPageActivity3 main, String text) throws Exception {
		TaskJobsTest.homeTab(main, "快赏");
		View row = TaskJobsTest.scrollTo(main.findViewById(R.id.viewpager), text);
		assertTrue("no 快赏 row " + text, row != null);
		while (row.getParent() != null && !(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		View add = addPicture(row);
		assertTrue("the row's add-picture slot", add != null);
		tapOn(add);
		return popup();
	}

	/** The image under root that shows the add-picture icon. */
	private static View addPicture(View root) {
		if (root instanceof android.widget.ImageView && ((android.widget.ImageView) root).getDrawable() != null
				&& shadowOf(((android.widget.ImageView) root).getDrawable()).getCreatedFromResId() == R.drawable.add_pic_2) {
			return root;
		}
		if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				View v = addPicture(((android.view.ViewGroup) root).getChildAt(i));
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	@Test
	public void momentTaskEntryTakenWithTheCameraAndUploaded() throws Exception {
		MainPageActivity3 main = AppRun.start();
		String nick = TaskJobsTest.register(main);
		View menu = momentMenu(main, "快来晒早餐");
		AppRun.tap(menu.findViewById(R.id.capturecapture));
		AppRun.idleFor(100);
		MomentsCaptureActivity capture = AppRun.next(MomentsCaptureActivity.class);
		AppRun.takePhoto(capture);
		assertTrue(dialogShows("上传成功"));
		assertTrue(AppRun.backend("/qz/mti.php?t=103", null).contains(nick));
	}

	@Test
	public void linkSentForMomentTask() throws Exception {
		MainPageActivity3 main = AppRun.start();
		TaskJobsTest.register(main);
		View menu = momentMenu(main, "快来晒早餐");
		AppRun.tap(menu.findViewById(R.id.link));
		AppRun.idleFor(100);
		PublishLinkActivity publish = AppRun.next(PublishLinkActivity.class);
		((EditText) publish.findViewById(R.id.publish_task_input_link)).setText("http://music.example/song/1");
		AppRun.tap(publish.findViewById(R.id.publish_ok));
		assertTrue(dialogShows("上传成功"));
		AppRun.screenshot(publish, "moment-link");
	}

	@Test
	public void shareTaskLinkCheckedAndPublished() throws Exception {
		MainPageActivity3 main = AppRun.start();
		TaskJobsTest.register(main);
		TaskShareVideoActivity task = openTask(main, "分享一个你喜欢的视频链接", TaskShareVideoActivity.class);
		assertTrue(AppRun.waitFor(() -> AppRun.text(task, R.id.task_pic_infor_info_pv).equals("6次浏览"), 8000));
		join(task);
		TaskSharePublishActivity publish = AppRun.next(TaskSharePublishActivity.class);
		((EditText) publish.findViewById(R.id.qiushang_publish_task_type)).setText("http://v.example/abc");
		AppRun.tap(publish.findViewById(R.id.qiushang_publish_task_type_img));
		assertTrue(AppRun.waitFor(() -> publish.findViewById(R.id.qiushang_publish_task_title).isEnabled(), 8000));
		AppRun.tap(publish.findViewById(R.id.qiushang_publish_task_publish));
		assertTrue(dialogShows("上传成功"));
		AppRun.screenshot(publish, "share-link");
	}

	/** The share task's title, edited after the link check, is the title the server files the entry under. */
	@Test
	public void shareTaskPublishedUnderTheEditedTitle() throws Exception {
		MainPageActivity3 main = AppRun.start();
		TaskJobsTest.register(main);
		join(openTask(main, "分享一个你喜欢的视频链接", TaskShareVideoActivity.class));
		TaskSharePublishActivity publish = AppRun.next(TaskSharePublishActivity.class);
		AppRun.type(publish.findViewById(R.id.qiushang_publish_task_type), "http://v.example/tea");
		AppRun.tap(publish.findViewById(R.id.qiushang_publish_task_type_img));
		assertTrue(AppRun.waitFor(() -> publish.findViewById(R.id.qiushang_publish_task_title).isEnabled(), 8000));
		AppRun.type(publish.findViewById(R.id.qiushang_publish_task_title), "山间的茶园");
		AppRun.tap(publish.findViewById(R.id.qiushang_publish_task_publish));
		assertTrue(dialogShows("上传成功"));
		org.json.JSONArray entries = new org.json.JSONObject(AppRun.backend("/qz/tl.php?t=115", null))
				.getJSONArray("tasklist").getJSONObject(0).getJSONArray("photolist");
		String titles = "";
		for (int i = 0; i < entries.length(); i++) {
			titles += entries.getJSONObject(i).getString("title") + "|";
		}
		assertTrue(titles, titles.contains("山间的茶园|"));
	}

	@Test
	public void audioRecordedAndUploaded() throws Exception {
		// the device's player: every recording lasts 3 s
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		MainPageActivity3 main = AppRun.start();
		TaskJobsTest.register(main);
		TaskAudioActivity2 task = openTask(main, "录一段清晨的鸟叫", TaskAudioActivity2.class);
		assertTrue(AppRun.waitFor(() -> task.findViewById(R.id.bottom_bar_audio).isShown() && shows(task, "配音：录一段鸟叫"), 8000));
		tapOn(task.findViewById(R.id.bottom_audio_btn));
		View recorder = popup();
		AppRun.tap(recorder.findViewById(R.id.audio_record_btn));
		AppRun.idleFor(1000);
		AppRun.tap(recorder.findViewById(R.id.audio_record_btn));
		AppRun.idleFor(100);
		AppRun.tap(recorder.findViewById(R.id.audio_upload_btn));
		assertTrue(dialogShows("上传成功"));
		AppRun.screenshot(task, "audio-uploaded");
	}

	@Test
	public void audioUploadedTwice_theReplaceChoiceReplacesIt() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		MainPageActivity3 main = AppRun.start();
		String nick = TaskJobsTest.register(main);
		TaskAudioActivity2 task = openTask(main, "录一段清晨的鸟叫", TaskAudioActivity2.class);
		assertTrue(AppRun.waitFor(() -> task.findViewById(R.id.bottom_bar_audio).isShown(), 8000));
		tapOn(task.findViewById(R.id.bottom_audio_btn));
		View recorder = popup();
		AppRun.tap(recorder.findViewById(R.id.audio_record_btn));
		AppRun.idleFor(1000);
		AppRun.tap(recorder.findViewById(R.id.audio_record_btn));
		AppRun.idleFor(100);
		AppRun.tap(recorder.findViewById(R.id.audio_upload_btn));
		assertTrue(dialogShows("上传成功"));
		String first = audioOf(nick);
		ShadowDialog.getLatestDialog().dismiss();
		// the same recording again: the server answers 2001, and the user chooses to replace it
		AppRun.tap(recorder.findViewById(R.id.audio_upload_btn));
		assertTrue(dialogShows("已经上传过音频，是否需要替换"));
		TaskJobsTest.tapDialog("继续");
		assertTrue(dialogShows("上传成功"));
		assertNotEquals(first, audioOf(nick));
	}

	/** The file of the user's entry to the audio task 112, as the server has it. */
	private static String audioOf(String nick) throws Exception {
		org.json.JSONArray entries = new org.json.JSONObject(AppRun.backend("/qz/tl.php?t=112", null))
				.getJSONArray("tasklist").getJSONObject(0).getJSONArray("photolist");
		for (int i = 0; i < entries.length(); i++) {
			if (entries.getJSONObject(i).getString("nick").equals(nick)) {
				return entries.getJSONObject(i).getString("pic");
			}
		}
		throw new AssertionError("no entry of " + nick);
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
	public void bigWinnerVotedOnceAndEntered() throws Exception {
		MainPageActivity3 main = AppRun.start();
		TaskJobsTest.register(main);
		// the home banner of the contest, as the banners turn
		assertTrue(AppRun.waitFor(() -> AppRun.text(main, R.id.ad_banner_title).equals("大赢家"), 10000));
		AppRun.idleFor(500);
		AppRun.tap(TaskJobsTest.banner(main.findViewById(R.id.ad_banner_viewpager)));
		AppRun.idleFor(100);
		TaskDYJActivity contest = AppRun.next(TaskDYJActivity.class);
		// the photos come below the contest's banner and rules: scroll down to them
		assertTrue(AppRun.waitFor(() -> {
			ListView list = PublishJobsTest.firstList(AppRun.decor(contest));
			if (list != null && list.getCount() > list.getHeaderViewsCount()) list.setSelection(list.getHeaderViewsCount());
			return contest.findViewById(R.id.photo_list_vote_l) != null && contest.findViewById(R.id.photo_list_vote_l).isShown();
		}, 8000));
		AppRun.screenshot(contest, "contest");
		tapOn(contest.findViewById(R.id.photo_list_vote_l));
		assertTrue(dialogShows("投票成功"));
		ShadowDialog.getLatestDialog().dismiss();

		// the photo page: a second vote on the same photo is refused
		tapOn(contest.findViewById(R.id.photo_list_iv_l));
		AppRun.idleFor(100);
		DYJPhotoShowActivity photo = AppRun.next(DYJPhotoShowActivity.class);
		assertTrue(AppRun.waitFor(() -> photo.findViewById(R.id.photo_show_vote).hasOnClickListeners(), 8000));
		AppRun.tap(photo.findViewById(R.id.photo_show_vote));
		assertTrue(dialogShows("已经投过票了"));
		AppRun.screenshot(photo, "contest-photo");

		// taking part: the capture menu, the camera, the upload to dyjtap
		tapOn(contest.findViewById(R.id.capturen_btn));
		AppRun.tap(popup().findViewById(R.id.capturecapture));
		AppRun.idleFor(100);
		AppRun.takePhoto(AppRun.next(TaskDYJCaptureActivity.class));
		assertTrue(dialogShows("照片上传成功"));
	}
}
